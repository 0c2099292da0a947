/*
 * Shows a full-screen year/month/day picker over the activity and returns the chosen date through
 * DeviceBridge. show() stores the request in a static bean and posts startUI() to the UI thread.
 * startUI() builds the picker from the bean's strings. A button press passes the picker's values
 * to _endUI(), which removes the view and posts viewInputFormDateYmdCallback with runOnGLThread.
 * The bean stays set until that callback has run, so only one picker can be open at a time.
 */
package com.prirolia.waochi.lib.devicebridge.input;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.FrameLayout;

import com.prirolia.waochi.R;
import com.prirolia.waochi.lib.devicebridge.DeviceBridge;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeSubViewAbstract;

public class InputDateYmd extends DeviceBridgeSubViewAbstract implements DatePicker.OnDateChangedListener
{
	/**
	 * Pending request; non-null means a picker is open or its callback has not yet run.
	 */
	private static DataBean _s_Bean=null;
	
	private DatePicker _datepicker;
	private Button _btnCancel;
	private Button _btnOk;

	public static int show(final int tag,final String yyyy,final String mm,final String dd)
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
			_s_Bean.defaultY=yyyy;
			_s_Bean.defaultM=mm;
			_s_Bean.defaultD=dd;
			DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable() {
	            @Override
	            public void run(){InputDateYmd ui=new InputDateYmd();ui.startUI();}
	            });
		}
		
		return ret;
	}
	
	@Override
	public void startUI()
	{
		LayoutInflater inflater = _activity.getLayoutInflater();
		_view= inflater.inflate(R.layout.game_input_date_ymd_layout, null);
		_activity.addContentView(_view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		_datepicker=(DatePicker)_activity.findViewById(R.id.game_input_date_ymd_layout_datePicker);
		_btnCancel=(Button)_activity.findViewById(R.id.game_input_date_ymd_layout_btn_cancel);
		_btnOk=(Button)_activity.findViewById(R.id.game_input_date_ymd_layout_btn_ok);
		_btnCancel.setOnClickListener(this);
		_btnOk.setOnClickListener(this);
		// Each string must parse as an integer or parseInt throws. The month is 1-based here but
		// 0-based in DatePicker, so "12" becomes 11.
		_datepicker.init(Integer.parseInt(_s_Bean.defaultY),Integer.parseInt(_s_Bean.defaultM)-1, Integer.parseInt(_s_Bean.defaultD), this);
	}
	
	@Override
	public void onClick(View view)
	{
		if(view instanceof Button)
		{
	        // Both buttons send the picker's current date, with the month turned back to 1-based
	        // (month 11 becomes "12"); only the isCancel flag differs.
	        if(view==_btnOk){LogD("");String yyyy=String.format("%d",_datepicker.getYear());String mm=String.format("%d",_datepicker.getMonth()+1);String dd=String.format("%d",_datepicker.getDayOfMonth());_endUI(false,yyyy,mm,dd);}
	        else{LogD("");String yyyy=String.format("%d",_datepicker.getYear());String mm=String.format("%d",_datepicker.getMonth()+1);String dd=String.format("%d",_datepicker.getDayOfMonth());_endUI(true,yyyy,mm,dd);}
	    }
	}
	
	@Override
	public void onDateChanged(DatePicker view,int year,int monthOfYear,int dayOfMonth){}
	
	protected void _endUI(boolean isCancel,String yyyy, String mm, String dd)
	{
		// _isEnd makes repeated clicks end the UI only once.
		if(_isEnd==false)
		{
			_isEnd=true;
			InputMethodManager imm = (InputMethodManager)_activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_datepicker.getWindowToken(), 0); 
			_datepicker.clearFocus();
			FrameLayout parent= (FrameLayout) _view.getParent();
			parent.removeView(_view);
			final boolean isCancelF=isCancel;
			final String yyyyF=yyyy;
			final String mmF=mm;
			final String ddF=dd;
			DeviceBridgeActivity.getActivity().runOnGLThread(new Runnable() {
				@Override
				public void run()
				{
					DeviceBridge.viewInputFormDateYmdCallback(isCancelF,_s_Bean.tag,yyyyF,mmF,ddF);
					// This is cleared after the callback because the callback still reads the tag,
					// so a new show() is accepted only from this point on.
					_s_Bean=null;
				}
			});
		}
	}
	
	private static class DataBean
	{
		public int tag=0;
		public String defaultY;
		public String defaultM;
		public String defaultD;
	}
}
