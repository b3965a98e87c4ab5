/*
 * Drives the main screen's order page. It shows a list backed by a static shared order list, a tip
 * line that sums up connection and order state, and buttons to refresh the list or resume
 * listening. Other code reaches the page through the static handler, posting message codes that
 * redraw the list, show toasts or notifications and update the tip. Until initData has built the
 * adapter, every message is ignored.
 */
package com.obmerel.worker.base.impl;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.BasePager;
import com.obmerel.worker.base.adapter.SubscribeOrdersAdapter;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.socktest.ClientService;
import com.obmerel.worker.utils.Utils;

import java.util.ArrayList;

/**
 * 
 * @Description: 主界面 之 订单界面（可接单，抢单 等）
 *
 */
public class SubscribeOrders extends BasePager implements OnClickListener{
	/**
	 * Each new instance's constructor replaces this, so messages go to the most recently built
	 * page.
	 */
	public static MyHandler handler;
	private TextView mTipTextView;
	private CustomDialog mCustomDialog;
	private OnClickListener mDialoglistner;

	public  ListView mListView;
	private TextView refresh;
	private TextView receive;

	/**
	 * Static and shared across instances. The adapter wraps this same list, so it only redraws
	 * after the handler notifies it, for example on code 1 or 501.
	 */
	private static ArrayList<OrderBean> mOrders= new ArrayList<OrderBean>();
	public static ArrayList<OrderBean> getmOrders() {
		return mOrders;
	}
	


	/**
	 * Read on message 501. When it is above zero and matches an order in mOrders, that order's
	 * content is shown in a long toast.
	 */
	public static long needtipaddshiorderid=0;

	public SubscribeOrders(BaseActivity context) {
		super(context);
		handler = new MyHandler();
	}
	
	public static boolean receivestate = true;

	private SubscribeOrdersAdapter mAdapter;

	@Override
	public void initData() {
		super.initData();
		View view=View.inflate(mContext, R.layout.subscribe_orders, null);
		mTipTextView=(TextView) view.findViewById(R.id.subscrbietiptext);
		mListView=(ListView) view.findViewById(R.id.subscribe_orders_list);
		refresh = (TextView) view.findViewById(R.id.subscribe_refresh_orders);
		refresh.setOnClickListener(this);
		receive = (TextView) view.findViewById(R.id.subscribe_receiving_orders);
		receive.setOnClickListener(this);
		mAdapter = new SubscribeOrdersAdapter(mContext,mOrders);
		fl_basepager_content.removeAllViews();
		fl_basepager_content.addView(view);
		mListView.setAdapter(mAdapter);
		updateTipText();
	}
	
	/**
	 * Uses the first case that matches, in this order: no location fix yet (prelat is 0); token
	 * not verified, which also shows closesockflag and connected; pending after-sales while
	 * listening; an order in progress; then listening or stopped. For example, with a fix, a
	 * verified token, aftersalescount 2 and receivestate false, it goes on to the in-progress
	 * check.
	 */
	private void updateTipText() {
		if(MainActivity.prelat==0){
			mTipTextView.setText("正在定位位置···,请保持定位打开");
		}else if(!ClientService.isTokenVerified){
			mTipTextView.setText("正在连接订单服务器···"+ClientService.closesockflag+"-"+ClientService.connected);
		}else if(receivestate&&Messages.aftersalescount>0){
			mTipTextView.setText("有客户申请售后，请及时处理，在\"已结束订单\"查看");
		}else{
			OrderBean doing = OrderBean.isHaveDoingOrder(mOrders);
			if(doing!=null) {
				mTipTextView.setText("请您在预定时间处理预约订单");
			}else if(receivestate){
				mTipTextView.setText("正在监测  预约订单  消息···");
			}else {
				mTipTextView.setText("已停止监测预约订单");
			}
		}
	}
	

	public class MyHandler extends Handler {
		private CustomDialog mCustomDialog1;
		private OnClickListener mDialoglistner1;
		
		@Override
		public void handleMessage(Message msg) {
			// Messages posted before initData are dropped.
			if (mAdapter != null) {
				if(msg.what==1){
					if (mAdapter != null) {
						mAdapter.notifyDataSetInvalidated();
						updateTipText();
					}
				}else if(msg.what==501){
					if (mAdapter != null) {
						mAdapter.notifyDataSetInvalidated();
						if(needtipaddshiorderid>0) {
							OrderBean oldfoundbean = OrderBean.getByOrderId(mOrders, needtipaddshiorderid);
							if(oldfoundbean!=null) {
								Utils.showLongToast("["+oldfoundbean.getmOrderContent()+"]用户加价10元");
							}
						}
						// This branch and branches 2, 301 and 302 return early, which skips the
						// shared redraw at the end. Codes 1, 100 to 103, 201, 207 and 502 reach
						// it.
						return;
					}
					
				}else if (msg.what == 2) {
					mAdapter.notifyDataSetChanged();
					// When arg1 is 10 or more, a rating prompt may show. Once reputab has built
					// the dialog, the null check fails, so it appears at most once per page
					// instance.
					if(  msg.arg1>=10 ){
						if(mCustomDialog8==null){
							int hatipcount=0;
							try {
								// A missing or non-numeric stored count throws and is treated as
								// 0.
								hatipcount=Integer.valueOf(Utils.getShareString(FinalNameString.hapingtip));
							} catch (Exception e) {
								// 未记录时按0处理
							}
							// Caps the prompt at five in total. A stored 4 becomes 5 and the
							// dialog shows; a stored 5 shows nothing.
							if(hatipcount<5){
								Utils.putShareString(FinalNameString.hapingtip, (hatipcount+1)+"");
								reputab();
							}
						}
					}
					return;
				}else if (msg.what == 100) {// 未连接服务器提示
					Utils.showToast("连接服务器失败");
				}else if(msg.what==101){
					updateTipText();
				}else if (msg.what == 102) { // 售后信息
					Utils.showToast("用户申请售后，请及时处理");
					updateTipText();
				}else if (msg.what == 103) { // 用户已确认售后已处理完成信息
					Utils.showToast("用户确认售后已处理完成");
					updateTipText();
				}else if (msg.what == 201) { // 老客户预约单
					Utils.showToast("收到一条老客户预约订单");
					updateTipText();
				}else if (msg.what == 207) { // 上次抢单未结束，不能再次抢
					Utils.showLongToast("上次抢单未结束，请稍后抢单");
				}  else if (msg.what == 301) { // 回单信息
					mAdapter.notifyDataSetInvalidated();
					Utils.showToast("一笔订单支付成功");
					Utils.creatNotification("", "一笔订单支付成功!");
					updateTipText();
					// Same prompt logic as code 2, but only when arg1 is 80 or more.
					if(  msg.arg1>=80 ){
						if(mCustomDialog8==null){
							int hatipcount=0;
							try {
								hatipcount=Integer.valueOf(Utils.getShareString(FinalNameString.hapingtip));
							} catch (Exception e) {
								// 未记录时按0处理
							}
							if(hatipcount<5){
								Utils.putShareString(FinalNameString.hapingtip, (hatipcount+1)+"");
								reputab();
							}
						}
					}
					return;
				}else if(msg.what==302){//用户取消订单信息
					mAdapter.notifyDataSetInvalidated();
					Utils.showToast("用户取消了一个订单");
					Utils.creatNotification("", "用户取消了一个订单!");
					updateTipText();
					return;
				}else if (msg.what == 502) { // 更新订单失败
					// The dialog is built once and reused, while the listener is rebuilt each
					// time. Confirm starts ClientService.PostThread4.
					if(mCustomDialog1==null){mCustomDialog1 = new CustomDialog(mContext);}
					mDialoglistner1 = new OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.custom_dialog_cancel:
								mCustomDialog1.mBuilder.dismiss();
								break;
							case R.id.custom_dialog_ensure:
								mCustomDialog1.mBuilder.dismiss();
								new ClientService.PostThread4().start();
								break;
							default:
								break;
							}
						}
					};
					mCustomDialog1.setContentOk("更新订单失败", mDialoglistner1,mDialoglistner1);
				}
				mAdapter.notifyDataSetInvalidated();
			}
		}
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.subscribe_refresh_orders:
			// 刷新订单列表
			if (mContext.checkCommSrv()) {
				// Throttle shared through Messages.mrefreshtime. A click 9,999 ms after the last
				// accepted refresh is refused; one at 10,000 ms goes through and resets the time.
				long elapsed=System.currentTimeMillis()-Messages.mrefreshtime;
				if(elapsed<10000){
					Utils.showToast("刷新太频繁，请稍后");
					return;
				}else{
					Messages.mrefreshtime=System.currentTimeMillis();
				}
				if(Messages.mProgressDialog==null){
					Messages.mProgressDialog = new CustomProgressDialog(mContext);
				}
				Messages.mProgressDialog.show("正在刷新订单");
				Messages.getWorkingOrder();
			}
			break;
		case R.id.subscribe_receiving_orders:
			// Only acts when listening is off. Otherwise the click just refreshes the tip text.
			if(!receivestate){
				// Without a bound service, both dialog buttons only dismiss it, and receivestate
				// stays false.
				if (!MainActivity.isBound) {
					mCustomDialog = new CustomDialog(mContext);
					mDialoglistner = new OnClickListener() {
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.custom_dialog_cancel:
								mCustomDialog.mBuilder.dismiss();
								break;
							case R.id.custom_dialog_ensure:
								mCustomDialog.mBuilder.dismiss();
								break;
							default:
								break;
							}
						}
					};
					mCustomDialog.setContentOk("服务器未正常连接", mDialoglistner,
							mDialoglistner);
				}else{
					receivestate = true;
					Utils.showToast("已开始监测预约订单消息");
					receive.setText("收活");
				}
			}
			updateTipText();
			break;
		default:
			break;
		}
	}
	private CustomDialog mCustomDialog8;
	private OnClickListener mDialoglistner8;
	/**跳转评论*/
	private void reputab() {
		// Builds and shows the dialog only on the first call. Confirm opens a market URI through
		// an ACTION_VIEW intent; any exception from starting it is caught and printed.
		if(mCustomDialog8==null){
			mCustomDialog8 = new CustomDialog(MainActivity.mactivity);
			mDialoglistner8 = new OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {
					case R.id.custom_dialog_cancel:
						mCustomDialog8.mBuilder.dismiss();
						break;
					case R.id.custom_dialog_ensure:
						mCustomDialog8.mBuilder.dismiss();
						try {
							String mAddress = "market://details?id=com.obmerel.worker";
							Intent marketIntent = new Intent(Intent.ACTION_VIEW);
							marketIntent.setData(Uri.parse(mAddress));
							MainActivity.mactivity.startActivity(marketIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						break;
					default:
						break;
					}
				}
			};
			mCustomDialog8.setContentOk("给APP一个好评吧，臣妾跪谢了！", mDialoglistner8,mDialoglistner8);
		}
	}
}
