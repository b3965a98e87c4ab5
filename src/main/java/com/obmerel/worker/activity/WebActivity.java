/*
 * Shows the page at ConstantUtils.getCityJoinPartner() in a WebView with JavaScript on, under a
 * title read from the stored "na" string.
 */
package com.obmerel.worker.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.Utils;

/**
 * The web page behind Login's link (label: share "na"): the city partner page.
 */
@SuppressLint("SetJavaScriptEnabled")
public class WebActivity extends BaseActivity implements View.OnClickListener {

	private WebView mWebView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		findViewById(R.id.base_title_back).setOnClickListener(this);
		setCusTitle(Utils.getShareString("na"));
		mWebView = (WebView) findViewById(R.id.web_webView);
		mWebView.getSettings().setJavaScriptEnabled(true);
		// Every link is loaded in this same WebView, so following links stays inside the screen
		// and adds to its history.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				view.loadUrl(url);
				return true;
			}
		});
		mWebView.loadUrl(ConstantUtils.getCityJoinPartner());
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.base_title_back) {
			toSuicide();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back steps through the page history first and calls toSuicide only on the first
			// page. The key is consumed in either case.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
			} else {
				toSuicide();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
