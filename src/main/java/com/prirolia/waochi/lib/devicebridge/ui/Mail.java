/*
 * Opens the system chooser to compose an email from a recipient, subject, body and optional file
 * path, and returns 0 once the chooser is started. With an empty path it sends ACTION_SENDTO to a
 * mailto: address. With a path it sends ACTION_SEND with the file attached and a MIME type guessed
 * from the file's extension.
 */
package com.prirolia.waochi.lib.devicebridge.ui;

import android.content.Intent;
import android.net.Uri;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;

import java.io.File;

public class Mail
{	
	// 入力してもらったエントリ情報を保持するため
	private static class DataBean 
	{
	    public String to = "";
	    public String subject = "";
	    public String body = "";
	    public String path = "";
	}
	private static DataBean _s_Bean = null;
	
	// メール作成画面表示
	// 画面が表示できなければエラーコードを返す
	public static int show(String to, String subject, String body, String path)
	{
		int ret = -1;

		// 表示中はエラーを返す
		if(_s_Bean != null) return ret;
		
		_s_Bean = new DataBean();
		_s_Bean.to = to;
		_s_Bean.subject = subject;
		_s_Bean.body = body;
		_s_Bean.path = path;
		
	    Intent intent = new Intent();
	    // An empty path means no attachment.
	    if(_s_Bean.path.length() == 0)
	    {
		    intent.setAction(Intent.ACTION_SENDTO);
			intent.setData(Uri.parse("mailto:" + _s_Bean.to));
			intent.putExtra(Intent.EXTRA_SUBJECT, _s_Bean.subject);
			intent.putExtra(Intent.EXTRA_TEXT, _s_Bean.body);
	    }
	    else
	    {
	    	intent.setAction(Intent.ACTION_SEND);
	    	intent.putExtra(Intent.EXTRA_EMAIL, new String[]{_s_Bean.to});
	    	intent.putExtra(Intent.EXTRA_SUBJECT, _s_Bean.subject);
	    	intent.putExtra(Intent.EXTRA_TEXT, _s_Bean.body);
	    	intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(_s_Bean.path)));
	    	
	    	// ファイルのタイプ色々
	    	int dotPos = _s_Bean.path.lastIndexOf(".");
	    	// Only the text after the last dot is compared, and case matters: "dir/shot.jpeg"
	    	// gives "jpeg" and image/jpeg, while "clip.MP3" or "notes.txt" match nothing and leave
	    	// the type unset.
	    	if(dotPos != -1)
	    	{
		    	String typename = _s_Bean.path.substring(dotPos+1);
		    	if(typename.equals("mp3"))
		    	{
		    		intent.setType("audio/mpeg");
		    	}
		    	else if(typename.equals("wav"))
		    	{
		    		intent.setType("audio/x-wav");
		    	}
		    	else if(typename.equals("png"))
		    	{
		    		intent.setType("image/png");
		    	}
		    	else if(typename.equals("jpg") || typename.equals("jpeg"))
		    	{
		    		intent.setType("image/jpeg");
		    	}
	    	}
	    	else
	    	{
	    		// A path with no dot at all is sent as a PNG image.
	    		intent.setType("image/png");
	    	}
	    } 
	    
		// The bean is cleared before the chooser starts, so it blocks a second show() only while
		// this call is running.
		_s_Bean = null;
        DeviceBridgeActivity.getActivity().startActivity(Intent.createChooser(intent, null));
									
		return ret = 0;
	}

}//class
