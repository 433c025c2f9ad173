/*
 * Tests how VideoEnabledWebChromeClient leaves full-screen video. setUp opens a page and hands the
 * client a custom view that wraps a VideoView. It then builds the full-screen activity from the
 * intent that call started and checks that the page is hidden and the video has moved into that
 * activity. Each test ends full screen in a different way: video completion, pausing that
 * activity, or the page's JavaScript call. assertPageIsBack checks the same four outcomes after
 * each one, and tearDown closes the web view.
 */
package com.ixnedor.plugins.webview;

import static com.ixnedor.PluginTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.view.View;
import android.webkit.JsResult;
import android.widget.FrameLayout;
import android.widget.VideoView;

import com.ixnedor.chocoUnityPlayerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VideoEnabledWebChromeClientTest
{
	private Activity mActivity;
	private VideoEnabledWebView mWebView;
	private VideoEnabledWebChromeClient mClient;
	private VideoView mVideo;
	private boolean mCallbackTold;
	private ActivityController<chocoWebViewCustomViewActivity> mFullScreen;

	@Before
	public void setUp()
	{
		mActivity = start();
		chocoUnityPlayerActivity.openURL("http://example.com/video");
		mWebView = find(chocoWebView.Instance().getWindow().getDecorView(), VideoEnabledWebView.class);
		mClient = (VideoEnabledWebChromeClient) shadowOf(mWebView).getWebChromeClient();

		FrameLayout customView = new FrameLayout(mActivity);
		mVideo = new VideoView(mActivity);
		customView.addView(mVideo);
		mClient.onShowCustomView(customView, () -> mCallbackTold = true);
		// Robolectric does not start activities from intents by itself, so the full-screen
		// activity is built from the recorded intent and taken through its lifecycle.
		mFullScreen = Robolectric.buildActivity(chocoWebViewCustomViewActivity.class, shadowOf(mActivity).getNextStartedActivity()).setup();
		assertTrue(mClient.isVideoFullscreen());
		assertEquals(View.GONE, page().getVisibility());
		assertSame(mFullScreen.get().getWindow().getDecorView(), mVideo.getRootView());
	}

	@After
	public void tearDown()
	{
		chocoUnityPlayerActivity.closeWebView();
		idle();
	}

	private View page()
	{
		// The web view's grandparent is the view the client hides while video is full screen.
		return (View) ((View) mWebView.getParent()).getParent();
	}

	private void assertPageIsBack()
	{
		assertEquals(View.VISIBLE, page().getVisibility());
		assertTrue(mCallbackTold);
		assertTrue(mFullScreen.get().isFinishing());
		assertFalse(mClient.isVideoFullscreen());
	}

	@Test
	public void videoCompletionBringsThePageBack()
	{
		// Calls the completion listener that the client set on the VideoView, as the player would
		// at the end of playback.
		shadowOf(mVideo).getOnCompletionListener().onCompletion(new MediaPlayer());
		assertPageIsBack();
	}

	@Test
	public void leavingTheFullScreenActivityBringsThePageBack()
	{
		mFullScreen.pause();
		assertPageIsBack();
	}

	@Test
	public void pageCallToNotifyVideoEndBringsThePageBack() throws Exception
	{
		Object pageInterface = shadowOf(mWebView).getJavascriptInterface("_VideoEnabledWebView");
		// The method needs the JavascriptInterface annotation, because the platform lets page
		// scripts call only annotated methods.
		assertTrue(pageInterface.getClass().getMethod("notifyVideoEnd").isAnnotationPresent(android.webkit.JavascriptInterface.class));
		((VideoEnabledWebView.JavascriptInterface) pageInterface).notifyVideoEnd();
		// Idling runs any work the call posted to the main looper before the checks.
		idle();
		assertPageIsBack();
	}

	@Test
	public void javaScriptAlertIsConfirmedWithoutADialog()
	{
		final boolean[] confirmed = { false };
		Object before = ShadowDialog.getLatestDialog();
		// onJsAlert must confirm the alert itself and return true, with no new dialog shown.
		assertTrue(mClient.onJsAlert(mWebView, "http://example.com/video", "alert", new JsResult(result -> confirmed[0] = result.getResult())));
		assertTrue(confirmed[0]);
		assertSame(before, ShadowDialog.getLatestDialog());
	}
}
