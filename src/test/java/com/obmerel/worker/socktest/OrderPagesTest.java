/*
 * Exercises MainActivity's three order pages and the missed-orders screen against the hook server.
 * click taps a view, then runs the looper for 300 ms so its handlers finish, and bean searches the
 * live list only. inPage walks the view tree to find a control on the page whose tip names it,
 * because the subscribe and recruit pages reuse the same ids. The first test covers listening on
 * and off, refresh and its rate limit, and the recruit page's redirect. The second calls
 * MissOrderActivity's bridge methods directly, with arguments scraped from the HTML that page
 * loads.
 */
package com.obmerel.worker.socktest;

import static com.obmerel.worker.socktest.Receiver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.activity.MissOrderActivity;
import com.obmerel.worker.base.impl.Messages;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.start.ExaminingActivity;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The live, subscribe and recruit pages: refresh and its limit, listening, the missed orders and their page's bridge. */
@RunWith(RobolectricTestRunner.class)
public class OrderPagesTest {
    static void click(Activity main, int id) throws Exception {
        main.findViewById(id).performClick();
        // Without running the looper, the click's posted work and any dialogs would not happen
        // before the next assertion.
        Screens.run(300);
    }

    static OrderBean bean(String id) {
        // Only the Messages list is searched, so subscribe or recruit orders come back null here.
        return Receiver.bean(Messages.getmOrders(), id);
    }

    /** The view with this id on the page whose tip mentions tip (the subscribe and recruit pages share their ids). */
    static View inPage(View v, String tip, int id) {
        // At each page's content frame the search stops: it returns the wanted view only when that
        // frame's tip contains tip, and otherwise null without looking deeper.
        if (v.getId() == R.id.fl_basepager_content) {
            TextView t = v.findViewById(R.id.subscrbietiptext);
            return t != null && t.getText().toString().contains(tip) ? v.findViewById(id) : null;
        }
        // Depth-first over the children, with the first matching page winning; the loop condition
        // also skips leaves that are not ViewGroups.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            View r = inPage(((ViewGroup) v).getChildAt(i), tip, id);
            if (r != null) return r;
        }
        return null;
    }

    @After
    public void closeReceiver() throws Exception {
        reset();
    }

    @Test
    public void pagesRefreshWithinTheirLimitListenOnlyWhenOnAndSendRecruitersToTheCustomerApp() throws Exception {
        Activity main = start("13920000031", 1);
        click(main, R.id.rb_newscenter);
        click(main, R.id.message_receiving_orders);
        assertTrue(toast("已停止监测实时订单消息"));
        assertEquals("已停止监测实时订单消息", text(main.findViewById(R.id.messagetiptext)));
        // Placed while listening is off, so the push is not taken in, and bean(unheard) stays null
        // below.
        String unheard = place("空调不制冷", "");
        click(main, R.id.message_receiving_orders);
        assertTrue(ShadowToast.showedToast("已开始监测实时订单消息"));
        assertEquals("收活", text(main.findViewById(R.id.message_receiving_orders)));
        String heard = place("换灯泡", "");
        assertTrue(quiet(() -> bean(heard) != null));
        assertNull(bean(unheard));

        Screens.hook("/ixxd/interface/worker_receivemissorder.php?wuid=" + worker.getString("wuid") + "&token="
                + worker.getString("token") + "&order_id=" + unheard); // taken elsewhere: only a refresh brings it
        // The refresh fetches the order over HTTP, now in state 1 because the missed-order call
        // above took it.
        click(main, R.id.message_refresh_orders);
        assertTrue(until(() -> bean(unheard) != null && bean(unheard).getmOrderState() == 1));
        assertEquals("请您先跟客户电话确认价格", text(main.findViewById(R.id.messagetiptext)));
        click(main, R.id.rb_subscribe_orders);
        click(main, R.id.subscribe_refresh_orders);
        // Refreshing the subscribe page right after the live page's refresh is refused with the
        // too-frequent toast.
        assertTrue(toast("刷新太频繁，请稍后"));
        click(main, R.id.subscribe_receiving_orders);
        assertEquals("正在监测  预约订单  消息···", text(main.findViewById(R.id.subscrbietiptext)));

        click(main, R.id.rb_recruit_order);
        // The recruit page shares the receiving button's id with subscribe, so inPage picks it by
        // the recruit word in the tip.
        inPage(main.getWindow().getDecorView(), "招工", R.id.subscribe_receiving_orders).performClick();
        assertEquals("请在【小钉修修APP】中发布招工", message());
        press(R.id.custom_dialog_ensure);
        // Confirming the dialog opens the customer app's market page.
        assertEquals("market://details?id=com.obmerel.user", String.valueOf(startedActivity().getData()));
    }

    @Test
    public void missedOrdersPageOpensTheReviewThenTakesAndCallsOnceApproved() throws Exception {
        // Review state 2 here, so taking an order is refused until the review hook sets state 1.
        Activity main = start("13920000032", 2);
        String id = place("空调不制冷", ""), w = worker.getString("wuid");
        assertTrue(quiet(() -> bean(id) != null));
        click(main, R.id.rb_newscenter);
        View badge = main.findViewById(R.id.miss_newscenter_cricle);
        assertEquals(View.VISIBLE, badge.getVisibility());
        click(main, R.id.task_flush);
        // Flushing hides the missed-order badge and opens MissOrderActivity.
        assertEquals(View.INVISIBLE, badge.getVisibility());
        MissOrderActivity miss = (MissOrderActivity) Screens.next(2000);
        // The test fetches the page itself, so it can read the bridge calls written into the HTML.
        String page = Screens.hook("/ixxd/interface/uw_missorder.php?canrecv=2&lon=116.4&lat=39.9&wuid=" + w + "&token="
                + worker.getString("token")); // what the page's WebView loads; its buttons call the bridge
        assertTrue(page.contains("buttonlistner.openVerify()"));
        miss.openVerify();
        assertEquals(ExaminingActivity.class.getName(), startedActivity().getComponent().getClassName());
        // The regexes pull the arguments of the first take and dial calls: a digit id and a quoted
        // string, and for dial two digit groups and a string.
        Matcher take = Pattern.compile("reiceivemissorder\\('(\\d+)','([^']*)'\\)").matcher(page),
                dial = Pattern.compile("dialnumber\\('(\\d+)','(\\d+)','([^']*)'\\)").matcher(page);
        assertTrue(take.find() && dial.find());
        // Taking the order while review is 2 ends in the identity-check toast.
        miss.reiceivemissorder(take.group(1), take.group(2));
        press(R.id.custom_dialog_ensure);
        assertTrue(until(() -> toast("身份认证通过才能接单")));

        // Approving the review lets the same bridge calls succeed next.
        Screens.hook("/standin/hook/review?state=1&wuid=" + w);
        miss.dialnumber(dial.group(1), dial.group(2), dial.group(3));
        assertEquals("拨打客户电话沟通需求？", message());
        press(R.id.custom_dialog_ensure);
        assertTrue(until(() -> toast("号码：13800001111，请与客户沟通后接单")));
        assertEquals("tel:13800001111", String.valueOf(startedActivity().getData()));
        miss.reiceivemissorder(take.group(1), take.group(2));
        press(R.id.custom_dialog_ensure);
        assertTrue(until(() -> bean(id).getmOrderState() == 1));
        // The server's record of the order now names this worker.
        assertEquals(w, state(id).getString("wuid"));
        assertEquals("接单成功，请尽快联系客户", message());
        press(R.id.custom_dialog_ensure);
        // Confirming the success dialog finishes the missed-order screen.
        assertTrue(miss.isFinishing());
    }
}
