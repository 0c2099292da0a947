package com.prirolia.shingakusha.suujimusubi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.KeyEvent;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.purchase.PurchaseManagerAdapter;

import org.cocos2dx.cpp.NativeGame;
import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
	private ActivityController<MainActivity> controller;
	private MainActivity activity;

	@Before
	public void setUp() {
		NativeGame.CALLS.clear();
		controller = Robolectric.buildActivity(MainActivity.class).setup();
		activity = controller.get();
	}

	@Test
	public void startsWithBaseLayerGlViewAndPurchaseManager() {
		assertEquals(activity, DeviceBridgeActivity.getActivity());
		assertNotNull(DeviceBridgeActivity.getLayout());
		assertTrue(activity.getCurrentFocus() instanceof Cocos2dxGLSurfaceView);
		assertTrue(DeviceBridgeActivity.getPurchaseManager() instanceof PurchaseManagerAdapter);
		assertEquals(android.os.Build.MODEL, activity.getModel());
		controller.pause().stop().destroy();
		assertTrue(activity.isDestroyed());
	}

	private AlertDialog pressBack() {
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	@Test
	public void backKeyOpensExitDialogAndCancelKeepsTheActivity() {
		AlertDialog dialog = pressBack();
		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		assertTrue(NativeGame.CALLS.isEmpty());
	}

	@Test
	public void exitButtonRunsAppexit() {
		AlertDialog dialog = pressBack();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertEquals("[appexit()]", NativeGame.CALLS.toString());
	}
}
