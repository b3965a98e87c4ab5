/*
 * Shows the reward rules and details page in a WebView. It loads the fetch URL with the stored
 * user id appended as a uuid query parameter and bypasses the cache. The back icon and the back
 * key close the page through toSuicide.
 */
package com.obmerel.worker.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.Utils;

public class FetchRuleActivity extends BaseActivity implements View.OnClickListener{

	// 标题栏相关控件
	private ImageView mBack;
	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fetch_rule);

		initView();
	}

	private void initView() {
		setCusTitle("推荐奖励规则与明细");
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		
		webView = (WebView) findViewById(R.id.fetch_rule_webview);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		// This is a plain GET with the id joined as is, e.g. base?uuid=42. JavaScript is left at
		// the WebView default.
		webView.loadUrl(ConstantUtils.getFetch()+"?uuid="+Utils.getShareString(FinalNameString.USER_ID_KEY));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;
		}
		
	}

	/***
	 * 监听返回键，点击直接关闭当前页面
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			toSuicide(); 
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}


}
