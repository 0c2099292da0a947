/*
 * Cocos2d-x activity that keeps static handles to itself, its base FrameLayout, a progress dialog,
 * an analytics tracker and the device model, so other bridge classes can reach them through static
 * getters. onCreate stores the instance, reads the debug flag and finds the base layout; onStart
 * builds the tracker when analytics is enabled and onStop drops it. startIntent and
 * onActivityResult route one pending result to an IntentCallback, and any other result is offered
 * to the purchase manager first. _purchasemanager must be assigned before onResume, onDestroy or
 * any result with no pending intent, because these call it directly.
 */
package com.prirolia.waochi.lib.devicebridge;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;
import com.prirolia.waochi.R;
import com.prirolia.waochi.lib.devicebridge.sound.NoiseManager;
import com.prirolia.waochi.lib.purchase.PurchaseManagerInterface;

import gree.webview.Cocos2dxWebView;

import java.lang.reflect.Field;

import org.cocos2dx.lib.Cocos2dxActivity;

public class DeviceBridgeActivity extends Cocos2dxActivity {

	/**
	 * 設定
	 */

	//デバッグ表示
	public static boolean DEBUG_LOG = false;
	
	//Google Analytics使用
	public static boolean GOOGLE_ANALYTICS_ENABLED = false;
	//Google Analytics Tracking ID
	public static String GOOGLE_ANALYTICS_TRACKINGID = "";
	//Google Analytics AutoActivityTracking 
	public static boolean GOOGLE_ANALYTICS_AUTO_ACTIVITY_TRACKING = true;
	//Google Analytics AutoExceptionTracking
	public static boolean GOOGLE_ANALYTICS_AUTO_EXCEPTION_TRACKING = true;
	//Google Analytics LogLevel
	public static int GOOGLE_ANALYTICS_LOGLEVEL = 0;

	/**
	 * メンバ変数
	 */

	//デバイス種類
	protected static String _model;
	//プログレスダイアログ
	protected static ProgressDialog _progressDialog;
	//自分のインスタンス
	protected static DeviceBridgeActivity _activity;
	//ベースレイヤー
	protected static FrameLayout _baseLayout;

	//GoogleAnalytics Tracker
	protected static Tracker _tracker = null;
	
	//Intent処理中フラグ
	protected boolean _isIntentNow;
	//Intentオブジェクト
	protected Intent _intent;
	//IntentCallback
	protected IntentCallback _intentTarget;

	//PurchaseManager
	public PurchaseManagerInterface _purchasemanager;


	/**
	 * 基本メソッド
	 */

	protected void onCreate(android.os.Bundle savedInstanceState) {

        // Set before super.onCreate so that getActivity() already returns this instance for the
        // rest of setup, including Cocos2dxWebView.setContext below and
        // GoogleAnalytics.getInstance(getActivity()) in onStart.
        _activity = this;

        super.onCreate(savedInstanceState);
        //デバッグログ表示設定
        if(getString(R.string.isDebug).equals("1")){
            // The flag is only ever switched on here: "0" or any other value leaves the static
            // unchanged rather than resetting it to false.
            DEBUG_LOG = true;
        }

        //デバイス情報を取得
        Field[] fs = android.os.Build.class.getDeclaredFields();
        // Looks up Build's static MODEL field by reflection and reads it with get(null); if no
        // such field exists, _model keeps its previous value, which is null on a first launch.
        for (Field f : fs) {
            f.setAccessible(true);
            if (f.getName().equals("MODEL")) {
                try {
                    _model = (String)f.get(null);
                    LogD("MODEL:" + _model);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
        }

        //Cocos2d-xのベースViewからBodyのViewGroupを取得
        View v = new View(this);
        // A throwaway view is added to the content area so its parent can be taken as the base
        // layout, then removed. The cast throws ClassCastException if that parent is not a
        // FrameLayout.
        this.addContentView(v, new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        _baseLayout = (FrameLayout) v.getParent();
        _baseLayout.removeView(v);

        // Clears the intent state so no result counts as pending until startIntent is called.
        _intent = null;
        _isIntentNow = false;
        _intentTarget = null;

        //Set this context to Cocos2dxWebView
        Cocos2dxWebView.setContext(this);
	}

    @Override
    public void onStart() {
        super.onStart();
        //Start Google Analytics
        if(GOOGLE_ANALYTICS_ENABLED) {
            // A new tracker is built on every onStart from the static settings, so those settings
            // must be set before the activity starts.
            GoogleAnalytics ga = GoogleAnalytics.getInstance(getActivity());
            ga.getLogger().setLogLevel(GOOGLE_ANALYTICS_LOGLEVEL);
            _tracker = ga.newTracker(GOOGLE_ANALYTICS_TRACKINGID);
            _tracker.enableAutoActivityTracking(GOOGLE_ANALYTICS_AUTO_ACTIVITY_TRACKING);
            _tracker.enableExceptionReporting(GOOGLE_ANALYTICS_AUTO_EXCEPTION_TRACKING);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        //End Google Analytics
        if(GOOGLE_ANALYTICS_ENABLED) {
            // After this, getTracker() returns null until the next onStart, so callers must handle
            // null.
            _tracker = null;
        }
    }

	/**
	 * Empty here; the exit dialog's positive button calls it, so quitting depends on whatever
	 * overrides it.
	 */
	protected void appexit(){ 
	}

	//プログレス表示
	public void viewIndicator() {
		viewIndicator("","");
	}

	/**
	 * Any dialog already showing is dismissed first, so at most one exists at a time. It cannot be
	 * cancelled by the user and stays up until hideIndicator or another viewIndicator call.
	 */
	public void viewIndicator(String title,String msg) {

		//表示中のプログレスダイアログがあれば閉じる
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}

		_progressDialog = new ProgressDialog(this);
		_progressDialog.setCancelable(false);
		_progressDialog.setTitle(title);
		_progressDialog.setMessage(msg);
		_progressDialog.setIndeterminate(false);
		_progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		_progressDialog.show();

	}

	//プログレス非表示
	public void hideIndicator() {
		// Does nothing when no dialog is showing, so it can be called repeatedly, as onDestroy
		// does.
		if (_progressDialog != null) {
			_progressDialog.dismiss();
			_progressDialog = null;
		}
	}

	protected void onPause() {
        super.onPause();
        // サウンド一時停止
        NoiseManager.sharedEngine();
        NoiseManager.recordPause(true);
    }

    protected void onResume() {
        // Each resume also restarts sound and starts a user-id request on _purchasemanager, which
        // must therefore be set before the first resume.
        super.onResume();
        // サウンド再開
        NoiseManager.sharedEngine();
        NoiseManager.recordPause(false);
        // ユーザーID取得リクエスト開始
        this._purchasemanager.initiateGetUserIdRequest();
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent e) {
    	LogD("dispatchKeyEvent KeyCode:"+e.getKeyCode());
        boolean ret = false;
        // Back key: ACTION_DOWN is swallowed, ACTION_UP opens the exit dialog, and both return
        // false without reaching super; any other action on Back, and every other key, goes to
        // super.
        switch (e.getKeyCode()) {
	        case KeyEvent.KEYCODE_BACK:
	        	if (e.getAction() == KeyEvent.ACTION_DOWN) {
	        		ret = false;
	        	} else if (e.getAction() == KeyEvent.ACTION_UP) {
	    			showExitAlert();
	    			ret = false;
	    		} else {
	    			ret = super.dispatchKeyEvent(e);
	    		}
	    		break;
	        default:
	        	ret = super.dispatchKeyEvent(e);
	     }
        return ret;
    }

    public String getClientVersion(){
        // Returns "" when the package lookup fails; otherwise it returns the manifest's
        // versionName.
        String clientver = "";
        try {
            PackageInfo packageInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), PackageManager.GET_META_DATA);
            clientver = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return clientver;
    }

    protected void showExitAlert() {
		// The dialog is built on the static _activity rather than this. Cancel has an empty
		// listener, so the button only closes the dialog.
		AlertDialog dialog = new AlertDialog.Builder(_activity)
			.setTitle("アプリ終了")
			.setMessage("このアプリケーションを終了しますか")
			.setPositiveButton("終了する", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
					appexit();
				}
			})
	.setNegativeButton("キャンセル", new DialogInterface.OnClickListener(){
				@Override
				public void onClick(DialogInterface dialog, int which) {
				}
			})
			 .create();
		dialog.show();
	}

	/*
	 * Intent
	 */

	public void startIntent(final IntentCallback intentTarget,final Intent intent,final int requestCode){
		// Only one request is tracked at a time. A second call replaces the pending callback. It is
		// marked pending only once the activity has started.
		_intent = intent;
		_intentTarget = intentTarget;
		_activity.startActivityForResult(_intent,requestCode);
		// onActivityResult checks this flag to decide whether the result belongs to the stored
		// callback.
		_isIntentNow = true;
	}

	/*
	 * IntentCallback
	 */

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		LogD("onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// While a request is pending, every result goes to the stored callback, whatever its
		// requestCode. Otherwise the purchase manager gets the first chance, and super runs only
		// when it reports the result as unhandled.
		if(_isIntentNow) {
            super.onActivityResult(requestCode, resultCode, data);

            //インテントコールバック呼び出し
            _intent = null;
            // State is cleared before the callback runs, and the target is cleared after it. A
            // null callback passed to startIntent would throw here.
            _isIntentNow = false;
            _intentTarget.onActivityResultCallback(requestCode, resultCode, data);
            _intentTarget = null;
        } else {
             //IABUtilHelper
            if (!_purchasemanager.handleActivityResult(requestCode, resultCode, data)) {
                super.onActivityResult(requestCode, resultCode, data);
            }else{
                LogD("onActivityResult handled by IABUtil.");
            }
        }
	}

	/*
	 * static
	 */

	//Tracker取得
	public static Tracker getTracker(){
		// Null when analytics is disabled, before the first onStart, and after onStop.
		return _tracker;
	}

	//自身のインスタンス取得
	public static DeviceBridgeActivity getActivity() {
		return _activity;
	}

	//ベースレイヤー
	public static FrameLayout getLayout() {
		return _baseLayout;
	}

	//デバイス機種を取得
	public String getModel() {
		// Null when the MODEL lookup in onCreate found nothing.
		return _model;
	}

	/*
	 * デバッグ用 Log
	 */

	//ログ表示(デバッグ用)
	protected static void LogD(String msg) {
		// DEBUG_LOG is static and is enabled from the isDebug resource in onCreate.
		if(DEBUG_LOG) {
			android.util.Log.d("AndroidJavaLog", msg);
		}
	}

	/**
	 * PurchaseManager取得
	 */
	public static PurchaseManagerInterface getPurchaseManager(){
		// Throws NullPointerException if no activity has been created yet.
		return _activity._purchasemanager;
	}

	/**
	 * onDestroy
	 */
	public void onDestroy() {
		// The purchase manager is released first, then any progress dialog is dismissed, and only
		// then does the base class tear down.
		_purchasemanager.onDestroy();
		hideIndicator();
		super.onDestroy();
	}

}
