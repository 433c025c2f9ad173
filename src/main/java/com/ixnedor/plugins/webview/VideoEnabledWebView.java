/*
 * A WebView that enables JavaScript, storage, zoom and wide-viewport settings in every
 * constructor, then clears its cache and history. It registers one script bridge named
 * _VideoEnabledWebView, through which page script can report that a video has ended or report its
 * current time and duration. A video-end report is handed to the main thread and hides the custom
 * view of the attached VideoEnabledWebChromeClient. That client is tracked only when it is
 * installed through setWebChromeClient. getJavascriptFunction builds the page-side helpers that
 * call back through the same bridge.
 */
package com.ixnedor.plugins.webview;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;

import java.util.Map;

public class VideoEnabledWebView extends WebView
{

	private static final String TAG = "ChocoVideoEnbldWebView";


	/**
	 * Static, so the value stored most recently by any instance's bridge is the one every instance
	 * reads.
	 */
	public static int		videoCurrentTime, videoDuration;
	private boolean			videoRequestReady = false;
	/**
	 * Guards against registering the bridge object twice on the same view.
	 */
	private boolean			addedJavascriptInterface = false;

	// Customized web-view objects.
	private VideoEnabledWebChromeClient videoEnabledWebChromeClient;

	
	public VideoEnabledWebView( Context context)
	{
        super( context);
        
        Init();
	}
	
	public VideoEnabledWebView(Context context, AttributeSet attrs)
	{
        super(context, attrs);

        Init();
	}
	    	
	public VideoEnabledWebView(Context context, AttributeSet attrs, int defStyle)
	{
	    super(context, attrs, defStyle);
	    
        Init();
	}

	/**
	 * Called from all three constructors, so each instance starts with the same settings and an
	 * empty cache and history.
	 */
	void Init()
	{
		WebSettings webSettings = getSettings();
        webSettings.setJavaScriptEnabled( true); 
        webSettings.setSupportZoom( true);
        webSettings.setLoadWithOverviewMode( true);
        webSettings.setUseWideViewPort( true);
        webSettings.setLoadsImagesAutomatically( true);
        
        webSettings.setDatabaseEnabled( true);
        webSettings.setDomStorageEnabled( true);
        webSettings.setGeolocationEnabled( true);

        
        // The plugin and zoom-control setters are only called on platform levels that provide
        // them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO)
            webSettings.setPluginState( WebSettings.PluginState.ON);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
        	webSettings.setDisplayZoomControls(false);
        }

        setScrollBarStyle( WebView.SCROLLBARS_INSIDE_OVERLAY);
        setVerticalScrollbarOverlay(true);

        setOverScrollMode( WebView.OVER_SCROLL_NEVER);
        setLayoutParams( new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT,FrameLayout.LayoutParams.MATCH_PARENT));
        
        
    	// Passing true also removes cached files on disk, not only the in-memory cache.
    	clearCache(true);
    	clearHistory();

    	// Calls the private no-argument helper, not WebView's two-argument method of the same
    	// name.
    	addJavascriptInterface();
    }
	
	
	public void Reset()
	{
		clearCache(true);
    	clearHistory();
    	
    	// Loading about:blank replaces whatever page was shown with an empty one after the cache
    	// and history are cleared.
    	loadUrl( "about:blank");
	}
	
	public void SetUserAgent( String userAgent)
	{
		WebSettings webSettings = getSettings();
		webSettings.setUserAgentString( userAgent);
	}
    


    public boolean isVideoFullscreen()
    {        
        // Returns false when no VideoEnabledWebChromeClient has been installed.
        return (this.videoEnabledWebChromeClient != null) && this.videoEnabledWebChromeClient.isVideoFullscreen();
    } // isVideoFullscreen().
    
    
    
    
    // ------------------------------ Override.
    @Override
    public void setWebChromeClient( WebChromeClient client)
    {
    	// JavaScript is switched on again whenever a chrome client is set, because the video
    	// helpers and the end-of-video notice run as page script.
    	getSettings().setJavaScriptEnabled( true);
    	
    	// A client of any other type is still installed below, but the stored client keeps its
    	// previous value.
    	if ( client instanceof VideoEnabledWebChromeClient)
    		this.videoEnabledWebChromeClient = (VideoEnabledWebChromeClient) client;
    	
    	super.setWebChromeClient( client);
    } // setWebChromeClient().
    
    
    @Override
    public void loadData( String data, String mimeType, String encoding)
    {
        super.loadData(data, mimeType, encoding);
    } // loadData().
    
    @Override
    public void loadDataWithBaseURL( String baseUrl, String data, String mimeType, String encoding, String historyUrl)
    {
        super.loadDataWithBaseURL( baseUrl, data, mimeType, encoding, historyUrl);
    } // loadDataWithBaseURL().
    
    @Override
    public void loadUrl( String url)
    {
        super.loadUrl( url);
    } // loadUrl().
    
    /**
     * Of the load overrides, only this one adds anything: it logs the URL before loading.
     */
    @Override
    public void loadUrl( String url, Map<String, String> additionalHttpHeaders)
    {
    	Log.d( TAG, "[load URL (" + url + ")]");
        super.loadUrl( url, additionalHttpHeaders);
    } // loadUrl().

    public void loadPageFinished()
    {
    	Log.d( TAG, "[load Page Finished ]");
    }
    
    
	private void addJavascriptInterface()
    {
        if ( !addedJavascriptInterface)
        {
            // From API level 17, page script can only call methods of this object that carry the
            // JavascriptInterface annotation.
            addJavascriptInterface( new JavascriptInterface(), "_VideoEnabledWebView");
            addedJavascriptInterface = true;
        }
    }
	
	
	private String getJavascriptFunction()
	{
        String js;
        
        // The prefix lets the result be run through loadUrl as script in the current page.
        js = "javascript:";
        
        js+= "var allVideos    = document.getElementsByTagName('video');";
        // Only the first video element on the page is controlled; with none, every helper below
        // returns without doing anything.
        js+= "var videoElement = allVideos.length>0?allVideos[0]:null;";
        
        js+= "function forceFullScreen()";
        js+= "{";
        js+= "   if (videoElement==null) return;";

        js+= "     if (!document.mozFullScreen && !document.webkitFullScreen) ";
        js+= "  {";
        // Tries the moz-prefixed request first and falls back to the webkit-prefixed one.
        js+= "    if (videoElement.mozRequestFullScreen) ";
        js+= "    {";
        js+= "      videoElement.mozRequestFullScreen();";
        js+= "    } ";
        js+= "    else ";
        js+= "    {";
        js+= "      videoElement.webkitRequestFullScreen(Element.ALLOW_KEYBOARD_INPUT);";
        js+= "    }";
        js+= "  } ";
        js+= "}";

        js+= "function cancelFullScreen()";
        js+= "{";
        js+= "   if (document.mozFullScreen || document.webkitFullScreen) ";
        js+= "   {";
        js+= "    if (document.mozCancelFullScreen) ";
        js+= "    {";
        js+= "      document.mozCancelFullScreen();";
        js+= "    } ";
        js+= "    else ";
        js+= "    {";
        js+= "      document.webkitCancelFullScreen();";
        js+= "    }";
        js+= "  } ";
        js+= "}";
        
        js+= "  ";
        js+= "function toggleFullScreen() ";
        js+= "{";
        js+= "  if (!document.mozFullScreen && !document.webkitFullScreen) ";
        js+= "  {";
        js+= "    forceFullScreen();";
        js+= "  } ";
        js+= "  else ";
        js+= "  {";
        js+= "    cancelFullScreen();";
        js+= "  }";
        js+= "}";
        
        js+= "function playVideo()";
        js+= "{ ";
        js+= "  if (videoElement==null)     return;";
        js+= "  if (videoElement.paused)  videoElement.play(); ";
        js+= "}";

        js+= "function pauseVideo()";
        js+= "{";
        js+= "  if (videoElement==null)     return;";
        js+= "  if (!videoElement.paused)   videoElement.pause(); ";
        js+= "}";

        js+= "function setVideoCurrentTime(time)";
        js+= "{";
        js+= "  if (videoElement==null)     return;";
        js+= "  videoElement.currentTime = time;";
        js+= "}";

        
        
        js+= "function getVideoCurrentTime()";
        js+= "{";
        js+= "  if (videoElement!=null)   ";
        // Reports through the bridge, which lands in setVideoCurrentTime below; getVideoDuration
        // reports the same way to setVideoDuration.
        js+= "     window._VideoEnabledWebView.setVideoCurrentTime( videoElement.currentTime);";
        js+= "}";

        js+= "function getVideoDuration()";
        js+= "{";
        js+= "  if (videoElement!=null)   ";
        js+= "     window._VideoEnabledWebView.setVideoDuration( videoElement.duration);";
        js+= "}";

        return ( js);
	}
	



    // ------------------------------ Inner class.
    public class JavascriptInterface
    {
        @android.webkit.JavascriptInterface
        public void notifyVideoEnd()
        {
            // This code is not executed in the UI thread, so we must force that to happen.
            new Handler( Looper.getMainLooper()).post(new Runnable()
            {
                @Override
                public void run()
                {
                	// No chrome client may have been attached, in which case the end notice is
                	// dropped.
                	if ( videoEnabledWebChromeClient != null) 
                		videoEnabledWebChromeClient.onHideCustomView();
                } // run().
            });
        } // notifyVideoEnd().
        
        @android.webkit.JavascriptInterface
        public void setVideoCurrentTime( int time)
        {
        	// Called from page script, so the value reaches the shared static field.
        	videoCurrentTime = time;
        	videoRequestReady = true;
        	Log.d( TAG, "Video CurrentTime = " + videoCurrentTime);
        }
        
        @android.webkit.JavascriptInterface
        public void setVideoDuration( int duration)
        {
        	videoDuration = duration;
        	videoRequestReady = true;
        	Log.d( TAG, "Video Duration = " + videoDuration);
        }
        
    } // class JavascriptInterface    
    
    
} // class.
