/*
 * Lets the user cancel an order by choosing one of four preset reasons, typing a reason, or both,
 * and then confirming in a dialog. The single selected tag is kept in curr, and onClick handles
 * the title-bar back button, the confirm button and both dialog buttons. Confirming posts the
 * order ids and the reason; the order is read from the static mOrderBean, which must be set before
 * this screen is confirmed. On a success reply the order's cancel state is set to 2, three
 * handlers and the bound service are told to refresh, and the screen closes with RESULT_OK.
 */
package com.obmerel.worker.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.impl.Messages;
import com.obmerel.worker.base.impl.RecruitOrders;
import com.obmerel.worker.base.impl.SubscribeOrders;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.socktest.Protocol;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;
import com.obmerel.worker.utils.WordWrapView;

import java.util.ArrayList;
import java.util.List;

public class CancelOrderActivity extends BaseActivity implements
		View.OnClickListener {

	protected static final String Integer = null;
	private CustomProgressDialog mDialog;
	private ImageView mBack;// 返回button
	private TextView title;

	private WordWrapView mFlowlayout;// 自定义流式layout
	/**
	 * Each reason's position is the tag of its TextView and the value stored in curr, and
	 * sendCancelMessage uses curr to read this array.
	 */
	private String[] item = { "联系不上客户", "客户临时有事", "客户地址不正确", "客户要求取消" };
	private EditText mEditText;// edittext
	private List<TextView> mAllItem;// 标签

	private Button mEnSure;// 确认按钮

	private String mOrderId;// 订单ID
	/**
	 * Public and static, so another class assigns it; sendCancelMessage dereferences it with no
	 * null check.
	 */
	public static OrderBean mOrderBean;
	private CustomDialog mCustomDialog;// 取消确认对话框

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_cancel);
		initView();
		initData();
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		title = (TextView) findViewById(R.id.base_title_txt);
		title.setText("取消订单");
		mFlowlayout = (WordWrapView) findViewById(R.id.activity_cancel_linear);
		mEditText = (EditText) findViewById(R.id.activity_cancel_edit);
		mEnSure = (Button) findViewById(R.id.activity_cancel_btn);
		mEnSure.setOnClickListener(this);
	}

	/**
	 * Index of the selected reason tag, or -1 while none is chosen; the click listener below only
	 * ever sets it to a valid index.
	 */
	private int curr = -1;

	/**
	 * Builds one wrap-content tag per reason and keeps mAllItem in the same order as item, so curr
	 * indexes both lists.
	 */
	private void initData() {
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mAllItem = new ArrayList<TextView>();
		for (int i = 0; i < item.length; i++) {
			TextView textview = new TextView(this);
			textview.setBackgroundResource(R.drawable.cancel_text_back);
			textview.setTextColor(getResources().getColorStateList(
					R.color.cancel_text_color));
			textview.setText(item[i]);
			textview.setTag(i);
			textview.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int num = (Integer) v.getTag();

					// A disabled tag marks the selection. For example, with curr 0, tapping tag 2
					// re-enables tag 0, disables tag 2 and sets curr to 2.
					if (curr != num) {
						if (curr != -1) {
							mAllItem.get(curr).setEnabled(true);
						}
						mAllItem.get(num).setEnabled(false);
					}
					curr = num;// 置换
				}
			});
			mFlowlayout.addView(textview, params);
			mAllItem.add(textview);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.activity_cancel_btn:// 确认取消

			if (Utils.isNetworkAvailable()) {

				// The progress dialog is created once here and reused by the request callbacks,
				// and sendCancelMessage is only reached after this branch has run.
				if (null == mDialog) {
					mDialog = new CustomProgressDialog(this);
				}

				// The confirmation is refused only when the text is empty and no tag is selected;
				// either one on its own is enough.
				if (Utils.isEmpty(mEditText.getText().toString())
						&& curr == -1) {
					Utils.showToast("取消内容不能为空");
				} else {
					mCustomDialog = new CustomDialog(CancelOrderActivity.this);
					// This activity is passed as the listener for both dialog buttons, so their
					// clicks return to this method under the custom_dialog ids.
					mCustomDialog.setContent("确定取消订单吗？", CancelOrderActivity.this,
							CancelOrderActivity.this);
				}

			} else {
				Utils.showToast("请检查当前网络状况！");
			}

			break;
		case R.id.custom_dialog_cancel:// custom dialog

			mCustomDialog.mBuilder.dismiss();

			break;

		case R.id.custom_dialog_ensure:// custom dialog 确定

			mCustomDialog.mBuilder.dismiss();
			sendCancelMessage();

			break;
		default:
			break;
		}
	}

	/**
	 * send message for cancel order
	 */
	private void sendCancelMessage() {
		HttpResParams params = new HttpResParams();
		params.put("uuid", new StringBuilder().append(mOrderBean.getmOrderUidString()).toString());
		params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", new StringBuilder().append(mOrderBean.getmOrderID()).toString());

		// With curr 1 and the text "改天", the cause is "客户临时有事，改天". With a tag and no text, it is
		// the tag text alone.
		if (curr == -1) {
			params.put("cancel_cause", mEditText.getText().toString());
		} else {
			if (mEditText.getText().toString().length() > 0) {
				params.put("cancel_cause", new StringBuilder().append(item[curr]).append("，").append(mEditText.getText().toString()).toString());
			} else {
				params.put("cancel_cause", new StringBuilder().append(item[curr]).append(mEditText.getText().toString()).toString());
			}
		}
		
		mHttpUtil.post(ConstantUtils.getCancelUrl(), params, new StringHttpResListener() {
			
			@Override
			public void onStart() {
				mDialog.show("正在提交");
			}
			
			@Override
			public void onFinish() {
				mDialog.dismiss();
				mEnSure.setEnabled(true);
			}

			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.d("sendCancelMessage", content);
				// Success means "ok" appears in the first three characters of the reply. Otherwise
				// the toast shows characters 6 to 15 of the reply after the failure prefix.
				if (Utils.getsafesubstr(content, 0, 3).contains("ok")) {
					Utils.showToast("取消成功");
					mOrderBean.setmOrderCancelState(2);

					// Each handler gets its own Message with what set to 1, because a Message
					// object can be queued only once.
					Message msg2 = new Message();
					msg2.what = 1;
					Messages.handler.sendMessage(msg2);

					Message msg3 = new Message();
					msg3.what = 1;
					SubscribeOrders.handler.sendMessage(msg3);

					Message msg4 = new Message();
					msg4.what = 1;
					RecruitOrders.handler.sendMessage(msg4);

					// When no service is bound, the refresh request is skipped and the
					// cancellation still completes.
					if (null != mIService) {
						// 通知订单界面刷新订单信息
						mIService.requestData(Protocol.UserPortUpdate,
								mOrderBean);
					}

					// The result is set before the screen closes, so the screen that started this
					// one receives RESULT_OK.
					setResult(RESULT_OK);
					toSuicide();

				} else {
					Utils.showToast("取消失败："
							+ Utils.getsafesubstr(content, 6, 15));
				}
			}
		});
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
		// Back closes the screen through toSuicide instead of the default handling, which gets
		// every other key.
		return true;
	}
}
