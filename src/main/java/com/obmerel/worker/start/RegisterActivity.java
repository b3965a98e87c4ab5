/*
 * Runs a sign-up screen that checks a phone number, password and verification code, requests an
 * SMS code behind a 60-second resend lock, and posts the registration to the server. onClick
 * routes taps: the code button starts a CountDownTimer and calls sendPhoneVerifi, while the
 * register button checks connectivity before toRegister validates the fields and register sends
 * them. When the server returns code 1, the returned uid, token and invite value are saved to
 * shared storage, LoginActivity's static handler is sent message 100, and MainActivity opens.
 * initView must run first, because it assigns every view field the listeners use.
 */
package com.obmerel.worker.start;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.activity.WorkerAgreementActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册页面逻辑
 * 
 */
public class RegisterActivity extends BaseActivity implements OnClickListener {

	private EditText mPhoneNumber; // 手机号码编辑框
	private EditText mPassWord; // 密码编辑框
	private ImageButton mClearPassWord; // 清除密码按钮
	private ImageButton mClearPhone; // 清除手机号码按钮
	private TextView mRegister; // 注册按钮
	private ImageView mBack; // 返回按钮
	private EditText mEditVerifi; // 验证码输入框
	private Button mBtnVerifi; // 获取验证码按钮
	/**
	 * A new timer is created on each accepted code request, and onDestroy cancels the one held
	 * here.
	 */
	private CountDownTimer mTimer; // 验证码倒计时
	private TextView agreement;
	private TextView agreement_priv;
	private CustomProgressDialog mDialog;
	private EditText mEditInvit;
	private CustomDialog mCustomDialog6;
	private Button hideBtn;// 显示隐藏
	/**
	 * Starts false, and only the hideBtn listener flips it, so it records which transformation
	 * method that listener last applied.
	 */
	private boolean isCheced;// false-隐藏，true-显示
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worker_register);
		initView();
	}
	@Override
	public void onClick(View v) {
		// One listener serves five view ids, and any other id falls through with no effect.
		int id = v.getId();// 获取点击的view的ID
		if (id == R.id.tv_regist_button) { //注册按钮
			// Connectivity is checked before the fields, so an offline user sees only the network
			// toast.
			if (Utils.isNetworkAvailable()) {
				toRegister();
			} else {
				Utils.showToast("请检查当前网络状态");
			}
		} else if (id == R.id.clear_login_Phone) { //清除手机号码
			mPhoneNumber.setText("");
		} else if (id == R.id.clear_login_PassWord) { //清除密码
			mPassWord.setText("");
		} else if (id == R.id.base_title_back) { //返回键
			toSuicide();
		} else if (id == R.id.activity_login_edit_verification_btn){
			// 点击获取验证码之后
			if (!Utils.isPhoneNumber(mPhoneNumber.getText().toString())) {
				Utils.showToast("手机号码有误");
			} else {
				// The button is disabled before the timer starts, so a second tap during the
				// countdown cannot start another timer or send another SMS request.
				mBtnVerifi.setEnabled(false);
				// The timer runs 60000 ms with 1000 ms ticks, and the integer division truncates,
				// so a tick at 59400 ms reads "59s".
				mTimer = new CountDownTimer(60000, 1000) {
					@Override
					public void onTick(long millisUntilFinished) {
						mBtnVerifi.setText(millisUntilFinished / 1000 + "s");
					}

					@Override
					public void onFinish() {
						// Re-enabling happens only here, so even a failed SMS request keeps the
						// button locked until the 60 seconds run out.
						mBtnVerifi.setEnabled(true);
						mBtnVerifi.setText("获取验证码");
					}
				};
				mTimer.start();
				sendPhoneVerifi(mPhoneNumber.getText().toString());
			}
		}
	}
	@Override
	protected void onDestroy() {
		// Cancelling stops onTick and onFinish from updating a button that belongs to a destroyed
		// activity.
		if(mTimer != null) {
			mTimer.cancel();
			mTimer = null;
		}
		super.onDestroy();
	}
	private void initView() {
		hideBtn=(Button) findViewById(R.id.regist_button_hide);
		hideBtn.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (v.getId()==R.id.regist_button_hide) {
					ILog.e("RegisterActivity", "点击");
					// Showing uses HideReturnsTransformationMethod for plain text, and hiding uses
					// PasswordTransformationMethod, with the button label set to the opposite
					// action.
					if (!isCheced) {//false-隐藏,点击显示
						hideBtn.setText("隐藏");
						mPassWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
						isCheced=true;
					}else{//隐藏
						hideBtn.setText("显示");
						mPassWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
						isCheced=false;
					}
				}
			}
		});
		mClearPhone = (ImageButton) findViewById(R.id.clear_login_Phone);
		mClearPhone.setOnClickListener(this);
		mClearPassWord = (ImageButton) findViewById(R.id.clear_login_PassWord);
		mClearPassWord.setOnClickListener(this);
		mPhoneNumber = (EditText) findViewById(R.id.et_phone);
		mPhoneNumber.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// The text is trimmed first, so a field that holds only spaces keeps its clear
				// button invisible.
				String sts = mPhoneNumber.getText().toString().trim();
				if (sts.length() > 0) {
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
		mPassWord = (EditText) findViewById(R.id.et_password);

		mPassWord.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				String sts = mPassWord.getText().toString().trim();
				if (sts.length() > 0) {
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
				// Moves the cursor to the end after every password edit, including one caused by
				// the clear button.
				mPassWord.setSelection(mPassWord.getText().length());
			}
		});
		
		mRegister = (TextView) findViewById(R.id.tv_regist_button);
		mRegister.setOnClickListener(this);

		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);

		setCusTitle("注册小钉修修师傅");
		
		mEditVerifi = (EditText) findViewById(R.id.et_check);
		
		mBtnVerifi = (Button) findViewById(R.id.activity_login_edit_verification_btn);
		mBtnVerifi.setOnClickListener(this);
		
		agreement = (TextView) findViewById(R.id.fuwuxieyi);
		agreement.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Both agreement links and the dialog's two links open the same activity and
				// differ only in this static flag: false for the service agreement and true for
				// the privacy link.
				WorkerAgreementActivity.ispri = false;
				startActivity(new Intent(RegisterActivity.this, WorkerAgreementActivity.class));
			}
		});
		agreement_priv = (TextView) findViewById(R.id.fuwuxieyi_priv);
		agreement_priv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WorkerAgreementActivity.ispri = true;
				startActivity(new Intent(RegisterActivity.this, WorkerAgreementActivity.class));
			}
		});
		mEditInvit = (EditText) findViewById(R.id.et_invit);

		mCustomDialog6 = new CustomDialog(this);

		OnClickListener listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.custom_dialog_clicktext1:
					WorkerAgreementActivity.ispri = false;
					startActivity(new Intent(RegisterActivity.this, WorkerAgreementActivity.class));
					break;
				case R.id.custom_dialog_clicktext2:
					WorkerAgreementActivity.ispri = true;
					startActivity(new Intent(RegisterActivity.this, WorkerAgreementActivity.class));
					break;
				// Declining closes the dialog and then calls toSuicide, as the Back key does, so
				// registration cannot go on without acceptance.
				case R.id.custom_dialog_cancel:
					mCustomDialog6.mBuilder.dismiss();
					toSuicide();
					break;
				case R.id.custom_dialog_ensure:
					mCustomDialog6.mBuilder.dismiss();
					break;
				}
			}
		};
		// The same listener is passed for both arguments, and its switch on the view id decides
		// what each dialog element does.
		mCustomDialog6.setContentPrivacy("注册使用协议和隐私政策", "请您务必审慎阅读，充分理解以下“注册使用协议”和“隐私政策”各条款，如您同意，请点击同意开始接受我们的服务。", listener, listener);
	}

	private void toRegister() {
		// The checks run in order and only the first failure is reported: with a valid phone and
		// the password "abc12" (length 5), the password toast shows and the code is never checked.
		if (!Utils.isPhoneNumber(mPhoneNumber.getText().toString())) {
			Utils.showToast("手机号码有误");
		} else if (TextUtils.isEmpty(mPassWord.getText().toString()) || mPassWord.getText().toString().length() < 6) {
			Utils.showToast("密码不能少于6位");
		} else if (Utils.isEmpty(mEditVerifi.getText().toString())
				|| mEditVerifi.getText().toString().length() < 4) {
			Utils.showToast("请填写4位验证码");
		} else {
			register();
		}
	}

	private  void register(){
		// The progress dialog is created once and reused on later attempts.
		if(mDialog == null) {
			mDialog = new CustomProgressDialog(this);
		}
		mDialog.show("正在注册");
		
		HttpResParams params = new HttpResParams();
		
		// Phone, password, code, device id and invite code (which may be empty) are combined by
		// Utils.entry_res_getstr into one string sent under a single key.
		String putstr = Utils.entry_res_getstr(mPhoneNumber.getText()
				.toString(), mPassWord.getText().toString(), mEditVerifi
				.getText().toString(), "SIGN_KEY_PLACEHOLDER", Utils
				.get_device_onlyid(getBaseContext()), mEditInvit.getText()
				.toString());
		
		params.put(FinalNameString.USER_RES_LOGIN_KEY, putstr);
		params.put(FinalNameString.QUDAO, Utils.getShareString(FinalNameString.QUDAO));
		
		mHttpUtil.post(ConstantUtils.getWorkRes(), params, new StringHttpResListener() {

			@Override
			public void onStart() {
				ILog.d("StringHttpResListener", "onStart");
			}

			@Override
			public void onFinish() {
				ILog.d("StringHttpResListener", "onFinish");
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// Both onFailure and onSuccess dismiss the dialog, because onFinish does not touch
				// it.
				mDialog.dismiss();
				ILog.d("StringHttpResListener", "onFailure");
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				mDialog.dismiss();
				ILog.d("onSuccess-", content);
				// A body whose first 9 characters contain "error" counts as a server error and is
				// not parsed; its first 7 characters are appended to the toast.
				if(Utils.getsafesubstr(content, 0, 9).contains("error")) {
					Utils.showToast("注册信息错误" + Utils.getsafesubstr(content, 0, 7));
					return ;
				}
				
				try {
					JSONObject jsonObject = new JSONObject(content);
					String key = jsonObject.getString("code");
			        // The code arrives as a string and is parsed to an int, and any value outside
			        // 1 to 5 matches no case and shows nothing.
			        switch (Integer.valueOf(key)) {
					case 1:
						Utils.showToast("注册成功");
						
						Utils.putShareString(FinalNameString.USER_ID_KEY, jsonObject.getString("uid"));
						Utils.putShareString(FinalNameString.USER_TOKEN_KEY, jsonObject.getString("token"));
						Utils.putShareString(FinalNameString.PHONE_KEY, mPhoneNumber.getText().toString());
						Utils.putShareString(FinalNameString.INVIT_KEY, jsonObject.getString("myinvit"));
						
						Utils.putShareString(FinalNameString.CHECK_RES, "0");
						
						// LoginActivity.handler is a static field that must already be set;
						// message 100 goes to it before MainActivity starts and this screen
						// closes.
						Message msg = new Message();
						msg.what = 100;
						LoginActivity.handler.sendMessage(msg);
						startActivity(new Intent(RegisterActivity.this, MainActivity.class));
						toSuicide();
						break;
					case 2:
						Utils.showToast("手机号已存在，请直接登录");
						break;
					case 3:
						Utils.showToast("验证码过期");
						break;
					case 4:
						Utils.showToast("服务器忙，请稍后再试");
						break;
					case 5:
						Utils.showToast("验证码无效");
						break;
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
					// Shows up to 15 characters from index 6 as a hint when the body is not valid JSON.
					Utils.showToast("注册失败" + Utils.getsafesubstr(content, 6, 15));
				}	
			}
			
		});
	}
	
	private void sendPhoneVerifi(String phone){
		
		HttpResParams params = new HttpResParams();
		// Utils.entry_ver_getstr builds the request string from the phone number and the fixed
		// arguments, and it is logged before sending.
		String putstr = Utils.entry_ver_getstr(phone, "123456", "6788", "SIGN_KEY_PLACEHOLDER");
		
		ILog.d("regsms", putstr);
		params.put(FinalNameString.USER_SMS_VERIFI_KEY, putstr);
		params.put(FinalNameString.APP_TYPE_KEY ,"2");
		mHttpUtil.post(ConstantUtils.getWorkSMS(), params, new StringHttpResListener() {
			
			@Override
			public void onStart() {

			}
			
			@Override
			public void onFinish() {
				
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				// A failure leaves the code button locked, because only the countdown's onFinish
				// re-enables it.
				ILog.d("sendPhoneVerifi-onFailure", content);
				Utils.showToast("网络异常，请稍后再试");
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.d("sendPhoneVerifi-onSuccess", content);
				// A response counts as sent only when its first 9 characters contain "ok";
				// anything else shows up to 15 characters from index 6 as the reason.
				if(Utils.getsafesubstr(content, 0, 9).contains("ok")) {
					Utils.showLongToast("验证码已发送，一天最多5条短信" );
				}else{
					Utils.showLongToast("发送失败" + Utils.getsafesubstr(content, 6, 15));
				}
			}
		});
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back skips super.onKeyDown, so the default back handling never runs on this screen.
			toSuicide();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		// Back closes the activity through toSuicide; other keys get the default handling.
		return true;
	}
}
