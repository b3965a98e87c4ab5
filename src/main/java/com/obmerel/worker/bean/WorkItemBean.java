/*
 * Describes one work item by name and number, with flags for whether it is chosen as a specialty
 * or as a non-specialty.
 */
package com.obmerel.worker.bean;

public class WorkItemBean {

	/**
	 * 工作项目名称
	 */
	private String mWorkItemName;

	/**
	 * 项目编号
	 */
	private String mItemNum;

	/**
	 * 项目编号的整数值
	 */
	private int mItemNumInt;
	/**
	 * 是否已选（非专长）
	*/
	private boolean mIsUnPro;
	/**是否已选（专长）*/
	private boolean mIsPro;

	public  WorkItemBean() {
		super();
	}

	public  WorkItemBean(String workItemName, String itemNum, boolean isUnPro,
			boolean isPro) {
		super();
		this.mWorkItemName = workItemName;
		this.mItemNum = itemNum;
		// The integer copy is parsed once here, so a non-numeric number throws
		// NumberFormatException. After construction, setmItemNum and setmItemNumInt each change
		// only their own field.
		this.mItemNumInt=Integer.valueOf(mItemNum);
		this.mIsUnPro = isUnPro;
		this.mIsPro = isPro;
	}

	public String getmWorkItemName() {
		return mWorkItemName;
	}

	public void setmWorkItemName(String mWorkItemName) {
		this.mWorkItemName = mWorkItemName;
	}

	public String getmItemNum() {
		return mItemNum;
	}

	public void setmItemNum(String mItemNum) {
		this.mItemNum = mItemNum;
	}

	public int getmItemNumInt() {
		return mItemNumInt;
	}

	public void setmItemNumInt(int mItemNumInt) {
		this.mItemNumInt = mItemNumInt;
	}

	public boolean ismIsUnPro() {
		return mIsUnPro;
	}

	public  void setmIsUnPro(boolean mIsUnPro) {
		this.mIsUnPro = mIsUnPro;
	}

	public boolean ismIsPro() {
		return mIsPro;
	}

	public void setmIsPro(boolean mIsPro) {
		this.mIsPro = mIsPro;
	}
}
