/*
 * Shows the worker's order list, kept to orders in state 6 or with a cancel state above zero.
 * onCreate creates the static handler, builds the list and its adapter over mOrders, then getOrder
 * posts the stored user id and token and appends each order that passes the filter. Tapping an
 * order whose after-sales state is 1 shows its problem description in a CustomDialog, whose
 * buttons close it through onClick. Other code can post a message with what == 1 to the static
 * handler to redraw the list.
 */
package com.obmerel.worker.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.adapter.OrderAdapter;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.cusview.CustomDialog;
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
 * 订单界面
 *
 */
public class OrderActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener{
    private ImageView mBack;
    private ListView mListView;
    private List<OrderBean> mOrders;
    private OrderAdapter mAdapter;
    private CustomProgressDialog mDialog;                                 //进度条
    /**
     * This static field is replaced with a new handler each time onCreate runs, so it points at
     * the most recently created screen.
     */
    public static MyHandler handler;                                            //通知刷新订单列表的handler
    private CustomDialog mCustomDialog;                                         //申诉问题描述
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_activity);
        // The handler is set before the request starts, so a refresh message can already be
        // handled while the request is pending.
        handler = new MyHandler();
        initView();
        getOrder();
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.base_title_back);
        mBack.setOnClickListener(this);
        setCusTitle("订单");
        // mOrders is created here, before getOrder runs, because the response callback appends to
        // it.
        mOrders = new ArrayList<OrderBean>();
        mListView = (ListView) findViewById(R.id.order_activity_listView);
        mAdapter = new OrderAdapter(this, mOrders);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
    }

    /**
     * 获取订单列表
     */
    private void getOrder() {
        HttpResParams params = new HttpResParams();
        params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
        params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
        mHttpUtil.post(ConstantUtils.getWorkOrder(), params, new StringHttpResListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                Utils.showToast("网络异常，请稍后再试");
            }

            @Override
            public void onSuccess(int statusCode, String content) {
                ILog.d("onSuccess", content);
                // An error reply is detected by "error" in the substring returned for positions 0
                // to 9; any other reply is parsed as a JSON array.
                if (Utils.getsafesubstr(content, 0,9).contains("error")) {
                    Utils.showToast("错误订单数据");
                } else {
                    try {
                        JSONArray jsonArray = new JSONArray(content);
                        ILog.e("getOrder", content);
                        if (jsonArray.length() > 0) {
                            OrderBean orderBean;
                            for (int i = 0;i<jsonArray.length();i++){
                                orderBean = new OrderBean();
                                orderBean.analysisJson(jsonArray.getJSONObject(i));
                                // An order is kept when its state is 6 or its cancel state is
                                // above 0: for example state 3 with cancel state 0 is dropped,
                                // while state 3 with cancel state 1 is kept.
                                if (orderBean.getmOrderState() ==6 || orderBean.getmOrderCancelState() > 0){
                                    mOrders.add(orderBean);
                                }
                            }
                            // Kept orders are appended, so a repeated call lists them again after
                            // those already shown.
                            mAdapter.notifyDataSetInvalidated();
                        } else {
                            return;
                        }
                    } catch (Exception e) {
                        Utils.showToast("网络异常，请稍后再试");
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.base_title_back://后退
                toSuicide();
                break;
            // Both dialog buttons just close the description dialog; they get here through the
            // listener passed in onItemClick, which creates mCustomDialog first.
            case R.id.custom_dialog_ensure:
            case R.id.custom_dialog_cancel:
                if (mCustomDialog.mBuilder.isShowing()){
                    mCustomDialog.mBuilder.dismiss();
                }
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Only orders with after-sales state 1 respond to a tap; the dialog is created on the
        // first such tap and reused after that.
        if (mOrders.get(position).getAftersalesstate() == 1) {
            if (mCustomDialog == null) {
                mCustomDialog = new CustomDialog(this);
            }
            mCustomDialog.setContentOk("问题描述:" +  mOrders.get(position).getAftersalesdesc(),this,this);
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

    /**
     * As an inner class, the handler reads the enclosing screen's mAdapter.
     */
    public class MyHandler extends Handler{
        @Override
        public void handleMessage(Message msg) {
            // Messages with any other what value are ignored, and nothing happens before the
            // adapter has been created.
            if (msg.what == 1 && mAdapter != null){
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
