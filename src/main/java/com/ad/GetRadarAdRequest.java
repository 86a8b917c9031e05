/*
 * Like the folder request, it adds no fields, and its toJson body is the empty string; only the
 * inherited command id, URL and callback are set.
 */
package com.ad;

import org.json.JSONException;

public class GetRadarAdRequest extends BaseRequest {
	private static final long serialVersionUID = -106830948551315041L;
	
	public GetRadarAdRequest(int cmdID, String url, LoadDataCallback loadDataCallback) {
		super(cmdID, url, loadDataCallback);
	}
	
	@Override
	public String toJson() throws JSONException {
		
		return "";
	}
}
