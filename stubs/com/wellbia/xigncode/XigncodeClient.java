// Stand-in for the XIGNCODE anti-cheat client, which the vendor's library supplies. It has no engine:
// the licence check always refuses, and the other calls are only written to the log under one tag.
package com.wellbia.xigncode;

import android.app.Activity;
import android.util.Log;

public class XigncodeClient
{
	public static final String TAG = "XigncodeClient";

	/**
	 * What initialize returns: the licence is refused, whatever key is given.
	 */
	public static final int LICENSE_REFUSED = -1;

	private static final XigncodeClient s_instance = new XigncodeClient();

	public static XigncodeClient getInstance()
	{
		return s_instance;
	}

	public int initialize(Activity activity, String license, String param, XigncodeClientSystem.Callback callback)
	{
		Log.d(TAG, "initialize refused");
		return LICENSE_REFUSED;
	}

	public void onPause()
	{
		Log.d(TAG, "onPause");
	}

	public void onResume()
	{
		Log.d(TAG, "onResume");
	}

	public void cleanup()
	{
		Log.d(TAG, "cleanup");
	}

	public void setUserInfo(String userInfo)
	{
		Log.d(TAG, "setUserInfo " + userInfo);
	}

	/**
	 * No engine runs after the refusal, so there is no cookie to give.
	 */
	public String getCookie2(String seed)
	{
		return "";
	}
}
