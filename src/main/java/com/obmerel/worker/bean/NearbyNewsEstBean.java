package com.obmerel.worker.bean;

import org.json.JSONObject;

/**
 * One answer (comment) to a nearby question. JSON keys: estid, uuid ("-" in it marks a user),
 * u_head, u_nickname, addr, lon, lat, text, time ("yyyy-MM-dd HH:mm:ss"), zannum.
 */
public class NearbyNewsEstBean {
	/**
	 * Stays 0 for an answer just sent whose id could not be read from the reply.
	 */
	public int estid;
	public double lon;
	public double lat;
	public int zannum;
	/**
	 * Strings default to "" so a bean filled locally after sending has no null text.
	 */
	private String uuid = "";
	private String u_head = "";
	private String u_nickname = "";
	private String addr = "";
	private String mContent = "";
	private String mTime = "";

	/** Returns null when a key is missing or malformed. */
	public static NearbyNewsEstBean getDataFormJson(JSONObject obj) {
		// All ten keys are required. Any missing or unreadable key gives null, and callers skip
		// that entry.
		try {
			NearbyNewsEstBean bean = new NearbyNewsEstBean();
			bean.estid = obj.getInt("estid");
			bean.uuid = obj.getString("uuid");
			bean.u_head = obj.getString("u_head");
			bean.u_nickname = obj.getString("u_nickname");
			bean.addr = obj.getString("addr");
			bean.lon = obj.getDouble("lon");
			bean.lat = obj.getDouble("lat");
			bean.mContent = obj.getString("text");
			bean.mTime = obj.getString("time");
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
	public String getmContent() {
		return mContent;
	}
	public void setmContent(String mContent) {
		this.mContent = mContent;
	}
	public String getmTime() {
		return mTime;
	}
	public void setmTime(String mTime) {
		this.mTime = mTime;
	}
}
