/*
 * Sends binary HTTP POST requests and hands back the response stream, and also posts form strings
 * and returns the reply as text. httpPost first opens the connection and writes the body through
 * getConnection, then getHttpContent checks the status and keeps the response stream. The
 * connection stays in a field, so getContentType and getContentLength read the headers of the last
 * httpPost on the same instance and must be called after it. sendPostOne is a separate static
 * helper that shares no state with the rest.
 */
package com.ad;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.Enumeration;
import java.util.Hashtable;

public class HttpConnectWrapper {
	
	/**
	 * Connection from the latest httpPost; null before any call and after a rejected status, which
	 * makes getContentType return null and getContentLength return 0.
	 */
	private HttpURLConnection httpConn = null;
	/**
	 * 存放返回数据的输入流
	 */
	private InputStream is = null;
	
	/**
	 * 根据指定的url发送HTTP Post请求
	 * @param URL
	 * @param postdata
	 * @param requestProperty 
	 * @return 响应数据输入流，失败时为null
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	public InputStream httpPost(String URL, byte[] postdata, Hashtable<String, String> requestProperty)
			throws MalformedURLException, IOException {
		// Local variable hiding the field of the same name; stays null when the status check
		// throws, so null is the failure signal to callers.
		InputStream is=null;
		// Errors while opening the connection or writing the body are not caught here and reach
		// the caller; only status failures below become a null return.
		httpConn = getConnection(URL, requestProperty, postdata);
		try {
			is=getHttpContent(this.httpConn);
		  
		} catch (Exception e) {
			if(this.httpConn != null){
				this.httpConn.disconnect();
			}
			this.httpConn = null;
		}
		return is;
	}
	
	/**
	 * 获取Content type 信息
	 * @return
	 */
	public String getContentType(){
		return this.httpConn != null ? this.httpConn.getContentType() : null;
	}
	
	/**
	 * 获取HTTP响应内容流
	 * @param httpConn
	 * @return 响应数据输入流
	 * @throws IOException
	 */
	public InputStream getHttpContent(HttpURLConnection httpConn)
			throws IOException {
		int code = httpConn.getResponseCode();
		// Only 200 and 302 are accepted; any other code, for example 404 or 500, throws an
		// IOException with no message, which httpPost turns into null.
		if (code == HttpURLConnection.HTTP_OK || code == HttpURLConnection.HTTP_MOVED_TEMP) {
			this.is = httpConn.getInputStream();
		} else {
			throw new IOException();
		}
		return this.is;
	}
	
	/**
	 * @return HTTP响应数据内容大小
	 */
	public int getContentLength(){
		int length = 0 ;
		if(this.httpConn != null){
			String contentLength = this.httpConn.getHeaderField("Content-Length");
			// Returns 0 when there is no connection or the header is absent or empty; a header
			// that is not a number makes parseInt throw NumberFormatException.
			if(contentLength != null && !"".equals(contentLength)){
				length = Integer.parseInt(contentLength);
			}
		}
		return length;
	}
	
	/**
	 * HTTP 连接
	 * @param URL
	 * @param requestProperty 
	 * @param postdata
	 * @return HttpURLConnection
	 * @throws MalformedURLException
	 * @throws IOException
	 */
	private HttpURLConnection getConnection(String URL, Hashtable<String, String> requestProperty, byte[] postdata,String... urls)
			throws MalformedURLException, IOException {
		HttpURLConnection conn = null;
		String url = URL;
		// When at least one extra url is passed, the first one replaces URL; httpPost passes none,
		// so its URL argument is used.
		if(urls!=null&&urls.length>0){
			url = urls[0];
		}
		OutputStream dos = null;
		try {
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			// Set before the caller's properties are copied, so a Content-Type entry in
			// requestProperty replaces this default.
			conn.setRequestProperty("Content-Type", "application/octet-stream");
			
			conn.setConnectTimeout(Const.HTTP_CONNECT_TIMEOUT);
			conn.setReadTimeout(Const.HTTP_READ_TIMEOUT);
			
			if(requestProperty != null){
				Enumeration<String> perpertyKeys = requestProperty.keys();
				while(perpertyKeys.hasMoreElements()){
					String key = perpertyKeys.nextElement();
					String value = requestProperty.get(key);
					conn.setRequestProperty(key, value);
				}
			}
			
			// With null postdata no body is written and Content-Length is not set here.
			if (postdata != null) {
				conn.setRequestProperty("Content-Length", Integer.toString(postdata.length));
				dos = conn.getOutputStream();
				dos.write(postdata, 0, postdata.length);
			}
		} catch (IOException e) {
			throw e;
		}finally{
			// Only the output stream is closed, and a failure to close it is ignored; the
			// connection itself is returned open for reading the reply.
			if (dos != null) {
				try {
					dos.close();
				} catch (IOException e) {
				}
			}
		}
		return conn;
	}
	
	/**
	 * 向指定 URL 发送POST方法的请求
	 * 
	 * @param url 发送请求的 URL
	 * @param param 请求参数，请求参数应该是 filed=value1&filed= value2的形式。
	 * @return 所代表远程资源的响应结果
	 */
	public static String sendPostOne(String url, String param) {
		DataOutputStream out = null;
		BufferedReader in = null;
		String result = "";
		try {
			URL realUrl = new URL(url);
			// 打开和URL之间的连接
			URLConnection conn = realUrl.openConnection();

			conn.setRequestProperty("contentType","UTF-8");
			
			// 发送POST请求必须设置如下两行
			conn.setDoOutput(true);
			conn.setDoInput(true);
			// 获取URLConnection对象对应的输出流
			out = new DataOutputStream(conn.getOutputStream());
			// 发送请求参数
			out.write(param.getBytes("UTF-8"));
			// flush输出流的缓冲
			out.flush();
			// 定义BufferedReader输入流来读取URL的响应
			in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
			String line;
			// readLine drops line terminators, so a reply of "a\nb" comes back as "ab".
			while ((line = in.readLine()) != null) {
				result += line;
			}
		} catch (Exception e) {
			e.printStackTrace();
			result="";
		}
		// 使用finally块来关闭输出流、输入流
		finally {
			// A failure closing either stream resets result to "" even after a complete read, and
			// if closing out throws, in is not closed.
			try {
				if (out != null) {
					out.close();
				}
				if (in != null) {
					in.close();
				}
			} catch (IOException ex) {
				ex.printStackTrace();
				result="";
			}
		}
		return result;
	}

}
