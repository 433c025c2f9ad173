package com.ixnedor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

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

	/** The first view of that type in the tree under view. */
	public static <T extends View> T find(View view, Class<T> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); ++i)
		{
			T found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	public static void idle()
	{
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** Calls a bridge from a thread without a message loop, as Unity's player thread does. */
	public static <T> T fromUnityThread(Callable<T> bridge) throws Exception
	{
		FutureTask<T> call = new FutureTask<>(bridge);
		new Thread(call).start();
		while (!call.isDone())
			idle();
		idle();
		return call.get();
	}
}
