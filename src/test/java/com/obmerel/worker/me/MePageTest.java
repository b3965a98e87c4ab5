/*
 * Checks the Me page for approved workers: the profile fields it reads from the server, the
 * prompts it raises after loading and their order, and where the rank header and menu rows lead.
 * Each test builds a worker through the shared steps, changes its server record before startMe,
 * and reads the screens the app asked for from the started-activity queue. The header's target
 * depends on review and fee values read from shared preferences at click time.
 */
package com.obmerel.worker.me;

import static com.obmerel.worker.me.MeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.provider.Settings;
import android.view.View;
import android.widget.RatingBar;
import com.obmerel.standin.Accounts;
import com.obmerel.worker.*;
import com.obmerel.worker.activity.*;
import com.obmerel.worker.start.*;
import com.obmerel.worker.utils.Utils;
import java.net.URLEncoder;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

/** The Me page: worker_me's data, the prompts after it, the header's way to the review screen, the menu. */
@RunWith(RobolectricTestRunner.class)
public class MePageTest {
    @Test
    public void showsWorkerDataThenStickerPromptAndAcceptedTeamInvite() throws Exception {
        Accounts.Worker w = approved("13940000101");
        w.stickerState = 0;
        w.invitCompany = "恒安装修";
        Activity a = startMe();
        assertEquals("张师傅", text(a, R.id.tv_information_name));
        assertEquals("水电工 木工", text(a, R.id.tv_prowork));
        assertEquals(View.INVISIBLE, a.findViewById(R.id.tv_hobwork_tip).getVisibility());
        // estNum 4500 shows as a 4.5 rating.
        assertEquals(4.5f, ((RatingBar) a.findViewById(R.id.me_ratingbar)).getRating(), 0.01);
        assertEquals("高级工", text(a, R.id.tv_rank));
        assertEquals(Accounts.signed(w.head), Utils.getShareString("head"));

        // The team invite comes first and the sticker prompt second; accepting writes the company
        // into the server record.
        tap(dialog("邀请您加入恒安装修的组队"), R.id.custom_dialog_ensure);
        assertEquals("您已加入恒安装修的团队", toast());
        assertEquals("恒安装修", w.company);
        tap(dialog("请您尽快认领\n为您定制的专属车贴!"), R.id.custom_dialog_ensure);
        started(StickerActivity.class);
        assertEquals(0, StickerActivity.entrystate);
    }

    @Test
    public void reviewFailedDeclinedInviteNotificationsOffAndRefusedWorker() throws Exception {
        Accounts.Worker w = approved("13940000102");
        Screens.hook("/standin/hook/review?wuid=" + w.wuid + "&state=1&once=3");
        w.company = "老张工程队";
        w.invitCompany = "恒安装修";
        startMe();
        dialog("您的资料审核失败");
        // Since the worker already has a company, the invite warns that accepting leaves it;
        // cancelling keeps 老张工程队.
        tap(dialog("邀请您加入恒安装修的团队\n注意：您已是老张工程队的组队成员，点击同意将退出此组队"), R.id.custom_dialog_cancel);
        assertEquals("您已拒绝恒安装修的组队邀请", toast());
        assertEquals("老张工程队", w.company);

        approved("13940000103");
        NotificationManager nm = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        // With notifications off the page prompts for them; finally turns them back on even if a
        // step fails, and the settings intent is already queued by then.
        shadowOf(nm).setNotificationsEnabled(false);
        try {
            startMe();
            tap(dialog("否则会无订单提醒"), R.id.custom_dialog_ensure);
        } finally {
            shadowOf(nm).setNotificationsEnabled(true);
        }
        Intent i = started();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, i.getAction());
        assertEquals("package:com.obmerel.worker", i.getDataString());

        w = approved("13940000104");
        // Review state 3 with a URL-encoded cause; the cause reaches ExaminingActivity after 审核失败
        // and a newline.
        Screens.hook("/standin/hook/review?wuid=" + w.wuid + "&state=3&cause=" + URLEncoder.encode("照片不清晰", "UTF-8"));
        startMe();
        assertEquals("审核失败\n照片不清晰", started(ExaminingActivity.class).getStringExtra("cause"));
    }

    @Test
    public void headerLeadsToReviewOrFeesAndMenuNeedsVerification() throws Exception {
        // An empty jointime makes the rank field offer the yearly fee instead of the level.
        approved("13940000105").jointime = "";
        Activity a = startMe();
        assertEquals("缴纳年信息服务费>", text(a, R.id.tv_rank));
        View rank = a.findViewById(R.id.tv_rank);
        rank.performClick();
        assertEquals("2", started(ExaminingActivity.class).getStringExtra("isdialpay"));
        // Once jfee is set, the same tap opens ExaminingActivity without isdialpay.
        Utils.putShareString("jfee", "300");
        rank.performClick();
        assertNull(started(ExaminingActivity.class).getStringExtra("isdialpay"));
        row(a, 2);
        assertEquals(1, started(OrderActivity.class).getIntExtra("position", 0));

        // check_state is read per click: 3 passes the cause, 2 opens ExaminingActivity, 0 opens
        // ProfilesActivity and blocks menu rows 1 and 2.
        Utils.putShareString("check_state", "3");
        Utils.putShareString("cause", "身份证模糊");
        rank.performClick();
        assertEquals("审核失败\n身份证模糊", started(ExaminingActivity.class).getStringExtra("cause"));
        Utils.putShareString("check_state", "2");
        rank.performClick();
        started(ExaminingActivity.class);
        Utils.putShareString("check_state", "0");
        rank.performClick();
        started(ProfilesActivity.class);
        row(a, 1);
        assertEquals("请先进行身份认证", toast());
        row(a, 2);
        assertEquals("请先进行身份认证", toast());
        // Proves the blocked rows queued no screen.
        noneStarted();
    }
}
