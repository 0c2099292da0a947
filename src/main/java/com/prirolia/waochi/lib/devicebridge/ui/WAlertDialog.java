/*
 * Shows a modal alert with a title, a message and one to three buttons, and reports the pressed
 * button to DeviceBridge on the GL thread as tag 0, 1 or 2. show() stores the texts in a static
 * bean and posts startUI() to the UI thread. The bean also marks the dialog as open, so show()
 * returns -1 until the GL-thread callback has cleared it.
 */
package com.prirolia.waochi.lib.devicebridge.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;

import com.prirolia.waochi.lib.devicebridge.DeviceBridge;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeSubViewAbstract;

public class WAlertDialog extends DeviceBridgeSubViewAbstract 
{
	protected Dialog _dialog;
	/**
	 * Starts at -1 and is set by the pressed button before _endUI() runs.
	 */
	protected int _tag;
	
	private static class DataBean
	{
	    public String title;
	    public String msg;
	    public String btn1;
	    public String btn2;
	    public String btn3;
	};
	private static DataBean _s_Bean = null;

	// 表示中は-1を返す
	public static int show(String title, String msg, String btn1, String btn2, String btn3)
	{
		int ret = -1;
		
		if(_s_Bean != null) return ret;		
		_s_Bean = new DataBean();
		_s_Bean.title = title;
		_s_Bean.msg = msg;
		_s_Bean.btn1 = btn1;    // この順でタグ0,1,2となる
		_s_Bean.btn2 = btn2;
		_s_Bean.btn3 = btn3;

        DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable()
        { @Override public void run()
        {
        	WAlertDialog ui = new WAlertDialog();
        	ui.startUI();
        } });
		
		ret = 0;
		return ret;
	}
	
	@Override
	public void startUI() 
	{
		_tag = -1;
		// Which of btn2 and btn3 are non-empty sets the buttons. With both, positive, neutral and
		// negative carry tags 0, 1 and 2; with only btn2, positive and negative carry tags 0 and
		// 1; otherwise only btn1 is shown. A non-empty btn3 with an empty btn2 is not shown.
		if ((_s_Bean.btn2.equals("") == false)
				&& (_s_Bean.btn3.equals(""))==false)
		{
			_dialog = new AlertDialog.Builder(_activity)
			.setTitle(_s_Bean.title)
			.setMessage(_s_Bean.msg)
			.setPositiveButton(_s_Bean.btn1, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					// _isEnd lets only the first press set the tag and post the callback.
					if(!_isEnd)
					{
						_isEnd = true;
						_tag = 0;
						_endUI();
					}
				}
			})
			.setNeutralButton(_s_Bean.btn2, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if(!_isEnd)
					{
						_isEnd = true;
						_tag = 1;
						_endUI();
					}
				}
			})
			.setNegativeButton(_s_Bean.btn3, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if(!_isEnd)
					{
						_isEnd = true;
						_tag = 2;
						_endUI();
					}
				}
			})
			.create();
		}
		else if (_s_Bean.btn2.equals("") == false)
		{
			_dialog = new AlertDialog.Builder(_activity)
			.setTitle(_s_Bean.title)
			.setMessage(_s_Bean.msg)
			.setPositiveButton(_s_Bean.btn1, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if(!_isEnd)
					{
						_isEnd = true;
						_tag = 0;
						_endUI();
					}
				}
			})
			.setNegativeButton(_s_Bean.btn2, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if(!_isEnd)
					{
						_isEnd = true;
						// In the two-button layout the negative button reports tag 1, not 2.
						_tag = 1;
						_endUI();
					}
				}
			})
			.create();
			
		}
		else
		{
			_dialog = new AlertDialog.Builder(_activity)
			.setTitle(_s_Bean.title)
			.setMessage(_s_Bean.msg)
			.setPositiveButton(_s_Bean.btn1, new DialogInterface.OnClickListener()
			{
				public void onClick(DialogInterface dialog, int which)
				{
					if(!_isEnd)
					{
						_isEnd = true;
						_tag = 0;
						_endUI();
					}
				}
			})			
			.create();
		}
		
		_dialog.setCanceledOnTouchOutside(false);
		// With cancel turned off, Back and outside touches do not close the dialog, so it ends
		// only through a button and the callback gets that button's tag.
		_dialog.setCancelable(false);
		_dialog.show();
	}
	
	protected void _endUI()
	{
		// Runs the callback on the GL thread, then clears the bean so show() accepts a new dialog.
		DeviceBridgeActivity.getActivity().runOnGLThread(new Runnable()
		{ @Override public void run()
		{
			LogD("dialog btn tag:" + Integer.toString(_tag));
			DeviceBridge.showDialogWithTitleCallback(_tag);
			
			_s_Bean = null;
		}});
	}
	
}
