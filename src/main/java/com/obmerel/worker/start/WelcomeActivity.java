/*
 * Runs the splash screen: it holds startup behind a privacy-consent dialog, then posts a token
 * request and uses the reply to fill global server addresses, feature switches and stored account
 * fields before choosing the next screen. initdata starts the request and a repeating "connecting"
 * toast; a successful reply stops that toast through cleartimer, while failures go to failedtry,
 * which waits and retries once the network is back. toChange either forces an APK update
 * (downLoadAPK, then updateResult installs it) or picks the target activity from login and review
 * state, and setTimeWait delays that switch. finish tears down both timers.
 */
package com.obmerel.worker.start;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.activity.WorkerAgreementActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.adapter.FindAdapter;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.bean.UpdateMessage;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Rsa;
import com.obmerel.worker.utils.ServerHandler;
import com.obmerel.worker.utils.Utils;
import com.tencent.download.Downloader;
import com.tencent.download.core.DownloadResult;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WelcomeActivity extends BaseActivity {

    /**
     * Target of the delayed navigation; toChange sets its class and goActivity starts it, so it
     * must be created in initdata before either runs.
     */
    private Intent mIntent;
    private CustomDialog mCustomDialog2;//更新提示
    private String time;
    /**
     * Handler and runnable pair for the network-failure retry loop; both are nulled together by
     * cleartimer so failedtry builds a fresh pair next time.
     */
    private Handler timehandler2;
    private Runnable run2;
    /**
     * Handler and runnable pair for the repeating "connecting to server" toast started by
     * initdata.
     */
    private Handler timehandler3;
    private Runnable run3;
    protected CustomProgressDialog mProgressDialog;
    private CustomDialog mCustomDialog6;//首次提示
    /**
     * Filled from the "userapk" field of the token reply; it stays unchanged if that field is
     * missing.
     */
    public static String mUserApkUrl;
    private View.OnClickListener mDialoglistner2;

    private List<OrderBean> mOrders;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flash);
        //未同意privacy协议
        if (Utils.getConfigBoolean("wagreeprivacy")){
            mCustomDialog6 = new CustomDialog(this);
            View.OnClickListener listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        // The two link texts open the same agreement screen, with the static ispri
                        // flag choosing which document it shows.
                        case R.id.custom_dialog_clicktext1:
                            WorkerAgreementActivity.ispri = false;
                            startActivity(new Intent(WelcomeActivity.this, WorkerAgreementActivity.class));
                            break;
                        case R.id.custom_dialog_clicktext2:
                            WorkerAgreementActivity.ispri = true;
                            startActivity(new Intent(WelcomeActivity.this, WorkerAgreementActivity.class));
                            break;
                        // Declining closes the splash screen, so the app never reaches the network
                        // request.
                        case R.id.custom_dialog_cancel:
                            mCustomDialog6.mBuilder.dismiss();
                            finish();
                            break;
                        // Accepting stores the agreement first so the next launch skips the
                        // dialog, then continues startup here.
                        case R.id.custom_dialog_ensure:
                            mCustomDialog6.mBuilder.dismiss();
                            Utils.putConfigBoolean("wagreeprivacy", false);
                            initdata();
                            break;
                    }
                }
            };
            mCustomDialog6.setContentPrivacy("注册使用协议和隐私政策", "请您务必审慎阅读，充分理解以下“注册使用协议”和“隐私政策”各条款，如您同意，请点击同意开始接受我们的服务。", listener, listener);

        }else{
            initdata();
        }
    }
    /**
     * Order matters: mIntent must exist before getToken, because the reply path ends in toChange,
     * which writes into it.
     */
    public void initdata(){
        super.initNet();
        mIntent = new Intent();
        getToken();

        // The runnable is built only once, but the post below runs on each call, so calling
        // initdata twice would queue two chains of toasts.
        if (timehandler3 == null) {
            timehandler3 = new Handler();
            run3 = new Runnable() {
                @Override
                public void run() {
                    Utils.showLongToast("正在连接服务器...");
                    // Re-posts itself, so the toast repeats every 5 seconds until cleartimer
                    // removes the callback on a successful reply or on finish.
                    timehandler3.postDelayed(run3, 5000);
                }
            };
        }
        timehandler3.postDelayed(run3, 5000);
    }

    /**
     * Removing the callbacks before nulling the handlers matters: a runnable still queued would
     * otherwise fire and re-post itself after the screen is gone.
     */
    public void cleartimer(){
        if (timehandler2 != null) {
            timehandler2.removeCallbacks(run2);
            timehandler2 = null;
            run2 = null;
        }
        if (timehandler3 != null) {
            timehandler3.removeCallbacks(run3);
            timehandler3 = null;
            run3 = null;
        }
    }

    @Override
    public void finish() {
        ILog.d(this.toString(), "finish");
        cleartimer();
        super.finish();
    }


    public void toChange() {
        // Level 2 in the update info means a forced update; any other level, or no update info at
        // all, goes to normal navigation.
        if (Utils.mUpdateMessage != null && Utils.mUpdateMessage.getmLevelint() == 2) {//强制更新
            mCustomDialog2 = new CustomDialog(this);
            mCustomDialog2.tag = CustomDialog.DlgTag.TagCustomUpdateDlg;
            mDialoglistner2 = new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        // Refusing a forced update exits the whole process rather than just this
                        // screen.
                        case R.id.custom_dialog_cancel:
                            mCustomDialog2.mBuilder.dismiss();
                            mApplication.exit();
                            System.exit(0);
                            break;
                        case R.id.custom_dialog_ensure:
                            mCustomDialog2.mBuilder.dismiss();
                            // The progress dialog is created lazily and reused, because the
                            // download listener writes its progress into this same instance.
                            if (mProgressDialog == null) {
                                mProgressDialog = new CustomProgressDialog(WelcomeActivity.this);
                            }
                            mProgressDialog.show("下载新版本");
                            downLoadAPK(Utils.mUpdateMessage.getmApkUrl());
                            break;
                    }
                }
            };
            mCustomDialog2.setUpdate(Utils.mUpdateMessage.getmVersion(), Utils.mUpdateMessage.getmMessage(), null, mDialoglistner2);
        } else {//不用强制更新
            try{
                // CHECK_RES holds the review state: 1 routes to MainActivity after the delay,
                // while 0, 2 and 3 close this screen and open MainActivity at once without setting
                // mIntent, so no delay is scheduled. Any other number goes to login.
                if (!Utils.isEmpty(Utils.getShareString(FinalNameString.USER_ID_KEY))) {//已经登录
                    int checkstate = Integer.valueOf(Utils.getShareString(FinalNameString.CHECK_RES));
                    if (checkstate == 1) {
                        mIntent.setClass(this, MainActivity.class);
                    } else if (checkstate == 2) {//审核不通过
                        toSuicide();
                        startActivity(new Intent(this, MainActivity.class));
                    }else if (checkstate == 3){//被禁用
                        toSuicide();
                        startActivity(new Intent(this, MainActivity.class));
                    }else if (checkstate == 0){//待审核
                        toSuicide();
                        startActivity(new Intent(this, MainActivity.class));
                    }else{
                        mIntent.setClass(this, LoginActivity.class);
                    }
                }else{
                    mIntent.setClass(this, Utils.getConfigBoolean(FinalNameString.IS_FIRST_KEY) ? GuideActivity.class : LoginActivity.class);
                }

            }catch(Exception e){
                e.printStackTrace();
                mIntent.setClass(this, LoginActivity.class);
            }
            // Only the branches that set a class on mIntent schedule the delayed switch; the
            // immediate-start branches leave the component null.
            if (mIntent.getComponent() != null) setTimeWait();
        }
    }

    public void setTimeWait(){
        // Sleeps on a worker thread instead of the UI thread, then sends FLASH_WAIT_THREAD to
        // mHandler, which keeps the splash visible for about a second.
        mThreadFactory.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                mHandler.sendEmptyMessage(ServerHandler.FLASH_WAIT_THREAD);
            }
        });
    }

    /**
     * Starts the screen chosen in toChange, then closes the splash.
     */
    public void goActivity(){
        startActivity(mIntent);
        toSuicide();
    }

    /**
     * The first attempt waits 3 seconds. If the network is still down, the runnable re-posts
     * itself every 5 seconds with the same toast; once the network is up it calls getToken again.
     * Later failures reuse the existing pair until cleartimer clears it.
     */
    private void failedtry() {
        if (timehandler2 == null) {
            timehandler2 = new Handler();
            run2 = new Runnable() {
                public void run() {
                    Utils.showLongToast("网络异常，请检查手机网络");
                    if (!Utils.isNetworkAvailable()) {
                        timehandler2.postDelayed(this, 5000);
                    } else {
                        getToken();
                    }
                }
            };
        }
        timehandler2.postDelayed(run2, 3000);
    }

    private void getToken(){
        HttpResParams params = new HttpResParams();
        // getIDString turns an empty stored id into null, so a user who is not logged in sends no
        // id.
        params.put("wuid", getIDString());
        params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
        params.put("version", Utils.getVersion());
        params.put("phoneid", Utils.get_device_onlyid(getBaseContext()));
        final String userlon = Utils.getShareStringConfig(FinalNameString.MAP_LON_KEY);
        final String userlat = Utils.getShareStringConfig(FinalNameString.MAP_LAT_KEY);
        // String concatenation turns a null coordinate into the text "null" instead of failing.
        params.put("lon", "" + userlon);
        params.put("lat", "" + userlat);
        params.put(FinalNameString.QUDAO, Utils.getShareString(FinalNameString.QUDAO));
        mHttpUtil.post(ConstantUtils.getToken(), params, new StringHttpResListener() {
            @Override
            public void onStart() {
            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                failedtry();
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                // the response carries the session token, so only the status is logged
                ILog.e("onSuccess", "statusCode=" + statusCode);
                // Any reply, even an error one, stops both the toast and the retry timers.
                cleartimer();
                try {
                    // An error reply is recognised by "error" within its first nine characters;
                    // the stored login is wiped and the request is sent again without any id or
                    // token.
                    if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
                        Utils.putShareString(FinalNameString.USER_ID_KEY, "");
                        Utils.putShareString(FinalNameString.USER_TOKEN_KEY, "");
                        Utils.clearSpData();
                        Utils.showToast("请重新登录"+ Utils.getsafesubstr(content, 0, 7));
                    	getToken();
                    }else{
                        JSONObject obj = new JSONObject(content);
                        if (obj == null) {
                            failedtry();
                        } else {
                            // srvinfo arrives RSA-encrypted; it is decrypted with the public key
                            // and parsed as JSON for the PHP server, the comm server host and its
                            // port, which replace the global settings.
                            String res = obj.get("res").toString();
                            String srvstr =obj.getString("srvinfo");
                            srvstr = Rsa.decryptByPublic(srvstr);
                            JSONObject srvob = new JSONObject(srvstr);
                            ConstantUtils.BASE_PHP_URL = srvob.getString("phpsrv");
                            ConstantUtils.COMMSRV_HOST=srvob.getString("comsrv");
                            ConstantUtils.PORT=srvob.getInt("comport");

                            // An empty comm host means this client version is no longer served, so
                            // the user is told to update and toChange runs with whatever update
                            // info is currently held.
                            if(ConstantUtils.COMMSRV_HOST.length()<1){
                                Utils.showToast("请更新到最新版本");
                                toChange();
                            }else {
                                // These four feature switches are optional: a missing or
                                // non-numeric field leaves the remaining ones at their old values,
                                // and the error is ignored.
                                try {
                                    Utils.ROBEMODE = Integer.valueOf(obj.get("robmode").toString());
                                    Utils.upchetie = Integer.valueOf(obj.get("upchetie").toString());
                                    Utils.upvideo = Integer.valueOf(obj.get("upvideo").toString());
                                    Utils.stickerstate = Integer.valueOf(obj.get("stickerstate").toString());
                                }catch (Exception e){

                                }
                                Utils.putShareString(FinalNameString.joinmoney, "0");
                                Utils.putShareString(FinalNameString.qianshare, obj.getString("qianshare"));
                                final String categoryfile = obj.get(FinalNameString.CATEGORYFILE).toString();
                                FindAdapter.latestActId = obj.getString("wactivityid");
                                ConstantUtils.WEB_HOST = obj.getString("websrv");
                                ConstantUtils.ITEMFILE_BASEURL = obj.getString("filebase");
                                // res 3 marks a valid session, so the new token and review fields
                                // are stored; any other value logs the user out by clearing id and
                                // token. Both branches store the same fee and payment settings.
                                if (Integer.valueOf(res) == 3) {
                                    Utils.putShareString(FinalNameString.USER_TOKEN_KEY, obj.get(FinalNameString.USER_TOKEN_KEY).toString());
                                    Utils.putShareString(FinalNameString.CHECK_CAUSE, obj.get(FinalNameString.CHECK_CAUSE).toString());
                                    Utils.putShareString(FinalNameString.CHECK_RES, obj.get(FinalNameString.CHECK_RES).toString());
                                    Utils.putShareString(FinalNameString.INVIT_KEY, obj.get(FinalNameString.INVIT_KEY).toString());
                                    Utils.putShareString(FinalNameString.TO_HELP_PAY_TYPE, obj.getString("jfee"));
                                    Utils.putShareString("jointime", obj.getString("jointime"));
                                    Utils.putShareString(FinalNameString.DISBUYORDERCALL, obj.getString("discall"));
                                    Utils.putShareString(FinalNameString.OfflinePay, obj.getString("offlinepay"));
                                    Utils.putShareString(FinalNameString.Youji, obj.getString("youji"));
                                    Utils.putShareString(FinalNameString.czmin, obj.getString("czmin"));
                                } else {
                                    Utils.putShareString(FinalNameString.USER_ID_KEY, "");
                                    Utils.putShareString(FinalNameString.USER_TOKEN_KEY, "");
                                    Utils.putShareString(FinalNameString.TO_HELP_PAY_TYPE, obj.getString("jfee"));
                                    Utils.putShareString("jointime", obj.getString("jointime"));
                                    Utils.putShareString(FinalNameString.DISBUYORDERCALL, obj.getString("discall"));
                                    Utils.putShareString(FinalNameString.OfflinePay, obj.getString("offlinepay"));
                                    Utils.putShareString(FinalNameString.Youji, obj.getString("youji"));
                                    Utils.putShareString(FinalNameString.czmin, obj.getString("czmin"));
                                }
                                String feetip = obj.getString("feetip");
                                // feetip may pack two tips joined by "1a1". For example, "A1a1B"
                                // stores "A" as the pay tip and "B" as dialpaytip, and a third
                                // part is dropped. Text without the delimiter is stored whole.
                                if(feetip.length()>0) {
                                    String[] feetipArr = feetip.split("1a1");
                                    if (feetipArr.length >= 2) {
                                        feetip = feetipArr[0];
                                        Utils.putShareString("dialpaytip",feetipArr[1]);
                                    }
                                }
                                Utils.putShareString(FinalNameString.TO_HELP_PAY_TIP, feetip);
                                // A missing upinfo object leaves mUpdateMessage null, which
                                // toChange treats as no forced update; RES is stored only when
                                // upinfo is present.
                                try {
                                    JSONObject upinfo = obj.getJSONObject("upinfo");
                                    Utils.putShareString(FinalNameString.RES, res);
                                    Utils.mUpdateMessage = UpdateMessage.getInstance(upinfo);
                                }catch(Exception e){
                                    Utils.mUpdateMessage = null;
                                }
                                try {
                                    mUserApkUrl = obj.getString("userapk");
                                }catch(Exception e){

                                }

                                ILog.e("categoryfile", categoryfile);
                                final String oldfilename = Utils.getShareStringConfig(FinalNameString.CATEGORYFILE);
                                ILog.e("oldfilename", oldfilename);
                                // A new category file name triggers a background download. The
                                // stored name changes only if the download succeeds, so a failed
                                // download is retried on the next launch. When no name is stored
                                // yet, "category100.txt" is passed as the old name.
                                if (categoryfile != null && !categoryfile.equals(oldfilename)) {
                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            String categoryfilename = categoryfile;
                                            String oldname = Utils.getShareStringConfig(FinalNameString.CATEGORYFILE);
                                            if (oldname.length() == 0) {
                                                oldname = "category100.txt";
                                            }
                                            if (Utils.downloadFile(categoryfilename, oldname)) {
                                                Utils.putShareStringConfig(FinalNameString.CATEGORYFILE, categoryfilename);
                                            }
                                        }
                                    }).start();
                                }
                                toChange();
                            }
                        }
                    }
                } catch (JSONException e) {
                    failedtry();
                    e.printStackTrace();
                }
            }
        });
    }



    /**
     * Maps an empty stored id to null so the request leaves the id out instead of sending an empty
     * value.
     */
    public String getIDString(){
        String id = Utils.getShareString(FinalNameString.USER_ID_KEY);
        if(Utils.isEmpty(id)){
            id=null;
        }
        return id;
    }
    private String mNewApkPath;

    /**
     * Refreshes the dialog after onDownloadProgress has stored the percentage in mProgress.
     */
    public void updateProess() {
        mProgressDialog.setProgress();
    }

    /**
     * An empty path means the download failed or was cancelled; otherwise install runs after
     * permission request 104 is granted.
     */
    public void updateResult() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
        }
        if (Utils.isEmpty(mNewApkPath)) {
            Utils.showToast("下载失败");
        } else {
            Utils.showToast("下载成功，正在安装");
            checkNeedPermission(104, true, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uridata = Uri.fromFile(new File(mNewApkPath));
                    if (Build.VERSION.SDK_INT >= 24) {
                        uridata = FileProvider.getUriForFile(getApplicationContext(),
                                "com.obmerel.worker.fileprovider",
                                new File(mNewApkPath));
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                    }
                    intent.setDataAndType(uridata,"application/vnd.android.package-archive");
                    startActivity(intent);
                }
            });
        }
    }

    /**
     * Download callbacks store the result path and hand control to mHandler with APK_RES or
     * APK_PROESS, so UI updates happen on the handler's thread.
     */
    private void downLoadAPK(String url) {
        mDownloader.download(url, new Downloader.DownloadListener() {
            @Override
            public void onDownloadSucceed(String s, DownloadResult downloadResult) {
                mNewApkPath = downloadResult.getPath();
                mHandler.sendEmptyMessage(ServerHandler.APK_RES);
            }

            @Override
            public void onDownloadFailed(String s, DownloadResult downloadResult) {
                mNewApkPath = null;
                mHandler.sendEmptyMessage(ServerHandler.APK_RES);
            }

            @Override
            public void onDownloadProgress(String s, long fileLength, float percent) {
                // Throttles UI updates to multiples of five percent: at 0.37 the value 37 is
                // skipped, while 0.40 stores 40 and sends a message.
                if ((int) (percent * 100) % 5 == 0) {
                    mProgressDialog.mProgress = (int) (percent * 100);
                    mHandler.sendEmptyMessage(ServerHandler.APK_PROESS);
                }
            }

            @Override
            public void onDownloadCanceled(String s) {
                mNewApkPath = null;
            }
        });
    }
}
