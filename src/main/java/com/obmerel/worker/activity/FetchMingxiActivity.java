/*
 * Shows the account detail page in a WebView by posting a form body of the stored user id and the
 * converted token to the detail URL. Caching is off and JavaScript is on. A progress dialog, shown
 * after the post, is dismissed by the WebViewClient when a page finishes loading. The back icon
 * and the back key close the page through toSuicide.
 */
package com.obmerel.worker.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.Utils;

import org.apache.http.util.EncodingUtils;

public class FetchMingxiActivity extends BaseActivity implements View.OnClickListener{

	// 标题栏相关控件
	private ImageView mBack;
	// 网络请求要返回的WebView
	private WebView webView;
	private CustomProgressDialog mProgressDialog;
	private StringBuilder postData;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_fetch_mingxi);
		setCusTitle("账户明细");
		initView();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.fetch_mingxi_webview);
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		webView.getSettings().setJavaScriptEnabled(true);
		setCusTitle("账户明细");
		postData = new StringBuilder();
		// The body has form-encoded shape, e.g. wuid=42&token=abc, with the token passed through
		// Utils.TonStrToStr first. The values themselves are joined as they are, with no URL
		// encoding here.
		postData.append("wuid=").append(Utils.getShareString(FinalNameString.USER_ID_KEY))
				.append("&").append("token=")
				.append(Utils.TonStrToStr(Utils.getShareString(FinalNameString.USER_TOKEN_KEY)));
		
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);

		// postUrl sends these bytes as the POST body. The trim removes only outer whitespace from
		// the joined string.
		webView.postUrl(ConstantUtils.getFetchMingxi(), EncodingUtils.getBytes(postData.toString().trim(), "UTF-8"));

		mProgressDialog = new CustomProgressDialog(FetchMingxiActivity.this);
		mProgressDialog.show("正在加载");
		
		webView.setWebViewClient(new WebViewClient(){

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				if (url != "") {
					webView.loadUrl(url);
				}
				return true;
			}
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			@Override
			public void onPageFinished(WebView view, String url) {	
				// Runs for each finished page, including pages reached through links.
				mProgressDialog.dismiss();
				super.onPageFinished(view, url);
			}
		});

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
