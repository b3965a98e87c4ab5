package com.obmerel.worker.bean;

import org.json.JSONObject;

/**
 * One platform activity (notice). JSON keys: time, title, picurl, content, inurl ("" when the
 * activity has no page).
 */
public class NewActBean {
	private String mTime = "";
	private String mTitle = "";
	private String mPicUrl = "";
	private String mContent = "";
	private String mInUrl = "";

	/** Returns null when a key is missing. */
	public static NewActBean getDataFormJson(JSONObject obj) {
		// Every key must be present, including inurl when it is "", because getString fails on a
		// missing key and the whole entry becomes null.
		try {
			NewActBean bean = new NewActBean();
			bean.mTime = obj.getString("time");
			bean.mTitle = obj.getString("title");
			bean.mPicUrl = obj.getString("picurl");
			bean.mContent = obj.getString("content");
			bean.mInUrl = obj.getString("inurl");
			return bean;
		} catch (Exception e) {
			return null;
		}
	}

	public String getmTime() {
		return mTime;
	}
	public String getmTitle() {
		return mTitle;
	}
	public String getmPicUrl() {
		return mPicUrl;
	}
	public String getmContent() {
		return mContent;
	}
	public String getmInUrl() {
		return mInUrl;
	}
}
