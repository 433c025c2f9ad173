/*
 * Static bridge methods that forward calls to chocoWebView and DiskUtils, always acting on the
 * activity the Unity player currently holds rather than on a particular instance. View, browser,
 * mail, store, interstitial and toast calls are posted to the UI thread through
 * runSafelyOnUiThread and return to the caller at once. The two calls that return a value from
 * view code, getInterstitialSize and Unzip, go through runSafelyOnUiThreadAndWait and pass the
 * result back in a one-element array. Disk, account and operator queries run directly on the
 * calling thread. onCreate sets up the cookie sync manager and registers the activity with
 * chocoWebView, and onPause and onResume stop and restart cookie syncing.
 */
package com.ixnedor;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.CookieSyncManager;
import android.widget.Toast;

import java.util.concurrent.FutureTask;

import com.ixnedor.plugins.DiskUtils;
import com.ixnedor.plugins.webview.chocoWebView;
import com.unity3d.player.UnityPlayer;

public class chocoUnityPlayerActivity extends chocoMainActivity
{
    private static final String TAG = "ChocoPlugin";

	    /**
	     * Every static bridge below resolves its activity through this, so they use whatever
	     * activity the Unity player holds when they are called.
	     */
	    public static Activity getActivity()
	    {
	     return UnityPlayer.currentActivity;
	    }

	    @Override
	    public void onCreate (Bundle savedInstanceState)
	    {
	    	super.onCreate(savedInstanceState);

	        // The cookie sync manager is created here, before onPause and onResume call
	        // getInstance on it.
	        CookieSyncManager.createInstance(getActivity());
	    	registerMainActivity(getActivity());
	    }


	    @Override
	    public void onPause()
	    {
	        super.onPause();

	        CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
	        if (cookieSyncManager != null)
	        	cookieSyncManager.stopSync();
	    }

	    @Override
	    public void onResume()
	    {
	        super.onResume();

	        CookieSyncManager cookieSyncManager = CookieSyncManager.getInstance();
	        if (cookieSyncManager != null)
	        	cookieSyncManager.startSync();

	    }


	    /**
	     * Wraps r so that an exception it throws is logged under TAG instead of escaping the UI
	     * thread; the message is the same whatever failed.
	     */
	    protected static void runSafelyOnUiThread(final Runnable r)
	    {
	        getActivity().runOnUiThread(new Runnable() {
	    		@Override
				public void run() {
					try {
						r.run();
					}
					catch (Exception e)
					{
						Log.d(TAG, "chocoPluginUnityActivity should run on UI thread: " + e.getMessage());
					}
				}});
	   	}

	    /**
	     * Runs r as runSafelyOnUiThread does and waits until it has run, for bridges that return
	     * its result to the calling thread.
	     */
	    protected static void runSafelyOnUiThreadAndWait(final Runnable r)
	    {
	        // FutureTask catches anything r throws, so runSafelyOnUiThread's catch never sees it;
	        // the exception comes back from get as an ExecutionException and is logged below.
	        FutureTask<Void> task = new FutureTask<Void>(r, null);
	        runSafelyOnUiThread(task);
	        try {
	        	// If the caller is already on the UI thread, runOnUiThread runs the task at once,
	        	// so get returns without blocking.
	        	task.get();
	        }
	        catch (Exception e)
	        {
	        	Log.d(TAG, "chocoPluginUnityActivity should run on UI thread: " + e.getMessage());
	        }
	   	}


	    /**
	     * The argument is not used; chocoWebView receives getActivity() instead.
	     */
	    public static void registerMainActivity( Activity mainActivity)
	    {
	    	chocoWebView.registerMainActivity( getActivity());
	    }

	    public static void registerUnityListener( String s_Listener)
	    {
	    	chocoWebView.registerUnityListener( s_Listener);
	    }


	    /**
	     * The three disk queries run on the calling thread; bInExternalStorage is passed to
	     * DiskUtils unchanged.
	     */
	    public static long DiskUtils_getTotalSpace( boolean bInExternalStorage)
	    {
			return DiskUtils.totalSpace( bInExternalStorage);
	    }

	    public static long DiskUtils_getFreeSpace( boolean bInExternalStorage)
	    {
			return DiskUtils.freeSpace( bInExternalStorage);
	    }

	    public static long DiskUtils_getBusySpace( boolean bInExternalStorage)
	    {
			return DiskUtils.busySpace( bInExternalStorage);
	    }


	    /**
	     * The rect values are captured as finals and applied later on the UI thread, so the call
	     * returns before the view has moved.
	     */
	    public static void SetWebViewRect ( final int left, final int top, final int width, final int height)
	    {
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
	            	chocoWebView.SetWebViewRect(left, top, width, height);
				}});
	    }

		public static void setCloseWebViewOnTouch( final boolean bClose)
		{
	        runSafelyOnUiThread(new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.setCloseWebViewOnTouch( bClose);
	           }});

		}

		public static void RemoveWebViewAnimationAndOnTouch( )
		{
	        runSafelyOnUiThread(new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.RemoveAnimationAndOnTouch();
				}});
		}
	

	    public static void displayWebView()
	    {
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.displayWebView();
	            }});
	    }

	    public static void closeWebView()
	    {
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.closeWebView();
	             }});
	    }

	    public  static void preloadURL( final String URL)
	    {
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.preloadURL( URL);
	           }});
	   	}
	    
	    
	    public  static void openURLInBrowser( final String url)
	    {
	        runSafelyOnUiThread(new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.openURLInBrowser( url);
	            }});
	    }

	    public  static void openURL( final String URL)
	    {
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.openURL( URL);
	           }});
	   	}

	    public static void openHTML( final String html)
	    {
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.openHTML( html);
	            }});
	    }


	    public static void openFacebook(final String name)
	    {
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.openFacebook( name);
	            }});
	    }
	    
	    public static void openIxnedorFacebook()
	    {
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.openIxnedorFacebook( );
	            }});
	    }


	    public static void openTwitter( final String name)
	    {
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.openTwitter( name);
	            }});
	    }
	    
	    public static void openIxnedorTwitter()
	    {
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.openIxnedorTwitter( );
	            }});
	    }


	    public static void openGooglePlus(final String url)
	    {
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.openGooglePlus( url);
	            }});
	    }
	    
	    public  static void openIxnedorGooglePlus()
	    {
	        runSafelyOnUiThread(new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.openIxnedorGooglePlus( );
	            }});
	    }



	    public static void sendMail( final String tosList, final String ccsList, final String body, final String subject, final String absolutePathAttachment)
	    {
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.sendMail( tosList, ccsList, body, subject, absolutePathAttachment);
	            }});
	    }

	    
	    public static void openStore(final int iMarketId, final String pkg)
	    {
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
				 chocoWebView.openStore( iMarketId, pkg);
	            }});
	    }

	    public static boolean haveAccount()
	    {
			// Looks only at accounts of type "com.google"; the method returns true when there is
			// at least one.
			Account[] accounts = AccountManager.get( getActivity()).getAccountsByType("com.google");
			return !(accounts.length == 0);
	    }
	    
	    public static String getNetworkOperatorName()
    	{
    		// Runs on the caller's thread.
    		TelephonyManager telephonyManager = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
    		return telephonyManager.getNetworkOperatorName();
    	}
	    
	    public static int getInterstitialSize()
	    {
			// A one-element array lets the anonymous Runnable write a result that this method can
			// read, since captured locals cannot be reassigned.
			final int[] size  = new int [1];
	        runSafelyOnUiThreadAndWait( new Runnable() {
	            @Override
	            public void run() {
				 size[0] = chocoWebView.getInterstitialSize();
	            }});
	        
	        // Stays 0 if the task threw, because the failure is only logged.
	        return size[0];
	    }
	    
	       
	    public static void fetchInterstitial( final String bundleId, final String udid, final String market, final String tag, final String bLite) 
	    {
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
	            	chocoWebView.fetchInterstitial(bundleId, udid, market, tag, bLite);
	            }});
	    }
	    
	    public static void showInterstitial()
	    {
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
	            	chocoWebView.showInterstitial();
	            }});
	    }
	    
	    public static boolean Unzip(String path, String zipname)
	    {
	    	// Holds false unless chocoWebView.Unzip completes and returns true; a thrown exception
	    	// leaves it false.
	    	final boolean[] res = { false };
	    	runSafelyOnUiThreadAndWait(new Runnable() {
	    		@Override
	    		public void run() {
	    			res[0] = chocoWebView.Unzip(path, zipname);
	    	}});
	    	
	    	return res[0];
	    }
	    
	    public static void showToast (final String s_Message, final boolean bLongTime)
	    {
			// Runs on the UI thread, as the view bridges do: the Unity player thread has no message
			// loop for a toast. bLongTime picks LENGTH_LONG over LENGTH_SHORT.
	        runSafelyOnUiThread( new Runnable() {
	            @Override
	            public void run() {
	            	Toast.makeText(getActivity(), s_Message, bLongTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
	            }});
	    }
}
