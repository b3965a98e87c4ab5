/*
 * Lets a ViewPager show a fixed list of ImageViews, using each view itself as the page and
 * removing it when the page is dropped.
 */
package com.obmerel.worker.base.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * Pages of the guide: one ImageView per page.
 */
public class WelcomeAdapter extends PagerAdapter {

	private List<ImageView> mViews;

	public WelcomeAdapter(Context context, List<ImageView> views) {
		mViews = views;
	}

	@Override
	public int getCount() {
		return mViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// Pages are keyed by their view, so an identity check is the test.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = mViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// The same ImageView is added again later, so it must leave the container first.
		container.removeView((View) object);
	}
}
