/*
 * Builds an update notice from a JSON object holding the version, download location, message and
 * level. It also resets a stored reminder counter in shared storage whenever the received version
 * differs from the one remembered there.
 */
package com.obmerel.worker.bean;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class UpdateMessage {

	/**
	 * 最新版本
	 */
	private String mVersion;
	/**
	 * 更新地址
	 */
	private String mApkUrl;

	/**
	 * 更新提示
	 */
	private String mMessage;
	/**
	 * 更新标志
	 */
	private String mLevel;

	public String getmVersion() {
		return mVersion;
	}

	public void setmVersion(String mVersion) {
		this.mVersion = mVersion;
	}

	public String getmApkUrl() {
		return mApkUrl;
	}

	public void setmApkUrl(String mApkUrl) {
		this.mApkUrl = mApkUrl;
	}

	public String getmMessage() {
		return mMessage;
	}

	public void setmMessage(String mMessage) {
		this.mMessage = mMessage;
	}

	public String getmLevel() {
		return mLevel;
	}
	
	/**
	 * 更新标志的整数值
	 */
	public int getmLevelint() {
		// Integer.valueOf throws NumberFormatException if the level is null or not a whole number.
		return Integer.valueOf(mLevel);
	}

	public void setmLevel(String mLevel) {
		this.mLevel = mLevel;
	}

	public  static UpdateMessage getInstance(JSONObject jsonObject){
		
		UpdateMessage message = new UpdateMessage();
		try {
			
			message.setmVersion(jsonObject.getString(FinalNameString.NEWVER_KEY));
			message.setmApkUrl(jsonObject.getString(FinalNameString.APKURL_KEY));
			message.setmMessage(jsonObject.getString(FinalNameString.UPTIP_KEY));
			message.setmLevel(jsonObject.getString(FinalNameString.UPFLAG_KEY));
			
			 // 新版本号变化时重置提示次数
			 String prenewver=Utils.getShareString(FinalNameString.NEWVER_KEY);
			 // Example: a stored version "2" and a received "3" store "3" and set the count to 0,
			 // while equal strings leave both alone. A missing key throws before this check, so
			 // later fields stay null and the counter is untouched.
			 if(prenewver==null||(prenewver !=null && !prenewver.equals(message.getmVersion()))){
				 Utils.putShareString( FinalNameString.NEWVER_KEY,message.getmVersion());
				 Utils.putShareLong( FinalNameString.USER_UPTIPCOUNT_KEY,0);
			 }
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return message;
	}
}
