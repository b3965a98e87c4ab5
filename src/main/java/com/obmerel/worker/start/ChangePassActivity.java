/*
 * Password reset screen where the user enters a phone number, new password and SMS code, then
 * posts them to the change-password endpoint. initView wires the widgets. The verification button
 * checks the phone number, starts a 60-second countdown and requests an SMS through
 * sendPhoneVerifi. The submit button runs toChange, which validates the fields in order and sends
 * the request. mTimer and mDialog are created lazily and shared between these paths, and onDestroy
 * stops the timer.
 */
package com.obmerel.worker.start;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

/**
 * The activity is its own click listener for the clear buttons, verification button, submit button
 * and title back button; the show/hide password button has its own anonymous listener.
 */
public class ChangePassActivity extends BaseActivity implements View.OnClickListener {
	private EditText mPhoneNumber;
	private EditText mPassWord;
	private ImageButton mClearPhone;
	private ImageButton mClearPassWord;
	private Button hideBtn;
	private TextView mSubmit;
	private ImageView mBack; // 返回按钮
	private String digits = "0123456789abcdefghigklmnopqrstuvwxyz";
	private EditText mEditVerifi; // 验证码输入框
	private Button mBtnVerifi; // 获取验证码
	/**
	 * Created anew on each valid verification tap, so it holds only the latest countdown.
	 */
	private CountDownTimer mTimer;
	/**
	 * Tracks whether the password is currently shown in plain text; it starts false, so the first
	 * tap on hideBtn reveals the password.
	 */
	private boolean isCheced;
	/**
	 * Built on the first valid submit and reused by later submits.
	 */
	private CustomProgressDialog mDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_change_pass);
		initView();
	}

	private void initView() {
		mPassWord = (EditText) findViewById(R.id.activity_change_et_password);

		mClearPhone = (ImageButton) findViewById(R.id.activity_change_clear_login_Phone);
		mClearPhone.setOnClickListener(this);

		mClearPassWord = (ImageButton) findViewById(R.id.activity_change_clear_login_PassWord);
		mClearPassWord.setOnClickListener(this);

		mPhoneNumber = (EditText) findViewById(R.id.activity_change_et_phone);

		hideBtn = (Button) findViewById(R.id.changePass_button_hide);
		hideBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 密码显示隐藏
				switch (v.getId()) {
				case R.id.changePass_button_hide:
					// Each tap flips isCheced and swaps the transformation method, so the button
					// text always names the action the next tap will take.
					if (isCheced == false) {
						hideBtn.setText("隐藏");
						mPassWord
								.setTransformationMethod(HideReturnsTransformationMethod
										.getInstance());
						isCheced = true;
					} else {
						hideBtn.setText("显示");
						mPassWord
								.setTransformationMethod(PasswordTransformationMethod
										.getInstance());
						isCheced = false;
					}
					break;
				}
			}
		});

		mPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is trimmed, so a field holding only spaces keeps its clear button
				// invisible.
				String str = mPhoneNumber.getText().toString().trim();
				if (str.length() > 0) {
					mClearPhone.setVisibility(View.VISIBLE);// 显示
				} else {
					mClearPhone.setVisibility(View.INVISIBLE);// 隐藏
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

		mPassWord.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String str = mPassWord.getText().toString().trim();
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
				// Moves the cursor to the end after every edit, so typing in the middle of the
				// password sends the cursor to the end.
				mPassWord.setSelection(mPassWord.getText().length());// 设置光标位置
			}

		});

		mSubmit = (TextView) findViewById(R.id.activity_change_tv_regist_button);
		mSubmit.setOnClickListener(this);
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		setCusTitle("找回密码");

		mEditVerifi = (EditText) findViewById(R.id.activity_change_et_check);
		mBtnVerifi = (Button) findViewById(R.id.activity_change_verification_btn);
		mBtnVerifi.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.activity_change_clear_login_Phone:
			mPhoneNumber.setText("");
			break;
		case R.id.activity_change_clear_login_PassWord:
			mPassWord.setText("");
			break;
		case R.id.activity_change_verification_btn:
			// 验证码
			if (Utils.isPhoneNumber(mPhoneNumber.getText().toString())) {
				// 1分钟不可再次发送
				mBtnVerifi.setEnabled(false);
				// Sixty seconds with one-second ticks; the button stays disabled until onFinish
				// runs, and a failed SMS request does not re-enable it early.
				mTimer = new CountDownTimer(60 * 1000, 1000) {

					@Override
					public void onTick(long millisUntilFinished) {
						// The label shows whole seconds, rounded down: 59999 ms left shows "59s",
						// so the first label is usually 59 and not 60.
						mBtnVerifi.setText(millisUntilFinished / 1000 + "s");
					}

					@Override
					public void onFinish() {
						mBtnVerifi.setEnabled(true);
						mBtnVerifi.setText("获取验证码");
					}
				};
				mTimer.start();
				// The countdown starts before the request, so the button is locked whatever the
				// server replies.
				sendPhoneVerifi(mPhoneNumber.getText().toString());
			} else {
				Utils.showToast("手机号码有误");
			}

			break;
		case R.id.activity_change_tv_regist_button:
			toChange();
			break;
		case R.id.base_title_back:
			toSuicide();
			break;
		}
	}

	/**
	 * 进行修改
	 */
	private void toChange() {
		// Checks run in order and only the first failure is shown: phone format, then a password
		// of at least 6 characters, then a code of at least 4 characters. For example, the
		// password "abc12" has 5 characters and stops here with the length message.
		if (!Utils.isPhoneNumber(mPhoneNumber.getText().toString())) {
			Utils.showToast("手机号码有误");
		} else if (TextUtils.isEmpty(mPassWord.getText().toString())
				|| mPassWord.getText().toString().length() < 6) {
			Utils.showToast("密码不能少于6位");
		} else if (Utils.isEmpty(mEditVerifi.getText().toString())
				|| mEditVerifi.getText().toString().length() < 4) {
			Utils.showToast("请填写4位验证码");
		} else {

			// The dialog stays open from submit until one of the listener callbacks dismisses it.
			if (mDialog == null) {
				mDialog = new CustomProgressDialog(this);
			}
			mDialog.show("正在提交");

			HttpResParams params = new HttpResParams();
			// The phone number, password, code, device id and fixed arguments are packed into the
			// single paramstr value.
			String putstr = Utils.entry_res_getstr(mPhoneNumber.getText()
					.toString(), mPassWord.getText().toString(), mEditVerifi
					.getText().toString(), "ENCRYPTION_KEY_PLACEHOLDER", Utils
					.get_device_onlyid(getBaseContext()), "0");

			params.put("paramstr", putstr);
			// The stored user id and token from shared preferences go along with the packed value.
			params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));

			mHttpUtil.post(ConstantUtils.getWorkChangePass(), params,
					new StringHttpResListener() {

						@Override
						public void onStart() {
							ILog.d("StringHttpResListener", "onStart");
						}

						@Override
						public void onFinish() {
							ILog.d("StringHttpResListener", "onFinish");
							mSubmit.setClickable(true);
							mDialog.dismiss();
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
							ILog.d("onSuccess-", content);
							mDialog.dismiss();
							// Only the slice getsafesubstr gives for 0 and 9 is checked, and "ok"
							// is tested before "error5", so a reply matching both counts as
							// success and closes the screen.
							if (Utils.getsafesubstr(content, 0, 9).contains(
									"ok")) {
								Utils.showToast("修改成功");
								toSuicide();
							} else if (Utils.getsafesubstr(content, 0, 9)
									.contains("error5")) {
								Utils.showToast("验证码无效");
							} else {
								// On any other reply, up to 15 characters from index 6 of the reply
								// are appended to the message.
								Utils.showToast("修改失败"
										+ Utils.getsafesubstr(content, 6, 15));
							}

						}
					});
			return;
		}
		mSubmit.setClickable(true);
	}

	/**
	 * 发送手机验证码
	 * 
	 * @param phoneNumber 手机号
	 */
	private void sendPhoneVerifi(String phoneNumber) {

		HttpResParams params = new HttpResParams();
		// The phone number and fixed arguments are packed into the value sent under
		// USER_SMS_VERIFI_KEY.
		String putstr = Utils.entry_ver_getstr(phoneNumber, "123456", "6788",
				"ENCRYPTION_KEY_PLACEHOLDER");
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
						ILog.d("sendPhoneVerifi-onFailure", content);
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("sendPhoneVerifi-onSuccess", content);
						// Uses the same start-of-reply "ok" test as toChange; on any other reply,
						// the text getsafesubstr gives for 6 and 15 is appended to the failure
						// message.
						if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
							Utils.showLongToast("验证码已发送，一天最多5条短信");
						} else {
							Utils.showLongToast("发送失败"
									+ Utils.getsafesubstr(content, 6, 15));
						}

					}
				});

	}

	@Override
	protected void onDestroy() {
		// Cancelling stops any further onTick or onFinish calls on mBtnVerifi once the screen is
		// gone; nulling the field drops the reference.
		if (mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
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
		// Back closes the screen through toSuicide; other keys get the default handling.
		return true;
	}
}
