/*
 * Shows an event page in a WebView and lets the user share it to WeChat. initData reads the url,
 * title and content extras, and initView loads the url with tracking parameters appended. A
 * WebViewClient re-tags each same-host link before loading it and loads other hosts unchanged. The
 * title's right button opens a share dialog whose choice is passed to share2weixin with a
 * similarly tagged url.
 */
package com.obmerel.worker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.cusview.HavePayDialog;
import com.obmerel.worker.cusview.HavePayDialog.HavePayDialogOnClickListener;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

@SuppressLint("SetJavaScriptEnabled")
public class EventWebActivity extends BaseActivity implements OnClickListener{
	private ImageView mBack;
	/**
	 * Static, so every instance shares one WebView reference; onDestroy destroys it and clears the
	 * field.
	 */
	private static WebView webView;
	private String path;
	private HavePayDialog shareDialog;
	private TextView mRightBtn;
	private String title = "",content = "";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_event_web);
		initData();
		initView();
	}

	private void initData() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		setCusTitle("活动详情");
		Intent intent=getIntent();
		// The url, title and content extras must all be present: get and getStringExtra return
		// null for missing keys, and the toString calls would then throw.
		path=intent.getExtras().get("url").toString();
		ILog.e("path","=="+path);
		title = intent.getStringExtra("title").toString();
		content = intent.getStringExtra("content").toString();
		
	}

	private void initView() {
		mRightBtn = (TextView) findViewById(R.id.activity_title_right);
		mRightBtn.setText("有奖分享");
		mRightBtn.setVisibility(View.VISIBLE);
		mRightBtn.setOnClickListener(this);
		webView =(WebView) findViewById(R.id.event_web);
		if(Utils.isEmpty(path)){
			Utils.showToast("加载错误，请稍后再试");
		}else{
			webView.getSettings().setJavaScriptEnabled(true);
			webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
			String url = path;
			if(url.length() > 10 && url.contains("?")){
				url +="&fro=tongzhiwt";
			}else{
				url += "?fro=tongzhiwt";
			}
			webView.loadUrl(url+"&tuiid="+Utils.getShareString(FinalNameString.INVIT_KEY)+"&phonen="+Utils.getPhoneNumber());
			
			webView.setWebViewClient(new WebViewClient(){
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// Returning true in both branches means the WebView loads only what this
					// method passes to loadUrl.
					if(!isSameHost(url)){
						view.loadUrl(url);
						return true;
					}
					String s = url;
					if(s.length() > 10 && s.contains("?")){
						s +="&fro=tongzhiwt";
					}else{
						s += "?fro=tongzhiwt";
					}
					view.loadUrl(s+"&tuiid="+Utils.getShareString(FinalNameString.INVIT_KEY)+"&phonen="+Utils.getPhoneNumber());
					return true;
				}
			});
		}
	}
	private boolean isSameHost(String url) {
		// Compares hosts case-insensitively against the host of the starting path; a null url or a
		// host-less path gives false.
		String host = Uri.parse(path).getHost();
		return host != null && url != null && host.equalsIgnoreCase(Uri.parse(url).getHost());
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.activity_title_right:
			// 分享
			if(shareDialog == null){
				shareDialog = new HavePayDialog(this, new HavePayDialogOnClickListener() {
					
					@Override
					public void onClick(View v) {
						switch(v.getId()){
						case R.id.activity_order_complaint:
						case R.id.activity_order_after_sale:
							shareDialog.dismiss();
							// Clearing the field makes the next tap on the right button build a
							// fresh dialog.
							shareDialog=null;
							// Index 0 comes from the complaint button and 1 from the after-sale
							// button; the labels shown on them are set by setContent below.
							int share = 0;
							String url = path;
							if(url.length() > 10 && url.contains("?")){
								url +="&fro=tongzhiw";
							}else{
								url += "?fro=tongzhiw";
							}
							if(v.getId() == R.id.activity_order_after_sale){
								share = 1;
							}
							// The shared link uses fro=tongzhiw and also ends with fro=wevweb
							// after the invite key and phone number.
							mApplication.share2weixin(share, title, content, url+"&tuiid="+Utils.getShareString(FinalNameString.INVIT_KEY)+"&phonen="+Utils.getPhoneNumber()+"&fro=wevweb", R.drawable.xdxiuxiu_logo);
							break;
						case R.id.activity_order_cancel:
							shareDialog.dismiss();
							shareDialog=null;
							break;
						}
					}
				});
				shareDialog.setContent("微信朋友圈", "微信好友");
			}
			break;
		}
	}
	@Override
	protected void onDestroy() {
		if (webView != null) webView.destroy(); 
		webView = null;
		super.onDestroy();
	}

}
