package com.obmerel.worker.orders;

import static com.obmerel.worker.orders.OrderRun.text;
import static com.obmerel.worker.Screens.until;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.obmerel.worker.R;
import com.obmerel.worker.base.impl.Messages;
import com.obmerel.worker.Screens;
import com.obmerel.worker.activity.OrderActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.socktest.ClientService;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Orders booked with the worker, from grabbed to paid (DoingViewHolder's state button, the pay pushes), then finished. */
@RunWith(RobolectricTestRunner.class)
public class OrderStatesTest {
    /**
     * The in-progress row's state button; text(a, STATE) reads the first view with this id, so
     * with several rows on screen it reads only one of them.
     */
    static final int STATE = R.id.item_doing_order_set_state;

    /** Taps the state button once and waits for its label to change. */
    static void next(Activity a) throws Exception {
        // The label is taken before the tap so the wait ends on any change, whichever step the
        // server moved the order to.
        String before = text(a, STATE);
        OrderRun.tap(a, STATE);
        until(() -> !text(a, STATE).equals(before));
    }

    /** Agree, arrive, start; the customer confirms the work done: the order waits for its pay. */
    static void workDone(Activity a, String id) throws Exception {
        // The server state starts at 1 and each accepted step adds one, so label i is shown at
        // state i + 1 and the check after the tap expects i + 2, ending at 4.
        String[] labels = {"同意价钱", "到达现场", "开始工作"};
        for (int i = 0; i < 3; i++) {
            assertEquals(labels[i], text(a, STATE));
            next(a);
            assertEquals(i + 2, OrderRun.state(id).getInt("state"));
        }
        // After the third step the button is disabled; only the finish hook, standing for the
        // customer's confirmation, brings the cash label.
        assertEquals("等待完工确认", text(a, STATE));
        assertFalse(a.findViewById(STATE).isEnabled());
        Screens.hook("/standin/hook/finish?id=" + id);
        until(() -> text(a, STATE).equals("收到现金"));
        assertEquals("收到现金", text(a, STATE));
    }

    /**
     * Waits until the finished-order view exists, then returns state and price joined by a space,
     * e.g. "交易成功 80.0元(微信)\n信息服务费4.0元".
     */
    static String paid(Activity a) throws Exception {
        until(() -> a.findViewById(R.id.item_order_state) != null);
        return text(a, R.id.item_order_state) + " " + text(a, R.id.item_finish_order_pic);
    }

    @Test
    public void grabbedToPaidOnline() throws Exception {
        OrderRun.worker("13930000101");
        // The fee in the expected texts is 5% of the price in each test: 80 gives 4.0, and 120
        // gives 6.0.
        String id = OrderRun.place("修水管", "&price=80&detail=" + OrderRun.enc("上门费"));
        Activity a = OrderRun.start();
        workDone(a, id);
        Screens.hook("/standin/hook/pay?id=" + id);
        OrderRun.toasted("一笔订单支付成功");
        assertEquals("交易成功 80.0元(微信)\n信息服务费4.0元", paid(a));
    }

    @Test
    public void cashReceivedWithTheDeduction() throws Exception {
        OrderRun.worker("13930000102");
        String id = OrderRun.place("修水管", "&price=120");
        Activity a = OrderRun.start();
        workDone(a, id);
        // Tapping the cash label opens a confirmation dialog; nothing is sent until its ensure
        // button is pressed.
        OrderRun.tap(a, STATE);
        Dialog d = Screens.dialog();
        assertTrue(OrderRun.dialogText().contains("您确定已收到现金付款？"));
        d.findViewById(R.id.custom_dialog_ensure).performClick();
        assertEquals("交易成功 120.0元(自动结单)(现金)\n信息服务费6.0元", paid(a));
        // The server records the cash payment as pay_success_type 3, with the 6.0 fee as
        // deductmoney.
        JSONObject o = OrderRun.state(id);
        assertEquals(3, o.getInt("pay_success_type"));
        assertEquals(6.0, o.getDouble("deductmoney"), 0);
    }

    @Test
    public void refusedStateChanges() throws Exception {
        OrderRun.worker("13930000103");
        String id = OrderRun.place("修水管", "&price=80");
        Activity a = OrderRun.start();
        // no order socket: nothing is sent, the app reconnects
        BaseActivity.mIService.closeSocket();
        Screens.run(300); // its listening thread ends
        // With the socket closed, the tap only toasts that it is connecting, and the server state
        // stays at 1, showing nothing went out.
        OrderRun.tap(a, STATE);
        assertEquals("正在连接服务器", ShadowToast.getTextOfLatestToast());
        assertEquals(1, OrderRun.state(id).getInt("state"));
        until(() -> ClientService.isTokenVerified && ClientService.connected && Messages.mIsOrdersPull);
        // a double tap: the server refuses the second
        a.findViewById(STATE).performClick();
        a.findViewById(STATE).performClick();
        OrderRun.toasted("提交状态失败:订单状态已变化，请刷新");
        assertEquals("到达现场", text(a, STATE));
        // Two further steps reach the waiting label, so the finish hook can bring the cash label.
        next(a);
        next(a);
        Screens.hook("/standin/hook/finish?id=" + id);
        until(() -> text(a, STATE).equals("收到现金"));
        // the customer pays online while the worker confirms cash: refused, the order is fetched again
        OrderRun.tap(a, STATE);
        Screens.hook("/standin/hook/pay?id=" + id);
        Screens.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
        OrderRun.toasted("订单状态已变化，正在刷新");
        assertEquals("交易成功 80.0元(微信)\n信息服务费4.0元", paid(a));
    }

    /** Me → 已结束订单 (OrderActivity): the paid and cancelled orders, an after-sales description. */
    @Test
    public void paidAndCancelledOrdersWithAfterSales() throws Exception {
        // Three orders are placed before start: one to be paid, one cancelled at once, and one
        // left pending so it never reaches the ended list.
        OrderRun.worker("13930000401");
        String paid = OrderRun.place("修水管", "&price=80");
        Screens.hook("/standin/hook/cancel?id=" + OrderRun.place("装灯", ""));
        OrderRun.place("换灯泡", "");
        Activity a = OrderRun.start();
        // One tap on that order's own row agrees its price; the wait then reads the first state
        // button on screen.
        OrderRun.row(a, "修水管").findViewById(STATE).performClick();
        until(() -> text(a, STATE).equals("到达现场"));
        // type=2 changes the payment suffix shown in the ended list from the one the default pay
        // gives in the other tests.
        Screens.hook("/standin/hook/pay?type=2&id=" + paid);
        Screens.hook("/standin/hook/aftersales?id=" + paid + "&desc=" + OrderRun.enc("水管又漏了"));
        Screens.run(500);

        // The home tab, then item 2 of its list, opens the ended-orders screen; Screens.next waits
        // for that started activity.
        a.findViewById(R.id.rb_home).performClick();
        Screens.run(300);
        ((ListView) a.findViewById(R.id.me_listview)).performItemClick(null, 2, 2);
        Activity o = Screens.next(3000);
        assertTrue(o instanceof OrderActivity);
        ListView list = o.findViewById(R.id.order_activity_listView);
        // Only the paid and the cancelled order have ended; the after-sales row comes first.
        until(() -> list.getChildCount() == 2);
        assertEquals(2, list.getChildCount());
        String rows = Screens.texts(list);
        assertTrue(rows, rows.startsWith("已申请售后服务，需要客户确认售后完成\n修水管 一口价\n光谷大道1号\n"));
        assertTrue(rows, rows.contains("80.0元(支付宝)\n信息服务费4.0元\n用户已取消订单\n装灯\n"));
        // Clicking the first row opens a dialog with the description sent by the aftersales hook.
        list.performItemClick(list.getChildAt(0), 0, 0);
        assertTrue(OrderRun.dialogText().contains("问题描述:水管又漏了"));
        // The paid row shows a phone button that starts an ACTION_CALL to the phone OrderRun.place
        // gives every order.
        View phone = list.getChildAt(0).findViewById(R.id.item_finish_order_phone);
        assertEquals(View.VISIBLE, phone.getVisibility());
        phone.performClick();
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13912345678", call.getAction() + " " + call.getDataString());
    }

    /** A cancelled order without a price, in the row a cancelled order with a price showed: no price. */
    @Test
    public void cancelledOrderWithoutAPriceShowsNoOtherPrice() throws Exception {
        OrderRun.worker("13930000402");
        // The app starts before the orders, so both cancellations arrive as pushes to a list
        // already shown; the first row shows its price as unpaid.
        Activity a = OrderRun.start();
        Screens.hook("/standin/hook/cancel?id=" + OrderRun.place("修水管", "&price=80"));
        until(() -> OrderRun.row(a, "80.0元(未付款)") != null);
        String id = OrderRun.place("装灯", "");
        until(() -> OrderRun.row(a, "装灯") != null);
        Screens.hook("/standin/hook/cancel?id=" + id);
        until(() -> Screens.texts(OrderRun.row(a, "装灯")).contains("用户已取消订单"));
        // The price-less cancelled order must show an empty price text rather than the price of
        // the earlier cancelled order.
        assertEquals("", ((TextView) OrderRun.row(a, "装灯").findViewById(R.id.item_finish_order_pic)).getText().toString());
    }
}
