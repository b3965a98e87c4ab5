package com.obmerel.worker.orders;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.socktest.ClientService;
import java.net.URLEncoder;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Issue 12's helpers: an approved worker with orders booked with him (the hook's direct=), the app on its 预约订单 tab. */
final class OrderRun {
    private OrderRun() {}

    /**
     * Set by worker(). place(), start() and the tests read it, so worker() runs first in each
     * test.
     */
    static String wuid;
    static JSONObject worker;

    /** The customer books an order with the current worker (extra: more hook parameters); its id. */
    static String place(String content, String extra) throws Exception {
        // direct= books the order with the current worker. The address and phone are fixed, so
        // rows and call intents can be asserted on them.
        return Screens.hook("/standin/hook/place?lat=30.5&lon=114.3&address=" + enc("光谷大道1号") + "&phone=13912345678&content="
                + enc(content) + "&direct=" + wuid + extra);
    }

    static String enc(String s) throws Exception {
        // Percent-encodes UTF-8 so the Chinese text survives in the query. Spaces become '+'.
        return URLEncoder.encode(s, "UTF-8");
    }

    static JSONObject state(String id) throws Exception {
        return new JSONObject(Screens.hook("/standin/hook/state?id=" + id));
    }

    /** A new worker, approved. */
    static void worker(String phone) throws Exception {
        worker = Screens.newWorker(phone);
        wuid = worker.getString("wuid");
        // state=1 approves the new worker.
        Screens.hook("/standin/hook/review?wuid=" + wuid + "&state=1");
    }

    /** The app started as the worker, with location and the order socket, on 预约订单. */
    static Activity start() throws Exception {
        Screens.newProcess();
        Screens.locatedAndBound(30.51, 114.31);
        Activity a = Screens.startAs(worker);
        // The tab switch and the state buttons need the order socket, so wait until its token is
        // verified.
        Screens.until(() -> ClientService.isTokenVerified);
        a.findViewById(R.id.rb_subscribe_orders).performClick();
        // Lets the tab settle. The loop below then drains every recorded activity start, so a
        // test's later getNextStartedActivity sees only its own.
        Screens.run(300);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) continue;
        return a;
    }

    /** The row of the 预约订单 list that shows this text. */
    static View row(Activity a, String text) {
        ListView l = a.findViewById(R.id.subscribe_orders_list);
        // Only the laid-out children are searched. Null when no row shows the text.
        for (int i = 0; i < l.getChildCount(); i++) if (Screens.texts(l.getChildAt(i)).contains(text)) return l.getChildAt(i);
        return null;
    }

    /** Waits for this toast; fails without it. */
    static void toasted(String text) throws InterruptedException {
        Screens.until(() -> ShadowToast.showedToast(text));
        // until() can give up without failing; this assertion turns that into a failure naming the
        // toast.
        org.junit.Assert.assertTrue(text, ShadowToast.showedToast(text));
    }

    static String dialogText() {
        return Screens.texts(Screens.dialog().getWindow().getDecorView());
    }

    /** The text of the first view with this id on the screen (rows are rebuilt on each refresh). */
    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static void tap(Activity a, int id) throws InterruptedException {
        a.findViewById(id).performClick();
        Screens.run(300);
    }
}
