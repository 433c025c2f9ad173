package com.ixnedor;

import static com.ixnedor.PluginTestSupport.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * Example, not a test: starts the plug-in's activity in Robolectric, then does a Unity script's
 * part, calling a few static bridges and printing what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptExample
{
	@Test
	public void run()
	{
		start();
		chocoUnityPlayerActivity.openHTML("<html><body>Hello from Unity</body></html>");
		System.out.println("getInterstitialSize() = " + chocoUnityPlayerActivity.getInterstitialSize());
		System.out.println("DiskUtils_getFreeSpace(false) = " + chocoUnityPlayerActivity.DiskUtils_getFreeSpace(false));
		chocoUnityPlayerActivity.showToast("Hello", true);
		System.out.println("toast shown: " + ShadowToast.getTextOfLatestToast());
		chocoUnityPlayerActivity.closeWebView();
		idle();
		System.out.println("Unity messages: " + unityMessages());
	}
}
