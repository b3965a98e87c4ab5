/*
 * Shows the home-page promotion page in a WebView and turns the page's callback into a move to
 * ExaminingActivity. initView loads the page by POSTing the worker id, token and current city. The
 * page later calls putadvertinfo through the "buttonlistner" JavaScript bridge. That method stores
 * and checks the city, day count and daily fee, then posts message 1 to the static handler. The
 * handler reads those same three fields and starts ExaminingActivity with them as string extras.
 * The handler is created in onCreate and set to null in onDestroy.
 */
package com.obmerel.worker.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.start.ExaminingActivity;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.Utils;

import org.apache.http.util.EncodingUtils;

public class AdvertActivity extends BaseActivity implements View.OnClickListener {
	private ImageView mBack;
	public String mphotourl;
	private WebView mWeb;
	private StringBuilder postData;
	protected CustomProgressDialog mProgressDialog;
	protected View view;
	public static AdvertHandler handler;
	//网页回传的推广设置数据
	private String madvertcity="";
	private int madvertdaynum=0;
	private int madvertdayfee=0;
	public static int entrystate=0;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sitcker);
		handler=new AdvertHandler();
		initView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled", "NewApi" })
	private void initView() {
		setCusTitle("我要上首页推广");
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);

		mWeb = (WebView) findViewById(R.id.sticker_web);
		mWeb.getSettings().setJavaScriptEnabled(true);
		
		mWeb.getSettings().setAppCacheEnabled(false);
		mWeb.addJavascriptInterface(this, "buttonlistner");
		// The dialog is created only once and shown while loading; onPageFinished dismisses it.
		if (mProgressDialog == null) {
			mProgressDialog=new CustomProgressDialog(this);
		}
		mProgressDialog.show("正在加载");
		mWeb.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Utils.showToast("当前网络不可用");
			}
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// A URL containing the fixed site address is opened by an outside viewer through
				// ACTION_VIEW, and true stops the WebView from loading it. Every other URL returns
				// false and loads in place.
				boolean result=false;
				if (url.contains("http://www.repairhub.example")) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					startActivity(intent);
					result=true;
				}
				return result;
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				mProgressDialog.dismiss();
				super.onPageFinished(view, url);
			}
		});
		String weburl=ConstantUtils.getAdvertPosition();
		postData=new StringBuilder();
		String token = Utils.TonStrToStr(Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		// The form body looks like "wuid=<id>&token=<token>&city=<city>", with the token first
		// passed through Utils.TonStrToStr.
		postData.append("wuid=").append(Utils.getShareString(FinalNameString.USER_ID_KEY)).append("&token=").append(token).append("&city=").append(MainActivity.mcitystr);
		mWeb.postUrl(weburl, EncodingUtils.getBytes(postData.toString().trim(), "UTF-8"));
	}
	@JavascriptInterface
	public void putadvertinfo(String advertcity,String advertdaynum,String dayfee){
		if (advertcity.length()<1) {
			Utils.showToast("未能获取到您端城市信息");
		}else{
			// Both numbers are reset first, so a value that fails to parse stays 0 and fails the
			// checks below. For example, days "abc" throws NumberFormatException, which is
			// swallowed, leaving days at 0 and showing the day toast. The city is set before any
			// parsing, so it is always stored.
			madvertdaynum=0;
			madvertdayfee=0;
			try {
				madvertcity=advertcity;
				madvertdaynum=Integer.valueOf(advertdaynum);
				madvertdayfee=Integer.valueOf(dayfee);
			} catch (Exception e) {
			}
			if (madvertdaynum<1) {
				Utils.showToast("推广天数至少10天起");
			}else{
				if (madvertdayfee<1) {
					Utils.showToast("每日推广费不正确");
				}else{
					Message msg=new Message();
					msg.what=1;
					handler.sendMessage(msg);
				}
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;
		default:
			break;
		}
	}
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
	@Override
	protected void onDestroy() {
		// Clears the static reference so it no longer points at a handler tied to this finished
		// activity.
		handler = null;
		super.onDestroy();
	}
	
	
	public class AdvertHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			if (msg.what==1) {
				Intent intent=new Intent(AdvertActivity.this,ExaminingActivity.class);
				// The total fee is days × daily fee as an int, sent as a string; for example, 10
				// days at 30 gives "300".
				intent.putExtra("advertfee", madvertdaynum*madvertdayfee+"");
				intent.putExtra("advertcity", madvertcity);
				intent.putExtra("advertdaynum", madvertdaynum+"");
				startActivity(intent);
			}
		}
	}
	
	
}
