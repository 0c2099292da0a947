/*
 * Shows a URL in an in-app WebView laid over the activity, with Return, Reload, Stop, Back and
 * Forward buttons, and tells DeviceBridge on the GL thread when the user closes it. show() stores
 * the URL in a static bean and posts startUI() to the UI thread. ViewClient keeps the buttons in
 * step with page loads, onClick routes the presses, and _endUI() takes the overlay down. The
 * static bean also serves as the open flag: it is set in show() and cleared only after the close
 * callback has run, so only one browser can be open at a time.
 */
package com.prirolia.waochi.lib.devicebridge.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;

import com.prirolia.waochi.R;
import com.prirolia.waochi.lib.devicebridge.DeviceBridge;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;
import com.prirolia.waochi.lib.devicebridge.DeviceBridgeSubViewAbstract;

public class Browser extends DeviceBridgeSubViewAbstract
{ 
	private WebView _webview;
	private Button _btnReturn, _btnReload, _btnStop, _btnBack, _btnForward;
	
	/**
	 * Non-null from show() until the GL-thread callback after close; show() returns -1 while it is
	 * set.
	 */
	private static DataBean _s_Bean = null;
	private static class DataBean 
	{
	    public String url = "";
	    /**
	     * Read when show() creates the bean, so it holds the view that was focused before the
	     * browser opened.
	     */
	    public View currentview = DeviceBridgeActivity.getActivity().getCurrentFocus();
	}
	
	/**
	 * Returns 0 once the UI work is posted, or -1 if a browser is already open; the overlay itself
	 * is built later on the UI thread.
	 */
	public static int show(String url)
	{
		int ret = -1;
		
		if(_s_Bean != null) return ret;		
		_s_Bean = new DataBean();
		_s_Bean.url = url;
		
		DeviceBridgeActivity.getActivity().runOnUiThread(new Runnable()
		{ @Override public void run()
		{
			Browser ui = new Browser();
			ui.startUI();
		} });
		
		return ret = 0;
	}
	
	public void startUI()
	{
		LayoutInflater lf = _activity.getLayoutInflater();
		_view = lf.inflate(R.layout.game_browser_layout, null);
		
		_activity.addContentView(_view, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
		
		// 取得
		_webview = (WebView)_activity.findViewById(R.id.game_browser_layout_webview);
		_btnReturn = (Button)_activity.findViewById(R.id.game_browser_layout_btn_return);
		_btnReload = (Button)_activity.findViewById(R.id.game_browser_layout_btn_reload);
		_btnStop = (Button)_activity.findViewById(R.id.game_browser_layout_btn_stop);
		_btnBack = (Button)_activity.findViewById(R.id.game_browser_layout_btn_back);
		_btnForward = (Button)_activity.findViewById(R.id.game_browser_layout_btn_forward);
		
		// リスナを登録
		_btnReturn.setOnClickListener(this);
		_btnReload.setOnClickListener(this);
		_btnStop.setOnClickListener(this);
		_btnBack.setOnClickListener(this);
		_btnForward.setOnClickListener(this);
		
		// A load is about to start, so only Stop is usable; ViewClient.onPageFinished enables the
		// others as the history allows.
		_btnBack.setEnabled(false);
		_btnForward.setEnabled(false);
		_btnReload.setEnabled(false);
		_btnStop.setEnabled(true);		
		_webview.setWebViewClient(new WebViewClient());
		_webview.getSettings().setJavaScriptEnabled(true);
		_webview.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
		_webview.setWebViewClient(new ViewClient());      
		_webview.requestFocus(View.FOCUS_DOWN);
		_webview.loadUrl(_s_Bean.url);
		
		LogD("URL読み込み:"+_s_Bean.url);
	}
		
	/**
	 * Works out the button states again each time a page finishes: after going from page A to page
	 * B, canGoBack() is true, so Back is enabled while Forward stays off.
	 */
	public final class ViewClient extends WebViewClient
	{         
	     public void onPageFinished(WebView view, String url)
	     {
	    	_btnReload.setEnabled(true);
			_btnStop.setEnabled(false); 
	         
			if (_webview.canGoBack())
			{               
			    _btnBack.setEnabled(true);
			}
			else
			{
				_btnBack.setEnabled(false);
			}
	
			if (_webview.canGoForward())
			{               
			    _btnForward.setEnabled(true);
			}
			else
			{
				_btnForward.setEnabled(false);
			}
	     };
	 
	     @Override
	     public boolean shouldOverrideUrlLoading(WebView webview, String url)
	     {
	         // mailto links go to a mail app through ACTION_SENDTO instead of the WebView; if no
	         // app can take them, the exception is logged and the page stays where it is.
	         if(url.startsWith("mailto:"))
	         {
	             Intent myintent = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
	             try {
	                 _activity.startActivity(myintent);
	             } catch (ActivityNotFoundException e) {
	                 LogD("no mail app for " + url);
	             }
	         }
	         else
	         {
	             webview.loadUrl(url);
	         }
	         // Returning true tells WebView the navigation was handled here, because every other
	         // URL was already loaded explicitly above.
	         return true;
	     }         
	 }

	 
	public void onClick(View v)
	{
	    if (v instanceof Button)
	    {
	        if (v == _btnReturn)
	        {	          
	            _endUI();
	        }
	        else if (v == _btnReload)
	        {	            
	            // Restores the loading state from startUI until onPageFinished switches the
	            // buttons back.
	            _btnReload.setEnabled(false);
	            _btnStop.setEnabled(true);
	            _webview.reload();
	        }
	        else if (v == _btnStop)
	        {	            
	            _webview.stopLoading();
	        }
	        else if (v == _btnBack)
	        {	            
	            if (_webview.canGoBack()) _webview.goBack();
	        }
	        else if (v == _btnForward)
	        {	            
	            if (_webview.canGoForward()) _webview.goForward();
	        }
	    }
	}
	
	protected void _endUI()
	{
		// The guard lets repeated Return presses close the browser only once.
		if(!_isEnd)
		{
			_isEnd = true;
			// Gives focus back to the view that held it when show() was called, if any.
			if(_s_Bean.currentview!=null)_s_Bean.currentview.requestFocus();
			FrameLayout li = (FrameLayout)_view.getParent();

	        li.removeView(_view);
	        _webview.destroy();
	
	        // インナーブラウザのコールバックを呼ぶ  (GLスレッド上)
			DeviceBridgeActivity.getActivity().runOnGLThread(new Runnable()
			{ @Override public void run()
			{
				DeviceBridge.viewInnerWebViewCallback();
				
				// Cleared only after the callback, so a show() made while the browser is closing
				// still gets -1.
				_s_Bean = null;
			} });
		}
	}	
}//class
