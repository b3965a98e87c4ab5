/*
 * Shows a contact page in a WebView, loaded with the stored user id added as the idds query
 * parameter; the title back button and the hardware back key both close the screen through
 * toSuicide.
 */
package com.obmerel.worker.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.Utils;

@SuppressLint("SetJavaScriptEnabled")
public class ContactUsActivity extends BaseActivity{

	
	private WebView ContactWebView;
	private ImageView back;
	private View view;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_contact_us);
		
		view=findViewById(R.id.contact_title);
		// The back icon is looked up inside the included title view rather than the whole layout.
		back=(ImageView) view.findViewById(R.id.base_title_back);
		back.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch(v.getId()){
				
				case R.id.base_title_back:
					toSuicide();
					break;
				
				}
				
			}
		});
		
		setCusTitle("联系我们");

		
		ContactWebView = (WebView) findViewById(R.id.contact_webView);
		WebSettings wSet = ContactWebView.getSettings();
		// JavaScript is on and caching is off, so the page is fetched from the network each time
		// the screen opens.
		wSet.setJavaScriptEnabled(true);
		wSet.setAppCacheEnabled(false);
		ContactWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE); 
		ContactWebView.loadUrl(ConstantUtils.getCallUs()+"?idds="+Utils.getShareString(FinalNameString.USER_ID_KEY));
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch(keyCode){
		// Back is consumed here; other keys fall through to the default handling.
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	

}
