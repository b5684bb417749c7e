/*
 * Robolectric tests of the host activity's launch flags, XIGNCODE handling, lifecycle forwarding,
 * launch URI and advertising-ID lookup. Building the activity with setup() starts the
 * advertising-ID lookup, so most tests register the AdvertisingIdService binder first. The stub
 * classes log what they are handed, and logged() reads those lines back through ShadowLog. The
 * activity's ID and the manager's listener are static state that outlives a test, so both are
 * reset around each one.
 */
package com.galnenia.GalneniaActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.ads.identifier.AdvertisingIdService;
import com.wellbia.xigncode.XigncodeClient;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class GalneniaUnityPlayerNativeActivityTest
{
	/**
	 * Must match the action AdvertisingIdClient binds with, or the registered binder is never
	 * found.
	 */
	static final String AD_ID_ACTION = "com.google.android.gms.ads.identifier.service.START";

	/** An app whose package is not on the XIGNCODE list. */
	public static class UnlistedApplication extends Application
	{
		@Override
		public String getPackageName()
		{
			return "com.example.unlisted";
		}
	}

	/** Keeps what the activity reports through OnHackDetected. */
	public static class ReportingActivity extends GalneniaUnityPlayerNativeActivity
	{
		/**
		 * Each entry is hackType and hackInfo joined by a space; the refused launch gives "-1
		 * InitFail".
		 */
		final List<String> m_reports = new ArrayList<String>();

		@Override
		public void OnHackDetected(int hackType, String hackInfo)
		{
			m_reports.add(hackType + " " + hackInfo);
		}
	}

	/** Keeps each lifecycle call it receives. */
	static class RecordingListener implements GalneniaActivityListener
	{
		final List<String> m_calls = new ArrayList<String>();

		public void onRestart() { m_calls.add("onRestart"); }
		public void onStart() { m_calls.add("onStart"); }
		public void onResume() { m_calls.add("onResume"); }
		public void onPause() { m_calls.add("onPause"); }
		public void onStop() { m_calls.add("onStop"); }
		public void onDestroy() { m_calls.add("onDestroy"); }
		/**
		 * Keeps the codes only; (7, 1, null) is recorded as "onActivityResult 7 1".
		 */
		public void onActivityResult(int requestCode, int resultCode, Intent data) { m_calls.add("onActivityResult " + requestCode + " " + resultCode); }
	}

	@Before
	public void clearAdvertisingId() throws Exception
	{
		// The activity keeps the ID in a static field, which outlives each test.
		Field field = GalneniaUnityPlayerNativeActivity.class.getDeclaredField("advertisingId");
		field.setAccessible(true);
		field.set(null, null);
	}

	@After
	public void clearListener()
	{
		// Clearing the singleton's listener keeps one test's listener out of the next, which
		// lifecycleRunsWithoutListener relies on.
		GalneniaListenerManager.getInstance().setActivityListener(null);
	}

	/** Registers the advertising-ID stand-in in the device's place. */
	public static void registerAdvertisingIdService(String id)
	{
		// Carries both the action and the package that AdvertisingIdClient sets, so its bind finds
		// this binder; public so the other test classes can reuse it.
		Intent intent = new Intent(AD_ID_ACTION).setPackage("com.google.android.gms");
		shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
				intent, new ComponentName("com.google.android.gms", "AdvertisingIdService"), new AdvertisingIdService(id));
	}

	/** The messages logged under a tag, where the stand-ins write what they are handed. */
	public static List<String> logged(String tag)
	{
		List<String> messages = new ArrayList<String>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag))
		{
			messages.add(item.msg);
		}
		return messages;
	}

	@Test
	public void launchHidesBarsAndReportsRefusedXigncode()
	{
		registerAdvertisingIdService("id-launch");
		// setup() runs create, start, postCreate, resume and visible, so the checks see the
		// activity after its first resume.
		ReportingActivity activity = Robolectric.buildActivity(ReportingActivity.class).setup().get();

		assertEquals(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION,
				activity.getWindow().getDecorView().getSystemUiVisibility());
		// The XIGNCODE stub refuses every licence, so launch yields exactly one report,
		// LICENSE_REFUSED with "InitFail".
		assertEquals(Arrays.asList(XigncodeClient.LICENSE_REFUSED + " InitFail"), activity.m_reports);
	}

	@Test
	public void lifecycleReachesTheLastListenerAndXigncode()
	{
		RecordingListener replaced = new RecordingListener();
		RecordingListener listener = new RecordingListener();
		GalneniaListenerManager.getInstance().setActivityListener(replaced);
		// The second call replaces the first listener instead of adding one, so replaced must stay
		// empty.
		GalneniaListenerManager.getInstance().setActivityListener(listener);
		registerAdvertisingIdService("id-lifecycle");

		ActivityController<GalneniaUnityPlayerNativeActivity> controller =
				Robolectric.buildActivity(GalneniaUnityPlayerNativeActivity.class).setup();
		controller.get().onActivityResult(7, 1, null);
		// onActivityResult is called directly while the activity is resumed; the controller then
		// runs a full stop, restart and destroy cycle.
		controller.pause().stop().restart().resume().pause().stop().destroy();

		// onCreate is not forwarded, so the list opens with onStart; the restart adds onRestart,
		// onStart and onResume before the final pause, stop and destroy.
		assertEquals(Arrays.asList("onStart", "onResume", "onActivityResult 7 1", "onPause", "onStop",
				"onRestart", "onStart", "onResume", "onPause", "onStop", "onDestroy"), listener.m_calls);
		assertTrue(replaced.m_calls.isEmpty());
		// The client gets the refused initialize, then every resume and pause, and cleanup last;
		// start, stop, restart and results never reach it.
		assertEquals(Arrays.asList("initialize refused", "onResume", "onPause", "onResume", "onPause", "cleanup"),
				logged(XigncodeClient.TAG));
	}

	@Test
	public void lifecycleRunsWithoutListener()
	{
		registerAdvertisingIdService("id-no-listener");
		ActivityController<GalneniaUnityPlayerNativeActivity> controller =
				Robolectric.buildActivity(GalneniaUnityPlayerNativeActivity.class).setup();
		controller.get().onActivityResult(7, 1, null);
		controller.pause().stop().restart().destroy();
	}

	@Test
	public void launchUriIsGivenOnceUntilNewIntent()
	{
		registerAdvertisingIdService("id-uri");
		Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("galnenia://open?page=1"));
		ActivityController<GalneniaUnityPlayerNativeActivity> controller =
				Robolectric.buildActivity(GalneniaUnityPlayerNativeActivity.class, launch).setup();

		assertEquals("galnenia://open?page=1", GalneniaUnityPlayerNativeActivity.getIntentData());
		assertNull(GalneniaUnityPlayerNativeActivity.getIntentData());

		controller.newIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("galnenia://open?page=2")));
		assertEquals("galnenia://open?page=2", GalneniaUnityPlayerNativeActivity.getIntentData());
		assertNull(GalneniaUnityPlayerNativeActivity.getIntentData());
	}

	@Test
	public void advertisingIdComesFromTheService() throws Exception
	{
		registerAdvertisingIdService("38400000-8cf0-11bd-b23e-10b96e40000d");
		Robolectric.buildActivity(GalneniaUnityPlayerNativeActivity.class).setup();

		// The worker thread waits for the connection, which Robolectric hands over on the main looper.
		long end = System.nanoTime() + 10_000_000_000L;
		// Each pass runs the main looper's pending work, where onServiceConnected is delivered,
		// then sleeps 10 ms; 10_000_000_000 ns is a ten-second limit.
		while (GalneniaUnityPlayerNativeActivity.getAdvertisingId() == null && System.nanoTime() < end)
		{
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertEquals("38400000-8cf0-11bd-b23e-10b96e40000d", GalneniaUnityPlayerNativeActivity.getAdvertisingId());
	}

	@Test
	public void advertisingIdStaysNullWhenNothingCanBeBound() throws Exception
	{
		// bindService now returns false for this action, so the client throws at once without
		// waiting.
		shadowOf(RuntimeEnvironment.getApplication()).declareActionUnbindable(AD_ID_ACTION);

		assertThrows(Exception.class, () -> AdvertisingIdClient.getAdvertisingIdInfo(RuntimeEnvironment.getApplication()));
		Robolectric.buildActivity(GalneniaUnityPlayerNativeActivity.class).setup();
		// After 100 ms the activity's own lookup has had time to fail, and that failure must leave
		// the ID null and the activity built.
		Thread.sleep(100);
		assertNull(GalneniaUnityPlayerNativeActivity.getAdvertisingId());
	}

	@Test
	public void xigncodeHelpersUseTheClientForAListedPackage()
	{
		registerAdvertisingIdService("id-listed");
		Robolectric.buildActivity(GalneniaUnityPlayerNativeActivity.class).setup();

		// The default test application's package is on the list, so XIGNCODE counts as enabled
		// though its initialize was refused.
		assertTrue(GalneniaUnityPlayerNativeActivity.IsEnableXIGNCODE());
		GalneniaUnityPlayerNativeActivity.Xigncode_SetUserInfo("user-42");
		// The helper must return the client's cookie for the same seed unchanged.
		assertEquals(XigncodeClient.getInstance().getCookie2("seed"), GalneniaUnityPlayerNativeActivity.Xigncode_GetCookieCode2("seed"));
		assertTrue(logged(XigncodeClient.TAG).contains("setUserInfo user-42"));
	}

	@Test
	@Config(application = UnlistedApplication.class)
	public void xigncodeIsLeftOutForAnUnlistedPackage()
	{
		registerAdvertisingIdService("id-unlisted");
		// Pause and resume are driven too, to show that they reach neither the client nor
		// OnHackDetected.
		ReportingActivity activity = Robolectric.buildActivity(ReportingActivity.class).setup().pause().resume().get();

		assertFalse(GalneniaUnityPlayerNativeActivity.IsEnableXIGNCODE());
		GalneniaUnityPlayerNativeActivity.Xigncode_SetUserInfo("user-42");
		// Without XIGNCODE the helper answers the fixed "DEVELOPER" and SetUserInfo logs nothing.
		assertEquals("DEVELOPER", GalneniaUnityPlayerNativeActivity.Xigncode_GetCookieCode2("seed"));
		assertTrue(activity.m_reports.isEmpty());
		assertTrue(logged(XigncodeClient.TAG).isEmpty());
	}
}
