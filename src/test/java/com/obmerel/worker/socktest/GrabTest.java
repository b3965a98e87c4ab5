/*
 * Tests grabbing new orders over the order socket with Receiver's statically imported helpers.
 * Their state (the worker, the received orders, the dialogs) is static and shared, so
 * closeReceiver's reset runs after each test. A test starts the app as a worker, places orders,
 * polls Messages' order list until each arrives, then taps its row. The outcome is checked on the
 * row, in toasts and dialogs, and in the server's order state read through the hook. The
 * confirm-mode tests follow the separate dialog held in MainActivity, whose ensure, dial and
 * cancel buttons confirm, call or drop the order.
 */
package com.obmerel.worker.socktest;

import static com.obmerel.worker.socktest.Receiver.*;
import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import com.obmerel.worker.R;
import com.obmerel.standin.StandIn;
import com.obmerel.worker.Screens;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.base.impl.Messages;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.holder.DoingViewHolder;
import com.obmerel.worker.holder.MessageOrderViewHolder;
import java.text.SimpleDateFormat;
import java.util.Date;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Grabbing: the risk notice, the permission request, the rob packet and the server's 11 or 17; the confirm mode. */
@RunWith(RobolectricTestRunner.class)
public class GrabTest {
    /**
     * Switches to the new-orders tab first, then finds the row's holder, clicks its order button
     * and lets 300 ms run; the holder is returned so callers can read the button label.
     */
    static MessageOrderViewHolder tap(Activity main, String content) throws Exception {
        main.findViewById(R.id.rb_newscenter).performClick();
        MessageOrderViewHolder h = row(main, content);
        h.mOrderBtn.performClick();
        Screens.run(300);
        return h;
    }

    /**
     * Tests poll until this is non-null, the sign that the socket delivered the order.
     */
    static OrderBean bean(String id) {
        return Receiver.bean(Messages.getmOrders(), id);
    }

    static Dialog confirm() {
        // Null while no confirm dialog object exists, so until(() -> confirm() != null) waits for
        // it and assertNull checks that it closed.
        return MainActivity.mCustomDialogMessageQuerenDlg == null ? null : MainActivity.mCustomDialogMessageQuerenDlg.mBuilder;
    }

    static String confirmText() {
        return text(confirm().findViewById(R.id.custom_dialog_message));
    }

    @After
    public void closeReceiver() throws Exception {
        reset();
    }

    @Test
    public void riskNoticeOnceThenGrabIsGrantedOrRefusedWhenAnotherWorkerWasFirst() throws Exception {
        Activity main = start("13920000021", 1);
        String first = place("空调不制冷", "");
        assertTrue(quiet(() -> bean(first) != null));
        // The first tap shows the risk notice; cancelling it refuses the grab with a toast.
        tap(main, "空调不制冷");
        assertTrue(message().startsWith("小钉修修仅是一个信息平台"));
        press(R.id.custom_dialog_cancel);
        assertTrue(toast("请同意风险责任提示后再接单"));
        tap(main, "空调不制冷");
        // Accepting the notice lets the grab go through; the server then holds this worker's wuid
        // on the order.
        press(R.id.custom_dialog_ensure);
        String w = worker.getString("wuid");
        assertTrue(until(() -> state(first).getString("wuid").equals(w)));
        assertTrue(quiet(() -> bean(first).getmOrderState() == 1)); // 11, then the order refreshed over HTTP
        // The order refreshed over HTTP carries the customer's phone.
        assertEquals("13800001111", bean(first).getmOrderUserphone());
        assertEquals("请您先跟客户电话确认价格", text(main.findViewById(R.id.messagetiptext)));

        // A second approved worker, to take the next order first.
        JSONObject other = Screens.newWorker("13920000022");
        Screens.hook("/standin/hook/review?state=1&wuid=" + other.getString("wuid"));
        String second = place("换灯泡", "");
        assertTrue(quiet(() -> bean(second) != null));
        MessageOrderViewHolder h = row(main, "换灯泡");
        h.mOrderBtn.performClick(); // no risk notice now
        Thread.sleep(1500); // the permission is granted; before the app sends its rob packet another worker takes the order
        // The other worker takes the order through the HTTP interface while this app waits before
        // sending its packet.
        assertEquals("ok接单成功，请尽快联系客户", Screens.hook("/ixxd/interface/worker_receivemissorder.php?wuid="
                + other.getString("wuid") + "&token=" + other.getString("token") + "&order_id=" + second));
        // The server still lists this worker as a robber, though the order went to the other
        // worker.
        assertTrue(until(() -> state(second).getJSONArray("robbers").toString().equals("[" + w + "]")));
        assertTrue(quiet(() -> bean(second).getmOrderState() == 8)); // 17
        assertEquals("已被抢", h.mOrderBtn.getText().toString());

        // a new-order row recycled for the order that is now in progress: an in-progress row
        ListView list = main.findViewById(R.id.message_list);
        // The second order's new-order row is handed to the adapter as the view to reuse at the
        // first order's position, which is in progress; the adapter must build an in-progress
        // holder instead of reusing it.
        View newRow = list.getChildAt(Messages.getmOrders().indexOf(bean(second)));
        assertTrue(list.getAdapter().getView(Messages.getmOrders().indexOf(bean(first)), newRow, list).getTag() instanceof DoingViewHolder);
    }

    @Test
    public void confirmModeCallsThenConfirmsDropsOrAutoConfirms() throws Exception {
        Activity main = startInConfirmMode("13920000023");
        Screens.hook("/standin/hook/review?state=1&wuid=" + worker.getString("wuid") + "&jointime="
                + java.time.LocalDate.now().minusDays(1)); // the annual fee paid: no dial fee
        String first = place("空调不制冷", ""), second = place("换灯泡", ""), third = place("修马桶", "");
        assertTrue(quiet(() -> bean(third) != null));
        // In confirm mode the row button still reads 接单.
        assertEquals("接单", tap(main, "空调不制冷").mOrderBtn.getText().toString());
        press(R.id.custom_dialog_ensure); // the risk notice
        assertTrue(until(() -> confirm() != null));
        assertTrue(confirmText(), confirmText().startsWith("请先拨打电话与客户沟通，确认能接单后点确认接单\n\n订单：空调不制冷"));
        // Ensure before dialing is refused; the customer must be called first.
        confirm().findViewById(R.id.custom_dialog_ensure).performClick();
        assertTrue(toast("请您先拨打电话沟通能否接单！"));
        // The dial button starts an ACTION_CALL to the customer, after which ensure is accepted.
        confirm().findViewById(R.id.custom_dialog_btn1).performClick();
        Intent call = startedActivity();
        assertEquals(Intent.ACTION_CALL + " tel:13800001111", call.getAction() + " " + call.getData());
        confirm().findViewById(R.id.custom_dialog_ensure).performClick();
        // The server marks ldstate "0", the order moves to state 1 and the dialog is gone.
        assertTrue(until(() -> state(first).getString("ldstate").equals("0")));
        assertEquals(1, bean(first).getmOrderState());
        assertNull(confirm());

        tap(main, "换灯泡");
        assertTrue(until(() -> confirm() != null));
        // Cancel drops the order: the server's wuid goes back to 0 and the row offers the order
        // again.
        confirm().findViewById(R.id.custom_dialog_cancel).performClick();
        assertTrue(until(() -> toast("已放弃该订单，系统将派给其他师傅")));
        assertEquals(0, state(second).getInt("wuid"));
        assertEquals("接单", row(main, "换灯泡").mOrderBtn.getText().toString());

        tap(main, "修马桶");
        assertTrue(until(() -> confirm() != null));
        // 588,000 ms back is 12 s short of ten minutes, so the dialog shown again counts down
        // about 12 s before confirming by itself.
        bean(third).setTaketime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 588_000)));
        MainActivity.mCustomDialogMessageQuerenDlg.dismissdlg(); // ten minutes pass: the row shows the dialog again with the time left
        // Closing the dialog and posting message 1 lets the rows bring it back with the changed
        // take time.
        Messages.handler.sendMessage(Message.obtain(Messages.handler, 1));
        // The dialog vanishes on auto-confirm, so the last text seen while polling is kept in this
        // one-element array for the check afterwards.
        String[] shown = {""};
        // The longer until(20, …) leaves room for the countdown to run out.
        assertTrue(until(20, () -> {
            if (confirm() != null) shown[0] = confirmText();
            return state(third).getString("ldstate").equals("0");
        }));
        assertTrue(shown[0], shown[0].contains("\n自动确认倒计时：剩余"));
        assertTrue(until(() -> bean(third).getmOrderState() == 1));
    }

    @Test
    public void aFailedConfirmIsRetriedForItsOrderAfterAnEarlierFailedRefresh() throws Exception {
        Activity main = startInConfirmMode("13920000024");
        Screens.hook("/standin/hook/review?state=1&wuid=" + worker.getString("wuid") + "&jointime="
                + java.time.LocalDate.now().minusDays(1)); // the annual fee paid: no dial fee
        String id = place("修水龙头", "&phone=13800002222");
        assertTrue(quiet(() -> bean(id) != null));
        tap(main, "修水龙头");
        press(R.id.custom_dialog_ensure); // the risk notice
        assertTrue(until(() -> confirm() != null));
        // Dialing first means ensure will be accepted once the server is back.
        confirm().findViewById(R.id.custom_dialog_btn1).performClick();
        StandIn server = Screens.standIn();
        server.stop(); // the network drops: a refresh, then the confirm, fail
        try {
            ((View) main.findViewById(R.id.message_list).getParent()).findViewById(R.id.message_refresh_orders).performClick();
            assertTrue(until(() -> dialog("获取订单数据失败，请检查网络")));
            press(R.id.custom_dialog_cancel);
            // With the server down, the confirm fails with the same dialog as the refresh.
            confirm().findViewById(R.id.custom_dialog_ensure).performClick();
            assertTrue(until(() -> dialog("获取订单数据失败，请检查网络")));
        } finally {
            // Restarted in finally so later tests are not left without a server.
            server.start();
        }
        press(R.id.custom_dialog_ensure); // retried: the order is confirmed
        // ldstate "0" shows the retry resent this order's confirm rather than the earlier failed
        // refresh.
        assertTrue(until(() -> state(id).getString("ldstate").equals("0")));
    }
}
