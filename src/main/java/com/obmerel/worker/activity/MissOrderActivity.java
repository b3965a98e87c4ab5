/*
 * Shows the missed-orders page in a WebView and lets its JavaScript trigger actions. initView
 * posts the user id, token, location, canrecv=2 and the app version to the missed-order URL. The
 * page then calls openVerify, reiceivemissorder or dialnumber through the bridge named
 * buttonlistner. The last two store the order id (and phone value) in fields and show a confirm
 * dialog. On confirm they send message 1 or 2 to the static MissHandler, which posts the grab or
 * dial request. The handler is created in onCreate before initView and cleared in onDestroy.
 */
package com.obmerel.worker.activity;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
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
import com.obmerel.worker.base.impl.Messages;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.start.ExaminingActivity;
import com.obmerel.worker.start.ProfilesActivity;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import org.apache.http.util.EncodingUtils;

/**
 * 描 述：错过的订单
 */
public class MissOrderActivity extends BaseActivity implements
		View.OnClickListener {

	private ImageView mBack;

	protected CustomProgressDialog mProgressDialog;
	private WebView mWeb;
	private StringBuilder postData;
	/**
	 * Set by the bridge methods before the dialog is shown, and read by MissHandler when the
	 * message arrives. A later bridge call overwrites it.
	 */
	public String m_orderid = "";
	private String m_unumber = "";
	/**
	 * One dialog instance serves both confirm flows, and its listener is replaced on each bridge
	 * call.
	 */
	private CustomDialog mCustomDialog1;
	private View.OnClickListener mDialoglistner1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_missorder);
		// Created with the no-argument constructor on the UI thread, so handleMessage runs on the
		// main looper.
		handler = new MissHandler();
		initView();
	}

	@SuppressLint({ "JavascriptInterface", "SetJavaScriptEnabled" })
	private void initView() {
		setCusTitle("错过的订单");
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);

		mWeb = (WebView) findViewById(R.id.missorder_web);
		mWeb.getSettings().setJavaScriptEnabled(true);
		mWeb.getSettings().setAppCacheEnabled(false);

		// Exposes this activity's @JavascriptInterface methods to page scripts as
		// window.buttonlistner.
		mWeb.addJavascriptInterface(this, "buttonlistner");

		if (mProgressDialog == null) {
			mProgressDialog = new CustomProgressDialog(
					MissOrderActivity.this);
		}
		mProgressDialog.show("正在加载");
		mWeb.setWebViewClient(new WebViewClient() {
			
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Utils.showToast("当前网络不可用");
			}
			
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links that match a fixed site string, or that differ from the missed-order URL
				// in scheme, host or port, go to an ACTION_VIEW intent. Returning true stops the
				// WebView from loading them, even when no app handles the intent and the exception
				// is only logged. Links on the same origin return false, so the WebView loads them
				// itself.
				if (url.contains("http://www.service-site.example")
						|| !isMissOrderPage(url)) {
					Intent intent = new Intent();
					intent.setAction(Intent.ACTION_VIEW);
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
					try {
						MissOrderActivity.this.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						ILog.e("shouldOverrideUrlLoading", e + "");
					}
					return true;
				} else {
					return false;
				}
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
		postData = new StringBuilder();
		String token = Utils.TonStrToStr(Utils
				.getShareString(FinalNameString.USER_TOKEN_KEY));
		// Body shape example: wuid=7&token=t&lon=1.5&lat=2.5&canrecv=2&ver=<version>. lon and lat
		// are whatever MainActivity last stored, turned into text.
		postData.append("wuid=")
				.append(Utils.getShareString(FinalNameString.USER_ID_KEY))
				.append("&token=").append(token).append("&lon=").append(MainActivity.lon+"")
				.append("&lat=").append(MainActivity.lat+"")
				.append("&canrecv=").append("2").append("&ver=")
				.append(Utils.getVersion());
		mWeb.postUrl(ConstantUtils.getMissorder(),
				EncodingUtils.getBytes(postData.toString().trim(), "UTF-8"));
	}

	private boolean isMissOrderPage(String url) {
		// Uri.getPort gives -1 when no port is written, so an address with no port and the same
		// address with :80 do not match. If the base URL lacks a scheme or host, the result is
		// false and every link is treated as external. A target with no scheme also fails, because
		// equalsIgnoreCase(null) is false.
		Uri base = Uri.parse(ConstantUtils.getMissorder());
		Uri target = Uri.parse(url);
		return base.getScheme() != null && base.getHost() != null
				&& base.getScheme().equalsIgnoreCase(target.getScheme())
				&& base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getPort() == target.getPort();
	}

	@JavascriptInterface
	public void openVerify() {
		// Integer.valueOf throws NumberFormatException when the stored check result is not a
		// number. Value 2 opens ExaminingActivity after resetting ProfilesActivity.flag. Value 3
		// opens it with the stored cause placed after a failure heading. Any other value opens
		// ProfilesActivity. All of these starts go through MainActivity.mactivity rather than this
		// activity.
		int checkstate = Integer.valueOf(Utils
				.getShareString(FinalNameString.CHECK_RES));
		if (checkstate == 2) {
			ProfilesActivity.flag=0;
			MainActivity.mactivity.startActivity(new Intent(
					MainActivity.mactivity, ExaminingActivity.class));
		} else if (checkstate == 3) {
			String checkcause = Utils
					.getShareString(FinalNameString.CHECK_CAUSE);
			Intent mIntent = new Intent(MainActivity.mactivity,
					ExaminingActivity.class);
			mIntent.putExtra(FinalNameString.CHECK_CAUSE, "审核失败\n"
					+ checkcause);
			MainActivity.mactivity.startActivity(mIntent);
		} else {
			MainActivity.mactivity.startActivity(new Intent(
					MainActivity.mactivity, ProfilesActivity.class));
		}
	}

	@JavascriptInterface
	public void reiceivemissorder(String orderid, String tipstr) {
		m_orderid = orderid;
		if (mCustomDialog1 == null) {
			mCustomDialog1 = new CustomDialog(MissOrderActivity.this);
		}
		// 确认按钮监听
		mDialoglistner1 = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {

				case R.id.custom_dialog_cancel:
					mCustomDialog1.mBuilder.dismiss();
					break;

				case R.id.custom_dialog_ensure:
					mCustomDialog1.mBuilder.dismiss();
					Message msg = new Message();
					msg.what = 1;
					handler.sendMessage(msg);
					break;
				}
			}
		};
		mCustomDialog1.setContent(tipstr, mDialoglistner1,
				mDialoglistner1);
	}
	
	@JavascriptInterface
	public void dialnumber(String orderid, String unumber, String tipstr) {
		// Stores both values so that message 2 can send the order and later dial the number.
		m_orderid = orderid;
		m_unumber = unumber;
		if (mCustomDialog1 == null) {
			mCustomDialog1 = new CustomDialog(MissOrderActivity.this);
		}
		// 确认按钮监听
		mDialoglistner1 = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				switch (view.getId()) {

				case R.id.custom_dialog_cancel:
					mCustomDialog1.mBuilder.dismiss();
					break;

				case R.id.custom_dialog_ensure:
					mCustomDialog1.mBuilder.dismiss();
					Message msg = new Message();
					msg.what = 2;
					handler.sendMessage(msg);
					break;
				}
			}
		};
		mCustomDialog1.setContentdial(tipstr, mDialoglistner1,
				mDialoglistner1);
	}

	/**
	 * Static, so any code that names the class can reach it. It is null before onCreate and after
	 * onDestroy, and each new instance's onCreate assigns it again.
	 */
	public static MissHandler handler;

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

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy, so the static field no longer points at this destroyed
		// activity's handler.
		handler = null;
		super.onDestroy();
	}

	public class MissHandler extends Handler {
		protected CustomDialog mCustomDialog2;
		protected View.OnClickListener mDialoglistner2;

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// 判断可不可抢, 可抢则抢
				HttpResParams params = new HttpResParams();
				params.put("wuid",
						Utils.getShareString(FinalNameString.USER_ID_KEY));
				params.put("token",
						Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
				// Long.parseLong throws on a non-numeric id. The sent id is (id + 500) / 12 + 300
				// in long integer division, e.g. 1000 gives 1500 / 12 = 125, plus 300 = 425. The
				// remainder is dropped.
				long decorderid = Long.parseLong(m_orderid);
				decorderid = (decorderid + 500) / 12 + 300;
				params.put("order_id", decorderid+"");
				params.put("lon", MainActivity.lon+"");
				params.put("lat", MainActivity.lat+"");
				params.put("version", Utils.getVersion());

				mHttpUtil.post(ConstantUtils.getReceiveorder(), params,
						new StringHttpResListener() {
							@Override
							public void onStart() {
								// Reuses the progress dialog from initView and creates one only if
								// it is null.
								if (mProgressDialog == null) {
									mProgressDialog = new CustomProgressDialog(
											MissOrderActivity.this);
								}
								mProgressDialog.show("正在提交");
							}

							@Override
							public void onFinish() {
								mProgressDialog.dismiss();
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								mProgressDialog.dismiss();
								Utils.showToast("网络异常，请稍后再试");
							}

							@Override
							public void onSuccess(int statusCode, String content) {
								mProgressDialog.dismiss();
								ILog.d("onSuccess", content);
								// An "error" marker in the slice from 0 to 9 picks the error path,
								// and the message text is read from position 7. If that text
								// contains the top-up word, ExaminingActivity opens with dianjifee
								// set to 60. The toast then shows the slice from 7 to 50.
								if (Utils.getsafesubstr(content, 0, 9).contains(
										"error")) {
									String rescause = Utils.getsafesubstr(
											content, 7, content.length());
									if (rescause != null
											&& rescause.contains("充值")) {
										Intent intent = new Intent(
												MissOrderActivity.this,
												ExaminingActivity.class);
										intent.putExtra("dianjifee", "60");
										startActivity(intent);
									}
									Utils.showLongToast(Utils.getsafesubstr(content, 7, 50));
								} else {
									// Any reply without the error marker counts as success.
									// Messages.getWorkingOrder is called and the success dialog
									// shows the slice from 2 to 50. Its ensure button closes this
									// page.
									Messages.getWorkingOrder();
									if (mCustomDialog2 == null) {
										mCustomDialog2 = new CustomDialog(
												MissOrderActivity.this);
									}

									// 确认按钮监听
									mDialoglistner2 = new View.OnClickListener() {
										@Override
										public void onClick(View view) {
											switch (view.getId()) {

											case R.id.custom_dialog_cancel:
												mCustomDialog2.mBuilder
														.dismiss();
												break;

											case R.id.custom_dialog_ensure:
												mCustomDialog2.mBuilder
														.dismiss();
												toSuicide();
												break;
											}
										}
									};

									mCustomDialog2.setContentOk(
											Utils.getsafesubstr(content, 2, 50),
											mDialoglistner2, mDialoglistner2);
								}
							}
						});
			}else if (msg.what == 2) {
				HttpResParams params = new HttpResParams();
				params.put("wuid",
						Utils.getShareString(FinalNameString.USER_ID_KEY));
				params.put("token",
						Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
				// Same id conversion as for message 1, but sent to the dial endpoint instead of
				// the grab endpoint.
				long decorderid = Long.parseLong(m_orderid);
				decorderid = (decorderid + 500) / 12 + 300;
				params.put("order_id", decorderid+"");
				params.put("lon", MainActivity.lon+"");
				params.put("lat", MainActivity.lat+"");
				params.put("version", Utils.getVersion());

				mHttpUtil.post(ConstantUtils.getdialmissorder(), params,
						new StringHttpResListener() {
							@Override
							public void onStart() {
								if (mProgressDialog == null) {
									mProgressDialog = new CustomProgressDialog(
											MissOrderActivity.this);
								}
								mProgressDialog.show("正在准备拨号");
							}

							@Override
							public void onFinish() {
								mProgressDialog.dismiss();
							}

							@Override
							public void onFailure(int statusCode,
									String content, Throwable error) {
								mProgressDialog.dismiss();
								Utils.showToast("网络异常，请稍后再试");
							}

							@Override
							public void onSuccess(int statusCode, String content) {
								mProgressDialog.dismiss();
								ILog.d("onSuccess", content);
								if (Utils.getsafesubstr(content, 0, 9).contains(
										"error")) {
									String rescause = Utils.getsafesubstr(
											content, 7, content.length());
									if (rescause != null
											&& rescause.contains("充值")) {
										Intent intent = new Intent(
												MissOrderActivity.this,
												ExaminingActivity.class);
										intent.putExtra("dianjifee", "60");
										startActivity(intent);
									}
									Utils.showLongToast(Utils.getsafesubstr(content, 7, 50));
								} else if(Utils.getsafesubstr(content, 0, 9).contains(
										"ok")) {
									// The number uses the same conversion, e.g. 5000 gives 5500 /
									// 12 = 458, plus 300 = 758. This converted value is both shown
									// and dialed.
									long umnumber = Long.parseLong(m_unumber);
									umnumber = (500 + umnumber) / 12 + 300;
									Utils.showLongToast("号码：" + umnumber+Utils.getsafesubstr(content, 7, 50));
									// checkNeedPermission is called with true first and then with
									// false. ACTION_CALL starts only when the second call returns
									// true, and it places the call without the dialer's confirm
									// step.
									checkNeedPermission(103,true);
									if(checkNeedPermission(103,false)){
									        // 已有拨号权限时直接拨打电话
									        Intent intent = new Intent(Intent.ACTION_CALL
									                , Uri.parse("tel:" + umnumber));
									        startActivity(intent);
									    }
								}
							}
						});
			}
		}
	}
}
