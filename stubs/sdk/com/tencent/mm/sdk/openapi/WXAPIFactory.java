// Stand-in of the old WeChat SDK: asks the PackageManager whether WeChat (com.tencent.mm) is
// installed, and hands a share to it with an intent.
package com.tencent.mm.sdk.openapi;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;

public class WXAPIFactory {
    public static final String WECHAT_PACKAGE = "com.tencent.mm";

    public static IWXAPI createWXAPI(final Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return isWXAppInstalled();
            }

            @Override
            public boolean isWXAppInstalled() {
                try {
                    context.getPackageManager().getPackageInfo(WECHAT_PACKAGE, 0);
                    return true;
                } catch (PackageManager.NameNotFoundException e) {
                    return false;
                }
            }

            @Override
            public boolean sendReq(SendMessageToWX.Req req) {
                Intent send = new Intent(Intent.ACTION_SEND)
                        .setPackage(WECHAT_PACKAGE)
                        .setType("text/plain")
                        .putExtra(Intent.EXTRA_SUBJECT, req.message.title)
                        .putExtra(Intent.EXTRA_TEXT, req.message.description + "\n" + req.message.mediaObject.webpageUrl)
                        .putExtra("scene", req.scene)
                        .putExtra("transaction", req.transaction)
                        .putExtra("appid", appId)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                try {
                    context.startActivity(send);
                    return true;
                } catch (ActivityNotFoundException e) {
                    return false;
                }
            }
        };
    }
}
