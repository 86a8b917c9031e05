/*
 * Abstract request that carries a command id, a target URL and a result callback, all public and
 * set by the constructor; each subclass supplies the request body through toJson.
 */
package com.ad;

import java.io.Serializable;

import org.json.JSONException;

public abstract class BaseRequest implements IRequest, Serializable
{

	private static final long serialVersionUID = -9180717551766679151L;
	
	public int CommandID;
	
	public String URL;
	
	public LoadDataCallback callback;
	
	public BaseRequest(int cmdID, String url, LoadDataCallback loadDataCallback) {
		super();
		this.CommandID = cmdID;
		this.URL = url;
		this.callback = loadDataCallback;
	}

	@Override
	public abstract String toJson() throws JSONException;

}
