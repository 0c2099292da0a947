/*
 * Calls DeviceBridge's static helpers against the activity that GameTestBase starts. It checks
 * what each helper starts, returns or changes through Robolectric shadows: mail and URL intents,
 * media length, vibration and media scan, device facts, window flags, file operations and
 * multibyte string helpers. Each test asserts only on state that can be observed after the call
 * returns.
 */
package com.prirolia.waochi.lib.devicebridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.view.WindowManager;

import com.prirolia.waochi.GameTestBase;
import com.prirolia.waochi.lib.util.FileUtil;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaScannerConnection;

/** DeviceBridge's device services as the game calls them. */
public class DeviceBridgeTest extends GameTestBase {
	/**
	 * Each mail intent is wrapped in a chooser, so this checks the outer action and returns the
	 * inner intent from EXTRA_INTENT.
	 */
	private Intent startedChooser() {
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
	}

	@Test
	public void mailOpensAChooserWithAddressTextAndAttachment() {
		// With an empty attachment path the mail goes out as ACTION_SENDTO with a mailto URI and
		// the subject and body as extras.
		assertEquals(0, DeviceBridge.viewInnerMailView("a@example.com", "件名", "本文", ""));
		Intent mail = startedChooser();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:a@example.com", mail.getDataString());
		assertEquals("件名", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("本文", mail.getStringExtra(Intent.EXTRA_TEXT));

		// Each row pairs an attachment path with the MIME type expected from its extension: .gif
		// gets no type, and a path with no extension falls back to image/png.
		String[][] types = {{"/x/v.mp3", "audio/mpeg"}, {"/x/v.wav", "audio/x-wav"}, {"/x/p.png", "image/png"},
				{"/x/p.jpg", "image/jpeg"}, {"/x/p.jpeg", "image/jpeg"}, {"/x/p.gif", null}, {"/x/noext", "image/png"}};
		for (String[] type : types) {
			assertEquals(0, DeviceBridge.viewInnerMailView("a@example.com", "s", "b", type[0]));
			mail = startedChooser();
			assertEquals(Intent.ACTION_SEND, mail.getAction());
			assertEquals("a@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
			assertEquals(Uri.fromFile(new File(type[0])), mail.getParcelableExtra(Intent.EXTRA_STREAM));
			// The path is passed as the assertion message, so a failure names the row that broke.
			assertEquals(type[0], type[1], mail.getType());
		}
	}

	@Test
	public void opensUrlsAndInstalledAppsOnly() {
		DeviceBridge.openURL("https://example.com/help");
		Intent view = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("https://example.com/help", view.getDataString());

		// Before the package is installed, both the check and the launch fail and no activity is
		// started.
		assertFalse(DeviceBridge.canOpenURI(".Main", "jp.example.other"));
		assertFalse(DeviceBridge.openURI(".Main", "jp.example.other", "v"));
		assertNull(shadowOf(activity).getNextStartedActivity());
		PackageInfo info = new PackageInfo();
		info.packageName = "jp.example.other";
		shadowOf(activity.getPackageManager()).installPackage(info);
		assertTrue(DeviceBridge.canOpenURI(".Main", "jp.example.other"));
		assertTrue(DeviceBridge.openURI(".Main", "jp.example.other", "stage=3"));
		Intent other = shadowOf(activity).getNextStartedActivity();
		// The first argument is a class name relative to the package, so ".Main" becomes
		// jp.example.other.Main.
		assertEquals("jp.example.other.Main", other.getComponent().getClassName());
		// The third argument reaches the other app as the "param" string extra.
		assertEquals("stage=3", other.getStringExtra("param"));
	}

	@Test
	public void soundTimeOfAnAssetOrAFile() throws Exception {
		// The provider reports 1500 ms for every source, so an asset path and an existing file
		// both yield 1500, while a missing file yields -1.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1500, 0));
		assertEquals(1500, DeviceBridge.getSoundTime("movie/op.mp4"));
		File file = new File(activity.getCacheDir(), "se.mp3");
		Files.write(file.toPath(), new byte[] {1});
		assertEquals(1500, DeviceBridge.getSoundTime(file.getPath()));
		assertEquals(-1, DeviceBridge.getSoundTime("none.mp3"));
	}

	@Test
	public void vibratesAndScansExistingFiles() throws Exception {
		assertEquals(0, DeviceBridge.shortVibrate());
		assertTrue(shadowOf((Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		File file = new File(activity.getCacheDir(), "shot.png");
		Files.write(file.toPath(), new byte[] {1});
		// A path that does not exist must not be handed to the media scanner.
		DeviceBridge.callMediaScan(new File(activity.getCacheDir(), "none.png").getPath(), "image/png");
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().isEmpty());
		DeviceBridge.callMediaScan(file.getPath(), "image/png");
		assertTrue(ShadowMediaScannerConnection.getSavedPaths().contains(file.getPath()));
	}

	@Test
	public void deviceFacts() {
		assertEquals("1.0", DeviceBridge.getVersionName());
		assertEquals("1.0", activity.getClientVersion());
		// Lowercase hex in 8-4-4-4-12 groups; the two calls differ, so a new UUID is generated on
		// each call.
		assertTrue(DeviceBridge.getUUID().matches("[0-9a-f]{8}(-[0-9a-f]{4}){3}-[0-9a-f]{12}"));
		assertNotEquals(DeviceBridge.getUUID(), DeviceBridge.getUUID());
		assertEquals(Build.VERSION.RELEASE, DeviceBridge.getOSVer());
		assertEquals(Build.MODEL, DeviceBridge.getDeviceName());
		ShadowBuild.setManufacturer("Sony Mobile&Co");
		// The space is removed and the ampersand is percent-encoded as %26.
		assertEquals("SonyMobile%26Co", DeviceBridge.getPlatform());
		assertTrue(DeviceBridge.checkNetworkConnect());
		// A null active network has to count as offline.
		shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		assertFalse(DeviceBridge.checkNetworkConnect());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		assertTrue(DeviceBridge.isExternalMediaMounted());
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		assertFalse(DeviceBridge.isExternalMediaMounted());
		assertEquals(0, DeviceBridge.getNaturalOrientation());
	}

	@Test
	public void statusBarFollowsTheFullScreenFlag() {
		int flags = WindowManager.LayoutParams.FLAG_FULLSCREEN;
		DeviceBridge.showStatusBar();
		// The mask keeps only the fullscreen bit: show clears it and hide sets it.
		assertEquals(0, activity.getWindow().getAttributes().flags & flags);
		DeviceBridge.hideStatusBar();
		assertEquals(flags, activity.getWindow().getAttributes().flags & flags);
	}

	@Test
	public void filesAndFolders() throws Exception {
		assertEquals(activity.getFilesDir().getPath(), DeviceBridge.getFilesDir());
		assertEquals(activity.getExternalFilesDir(null).getPath(), DeviceBridge.getExternalFilesDir());
		String tree = DeviceBridge.getFilesDir() + "/save";
		// mkdir returns the path it created.
		assertEquals(tree, DeviceBridge.mkdir(tree));
		assertEquals(tree + "/sub", FileUtil.mkdir(tree + "/sub"));
		Files.write(new File(tree + "/sub/data.bin").toPath(), new byte[] {1});
		assertTrue(DeviceBridge.isFileExists(tree + "/sub/data.bin"));
		// A non-empty tree is deleted recursively and true is returned; deleting the same tree
		// again returns false because it no longer exists.
		assertTrue(DeviceBridge.deleteDirectoryOrFile(tree));
		assertFalse(DeviceBridge.isFileExists(tree));
		assertFalse(DeviceBridge.deleteDirectoryOrFile(tree));

		// The same sequence is run directly against FileUtil, which gives the same results.
		FileUtil.mkdir(tree);
		FileUtil.mkdir(tree + "/sub");
		assertTrue(FileUtil.isFileExists(tree + "/sub"));
		assertTrue(FileUtil.deleteDirectoryOrFile(tree));
		assertFalse(FileUtil.isFileExists(tree));
		assertFalse(FileUtil.deleteDirectoryOrFile(tree));
	}

	@Test
	public void textRules() {
		assertTrue(DeviceBridge.regexCheck("[0-9]{3}-[0-9]{4}", "123-4567"));
		assertFalse(DeviceBridge.regexCheck("[0-9]{3}", "1234"));
		// Lengths and offsets count characters, not bytes: five Japanese characters give 5, and
		// start 2 with length 2 gives the third and fourth characters.
		assertEquals(5, DeviceBridge.mbStrLen("あいう漢字"));
		assertEquals("う漢", DeviceBridge.mbSubStr("あいう漢字", 2, 2));
	}
}
