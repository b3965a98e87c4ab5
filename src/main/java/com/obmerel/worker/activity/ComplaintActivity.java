/*
 * Lets the user file a complaint about an order passed in through the intent. The user picks one
 * reason from a string-array list, types a reason, or does both. The list's selection is kept in
 * index together with the isChoose array, which the adapter reads to draw the rows. The send
 * button posts the order ids and the complaint text and stays disabled until the request finishes;
 * a reply containing "ok" closes the screen.
 */
package com.obmerel.worker.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.adapter.ComplaintAdapter;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.MyListView;
import com.obmerel.worker.utils.Utils;

public class ComplaintActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ImageView mBack;// 返回

	private MyListView mListView;// listview
	private EditText mEditText;// 填写投诉内容
	private Button mSend;// 确认投诉

	private TextView title;// 标题
	/**
	 * Parallel to mData and shared with the adapter, which reads it to draw the selection. At most
	 * one entry is true, the one at index.
	 */
	private boolean[] isChoose;// 是否点击过

	private ComplaintAdapter mComplaintAdapter;// 适配器
	private View mItemView;// itemview
	/**
	 * Position of the selected list row, or -1 before any row is tapped.
	 */
	private int index = -1;

	private String mData[];

	/**
	 * Read once from the USER_ORDER extra; sendComplaint takes the order uid and id from it.
	 */
	private OrderBean mOrderKeyValue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_complaint);
		// 接受传递的订单bean
		mOrderKeyValue = (OrderBean) getIntent().getSerializableExtra(
				FinalNameString.USER_ORDER);
		initView();
	}

	/**
	 * 初始化view
	 */
	private void initView() {

		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		title = (TextView) findViewById(R.id.base_title_txt);
		title.setText("投诉");

		mEditText = (EditText) findViewById(R.id.activity_complaint_edit);
		mSend = (Button) findViewById(R.id.activity_complaint_send);
		mSend.setOnClickListener(this);
		initList();
	}

	/**
	 * 初始化listview
	 */
	private void initList() {

		mData = getResources().getStringArray(R.array.str_complaint);
		// The array is sized to mData, so a list position indexes both arrays directly.
		isChoose = new boolean[mData.length];
		for (int i = 0; i < mData.length; i++) {
			isChoose[i] = false;
		}

		mListView = (MyListView) findViewById(R.id.activity_complaint_listview);
		// The adapter is given this same array, so changes made in onItemClick appear once the
		// adapter is notified.
		mComplaintAdapter = new ComplaintAdapter(this, mData, isChoose);
		mListView.setAdapter(mComplaintAdapter);
		mListView.setOnItemClickListener(this);
		mEditText = (EditText) findViewById(R.id.activity_complaint_edit);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:

			toSuicide();

			break;
		case R.id.activity_complaint_send:// 发送投诉
			// Sending is blocked only when the text has zero characters and no row is selected.
			if (0 >= mEditText.length() && (-1 == index)) {
				Utils.showToast("请选择投诉条目或填写投诉原因！");
			} else {
				sendComplaint();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Clears the old selection before setting the new one so that only one row is marked. For
		// example, with index 2, tapping row 4 sets isChoose[2] to false and isChoose[4] to true,
		// and index becomes 4.
		if (-1 != index) {
			isChoose[index] = false;
		}
		isChoose[position] = true;
		index = position;
		mComplaintAdapter.notifyDataSetInvalidated();
	}

	/**
	 * 向服务器发送投诉信息
	 */
	private void sendComplaint() {
		if (-1 == index && TextUtils.isEmpty(mEditText.getText().toString())) {
			Utils.showToast("选择投诉条目或填写投诉原因");
		}
		HttpResParams params = new HttpResParams();
		params.put("uuid", mOrderKeyValue.getmOrderUidString());
		params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils
				.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", new StringBuilder().append(mOrderKeyValue.getmOrderID()).toString());
		// A selected row's text is joined directly to the typed text with no separator: a row "A"
		// and the text "B" give "AB".
		params.put("complaint_str", -1 == index ? mEditText.getText().toString() : new StringBuilder().append(mData[index]).append(mEditText.getText().toString()).toString());
		// 等待回复期间不能再次发送
		mSend.setEnabled(false);
		mHttpUtil.post(ConstantUtils.getComplaint(), params, new StringHttpResListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onFinish() {
				mSend.setEnabled(true);
			}
			
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				ILog.d("sendComplaint-onFailure", content);
				Utils.showToast("网络异常，请稍后再试");
			}
			
			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.d("sendComplaint-onSuccess", content);
				// Success means "ok" appears within the first nine characters of the reply.
				if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
					Utils.showToast("投诉成功，等待处理");
					toSuicide();
				} else {
					Utils.showToast("提交失败");
				}
			}
		});
	}

	/**
	 * Back closes the screen through toSuicide and consumes the event; every other key gets the
	 * default handling.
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
}
