/*
 * Opens the text and date input forms through DeviceBridge, works their views by resource id, and
 * checks the callback each form sends back through calls(). The tests also check that only one
 * form opens at a time, that closing a form removes its views, and that each form calls back only
 * once.
 */
package com.prirolia.waochi.lib.devicebridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;

import com.prirolia.waochi.GameTestBase;
import com.prirolia.waochi.R;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;
import org.junit.Test;

public class InputTest extends GameTestBase {
	@Test
	public void textFormHandsBackTheTypedText() {
		// Returns 0 when the form opens; the second argument becomes the hint and the third the
		// initial text.
		assertEquals(0, DeviceBridge.viewInputFormText(7, "名前", "taro", 5));
		EditText text = view(R.id.game_input_text_layout_inputtext);
		assertEquals("taro", text.getText().toString());
		assertEquals("名前", text.getHint().toString());
		// While a form is open, another open is refused with -1.
		assertEquals(-1, DeviceBridge.viewInputFormText(8, "", "", 5));
		// The limit of 5 cuts the typed text to its first five characters.
		text.setText("hanako-san");
		assertEquals("hanak", text.getText().toString());
		view(R.id.game_input_text_layout_btn_ok).performClick();
		// The callback arguments are cancelled=false, the id given when the form opened, and the
		// final text.
		assertEquals("[viewInputFormTextCallback(false,7,hanak)]", calls());
		// Closing the form removes its views and gives focus back to the GL view.
		assertNull(activity.findViewById(R.id.game_input_text_layout_inputtext));
		assertTrue(activity.getCurrentFocus() instanceof Cocos2dxGLSurfaceView);
	}

	@Test
	public void textFormCancelHandsBackEmptyText() {
		activity.getCurrentFocus().setFocusable(false);
		DeviceBridge.viewInputFormText(3, "", "abc", 10);
		view(R.id.game_input_text_layout_btn_cancel).performClick();
		// Cancel reports true with an empty text, not the initial "abc".
		assertEquals("[viewInputFormTextCallback(true,3,)]", calls());
		// Once cancelled, the form counts as closed and a new one can open.
		assertEquals(0, DeviceBridge.viewInputFormText(4, "", "", 10));
	}

	@Test
	public void dateFormHandsBackThePickedDate() {
		// Month "2" appears as DatePicker month 1 because the picker counts months from zero;
		// February 29 of a leap year is kept.
		assertEquals(0, DeviceBridge.viewInputFormDateYmd(5, "2020", "2", "29"));
		DatePicker picker = view(R.id.game_input_date_ymd_layout_datePicker);
		assertEquals(2020, picker.getYear());
		assertEquals(1, picker.getMonth());
		assertEquals(29, picker.getDayOfMonth());
		// A second date form is refused while the first one is open.
		assertEquals(-1, DeviceBridge.viewInputFormDateYmd(6, "2020", "1", "1"));
		picker.updateDate(2024, 11, 31);
		View ok = view(R.id.game_input_date_ymd_layout_btn_ok);
		ok.performClick();
		// The second click must not add another callback.
		ok.performClick();
		// Picker month 11 is reported back as 12.
		assertEquals("[viewInputFormDateYmdCallback(false,5,2024,12,31)]", calls());
		assertNull(activity.findViewById(R.id.game_input_date_ymd_layout_datePicker));
	}

	@Test
	public void dateFormCancelCallsBackOnce() {
		DeviceBridge.viewInputFormDateYmd(9, "1999", "12", "31");
		View cancel = view(R.id.game_input_date_ymd_layout_btn_cancel);
		cancel.performClick();
		cancel.performClick();
		// Cancel reports the date the form was opened with, and only once despite the two clicks.
		assertEquals("[viewInputFormDateYmdCallback(true,9,1999,12,31)]", calls());
	}
}
