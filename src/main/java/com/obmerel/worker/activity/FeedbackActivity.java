/*
 * Collects free-text feedback and posts it to the feedback endpoint with the stored user id,
 * token, phone and a fixed type of 2. onClick checks the text and the network state before
 * getFeedback builds the request. The HTTP listener then shows and hides a progress dialog, and
 * closes the page once the reply reports success. Both the back icon and the back key close the
 * page through toSuicide.
 */
package com.obmerel.worker.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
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

public class FeedbackActivity extends BaseActivity implements View.OnClickListener{


	private ImageView back;
	private TextView commit;
	private EditText et;
	private CustomProgressDialog mDialog;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		initView();
	}


	/**
	 * 初始化控件相关业务
	 */
	private void initView() {
		et = (EditText) findViewById(R.id.feedback_et);
		Utils.openKeyboard(et, FeedbackActivity.this);
		commit = (TextView) findViewById(R.id.iv_reg_commit);
		commit.setOnClickListener(this);
		back = (ImageView) findViewById(R.id.feedback_back);
		back.setOnClickListener(this);
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_back:
			toSuicide();
			break;

		case R.id.iv_reg_commit:
			// Checks run in order: empty text, then length, then connectivity. Each failure shows
			// a toast and sends nothing.
			if (Utils.isEmpty(et.getText().toString())) {
				Utils.showToast("反馈内容为空");
				return;
			}

			// The limit counts the chars of the untrimmed text, so 1451 characters are rejected
			// even if trailing spaces would be trimmed when the text is sent.
			if (et.getText().toString().length()>1450) {
				Utils.showToast("反馈内容不能超过500个汉字");
				return;
			}
			if (!Utils.isNetworkAvailable()) {
				Utils.showToast("请检查当前网络状态");
			}else {
				getFeedback();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 总反馈逻辑处理
	 */
	private void getFeedback() {
		// The dialog is created on the first submit and reused on later submits.
		if (mDialog == null) {
			mDialog = new CustomProgressDialog(this);
		}

		mDialog.show("正在提交");
		HttpResParams params = new HttpResParams();
		params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("text", et.getText().toString().trim());
		params.put("type", "2");
		params.put("phone", Utils.getShareString(FinalNameString.PHONE_KEY));
		ILog.e("电话", Utils.getShareString(FinalNameString.PHONE_KEY));
		mHttpUtil.post(ConstantUtils.getFeedback(), params,
				new StringHttpResListener() {
					@Override
					public void onStart() {
						ILog.e("onStart", "Start");
					}

					@Override
					public void onFinish() {
						ILog.e("onFinish", "Finish");
						// Within this listener the dialog is dismissed only here, so it closes on
						// both success and failure.
						mDialog.dismiss();

					}

					@Override
					public void onFailure(int statusCode,
							String content, Throwable error) {
						Utils.showToast("网络异常，请稍后再试");
						ILog.e("onFailure", error + "");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("onSuccess", content);
						// Success means "ok" appears in the slice getsafesubstr takes from 0 to 9.
						// Otherwise the slice from 0 to 7 is added to the failure toast, and the
						// page stays open so the user can submit again.
						if (Utils.getsafesubstr(content, 0, 9).contains(
								"ok")) {
							Utils.showToast("提交成功");
							toSuicide();
						} else {
							Utils.showToast("提交失败"
									+ Utils.getsafesubstr(content, 0, 7));
						}
					}
				});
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
		// Back closes the page through toSuicide rather than the default handling; other keys go
		// to the default handling.
		return true;
	}

}
