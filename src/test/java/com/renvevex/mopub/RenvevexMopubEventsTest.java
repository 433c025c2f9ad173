/*
 * Checks the interstitial bridge in both directions. Calls from the MoPub side must reach Unity as
 * messages, and the static callbacks Unity fires must reach the MoPub listener, each as one
 * listener call, in the order fired.
 */
package com.renvevex.mopub;

import static com.ixnedor.PluginTestSupport.*;
import static org.junit.Assert.*;

import com.mopub.mobileads.CustomEventInterstitial.CustomEventInterstitialListener;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class RenvevexMopubEventsTest
{
	@Test
	public void eventsPassBetweenMoPubAndUnity()
	{
		final List<String> calls = new ArrayList<>();
		// A dynamic proxy records each listener call as its method name, plus the enum name of its
		// first argument when there is one, so failures show their error code.
		CustomEventInterstitialListener listener = (CustomEventInterstitialListener) Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class<?>[] { CustomEventInterstitialListener.class },
			(proxy, method, args) -> calls.add(method.getName() + (args == null ? "" : " " + ((Enum<?>) args[0]).name())));
		RenvevexMopubEvents events = new RenvevexMopubEvents();

		events.loadInterstitial(start(), listener, null, null);
		RenvevexMopubEvents.onAdLoadedEvent(true);
		// A load that reports false is expected to reach the listener as a failure with
		// INTERNAL_ERROR.
		RenvevexMopubEvents.onAdLoadedEvent(false);
		events.showInterstitial();
		RenvevexMopubEvents.onAdShown();
		RenvevexMopubEvents.onAdClickedEvent();
		RenvevexMopubEvents.onAdClosedEvent();
		idle();

		assertEquals(Arrays.asList("ChocoPub_Renvevex.LoadAd()", "ChocoPub_Renvevex.ShowAd()"), unityMessages());
		assertEquals(Arrays.asList("onInterstitialLoaded", "onInterstitialFailed INTERNAL_ERROR",
			"onInterstitialShown", "onInterstitialClicked", "onInterstitialDismissed"), calls);
	}
}
