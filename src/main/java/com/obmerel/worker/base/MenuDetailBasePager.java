/*
 * Base for pager pages: the constructor saves the context, then builds rootView through the
 * subclass's initView, which runs before subclass field initializers.
 */
package com.obmerel.worker.base;

import android.content.Context;
import android.view.View;

public abstract class MenuDetailBasePager {
protected Context mContext;
public View rootView;
	
	public MenuDetailBasePager(Context context){
		mContext=context;
		rootView=initView();
		
		
	}
	/**
	 * 强迫要实现这个方法 
	 */
	protected abstract View initView() ;
	
	/**
	 * 初始化数据 
	 */
	public void initData(){
		
	}
}
