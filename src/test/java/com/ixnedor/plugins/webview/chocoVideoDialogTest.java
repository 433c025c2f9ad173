/*
 * Drives chocoVideoDialog through one session the way Unity would. The session registers the
 * activity and the listener, opens the overlay in a rectangle, and plays a file from a start
 * position. It then pauses, resumes, seeks, stops, goes full screen, resizes and closes. Playback
 * is simulated by preparing a ShadowMediaPlayer that has known media info and passing it to the
 * VideoView's prepared listener.
 */
package com.ixnedor.plugins.webview;

import static com.ixnedor.PluginTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.graphics.Point;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.WindowManager;
import android.widget.VideoView;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class chocoVideoDialogTest
{
	/**
	 * Reads the dialog window's position and size in the order x, y, width, height.
	 */
	private static List<Integer> rect(Dialog dialog)
	{
		WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
		return Arrays.asList(params.x, params.y, params.width, params.height);
	}

	@Test
	public void videoOverlayPlaysInItsRectangleAsUnityDrivesIt() throws Exception
	{
		chocoVideoDialog.registerMainActivity(start());
		chocoVideoDialog.registerUnityListener(LISTENER);
		// Before any video is open, duration and position read 0 and nothing is playing.
		assertEquals(Arrays.asList(0, 0), Arrays.asList(chocoVideoDialog.getVideoDuration(), chocoVideoDialog.getVideoPosition()));
		assertFalse(chocoVideoDialog.isVideoPlaying());

		// openVideo takes the left, top, right and bottom edges. For (10, 20, 210, 120) that gives
		// width 210 - 10 = 200 and height 120 - 20 = 100.
		chocoVideoDialog.openVideo(10, 20, 210, 120);
		chocoVideoDialog.playVideo("file:///video.mp4", 1500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertEquals(Arrays.asList(10, 20, 200, 100), rect(dialog));

		// the device prepares the player
		VideoView video = find(dialog.getWindow().getDecorView(), VideoView.class);
		assertEquals("file:///video.mp4", shadowOf(video).getVideoURIString());
		// Registers a 60000 ms duration with no preparation delay, so prepare succeeds and leaves
		// room to seek.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("file:///video.mp4"), new ShadowMediaPlayer.MediaInfo(60000, 0));
		MediaPlayer player = new MediaPlayer();
		player.setDataSource("file:///video.mp4");
		player.prepare();
		shadowOf(video).getOnPreparedListener().onPrepared(player);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(player.isPlaying());
		// On prepare, the dialog seeks to the 1500 ms given to playVideo and starts playback.
		assertEquals(1500, player.getCurrentPosition());

		chocoVideoDialog.resumeVideo();
		assertTrue(chocoVideoDialog.isVideoPlaying());
		chocoVideoDialog.pauseVideo();
		assertFalse(chocoVideoDialog.isVideoPlaying());
		chocoVideoDialog.playVideo();
		assertTrue(chocoVideoDialog.isVideoPlaying());
		// A negative position is clamped to 0.
		chocoVideoDialog.setVideoPosition(-5);
		assertEquals(0, chocoVideoDialog.getVideoPosition());
		chocoVideoDialog.setVideoPosition(700);
		assertEquals(700, chocoVideoDialog.getVideoPosition());
		chocoVideoDialog.stopVideo();
		assertFalse(chocoVideoDialog.isVideoPlaying());
		assertEquals(0, chocoVideoDialog.getVideoPosition());

		Point screen = new Point();
		dialog.getWindow().getWindowManager().getDefaultDisplay().getSize(screen);
		chocoVideoDialog.setFullScreen();
		assertEquals(Arrays.asList(0, 0, screen.x, screen.y), rect(dialog));
		// A touch while full screen reaches the listener as onTouch and restores the rectangle the
		// window had before.
		dialog.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
		assertEquals(Arrays.asList("Listener.onTouch()"), unityMessages());
		assertEquals(Arrays.asList(10, 20, 200, 100), rect(dialog));

		chocoVideoDialog.changeVideoSize(30, 40, 130, 90);
		// changeVideoSize uses the same edge form, so (30, 40, 130, 90) gives a 100 by 50 window
		// at 30, 40.
		assertEquals(Arrays.asList(30, 40, 100, 50), rect(dialog));
		chocoVideoDialog.closeVideo();
		assertFalse(dialog.isShowing());
		assertFalse(chocoVideoDialog.isVideoPlaying());
	}
}
