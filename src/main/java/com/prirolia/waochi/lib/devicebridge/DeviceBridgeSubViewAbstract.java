/*
 * Base for sub-screens that show a View over the bridge activity. The constructor takes the static
 * activity instance, so objects must be created after DeviceBridgeActivity.onCreate, and each
 * subclass supplies startUI.
 */
package com.prirolia.waochi.lib.devicebridge;

import android.view.View;
import android.widget.Button;

public abstract class DeviceBridgeSubViewAbstract implements View.OnClickListener {

	//表示するView
	protected View _view;
    //view表示完了フラグ
    protected Boolean _isEnd = false;
    //アクティビティ(継承先)
    protected DeviceBridgeActivity _activity;

    public DeviceBridgeSubViewAbstract(){
    	_activity = DeviceBridgeActivity.getActivity();
    }

    public abstract void startUI();
	
	/*
	 * OnClickListener
	 */
	
	public void onClick(View view){
		if (view instanceof Button) {
		} 
	}
		
	/**
	 * デバッグ用 Log
	 */
    //ログ表示(デバッグ用)
    protected static void LogD(String msg) { 	
		if(DeviceBridgeActivity.DEBUG_LOG) {
			android.util.Log.d("AndroidJavaLog", msg);
		}
	}
	
}
