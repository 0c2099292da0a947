/*
 * Checks AppBridge's static screen helpers against the test activity and Robolectric's configured
 * display, and DeviceBridge's analytics calls around a second activity's start and stop.
 * Orientation requests are read back from the activity, and size and tablet answers are driven by
 * swapping resource qualifiers. The analytics flag is static, so the test turns it off again at
 * the end.
 */
package com.prirolia.waochi.wccsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;

import com.google.android.gms.analytics.Tracker;
import com.prirolia.shingakusha.suujimusubi.MainActivity;
import com.prirolia.waochi.GameTestBase;
import com.prirolia.waochi.lib.devicebridge.DeviceBridge;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** AppBridge's screen services, and analytics around the activity's start and stop. */
public class AppBridgeTest extends GameTestBase {
	@Test
	public void orientationFollowsTheDirection() {
		// Directions 0 to 4 map to portrait, landscape, landscape, portrait and landscape, and
		// each call answers 0.
		int[] expected = {ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE,
				ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE};
		for (int direction = 0; direction < expected.length; direction++) {
			assertEquals(0, AppBridge.changeOrientation(direction));
			assertEquals(expected[direction], activity.getRequestedOrientation());
		}
		// Direction 3 is set first. An unknown direction such as 7 still answers 0 and leaves the
		// orientation at portrait.
		AppBridge.changeOrientation(3);
		assertEquals(0, AppBridge.changeOrientation(7));
		assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
	}

	@Test
	public void screenSizeAndTablets() {
		// 360 by 640 dp at xhdpi, which is 2 pixels per dp, gives a 720:1280 width:height frame;
		// native orientation 0 for this portrait phone.
		RuntimeEnvironment.setQualifiers("w360dp-h640dp-xhdpi");
		assertEquals("720:1280", AppBridge.getSurfaceFrameSize());
		assertFalse(AppBridge.isTablet());
		assertEquals(0, AppBridge.getDeviceNativeOrientation());
		// Tablet status follows the smaller side: 600dp counts whether it is the width or the
		// height, while 599dp does not, however long the other side is.
		RuntimeEnvironment.setQualifiers("w600dp-h900dp");
		assertTrue(AppBridge.isTablet());
		RuntimeEnvironment.setQualifiers("w900dp-h600dp");
		assertTrue(AppBridge.isTablet());
		RuntimeEnvironment.setQualifiers("w599dp-h1200dp");
		assertFalse(AppBridge.isTablet());
	}

	@Test
	public void analyticsTracksOnlyWhileStartedAndEnabled() {
		// Before any activity has started with analytics on, there is no tracker, and tracking
		// calls are dropped without failing.
		DeviceBridge.trackView("title");
		DeviceBridge.trackEvent("game", "clear", "stage1", 1);
		assertNull(DeviceBridgeActivity.getTracker());

		// The activity is created while the flag is off and started after it is set; start is
		// where the tracker appears.
		ActivityController<MainActivity> second = Robolectric.buildActivity(MainActivity.class).create();
		DeviceBridgeActivity.GOOGLE_ANALYTICS_ENABLED = true;
		second.start();
		Tracker tracker = DeviceBridgeActivity.getTracker();
		assertNotNull(tracker);
		DeviceBridge.trackView("title");
		// The screen name lands on the tracker under the &cd parameter.
		assertEquals("title", tracker.get("&cd"));
		DeviceBridge.trackEvent("game", "clear", "stage1", 1);
		// Stopping drops the tracker. The static flag is reset so later tests start with analytics
		// off.
		second.stop();
		assertNull(DeviceBridgeActivity.getTracker());
		DeviceBridgeActivity.GOOGLE_ANALYTICS_ENABLED = false;
	}
}
