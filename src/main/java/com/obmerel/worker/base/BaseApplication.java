/*
 * Application object that holds the app context, a registry of live screens, and the WeChat API.
 * onCreate sets the context and list first, then configures Utils, registers with WeChat, and
 * installs the crash handler. BaseActivity adds each screen in onCreate, and toSuicide removes it;
 * exit finishes all registered screens, and share2weixin sends a webpage message.
 */
package com.obmerel.worker.base;

import android.app.Application;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.utils.Utils;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelmsg.WXMediaMessage;
import com.tencent.mm.sdk.modelmsg.WXWebpageObject;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.LinkedList;
import java.util.List;

public class BaseApplication extends Application {

    /**
     * Static list in insertion order; duplicates are allowed, and remove drops the first match.
     */
    private static List<BaseActivity> mManagerActivity;	//将所有的 Activity 添加进入；

    private static Context context;
    public IWXAPI mWxAPI;


    @Override
    public void onCreate() {
        // Set before anything else, so getContextObject works once onCreate has run.
        context =getApplicationContext();
        mManagerActivity=new LinkedList<>();
        Utils.setContext(this);
        Utils.getAppMetaData(this,"UMENG_CHANNEL");

        // The third argument, false, turns off the SDK's signature check; registration uses the
        // same app id.
        mWxAPI = WXAPIFactory.createWXAPI(this, FinalNameString.WX_WORKERAPP_ID, false);
        mWxAPI.registerApp(FinalNameString.WX_WORKERAPP_ID);

        initCrash();

    }
    private void initCrash(){

        CrashHandler.getInstance().init(this);
    }


    public static Context getContextObject(){
        return context;
    }

 
    /**
     * scene is the WeChat share scene. When WeChat is missing, a shared flag is set and
     * nothing is sent.
     */
    public void share2weixin(int scene,String stitle,String sdesc,String weburl,int thumbid){

        if(!mWxAPI.isWXAppInstalled()){
            Utils. putShareBoolean(FinalNameString.shared_pengyouquan, true);
            Utils.showToast("您还未安装微信客户端");
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = weburl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = stitle;
        msg.description = sdesc;
        // The thumbnail is decoded from a drawable resource and converted to bytes for the
        // message.
        Bitmap thumb = BitmapFactory.decodeResource(getResources(), thumbid);
        msg.thumbData = Utils.bmpToByteArray(thumb, true);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = Utils.buildTransaction("webpage");
        req.message = msg;
        req.scene = scene;
        mWxAPI.sendReq(req);


    }


    public boolean addActivity(BaseActivity baseActivity) {
        return mManagerActivity.add(baseActivity);

    }

    public boolean outActivity(BaseActivity baseActivity) {
        return mManagerActivity.remove(baseActivity);
    }

    /**
     * Calls finish on every registered screen; the list is not cleared here, and
     * BaseActivity.finish only logs.
     */
    public void exit() {
        for (BaseActivity baseActivity : mManagerActivity) {
            baseActivity.finish();
        }
    }

}
