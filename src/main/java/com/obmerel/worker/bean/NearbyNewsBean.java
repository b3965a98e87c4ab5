/*
 * Holds one nearby post, built from one server JSON object by getDataFormJson or filled through
 * setters. The id, position and counts are public fields that screens change in place.
 */
package com.obmerel.worker.bean;

import org.json.JSONObject;

/**
 * One nearby question (or post). JSON keys: newsid, uuid, u_head, u_nickname, addr, lon, lat,
 * title, text, imageurl (";"-separated), time ("yyyy-MM-dd HH:mm:ss"), estnum, zannum.
 */
public class NearbyNewsBean {
	/**
	 * Sent as newsid in each request the detail screen makes about this post.
	 */
	public int newsid;
	public double lon;
	public double lat;
	/**
	 * Shown as counters on the detail screen, which raises estnum after a new answer is sent.
	 */
	public int estnum;
	public int zannum;
	/**
	 * String fields start as "", so a bean made with new returns null from a getter only if a
	 * setter was given null.
	 */
	private String uuid = "";
	private String u_head = "";
	private String u_nickname = "";
	private String addr = "";
	private String mTitle = "";
	private String mContent = "";
	private String mPicUrl = "";
	private String mTime = "";

	/** Returns null when a key is missing or malformed. */
	public static NearbyNewsBean getDataFormJson(JSONObject obj) {
		// Every key is required: the first missing or ill-typed key throws, and null is returned
		// instead of a half-filled bean.
		try {
			NearbyNewsBean bean = new NearbyNewsBean();
			bean.newsid = obj.getInt("newsid");
			bean.uuid = obj.getString("uuid");
			bean.u_head = obj.getString("u_head");
			bean.u_nickname = obj.getString("u_nickname");
			bean.addr = obj.getString("addr");
			bean.lon = obj.getDouble("lon");
			bean.lat = obj.getDouble("lat");
			bean.mTitle = obj.getString("title");
			bean.mContent = obj.getString("text");
			// Kept as one string; the detail screen splits it on ";" to get picture addresses.
			bean.mPicUrl = obj.getString("imageurl");
			bean.mTime = obj.getString("time");
			bean.estnum = obj.getInt("estnum");
			bean.zannum = obj.getInt("zannum");
			return bean;
		} catch (Exception e) {
			return null;
		}
	}

	public String getUuid() {
		return uuid;
	}
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public String getU_head() {
		return u_head;
	}
	public void setU_head(String u_head) {
		this.u_head = u_head;
	}
	public String getU_nickname() {
		return u_nickname;
	}
	public void setU_nickname(String u_nickname) {
		this.u_nickname = u_nickname;
	}
	public String getAddr() {
		return addr;
	}
	public void setAddr(String addr) {
		this.addr = addr;
	}
	public String getmTitle() {
		return mTitle;
	}
	public void setmTitle(String mTitle) {
		this.mTitle = mTitle;
	}
	public String getmContent() {
		return mContent;
	}
	public void setmContent(String mContent) {
		this.mContent = mContent;
	}
	public String getmPicUrl() {
		return mPicUrl;
	}
	public void setmPicUrl(String mPicUrl) {
		this.mPicUrl = mPicUrl;
	}
	public String getmTime() {
		return mTime;
	}
	public void setmTime(String mTime) {
		this.mTime = mTime;
	}
}
