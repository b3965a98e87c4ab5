/*
 * Shows a web page in one of three modes and, in team mode, adds a shareable promotion link with a
 * QR code. A "newweburl" extra opens that page with JavaScript on, and links load in the same
 * view. Without it, the static pageType picks the mode: 1 loads the rule page with the coordinates
 * from MainActivity and JavaScript off. 2 POSTs the user id and token to the team page, and each
 * link there starts a new instance of this activity in detail mode. The title-bar back button and
 * the back key both call toSuicide.
 */
package com.obmerel.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.cusview.HavePayDialog;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.QRCodeUtil;
import com.obmerel.worker.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.util.EncodingUtils;

public class PlatformRuleActivity extends BaseActivity implements View.OnClickListener {
	private WebView webView;
	private CustomProgressDialog mProgressDialog;
	private StringBuilder postData;
	/**
	 * Static, so its value outlives any one instance and must be set before this activity starts;
	 * with no extra and a value other than 1 or 2, nothing is loaded.
	 */
	public static int pageType=1;//1去平台规则网页，2去团队管理网页
	private ImageView mBack;
	/**
	 * Set only when started with the "newweburl" extra, as the team page's link handler does.
	 */
	private String newweburl;
	private ImageView teampraise;
	private TextView teamtiptext,teamtiptextkjian;
	/**
	 * Assigned by setErWeiMa; the save-to-gallery option reads the QR image from this path.
	 */
	private String filePathteam;
	/**
	 * Built only in team mode; the copy and share actions read it, so in other modes it stays
	 * null.
	 */
	private String shareTeam;
	private HavePayDialog selectWorkerDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_platform_rule);
		setCusTitle("平台规则");
		initView();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		webView = (WebView) findViewById(R.id.platform_webview);
		// Each load fetches from the network instead of the WebView cache.
		webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		teamtiptextkjian = (TextView) findViewById(R.id.team_tip_textjian);
		teamtiptext = (TextView) findViewById(R.id.team_tip_text);
		teampraise = (ImageView) findViewById(R.id.team_praise_pic);
	    teampraise.setOnClickListener(this);
		teamtiptext.setOnClickListener(this);
		newweburl = getIntent().getStringExtra("newweburl");
		// A "newweburl" extra takes priority over pageType and turns the screen into a
		// JavaScript-enabled detail viewer.
		if(newweburl!=null){
			setCusTitle("订单明细");
			teamtiptext.setVisibility(View.GONE);
			teampraise.setVisibility(View.GONE);
			webView.getSettings().setJavaScriptEnabled(true);
			webView.loadUrl(newweburl);
			mProgressDialog = new CustomProgressDialog(this);
			mProgressDialog.show("正在加载");
			webView.setWebViewClient(new WebViewClient() {
				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url) {
					// In detail mode links load inside this same WebView, each with a fresh
					// progress dialog (the previous one closed) that onPageFinished dismisses.
					if(url!=""){
						webView.loadUrl(url);
						mProgressDialog.dismiss();
						mProgressDialog = new CustomProgressDialog(PlatformRuleActivity.this);
						mProgressDialog.show("正在加载");
					}
					return true;
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon) {
					super.onPageStarted(view, url, favicon);
				}

				@Override
				public void onPageFinished(WebView view, String url) {
					// Closes whichever dialog is current, including one replaced by the link
					// handler above.
					mProgressDialog.dismiss();
					super.onPageFinished(view, url);
				}
			});

		}else{
			if (pageType == 1) {
				teamtiptext.setVisibility(View.GONE);
				teampraise.setVisibility(View.GONE);
				teamtiptextkjian.setVisibility(View.GONE);
				webView.getSettings().setJavaScriptEnabled(false);
				// With lon 116.4 and lat 39.9 the request is the rule URL followed by
				// "?lon=116.4&lat=39.9".
				webView.loadUrl(ConstantUtils.getRule()+"?lon="+MainActivity.lon+"&lat="+MainActivity.lat);
			} else if (pageType == 2) {
				// The tip views stay hidden until onPageFinished checks the stored company status.
				teamtiptext.setVisibility(View.GONE);
				teampraise.setVisibility(View.GONE);
				teamtiptextkjian.setVisibility(View.GONE);
				webView.getSettings().setJavaScriptEnabled(true);
				postData = new StringBuilder();
				// The body has the form "wuid=<id>&token=<token>", with the stored token passed
				// through Utils.TonStrToStr before it is appended.
				postData.append("wuid=").append(Utils.getShareString(FinalNameString.USER_ID_KEY)).append("&").append("token=").append(Utils.TonStrToStr(Utils.getShareString(FinalNameString.USER_TOKEN_KEY)));
				mBack = (ImageView) findViewById(R.id.base_title_back);
				mBack.setOnClickListener(this);
				setCusTitle("团队管理");
				// The body is trimmed, encoded as UTF-8 bytes and sent as the POST body.
				webView.postUrl(ConstantUtils.teamMgr(), EncodingUtils.getBytes(postData.toString().trim(), "UTF-8"));
				mProgressDialog = new CustomProgressDialog(this);
				mProgressDialog.show("正在加载");
				webView.setWebViewClient(new WebViewClient() {
					@Override
					public boolean shouldOverrideUrlLoading(WebView view, String url) {
						// Links are not followed here; each one starts another instance of this
						// activity, which enters detail mode because the extra is set.
						if(url!=""){
							Intent intent = new Intent(PlatformRuleActivity.this, PlatformRuleActivity.class);
						    intent.putExtra("newweburl", url);
						    startActivity(intent);
						};
						return true;
					}

					@Override
					public void onPageStarted(WebView view, String url, Bitmap favicon) {
						super.onPageStarted(view, url, favicon);
					}

					@Override
					public void onPageFinished(WebView view, String url) {
						mProgressDialog.dismiss();
						super.onPageFinished(view, url);
						
						  // The tips appear only when the company name and licence are both
						  // non-empty, CHECK_RES is "1", and ONCE_CHECK_RES is neither "2" nor
						  // "3".
						  if(Utils.getShareString(FinalNameString.companyname).length()>0
								  &&Utils.getShareString(FinalNameString.companylicence).length()>0&&Utils.getShareString(FinalNameString.CHECK_RES).equals("1")
								&&  (!Utils.getShareString(FinalNameString.ONCE_CHECK_RES).equals("3"))&&(!Utils.getShareString(FinalNameString.ONCE_CHECK_RES).equals("2"))){
		    				  teamtiptext.setVisibility(View.VISIBLE);
		    					teampraise.setVisibility(View.VISIBLE);
								teamtiptextkjian.setVisibility(View.VISIBLE);
		    			}
					}
					
		
				});
				// With invite key "abc" the link becomes the invite base followed by
				// "t=abc&fro=wsteam".
				shareTeam=ConstantUtils.getTeamUserInvitKey()+"t="+Utils.getShareString(FinalNameString.INVIT_KEY)+"&fro=wsteam";
				teamtiptext.setText(Utils.getShareString(FinalNameString.companyname)+"专版APP推广网址（点击复制）：\n"+shareTeam+"\n\n"+Utils.getShareString(FinalNameString.companyname)+"专版APP推广二维码(点击分享)");
				teamtiptextkjian.setText("     专版用户端app优势：在启动和主界面展示公司名称，附近列表置顶排名，优先派单。        \n");
 				// The QR image is produced on a background thread, so the picture appears some
 				// time after this returns.
 				setErWeiMa(shareTeam);
			}
		}
		
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;

		case R.id.team_tip_text:
			// Copies the team promotion link as plain text.
			ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setText(shareTeam);
			
			Utils.showToast("已复制，请去粘贴");

			break;
			case R.id.team_praise_pic:
				// The dialog listener handles saving, the two share targets and cancel; every
				// option dismisses the dialog first.
				selectWorkerDialog = new HavePayDialog(this, new HavePayDialog.HavePayDialogOnClickListener() {

					@Override
					public void onClick(View v) {
						switch (v.getId()) {
						case R.id.activity_order_after_sale:
							selectWorkerDialog.dismiss();
							  Uri uri=Uri.fromFile(new File(filePathteam));
								try {
									// Registers the QR file in the device image store. If the file
									// is missing, the failure toast is shown and the break skips
									// the scan broadcast and success toast.
									MediaStore.Images.Media.insertImage(getContentResolver(),filePathteam , "qr_teamshare.jpg", null);
								} catch (FileNotFoundException e) {
									e.printStackTrace();
									Utils.showToast("保存失败");
									break;
								}
								// Asks the media scanner to index the file so it shows up in the
								// gallery.
								Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
								intent.setData(uri);
								PlatformRuleActivity.this.sendBroadcast(intent);
							Utils.showToast("已保存到相册");
							
							
							break;
						case R.id.activity_order_complaint:
						case R.id.activity_order_again:
							selectWorkerDialog.dismiss();
							// 1: share to moments, 0: share to a friend
							int where = 0;
							if (v.getId() == R.id.activity_order_again) {
								where = 1;
							}
							// The share uses the promotion link as its target and the app logo as
							// its image.
							mApplication.share2weixin(where, "小钉修修"+Utils.getShareString(FinalNameString.companyname)+"专版", "欢迎下单，更方便更放心", shareTeam,
									R.drawable.xdxiuxiu_logo);
							
							break;
						case R.id.activity_order_cancel:
							selectWorkerDialog.dismiss();
							break;

						default:
							break;
						}
					}
				});
				// The labels read, in order: save to gallery, share to moments, share to a friend.
				selectWorkerDialog.setContent("保存到相册", "分享微信朋友圈", "分享微信好友");

				break;
		default:
			break;
		}

	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through toSuicide and is consumed by returning true; every other key
		// falls through to the default handling.
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	public void setErWeiMa(final String teamstr) { 	
		// A fixed file name under the app's file root, so each call overwrites the previous QR
		// image.
		filePathteam = Utils.getFileRoot(PlatformRuleActivity.this) + File.separator
				+ "qr_teamshare.jpg";

		new Thread(new Runnable() {

			@Override
			public void run() {

				// Encodes the link as a 320 by 320 QR image written to filePathteam; if this
				// fails, the view keeps its current image and nothing is reported.
				boolean successteam = QRCodeUtil.createQRImage(teamstr, 320, 320, null, filePathteam);
				if (successteam) {
					// The decoded file is set on the UI thread, because views may only be touched
					// there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							teampraise.setImageBitmap(BitmapFactory.decodeFile(filePathteam));
						}
					});
				}
			}
		}).start();
  
	}

	

}
