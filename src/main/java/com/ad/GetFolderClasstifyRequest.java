/*
 * Request with no body fields of its own: toJson returns an empty string, so only the inherited
 * command id, URL and callback matter.
 */
package com.ad;

import org.json.JSONException;

public class GetFolderClasstifyRequest extends BaseRequest {
	private static final long serialVersionUID = -106830948551315041L;
	
	public GetFolderClasstifyRequest(int cmdID, String url, LoadDataCallback loadDataCallback) {
		super(cmdID, url, loadDataCallback);
	}

	@Override
	public String toJson() throws JSONException {
		
		return "";
	}
}
