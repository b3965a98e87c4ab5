/*
 * Binds one finished or cancelled order row to an OrderBean and lets the worker phone that order's
 * customer. The constructor looks up the row's views, registers this holder as the phone icon's
 * click listener and stores itself as the view's tag. setData replaces mOrderBean and rewrites
 * every text, colour and visibility from it. onClick reads whatever order setData stored last, so
 * the number dialled always belongs to the most recently bound order.
 */
package com.obmerel.worker.holder;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

public class FinishViewHolder  implements View.OnClickListener{
	public TextView mOrderState;
	public TextView mOrderAddress;
	public TextView mOrderContent;
	public TextView mOrderDate;
	public TextView mOrderPrice; 
	public ImageView mPhone; 
	private ImageView mJiantou; 
	public OrderBean mOrderBean;	
	public BaseActivity  context;
	public FinishViewHolder(View v,OrderBean Order,BaseActivity context) {
		this.context = context;
		mOrderBean = Order;
		
		mOrderState = (TextView) v.findViewById(R.id.item_order_state);
		mOrderAddress = (TextView) v.findViewById(R.id.item_order_address);
		mOrderContent = (TextView) v.findViewById(R.id.item_order_content);
		mOrderDate = (TextView) v.findViewById(R.id.item_order_date);
		mOrderPrice = (TextView) v.findViewById(R.id.item_finish_order_pic); 
	 	mPhone = (ImageView) v.findViewById(R.id.item_finish_order_phone); 
	 	mPhone.setOnClickListener(this);
	 	
	 	mJiantou = (ImageView) v.findViewById(R.id.item_order_jiantou);
		// Storing the holder as the row view's tag lets a caller get it back with getTag and call
		// setData without repeating the findViewById lookups.
		v.setTag(this);
	}
				
	/**
	 * Status branches are checked in order, so a cancel state of 1 or 2 wins over any after-sales
	 * state. After-sales state 1 is the only case that turns the text orange and shows the phone
	 * and arrow icons.
	 */
	public void setData(OrderBean Order) {
		mOrderBean = Order;  
		// Colour and visibility are reset first because only the after-sales branch sets them
		// again. Without the reset, an orange label or visible phone icon from an earlier order
		// bound to this holder would carry over.
		mOrderState.setTextColor(Color.parseColor("#000000"));
	 	mJiantou.setVisibility(View.GONE);
	 	mPhone.setVisibility(View.GONE);	
	 	if(mOrderBean.getmOrderCancelState() == 1){
		 	mOrderState.setText("用户已取消订单");
		 }else if(mOrderBean.getmOrderCancelState() == 2){
		 	mOrderState.setText("已取消订单");
		 }else if(mOrderBean.getAftersalesstate() == 1){
		 	mOrderState.setText("已申请售后服务，需要客户确认售后完成");
		 	mOrderState.setTextColor(Color.parseColor("#FF7F2A"));
		 	mPhone.setVisibility(View.VISIBLE);	
		 	mJiantou.setVisibility(View.VISIBLE);	
		 }
		 else if(mOrderBean.getAftersalesstate() == 5){
		 	mOrderState.setText("售后已处理完成");
		 }else{
		 	mOrderState.setText("交易成功");
		 }
		// Payment types 1 to 4 add a payment label (WeChat, Alipay, cash or balance) and a second
		// line with the information service fee. Any other type keeps the unpaid label and shows
		// no fee.
		String priceattach = "(未付款)";
		if(mOrderBean.getmPaySuccessType() == 1){
			priceattach = "(微信)\n信息服务费"+mOrderBean.getmDeductMoney()+"元"; 
		}else if(mOrderBean.getmPaySuccessType() == 2){
			priceattach = "(支付宝)\n信息服务费"+mOrderBean.getmDeductMoney()+"元"; 
		}else if(mOrderBean.getmPaySuccessType() == 3){
			priceattach = "(现金)\n信息服务费"+mOrderBean.getmDeductMoney()+"元"; 
		}else if(mOrderBean.getmPaySuccessType() == 4){
			priceattach = "(余额支付)\n信息服务费"+mOrderBean.getmDeductMoney()+"元"; 
		}
		
		mOrderAddress.setText(mOrderBean.getmOrderAddress());
		
		String addstr = "";
		// Price detail is appended after a space only for fixed-price orders (flag 1) and only
		// when that detail is non-empty.
		if(mOrderBean.getmIsFixedPrice() == 1)
			addstr = mOrderBean.getmOrderPriceDetail();	
		if(addstr.length() > 0)
			mOrderContent.setText(mOrderBean.getmOrderContent() +" " +addstr);
		else
			mOrderContent.setText(mOrderBean.getmOrderContent());
		mOrderDate.setText(Utils.subDate(mOrderBean.getmOrderDate()));
		
		
		// Example: price 50, pay type 3 and an empty finish time give "50元(自动结单)(现金)" plus the fee
		// line. With price 0, pay type 3 shows "0元(自动结单)" and the fee, and any other type clears
		// the text.
		if(mOrderBean.getmOrderPrice() > 0){
			if(mOrderBean.getmPaySuccessType() == 3&&mOrderBean.getFinishtime().length()==0){
				mOrderPrice.setText(mOrderBean.getmOrderPrice()+"元(自动结单)"+priceattach);
			}else{
				mOrderPrice.setText(mOrderBean.getmOrderPrice()+"元"+priceattach);
			}	
		}else{
			if(mOrderBean.getmPaySuccessType() == 3){
				mOrderPrice.setText("0元(自动结单)"+"\n信息服务费"+mOrderBean.getmDeductMoney()+"元");
			}else{
				mOrderPrice.setText("");
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) { 
		case R.id.item_finish_order_phone:
			ILog.e("点击","点击" +mOrderBean.getmOrderUserphone());
			// A missing number, or one shorter than 11 characters, only shows a toast and never
			// reaches the dial step.
			if(mOrderBean.getmOrderUserphone() == null || mOrderBean.getmOrderUserphone().length() < 11){
				Utils.showToast("确定电话号码正确");
				return;
			}
			// checkNeedPermission is called with true and then with false. The call is placed only
			// when the second call returns true.
			context.checkNeedPermission(103, true);
 		     if (context.checkNeedPermission(103, false)){
 		    	Utils.showLongToast("号码："+mOrderBean.getmOrderUserphone());
		     	// ACTION_CALL places the call directly from a tel: URI instead of opening the
		     	// dialer.
		     	Intent intent =new Intent("android.intent.action.CALL", Uri.parse("tel:" + mOrderBean.getmOrderUserphone()));
			 	context.startActivity(intent);
			 }
			break; 
		}
	}
}
