/*
 * Tests MainActivity as GameTestBase starts it: how DeviceBridge is wired at startup, which view
 * has focus, and the purchase manager. They also cover the exit dialog that the back key opens.
 * pressBack sends the key down and up separately and checks that the dialog appears only after the
 * release. The two dialog tests then read the native calls that each button caused through
 * calls().
 */
package com.prirolia.shingakusha.suujimusubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.prirolia.waochi.GameTestBase;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.purchase.PurchaseManagerAdapter;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

public class MainActivityTest extends GameTestBase {
	@Test
	public void startsWithBaseLayerGlViewAndPurchaseManager() {
		assertEquals(activity, DeviceBridgeActivity.getActivity());
		assertEquals(android.R.id.content, DeviceBridgeActivity.getLayout().getId());
		assertTrue(activity.getCurrentFocus() instanceof Cocos2dxGLSurfaceView);
		assertTrue(DeviceBridgeActivity.getPurchaseManager() instanceof PurchaseManagerAdapter);
		assertEquals(android.os.Build.MODEL, activity.getModel());
		// The lifecycle is driven through pause, stop and destroy so that the destroyed state is
		// checked after a complete shutdown.
		controller.pause().stop().destroy();
		assertTrue(activity.isDestroyed());
	}

	private AlertDialog pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The key down alone must not open anything; the dialog belongs to the key release.
		assertNull(ShadowDialog.getLatestDialog());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void backKeyOpensExitDialogAndCancelKeepsTheActivity() {
		AlertDialog dialog = pressBack();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// An empty call list shows that cancelling never reaches the native side.
		assertEquals("[]", calls());
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void exitButtonRunsAppexit() {
		AlertDialog dialog = pressBack();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button is expected to produce exactly one appexit() call and nothing else.
		assertEquals("[appexit()]", calls());
		assertFalse(dialog.isShowing());
	}
}
