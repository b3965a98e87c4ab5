/*
 * Tests the nearby-questions tab (rb_ask) of MainActivity and the question detail page against
 * questions created through hook calls around the worker's location. Nearby.main signs in a worker
 * located at a given point, and Screens.until then waits for the list adapter to reach expected
 * counts, because rows arrive asynchronously. The first test covers paging by 20, the end of the
 * list and the answered-by-me filter. The second covers a recycled answer row losing an earlier
 * head image. The third covers answering, likes, sharing to WeChat and deleting one's own
 * question, each checked again after the tab reloads from the server.
 */
package com.obmerel.worker.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.obmerel.standin.Accounts;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.activity.NearbyNewsDetailActivity;
import com.obmerel.worker.utils.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The rb_ask page (questions near the worker, 20 a page, "all" and "answered by me", the empty list's text) and a question's page. */
@RunWith(RobolectricTestRunner.class)
public class NearbyAskNewsTest {
    /**
     * LON/LAT is used by the paging test, KM_LON/KM_LAT by the other two; each test signs in its
     * own phone number.
     */
    static final double LON = 120.15, LAT = 30.27, KM_LON = 102.71, KM_LAT = 25.04;

    /**
     * The adapter counts one item beyond the questions, the loading footer (not enabled, as the
     * first test checks), so subtracting 1 gives question rows only.
     */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - 1;
    }

    /** Scrolled to the end, stopped. */
    static void scrollDown(ListView list) {
        // Thirty scrolls of 1000 px reach the end of any list these tests build. The idle state is
        // then handed to the list's scroll listener directly, and that is what the load-more step
        // follows.
        for (int i = 0; i < 30; i++) list.scrollListBy(1000);
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    @Test
    public void nearbyQuestionsPageByTwentyAndFilterAnsweredByMe() throws Exception {
        Screens.standIn();
        // Twenty-one questions 0.01 degrees east of the worker; the last one placed, 内容21, is
        // expected first.
        for (int i = 1; i <= 21; i++) Nearby.question("内容" + i, LON + 0.01, LAT, "");
        // A question far from the worker that must never show, which keeps the totals at 20 and
        // then 21.
        Nearby.question("远处", 121.47, 31.23, "");
        Activity main = Nearby.main("13960000101", LON, LAT);
        main.findViewById(R.id.rb_ask).performClick();
        ListView list = main.findViewById(R.id.fragment_nearbynews_listview);
        assertTrue(Screens.until(() -> rows(list) == 20));
        String first = Screens.texts(list.getAdapter().getView(0, null, list));
        // 0.01 degrees of longitude at latitude 30.27 is about 1113 m × 0.864 ≈ 961 m, shown as
        // 960m. The row text is passed as the failure message so a mismatch prints it.
        assertTrue(first, first.startsWith("张女士\n西湖区\n960m\n") && first.contains("内容21\n回答\n点赞"));

        // at the footer: the next 20 after the first, then the end; the far question never
        scrollDown(list);
        View loading = main.findViewById(R.id.list_load_layout);
        // The footer's loading layout is visible while the second page is fetched and gone once
        // the 21st row arrives.
        assertEquals(View.VISIBLE, loading.getVisibility());
        assertTrue(Screens.until(() -> rows(list) == 21));
        assertEquals(View.GONE, loading.getVisibility());
        // Position 20, the first row of the second page, holds 内容1, the oldest question.
        assertTrue(Screens.texts(list.getAdapter().getView(20, null, list)).contains("内容1\n"));
        scrollDown(list);
        // A second scroll finds nothing more: the 已没有更多 toast appears and the count stays 21.
        assertTrue(Screens.until(() -> "已没有更多".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(21, rows(list));
        assertFalse(list.getAdapter().isEnabled(21)); // a tap on the loading footer is no question's tap

        View sel = main.findViewById(R.id.fragment_nearbynews_selbtn), none = main.findViewById(R.id.fragment_nearbynews_notxt);
        // Switching to answered-by-me before answering anything gives an empty list. The empty
        // text shows, the button flips to 全部问答 and the tip names the filter.
        sel.performClick();
        assertTrue(Screens.until(() -> none.getVisibility() == View.VISIBLE));
        assertEquals("附近暂无问答", Nearby.text(main, R.id.fragment_nearbynews_notxt));
        assertEquals("全部问答", Nearby.text(main, R.id.fragment_nearbynews_selbtn));
        assertEquals("当前显示为 您回答过的", Nearby.text(main, R.id.fragment_nearbynews_tip));

        // A question at the worker's exact point, answered through the hook with uid set to the
        // worker's wuid, so it counts as answered by this worker.
        int answered = Nearby.question("答过", LON, LAT, "");
        Screens.hook("/standin/hook/answer?newsid=" + answered + "&uid=" + Nearby.wuid + "&text=ok");
        // The first tap returns to all questions (the 20-row first page). The second tap shows
        // only the answered question with 回答(1), and the empty text becomes INVISIBLE rather than
        // GONE.
        sel.performClick();
        assertTrue(Screens.until(() -> rows(list) == 20));
        sel.performClick();
        assertTrue(Screens.until(() -> rows(list) == 1));
        assertTrue(Screens.texts(list.getAdapter().getView(0, null, list)).contains("答过\n回答(1)"));
        assertEquals(View.INVISIBLE, none.getVisibility());
    }

    @Test
    public void anAnswerWithoutAHeadShowsTheDefaultHeadInARecycledRow() throws Exception {
        Screens.standIn();
        java.io.ByteArrayOutputStream jpeg = new java.io.ByteArrayOutputStream();
        // An 8x8 JPEG is made in memory with javax.imageio, stored through Accounts.storeImage and
        // passed URL-encoded as the first answer's head; the second answer has none.
        javax.imageio.ImageIO.write(new java.awt.image.BufferedImage(8, 8, java.awt.image.BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        int q = Nearby.question("漏水了", KM_LON, KM_LAT, "");
        Screens.hook("/standin/hook/answer?newsid=" + q + "&text=a&head=" + Nearby.enc(Accounts.storeImage(jpeg.toByteArray())));
        Screens.hook("/standin/hook/answer?newsid=" + q + "&text=b");
        Activity main = Nearby.main("13960000302", KM_LON, KM_LAT);
        main.findViewById(R.id.rb_ask).performClick();
        ListView list = main.findViewById(R.id.fragment_nearbynews_listview);
        assertTrue(Screens.until(() -> rows(list) > 0));
        ListView answers = open(list, 0).findViewById(R.id.activity_nearbynews_est_listview);
        assertTrue(Screens.until(() -> answers.getAdapter().getCount() == 2));
        // Child 1 is the row whose head image finishes loading at width 8.
        ImageView head = answers.getChildAt(1).findViewById(R.id.item_nearbynews_headicon);
        assertTrue(Screens.until(() -> width(head) == 8)); // the answerer's 8x8 head came in
        // Rebinding position 0, the answer without a head, into the very view that showed the
        // 8-wide image must replace that image rather than keep it.
        answers.getAdapter().getView(0, answers.getChildAt(1), answers);
        assertEquals(48, width(head)); // the default head
    }

    /**
     * Assumes a BitmapDrawable; any other drawable throws ClassCastException and so fails the
     * test.
     */
    static int width(ImageView v) {
        return ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth();
    }

    static Activity open(ListView list, int row) throws Exception {
        // Clicks with a null view and an id equal to the position, then fails unless the next
        // started activity is the detail page.
        list.performItemClick(null, row, row);
        Activity d = Screens.next(3000);
        assertTrue(d instanceof NearbyNewsDetailActivity);
        return d;
    }

    @Test
    public void answerLikeShareAndDeleteOwn() throws Exception {
        Screens.standIn();
        int q = Nearby.question("热水器坏了", KM_LON, KM_LAT, "");
        // The customer's answer carries a name and the same location as the question.
        Screens.hook("/standin/hook/answer?newsid=" + q + "&text=ok&name=" + Nearby.enc("李先生") + "&lon=" + KM_LON + "&lat=" + KM_LAT);
        Activity main = Nearby.main("13960000301", KM_LON, KM_LAT);
        // The worker's own question is placed after sign-in with uid set, so it is newest at
        // position 0 and 热水器坏了 is at position 1. The expected count of 3 includes the footer.
        Nearby.question("自己的", KM_LON, KM_LAT, "&uid=" + Nearby.wuid);
        main.findViewById(R.id.rb_ask).performClick();
        ListView list = main.findViewById(R.id.fragment_nearbynews_listview);
        assertTrue(Screens.until(() -> list.getAdapter().getCount() == 3));

        Activity d = open(list, 1);
        // The delete button in the title bar stays GONE on someone else's question; on the
        // worker's own question it is tapped below.
        assertEquals(View.GONE, d.findViewById(R.id.base_title_right).getVisibility());
        ListView answers = d.findViewById(R.id.activity_nearbynews_est_listview);
        assertTrue(Screens.until(() -> answers.getAdapter().getCount() == 1));
        assertTrue(Screens.texts(answers.getAdapter().getView(0, null, answers)).startsWith("李先生\n"));
        d.findViewById(R.id.item_nearbynews_estbtn).performClick();
        ((TextView) Screens.dialog().findViewById(R.id.est_edittext_content)).setText("换电池");
        // Sending the typed answer must toast 提交成功 and raise the count to 回答(2). After 100 ms the
        // new answer is the first child.
        Screens.dialog().findViewById(R.id.est_dialog_text_send).performClick();
        assertTrue(Screens.until(() -> "提交成功".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals("回答(2)", Nearby.text(d, R.id.item_nearbynews_estnum));
        Screens.run(100);
        assertTrue(Screens.texts(answers.getChildAt(0)).contains("换电池"));

        // likes: the question's and the customer's answer's, each once
        d.findViewById(R.id.item_nearbynews_zan_ly).performClick();
        // A second tap on a like already given is refused with 已点赞.
        assertTrue(Screens.until(() -> Nearby.text(d, R.id.item_nearbynews_zan).equals("1")));
        d.findViewById(R.id.item_nearbynews_zan_ly).performClick();
        assertEquals("已点赞", ShadowToast.getTextOfLatestToast());
        // With the worker's new answer at child 0, child 1 is the customer's answer.
        View other = answers.getChildAt(1);
        other.findViewById(R.id.item_nearbynews_zanicon).performClick();
        assertTrue(Screens.until(() -> Nearby.text(other, R.id.item_nearbynews_zan).equals("1")));
        // The toast is cleared so the next assertion can only pass on a toast raised by the second
        // tap, not the earlier 已点赞.
        ShadowToast.reset();
        other.findViewById(R.id.item_nearbynews_zanicon).performClick();
        assertEquals("已点赞", ShadowToast.getTextOfLatestToast());

        // shared to a WeChat friend
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        // An installed package named com.tencent.mm lets the share target it. The dialog entry
        // with id activity_order_complaint is the one tapped to share.
        shadowOf(app.getPackageManager()).installPackage(wx);
        d.findViewById(R.id.item_nearbynews_share).performClick();
        Screens.dialog().findViewById(R.id.activity_order_complaint).performClick();
        Intent share = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", share.getPackage());
        assertEquals("T", share.getStringExtra(Intent.EXTRA_SUBJECT));
        // The subject is "T", the title every hook question gets. The text is the question, a
        // newline, and a link built from Utils.encUUUToStr of the id and the stored myinvit value.
        assertEquals("热水器坏了\nhttp://t.repairhub.example/ixxd/interface/tui/shequtoutiao.php?fro=sarnew&id="
                + Utils.encUUUToStr(q + "") + "&tuiid=" + Utils.getShareString("myinvit"), share.getStringExtra(Intent.EXTRA_TEXT));
        d.findViewById(R.id.base_title_back).performClick();

        // from the list, also after a share dialog was closed with Back
        View icon = list.getChildAt(1).findViewById(R.id.item_nearbynews_share);
        // Closing the share dialog with Back must leave the list's share icon working: a second
        // tap opens it again and the share goes out.
        icon.performClick();
        Screens.dialog().onBackPressed();
        icon.performClick();
        Screens.dialog().findViewById(R.id.activity_order_complaint).performClick();
        assertTrue(shadowOf(app).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).startsWith("热水器坏了\n"));

        // Position 0 is the worker's own question, whose delete button is shown.
        Activity own = open(list, 0);
        own.findViewById(R.id.base_title_right).performClick();
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("确定删除这个提问吗？"));
        Screens.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
        assertTrue(Screens.until(own::isFinishing));
        assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
        // After deletion the list drops the row at once: 2 means one question plus the footer.
        assertEquals(2, list.getAdapter().getCount());
        // the server's copy, the tab reopened: without it, with the answer and the like
        main.findViewById(R.id.rb_home).performClick();
        main.findViewById(R.id.rb_ask).performClick();
        ListView again = main.findViewById(R.id.fragment_nearbynews_listview);
        assertTrue(Screens.until(() -> again.getAdapter().getCount() == 2));
        // After the tab reloads, the server's list also lacks the deleted question and shows 回答(2)
        // and one like.
        assertTrue(Screens.texts(again.getAdapter().getView(0, null, again)).contains("热水器坏了\n回答(2)\n1"));
    }
}
