/*
 * Shows a pager that lists recruitment orders from a static shared list, with a tip line, a
 * refresh button and a button that opens a separate user-side app or offers to install it.
 * initData inflates the layout and binds RecruitOrdersAdapter to mOrders, so code that fills that
 * list only has to post a message to the static handler to redraw. MyHandler turns message codes
 * into list refreshes, toasts, notifications and dialogs, and calls updateTipText, which reads
 * state from MainActivity, ClientService and Messages. initData must run before messages arrive:
 * the handler ignores every message while mAdapter is null, and updateTipText writes to
 * mTipTextView.
 */
package com.obmerel.worker.base.impl;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.BasePager;
import com.obmerel.worker.base.adapter.RecruitOrdersAdapter;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.socktest.ClientService;
import com.obmerel.worker.utils.AppMarketUtils;
import com.obmerel.worker.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 招工显示
 */
public class RecruitOrders extends BasePager implements View.OnClickListener{

	/**
	 * Null until initData runs; MyHandler uses that null as its signal to drop every message.
	 */
	private RecruitOrdersAdapter mAdapter;
	public ListView mListView;
	private TextView receive;
	/**
	 * Static, so the flag is shared by every instance; updateTipText reads it to choose between
	 * the watching and stopped texts.
	 */
	public static boolean receivestate=true;//是否接单
	/**
	 * Zero means no order is waiting for the price-raise toast; message 501 only looks the order
	 * up when this is positive.
	 */
	public static long needtipaddshiorderid=0;
	private TextView mTipTextView;
	private View.OnClickListener mDialoglistner;
	private CustomDialog mCustomDialog;
	private View.OnClickListener mDialoglistner2;
	private CustomDialog mCustomDialog2;
	/**
	 * One static list shared by all instances and handed to each new adapter, so items added
	 * through getmOrders show up after the next notify call.
	 */
	private static ArrayList<OrderBean> mOrders = new ArrayList<OrderBean>();
	public static ArrayList<OrderBean> getmOrders() {
		return mOrders;
	}
	private View.OnClickListener mDialoglistner8;
	private CustomDialog mCustomDialog8;
	private TextView refresh;//刷新
	/**
	 * Reassigned by each constructor, so messages posted here reach the most recently built pager.
	 */
	public static MyHandler handler = null;
	public RecruitOrders(BaseActivity context) {
		super(context);
		// Built inside the constructor, so messages are handled on the thread that builds the
		// pager.
		handler = new MyHandler();
	}



	/**
	 * Handles server events on the thread this handler was created on; what values 1, 2, 100 to
	 * 103, 201, 207, 301, 302, 501 and 502 each pick a UI reaction.
	 */
	public class MyHandler extends Handler{
		
		/**
		 * Kept across 502 messages so the failure dialog is created once and reused, while its
		 * listener is rebuilt on each message.
		 */
		private CustomDialog mCustomDialog1;
		private View.OnClickListener mDialoglistner1;
		@Override
		public void handleMessage(Message msg) {
			// 更新UI
	        if (mAdapter != null) {
		        // Codes 1, 100 to 103, 201, 207 and 502 do not return, so after their branch
		        // control reaches the list invalidation at the end.
		        if (msg.what == 1) {
			        if (mAdapter != null) {
			        	mAdapter.notifyDataSetInvalidated();
			        	updateTipText();
			        }
		        }else if (msg.what == 501) {
			        if (mAdapter != null) {
			        	mAdapter.notifyDataSetInvalidated();
			        	// Only shows a toast when needtipaddshiorderid is positive and the order
			        	// is found in this pager's list; the id is left as is afterwards.
			        	if (needtipaddshiorderid>0){
			        		// A toast appears only when the order is still in this pager's list;
			        		// an id with no match gives no toast.
			        		OrderBean oldfoundbean=OrderBean.getByOrderId(mOrders, needtipaddshiorderid);
			        		if (oldfoundbean!=null){
			        			Utils.showLongToast("["+oldfoundbean.getmOrderContent()+"]用户加价10元");
			        		}
			        	}
			        	return;
			        }
		        	
		        }else if (msg.what == 2) {
		        		mAdapter.notifyDataSetChanged();
		        		
		        		
		        		// The rating prompt is considered only when arg1 is at least 10 and no
		        		// rating dialog exists yet in this pager.
		        		if (msg.arg1>=10&&mCustomDialog8==null){
		        			int hatipcount=0;
		        			try {
			        			// A missing or non-numeric stored value throws and counts as 0.
			        			hatipcount=Integer.valueOf(Utils.getShareString(FinalNameString.hapingtip));
			        		} catch (Exception e) {
			        			hatipcount=0;
			        		}
		        			// Caps the prompt at five increments; for example, a stored "3" is
		        			// rewritten as "4" and reputab runs, while a stored "5" skips both
		        			// steps.
		        			if (hatipcount<5){
		        				Utils.putShareString(FinalNameString.hapingtip, hatipcount+1+"");
			        			reputab();
			        		}
		        			
			        	}	
		        		return;
		        
		        }else if (msg.what == 100){
		        		Utils.showToast("连接服务器失败");
		        }else if (msg.what == 101){
		        		updateTipText();
		        }else if (msg.what == 102){
			        	Utils.showToast("用户申请售后，请及时处理");
			        	updateTipText();
			        	
			    }else if (msg.what == 103){
			        	Utils.showToast("用户确认售后已处理完成");
			        	updateTipText();
			    }else if (msg.what == 201){
			        	Utils.showToast("收到一条老客户预约订单");
			        	updateTipText();
			        	
			    }else if (msg.what == 207){
		        		Utils.showLongToast("上次抢单未结束，请稍后抢单");
	        	}else 	        		
		        if (msg.what == 301) {		        	
		        	mAdapter.notifyDataSetInvalidated();
		        	Utils.showToast("一笔订单支付成功");
		        	Utils.creatNotification("","一笔订单支付成功!");
		        	updateTipText();
	        		
	        		// Same counter logic as code 2, but the threshold on arg1 is 80.
	        		if (msg.arg1>=80&&mCustomDialog8==null){	        			
	        			int hatipcount=0;
	        			try {
	        				hatipcount=Integer.valueOf(Utils.getShareString(FinalNameString.hapingtip));
	        			} catch (Exception e) {
	        				hatipcount=0;
	        			}
	        			if (hatipcount<5){
	        				Utils.putShareString(FinalNameString.hapingtip, hatipcount+1+"");
	        				reputab();
	        			}

	        		}
	        		return;
	        	}else if (msg.what == 302) {
		        	mAdapter.notifyDataSetInvalidated();
		        	Utils.showToast("用户取消了一个订单");
		        	Utils.creatNotification("","用户取消了一个订单!");
		        	updateTipText();
		        	return;
	        		
	        	}else if (msg.what == 502) {
		        	if (mCustomDialog1==null){
			        	mCustomDialog1=new CustomDialog(mContext);
			    	}
			    	// Cancel falls through to default, so both buttons close the dialog and only
			    	// confirm starts the ClientService thread.
			    	mDialoglistner1=new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.custom_dialog_ensure://确认
								mCustomDialog1.mBuilder.dismiss();
								new ClientService.PostThread4().start();
							
								break;
							case R.id.custom_dialog_cancel://取消
								mCustomDialog1.mBuilder.dismiss();
							default:
								break;
							}
							
						}
					};	
			        mCustomDialog1.setContentOk("更新订单失败",mDialoglistner1,mDialoglistner1);
	        		
	        	}	        		
	        	
	        	// Every code that did not return earlier ends here, including codes that only show
	        	// a toast.
	        	mAdapter.notifyDataSetInvalidated();
	        }
		}
	}

	@Override
	public void initData() {
		super.initData();
		// Replaces the base pager content with this layout each time initData runs.
		View view = View.inflate(mContext, R.layout.recruit_orders, null);
		mTipTextView=(TextView)view.findViewById(R.id.subscrbietiptext);
		mListView = (ListView) view.findViewById(R.id.subscribe_orders_list);
		refresh = (TextView) view.findViewById(R.id.subscribe_refresh_orders);
		refresh.setOnClickListener(this);
		receive = (TextView) view.findViewById(R.id.subscribe_receiving_orders);
		receive.setOnClickListener(this);
		// The adapter holds the static list itself, so later changes to mOrders only need
		// notifyDataSetChanged or notifyDataSetInvalidated.
		mAdapter = new RecruitOrdersAdapter(mContext,mOrders);		
        fl_basepager_content.removeAllViews();
        fl_basepager_content.addView(view);
        mListView.setAdapter(mAdapter);
        updateTipText();

		
	}
	
	
	/**
	 * Checks run in a fixed order and the first match wins: location not yet known, then server
	 * token not verified, then after-sales requests while receiving, then an order in progress,
	 * then the receiving state.
	 */
	private void  updateTipText(){
		  // An exact 0.0 latitude means no position has been obtained yet.
		  if (MainActivity.prelat==0.0){
			  mTipTextView.setText("正在定位位置···,请保持定位打开");
			  return;
		  }		
		  if (!ClientService.isTokenVerified){			  
			  // Adds the ClientService socket flags to the connecting text.
			  mTipTextView.setText("正在连接订单服务器···"+ClientService.closesockflag+"-"+ClientService.connected);
			  return;
		  }
		  if (receivestate&&Messages.aftersalescount>0){
			  mTipTextView.setText("有客户申请售后，请及时处理，在\"已结束订单\"查看");
		  }else {
			  // The booked-order reminder is shown even when receivestate is false.
			  OrderBean doing=OrderBean.isHaveDoingOrder(mOrders);
			  if (doing!=null){
				  mTipTextView.setText("请您在预定时间处理预约订单");
			  }else  if (receivestate){
				  mTipTextView.setText("正在监测  招工  消息···");
			  }else {				  
				  mTipTextView.setText("已停止监测招工消息");
			  }
		  }
		  
		
	}
	private void reputab(){
        // The dialog and its listener are built only once per pager; later calls while
        // mCustomDialog8 exists do nothing.
        if (mCustomDialog8==null){
        	mCustomDialog8=new CustomDialog(MainActivity.mactivity);
		    mDialoglistner8=new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switch (v.getId()) {								
					case R.id.custom_dialog_ensure://确认
						mCustomDialog8.mBuilder.dismiss();									
						
						try {							  									  
							// Confirm opens the app's own market details page; a missing market
							// app or other failure is caught and only logged.
							String mAddress = "market://details?id="+"com.obmerel.worker";									  
							Intent marketIntent = new Intent(Intent.ACTION_VIEW);									  
							marketIntent.setData(Uri.parse(mAddress));									  

							MainActivity.mactivity.startActivity(marketIntent);
						} catch (Exception e) {
							e.printStackTrace();
						}
							
						break;
					case R.id.custom_dialog_cancel://取消
						mCustomDialog8.mBuilder.dismiss();
					default:
						break;
					}
					
				}
			};		
			mCustomDialog8.setContentOk("给APP一个好评吧，臣妾跪谢了！",mDialoglistner8,mDialoglistner8);
		}       	
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.subscribe_refresh_orders://刷新订单
			// Refresh only goes ahead when checkCommSrv on the hosting activity returns true.
			if (mContext.checkCommSrv()){
				// Throttles refreshes to one per 10 seconds; a click 4000 ms after the last
				// refresh shows the toast and starts nothing.
				if ((System.currentTimeMillis()-Messages.mrefreshtime)<10*1000){
					Utils.showToast("刷新太频繁，请稍后");
					
				}else{
					// The timestamp is stored before the request, so further clicks are throttled
					// even while the refresh is still running.
					Messages.mrefreshtime=System.currentTimeMillis();
					// The progress dialog is a static field on Messages, created on first use and
					// reused after that.
					if (Messages.mProgressDialog==null){	
						Messages.mProgressDialog=new CustomProgressDialog(mContext);
						
					}
					Messages.mProgressDialog.show("正在刷新订单");
					Messages.getWorkingOrder();

				}
			}
			break;
		case R.id.subscribe_receiving_orders://接单
			PackageManager packageManager = mContext.getPackageManager();
			// Launches the user-side app when it is installed; otherwise the choice of prompt
			// depends on Utils.isHuaWei.
			if (checkPackInfo("com.obmerel.user")){
				Intent intent = packageManager.getLaunchIntentForPackage("com.obmerel.user"); //包名  
				mContext.startActivity(intent);  
			}else{
				if (Utils.isHuaWei()){
					showDownloadUserApkByH5();
				}else{
					showDownloadUserApk();
				}					
			}


			break;
		default:
			break;
		}
		
	}
	
	/**
	 * 检测包信息,包存在返回true
	 * @param packname
	 * @return
	 */
	public boolean checkPackInfo(String packname){  
		// Scans every installed package with a case-insensitive name compare and stops at the
		// first match; with no match the result stays false.
		boolean isinstalled=false;
		        PackageManager manager = mContext.getPackageManager();  
		      
		        // 获取系统中安装的所有软件信息  
		        List<PackageInfo> pkgList = manager.getInstalledPackages(0);  
		      
		         for (int i = 0; i < pkgList.size(); i++) {  
		             PackageInfo pI = pkgList.get(i);  
		                if (pI.packageName.equalsIgnoreCase(packname)){
		                	isinstalled=true;
		                	break;
		                }
		         }
		    return isinstalled;  
	}
	/**
	 * 去下载用户端APP
	 */
	private void showDownloadUserApkByH5() {
		// Each call builds a new dialog and listener and overwrites the fields shared with
		// showDownloadUserApk.
		mCustomDialog2=new CustomDialog(mContext);
		mCustomDialog2.tag=CustomDialog.DlgTag.TagCustomUpdateDlg;
		mDialoglistner2=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.custom_dialog_ensure://确认
					mCustomDialog2.mBuilder.dismiss();							
								
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("https://www.repairapp.example");
					intent.setData(content_url);
					mContext.startActivity(intent);
					
					break;
				case R.id.custom_dialog_cancel://取消
					mCustomDialog2.mBuilder.dismiss();
				default:
					break;
				}
				
			}
		};
			// Confirm opens the web download page in a browser; cancel falls through to default
			// after closing the dialog.
			mCustomDialog2.setDownUserApkH5("请在官网下载【小钉修修APP】发布招工",mDialoglistner2,mDialoglistner2);
        
	}


	private void showDownloadUserApk() {
		mCustomDialog2=new CustomDialog(mContext);
		mCustomDialog2.tag=CustomDialog.DlgTag.TagCustomUpdateDlg;
		mDialoglistner2=new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				switch (v.getId()) {
				case R.id.custom_dialog_ensure://确认
					mCustomDialog2.mBuilder.dismiss();							
								
					// Confirm hands the market lookup to AppMarketUtils instead of opening a web
					// page.
					AppMarketUtils.gotoUserMarket(mContext);
					break;
				case R.id.custom_dialog_cancel://取消
					mCustomDialog2.mBuilder.dismiss();
				default:
					break;
				}
				
			}
		};
			mCustomDialog2.setDownUserApk("请在【小钉修修APP】中发布招工",mDialoglistner2,mDialoglistner2);
        
	}

	
}
