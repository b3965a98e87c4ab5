package com.obmerel.worker;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.obmerel.standin.StandIn;
import java.time.Duration;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Drives the app as a user does: starts the stand-in once, follows started screens, reads what they show. */
public final class Screens {
    private Screens() {}

    /**
     * Kept in a static field across tests in the shared sandbox, so the server starts only on the
     * first call.
     */
    private static StandIn server;

    /**
     * Starts the stand-in of the platform's servers once (HTTP on 127.0.0.1:80, the order socket on 9300),
     * and drops what an earlier test's application left in static caches, as a new process has none.
     */
    public static synchronized StandIn standIn() throws Exception {
        // HTTP goes to port 80 and the order socket to 9300.
        if (server == null) server = StandIn.install(new StandIn(80, 9300)).start();
        // Each test has a new application, so this reference and the FileProvider cache are reset
        // on every call, not only on the first.
        com.obmerel.worker.base.BaseActivity.mApplication = (com.obmerel.worker.base.BaseApplication) RuntimeEnvironment.getApplication();
        ((java.util.Map<?, ?>) org.robolectric.util.ReflectionHelpers.getStaticField(android.support.v4.content.FileProvider.class, "sCache")).clear();
        return server;
    }

    /** A GET on the stand-in (its hooks under /standin/hook/ play the customer's and operators' part); the body. */
    public static String hook(String pathAndQuery) throws Exception {
        // No timeout is set. A 4xx or 5xx reply makes getInputStream throw.
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL("http://127.0.0.1" + pathAndQuery).openConnection();
        try (java.io.InputStream in = c.getInputStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }

    /** A new worker registered on the stand-in (phone, password "pass1234"); its JSON {wuid, token}. */
    public static org.json.JSONObject newWorker(String phone) throws Exception {
        standIn();
        // The phone goes into the query unencoded, so it should be digits only.
        return new org.json.JSONObject(hook("/standin/hook/register?phone=" + phone + "&password=pass1234"));
    }

    /**
     * What a new process starts with: an earlier test's application, order socket, binding, order lists,
     * location and caches are left in static fields, since all tests share one sandbox.
     */
    public static void newProcess() throws Exception {
        standIn();
        // The earlier test's socket is closed before its service reference is dropped.
        if (com.obmerel.worker.base.BaseActivity.mIService != null) com.obmerel.worker.base.BaseActivity.mIService.closeSocket();
        com.obmerel.worker.base.BaseActivity.mIService = null;
        com.obmerel.worker.base.BaseActivity.isBound = com.obmerel.worker.base.BaseActivity.isBounding = false;
        com.obmerel.worker.base.BaseActivity.reConnectTime = 0;
        com.obmerel.worker.socktest.ClientService.connected = com.obmerel.worker.socktest.ClientService.isConnecting = false;
        com.obmerel.worker.socktest.ClientService.isSrvOk = com.obmerel.worker.socktest.ClientService.isTokenVerified = false;
        com.obmerel.worker.base.impl.Me.isMeGetOk = com.obmerel.worker.base.impl.Messages.mIsOrdersPull = false;
        com.obmerel.worker.base.impl.Messages.mrefreshtime = com.obmerel.worker.base.impl.Messages.getdoingcount = com.obmerel.worker.base.impl.Messages.aftersalescount = 0;
        com.obmerel.worker.base.impl.Messages.receivestate = com.obmerel.worker.base.impl.SubscribeOrders.receivestate = com.obmerel.worker.base.impl.RecruitOrders.receivestate = true;
        com.obmerel.worker.base.impl.Messages.needtipaddshiorderid = com.obmerel.worker.base.impl.SubscribeOrders.needtipaddshiorderid = com.obmerel.worker.base.impl.RecruitOrders.needtipaddshiorderid = 0;
        com.obmerel.worker.base.impl.Messages.getmOrders().clear();
        com.obmerel.worker.base.impl.SubscribeOrders.getmOrders().clear();
        com.obmerel.worker.base.impl.RecruitOrders.getmOrders().clear();
        com.obmerel.worker.activity.MainActivity.prelat = com.obmerel.worker.activity.MainActivity.prelon = 0;
        com.obmerel.worker.activity.MainActivity.lat = com.obmerel.worker.activity.MainActivity.lon = 0;
        com.obmerel.worker.activity.MainActivity.mCustomDialogMessageQuerenDlg = null;
        com.obmerel.worker.holder.MessageOrderViewHolder.mDialpay = 0;
        // mPriceData is private, so it is cleared by reflection. Renaming that field breaks this
        // only at run time.
        org.robolectric.util.ReflectionHelpers.setStaticField(com.obmerel.worker.activity.PriceActivity.class, "mPriceData", null);
    }

    /** Location and calls allowed, a GPS fix here, and the order service bound as the app binds it (to the instance made here). */
    public static void locatedAndBound(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.CALL_PHONE);
        LocationManager lm = app.getSystemService(LocationManager.class);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        fix.setTime(System.currentTimeMillis());
        shadowOf(lm).simulateLocation(fix);
        // Robolectric does not bind services by itself. Any bindService for this component gets
        // this new instance's binder, and each call makes a fresh instance.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, com.obmerel.worker.socktest.ClientService.class),
                Robolectric.setupService(com.obmerel.worker.socktest.ClientService.class).onBind(null));
    }

    /** Starts the app as this worker after consent, as a user who has logged in before (a new process), and follows it to the screen it opens. */
    public static Activity startAs(org.json.JSONObject worker) throws Exception {
        newProcess();
        com.obmerel.worker.utils.Utils.putConfigBoolean("wagreeprivacy", false);
        com.obmerel.worker.utils.Utils.putConfigBoolean(com.obmerel.worker.Interface.FinalNameString.IS_FIRST_KEY, false);
        com.obmerel.worker.utils.Utils.putShareString(com.obmerel.worker.Interface.FinalNameString.USER_ID_KEY, worker.getString("wuid"));
        com.obmerel.worker.utils.Utils.putShareString(com.obmerel.worker.Interface.FinalNameString.USER_TOKEN_KEY, worker.getString("token"));
        // The Welcome screen is set up but not returned. The caller gets the screen it starts
        // within 15 s, or null.
        Robolectric.buildActivity(com.obmerel.worker.start.WelcomeActivity.class).setup();
        return next(15000);
    }

    public interface Step {
        void run() throws Exception;
    }

    /** Runs the step with System.exit held back (the app ends its process there); the exit status, -1 when it did not exit. */
    public static int exitStatus(Step step) throws Exception {
        // A one-element array lets the anonymous manager record the status.
        int[] exit = {-1};
        System.setSecurityManager(new SecurityManager() {
            // Every other permission check passes, so only exits are intercepted. On Java 18 and
            // later, the JVM needs java.security.manager=allow, or setSecurityManager throws.
            @Override
            public void checkPermission(java.security.Permission p) {}

            @Override
            public void checkExit(int status) {
                exit[0] = status;
                // Throwing unwinds the step at the exit call, so app code after System.exit never
                // runs.
                throw new SecurityException("System.exit");
            }
        });
        try {
            step.run();
        } catch (RuntimeException e) {
            // A RuntimeException is swallowed only once an exit was recorded; any other failure
            // still reaches the test.
            if (exit[0] < 0) throw e;
        } finally {
            // The manager is always removed, so later tests run without it.
            System.setSecurityManager(null);
        }
        return exit[0];
    }

    /** Runs the main looper and its timers for about ms milliseconds of app time, letting background replies in. */
    public static void run(long ms) throws InterruptedException {
        // Each 100 ms step of app time sleeps 50 ms of real time so server threads can reply. For
        // example, run(1000) takes 10 steps and about 0.5 s of real time.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
        // A final idle runs whatever is due now without moving the clock.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the app run (looper, timers, background replies) until done holds, for at most 10 s of its time; whether it holds. */
    public static boolean until(java.util.function.BooleanSupplier done) throws InterruptedException {
        // 100 rounds of run(100) give 10 s of app time and about 5 s of real time.
        for (int t = 0; t < 100 && !done.getAsBoolean(); t++) run(100);
        return done.getAsBoolean();
    }

    /** Waits up to ms for the app to start another screen, and brings that screen up; null if none started. */
    public static Activity next(long ms) throws InterruptedException {
        for (long t = 0; t < ms; t += 100) {
            // getNextStartedActivity removes the intent from the queue. Intents without a
            // component are dropped unseen.
            Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (i != null && i.getComponent() != null) {
                try {
                    Class<? extends Activity> c = Class.forName(i.getComponent().getClassName()).asSubclass(Activity.class);
                    // The intent is passed along so the screen reads its extras. setup runs
                    // create, start and resume.
                    return Robolectric.buildActivity(c, i).setup().get();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
            }
            // Unlike run, this sleeps 100 ms per step, so waiting 15000 ms with nothing started
            // takes about 15 s of real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
        return null;
    }

    /** The visible texts under a view, one per line. */
    public static String texts(View v) {
        StringBuilder b = new StringBuilder();
        collect(v, b);
        return b.toString();
    }

    private static void collect(View v, StringBuilder b) {
        // Invisible and gone views are skipped together with their children.
        if (v == null || v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            CharSequence s = ((TextView) v).getText();
            CharSequence h = ((TextView) v).getHint();
            // The hint is shown, in brackets, only when the text is empty.
            if (s != null && s.length() > 0) b.append(s).append('\n');
            else if (h != null && h.length() > 0) b.append('[').append(h).append("]\n");
        }
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) collect(g.getChildAt(i), b);
        }
    }

    /** The dialog showing now, or null. */
    public static Dialog dialog() {
        // Only the latest dialog is checked, so an older one still showing behind it is not found.
        Dialog d = ShadowDialog.getLatestDialog();
        return d != null && d.isShowing() ? d : null;
    }

    /** What a user sees now: the screen, its dialog and the last toast. */
    public static String describe(Activity a) {
        StringBuilder b = new StringBuilder("== " + a.getClass().getSimpleName() + "\n");
        b.append(texts(a.getWindow().getDecorView()));
        Dialog d = dialog();
        if (d != null) b.append("-- dialog\n").append(texts(d.getWindow().getDecorView()));
        // The latest toast is kept, so it may be one shown on an earlier screen.
        String toast = ShadowToast.getTextOfLatestToast();
        if (toast != null) b.append("-- toast: ").append(toast).append('\n');
        return b.toString();
    }
}
