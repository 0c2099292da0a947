/*
 * Drives the three overlays that DeviceBridge opens over the game: a browser with navigation
 * buttons, a movie player fed a file or an asset, and a media picker that hands back a path. Each
 * test opens an overlay with a static DeviceBridge call and works its widgets or listeners through
 * Robolectric shadows. It then checks the native callback recorded on close, that the overlay's
 * view has left the hierarchy, and where focus went. A second open call while an overlay is still
 * up answers -1.
 */
package com.prirolia.waochi.lib.devicebridge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.VideoView;

import com.prirolia.waochi.GameTestBase;
import com.prirolia.waochi.R;
import com.prirolia.waochi.lib.devicebridge.DeviceBridge;

import java.io.File;
import java.nio.file.Files;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWebView;

/** The overlays laid over the game: browser, movie and media folder. */
public class OverlayTest extends GameTestBase {
	/**
	 * Checks what a close must leave behind: exactly one callback recorded since the last read,
	 * the overlay's view gone, and focus back on the game's GL surface.
	 */
	private void assertClosedWith(String callback, int layoutView) {
		assertEquals("[" + callback + "]", calls());
		assertNull(activity.findViewById(layoutView));
		assertTrue(activity.getCurrentFocus() instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void browserLoadsFollowsPagesAndCallsBackOnReturn() {
		// 0 means the overlay opened. The second call is refused with -1 and does not replace the
		// page, as the last loaded URL below still shows.
		assertEquals(0, DeviceBridge.viewInnerWebView("https://example.com/"));
		assertEquals(-1, DeviceBridge.viewInnerWebView("https://example.com/other"));
		WebView web = view(R.id.game_browser_layout_webview);
		// No page really loads, so the test acts as the loader: it pushes history entries and
		// calls the client's callbacks by hand.
		ShadowWebView shadow = shadowOf(web);
		WebViewClient client = shadow.getWebViewClient();
		View back = view(R.id.game_browser_layout_btn_back), forward = view(R.id.game_browser_layout_btn_forward);
		View reload = view(R.id.game_browser_layout_btn_reload), stop = view(R.id.game_browser_layout_btn_stop);
		assertEquals("https://example.com/", shadow.getLastLoadedUrl());
		// While the first load is in flight, reload is off and stop is on; onPageFinished swaps
		// them.
		assertFalse(reload.isEnabled());
		assertTrue(stop.isEnabled());

		// With a single history entry there is nothing to go back to, so back stays disabled after
		// this page finishes.
		shadow.pushEntryToHistory("https://example.com/");
		client.onPageFinished(web, "https://example.com/");
		assertTrue(reload.isEnabled());
		assertFalse(stop.isEnabled());
		assertFalse(back.isEnabled());

		// true means the client handled the URL itself. A mailto link is handed to the system as
		// an ACTION_SENDTO intent with the same URI.
		assertTrue(client.shouldOverrideUrlLoading(web, "mailto:info@example.com"));
		Intent mail = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_SENDTO, mail.getAction());
		assertEquals("mailto:info@example.com", mail.getDataString());
		// An https link is also claimed, but it is loaded into the same WebView, so browsing stays
		// inside the overlay.
		assertTrue(client.shouldOverrideUrlLoading(web, "https://example.com/2"));
		assertEquals("https://example.com/2", shadow.getLastLoadedUrl());
		shadow.pushEntryToHistory("https://example.com/2");
		client.onPageFinished(web, "https://example.com/2");
		assertTrue(back.isEnabled());
		assertFalse(forward.isEnabled());

		// The buttons only call through to the WebView; their enabled states change on the next
		// onPageFinished, which the test plays by hand.
		back.performClick();
		assertEquals(1, shadow.getGoBackInvocations());
		client.onPageFinished(web, "https://example.com/");
		assertTrue(forward.isEnabled());
		forward.performClick();
		assertEquals(1, shadow.getGoForwardInvocations());
		// Reload puts the buttons back into the in-flight state of the first load.
		reload.performClick();
		assertEquals(1, shadow.getReloadInvocations());
		assertFalse(reload.isEnabled());
		assertTrue(stop.isEnabled());

		view(R.id.game_browser_layout_btn_return).performClick();
		assertClosedWith("viewInnerWebViewCallback()", R.id.game_browser_layout_webview);

		// In the second round the GL view can no longer take focus, and with checkActivities(true)
		// a startActivity that no activity resolves throws. The mailto link must still be reported
		// as handled, and the close must still call back.
		activity.getCurrentFocus().setFocusable(false);
		assertEquals(0, DeviceBridge.viewInnerWebView("https://example.com/"));
		web = view(R.id.game_browser_layout_webview);
		shadowOf(activity.getApplication()).checkActivities(true);
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "mailto:info@example.com"));
		view(R.id.game_browser_layout_btn_return).performClick();
		assertEquals("[viewInnerWebViewCallback()]", calls());
	}

	@Test
	public void movieClosesWhenNoViewHadFocus() {
		// The GL view can't take focus back here, so assertClosedWith does not apply; only the
		// callback is checked.
		activity.getCurrentFocus().setFocusable(false);
		DeviceBridge.viewInnerMovieView("movie/op.mp4");
		view(R.id.game_movie_layout_btn_return).performClick();
		assertEquals("[viewInnerMovieViewCallback()]", calls());
	}

	@Test
	public void movieFilePlaysAndReturnCallsBack() throws Exception {
		// An existing file path is played in place: the VideoView gets that exact path, and the
		// file survives the close.
		File file = new File(activity.getCacheDir(), "op.mp4");
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		assertEquals(0, DeviceBridge.viewInnerMovieView(file.getPath()));
		assertEquals(-1, DeviceBridge.viewInnerMovieView(file.getPath()));
		VideoView video = view(R.id.game_movie_layout_movie);
		assertEquals(file.getPath(), shadowOf(video).getVideoPath());
		view(R.id.game_movie_layout_btn_return).performClick();
		assertClosedWith("viewInnerMovieViewCallback()", R.id.game_movie_layout_movie);
		assertTrue(file.exists());
	}

	@Test
	public void movieAssetIsCopiedPlayedAndDeletedOnceItEnds() {
		// A relative path is read as an asset. It is copied to tmp_movie.mp4 in the temporary
		// folder, and the copy is played; its 4 bytes match the asset's.
		DeviceBridge.viewInnerMovieView("movie/op.mp4");
		VideoView video = view(R.id.game_movie_layout_movie);
		File copy = new File(DeviceBridge.getTemporaryDirectoryPath(), "tmp_movie.mp4");
		assertEquals(copy.getPath(), shadowOf(video).getVideoPath());
		assertEquals(4, copy.length());
		// Completion and then an error both arrive, yet only one callback is recorded, so the
		// overlay closes once. The copy is deleted on that close.
		shadowOf(video).getOnCompletionListener().onCompletion(null);
		shadowOf(video).getOnErrorListener().onError(null, 1, 0);
		assertClosedWith("viewInnerMovieViewCallback()", R.id.game_movie_layout_movie);
		assertFalse(copy.exists());
	}

	/** The host's media store: the picked image's file path in its _data column. */
	public static class Images extends ContentProvider {
		@Override public boolean onCreate() { return true; }
		/**
		 * Returns one row whatever is asked. MatrixCursor.addRow needs a value for every column,
		 * so the query must ask for exactly one column. URI id 42 gives /sdcard/DCIM/42.jpg.
		 */
		@Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor cursor = new MatrixCursor(projection);
			cursor.addRow(new Object[] {"/sdcard/DCIM/" + uri.getLastPathSegment() + ".jpg"});
			return cursor;
		}
		@Override public String getType(Uri uri) { return "image/jpeg"; }
		@Override public Uri insert(Uri uri, ContentValues values) { return null; }
		@Override public int delete(Uri uri, String selection, String[] args) { return 0; }
		@Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
	}

	@Test
	public void mediaFolderHandsBackThePickedPathOrNothing() {
		Robolectric.setupContentProvider(Images.class, "media");
		ShadowActivity shadow = shadowOf(activity);
		assertEquals(0, DeviceBridge.viewMediaFolder());
		assertEquals(-1, DeviceBridge.viewMediaFolder());
		// While the picker is out, the browser layout is shown over the game; it is removed once a
		// result arrives.
		assertNotNull(activity.findViewById(R.id.game_browser_layout_webview));
		Intent pick = shadow.getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// An OK result is resolved through the provider to a file path: last segment 42 becomes
		// /sdcard/DCIM/42.jpg.
		shadow.receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/external/images/media/42")));
		assertEquals("[viewMediaFolderCallback(/sdcard/DCIM/42.jpg)]", calls());
		assertNull(activity.findViewById(R.id.game_browser_layout_webview));

		assertEquals(0, DeviceBridge.viewMediaFolder());
		pick = shadow.getNextStartedActivityForResult().intent;
		// A cancelled pick with no data still calls back, with an empty argument, and removes the
		// layout.
		shadow.receiveResult(pick, Activity.RESULT_CANCELED, null);
		assertEquals("[viewMediaFolderCallback()]", calls());
		assertNull(activity.findViewById(R.id.game_browser_layout_webview));
	}
}
