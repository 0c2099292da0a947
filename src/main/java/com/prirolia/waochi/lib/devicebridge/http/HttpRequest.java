/*
 * Performs a single GET or POST through HttpURLConnection and streams a 200 response body into a
 * local file. Callers set the method, post data, timeouts and progress listener before calling
 * send. While the file is written, send updates byte counters that getLoadedBytePercent reads.
 * _contentSet stores the response's charset code, length and MIME type for the getters. Errors are
 * reported through the boolean result and getErrorMessage, not through exceptions.
 */
package com.prirolia.waochi.lib.devicebridge.http;

import android.util.Log;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class HttpRequest {
    /**
     * These codes are the values _encode can hold, but _contentSet only ever assigns
     * ENCODE_TYPE_UTF8 or -1; Unicode and UTF16String share the value 10.
     */
    public static final int ENCODE_TYPE_NEXTSTEP = 2;
    public static final int ENCODE_TYPE_JapaneseEUC = 3;
    public static final int ENCODE_TYPE_UTF8 = 4;
    public static final int ENCODE_TYPE_ISOLatin1 = 5;
    public static final int ENCODE_TYPE_Symbol = 6;
    public static final int ENCODE_TYPE_NonLossyASCII = 7;
    public static final int ENCODE_TYPE_ShiftJIS = 8;
    public static final int ENCODE_TYPE_ISOLatin2 = 9;
    public static final int ENCODE_TYPE_Unicode = 10;
    public static final int ENCODE_TYPE_UTF16String = 10;
    public static final int ENCODE_TYPE_WindowsCP1251 = 11;
    public static final int ENCODE_TYPE_WindowsCP1252 = 12;
    public static final int ENCODE_TYPE_WindowsCP1253 = 13;
    public static final int ENCODE_TYPE_WindowsCP1254 = 14;
    public static final int ENCODE_TYPE_WindowsCP1250 = 15;
    public static final int ENCODE_TYPE_ISO2022JP = 21;
    public static final int ENCODE_TYPE_MacOSRoman = 30;
    public static final int ENCODE_TYPE_ASCII = 1;
    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";

	
	/**
	 * When set, it is called after each chunk written, with the bytes so far and the expected
	 * total.
	 */
	protected DownloadProgressInterface _downloadprogressinterface = null;
	/**
	 * The counters are floats so that getLoadedBytePercent can divide them without integer
	 * truncation.
	 */
	protected float _totalByte = 0;
	protected float _currentByte = 0;
    protected int _connectTimeout = 30000;
    protected int _readTimeout = 30000;
    protected String _url = "";
    protected String _returnPath = "";
    protected String _postData = "";
    protected String _errorMessage = "";
    /**
     * Stays -1 until a response status has been read.
     */
    protected int _responceCode = -1;
    protected String _mimeType = "";
    protected int _encode = -1;
    /**
     * The response's Content-Length, or -1 when the server sends none or _contentSet fails.
     */
    protected int _length = 0;
    protected String _method = METHOD_POST;

    /**
     * Lets subclasses such as HttpMultipartRequest assign the fields themselves.
     */
    protected HttpRequest (){
    }

    public HttpRequest(String url, String returnPath){
        super();
        this._url = url;
        this._returnPath = returnPath;
    }

	/**
	 * The flow is: connect, write the post data for POST only, read the status, record the
	 * headers, then copy the body to _returnPath.
	 */
	public boolean send()
	{
		InputStream responce = null;
		try
		{
			URL url = new URL(this._url);
			URLConnection conn = url.openConnection();
			((HttpURLConnection)conn).setRequestMethod(this._method);
			((HttpURLConnection)conn).setUseCaches(false);
			conn.setConnectTimeout(this._connectTimeout);
			conn.setReadTimeout(this._readTimeout);
			// Output is enabled only for POST, because enabling it turns a GET into a POST on Android.
			conn.setDoOutput(this._method.equals(METHOD_POST));
			conn.connect();
			
			if (this._method.equals(METHOD_POST))
			{
				OutputStream os = conn.getOutputStream();
				// PrintStream encodes _postData with the platform default charset, and no
				// Content-Type is set for it here.
				PrintStream ps = new PrintStream(os);
				ps.print(this._postData);
				ps.close();
				os.close();
			}
			
			// Status 400 and above makes this call throw, so the method returns false from the
			// outer catch.
			responce = conn.getInputStream();
			this._responceCode = ((HttpURLConnection)conn).getResponseCode();
			LogD("HttpRequest responceCode:"+this._responceCode);
			
			if (_responceCode != HttpURLConnection.HTTP_OK)
			{
				this._errorMessage = ((HttpURLConnection)conn).getResponseMessage();
				this._contentSet(conn);
				// For any other status except 200, no file is written; the result is true only if
				// the reason phrase is empty.
				return this._errorMessage.equals("");
			}
			this._errorMessage = "";
			this._contentSet(conn);
			// An 8 KB buffer is used here, while the multipart subclass uses 1 MB.
			int BUFFER_SIZE = 8192;
	    	File file = new File(this._returnPath);
	    	BufferedInputStream in = new BufferedInputStream(responce, BUFFER_SIZE);
	    	BufferedOutputStream out = null;
	    	try {
	    		out = new BufferedOutputStream(new FileOutputStream(file, false), BUFFER_SIZE);
	    		byte[] buf = new byte[BUFFER_SIZE];
	    		int size;
	    		this._totalByte = this._length;
	    		while ((size = in.read(buf)) != -1) {
	    			out.write(buf, 0, size);
	    			this._currentByte += size;
	    			if (this._downloadprogressinterface != null) this._downloadprogressinterface.setProgressParam(this._currentByte, this._totalByte);
	    		}
	    		out.flush();
	    	} catch (FileNotFoundException e) {
	    		e.printStackTrace();
	    		return false;
	    	} catch (IOException e) {
	    		e.printStackTrace();
	    		return false;
	    	} finally {
	    		try {
	    			in.close();
	    			if (out != null)
	    			{
	    				out.close();
	    			}
	    		} catch (IOException e) {}
	    	}
		}
		catch (Exception e)
		{
			LogD("HttpRequest error:" + e.getMessage());
            return false;
		}
		finally
		{
			if(responce != null)
			{
				try {
					responce.close();
				} catch (IOException e) {
				}
			}
		}
		return true;
	}
	
	protected void _contentSet(URLConnection conn) {
		try {
			// The charset parameter of Content-Type, e.g. "text/plain; charset=UTF-8" gives "UTF-8".
			String encode = conn.getContentType();
			// The index is found in an upper-cased copy but applied to the original, which works
			// because both have the same length for ASCII text.
			int charset = encode == null ? -1 : encode.toUpperCase().indexOf("CHARSET=");
			// Example: "text/html; charset=utf-8; format=flowed" leaves "utf-8; format=flowed"
			// after the prefix, and the split and trim give "utf-8".
			encode = charset == -1 ? null : encode.substring(charset + 8).split(";")[0].trim();
            if (encode != null) {
                // The check ignores case, so "utf-8" and "Utf8" both map to ENCODE_TYPE_UTF8;
                // every other charset gives -1.
                if (encode.toUpperCase().equals("UTF-8") || encode.toUpperCase().equals("UTF8")) {
                    this._encode = HttpRequest.ENCODE_TYPE_UTF8;
                } else {
                    this._encode = -1;
                }
            } else {
                this._encode = -1;
            }
            LogD("encode:" + Integer.toString(this._encode));

            this._length = conn.getContentLength();
            LogD("length:" + Integer.toString(this._length));

            String contentType = conn.getContentType();
			// A missing Content-Type makes this throw a NullPointerException, which the catch
			// turns into the failure values.
			if (contentType.indexOf(";") == -1)
			{
				this._mimeType = contentType;
			}
			else
			{
				String[] arr  = contentType.split(";");
				this._mimeType = arr[0];
			}
	        LogD("mimetype:" + this._mimeType);
		} catch (Exception e) {
			e.printStackTrace();
            LogD("error _contentSet");
			// On any failure the fields are set to -1, and the MIME type is set to the string
			// "-1".
			this._encode = -1;
            this._length = -1;
            this._mimeType = "-1";
		}
	}
	
	public void setMethod(String method){
		this. _method = method;
	}
	
	public void setPostData(String postData){
		this. _postData = postData;
	}
	
	public int getResponceCode(){
		return this._responceCode;
	}

    public int getCharencode(){
        return this._encode;
    }
	
	public String getMimeType(){
		return this._mimeType;
	}

    public int getContentLength(){
        return this._length;
    }

    public String getErrorMessage(){
        return this._errorMessage;
    }
	
	/**
	 * Example: 512 bytes read of 2048 expected gives floor(100 * 512 / 2048) = 25; an unknown or
	 * zero total gives 0.
	 */
	public int getLoadedBytePercent(){
		int per = 0;
		if (this._totalByte <= 0)
		{
			return per;
		}
		per = (int) Math.floor(100 * this._currentByte / this._totalByte);
		
		return per;
	}

    /**
     * The cast truncates, so 1500.7 becomes 1500 ms.
     */
    public void setConnectTimeout(float msec){
        this._connectTimeout = (int) msec;
    }

    public void setReadTimeout(float msec){
        this._readTimeout = (int) msec;
    }
    
    public void setDownloadProgressInterface(DownloadProgressInterface d){
    	this._downloadprogressinterface = d;
    }
    

	protected static void LogD(String s){
		if (DeviceBridgeActivity.DEBUG_LOG)
		{
			Log.d("TextInputFilter", s);
		}
	}
}
