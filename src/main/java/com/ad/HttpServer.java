/*
 * Runs server requests off the main thread and stores what the server returns in shared
 * preferences. excuteHttpRequest records the context on the singleton and starts an HttpTask. Its
 * background step posts the request's JSON with a gzip accept header through HttpConnectWrapper,
 * then parses the reply according to CommandID and writes the results through RuiyouPre.
 * onPostExecute then calls the request's callback on the main thread with the command id. Because
 * errors are only logged, the callback runs whether or not the request succeeded.
 */
package com.ad;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.galtato.guardianlauncher.LogUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.zip.GZIPInputStream;

import org.json.JSONObject;

public class HttpServer {
	/**
	 * The context from the latest excuteHttpRequest call; every task reads this one field, so a
	 * later call changes the context an earlier task that is still running writes with.
	 */
	private Context context;
	
	private HttpServer (){}
	
	public static HttpServer getInstance(){
		return SingletonHodler.httpServer;
	}
	
	public void excuteHttpRequest(Context context, BaseRequest request) {
		this.context = context;
		new HttpTask().execute(request);
	}
	
	class HttpTask extends AsyncTask<BaseRequest, Void, Void> {

		private BaseRequest request;
		@Override
		protected Void doInBackground(BaseRequest... requests) {
			if(requests[0] != null){
				this.request = requests[0];
				sendRequest(requests[0]);//发送请求
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			if(request != null){
				if(request.callback != null){
					// Reached even when sendRequest failed or the reply was rejected.
					request.callback.callback(request.CommandID);
				}
			}
		}

		private void sendRequest(BaseRequest request) {
			InputStream is = null;
			try {
				HttpConnectWrapper wrapper = new HttpConnectWrapper();
				Hashtable<String, String> mHeads = new Hashtable<String, String>();
				// Asks for gzip, but only the folder command decompresses; the other commands read
				// the raw stream as text.
				mHeads.put("accept-encoding", "gzip");
				is = wrapper.httpPost(request.URL, request.toJson().getBytes(), mHeads);
				if (is != null) {
					switch (request.CommandID) {
					case IRequest.GET_FOLDERCLASSTIFY:
						GZIPInputStream in = new GZIPInputStream(is);
						String folderInfo = IOUtil.InputStream2String(in);
						savePreferences("folder", folderInfo);
						break;
					case IRequest.SUBMIT_USER_INFO:
						String jsonStr = IOUtil.InputStream2String(is);
						if(!TextUtils.isEmpty(jsonStr)){
							// A missing "success" key throws JSONException, and a value that is
							// not a boolean throws ClassCastException; both are caught and logged
							// below.
							Boolean success = (Boolean)(new JSONObject(jsonStr)).get("success");
							if(success){
								String userId = (String)(new JSONObject(jsonStr)).get("userId");
								if(userId != null){
									savePreferences("userid", userId.toString());
								}
							}
						}
						break;
					case IRequest.SUBMIT_CLICK_COUNT:
						String clickCountJson = IOUtil.InputStream2String(is);
						if(!TextUtils.isEmpty(clickCountJson)){
							Boolean success = (Boolean)(new JSONObject(clickCountJson)).get("success");
							if(success && request instanceof SubmitClickCountRequest){
								// On success the per-folder click counter, stored under
								// "folder_click_count" plus the folder id, is reset to 0.
								RuiyouPre.getInstance(context).saveInt("folder_click_count"+ (((SubmitClickCountRequest)request).getFolder_id()), 0);
							}
						}
						break;
					case IRequest.SUBMIT_FOLDE_INFO:
						String folderInfoJson = IOUtil.InputStream2String(is);
						// Stores the request JSON before the reply is checked and clears it to ""
						// only on success, so a failed submit leaves the payload saved.
						RuiyouPre.getInstance(context).saveString("folder_info", request.toJson());
						if(!TextUtils.isEmpty(folderInfoJson)){
							Boolean success = (Boolean)(new JSONObject(folderInfoJson)).get("success");
							if(success){
								RuiyouPre.getInstance(context).saveString("folder_info", "");
							}
						}
						break;
					}
				}
			} catch (Exception e) {
				// A CommandID not listed above matches no case, and its stream is closed unread.
				LogUtil.e("HttpServer HttpTask sendRequest", "request.CommandID: " + e );
			} finally{
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						 LogUtil.e("HttpServer HttpTask sendRequest", "close operation get Exception: " + e );
					}
				}
			}
		}

		private void savePreferences(String key,String jsonStr){
			// Empty replies and "[]" are skipped, so a cached folder list is not overwritten by an
			// empty one.
			if(!TextUtils.isEmpty(jsonStr) && !"[]".equals(jsonStr)){
				RuiyouPre.getInstance(context).saveString(key, jsonStr);
			}
		}
	}
	
	/**
	 * Holder class: the single HttpServer is built on the first getInstance call, and JVM class
	 * initialization makes that creation thread-safe.
	 */
	private static class SingletonHodler{
		private static final HttpServer httpServer = new HttpServer();
	}
	
}
