/*
 * Keeps one shared GalneniaListenerManager that holds at most one GalneniaActivityListener and
 * forwards activity lifecycle and activity-result callbacks to it. The instance is created on the
 * first getInstance call and reused after that. Each forwarding method does nothing while no
 * listener is set, so the activity can call them whenever it likes.
 */
package com.galnenia.GalneniaActivity;

import android.content.Intent;

public class GalneniaListenerManager
{
	
	/**
	 * singleton
	 */
	private static GalneniaListenerManager _instance = null;
	
	/**
	 * getInstance
	 */
	public static GalneniaListenerManager getInstance()
	{
		if (_instance == null)
		{
			_instance = new GalneniaListenerManager();
		}
		return _instance;
	}
		
	private GalneniaListenerManager()
	{
	}

		
	/**
	 * Only one listener is held, so setting a new one replaces the old one, and setting null stops
	 * all forwarding.
	 */
	private GalneniaActivityListener activityListener;
	
	/**
	 * setActivityListener
	 */
	public void setActivityListener(GalneniaActivityListener listener)
	{
		this.activityListener = listener;
	}
	
	/**
	 * onRestart
	 */
	public void onRestart()
	{
		if(activityListener != null)
		{
			activityListener.onRestart();
		}
	}

	/**
	 * onStart
	 */
	public void onStart()
	{
		if(activityListener != null)
		{
			activityListener.onStart();
		}
	}

	/**
	 * onResume
	 */
	public void onResume()
	{
		if(activityListener != null)
		{
			activityListener.onResume();
		}
	}

	/**
	 * onPause
	 */
	public void onPause()
	{
		if(activityListener != null)
		{
			activityListener.onPause();
		}
	}

	/**
	 * onStop
	 */
	public void onStop()
	{
		if(activityListener != null)
		{
			activityListener.onStop();
		}
	}

	/**
	 * onDestroy
	 */
	public void onDestroy()
	{
		if(activityListener != null)
		{
			activityListener.onDestroy();
		}
	}

	/**
	 * onActivityResult
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		if(activityListener != null)
		{
			activityListener.onActivityResult(requestCode, resultCode, data);
		}
	}

}
