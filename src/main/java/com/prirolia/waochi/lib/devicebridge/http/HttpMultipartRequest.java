/*
 * Sends a multipart/form-data POST made of text fields and local files, then saves the response
 * body to a local file. send opens the connection and has writeToDataForOutputStream write the
 * body, which reads each file whole through getFileBytes. The response headers, error handling and
 * progress fields come from HttpRequest. It returns true after a 200 response is stored, and false
 * on any exception or failed write.
 */
package com.prirolia.waochi.lib.devicebridge.http;

import android.util.Log;
import android.webkit.MimeTypeMap;

import com.prirolia.waochi.lib.devicebridge.DeviceBridgeActivity;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.List;

import org.apache.http.NameValuePair;

public class HttpMultipartRequest extends HttpRequest{

	/**
	 * Marks the start of every part and the end of the body, so its text must not appear inside
	 * any field value or file content.
	 */
	protected final static String BOUNDARY = "----------V2ymHFg03ehbqgZCaKO6jy";
	/**
	 * Each pair holds a form field name and its text value; the list must be non-null because it
	 * is iterated with no check.
	 */
	protected List<NameValuePair> _postDataList;
	/**
	 * Each pair holds a form field name and the local path of the file to upload; it must be
	 * non-null as well.
	 */
	protected List<NameValuePair> _postFilesList;
	
	public HttpMultipartRequest(String url, String returnPath, List<NameValuePair> postData, List<NameValuePair> postFiles){
        super();
        this._url = url;
        this._returnPath = returnPath;
		this._postDataList = postData;
		this._postFilesList = postFiles;
    }
	
	@Override
	public boolean send()
	{
		InputStream responce = null;
		try
		{
			URL url = new URL(this._url);
			URLConnection conn = url.openConnection();
			// The boundary in this header must match the one written into the body, or the server
			// cannot split the parts.
			conn.setRequestProperty("Content-Type","multipart/form-data; boundary="+BOUNDARY);
			((HttpURLConnection)conn).setRequestMethod("POST");
			((HttpURLConnection)conn).setConnectTimeout(this._connectTimeout);
			((HttpURLConnection)conn).setReadTimeout(this._readTimeout);
			conn.setDoOutput(true);
			conn.connect();
			
			OutputStream os = conn.getOutputStream();
			// The whole body is written before getInputStream, which sends the request and waits
			// for the reply.
			this.writeToDataForOutputStream(os);
			os.close();

			// HttpURLConnection throws here for status 400 and above, so those statuses end in the
			// outer catch and return false.
			responce = conn.getInputStream();
			this._responceCode = ((HttpURLConnection)conn).getResponseCode();
			LogD("HttpMultipartRequest responceCode:"+this._responceCode);
			
			if (_responceCode != HttpURLConnection.HTTP_OK)
			{
				this._errorMessage = ((HttpURLConnection)conn).getResponseMessage();
				this._contentSet(conn);
				// For any other status except 200, no file is written and the result is true only
				// when the reason phrase is empty.
				return this._errorMessage.equals("");
			}
			this._errorMessage = "";
			this._contentSet(conn);
			// The stream buffer, the file buffer and the copy array each take 1 MB, so about 3 MB
			// is held during the copy.
			int BUFFER_SIZE = 1024 * 1024;
	    	File file = new File(this._returnPath);
	    	BufferedInputStream in = new BufferedInputStream(responce, BUFFER_SIZE);
	    	BufferedOutputStream out = null;
	    	try {
	    		// An existing file at the return path is overwritten, not appended to.
	    		out = new BufferedOutputStream(new FileOutputStream(file, false), BUFFER_SIZE);
	    		byte[] buf = new byte[BUFFER_SIZE];
	    		int size;
	    		// The total is the Content-Length read by _contentSet; when it is -1,
	    		// getLoadedBytePercent stays at 0.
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
			LogD("HttpMultipartRequest  error:" + e.getMessage());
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
	
	protected void writeToDataForOutputStream(OutputStream os)throws IOException{
		// write post value
        StringBuffer resPostData = new StringBuffer();
		for (NameValuePair nv : this._postDataList)
		{
			// Each text part is a boundary line, a disposition header, a blank line, then the
			// value and CRLF.
			resPostData.append("--").append(BOUNDARY).append("\r\nContent-Disposition: form-data; name=\"").append(nv.getName()).append("\"\r\n").append("\r\n")
    			.append(nv.getValue()).append("\r\n");
		}
		// getBytes uses the platform default charset, so non-ASCII names and values are encoded
		// with it.
		os.write(resPostData.toString().getBytes());

        // write post file
		for (NameValuePair nv : this._postFilesList)
		{
			StringBuffer resPostFile = new StringBuffer();
			resPostFile.append("--").append(BOUNDARY).append("\r\n");
			String postName = nv.getName();
			String filePath = nv.getValue();
			File file = new File(filePath);
			String fileName = file.getName();
			// The extension is the text after the last dot: "photo.v2.jpg" gives "jpg", and a name
			// with no dot is used whole.
			String[] fileChunks = fileName.split("\\.");
			String ext = fileChunks[fileChunks.length-1];
			String fileType = this.getMimeTypeByExt(ext);

			resPostFile.append("Content-Disposition: form-data; name=\"").append(postName).append("\"; filename=\"").append(fileName).append("\"\r\n");
			// When the extension is unknown, the lookup returns null and StringBuffer appends the
			// text "null".
			resPostFile.append("Content-Type: ").append(fileType).append("\r\n\r\n");
			os.write(resPostFile.toString().getBytes());
			// The whole file is read into memory first. A missing or unreadable file throws, so send
			// fails.
			os.write(this.getFileBytes(file));

			resPostFile = new StringBuffer();
			resPostFile.append("\r\n");
			os.write(resPostFile.toString().getBytes());
		}
        // The closing boundary ends in an extra "--", which tells the server that no part follows.
        String endBoundary = "--" + BOUNDARY + "--\r\n";
        os.write(endBoundary.getBytes());
	}
	
	protected String getMimeTypeByExt(String ext) {
		return MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
	}
	
	/**
	 * Reads the file in 10-byte chunks. A missing or unreadable file throws.
	 */
	protected byte[] getFileBytes(File file) throws IOException
	{
		FileInputStream fis = null;
		byte[] b = new byte[10];
		ByteArrayOutputStream bo = new ByteArrayOutputStream();
		try {
			fis = new FileInputStream(file);
			int len;
			while((len = fis.read(b))>0){
				bo.write(b, 0, len); 
	        }  
	    } catch (FileNotFoundException e) {
	    	LogD("HttpMultipartRequest:"+e.getMessage());
	    	throw e;
	    } catch (IOException e) {
	    	LogD("HttpMultipartRequest:"+e.getMessage());
	    	throw e;
		}finally{
			try {
				bo.close();
			} catch (IOException e) {
			}  
			if(fis != null){
					try {
						fis.close();
					} catch (IOException e) {
					}  
				} 
		}
		return bo.toByteArray();
	}

	
	/**
	 * Messages are written only while the DEBUG_LOG flag is on.
	 */
	protected static void LogD(String s){
		if (DeviceBridgeActivity.DEBUG_LOG)
		{
			Log.d("TextInputFilter", s);
		}
	}
}
