package com.ad;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 提交文件夹（分类）的点击数
 */
public class SubmitClickCountRequest extends BaseRequest {
	private static final long serialVersionUID = 4211937086551803437L;

	private String userId;
	private long folder_id;
	private int clickCount;

	public SubmitClickCountRequest(int cmdID, String url, LoadDataCallback loadDataCallback, String userId, long folder_id, int clickCount) {
		super(cmdID, url, loadDataCallback);
		this.userId = userId;
		this.folder_id = folder_id;
		this.clickCount = clickCount;
	}

	public long getFolder_id() {
		return folder_id;
	}

	@Override
	public String toJson() throws JSONException {
		JSONObject json = new JSONObject();
		json.put("userId", userId);
		json.put("categoryId", folder_id);
		json.put("clickCount", clickCount);
		return json.toString();
	}
}
