/*
 * Shows a list of the latest activities fetched from the server and opens a web page for any entry
 * that has a link. onCreate builds the back button and the list, whose adapter wraps the shared
 * mData list, then getNewActData posts the stored user id and token to the new-activity address. A
 * successful reply is parsed as a JSON array, each entry is turned into a NewActBean and appended
 * to mData, and the adapter is then invalidated so the rows redraw. Tapping a row with a non-empty
 * link starts EventWebActivity with the link, title and content as extras.
 */
package com.obmerel.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.adapter.NewActAdapter;
import com.obmerel.worker.bean.NewActBean;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * 最新活动
 *
 */
public class NewActActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
    /**
     * mIn is reassigned on every row click to that row's image view.
     */
    private ImageView mBack, mIn;
    private WebView webView;
    private ListView mListView;
    /**
     * The adapter is built on this same list, so the response callbacks only append to it and then
     * notify mAdapter.
     */
    private List<NewActBean> mData;
    private NewActAdapter mAdapter;
    private CustomProgressDialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_act);
        initView();
        // initList must run before the request, because the response callback appends to mData and
        // notifies mAdapter, both of which are created there.
        initList();
        getNewActData();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.base_title_back);
        mBack.setOnClickListener(this);
        setCusTitle("最新活动");
    }

    private void initList() {
        mData = new ArrayList<>();
        mListView = (ListView)findViewById(R.id.activity_new_act_listview);
        mAdapter = new NewActAdapter(mData,this);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    private void initData() {
        // The progress dialog is created once and reused on later calls; onFinish dismisses it.
        if (mDialog == null){
            mDialog = new CustomProgressDialog(this);
        }
        mDialog.show("正在获取");
        HttpResParams params = new HttpResParams();
        ILog.e("wuid","wuid=" + Utils.getShareString(FinalNameString.USER_ID_KEY));
        ILog.e("地址",ConstantUtils.getNewAct());
        params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
        params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
        mHttpUtil.post(ConstantUtils.getNewAct(), params, new StringHttpResListener() {
            @Override
            public void onStart() {
                ILog.e("onStart","开始活动");
            }

            @Override
            public void onFinish() {
                ILog.e("onFinish","活动完成");
                mDialog.dismiss();
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                ILog.e("onFailure",""+error);
                Utils.showToast("网络异常，请稍后再试");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ILog.d("onSuccess", content);
                // A reply counts as an error when "error" appears within the substring that
                // getsafesubstr returns for positions 0 to 9; anything else is parsed as a JSON
                // array.
                if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
                    Utils.showToast("暂无最新活动,敬请期待");
                } else {
                    try {
                        JSONArray array = new JSONArray(content);
                        // An empty array returns without touching the list or the adapter.
                        if (array.length() > 0){
                            NewActBean actBean;
                            for (int i = 0; i < array.length(); i++){
                                // Entries for which getDataFormJson returns null are skipped
                                // rather than added.
                                actBean = NewActBean.getDataFormJson(array.getJSONObject(i));
                                if (actBean != null){
                                    mData.add(actBean);
                                }
                            }
                            // Entries are appended, not swapped in, so each call that succeeds
                            // adds its items again after those already shown.
                            mAdapter.notifyDataSetInvalidated();
                        }else{
                            return;
                        }
                    }catch (Exception e){
                        Utils.showToast("网络异常，请稍后再试");
                    }
                }
            }
        });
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        mIn = (ImageView)view.findViewById(R.id.item_newact_in);
        NewActBean bean = mData.get(position);
        // Only rows whose link is non-empty open the web page; the others ignore the tap.
        if (bean.getmInUrl().length() > 0){
            Intent intent = new Intent(this,EventWebActivity.class);
            intent.putExtra("url",bean.getmInUrl());
            intent.putExtra("title",bean.getmTitle());
            intent.putExtra("content",bean.getmContent());
            startActivity(intent);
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
        // BACK is consumed and handled through toSuicide instead of the default finish; other
        // keys go to the platform.
        return true;
    }

    /**
     * This sends the same request as initData but shows no progress dialog, and it uses a
     * different toast for an error reply.
     */
    private void getNewActData() {
        HttpResParams params = new HttpResParams();
        params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
        params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
        mHttpUtil.post(ConstantUtils.getNewAct(), params, new StringHttpResListener() {
            @Override
            public void onStart() {
                ILog.e("getNewActData","开始访问");
            }

            @Override
            public void onFinish() {
                ILog.e("getNewActData","访问完成");
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                ILog.e("onFailure",""+error);
                Utils.showToast("网络异常，请稍后再试");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ILog.e("onSuccess", content);
                if (Utils.getsafesubstr(content, 0,9).contains("error")) {
                    Utils.showToast("错误订单数据");
                } else {
                    try {
                        JSONArray array = new JSONArray(content);
                        if (array.length() > 0){
                            NewActBean bean;
                            for (int i = 0;i < array.length();i++){
                                bean = NewActBean.getDataFormJson(array.getJSONObject(i));
                                if (bean != null){
                                    mData.add(bean);
                                }
                            }
                            // As in initData, results are appended to whatever mData already
                            // holds.
                            mAdapter.notifyDataSetInvalidated();
                        }else {
                            return;
                        }
                    }catch (Exception e){
                        Utils.showToast("网络异常，请稍后再试");
                    }
                }
            }
        });
    }
}
