/*
 * Robolectric tests of the chocoWebView dialog, driven through chocoUnityPlayerActivity's bridges.
 * They cover opening URLs, HTML and preloads, the loader shown until the page finishes, every way
 * of closing, window placement, link handling, load errors, and fetching and showing an
 * interstitial. Page loads never complete by themselves here, so tests call the dialog's
 * WebViewClient directly. Fetch tests route HTTP through a CampaignWebService set as proxy and run
 * AsyncTasks inline. tearDown restores the locale and the web view rectangle and closes the dialog
 * before the next test.
 */
package com.ixnedor.plugins.webview;

import static com.ixnedor.PluginTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Point;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;

import com.ixnedor.chocoUnityPlayerActivity;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.Arrays;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import com.sun.net.httpserver.HttpServer;

import crossmarketing.CampaignWebService;

@RunWith(RobolectricTestRunner.class)
public class chocoWebViewTest
{
	private chocoUnityPlayerActivity mActivity;

	@Before
	public void setUp()
	{
		mActivity = start();
	}

	@After
	public void tearDown()
	{
		Locale.setDefault(Locale.US);
		chocoUnityPlayerActivity.SetWebViewRect(0, 0, 0, 0);
		chocoUnityPlayerActivity.closeWebView();
		idle();
	}

	private static chocoWebView dialog()
	{
		return chocoWebView.Instance();
	}

	private static VideoEnabledWebView webView()
	{
		return find(dialog().getWindow().getDecorView(), VideoEnabledWebView.class);
	}

	private static View content()
	{
		return (View) webView().getParent();
	}

	/** The close button under the page, beside the interstitial buttons (top, then right). */
	private static Button button(int index)
	{
		// Index 0 maps to child 2, the close button; index 1 to child 0, the interstitial's top
		// button; index 2 to child 3, its right button.
		return (Button) ((ViewGroup) content()).getChildAt(new int[] { 2, 0, 3 }[index]);
	}

	private static WebViewClient client()
	{
		return shadowOf(webView()).getWebViewClient();
	}

	private static void finishPage(String url)
	{
		// Ends a load by hand, because the Robolectric web view never finishes one on its own.
		client().onPageFinished(webView(), url);
	}

	private static boolean visible(View view)
	{
		return view.getVisibility() == View.VISIBLE;
	}

	@Test
	public void openURLShowsTheLoaderThenThePageWithALocalizedCloseButton()
	{
		// French gets its own label, while an unknown language code falls back to the English
		// label.
		for (String[] lang : new String[][] { { "fr", "Fermer [x]" }, { "xx", "Close [x]" } })
		{
			Locale.setDefault(new Locale(lang[0]));
			ShadowLog.clear();
			chocoUnityPlayerActivity.openURL("http://example.com/");
			assertTrue(dialog().isShowing());
			assertEquals("http://example.com/", shadowOf(webView()).getLastLoadedUrl());
			assertTrue(visible(find(dialog().getWindow().getDecorView(), ProgressBar.class)));
			// Until the page finishes, the loader shows and the content stays hidden.
			assertFalse(visible(content()));

			finishPage("http://example.com/");
			assertTrue(visible(content()));
			assertFalse(visible(find(dialog().getWindow().getDecorView(), ProgressBar.class)));
			assertTrue(visible(button(0)));
			assertEquals(lang[1], button(0).getText().toString());
			// The displayed notice is sent on opening, and the no-error notice when the page
			// finishes.
			assertEquals(Arrays.asList("Listener.WebViewDisplayed(YES)", "Listener.LoadCompleteWithError(NO)"), unityMessages());
			chocoUnityPlayerActivity.closeWebView();
			idle();
		}
	}

	@Test
	public void openHTMLLoadsTheStringAndShowsIt()
	{
		chocoUnityPlayerActivity.openHTML("<b>html</b>");
		// HTML is loaded as data with a base URL, and finishPage with an empty URL ends that load.
		assertEquals("<b>html</b>", shadowOf(webView()).getLastLoadDataWithBaseURL().data);
		assertFalse(visible(content()));
		finishPage("");
		assertTrue(visible(content()));
		assertTrue(unityMessages().contains("Listener.LoadCompleteWithError(NO)"));
	}

	@Test
	public void preloadedPageShowsWhenDisplayedWhicheverComesFirst()
	{
		// Preloading loads the page without showing the dialog; if the load finishes first,
		// displayWebView shows the page at once.
		chocoUnityPlayerActivity.preloadURL("http://example.com/a");
		assertFalse(dialog().isShowing());
		finishPage("http://example.com/a");
		chocoUnityPlayerActivity.displayWebView();
		assertTrue(dialog().isShowing());
		assertTrue(visible(content()));

		chocoUnityPlayerActivity.closeWebView();
		idle();
		// In the opposite order, the dialog shows with its content hidden until the load finishes.
		chocoUnityPlayerActivity.preloadURL("http://example.com/b");
		chocoUnityPlayerActivity.displayWebView();
		assertFalse(visible(content()));
		finishPage("http://example.com/b");
		assertTrue(visible(content()));
	}

	/**
	 * Opens and finishes a page, then clears the log. The close action must dismiss the dialog and
	 * send only the not-displayed notice.
	 */
	private void assertClosedBy(Runnable close)
	{
		chocoUnityPlayerActivity.openURL("http://example.com/");
		finishPage("http://example.com/");
		chocoWebView dialog = dialog();
		ShadowLog.clear();
		close.run();
		idle();
		assertFalse(dialog.isShowing());
		assertEquals(Arrays.asList("Listener.WebViewDisplayed(NO)"), unityMessages());
	}

	@Test
	public void closeButtonBackKeyTouchAndBridgeCloseTheView()
	{
		// The second pass repeats all four ways after RemoveWebViewAnimationAndOnTouch, and a
		// touch still closes the view then.
		for (int pass = 0; pass < 2; ++pass)
		{
			assertClosedBy(() -> button(0).performClick());
			assertClosedBy(() -> dialog().onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
			assertClosedBy(() -> dialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
			assertClosedBy(chocoUnityPlayerActivity::closeWebView);
			chocoUnityPlayerActivity.RemoveWebViewAnimationAndOnTouch();
		}

		// With close-on-touch off, a touch is not consumed and the dialog stays open.
		chocoUnityPlayerActivity.setCloseWebViewOnTouch(false);
		chocoUnityPlayerActivity.openURL("http://example.com/");
		assertFalse(dialog().onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
		idle();
		assertTrue(dialog().isShowing());
	}

	@Test
	public void webViewRectPlacesTheWindowWithTopCountedFromTheBottom()
	{
		Point screen = new Point();
		mActivity.getWindowManager().getDefaultDisplay().getRealSize(screen);
		chocoUnityPlayerActivity.setCloseWebViewOnTouch(false);
		// The arguments are x, a top edge counted up from the bottom of the screen, width and
		// height. Window y is the real screen height minus 20 minus 100, so an 800-pixel-high
		// screen gives 680.
		chocoUnityPlayerActivity.SetWebViewRect(10, 20, 200, 100);
		chocoUnityPlayerActivity.openURL("http://example.com/");

		WindowManager.LayoutParams params = dialog().getWindow().getAttributes();
		assertEquals(Arrays.asList(10, screen.y - 120, 200, 100), Arrays.asList(params.x, params.y, params.width, params.height));
	}

	@Test
	public void pageLinksReachUnityOrTheStores()
	{
		chocoUnityPlayerActivity.openURL("http://example.com/");
		ShadowLog.clear();
		// choco_exec links are consumed and sent to chocoCommandListener. The name after java.
		// becomes the method, and the URL-decoded text after = becomes its argument; with no =,
		// the argument is empty.
		assertTrue(client().shouldOverrideUrlLoading(webView(), "choco_exec://java.doIt=a%20b"));
		assertTrue(client().shouldOverrideUrlLoading(webView(), "choco_exec://java.refresh"));
		assertEquals(Arrays.asList("chocoCommandListener.doIt(a b)", "chocoCommandListener.refresh()"), unityMessages());

		// Each row holds a link the page follows, then the store intent expected while any
		// activity may handle it, then the web address loaded when activity checks find no store
		// app.
		String[][] links = {
			{ "https://play.google.com/store/apps/details?id=app", "market://details?id=app", "https://play.google.com/store/apps/details?id=app" },
			{ "http://www.amazon.com/dp/B01", "amzn://apps/android?asin=B01", "http://www.amazon.com/dp/B01" },
			{ "amzn://apps/android?asin=B02", "amzn://apps/android?asin=B02", "http://www.amazon.com/gp/mas/dl/android?asin=B02" } };
		for (String[] link : links)
		{
			// With activity checks off, the store intent is started and the dialog closes.
			shadowOf(mActivity.getApplication()).checkActivities(false);
			chocoUnityPlayerActivity.openURL("http://example.com/");
			chocoWebView dialog = dialog();
			assertTrue(client().shouldOverrideUrlLoading(webView(), link[0]));
			assertEquals(link[1], shadowOf(mActivity).getNextStartedActivity().getDataString());
			idle();
			assertFalse(dialog.isShowing());

			shadowOf(mActivity.getApplication()).checkActivities(true);
			chocoUnityPlayerActivity.openURL("http://example.com/");
			// the web view loads the store's web page, not the link
			assertTrue(client().shouldOverrideUrlLoading(webView(), link[0]));
			// The third link already uses a store scheme, yet it still falls back to an http page
			// for the same ID.
			assertEquals(link[2], shadowOf(webView()).getLastLoadedUrl());
			assertTrue(dialog().isShowing());
		}
	}

	@Test
	public void loadErrorIsReportedAndClosesTheView()
	{
		chocoUnityPlayerActivity.openURL("http://example.com/");
		chocoWebView dialog = dialog();
		// A load error is reported to Unity as LoadCompleteWithError(YES), and the dialog closes
		// once the looper idles.
		client().onReceivedError(webView(), -2, "failed", "http://example.com/");
		idle();
		assertTrue(unityMessages().contains("Listener.LoadCompleteWithError(YES)"));
		assertFalse(dialog.isShowing());
	}

	private CampaignWebService fetch(boolean bServiceUp) throws Exception
	{
		// Runs AsyncTasks inline, so the request and its result both complete inside
		// requestCampaign.
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
		CampaignWebService service = new CampaignWebService();
		service.useAsHttpProxy();
		// Stopping the service after it was made the proxy makes the request fail to connect.
		if (!bServiceUp)
			service.stop();
		requestCampaign();
		return service;
	}

	private static void requestCampaign()
	{
		ShadowLog.clear();
		// The arguments map to the query's app, uid, platform, tag and lite fields, in that order.
		chocoUnityPlayerActivity.fetchInterstitial("com.game", "U1", "GooglePlay", "T", "true");
		idle();
	}

	@Test
	public void interstitialSizeIsTheLargestBelowTheScreensSmallerSide() throws Exception
	{
		// Expected results: a smaller side of 480 gives 450, 800 gives 700 and 1400 gives 1000,
		// while 250, smaller than every listed size, still gets 300.
		for (String[] screen : new String[][] { { "w480dp-h800dp", "450" }, { "w1000dp-h800dp", "700" }, { "w1400dp-h1500dp", "1000" }, { "w250dp-h400dp", "300" } })
		{
			RuntimeEnvironment.setQualifiers(screen[0]);
			// Called from a thread without a looper, as Unity calls it.
			assertEquals(Integer.parseInt(screen[1]), (int) fromUnityThread(chocoUnityPlayerActivity::getInterstitialSize));
		}
	}

	@Test
	public void fetchSendsTheQueryAndReportsSuccessOrShowsWithoutListener() throws Exception
	{
		CampaignWebService service = fetch(true);
		// lang comes from the default locale, which tearDown resets to US.
		assertEquals("lang=en&platform=GooglePlay&uid=U1&app=com.game&width=" + chocoUnityPlayerActivity.getInterstitialSize() + "&tag=T&lite=true", service.getLastQuery());
		// With a listener registered, a successful fetch is only reported, and the interstitial is
		// not shown.
		assertEquals(Arrays.asList("Listener.InterstitialResult(SUCCESS)"), unityMessages());
		assertFalse(dialog().isShowing());

		// With no listener, a successful fetch shows the interstitial at once.
		chocoUnityPlayerActivity.registerUnityListener(null);
		fetch(true).stop();
		assertTrue(dialog().isShowing());
		assertTrue(shadowOf(webView()).getLastLoadedUrl().startsWith("http://ws.studio.example/crossmarketing/webservices/campaign?"));
		service.stop();
	}

	@Test
	public void fetchFailureIsReportedAndNothingShows() throws Exception
	{
		// With the service stopped, the fetch fails, and a later showInterstitial shows nothing.
		fetch(false);
		assertEquals(Arrays.asList("Listener.InterstitialResult(FAILURE)"), unityMessages());
		chocoUnityPlayerActivity.showInterstitial();
		assertFalse(dialog().isShowing());

		// a server without the campaign service answers 404
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		server.start();
		// Points the proxy port at a bare server, so the request is answered with not found and is
		// also reported as a failure.
		System.setProperty("http.proxyPort", String.valueOf(server.getAddress().getPort()));
		requestCampaign();
		server.stop(0);
		assertEquals(Arrays.asList("Listener.InterstitialResult(FAILURE)"), unityMessages());
	}

	@Test
	public void interstitialShowsACentredSquareWithItsCloseButton() throws Exception
	{
		for (int landscape = 0; landscape < 2; ++landscape)
		{
			// The expected pixel figures below rely on Robolectric's default density, where one dp
			// is one pixel.
			RuntimeEnvironment.setQualifiers(landscape == 0 ? "w320dp-h480dp" : "w480dp-h320dp");
			fetch(true).stop();
			chocoUnityPlayerActivity.showInterstitial();
			String campaign = shadowOf(webView()).getLastLoadedUrl();
			assertTrue(campaign.startsWith("http://ws.studio.example/crossmarketing/webservices/campaign?"));
			finishPage(campaign);

			// Portrait uses the top button and landscape the right one, while the other button
			// stays hidden.
			Button closeButton = button(1 + landscape);
			assertTrue(visible(closeButton));
			assertFalse(visible(button(2 - landscape)));
			assertEquals(Arrays.asList(0, 0), Arrays.asList(closeButton.getPaddingTop(), closeButton.getPaddingBottom()));
			ViewGroup.MarginLayoutParams square = (ViewGroup.MarginLayoutParams) content().getLayoutParams();
			// Portrait is 320 by 480: left margin (320 - 300) / 2 = 10, top margin (480 - 300) / 2
			// - 32 = 58. Landscape gives left 90 and top 10.
			assertEquals(Arrays.asList(300, 300), Arrays.asList(webView().getLayoutParams().width, webView().getLayoutParams().height));
			// the 300 px square is centred on the screen; in portrait its 32 px button stands above it
			assertEquals(landscape == 0 ? Arrays.asList(10, 90 - 32) : Arrays.asList(90, 10), Arrays.asList(square.leftMargin, square.topMargin));

			chocoWebView dialog = dialog();
			// Inside an interstitial, an ordinary http link is handed to an outside activity, and
			// the dialog closes.
			assertTrue(client().shouldOverrideUrlLoading(webView(), "http://other.example/"));
			assertEquals("http://other.example/", shadowOf(mActivity).getNextStartedActivity().getDataString());
			idle();
			assertFalse(dialog.isShowing());
		}
	}
}
