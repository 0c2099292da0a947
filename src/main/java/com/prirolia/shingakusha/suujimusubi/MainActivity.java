/*
 * Runs a Cocos2d-x game inside an Android activity built on DeviceBridgeActivity. A static block
 * loads the native game library before the class is used, onCreate sets up purchase handling, and
 * onCreateView supplies the GL surface. The exit dialog is held in one field, _alertDialog, which
 * appexit and onDestroy both dismiss if it is still showing. Confirming exit runs
 * AppBridge.appexit and then kills the process.
 */
package com.prirolia.shingakusha.suujimusubi;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.purchase.PurchaseManagerAdapter;
import com.prirolia.waochi.wccsupport.AppBridge;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

public class MainActivity extends DeviceBridgeActivity
{
    static {
        // Loads by library name first; if the linker cannot find it, falls back to the absolute
        // path under the package's lib directory.
        try {
        	System.loadLibrary("cocos2dcpp");
        }
        catch (UnsatisfiedLinkError e){
        	// ライブラリが見つからない場合はファイルパスを直接指定して読み込む
        	LogD("見つからないのでファイルパスを指定して読込む");
        	System.load("/data/data/com.prirolia.shingakusha.suujimusubi/lib/libcocos2dcpp.so");
        }
     }
    
    //========= 管理者ツール ===========================================================================
    public static final boolean DEBUG_KANRI_YES_COSUME_FLAG = true;//実機で管理者ツールが有効になるか無効になるか
    static public final String SKU_DEBUG = "android.test.purchased";//実機でのデバッグに利用可能なものIDだそうです
    
	/**
	 * Implemented in the native cocos2dcpp library, so it is callable only after the static block
	 * has loaded it.
	 */
	public static native void returnCpp(int returnnum);
	
	public static final String PUBLIC_KEY = "";//配布用Google GooglePlay公開鍵 開発者画面（ベンダー画面のアプリ詳細→サービスと API）に表示されているBase64エンコードされたRSA公開鍵

	//---------------------------------------------------------------------------------------------------
	// アプリ共通
	//----------------------------------------------------------------------------------------------------

	AlertDialog _alertDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// These assignments come after super.onCreate, so anything that call does runs before
		// analytics is turned off and before the purchase adapter exists.
		_alertDialog = null;
		GOOGLE_ANALYTICS_ENABLED = false;
		_purchasemanager = new PurchaseManagerAdapter();
	}

	@Override
	public Cocos2dxGLSurfaceView onCreateView() {

		// The config asks for RGB565 color with no alpha, a 16-bit depth buffer and an 8-bit
		// stencil buffer.
		Cocos2dxGLSurfaceView glSurfaceView = new Cocos2dxGLSurfaceView(this);
		// TestCpp should create stencil buffer
		glSurfaceView.setEGLConfigChooser(5, 6, 5, 0, 16, 8);

		return glSurfaceView;
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		return super.dispatchKeyEvent(event);
	}
	
	@Override
	public void showExitAlert() {
		_alertDialog = new AlertDialog.Builder(_activity)
			.setTitle("アプリ終了")
			.setMessage("このアプリケーションを終了しますか")
			.setPositiveButton("終了する", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					appexit();
				}
			})
			.setNegativeButton("キャンセル", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Cancel only drops the reference, because the dialog closes itself when a
					// button is pressed.
					_alertDialog = null;
				}
			})
		.create();
		_alertDialog.show();
	}
	
	
	@Override
	protected void appexit()
	{
		// The isShowing check skips a dialog that has already closed, and clearing the field stops
		// onDestroy from dismissing it a second time.
		if(_alertDialog!=null && _alertDialog.isShowing()){
			LogD("appexit():_alertDialog.dismiss()");
			_alertDialog.dismiss();
			_alertDialog = null;
		}

		//========================= 共通 ================================
		AppBridge.appexit();//App共通機能
		
		// 画面が真っ黒になるのを避けるためプロセスごと強制終了する
		LogD("真っ黒け対応のために強制終了");
		// Killing the process ends it at once, so no code after this line runs and onDestroy may
		// never be called.
		android.os.Process.killProcess(android.os.Process.myPid());
	}
	
	@Override
	public void onDestroy() {
		if(_alertDialog!=null && _alertDialog.isShowing()){
			LogD("onDestroy():_alertDialog.dismiss()");
			_alertDialog.dismiss();
			_alertDialog = null;
		}
		
		super.onDestroy();
	}
}
