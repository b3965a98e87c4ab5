/*
 * Shows either the privacy policy or the registration agreement in a WebView, chosen by the static
 * flag ispri. onCreate reads that flag for both the title and the page, so it has to be set before
 * the activity starts. When the "weburl" extra equals "1", the page loads from a ConstantUtils URL
 * under a client that replaces load errors with a message. Any other or missing value loads a
 * bundled asset page. The back view and the Back key both end the screen through toSuicide.
 */
package com.obmerel.worker.activity;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;

public class WorkerAgreementActivity extends BaseActivity implements
		View.OnClickListener {
	
	private ImageView mBack;
	/**
	 * Being static, the flag outlives each instance: a value set for one launch stays in effect
	 * for later launches until it is reassigned.
	 */
	public static boolean ispri=false;

	private WebView webView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_worker_agreement);
		if(ispri){
			setCusTitle("隐私政策");
		}else{
			setCusTitle("注册协议");
		}
		initView();
	}
	
	private void initView() {
		
		mBack = (ImageView) findViewById(R.id.base_title_back);
		
		mBack.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		// Scripts are off for loaded pages; onReceivedError loads its message as data.
		webView.getSettings().setJavaScriptEnabled(false);
		
		String web = getIntent().getStringExtra("weburl");
		// A missing extra is null and, like any value other than "1", falls through to the bundled
		// asset pages.
		if (web!=null&&web.equals("1")) {
			if(ispri){
				webView.loadUrl(ConstantUtils.getAgreementPriv());
			}else{
				webView.loadUrl(ConstantUtils.getAgreement());
			}
			ILog.e("服务协议",ConstantUtils.getAgreement());
			// Only the remote branch installs this client; asset pages load with the WebView's
			// default handling.
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					return super.shouldOverrideUrlLoading(view, url);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode,
						String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
					// Loading is stopped and the view cleared before the fixed message is loaded
					// as HTML with no base URL, so the message takes the place of the failed page.
					view.stopLoading();
					view.clearView();
					String des = "网络异常 ，请检网络状态！";
					view.loadDataWithBaseURL(null, des, "text/html", "UTF-8", null);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					super.onPageFinished(view, url);
				}
			});
		} else {
			if(ispri){
				webView.loadUrl("file:///android_asset/w_priv.html");
			}else{
				webView.loadUrl("file:///android_asset/worker_agreement.html");
			}

		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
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
        // Back is consumed; other keys go to the platform.
        return true;
    }
}
