/*
 * Tests the reward-order page of the main screen. It covers the rows built from OrderBean items
 * with the price, distance and apply button; applying; the call button once the customer chooses
 * this worker; the reload throttle; the refresh button; and refusals for a cancelled order or a
 * negative balance. Orders are posted through the buyorder hook next to the fixed spot where
 * Nearby.main places a new worker. row scrolls the list so the wanted row is laid out before it is
 * read.
 */
package com.obmerel.worker.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.news.Nearby;
import com.obmerel.worker.start.ExaminingActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Reward orders (the rb_wanted_order page): the list with distance and state, applying, the customer's call once chosen, reload. */
@RunWith(RobolectricTestRunner.class)
public class WantOrderTest {
    /**
     * The worker's location; orders sit 0.01 degrees of longitude east, which at this latitude is
     * about 111.32 km × cos 32.06° × 0.01 ≈ 0.94 km, the distance the row shows.
     */
    static final double LON = 118.80, LAT = 32.06;

    /** A customer's reward order 0.94 km east of the worker; its id. */
    static String order(String content, String phone) throws Exception {
        return Screens.hook("/standin/hook/buyorder?lon=" + (LON + 0.01) + "&lat=" + LAT + "&content=" + Nearby.enc(content)
                + "&address=x&phone=" + phone + "&price=80&name=" + Nearby.enc("王先生"));
    }

    /** The shown row of the order with this content. */
    static View row(ListView list, String content) {
        // A linear search of the adapter by content; n is an adapter position, not a child index.
        int n = 0;
        while (n < list.getAdapter().getCount() && !((OrderBean) list.getAdapter().getItem(n)).getmOrderContent().equals(content)) n++;
        // Scrolling to the item and idling the main looper lays it out; its child index is its
        // position minus the first visible position.
        list.setSelection(n);
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(n - list.getFirstVisiblePosition());
    }

    /** A new worker's reward orders' page, loaded (its ids are also the live orders' page's). */
    static View page(String phone) throws Exception {
        Activity main = Nearby.main(phone, LON, LAT);
        main.findViewById(R.id.rb_wanted_order).performClick();
        Screens.run(100);
        ViewGroup pager = main.findViewById(R.id.activity_main_view_pager);
        View page = null;
        // Pager pages share view ids, so the reward page is the one whose texts contain its
        // refresh label.
        for (int i = 0; i < pager.getChildCount(); i++)
            if (Screens.texts(pager.getChildAt(i)).contains("刷新悬赏订单")) page = pager.getChildAt(i);
        ListView list = page.findViewById(R.id.message_list);
        // The adapter is set only after the first load, so this waits for the list to fill.
        assertTrue(Screens.until(() -> list.getAdapter() != null));
        return page;
    }

    @Test
    public void applyThenCallTheCustomerOnceChosen() throws Exception {
        Screens.standIn();
        // Posted before the page loads, so the order is in the first list.
        String id = order("水管h15", "13960009999");
        View page = page("13960000401");
        ListView list = page.findViewById(R.id.message_list);
        View row = row(list, "水管h15");
        assertEquals("王先生\n水管h15\n已付80.0元\n距离0.94km\n 接单>\n", Screens.texts(row));

        // Applying shows a success dialog, relabels the button and puts this worker into the
        // order's robbers on the server.
        row.findViewById(R.id.task_help).performClick();
        assertTrue(Screens.until(() -> Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("申请成功，需要等待对方确认")));
        assertEquals("已申请", Nearby.text(row, R.id.task_help));
        assertTrue(Screens.hook("/standin/hook/state?id=" + id).contains("\"robbers\":[" + Nearby.wuid + "]"));
        Screens.dialog().findViewById(R.id.custom_dialog_ensure).performClick();

        // The hook plays the customer choosing this worker; reloading brings the accepted label
        // and the call button.
        Screens.hook("/standin/hook/buychoose?id=" + id + "&wuid=" + Nearby.wuid);
        TextView reload = page.findViewById(R.id.message_receiving_orders);
        reload.performClick();
        assertTrue(Screens.until(() -> Nearby.text(row(list, "水管h15"), R.id.task_help).equals("已接单")));
        View chosen = row(list, "水管h15");
        assertEquals(View.VISIBLE, chosen.findViewById(R.id.task_is_friend_call).getVisibility());
        chosen.findViewById(R.id.task_is_friend_call).performClick();
        // The call button toasts the number and starts an ACTION_CALL to the customer's phone.
        assertEquals("号码：13960009999若没有拨号请检查APP拨号权限", ShadowToast.getTextOfLatestToast());
        Intent call = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13960009999", call.getDataString());

        // A second reload right after the first is refused as too frequent.
        reload.performClick();
        assertEquals("刷新太频繁，请稍后", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theRefreshButtonReloadsTheList() throws Exception {
        Screens.standIn();
        // The page loads before the order exists, so only the refresh button can bring the order
        // in.
        View page = page("13960000403");
        order("门锁h15", "13960006666");
        page.findViewById(R.id.message_refresh_orders).performClick();
        ListView list = page.findViewById(R.id.message_list);
        assertTrue(Screens.until(() -> row(list, "门锁h15") != null));
    }

    @Test
    public void refusalsShownAndOneNamingTopUpOpensTheFeeScreen() throws Exception {
        Screens.standIn();
        String gone = order("龙头h15", "13960008888");
        order("灯具h15", "13960007777");
        ListView list = page("13960000402").findViewById(R.id.message_list);

        // Cancelled after the page loaded, so the row is still shown and the refusal comes from
        // the server, with no screen opened.
        Screens.hook("/standin/hook/cancel?id=" + gone);
        row(list, "龙头h15").findViewById(R.id.task_help).performClick();
        assertTrue(Screens.until(() -> "悬赏订单不存在或已取消".equals(ShadowToast.getTextOfLatestToast())));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        // A negative balance makes the server refuse the next apply; the app opens
        // ExaminingActivity with the dianjifee extra "60" and leaves the button label unchanged.
        Screens.hook("/standin/hook/balance?wuid=" + Nearby.wuid + "&balance=-5");
        row(list, "灯具h15").findViewById(R.id.task_help).performClick();
        Activity fee = Screens.next(10000);
        assertTrue(fee instanceof ExaminingActivity);
        assertEquals("60", fee.getIntent().getStringExtra("dianjifee"));
        assertEquals("账户已欠费，请充值后再申请悬赏订单", ShadowToast.getTextOfLatestToast());
        assertEquals(" 接单>", Nearby.text(row(list, "灯具h15"), R.id.task_help));
    }
}
