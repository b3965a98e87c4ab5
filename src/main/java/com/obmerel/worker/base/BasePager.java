/*
 * Abstract pager base: the constructor stores the given activity in a static field and inflates
 * the basepager layout, whose content frame subclasses fill; initData is an empty hook.
 */
package com.obmerel.worker.base;

import android.view.View;
import android.widget.FrameLayout;

import com.obmerel.worker.R;

public abstract class BasePager extends BaseActivity {

	protected static BaseActivity mContext;
	protected FrameLayout fl_basepager_content; //内容
	public View rootview ; //基类布局


	public BasePager(BaseActivity context) {

		mContext = context;
		rootview =initView();

	}

	protected View initView() {
		View view =View.inflate(mContext, R.layout.basepager, null);
		fl_basepager_content  = (FrameLayout)view.findViewById(R.id.fl_basepager_content);

		return view;
	}

	public void initData(){}

}
