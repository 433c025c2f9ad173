/*
 * Wraps a single full-screen Android dialog around a web view, which a Unity game drives through
 * static calls: it can load or preload a URL or HTML, show and hide it, fetch and show a sized
 * interstitial, open stores, social apps, mail and the browser, and unzip files. All state lives
 * in static fields shared by the static entry points, the one dialog instance, its web view client
 * and the background download task. registerMainActivity must run before any other call, because
 * every path reaches s_MainActivity. A load runs loadURL or loadHTML, then onPageFinished, then
 * ShowWebView, and closing runs hideView, then TerminateView, which dismisses the dialog and drops
 * the instance so the next call builds a fresh one. Progress and results go back to the registered
 * Unity object through UnitySendMessage.
 */
package com.ixnedor.plugins.webview;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.StrictMode;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.unity3d.player.UnityPlayer;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class chocoWebView extends Dialog
{
    /**
     * Log tag used for every Log.d call in this class.
     */
    private static final String TAG = "Choco";
	/**
	 * Market codes accepted by openStore and switched on in getOpenStoreIntent; any other value
	 * opens nothing.
	 */
	public static final int eMarket_GooglePlay = 0;
	public static final int eMarket_Amazon = 1;
	public static final int eMarket_Kurio = 2;
	public static final int eMarket_Samsung = 3;
	
	/**
	 * Lazily built single dialog; TerminateView sets it back to null, so each closed view is
	 * discarded and rebuilt on the next Instance call.
	 */
	private static chocoWebView s_WebView = null;
	
	/**
	 * Builds the dialog with s_MainActivity, so registerMainActivity must have been called first.
	 */
	public static chocoWebView Instance()
	{
		if (s_WebView == null) {
			s_WebView = new chocoWebView(s_MainActivity);
		}
		return s_WebView;
	}

	private static boolean s_bVisible = false; 			// webview visible
	private static boolean s_bPreload = false; 			// preload.
	private static boolean s_bReady = false;   			// is the web view ready to be displayed ( the previous webpage will continue to be displayed until the new one is ready )
	private static boolean s_bForceClose = false;		// force close - don't display remaining webpage. exit asap. 
	private static boolean s_bDisplayed = false;		// webpage displayed 
   	private static int s_Response = 0;					// fetch interstitial result

	private static boolean s_bCloseOnTouch = true; 		// main dialog window can be closed on touch
	private static boolean s_bAnimateWebView = true;	// turn off animation
	/**
	 * Result string of the last interstitial fetch; null until onPostExecute runs, and on success
	 * it holds the empty string returned by downloadUrl.
	 */
	private static String s_Interstitial = null;
	private static eINTERSTITIAL_BUTTON s_InterstitialButton = eINTERSTITIAL_BUTTON.None;		
	private static eINTERSTITIAL_STATE s_InterstitialState = eINTERSTITIAL_STATE.None; // interstitial
	/**
	 * Side of the square interstitial close button in pixels; showInterstitial recomputes it from
	 * the screen before each display.
	 */
	private static int s_InterstitialButtonSize = 128;	
	
	// -----------------------------------------------------------------------------------------------------------------
	// Localization
	// -----------------------------------------------------------------------------------------------------------------
	static final String[] s_StringOK = { "Fermer [x]",     // french
										 "Close [x]",      // default english
										 "Schließen [x]",  // german
										 "Sluit [x]",      // dutch
										 "Cerrar [x]",	   // spanish
										 "Fechar [x]",	   // portuguese
										 "Chiudi [x]",	   // italian
										 "закрыть [x]",	   // russian
										 "Kapat [x]",	   // turkish
										 "关闭 [x]",	   // chinese
										 "閉じる [x]",	   // japanese
										 "닫기 [x]", 	   //korean
										 "[x] أغلق"		   // arabic
										};
	
    /**
     * The declaration order must match the s_StringOK array, because ShowWebView indexes that
     * array with the ordinal of the value it picks.
     */
    enum eLANGUAGE
    {
    	FR,
    	EN,
    	DE,
    	NL,
    	ES,
    	PT,
    	IT,
    	RU,
    	TR,
    	CH,
    	JP,
    	CR,
    	AB
    };

    /**
     * Lifecycle of a fetch: Waiting while the request runs, Success or Failure once the response
     * code is known, and back to None when the view is terminated.
     */
    enum eINTERSTITIAL_STATE
    {
    	None,
    	Waiting,
    	Success,
    	Failure
    }
    
    /**
     * Where the interstitial close button sits: OnTop in portrait, OnRight in landscape, None for
     * ordinary pages; any value other than None also makes the dialog window cover the whole
     * display.
     */
    enum eINTERSTITIAL_BUTTON
    {
    	None,
    	OnTop,
    	OnRight
    }

	/**
	 * Set by registerMainActivity; it is the context for the dialog, display queries, system
	 * services and every startActivity call.
	 */
	public static Activity s_MainActivity = null;		// main activity used to build the dialog and start intents
    private static String s_UnityListener = null;		// Unity object's listener 
	/**
	 * Web view rectangle in pixels; s_RectTop is stored top-based after SetWebViewRect flips it,
	 * and a width or height of 0 means the view fills the window.
	 */
	private static int s_RectLeft = -1;
	private static int s_RectTop = -1;
	private static int s_RectWidth = 0;
	private static int s_RectHeight = 0;

	/**
	 * Must be called before any other entry point.
	 */
	public static void registerMainActivity(Activity activity)
	{
		s_MainActivity = activity;
	}

	/**
	 * Until this is set, UnitySendMessage drops every message, and a fetched interstitial is shown
	 * at once instead of waiting for showInterstitial.
	 */
	public static void registerUnityListener(String goListener)
	{
		// goListener = game object listening to the unitySendMessage callback
		s_UnityListener = goListener;
	}

	public static void onPause()
    {
		// the full-screen activity is leaving: end its video as onHideCustomView does
		chocoWebViewCustomViewActivity.currentFullScreenClient.onHideCustomView();
	}	
    
    private ProgressBar mProgressBar;
    private LinearLayout mContentView;
    private Button mInterstitialCloseBtnTop;
    private VideoEnabledWebView mWebView;
    private Button mCloseBtn;
    private Button mInterstitialCloseBtnRight;
    private VideoEnabledWebChromeClient mWebChromeClient; 
    
    /**
     * Back always closes the view and is consumed; every other key goes to the default Dialog
     * handling.
     */
    @Override
	public boolean onKeyDown( int keyCode, @NonNull KeyEvent event )// return true if you don't want the key to be processed anymore
    {
		boolean ret;
	    if ( keyCode == KeyEvent.KEYCODE_BACK )
	    {
	        Log.d(TAG, "On Back Pressed");
	    	closeView();
	    	ret = true;
	    }
	    else
	    {
		    ret = super.onKeyDown( keyCode, event );
	    }
	    return ret;
	}
	
	/**
	 * Only a touch-down reaches closeView, and only while s_bCloseOnTouch is set; otherwise false
	 * is returned so the event is not consumed.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		boolean ret = false;
        int action = event.getAction();
        Log.d(TAG, "touched [" + action + "]");
        if ((action == MotionEvent.ACTION_DOWN) && s_bCloseOnTouch)
        {
        	closeView();
        	ret = true;
        }
		return ret;
	}
	
	/**
	 * Takes a rectangle whose y is measured from the bottom of the screen and stores it with a
	 * top-based y.
	 */
	public static void SetWebViewRect( int x, int y, int width, int height )
	{
		s_RectLeft = x;
		s_RectTop = y;
		s_RectWidth = width;
		s_RectHeight = height;
		
		Point size = GetDisplaySize();
		// Flips y to measure from the top: with a display height of 1920, y = 100 and height =
		// 600, the stored top is 1920 - (100 + 600) = 1220.
		s_RectTop = size.y - (s_RectTop + s_RectHeight);
	}

	public static void setCloseWebViewOnTouch(boolean bClose)
	{
		s_bCloseOnTouch = bClose;
	}

	public static void RemoveAnimationAndOnTouch()
	{
		s_bAnimateWebView = false;
	}

	public static void displayWebView()
	{
		Instance().openView(); // show the view
	}

	/**
	 * Setting s_bForceClose first stops a page that finishes loading afterwards from being shown;
	 * a visible view slides out through hideView, a hidden one is torn down at once.
	 */
	public static void closeWebView()
	{
		s_bForceClose = true;
		if (s_bVisible)
		{
			Instance().hideView();
		}
		else
		{
			Instance().TerminateView();
		}
	}

	/**
	 * Loads without opening the dialog: loadURL skips openView while s_bPreload is set, and a
	 * later displayWebView shows the page once it is ready.
	 */
	public static void preloadURL( String URL )
	{
		s_bPreload = true;
		s_bForceClose = false;
		Instance().loadURL(URL); // load the view
	}

	public static void openURLInBrowser( String url )
	{
        if (!url.startsWith("http://") && !url.startsWith("https://"))
           url = "http://" + url;
	    
	    Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	    s_MainActivity.startActivity(browserIntent);
	}
	
	/**
	 * Clears the preload flag so loadURL opens the dialog with its loader right away.
	 */
	public static void openURL( String URL )
	{
		s_bPreload = false;
		s_bForceClose = false;
		Instance().loadURL(URL); // load the view
	}

	/**
	 * Leaves s_bPreload as it is, since loadHTML always opens the view.
	 */
	public static void openHTML( String html )
	{
		s_bForceClose = false;
		Instance().loadHTML(html); // load the view
	}

	/**
	 * True only when an active network exists and reports itself connected; a missing network info
	 * counts as offline.
	 */
	public static boolean isAccessNetworkAvailable( )
	{
		ConnectivityManager connMgr = (ConnectivityManager) s_MainActivity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
	    return (networkInfo != null) && networkInfo.isConnected();
	}
	
	public static void openFacebook( String account )
	{
	    launchFacebook( s_MainActivity, account );
	}

	public static void openIxnedorFacebook( )
	{
	    launchIxnedorFacebook( s_MainActivity );
	}

	public static void openTwitter( String username )
	{
		launchTwitter( s_MainActivity, username );
	}

	public static void openIxnedorTwitter( )
	{
		launchIxnedorTwitter( s_MainActivity );
	}

	public static void openGooglePlus( String username )
	{
		launchGoogle( s_MainActivity, username );
	}

	public static void openIxnedorGooglePlus( )
	{
		launchIxnedorGoogle( s_MainActivity );
	}

	/**
	 * Both lists are split on ';', so "a;b" becomes two addresses.
	 */
	public static void sendMail( String tosList, String ccsList, String body, String subject, String absolutePathAttachment )
	{
		String tos[] = tosList.split(";");
		String ccs[] = ccsList.split(";");
		launchMail( tos, ccs, body, subject, absolutePathAttachment );
	}
	
	/**
	 * getOpenStoreIntent already tries to start the store app itself; it returns a browser intent
	 * only when that fails, and that intent is started here without keeping history.
	 */
	public static void openStore( int market, String packageName )
	{
		Intent intent = getOpenStoreIntent(s_MainActivity, market, packageName);
		if (intent != null) 
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);	
		    s_MainActivity.startActivity(intent);
		}		
    }
	
	// picks the largest interstitial size below the smallest screen side
	public static int getInterstitialSize( )
	{
		// Uses getSize, the area left for the app, unlike GetDisplaySize, which returns the real
		// size on newer systems.
		Display display = s_MainActivity.getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);

		// The shorter side sets the size, and the button goes on top when the width is the shorter
		// side (portrait) and on the right otherwise.
		int w = (size.x < size.y)?size.x:size.y;
		if (w == size.x)
			s_InterstitialButton = eINTERSTITIAL_BUTTON.OnTop;
		else
			s_InterstitialButton = eINTERSTITIAL_BUTTON.OnRight;
		
		int s;
		// The loop stops at the first table entry below w; with w = 1080 it passes 1400 and stops
		// at 1000, and with w = 1400 the result is also 1000, since equal values keep the loop
		// going. The s < 5 bound means the last entry, 300, is returned when nothing smaller is
		// found.
		for(s = 0; (s < 5) && (w <= s_InterstitialHeight[s]); ++s)
		{
		}
		
		return s_InterstitialHeight[s];
	}

	/**
	 * Sets Waiting state, then starts an asynchronous check of the campaign URL; the answer
	 * arrives later as an InterstitialResult message.
	 */
	public static void fetchInterstitial( String bundleId, String udid, String market, String tag, String bLite )
	{
		s_Interstitial = null;
		s_InterstitialState = eINTERSTITIAL_STATE.Waiting;
		
		// do not try to fetch an interstitial without network
		if (isAccessNetworkAvailable())
		{
			// The language is cut to its first two letters, and getInterstitialSize also sets
			// s_InterstitialButton as a side effect.
			String stringUrl = "http://ws.studio.example/crossmarketing/webservices/campaign?lang=" + Locale.getDefault().getLanguage().substring(0,2) + "&platform=" + market +"&uid=" + udid + "&app=" + bundleId+ "&width=" + getInterstitialSize() + "&tag=" + tag + "&lite=" + bLite;
			s_InterstitialURL = stringUrl;
			// The URL is kept so showInterstitial can load the same address into the web view once
			// the check succeeds.
			Instance().new DownloadWebpageTask().execute(stringUrl);
		}
		else
		{
			// Without a network the failure is reported at once, and no task is started.
			s_InterstitialState = eINTERSTITIAL_STATE.Failure;
			UnitySendMessage(s_UnityListener, "InterstitialResult", "FAILURE");
		}
	}

	/**
	 * Does nothing unless the network is up and the last fetch succeeded.
	 */
	public static void showInterstitial( )
	{
		if (isAccessNetworkAvailable() && (s_Interstitial != null) && (s_InterstitialState == eINTERSTITIAL_STATE.Success))
		{
			// get dimensions
			Display display = s_MainActivity.getWindowManager().getDefaultDisplay();
			Point size = new Point();
			display.getSize(size);
			// getInterstitialSize is called before the button side is tested below, because it is
			// what sets s_InterstitialButton for the current orientation.
			int w = getInterstitialSize();
			// get the closebutton size - make it at least 32
			int x, y;
			int h;
			// The button size is one twelfth of the space left on the longer side, at least 32: on
			// 1080x1920 with w = 1000 it is (1920 - 1000) / 12 = 76.
			int s = (size.x > size.y)?size.x:size.y;
			s_InterstitialButtonSize = ((s - w) / 12);
			if (s_InterstitialButtonSize < 32)
				s_InterstitialButtonSize = 32;
			
			// Turning off close-on-touch makes only the X button or Back close an interstitial.
			s_bCloseOnTouch = false;
			// Centers the square on the screen; on 1080x1920 with w = 1000 this gives x = 40 and y
			// = 460.
			x = (size.x - w) / 2;
			y = (size.y - w) / 2;
			h = w;
			// The button strip is added to the side it sits on, so in portrait the rectangle
			// becomes 1000 wide and 1000 + 76 = 1076 high.
			if (s_InterstitialButton == eINTERSTITIAL_BUTTON.OnRight)
				w += s_InterstitialButtonSize;
			else
				h += s_InterstitialButtonSize;
				
			// SetWebViewRect treats y as bottom-based and flips it against the display height.
			SetWebViewRect(x, y, w, h);
		    openURL(s_InterstitialURL);
		}
	}
	
    /**
     * Interstitial sizes in descending order, searched by getInterstitialSize.
     */
    static int s_InterstitialHeight[] = { 1400, 1000, 700, 540, 450, 300 };
    static String s_InterstitialURL = null;
    
    // ---------------------------------------------------------------------------------------------------------------------------------
    // private
    // ---------------------------------------------------------------------------------------------------------------------------------
    
  	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	static Point GetDisplaySize( )
  	{
  		// Android 4.2 and later report the full display including system bars; older versions fall
  		// back to the app area.
  		Display display = s_MainActivity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
  		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
  		{            
  			Log.d(TAG, "os >= 17");
  			display.getRealSize(size);
          } 
  		else 
          {
  			Log.d(TAG, "os < 17");
  			display.getSize(size);
          }
  		
  		return size;
  	}
  	
  	
	/**
	 * The message is sent to goName only when a listener is registered; goName itself may be a
	 * different object, as with chocoCommandListener.
	 */
	public static void UnitySendMessage( String goName, String functionName, String message )
	{
		if (s_UnityListener != null)
		{
			UnityPlayer.UnitySendMessage(goName, functionName, message);
		}
	}
	
	/**
	 * Checks the interstitial URL off the UI thread and publishes the outcome on the UI thread.
	 */
	private class DownloadWebpageTask extends AsyncTask<String, Void, String> 
	{
        @Override
        protected String doInBackground(String... urls) 
        {
        	// Drops all StrictMode checks for the worker thread that runs this request.
        	StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
        	StrictMode.setThreadPolicy(policy);
        	
        	String s = "";
			// Starts as 500 so that any path that never reads a response code still counts as
			// failure in onPostExecute.
			s_Response = HttpURLConnection.HTTP_INTERNAL_ERROR; // treat as internal error
			try 
			{
				s = downloadUrl(urls[0]);
			} 
			catch (IOException e) 
			{
				s_Response = HttpURLConnection.HTTP_INTERNAL_ERROR;
				s_InterstitialState = eINTERSTITIAL_STATE.Failure;	
				s_InterstitialButton = eINTERSTITIAL_BUTTON.None;
				s = "Unable to retrieve web page. URL may be invalid.";
			}
			return s;
        }
        
        /**
         * Runs on the UI thread after doInBackground, reading s_Response, which the worker thread
         * wrote.
         */
        protected void onPostExecute(String result) 
        {
        	s_Interstitial = result;
        	// Any code other than 200, including the 500 preset on an IOException, is reported as
        	// FAILURE.
        	if (s_Response != HttpURLConnection.HTTP_OK)
        	{
        		Log.d(TAG, "failed with" + result);

				s_InterstitialState = eINTERSTITIAL_STATE.Failure;	
				s_InterstitialButton = eINTERSTITIAL_BUTTON.None;

            	UnitySendMessage(s_UnityListener, "InterstitialResult", "FAILURE");
        	}
        	else
        	{
        		Log.d(TAG, "interstitial SUCCESS");
            	s_InterstitialState = eINTERSTITIAL_STATE.Success;	
            	UnitySendMessage(s_UnityListener, "InterstitialResult", "SUCCESS");
        	}
        	
        	// With no Unity listener the interstitial is shown straight away; with one, the game
        	// decides when to call showInterstitial.
        	if (s_UnityListener == null)
        	{
        		Log.d(TAG, "show interstitial");
        		showInterstitial();
        	}
        }
        
        // only checks the response code, the page itself is loaded later by the web view
        private String downloadUrl(String myUrl) throws IOException 
        {
        	// Reads only the response code and returns the empty string; the web view fetches the
        	// page itself later.
        	URL url = new URL(myUrl);
        	HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        	conn.setReadTimeout(10000 /* milliseconds */);
        	conn.setConnectTimeout(15000 /* milliseconds */);
        	conn.setRequestMethod("GET"); 
        	conn.setUseCaches(false);
        	conn.setDoInput(true);

        	try 
        	{
        		// disconnect in finally releases the connection even when connecting or reading
        		// the code throws.
        		conn.connect();
        		s_Response = conn.getResponseCode();
        	}
        	finally 
        	{
        		conn.disconnect();
           	}
        	
			return "";
        }
	}

    /**
     * Routes every navigation inside the web view: game commands go to Unity, store links go to
     * store apps with web fallbacks, and interstitial clicks go to the browser.
     */
    private class chocoWebViewClient extends WebViewClient
    {
    	@Override
    	public boolean shouldOverrideUrlLoading(WebView view, String url)
    	{
			boolean bLoadURL = true;
		    String webURL = null;
		    // The scheme may appear anywhere in the URL; everything before it is discarded.
		    int chocoExecIdx = url.indexOf("choco_exec://");
		    if (chocoExecIdx != -1)
		    {
    			// handled is a URl like this
		    	// "choco_exec://java.someMethod1=param1%20param2"
		    	url = url.substring(chocoExecIdx);
		    	url = url.substring(url.indexOf('/')+2);
		    	// A missing '=' is appended so the argument split below yields an empty argument
		    	// instead of failing.
		    	if (url.indexOf('=') == -1) // a command without parameters
		    		url += "=";
		    	String args = url.substring(url.indexOf('=')+1);
		    	String msg = url.substring(0, url.indexOf('='));
		    	// Keeps what follows the first '.', so "java.someMethod1" becomes "someMethod1",
		    	// the method called on the Unity object.
		    	msg = msg.substring(msg.indexOf('.')+1); // the method name follows "java."

				try {
					Log.d(TAG, "choco_Exec " + msg);
	    			// Percent-decodes the arguments, so "param1%20param2" arrives in Unity as
	    			// "param1 param2"; command URLs are never loaded.
	    			args = URLDecoder.decode(args, "utf-8");
	    			UnitySendMessage("chocoCommandListener", msg, args ); 
	    		} catch (UnsupportedEncodingException e) {
	    			e.printStackTrace();
	    		}
		    }
		    else
		    {
		    	if (url.startsWith("https://play.google.com/store/apps/details"))
		    	{
			    	// convert the url into a market url
			    	webURL = url;	// save the web URL
			    	// The web prefix is 35 characters long, so the market URL keeps the
			    	// "details?id=..." part unchanged.
			    	url = "market://"  + url.substring(35);
		    	}
		    	else
			    if (url.startsWith("market://"))	// market url found
			    {
			    	// convert to web url (in case we cannot find google play installed and need to fallback into a regular web url
			    	int idx = url.indexOf("details?");
			    	if (idx != -1)
			    	{
			    		// Keeps the "details?..." tail so the same app page can be loaded on the
			    		// web if no store app takes the market URL.
			    		webURL = "http://play.google.com/store/apps/" + url.substring(idx); 
			    	}
			    }
			    else
			    if (url.startsWith("http://www.amazon"))	// amazon market url found
			    {
			    	// convert the url into a market url
		    		int idx = url.indexOf('/', 17);
		    		if (url.substring(idx).startsWith("/dp/"))
		    		{
				    	webURL = url;	// save the web URL
				    	url = "amzn://apps/android?asin=" + url.substring(idx + 4);
		    		}
			    }
			    else
			    if (url.startsWith("amzn://"))	// amazon market url found
			    {
			    	// convert to web url (in case we cannot find amazon app installed)  
					int idx = url.indexOf("asin=");
					if (idx != -1)
					{
						// Builds the web page from the "asin=" part onward as the fallback for the
						// app URL.
						webURL = "http://www.amazon.com/gp/mas/dl/android?" + url.substring(idx); 
					}
			    }
			    else
			    if (s_InterstitialButton != eINTERSTITIAL_BUTTON.None && (!url.startsWith("http://ws.studio.example/crossmarketing")))
			    {
			    	// During an interstitial, a link off the cross-marketing service closes the
			    	// dialog and opens in the external browser instead.
			    	closeWebView();
			    	openURLInBrowser(url);
			    	return true;
			    }
		    
		    	// The store app is tried first; if it opens, the dialog closes and nothing is
		    	// loaded in the web view.
		    	if (url.startsWith("market://") || url.startsWith("amzn://"))
		    	{
					try
					{
						view.getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
						bLoadURL = false;
						chocoWebView.closeWebView();
						return true;
					}
					catch (Exception e)
					{ 
						// store app not installed: fall back to the web url
						if (webURL != null)
						{
							// With no store app installed, the saved web URL is loaded instead;
							// when none was saved, the app URL itself goes to the web view.
							url = webURL;
						}
					}
				}
		    	
			    if (bLoadURL)
				{
					Log.d(TAG, "load url =" + url);
					view.loadUrl(url);		
				}
			}
		    return true; // every URL is loaded, or handed on, here
		}

		/**
		 * Marks the page ready and shows it if the view is open, so a page that finished while
		 * preloading waits for openView to call ShowWebView.
		 */
		@Override 
		public void onPageFinished(WebView view, String url) 
		{
			// about:blank finishes never mark the view ready and send no message.
			if (!url.equals("about:blank")) 
			{
				chocoWebView.s_bReady = true;
				// A force close or a hidden preload leaves the finished page unshown.
				if (s_bVisible && !s_bForceClose)
				{
					mWebView.loadPageFinished();
					ShowWebView();
				}
				if (chocoWebView.s_UnityListener != null)
					chocoWebView.UnitySendMessage(chocoWebView.s_UnityListener, "LoadCompleteWithError", "NO");
				// Stretches the page body to the screen's available height.
				if (!s_bForceClose)
					view.loadUrl("javascript:(function() { document.body.style.height = screen.availHeight + 'px'; })()");
			}
		}

	    /**
	     * Any load error is reported as LoadCompleteWithError YES and closes the view.
	     */
	    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
	    	// Report the error
    		if (chocoWebView.s_UnityListener != null)
    			chocoWebView.UnitySendMessage(chocoWebView.s_UnityListener, "LoadCompleteWithError", "YES");

			// close the view
	    	hideView();
	    }

		
    }
    
    /**
     * Builds the whole view tree once: a vertical root holding the content column (top X button,
     * web view, OK button, right X button) and a relative layout that centers the loader.
     */
    public chocoWebView( Context context )
    {
    	// A full-screen theme with no action bar; the window background is made transparent
    	// further down so only the dim layer shows.
    	super(context, android.R.style.Theme_Holo_NoActionBar_Fullscreen);

		LinearLayout layout = new LinearLayout(context);
        RelativeLayout layoutProgress = new RelativeLayout(context);

        // add progress loader
        mProgressBar = new ProgressBar(context);
        mContentView = new LinearLayout(context); 
        mInterstitialCloseBtnTop = new Button(context);
        
        mWebView = new VideoEnabledWebView(context);
        mCloseBtn = new Button(context);
        mInterstitialCloseBtnRight = new Button(context);

        layout.setOrientation(LinearLayout.VERTICAL);

        View.OnClickListener buttonListener = new View.OnClickListener()
        {
        	@Override
			public void onClick(View v)
			{
				closeView();
			}
		}; 

		mCloseBtn.setText(android.R.string.ok);
		mCloseBtn.setOnClickListener(buttonListener); 
		   
		mInterstitialCloseBtnTop.setGravity(Gravity.CENTER);
		mInterstitialCloseBtnTop.setTypeface(null, Typeface.BOLD);
		mInterstitialCloseBtnTop.setIncludeFontPadding(false);
		mInterstitialCloseBtnTop.setTextColor(Color.WHITE);
		mInterstitialCloseBtnTop.setText( "X");
		mInterstitialCloseBtnTop.setOnClickListener(buttonListener); 
		mInterstitialCloseBtnTop.setBackgroundColor(0xffff2222);
       
		mInterstitialCloseBtnRight.setGravity(Gravity.CENTER);
		mInterstitialCloseBtnRight.setTypeface(null, Typeface.BOLD);
		mInterstitialCloseBtnRight.setIncludeFontPadding(false);
		mInterstitialCloseBtnRight.setTextColor(Color.WHITE);
		mInterstitialCloseBtnRight.setText( "X");
		mInterstitialCloseBtnRight.setOnClickListener(buttonListener); 
		mInterstitialCloseBtnRight.setBackgroundColor(0xffff2222);

        mContentView.setOrientation(LinearLayout.VERTICAL);
        mContentView.setBackgroundColor(Color.TRANSPARENT);
        mWebView.setBackgroundColor(Color.TRANSPARENT);
		RelativeLayout.LayoutParams paramsLoader = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);		
		RelativeLayout.LayoutParams loaderLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		LinearLayout.LayoutParams closeBtnParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
		closeBtnParams.gravity = (Gravity.TOP | Gravity.END);
		closeBtnParams.weight = 1;
		closeBtnParams.setMargins(0,0,0,0);
		
        // A dim layer at about half alpha (127 of 255) is used when the dialog can be closed by
        // touch or while an interstitial is being fetched; otherwise the backdrop is fully clear.
        if (s_bCloseOnTouch || s_InterstitialState == eINTERSTITIAL_STATE.Waiting)
        {
        	layout.setBackgroundColor(Color.argb(127, 0, 0, 0));
        }
        else
        {
        	layout.setBackgroundColor(Color.argb(0, 0, 0, 0));
        }

        paramsLoader.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
		mProgressBar.setLayoutParams(paramsLoader);

		// Both interstitial buttons are always present, on either side of the web view, and only
		// one of them is made visible by ShowWebView.
		mContentView.addView( mInterstitialCloseBtnTop, closeBtnParams ) ;
		mContentView.addView( mWebView ) ;
		mContentView.addView( mCloseBtn ) ;
		mContentView.addView( mInterstitialCloseBtnRight, closeBtnParams );
		
        layout.addView(mContentView);
        layoutProgress.addView(mProgressBar, paramsLoader); 
        layout.addView(layoutProgress, loaderLayoutParams);
        
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

        Window window = this.getWindow();
        window.setBackgroundDrawable( new ColorDrawable(Color.TRANSPARENT) );
		// Lets touches outside the dialog window reach the windows behind it.
		window.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
	    addContentView( layout, layoutParams );
		
        //***********************************************************************************************************
        //* WEBVIEW

        mWebChromeClient = new VideoEnabledWebChromeClient( layout, mWebView)
		{
            @Override
            public void onProgressChanged( WebView view, int progress )
            {
            	// override this function to remove webview pop up loading
            }
		};

		// The chrome client handles custom views such as full-screen video, and its progress
		// callback is emptied so no loading popup appears.
		mWebView.setWebChromeClient(mWebChromeClient); 
		mWebView.setWebViewClient(new chocoWebViewClient()); 
		
        //***********************************************************************************************************
        
        // init state
        mProgressBar.setVisibility(View.GONE);
        // Everything starts hidden; openView reveals the loader and ShowWebView reveals the
        // content.
        mContentView.setVisibility(View.GONE);

        mCloseBtn.setVisibility(View.GONE);
        mInterstitialCloseBtnTop.setVisibility(View.GONE);
        mInterstitialCloseBtnRight.setVisibility(View.GONE);
    }
    
    /**
     * Always hides the status bar in immersive mode; with bNavigationBar set it also hides the
     * navigation bar while keeping the layout still.
     */
    private void hideSystemUI(boolean bNavigationBar) 
    { 
	   // Set the IMMERSIVE flag. 
	   int uiFlags = (View.SYSTEM_UI_FLAG_LAYOUT_STABLE // nav bar doesn't move layout
			   | View.SYSTEM_UI_FLAG_FULLSCREEN
			   | View.SYSTEM_UI_FLAG_IMMERSIVE);
	   
	   if (bNavigationBar)
	   {
		   uiFlags |= (View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN // status bar hidden but layout consistent
				     | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION // hide nav bar but don't move layout
				     | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
	   }
	   
	   this.getWindow().getDecorView().setSystemUiVisibility(uiFlags); 
	}

	/**
	 * Sizes the content column from the stored rectangle, sizes and places the window, then shows
	 * the dialog.
	 */
	public void applyContentViewRect() 
	{ 
		// A stored size of 0 means the column fills its parent in that direction.
		int w = (s_RectWidth != 0)?s_RectWidth:ViewGroup.LayoutParams.MATCH_PARENT;
		int h = (s_RectHeight != 0)?s_RectHeight:ViewGroup.LayoutParams.MATCH_PARENT;
		LinearLayout.LayoutParams paramFrame = new LinearLayout.LayoutParams(w, h);
		// Margins place the column only when the window covers the whole display; otherwise
		// updateContentSize already moves the window itself to the rectangle.
		if ( s_RectWidth != 0 && (s_bCloseOnTouch || s_InterstitialButton != eINTERSTITIAL_BUTTON.None))
		{
			paramFrame.leftMargin = s_RectLeft;
			paramFrame.topMargin = s_RectTop;
		}
		mContentView.setLayoutParams( paramFrame );
		
		updateContentSize();
		show();
	}
	
    /**
     * The window covers the full real display from the top-left corner when it closes on touch or
     * shows an interstitial, and otherwise takes exactly the stored rectangle.
     */
    public void updateContentSize()
    {
		Window window = getWindow();
		int x, y, width, height;
		if (s_bCloseOnTouch || s_InterstitialButton != eINTERSTITIAL_BUTTON.None)
		{
			x = 0;
			y = 0;
			Point size = GetDisplaySize();
			width = size.x;
			height = size.y;
		}
		else
		{
			x = s_RectLeft;
			y = s_RectTop;
			width = s_RectWidth;
			height = s_RectHeight;
		}

		window.setLayout(width, height);
		// Gravity TOP|START makes x and y offsets from the top-left corner of the screen.
		WindowManager.LayoutParams layoutParam = window.getAttributes();
		layoutParam.gravity = Gravity.TOP | Gravity.START;
		layoutParam.x = x;
		layoutParam.y = y;
    }

	/**
	 * Opens the dialog with only the loader showing; a second call while the view is visible does
	 * nothing.
	 */
	public void openView()
	{
		if (!s_bVisible)
		{
			// set the content size and show the dialog with the loader only
			applyContentViewRect();

			mContentView.setVisibility(View.GONE);
	        mCloseBtn.setVisibility(View.GONE);
	        mInterstitialCloseBtnTop.setVisibility(View.GONE);
	        mInterstitialCloseBtnRight.setVisibility(View.GONE);

	        mProgressBar.setVisibility(View.VISIBLE);
	        mProgressBar.setIndeterminate(true);

			// s_bVisible must be set before ShowWebView, and it is what onPageFinished checks
			// before it shows a page.
			s_bVisible = true;
			ShowWebView(); // shows a page that finished loading before the view opened
		}
	}
	
	public void closeView( )
	{
		hideView();
	}
	
	/**
	 * Runs at most once per load, once the page is ready; both openView and onPageFinished call
	 * it, so the content appears whichever happens last.
	 */
	public void ShowWebView( )
	{
		if (s_bReady && !s_bDisplayed)
		{
	        hideSystemUI(false);
	        s_bDisplayed = true;
    	    int wW = s_RectWidth; // webView width
    	    int wH = s_RectHeight;// webView height
			 
			// A full-size view (width 0) gets the localized OK button at the bottom.
			if (s_RectWidth == 0)
				mCloseBtn.setVisibility(View.VISIBLE);
   			
	        if (s_InterstitialButton != eINTERSTITIAL_BUTTON.None)
   			{
   				int w = s_InterstitialButtonSize;
   				int h = s_InterstitialButtonSize;
				final Resources r = s_MainActivity.getResources();
   				// Converts the button side from pixels to scaled points so the "X" glyph roughly
   				// fills the button.
   				int fontSize = (int)(w / r.getDisplayMetrics().scaledDensity);
   				Log.d(TAG, "fontSize = " + fontSize);
 				LinearLayout.LayoutParams paramFrame = new LinearLayout.LayoutParams(w, h);
 				paramFrame.setMargins(0, 0, 0, 0);
   				// In landscape the column turns horizontal so the button sits to the right of the
   				// page, and the page width loses the button size.
   				if (s_InterstitialButton == eINTERSTITIAL_BUTTON.OnRight)
   				{
   					mContentView.setOrientation(LinearLayout.HORIZONTAL);
 					paramFrame.gravity = Gravity.TOP;
 					mInterstitialCloseBtnRight.setTextSize(fontSize);
 					mInterstitialCloseBtnRight.setPadding(0, 0, 0, 0);
 					mInterstitialCloseBtnRight.setMinHeight(w);
 					mInterstitialCloseBtnRight.setLayoutParams(paramFrame);
					mInterstitialCloseBtnRight.setVisibility(View.VISIBLE);
					wW -= s_InterstitialButtonSize; 
   				}
   				else
   				{
   					mContentView.setOrientation(LinearLayout.VERTICAL);
 					paramFrame.gravity = (Gravity.TOP | Gravity.END);
 					mInterstitialCloseBtnTop.setTextSize(fontSize);
 					mInterstitialCloseBtnTop.setMinHeight(w);
 					mInterstitialCloseBtnTop.setPadding(0, 0, 0, 0);
 					mInterstitialCloseBtnTop.setLayoutParams(paramFrame);
 					mInterstitialCloseBtnTop.setVisibility(View.VISIBLE);
   					// In portrait the button sits above the page and the page height loses the
   					// button size, so a 1000x1076 rectangle with a 76 button leaves a 1000x1000
   					// page.
   					wH -= s_InterstitialButtonSize; 
   				}
   				LinearLayout.LayoutParams paramWebView = new LinearLayout.LayoutParams(wW, wH);
   				mWebView.setLayoutParams(paramWebView);
   			}
   			
			// Two-letter language codes map to s_StringOK entries, and any unlisted language falls
			// back to the English label.
			String language = Locale.getDefault().getLanguage();
			eLANGUAGE langId = eLANGUAGE.EN; // english if not found
	        switch (language)
	        {
		    case "fr":
		    	langId = eLANGUAGE.FR;
		        break;
		    case "de":
		    	langId = eLANGUAGE.DE;
		        break; 
		    case "nl":
		    	langId = eLANGUAGE.NL;
		        break; 
		    case "es":
		    	langId = eLANGUAGE.ES;
		        break; 
		    case "pt":
		    	langId = eLANGUAGE.PT;
		        break; 
		    case "it":
		    	langId = eLANGUAGE.IT;
		        break; 
		    case "ru":
		    	langId = eLANGUAGE.RU;
		        break; 
		    case "tr":
		    	langId = eLANGUAGE.TR;
		        break; 
		    case "zh":
		    	langId = eLANGUAGE.CH;
		        break; 
		    case "ja":
		    	langId = eLANGUAGE.JP;
		        break; 
		    case "ko":
		    	langId = eLANGUAGE.CR;
		        break; 
		    case "ar":
		    	langId = eLANGUAGE.AB;
		        break; 
	        default:
		        break;
	        }

			// get the OK string localized
			int idx = langId.ordinal();
			// The index is the enum ordinal, so eLANGUAGE and s_StringOK must list the languages
			// in the same order.
			String ok = s_StringOK[idx];
			
			mCloseBtn.setText(ok);

			mContentView.setVisibility(View.VISIBLE);
	        mProgressBar.setVisibility(View.GONE);
			mWebView.requestFocus();
			
        	Display display = s_MainActivity.getWindowManager().getDefaultDisplay();
        	Point size = new Point();
        	display.getSize(size);

			if (s_bAnimateWebView)
			{
	        	// Slides the content up from one screen height below to its place in 200 ms.
	        	TranslateAnimation showView = new TranslateAnimation (0,0,size.y, 0);
	        	showView.setDuration(200);
	        	showView.setInterpolator(new AccelerateInterpolator());
				showView.setAnimationListener(new Animation.AnimationListener()
				{
	        	    public void onAnimationStart(Animation animation) {}
	        	    public void onAnimationRepeat(Animation animation) { }
	        	    public void onAnimationEnd(Animation animation) 
	        	    {
	        	    }
				});
				mContentView.startAnimation(showView);
			}
		}
	}
	
	/**
	 * Resets the close mode at once, then slides the content down and tears down the dialog when
	 * the animation ends; without animation it tears down immediately.
	 */
	public void hideView()
	{
		mWebView.stopLoading();
		s_bCloseOnTouch = true;
		s_InterstitialButton = eINTERSTITIAL_BUTTON.None;
		
		if (s_bAnimateWebView)
		{
        	Display display = s_MainActivity.getWindowManager().getDefaultDisplay();
        	Point size = new Point();
        	display.getSize(size);

        	TranslateAnimation hideV = new TranslateAnimation (0,0, 0, size.y );
        	hideV.setDuration(200);
        	hideV.setInterpolator(new AccelerateInterpolator());

    		// Leaves full-screen video first so the custom view does not outlive the dialog.
    		if (mWebChromeClient.isVideoFullscreen()) 
    		{
                mWebChromeClient.onHideCustomView();
            }
    		
        	hideV.setAnimationListener(new Animation.AnimationListener()
        	{
        	    public void onAnimationStart(Animation animation) {}
        	    public void onAnimationRepeat(Animation animation) { }
        	    public void onAnimationEnd(Animation animation) 
        	    {
        	    	chocoWebView.this.TerminateView();
        	    }
        	});
    		
        	mContentView.startAnimation(hideV);
		}
		else
		{
			TerminateView();
		}
	}

	/**
	 * Clears every show-related flag, tells Unity the view is gone, and disposes of the dialog.
	 */
	void TerminateView()
	{
		mWebView.stopLoading();
		s_bCloseOnTouch = true;
		s_InterstitialButton = eINTERSTITIAL_BUTTON.None;
		
		// Reset belongs to the VideoEnabledWebView type.
		mWebView.Reset(); // ensure we stop the current loading webview data 

		mContentView.setVisibility(View.GONE);
		mCloseBtn.setVisibility(View.GONE);
		mInterstitialCloseBtnTop.setVisibility(View.GONE);
		mInterstitialCloseBtnRight.setVisibility(View.GONE);
		
		s_InterstitialState = eINTERSTITIAL_STATE.None;
		s_bVisible = false;
		s_bReady = false;

		// Pairs with the WebViewDisplayed YES sent by loadURL and loadHTML.
		UnitySendMessage(s_UnityListener, "WebViewDisplayed", "NO");
		
		mContentView.setOrientation(LinearLayout.VERTICAL);
		
		// Forgets the instance before dismissing, so the next Instance call builds a new dialog
		// with clean views.
		s_WebView = null;
        // hide and close the dialog
		hide();
        dismiss();
		System.gc();
        // Hides the navigation bar as well, for the window behind the dialog.
        hideSystemUI(true);
	}

    //***********************************************************************************************************
    //* Loading
    
	// load an URL.
	public void loadURL( String url )
	{
		// Reports the view as displayed as soon as a load starts, even for a hidden preload.
		UnitySendMessage(s_UnityListener, "WebViewDisplayed", "YES");
		// Clearing both flags lets ShowWebView run again when this load finishes.
		s_bDisplayed = false;
		s_bReady = false;
		
		// A preload only starts loading; the dialog is opened later by displayWebView.
		if (s_bPreload)		
		{
		}
	    else
		{
	        openView(); 
		}
		mWebView.loadUrl(url);
	}

	public void loadHTML( String html )
	{
		// Unlike loadURL, this always opens the view; a pending preload flag has no effect here.
		UnitySendMessage(s_UnityListener, "WebViewDisplayed", "YES");
		
		s_bDisplayed = false;
		s_bReady = false;
		openView();
		mWebView.loadDataWithBaseURL("", html, "text/html", "UTF-8", "");
	}

    //***********************************************************************************************************
    //* Social network
	
	public static void launchIxnedorFacebook( Context context )
	{
		// A French locale selects a different profile from all other locales.
		boolean bFrench = Locale.getDefault().getLanguage().equals("fr");

	    if (bFrench)
		    launchFacebook( context, "100000000000001" );
	    else
		    launchFacebook( context, "100000000000002" );
	}

	public static void launchFacebook( Context context, String profileId )
	{
	    try 
	    {
	        // Throws when the app is not installed, which sends the call to the browser fallback.
	        context.getPackageManager().getPackageInfo("com.facebook.katana", 0);
		    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("fb://profile/" + profileId));
		    s_MainActivity.startActivity(intent);
	    } catch (Exception e) 
	    {
	        Log.d(TAG, " fb app not found");
	        openURLInBrowser("http://facebook.com/profile.php?id=" + profileId);
	    }
	}
	
	public static void launchIxnedorTwitter( Context context )
	{
	    launchTwitter( context, "example_studio" );
	}
	public static void launchTwitter( Context context, String twitter_user_name )
	{
	    try 
	    {
	        // A missing app throws here and opens the profile in the browser instead.
	        context.getPackageManager().getPackageInfo("com.twitter.android", 0);
	        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("twitter://user?screen_name=" + twitter_user_name));
		    s_MainActivity.startActivity(intent);
	    } 
	    catch (Exception e)
	    {
	        Log.d(TAG, "twitter app not found");
	        openURLInBrowser("https://twitter.com/#!/" + twitter_user_name);
	    }
	}

	public static void launchIxnedorGoogle( Context context )
	{
	    launchGoogle( context, "100000000000000000003" );
	}
	
	public static void launchGoogle( Context context, String google_user_name )
	{
	    try 
	    {
	        // A missing app throws here; the installed app gets an explicit component with the
	        // user name as an extra.
	        context.getPackageManager().getPackageInfo("com.google.android.apps.plus", 0);
	            
	        Intent intent = new Intent(Intent.ACTION_VIEW);
	        intent.setClassName("com.google.android.apps.plus","com.google.android.apps.plus.phone.UrlGatewayActivity");
	        intent.putExtra("customAppUri", google_user_name);
	        s_MainActivity.startActivity(intent);
	    } 
	    catch (Exception e)
	    {
	        Log.d(TAG, "google+ app not found");
	        openURLInBrowser("https://plus.google.com/" + google_user_name);
	    }
	}

	/**
	 * Builds a send intent with recipients, cc, subject and body and lets the user pick a mail app
	 * through a chooser.
	 */
	public static void launchMail( String[] tos, String [] ccs, String body, String subject, String absolutePathAttachment )
	{
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_EMAIL, tos);
		intent.putExtra(Intent.EXTRA_CC, ccs);
		intent.putExtra(Intent.EXTRA_TEXT, body);
		intent.putExtra(Intent.EXTRA_SUBJECT, subject);
		intent.setType("message/rfc822");
		// An attachment is added only when a path is given and the file exists; otherwise the mail
		// goes without one.
		if (absolutePathAttachment != null)
		{
			File file = new File( absolutePathAttachment );  
			if (file.exists())
			{
			    Uri uri = Uri.fromFile(file);
			    intent.putExtra(Intent.EXTRA_STREAM, uri);
			}
		}
		intent = Intent.createChooser(intent, "Choose Email Client");
		s_MainActivity.startActivity(intent);
	}
	
    //***********************************************************************************************************
    //* Utils

	/*****************************************************************
	* extracts a zip file into a folder named after the zip
	* @param inputZipPath folder containing the zip file
	* @param inputZipFile zip file name
	*/
	
	public static boolean Unzip(String inputZipPath, String inputZipFile)
 	{		
		// Any IOException during the run returns false, and files already written stay on disk.
		try
	 	{
			//INPUT
			InputStream is = new FileInputStream(inputZipPath + inputZipFile); 
			ZipInputStream zis = new ZipInputStream(new BufferedInputStream(is));          
			ZipEntry ze;
			int count;

			// Entries are copied through a 1024-byte buffer.
			byte[] buffer = new byte[1024];
			// output path is the input path + the zip name without its extension
			int extIdx = inputZipFile.indexOf('.');
			// The output folder is the input folder plus the file name up to its first '.', so
			// "data.zip" in "/x/" extracts into "/x/data/"; a name without a dot extracts into the
			// input folder itself. The input path must end with a separator, since the strings are
			// joined directly.
			if (extIdx != -1)
			{
				inputZipPath += inputZipFile.substring(0, extIdx) + "/"; 
			}
			
			File outputFolder = new File(inputZipPath);
			while ((ze = zis.getNextEntry()) != null) 
			{
				String filename = ze.getName();

				// Entries whose resolved path leaves the output folder, such as names with "../",
				// are skipped.
				if (!isInsideFolder(outputFolder, new File(inputZipPath + filename)))
				{
					Log.d(TAG, "Skipping entry outside of output folder " + filename);
					zis.closeEntry();
					continue;
				}

				// Need to create directories if not exists, or
				// it will generate an Exception...
				if (ze.isDirectory()) 
				{
					// mkdirs also returns false when the folder already exists, so the log line
					// appears for existing folders too.
					File dir = new File(inputZipPath + filename);
					if(!dir.mkdirs())
						Log.d(TAG, "Can't create directory " + filename); 
					
					continue;
				}

				// Parent folders are created first, since entries may come before their directory
				// entries or without them.
				new File(inputZipPath + filename).getParentFile().mkdirs();
				FileOutputStream fout = new FileOutputStream(inputZipPath + filename);

				while ((count = zis.read(buffer)) != -1) 
				{
					fout.write(buffer, 0, count);
				}

				fout.close();
				zis.closeEntry();
			}

			zis.close();
	 	}
		catch(IOException e)
		{
			e.printStackTrace();
			return false;
		}
		
		return true;
	}

	/**
	 * Compares canonical paths, with the separator appended to the base, so "/out2/f" is not taken
	 * as inside "/out"; the folder itself counts as inside.
	 */
	private static boolean isInsideFolder(File folder, File file) throws IOException
	{
		String base = folder.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.equals(base) || path.startsWith(prefix);
	}
	
    /**
     * Returns null either when the store app opened directly or when the market has no store; it
     * returns a web intent only when the store app could not be started.
     */
    public static Intent getOpenStoreIntent(Context context, int eMarket, String packageName)
    {
    	Intent intent = null;
    	String url;
    	String web_url;
    	
    	switch (eMarket)
    	{
    	case eMarket_GooglePlay:
    		url = "market://details?id=" + packageName;
    		web_url = "http://play.google.com/store/apps/details?id=" + packageName;
    		break;
    	case eMarket_Amazon:
	    	url = "amzn://apps/android?p=" + packageName;
	    	web_url = "http://www.amazon.com/gp/mas/dl/android?p=" + packageName;
	    	break;
    	// This market has no store URL, so nothing is opened.
    	case eMarket_Kurio:
    		return null;
	    case eMarket_Samsung:
	    	url = "samsungapps://ProductDetail/" + packageName;
	    	web_url = "http://www.samsungapps.com/topApps/topAppsDetail.as?productId=" + packageName;
	    	break;
    	default:
    		return null; 
    		
    	}
		
		try
		{
			// Open the app in an Android-powered device's app store.
			s_MainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
		}
		catch (Exception e) 
		{
			Log.d(TAG, "market not found");
			// Starting the app URL throws when no app handles the scheme; the web page intent is
			// then handed back for the caller to start.
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse(web_url)); // the store's web page
		}

		return intent;
	}
	
}
