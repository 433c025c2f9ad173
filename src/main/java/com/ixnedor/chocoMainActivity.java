package com.ixnedor;

import android.app.Activity;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

/**
 * Base activity of the Unity player activity: starts the Unity player with itself and shows it,
 * so that UnityPlayer.currentActivity is set once onCreate has run.
 */
public class chocoMainActivity extends Activity
{
	protected UnityPlayer mUnityPlayer;

	@Override
	protected void onCreate (Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		mUnityPlayer = new UnityPlayer(this);
		setContentView(mUnityPlayer);
	}
}
