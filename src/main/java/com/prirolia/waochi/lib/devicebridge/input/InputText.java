/*
 * Shows a full-screen single-line text entry with OK and Cancel over the activity and returns the
 * string through DeviceBridge. show() stores the request in a static bean, including the view that
 * has focus at that moment, and posts startUI() to the UI thread. startUI() fills the field from
 * the bean. A button press reaches _endUI(), which hides the keyboard, gives focus back, removes
 * the view and posts viewInputFormTextCallback with runOnGLThread. The bean stays set until that
 * callback runs, so only one entry can be open at a time.
 */
package com.prirolia.waochi.lib.devicebridge.input;

import android.content.Context;
import android.graphics.Color;
import android.text.InputFilter;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.prirolia.waochi.R;
import com.prirolia.waochi.lib.devicebridge.DeviceBridge;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeSubViewAbstract;

public class InputText extends DeviceBridgeSubViewAbstract
{
	/**
	 * Pending request; non-null means an entry is open or its callback has not yet run.
	 */
	private static DataBean _s_Bean=null;
	
	private EditText _inputtext;
	private Button _btnCancel;
	private Button _btnOk;
	
	public static int show(final int tag,final String placeholder,final String str,final int maxlength)
	{
		int ret=0;
		
		// A second request while one is pending is refused with -1, and nothing is shown.
		if(_s_Bean!=null)
		{
			ret=-1;
		}
		else
		{
			ret=0;
			_s_Bean=new DataBean();
			_s_Bean.tag=tag;
			_s_Bean.placeholder=placeholder;
			_s_Bean.defaultStr=str;
			_s_Bean.maxlength=maxlength;
			DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run(){InputText ui=new InputText();ui.startUI();}
	            });
		}
		
		return ret;
	}
	
	@Override
	public void startUI()
	{
		LayoutInflater inflater = _activity.getLayoutInflater();
		_view= inflater.inflate(R.layout.game_input_text_layout, null);
		_activity.addContentView(_view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_inputtext=(EditText)_activity.findViewById(R.id.game_input_text_layout_inputtext);
		_btnCancel=(Button)_activity.findViewById(R.id.game_input_text_layout_btn_cancel);
		_btnOk=(Button)_activity.findViewById(R.id.game_input_text_layout_btn_ok);
        _btnCancel.setOnClickListener(this);
        _btnOk.setOnClickListener(this);
        _inputtext.setHint(_s_Bean.placeholder);
        _inputtext.setText(_s_Bean.defaultStr);
        // Typed text is limited to maxlength characters; with 0, nothing can be typed.
        InputFilter[] iFil = new InputFilter[1];
        iFil[0] = new InputFilter.LengthFilter(_s_Bean.maxlength);
        _inputtext.setFilters(iFil);
        _inputtext.setHorizontallyScrolling(true);
        _inputtext.setInputType(InputType.TYPE_CLASS_TEXT);
        _inputtext.setTextColor(Color.BLACK);
        _inputtext.setImeOptions(EditorInfo.IME_ACTION_DONE);
	}
	
	@Override
	public void onClick(View view)
	{
		if(view instanceof Button)
		{
	        // OK returns the field's text, and Cancel returns an empty string.
	        if(view==_btnOk){LogD(""+_inputtext.getText().toString());_endUI(false,_inputtext.getText().toString());}
	        else{LogD("");_endUI(true,"");}
	    }
	}
	
	protected void _endUI(boolean isCancel,String returnStr)
	{
		if(_isEnd==false)
		{
			_isEnd=true;
			InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE); 
			imm.hideSoftInputFromWindow(_inputtext.getWindowToken(), 0);
			// After the keyboard is hidden, the field gets no input type and loses focus. Focus
			// then goes back to the view that had it when show() was called, if there was one.
			_inputtext.setRawInputType(InputType.TYPE_NULL);
			_inputtext.clearFocus();
			if(_s_Bean.currentview!=null)_s_Bean.currentview.requestFocus();
			FrameLayout parent= (FrameLayout) _view.getParent();
	     	parent.removeView(_view);
			final boolean isCancelF=isCancel;
			final String returnStrF=returnStr;
			DeviceBridgeActivity.getActivity().runOnGLThread(new Runnable() {
				@Override
				public void run()
				{
					DeviceBridge.viewInputFormTextCallback(isCancelF,_s_Bean.tag,returnStrF);
					// This is cleared after the callback, which still reads the tag, so a new
					// show() is accepted only from this point on.
					_s_Bean=null;
				}
			});
		}
	}
	
	private static class DataBean
	{
		public int tag=0;
		public String placeholder="";
		public String defaultStr="";
		public int maxlength=0;
		public View currentview=null;
		DataBean()
		{
			// This is captured when show() builds the bean, before the entry view exists, so
			// _endUI() can return focus to it. It may be null.
			currentview=DeviceBridgeActivity.getActivity().getCurrentFocus();
		}
	}
}
