package com.ixnedor.plugins.webview;

import android.content.Intent;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.VideoView;

/**
 * Moves a page's custom view (full-screen video) into its own activity, and restores the normal
 * layout when playback ends or the view is hidden.
 */
public class VideoEnabledWebChromeClient extends WebChromeClient implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
    private static final String TAG = "ChocoVidEnbldWebChr";

    /**
     * One shared MATCH_PARENT params object serves both the container and the custom view.
     */
    FrameLayout.LayoutParams LayoutParameters = new FrameLayout.LayoutParams( FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    // Whether the video is being displayed in full-screen mode at the moment.
    private boolean isVideoFullscreen;
    
    // The web-view that triggered the playback of the video.
    private VideoEnabledWebView webView;
    
    // View object used as a container of the activity main layout while the playback of the video is fullscreen.
    private FrameLayout activityVideoView=null;
    
    // View object used as the activity main layout.
    private View   activityNonVideoView;
    
    // View object used as the container of the (Video) view being played on full-screen mode.
    private View   customView;
    
    // Callback object used to notify about the custom-view being dismissed.
    private CustomViewCallback videoViewCallback;
    
    
    // View object displayed while the web-view is loading the video to be played.
    private View loadingView;
    

    
    /**
     * Leaves activityNonVideoView null, so ToggleFullScreen would fail on this instance.
     */
    public VideoEnabledWebChromeClient()
    {
    }
    
    public VideoEnabledWebChromeClient( View activityNonVideoView)
    {
        this.activityNonVideoView   = activityNonVideoView;
        this.loadingView            = null;
        this.webView                = null;
        this.isVideoFullscreen      = false;
    }
    
    /**
     * Without a webView, the JavaScript branch in ToggleFullScreen never runs.
     */
    public VideoEnabledWebChromeClient( View activityNonVideoView, VideoEnabledWebView webView)
    {
        this.activityNonVideoView   = activityNonVideoView;
        this.loadingView            = null;
        this.webView                = webView;
        this.isVideoFullscreen      = false;
    }
    

    
    public boolean isVideoFullscreen()
    {
        return isVideoFullscreen;
    }
    
    
    
    
    /**
     * Precondition: onShowCustomView has already stored customView, and that view is a ViewGroup,
     * as the cast to it below requires.
     */
    public void ToggleFullScreen( chocoWebViewCustomViewActivity activity)
    {
    	Log.d( TAG, "ToggleFullScreen");
        
        this.isVideoFullscreen = true;

        // Create a container object for the video.
        this.activityVideoView = new FrameLayout( activity);
        
        // Hide the non-video view, add the video view, and show it.
        this.activityNonVideoView.setVisibility(View.GONE);
        this.activityVideoView.setLayoutParams(this.LayoutParameters);
        this.customView.setLayoutParams( this.LayoutParameters);
        this.activityVideoView.addView( this.customView);

        this.activityVideoView.setVisibility( View.VISIBLE);
        // Replaces the activity's whole content with the container so the video fills the screen.
        activity.setContentView( this.activityVideoView);
        

        
        // Focus is requested first so that getFocusedChild below can find the player view.
        this.customView.requestFocus();
        

        // Set event listeners.
        View focusedChild = ( (ViewGroup) this.customView).getFocusedChild();
        // A native VideoView gets listeners, so preparing hides the loading view and completion
        // closes full screen.
        if ( focusedChild instanceof VideoView)
        {
            VideoView videoView;

            videoView = ((VideoView) focusedChild);
            videoView.setOnPreparedListener(this);
            videoView.setOnCompletionListener(this);
            videoView.setOnErrorListener(this);
        }
        else if ( (this.webView != null) && this.webView.getSettings().getJavaScriptEnabled() && (focusedChild instanceof SurfaceView))
        {
            // HTML5 video drawn on a SurfaceView: the script hooks 'ended' to
            // _VideoEnabledWebView.notifyVideoEnd, then plays the video in full screen. JavaScript
            // must be enabled.
            String js;

            js = "javascript:";
            js+= "var _ytrp_html5_video_last;";
            js+= "var _ytrp_html5_video = document.getElementsByTagName('video')[0];";
            // Comparing with the last element keeps the 'ended' listener from being added twice to
            // the same video.
            js+= "if (_ytrp_html5_video != undefined && _ytrp_html5_video != _ytrp_html5_video_last) {";
            {
                js+= "_ytrp_html5_video_last = _ytrp_html5_video;";
                js+= "function _ytrp_html5_video_ended() {";
                {
                    js += "_VideoEnabledWebView.notifyVideoEnd();";
                }
                js+="}";
                
                js+= "_ytrp_html5_video.addEventListener('ended', _ytrp_html5_video_ended);";
            }
            js+= "}";

            js+= "if (_ytrp_html5_video != undefined )";
            js+= "{";
            js+= "_ytrp_html5_video.play();";
            js+= "_ytrp_html5_video.controls='controls';";
            js+= "_ytrp_html5_video.webkitRequestFullscreen(Element.ALLOW_KEYBOARD_INPUT);";
            js+= "}";

            this.webView.loadUrl(js);
        }
    }
    
    
    
    
    // ------------------------------ Override.
    @Override
    public void onShowCustomView(View view, int requestedOrientation, CustomViewCallback callback)
    {
        // The requested orientation is ignored; both overloads take the same path.
        onShowCustomView(view, callback);
    }
    
    @Override
    public void onShowCustomView(View view, CustomViewCallback callback)
    {
    	Log.d( TAG, "onShowCustomView");
        // The cast throws ClassCastException for a custom view that is not a FrameLayout.
        customView = (FrameLayout) view;
        videoViewCallback = callback;

    	// Static handoff: the started activity picks up this client, so only one full-screen
    	// client is tracked at a time.
    	chocoWebViewCustomViewActivity.currentFullScreenClient = this;
        
        // chocoWebView.s_MainActivity must be registered before any video goes full screen.
        Intent intent = new Intent( chocoWebView.s_MainActivity, chocoWebViewCustomViewActivity.class);
        chocoWebView.s_MainActivity.startActivity(intent);
        
    }// onShowCustomView().
    
    
    
    
    /**
     * Does nothing unless ToggleFullScreen has run. The flag is cleared below, so a second call is
     * a no-op.
     */
    @Override
    public void onHideCustomView()
    {
        // This method should be manually called on video end in all cases because it's not always called automatically.
        if ( isVideoFullscreen)
        {
            // Hide the video view, remove it, and show the non-video view.
            this.activityVideoView.setVisibility(View.INVISIBLE);
            this.activityVideoView.removeView(this.customView);
            this.activityNonVideoView.setVisibility(View.VISIBLE);

            // Call back.
            if (this.videoViewCallback != null)
            {
                this.videoViewCallback.onCustomViewHidden();
            }

            // Reset flag.
            isVideoFullscreen = false;

            // Reset variables.
            this.customView         = null;
            this.videoViewCallback  = null;
            this.activityVideoView  = null;

            // Closes the activity started in onShowCustomView.
            chocoWebViewCustomViewActivity.customViewActivity.finish();
        }
    }// onHideCustomView().
    

    
    @Override
    public View getVideoLoadingProgressView()
    {
        View view;

        // The constructors leave loadingView null, so the default progress view is returned unless
        // it is set elsewhere.
        if ( loadingView != null)
        {
            loadingView.setVisibility(View.VISIBLE);

            view = loadingView;
        } // if.
        else
        {
            view = super.getVideoLoadingProgressView();
        } // else.

        return view;
    } // getVideoLoadingProgressView().

    

    /**
     * Confirming at once lets page scripts blocked on alert() carry on without any dialog.
     */
    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result)
    {
        // Confirm JavaScript alerts without showing them.
        result.confirm();
        return true;
    } // onJsAlert().
    
    

    @Override    
    public void onPrepared( MediaPlayer mp)
    {
        if ( loadingView != null)
            loadingView.setVisibility(View.GONE);
    } // onPrepared().

    @Override
    public void onCompletion(MediaPlayer mp)
    {
        // The player is released here and cannot be reused after completion.
        mp.stop();
        mp.release();

        onHideCustomView();
    } // onCompletion().
    

    @Override
    public boolean onError( MediaPlayer mp, int what, int extra)
    {
        // Returning false makes MediaPlayer call onCompletion next, which closes the full-screen
        // view.
        return false;
    } // onError().
} // class.
