/*
 * Plays a video in a full-screen VideoView overlay with a media controller and a Return button,
 * then reports to DeviceBridge on the GL thread. The path given to show() is either a file on
 * disk, which plays directly, or an asset name, which startUI() first copies to a temporary file.
 * deleteCopiedAssetsFile() removes that copy on close, using the same existence test. Playback
 * completion, a playback error and the Return button all lead to _endUI(), whose _isEnd guard lets
 * only the first of them close the view and send the callback.
 */
package com.prirolia.waochi.lib.devicebridge.ui;

import android.content.res.AssetManager;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.VideoView;

import com.prirolia.waochi.R;
import com.prirolia.waochi.lib.devicebridge.DeviceBridge;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeSubViewAbstract;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Movie extends DeviceBridgeSubViewAbstract implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener
{
	private VideoView _movie;
	private MediaController _mc;
	private Button _btnReturn;
	
	private static DataBean _s_Bean = null;
	
	private String _videoPath = "";

	private static class DataBean 
	{
	    public String path = "";
	    /**
	     * Read in show(), so focus can go back to the view that held it before playback.
	     */
	    public View currentview = DeviceBridgeActivity.getActivity().getCurrentFocus();
	}
	
	/**
	 * Returns 0 after posting the UI work, or -1 while a movie is already showing.
	 */
	public static int show(String path)
	{
		int ret = -1;
		
		if(_s_Bean != null) return ret;		
		_s_Bean = new DataBean();

		_s_Bean.path = path;

		
		DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable()
		{ @Override public void run()
		{
			Movie ui = new Movie();
			ui.startUI();
		} });
		
		return ret = 0;
	}
	
	public void startUI()
	{
		LayoutInflater lf = _activity.getLayoutInflater();
		_view = lf.inflate(R.layout.game_movie_layout, null);
		
		_activity.addContentView(_view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		// 取得
		_btnReturn = (Button)_activity.findViewById(R.id.game_movie_layout_btn_return);
		_btnReturn.setOnClickListener(this);
		
		if(!DeviceBridge.isFileExists(_s_Bean.path))
		{
			// The copy keeps the source's extension: "movie/op.mp4" becomes "<temp
			// dir>/tmp_movie.mp4". With no dot, lastIndexOf gives -1 and the whole path is used as
			// the extension.
			int dotPos = _s_Bean.path.lastIndexOf(".");
			String ext = _s_Bean.path.substring(dotPos+1);
			_videoPath = DeviceBridge.getTemporaryDirectoryPath() + "/tmp_movie." + ext;
			copyAssetsFile(_s_Bean.path, _videoPath);
		}
		else
		{
			_videoPath = _s_Bean.path;
		}
		LogD("_videoPath:"+_videoPath);
	
		_movie = (VideoView)_activity.findViewById(R.id.game_movie_layout_movie);
		_movie.setVideoPath(_videoPath);
		// Draws the video surface above the activity's window so it is not hidden behind it.
		_movie.setZOrderOnTop(true);
		_mc = new MediaController(_activity);
		_mc.setMediaPlayer(_movie);
		_mc.requestFocus();
		_movie.setMediaController(_mc);
		_movie.setOnCompletionListener(this);
		_movie.setOnErrorListener(this);
		_movie.start();
	}	
	

	/**
	 * Assetsから指定パスにファイルをコピー
	 * @param assetsName
	 * @param savepath
	 * @return 成功したらtrue
	 */
	public boolean copyAssetsFile(String assetsName, String savepath)
	{
		AssetManager as = _activity.getResources().getAssets();

		FileOutputStream fos=null;
		try
		{
			File file = new File(savepath);
			File pdir = file.getParentFile();
			// Creates the parent directories when the parent is missing or cannot be written.
			if(pdir!=null && pdir.canWrite()==false)
			{
				pdir.mkdirs();
			}
			fos = new FileOutputStream(file);
		}
		catch(IOException e){
			LogD("copyAssetsFile() savepath could not open:" + e.getMessage()+",file="+savepath);
			return false;
		}

		InputStream is = null;
		try
		{
	        byte[] buf = new byte[BUFFSIZE];

	        is = as.open(assetsName);

	        int bytesRead;
	        while (true)
	        {
	              bytesRead = is.read(buf, 0, buf.length);
	              // read() returns -1 at the end of the asset, which ends the copy; a return of 0
	              // also stops it.
	              if (bytesRead <= 0) break;
	              fos.write(buf, 0, bytesRead);
	        }
	        fos.close();
	    }
	    catch(IOException e)
	    {
	          LogD(e.getMessage());
	          return false;
	    }
	    finally
	    {
	          // Runs on every exit from the copy; fos is open here because a failure to open it
	          // returns before this try.
	          try { fos.close(); if (is != null) is.close(); } catch(IOException e) {}
	    }

	    return true;
	}

	
	private static int BUFFSIZE = 16*1024;
	/**
	 * コピーされたアセットファイルを削除する
	 * 元のパスがファイルとして存在しなければアセットからコピーしたものとみなして削除する
	 * @return 削除できたか、削除不要ならtrue
	 */
	public boolean deleteCopiedAssetsFile()
	{
		boolean ret = true;
		
		// ファイルとして存在しなければパッケージ内のアセットからのコピー
		// コピーファイルを削除
		if (DeviceBridge.isFileExists(_s_Bean.path) == false)
		{
			// Reached only when the same existence check as in startUI() fails, so a file the
			// caller supplied is never deleted, only the temporary copy.
			File f = new File(_videoPath);
			ret = f.delete();
		}
		
		return ret;
	}
	
	public void onClick(View v)
	{
	    if (v instanceof Button)
	    {
	        if (v == _btnReturn)
	        {	          
	            _endUI();
	        }
	    }
	}
	
	// ムービー終了
	public void onCompletion(MediaPlayer mp)
	{
		_endUI();
	}
	
	// エラー時に
	public boolean onError(MediaPlayer mp, int what, int extra)
	{
		_endUI();
		
		return false;
	}
	
	protected void _endUI()
	{
		if(!_isEnd)
		{
			_isEnd = true;
			if(_s_Bean.currentview!=null)_s_Bean.currentview.requestFocus();
			FrameLayout li = (FrameLayout)_view.getParent();

	        li.removeView(_view);

	        deleteCopiedAssetsFile();
	
	        // Movieのコールバックを呼ぶ  (GLスレッド上)
			DeviceBridgeActivity.getActivity().runOnGLThread(new Runnable()
			{ @Override public void run()
			{
				DeviceBridge.viewInnerMovieViewCallback();
				
				// Cleared after the callback, so show() keeps refusing until the close has been
				// reported.
				_s_Bean = null;
			} });
		}
	}	
}//class
