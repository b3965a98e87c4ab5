/*
 * Shared base for the app's screens: on creation each one checks that a server host is configured,
 * fills static singletons (application, executor, HTTP client, service connection, image loader),
 * and registers itself with the application's activity list. The static flags isBound and
 * isBounding, with reConnectTime, coordinate one binding to the socket service across all screens;
 * in the shown code they are written only by reConnectService and MyServiceConnection. Permission
 * checks use type codes 101 to 105, and the result callbacks match on the same codes. Back-key
 * handling and the review-state dialogs read stored check results to decide whether to exit, warn
 * the user, or send the app to the home screen.
 */
package com.obmerel.worker.base;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.v4.app.FragmentActivity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.base.impl.Me;
import com.obmerel.worker.base.impl.Messages;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.http.HttpUtil;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.imageloader.ImageLoadApplication;
import com.obmerel.worker.socktest.ClientService;
import com.obmerel.worker.socktest.IService;
import com.obmerel.worker.start.ExaminingActivity;
import com.obmerel.worker.start.GuideActivity;
import com.obmerel.worker.start.LoginActivity;
import com.obmerel.worker.start.ProfilesActivity;
import com.obmerel.worker.start.WelcomeActivity;
import com.obmerel.worker.utils.ConnectionChangeReceiver;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.ServerHandler;
import com.obmerel.worker.utils.ThreadFactoryUtil;
import com.obmerel.worker.utils.Utils;
import com.tencent.download.Downloader;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.concurrent.Executor;

import org.json.JSONArray;
import org.json.JSONException;

import com.nostra13.universalimageloader.core.ImageLoader;

public class BaseActivity extends FragmentActivity {

    /**
     * Per-instance handler taken from ServerHandler.getInstance(this) at the end of onCreate;
     * getSign's callback posts DOWNLOAD_SIGN to it.
     */
    public ServerHandler mHandler;

    protected long mExitTime;

    /**
     * Set from getApplication() by the first screen created; being static, every later screen
     * reuses that instance.
     */
    public static BaseApplication mApplication;

    public static boolean mneedCheckNotification=true;

    public static ImageLoader mImageLoader;


    //http请求工具
    public static HttpUtil mHttpUtil;



    /**
     * Created only in initNet; reConnectService passes it to bindService, so initNet must have run
     * before any bind.
     */
    protected static MyServiceConnection mServiceConn;//连接activity的Service;
    /**
     * Assigned in onServiceConnected and cleared in onServiceDisconnected; reConnectService calls
     * connectSock on it only while isBound is true.
     */
    public static IService mIService;//activity 与ClientService连接会用到,
    /**
     * True from onServiceConnected until onServiceDisconnected.
     */
    public static boolean isBound = false;
    /**
     * True from the bindService call until the connection callback arrives; while set,
     * reConnectService neither binds again nor reconnects.
     */
    public static boolean isBounding = false;
    /**
     * Wall-clock milliseconds of the last connectSock issued from onServiceConnected; starts at 0,
     * so the first connection always passes the 9 s throttle.
     */
    public static long reConnectTime = 0;

    /**
     * Recomputed in onStart and onStop from isAppOnForeground.
     */
    public static boolean mIsBackground = false;//是否在后台
    /**
     * Obtained once from ThreadFactoryUtil by the first onCreate and shared by all screens.
     */
    protected static Executor mThreadFactory;
    protected static boolean isUserVerify = false;
    protected ConnectionChangeReceiver changeReceiver;




    public Downloader mDownloader;
    protected JSONArray mClassResult;


    /**
     * Connection callback given to bindService; it keeps the static binding flags and mIService in
     * step with the service's state.
     */
    public class MyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            isBound = false;
            isBounding = false;
            // Closes the socket while the old service reference is still held, before that
            // reference is dropped.
            if (null != mIService) {
                mIService.closeSocket();
            }
            mIService = null;
        }


        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {

            // mIService is stored before isBound turns true, so any code that sees isBound as true
            // also has a service to call.
            isBounding = false;
            mIService = (IService) service;
            isBound = true;
            ILog.d("onServiceConnected", "-------");

            //确保同一时间，只连接服务器一次
            long curtime = System.currentTimeMillis();
            // Example: if the last connect was at 10000 ms and a rebind arrives at 15000 ms, the
            // difference is 5000, which is not above 9000, so connectSock is skipped and the
            // timestamp is left unchanged.
            if ((curtime - reConnectTime) > 9000L) {
                reConnectTime = System.currentTimeMillis();
                mIService.connectSock();
            }
        }
    }


    //Return to exit this software dialog1
    public CustomDialog mCustomDialog10;
    /**
     * Click listener shared by every dialog built into mCustomDialog10; onKeyDown and both
     * showCheckState methods replace it, so only the most recently built dialog's handling
     * remains.
     */
    public View.OnClickListener mDialoglistner10;



    /**
     * Keeps a second location request from being issued while one is pending;
     * onRequestPermissionsResult clears it for code 102.
     */
    private boolean hadrequest102=false;

    /**
     * Order matters: the host check comes first and can end the process; then the shared statics
     * are filled; network setup runs only while "wagreeprivacy" reads false; registration and the
     * handler come last.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ILog.d(this.toString(), "onCreate");

        // WelcomeActivity skips the host check; every other screen runs checkServerIpExitApp.
        if(!(this instanceof WelcomeActivity)){
            checkServerIpExitApp();//需要在此有错直接退出app
        }


        if (mApplication == null)
            mApplication = (BaseApplication) getApplication();

        if (mThreadFactory == null)
            mThreadFactory = ThreadFactoryUtil.getExecutorService();

        // When the "wagreeprivacy" config flag is true, this call is skipped, and initNet (public)
        // has to be run separately before mHttpUtil or mServiceConn is used.
        if(!Utils.getConfigBoolean("wagreeprivacy")){
            initNet();
        }



        mApplication.addActivity(this);//用来关闭所有Activity
        mHandler = ServerHandler.getInstance(this);
    }


    /**
     * Each object is created only when it is null, so repeated calls from several screens are
     * cheap. mDownloader is an instance field, so every screen that runs this builds its own
     * Downloader, while the other three are static and are created once.
     */
    public void initNet(){


        if (mHttpUtil == null)
            mHttpUtil = HttpUtil.getInstance();

        if (null == mServiceConn) {
            mServiceConn = new MyServiceConnection();
        }

        if(mDownloader==null){
            mDownloader = new Downloader(BaseActivity.this, FinalNameString.QQ_DOWNLOADER,FinalNameString.QQ_APP_ID);
        }
        if (mImageLoader == null) {
            // The image loader is built from the application rather than from this activity.
            mImageLoader = new ImageLoadApplication(mApplication).getImageLoader();

        }
    }



    /**
     * Binds the service only when not bound, not already binding, and the user profile is loaded.
     * When already bound but the socket is neither connected nor connecting, it only reconnects
     * the socket.
     */
    public void reConnectService() {
        /**
         * 保证 已经登录成功去连接服务;
         */

        if (!isBound && !isBounding
                && Me.isMeGetOk) {
            // Set before bindService so a second call arriving before onServiceConnected does not
            // bind twice.
            isBounding=true;
            // BIND_AUTO_CREATE creates ClientService if it is not running; the binder arrives
            // later in onServiceConnected, which clears isBounding.
            boolean bres= bindService(MainActivity.serviceIntent, mServiceConn, Context.BIND_AUTO_CREATE);
            ILog.e("bindService", "" + bres);
        } else {

            // Reconnects only when bound and the socket is neither connected nor mid-connect, so
            // attempts never run in parallel. While isBounding is true, both branches do nothing.
            if(isBound && !ClientService.connected
                    && ClientService.isConnecting==false)
                mIService.connectSock();
        }
    }



    /**
     * Returns true only when the socket is connected and Messages.mIsOrdersPull is set. Otherwise
     * it starts a reconnect, shows a toast, and returns false so the caller can abandon the
     * action.
     */
    public boolean checkCommSrv(){
        boolean ret=false;
        if(!ClientService.connected || !Messages.mIsOrdersPull) {
            reConnectService();
            Utils.showLongToast("正在连接服务器");
        } else {
            ret = true;
        }
        return ret;
    }

    /**
     * Returns true when a running process whose name equals this package has
     * IMPORTANCE_FOREGROUND; a null process list gives false.
     */
    public boolean isAppOnForeground() {
        // Returns a list of application processes that are running on the
        // device

        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();

        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;

        for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
            // The name of the process that this object is associated with.
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }


    /**
     * Same check with no callback to run.
     */
    public boolean checkNeedPermission(int typeflag,boolean needrequest){

        return checkNeedPermission(typeflag, needrequest,null);
    }



    /**
     * Stored by checkNeedPermission and run directly when no prompt is needed (before Android 6.0,
     * and type 104), or from onActivityResult after the 1896 settings screen returns RESULT_OK.
     */
    private View.OnClickListener  mPermissionOkListener;

    /**
     * Codes: 101 storage, 102 location, 103 calls, 104 installing unknown apps, 105 camera; any
     * other code returns true. It returns false only when a permission is missing and needrequest
     * is false, or when type 104 opens the settings screen. When needrequest is true it starts a
     * request and returns true at once, so true does not mean granted. On Android 6.0 and later,
     * the listener runs only in the 104 branch.
     */
    @SuppressLint("NewApi")
    public boolean checkNeedPermission(int typeflag, boolean needrequest ,View.OnClickListener oklistener) {

        mPermissionOkListener=oklistener;
        boolean bRet=true;

        // Before Android 6.0 these permissions are granted at install, so the callback runs at
        // once and true is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            if(mPermissionOkListener!=null){
                mPermissionOkListener.onClick(null);
            }

            return bRet;
        }

        if(typeflag==101){

            // If either storage permission is missing, both are requested together.
            if (checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED){

                if(needrequest) {
                    requestPermissions(
                            new String[]{
                                    android.Manifest.permission.READ_EXTERNAL_STORAGE,
                                    android.Manifest.permission.WRITE_EXTERNAL_STORAGE
                            }, 101);
                }else{
                    bRet=false;
                }

            }

        }else if(typeflag==102){

            if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {


                if(needrequest) {


                    // Only one location request is outstanding at a time; further calls return
                    // true without prompting.
                    if(!hadrequest102){
                        hadrequest102=true;
                        requestPermissions(
                                new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                                        Manifest.permission.ACCESS_COARSE_LOCATION},
                                102);
                    }

                }else{
                    bRet=false;
                }

            }

        }else if(typeflag==103){

            if (checkSelfPermission(Manifest.permission.CALL_PHONE) != PackageManager.PERMISSION_GRANTED  ) {


                if(needrequest) {
                    requestPermissions(
                            new String[]{Manifest.permission.CALL_PHONE},
                            103);

                }else{
                    bRet=false;
                }

            }

        }
        else if(typeflag==104){//安装未知源

            // API 26 (Android 8.0) introduced the per-app setting for installing unknown apps,
            // queried by canRequestPackageInstalls.
            if (Build.VERSION.SDK_INT >= 26) {
                if (getPackageManager().canRequestPackageInstalls()) {
                    if(mPermissionOkListener!=null){
                        mPermissionOkListener.onClick(null);
                    }
                } else {
                    //请求安装未知应用来源的权限
                    Uri packageURI = Uri.parse("package:" + getPackageName());
                    Intent intent = new Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI);
                    // Request code 1896 is the one onActivityResult matches to run the stored
                    // listener.
                    startActivityForResult(intent, 1896);
                    bRet=false;
                }
            }
            else{//小于 android8.0 有没有以前方式去请求呀
                // Below API 26 there is no per-app check here, so the callback runs at once.
                if(mPermissionOkListener!=null){
                    mPermissionOkListener.onClick(null);
                }

            }

        }
        else if(typeflag==105){

            if (checkSelfPermission(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED ) {

                if(needrequest) {
                    requestPermissions(
                            new String[]{Manifest.permission.CAMERA},
                            105);

                }else{
                    bRet=false;
                }

            }

        }

        return bRet;
    }


    /**************************************************************************/

    /**
     * 安装未知应用来源的权限设置返回
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only RESULT_OK from request 1896 runs the stored listener; a cancelled settings screen
        // leaves it uncalled.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 1896:
                    if(mPermissionOkListener!=null){
                        mPermissionOkListener.onClick(null);
                    }
                    break;
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }


    @SuppressLint("NewApi")
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Each case reads only grantResults[0], so for 101 and 102, which ask for two permissions,
        // the toast reflects the first permission requested (READ_EXTERNAL_STORAGE or
        // ACCESS_FINE_LOCATION).
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 101:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.showLongToast("您已允许存储权限");
                } else {
                    Utils.showLongToast("您禁止了存储权限，无法使用保存功能");
                }
                break;
            case 102:
                // Cleared on any outcome, so a later checkNeedPermission(102, true) can prompt
                // again.
                hadrequest102=false;
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.showLongToast("您已允许定位权限");
                } else {
                    Utils.showLongToast("没有定位权限，无法正常使用");
                }
                break;

            case 103:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.showLongToast("您已允许打电话权限");
                } else {
                    Utils.showLongToast("您禁止了打电话权限，无法拨打电话");
                }
                break;


            case 105:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    Utils.showLongToast("您已允许摄像头权限");
                } else {
                    Utils.showLongToast("您禁止了摄像头权限，无法使用拍照功能");
                }

                break;
            default:
                break;

        }
    }

    /**************************************************************************/


    public void getSign() {
        // Stores the returned "sign" in ConstantUtils.SIGN. onFinish posts DOWNLOAD_SIGN to mHandler
        // after either outcome.
        mHttpUtil.get(ConstantUtils.getImageSign(),
                null, new StringHttpResListener() {


                    @Override
                    public void onStart() {
                    }

                    @Override
                    public void onFinish() {
                        mHandler.sendEmptyMessage(ServerHandler.DOWNLOAD_SIGN);
                    }

                    @Override
                    public void onFailure(int statusCode, String content, Throwable error) {
                        Utils.showToast("网络异常，请稍后再试");

                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        ILog.d("getSign-onSuccess", content);
                        try {
                            org.json.JSONObject obj = new org.json.JSONObject(
                                    content);
                            // A response without "sign" throws JSONException and shows the same
                            // toast as a network failure; onFinish still posts DOWNLOAD_SIGN.
                            ConstantUtils.SIGN = obj.getString("sign");
                        } catch (JSONException e) {
                            Utils.showToast("网络异常，请稍后再试");
                            e.printStackTrace();
                        }
                    }
                });

    }

    /************************************************************************/

    protected void setCusTitle(int resId) {
        // The current layout must contain base_title_txt; otherwise findViewById returns null and
        // setText throws.
        TextView base_title = (TextView) findViewById(R.id.base_title_txt);
        base_title.setText(getResources().getString(resId));

    }

    protected void setCusTitle(String title) {
        TextView base_title = (TextView) findViewById(R.id.base_title_txt);
        base_title.setText(title);

    }




    /********************************************************************************/
    protected void toSuicide(){
        // Removes this screen from the application's list before finishing, so a later exit() does
        // not call finish on it.
        mApplication.outActivity(this);
        finish();
    }

    /********************************************************************************/


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back on an entry screen (guide, welcome, login, or examining while ProfilesActivity.flag
        // is 0) ends the process at once. On other screens, an unpassed review shows an
        // exit-confirmation dialog; otherwise the app is sent to the home screen.
        switch (keyCode) {

            case KeyEvent.KEYCODE_BACK:

                if ((this instanceof GuideActivity)
                        || (this instanceof WelcomeActivity)
                        || (this instanceof LoginActivity)
                        || ((this instanceof ExaminingActivity) && ProfilesActivity.flag == 0)
                        ) {

                    // Finishes every registered screen, then ends the process.
                    mApplication.exit();
                    System.exit(0);

                } else {


                    // True when ONCE_CHECK_RES is "2" or "3", or when CHECK_RES is not "1".
                    // Example: CHECK_RES "1" with ONCE_CHECK_RES empty gives false, so the
                    // home-screen branch runs.
                    if(Utils.getShareString(FinalNameString.ONCE_CHECK_RES).equals("2")
                            ||Utils.getShareString(FinalNameString.ONCE_CHECK_RES).equals("3")
                            ||!Utils.getShareString(FinalNameString.CHECK_RES).equals("1")
                            ){
                        mCustomDialog10 = new CustomDialog(BaseActivity.this);
                        mDialoglistner10 = new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                switch (v.getId()) {
                                    case R.id.custom_dialog_cancel://取消按钮
                                        mCustomDialog10.mBuilder.dismiss();
                                        break;
                                    case R.id.custom_dialog_ensure://确认
                                        mCustomDialog10.mBuilder.dismiss();
                                        mApplication.exit();
                                        System.exit(0);
                                        break;
                                    default:
                                        break;
                                }

                            }
                        };


                        // The message is chosen in this order: unverified identity, then under
                        // review, then failed. Example: CHECK_RES empty with ONCE_CHECK_RES "3"
                        // shows the unverified message, not the failed one.
                        if(!Utils.getShareString(FinalNameString.CHECK_RES ).equals("1")) {

                            mCustomDialog10.setContentOkExit( "身份未验证，不能接单，是否退出程序",mDialoglistner10, mDialoglistner10);

                        }else if(Utils.getShareString(FinalNameString.ONCE_CHECK_RES).equals("2")) {
                            mCustomDialog10.setContentOkExit("资料审核中，不能接单，是否退出程序",
                                    mDialoglistner10, mDialoglistner10);
                        }
                        else{//3


                            mCustomDialog10.setContentOkExit("资料审核失败，不能接单，是否退出程序", mDialoglistner10,
                                    mDialoglistner10);

                        }


                    }
                    else{

                        // Launching the HOME intent only moves the task to the background; no
                        // activity is finished.
                        Intent back = new Intent(Intent.ACTION_MAIN);
                        back.addCategory(Intent.CATEGORY_HOME);
                        back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(back);

                    }

                }

                break;
            default:
                return super.onKeyDown(keyCode, event);
        }
        // Back is reported as consumed, so the default Back handling never runs; other keys go on
        // to the platform.
        return true;
    }

    /**
     * 查看该应用是否安装
     * @param packageName
     * @return
     */
    public boolean isInstallByread(String packageName) {
        // Asks the PackageManager: another app's data directory is not visible to this one.
        try {
            return getPackageManager().getPackageInfo(packageName, 0) != null;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }


    /********************************************************************************/
    @Override
    protected void onStart() {
        // Runs after every screen start; mneedCheckNotification is set to true each time.
        ILog.d(this.toString(), "onStart");
        super.onStart();
        if (!isAppOnForeground()) {// back to background
            ILog.i("dwy", "enter background");
            mIsBackground = true;

        } else {
            ILog.i("dwy", "foreground");
            mIsBackground = false;
        }
        BaseActivity.mneedCheckNotification=true;
    }

    @Override
    protected void onResume() {
        // Portrait is forced on every resume, and the call is skipped when the requested
        // orientation is already portrait.
        ILog.d(this.toString(), "onResume");
        // 设置全局竖屏
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        super.onResume();

    }

    @Override
    protected void onPause() {
        ILog.d(this.toString(), "onPause");
        super.onPause();

    }

    @Override
    protected void onStop() {
        ILog.d(this.toString(), "onStop");
        super.onStop();
        // Runs the same check as onStart, so stopping the last visible screen can set the app as
        // in the background.
        if (!isAppOnForeground()) {// back to background
            ILog.i("dwy", "enter background");
            mIsBackground = true;

        } else {
            ILog.i("dwy", "foreground");
            mIsBackground = false;
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        ILog.d(this.toString(), "onSaveInstanceState");
        super.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        ILog.d(this.toString(), "onDestroy");
        super.onDestroy();
    }

    @Override
    public void finish() {
        ILog.d(this.toString(), "finish");
        super.finish();

    }

    /********************************************************************************/


    public void checkServerIpExitApp(){

        // An empty host ends the process only while "wagreeprivacy" is false; when it is true,
        // execution continues with no host.
        if(ConstantUtils.COMMSRV_HOST.length()==0){

            if( !Utils.getConfigBoolean("wagreeprivacy") ) {
                ILog.e("createSock", "no SERVER_IP_NUMBER");
                Utils.showToast("程序异常");
                System.exit(0);
            }

        }
    }




    /********************************************************************************/

    protected JSONArray getJSONArray(int id) throws IOException, JSONException {

        // 1.获取resources对象,需要上下文
        Resources res = getResources();
        // 2.获取输入流对象
        InputStream inputStream = res.openRawResource(id);
        // 3.创建一个缓冲区
        byte[] buffer = new byte[inputStream.available()];
        // 4.读取字节到缓冲区
        inputStream.read(buffer);
        inputStream.close();
        // 5.转成字符串
        String json = new String(buffer);
        // 6.创建json数组对象
        JSONArray jsonArray = new JSONArray(json);

        // Text that is not a JSON array makes the constructor above throw JSONException, which,
        // like IOException, the caller must handle.
        return jsonArray;

    }
    /***************************************************************************************/


    public boolean showCheckState3DlgError(BaseActivity context) {

        // Only ONCE_CHECK_RES "3" shows the dialog and returns true, so the caller can stop its
        // action; both buttons only dismiss. The dialog uses the passed context and replaces the
        // shared dialog and listener fields.
        if (Utils.getShareString(FinalNameString.ONCE_CHECK_RES).equals("3")) {
            mCustomDialog10 = new CustomDialog(context);
            mDialoglistner10 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.custom_dialog_cancel://取消按钮
                            mCustomDialog10.mBuilder.dismiss();
                            break;

                        case R.id.custom_dialog_ensure://确认
                            mCustomDialog10.mBuilder.dismiss();
                            break;

                        default:
                            break;
                    }
                }
            };


            mCustomDialog10.setContentOk("您的资料审核失败\n请在 “发现->照片工种资料” 中修改", mDialoglistner10,
                    mDialoglistner10);

            return true;
        }else{
            return false;
        }

    }
    /**
     * Returns true for ONCE_CHECK_RES "2" or "3". Confirm calls toSuicide on this activity, not on
     * the context argument; cancel only dismisses.
     */
    public boolean showCheckState2DlgError(BaseActivity context) {
        if (Utils.getShareString(FinalNameString.ONCE_CHECK_RES).equals("2")
                || Utils.getShareString(FinalNameString.ONCE_CHECK_RES).equals("3")) {
            mCustomDialog10 = new CustomDialog(context);
            mDialoglistner10 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.custom_dialog_cancel://取消按钮
                            mCustomDialog10.mBuilder.dismiss();
                            break;

                        case R.id.custom_dialog_ensure://确认
                            BaseActivity.this.toSuicide();
                            break;

                        default:
                            break;
                    }
                }
            };


            if (Utils.getShareString(FinalNameString.ONCE_CHECK_RES).equals("3"))
                mCustomDialog10.setContentOk("您的资料审核失败，不能操作价目表\n请在 “发现->照片工种资料” 中修改", mDialoglistner10,
                        mDialoglistner10);
            else
                mCustomDialog10.setContentOk("您的资料正在审核中，不能操作价目表，请等待审核通过", mDialoglistner10,
                        mDialoglistner10);




            // Not cancelable, so the dialog closes only through a button.
            mCustomDialog10.mBuilder.setCancelable(false);

            return true;
        }else{
            return false;
        }

    }

}
