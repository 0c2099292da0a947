/*
 * One HTTP request, run on its own thread, with its settings placed in public fields by
 * DownloadBridge. run picks GET, POST or multipart from the post strings and turns the timeout
 * into milliseconds. It registers this object as the progress receiver, so byte counts arrive
 * through setProgressParam and are read back through the getters. The outcome goes to native code
 * on the GL thread, keyed by uuidstr.
 */
package com.prirolia.waochi.lib.devicebridge.http;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * JNIで渡された値を保持
 */
public class DownloadBean implements Runnable,DownloadProgressInterface {
	public String downloadurl;
	public String downloadfilepath;
	public Boolean result = false;
	public String uuidstr;
	/**
	 * Given in seconds and multiplied by 1000 for both request timeouts: 30 becomes 30000 ms.
	 */
	public float timeoutinterval = 30f;

	/**
	 * These default to "" rather than null because run calls length() on them; DownloadBridge only
	 * overwrites them with non-null values.
	 */
	public String poststr = "";
	public String postfiles = "";

	//ダウンロードのリクエストクラス
	HttpRequest httprequest;
	
	/**
	 * Byte counts are floats, so values above 16,777,216 bytes lose exact precision. The download
	 * thread writes them while the game reads them.
	 */
	public volatile float currentByte = 0f;
	public volatile float totalByte = 0f;

	//ログ表示(デバッグ用)
	protected static void LogD(String msg) { 	
		if(DeviceBridgeActivity.DEBUG_LOG) {
			android.util.Log.d("DownloadBean", msg);
		}
	}
	
	/**
	 * Package-private, so beans are created only from this package, as DownloadBridge does.
	 */
	DownloadBean() {
	}

	//Downloadプログレス
	public void setProgressParam(float current,float total){
		// Called by the request through DownloadProgressInterface on the download thread.
		currentByte = current;
		totalByte = total;
	}
	
	public float getCurrentByte(){
		return currentByte;
	}
	
	public float getTotalByte(){
		return totalByte;
	}
	
	//結果をGLスレッドでゲームに渡す
	private void returnCpp(final boolean completed) {
		// Posts the native callback to the Cocos2d-x GL thread instead of calling it from the
		// download thread. This requires the activity to still exist.
		DeviceBridgeActivity.getActivity().runOnGLThread(new Runnable() {
			@Override
			public void run() {
				if (completed) DownloadBridge.returnCompletedCpp(uuidstr);
				else DownloadBridge.returnErrorCpp(uuidstr);
			}
		});
	}

	@SuppressWarnings("deprecation")
	public void run() {
		// No post string and no files means GET; a post string alone means POST; any files mean
		// multipart.
		if(poststr.length() == 0 && postfiles.length() == 0) {
			//GET
			httprequest = new HttpRequest(downloadurl, downloadfilepath);
			httprequest.setMethod(HttpRequest.METHOD_GET);
			// Timeouts are passed as float milliseconds: the default 30f gives 30000f.
			httprequest.setReadTimeout(timeoutinterval * 1000);
			httprequest.setConnectTimeout(timeoutinterval * 1000);
			httprequest.setDownloadProgressInterface(this);
			//リクエスト実行
			if(httprequest.send()){
				returnCpp(true);
			}else{
				returnCpp(false);
			}
		}else if ((poststr.length() > 0) && (postfiles.length() == 0)) {
			//POST
			httprequest = new HttpRequest(downloadurl, downloadfilepath);
			httprequest.setMethod(HttpRequest.METHOD_POST);
			httprequest.setPostData(poststr);
			httprequest.setReadTimeout(timeoutinterval * 1000);
			httprequest.setConnectTimeout(timeoutinterval * 1000);
			httprequest.setDownloadProgressInterface(this);
			//リクエスト実行
			if(httprequest.send()){
				returnCpp(true);
			}else{
				returnCpp(false);
			}
		} else {
			//POSTDATA
			List<NameValuePair> postData = new ArrayList<NameValuePair>();
			//データを分解して代入
			if (!poststr.equals("")) {
				// Pairs are split on '&' and the first '=' with no decoding. "a=b=c" yields name "a"
				// and value "b=c"; "a=" and "a" give an empty value.
				String tmpSplitDatas[] = poststr.split("&");
				for (int i = 0; i < tmpSplitDatas.length; i++) {
					String tmpData[] = tmpSplitDatas[i].split("=", 2);
					String value = tmpData.length > 1 ? tmpData[1] : "";
					BasicNameValuePair param = new BasicNameValuePair(tmpData[0],value);
					LogD("downloadURLWithFile postdata name:"+tmpData[0]+" var:"+value);
					postData.add(param);
				}
			}
			//ファイルを分解して代入
			List<NameValuePair> postFiles = new ArrayList<NameValuePair>();
			if (!postfiles.equals("")) {

				// File entries use the same "name=path" format and split rules as the post data
				// above.
				String tmpSplitFiles[] = postfiles.split("&");
				for (int i = 0; i < tmpSplitFiles.length; i++) {

					String tmpFile[] = tmpSplitFiles[i].split("=", 2);
					String path = tmpFile.length > 1 ? tmpFile[1] : "";
					BasicNameValuePair file = new BasicNameValuePair(tmpFile[0],path);
					LogD("downloadURLWithFile postfiles name:"+tmpFile[0]+" var:"+path);
					postFiles.add(file);

				}
			}
			//マルチパートリクエスト作成
			HttpMultipartRequest httpmultipartrequest = new HttpMultipartRequest(downloadurl,downloadfilepath,postData, postFiles);
			httpmultipartrequest.setReadTimeout(timeoutinterval * 1000);
			httpmultipartrequest.setConnectTimeout(timeoutinterval * 1000);
			httpmultipartrequest.setDownloadProgressInterface(this);
			httprequest = httpmultipartrequest;
			//リクエスト実行
			if(httpmultipartrequest.send()){
				returnCpp(true);
			}else{
				returnCpp(false);
			}
		}
	}
	
}
