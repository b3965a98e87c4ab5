/*
 * Holds one service order as the worker app sees it: order identity, state codes, customer
 * details, prices, booking, after-sales data and timing marks. The instance method analysisJson
 * fills it from a full order JSON object, and the static analysisJsonFriend builds a new one from
 * a shorter record. The other static methods manage a shared ArrayList of orders by order id.
 * addOrderData inserts new orders, with isHaveDoingOrder deciding where they go. isRobing,
 * isHaveDoingOrder and CountDoingOrder classify orders by the pair of mOrderState and
 * mOrderCancelState.
 */
package com.obmerel.worker.bean;

import android.annotation.SuppressLint;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.utils.Utils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONObject;

/**
 * Serializable so a whole order can be written out as one object; every field below is a String or
 * a primitive.
 */
public class OrderBean implements Serializable {

	public boolean tmpfound = false;
	/**
	 * Filled only by analysisJsonFriend, from the stored map position and this order's
	 * coordinates.
	 */
	public double mdistance = 0;
	

	public int ismayfriend = 0;

	
	protected String uuid = "";
	protected double mState = 0.0d;
	public String wuid = "0";
	
	
	protected long u_number =0;
	protected String p_uuid = "0";
	protected String pickcount = "0";
	protected String u_head ="";
	protected String ldstate = "0";
	public String getWuid() {
		return wuid;
	}
	public void setWuid(String wuid) {
		this.wuid = wuid;
	}	
	public String getUuid() {
		return uuid;
	}
	public int getIsmayfriend() {
		return ismayfriend;
	}
	public void setIsmayfriend(int ismayfriend) {
		this.ismayfriend = ismayfriend;
	}
	public double getmStateN() {
		return mState;
	}
	public void setmStateN(double mState) {
		this.mState = mState;
	}
	
	
	public void setUuid(String uuid) {
		this.uuid = uuid;
	}
	public long getU_number() {
		return u_number;
	}
	public void setU_number(long u_number) {
		this.u_number = u_number;
	}
	/**
	 * Parses the text and then rescales it. If parsing fails, the exception is swallowed and
	 * u_number keeps its earlier value.
	 */
	public void setU_numbertoString(String u_number) {
		try{
			this.u_number = Long.parseLong(u_number);
			
			// Integer arithmetic truncates: an input of 100 gives (100+500)/12+300 = 350, and 7
			// gives 507/12+300 = 42+300 = 342.
			this.u_number=(this.u_number+500)/12+300;
		}catch(Exception e){
			
		}
	}
	public String getLdstate() {
		return ldstate;
	}
	public void setLdstate(String ldstate) {
		this.ldstate = ldstate;
	}
	public boolean isTmpfound() {
		return tmpfound;
	}
	public void setTmpfound(boolean tmpfound) {
		this.tmpfound = tmpfound;
	}
	public String getP_uuid() {
		return p_uuid;
	}
	public void setP_uuid(String p_uuid) {
		this.p_uuid = p_uuid;
	}
	public String getPickcount() {
		return pickcount;
	}
	public void setPickcount(String pickcount) {
		this.pickcount = pickcount;
	}
	public String getU_head() {
		return u_head;
	}
	public void setU_head(String u_head) {
		this.u_head = u_head;
	}
	
	
	protected String u_nickname;
	
	public String getU_nickname() {
		return u_nickname;
	}
	public void setU_nickname(String u_nickname) {
		this.u_nickname = u_nickname;
	}
	private String mOrderAddress = "";

	private String mOrderContent = "";

	private String mOrderDate = "";

	private String mOrderPriceDetail = "";

	private String mOrderUserNickName = "";
	
	private String mOrderUserphone = "";
	
	private double mOrderUserLon = 0.0d;

	private double mOrderUserLat = 0.0d;

	private String mOrderUserHeadIcon = "";
	
	protected int mIsFixedPrice = 0;

	private String mWorkItemID = "";
	
	// 服务时间
	protected String subscribetime = "";
	
	// 服务种类
	protected int subscribetype = 0;

	// 售后状态
	protected int aftersalesstate = 0;

	// 售后描述
	protected String aftersalesdesc = "";
	

	private int mPaySuccessType = 0;
	
	private double mDeductMoney = 0.0d;
	
	public void setmDeductMoney(double mDeductMoney) {
		this.mDeductMoney = mDeductMoney;
	}

	// 完成时间
	protected String finishtime = "";
	
	private  String mNoTipVolum = "";
	
	public String getmNoTipVolum() {
		return mNoTipVolum;
	}
	public void setmNoTipVolum(String mTipVolum) {
		this.mNoTipVolum = mTipVolum;
	}

	/**
	 * An order counts as being grabbed when it is not cancelled (cancel state 0) and its state is
	 * -1, which addOrderData sets for a repeated notice.
	 */
	public  boolean isRobing()
	{
		if(getmOrderCancelState()==0 && getmOrderState()==-1)
			return true;
		return false;
	}
	
	/**
	 * Returns the first grabbing order in list order, or null if there is none, including for an
	 * empty list.
	 */
	public static OrderBean isHaveRobingOrder(
			ArrayList<OrderBean> allOrder) {
		OrderBean tmpOrder = null;
		for (int i = 0; i < allOrder.size(); i++)
			if (allOrder.get(i).isRobing()) {
				tmpOrder = allOrder.get(i);
				break;
			}
		return tmpOrder;
	}
		
	public int getmPaySuccessType() {
		return mPaySuccessType;
	}
	public void setmPaySuccessType(int mPaySuccessType) {
		this.mPaySuccessType = mPaySuccessType;
	}
	
	public double getmDeductMoney() {
		return mDeductMoney;
	}
	
	/**
	 * Goes through the same Utils.getNumStyleIsString normalization as the order price before
	 * Double.valueOf; an unparsable result throws.
	 */
	public void setmDeductMoneyString(String price){
		mDeductMoney = Double.valueOf(Utils.getNumStyleIsString(price));		 
	}

	public String getAftersalesdesc() {
		return aftersalesdesc;
	}
	public void setAftersalesdesc(String aftersalesdesc) {
		this.aftersalesdesc = aftersalesdesc;
	}
	

	/**
	 * Only after-sales code 1 counts as in progress and only code 5 as finished; every other value
	 * makes both checks false.
	 */
	public boolean isDoingAftersales()
	{
		return aftersalesstate == 1;
	}
	
	public boolean isFinishAftersales()
	{
		return aftersalesstate == 5;
	}
	
	public int getAftersalesstate() {
		return aftersalesstate;
	}
	public void setAftersalesstate(int aftersalesstate) {
		this.aftersalesstate = aftersalesstate;
	}
	/**
	 * Integer.valueOf throws NumberFormatException on non-numeric text; inside analysisJson this
	 * makes the whole parse return false.
	 */
	public void setAftersalesstateString(String aftersalesstate) {
		this.aftersalesstate = Integer.valueOf(aftersalesstate);
	}	


	// 有多少人抢单
	private long hadrob = 0;
	public long getHadrob() {
		return hadrob;
	}
	/**
	 * The text is parsed as an int and widened to long. A parse failure throws, and analysisJson
	 * catches that in its own try block.
	 */
	public void setHadrob(String hadrob) {
		this.hadrob = Integer.valueOf(hadrob);
	}
	
	// 抢单时间（秒）
	private long taketime = 0;
	
	
	public long getTaketime() {
		return taketime;
	}


	/**
	 * Stored in whole seconds, the same unit that getLenTaketime and isTaketimeLessTenMin compare
	 * against.
	 */
	public void setTaketimeCur() {
		
	    long curtime = (System.currentTimeMillis())/1000;
		this.taketime = curtime;
	}
	
	/**
	 * Seconds elapsed since taketime, computed fresh from the clock on each call.
	 */
	public long getLenTaketime() {
	    long curtime = (System.currentTimeMillis())/1000;
		return (curtime-this.taketime);
	}
	
	
	
	/**
	 * The literal text "null" stores 0, which isTaketimeLessTenMin treats as no take time. Any
	 * other value goes through Utils.getStringToDate.
	 */
	public void setTaketime(String taketime) {
		if(taketime.equals("null"))
		{
			this.taketime = 0;
		}else{
			this.taketime = Utils.getStringToDate(taketime);
		}
	}
	/**
	 * -1 until setNotitimeCur stamps the current time in seconds. addOrderData stamps both new and
	 * repeated orders.
	 */
	private long notitime = -1;
	
	public long getNotitime() {
		return notitime;
	}


	public void setNotitimeCur() {
		
	    long curtime = (System.currentTimeMillis())/1000;
	    this.notitime = curtime;
	}
	
	
	/**
	 * True only for a set take time less than 590 seconds old. With the clock at 10000 and
	 * taketime 9700, 10000-9700 = 300 < 590 gives true. With taketime 0 the result is always
	 * false.
	 */
	public boolean isTaketimeLessTenMin() {
	    long curtime = (System.currentTimeMillis())/1000;
		return (this.taketime>0&&(curtime-this.taketime)<590);
	}
	
	
	public String getFinishtime() {
		return finishtime;
	}
	/**
	 * Turns the literal text "null" into an empty string, so callers never see that word as a
	 * time.
	 */
	public void setFinishtime(String finishtime) {
		if(finishtime.equals("null"))
		{
			this.finishtime = "";
		}else{
			this.finishtime = finishtime;
		}
	}
		
	public String getSubscribetime() {
		return subscribetime;
	}

	public void setSubscribetime(String subscribetime) {
		this.subscribetime = subscribetime;
	}

	public int getSubscribetype() {
		return subscribetype;
	}

	public void setSubscribetype(int subscribetype) {
		this.subscribetype = subscribetype;
	}

	public void setSubscribetypeString(String subscribetype) {
		this.subscribetype = Integer.valueOf(subscribetype);
	}

	


	public String getmOrderUserHeadIcon() {
		return mOrderUserHeadIcon;
	}
	public void setmOrderUserHeadIcon(String mOrderUserHeadIcon) {
		this.mOrderUserHeadIcon = mOrderUserHeadIcon;
	}
	public String getmWorkItemID() {
		return mWorkItemID;
	}
	public void setmWorkItemID(String mWorkItemID) {
		this.mWorkItemID = mWorkItemID;
	}	

	public int getmIsFixedPrice() {
		return mIsFixedPrice;
	}

	public void setmIsFixedPrice(int mIsFixedPrice) {
		this.mIsFixedPrice = mIsFixedPrice;
	}

	/**
	 * Throws on non-numeric text, which the JSON parsers rely on to reject the record.
	 */
	public void setmIsFixedPriceString(String mIsFixedPrice) {
		this.mIsFixedPrice = Integer.valueOf(mIsFixedPrice);
	}
	
	public double getmOrderUserLon() {
		return mOrderUserLon;
	}

	public void setmOrderUserLon(double mOrderUserLon) {
		this.mOrderUserLon = mOrderUserLon;
	}

	/**
	 * analysisJsonFriend uses these string forms and parses them back to doubles for the distance
	 * computation.
	 */
	public String getmOrderUserLonString() {
		return Double.toString(this.mOrderUserLon);
	}

	public double getmOrderUserLat() {
		return mOrderUserLat;
	}

	public void setmOrderUserLat(double mOrderUserLat) {
		this.mOrderUserLat = mOrderUserLat;
	}

	public String getmOrderUserLatString() {
		return Double.toString(this.mOrderUserLat);
	}

	public String getmOrderUserNickName() {
		return mOrderUserNickName;
	}

	public void setmOrderUserNickName(String mOrderUserName) {
		this.mOrderUserNickName = mOrderUserName;
	}

	public String getmOrderPriceDetail() {
		return mOrderPriceDetail;
	}

	public void setmOrderPriceDetail(String mOrderPriceDetail) {
		this.mOrderPriceDetail = mOrderPriceDetail;
	}

	public String getmOrderUserphone() {
		return mOrderUserphone;
	}

	public void setmOrderUserphone(String mOrderUserphone) {
		this.mOrderUserphone = mOrderUserphone;
	}

	private int mOrderState = 0;

	public int getmOrderState() {
		return mOrderState;
	}

	public void setmOrderState(int mOrderState) {
		this.mOrderState = mOrderState;
	}

	public void setmOrderStateS(String mOrderState) {
		this.mOrderState = Integer.valueOf(mOrderState);
	}

	
	private long mOrderID = 0L;
	
	public long getmOrderID() {
		return mOrderID;
	}

	public void setmOrderID(long mOrderID) {
		this.mOrderID = mOrderID;
	}

	public String getmOrderIDString() {
		return Long.toString(mOrderID);
	}
	
	public void setmOrderIDString(String orderid) {
		this.mOrderID = Long.valueOf(orderid);
	}
	public OrderBean()
	{
		 mOrderAddress = "";

		 mOrderContent = "";

		 mOrderDate = "";
		 
		 mOrderUserphone = "";
		 
		 mOrderPriceDetail = "";

		 mOrderUserNickName = "";
		 
		 mOrderUserLon = 0.0d;
	}
	
	
	
	public String getmOrderAddress() {
		return mOrderAddress;
	}

	public void setmOrderAddress(String mOrderAddress) {
		this.mOrderAddress = mOrderAddress;
	}

	public String getmOrderContent() {
		return mOrderContent;
	}

	public void setmOrderContent(String mOrderContent) {
		this.mOrderContent = mOrderContent;
	}
	
	private long mOrderUid = 0L;
	
	public long getmOrderUid() {
		return mOrderUid;
	}

	public void setmOrderUid(long mOrderUid) {
		this.mOrderUid = mOrderUid;
	}

	public String getmOrderUidString() {
		return Long.toString(mOrderUid);
	}	
	
	public void setmOrderUidString(String uid) {
		this.mOrderUid = Long.valueOf(uid);
	}
	
	private double mOrderPrice = 0.0d;

	public double getmOrderPrice() {
		return mOrderPrice;
	}

	/**
	 * The double is formatted by Utils.getNumStyle and re-parsed through setmOrderPriceString, so
	 * every price passes through the same normalization as server text.
	 */
	public void setmOrderPrice(double mOrderPrice) {
		this.setmOrderPriceString( Utils.getNumStyle(mOrderPrice));
	}

	public String getmOrderPriceString() {
		return Double.toString(mOrderPrice);
	}

	/**
	 * Utils.getNumStyleIsString normalizes the text before Double.valueOf; a value that still
	 * cannot be parsed throws NumberFormatException.
	 */
	public void setmOrderPriceString(String price){
		this.mOrderPrice = Double.valueOf(Utils.getNumStyleIsString(price));		 
	}

	public String getmOrderDate() {
		return mOrderDate;
	} 
	
	/**
	 * A 19-character "yyyy-MM-dd HH:mm:ss" value such as "2014-04-02 15:37:23" becomes "2014-04-02
	 * 15:37". Any other length is returned unchanged.
	 */
	public String getmOrderDateNoSec() {
		if(mOrderDate.length()==19)
		{
			return mOrderDate.substring(0, 16);
		}else
			return mOrderDate ;			
		
	}
	
	
	public void setmOrderDate(String mOrderDate) {
		this.mOrderDate = mOrderDate;
	}

	private int mOrderCancelState = 0;

	public int getmOrderCancelState() {
		return mOrderCancelState;
	}

	public void setmOrderCancelState(int mOrderCancelState) {
		this.mOrderCancelState = mOrderCancelState;
	}
	

	
	

	/**
	 * Subscribe types 1 and 2 mark a booked order; 0, the default, and every other value do not.
	 */
	public boolean isSubScribeOrder()
	{
		if(subscribetype == 1 || subscribetype == 2)
			return true;
		else
			return false;
	}
	
	// {"order_state":"7","order_id":"30000","order_address":"eeeee","order_time":"2014-04-02 15:37:23","order_content":"rrrrr","order_price":"11.00","uuid":"16","cancel_state":"0"}
	// 分析json数据
	public boolean analysisJson(JSONObject jsonObject) {
		
		
		// Every key in this block is required. The first missing key or bad number jumps to the
		// catch and returns false, and fields already assigned keep their new values.
		try { 
			mOrderState = Integer.valueOf(jsonObject.getString("order_state"));
			mOrderID = Long.valueOf(jsonObject.getString("order_id"));
			
			// 加密密钥（占位），以0结尾，放在50字节缓冲区的开头
			byte [] strarr2 = new byte[50];
			byte [] keyBytes = {48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,48,0};
			// The padded 50-byte buffer and the length 16 go to Utils.utfToString. Its result is
			// reused as the second argument of every decStrToStrNopad call below.
			System.arraycopy(keyBytes, 0, strarr2, 0, keyBytes.length);
			String tmparrstr	= Utils.utfToString(strarr2,16);
			
			String cont = jsonObject.getString("order_content");
			
			// Empty text is not decoded. A decode that yields an empty string leaves the previous
			// content in place instead of blanking it.
			if(cont.length()>0)
			{
				cont = Utils.decStrToStrNopad(cont,tmparrstr,"gt6vUXbxrC6D4z8h" );
				if(cont.length()>0)
					setmOrderContent(cont);
			}
			
			String addr = jsonObject.getString("order_address");
			if(addr.length()>0)
			{
				addr = Utils.decStrToStrNopad(addr,tmparrstr,"gt6vUXbxrC6D4z8h" );
				if(addr.length()>0)
					setmOrderAddress(addr);
			}
			// Kept as the raw server text, which getmOrderDateNoSec later trims when it is 19
			// characters long.
			mOrderDate 	= jsonObject.getString("order_time");
			mWorkItemID	= jsonObject.getString("workitemid");
			setmOrderPriceString(jsonObject.getString("order_price"));			
			mOrderUid = Long.valueOf(jsonObject.getString("uuid"));
			mOrderCancelState = Integer.valueOf(jsonObject.getString("cancel_state"));
			
			mOrderPriceDetail = jsonObject.getString("price_detail");
			mOrderUserLon = Double.valueOf(jsonObject.getString("userlon"));
			mOrderUserLat = Double.valueOf(jsonObject.getString("userlat"));
			setmIsFixedPriceString(jsonObject.getString("isfixedprice"));
			// 订阅时间
			setSubscribetime(jsonObject.getString("subscribetime"));					
		    // 订阅类型
			setSubscribetypeString(jsonObject.getString("subscribetype"));	
			// 售后服务
			setAftersalesstateString(jsonObject.getString("aftersales_state"));	
			
			setAftersalesdesc(jsonObject.getString("aftersales_desc"));		
			// Read with getInt rather than getString, so the JSON may carry a number or numeric
			// text here.
			setmPaySuccessType(jsonObject.getInt("pay_success_type"));		
			setmDeductMoneyString(jsonObject.getString("deductmoney"));		
			
			// 完成时间
			setFinishtime(jsonObject.getString("finish_work_time"));	
			
			// Customer details come from the nested userinfo object; it must exist, or the whole
			// parse fails.
			JSONObject userinfo = jsonObject.getJSONObject("userinfo");
			if (userinfo != null) {
                String number = userinfo.getString("number");
                
                if(number.length()>0)
    			{
                	number = Utils.decStrToStrNopad(number,tmparrstr,"gt6vUXbxrC6D4z8h" );
                	// The decoded number is stored only if it has more than five characters;
                	// shorter results keep the previous phone value.
                	if(number.length()>5)
    					mOrderUserphone = number ;
    			}       
                
				mOrderUserHeadIcon = userinfo.getString("head");
				mOrderUserNickName =  userinfo.getString("nickname");
			}

		} catch (Exception e) {
			// Only a failure in the required block reports false; the optional keys below never
			// change the result.
			e.printStackTrace();
			return false;
		}
		
		// ldstate and take_order_time share one try, so a missing ldstate also skips the take
		// time, and taketime stays at its previous value.
		try{
			this.setLdstate(jsonObject.getString("ldstate"));

			// 抢单时间
			setTaketime(jsonObject.getString("take_order_time"));	
		}catch(Exception e)
		{
			
		}
		// 有多少用户抢单
		try{
			setHadrob(jsonObject.getString("hadrob"));	
		}catch(Exception e)
		{
			
		}
		return true;
	}

	/**
	 * Static synchronized, so calls on the shared list lock on the class and do not run at the
	 * same time. An id of 0 or less returns null and changes nothing.
	 */
	@SuppressLint("SimpleDateFormat")
	public static synchronized OrderBean addOrderData(ArrayList<OrderBean> allOrder,
			String orderAddress, String orderContent,long orderUid,long orderId,double userLon,double userLat,String workitemid) {
		
      System.out.println("==========="+orderId);	
      if(orderId>0)
      {		
		OrderBean tmpOrder = null;		
		// The list is scanned from the end. The first matching id is treated as a repeated notice
		// for an order that already exists.
		for (int i = allOrder.size() - 1; i >= 0; i--)
			if (allOrder.get(i).getmOrderID() == orderId&& orderId>0) {
				// A known order with ldstate "1", a positive state and a take time under 590
				// seconds old is switched to -1, the grabbing state isRobing looks for.
				if(allOrder.get(i).getLdstate().equals("1") && allOrder.get(i).getmOrderState()>0&&allOrder.get(i).isTaketimeLessTenMin())
					allOrder.get(i).setmOrderState(-1);
				allOrder.get(i).setNotitimeCur();	
				// tmpOrder is still null here, so a repeat also returns null, just as an invalid
				// id does; a caller cannot tell the two apart by the result.
				return tmpOrder;
			}
		tmpOrder = new OrderBean();
		tmpOrder.setmOrderContent(orderContent);
		tmpOrder.setmOrderUid(orderUid);
		tmpOrder.setmOrderAddress(orderAddress);		
		tmpOrder.setmOrderID(orderId);
		tmpOrder.setmOrderUserLon(userLon);		
		tmpOrder.setmOrderUserLat(userLat);
		tmpOrder.setmWorkItemID(workitemid);	
		tmpOrder.setNotitimeCur();	
		 		
		// 获得当前时间
		SimpleDateFormat formatter = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		tmpOrder.setmOrderDate(formatter.format(new Date()));
		// When an order in states 1 to 5 exists, the new order goes to index 1, just below the
		// head of the list. Otherwise it goes to the front.
		if(isHaveDoingOrder(allOrder)!=null)			
			allOrder.add(1, tmpOrder);
		else
			allOrder.add(0, tmpOrder);		
		
		return tmpOrder;
      }else{
    	  return null;
      }
      
	}

	/**
	 * Returns the first order with this id, or null. An id of 0 never matches, even if an order
	 * has id 0.
	 */
	public synchronized static OrderBean getByOrderId(ArrayList<OrderBean> allOrder,
			long orderid) {
		OrderBean tmpOrder = null;
		for (int i = 0; i < allOrder.size(); i++)
			if (orderid != 0 && allOrder.get(i).getmOrderID() == orderid) {
				tmpOrder = allOrder.get(i);
				break;
			}
		return tmpOrder;
	}

	/**
	 * An ongoing order has cancel state 0 and order state 1 to 5; states 0, 6 and above, and -1 do
	 * not count. The first match in list order is returned.
	 */
	public static OrderBean isHaveDoingOrder(ArrayList<OrderBean> allOrder) {
		OrderBean tmpOrder = null;
		for (int i = 0; i < allOrder.size(); i++)
			if (allOrder.get(i).getmOrderCancelState() == 0
					&& allOrder.get(i).getmOrderState() > 0
					&& allOrder.get(i).getmOrderState() < 6) {
				tmpOrder = allOrder.get(i);
				break;
			}
		return tmpOrder;
	}
	
	/**
	 * Uses the same predicate as isHaveDoingOrder but counts every match; an empty list gives 0.
	 */
	public static int CountDoingOrder(ArrayList<OrderBean> allOrder) {
		int rescount =0;
		for (int i = 0; i < allOrder.size(); i++)
			if (allOrder.get(i).getmOrderCancelState() == 0
					&& allOrder.get(i).getmOrderState() > 0
					&& allOrder.get(i).getmOrderState() < 6) {
				rescount++;
			}
		return rescount;
	}
	
	/**
	 * Walks backwards so that removing index i never shifts an element that has not been checked
	 * yet. Every order with state 8 is removed.
	 */
	public static void RemoveFailedOrder(ArrayList<OrderBean> allOrder) {
		
		for (int i = allOrder.size() - 1; i >= 0; i--)
		{
			if (allOrder.get(i).getmOrderState() == 8) {
				allOrder.remove(i);
			}
		}
	}
	

	public static void removeByOrderId(ArrayList<OrderBean> allOrder,
			long orderid) {
		// Removes only the first order with this id, and the break stops the loop right after
		// removal, so later duplicates stay. An id of 0 removes nothing.
		for (int i = 0; i < allOrder.size(); i++)
			if (orderid != 0 && allOrder.get(i).getmOrderID() == orderid) {
				allOrder.remove(i);
				break;
			}
	}	
	
	/**
	 * Builds a fresh order from a shorter record with different user keys. Nothing is decoded
	 * here, and every listed key, take_order_time included, is required.
	 */
	public  static OrderBean analysisJsonFriend(JSONObject obj) {
		
		OrderBean tmpOrder 	 = new OrderBean();		
		try {			
        	tmpOrder.setmOrderID( Long.parseLong(obj.getString("order_id")));
        	
        	tmpOrder.setmOrderUserLon( Double.parseDouble(obj.getString("userlon")));
        	tmpOrder.setmOrderUserLat( Double.parseDouble(obj.getString("userlat")));	
			// Distance from the position stored under the shared map keys to the order's user
			// position. Missing or non-numeric stored values throw and make the method return
			// null.
			tmpOrder.mdistance = Utils.getcomputeDistance(Double.parseDouble(Utils.getShareStringConfig(FinalNameString.MAP_LON_KEY)),
					Double.parseDouble(Utils.getShareStringConfig(FinalNameString.MAP_LAT_KEY)),
					Double.parseDouble(tmpOrder.getmOrderUserLonString()),
					Double.parseDouble(tmpOrder.getmOrderUserLatString()));			
			
        	tmpOrder.setU_nickname(obj.getString("u_nickname"));
        	String cont =  obj.getString("order_content");
        	tmpOrder.setmOrderContent(cont);
        	                   
        	tmpOrder.setmOrderStateS(obj.getString("order_state"));
        	tmpOrder.setmOrderDate(obj.getString("order_time"));
        	tmpOrder.setmOrderPriceString( obj.getString("order_price"));
        	tmpOrder.setmIsFixedPriceString(obj.getString("isfixedprice")); 
        	tmpOrder.setmOrderPriceDetail(obj.getString("price_detail"));
        	tmpOrder.setmOrderDate( obj.getString("order_time"));        	
        	tmpOrder.setSubscribetime(obj.getString("subscribetime"));
        	tmpOrder.setSubscribetypeString(obj.getString("subscribetype"));
        	tmpOrder.setU_numbertoString(obj.getString("u_number"));
        	tmpOrder.setUuid(obj.getString("uuid"));
        	tmpOrder.setU_head(obj.getString("u_head"));
        	tmpOrder.setWuid(obj.getString("wuid"));
        	
        	tmpOrder.setP_uuid(obj.getString("p_uuid"));
        	tmpOrder.setFinishtime(obj.getString("finish_work_time"));
        	tmpOrder.setLdstate( obj.getString("ldstate"));
        	// Unlike analysisJson, a missing take_order_time here rejects the whole record; the
        	// literal text "null" still gives 0.
        	tmpOrder.setTaketime( obj.getString("take_order_time"));
		} catch (Exception e) {
			return null; // an order that lacks a field or has a malformed number is no order
		}
		return tmpOrder;
	}

}
