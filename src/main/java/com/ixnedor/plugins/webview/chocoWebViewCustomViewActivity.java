/*
 * A short-lived activity that registers itself and hands itself to the current fullscreen client,
 * then closes whenever it pauses.
 */
package com.ixnedor.plugins.webview;

import android.app.Activity;
import android.os.Bundle;

public class chocoWebViewCustomViewActivity extends Activity{

	private static final String TAG = "chocoWVCustomVwActivity";
	
	public static VideoEnabledWebChromeClient currentFullScreenClient;
	public static chocoWebViewCustomViewActivity customViewActivity;


	public void onCreate(Bundle savedInstanceState) {
		super.onCreate( savedInstanceState );

		customViewActivity = this;
		// currentFullScreenClient must be set before this activity starts.
		currentFullScreenClient.ToggleFullScreen( this );
	}

	public void onPause() {
		super.onPause( );
		chocoWebView.onPause();
		finish();
	}
}
