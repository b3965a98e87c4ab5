/*
 * Shows a worker's review state and, when a fee is due, a payment panel. onCreate picks one fee
 * from the intent extras in readFee, draws the state with showState and, for the annual fee,
 * queries the server at once because the amount is not in the extras. toPay gets a payment order
 * from the server and runs the payment SDK on a pool thread. The SDK result is kept in mPayResult
 * until upLoadRes reads it, saves the fresh review fields and redraws. mFeeType, mMoney and mPaid
 * together decide which panels show.
 */
package com.obmerel.worker.start;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.holder.MessageOrderViewHolder;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.ServerHandler;
import com.obmerel.worker.utils.Utils;

import org.json.JSONObject;

/**
 * Review state and fee payment. Extras: cause (review failed), isdialpay "1" dial fee / "2"
 * annual fee, dianjifee, chongzhi (top-up of a negative balance), advertfee with advertcity and
 * advertdaynum. Without a fee extra a non-zero jfee is the verification fee. upLoadRes() asks for the
 * review state (with the annual fee's amount) on opening for the annual fee and after a payment, whose
 * result comes back through ServerHandler message 12.
 */
public class ExaminingActivity extends BaseActivity implements View.OnClickListener {

	private View mCheckLy;
	private View mPayLy;
	private View mMoneyLy;
	private TextView mCheckState;
	private TextView mEdit;
	private TextView mMoneyNumber;
	private TextView mExplain;
	private RadioGroup mPayGroup;
	private CustomProgressDialog mDialog;

	private String mCause;
	/** What the fee is for: jfee, dialpay, yearfee, dianjifee, chongzhi, advert; "" for none. */
	private String mFeeType = "";
	private String mMoney = "";
	private String mAdvertCity = "";
	private String mAdvertDayNum = "";
	/**
	 * Set once a payment succeeds or the verification fee is no longer owed, which hides the pay
	 * panel for the rest of this screen.
	 */
	private boolean mPaid = false;
	/**
	 * Written on the payment thread and read on the UI thread, hence volatile; "" means no payment
	 * result is waiting.
	 */
	private volatile String mPayResult = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.examining);
		findViewById(R.id.base_title_back).setOnClickListener(this);
		mCheckLy = findViewById(R.id.antecedentmoney_checkreslinear);
		mCheckState = (TextView) findViewById(R.id.tv_check_state);
		mEdit = (TextView) findViewById(R.id.tv_edit);
		mEdit.setOnClickListener(this);
		mPayLy = findViewById(R.id.antecedentmoney_paylinear);
		mMoneyLy = findViewById(R.id.antecedentmoney_linearLayout1);
		mMoneyNumber = (TextView) findViewById(R.id.antecedent_money_number);
		mExplain = (TextView) findViewById(R.id.antecedent_explain);
		mPayGroup = (RadioGroup) findViewById(R.id.antecedentmoneyactivity_pay_group);
		findViewById(R.id.antecedent_money_button).setOnClickListener(this);
		mDialog = new CustomProgressDialog(this);
		mCause = getIntent().getStringExtra(FinalNameString.CHECK_CAUSE);
		readFee();
		showState();
		// readFee leaves the annual fee's amount empty, so it is fetched together with the state
		// straight away.
		if (mFeeType.equals("yearfee")) {
			upLoadRes();
		}
	}

	private void readFee() {
		Intent intent = getIntent();
		String isdialpay = intent.getStringExtra("isdialpay");
		String explain = "";
		// The fee checks run in a fixed order and the first match wins: an intent with both
		// chongzhi "20" and dianjifee "5" pays the top-up of 20.
		if (!Utils.isEmpty(intent.getStringExtra("advertfee"))) {
			mFeeType = "advert";
			mMoney = intent.getStringExtra("advertfee");
			mAdvertCity = intent.getStringExtra("advertcity");
			mAdvertDayNum = intent.getStringExtra("advertdaynum");
			explain = "首页推广费：" + mAdvertCity + "，推广" + mAdvertDayNum + "天";
		} else if (!Utils.isEmpty(intent.getStringExtra("chongzhi"))) {
			mFeeType = "chongzhi";
			mMoney = intent.getStringExtra("chongzhi");
			explain = "您的账户余额为负，请充值补足后再接单";
		} else if (!Utils.isEmpty(intent.getStringExtra("dianjifee"))) {
			mFeeType = "dianjifee";
			mMoney = intent.getStringExtra("dianjifee");
			explain = "余额不足，请预存接单点击费";
		} else if ("1".equals(isdialpay) || "2".equals(isdialpay)) {
			mFeeType = "1".equals(isdialpay) ? "dialpay" : "yearfee";
			// The dial fee comes from MessageOrderViewHolder.mDialpay. The annual fee starts
			// empty, so its amount line stays hidden until upLoadRes fills it.
			mMoney = "1".equals(isdialpay) ? MessageOrderViewHolder.mDialpay + "" : "";
			explain = Utils.getShareString("dialpaytip");
			if (Utils.isEmpty(explain)) {
				explain = "缴纳年信息服务费后，接单可拨打电话，订单无抽成";
			}
		} else if (Utils.isEmpty(mCause) && toMoney(Utils.getShareString(FinalNameString.TO_HELP_PAY_TYPE)) != 0) {
			mFeeType = "jfee";
			mMoney = Utils.getShareString(FinalNameString.TO_HELP_PAY_TYPE);
			explain = Utils.getShareString(FinalNameString.TO_HELP_PAY_TIP);
			if (Utils.isEmpty(explain)) {
				explain = "缴纳认证费，认证完成后永久免接单点击费";
			}
		}
		mExplain.setText(explain);
		showMoney();
		// The verification fee keeps the review title because its screen still shows the review
		// panel; every other fee gets the online-payment title.
		setCusTitle(mFeeType.length() > 0 && !mFeeType.equals("jfee") ? "在线缴费" : "审核状态");
	}

	private void showMoney() {
		mMoneyNumber.setText(mMoney + "元");
		// A zero, negative or unreadable amount hides the amount line: "" gives 0 and stays
		// hidden, while "30" shows "30元".
		mMoneyLy.setVisibility(toMoney(mMoney) > 0 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Any parse failure, including a null string, gives 0, which every caller reads as nothing
	 * owed.
	 */
	private static double toMoney(String s) {
		try {
			return Double.parseDouble(s);
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * The first matching case sets the message: an explicit cause first, then a failed review
	 * (state or once is 3), then pending (2), then passed (state 1 only), else nothing submitted.
	 * Only a passed review hides the edit link.
	 */
	private void showState() {
		String state = Utils.getShareString(FinalNameString.CHECK_RES);
		String once = Utils.getShareString(FinalNameString.ONCE_CHECK_RES);
		boolean canEdit = true;
		if (!Utils.isEmpty(mCause)) {
			mCheckState.setText(mCause);
		} else if ("3".equals(state) || "3".equals(once)) {
			mCheckState.setText("审核失败\n" + Utils.getShareString(FinalNameString.CHECK_CAUSE));
		} else if ("2".equals(state) || "2".equals(once)) {
			mCheckState.setText("资料已提交，正在审核中，请耐心等待");
		} else if ("1".equals(state)) {
			mCheckState.setText("资料审核已通过");
			canEdit = false;
		} else {
			mCheckState.setText("您还未提交个人资料");
		}
		mEdit.setVisibility(canEdit ? View.VISIBLE : View.GONE);
		// The review panel shows when there is no fee or only the verification fee; the pay panel
		// shows while any fee is set and unpaid.
		mCheckLy.setVisibility(mFeeType.length() == 0 || mFeeType.equals("jfee") ? View.VISIBLE : View.GONE);
		mPayLy.setVisibility(mFeeType.length() > 0 && !mPaid ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.tv_edit:
			// Opens the profile form with these two flags, then calls toSuicide on this screen.
			Intent intent = new Intent(this, ProfilesActivity.class);
			intent.putExtra(FinalNameString.DOWN_MESSAGE, true);
			intent.putExtra("examinres", true);
			startActivity(intent);
			toSuicide();
			break;
		case R.id.antecedent_money_button:
			toPay();
			break;
		default:
			break;
		}
	}

	/** Asks the server for a payment order of the chosen way and hands it to the payment SDK. */
	private void toPay() {
		// Any choice other than the Alipay button, including no choice (-1), uses the WeChat order
		// endpoint.
		boolean ali = mPayGroup.getCheckedRadioButtonId() == R.id.antecedentmoneyactivity_pay_ali;
		HttpResParams params = new HttpResParams();
		params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("feetype", mFeeType);
		params.put("money", mMoney);
		// Only the advert fee sends its city and day count.
		if (mFeeType.equals("advert")) {
			params.put("advertcity", mAdvertCity);
			params.put("advertdaynum", mAdvertDayNum);
		}
		mHttpUtil.post(ali ? ConstantUtils.getAlipayChongZhi() : ConstantUtils.getWxChongZhi(), params,
				new StringHttpResListener() {
					@Override
					public void onStart() {
						mDialog.show("正在提交");
					}

					@Override
					public void onFinish() {
						mDialog.dismiss();
					}

					@Override
					public void onFailure(int statusCode, String content, Throwable error) {
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, final String content) {
						ILog.d("toPay", content);
						// A reply with "error" near its start is a refusal; any other reply is
						// handed to the SDK as the order string.
						if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
							Utils.showLongToast(Utils.getsafesubstr(content, 7, 50));
							return;
						}
						// PayTask.pay blocks until the payment ends, so it runs on a pool thread.
						// The result is stored before the handler message is sent, so upLoadRes
						// finds it when it runs.
						mThreadFactory.execute(new Runnable() {
							@Override
							public void run() {
								mPayResult = new PayTask(ExaminingActivity.this).pay(content, true);
								mHandler.sendEmptyMessage(ServerHandler.ANTECEDENT_ALI_PAY);
							}
						});
					}
				});
	}

	/** The payment came back: shows its result, then asks the server for the state again. */
	public void upLoadRes() {
		// Status 9000 in the SDK result counts as paid and any other non-empty result as
		// unfinished. An empty result, as on the first annual-fee query, gives no toast.
		if (mPayResult.contains("resultStatus={9000}")) {
			mPaid = true;
			Utils.showLongToast("支付成功");
		} else if (mPayResult.length() > 0) {
			Utils.showLongToast("支付未完成");
		}
		// Cleared so that a later call does not report the same payment again.
		mPayResult = "";
		HttpResParams params = new HttpResParams();
		params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		mHttpUtil.post(ConstantUtils.getWorkCheckState(), params, new StringHttpResListener() {
			@Override
			public void onStart() {
				mDialog.show("正在查询");
			}

			@Override
			public void onFinish() {
				mDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.d("upLoadRes", content);
				if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
					Utils.showLongToast(Utils.getsafesubstr(content, 7, 50));
					return;
				}
				try {
					JSONObject obj = new JSONObject(content);
					String state = obj.getString(FinalNameString.CHECK_RES);
					// Saves the fields that showState and readFee read. Keys are saved in order;
					// if one is missing, the catch shows the network toast and the screen is not
					// redrawn.
					Utils.putShareString(FinalNameString.CHECK_RES, state);
					Utils.putShareString(FinalNameString.ONCE_CHECK_RES, obj.getString(FinalNameString.ONCE_CHECK_RES));
					Utils.putShareString(FinalNameString.CHECK_CAUSE, obj.getString(FinalNameString.CHECK_CAUSE));
					Utils.putShareString(FinalNameString.TO_HELP_PAY_TYPE, obj.getString(FinalNameString.TO_HELP_PAY_TYPE));
					Utils.putShareString("jointime", obj.getString("jointime"));
					// The cause is rebuilt from the reply: a failed review (3) shows its reason,
					// and any other state clears it so showState uses the stored state.
					mCause = "3".equals(state) ? "审核失败\n" + obj.getString(FinalNameString.CHECK_CAUSE) : "";
					// For the verification fee, a server amount that now parses to 0 counts as
					// paid, even if the SDK result was not read as a success.
					if (mFeeType.equals("jfee") && toMoney(obj.getString(FinalNameString.TO_HELP_PAY_TYPE)) == 0) {
						mPaid = true;
					}
					// The annual fee's amount comes from this reply, and the amount line appears
					// once it is above 0.
					if (mFeeType.equals("yearfee")) {
						mMoney = obj.getString("yearfee");
						showMoney();
					}
					showState();
				} catch (Exception e) {
					Utils.showToast("网络异常，请稍后再试");
				}
			}
		});
	}
}
