package com.renvevex.mopub;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.mopub.mobileads.CustomEventInterstitial;
import com.mopub.mobileads.MoPubErrorCode;

import java.util.Map;

/**
 * MoPub custom interstitial that hands the work to the Unity object named by s_GameObjectName.
 * Unity reports back through the static on* methods.
 */
public class RenvevexMopubEvents extends CustomEventInterstitial {

protected static final String TAG = "RenvevexMopubEvents";
static String s_GameObjectName = "ChocoPub_Renvevex";
static CustomEventInterstitialListener s_Listener = null;

@Override
protected void loadInterstitial (Context context, CustomEventInterstitialListener customEventInterstitialListener, Map<String, Object> localExtras, Map<String, String> serverExtras) {
Log.d(TAG, "loadInterstitial");
// Stored statically so that Unity callbacks can reach it. Those callbacks must not arrive before
// the first loadInterstitial.
s_Listener = customEventInterstitialListener;
UnitySendMessage(s_GameObjectName, "LoadAd", "");
}

@Override
protected void showInterstitial () {
Log.d(TAG, "showInterstitial");
UnitySendMessage(s_GameObjectName, "ShowAd", "");
}

@Override
protected void onInvalidate () {
Log.d(TAG, "onInvalidate");
}

public static void onAdLoadedEvent(final boolean bSuccess) {
// Should not run on a background thread; post to the UI thread.
runSafelyOnUiThread(new Runnable() {
@Override
public void run() {
Log.d(TAG, "onAdLoadedEvent");
if (bSuccess) {
s_Listener.onInterstitialLoaded();
} else {
s_Listener.onInterstitialFailed(MoPubErrorCode.INTERNAL_ERROR);
}

}
});
}

public static void onAdClickedEvent() {
// Should not run on a background thread; post to the UI thread.
runSafelyOnUiThread(new Runnable() {
@Override
public void run() {
Log.d(TAG, "onAdClickedEvent");
s_Listener.onInterstitialClicked();
}
});
}

public static void onAdClosedEvent() {
// Should not run on a background thread; post to the UI thread.
runSafelyOnUiThread(new Runnable() {
@Override
public void run() {
 Log.d(TAG, "onAdClosedEvent");
 s_Listener.onInterstitialDismissed();
}
});
}

public static void onAdShown() {
// Should not run on a background thread; post to the UI thread.
runSafelyOnUiThread(new Runnable() {
@Override
public void run() {
 Log.d(TAG, "onAdShown");
 s_Listener.onInterstitialShown();
}
});
}

static void UnitySendMessage( String go, String message, String args ) {
com.unity3d.player.UnityPlayer.UnitySendMessage( go, message, args );
}

public static Activity getActivity() {
return com.unity3d.player.UnityPlayer.currentActivity;
}

/**
 * Any exception thrown by r is caught and only logged, so a failing listener call never reaches
 * the caller. UnityPlayer.currentActivity must be set before this is called.
 */
protected static void runSafelyOnUiThread(final Runnable r) {
getActivity().runOnUiThread(new Runnable() {
@Override
public void run() {

 try {
 	r.run();
 } catch (Exception e) {
 	Log.d(TAG, "RenvevexMopubEvents should run on UI thread: " + e.getMessage());
  }

}
});
}
}
