/*
 * Checks two screens that the tests build directly with Robolectric rather than reach by tapping
 * through the app. The advert test registers and approves a worker, fetches the advert page with
 * the activity's own POST body, then calls the page's bridge method with bad and good values. The
 * trade test reads the picker's rows and the result it hands back.
 */
package com.obmerel.worker.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.ListView;
import com.obmerel.worker.Screens;
import com.obmerel.worker.R;
import com.obmerel.worker.find.FindTest;
import com.obmerel.worker.start.ExaminingActivity;
import com.obmerel.worker.utils.ConstantUtils;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The screens no screen starts (the host starts them): the advert page with its bridge, and the trade picker. */
@RunWith(RobolectricTestRunner.class)
public class AdvertOptionTest {
    @Test
    public void advertPageBridgeChecksItsValuesThenOpensTheFeeScreen() throws Exception {
        JSONObject w = Screens.newWorker("13950000051");
        Screens.hook("/standin/hook/review?wuid=" + w.getString("wuid") + "&state=1");
        FindTest.start(w, "13950000051");
        AdvertActivity ad = Robolectric.buildActivity(AdvertActivity.class).setup().get();
        String html = FindTest.page(ConstantUtils.getAdvertPosition(), ReflectionHelpers.getField(ad, "postData"));
        assertTrue(html, html.contains("我要上首页推广") && html.contains("buttonlistner.putadvertinfo("));
        // Each row is city, days, daily fee and the toast expected; every bad value must be
        // refused with no screen started.
        String[][] refused = {{"", "10", "10", "未能获取到您端城市信息"}, {"北京市", "0", "10", "推广天数至少10天起"},
                {"北京市", "10", "十", "每日推广费不正确"}};
        for (String[] r : refused) {
            ad.putadvertinfo(r[0], r[1], r[2]);
            // A short run lets any posted toast or start land before the checks.
            Screens.run(100);
            assertEquals(r[3], ShadowToast.getTextOfLatestToast());
            assertEquals(null, shadowOf(ad).peekNextStartedActivity());
        }
        // Fifteen days at 10 a day gives the 150 total the fee screen must show.
        ad.putadvertinfo("北京市", "15", "10");
        Activity fee = Screens.next(2000);
        assertTrue(fee instanceof ExaminingActivity);
        String t = Screens.texts(fee.getWindow().getDecorView());
        assertTrue(t, t.contains("150元") && t.contains("首页推广费：北京市，推广15天"));
    }

    @Test
    public void optionReturnsTheChosenTrade() throws Exception {
        OptionActivity op = Robolectric.buildActivity(OptionActivity.class).setup().get();
        ListView list = (ListView) op.findViewById(R.id.lv_option);
        assertEquals("水工\n电工\n瓦工\n搬运工\n", Screens.texts(list));
        FindTest.tapText(list, "瓦工");
        // One tap finishes the picker at once with RESULT_OK and the trade name in the str extra.
        assertTrue(op.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(op).getResultCode());
        assertEquals("瓦工", shadowOf(op).getResultIntent().getStringExtra("str"));
    }
}
