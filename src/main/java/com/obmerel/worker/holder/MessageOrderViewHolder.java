/*
 * Binds one order row of a list to its views and handles the row's action and share buttons. The
 * constructor and setData turn the order's cancel state and order state into the action button's
 * label and enabled flag, and setData also fills in the content, price, time and distance. A click
 * on the action button either dials the customer or, after identity and risk-consent checks, posts
 * a grab request through queryRobePermission. The reply's "res" code then updates the order and
 * the button, and sends message 1 or 101 to one of three list handlers. In ROBEMODE 1 a confirm
 * dialog stored in MainActivity lets the worker dial the customer, confirm the order, or drop it
 * through LDDropOrder and LDDropQuerenOrder.
 */
package com.obmerel.worker.holder;

import android.content.Intent;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.impl.Messages;
import com.obmerel.worker.base.impl.RecruitOrders;
import com.obmerel.worker.base.impl.SubscribeOrders;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.cusview.HavePayDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.socktest.Protocol;
import com.obmerel.worker.start.ExaminingActivity;
import com.obmerel.worker.start.ProfilesActivity;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

/**
 * The constructor stores the holder as the row view's tag, so code holding the view can get it
 * back and call setData to rebind it.
 */
public class MessageOrderViewHolder implements View.OnClickListener {
	
	public TextView mOrderContent;
	public TextView mOrderTime;
	public TextView mOrderAddress;
	public TextView mOrderBtn;
	public OrderBean morderBean;
	public SimpleDateFormat df;
	public BaseActivity mContext;
	/**
	 * Sent as robetype in both requests. For orders without the recruit tag it picks the handler:
	 * Messages.handler when it is 1, SubscribeOrders.handler otherwise.
	 */
	private int mflag;
	private CustomProgressDialog mProgressDialog;

	private View.OnClickListener mDialoglistner2;
	private View.OnClickListener mDialoglistner1;
	private CustomDialog mCustomDialog1;
	private CustomDialog mCustomDialog2;
	private ImageView iv;
	private TextView mfixprice,mShareorder,mdistance;
	private HavePayDialog selectWorkerDialog;
	private String shareWorker;
	/**
	 * Static, so every holder shares it. A successful grab reply sets it from its "dialpay" field,
	 * and while it is above zero dialOrder opens ExaminingActivity instead of placing a call.
	 */
	public static long mDialpay = 0;
	private View.OnClickListener mDialoglistner3;
	/**
	 * Static; it holds the last number dialed from the confirm dialog. The dialog's ensure button
	 * only succeeds when this equals the order's phone, so the worker has to dial first.
	 */
	private static String hadDialNumber = "";

	public MessageOrderViewHolder(View v, OrderBean Order, BaseActivity context, int flag) {
		mflag = flag;
		morderBean = Order;
		mContext = context;
		mOrderContent = (TextView) v.findViewById(R.id.tv_content);
		mOrderTime = (TextView) v.findViewById(R.id.tv_time);
		mOrderAddress = (TextView) v.findViewById(R.id.tv_address);
		mOrderBtn = (TextView) v.findViewById(R.id.tv_orderbtn2);
		mfixprice = (TextView) v.findViewById(R.id.item_msg_order_fix_price);
		mfixprice.setVisibility(View.INVISIBLE);
		mShareorder = (TextView) v.findViewById(R.id.tv_shareorder);
		
		mdistance = (TextView) v.findViewById(R.id.tv_distance);
		
		// The cancel state is checked before the order state, so a cancelled order shows as
		// cancelled whatever its state. Any state other than -1, 8 or 0 leaves the button as the
		// layout set it.
		if (morderBean.getmOrderCancelState() > 0) {
			mOrderBtn.setText("已取消");
			mOrderBtn.setEnabled(false);
		} else if (morderBean.getmOrderState() == -1) {
			mOrderBtn.setText("等待选人\n☎拨号");
			mOrderBtn.setEnabled(true);
		}else if (morderBean.getmOrderState() == 8) {
			mOrderBtn.setText("已被抢");
			mOrderBtn.setEnabled(false);
		} else if (morderBean.getmOrderState() == 0) {
			
			// ROBEMODE 1 or 2 gives the accept label and any other mode gives the grab label.
			// Unlike setData, the constructor does not look for the recruit tag here.
			if(Utils.ROBEMODE ==1 ||Utils.ROBEMODE ==2 ){
				mOrderBtn.setText("接单");//抢单同时计时模式
			}else{
				mOrderBtn.setText("抢单");//普通抢单模式
			}
			mOrderBtn.setEnabled(true);
		}

		v.setTag(this);
		
		mOrderBtn.setOnClickListener(this);
		mShareorder.setOnClickListener(this);
	}
	
	/**
	 * Rebinds the holder to an order and fills every view. The constructor only sets up the
	 * button, so this must run after it.
	 */
	public void setData(OrderBean Order) {
		
		morderBean = Order;
		// Opens the confirm dialog on its own when all of these hold: ldstate is "1", the order is
		// not cancelled, it is waiting (-1), its take time is under ten minutes, and no shared
		// dialog exists yet. getLdstate() must not return null here.
		if(morderBean.getLdstate().equals("1")
				&&morderBean.getmOrderCancelState() == 0
				&& morderBean.getmOrderState() == -1&&morderBean.isTaketimeLessTenMin()
				&& MainActivity.mCustomDialogMessageQuerenDlg==null
				) {
			LDShowQuerenDlg(morderBean,"");//auto show 
		}
		
		if (morderBean.getmOrderCancelState() > 0) {
			mOrderBtn.setText("已取消");
			mOrderBtn.setEnabled(false);
		} else if (morderBean.getmOrderState() == -1) {
			if(morderBean.getmOrderUserphone().length()>1){
				mOrderBtn.setText("等待选人\n✆拨号");
				mOrderBtn.setEnabled(true);
			}else{
				mOrderBtn.setText("等待选人\n✆拨号");
				mOrderBtn.setEnabled(true);
			}
		}else if (morderBean.getmOrderState() == 8) {
			mOrderBtn.setText("已被抢");
			mOrderBtn.setEnabled(false);
			
			// When the order has been taken and the shared confirm dialog is showing this same
			// order ID, that dialog is closed so it cannot be confirmed.
			if (MainActivity.mCustomDialogMessageQuerenDlg != null
					&& MainActivity.mCustomDialogMessageQuerenDlg.morderbean != null && (MainActivity.mCustomDialogMessageQuerenDlg.morderbean
							.getmOrderID() == morderBean.getmOrderID())) {
				
				MainActivity.mCustomDialogMessageQuerenDlg.dismissdlg();
			}
			
		} else if (morderBean.getmOrderState() == 0) {
			
			if(Utils.ROBEMODE ==1 ||Utils.ROBEMODE ==2){
				mOrderBtn.setText("接单");//抢单同时计时模式
			}else{
			if (morderBean.getmOrderContent().contains("【招工】")) {
				mOrderBtn.setText("接活");//招工道具模式
			} else {
				mOrderBtn.setText("抢单");//普通抢单模式
			}
			}
			mOrderBtn.setEnabled(true);
		}

		df = new SimpleDateFormat("MM-dd HH:mm");

		mOrderContent.setText(morderBean.getmOrderContent());
		mOrderAddress.setText(morderBean.getmOrderAddress());
		// Subscribe orders show the reservation time. Subscribetype 1 shows a negotiated-time
		// label instead of a date.
		if(morderBean.isSubScribeOrder()){
			mOrderTime.setText("预约："+ (morderBean.getSubscribetype()==1?"协商时间"
					:(Utils.getMonDateNoSec(morderBean.getSubscribetime()))));
		}else{
			mOrderTime.setText(Utils.getDateNoSec(morderBean.getmOrderDate()));}
		
		// A fixed-price order shows the price box and narrows the content to half the screen minus
		// 30 px; otherwise the content takes the screen minus 260 px. Example on a 1080 px screen:
		// 1080/2-30 = 510 px, or 1080-260 = 820 px.
		if(morderBean.getmIsFixedPrice()==1 ){
			
			 if (morderBean.getmOrderContent().contains("【招工】")){
				 mfixprice.setText("日工资\n"+morderBean.getmOrderPriceString()+"元");
			 }else{
				 mfixprice.setText("价钱\n"+morderBean.getmOrderPriceString()+"元");
			 }
            mfixprice.setVisibility(View.VISIBLE);
            mOrderContent.setText(morderBean.getmOrderContent()+"("+morderBean.getmOrderPriceDetail()+")");
	    	mOrderContent.setWidth(mContext.getResources().getDisplayMetrics().widthPixels/2-30);
		}else{
			mfixprice.setText("");
			mOrderContent.setWidth(mContext.getResources().getDisplayMetrics().widthPixels-260);

             } 
		mShareorder.setText("推荐师傅入驻接此单");
		
		// The share button is shown only for open orders, meaning order state 0 and cancel state
		// 0.
		if(morderBean.getmOrderState() == 0
				&&morderBean.getmOrderCancelState() == 0){
			mShareorder.setVisibility(View.VISIBLE);
		}else{
			mShareorder.setVisibility(View.GONE);
		}
		// Passes the order user's longitude and latitude first, then the device position held in
		// MainActivity.lon and lat.
		mdistance.setText("距离"+Utils.computeDistance(morderBean.getmOrderUserLon(), morderBean.getmOrderUserLat(),MainActivity.lon,MainActivity.lat));
	}
	
	/**
	 * Returns true only for a waiting order (-1) whose phone is longer than 5 characters, whether
	 * or not a call actually starts. Callers treat true as handled and skip the grab. When
	 * mDialpay is above zero it resets ProfilesActivity.flag and opens ExaminingActivity with
	 * isdialpay instead of calling.
	 */
	private boolean dialOrder(OrderBean aorderBean) {
		
		if (aorderBean.getmOrderState() == -1 && aorderBean.getmOrderUserphone().length() > 5) {
		
			if (mDialpay > 0) {
				ProfilesActivity.flag = 0;
		     	Intent intent = new Intent(mContext,ExaminingActivity.class);
				intent.putExtra("isdialpay", "1");
				mContext.startActivity(intent);
			} else {
				
				// The call with true asks for permission 103 and the call with false checks it. If
				// the permission is not granted yet, this click places no call; ACTION_CALL needs
				// the call permission.
				mContext.checkNeedPermission(103,true);
				 if(mContext.checkNeedPermission(103,false)){
				 Utils.showLongToast("号码："+aorderBean.getmOrderUserphone());
				 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+aorderBean.getmOrderUserphone()));
				 mContext.startActivity(intent);
			}
			}
			
			return true;
		}
		
		return false;
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			
		
		// Clicks run through these steps in order: a taken order does nothing, checkCommSrv must
		// pass, dialOrder handles waiting orders, the stored identity check result must be 1, and
		// risk consent is asked once before the grab request.
		case R.id.tv_orderbtn2:
		    // 单已被抢
            if (morderBean.getmOrderState()==8){
                break;
            }
			//先拨号看能不能抢单
			if(mContext.checkCommSrv() && !dialOrder(morderBean)){
					 // Integer.valueOf throws NumberFormatException if the stored check result is
					 // not an integer string.
					 double checkState =  Integer.valueOf(Utils.getShareString(FinalNameString.CHECK_RES));
					 if(checkState!=1 ){
						 Utils.showToast("身份认证通过才能抢单");
						}else{
					 // Once the worker accepts, "agreeFengxian" is stored as "1" and later clicks
					 // go straight to queryRobePermission.
					 if(!Utils.getShareString("agreeFengxian").equals("1")){
							mCustomDialog2 = new CustomDialog(mContext);

							// One listener serves both dialog buttons. Cancel only reminds the
							// worker to agree first. Ensure stores the consent and then sends the
							// grab request.
							mDialoglistner2 = new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.custom_dialog_cancel:
										mCustomDialog2.mBuilder.dismiss();
										Utils.showLongToast("请同意风险责任提示后再接单");
										break;
									case R.id.custom_dialog_ensure:
										mCustomDialog2.mBuilder.dismiss();
										Utils.putShareString("agreeFengxian","1");
										queryRobePermission(morderBean);
										break;
									default:
										break;
								}
								}
							};
							mCustomDialog2.setContentAgree(
									"小钉修修仅是一个信息平台。师傅应当自行购买保险，否则所遇到的任何意外伤害或损失由师傅自行承担，与小钉修修平台无关。",
									mDialoglistner2, mDialoglistner2);
					 }else{
					queryRobePermission(morderBean);
						}
						}
				 }
			   break;
			
			case R.id.tv_shareorder:
				// Builds the invite link from the base invite URL, the worker's own invite key and
				// phone number, and a fixed source tag.
				shareWorker = (ConstantUtils.getallInvitKey()+"tuiid="+Utils.getShareString(FinalNameString.INVIT_KEY)
											+"&phonen="+Utils.getPhoneNumber()+"&fro=anaqianmes");

				// The three buttons reuse ids from an order dialog. The first shares with mode 1
				// and puts the order summary in the title. The second shares with mode 0 and puts
				// the summary in the description. The third just closes the dialog.
				selectWorkerDialog = new HavePayDialog(mContext, new HavePayDialog.HavePayDialogOnClickListener(){

					@Override
					public void onClick(View v) {
						switch (v.getId()) {

							case R.id.activity_order_after_sale:
								selectWorkerDialog.dismiss();
								String shareor = "有新单["+morderBean.getmOrderContent()+"]，地点["+morderBean.getmOrderAddress()+"]";
								BaseActivity.mApplication.share2weixin(1,
										"【小钉修修师傅】推荐师傅成功入驻每年奖励50%，"+shareor,
										"", shareWorker,R.drawable.xdxiuxiu_logo);
								break;
							case R.id.activity_order_complaint:
								selectWorkerDialog.dismiss();
								 shareor = "有新单["+morderBean.getmOrderContent()+"]，地点["+morderBean.getmOrderAddress()+"]";
								BaseActivity.mApplication.share2weixin(0,
										"邀请您入驻【小钉修修师傅】接单",
										"推荐师傅成功入驻每年奖励50%，"+shareor,
										shareWorker,R.drawable.xdxiuxiu_logo);

								break;
							case R.id.activity_order_cancel:
								selectWorkerDialog.dismiss();
								break;
						}

					}
				});

				selectWorkerDialog.setContent("微信朋友圈","微信好友");
				break;
		}
	}

	/**
	 * Posts the grab request with the user id, token, order id, device location, mflag as
	 * robetype, ROBEMODE, the app version and the order's notitime.
	 */
	private void queryRobePermission(final OrderBean aorderBean) {

		HttpResParams params = new HttpResParams();
		
		params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", aorderBean.getmOrderIDString());
		params.put("lon", MainActivity.lon+"");
		params.put("lat", MainActivity.lat+"");
		params.put("robetype", mflag+"");
		params.put("robemode", Utils.ROBEMODE+"");
		params.put("version", Utils.getVersion());
		params.put("notitime", aorderBean.getNotitime()+"");

		BaseActivity.mHttpUtil.post(ConstantUtils.getRobePermission(), params,
			new StringHttpResListener() {
	
				@Override
				public void onStart() {
					// The progress dialog is created on first use and reused by both requests of
					// this holder.
					if (mProgressDialog == null) {
						mProgressDialog = new CustomProgressDialog(mContext);
					}
					mProgressDialog.show("正在提交");
				}
	
				@Override
				public void onFinish() {
					mProgressDialog.dismiss();
	
				}
	
				@Override
				public void onFailure(int statusCode, String content,
						Throwable error) {
					mProgressDialog.dismiss();
					Utils.showToast("网络异常，请稍后再试");
					// 网络异常
	
				}
	
				@Override
				public void onSuccess(int statusCode, String content) {
	
					mProgressDialog.dismiss();
					ILog.d("onSuccess",content);
					// A reply whose first 9 characters contain "error" counts as a server error.
					// Anything else is parsed as JSON; a missing key throws JSONException, which
					// the catch below reports as a network error.
					if(Utils.getsafesubstr(content, 0,9).contains("error")){
						Utils.showToast("服务器错误");
					}else {
						try {
							JSONObject jsonob = new JSONObject(content);
							String ressate = jsonob.getString("res");
							// A res of "1" means the grab was accepted.
							if (ressate.equals("1")) {
		
								String dialpayStr = jsonob
										.getString("dialpay");
								// A non-empty dialpay is parsed, and an unparsable value resets it
								// to 0. An empty value leaves the previous amount in place.
								if (dialpayStr.length() > 0) {
									try {
										mDialpay = Long.valueOf(dialpayStr);
									} catch (Exception e) {
										mDialpay = 0;
									}
								}
								String rescause = jsonob.getString("cause");
								if (Utils.ROBEMODE != 1) {
									if(rescause!=null&&rescause.length()>1){
									Utils.showLongToast(rescause);
									}
								}
								// 直接显示成功抢单
								String resnumber = jsonob.getString("number");
								// A number longer than one character replaces the order's phone
								// with the customer number from the reply.
								if (resnumber != null && resnumber.length() > 1) {
									if (Utils.ROBEMODE != 1) {
										Utils.showLongToast(rescause);
									}
									aorderBean.setU_numbertoString(resnumber);
									aorderBean.setmOrderUserphone(aorderBean.getU_number()+"");
								}
								// The old state is kept before the order is forced to -1 so the
								// step below can tell a first grab from a repeat. For example,
								// state 0 sends RobeOrder to the service. State -1 with a phone
								// longer than 5 characters dials and returns early, skipping the
								// ROBEMODE steps and the list message.
								int oldOrderState = aorderBean.getmOrderState();
								aorderBean.setmOrderState(-1);
								Messages.aftersalescount = 0;

								if (resnumber.length() > 1) {
									mOrderBtn.setText("等待选人\n☎拨号");
									mOrderBtn.setEnabled(true);
								} else {
									mOrderBtn.setText("等待选人\n☎拨号");
									mOrderBtn.setEnabled(true);

								}
								mShareorder.setVisibility(View.GONE);
								if(Utils.ROBEMODE !=2){
									if (oldOrderState != -1) {
										if (MainActivity.mIService != null) {
											MainActivity.mIService.requestData(Protocol.RobeOrder,aorderBean);
										}
									} else {
										if (dialOrder(aorderBean)){
											//先拨号看能不能抢单,不管拨号没拔成功都接受了
											return;
									   }
									}
								}
						       // ROBEMODE 1 marks the order ldstate "1", stamps the take time and
						       // opens the confirm dialog with the reply's cause as its tip.
						       // ROBEMODE 2 stamps the time and passes the order straight to
						       // Messages.getWorkingOrderAndQueren.
						       if(Utils.ROBEMODE ==1 ){
		      					aorderBean.setLdstate("1");
						   			aorderBean.setTaketimeCur();
						   			LDShowQuerenDlg(aorderBean,rescause);
						       }else if(Utils.ROBEMODE ==2){
						       aorderBean.setTaketimeCur();
						       Messages.getWorkingOrderAndQueren(aorderBean);
						      }
								
								// The recruit tag in the content is checked before mflag, so a
								// recruit order always goes to RecruitOrders.handler.
								if(Utils.ROBEMODE !=2){
									Message msg = new Message();
									msg.what = 1;
									if(aorderBean.getmOrderContent().contains("【招工】")){
										RecruitOrders.handler.sendMessage(msg);
									}else if(mflag==1){
										Messages.handler.sendMessage(msg);
									}else{
										SubscribeOrders.handler.sendMessage(msg);
									}
								}
							} else if (ressate.equals("2")) {
	
								String rescause = jsonob.getString("cause");
								//充值
								if (rescause!= null&&rescause.contains("充值")) {
									Intent intent = new Intent(mContext,
											ExaminingActivity.class);
									intent.putExtra("dianjifee", "60");
									mContext.startActivity(intent);
								}
	
								Utils.showLongToast(rescause);
	
							} else if (ressate.equals("3")) {
	
								String rescause = jsonob.getString("cause");
								Message msg = new Message();
								msg.what = 101;
								if(aorderBean.getmOrderContent().contains("【招工】")){
									RecruitOrders.handler.
									sendMessage(msg);
								}else if(mflag==1){
									Messages.handler.
									sendMessage(msg);
								}else{
									SubscribeOrders.handler.
									sendMessage(msg);
								}
								Utils.showLongToast(rescause);
	
							} else if (ressate.equals("4")) {
	
								//== be robed
								aorderBean.setmOrderState(8);
								String rescause = jsonob.getString("cause");
								Utils.showLongToast(rescause);
								
								Message msg = new Message();
								msg.what = 1;
								if(aorderBean.getmOrderContent().contains("【招工】")){
									RecruitOrders.handler.sendMessage(msg);
								}else if(mflag==1){
									Messages.handler.sendMessage(msg);
								}else{
									SubscribeOrders.handler.sendMessage(msg);
								}
							} else if (ressate.equals("5")) {
	
								//userdroped
								aorderBean.setmOrderCancelState(1);
								String rescause = jsonob.getString("cause");
								Utils.showLongToast(rescause);
								Message msg = new Message();
								msg.what = 1;
								if(aorderBean.getmOrderContent().contains("【招工】")){
									RecruitOrders.handler.
									sendMessage(msg);
								}else if(mflag==1){
									Messages.handler.
									sendMessage(msg);
								}else{
									SubscribeOrders.handler.
									sendMessage(msg);
								}
							}
	
						} catch (Exception e) {
							e.printStackTrace();
							Utils.showToast("网络异常，请稍后再试");
						}
					}
				}
			});
	}
	
	/**
	 * Reuses the single confirm dialog stored in MainActivity and creates it on first use, so all
	 * holders share one dialog. The same listener is passed for all three of its buttons.
	 */
	private void LDShowQuerenDlg(final OrderBean aorderBean,String restip) {
		if (MainActivity.mCustomDialogMessageQuerenDlg == null) {
			MainActivity.mCustomDialogMessageQuerenDlg = new CustomDialog(mContext);
		}
		
		mDialoglistner3 = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.custom_dialog_cancel:
					//取消抢单
					LDDropOrder(aorderBean);
			
					break;
				case R.id.custom_dialog_ensure:
					// 确定，已拨号，成功接
					if(hadDialNumber.equals(aorderBean.getmOrderUserphone())){
						if(MainActivity.mCustomDialogMessageQuerenDlg!=null){
						MainActivity.mCustomDialogMessageQuerenDlg.dismissdlg();
						}
						Messages.getWorkingOrderAndQueren(aorderBean);

						
					}else{
						//未拨号
						Utils.showToast("请您先拨打电话沟通能否接单！");
					}
					

					break;
				case R.id.custom_dialog_btn1:
					// The number is recorded before the permission check, so it counts as dialed
					// even if no call is started.
					if(aorderBean.getmOrderUserphone().length()>0){
						hadDialNumber = aorderBean.getmOrderUserphone();
						mContext.checkNeedPermission(103,true);
						 if(mContext.checkNeedPermission(103,false)){
						 Utils.showLongToast("号码："+aorderBean.getmOrderUserphone());
						 Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+aorderBean.getmOrderUserphone()));
						 mContext.startActivity(intent);
						}
					}

					break;
				default:
					break;
				}
			}
		};
		
		// The summary lists the content, then the price detail and price for fixed-price orders,
		// then the address, then the reservation time for subscribe orders.
		String ordersummary = "\n\n订单："+aorderBean.getmOrderContent();
		if(aorderBean.getmIsFixedPrice()==1){
			ordersummary+="("+aorderBean.getmOrderPriceDetail()+")";
			ordersummary+="\n价钱："+aorderBean.getmOrderPriceString()+"元";
		}
		ordersummary+="\n地址："+aorderBean.getmOrderAddress();
		if(aorderBean.isSubScribeOrder()){
			ordersummary+="\n预约："+ (aorderBean.getSubscribetype()==1?"协商时间"
					:(Utils.getMonDateNoSec(aorderBean.getSubscribetime())));
		}
		
		// setData passes an empty tip, which falls back to the last tip saved under ldtaketip. A
		// non-empty tip from a grab reply is saved for those later auto-opened dialogs.
		if(restip.length()==0){
			restip=Utils.getShareString(FinalNameString.ldtaketip);
		}else{
			Utils.putShareString(FinalNameString.ldtaketip,restip);
		}
		
		MainActivity.mCustomDialogMessageQuerenDlg.setContentLDqueren(restip+ordersummary,
				mDialoglistner3,
				mDialoglistner3,
				mDialoglistner3,
				aorderBean,mflag);
		
		
	}
	/**
	 * Posts the drop request. Both reply branches close the dialog, reset ldstate to "0", call
	 * LDDropQuerenOrder and show part of the reply body.
	 */
	private void LDDropOrder(final OrderBean aorderBean) {
		HttpResParams params = new HttpResParams();
		params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("order_id", aorderBean.getmOrderIDString());
		params.put("lon", MainActivity.lon+"");
		params.put("lat", MainActivity.lat+"");
		params.put("robetype", mflag+"");
		params.put("version", Utils.getVersion());
       
		BaseActivity.mHttpUtil.post(ConstantUtils.getLDDropOrder(), params,new StringHttpResListener() {
			@Override
			public void onStart() {
				if (mProgressDialog == null) {
					mProgressDialog = new CustomProgressDialog(mContext);
				}
				mProgressDialog.show("正在提交");
			}
			@Override
			public void onFinish() {
				mProgressDialog.dismiss();
			}
			@Override
			public void onFailure(int statusCode, String content,Throwable error) {
				mProgressDialog.dismiss();
				Utils.showToast("网络异常，请稍后再试");
			}
			@Override
			public void onSuccess(int statusCode, String content) {
				mProgressDialog.dismiss();
				ILog.d("onSuccess",content);
				// For error replies, error12 sets cancel state 1 and error57 sets state 8, and the
				// toast shows characters 7 to 50 of the body. Other replies show characters 2 to
				// 50.
				if (Utils.getsafesubstr(content, 0, 9).contains("error")){
					if(MainActivity.mCustomDialogMessageQuerenDlg!=null){
						MainActivity.mCustomDialogMessageQuerenDlg.dismissdlg();
						}
				if (Utils.getsafesubstr(content, 0, 9).contains("error12")){//已取消
					aorderBean.setmOrderCancelState(1);
					}
				if (Utils.getsafesubstr(content, 0, 9).contains("error57")){//已被抢
					aorderBean.setmOrderState(8);
					}
				aorderBean.setLdstate("0");
				LDDropQuerenOrder(aorderBean);
				Utils.showLongToast(Utils.getsafesubstr(content, 7, 50));
				}else {
					if(MainActivity.mCustomDialogMessageQuerenDlg!=null){
						MainActivity.mCustomDialogMessageQuerenDlg.dismissdlg();
					}
					aorderBean.setLdstate("0");
					LDDropQuerenOrder(aorderBean);
					Utils.showLongToast(Utils.getsafesubstr(content, 2, 50));
			 }
	   }
   });
 }

	/**
	 * Clears the customer number and phone, returns the order to state 0, restores the accept
	 * button and the share button, and sends LDDropOrder to the service. It then refreshes the
	 * list with message 1 through the same handler choice used after a grab.
	 */
	private void LDDropQuerenOrder(OrderBean aorderBean) {
		aorderBean.setU_numbertoString("0");
		aorderBean.setmOrderUserphone("");
		
		aorderBean.setmOrderState(0);

		mOrderBtn.setText("接单");
		mOrderBtn.setEnabled(true);
		mShareorder.setVisibility(View.VISIBLE);
		if (MainActivity.mIService != null) {
			MainActivity.mIService.requestData(Protocol.LDDropOrder,aorderBean);
		}

		Message msg = new Message();
		msg.what = 1;
		if(aorderBean.getmOrderContent().contains("【招工】")){
			RecruitOrders.handler.sendMessage(msg);
		}else if(mflag==1){
			Messages.handler.sendMessage(msg);
		}else{
			SubscribeOrders.handler.sendMessage(msg);
		}
	}

/**
 * Creates an ImageView with the wo_lv background and stores it in iv.
 */
private void initResource() {
	iv = new ImageView(mContext);
	iv.setBackgroundResource(R.drawable.wo_lv);
}

}
