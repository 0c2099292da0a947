/*
 * Lets the user pick an image from the device gallery and reports the chosen file path to
 * DeviceBridge on the GL thread. show() marks the picker as open and posts startUI() to the UI
 * thread, which covers the screen with an inflated layout and fires an ACTION_PICK intent through
 * the activity. The result comes back in onActivityResultCallback, which turns the content URI
 * into a file path and calls _endUI(). That removes the overlay and runs the callback, and the
 * static bean is cleared last so the next show() is allowed.
 */
package com.prirolia.waochi.lib.devicebridge.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.prirolia.waochi.R;
import com.prirolia.waochi.lib.devicebridge.DeviceBridge;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeSubViewAbstract;
import com.prirolia.waochi.lib.devicebridge.IntentCallback;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;

public class MediaFolder extends DeviceBridgeSubViewAbstract implements IntentCallback
{
	private static final int SELECT_IMAGE = 0;
	
	// 表示中かどうかを保持するため
	private static class DataBean 
	{
	}
	
	/**
	 * Being non-null alone marks the picker as open; show() returns -1 while it is set.
	 */
	private static DataBean _s_Bean = null;
	
	private String fileSearchPathResult = null;
	
	// 表示
	// 画面が表示できなければエラーコードを返す
	public static int show()
	{
		int ret = -1;

		// 表示中はエラーを返す
		if(_s_Bean != null) return ret;
		
		_s_Bean = new DataBean();
		
		DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable()
		{ @Override public void run()
		{
			MediaFolder ui = new MediaFolder();
			ui.startUI();
		} });
		
		return ret = 0;
	}
	
	// 実際の描画開始
	public void startUI()
	{
		LayoutInflater lf = _activity.getLayoutInflater(); 
		_view = lf.inflate(R.layout.game_browser_layout, null);
		
		_activity.addContentView(_view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		// The result arrives later in onActivityResultCallback with SELECT_IMAGE as its request
		// code.
		_activity.startIntent(this, new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), SELECT_IMAGE);
	}
	
	// インテント結果
	public void onActivityResultCallback(int requestCode, int resultCode, Intent intent)
	{
		// Stays empty for a cancel or any other result code, so the callback then receives "".
		String pathname = "";
		// Results with other request codes are ignored and leave the overlay in place.
		switch (requestCode)
		{
			// 画像選択
			case SELECT_IMAGE:
			{
				switch (resultCode)
				{
					case Activity.RESULT_OK:
					{
						LogD("MediaFolder RESULT_OK------------------------");
		
						Uri uri = intent.getData();
						pathname = getPath(_activity, uri);
						LogD("RESULT_OK:"+pathname);
						
						break;
					}
		
					case Activity.RESULT_CANCELED:
					{
						LogD("RESULT_CANCELED");
						break;
					}
				}
		
				_endUI(pathname);
				break;
			}
		}
	}
	
	/**
	 * Compresses the bitmap in the given format and quality into memory and returns the encoded
	 * bytes.
	 */
	private static byte[] bmp2data(final Bitmap src, Bitmap.CompressFormat format, int quality)
	{
		ByteArrayOutputStream os = new ByteArrayOutputStream();
		src.compress(format, quality, os);
		return os.toByteArray();
		
	}
	private void writeDataFile(String filename, byte[] w) throws Exception
	{
		OutputStream out = null;
		try 
	    {   
			out = _activity.openFileOutput( filename, Context.MODE_WORLD_READABLE);
			out.write(w, 0, w.length);
			out.close();
			return;
	    } 
		catch (Exception e)
	    {
	    	// Closes the stream if it was opened, then rethrows so the caller sees the original
	    	// failure.
	    	if(out != null) try { out.close(); } catch (Exception e2) {}
	    	throw e;
	    }	
	}
	
	// 画像選択画面終了
	protected void _endUI(String path)
	{
		if(!_isEnd)
		{
			_isEnd = true;
			
			FrameLayout li = (FrameLayout)_view.getParent();
			li.removeView(_view);
	
	        // 画像選択画面のコールバックを呼ぶ  (GLスレッド上)
			final String pathF = path != null ? path : "";
			DeviceBridgeActivity.getActivity().runOnGLThread(new Runnable()
			{ @Override public void run()
			{
				DeviceBridge.viewMediaFolderCallback(pathF);
				
				_s_Bean = null;
			} });
		}
	}

	// コンテントURIの_data列からファイルパスを取得
	public String getPath(Context context, Uri uri)
	{
		// Reads the data column of the first row for the URI, which in the media store holds the
		// file path.
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Files.FileColumns.DATA }, null, null, null);

		cursor.moveToFirst();
		String p = cursor.getString(0);
		cursor.close();
		       
		return p;
	}
	
	// コンテントURIの_data列から画像のファイルパスを取得
	public String getImagePath(Context context, Uri uri)
	{
		Cursor cursor = context.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);

		cursor.moveToFirst();
		String p = cursor.getString(0);
		cursor.close();
		       
		return p;
	}

}//class
