// Stand-in for Unity's player, which the Unity engine supplies when it builds the game.
// UnitySendMessage writes each message to the log under one tag, where a run reads what the game's
// scripts would receive.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer
{
	public static final String TAG = "UnitySendMessage";

	public static Activity currentActivity;

	/**
	 * Only logs, unlike Unity, which calls the named method on the named GameObject's scripts.
	 */
	public static void UnitySendMessage(String gameObject, String method, String message)
	{
		Log.i(TAG, gameObject + "." + method + "(" + message + ")");
	}
}
