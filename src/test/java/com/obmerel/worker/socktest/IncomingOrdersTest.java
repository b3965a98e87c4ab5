/*
 * Drives a worker's MainActivity under Robolectric while the customer side, reached through
 * Screens.hook URLs, places orders, raises prices, cancels, finishes, pays and asks for
 * after-sales. Each test then waits for the socket service to update the static order lists,
 * toasts, notifications and tab dots. Every step follows the same order: act through a hook, then
 * wait, then assert. quiet waits when a socket or refresh thread changes a list, and until waits
 * when the result shows on the main thread. closeReceiver resets the shared Receiver state after
 * each test, so the next one starts a fresh process.
 */
package com.obmerel.worker.socktest;

import static com.obmerel.worker.socktest.Receiver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import com.obmerel.standin.Accounts;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.base.impl.Messages;
import com.obmerel.worker.base.impl.RecruitOrders;
import com.obmerel.worker.base.impl.SubscribeOrders;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Orders the customer's hook pushes over the socket, and what the customer does to them afterwards. */
@RunWith(RobolectricTestRunner.class)
public class IncomingOrdersTest {
    /**
     * True when the badge view with this id is visible; an id absent from the layout makes
     * findViewById return null, and getVisibility then throws instead of returning false.
     */
    static boolean dot(Activity main, int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void tab(Activity main, int id) {
        main.findViewById(id).performClick();
    }

    @After
    public void closeReceiver() throws Exception {
        // Cancels the bound service's restart timer and starts a new process, so order lists and
        // flags such as isTokenVerified from this test do not leak into the next.
        reset();
    }

    @Test
    public void pushedOrdersReachTheirListWithNotificationAndTabDot() throws Exception {
        // Each test uses its own phone number, so it registers a separate worker at review state
        // 1.
        Activity main = start("13920000011", 1);
        String live = place("空调不制冷", "");
        // This uses quiet rather than until: the socket thread fills the list before the main
        // thread hears of it, and running the looper mid-change could lay out a half-updated list.
        assertTrue(quiet(() -> bean(Messages.getmOrders(), live) != null));
        assertTrue(until(() -> dot(main, R.id.rb_newscenter_cricle) && notified("北京市朝阳区建国路1号", "空调不制冷")));
        tab(main, R.id.rb_newscenter);
        // Opening the tab clears its own dot.
        assertTrue(!dot(main, R.id.rb_newscenter_cricle));
        assertEquals("抢单", row(main, "空调不制冷").mOrderBtn.getText().toString());

        // The time parameter carries %20 for the space and is expected back unescaped as the
        // subscribe time checked below.
        String booked = place("换水龙头", "&time=2026-12-20%2009:00:00"), recruit = place("招木工两名", "&recruit=1");
        assertTrue(quiet(() -> bean(RecruitOrders.getmOrders(), recruit) != null));
        assertTrue(until(() -> dot(main, R.id.rb_subscribe_orders_cricle) && dot(main, R.id.rb_recruit_orders_cricle)));
        assertEquals("2026-12-20 09:00:00", bean(SubscribeOrders.getmOrders(), booked).getSubscribetime());
        tab(main, R.id.rb_subscribe_orders);
        // Dots clear per tab: opening subscribe leaves the recruit dot lit.
        assertTrue(!dot(main, R.id.rb_subscribe_orders_cricle) && dot(main, R.id.rb_recruit_orders_cricle));
        tab(main, R.id.rb_recruit_order);
        assertTrue(!dot(main, R.id.rb_recruit_orders_cricle));
        // Recruit rows show the placed content with a prefix, so row matches on the prefixed text.
        assertEquals("接活", row(main, "【招工】招木工两名").mOrderBtn.getText().toString());
        String more = place("招瓦工", "&recruit=1");
        assertTrue(quiet(() -> bean(RecruitOrders.getmOrders(), more) != null));
        assertTrue(!dot(main, R.id.rb_recruit_orders_cricle)); // the tab shown gets no dot

        // An order aimed at this worker's wuid lands in the subscribe list in state 1, with its
        // own toast and notification.
        String direct = place("修马桶", "&direct=" + worker.getString("wuid"));
        assertTrue(quiet(() -> bean(SubscribeOrders.getmOrders(), direct) != null
                && bean(SubscribeOrders.getmOrders(), direct).getmOrderUserphone().equals("13800001111"))); // refreshed over HTTP
        assertEquals(1, bean(SubscribeOrders.getmOrders(), direct).getmOrderState());
        assertTrue(ShadowToast.showedToast("收到一条老客户预约订单") && notified("有用户给您直接下单", "指定师傅下单"));
        assertTrue(dot(main, R.id.rb_subscribe_orders_cricle));
    }

    @Test
    public void customerAddsToThePriceThenCancels() throws Exception {
        Activity main = start("13920000012", 1);
        String live = place("空调不制冷", ""), booked = place("换水龙头", "&booked=1"), recruit = place("招木工两名", "&recruit=1");
        assertTrue(quiet(() -> bean(RecruitOrders.getmOrders(), recruit) != null));
        // Each addprice hook raises the order by 10, and the toast wraps the order content in
        // brackets.
        Screens.hook("/standin/hook/addprice?id=" + live);
        assertTrue(until(() -> toast("[空调不制冷]用户加价10元")));
        // One raise on an order placed with no price parameter gives 10, compared with a delta of
        // 0.
        assertEquals(10, bean(Messages.getmOrders(), live).getmOrderPrice(), 0);
        assertTrue(notified("用户加价10元", "空调不制冷"));

        Screens.hook("/standin/hook/addprice?id=" + booked);
        assertTrue(until(() -> toast("[换水龙头]用户加价10元")));
        // Clearing the toast history first proves that opening the tab shows the toast again,
        // rather than it being left over from the push.
        ShadowToast.reset();
        tab(main, R.id.rb_subscribe_orders);
        assertTrue(toast("[换水龙头]用户加价10元")); // again on the tab

        // Visiting recruit and then returning home leaves recruit not shown, so the next push to
        // it can light its dot.
        tab(main, R.id.rb_recruit_order);
        tab(main, R.id.rb_home);
        Screens.hook("/standin/hook/addprice?id=" + recruit);
        assertTrue(until(() -> toast("[【招工】招木工两名]用户加价10元")));
        assertTrue(dot(main, R.id.rb_recruit_orders_cricle));
        ShadowToast.reset();
        tab(main, R.id.rb_recruit_order);
        assertTrue(toast("[【招工】招木工两名]用户加价10元"));

        Screens.hook("/standin/hook/cancel?id=" + live);
        // A cancel state of 1 marks the order cancelled, and the live page's row button then shows
        // the cancelled label.
        assertTrue(quiet(() -> bean(Messages.getmOrders(), live).getmOrderCancelState() == 1));
        tab(main, R.id.rb_newscenter);
        assertEquals("已取消", row(main, "空调不制冷").mOrderBtn.getText().toString());
    }

    @Test
    public void failedRefreshOffersRetryThenPaidOrderAsksForARatingThenAfterSalesIsNotified() throws Exception {
        start("13920000013", 1);
        String id = place("空调不制冷", "&price=80");
        // This query string carries the worker's credentials and the order id, and is reused by
        // the take call and the state changes below.
        String me = "wuid=" + worker.getString("wuid") + "&token=" + worker.getString("token") + "&order_id=" + id;
        Screens.hook("/ixxd/interface/worker_receivemissorder.php?" + me);
        // Moves the order through states 2, 3 and 4 in turn before the customer finishes it.
        for (String s : new String[] {"2", "3", "4"}) Screens.hook("/ixxd/interface/worker_update_order_state.php?order_state=" + s + "&" + me);
        Accounts.Worker account = Accounts.worker(worker.getString("wuid"));
        account.token = "expired"; // the refresh the push starts fails once
        Screens.hook("/standin/hook/finish?id=" + id);
        assertTrue(until(() -> dialog("更新订单失败")));
        // Restoring the real token before pressing ensure lets the retried refresh succeed, and
        // the order then reads state 5.
        account.token = worker.getString("token");
        press(R.id.custom_dialog_ensure);
        assertTrue(quiet(() -> bean(Messages.getmOrders(), id) != null && bean(Messages.getmOrders(), id).getmOrderState() == 5));

        Screens.hook("/standin/hook/pay?id=" + id);
        // Payment moves the order to state 6 and then shows a rating dialog; its ensure button
        // opens this app's market page.
        assertTrue(quiet(() -> bean(Messages.getmOrders(), id).getmOrderState() == 6));
        assertTrue(ShadowToast.showedToast("一笔订单支付成功"));
        assertTrue(message().startsWith("给APP一个好评吧"));
        press(R.id.custom_dialog_ensure);
        assertEquals("market://details?id=com.obmerel.worker", String.valueOf(startedActivity().getData()));

        // The description is URL-encoded as UTF-8 because it holds Chinese text.
        Screens.hook("/standin/hook/aftersales?desc=" + java.net.URLEncoder.encode("还是不制冷", "UTF-8") + "&id=" + id);
        assertTrue(until(() -> ShadowToast.showedToast("用户申请售后，请及时处理")));
        assertTrue(notified("有客户申请订单售后，在已完成订单查看处理", "空调不制冷"));
        // aftersalescount tracks open after-sales requests: 1 after the request and back to 0
        // after done=1.
        assertEquals(1, Messages.aftersalescount);
        Screens.hook("/standin/hook/aftersales?done=1&id=" + id);
        assertTrue(until(() -> toast("用户确认售后已处理完成")));
        assertEquals(0, Messages.aftersalescount);
    }
}
