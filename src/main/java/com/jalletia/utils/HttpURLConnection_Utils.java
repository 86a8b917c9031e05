package com.jalletia.utils;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Singleton-style helper that does blocking HTTP GET and POST calls and returns the response body
 * as one string, or null on any failure.
 */
public class HttpURLConnection_Utils {
	
	private URL url;
	private HttpURLConnection uRLConnection_GET,uRLConnection_POST;
	private final int CONNECT_TIME_OUT = 5000;
	private final int READ_TIME_OUT = 15000;
	
	private static HttpURLConnection_Utils INSTANCE = null;

	
	public HttpURLConnection_Utils(){
		url = null;
	}
	
	public static HttpURLConnection_Utils getInstance(){
		if (INSTANCE == null) {
			INSTANCE = new HttpURLConnection_Utils();
		}
		return INSTANCE;
	}

	/**
	 * params is appended to url_name as-is, so it must already hold its own '?' and '&' separators
	 * and URL encoding. Response lines are joined with their line breaks dropped and decoded with
	 * the platform default charset. Returns null on a bad URL, a timeout, or an HTTP error status,
	 * since getInputStream throws IOException for those.
	 */
	public String doGet(String url_name,String params){
		String responseText = null;
		try {
			if (params == null) {
				params = "";
			}
			url = new URL(url_name+params);
			uRLConnection_GET = (HttpURLConnection) url.openConnection();
			uRLConnection_GET.setConnectTimeout(CONNECT_TIME_OUT);
			uRLConnection_GET.setReadTimeout(READ_TIME_OUT);
			
			InputStream inStream = uRLConnection_GET.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream));
			String currentLine = null;
			responseText = "";
			while ((currentLine = bufferedReader.readLine()) != null) {
				responseText = responseText+currentLine;
			}
			inStream.close();
			bufferedReader.close();
			uRLConnection_GET.disconnect();
			return responseText;
			
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		
	}
	
	/**
	 * Sends params as a form-encoded body. Like doGet, it returns the body with line breaks
	 * dropped, or null on any IOException.
	 */
	public String doPost(String url_name,String params){
		String responseText = null;
		try {
			if (params == null) {
				params = "";
			}
			url = new URL(url_name);
			uRLConnection_POST = (HttpURLConnection) url.openConnection();
			uRLConnection_POST.setDoInput(true);
			uRLConnection_POST.setDoOutput(true);
			uRLConnection_POST.setRequestMethod("POST");
			uRLConnection_POST.setUseCaches(false);	// 不要使用缓存
			// A redirect is not followed, so a 3xx response's own body is what gets returned.
			uRLConnection_POST.setInstanceFollowRedirects(false);
			uRLConnection_POST.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			uRLConnection_POST.connect();
			DataOutputStream out = new DataOutputStream(uRLConnection_POST.getOutputStream());
			// writeBytes keeps only the low byte of each char, so params must already be
			// URL-encoded ASCII.
			out.writeBytes(params);// application/x-www-form-urlencoded格式
			out.flush();
			out.close();
			InputStream inStream = uRLConnection_POST.getInputStream();
			BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inStream));
			String currentLine = "";
			responseText = "";
			while ((currentLine = bufferedReader.readLine()) != null) {
				responseText = responseText+currentLine;
			}
			inStream.close();
			bufferedReader.close();
			uRLConnection_POST.disconnect();
			return responseText;
		} catch (MalformedURLException e) {
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}
	

}
