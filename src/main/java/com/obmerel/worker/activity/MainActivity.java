/*
 * Runs the app's main screen: a ViewPager of seven pages kept in step with a bottom RadioGroup,
 * plus a loop that tracks location and drives the link to ClientService. Tencent location
 * callbacks and a repeating runnable both feed checkServiceProcess. Each call advances one stage:
 * pull working orders, bind the service, reconnect the socket, then send heartbeats and location
 * reports. Update dialogs built in onCreate lead through onClick to downLoadAPK and then
 * updateResult, which installs the APK. Public static fields expose the live instance, its handler
 * and the latest coordinates to other classes.
 */
package com.obmerel.worker.activity;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.BasePager;
import com.obmerel.worker.base.adapter.MainViewAdapter;
import com.obmerel.worker.base.impl.Find;
import com.obmerel.worker.base.impl.Me;
import com.obmerel.worker.base.impl.Messages;
import com.obmerel.worker.base.impl.NearbyAskNews;
import com.obmerel.worker.base.impl.RecruitOrders;
import com.obmerel.worker.base.impl.SubscribeOrders;
import com.obmerel.worker.base.impl.WantOrder;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.receiver.AppRegister;
import com.obmerel.worker.socktest.ClientService;
import com.obmerel.worker.socktest.Protocol;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.ServerHandler;
import com.obmerel.worker.utils.Utils;
import com.tencent.download.Downloader;
import com.tencent.download.core.DownloadResult;
import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.tencent.map.geolocation.TencentLocationRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseActivity implements TencentLocationListener,RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener,View.OnClickListener {
    /**
     * Delay between runs of run3, starting at 1000 ms; checkServiceProcess raises it to 5000 ms
     * once the service reports a verified token, and nothing in this class lowers it again.
     */
    private long maintimedelay = 1000;
    private ViewPager mViewpager;
    private RadioGroup mRadio;
    private View mMeView;
    private View mFindView;
    private View mMessageView;
    private View subscribe;
    private View recruitView;
    private View wantView;
    private View askView;
    
    /**
     * Stays null until onCreate assigns it after initView, so the radio buttons and indicator
     * images it touches are already bound when it handles a message.
     */
    public static MyHandler handler;
    private ImageView wantedCricle;

    /**
     * Each handled code maps to one tab button and its indicator image: the indicator is hidden
     * when that tab is already checked and shown otherwise. Any other what value is ignored.
     */
    public class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 202) {
            	ILog.e("202", "202");
            	if (recruitOrderBtn.isChecked()) {
            		recruitCricle.setVisibility(View.INVISIBLE);
            	} else {
            		recruitCricle.setVisibility(View.VISIBLE);
            	}
            } else if (msg.what == 201) {
            	ILog.e("201", "201");
            	if (subscribeBtn.isChecked()) {
            		subscribeCricle.setVisibility(View.INVISIBLE);
            	} else {
            		subscribeCricle.setVisibility(View.VISIBLE);
            	}
            } else if (msg.what == 302) {
            	ILog.e("201", "302");
            	if (newBtn.isChecked()) {
            		newscenterCricle.setVisibility(View.INVISIBLE);
            	} else {
            		newscenterCricle.setVisibility(View.VISIBLE);
            	}
            }
        }
    }
    
    private List<BasePager> mBasePagers;
    private MainViewAdapter mAdapter;
    private TencentLocationManager locationManager;
    private TencentLocationRequest locationRequest;
    /**
     * Last position that passed the positive-coordinate check in checkServiceProcess.
     */
    public static double lon, lat;
    /**
     * Last nonzero fix; onCreate seeds it from shared preferences, and checkServiceProcess falls
     * back to it whenever a zero pair arrives.
     */
    public static double prelon = 0.0, prelat = 0.0;
    /**
     * ismainlive is true from onCreate until onDestroy; while ismainautostart is true, onCreate
     * skips the GPS and update dialogs.
     */
    public static boolean ismainlive = false, ismainautostart = false;
    public static CustomDialog mCustomDialogMessageQuerenDlg = null;
    private CustomDialog mCustomDialog;
    private CustomDialog mCustomDialog1;
    private CustomDialog mCustomDialog2;
    private View.OnClickListener mDialoglistner2;
    private String mNewApkPath;
    public CustomProgressDialog mProgressDialog;
    private RadioButton newBtn,subscribeBtn,recruitOrderBtn,wantedOrderBtn;
    private ImageView newscenterCricle;
    private ImageView subscribeCricle;
	private Runnable run3;
	private Handler timehandler3;
	private ImageView recruitCricle;
	public static Intent serviceIntent=null;
	public static String  mlocstreet="",mcitystr="";
	/**
	 * Time of the last level-0 re-request; both re-request paths wait 600000 ms (10 minutes)
	 * between re-requests.
	 */
	public static long locationrestime = 0;
	public static MainActivity mactivity;
	private boolean bHadShow;
	/**
	 * Stays -1 until requestLocationUpdates returns 0; after that tryLocationUpdate does nothing.
	 */
	private int mLocationError = -1;
	/**
	 * Ensures only the first nonzero fix seen by this instance is written to preferences.
	 */
	private boolean isLocSaved = false;
	public  Me mMePage;
	private RecruitOrders mRecruitPage;
	private AppRegister mywxReceiver = null;
	/**
	 * Called only on API 28 and above; onDestroy unregisters the receiver only when this has set
	 * it.
	 */
	private void registerReceiver() {
		  mywxReceiver = new AppRegister();
		  IntentFilter intentFilter = new IntentFilter();

		  intentFilter.addAction("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP");
		  registerReceiver(mywxReceiver, intentFilter);
		}
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mactivity =  this;
        ismainlive = true;

        if (android.os.Build.VERSION.SDK_INT>=android.os.Build.VERSION_CODES.P) {
        	registerReceiver();
		}
       

		// The intent is kept static and started here; binding happens later, in
		// checkServiceProcess.
		serviceIntent=  new Intent(MainActivity.this,ClientService.class);
		String lonstr = Utils.getShareStringConfig(FinalNameString.MAP_LON_KEY);
		String latstr =  Utils.getShareStringConfig(FinalNameString.MAP_LAT_KEY);
		// Any exception while reading or parsing the saved coordinates is swallowed, so prelon and
		// prelat keep their earlier values (0.0 on a fresh process).
		try {
			if (lonstr.length() > 0 && latstr.length() > 0) {
				prelon = Double.valueOf(lonstr);
				prelat = Double.valueOf(latstr);
			}
			
		} catch (Exception ex) {

		}
		checkNeedPermission(102, true);

	    startService(serviceIntent);
        locationManager = TencentLocationManager.getInstance(this.getApplicationContext());
        locationRequest= TencentLocationRequest.create();
        // The same request object is reused later with level 0, so these settings hold only until
        // the first re-request.
        locationRequest.setRequestLevel(3);
        locationRequest.setAllowCache(true);
        locationRequest.setInterval(5000);

        tryLocationUpdate();
        setContentView(R.layout.main);

        // Math.random() * 10 truncates to 0..9, so the GPS dialog appears on roughly one launch in
        // ten while GPS is off.
        if (!ismainautostart && Utils.isGpsEnabled()==false) {
			 int randomint = (int) (Math.random() * 10);
			 if (randomint == 5) {
				 mCustomDialog1 = new CustomDialog(MainActivity.this);
				 mCustomDialog1.tag = CustomDialog.DlgTag.TagCustomOpenGPSDlg;
				 mCustomDialog1.setContentOpenGPS("需要您打开GPS定位开关", this, MainActivity.this);	 
			 }
		}
        if (!ismainautostart && Utils.mUpdateMessage != null) {

            // Level 2 passes null where level 1 passes this activity, and cancelling a level-2
            // dialog exits the app in onClick.
            if (Utils.mUpdateMessage.getmLevelint() == 2) {
                mCustomDialog = new CustomDialog(MainActivity.this);
                mCustomDialog.tag = CustomDialog.DlgTag.TagCustomUpdateDlg;
                mCustomDialog.setUpdate(Utils.mUpdateMessage.getmVersion(), Utils.mUpdateMessage.getmMessage(), null, MainActivity.this);
            } else if (Utils.mUpdateMessage.getmLevelint() == 1) {
                // The counter is incremented on every launch, and the dialog shows only when the
                // previous count mod 10 is 0 or 1. For example, counts 0, 1, 10 and 11 show it,
                // while 2 through 9 do not.
                long tipcount = Utils.getShareLong(FinalNameString.USER_UPTIPCOUNT_KEY);
                Utils.putShareLong(FinalNameString.USER_UPTIPCOUNT_KEY, tipcount + 1);
                if (tipcount % 10 < 2) {
                    mCustomDialog = new CustomDialog(MainActivity.this);
                    mCustomDialog.tag = CustomDialog.DlgTag.TagCustomUpdateDlg;
                    mCustomDialog.setUpdate(Utils.mUpdateMessage.getmVersion(), Utils.mUpdateMessage.getmMessage(), MainActivity.this, MainActivity.this);
                }
            }
        }
        // Must come before initView, because initView checks rb_home, and onCheckedChanged can
        // then call mViewpager.setCurrentItem.
        initViewPager();
        initView();
        
        handler = new MyHandler();
        
        timehandler3 = new Handler();
        // Reposts itself with the current maintimedelay, so the period changes as soon as
        // checkServiceProcess updates that field.
        run3 = new Runnable() {
            // 定期尝试定位并检查服务连接
            public void run() {
                tryLocationUpdate();
                checkServiceProcess(0, 0);
                timehandler3.postDelayed(this, maintimedelay);
            }
        };
        timehandler3.postDelayed(run3, 1000);
    }
    /**
     * A nonzero result or an exception leaves mLocationError nonzero, so the next run3 tick
     * retries and shows the toast again.
     */
    private void tryLocationUpdate() {
    	if (mLocationError  == 0) return;
    	try {
    		mLocationError =locationManager.requestLocationUpdates(locationRequest, this);
			if (mLocationError != 0) {
				Utils.showLongToast("定位初始化失败，请检查手机信号");
			}
	
		}  catch (Exception ex) {
			mLocationError = -1;
			Utils.showLongToast("定位初始化失败，请检查手机信号");
		}
    }
    private void initView() {
        newBtn = (RadioButton) findViewById(R.id.rb_newscenter);
        subscribeBtn = (RadioButton) findViewById(R.id.rb_subscribe_orders);

        mMeView = findViewById(R.id.activity_main_me_line);
        mMeView.setVisibility(View.VISIBLE);

        mMessageView = findViewById(R.id.activity_main_message_line);
        recruitView = findViewById(R.id.activity_main_recruit_line);
        wantView = findViewById(R.id.activity_main_want_line);
        askView = findViewById(R.id.activity_main_ask_line);
        mMessageView.setVisibility(View.INVISIBLE);
        

        mFindView = findViewById(R.id.activity_main_find_line);
        mFindView.setVisibility(View.INVISIBLE);
        
        subscribe = findViewById(R.id.activity_main_subscribe_line);
        subscribe.setVisibility(View.INVISIBLE);

        mRadio = (RadioGroup) findViewById(R.id.activity_main_radio);
        mRadio.setOnCheckedChangeListener(this);
		// Checked after all underline views are found, since the rb_home branch of
		// onCheckedChanged sets their visibility; the indicator images are not needed by that
		// branch.
		mRadio.check(R.id.rb_home);
		newscenterCricle = (ImageView)findViewById(R.id.rb_newscenter_cricle);
		subscribeCricle = (ImageView)findViewById(R.id.rb_subscribe_orders_cricle);	
		
		recruitOrderBtn = (RadioButton) findViewById(R.id.rb_recruit_order);
		recruitCricle = (ImageView)findViewById(R.id.rb_recruit_orders_cricle);	  
		
		wantedOrderBtn = (RadioButton) findViewById(R.id.rb_wanted_order);

		wantedCricle = (ImageView)findViewById(R.id.rb_wanted_orders_cricle);	
    }

    /**
     * Final page indexes are 0 Me, 1 Messages, 2 SubscribeOrders, 3 WantOrder, 4 Find, 5
     * NearbyAskNews and 6 RecruitOrders. RecruitOrders is created early but added last, which
     * matches setCurrentItem(6). Only the first three pages get initData here; the rest wait for
     * onPageSelected.
     */
    private void initViewPager() {
        mBasePagers = new ArrayList<BasePager>();
        mMePage=new Me(this);
        mBasePagers.add(mMePage);
        mBasePagers.add(new Messages(this));
        mBasePagers.add(new SubscribeOrders(this));
        mRecruitPage = new RecruitOrders(this);
        mBasePagers.add(new WantOrder(this));
        mBasePagers.add(new Find(this));
        mBasePagers.add(new NearbyAskNews(this));
        mBasePagers.add(mRecruitPage);
        mBasePagers.get(0).initData();
        mBasePagers.get(1).initData();
        mBasePagers.get(2).initData();

        mViewpager = (ViewPager) findViewById(R.id.activity_main_view_pager);
        mAdapter = new MainViewAdapter(this, mBasePagers);
        mViewpager.setAdapter(mAdapter);
        mViewpager.setOnPageChangeListener(this);
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each branch selects a page index and shows only that tab's underline view. Tabs with an
        // indicator also hide it, because selecting the tab clears it.
        if (checkedId == R.id.rb_home) {
            mViewpager.setCurrentItem(0, true);
            mMeView.setVisibility(View.VISIBLE);
            mMessageView.setVisibility(View.INVISIBLE);
            mFindView.setVisibility(View.INVISIBLE);
            subscribe.setVisibility(View.INVISIBLE);
            recruitView.setVisibility(View.GONE);
            wantView.setVisibility(View.INVISIBLE);
            askView.setVisibility(View.GONE);
        } else if (checkedId == R.id.rb_newscenter) {
        	ILog.e("实时订单", "1");
            mViewpager.setCurrentItem(1, true);
            mMeView.setVisibility(View.INVISIBLE);
            mMessageView.setVisibility(View.VISIBLE);
            mFindView.setVisibility(View.INVISIBLE);
            subscribe.setVisibility(View.INVISIBLE);
            newscenterCricle.setVisibility(View.INVISIBLE);
            recruitView.setVisibility(View.GONE);
            wantView.setVisibility(View.INVISIBLE);
            askView.setVisibility(View.GONE);
            // A pending order id makes one toast when the order is found in Messages' list; the id
            // is reset to 0 either way, so the toast never repeats.
            if (Messages.needtipaddshiorderid > 0) {
              OrderBean oldfoundbean =   OrderBean.getByOrderId(Messages.getmOrders(), Messages.needtipaddshiorderid);
       	      if (oldfoundbean!=null) {
	        	   Utils.showLongToast("["+oldfoundbean.getmOrderContent()+"]"+"用户加价10元");
	           }
			 Messages.needtipaddshiorderid = 0;
        	    
           }

        } else if (checkedId == R.id.rb_smartservice) {
            // rb_smartservice selects index 4, which is the Find page.
            mViewpager.setCurrentItem(4, true);
            mMeView.setVisibility(View.INVISIBLE);
            newscenterCricle.setVisibility(View.INVISIBLE);
            mMessageView.setVisibility(View.INVISIBLE);
            mFindView.setVisibility(View.VISIBLE);
            subscribe.setVisibility(View.INVISIBLE);
            recruitView.setVisibility(View.GONE);
            wantView.setVisibility(View.INVISIBLE);
            askView.setVisibility(View.GONE);
        }else if (checkedId == R.id.rb_subscribe_orders) {
        	ILog.e("预约订单", "2");
            mViewpager.setCurrentItem(2, true);
            mMeView.setVisibility(View.INVISIBLE);
            mMessageView.setVisibility(View.INVISIBLE);
            mFindView.setVisibility(View.INVISIBLE);
            subscribe.setVisibility(View.VISIBLE);
            subscribeCricle.setVisibility(View.INVISIBLE);
            recruitView.setVisibility(View.GONE);
            wantView.setVisibility(View.INVISIBLE);
            askView.setVisibility(View.GONE);
            // Same one-shot toast as the Messages branch, using SubscribeOrders' list and pending
            // id.
            if (SubscribeOrders.needtipaddshiorderid > 0) {
            	 OrderBean oldfoundbean =   OrderBean.getByOrderId(SubscribeOrders.getmOrders(), SubscribeOrders.needtipaddshiorderid);
    	      if (oldfoundbean!=null) {
	        	   Utils.showLongToast("["+oldfoundbean.getmOrderContent()+"]"+"用户加价10元");
	           }
	          SubscribeOrders.needtipaddshiorderid = 0;
			}
            
        } else if (checkedId == R.id.rb_recruit_order) {
            // Index 6 is RecruitOrders, added last in initViewPager.
            mViewpager.setCurrentItem(6, true);
            recruitView.setVisibility(View.VISIBLE);
            recruitCricle.setVisibility(View.INVISIBLE);
            wantView.setVisibility(View.INVISIBLE);
            askView.setVisibility(View.GONE);
            
            mMeView.setVisibility(View.INVISIBLE);
            mMessageView.setVisibility(View.INVISIBLE);
            mFindView.setVisibility(View.INVISIBLE);
            mMeView.setVisibility(View.INVISIBLE);
            subscribe.setVisibility(View.INVISIBLE);
            // Same one-shot toast, using RecruitOrders' list and pending id.
            if (RecruitOrders.needtipaddshiorderid > 0) {
            	 OrderBean oldfoundbean =   OrderBean.getByOrderId(RecruitOrders.getmOrders(), RecruitOrders.needtipaddshiorderid);
    	      if (oldfoundbean!=null) {
	        	   Utils.showLongToast("["+oldfoundbean.getmOrderContent()+"]"+"用户加价10元");
	           }
	          RecruitOrders.needtipaddshiorderid = 0;
		   }
      
        } else if (checkedId == R.id.rb_wanted_order) {
        	// Index 3 is WantOrder.
        	mViewpager.setCurrentItem(3, true);
        	 recruitView.setVisibility(View.GONE);
        	 wantView.setVisibility(View.VISIBLE);
        	 askView.setVisibility(View.GONE);
        	 
            mMeView.setVisibility(View.INVISIBLE);
            mMessageView.setVisibility(View.INVISIBLE);
            mFindView.setVisibility(View.INVISIBLE);
            mMeView.setVisibility(View.INVISIBLE);
            subscribe.setVisibility(View.INVISIBLE);
            
        } else if (checkedId == R.id.rb_ask) {
        	// Index 5 is NearbyAskNews.
        	mViewpager.setCurrentItem(5, true);
        	askView.setVisibility(View.VISIBLE);
            recruitView.setVisibility(View.GONE);
            wantView.setVisibility(View.INVISIBLE);
            
            mMeView.setVisibility(View.INVISIBLE);
            mMessageView.setVisibility(View.INVISIBLE);
            mFindView.setVisibility(View.INVISIBLE);
            mMeView.setVisibility(View.INVISIBLE);
            subscribe.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPageScrollStateChanged(int arg0) {

    }

    @Override
    public void onPageScrolled(int arg0, float arg1, int arg2) {

    }

    /**
     * Every selection except page 0 calls initData again, so pages 1 and 2 are reloaded even
     * though initViewPager already loaded them. This method does not update the radio group or the
     * underline views.
     */
    @Override
    public void onPageSelected(int position) {
    	 if (position != 0) {
    		 mBasePagers.get(position).initData();
		}
       
    }

    @Override
    protected void onDestroy() {
        // Stops the loop first so no tick calls checkServiceProcess while the service is being
        // unbound.
        timehandler3.removeCallbacks(run3);
        if (isBound) {
            unbindService(mServiceConn);
            isBound = false;
        }
        locationManager.removeUpdates(this);
        ismainlive = false;
        ismainautostart = false;
        if (mywxReceiver!=null) {
			unregisterReceiver(mywxReceiver);
		}
     
        super.onDestroy();
    }

    /**
     * The callbacks do not touch the UI; they store results and post APK_PROESS or APK_RES to
     * mHandler instead.
     */
    public void downLoadAPK(String url) {
        mDownloader.download(url, new Downloader.DownloadListener() {
            @Override
            public void onDownloadSucceed(String key, DownloadResult result) {
                mNewApkPath = result.getPath();
                mHandler.sendEmptyMessage(ServerHandler.APK_RES);
            }

            @Override
            public void onDownloadProgress(String key, long totaldownLoaded, float totalSize) {
                // totalSize is used as a fraction: 0.35 gives 35, which is a multiple of 5 and
                // posts; 0.37 gives 37 and does not. A percentage can post more than once if
                // several callbacks land on it.
                int per = (int) (totalSize * 100);
                if (per % 5 == 0) {
                    mProgressDialog.mProgress = (int) (totalSize * 100);
                    mHandler.sendEmptyMessage(ServerHandler.APK_PROESS);
                }
            }

            @Override
            public void onDownloadFailed(String key, DownloadResult result) {
                // A null path makes updateResult show the failure toast. A cancel clears the path
                // but posts nothing.
                mNewApkPath = null;
                mHandler.sendEmptyMessage(ServerHandler.APK_RES);
            }


            @Override
            public void onDownloadCanceled(String key) {
                mNewApkPath = null;
            }

        });
    }

    public void updateProess() {
        mProgressDialog.setProgress();
    }

    /**
     * Dismisses the progress dialog, then decides success only by whether mNewApkPath is empty.
     */
    public void updateResult() {
        if (mProgressDialog != null)
            mProgressDialog.dismiss();

        if (Utils.isEmpty(mNewApkPath)) {
            Utils.showToast("下载失败");
        } else {
            Utils.showToast("下载成功，正在安装");
            checkNeedPermission(104, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                	Uri uridata = Uri.fromFile(new File(mNewApkPath));
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
                        uridata = FileProvider.getUriForFile(getApplicationContext(), "com.obmerel.worker.fileprovider", new File(mNewApkPath));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//增加写入的read和write的操作权限
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    }
                    intent.setDataAndType(uridata,"application/vnd.android.package-archive");
                    startActivity(intent);
                }
            });
        }
    }
    /**
     * Handles the buttons of both dialogs. The update dialog (mCustomDialog) is checked first,
     * then the GPS dialogs (mCustomDialog1).
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.custom_dialog_cancel:

                if (mCustomDialog != null && mCustomDialog.mBuilder.isShowing()) {
                    mCustomDialog.mBuilder.dismiss();
                    // Cancelling an optional (level 1) update only dismisses it; cancelling a
                    // level 2 update ends the application and the process.
                    if (mCustomDialog.tag == CustomDialog.DlgTag.TagCustomUpdateDlg && Utils.mUpdateMessage.getmLevelint() == 1) {

                    } else if (mCustomDialog.tag == CustomDialog.DlgTag.TagCustomUpdateDlg && Utils.mUpdateMessage.getmLevelint() == 2) {
                       mApplication.exit();
                       System.exit(0);
                    }
                } else if (mCustomDialog1 != null && mCustomDialog1.mBuilder.isShowing()) {
                    mCustomDialog1.mBuilder.dismiss();
                }
                break;

            case R.id.custom_dialog_ensure:
                if (mCustomDialog != null && mCustomDialog.mBuilder.isShowing()) {
                    mCustomDialog.mBuilder.dismiss();
                    if (mCustomDialog.tag == CustomDialog.DlgTag.TagCustomUpdateDlg) {
                        // The progress dialog is created once and reused for later downloads.
                        if (mProgressDialog == null) {
                            mProgressDialog = new CustomProgressDialog(this);
                        }
                        mProgressDialog.show("下载新版本");
                        downLoadAPK(Utils.mUpdateMessage.getmApkUrl());
                    }
                } else {
                    if (mCustomDialog1.tag == CustomDialog.DlgTag.TagCustomOpenGPSDlg) {
                        mCustomDialog1.mBuilder.dismiss();
                        intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 0); //此为设置完成后返回到获取界面
                    } else if (mCustomDialog1.tag == CustomDialog.DlgTag.TagCustomOpenGPSLocDlg) {
                        mCustomDialog1.mBuilder.dismiss();
                        intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                        startActivityForResult(intent, 0); //此为设置完成后返回到获取界面
                        // Clearing the flag lets checkServiceProcess show the location tip again
                        // if there is still no usable position.
                        mShowLocationTip = false;
                    }

                }
                break;
        }
    }
    /**
     * Timestamps of the last heartbeat and last location report, both starting at 0, so the first
     * verified tick sends immediately.
     */
    private long reHeatTime;
    protected long rePortLocTime = 0;

    public void wantOrder(){};

    /**
     * Called with (0, 0) from run3 and with real coordinates from onLocationChanged. Each call
     * handles at most one connection stage, in the order of the branches below.
     */
    public void checkServiceProcess(double loclon, double loclat) {
		long curtime = System.currentTimeMillis();
		// Re-registers at level 0 at most once every 600000 ms.
		if ((curtime - locationrestime) > 600000) {
			locationrestime = curtime;
		   locationRequest.setRequestLevel(0);
		   locationManager.requestLocationUpdates(locationRequest, this);
		}
        // A (0, 0) pair means no new fix, so the previous coordinates stand in; any other pair
        // becomes the new fallback.
        if (loclat == 0 && loclon == 0){
            loclat = prelat;
            loclon = prelon;
        } else {
        	prelat = loclat;
            prelon = loclon;
            if (!isLocSaved) {
            	isLocSaved = true;
            	 Utils.putShareStringConfig(FinalNameString.MAP_LON_KEY, "" + loclon);
                 Utils.putShareStringConfig(FinalNameString.MAP_LAT_KEY, "" + loclat);
			}
           
        }

        // Only positive latitude and longitude count as a usable position; anything else goes to
        // the location-tip branch.
        if (loclat > 0 && loclon > 0) {
            lon = loclon;
            lat = loclat;
            if (!Messages.mIsOrdersPull) {//请求服务器的历史订单数据
	        	// getdoingcount allows the working-order request only while it is 0, so repeated
	        	// ticks do not stack requests.
	        	if (Messages.getdoingcount == 0) {
	        		 Messages.getdoingcount++;
	        		 Messages.getWorkingOrder();
				}
			} else if (!isBound && !isBounding && Me.isMeGetOk) {
                // isBounding blocks further bind calls on later ticks; onResume clears it, so a
                // bind that never set isBound can be retried.
                isBounding = true;
                Intent intent = new Intent(MainActivity.this, ClientService.class);
             	 boolean bres = bindService(intent, mServiceConn, Context.BIND_AUTO_CREATE);
             	 ILog.e("bindService", "" + bres);
            } else if (isBound &&  !ClientService.isConnecting &&!ClientService.connected) {
                // Reconnects at most once every 9000 ms while bound but neither connecting nor
                // connected.
                if (curtime - reConnectTime > 9000) {
                    reConnectTime = System.currentTimeMillis();
                    checkServerIpExitApp();
                    if (mIService != null)
                        mIService.connectSock();
                }
            } else if (ClientService.isTokenVerified)  {//可以发送心跳与位置信息啦
            	// Once the token is verified, the loop slows to 5 seconds.
            	maintimedelay = 5 *1000;
                // A location report every 90 s takes priority; a heartbeat every 30 s is sent only
                // on ticks without a report. With both timestamps at 0, the first tick reports and
                // the next tick, 5 s later, sends a heartbeat.
                if (curtime - rePortLocTime > 90000) {
                    rePortLocTime = System.currentTimeMillis();
                    OrderBean orderb =  OrderBean.isHaveDoingOrder(Messages.getmOrders());
                    if (mIService != null) {
                    	mIService.requestData(Protocol.WorkerReportLoc,orderb);
                    }
                } else if (curtime - reHeatTime > 30000) {
                    reHeatTime = System.currentTimeMillis();
                    if (mIService != null)
                        mIService.heartbeat();
                }
            }
        } else {
            // The tip dialog appears once and reappears only after the user presses ensure on it.
            if (!mShowLocationTip) {
                mShowLocationTip = true;
                mCustomDialog1 = new CustomDialog(MainActivity.this);
                mCustomDialog1.tag = CustomDialog.DlgTag.TagCustomOpenGPSLocDlg;
                mCustomDialog1.setContentOpenGPS("需要位置信息才可以推送附近订单,否则服务器无法正常推送订单", this, MainActivity.this);
            }
        }

    }

    private boolean mShowLocationTip;

    /**
     * The error and reason arguments are not checked; the fix's coordinates are always passed on
     * to checkServiceProcess.
     */
    @Override
    public void onLocationChanged(TencentLocation location, int error, String reason) {
    	ILog.d("location", "" + location.getLatitude()+"-----"+location.getLongitude());
    	double loclat =0,loclon = 0;
    	String  citystr;
    	String  locstreet;
    	        loclat = location.getLatitude();
    	        loclon = location.getLongitude();
    	         citystr = location.getCity();
    	         locstreet = location.getStreet();
    	        // Street and city are stored only when non-empty, so a fix without them keeps the
    	        // earlier text.
    	        if (locstreet != null && locstreet.length()>0) {
    	        	mlocstreet = locstreet;
    			}
    	        if (citystr != null && citystr.length()>0) {
    	        	
    	        	mcitystr = citystr;
		            // With a city and a positive longitude, the 10-minute throttle applies. With a
		            // city and a longitude of 0 or less, level 0 is requested again on every
		            // callback.
		            if (loclon > 0) {
		            	long curtime = System.currentTimeMillis();
		           		if ((curtime - locationrestime) > 600000) {
		           			locationrestime = curtime;
		           			locationRequest.setRequestLevel(0);
		           			locationManager.requestLocationUpdates(locationRequest, this);
		           		}
					} else {
			            locationRequest.setRequestLevel(0);
						locationManager.requestLocationUpdates(locationRequest, this);
					}
			}

    	     checkServiceProcess(loclon, loclat);
    
    }
  
    @Override
    public void onStatusUpdate(String name, int status, String desc) {
    	// The wifi status branch is empty, so status updates have no effect.
    	if (name.contentEquals("wifi")) {
    		
		}
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (mMePage!=null) {
            mMePage.hideMeLy();
		}
        // Clears a bind still marked as in progress so the next tick can try binding again if
        // isBound is false.
        if (isBounding) {
            isBounding = false;
        }
        // When the update dialog is still showing on return, the ServerHandler singleton is
        // fetched with this activity.
        if (mCustomDialog != null && mCustomDialog.mBuilder.isShowing()) {
            ServerHandler.getInstance(MainActivity.this);
        }
    }
}
