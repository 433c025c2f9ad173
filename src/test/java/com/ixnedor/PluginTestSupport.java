package com.ixnedor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLog;

/**
 * Starts the plug-in's activity as its host does and reads what reached Unity.
 */
public class PluginTestSupport
{
	public static final String LISTENER = "Listener";

	public static chocoUnityPlayerActivity start()
	{
		chocoUnityPlayerActivity activity = Robolectric.buildActivity(chocoUnityPlayerActivity.class).setup().get();
		chocoUnityPlayerActivity.registerUnityListener(LISTENER);
		ShadowLog.clear();
		return activity;
	}

	/** Each message sent to a Unity object, as "object.method(args)". */
	public static List<String> unityMessages()
	{
		List<String> messages = new ArrayList<>();
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity"))
			messages.add(item.msg);
		return messages;
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}
}
