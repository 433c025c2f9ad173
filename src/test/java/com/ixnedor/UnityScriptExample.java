package com.ixnedor;

import static com.ixnedor.PluginTestSupport.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import crossmarketing.CampaignWebService;

/**
 * Example, not a test: starts the plug-in's activity in Robolectric, then does a Unity script's
 * part, calling a few static bridges and printing what comes back. The campaign stand-in serves
 * the interstitial.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityScriptExample
{
	@Test
	public void run() throws Exception
	{
		start();
		chocoUnityPlayerActivity.openHTML("<html><body>Hello from Unity</body></html>");
		chocoUnityPlayerActivity.closeWebView();
		idle();
		System.out.println("getInterstitialSize() = " + chocoUnityPlayerActivity.getInterstitialSize());
		System.out.println("DiskUtils_getFreeSpace(false) = " + chocoUnityPlayerActivity.DiskUtils_getFreeSpace(false));
		chocoUnityPlayerActivity.showToast("Hello", true);
		System.out.println("toast shown: " + ShadowToast.getTextOfLatestToast());

		CampaignWebService campaigns = new CampaignWebService();
		campaigns.useAsHttpProxy();
		chocoUnityPlayerActivity.fetchInterstitial("com.ixnedor.littlemarket.pub", "example-udid", "GooglePlay", "menu", "false");
		for (int i = 0; i < 50 && !unityMessages().toString().contains("InterstitialResult"); ++i)
		{
			Thread.sleep(100);
			idle();
		}
		System.out.println("campaign request received by the stand-in: " + campaigns.getLastQuery());
		chocoUnityPlayerActivity.showInterstitial();
		chocoUnityPlayerActivity.closeWebView();
		idle();
		campaigns.stop();
		System.out.println("Unity messages: " + unityMessages());
	}
}
