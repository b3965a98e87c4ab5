/*
 * Shows a full-screen, swipeable run of guide images and, on the last page only, a button that
 * records that the guide has been seen and moves on to the login screen. onCreate inflates the
 * layout and calls initView, which wires the button and then calls initPager. initPager builds the
 * image pages and attaches them to the pager through an adapter. onPageSelected then toggles the
 * button by comparing the selected index with the last page index, so it relies on mPages having
 * been filled first.
 */
package com.obmerel.worker.start;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.adapter.WelcomeAdapter;
import com.obmerel.worker.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 引导页
 * 
 */
public class GuideActivity extends BaseActivity implements View.OnClickListener,
		ViewPager.OnPageChangeListener {

	private ViewPager mPager;
	private WelcomeAdapter mAdapter;
	private List<ImageView> mPages;
	private List<Integer> pictureId;
	private LinearLayout mPointsLinear;
	private Button mIn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 隐藏状态栏
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_welcome);
		initView();
	}

	private void initView() {
		mPointsLinear = (LinearLayout) this
				.findViewById(R.id.activity_welcome_linear);
		mIn = (Button) this.findViewById(R.id.activity_welcome_txt);
		mIn.setOnClickListener(GuideActivity.this);
		initPager();
	}

	public void initPager() {
		mPager = (ViewPager) this.findViewById(R.id.activity_welcome_pager);
		initData();
		// initData must run before the adapter is built, since the adapter receives mPages and would
		// otherwise get null.
		mAdapter = new WelcomeAdapter(GuideActivity.this, mPages);
		mPager.setAdapter(mAdapter);
		mPager.setOnPageChangeListener(GuideActivity.this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_welcome_txt:
			// The first-run key is set to false before LoginActivity starts, so the guide is
			// marked as seen even though this screen is closed right after by toSuicide.
			Utils.putConfigBoolean(FinalNameString.IS_FIRST_KEY, false);
			startActivity(new Intent(GuideActivity.this, LoginActivity.class));
			toSuicide();
			break;
		default:
			break;
		}
	}

	/**
	 * Builds one ImageView per drawable in pictureId; with three drawables, mPages holds three
	 * pages.
	 */
	private void initData() {
		pictureId = new ArrayList<Integer>();
		pictureId.add(R.drawable.guide1);
		pictureId.add(R.drawable.guide2);
		pictureId.add(R.drawable.guide3);
		mPages = new ArrayList<ImageView>();
		// The loop runs over pictureId, so adding a drawable above also adds a page and moves the
		// point where the button appears.
		for (int i = 0; i < pictureId.size(); i++) {
			ImageView mImg = new ImageView(GuideActivity.this);
			mImg.setBackgroundResource(pictureId.get(i));
			mPages.add(mImg);
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
	}

	@Override
	public void onPageSelected(int arg0) {

		// With three pages, selecting index 2 shows the button, and selecting index 0 or 1 hides
		// it again, so swiping back from the end removes it.
		if (arg0 == mPages.size() - 1) {
			mIn.setVisibility(ImageView.VISIBLE);
		} else {
			mIn.setVisibility(ImageView.INVISIBLE);
		}
	}

	private int lastPoint = 0;
}
