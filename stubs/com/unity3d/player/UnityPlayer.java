package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

/**
 * Stand-in for the Unity engine's player view, which no registry serves. It keeps the activity it
 * is started with as the current activity, and writes each message sent to a Unity object to the
 * Android log under the tag "Unity", as "object.method(args)".
 */
public class UnityPlayer extends FrameLayout
{
	public static Activity currentActivity;

	public UnityPlayer(Context context)
	{
		super(context);
		currentActivity = (Activity) context;
	}

	public static void UnitySendMessage(String gameObject, String method, String args)
	{
		Log.d("Unity", gameObject + "." + method + "(" + args + ")");
	}
}
