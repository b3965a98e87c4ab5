/*
 * Describes one work category by display name, stored number and two flags. A static lookup maps a
 * stored number to its position in a list.
 */
package com.obmerel.worker.bean;

import java.util.List;

public class WorkClassBean {

	/**
	 * 工作类别名称
	 */
	private String mWorkClassName;
	/**
	 * 工作类别存储值
	 */
	private int mClassNum;
	/**是否有子项目*/
	private boolean mHasItem;
	/**是否是当前分类*/
	private boolean mIsCurr;
	
	public  WorkClassBean() {
		super();
	}
	public  WorkClassBean(String workclassname, int workClassNum,
			boolean hasItem, boolean iscurr) {
		super();
		this.mWorkClassName = workclassname;
		this.mClassNum = workClassNum;
		this.mHasItem = hasItem;
		this.mIsCurr = iscurr;
	}
	
	
	public static int getmWorkClassIndex(List<WorkClassBean> aClassBeans,int beforNum){
		int i=-1;
		// Linear scan that returns the position of the first entry whose class number equals
		// beforNum. It returns -1 when no entry matches or the list is empty.
		for (i = 0; i < aClassBeans.size(); i++) {
			if(aClassBeans.get(i).getmClassNum() == beforNum){
				return i;
			}
		}
		return -1;
	}
	public String getmWorkClassName() {
		return mWorkClassName;
	}
	
	public void setmWorkClassName(String mWorkClassName) {
		this.mWorkClassName = mWorkClassName;
	}
	public int getmClassNum() {
		return mClassNum;
	}
	public  void setmClassNum(int mClassNum) {
		this.mClassNum = mClassNum;
	}
	public boolean ismHasItem() {
		return mHasItem;
	}
	public void setmHasItem(boolean mHasItem) {
		this.mHasItem = mHasItem;
	}
	public boolean ismIsCurr() {
		return mIsCurr;
	}
	public  void setmIsCurr(boolean mIsCurr) {
		this.mIsCurr = mIsCurr;
	}
	

}
