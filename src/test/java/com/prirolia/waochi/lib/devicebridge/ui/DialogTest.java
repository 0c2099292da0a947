/*
 * Runs DeviceBridge's toast, the button dialog, queued alerts and the progress indicator under
 * Robolectric. The shadows report what is shown, and calls() reports which button index reached
 * the native side. Queued alerts only advance after idle() runs the looper.
 */
package com.prirolia.waochi.lib.devicebridge.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.view.View;

import com.prirolia.waochi.GameTestBase;
import com.prirolia.waochi.lib.devicebridge.DeviceBridge;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Toast, dialogs, queued alerts and the progress indicator. */
public class DialogTest extends GameTestBase {
	@Test
	public void toastShowsTheMessage() {
		DeviceBridge.showMessage("保存しました");
		assertEquals("保存しました", ShadowToast.getTextOfLatestToast());
	}

	private AlertDialog showDialog(String button2, String button3) {
		// The first call returns 0; a second call while that dialog is showing is refused with -1
		// and does not replace it.
		assertEquals(0, DeviceBridge.showDialogWithTitle("確認", "よろしいですか", "はい", button2, button3));
		assertEquals(-1, DeviceBridge.showDialogWithTitle("確認", "", "はい", "", ""));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertFalse(dialog.getButton(DialogInterface.BUTTON_POSITIVE).getVisibility() == View.GONE);
		return dialog;
	}

	@Test
	public void dialogHandsBackTheTappedButtonsIndex() {
		AlertDialog one = showDialog("", "");
		// Empty labels hide the negative and neutral buttons.
		assertEquals(View.GONE, one.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		assertEquals(View.GONE, one.getButton(DialogInterface.BUTTON_NEUTRAL).getVisibility());
		one.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The positive button reports index 0 and closes the dialog.
		assertEquals("[showDialogWithTitleCallback(0)]", calls());
		assertFalse(one.isShowing());

		AlertDialog two = showDialog("いいえ", "");
		assertEquals("いいえ", two.getButton(DialogInterface.BUTTON_NEGATIVE).getText());
		two.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// With two buttons, the negative one reports index 1.
		assertEquals("[showDialogWithTitleCallback(1)]", calls());

		// With three buttons, the second label goes on the neutral button and the third on the
		// negative button, which reports index 2; the neutral button then reports 1.
		AlertDialog three = showDialog("あとで", "いいえ");
		assertEquals("あとで", three.getButton(DialogInterface.BUTTON_NEUTRAL).getText());
		three.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// The dialog has already closed, so the positive click adds no second callback.
		three.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertEquals("[showDialogWithTitleCallback(2)]", calls());
		showDialog("あとで", "いいえ").getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
		assertEquals("[showDialogWithTitleCallback(1)]", calls());
	}

	@Test
	public void queuedAlertsShowOneAfterAnother() {
		for (String message : new String[] {"1件目", "2件目", "3件目"}) {
			// Each call returns 0 even while an earlier alert is showing; later ones wait in a
			// queue.
			assertEquals(0, DeviceBridge.showDialogRenzoku("お知らせ", message));
		}
		AlertDialog first = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("1件目", shadowMessage(first));
		first.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		AlertDialog second = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("2件目", shadowMessage(second));
		// Cancelling advances the queue just as the button does.
		second.cancel();
		idle();
		AlertDialog third = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("3件目", shadowMessage(third));
		third.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		// Once the queue is empty, no further dialog appears.
		assertEquals(third, ShadowAlertDialog.getLatestAlertDialog());
		assertFalse(third.isShowing());
		// With nothing queued, a new alert shows at once without idle().
		DeviceBridge.showDialogRenzoku("お知らせ", "4件目");
		assertEquals("4件目", shadowMessage(ShadowAlertDialog.getLatestAlertDialog()));
	}

	private static String shadowMessage(AlertDialog dialog) {
		assertTrue(dialog.isShowing());
		return org.robolectric.Shadows.shadowOf(dialog).getMessage().toString();
	}

	@Test
	public void indicatorShowsUntilDisabled() {
		DeviceBridge.enableIndicator();
		ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		assertTrue(progress.isShowing());
		// A second enable closes the first indicator and opens a new one.
		DeviceBridge.enableIndicator();
		assertFalse(progress.isShowing());
		progress = (ProgressDialog) ShadowDialog.getLatestDialog();
		DeviceBridge.disableIndicator();
		assertFalse(progress.isShowing());
		// Disabling again with nothing showing must not throw.
		DeviceBridge.disableIndicator();
	}
}
