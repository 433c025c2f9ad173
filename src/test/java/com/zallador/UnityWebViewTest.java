/*
 * Checks that showing a web view opens a dialog whose web view loads the given URL, with a
 * progress view that stays visible until the page finishes.
 */
package com.zallador;

import static com.ixnedor.PluginTestSupport.start;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class UnityWebViewTest
{
	@Test
	public void showWebViewLoadsTheUrlAndHidesProgressOncePageFinished()
	{
		start();
		UnityWebView unityWebView = new UnityWebView();
		unityWebView.showWebView("http://example.com/page");

		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		// Views are looked up by resource name and type through the plug-in's identifier lookup.
		WebView web = dialog.findViewById(unityWebView.getIdentifier("web_view", "id"));
		View progress = dialog.findViewById(unityWebView.getIdentifier("progress", "id"));
		assertEquals("http://example.com/page", shadowOf(web).getLastLoadedUrl());
		assertEquals(View.VISIBLE, progress.getVisibility());

		// Calling the installed client's onPageFinished directly stands in for the page finishing,
		// since Robolectric's shadow web view does not load pages itself.
		shadowOf(web).getWebViewClient().onPageFinished(web, "http://example.com/page");
		assertEquals(View.GONE, progress.getVisibility());
	}
}
