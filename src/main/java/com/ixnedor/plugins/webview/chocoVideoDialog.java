/*
 * Shows a video in a translucent, non-touch-modal dialog window placed at a given screen rectangle
 * over the host activity. The static entry points share one dialog in s_VideoDialog and forward
 * calls to it, doing nothing, or returning 0 or false, when none is open. Call
 * registerMainActivity before openVideo, and openVideo before any playback call. PlayVideo sets
 * the URI and shows the dialog, and onPrepared then seeks to the stored position and starts
 * playback. setFullscreen stretches the window to the display size, and the next touch-down
 * shrinks it back to the stored rectangle and notifies the registered Unity listener.
 */
package com.ixnedor.plugins.webview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.net.Uri;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.VideoView;

public class chocoVideoDialog extends Dialog implements  MediaPlayer.OnPreparedListener,MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener,MediaPlayer.OnVideoSizeChangedListener {

	private static final String TAG               = "chocoVideoDialog";
	private VideoView  m_VideoPlayerView;
	/**
	 * The one dialog every static method works on; null while none is open.
	 */
	private static chocoVideoDialog s_VideoDialog  = null;
	public static Activity 			s_MainActivity = null;
	/**
	 * Game object told about touches; while null, UnitySendMessage sends nothing.
	 */
	private static String s_UnityListener = null;
	private boolean m_bFullscreen;
	/**
	 * Offset in milliseconds that onPrepared seeks to; PlayVideo, Pause and Stop set it.
	 */
	private int m_CurrentPos;
	/**
	 * Window rectangle in screen pixels saved by changeSize, reused by updateContentSize to leave
	 * fullscreen.
	 */
	private int _top;
	private int _left;
	private int _bottom;
	private int _right;
	
	public static void registerMainActivity (Activity act) {
		s_MainActivity = act;
	}

	public static void registerUnityListener ( String goListener )
	{
		s_UnityListener = goListener;
	}

	/**
	 * The listener only gates the call; the message goes to the go argument.
	 */
	public static void UnitySendMessage( String go, String message, String args ) {
		if( s_UnityListener != null ) {
			com.unity3d.player.UnityPlayer.UnitySendMessage( go, message, args );
		}
	}

	/**
	 * Any open dialog is dismissed first, so only one exists; the arguments are reordered to match
	 * changeSize's (top, left, bottom, right) order. The dialog is not shown until PlayVideo.
	 */
	public static void openVideo( int left, int top, int right, int bottom) {
		if ( s_VideoDialog != null ) {
			closeVideo( );
		}
		// s_MainActivity must already be registered, since it becomes the dialog's context.
		s_VideoDialog = new chocoVideoDialog( s_MainActivity );
		s_VideoDialog.changeSize( top, left, bottom, right );
	}

	public static void closeVideo( ) {
		if ( s_VideoDialog != null ) {
			s_VideoDialog.dismiss( );
			s_VideoDialog = null;
		}
	}

	public static void changeVideoSize( int left, int top, int right, int bottom) {
		if ( s_VideoDialog != null ) {
			s_VideoDialog.changeSize( top, left, bottom, right );
		}
	}

	public static void playVideo( String uri, int pos) {
		if ( s_VideoDialog != null ) {
			s_VideoDialog.PlayVideo(uri, pos);
		}
	}

	/**
	 * resumeVideo does the same; Play continues from wherever the view currently stands.
	 */
	public static void playVideo(  ) {
		if ( s_VideoDialog != null ) {
			s_VideoDialog.Play();
		}
	}

	public static void pauseVideo( ) {
		if ( s_VideoDialog != null ) {
			s_VideoDialog.Pause();
		}
	}

	public static void resumeVideo( ) {
		if ( s_VideoDialog != null ) {
			s_VideoDialog.Play();
		}
	}

	public static void stopVideo( ) {
		if ( s_VideoDialog != null ) {
			s_VideoDialog.Stop();
		}
	}

	public static boolean isVideoPlaying( )
	{
		return ( s_VideoDialog !=null )  && s_VideoDialog.isPlaying();
	}

	public static int getVideoDuration( ) {
		return s_VideoDialog == null ? 0 : s_VideoDialog.GetDuration();
	}
	public static int getVideoPosition( ) {
		return s_VideoDialog == null ? 0 : s_VideoDialog.GetPosition();
	}

	public static void setVideoPosition(int pos) {
		if ( s_VideoDialog != null ) {
			s_VideoDialog.SetPosition(pos);
		}
	}

	public static void setFullScreen() {
		if ( s_VideoDialog != null ) {
			s_VideoDialog.setFullscreen();
		}
	}

	
    public chocoVideoDialog( Context context ) {
        super( context, android.R.style.Theme_Holo_NoActionBar_Fullscreen );

        // Construct an overlay that fills the entire screen and will respond to user interaction
        RelativeLayout relativeLayout = new RelativeLayout( context );
        RelativeLayout.LayoutParams relativeParams = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT );
        relativeLayout.setLayoutParams( relativeParams );

        // Construct a VideoView
        m_VideoPlayerView = new VideoView( context );
        RelativeLayout.LayoutParams layoutParamsVideo = new RelativeLayout.LayoutParams( RelativeLayout.LayoutParams.MATCH_PARENT,
        													RelativeLayout.LayoutParams.MATCH_PARENT );
        layoutParamsVideo.addRule( RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE );
        layoutParamsVideo.addRule( RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE );
        relativeLayout.addView( m_VideoPlayerView, layoutParamsVideo );

        // Now construct the main Dialog
        setContentView( relativeLayout );

        // make the background transparent
        Window window = getWindow( );
        // Lets touches outside the dialog's rectangle reach the activity behind it.
        window.addFlags( WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL );
        window.setFormat( PixelFormat.TRANSLUCENT );

        m_bFullscreen = false;  
        createVideoView( );
    }

    /**
     * Always returns false without calling super, so touches do not reach the video view; only a
     * touch-down while fullscreen acts, restoring the saved rectangle and telling Unity.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction( );
        if ( action == MotionEvent.ACTION_DOWN ) {
            Log.d (TAG,"touch down");
            if ( m_bFullscreen ) {
            	UnitySendMessage( s_UnityListener, "onTouch", "" );
            	updateContentSize();
            	m_bFullscreen = false;
            }
        }
        return false;
    }
    
    public void changeSize( int top, int left, int bottom, int right) {
        _top 	= top;
        _left 	= left;
        _bottom = bottom;
        _right 	= right;
        updateContentSize();
    }

    /**
     * Sizes come from absolute differences, so swapped edges still give a positive size: left 400
     * and right 100 give w 300, though x is still 400. START|TOP gravity makes x and y offsets
     * from the top-left corner.
     */
    public void updateContentSize() {
    	Window window 	= this.getWindow();
    	int w 			= Math.abs(_left - _right);
    	int h 			= Math.abs(_top - _bottom);
    	window.setLayout(w, h);
        WindowManager.LayoutParams layoutParam = window.getAttributes();
        layoutParam.gravity = Gravity.START | Gravity.TOP;
        layoutParam.x = _left;
        layoutParam.y = _top;
        window.setAttributes(layoutParam);
    }

    /**
     * The saved rectangle is left untouched, so updateContentSize can restore it later.
     */
    public void setFullscreen() {
    	Window window 	= this.getWindow();
    	Display display = window.getWindowManager().getDefaultDisplay();	
    	Point size 		= new Point();
    	display.getSize(size);
    	int width 		= size.x;
    	int height 		= size.y;
    	window.setLayout(width, height);
        WindowManager.LayoutParams layoutParam = window.getAttributes();
        layoutParam.gravity = Gravity.START | Gravity.TOP;
        layoutParam.x = 0;
        layoutParam.y = 0;
        window.setAttributes(layoutParam);

        m_bFullscreen = true;  
    }
    
    void createVideoView() {
          // Make sure we can receive touch events from the video controller
          m_VideoPlayerView.setMinimumWidth( 16 );
          m_VideoPlayerView.setMinimumHeight( 16 );
          m_VideoPlayerView.setOnPreparedListener( this );
          m_VideoPlayerView.setOnCompletionListener( this );
          m_VideoPlayerView.setOnErrorListener( this );
          // Puts the video surface above the rest of the window's content.
          m_VideoPlayerView.setZOrderOnTop( true );
    }

    /**
     * The flag is cleared without resizing, so a fullscreen window keeps its size until the next
     * changeSize. Playback begins only in onPrepared, once the media is ready.
     */
    public void PlayVideo( String strUri, int currentPos ) {
        Log.d( TAG, "load " + strUri );
        m_bFullscreen = false;
        m_CurrentPos = currentPos;
        m_VideoPlayerView.setVideoURI( Uri.parse( strUri ));
        m_VideoPlayerView.requestFocus( );
        show();
    }

    public void onPrepared( MediaPlayer mp ) {
      Log.d( TAG, "prepared!!! " + mp.getDuration() );
      m_VideoPlayerView.requestFocus();
      // Seeking before start resumes from the offset PlayVideo was given.
      mp.seekTo(m_CurrentPos);
      mp.start( );
      mp.setOnVideoSizeChangedListener( this );
    }

    public void  onVideoSizeChanged( MediaPlayer mp, int width, int height ) {
        Log.d( TAG, "Changed" );
    }

    public void onCompletion( MediaPlayer mp ) {
        Log.d( TAG, "completed!!!" );
    }

    /**
     * Returning false makes MediaPlayer also call onCompletion after the error.
     */
    public boolean onError( MediaPlayer mp, int what, int extra ) {
        Log.d( TAG, "ERROR!!!!!" );
        return false;
    }

	public boolean isPlaying( )
	{
		return m_VideoPlayerView.isPlaying( );
	}
    
    public void Play() {
    	if ( !m_VideoPlayerView.isPlaying( ) ) {
    		m_VideoPlayerView.start( );
    	}
    }

    public void Pause() {
    	if ( m_VideoPlayerView.isPlaying( ) ) {
    		m_VideoPlayerView.pause( );
    		// The paused offset is stored for onPrepared to seek to.
    		m_CurrentPos = GetPosition();
    	}
    }

    /**
     * Pauses, then rewinds, leaving the view paused at the start.
     */
    public void Stop() {
    	Pause();
    	m_CurrentPos = 0;
    	SetPosition( 0 );
    }

    /**
     * Leaving fullscreen here sets a fixed rectangle from (100,100) to (400,400), a 300 by 300
     * window, and overwrites the saved one.
     */
    public void Fullscreen() {
    	if ( m_bFullscreen ) {
    		changeSize( 100, 100, 400, 400 );
    		m_bFullscreen = false;
    	} else {
    		setFullscreen();
    	}
    }
    public int GetPosition( ) {
    	return m_VideoPlayerView.getCurrentPosition( );
    }

    public int GetDuration( ) {
    	return m_VideoPlayerView.getDuration( );
    }

 
    public void SetPosition(int pos) {
    	// Negative offsets clamp to 0; -500 seeks to the start.
    	pos = pos<0 ? 0 : pos;
    	m_VideoPlayerView.seekTo( pos );
    }
}
