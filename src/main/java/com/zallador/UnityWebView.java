/*
 * Opens a URL in a fullscreen translucent dialog built from the app's "web_view" layout, finding
 * resources by name at runtime through getIdentifier. showWebView does its work on the Unity
 * activity's UI thread. Once a page finishes loading, MyWebViewClient hides the dialog's
 * "progress" view.
 */
package com.zallador;

import android.app.Activity;
import android.app.Dialog;
import android.content.res.Resources;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

public class UnityWebView {
	/**
	 * Resources.getIdentifier returns 0 when the current package has no resource with that name
	 * and type.
	 */
	public int getIdentifier(String id, String type) {

		Activity activity = UnityPlayer.currentActivity;
		Resources res = activity.getResources();
		return res.getIdentifier(id, type, activity.getPackageName());
	}
	
	private class MyWebViewClient extends WebViewClient {

		private Dialog dialog;
		
		public MyWebViewClient(Dialog dialog) {
			this.dialog = dialog;
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			// Runs after every finished page load; the dialog's layout must contain a view with id
			// "progress".
			dialog.findViewById(getIdentifier("progress", "id")).setVisibility(View.GONE);
			super.onPageFinished(view, url);
		}
		
	}
	
	public void showWebView( final String url ) {
		final Activity activity = UnityPlayer.currentActivity;
		// The dialog and WebView are built on the UI thread, because Android views must be created
		// and changed there.
		activity.runOnUiThread( new Runnable(){
			public void run() {
				final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
				
				dialog.setContentView(getIdentifier("web_view", "layout"));
				
				WebView web = dialog.findViewById(getIdentifier("web_view", "id"));
				
				if (web==null){
					Log.e("webview", "je null");
				}
				
				if (web.getSettings()==null) {
					Log.e("webview settings", "je null");
				}
				
				web.getSettings().setJavaScriptEnabled(true);

				web.setWebChromeClient(new WebChromeClient());
				web.setWebViewClient(new MyWebViewClient(dialog));
				web.loadUrl(url);
				
				dialog.show();
			}
		});
	}
}
