package com.obmerel.worker.start;

import static org.junit.Assert.*;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import com.obmerel.standin.StandIn;
import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The start: privacy consent, the token reply that names the hosts, and the routes to Guide and Login. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void consentThenTokenReplySetsHostsAndRoutesToGuideThenLogin() throws Exception {
        Screens.standIn();
        Robolectric.buildActivity(WelcomeActivity.class).setup();
        Dialog privacy = Screens.dialog();
        assertNotNull(privacy);
        privacy.findViewById(R.id.custom_dialog_ensure).performClick();
        // After the dialog is accepted, the "wagreeprivacy" config reads false, the same value
        // LoginTest sets to skip the dialog.
        assertFalse(Utils.getConfigBoolean("wagreeprivacy"));

        Activity guide = Screens.next(10000);
        assertTrue(String.valueOf(guide), guide instanceof GuideActivity);
        // Each of these host fields is set by the reply, not by defaults, since the test reaches
        // Guide only after the server answered.
        assertEquals("http://127.0.0.1", ConstantUtils.BASE_PHP_URL);
        assertEquals("127.0.0.1", ConstantUtils.COMMSRV_HOST);
        assertEquals(9300, ConstantUtils.PORT);
        assertEquals("http://127.0.0.1", ConstantUtils.WEB_HOST);

        guide.findViewById(R.id.activity_welcome_txt).performClick();
        // Tapping the guide text clears IS_FIRST_KEY before Login opens.
        assertFalse(Utils.getConfigBoolean(FinalNameString.IS_FIRST_KEY));
        assertTrue(Screens.next(5000) instanceof LoginActivity);
    }

    @Test
    public void volumeKeysGoOnToThePlatformAndBackStillEndsTheApp() throws Exception {
        Screens.standIn();
        Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        // Volume keys return false so the platform handles them. Back ends the app with exit
        // status 0, as captured by Screens.exitStatus.
        assertFalse(welcome.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP)));
        assertEquals(0, Screens.exitStatus(() -> welcome.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK))));
    }

    @Test
    public void unreachableServerShowsNetworkErrorThenRetries() throws Exception {
        StandIn server = Screens.standIn();
        Utils.putConfigBoolean("wagreeprivacy", false);
        Utils.putConfigBoolean(FinalNameString.IS_FIRST_KEY, false);
        // The server is stopped before Welcome starts and restarted in finally. Login still opens
        // after the restart, which shows Welcome retries after the network error.
        server.stop();
        try {
            Robolectric.buildActivity(WelcomeActivity.class).setup();
            Screens.run(4000);
            assertEquals("网络异常，请检查手机网络", ShadowToast.getTextOfLatestToast());
        } finally {
            server.start();
        }
        assertTrue(Screens.next(10000) instanceof LoginActivity);
    }
}
