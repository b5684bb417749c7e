/*
 * Acts as the Unity host activity. On create it sets an immersive full-screen window, gets the
 * shared listener manager, starts XigncodeClient when the package is on the enabled list, and
 * reads the advertising ID on a background thread. Each lifecycle override logs, notifies the
 * listener manager, then calls the superclass, and pause, resume and destroy also notify
 * XigncodeClient. Static fields hold the activity, application context and advertising ID so the
 * static helpers work without an instance, which means onCreate must have run before any of them
 * is called.
 */
package com.galnenia.GalneniaActivity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

import com.unity3d.player.UnityPlayerActivity;
import com.wellbia.xigncode.XigncodeClient;
import com.wellbia.xigncode.XigncodeClientSystem;

import java.util.Arrays;
import java.util.List;

/**
 * Galnenia PlayerNativeActivity
 */
public class GalneniaUnityPlayerNativeActivity extends UnityPlayerActivity implements XigncodeClientSystem.Callback
{
	/**
	 * DebugLog
	 */
	private static String DEBUG_LOG_TAG = "GalneniaUnityPlayerNativeActivity";

	/**
	 * Activity
	 */
	private static GalneniaUnityPlayerNativeActivity activity;

	/**
	 * Context
	 */
	private static Context context;

	/**
	 * listener
	 */
	private static GalneniaListenerManager listener;

	/**
	 * AdvertisingID
	 */
	private static String advertisingId;

	/**
	 * onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		Log.d(DEBUG_LOG_TAG, "OnCreate begin.");

		super.onCreate(savedInstanceState);

		//window
		Window window = getWindow();
		window.getDecorView().setSystemUiVisibility(
				  View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
				| View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);

		activity = this;

		// Stored because IsEnableXIGNCODE reads its package name and the background lookup below
		// needs a context.
		context = getApplicationContext();

		//GalneniaListenerManager
		listener = GalneniaListenerManager.getInstance();

		//XIGNCODE
		if(IsEnableXIGNCODE())
		{
			// A nonzero return from initialize counts as failure and is passed to OnHackDetected,
			// with the handle as the type.
			int xigncodeHandle = XigncodeClient.getInstance().initialize(this, "YOUR_XIGNCODE_LICENSE", "", this);

			if(xigncodeHandle != 0)
			{
				OnHackDetected(xigncodeHandle, "InitFail");
			}
		}

		// 広告識別子取得

		new Thread(new Runnable() {
			@Override
			public void run()
			{
				try
				{
					// The lookup runs off the main thread, so onCreate does not wait for it; an
					// exception is only printed and leaves the ID unset.
					AdvertisingIdClient.AdInfo adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
					advertisingId = adInfo.getId();
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}).start();

		Log.d(DEBUG_LOG_TAG, "OnCreate end.");
	}

	/**
	 * onStart
	 */
	@Override
	public void onStart()
	{
		Log.d(DEBUG_LOG_TAG, "OnStart begin.");

		//直前のコールバック
		listener.onStart();

		super.onStart();

		Log.d(DEBUG_LOG_TAG, "OnStart end.");
	}

	/**
	 * onRestart
	 */
	@Override
	public void onRestart()
	{
		Log.d(DEBUG_LOG_TAG, "OnRestart begin.");

		//直前のコールバック
		listener.onRestart();

		super.onRestart();

		Log.d(DEBUG_LOG_TAG, "OnRestart end.");
	}

	/**
	 * onStop
	 */
	@Override
	protected void onStop()
	{
		Log.d(DEBUG_LOG_TAG, "OnStop begin.");

		// As in onStart, the listener is notified before the superclass handler runs.
		listener.onStop();

		super.onStop();

		Log.d(DEBUG_LOG_TAG, "OnStop end.");
	}

	/**
	 * onDestroy
	 */
	@Override
	protected void onDestroy()
	{
		Log.d(DEBUG_LOG_TAG, "OnDestroy begin.");

		listener.onDestroy();

		super.onDestroy();

		//XIGNCODE
		if(IsEnableXIGNCODE())
		{
			// Cleanup uses the same package check as initialization, so it runs only for packages
			// where initialize was called.
			XigncodeClient.getInstance().cleanup();
		}

		Log.d(DEBUG_LOG_TAG, "OnDestroy end.");
	}

	/**
	 * onPause
	 */
	@Override
	protected void onPause()
	{
		Log.d(DEBUG_LOG_TAG, "OnPause begin.");

		listener.onPause();

		super.onPause();

		//XIGNCODE
		if(IsEnableXIGNCODE())
		{
			XigncodeClient.getInstance().onPause();
		}

		Log.d(DEBUG_LOG_TAG, "OnPause end.");
	}

	/**
	 * onResume
	 */
	@Override
	protected void onResume()
	{
		Log.d(DEBUG_LOG_TAG, "OnResume begin.");

		//直前のコールバック
		listener.onResume();

		super.onResume();

		//XIGNCODE
		if(IsEnableXIGNCODE())
		{
			XigncodeClient.getInstance().onResume();
		}

		Log.d(DEBUG_LOG_TAG, "OnResume end.");
	}

	/**
	 * onNewIntent
	 */
	@Override
	protected void onNewIntent(final Intent intent)
	{
		Log.d(DEBUG_LOG_TAG, "OnNewIntent begin.");

		// Replace the stored intent so that getIntentData sees the latest one.
		setIntent(intent);

		Log.d(DEBUG_LOG_TAG, "OnNewIntent end.");
	}

	/**
	 * onActivityResult
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		Log.d(DEBUG_LOG_TAG, "OnActivityResult begin.");

		listener.onActivityResult(requestCode, resultCode, data);

		Log.d(DEBUG_LOG_TAG, "OnActivityResult end.");
	}

	/**
	 * OnHackDetected
	 */
	@Override
	public void OnHackDetected(int hackType, String hackInfo)
	{
	}

	/**
	 * OnLog
	 */
	@Override
	public void OnLog(String message)
	{
	}

	/**
	 * SendPacket
	 */
	@Override
	public int SendPacket(byte[] data)
	{
		return 0;
	}

	/**
	 * Get Cookie Code2
	 */
	public static String Xigncode_GetCookieCode2(String seed)
	{
		// Outside the enabled packages the fixed string "DEVELOPER" is returned instead of a value
		// derived from seed.
		String code2 = "DEVELOPER";

		// IsEnableXIGNCODE compares the application package name against two fixed names, so it
		// needs context to be set by onCreate first.
		if(IsEnableXIGNCODE())
		{
			code2 = XigncodeClient.getInstance().getCookie2(seed);
		}

		return code2;
	}

	/**
	 * Set User Info
	 */
	public static void Xigncode_SetUserInfo(String asoId)
	{
		if(IsEnableXIGNCODE())
		{
			XigncodeClient.getInstance().setUserInfo(asoId);
		}
	}

	/**
	 * Check Enable
	 */
	public static boolean IsEnableXIGNCODE()
	{
		//XIGNCODE対象
		List<String> XCApps = Arrays.asList(
			"com.galnenia.sample",
			"com.galnenia.testsample"
		);

		//パッケージ名で判断
		return XCApps.contains(context.getPackageName());
	}

	/**
	 * getIntentData
	 */
	public static String getIntentData()
	{
		String intentData = null;

		// This is the last instance that ran onCreate; calling before any onCreate throws
		// NullPointerException.
		Intent intent = activity.getIntent();
		if (intent != null)
		{
			Uri data = intent.getData();
			if (data != null)
			{
				// 次回以降は null を返すようインテントをクリアする
				activity.setIntent(null);

				// Because the intent is cleared, a URI is delivered once, and a later onNewIntent
				// stores a fresh intent whose data the next call returns.
				intentData = data.toString();
			}
		}

		return intentData;
	}

	/**
	 * Get AdvertisingId
	 */
	public static String getAdvertisingId()
	{
		// Stays null until the background lookup started in onCreate succeeds.
		return advertisingId;
	}
}
