package com.obmerel.worker.socktest;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;
import com.obmerel.standin.Accounts;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.holder.MessageOrderViewHolder;
import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Test helper: a worker at MainActivity whose real ClientService is bound (Robolectric binds to the instance made here). */
public final class Receiver {
    /**
     * Set by open for the test under way; tests read its wuid and token.
     */
    public static JSONObject worker;
    public static Intent started;
    /**
     * The instance bound to the app; reset cancels its timer and clears it.
     */
    public static ClientService service;

    /**
     * May throw, so a check can call hooks and parse JSON.
     */
    public interface Check {
        boolean ok() throws Exception;
    }

    /** A worker in this review state, located, his socket verified. */
    public static Activity start(String phone, int review) throws Exception {
        // Returns even if verification does not come within the wait; tests that need it assert
        // it.
        Activity main = open(phone, review, true);
        until(() -> ClientService.isTokenVerified);
        return main;
    }

    /** As start, approved, with the operators' confirm mode (robmode 1) sent at start-up: a grabbed order waits for his call. */
    public static Activity startInConfirmMode(String phone) throws Exception {
        Screens.standIn();
        // Read at start-up, so it is set before start and put back in finally, leaving 0 for later
        // tests even if start throws.
        Accounts.robmode = 1;
        try {
            return start(phone, 1);
        } finally {
            Accounts.robmode = 0;
        }
    }

    public static Activity open(String phone, int review, boolean located) throws Exception {
        // Drops the previous test's service and process state first.
        reset();
        worker = Screens.newWorker(phone);
        Screens.hook("/standin/hook/review?wuid=" + worker.getString("wuid") + "&state=" + review);
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.CALL_PHONE);
        LocationManager lm = app.getSystemService(LocationManager.class);
        // Every provider off, so without locate there is no fix at all.
        for (String p : lm.getAllProviders()) shadowOf(lm).setProviderEnabled(p, false);
        if (located) locate();
        Activity main = Screens.startAs(worker);
        // The service MainActivity asked to start; read after startAs, which makes that request.
        started = shadowOf(app).getNextStartedService();
        // Robolectric records started services without running them, so the instance is built here
        // from that intent.
        service = Robolectric.buildService(ClientService.class, started).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(started.getComponent(), service.onBind(started));
        return main;
    }

    /** GPS on, with a fix at 116.4 E, 39.9 N. */
    public static void locate() {
        LocationManager lm = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        // 39.9 N, 116.4 E; the tests match lon 116.4 and the missed-order query uses the same
        // point.
        fix.setLatitude(39.9);
        fix.setLongitude(116.4);
        shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
    }

    /** Clears what a test leaves in the statics of the receiver and the pages, and closes its socket. */
    public static void reset() throws Exception {
        if (service != null) { // its restart timer would start the app in a later test
            // Private field, reached by reflection.
            Field timer = ClientService.class.getDeclaredField("timer");
            timer.setAccessible(true);
            ((java.util.Timer) timer.get(service)).cancel();
            service = null;
        }
        Screens.newProcess();
    }

    /** Runs the app (looper, timers, background replies) until the check holds, up to about 6 s, then lets the looper catch up. */
    public static boolean until(Check c) throws Exception {
        return until(6, c);
    }

    public static boolean until(int seconds, Check c) throws Exception {
        // Six seconds give 60 rounds of a 200 ms run and a 60 ms sleep; a true check returns only
        // after its 200 ms run, so the looper catches up.
        for (int i = 0; i < seconds * 10; i++) {
            boolean ok = c.ok();
            Screens.run(200);
            if (ok) return true;
            Thread.sleep(60);
        }
        // One last check after the rounds run out.
        return c.ok();
    }

    /** For a change the app's socket or refresh thread makes to the order lists (the app tells the main thread only
     *  afterwards): waits for it without running the looper, so that no list layout runs in the middle; then as until. */
    public static boolean quiet(Check c) throws Exception {
        // Up to 100 × 50 ms = 5 s of plain waiting, then 100 ms more, then until.
        for (int i = 0; i < 100 && !c.ok(); i++) Thread.sleep(50);
        Thread.sleep(100);
        return until(c);
    }

    /** The customer places an order through the stand-in's hook (extra: more query parameters); its id. */
    public static String place(String content, String extra) throws Exception {
        // Near the worker's fix; the address and phone are the ones the tests assert on. content
        // is encoded, extra is appended raw.
        return Screens.hook("/standin/hook/place?lat=39.91&lon=116.41&address=" + URLEncoder.encode("北京市朝阳区建国路1号", "UTF-8")
                + "&phone=13800001111&content=" + URLEncoder.encode(content, "UTF-8") + extra);
    }

    /** The order as the stand-in holds it. */
    public static JSONObject state(String id) throws Exception {
        return new JSONObject(Screens.hook("/standin/hook/state?id=" + id));
    }

    public static OrderBean bean(List<OrderBean> list, String id) {
        // Searches a copy of the list; a non-numeric id throws NumberFormatException.
        return OrderBean.getByOrderId(new ArrayList<>(list), Long.parseLong(id));
    }

    public static String text(View v) {
        return ((TextView) v).getText().toString();
    }

    /** The message of the dialog shown last. */
    public static String message() {
        return text(Screens.dialog().findViewById(R.id.custom_dialog_message));
    }

    /** Taps a button of the dialog shown last. */
    public static void press(int button) {
        Screens.dialog().findViewById(button).performClick();
    }

    public static boolean toast(String text) {
        // Only the latest toast; ShadowToast.showedToast matches any toast since the last reset.
        return text.equals(ShadowToast.getTextOfLatestToast());
    }

    public static Intent startedActivity() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    /** Whether a dialog showing now has this text. */
    public static boolean dialog(String text) {
        for (Dialog d : ShadowDialog.getShownDialogs())
            if (d.isShowing() && Screens.texts(d.getWindow().getDecorView()).contains(text)) return true;
        return false;
    }

    public static boolean notified(String title, String text) {
        // True if any notification posted so far has exactly this title and text.
        for (Notification n : shadowOf(RuntimeEnvironment.getApplication().getSystemService(NotificationManager.class)).getAllNotifications())
            if ((n.extras.getCharSequence(Notification.EXTRA_TITLE) + "/" + n.extras.getCharSequence(Notification.EXTRA_TEXT)).equals(title + "/" + text))
                return true;
        return false;
    }

    /** The new-order row of the order with this content on the page shown, scrolled into view. */
    public static MessageOrderViewHolder row(Activity main, String content) throws Exception {
        // An array so the lambda can set it; null if no row shows within until's wait.
        MessageOrderViewHolder[] h = {null};
        until(() -> (h[0] = find(main.getWindow().getDecorView(), content)) != null);
        return h[0];
    }

    static MessageOrderViewHolder find(View v, String content) {
        Object t = v.getTag();
        // The row must be shown, so a holder on a hidden page never matches; content is matched by
        // prefix.
        if (t instanceof MessageOrderViewHolder && v.isShown() && ((MessageOrderViewHolder) t).morderBean.getmOrderContent().startsWith(content))
            return (MessageOrderViewHolder) t;
        // Selecting the matching item scrolls it into view; its row is made on a later looper run,
        // hence the retries in row.
        for (int i = 0; v instanceof ListView && i < ((ListView) v).getCount(); i++) {
            Object o = ((ListView) v).getItemAtPosition(i);
            if (o instanceof OrderBean && ((OrderBean) o).getmOrderContent().startsWith(content)) ((ListView) v).setSelection(i);
        }
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            MessageOrderViewHolder h = find(((ViewGroup) v).getChildAt(i), content);
            if (h != null) return h;
        }
        return null;
    }
}
