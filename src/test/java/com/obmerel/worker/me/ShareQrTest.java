/*
 * Checks what the Me page's invitation QR codes, the homepage entry and my QR code send to WeChat
 * and save to storage. A share taps a QR view, picks a button in the sheet found by its 微信朋友圈
 * text, and reads package, scene, subject and text from the intent the app started. Saves are
 * checked through the last media-scan broadcast, a file under the app's root, or the last
 * content-resolver insert. WeChat counts as installed because a package under its name is added
 * before each test and removed after.
 */
package com.obmerel.worker.me;

import static com.obmerel.worker.me.MeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.*;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.MediaStore;
import android.widget.ImageView;
import com.obmerel.standin.Accounts;
import com.obmerel.worker.*;
import com.obmerel.worker.activity.BuildQRCodeActivity;
import com.obmerel.worker.utils.Utils;
import java.io.File;
import java.util.List;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.shadows.ShadowContentResolver;

/** The invitation QR codes, the homepage and my QR code: saved to the album and shared to WeChat. */
@RunWith(RobolectricTestRunner.class)
public class ShareQrTest {
    static final String TUI = "http://t.repairhub.example/ixxd/interface/tui/";
    Application app = RuntimeEnvironment.getApplication();

    @Before
    public void wechatAndStorage() {
        PackageInfo p = new PackageInfo();
        p.packageName = "com.tencent.mm";
        shadowOf(app.getPackageManager()).installPackage(p);
        // Storage permissions are granted up front so saving to the album needs no request.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void noWechat() {
        shadowOf(app.getPackageManager()).removePackage("com.tencent.mm");
    }

    /** Taps a share sheet's button; what WeChat got: scene, title, text (description and link). */
    static String share(Activity a, int qr, int button) throws Exception {
        a.findViewById(qr).performClick();
        tap(dialog("微信朋友圈"), button);
        Intent i = started();
        assertEquals("com.tencent.mm", i.getPackage());
        // Button activity_order_again gives scene 1 with the whole message in the subject;
        // activity_order_complaint gives scene 0 with a shorter title.
        return i.getIntExtra("scene", -1) + "|" + i.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + i.getStringExtra(Intent.EXTRA_TEXT);
    }

    /** Saves through the share sheet into the album folder, which the media scanner is told of. */
    void save(Activity a, int qr) throws Exception {
        a.findViewById(qr).performClick();
        tap(dialog("保存到相册"), R.id.activity_order_after_sale);
        assertEquals("已保存到相册", toast());
        List<Intent> b = shadowOf(app).getBroadcastIntents();
        // The newest broadcast must be the media scan for the saved file, which sits in the folder
        // ixiuxiuw.
        Intent scan = b.get(b.size() - 1);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        File f = new File(scan.getData().getPath());
        assertEquals("ixiuxiuw", f.getParentFile().getName());
        assertTrue(f.length() > 0);
    }

    @Test
    public void invitationQrCodesSavedAndSharedToFriendsAndMoments() throws Exception {
        Accounts.Worker w = approved("13940000201");
        Activity a = startMe();
        Screens.run(1500);
        assertNotNull(((ImageView) a.findViewById(R.id.praise_user)).getDrawable());
        assertNotNull(((ImageView) a.findViewById(R.id.praise_worker)).getDrawable());
        assertEquals("点击二维码\n一键分享\n自动奖励", text(a, R.id.me_share_text));
        // Phone 13940000201 shows as 尾号0201, its last four digits; the user code's link ends
        // erwu&dis=u.
        String link = TUI + "tuiallne.php?tuiid=" + w.myinvit + "&phonen=13940000201&fro=", pro = "给我下单，专业工种：水电工 木工";
        assertEquals("1|我入驻了小钉修修，搜索手机尾号0201" + pro + "|\n" + link + "erwu&dis=u", share(a, R.id.praise_user, R.id.activity_order_again));
        assertEquals("0|我入驻了小钉修修|搜索手机尾号0201" + pro + "\n" + link + "erwu&dis=u", share(a, R.id.praise_user, R.id.activity_order_complaint));
        save(a, R.id.praise_user);
        // The worker code on scene 0 ends erww&dis=w, yet on scene 1 it carries the user suffix
        // erwu&dis=u.
        assertEquals("0|邀请您入驻【小钉修修】接单|找装修维修师傅，智能匹配师傅，推荐老板使用每年奖50%\n" + link + "erww&dis=w",
                share(a, R.id.praise_worker, R.id.activity_order_complaint));
        assertEquals("1|【小钉修修】找装修维修师傅，智能匹配师傅|\n" + link + "erwu&dis=u", share(a, R.id.praise_worker, R.id.activity_order_again));
        save(a, R.id.praise_worker);

        // With WeChat removed the same tap only toasts; noneStarted allows nothing but leftover
        // permission requests.
        noWechat();
        a.findViewById(R.id.praise_user).performClick();
        tap(dialog("微信朋友圈"), R.id.activity_order_again);
        assertEquals("您还未安装微信客户端", toast());
        noneStarted();
    }

    @Test
    public void homepageSharedAndItsQrSavedOnlyOnceVerifiedAndPaid() throws Exception {
        Accounts.Worker w = approved("13940000202");
        // A nonzero joinmoney lets the homepage be shared; "0" below brings the verification toast
        // instead.
        w.joinmoney = "300";
        Activity a = startMe();
        String url = TUI + "worker.php?fro=sarws&woid=" + Utils.encUUUToStr(w.wuid) + "&phonen=13940000202&tuiid=" + w.myinvit;
        // Scene 1 puts name, status and types in the subject split by " | "; scene 0 separates the
        // title from them.
        assertEquals("1|推荐师傅给您 | 张师傅 | 已认证 | 水电工 木工|\n" + url, share(a, R.id.me_shareself_text, R.id.activity_order_again));
        assertEquals("0|推荐师傅给您|张师傅 | 已认证 | 水电工 木工\n" + url, share(a, R.id.me_shareself_text, R.id.activity_order_complaint));
        a.findViewById(R.id.me_shareself_text).performClick();
        tap(dialog("主页二维码保存到相册"), R.id.activity_order_after_sale);
        // Saving the homepage code takes time; afterwards qr_usershareself.jpg under the file root
        // must be non-empty.
        Screens.run(1500);
        assertEquals("已保存到相册", toast());
        assertTrue(new File(Utils.getFileRoot(a), "qr_usershareself.jpg").length() > 0);

        Utils.putShareString("joinmoney", "0");
        a.findViewById(R.id.me_shareself_text).performClick();
        assertEquals("请您先认证,认证完成后才能产生主页", toast());
    }

    @Test
    public void myQrCodeShownAndSaved() throws Exception {
        approved("13940000203");
        startMe();
        // BuildQRCodeActivity is built directly rather than reached by a tap.
        Activity q = Robolectric.buildActivity(BuildQRCodeActivity.class).setup().get();
        Screens.run(1500);
        assertNotNull(((ImageView) q.findViewById(R.id.qrcode_imageview)).getDrawable());
        q.findViewById(R.id.qrcode_save_picture).performClick();
        assertEquals("二维码成功保存到相册", toast());
        List<ShadowContentResolver.InsertStatement> s = shadowOf(app.getContentResolver()).getInsertStatements();
        // My QR code goes in through the content resolver with a display name of qr_ followed by
        // digits.
        assertTrue(s.get(s.size() - 1).getContentValues().getAsString(MediaStore.Images.Media.DISPLAY_NAME).matches("qr_\\d+\\.jpg"));
    }
}
