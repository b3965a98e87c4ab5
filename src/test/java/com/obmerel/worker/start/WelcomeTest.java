package com.obmerel.worker.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.Utils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Welcome's consent links and decline, the start-up routes of a logged-in worker, the forced update, and Guide's pages. */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {
    /** Opens the next started screen and returns the page its WebView loaded and its title. */
    static String page(long ms) throws Exception {
        Activity a = Screens.next(ms);
        return ((android.widget.TextView) a.findViewById(R.id.base_title_txt)).getText() + " "
                + shadowOf((WebView) a.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    @Test
    public void consentLinksOpenThePagesAndDeclineCloses() throws Exception {
        Screens.standIn();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        Dialog privacy = Screens.dialog();
        privacy.findViewById(R.id.custom_dialog_clicktext1).performClick();
        assertEquals("注册协议 file:///android_asset/worker_agreement.html", page(100));
        privacy.findViewById(R.id.custom_dialog_clicktext2).performClick();
        assertEquals("隐私政策 file:///android_asset/w_priv.html", page(100));
        privacy.findViewById(R.id.custom_dialog_cancel).performClick();
        assertTrue(welcome.isFinishing());
        assertTrue(Utils.getConfigBoolean("wagreeprivacy"));
        assertEquals(null, Screens.next(1500));
    }

    @Test
    public void loggedInWorkersGoToMainReviewedOrNot() throws Exception {
        JSONObject reviewed = Screens.newWorker("13900000001");
        Screens.hook("/standin/hook/review?wuid=" + reviewed.getString("wuid") + "&state=1");
        assertTrue(Screens.startAs(reviewed) instanceof MainActivity);
        assertEquals("1", Utils.getShareString(FinalNameString.CHECK_RES));

        Activity main = Screens.startAs(Screens.newWorker("13900000002"));
        assertTrue(main instanceof MainActivity);
        assertEquals("0", Utils.getShareString(FinalNameString.CHECK_RES));
    }

    @Test
    public void staleTokenIsLoggedOutAndSentToLoginWithTheHostsSet() throws Exception {
        JSONObject w = Screens.newWorker("13900000003");
        Utils.putConfigBoolean("wagreeprivacy", false);
        Utils.putConfigBoolean(FinalNameString.IS_FIRST_KEY, false);
        Utils.putShareString(FinalNameString.USER_ID_KEY, w.getString("wuid"));
        Utils.putShareString(FinalNameString.USER_TOKEN_KEY, "stale");
        ConstantUtils.COMMSRV_HOST = "";
        try {
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            Intent next = null;
            for (int t = 0; t < 50 && next == null; t++) {
                Screens.run(100);
                next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            }
            assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
            assertTrue(ShadowToast.showedToast("请重新登录error10"));
            assertEquals("", Utils.getShareString(FinalNameString.USER_ID_KEY));
            assertEquals("127.0.0.1", ConstantUtils.COMMSRV_HOST);
        } finally {
            ConstantUtils.COMMSRV_HOST = "127.0.0.1";
        }
    }

    @Test
    public void forcedUpdateShowsItsDialogWhoseExitLeaves() throws Exception {
        Screens.standIn();
        String was = new JSONObject(Screens.hook("/standin/hook/update")).getString("upflag");
        Screens.hook("/standin/hook/update?flag=2");
        try {
            Utils.putConfigBoolean("wagreeprivacy", false);
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            Screens.run(1500);
            Dialog d = Screens.dialog();
            assertNotNull(d);
            String t = Screens.texts(d.getWindow().getDecorView());
            assertTrue(t, t.contains("1.1\n1.新增附近问答\n2.优化接单提醒\n3.修复已知问题\n退出\n立即更新"));
            assertEquals(null, Screens.next(1500));
            assertEquals(0, Screens.exitStatus(() -> d.findViewById(R.id.custom_dialog_cancel).performClick()));
        } finally {
            Screens.hook("/standin/hook/update?flag=" + was);
        }
    }

    @Test
    public void guideShowsItsButtonOnTheLastPage() throws Exception {
        Screens.standIn();
        Utils.putConfigBoolean("wagreeprivacy", false);
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Activity guide = Screens.next(5000);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.activity_welcome_pager);
        View in = guide.findViewById(R.id.activity_welcome_txt);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals(View.INVISIBLE, in.getVisibility());
        pager.setCurrentItem(2);
        assertEquals(View.VISIBLE, in.getVisibility());
        pager.setCurrentItem(1);
        assertEquals(View.INVISIBLE, in.getVisibility());
    }
}
