/*
 * Exposes Android device services to native code as static methods: dialogs and input forms,
 * toasts, intents, sound length, vibration, media scans, image resizing, file and directory
 * helpers, HTTP requests, analytics and device queries. Each platform call goes through the single
 * activity returned by DeviceBridgeActivity.getActivity(), and window and view changes are posted
 * to the UI thread with runOnUiThread. The native methods declared here run the other way:
 * callbacks that carry form and dialog results, and path and preference functions implemented in
 * native code. The only state the class keeps is the cached display rotation. The HTTP helpers
 * report their outcome as one colon-separated status string.
 */
package com.prirolia.waochi.lib.devicebridge;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Vibrator;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.prirolia.waochi.lib.devicebridge.http.HttpMultipartRequest;
import com.prirolia.waochi.lib.devicebridge.http.HttpRequest;
import com.prirolia.waochi.lib.devicebridge.input.InputDateYmd;
import com.prirolia.waochi.lib.devicebridge.input.InputText;
import com.prirolia.waochi.lib.devicebridge.ui.Browser;
import com.prirolia.waochi.lib.devicebridge.ui.Mail;
import com.prirolia.waochi.lib.devicebridge.ui.MediaFolder;
import com.prirolia.waochi.lib.devicebridge.ui.Movie;
import com.prirolia.waochi.lib.devicebridge.ui.WAlertDialog;
import com.prirolia.waochi.lib.devicebridge.ui.WAlertRenzoku;
import com.prirolia.waochi.lib.util.FileUtil;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class DeviceBridge {
	
	/**
	 * Cached display rotation, where -1 means not read yet. getNaturalOrientation fills it on its
	 * first call and nothing resets it, so every later call returns the rotation seen at that
	 * first call, even after the device turns.
	 */
	private static int defrotation = -1;
	
	
	//ログを出力
	private static void LogD(String msg){
		// Messages are dropped entirely unless DeviceBridgeActivity.DEBUG_LOG is true, so the many
		// LogD calls below cost only string building in release.
		if(DeviceBridgeActivity.DEBUG_LOG){
			Log.d("AndroidJavaLog", msg);
		}
	}
	

	//簡易入力フォーム
	public static int viewInputFormText(int tag, String title, String value, int maxlength) {
		// Returns InputText.show's result unchanged; the entered text is delivered separately
		// through the native callback declared below.
		return InputText.show(tag, title, value, maxlength);
	}
	public static native void viewInputFormTextCallback( boolean success, int tag, String str);
	
	//簡易日付入力フォーム
	public static int viewInputFormDateYmd(int tag, String yy, String mm, String dd) {
		return InputDateYmd.show(tag, yy, mm, dd);
	
	}
	public static native void viewInputFormDateYmdCallback( boolean success, int tag, String yy, String mm, String dd );
	

	//インナーブラウザ
	public static int viewInnerWebView( String url ) {
		return Browser.show(url);
	}
	public static native void viewInnerWebViewCallback();
	
	//インナームービー
	public static int viewInnerMovieView( String url ) {
		return Movie.show(url);
	}
	public static native void viewInnerMovieViewCallback();

	//インナーメール
	public static int viewInnerMailView( String url, String title, String body, String file ) {
		return Mail.show(url, title, body, file);
	}
	public static native void viewInnerMailViewCallback();
	
	//メディアフォルダー
	public static int viewMediaFolder() {
		return MediaFolder.show();
	}
	public static native void viewMediaFolderCallback(String str);
	
	
	
	
	//トースト（メッセージ出力）
	public static void showMessage(String msg) {
		// Copied to a final local so the anonymous Runnable is allowed to capture it.
		final String msgF = msg;
		// Toasts must be created on the UI thread. runOnUiThread runs the Runnable at once when
		// already on that thread, and otherwise queues it, so this method can return before the
		// toast appears.
		DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				Toast.makeText(DeviceBridgeActivity.getActivity(),	msgF, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	//アラートダイアログ
	public static int showDialogWithTitle(String title, String message,
			String button1, String button2, String button3) {
		return WAlertDialog.show(title, message, button1, button2, button3);
	}
	public static native void showDialogWithTitleCallback( int retval);
	
	//メッセージダイアログ
	public static int showDialogRenzoku(String title, String message) {
		return WAlertRenzoku.show(title, message);
	}
	

	//インジケータ待ち受け(Android)
	public static void enableIndicator() {
		// The indicator is shown and hidden by the activity itself; both are posted to the UI
		// thread because they change views.
		DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				DeviceBridgeActivity.getActivity().viewIndicator();
			}
		});
	}
	public static void disableIndicator() {
		DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				DeviceBridgeActivity.getActivity().hideIndicator();
			}
		});
	}
	
	
	//urlオープン
	public static void openURL(String file_str) {
		// The string is parsed as-is into a URI and handed to whichever app handles ACTION_VIEW
		// for it, from the calling thread.
		Uri uri = Uri.parse(file_str);
		Intent i = new Intent(Intent.ACTION_VIEW, uri);
		DeviceBridgeActivity.getActivity().startActivity(i);
		
	}
	
	//android独自のurlオープン。指定アプリのActivityを呼ぶ
	public static boolean openURI(String listStr, String packageStr, String valueStr){
		final String appStrF = listStr;
		final String packageStrF = packageStr;
		final String valueStrF = valueStr;
		// canOpenURI checks only that packageStr is installed; its first argument is not used, so
		// a true result does not prove the class named below exists.
		if(canOpenURI(appStrF,packageStrF)){
			DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Intent i = new Intent(Intent.ACTION_VIEW);
					i.putExtra("param", valueStrF);
					// The target class is the package name with listStr appended, e.g. package
					// "pkg.app" and listStr ".Main" give "pkg.app.Main"; valueStr travels as the
					// "param" extra.
					i.setClassName(packageStrF, packageStrF+appStrF);
					DeviceBridgeActivity.getActivity().startActivity(i); 
				}
				
			});
			// True means the launch was posted to the UI thread, not that the activity has
			// started.
			return true;
		}else{
			return false;
		}
	}
	
	//指定アプリを呼び出しできるか
	public static boolean canOpenURI(String listStr, String packageStr){
		boolean ret;
		PackageManager packageManager = DeviceBridgeActivity.getActivity().getPackageManager();
		try {
			// getApplicationInfo throws NameNotFoundException for a package that is not installed,
			// and that exception is what produces false.
			packageManager.getApplicationInfo(packageStr, 0);
			ret = true;
			LogD("canOpenURI"+packageStr+" is found");
		}catch (PackageManager.NameNotFoundException e) {
			ret = false;
			LogD("canOpenURI"+packageStr+" is not found");
		}
		return ret;
	}
	
	//サウンドデータの時間を取得 (Android)
	public static int getSoundTime(String filePath) {
		// Stays -1 when any of the three caught exceptions occurs, so -1 is the failure value for
		// callers.
		int duration = -1;
		AssetFileDescriptor afd;
		MediaPlayer mp = new MediaPlayer();
		try {
			// A leading "/" marks an absolute filesystem path; anything else is opened from the
			// APK assets through the asset manager.
			if(filePath.substring(0,1).equals("/")){
				mp.setDataSource(filePath);
			}else{
				afd = DeviceBridgeActivity.getActivity().getAssets().openFd(filePath);
				// The offset and length are needed because an asset is a slice of the APK file
				// rather than a file of its own.
				mp.setDataSource(afd.getFileDescriptor(),afd.getStartOffset(), afd.getLength());
				afd.close();
			}
			// prepare() is synchronous, so getDuration, in milliseconds, is valid right after it
			// returns.
			mp.prepare();
			duration = mp.getDuration();
			mp.stop();
		} catch (IllegalArgumentException ex) {
			ex.printStackTrace();
			LogD("error 1 DeviceBridge::getSoundTime " + filePath);
		} catch (IllegalStateException ex) {
			ex.printStackTrace();
			LogD("error 2 DeviceBridge::getSoundTime " + filePath);
		} catch (IOException ex) {
			ex.printStackTrace();
			LogD("error 3 DeviceBridge::getSoundTime " + filePath);
		} finally {
			// Releasing in finally frees the player on both the success and the error paths.
			mp.release();
		}
		return duration;
	}
	
	
	//バイブレーション(Android)
	public static int shortVibrate() {
		LogD("shortVibrate!");
		Vibrator vib = (Vibrator) DeviceBridgeActivity.getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		// Cancelling first stops any vibration in progress so a new 500 ms pulse starts cleanly
		// instead of overlapping. The method always returns 0.
		vib.cancel();
		vib.vibrate(500);
		return 0;
	}
	
	//メディアスキャン(Android)
	public static int callMediaScan( String path, String mime )
	{
		File file = new File(path);
		// Directories and missing paths are only logged; the return value is 0 in both branches,
		// so callers cannot tell whether a scan was started.
		if (!file.isFile()) {
			LogD("callMediaScan file.isFile() failed path:"+path);
		}else{
			LogD("callMediaScan start path:"+path);
			// scanFile is asynchronous and the listener only logs, so this returns before the scan
			// has finished.
			MediaScannerConnection.scanFile(DeviceBridgeActivity.getActivity(),
					new String[] { file.getPath() }, 
					new String[] { mime },
					new MediaScannerConnection.OnScanCompletedListener(){   
						public void onScanCompleted(String path, Uri uri) {    
							LogD("callMediaScan OnScanCompletedListener completed:"+path);
						}
					});
		}
		return 0;
	}
	
	//バージョンネーム取得
	public static String getVersionName(){
		// Stays empty if the package lookup throws, so callers get "" rather than null on failure.
		String s = "";
		try {
			String packegeName = DeviceBridgeActivity.getActivity().getPackageName();
			PackageInfo packageInfo = DeviceBridgeActivity.getActivity().getPackageManager().getPackageInfo(packegeName, PackageManager.GET_META_DATA);
			s = packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return s;
	}

	//UUID取得(Android)
	public static String getUUID(){
		// A new random UUID on every call; it does not identify the device across calls.
		return UUID.randomUUID().toString();
		
	}
	
	//OSバージョン取得(Android)
	public static String getOSVer(){
		return android.os.Build.VERSION.RELEASE;
	}
	
	//デバイス名(Android)
	public static String getDeviceName(){
		return DeviceBridgeActivity.getActivity().getModel();
	}
	
	//プラットホーム取得(Android)
	public static String getPlatform(){
		// Spaces are removed before URL-encoding, e.g. "Ab Cd" becomes "AbCd"; this one-argument
		// encode uses the platform default charset.
		return URLEncoder.encode(Build.MANUFACTURER.replace(" ", ""));
	}
	
	//フルスクリーン制御(Android)
	public static void showStatusBar() {
		DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				// Clearing FLAG_FULLSCREEN brings the status bar back; setting it below hides it.
				// Window flags are changed on the UI thread.
				DeviceBridgeActivity.getActivity().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		});
	}
	public static void hideStatusBar() {
		DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable() {
			public void run() {
				DeviceBridgeActivity.getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
			}
		});
	}
	
    
    //ディレクトリごと削除
    public static boolean deleteFile(File f) {
        // Recursive delete: children go before their directory because File.delete fails on a
        // non-empty directory. The first failed child stops the walk and returns false, leaving
        // the remaining entries in place. A missing path also returns false.
        boolean ret = false;
        try {
			if (!f.exists()) {
			    return false;
			}
			if (f.isDirectory()) {
			    File[] fs = f.listFiles();
			    for (int i = 0; i < fs.length; i++) {
				    ret = deleteFile(fs[i]);
				    if (!ret) {
				    	return false;
				    }
			    }
			}
		} catch (NullPointerException e) {
			return false;
		}
		return f.delete();
    }
	
	
 	//正規表現チェック
	public static boolean regexCheck( String reg, String str ){
		// The pattern is compiled on every call, and matches() requires the whole string to match,
		// e.g. "[0-9]+" accepts "123" but not "a123". An invalid pattern throws
		// PatternSyntaxException to the caller.
		Pattern p = Pattern.compile(reg);
		Matcher m = p.matcher(str);	
		return m.matches();
	}
	
	
	//メモリ内でのリサイズ
	public static boolean imageResize( String path, String dst, int twidth, int theight ){
		int ofsx=0, ofsy=0;
		
		//画像読み込み
		Bitmap rawImage = BitmapFactory.decodeFile(path);
		if(rawImage == null) return false;
		float imgw = rawImage.getWidth();
		float imgh = rawImage.getHeight();
		// imgw and imgh are floats, so this is float division; e.g. a 1000x500 source into a
		// 200x200 target gives scaleX 0.2 and scaleY 0.4.
		float scaleX = twidth/imgw;
		float scaleY = theight/imgh;
		float scale =0;
		float w, h;
		
		//アスペクト比整形（小さい方の倍率で収め、余白分を中央寄せ）
		if(scaleX>scaleY){
			scale = scaleY;
			w = imgw*scaleY;
			h = imgh*scaleY;
			ofsx = (int)((twidth-w)/2);
			ofsy = 0;
		}else{
			scale = scaleX;
			w = imgw*scaleX;
			h = imgh*scaleX;
			ofsx = 0;
			ofsy = (int)((theight-h)/2);
		}
		LogD( "size imgw:"+Float.toString(imgw)+" imgh:"+Float.toString(imgh) +" ofsx:"+Integer.toString(ofsx)+" ofsy:"+Integer.toString(ofsy)+" w:"+Float.toString(w)+ " h:"+Float.toString(h) +" twidth:"+Integer.toString(twidth)+" theight:"+Integer.toString(theight)+" scale:"+Float.toString(scale));
		
		
		Matrix matrix = new Matrix();
		// createBitmap sizes its output to the scaled bounds and places them at the origin, so the
		// placement on the target comes from the drawBitmap offsets below.
		matrix.postScale(scale, scale, ofsx, ofsy);		
		Bitmap resizedImage = Bitmap.createBitmap(rawImage, 0, 0, (int)imgw, (int)imgh, matrix, true);
		
		// The target is exactly twidth x theight; the margin bands left by centring keep the new
		// bitmap's initial pixels.
		Bitmap resizedImage2 = Bitmap.createBitmap(twidth, theight, Bitmap.Config.ARGB_8888);
		Canvas c = new Canvas(resizedImage2);
		c.drawBitmap(resizedImage, ofsx, ofsy, null);
		c.save();
		
		// formatの指定
	    Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
	    
	    // The format follows the source path's extension, not dst's. Only "png" or "PNG" selects
	    // PNG; "Png", any other extension, or a path with no dot (lastIndexOf gives -1, so
	    // substring(0) is the whole path) selects JPEG.
	    int point = path.lastIndexOf(".");
	    String ext = path.substring(point+1);
		LogD("ext:" + ext);
	    
	    if(ext.equals("png") || ext.equals("PNG")){
	    	LogD("format png");
	        format = Bitmap.CompressFormat.PNG;
	    }else{
	    	LogD("format jpg");
	    }
	    
	    // 圧縮する
	    ByteArrayOutputStream os = new ByteArrayOutputStream();
	    // Quality 100 is the maximum for JPEG; PNG is lossless and ignores the quality value.
	    resizedImage2.compress(format, 100, os);
		
		
		//writeするファイルを生成
		int BUFFER_SIZE = 4096;
		BufferedOutputStream output = null;
		BufferedInputStream input = null;
		try{
			
			//input用のデータ作成
			byte[] resizedData = os.toByteArray();
		    os.flush();
		    os.close();
		    
			// The compressed bytes in memory are copied to dst in 4096-byte chunks, replacing any
			// existing file.
			input = new BufferedInputStream(new ByteArrayInputStream(resizedData), BUFFER_SIZE);
			output = new BufferedOutputStream(new FileOutputStream(new File(dst)));
			int size = 0;
			byte buf[] = new byte[BUFFER_SIZE];
			
			while ((size = input.read(buf)) != -1) {
				output.write(buf, 0, size);
			}
			output.flush();
			LogD("resize:"+ dst);
		}catch(FileNotFoundException e) {
			e.printStackTrace();
			return false;
		}catch (IOException e) {
			e.printStackTrace();
			return false;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}finally{
			// A failed close also returns false, even after the data was written and flushed.
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
			if (output != null) {
				try {
					output.close();
				} catch (IOException e) {
					e.printStackTrace();
					return false;
				}
			}
		}
		
		return true;
		
	    
		
	}
	
	//文字数の取得
	public static int mbStrLen( String str ){
		// Counts UTF-16 code units, so a character outside the Basic Multilingual Plane counts as
		// 2.
		return str.length();
	}
	
	//部分文字列の取得
	public static String mbSubStr( String str, int ofs, int len ){
		// ofs and len are in UTF-16 units; ofs+len past the end, or a negative value, throws
		// StringIndexOutOfBoundsException.
		return str.substring(ofs, ofs+len);
	}
	

	
	//Documentディレクトリパスの取得 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public static native String getDocumentDirectoryPath();

	//ファイルディレクトリパスの取得（ユーザーID別） ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public static String getFilesDir() {
		
		// With a current user, a per-user subdirectory is appended and created on each call, e.g.
		// ".../files/u1"; with a null user the base files directory is returned. mkdir's result is
		// not checked.
		String userId = DeviceBridgeActivity.getPurchaseManager().getCurrentUserId();
		String filedir =  DeviceBridgeActivity.getActivity().getFilesDir().getPath();
		if(userId != null){
			filedir += "/"+userId;
			mkdir( filedir );
		}
		return filedir;
	}

	//外部ファイルディレクトリパスの取得 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public static String getExternalFilesDir() {
		// getExternalFilesDir returns null when shared storage is unavailable, and that null is
		// passed on to the caller.
		File filesdir =  DeviceBridgeActivity.getActivity().getExternalFilesDir(null);
		if(filesdir != null){
			return filesdir.getPath();
		}else{
			return null;
		}
		
	}
		
	//Downloadのキャッシュディレクトリパスの取得 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public static native String getDownloadCacheDirPath();

	//Downloadのキャッシュファイル名の取得 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public static native String getDownloadCacheFileName();

	//Downloadのキャッシュ拡張子なしファイル名の取得 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public static native String getDownloadCacheFileNameWithoutExt();
		
	//TemporaryDirectoryの取得 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public static native String getTemporaryDirectoryPath();
		
	//CachesDirectoryパスの取得 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public static native String getCachesDirectoryPath();
		
	//PreferencePanesDirectoryパスの取得 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public static native String getPreferencePanesDirectoryPath();
		
	//ファイルがあるか
	public static boolean isFileExists( String filename ){
		return new File(filename).exists();
	}
	
	//ディレクトリ削除
	public static boolean deleteDirectoryOrFile( String filename ){
		LogD("deleteDirectory path:" + filename);
		// Handles files and directories alike, through deleteFile's recursion.
		return deleteFile(new File(filename));
	}
		
	/*
	 *  GET/POST ダウンロードURL
	 */
	
	//GET ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public static String downloadURLGet( String urlstr, String returnpath ) {
		String resStr; 
		// The result is "1" or "0" for send's success, then response code, MIME type, charencode
		// and content length, all joined by ":"; e.g. a successful 200 response begins "1:200:".
		// The code and other fields are included even on failure.
		HttpRequest request = new HttpRequest(urlstr, returnpath);
		request.setMethod(HttpRequest.METHOD_GET);
		boolean res = request.send();
		if(res){
			resStr = "1:" + Integer.toString(request.getResponceCode()) + ":" + request.getMimeType() + ":" + Integer.toString(request.getCharencode()) + ":" + Integer.toString(request.getContentLength());
		}else{
			resStr = "0:" + Integer.toString(request.getResponceCode()) + ":" + request.getMimeType() + ":" + Integer.toString(request.getCharencode()) + ":" + Integer.toString(request.getContentLength());
		}
		return resStr;
	}
		
	//POST＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public static String downloadURLPost( String urlstr,  String poststr, String returnpath ) {
		String resStr; 
		HttpRequest request = new HttpRequest(urlstr, returnpath);
		request.setMethod(HttpRequest.METHOD_POST);
		// The POST body is passed as given; no encoding happens here.
		request.setPostData(poststr);
		boolean res = request.send();
		if(res){
			resStr = "1:" + Integer.toString(request.getResponceCode()) + ":" + request.getMimeType() + ":" + Integer.toString(request.getCharencode()) + ":" + Integer.toString(request.getContentLength());
		}else{
			resStr = "0:" + Integer.toString(request.getResponceCode()) + ":" + request.getMimeType() + ":" + Integer.toString(request.getCharencode()) + ":" + Integer.toString(request.getContentLength());
		}
		return resStr;
	}
	
	
	//POST-MULTIPART＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public static String downloadURLWithFile(String urlstr, String poststr, String postfiles, String returnpath){
	
		String resStr;
		List<NameValuePair> postData = new ArrayList<NameValuePair>();
		// poststr and postfiles use the form "name=value&name=value". An empty string sends no
		// fields; the value runs from the first '=' on, and an item without one has an empty value.
		if(poststr.equals("") == false){
			// Example: "a=1&b=x=y&c" gives the pairs a="1", b="x=y" and c="". split("&") drops
			// trailing empty pieces, but "a=1&&b=2" yields a pair with an empty name.
			String[] tmpSplitDatas = poststr.split("&");
			for(int i=0; i<tmpSplitDatas.length; i++){
				String[] tmpData = tmpSplitDatas[i].split("=", 2);
				String value = tmpData.length > 1 ? tmpData[1] : "";
				NameValuePair pair = new BasicNameValuePair(tmpData[0], value);
				LogD("downloadURLWithFile postdata name:"+tmpData[0]+" var:"+value);
				postData.add(pair);
			}
		}
		List<NameValuePair> postFiles = new ArrayList<NameValuePair>();
		if(postfiles.equals("") == false){
			String[] tmpSplitFiles = postfiles.split("&");
			for(int i=0; i<tmpSplitFiles.length; i++){
				// Same parsing as the fields, with the value taken as a file path, e.g.
				// "img=/path/a.png" gives name "img".
				String[] tmpFile = tmpSplitFiles[i].split("=", 2);
				String path = tmpFile.length > 1 ? tmpFile[1] : "";
				NameValuePair pair = new BasicNameValuePair(tmpFile[0], path);
				LogD("downloadURLWithFile postfiles name:"+tmpFile[0]+" var:"+path);
				postFiles.add(pair);
			}
		}
		// Both lists go to the multipart request, and the result is built in the same "1"/"0"
		// status format as downloadURLGet.
		HttpMultipartRequest request =  new HttpMultipartRequest(urlstr, returnpath, postData, postFiles);
		boolean res = request.send();
		if(res){
			resStr = "1:" + Integer.toString(request.getResponceCode()) + ":" + request.getMimeType() + ":" + Integer.toString(request.getCharencode()) + ":" + Integer.toString(request.getContentLength());
		}else{
			resStr = "0:" + Integer.toString(request.getResponceCode()) + ":" + request.getMimeType() + ":" + Integer.toString(request.getCharencode()) + ":" + Integer.toString(request.getContentLength());
		}
		return resStr;
	}
	
	
	
	/*
	 * ユーザデフォルト
	 */
	
	//UserDefaultsに文字列を保持 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public static native void userDefaultsSetStringForKey( String name, String str );
		
	//UserDefaultsに整数を保持 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public static native void userDefaultsSetIntegerForKey( String name, int value );
	
	//UserDefaultsにboolを保持 ＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊＊
	public static native void userDefaultsSetBoolForKey( String name, boolean boo );
	
	
	/*
	 * ディレクトリ作成
	 */	
	public static String mkdir( String targetpath ){
		// Returns FileUtil.mkdir's string result unchanged.
		return FileUtil.mkdir(targetpath);
	}
	
	/*
	 * GA
	 */
	public static void trackView(String view){
		// Nothing is sent when no tracker is set up. The screen name is set on the tracker before
		// the hit, so this view hit carries it.
		if (DeviceBridgeActivity.getTracker() != null) {
			DeviceBridgeActivity.getTracker().setScreenName(view);
			DeviceBridgeActivity.getTracker().send(
					new HitBuilders.AppViewBuilder().build());
		}
	}
	/*
	 * GAイベント
	 */
	public static void trackEvent(String category, String action, String label, int value){
		if (DeviceBridgeActivity.getTracker() != null) {
			// Same null guard as trackView; the int value is widened to the long that setValue
			// takes.
			DeviceBridgeActivity.getTracker().send(new HitBuilders.EventBuilder()
								.setCategory(category).setAction(action)
								.setLabel(label).setValue(value).build());
		}
	}
	
	/*
	 * Orientation
	 * 初回呼び出し時のディスプレイ回転値（Surface.ROTATION_*）を保持して返す
	*/
	public static int getNaturalOrientation() {
		// The value is the display rotation relative to its natural orientation, read once and
		// cached in defrotation.
		if(defrotation == -1) {
			Display display = ((WindowManager) DeviceBridgeActivity.getActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
			defrotation = display.getRotation();
		}
		return defrotation;
	}
	
	/*
	 *ネットワーク接続チェック
	 */
	public static boolean checkNetworkConnect(){
		ConnectivityManager cm = (ConnectivityManager) DeviceBridgeActivity.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ni = cm.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when there is no active network, which is reported as
		// false.
		return (ni != null) ? cm.getActiveNetworkInfo().isConnected() : false;
	}
	
	/*
	 *SDカード挿入チェック
	 */
	public static boolean isExternalMediaMounted(){
		// Only MEDIA_MOUNTED counts; a read-only mount returns false.
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
}
