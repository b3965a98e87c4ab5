/*
 * Runs the phone-number login screen: it checks the input, can request an SMS code, and posts
 * encoded credentials to the login endpoint. The numeric "res" field of the JSON reply then
 * decides the outcome: show an error, reveal the verification-code row, or store session values in
 * shared preferences and open MainActivity. initView wires every widget and clears stored shared
 * data before anything else, and onClick dispatches by view id. The verification row starts
 * hidden, and only a reply of 4 shows it; after that, toLanding also demands a four-character
 * code. A message with what == 100 sent to the static handler finishes the activity.
 */
package com.obmerel.worker.start;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.activity.WebActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 登录
 * 
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

	private ImageButton mClearPhone;
	private ImageButton mClearPassWord;
	private EditText mPassWord;
	private EditText mPhoneNumber;
	private TextView mTextRegister;
	private TextView mBtnLanding;
	private TextView mChangePass;
	private TextView mButWeb;
	private CountDownTimer mTimer;
	private LinearLayout mVerifiLayout;
	private EditText mEditVerifi;
	private Button mBtnVerifi;
	private Button hideBtn;
	private CustomProgressDialog mDialog;
	/**
	 * Public and static, and reassigned on every onCreate, so it refers to the handler of the most
	 * recently created instance.
	 */
	public static MyHandler handler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		handler = new MyHandler();
		setContentView(R.layout.worker_login);
		initView();
	}

	/**
	 * False means the password is masked and the next tap on hideBtn reveals it; true means it is
	 * shown as plain text.
	 */
	private boolean isCheced;

	private void initView() {
		hideBtn = (Button) findViewById(R.id.login_button_hide);
		hideBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (v.getId() == R.id.login_button_hide) {
					if (!isCheced) {
						hideBtn.setText("显示");
						mPassWord
								.setTransformationMethod(HideReturnsTransformationMethod
										.getInstance());
						isCheced = true;
					} else {
						hideBtn.setText("隐藏");
						mPassWord
								.setTransformationMethod(PasswordTransformationMethod
										.getInstance());
						isCheced = false;
					}

				}
			}
		});
		// Runs before the "na" lookup at the end of initView, so that lookup sees whatever this
		// deletion leaves behind.
		Utils.deleteShareSpData();
		mClearPhone = (ImageButton) findViewById(R.id.clearPhone);
		mClearPhone.setOnClickListener(this);
		mClearPassWord = (ImageButton) findViewById(R.id.clearPassword);
		mClearPassWord.setOnClickListener(this);

		mPhoneNumber = (EditText) findViewById(R.id.activity_login_phone);
		mPhoneNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The phone text is trimmed, so spaces alone keep the clear button hidden; the
				// password watcher below does not trim.
				String str = mPhoneNumber.getText().toString().trim();
				if (str.length() > 0) {
					mClearPhone.setVisibility(View.VISIBLE);
				} else {
					mClearPhone.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mPassWord = (EditText) findViewById(R.id.activity_login_password);
		// The length filter caps the password at 18 characters, pasted text included.
		mPassWord.setFilters(new InputFilter[] { new InputFilter.LengthFilter(
				18) });
		mPassWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = mPassWord.getText().toString();
				if (str.length() > 0) {
					mClearPassWord.setVisibility(View.VISIBLE);
				} else {
					mClearPassWord.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
		mTextRegister = (TextView) findViewById(R.id.tv_regist);
		mTextRegister.setOnClickListener(this);
		mBtnLanding = (TextView) findViewById(R.id.tv_login);
		mBtnLanding.setOnClickListener(this);
		mChangePass = (TextView) findViewById(R.id.tx_forgetpwd);
		mChangePass.setOnClickListener(this);
		mVerifiLayout = (LinearLayout) findViewById(R.id.tv_smscheckline);
		mEditVerifi = (EditText) findViewById(R.id.et_check);
		mBtnVerifi = (Button) findViewById(R.id.activity_login_edit_verification_btn);
		mBtnVerifi.setOnClickListener(this);
		mButWeb = (TextView) findViewById(R.id.login_order_num);
		// The web link appears only when a non-empty "na" value is stored, and its label is that
		// value followed by ">".
		if (Utils.isEmpty(Utils.getShareString("na"))) {
			mButWeb.setVisibility(View.GONE);
		} else {
			mButWeb.setText(Utils.getShareString("na") + ">");
			mButWeb.setVisibility(View.VISIBLE);
		}
		mButWeb.setOnClickListener(this);
		// The verification row starts hidden; a login reply of 4 is the only path in this class
		// that reveals it.
		mVerifiLayout.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_regist:
			Intent intent = new Intent(LoginActivity.this,
					RegisterActivity.class);
			// Request code 1 is sent, but onActivityResult never checks it; any OK result that
			// carries data fills the phone field.
			startActivityForResult(intent, 1);
			break;
		case R.id.tv_login:
			toLanding();
			break;

		case R.id.login_order_num:
			Intent intentWeb = new Intent(this, WebActivity.class);
			startActivity(intentWeb);
			break;
		case R.id.clearPhone:
			mPhoneNumber.setText("");
			break;
		case R.id.tx_forgetpwd:
			startActivity(new Intent(LoginActivity.this,
					ChangePassActivity.class));
			break;
		case R.id.activity_login_edit_verification_btn:
			// Phone format is checked before the network; either failure returns with the button
			// still enabled and no timer started.
			if (!Utils.isPhoneNumber(mPhoneNumber.getText().toString())) {
				Utils.showToast("手机号码有误");
			} else if (!Utils.isNetworkAvailable()) {
				Utils.showToast("网络连接失败");
			} else {
				mBtnVerifi.setEnabled(false);
				// A 60-second countdown ticking each second; for example, 59000 ms remaining shows
				// "59s". The timer starts before the request is sent, so the button stays locked
				// for the full minute even if sending fails.
				mTimer = new CountDownTimer(60 * 1000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						mBtnVerifi.setText(String.valueOf(millisUntilFinished
								/ 1000)
								+ "s");
					}

					@Override
					public void onFinish() {
						mBtnVerifi.setEnabled(true);
						mBtnVerifi.setText("获取");
					}
				};
				mTimer.start();
				sendPhoneVerifi(mPhoneNumber.getText().toString());
			}
			break;
		// The clear-password button has no case of its own and lands here, as would any other view
		// that uses this listener, so it empties the password.
		default:
			mPassWord.setText("");
			break;
		}
	}

	/**
	 * 发送手机验证码
	 */
	private void sendPhoneVerifi(String phone) {
		HttpResParams params = new HttpResParams();
		// The phone number and fixed arguments are packed by Utils into one string, sent under the
		// SMS key together with app type "2".
		String putstr = Utils.entry_ver_getstr(phone, "123456",
				"6788", "APP_SECRET_PLACEHOLDER");
		ILog.d("regsms", putstr);
		params.put(FinalNameString.USER_SMS_VERIFI_KEY, putstr);
		params.put(FinalNameString.APP_TYPE_KEY, "2");
		mHttpUtil.post(ConstantUtils.getWorkSMS(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						// On failure only a toast appears; the countdown started in onClick keeps
						// running.
						ILog.d("sendPhoneVerifi-onFailure", content);
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("sendPhoneVerifi-onSuccess", content);
						// Only the first nine characters are checked for "ok"; otherwise up to
						// 15 characters from index 6 are appended to the failure message.
						if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
							Utils.showLongToast("验证码已发送，一天最多5条短信");
						} else {
							Utils.showLongToast("发送失败"
									+ Utils.getsafesubstr(content, 6, 15));
						}
					}

				});
	}

	private void toLanding() {
		// Checks run in order: phone, then password, then the code only while the row is visible.
		// The code must be exactly four characters, so "123" or an empty field is rejected.
		if (!Utils.isPhoneNumber(mPhoneNumber.getText().toString())) {
			Utils.showToast("手机号码有误");
		} else if (Utils.isEmpty(mPassWord.getText().toString())) {
			Utils.showToast("密码为空");
		} else if (mVerifiLayout.getVisibility() == View.VISIBLE
				&& (Utils.isEmpty(mEditVerifi.getText().toString())
				|| mEditVerifi.getText().toString().length() != 4)) {
			Utils.showToast("请填写4位验证码");
		} else {
			landing();
		}
	}

	/**
	 * 用户登录
	 */
	private void landing() {
		// The dialog is created lazily once and reused by later attempts; each callback path below
		// dismisses it.
		if (mDialog == null) {
			mDialog = new CustomProgressDialog(this);
		}
		mDialog.show("正在登录");
		HttpResParams params = new HttpResParams();
		// Packs phone, password, the current code text (empty while the row is hidden) and the
		// device id, with "0" as the last argument.
		String putstr = Utils.entry_res_getstr(mPhoneNumber.getText()
				.toString(), mPassWord.getText().toString(), mEditVerifi
				.getText().toString(), "APP_SECRET_PLACEHOLDER",
				Utils.get_device_onlyid(getBaseContext()), "0");
		params.put(FinalNameString.USER_RES_LOGIN_KEY, putstr);
		mHttpUtil.post(ConstantUtils.getWorkLogin(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {
						ILog.d("StringHttpResListener", "onStart");
					}

					@Override
					public void onFinish() {
						ILog.d("StringHttpResListener", "onFinish");
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						mDialog.dismiss();
						ILog.d("StringHttpResListener", "onFailure");
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						mDialog.dismiss();
						ILog.d("StringHttpResListener-登陆成功结果", content);
						// A reply whose first nine characters contain "error" counts as a failure
						// and is never parsed as JSON.
						if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
							Utils.showToast("验证失败");
						} else {
							int iLogin;
							try {
								JSONObject jsonObject = new JSONObject(content);
								String key = jsonObject.getString("res");
								// Codes 1 and 2 mean wrong credentials, 4 asks for phone
								// verification, 3 is success, and 13 to 15 are code errors; any
								// other value ends with no message.
								iLogin = Integer.valueOf(key);
								switch (iLogin) {
								case 1:
								case 2:
									Utils.showToast("手机号码或密码错误");
									break;
								case 4:
									mVerifiLayout.setVisibility(View.VISIBLE);
									Utils.showToast("需要验证绑定手机");
									break;
								case 3:
									// Each getString on a missing key throws JSONException and
									// skips the rest of this branch, so values stored before that
									// point stay saved while MainActivity is never opened.
									Utils.putShareString(
											FinalNameString.PHONE_KEY,
											mPhoneNumber.getText().toString());

									Utils.putShareString(
											FinalNameString.USER_ID_KEY,
											jsonObject.getString("uid"));
									Utils.putShareString(
											FinalNameString.USER_TOKEN_KEY,
											jsonObject
													.getString(FinalNameString.USER_TOKEN_KEY));
									Utils.putShareString(
											FinalNameString.CHECK_CAUSE,
											jsonObject
													.get(FinalNameString.CHECK_CAUSE)
													.toString());
									Utils.putShareString(
											FinalNameString.CHECK_RES,
											jsonObject.get(
													FinalNameString.CHECK_RES)
													.toString());
									Utils.putShareString(
											FinalNameString.INVIT_KEY,
											jsonObject.getString("myinvit"));

									try {
										// stickerstate is optional: if reading or parsing it
										// fails, Utils.stickerstate keeps its previous value.
										Utils.stickerstate = Integer
												.valueOf(jsonObject.get(
														"stickerstate")
														.toString());
									} catch (Exception e) {
									}
									// These results are discarded; a missing key here still throws
									// JSONException and stops the branch before the last values
									// are stored.
									Integer
											.valueOf(jsonObject
													.getString(FinalNameString.CHECK_RES));
									jsonObject
											.getString(FinalNameString.CHECK_CAUSE);
									Utils.putShareString(
											FinalNameString.TO_HELP_PAY_TYPE,
											jsonObject.getString("jfee"));
									Utils.putShareString("jointime",
											jsonObject.getString("jointime"));
									// MainActivity is opened only after jfee and jointime are
									// stored, and toSuicide then closes the login screen.
									startActivity(new Intent(LoginActivity.this,
											MainActivity.class));
									Utils.showToast("登录成功");

									toSuicide();
									break;
								case 13:
									Utils.showToast("验证码过期");
									break;
								case 14:
									Utils.showToast("请求太频繁");
									break;
								case 15:
									Utils.showToast("验证码错误");
									break;
								}
							} catch (JSONException e) {
								// A malformed reply or a missing field gets the same toast as
								// wrong credentials.
								e.printStackTrace();
								Utils.showToast("手机号码或密码错误");
								return;
							}

						}
					}
				});
	}

	@Override
	protected void onDestroy() {
		// Cancelling the countdown stops it from updating the button of a finished screen.
		if (mTimer != null) {
			mTimer.cancel();
		}
		super.onDestroy();
	}

	public class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			// Only what == 100 is handled; other messages are ignored.
			if (msg.what == 100) {
				toSuicide();
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A canceled result or one without data leaves the phone field unchanged; otherwise it is
		// set from the PHONE_KEY extra, for example after registration.
		if (resultCode == Activity.RESULT_OK && data != null) {
			mPhoneNumber.setText(data.getStringExtra(FinalNameString.PHONE_KEY));
		}
	}
}
