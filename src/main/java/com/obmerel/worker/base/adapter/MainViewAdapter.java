/*
 * Lets a ViewPager show prebuilt pagers: each pager's existing rootview is added when its page is
 * needed and removed when the pager drops that page.
 */
package com.obmerel.worker.base.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.BasePager;

import java.util.List;

/**
 * Pages of MainActivity: each page is a pager's root view. initData stays with the caller.
 */
public class MainViewAdapter extends PagerAdapter {

	private List<BasePager> mPagers;

	public MainViewAdapter(BaseActivity context, List<BasePager> pagers) {
		mPagers = pagers;
	}

	@Override
	public int getCount() {
		return mPagers.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// The page's key object is its view, so an identity check matches them.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = mPagers.get(position).rootview;
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The same rootview is added again when its page returns, and a view can have only one
		// parent, so it must be removed here.
		container.removeView((View) object);
	}
}
