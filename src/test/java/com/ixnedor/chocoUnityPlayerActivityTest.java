/*
 * Robolectric tests of the static bridges that Unity scripts call on chocoUnityPlayerActivity.
 * Each test starts the activity through start, which also registers the Unity listener and clears
 * the log. It then calls bridges and checks what they produce: started intents, dialogs, toasts,
 * disk figures or extracted files. Started intents are read back one at a time with next, so each
 * check consumes the intent from the bridge call just before it. Calls that the player makes off
 * the main thread go through fromUnityThread, which keeps idling the main looper until the call
 * has returned.
 */
package com.ixnedor;

import static com.ixnedor.PluginTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.ixnedor.plugins.webview.chocoWebView;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class chocoUnityPlayerActivityTest
{
	@Test
	public void startRegistersTheActivityForTheBridges()
	{
		chocoUnityPlayerActivity activity = start();
		// The test requires start to leave the launched activity in both static fields that the
		// bridges can read.
		assertSame(activity, UnityPlayer.currentActivity);
		assertSame(activity, chocoWebView.s_MainActivity);

		chocoUnityPlayerActivity.openHTML("<p>hi</p>");
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// The log was cleared by start, so the first Unity message is the displayed notice sent to
		// the registered listener.
		assertEquals("Listener.WebViewDisplayed(YES)", unityMessages().get(0));
		chocoUnityPlayerActivity.closeWebView();
		// Idling the main looper lets the posted dismissal run before the test ends.
		idle();
	}

	@Test
	public void diskSpaceOfEachStorageComesFromThePlatform()
	{
		start();
		// The arguments are total, free and available block counts. The expected figures use the
		// available count: external free space is 20 blocks and busy space is 100 - 20 = 80
		// blocks, not 70.
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100, 30, 20);
		// Internal storage gets different figures (50 total, 5 available, 45 busy), so a bridge
		// that read the wrong directory would fail.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 50, 10, 5);
		long block = ShadowStatFs.BLOCK_SIZE;

		assertEquals(100 * block, chocoUnityPlayerActivity.DiskUtils_getTotalSpace(true));
		assertEquals(20 * block, chocoUnityPlayerActivity.DiskUtils_getFreeSpace(true));
		assertEquals(80 * block, chocoUnityPlayerActivity.DiskUtils_getBusySpace(true));
		assertEquals(50 * block, chocoUnityPlayerActivity.DiskUtils_getTotalSpace(false));
		assertEquals(5 * block, chocoUnityPlayerActivity.DiskUtils_getFreeSpace(false));
		assertEquals(45 * block, chocoUnityPlayerActivity.DiskUtils_getBusySpace(false));
	}

	/**
	 * Set by the tests that read started intents or install packages, because next and install
	 * both go through it.
	 */
	private chocoUnityPlayerActivity mActivity;

	/**
	 * Returns and removes the oldest intent started from the activity, or null when none is left.
	 */
	private Intent next()
	{
		return shadowOf(mActivity).getNextStartedActivity();
	}

	/**
	 * Makes the package manager report this package as installed, which the social bridges below
	 * check before choosing an app link.
	 */
	private void install(String packageName)
	{
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		shadowOf(mActivity.getPackageManager()).installPackage(info);
	}

	@Test
	public void browserUrlGetsASchemeWhenItHasNone()
	{
		mActivity = start();
		chocoUnityPlayerActivity.openURLInBrowser("example.com/a");
		assertEquals("http://example.com/a", next().getDataString());
		chocoUnityPlayerActivity.openURLInBrowser("https://example.com/b");
		assertEquals("https://example.com/b", next().getDataString());
	}

	@Test
	public void socialPagesOpenTheirAppWhenInstalledElseTheWebPage()
	{
		mActivity = start();
		// The default locale decides which profile page opens, so French and US English expect
		// different page IDs.
		Locale.setDefault(Locale.FRENCH);
		chocoUnityPlayerActivity.openIxnedorFacebook();
		assertEquals("http://facebook.com/profile.php?id=100000000000001", next().getDataString());
		Locale.setDefault(Locale.US);
		chocoUnityPlayerActivity.openIxnedorFacebook();
		assertEquals("http://facebook.com/profile.php?id=100000000000002", next().getDataString());
		chocoUnityPlayerActivity.openIxnedorTwitter();
		assertEquals("https://twitter.com/#!/example_studio", next().getDataString());
		chocoUnityPlayerActivity.openIxnedorGooglePlus();
		assertEquals("https://plus.google.com/100000000000000000003", next().getDataString());

		// Once the three apps are installed, the same kind of bridge builds an app link from its
		// argument instead of opening a web page.
		install("com.facebook.katana");
		install("com.twitter.android");
		install("com.google.android.apps.plus");
		chocoUnityPlayerActivity.openFacebook("42");
		assertEquals("fb://profile/42", next().getDataString());
		chocoUnityPlayerActivity.openTwitter("someone");
		assertEquals("twitter://user?screen_name=someone", next().getDataString());
		chocoUnityPlayerActivity.openGooglePlus("+someone");
		Intent plus = next();
		// The last app is reached through an explicit component, and the argument travels as an
		// extra rather than as the data URI.
		assertEquals("com.google.android.apps.plus.phone.UrlGatewayActivity", plus.getComponent().getClassName());
		assertEquals("+someone", plus.getStringExtra("customAppUri"));
	}

	@Test
	public void sendMailOffersAChooserWithTheAttachmentOnlyWhenItExists() throws Exception
	{
		mActivity = start();
		File attachment = File.createTempFile("log", ".txt");
		// The second pass names a file that does not exist, so its mail intent must carry no
		// attachment.
		for (String path : new String[] { attachment.getPath(), attachment.getPath() + ".missing" })
		{
			// The To string is split on semicolons into two addresses, while the CC string holds
			// one.
			chocoUnityPlayerActivity.sendMail("a@x.com;b@x.com", "c@x.com", "Body", "Subject", path);
			Intent chooser = next();
			assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
			Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertArrayEquals(new String[] { "a@x.com", "b@x.com" }, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
			assertArrayEquals(new String[] { "c@x.com" }, mail.getStringArrayExtra(Intent.EXTRA_CC));
			assertEquals("Subject", mail.getStringExtra(Intent.EXTRA_SUBJECT));
			assertEquals("Body", mail.getStringExtra(Intent.EXTRA_TEXT));
			// File.getPath returns the same String each time, so == is true only on the first
			// pass, which expects the file URI.
			assertEquals(path == attachment.getPath() ? Uri.fromFile(attachment) : null, mail.getParcelableExtra(Intent.EXTRA_STREAM));
		}
	}

	@Test
	public void openStoreOpensTheMarketOrElseItsWebPage()
	{
		mActivity = start();
		// Robolectric leaves activity checks off at this point, so each store intent is recorded
		// even though no store app exists.
		chocoUnityPlayerActivity.openStore(chocoWebView.eMarket_GooglePlay, "app");
		assertEquals("market://details?id=app", next().getDataString());
		chocoUnityPlayerActivity.openStore(chocoWebView.eMarket_Amazon, "app");
		assertEquals("amzn://apps/android?p=app", next().getDataString());
		chocoUnityPlayerActivity.openStore(chocoWebView.eMarket_Samsung, "app");
		assertEquals("samsungapps://ProductDetail/app", next().getDataString());
		chocoUnityPlayerActivity.openStore(chocoWebView.eMarket_Kurio, "app");
		// These two calls, one with a market constant and one with the value 9, start nothing;
		// next returns null only if both calls started no intent.
		chocoUnityPlayerActivity.openStore(9, "app");
		assertNull(next());

		// no store app, only a browser
		shadowOf(mActivity.getApplication()).checkActivities(true);
		// With activity checks on and only this browser able to handle http, the store link cannot
		// resolve, and the bridge falls back to the store's http page for the same package.
		ComponentName browser = new ComponentName("org.browser", "org.browser.Browser");
		shadowOf(mActivity.getPackageManager()).addActivityIfNotPresent(browser);
		IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
		web.addCategory(Intent.CATEGORY_DEFAULT);
		web.addDataScheme("http");
		shadowOf(mActivity.getPackageManager()).addIntentFilterForActivity(browser, web);
		chocoUnityPlayerActivity.openStore(chocoWebView.eMarket_GooglePlay, "app");
		assertEquals("http://play.google.com/store/apps/details?id=app", next().getDataString());
	}

	@Test
	public void deviceInfoAndToastComeFromTheDevice() throws Exception
	{
		mActivity = start();
		// No account exists at start, and adding one makes haveAccount true.
		assertFalse(chocoUnityPlayerActivity.haveAccount());
		shadowOf(AccountManager.get(mActivity)).addAccount(new Account("me@x.com", "com.google"));
		assertTrue(chocoUnityPlayerActivity.haveAccount());

		shadowOf((TelephonyManager) mActivity.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperatorName("Carrier");
		assertEquals("Carrier", chocoUnityPlayerActivity.getNetworkOperatorName());

		// Toasts are requested from a thread without a looper, as the player does, and the boolean
		// selects a long or a short duration.
		fromUnityThread(() -> { chocoUnityPlayerActivity.showToast("long", true); return null; });
		assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
		fromUnityThread(() -> { chocoUnityPlayerActivity.showToast("short", false); return null; });
		assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());
		assertEquals("short", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void unzipExtractsIntoAFolderNamedAfterTheZip() throws Exception
	{
		start();
		File dir = Files.createTempDirectory("unzip").toFile();
		try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "pack.zip"))))
		{
			// The entries cover four cases: a top-level file, a nested file whose folder has no
			// entry of its own, a path that climbs out of the folder, and an empty directory
			// entry.
			for (String name : new String[] { "a.txt", "sub/b.txt", "../outside.txt", "empty/" })
			{
				zip.putNextEntry(new ZipEntry(name));
				// Each file holds its own name as bytes, so the reads below prove that every entry
				// landed under the right name; directory entries get no data.
				zip.write(name.endsWith("/") ? new byte[0] : name.getBytes());
			}
		}
		// The folder is passed with a trailing slash and the archive by name alone, and extraction
		// goes into a folder named pack, the archive name without .zip.
		String path = dir.getPath() + "/";
		assertTrue(fromUnityThread(() -> chocoUnityPlayerActivity.Unzip(path, "pack.zip")));
		assertEquals("a.txt", new String(Files.readAllBytes(new File(dir, "pack/a.txt").toPath())));
		assertEquals("sub/b.txt", new String(Files.readAllBytes(new File(dir, "pack/sub/b.txt").toPath())));
		assertTrue(new File(dir, "pack/empty").isDirectory());
		// The entry that climbs out must not be written beside the archive.
		assertFalse(new File(dir, "outside.txt").exists());
		// A missing archive makes Unzip return false rather than throw.
		assertFalse(fromUnityThread(() -> chocoUnityPlayerActivity.Unzip(path, "missing.zip")));
	}
}
