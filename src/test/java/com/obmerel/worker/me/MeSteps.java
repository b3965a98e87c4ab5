package com.obmerel.worker.me;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.*;
import com.obmerel.standin.Accounts;
import com.obmerel.worker.*;
import com.obmerel.worker.base.*;
import com.obmerel.worker.utils.Utils;
import java.time.LocalDate;
import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.*;

/** Steps the Me-page tests share: an approved worker on the stand-in, its Me page, dialogs, toasts and started screens. */
final class MeSteps {
    private MeSteps() {}

    /**
     * Set by each approved() call and read by startMe(). Only the last approved worker is started.
     */
    static JSONObject login;

    /** A worker the operators approved: 张师傅, 水电工 木工, 4.5 stars, 高级工, a head, the year paid, the sticker claimed. */
    static Accounts.Worker approved(String phone) throws Exception {
        login = Screens.newWorker(phone);
        Screens.hook("/standin/hook/review?wuid=" + login.getString("wuid") + "&state=1");
        Accounts.Worker w = Accounts.worker(login.getString("wuid"));
        w.name = "张师傅";
        w.profile.put("profession", "水电工 木工");
        w.profile.put("profession_id", "1 2");
        w.estNum = 4500;
        w.level = "高级工";
        // An ISO date 30 days back plus a fixed time, so the year counts as paid.
        w.jointime = LocalDate.now().minusDays(30) + " 10:00:00";
        w.head = Accounts.storeImage(new byte[] {1, 2, 3});
        w.stickerState = 1;
        return w;
    }

    /** Starts the app as the last approved worker (who logged in with its phone before); worker_me has answered. */
    static Activity startMe() throws Exception {
        // The stored phone makes the app treat the worker as having logged in with it before.
        Utils.putShareString("phone", Accounts.worker(login.getString("wuid")).phone);
        Activity a = Screens.startAs(login);
        // Gives worker_me time to answer.
        Screens.run(1500);
        return a;
    }

    /** The showing dialog whose texts contain text. */
    static Dialog dialog(String text) {
        StringBuilder seen = new StringBuilder();
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            // Dialogs already dismissed count as "", so only a showing dialog can match. The texts
            // collected in seen go into the failure message.
            String t = d.isShowing() ? Screens.texts(d.getWindow().getDecorView()) : "";
            if (t.contains(text)) return d;
            seen.append(t);
        }
        throw new AssertionError("no dialog with " + text + " in:\n" + seen);
    }

    static void tap(Dialog d, int id) throws InterruptedException {
        d.findViewById(id).performClick();
        // Lets the click's effects, such as a request or the next dialog, run.
        Screens.run(300);
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** The toast a step shows, "" when it shows none. */
    static String toastOf(Runnable step) {
        // Cleared first so a toast from an earlier step is not mistaken for this step's.
        ShadowToast.reset();
        step.run();
        return toast() == null ? "" : toast();
    }

    /** Taps row pos of the Me page's menu. */
    static void row(Activity main, int pos) {
        ((ListView) main.findViewById(R.id.me_listview)).performItemClick(null, pos, 0);
    }

    /** Asserts the app asked for no screen besides the permission requests left from the start. */
    static void noneStarted() {
        // Drains the started-activity queue. Anything other than a permission request fails.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;) {
            assertEquals(PackageManager.ACTION_REQUEST_PERMISSIONS, i.getAction());
        }
    }

    /** The screen the app asked for last (not brought up). */
    static Intent started() {
        // Each call consumes one intent from the queue, in the order they were started.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull("no screen started", i);
        return i;
    }

    static Intent started(Class<?> screen) {
        Intent i = started();
        assertEquals(screen.getName(), i.getComponent().getClassName());
        return i;
    }

    /** The screen started next, brought up, once its first reply is in. */
    static <T extends Activity> T next(Class<T> screen) throws InterruptedException {
        // Waits up to 3000 ms for the screen, then 1000 ms more for its first reply.
        Activity a = Screens.next(3000);
        assertTrue(String.valueOf(a), screen.isInstance(a));
        Screens.run(1000);
        return screen.cast(a);
    }
}
