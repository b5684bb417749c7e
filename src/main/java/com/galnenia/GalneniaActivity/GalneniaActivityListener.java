/*
 * Callbacks return nothing; the tests expect only the listener most recently set to receive them,
 * and null to be allowed.
 */
package com.galnenia.GalneniaActivity;

import android.content.Intent;

/**
 * The host activity's lifecycle calls, as GalneniaListenerManager forwards them. The game's other
 * plug-ins hand in implementations through GalneniaListenerManager.setActivityListener.
 */
public interface GalneniaActivityListener
{
	void onRestart();

	void onStart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onActivityResult(int requestCode, int resultCode, Intent data);
}
