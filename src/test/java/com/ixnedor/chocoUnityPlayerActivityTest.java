package com.ixnedor;

import static com.ixnedor.PluginTestSupport.*;
import static org.junit.Assert.*;

import android.os.Environment;

import com.ixnedor.plugins.webview.chocoWebView;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class chocoUnityPlayerActivityTest
{
	@Test
	public void startRegistersTheActivityForTheBridges()
	{
		chocoUnityPlayerActivity activity = start();
		assertSame(activity, UnityPlayer.currentActivity);
		assertSame(activity, chocoWebView.s_MainActivity);

		chocoUnityPlayerActivity.openHTML("<p>hi</p>");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		assertEquals("Listener.WebViewDisplayed(YES)", unityMessages().get(0));
	}

	@Test
	public void diskSpaceOfEachStorageComesFromThePlatform()
	{
		start();
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 30, 20);
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 50, 10, 5);
		long block = ShadowStatFs.BLOCK_SIZE;

		assertEquals(100 * block, chocoUnityPlayerActivity.DiskUtils_getTotalSpace(true));
		assertEquals(20 * block, chocoUnityPlayerActivity.DiskUtils_getFreeSpace(true));
		assertEquals(80 * block, chocoUnityPlayerActivity.DiskUtils_getBusySpace(true));
		assertEquals(50 * block, chocoUnityPlayerActivity.DiskUtils_getTotalSpace(false));
		assertEquals(5 * block, chocoUnityPlayerActivity.DiskUtils_getFreeSpace(false));
		assertEquals(45 * block, chocoUnityPlayerActivity.DiskUtils_getBusySpace(false));
	}
}
