/*
 * Shows the platform rules and FAQ page in a WebView and closes through toSuicide on the title
 * back button or the BACK key. The page address gets the stored map longitude and latitude as
 * query parameters, and JavaScript is enabled. The cache mode is set so that the page is always
 * fetched from the network.
 */
package com.obmerel.worker.activity;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.Utils;

/**
 * 平台规则与常见问题
 *
 */
public class OnlineExaminationActivity extends BaseActivity implements View.OnClickListener{
    private ImageView mBack;
    /**
     * The WebView is set up and loaded in initView, called from onCreate.
     */
    private WebView webView;
    private CustomProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_online_examination);
        initView();
    }

    private void initView() {
        setCusTitle("平台规则与常见问题");
        mBack = (ImageView) findViewById(R.id.base_title_back);
        mBack.setOnClickListener(this);
        webView = (WebView)findViewById(R.id.online_webview);
        webView.getSettings().setJavaScriptEnabled(true);//支持JS
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);//只从网络获取数据
        // The stored map longitude and latitude are appended as the lon and lat query parameters,
        // read from config storage when the screen is created.
        webView.loadUrl(ConstantUtils.getProblemWeb() + "?lon=" + Utils.getShareStringConfig(FinalNameString.MAP_LON_KEY) + "&lat=" +Utils.getShareStringConfig(FinalNameString.MAP_LAT_KEY));
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.base_title_back://后退
                toSuicide();
                break;

        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK: {
                toSuicide();
                break;
            }
            default:
                return super.onKeyDown(keyCode, event);
        }
        // BACK closes the screen through toSuicide; other keys go to the platform.
        return true;
    }
}
