/*
 * Loads reward orders from the server and lists them. initData builds the views and progress
 * dialog before the first request, because the HTTP callbacks dismiss the dialog and set the
 * list's adapter. A successful reply is a JSON array: its first element is saved as user_order_id
 * and the rest become orders in mOrders, which then get a fresh adapter. Both buttons send the
 * same request, at most once per ten seconds.
 */
package com.obmerel.worker.base.impl;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.BasePager;
import com.obmerel.worker.base.adapter.WantOrderAdapter;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class WantOrder extends BasePager implements View.OnClickListener,AdapterView.OnItemClickListener {

	private TextView refresh;
	private View view;
	private ListView mListView;
	private TextView receive;
	private WantOrderAdapter mAdapter;
	private TextView mTipTextView;
	private boolean receivestate;
	private CustomProgressDialog mProgressDialog;
	/**
	 * Starts at 0, so the first click always passes the throttle. The request made by initData
	 * does not set it.
	 */
	private long mrefreshtime;
	/**订单数据源*/
	private List<OrderBean> mOrders =new ArrayList<OrderBean>();
	public WantOrder(BaseActivity context) {
		super(context);
	}
	
	@Override
	public void initData() {
		view=View.inflate(mContext, R.layout.want_order, null);
		initView(view);
		initProgressDialog();
		getRequestRewardOrders();
	}
	
	
	private void initProgressDialog() {
		if(mProgressDialog==null){
			mProgressDialog = new CustomProgressDialog(mContext);
		}
	}
	
	public void initView(View view) {
		//设置刷新按钮
		refresh = (TextView) view.findViewById(R.id.message_refresh_orders);
		refresh.setOnClickListener(this);
		//提示文本
		mTipTextView= (TextView) view.findViewById(R.id.messagetiptext);
		//设置listview
		mListView = (ListView) view.findViewById(R.id.message_list);
		//设置可领取
		receive = (TextView) view.findViewById(R.id.message_receiving_orders);
		receive.setOnClickListener(this);
		fl_basepager_content.removeAllViews();
		fl_basepager_content.addView(view);
		mListView.setOnItemClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.message_refresh_orders:
		case R.id.message_receiving_orders:
			//悬赏信息列表刷新
			long elapsed=System.currentTimeMillis()-mrefreshtime;
			// A click 9,999 ms after the last accepted request is refused; at 10,000 ms the
			// request goes out and the time resets.
			if(elapsed<10000){
				Utils.showToast("刷新太频繁，请稍后");
				return;
			}else{
				mrefreshtime=System.currentTimeMillis();
			}
			//重新调用接口
			getRequestRewardOrders();
			break;

		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		
	}
	
	/**
	 * 获取悬赏信息列表接口
	 */
	
	public void getRequestRewardOrders() {
		/**
		 * 1：接口名（getRequestRewardOrders） 2：请求方式 （post） 3: 参数（wuid，token,wlon<Utils.getShareStringConfig(FinalNameString.MAP_LON_KEY)>,wlat<Utils.getShareStringConfig(FinalNameString.MAP_LAT_KEY)>）
		 */
		/** 1：接口参数 */
		HttpResParams params = new HttpResParams();
		params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("wlon", Utils.getShareStringConfig(FinalNameString.MAP_LON_KEY));
		params.put("wlat", Utils.getShareStringConfig(FinalNameString.MAP_LAT_KEY));
		/** 2：请求接口 */
		mHttpUtil.post(ConstantUtils.getRequestRewardOrders(), params, new StringHttpResListener() {
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
				// Every callback that ends a request dismisses the dialog.
				mProgressDialog.dismiss();
			}
			@Override
			public void onFailure(int statusCode, String content,
					Throwable error) {
				mProgressDialog.dismiss();
				Utils.showToast("网络异常，请稍后再试");
				return;
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				mProgressDialog.dismiss();
				JSONArray array;
				try {
					array = new JSONArray(content);
					// Element 0 is cast to String and stored before the list is cleared. If new
					// JSONArray throws, the old list and adapter stay as they were.
					String s = (String) array.get(0);
					Utils.putShareString("user_order_id", s);
				    if(mOrders.size()>0)
				    	{
				    	mOrders.clear();
				    	}
				    if(array!=null
				    		&&array.length()>1)
					{
				    	// Elements from index 1 on are orders. Entries whose text is empty are
				    	// skipped, and null parse results are dropped. For example, a string
				    	// followed by two order objects stores the string and yields two orders.
				    	for (int i = 1; i < array.length(); i++) {
				    		
				    		if(!array.get(i).toString().isEmpty())
				    		{
				    			JSONObject temp = (JSONObject) array.get(i);
				    			OrderBean friend = OrderBean.analysisJsonFriend(temp);
				    			if (friend != null) {
				    				mOrders.add(friend);
				    			}
				    		}
				    		
				    	}
					}
				    // A new adapter is made on every success instead of notifying the old one.
				    mAdapter = new  WantOrderAdapter(mContext,mOrders);
				    mAdapter.compareconcatorder();
					mListView.setAdapter(mAdapter);
				} catch (JSONException e) {
					e.printStackTrace();
					Utils.showToast("网络异常，请稍后再试");
				}
				
			}
		});
	}
	
}
