/*
 * Shows the worker's live order page and keeps three shared static order lists in step with the
 * server: this class's mOrders, SubscribeOrders.getmOrders() and RecruitOrders.getmOrders().
 * getWorkingOrderAndQueren posts a request for current orders, merges the JSON reply into copies
 * of the three lists, drops orders the reply no longer contains, writes the lists back in place
 * and sends what==1 to each page's handler. MyHandler runs on the thread that built it and reacts
 * to numeric message codes by refreshing the adapter, the tip text, toasts and dialogs. Static
 * fields such as receivestate, aftersalescount, mProgressDialog and handler are shared with other
 * classes. handler is only assigned when a Messages is constructed, so a successful fetch needs an
 * instance to exist before it sends to it.
 */
package com.obmerel.worker.base.impl;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.activity.MissOrderActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.BasePager;
import com.obmerel.worker.base.adapter.MessageAdapter;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.socktest.ClientService;
import com.obmerel.worker.socktest.Protocol;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.util.ArrayList;

import org.json.JSONArray;

/**
 * A pager that listens for clicks on its own buttons; list item clicks are registered but
 * onItemClick does nothing.
 */
public class Messages extends BasePager implements AdapterView.OnItemClickListener, View.OnClickListener {
    private MessageAdapter mAdapter;
    /**
     * The adapter is built over this same list object, so the fetch clears and refills it in place
     * rather than assigning a new list, and the adapter stays bound to the current data.
     */
    private static ArrayList<OrderBean> mOrders = new ArrayList<OrderBean>();
    private String shareWorker;
    private TextView refresh;
    /**
     * Time in milliseconds of the last manual refresh; onClick rejects another refresh that comes
     * less than 10000 ms after it.
     */
    public static long mrefreshtime = 0;
    private CustomDialog mCustomDialog;
    private View.OnClickListener mDialoglistner;
    /**
     * Retry dialog for message 502, created once and reused; a successful fetch dismisses it if it
     * exists.
     */
    private static CustomDialog mCustomDialog1;
    private static View.OnClickListener mDialoglistner1;
    private static CustomDialog mCustomDialog2;
    private static View.OnClickListener mDialoglistner2;
    private CustomDialog mCustomDialog8;
    private View.OnClickListener mDialoglistner8;
    /**
     * Connection-error dialog for message 1004. A successful fetch dismisses it, except when
     * SDK_INT >= 26 and Utils.isemui() is true and the user has not yet pressed one of its
     * buttons.
     */
    public static CustomDialog mCustomDialog5;
    public View.OnClickListener mDialoglistner5;
    /**
     * Set by the refresh button; both fetch callbacks dismiss it and set it to null, so each
     * refresh gets a new dialog.
     */
    public static CustomProgressDialog mProgressDialog;
    /**
     * When above 0, message 501 looks this order id up in mOrders and shows a toast saying the
     * customer added 10 yuan to that order.
     */
    public static long needtipaddshiorderid = 0;
    /**
     * Starts true and is toggled by the receive button; it picks the button label and the idle tip
     * text and keeps its value when the page is rebuilt.
     */
    public static boolean receivestate = true;
    private TextView receive;
    /**
     * Reset to 0 at the start of each successful fetch and raised by one for each returned order
     * with state 6 and after-sales state 1; updateTipText shows the after-sales notice while it is
     * above 0 and receivestate is true.
     */
    public static int aftersalescount = 0;
    /**
     * Counts 101 messages. The fetch is skipped only when the count is exactly 1: the first
     * message sees 0 and fetches, the second sees 1 and skips, and the third and later ones fetch
     * again.
     */
    public static int getdoingcount = 0;
    private TextView missredpoint = null;
    private TextView mTextFlush;
    private ListView mListView;
    /**
     * Becomes true once a fetch reply is not an error; the connecting tip shows its value.
     */
    public static boolean mIsOrdersPull = false;
    /**
     * Set when the user presses either button of the connection-error dialog; on the isemui path
     * the dialog stays open after a fetch until this is true.
     */
    private static boolean emuihadtip = false;
    private TextView mTipTextView;	//订单状态提示


    /**
     * Each new instance puts a fresh MyHandler into the static handler field, so the most recently
     * built page gets every message sent to Messages.handler.
     */
    public Messages(BaseActivity context) {
        super(context);
        handler = new MyHandler();
    }

    public static ArrayList<OrderBean> getmOrders() {
        return mOrders;
    }

    /**
     * Builds and shows the rating prompt only while mCustomDialog8 is null, so a page instance
     * shows it at most once; the handler checks the same field before calling this.
     */
    private void reputab() {

        if (mCustomDialog8 == null) {
            mCustomDialog8 = new CustomDialog(mContext);
            mDialoglistner8 = new View.OnClickListener() {

                @Override
                public void onClick(View view) {
                    switch (view.getId()) {
                        case R.id.custom_dialog_cancel:
                            mCustomDialog8.mBuilder.dismiss();
                            break;
                        case R.id.custom_dialog_ensure:
                            mCustomDialog8.mBuilder.dismiss();

                            try {
                                // A store details URI for the app's own package; if starting the
                                // activity fails, the catch below prints the error and the prompt
                                // stays closed.
                                String mAddress = "market://details?id=" + "com.obmerel.worker";
                                Intent marketIntent = new Intent("android.intent.action.VIEW");
                                marketIntent.setData(Uri.parse(mAddress));
                                MainActivity.mactivity.startActivity(marketIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                            break;

                    }
                }
            };
            mCustomDialog8.setContentOk(
                    "给APP一个好评吧，臣妾跪谢了！", mDialoglistner8,mDialoglistner8);
        }

    }

    @Override
    public void initData() {
        // Inflates the page layout, wires the buttons and list, and replaces the pager content;
        // the list, badge and tip all read shared static state, so they show current values even
        // on a newly built page.
        View view = View.inflate(mContext, R.layout.message, null);
        refresh = (TextView) view.findViewById(R.id.message_refresh_orders);
        refresh.setOnClickListener(this);
        mTipTextView = (TextView) view.findViewById(R.id.messagetiptext);
        mListView = (ListView) view.findViewById(R.id.message_list);
        receive = (TextView) view.findViewById(R.id.message_receiving_orders);
        receive.setOnClickListener(this);

        missredpoint = (TextView) view
                .findViewById(R.id.miss_newscenter_cricle);
        // The missed-order badge is only filled in when the shared counter is above 0; otherwise
        // the layout's own visibility is kept.
        if (ClientService.misscount > 0) {
            missredpoint.setText("" + ClientService.misscount);
            missredpoint.setVisibility(View.VISIBLE);
        }
        mTextFlush = (TextView) view.findViewById(R.id.task_flush);
        mTextFlush.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent mIntent = new Intent(MainActivity.mactivity,
                        MissOrderActivity.class);
                MainActivity.mactivity.startActivity(mIntent);
                // Opening the missed-orders screen resets the shared counter and hides the badge,
                // so message 1 won't show it again until the service raises the count.
                ClientService.misscount = 0;
                missredpoint.setVisibility(View.INVISIBLE);
            }
        });
        // Share link built from the invite base URL, the stored invite key and the phone number;
        // the receive button passes it to share2weixin when receiving is switched on.
        shareWorker = ConstantUtils.getallInvitKey()
                + "tuiid=" + Utils.getShareString(FinalNameString.INVIT_KEY)
                + "&phonen=" + Utils.getPhoneNumber()
                + "&fro=kqj";
        ILog.e("分享", shareWorker);
        if (receivestate) {
            receive.setText("收活");
        } else {
            receive.setText("接活");
        }
        // The adapter reads the static mOrders directly, so it sees any change the fetch makes
        // once the handler notifies it.
        mAdapter = new MessageAdapter(mContext, mOrders);
        mListView.setAdapter(mAdapter);
        // Clearing first keeps a second initData call from stacking a second copy of the page.
        fl_basepager_content.removeAllViews();
        fl_basepager_content.addView(view);
        mListView.setOnItemClickListener(this);
        updateTipText();


    }

    /**
     * Picks one tip in priority order: no location yet (prelat == 0), token not verified (with
     * closesockflag and mIsOrdersPull appended), pending after-sales while receiving, the state of
     * a doing order, then receiving on or off. A doing order in state 3 shows "you can start
     * working"; a state outside 1 to 5 leaves the previous text in place.
     */
    private void updateTipText() {

        if (MainActivity.prelat == 0) {
            mTipTextView.setText("正在定位位置···,请保持定位打开");
        } else if (!ClientService.isTokenVerified) {
            mTipTextView.setText("正在连接订单服务器···"+ClientService.closesockflag+"-"+mIsOrdersPull);
        } else if (receivestate && aftersalescount > 0) {
            mTipTextView.setText("有客户申请售后，请及时处理，在\"已结束订单\"查看");
        } else {
            // isHaveDoingOrder returns an order from mOrders or null; a null result falls through
            // to the receiving-status text.
            OrderBean doing = OrderBean.isHaveDoingOrder(mOrders);
            if (doing != null) {
                if (doing.getmOrderState() == 1) {
                    mTipTextView.setText("请您先跟客户电话确认价格");
                } else if (doing.getmOrderState() == 2) {
                    mTipTextView.setText("请您30分钟内到达干活地点");
                } else if (doing.getmOrderState() == 3) {
                    mTipTextView.setText("您可以开始干活了");
                } else if (doing.getmOrderState() == 4) {
                    mTipTextView.setText("您需要等待客户点击确认完工");
                } else if (doing.getmOrderState() == 5) {
                    mTipTextView.setText("等待客户支付，支付后您可继续接单");
                }

            } else {
                if (receivestate) {
                    if (aftersalescount > 0) {
                        mTipTextView.setText("有客户申请售后，请及时处理，在\"已结束订单\"查看");
                    } else {
                        mTipTextView.setText("正在监测  实时订单  消息···");
                    }

                } else {
                    // Shown while receiving is switched off and no doing order exists, whatever
                    // the after-sales count.
                    mTipTextView.setText("已停止监测实时订单消息");
                }
            }
        }
    }

    /**
     * Only delegates to the base class.
     */
    @Override
    public View onCreateView(String name, Context context, AttributeSet attrs) {

        return super.onCreateView(name, context, attrs);
    }

    /**
     * Dispatches on msg.what. Codes that do not return early end at the final
     * notifyDataSetInvalidated; this includes 1004, because its branch comes before the >= 1000
     * check. Other codes of 1000 or more return with no action, and unlisted codes below 1000 only
     * invalidate the list.
     */
    public class MyHandler extends Handler {
        public void handleMessage(Message msg) {

            // Before initData has built the adapter, every message is dropped, including the 100
            // and 1004 error reports.
            if (mAdapter == null) {
                return;
            }

            // Refresh request sent by the fetch to all three pages: it redraws the list,
            // recomputes the tip and shows the missed-order badge if the count has risen.
            if (msg.what == 1) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetInvalidated();
                    updateTipText();

                    if (ClientService.misscount > 0 && missredpoint != null) {
                        missredpoint.setText("" + ClientService.misscount);
                        missredpoint.setVisibility(View.VISIBLE);
                    }

                    return;
                }
            }

            // Redraws the list and, if an order id was flagged for a price increase, shows the
            // toast for it when that id is still in mOrders.
            if (msg.what == 501) {
                if (mAdapter != null) {
                    mAdapter.notifyDataSetInvalidated();
                    if (needtipaddshiorderid > 0) {
                        OrderBean oldfoundbean = OrderBean.getByOrderId(
                                getmOrders(), needtipaddshiorderid);
                        if (oldfoundbean != null) {
                            Utils.showLongToast("[" + oldfoundbean.getmOrderContent() + "]用户加价10元");
                        }

                    }

                }

                return;
            } else if (msg.what == 2) {
                // Redraws the list; when arg1 is at least 10 and no rating prompt has been built
                // yet, the prompt may be shown.
                mAdapter.notifyDataSetChanged();
                // 提示好评，最多五次
                if (msg.arg1 >= 10 && mCustomDialog8 == null) {
                    // The prompt count is kept as a string in shared preferences; a missing or
                    // unparsable value counts as 0. For example, a stored "4" is rewritten as "5"
                    // and the prompt shows, and a later stored "5" blocks it for good.
                    int hatipcount = 0;
                    try {
                        hatipcount = Integer.valueOf(Utils
                                .getShareString(FinalNameString.hapingtip));
                    } catch (Exception e) {
                        hatipcount = 0;
                    }
                    if (hatipcount < 5) {
                        Utils.putShareString(FinalNameString.hapingtip,
                                (hatipcount + 1) + "");
                        reputab();
                    }

                }
                return;


            } else if (msg.what == 100) {
                // Only shows a connection-failed toast, then falls through to the list redraw.
                Utils.showToast("连接服务器失败");
            } else if (msg.what == 101) {
                // Fetches doing orders except when exactly one 101 has been seen before, then
                // updates the tip.
                if (getdoingcount != 1) {
                    getWorkingOrder();
                }
                getdoingcount++;
                updateTipText();

            } else if (msg.what == 102) {
                // After-sales request from a customer (102) and after-sales confirmed by the
                // customer (103) only show a toast and update the tip.
                Utils.showToast("用户申请售后，请及时处理");
                updateTipText();
            } else if (msg.what == 103) {
                Utils.showToast("用户确认售后已处理完成");
                updateTipText();
            } else if (msg.what == 301) {
                // Payment completed: shows a toast and a system notification and updates the tip;
                // a rating prompt may follow when arg1 is at least 80.
                mAdapter.notifyDataSetInvalidated();
                Utils.showToast("一笔订单支付成功");
                Utils.creatNotification("", "一笔订单支付成功!");
                updateTipText();

                // 提示好评，最多五次
                if (msg.arg1 >= 80 && mCustomDialog8 == null) {
                    // Same capped counter as for message 2, with a higher arg1 threshold.
                    int hatipcount = 0;
                    try {
                        hatipcount = Integer.valueOf(Utils
                                .getShareString(FinalNameString.hapingtip));
                    } catch (Exception e) {
                        hatipcount = 0;
                    }
                    if (hatipcount < 5) {
                        Utils.putShareString(FinalNameString.hapingtip,
                                (hatipcount + 1) + "");
                        reputab();
                    }

                }
                return;
            } else if (msg.what == 302) {
                // Customer cancelled an order: shows a toast and a notification and redraws, with
                // no fetch.
                mAdapter.notifyDataSetInvalidated();
                Utils.showToast("用户取消了一个订单");
                Utils.creatNotification("", "用户取消了一个订单!");
                updateTipText();
                return;
            } else if (msg.what == 207) {
                // Toast saying the previous grab has not finished yet.
                Utils.showLongToast("上次抢单未结束，请稍后抢单");
            } else if (msg.what == 502) {

                // Failed order update: the dialog is reused but its listener is rebuilt each time;
                // confirming starts a new ClientService.PostThread4 to retry.
                if (mCustomDialog1 == null) {
                    mCustomDialog1 = new CustomDialog(Messages.mContext);
                }
                mDialoglistner1 = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.custom_dialog_cancel:
                                mCustomDialog1.mBuilder.dismiss();

                                break;

                            case R.id.custom_dialog_ensure:
                                mCustomDialog1.mBuilder.dismiss();
                                new ClientService.PostThread4().start();
                                break;

                        }
                    }
                };
                mCustomDialog1.setContentOk(
                        "更新订单失败", mDialoglistner1,mDialoglistner1);

            } else if (msg.what == 1004) {
                // Server connection lost: closes the service socket first so the tip shows the
                // connecting state, then asks the user to reconnect.
                if (MainActivity.mIService != null) {
                    MainActivity.mIService.closeSocket();
                }
                updateTipText();

                if (mCustomDialog5 == null) {
                    mCustomDialog5 = new CustomDialog(Messages.mContext);
                }
                mDialoglistner5 = new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.custom_dialog_cancel:
                                emuihadtip = true;
                                mCustomDialog5.mBuilder.dismiss();
                                break;

                            case R.id.custom_dialog_ensure:
                                emuihadtip = true;
                                mCustomDialog5.mBuilder.dismiss();
                                // Reconnects first; the settings screen is then only opened when
                                // SDK_INT >= 26 and Utils.isemui() is true, falling back to the
                                // general settings screen if the named activity cannot be started.
                                mContext.reConnectService();

                                if (android.os.Build.VERSION.SDK_INT >= 26 && Utils.isemui()) {

                                    Intent intent = new Intent();
                                    ComponentName componentName = new ComponentName("com.huawei.systemmanager",
                                            "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
                                    intent.setComponent(componentName);
                                    try {
                                        mContext.startActivity(intent);
                                    } catch (Exception e) {//抛出异常就直接打开设置页面
                                        intent = new Intent("android.settings.SETTINGS");
                                        mContext.startActivity(intent);
                                    }
                                }
                                break;

                        }
                    }
                };

                // On the isemui path the message also explains how to allow the app to run in the
                // background; otherwise it only offers a reconnect.
                if (android.os.Build.VERSION.SDK_INT >= 26 && Utils.isemui()) {
                    mCustomDialog5.setContentOpenEmuiHoutai(
                            "服务器连接异常\n（重要提示：请在手机【设置】>【应用】>【应用启动管理】中\n搜索【小钉修修师傅】设置为【手动管理】并打开【允许后台活动】。\n否则会被系统自动结束运行无法收到订单消息。）",
                            mDialoglistner5, mDialoglistner5);
                } else {
                    mCustomDialog5.setContentOk(
                            "服务器连接异常，点击确定重连", mDialoglistner5, mDialoglistner5);
                }
            } else if (msg.what >= 1000) {
                return;
            }

            // Final redraw for codes that did not return above.
            mAdapter.notifyDataSetInvalidated();

        }
    }

    /**
     * Assigned by the constructor; static methods and other classes send to it directly.
     */
    public static MyHandler handler;

    /**
     * The dialog is created once and reused on later calls; the listener is made for each call,
     * so a retry fetches with this call's order.
     */
    private static void showErrorDlg(final OrderBean aorderBean) {
        if (mCustomDialog2 == null) {
            mCustomDialog2 = new CustomDialog(mContext);
        }
        mDialoglistner2 = new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                switch (view.getId()) {
                    case R.id.custom_dialog_cancel:
                        mCustomDialog2.mBuilder.dismiss();
                        break;
                    case R.id.custom_dialog_ensure:
                        mCustomDialog2.mBuilder.dismiss();
                        // The retry runs the full fetch again with the same order, so the
                        // confirmation id is sent again.
                        getWorkingOrderAndQueren(aorderBean);
                        break;

                }

            }
        };

        mCustomDialog2.setContentOk("获取订单数据失败，请检查网络", mDialoglistner2,
                mDialoglistner2);


    }

    /**
     * Fetch with no order to confirm: querenorderid is left out and the error branches that change
     * an order are skipped.
     */
    public static void getWorkingOrder() {
        getWorkingOrderAndQueren(null);
    }

    /**
     * Posts the user id, token, onlydoing=1, app version and coordinates, plus querenorderid when
     * the order's ldstate is "1", then merges the reply into the three shared order lists.
     */
    public static void getWorkingOrderAndQueren(final OrderBean aorderBean) {
        HttpResParams params = new HttpResParams();
        params.put("wuid",
                Utils.getShareString(FinalNameString.USER_ID_KEY));
        params.put("token",
                Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
        params.put("onlydoing", "1");
        params.put("version", Utils.getVersion());
        params.put("lon", "" + MainActivity.lon);
        params.put("lat", "" + MainActivity.lat);
        if (aorderBean != null && aorderBean.getLdstate().equals("1")) {
            params.put("querenorderid", aorderBean.getmOrderIDString());
        }
        mHttpUtil.post(ConstantUtils.getWorkOrder(), params,
                new StringHttpResListener() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onFinish() {

                    }

                    @Override
                    public void onFailure(int statusCode, String content,
                                          Throwable error) {
                        // Network failure: shows a network toast, closes any progress dialog and
                        // offers a retry with the same order.
                        Utils.showLongToast("您的手机网络异常，请检查您的手机网络");

                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        mProgressDialog = null;
                        showErrorDlg(aorderBean);
                    }

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        // Reset before the reply is checked, so the count only reflects this
                        // reply; an error reply leaves it at 0.
                        aftersalescount = 0;
                        if (mProgressDialog != null) {
                            mProgressDialog.dismiss();
                        }
                        mProgressDialog = null;

                        ILog.d("onSuccess", content);

                        // An error reply is detected by "error" within its first 9 characters.
                        // error89 asks the user to check the phone time and offers a retry;
                        // error56, error57 and error58 show the server's text without a retry; any
                        // other error shows a generic bad-data toast and offers a retry.
                        if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
                            if (Utils.getsafesubstr(content, 0, 9).contains("error89")) {
                                Utils.showLongToast("访问错误，请检查您的手机时间是否正确");
                                showErrorDlg(aorderBean);
                            } else if (Utils.getsafesubstr(content, 0, 9).contains("error56") ||
                                    Utils.getsafesubstr(content, 0, 9).contains("error57") ||
                                    Utils.getsafesubstr(content, 0, 9).contains("error58")
                                    ) {
                                // error58 marks the given order as cancelled (cancel state 1) and
                                // error57 sets its state to 8; the owning page is then refreshed:
                                // recruit when the content contains 【招工】, otherwise subscribe or
                                // this page depending on isSubScribeOrder.
                                if (Utils.getsafesubstr(content, 0, 9).contains("error58")) {
                                    if (aorderBean != null) {
                                        aorderBean.setmOrderCancelState(1);
                                        Message msg = new Message();
                                        msg.what = 1;
                                        if (aorderBean.getmOrderContent().contains("【招工】")) {
                                            RecruitOrders.handler.sendMessage(msg);
                                        } else if (!aorderBean.isSubScribeOrder()) {
                                            Messages.handler.sendMessage(msg);
                                        } else {
                                            SubscribeOrders.handler.sendMessage(msg);
                                        }

                                    }

                                } else if (Utils.getsafesubstr(content, 0, 9).contains("error57")) {
                                    if (aorderBean != null) {
                                        aorderBean.setmOrderState(8);
                                        Message msg = new Message();
                                        msg.what = 1;
                                        if (aorderBean.getmOrderContent().contains("【招工】")) {
                                            RecruitOrders.handler.sendMessage(msg);
                                        } else if (!aorderBean.isSubScribeOrder()) {
                                            Messages.handler.sendMessage(msg);
                                        } else {
                                            SubscribeOrders.handler.sendMessage(msg);
                                        }

                                    }

                                }


                                // "error56" is 7 characters long, so taking characters 7 to 50
                                // shows the server's message that follows the code.
                                Utils.showLongToast(Utils.getsafesubstr(content, 7, 50));

                            } else {
                                Utils.showLongToast("错误订单数据");
                                showErrorDlg(aorderBean);
                            }

                        } else {
                            try {
                                // Non-error reply: marks orders as pulled and closes the retry
                                // dialog before parsing.
                                mIsOrdersPull = true;
                                if (mCustomDialog1 != null) {
                                    mCustomDialog1.mBuilder.dismiss();
                                }

                                // On the isemui path the connection dialog is kept open until the
                                // user has pressed one of its buttons, so the background-activity
                                // instructions are not closed unread.
                                if (mCustomDialog5 != null) {

                                    if (android.os.Build.VERSION.SDK_INT >= 26 && Utils.isemui()) {
                                        if (emuihadtip) {
                                            mCustomDialog5.mBuilder.dismiss();
                                        }
                                    } else {
                                        mCustomDialog5.mBuilder.dismiss();
                                    }

                                }

                                // A body that is not a JSON array throws here and ends in the
                                // catch below, so the lists are left unchanged.
                                JSONArray jsonArray = new JSONArray(content);

                                OrderBean bean;
                                ILog.e("getOrder", content);
                                // Works on copies of the three lists so the live lists are only
                                // rewritten at the end; the order objects themselves are shared,
                                // and updating them changes the live lists at once.
                                if (jsonArray.length() > 0) {
                                    ArrayList<OrderBean> messageOrderarr = new ArrayList<OrderBean>();
                                    messageOrderarr.addAll(mOrders);
                                    ArrayList<OrderBean> subscribeOrderarr = new ArrayList<OrderBean>();
                                    subscribeOrderarr.addAll(SubscribeOrders.getmOrders());
                                    ArrayList<OrderBean> recruitOrderarr = new ArrayList<OrderBean>();
                                    recruitOrderarr.addAll(RecruitOrders.getmOrders());

                                    OrderBean.RemoveFailedOrder(messageOrderarr);
                                    OrderBean.RemoveFailedOrder(subscribeOrderarr);
                                    OrderBean.RemoveFailedOrder(recruitOrderarr);

                                    int i;
                                    // tmpfound is cleared on every local order and set again for
                                    // each order found in the reply; orders left unmarked are
                                    // removal candidates.
                                    for (i = 0; i < messageOrderarr.size(); i++) {
                                        messageOrderarr.get(i).tmpfound = false;
                                    }
                                    for (i = 0; i < subscribeOrderarr.size(); i++) {
                                        subscribeOrderarr.get(i).tmpfound = false;
                                    }
                                    for (i = 0; i < recruitOrderarr.size(); i++) {
                                        recruitOrderarr.get(i).tmpfound = false;
                                    }

                                    boolean messageRedPoint = false;
                                    boolean subscribeRedPoint = false;
                                    boolean recruitRedPoint = false;

                                    for (i = 0; i < jsonArray.length(); i++) {
                                        bean = new OrderBean();
                                        bean.analysisJson(jsonArray
                                                .getJSONObject(i));

                                        // The returned id is searched in the message list, then
                                        // subscribe, then recruit, and the first match is used; an
                                        // order returned with any state is marked found.
                                        OrderBean tmporder = OrderBean.getByOrderId(messageOrderarr, bean.getmOrderID());
                                        if (tmporder == null) {
                                            tmporder = OrderBean.getByOrderId(subscribeOrderarr, bean.getmOrderID());
                                        }
                                        if (tmporder == null) {
                                            tmporder = OrderBean.getByOrderId(recruitOrderarr, bean.getmOrderID());
                                        }
                                        if (tmporder != null) {
                                            tmporder.tmpfound = true;
                                        }

                                        String ldState = bean.getLdstate();
                                        boolean islesstenmin = bean.isTaketimeLessTenMin();
                                        int orderState = bean.getmOrderState();
                                        int orderCancel = bean.getmOrderCancelState();

                                        // A cancelled order in the reply only gets its cancel
                                        // state copied onto the local one; a cancelled order that
                                        // is not yet local is not added.
                                        if (orderCancel != 0) {
                                            if (tmporder != null) {
                                                tmporder.setmOrderCancelState(orderCancel);
                                            }
                                        } else if (orderState >= 0 && orderState < 6) {
                                            if (tmporder != null) {
                                                tmporder.analysisJson(jsonArray
                                                        .getJSONObject(i));
                                                if (ldState.equals("1") && orderState > 0 && islesstenmin) {
                                                    tmporder.setmOrderState(-1);
                                                }
                                                if (tmporder.getHadrob() == 1) {
                                                    tmporder.setmOrderState(-1);
                                                }
                                            } else {
                                                bean.tmpfound = true;
                                                if (ldState.equals("1") && orderState > 0 && islesstenmin) {
                                                    bean.setmOrderState(-1);
                                                }
                                                if (bean.getHadrob() == 1) {
                                                    bean.setmOrderState(-1);
                                                }

                                                if (bean.getmOrderContent().contains("【招工】")) {
                                                    recruitOrderarr.add(0, bean);
                                                    // Only a new order in state 0 raises the red point
                                                    // for its tab.
                                                    if (orderState == 0) {
                                                        recruitRedPoint = true;
                                                    }
                                                } else if (bean.isSubScribeOrder()) {
                                                    subscribeOrderarr.add(0, bean);
                                                    if (orderState == 0) {
                                                        subscribeRedPoint = true;
                                                    }
                                                } else {
                                                    messageOrderarr.add(0, bean);
                                                    if (orderState == 0) {
                                                        messageRedPoint = true;
                                                    }
                                                }
                                            }
                                        } else if (6 == orderState &&
                                                bean.getAftersalesstate() == 1) {
                                            aftersalescount++;
                                        }


                                    }

                                    // Loops run backwards so removing an item does not shift the
                                    // ones still to be checked. Only unmarked orders with state
                                    // above 0 are dropped; state 0 and -1 orders stay. For
                                    // example, a local state-2 order missing from the reply is
                                    // removed and the finished-order toast is shown.
                                    boolean removed = false;
                                    for (i = messageOrderarr.size() - 1; i >= 0; i--) {
                                        if (!messageOrderarr.get(i).tmpfound && messageOrderarr.get(i).getmOrderState() > 0) {
                                            messageOrderarr.remove(i);
                                            removed = true;
                                        }
                                    }
                                    for (i = subscribeOrderarr.size() - 1; i >= 0; i--) {
                                        if (!subscribeOrderarr.get(i).tmpfound && subscribeOrderarr.get(i).getmOrderState() > 0) {
                                            subscribeOrderarr.remove(i);
                                            removed = true;
                                        }
                                    }
                                    for (i = recruitOrderarr.size() - 1; i >= 0; i--) {
                                        if (!recruitOrderarr.get(i).tmpfound && recruitOrderarr.get(i).getmOrderState() > 0) {
                                            recruitOrderarr.remove(i);
                                            removed = true;
                                        }
                                    }
                                    if (removed) {
                                        Utils.showLongToast("有订单已经完成或取消，在已结束订单中查看");
                                    }

                                    //把完成的和被抢掉的订单移除
                                    RecruitOrders.getmOrders().clear();
                                    SubscribeOrders.getmOrders().clear();
                                    mOrders.clear();

                                    // The lists are cleared and refilled rather than replaced, so
                                    // every adapter holding one of them still sees the merged
                                    // data.
                                    RecruitOrders.getmOrders().addAll(recruitOrderarr);
                                    SubscribeOrders.getmOrders().addAll(subscribeOrderarr);
                                    mOrders.addAll(messageOrderarr);

                                    // Each tab that got a new state-0 order sends its own code to
                                    // MainActivity: 302 for this page, 201 for subscribe and 202
                                    // for recruit.
                                    if (messageRedPoint) {
                                        Message msg = new Message();
                                        msg.what = 302;
                                        MainActivity.handler.sendMessage(msg);
                                    }

                                    if (subscribeRedPoint) {
                                        Message msg = new Message();
                                        msg.what = 201;
                                        MainActivity.handler.sendMessage(msg);
                                    }

                                    if (recruitRedPoint) {
                                        Message msg = new Message();
                                        msg.what = 202;
                                        MainActivity.handler.sendMessage(msg);
                                    }


                                } else {
                                    // An empty reply skips the merge, so local orders are not
                                    // removed; only RemoveFailedOrder is applied to the live
                                    // lists.
                                    OrderBean.RemoveFailedOrder(mOrders);
                                    OrderBean.RemoveFailedOrder(SubscribeOrders.getmOrders());
                                    OrderBean.RemoveFailedOrder(RecruitOrders.getmOrders());
                                }
                                // After a successful reply, the order passed in is sent to the
                                // service with Protocol.LDQuerenOrder.
                                if (aorderBean != null && MainActivity.mIService != null) {
                                    MainActivity.mIService.requestData(
                                            Protocol.LDQuerenOrder, aorderBean);
                                }

                                // Sends what==1 to all three pages so each list and tip redraws
                                // from the merged data.
                                Message msg4 = new Message();
                                msg4.what = 1;
                                handler.sendMessage(msg4);
                                Message msg5 = new Message();
                                msg5.what = 1;
                                SubscribeOrders.handler.sendMessage(msg5);
                                Message msg6 = new Message();
                                msg6.what = 1;
                                RecruitOrders.handler.sendMessage(msg6);

                            } catch (Exception e) {
                                // Any exception in the success path, from parsing or from sending
                                // messages, ends here with a refresh-failed toast.
                                Utils.showLongToast("刷新失败，请反馈客服");
                                e.printStackTrace();
                            }

                        }

                    }
                });
    }

    /**
     * Item clicks are accepted but do nothing.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.message_refresh_orders:

                // A manual refresh needs checkCommSrv() to pass and is throttled: with the last
                // refresh at t, a click at t+9000 ms only shows a toast, and a click at t+10000 ms
                // fetches. The progress dialog is closed by the fetch callbacks, and the list is
                // redrawn right away, before the reply.
                if (mContext.checkCommSrv()) {
                    if ((System.currentTimeMillis() - mrefreshtime) < 10000) {
                        Utils.showToast("刷新太频繁，请稍后");
                    } else {
                        mrefreshtime = System.currentTimeMillis();
                        mProgressDialog = new CustomProgressDialog(mContext);
                        mProgressDialog.show("正在刷新订单");
                        getWorkingOrder();

                        mAdapter.notifyDataSetInvalidated();
                    }
                }

                break;

            // Switching receiving on needs MainActivity.isBound; if it is false, a notice dialog
            // whose buttons only dismiss it is shown and the state stays off. If it is true, the
            // share link is sent through share2weixin before receiving is switched on. Switching
            // off has no checks.
            case R.id.message_receiving_orders:
                if (!receivestate) {
                    if (MainActivity.isBound == false) {
                        mCustomDialog = new CustomDialog(mContext);
                        mDialoglistner = new View.OnClickListener() {

                            @Override
                            public void onClick(View view) {
                                switch (view.getId()) {
                                    case R.id.custom_dialog_cancel:
                                        mCustomDialog.mBuilder.dismiss();
                                        break;
                                    case R.id.custom_dialog_ensure:
                                        mCustomDialog.mBuilder.dismiss();
                                        break;
                                }

                            }
                        };
                        mCustomDialog.setContentOk("服务器未正常连接", mDialoglistner,
                                mDialoglistner);
                    } else {
                        BaseActivity.mApplication.share2weixin(1,
                                "【小钉修修】找装修维修师傅", "智能匹配师傅",
                                shareWorker, R.drawable.xdxiuxiu_logo);
                        receivestate = true;
                        Utils.showToast("已开始监测实时订单消息");
                        receive.setText("收活");
                    }

                } else {
                    receivestate = false;
                    Utils.showToast("已停止监测实时订单消息");
                    receive.setText("接活");
                }
                // The tip is recomputed on every press of this button, whichever way the state
                // went.
                updateTipText();
                break;
        }
    }
}
