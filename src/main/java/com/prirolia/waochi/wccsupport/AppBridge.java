/*
 * Static helpers that read and control the display of the activity returned by
 * DeviceBridgeActivity.getActivity(). They request a screen orientation, classify the device as a
 * tablet by its size in dp, report the display size as a string, and read the current rotation.
 * Each query fetches the default display from the window service on every call, so no display
 * state is kept between calls.
 */
package com.prirolia.waochi.wccsupport;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;

public class AppBridge {
	
	/**
	 * Output goes to the "AndroidJavaLog" tag only while DeviceBridgeActivity.DEBUG_LOG is true.
	 */
	private static void LogD(String msg) {
		if(DeviceBridgeActivity.DEBUG_LOG) {
			Log.d("AndroidJavaLog", msg);
		}
	}

	/**
	 * 画面を回転します。
	 * 0, 3: ポートレート
	 * 1, 2, 4: ランドスケープ
	 * @param direction 回転の指定
	 * @return 常に0
	 */
	//画面の回転
	public static int changeOrientation(int direction)
	{
		// Any direction other than 0 to 4 leaves the requested orientation unchanged, yet the
		// method still returns 0.
		switch(direction){
		case 0:
			DeviceBridgeActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 1:
			DeviceBridgeActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 2:
			DeviceBridgeActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		case 3:
			DeviceBridgeActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
			break;
		case 4:
			DeviceBridgeActivity.getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
			break;
		default:
			break;
		}
		
		return 0;
	}
	
	//タブレットの判定
	public static boolean isTablet()
	{
		WindowManager wm = (WindowManager)DeviceBridgeActivity.getActivity().getSystemService(Context.WINDOW_SERVICE);
		Display disp = wm.getDefaultDisplay();
		DisplayMetrics metrics = new DisplayMetrics();
		disp.getMetrics(metrics);
		float density  = metrics.density;
		// Pixels divided by density give dp; e.g. 1080x1920 px at density 3.0 is 360x640 dp, which
		// is not a tablet.
		float dpWidth  = Math.min(disp.getWidth(), disp.getHeight()) / density;
		float dpHeight = Math.max(disp.getWidth(), disp.getHeight()) / density;

		boolean tablet = false;
		// Width is the short side and height the long side in dp, so rotation does not change the
		// answer. Any display of at least 600x900 dp counts as a tablet; e.g. 1200x1920 px at
		// density 2.0 is 600x960 dp.
		if(dpWidth >= 800 && dpHeight >= 1200){
			tablet = true;
		} else if (dpWidth >= 600 && dpHeight >= 900) {
			tablet = true;
		}
		return tablet;
	}
	
	public static String getSurfaceFrameSize()
	{
  	    WindowManager wm = (WindowManager)DeviceBridgeActivity.getActivity().getSystemService(Context.WINDOW_SERVICE);
	    Display disp = wm.getDefaultDisplay();
 
	    DisplayMetrics metrics = new DisplayMetrics();
	    disp.getMetrics(metrics);

	    // Only the Display width and height reach the result, e.g. "1080:1920"; the metrics values
	    // are just logged.
	    String widths = String.valueOf(disp.getWidth());
	    String heights = String.valueOf(disp.getHeight());
	    String widthPixels = String.valueOf(metrics.widthPixels);
	    String heightPixels = String.valueOf(metrics.heightPixels);
	    
	    LogD("-----AppBridge getSurfaceFrameSize()-----");
	    LogD("width:"+widths);
	    LogD("height:"+heights);
	    LogD("widthPixels:"+widthPixels);
	    LogD("heightPixels:"+heightPixels);
	    LogD("density:"+String.valueOf(metrics.density));
	    LogD("scaledDensity:"+String.valueOf(metrics.scaledDensity));
		// デバイスの解像度を返します。
		return widths + ":" + heights;
	}
	
	/**
	 * Implemented in native code, so calling it before that library is loaded throws
	 * UnsatisfiedLinkError.
	 */
	public native static void appexit();
	
	/**
	 * デバイスの画面の回転を取得する
	 * @return 画面の回転
	 */
	public static int getDeviceNativeOrientation()
	{
		// 画面の向きの取得
		WindowManager wm = (WindowManager)DeviceBridgeActivity.getActivity().getSystemService(Context.WINDOW_SERVICE);
	    Display disp = wm.getDefaultDisplay();
	
	    // Returns a rotation from 0 to 3 relative to the device's natural orientation, not the
	    // direction codes that changeOrientation takes.
	    return disp.getOrientation();
	}
}
