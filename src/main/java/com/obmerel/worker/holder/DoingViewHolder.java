/*
 * Binds one in-progress order row to an OrderBean and drives the worker's side of that order. It
 * shows the date, address, masked phone and price, plus an action button whose text depends on the
 * order state, and it reacts to taps on call, navigation, more, set-price and set-state. The
 * action button moves the state forward (1 to 2 to 3 to 4, and 5 to 6 after a cash confirmation)
 * by posting to the server. The set-price button opens a dialog where detail lines are collected
 * in a LinkedList and their total is pushed as the order price. After each successful post the
 * bean is changed in place and handed to MainActivity.mIService when it is set, and a what=2
 * Message goes to the Messages, SubscribeOrders and RecruitOrders handlers.
 */
package com.obmerel.worker.holder;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.activity.PriceActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.adapter.PriceDetailAdapter;
import com.obmerel.worker.base.impl.Messages;
import com.obmerel.worker.base.impl.RecruitOrders;
import com.obmerel.worker.base.impl.SubscribeOrders;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.bean.PriceItem;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.cusview.OrderMorePopWindow;
import com.obmerel.worker.cusview.SelectNavigationPop;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.imageloader.ImageLoadApplication;
import com.obmerel.worker.socktest.ClientService;
import com.obmerel.worker.socktest.Protocol;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.TitlePopup;
import com.obmerel.worker.utils.Utils;
import com.obmerel.worker.view.PricePop;

import java.util.LinkedList;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageLoadSign;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * The constructor stores the holder as the row view's tag, so it can be read back from a recycled
 * view and re-bound with setData. It is the single click listener for all five row controls and
 * dispatches on the view id.
 */
public class DoingViewHolder implements android.view.View.OnClickListener{
	private Dialog dialog;
	private EditText setPrice;
	private ListView detaillistView;
	private PriceDetailAdapter detaillistadapter;
	private EditText etnum;
	private EditText service_name;
	private EditText service_unitprice;

	private EditText service_unitt;

	private int mflag;

	private CustomProgressDialog mProgressDialog;
	private CustomDialog mCustomDialog;
	private View.OnClickListener mDialoglistner;
    private BaseActivity mContext; 
    private TextView showPop;
    private TitlePopup titlePopup;
    private OrderMorePopWindow mPopupWindow;
    private SelectNavigationPop navigationPop;
    
    /**
     * Scratch values for the quantity stepper in the price dialog. inum restarts at 0 when the
     * quantity box is empty, and knum holds the parsed current quantity.
     */
    private Double inum;
    private Double knum;
    
    /**
     * Read once, in the constructor. setData offers the cash-received action in state 5 only when
     * this equals "1", so a later change to the setting is not seen until the holder is rebuilt.
     */
    private String offlinepay="";
    
    /**
     * The bean currently shown by this row. setData swaps it when the row is reused, and the click
     * handlers act on whichever bean is current at the moment of the tap.
     */
    public OrderBean mOrderBean;
    public TextView mOrderDate;
    public TextView mOrderContent;
    public TextView mOrderAddress;
    public TextView mOrderPhoneNum;
    public ImageView mCall;
    public ImageView mHeadIcon;
    public TextView mSetPic;
    public TextView mSetState;
    public ImageView mMore;
    private TextView mNavi;
    private TextView marrtime;
    private TextView morderprice;
    /**
     * Finds the row's child views, tags the set-price and set-state buttons with the list position
     * and registers this holder as the click listener. No text is filled here, so setData must be
     * called before the row shows anything.
     */
    public DoingViewHolder(View view,OrderBean Order,BaseActivity context,int flag,int position){
    	mflag=flag;
    	mContext=context;
    	mOrderBean=Order;
		mOrderDate=(TextView)view.findViewById(R.id.item_doing_order_date);
		mOrderContent=(TextView)view.findViewById(R.id.item_doing_order_content);
		mOrderAddress=(TextView)view.findViewById(R.id.item_doing_order_address);
		mOrderPhoneNum=(TextView)view.findViewById(R.id.item_doing_order_phoneNum);
		mCall=(ImageView)view.findViewById(R.id.item_doing_order_phone);
		mHeadIcon=(ImageView)view.findViewById(R.id.item_doing_order_icon);
		mSetPic=(TextView)view.findViewById(R.id.item_doing_order_set_price);
		mSetPic.setTag(position);
		mSetState=(TextView)view.findViewById(R.id.item_doing_order_set_state);
		mSetState.setTag(position);
		mMore=(ImageView)view.findViewById(R.id.item_doing_order_more);
		mNavi=(TextView)view.findViewById(R.id.item_doing_order_navi);
		morderprice=(TextView)view.findViewById(R.id.item_doing_order_price);
		marrtime=(TextView)view.findViewById(R.id.item_doing_order_time);
		offlinepay=Utils.getShareString(FinalNameString.OfflinePay);
		// The holder becomes the view's tag, so getTag on the same view returns it.
		view.setTag(this);
		mSetPic.setOnClickListener(this);
		mCall.setOnClickListener(this);
		mSetState.setOnClickListener(this);
		mMore.setOnClickListener(this);
		mNavi.setOnClickListener(this);
    }

	
	/*
	 * 按用户头像地址（地址?签名）下载并显示头像，刷新界面时可以使用
	 * */
	public void reloadData(){
		String url=mOrderBean.getmOrderUserHeadIcon();
		ILog.e("Doing--URL", url);
		// The split is on a literal question mark, escaped because split takes a regex. A value
		// like path?sig gives two parts and loads path with sig as the sign. A value with no
		// query, with a second '?' or with an empty path leaves the icon unchanged.
		String[] split = url.split("\\?");
		if(split!=null&&split.length==2&&split[0].length()>0)
			downHead(split[0],split[1],mHeadIcon);
	}

    /**
     * Refreshes every visible field for the bean's current state. The avatar is reloaded only when
     * a different bean instance arrives, and the test compares references, so an equal but newly
     * built bean still triggers a download.
     */
    public void setData(OrderBean Order){
    	if(Order!=mOrderBean){//条目复用判断
    		mOrderBean=Order;
    		reloadData();//刷新头像
    	}
    	if(mOrderBean.isSubScribeOrder()){//设置时间
    		mOrderDate.setText("预约："+(mOrderBean.getSubscribetype()==1?"协商时间":Utils.getDateNoSec(mOrderBean.getSubscribetime().trim())));
    		ILog.e("预约时间",mOrderBean.getSubscribetime());
    		marrtime.setText("请在预约时间到达");
    	}else{
    		mOrderDate.setText(Utils.getDateNoSec(mOrderBean.getmOrderDate()));
    		marrtime.setText("请在30分钟内到达");
    	}
    	
		mOrderAddress.setText(mOrderBean.getmOrderAddress());//地址
		if(mOrderBean.getmIsFixedPrice()==1){//是否固定价格订单
    		mOrderContent.setText(mOrderBean.getmOrderContent()+"("+mOrderBean.getmOrderPriceDetail()+")");//固定价格时在内容后附上价格明细
    		// A content string that carries the 【招工】 marker is labelled as a daily wage instead of
    		// a plain price. Both labels use the price string rather than the numeric price.
    		if(mOrderBean.getmOrderContent().contains("【招工】")){
    			morderprice.setText("日工资\n"+mOrderBean.getmOrderPriceString()+"元");
    		}else{
    			morderprice.setText("价钱\n"+mOrderBean.getmOrderPriceString()+"元");
    		}
    		mSetPic.setVisibility(View.INVISIBLE);
    	}else{
    		// A numeric price of 0 leaves the label blank. Any other value is shown as the number
    		// followed by 元.
    		morderprice.setText(mOrderBean.getmOrderPrice()==0?"":mOrderBean.getmOrderPrice()+"元");
    		mOrderContent.setText(mOrderBean.getmOrderContent());//正常条目
    		mSetPic.setVisibility(View.VISIBLE);
    	}
		String num = mOrderBean.getmOrderUserphone();
		if(!TextUtils.isEmpty(num)){
			// Only the last four characters are shown after a masked prefix, so a number ending in
			// 5678 shows as 手机*5678.
			String subnum=num.substring(num.length()-4, num.length());
			mOrderPhoneNum.setText("手机*"+subnum);
		}
		int state=mOrderBean.getmOrderState();
		// Maps the state onto the two buttons. State 1 asks for a quote, or for agreement when the
		// price is fixed. States 2 and 3 offer arriving on site and starting work, and the quote
		// stays editable for non-fixed orders. State 4 waits for completion with the button
		// disabled, state 5 depends on offline pay, and state 6 shows paid. Any other state leaves
		// the buttons exactly as an earlier binding left them.
		switch(state){
		case 1:
			if(mOrderBean.getmIsFixedPrice()==1){//固定价格
				mSetPic.setVisibility(View.INVISIBLE);
				mSetState.setVisibility(View.VISIBLE);
				mSetState.setText("同意价钱");
				mSetState.setEnabled(true);
			}else{
				mSetPic.setEnabled(true);
				mSetPic.setText("请设置报价");
				mSetState.setVisibility(View.INVISIBLE);
				mSetPic.setVisibility(View.VISIBLE);
			}
			break;
		case 2://已经报价
			if(mOrderBean.getmIsFixedPrice()==1){
				mSetPic.setVisibility(View.INVISIBLE);
				mSetState.setVisibility(View.VISIBLE);
				mSetState.setText("到达现场");
				mSetState.setEnabled(true);
			}else{
				mSetPic.setVisibility(View.VISIBLE);
				mSetState.setVisibility(View.VISIBLE);
				mSetPic.setText("修改报价");
				mSetState.setText("到达现场");
				mSetState.setEnabled(true);
				mSetPic.setEnabled(true);
			}
			break;
		case 3:
			if(mOrderBean.getmIsFixedPrice()==1){
				mSetPic.setVisibility(View.INVISIBLE);
				mSetState.setVisibility(View.VISIBLE);
				mSetState.setText("开始工作");
				mSetState.setEnabled(true);
			}else{
				mSetPic.setVisibility(View.VISIBLE);
				mSetState.setVisibility(View.VISIBLE);
				mSetPic.setText("修改报价");
				mSetState.setText("开始工作");
				mSetState.setEnabled(true);
				mSetPic.setEnabled(true);
			}
			break;
		case 4:
			mSetPic.setVisibility(View.INVISIBLE);
			mSetState.setVisibility(View.VISIBLE);
			mSetState.setText("等待完工确认");
			mSetState.setEnabled(false);
			break;
		case 5:
			mSetPic.setVisibility(View.INVISIBLE);
			mSetState.setVisibility(View.VISIBLE);
			// With offline pay enabled the worker can confirm receipt of cash. Otherwise the
			// button is disabled and asks the user to pay online.
			if(offlinepay.equals("1")){
			mSetState.setEnabled(true);
			mSetState.setText("收到现金");
			}else{
				mSetState.setEnabled(false);
				mSetState.setText("请提示用户在线支付");
			}
			break;
		case 6:
			mSetPic.setVisibility(View.INVISIBLE);
			mSetState.setVisibility(View.VISIBLE);
			mSetState.setText("已付款");
			mSetState.setEnabled(false);
			break;
		}
    }
    
    /**
     * The sign goes through the static ImageLoadSign.setSIGN before the display request is queued.
     * The completion callback also sets the bitmap on the captured icon itself. The other
     * callbacks only log.
     */
    private void downHead(String url,String sign,final ImageView icon){
		ILog.d("downHead",url+"--"+sign);
		ImageLoadSign.setSIGN(sign);
		BaseActivity.mImageLoader.displayImage(url, icon, ImageLoadApplication.mDisplayImage(),new ImageLoadingListener() {
			
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				ILog.e("ImageLoadingListener", "开始下载");
			}
			
			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ILog.e("ImageLoadingListener", "下载失败");
			}
			
			@Override
			public void onLoadingComplete(String imageUri, View view,Bitmap loadedImage) {
				ILog.e("ImageLoadingListener", "完成下载");
				icon.setImageBitmap(loadedImage);
			}
			
			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ILog.e("ImageLoadingListener", "取消下载");
			}
		}); 
	}

	@Override
	public void onClick(View v) {
		System.out.println("打电话");
		switch(v.getId()){
		case R.id.item_doing_order_phone:
			// The call uses ACTION_CALL, which dials without a confirmation screen.
			// checkNeedPermission with code 103 is called first with true and then with false, and
			// the call is started only when the second call returns true. A null number, or one
			// longer than 12 characters, only shows a toast.
			if(mOrderBean.getmOrderUserphone()!=null&&mOrderBean.getmOrderUserphone().length()<=12){
				mContext.checkNeedPermission(103, true);
				if(mContext.checkNeedPermission(103, false)){
					Utils.showLongToast("号码："+mOrderBean.getmOrderUserphone()+"若没有拨号，请检查APP的系统拨号权限");
					Intent intent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+mOrderBean.getmOrderUserphone()));
					mContext.startActivity(intent); 
				}
				break;
			}else{
			Utils.showToast("确定电话号码正确");
			break;
			}
		case R.id.item_doing_order_navi:
			// The navigation popup is built on the first tap and then reused, so it keeps the bean
			// it was built with even after setData binds another order to this row.
			if(navigationPop==null){
				navigationPop=new SelectNavigationPop(mContext,mOrderBean);
			}
			navigationPop.showAsDropDown(mNavi);
			break;
		case R.id.item_doing_order_set_price:
			// checkCommSrv guards both the quote dialog and the state changes. When it returns
			// false the tap does nothing.
			if(mContext.checkCommSrv()){
				if(mOrderBean==null){
					return;
				}
				openDialog();
			}
			break;
		case R.id.item_doing_order_set_state:	
			if(mContext.checkCommSrv()){
				int state=0;
				// Works out the next state: 1 goes to 2, 2 to 3, 3 to 4 and 5 to 6. States 4, 6
				// and any other value leave state at 0, so such a tap sends nothing.
				switch(mOrderBean.getmOrderState()){
				case 1:
					state=2;
					break;
				case 2:
					state=3;
					break;
				case 3:
					state=4;
					break;
				case 5:
					state=6;
					break;
				}
				// Moving to paid needs a confirmation first. The dialog's ensure button calls
				// upDateOfflinePayDone, while cancel only closes the dialog.
				if(state==6){
					mCustomDialog=new CustomDialog(mContext);
					mDialoglistner=new View.OnClickListener() {
	                	// The bean is captured when the dialog is built, so if the row is reused
	                	// before the user confirms, the original order is still the one confirmed.
	                	OrderBean clickorder=mOrderBean;
						@Override
						public void onClick(View v) {
		                	switch(v.getId()){
		                	case R.id.custom_dialog_cancel:
		                		mCustomDialog.mBuilder.dismiss();
		                		break;
		                	case R.id.custom_dialog_ensure:
		                		mCustomDialog.mBuilder.dismiss();
		                		upDateOfflinePayDone(clickorder);
		                		break;
		                	}
						}
	               };
					mCustomDialog.setContentOffpay("您确定已收到现金付款？", mDialoglistner, mDialoglistner);
				}else if(state==3||state==4||state==2){
					upDateOrderState(mOrderBean,state);
				}
			}
			break;
		case R.id.item_doing_order_more:
			if(mPopupWindow==null){
			mPopupWindow=new OrderMorePopWindow(mContext);
			}
			// The popup is built once, but it is given the current bean every time it is shown.
			mPopupWindow.showPop(mMore,mOrderBean);
			break;
		}
	}
	

    /**
     * Reports cash received for the order. On an ok reply it marks the bean paid, with pay type 3
     * and state 6, and records a deduction when the reply includes one.
     */
    private void upDateOfflinePayDone(final OrderBean aOrderBean){
    	if(mContext.checkCommSrv()){
    		HttpResParams params=new HttpResParams();
    		params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
        	params.put("uuid", aOrderBean.getmOrderUidString());
    		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
        	params.put("order_id", aOrderBean.getmOrderIDString());
        	params.put("money", aOrderBean.getmOrderPriceString());
        	BaseActivity.mHttpUtil.post(ConstantUtils.getChangeOfflinePayState(), params, new StringHttpResListener() {
				
				@Override
				public void onSuccess(int statusCode, String content) {
				ILog.d("onSuccess",content);
				// Success means "ok" appears within the first nine characters of the reply. If
				// "error71" appears there instead, the reply text is shown and a
				// ClientService.PostThread4 is started with this worker, the user, the order id
				// and true.
				if(Utils.getsafesubstr(content, 0,9).contains("ok")){
					aOrderBean.setmPaySuccessType(3);
        			aOrderBean.setmOrderState(6);
        			// The first 50 characters are split into lines, and the line after one that
        			// trims to exactly d holds the deduction. For example, ok\nd\n2.5 sets the
        			// deduction to 2.5. A d on the last line is ignored.
        			String[] strs=Utils.getsafesubstr(content,0,50).split("\n");
        			for(int i=0;i<strs.length;i++){
        				if(strs[i].trim().equals("d")&&i+1<strs.length){
        					aOrderBean.setmDeductMoney(Double.valueOf(strs[i+1].trim()));
        				}
        			}
        			if(MainActivity.mIService!=null){
            			MainActivity.mIService.requestData(Protocol.UserPortUpdate,aOrderBean);
            		}
        			Message msg=new Message();
    				msg.what=2;
    				// arg1 carries the order price cast to int, so any fraction is dropped before
    				// the receivers see it.
    				msg.arg1=(int) aOrderBean.getmOrderPrice();
    				Messages.handler.sendMessage(msg); 
    				Message msg2=new Message();
    				msg2.what=2;
    				msg2.arg1=(int) aOrderBean.getmOrderPrice();
    				SubscribeOrders.handler.sendMessage(msg2);
    				Message msg3=new Message();
    				msg3.what=2;
    				msg3.arg1=(int) aOrderBean.getmOrderPrice();
    				RecruitOrders.handler.sendMessage(msg3);
				}else if(Utils.getsafesubstr(content,0,9).contains("error71")){
					// The message is taken from index 7 to the end, which for an error71 reply
					// removes exactly that seven-character code.
					Utils.showLongToast(Utils.getsafesubstr(content,7, content.length()));
					ClientService.PostThread4 postThread4=new ClientService.PostThread4(Utils.getShareString(FinalNameString.USER_ID_KEY),aOrderBean.getmOrderUidString(),aOrderBean.getmOrderID(),true);
					postThread4.start();
				}else{
					Utils.showLongToast(Utils.getsafesubstr(content,7, content.length()));
				}
				}
				
				@Override
				public void onStart() {
					// The progress dialog is created on first use and shared with
					// upDateOrderState. Here onStart shows it and onFinish hides it.
					if(mProgressDialog==null){
				    	mProgressDialog=new CustomProgressDialog(mContext);
				    }
		    		mProgressDialog.show("正在提交");
				}
				
				@Override
				public void onFinish() {
		    		mProgressDialog.dismiss();
				}
				
				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
		    		Utils.showLongToast("网络异常，请稍后再试");
				}
			});
    	}
    }
    
    /**
     * 修改工单状态，到达现场，开始工作，等待完工确认
     * @param clickorder
     * @param state
     */
	private void upDateOrderState(final OrderBean clickorder, final int state) {
		// Unlike the payment call, this method shows the dialog before posting and hides it inside
		// onSuccess and onFailure, because onStart and onFinish do nothing here.
		if(mProgressDialog==null){
	    	mProgressDialog=new CustomProgressDialog(mContext);
	    }
		mProgressDialog.show("正在提交");
		HttpResParams params=new HttpResParams();
    	params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
    	params.put("uuid", clickorder.getmOrderUidString());
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
    	params.put("order_id", clickorder.getmOrderIDString());
    	params.put("order_state", state+"");
    	BaseActivity.mHttpUtil.post(ConstantUtils.getChangeWorkerOrderState(), params, new StringHttpResListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {
				mProgressDialog.dismiss();
				ILog.d("onSuccess",content);
				// The ok check looks only at the first four characters of the reply.
				if(Utils.getsafesubstr(content,0,4).contains("ok")){
				int newstate=0;
    			// The new state is worked out again from the bean's state when the reply arrives,
    			// not taken from the value that was sent. If the bean is no longer in state 1, 2
    			// or 3, newstate stays 0 and nothing is updated or broadcast.
    			switch(clickorder.getmOrderState()){
    			case 1:
        			newstate=2;
    				break;
    			case 2:
        			newstate=3;
    				break;
    			case 3:
    				newstate=4;
    				break;
    			}
    			if(newstate>0){
    			clickorder.setmOrderState(newstate);
    			if(MainActivity.mIService!=null){
        			MainActivity.mIService.requestData(Protocol.UserPortUpdate, clickorder);
        		}
    			Message msg=new Message();
				msg.what=2;
				Messages.handler.sendMessage(msg);  
				Message msg2=new Message();
				msg2.what=2;
				SubscribeOrders.handler.sendMessage(msg2);
				Message msg3=new Message();
				msg3.what=2;
				RecruitOrders.handler.sendMessage(msg3);
    			}
				}else{
					// Shows characters 6 to 15 of the reply as the reason for the failure.
					Utils.showLongToast("提交状态失败:"+Utils.getsafesubstr(content, 6, 15));
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
	    		mProgressDialog.dismiss();
				Utils.showLongToast("网络异常，请稍后再试");
			}
		});
	}

    
    /**
     * Pushes the price typed into the dialog together with the detail lines as JSON. isfirstset is
     * "1" only while the order state is below 2, and cantip is always sent as "1".
     */
    private void upDateOrderPrice(final OrderBean aOrderBean,final LinkedList<PriceItem> mPriceDetailList){
    	String isfirst="0";
		if(aOrderBean.getmOrderState()<2){
			isfirst="1";
		}
    	//设置价格
		aOrderBean.setmOrderPriceString(setPrice.getText().toString());
		HttpResParams params=new HttpResParams();
    	params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
    	final String price_detailjsonstr = PriceItem.getAllPriceDetailItemJsonStr(mPriceDetailList);
    	params.put("price_detail",price_detailjsonstr);
    	params.put("isfirstset",isfirst);
    	params.put("cantip","1");
    	params.put("order_price", aOrderBean.getmOrderPriceString());
    	params.put("uuid", aOrderBean.getmOrderUidString());
    	params.put("order_id", aOrderBean.getmOrderIDString());
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		ILog.e("upDateOrderPrice", "wuid:"+Utils.getShareString(FinalNameString.USER_ID_KEY));
		ILog.e("upDateOrderPrice", "uuid:"+aOrderBean.getmOrderUidString());
		ILog.e("upDateOrderPrice", "order_id:"+aOrderBean.getmOrderIDString());
		ILog.e("upDateOrderPrice", "order_price:"+setPrice.getText().toString());
    	BaseActivity.mHttpUtil.post(ConstantUtils.getChangeMoney(), params, new StringHttpResListener() {
			
			@Override
			public void onSuccess(int statusCode, String content) {

				if(Utils.getsafesubstr(content,0,9).contains("ok")){
					Utils.showLongToast("价格推送成功,"+Utils.getsafesubstr(content,2, 50));
					// Only a state-1 order moves to 2. Orders in later states keep their state and
					// only take the new detail JSON.
					if(aOrderBean.getmOrderState()==1){
						aOrderBean.setmOrderState(2);
					}
					aOrderBean.setmOrderPriceDetail(price_detailjsonstr);
        			if(MainActivity.mIService!=null){
            			MainActivity.mIService.requestData(Protocol.UserPortUpdate, aOrderBean);
            		}
        			Message msg=new Message();
    				msg.what=2;
    				Messages.handler.sendMessage(msg);  
    				Message msg2=new Message();
    				msg2.what=2;
    				SubscribeOrders.handler.sendMessage(msg2);
    				Message msg3=new Message();
    				msg3.what=2;
    				RecruitOrders.handler.sendMessage(msg3);
    				// After the server accepts the price, catalogue changes made in the dialog
    				// lead to a single call to savePriceData(true), and the flag is cleared.
    				if(isPriceItemAdd){
    					isPriceItemAdd=false;
    					PriceActivity.savePriceData(true);
    				}
				}else{
					Utils.showLongToast("价格推送失败,"+Utils.getsafesubstr(content, 7,50));
				}
			}
			
			@Override
			public void onStart() {
			}
			
			@Override
			public void onFinish() {
			}
			
			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Utils.showLongToast("网络异常，请稍后再试");
			}
		});
    	
    }
    
    /**
     * Set when the add button changes the work-item catalogue list. It is cleared when the dialog
     * opens or is cancelled, and it is used up by the success callback of upDateOrderPrice.
     */
    private  boolean isPriceItemAdd=false;
    /**
     * Builds a new dialog on every call. The detail lines are parsed from the bean's stored
     * price-detail JSON, and the catalogue comes from PriceActivity's price data for the bean's
     * work item. setPrice must be assigned before setDialogData runs, because that method and the
     * adapter both use it.
     */
    private void openDialog(){
    	isPriceItemAdd=false;
    	
		dialog= new Dialog(mContext,R.style.MyDialog);//样式自己指定
    	View view=mContext.getLayoutInflater().inflate(R.layout.price, null);
    	setPrice=(EditText)view.findViewById(R.id.et_setting_price);
    	
        final LinkedList<PriceItem> mPriceDetailList=new LinkedList<PriceItem>();
        PriceItem.parseAllPriceItemJsonStr(mPriceDetailList, mOrderBean.getmOrderPriceDetail());
        final LinkedList<PriceItem> mPriceItemList=PriceActivity.getmPriceData().getPriceItemListByWorkID(mOrderBean.getmWorkItemID());
        setDialogData(view,mPriceDetailList,mPriceItemList);
		dialog.setContentView(view);
        dialog.show();
    }
    
    
	/**
	 * Wires up the price dialog. The form fields describe one item, plus and minus change its
	 * quantity, and add puts it into the detail list and writes the new total into setPrice. The
	 * catalogue popup is given the form fields, and confirm pushes the total.
	 */
	private void setDialogData(View view,final LinkedList<PriceItem> mPriceDetailList,final LinkedList<PriceItem> mPriceItemList) {
		detaillistView=(ListView)view.findViewById(R.id.price_it_list);
		service_name=(EditText)view.findViewById(R.id.service_name);
		service_unitprice=(EditText)view.findViewById(R.id.service_unit);
		service_unitt=(EditText)view.findViewById(R.id.service_unit_price);
		showPop=(TextView)view.findViewById(R.id.dialog_show_pop);
		TextView plus=(TextView) view.findViewById(R.id.dialog_jiahao);
		TextView minus=(TextView) view.findViewById(R.id.dialog_jianhao);
		Button add=(Button) view.findViewById(R.id.price_button_add);
		etnum=(EditText) view.findViewById(R.id.price_num);
		// The form is filled with the first catalogue item only when the list has more than one
		// entry. The fields are editable in both branches.
		if(mPriceItemList.size()>1){
			service_name.setText(mPriceItemList.get(0).getmWorkItemName());
			service_unitt.setText(mPriceItemList.get(0).getmWorkUnits());
			service_unitprice.setText(mPriceItemList.get(0).getmPric()+"");
			service_name.setTextColor(Color.BLACK);
			service_unitprice.setTextColor(Color.BLACK);
			service_unitt.setTextColor(Color.BLACK);
			service_name.setEnabled(true);
			service_unitt.setEnabled(true);
			service_unitprice.setEnabled(true);
		}else{
			service_name.setEnabled(true);
			service_unitt.setEnabled(true);
			service_unitprice.setEnabled(true);
		}
		detaillistadapter = new PriceDetailAdapter(mContext,detaillistView, mPriceDetailList,setPrice);
		detaillistView.setAdapter(detaillistadapter);
		plus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// An empty box starts the count from 0, so the first tap gives 1.0. Otherwise the
				// text is parsed as a double, so "2" becomes "3.0".
				if(etnum.getText().toString()!=null&&!"".equals(etnum.getText().toString())){
					 knum= Double.valueOf(etnum.getText().toString());
					 ++knum;
					 etnum.setText(""+String.valueOf(knum));
				}else{
					inum=0.0;

					++inum;
					etnum.setText(""+String.valueOf(inum));
				}
			}
		});
		
		minus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(etnum.getText().toString()!=null&&!"".equals(etnum.getText().toString())){
					 knum= Double.valueOf(etnum.getText().toString());
					// Minus does nothing on an empty box or when the value is exactly 0.
					if(knum!=0){
					--knum;
					etnum.setText(""+String.valueOf(knum));
					}
				}
			}
		});
		
		
		add.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// checkData needs a name, a unit price, a unit and a positive quantity. The else
				// branch below picks the message to show.
				if(checkData()){
				PriceItem itemprice=new PriceItem();
				itemprice.setmPric(service_unitprice.getText().toString());
				itemprice.setmWorkUnits(service_unitt.getText().toString());
				itemprice.setmWorkItemName(service_name.getText().toString());
					// While the name field is enabled, the item is also written into the
					// catalogue. An entry with the same name gets the new unit and price, and
					// otherwise a new entry is inserted before the last element. A unit that
					// contains 元 is rejected before either change.
					if(service_name.isEnabled()){
						PriceItem itemprice2=			PriceItem.getRepeatPriceItemByName(mPriceItemList, service_name.getText().toString());
					if(itemprice2!=null){
						if(service_unitt.getText().toString().contains("元")){
							 Utils.showLongToast("单位中不能含有“元”");
							 return;
						 }
					isPriceItemAdd=true;
					itemprice2.setmWorkUnits(service_unitt.getText().toString());
					itemprice2.setmPric(service_unitprice.getText().toString());
					}else{
						if(service_unitt.getText().toString().contains("元")){
							 Utils.showLongToast("单位中不能含有“元”");
							 return;
						 }
					isPriceItemAdd=true;
					mPriceItemList.add(mPriceItemList.size()-1,itemprice);
					}
					}
					String jsonstr = PriceItem.getAllPriceDetailItemJsonStr(mPriceDetailList);
				// The JSON is measured before the new line is added, so the 1800-character limit
				// applies to the lines already listed.
				if(jsonstr.length()>1800){
					Utils.showLongToast("费用明细太多，请您合并一下相关费用");
				}else{
						PriceItem item = new PriceItem();
						item.setmPric(service_unitprice.getText().toString());
						item.setmWorkUnits(service_unitt.getText().toString());
						item.setmWorkItemName(service_name.getText().toString());
						item.setmNumString(etnum.getText().toString());
					double oldtotalprice = PriceItem.countAllPriceDetailItemTotal(mPriceDetailList);
					// The existing total plus this line's amount may not exceed 100000. For
					// example, a list totalling 99000 plus a line worth 1500 gives 100500, which
					// is refused.
					if(oldtotalprice+PriceItem.countPriceWithPriceItem(item)>100000.0){
						Utils.showLongToast("总价不能超过10万元");
					}else{
						// The parsed quantity goes to addNumToRepeatPriceDetailItem, and the item
						// is appended as a new line only when that call returns false.
						boolean exist = PriceItem.addNumToRepeatPriceDetailItem(mPriceDetailList, item.getmWorkItemName(), item.getmPric(), item.getmWorkUnits(), Double.valueOf(etnum.getText().toString()));
						if(!exist){
						mPriceDetailList.add(item);
						}
						detaillistadapter.notifyDataSetChanged();
						
						// The total is worked out again after the change. A positive total is
						// formatted by getNumStyle and shown in the larger size, while zero clears
						// the field and shrinks the text.
						double totalprice = PriceItem.countAllPriceDetailItemTotal(mPriceDetailList);
						if(totalprice>0){
							String seprice = Utils.getNumStyle(totalprice);
							setPrice.setText(seprice);
							setPrice.setTextSize(21);
						}else{
							setPrice.setText("");
							setPrice.setTextSize(14);
						}
						ILog.e("add", etnum.getText().toString()+service_unitt.getText().toString()
								);
					}
					}
				}else{
					// An empty quantity and a quantity of exactly "0" get their own messages.
					// Values such as "0.0", negative quantities and missing fields all get the
					// generic message.
					if(Utils.isEmpty(etnum.getText().toString())){
						Utils.showLongToast("请填写数量后再点击“添加");
					}else if(etnum.getText().toString().equals("0")){
						Utils.showLongToast("数量不能为0");
					}else{
						Utils.showLongToast("请完善价格信息");
					}
				}
			}
		});
		
    	showPop.setOnClickListener(new View.OnClickListener() {
    		
			@Override
			public void onClick(View v) {
					// The popup is given the catalogue list and the three form fields.
					if(mPriceItemList != null){
					PricePop titlepop = new PricePop(mContext,mPriceItemList,service_name,service_unitprice,service_unitt);
					titlepop.showAsDropDown(showPop);
					}else{
						Utils.showLongToast("暂无价目表明细,请您添加");
					}
			}
					});
		// Shows the starting total from the stored detail lines and puts the cursor at the end of
		// the text, but no further than position 10.
		double totalprice = PriceItem.countAllPriceDetailItemTotal(mPriceDetailList);
		if(totalprice>0){
			String seprice = Utils.getNumStyle(totalprice);
			setPrice.setText(seprice);
			setPrice.setTextSize(21);
			setPrice.setSelection(seprice.length()>10?10:seprice.length());
		}
		Button cancel=(Button)view.findViewById(R.id.custom_dialog_cancel);
		Button confirm=(Button)view.findViewById(R.id.custom_dialog_ensure);
		cancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Clearing the flag means catalogue edits made in this dialog do not lead to a
				// savePriceData call.
				isPriceItemAdd=false;
				dialog.dismiss();
			}
		});
		
		confirm.setOnClickListener(new View.OnClickListener() {
			
			// Captures the bean when the dialog is wired, so the confirm button still targets that
			// order even if the row is reused.
			OrderBean clickorder=mOrderBean;
			@Override
			public void onClick(View v) {
				// An empty price box counts as 0 and the push is refused.
				String sprice = setPrice.getText().toString();
				double price=0;
				if(sprice != null && sprice.length() > 0){
					price = Double.parseDouble(sprice);
				} 
				if(price==0){
					Utils.showToast("推送失败,总价不能为0");
				}else{				
					// The dialog closes and the three what=2 messages go out at once, before the
					// server replies. upDateOrderPrice sends them again if the push succeeds.
					upDateOrderPrice(clickorder,mPriceDetailList);
				dialog.dismiss();
				Message msg=new Message();
				msg.what=2;
				Messages.handler.sendMessage(msg);  
				Message msg2=new Message();
				msg2.what=2;
				SubscribeOrders.handler.sendMessage(msg2);
				Message msg3=new Message();
				msg3.what=2;
				RecruitOrders.handler.sendMessage(msg3);
				}
			}
		});
		
	}
	
	/**
	 * Returns true only when name, unit price and unit are non-empty and the quantity parses to
	 * more than 0. An empty quantity counts as 0. A quantity that is not a number makes
	 * Double.valueOf throw instead of returning false.
	 */
	public boolean checkData(){
		Double num=0.0;
		if(!Utils.isEmpty(etnum.getText().toString())){
			num=Double.valueOf(etnum.getText().toString());
		}
		if(Utils.isEmpty(service_name.getText().toString())||Utils.isEmpty(service_unitprice.getText().toString())||Utils.isEmpty(service_unitt.getText().toString())||num<=0){
			return false;
		}else{
			return true;
		}
	}
	
	
}
