package com.obmerel.worker;

import android.app.Activity;
import android.app.Dialog;
import com.obmerel.worker.start.WelcomeActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start command (README): starts the stand-in and launches the app from its launcher,
 * WelcomeActivity, in Robolectric, then follows it from screen to screen, printing each screen it
 * reaches with its visible texts. Where the app waits for the user it does what a new user does:
 * agrees to the privacy terms, and taps through the guide.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Screens.standIn();
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        System.out.println(Screens.describe(screen));
        // At most six screens are followed. The loop ends early once no new screen starts within
        // 15 s.
        for (int step = 0; step < 6 && screen != null; step++) {
            Dialog d = Screens.dialog();
            // A showing dialog counts as the privacy terms only on the Welcome screen, and its
            // ensure button agrees to them.
            if (screen instanceof WelcomeActivity && d != null) {
                d.findViewById(R.id.custom_dialog_ensure).performClick();
                System.out.println("(agreed to the privacy terms)");
            } else if (screen instanceof com.obmerel.worker.start.GuideActivity) {
                screen.findViewById(R.id.activity_welcome_txt).performClick();
                System.out.println("(tapped through the guide)");
            }
            // next both waits for the started screen and sets it up, so the loop never builds
            // screens itself.
            Activity next = Screens.next(15000);
            if (next == null) break;
            screen = next;
            System.out.println(Screens.describe(screen));
        }
    }
}
