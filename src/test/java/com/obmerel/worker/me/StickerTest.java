/*
 * Tests the sticker page the Me page opens from its prompts, driving it by calling the bridge
 * methods directly instead of through page script. sticker confirms a prompt, checks the page
 * title, checks that the activity itself is registered as buttonlistner, and replays the page
 * request to see that the returned page calls that bridge. Claiming, giving up and uploading the
 * photo each end by checking the toast, Utils.stickerstate, the server's stickerState and that the
 * page closed.
 */
package com.obmerel.worker.me;

import static com.obmerel.worker.me.MeSteps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.webkit.WebView;
import com.obmerel.standin.Accounts;
import com.obmerel.worker.*;
import com.obmerel.worker.activity.StickerActivity;
import com.obmerel.worker.utils.*;
import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** Stickers: claim the sticker (address and motto) and upload its photo, through the sticker page's bridge "buttonlistner". */
@RunWith(RobolectricTestRunner.class)
public class StickerTest {
    /** FileProvider keeps its roots process-wide; here each test has its own directories. */
    @Before
    @After
    public void freshFileProviderRoots() {
        ((Map<?, ?>) ReflectionHelpers.getStaticField(FileProvider.class, "sCache")).clear();
    }

    /** Opens the sticker page from the Me page's prompt; Back stays on it. */
    static StickerActivity sticker(String prompt, String title, String page) throws Exception {
        tap(dialog(prompt), R.id.custom_dialog_ensure);
        StickerActivity s = next(StickerActivity.class);
        assertEquals(title, text(s, R.id.base_title_txt));
        // The bridge object is the activity, which is why the tests call putstickerinfo and
        // upstickerphoto on it.
        assertEquals(s, shadowOf((WebView) s.findViewById(R.id.sticker_web)).getJavascriptInterface("buttonlistner"));
        String body = ReflectionHelpers.getField(s, "postData").toString(); // the WebView's POST body (WebViews don't load here)
        // The page fetched with that body must reference the buttonlistner bridge.
        assertTrue(Screens.hook("/ixxd/interface/tui/" + page + "?" + body).contains("buttonlistner."));
        s.onKeyDown(KeyEvent.KEYCODE_BACK, null);
        // Back does not close the page.
        assertFalse(s.isFinishing());
        return s;
    }

    /**
     * ADDRESS has 12 characters and MOTTO 7; repeat(14) gives 168 and repeat(9) gives 63, past the
     * 50 and 20 limits.
     */
    static final String ADDRESS = "北京市朝阳区建国路88号", MOTTO = "诚信服务每一天";

    /** The worker, who has not claimed his sticker, opens the claim page from the Me page. */
    static StickerActivity claimPage(Accounts.Worker w) throws Exception {
        // stickerState 0 makes the Me page show the claim prompt.
        w.stickerState = 0;
        startMe();
        return sticker("请您尽快认领", "认领专属定制车贴", "tuiworker_freeget_sticker.php");
    }

    @Test
    public void claimStickerWithAddressAndMottoChecks() throws Exception {
        Accounts.Worker w = approved("13940000501");
        StickerActivity s = claimPage(w);
        dialog("只有认领车贴后才可以接单哦");
        // The third argument "0" submits; the address is checked before the motto, each for too
        // short and too long.
        assertEquals("收货地址文字太少啦", toastOf(() -> s.putstickerinfo("北京市", MOTTO, "0")));
        assertEquals("收货地址不能超过50字", toastOf(() -> s.putstickerinfo(ADDRESS.repeat(14), MOTTO, "0")));
        assertEquals("服务宣言文字太少啦", toastOf(() -> s.putstickerinfo(ADDRESS, "好", "0")));
        assertEquals("服务宣言不能超过20字", toastOf(() -> s.putstickerinfo(ADDRESS, MOTTO.repeat(9), "0")));
        // Valid input shows no toast, only a confirmation dialog whose ensure button sends the
        // claim.
        assertEquals("", toastOf(() -> s.putstickerinfo(ADDRESS, MOTTO, "0")));
        tap(dialog("所填内容提交后不得修改!\n请保证所填信息的正确性"), R.id.custom_dialog_ensure);
        Screens.run(1000);
        assertEquals("车贴认领成功，我们将尽快寄出", toast());
        // Success sets both the local and the server sticker state to 1 and closes the page.
        assertEquals(1, Utils.stickerstate);
        assertTrue(s.isFinishing());
        assertEquals(1, w.stickerState);
    }

    @Test
    public void givingUpTheStickerClaimsNone() throws Exception {
        Accounts.Worker w = approved("13940000503");
        StickerActivity s = claimPage(w);
        // "-1" asks to give up; cancelling leaves the server state at 0, confirming sets it to -1.
        s.putstickerinfo(ADDRESS, MOTTO, "-1");
        tap(dialog("是否放弃车贴认领？"), R.id.custom_dialog_cancel);
        assertEquals(0, w.stickerState);
        s.putstickerinfo(ADDRESS, MOTTO, "-1");
        tap(dialog("是否放弃车贴认领？"), R.id.custom_dialog_ensure);
        Screens.run(1000);
        assertEquals("已放弃车贴认领", toast());
        assertEquals(-1, w.stickerState);
        assertTrue(s.isFinishing());
    }

    @Test
    public void stickerPhotoTakenCroppedAndUploaded() throws Exception {
        Accounts.Worker w = approved("13940000502");
        // stickerState 4 makes the Me page show the photo upload prompt.
        w.stickerState = 4;
        startMe();
        StickerActivity s = sticker("请您拍照上传车贴照片!", "拍照上传车贴升级双V认证", "tuiworker_up_sticker_photo.php");
        dialog("只有拍照上传车贴照片后才可以接单哦");
        s.upstickerphoto();
        Screens.run(200);
        // Whatever the first call asked for is answered as cancelled, which yields the
        // camera-permission hint.
        shadowOf(s).receiveResult(started(), Activity.RESULT_CANCELED, null);
        assertEquals("如无法选择，请在应用“权限管理”中允许本应用的“相机”使用", toast());

        s.upstickerphoto();
        Screens.run(200);
        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri out = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        assertEquals("com.obmerel.worker.fileprovider", out.getAuthority());
        // The output Uri's first path segment names the FileProvider root, telling which cache
        // directory the photo belongs in.
        File dir = out.getPathSegments().get(0).equals("cache") ? s.getCacheDir() : s.getExternalCacheDir();
        // A 640x480 JPEG written where the camera would put its picture.
        try (FileOutputStream photo = new FileOutputStream(new File(dir, out.getLastPathSegment()))) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(s).receiveResult(camera, Activity.RESULT_OK, new Intent()); // the camera's answer carries no Uri
        Intent crop = started();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        // Crop works on the same Uri and asks for a result 320 wide; the answer carries a 320x320
        // bitmap under "data".
        assertEquals(out, crop.getData());
        assertEquals(320, crop.getIntExtra("outputX", 0));
        shadowOf(s).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", Bitmap.createBitmap(320, 320, Bitmap.Config.ARGB_8888)));
        // Upload time; afterwards the state is 2 on both sides, the page has closed and the photo
        // URL sits under the upload path.
        Screens.run(2000);
        assertEquals("车贴照片已提交，等待审核", toast());
        assertEquals(2, Utils.stickerstate);
        assertTrue(s.isFinishing());
        assertEquals(2, w.stickerState);
        assertTrue(s.mphotourl.startsWith(ConstantUtils.BASE_PHP_URL + "/ixxd/upload/"));
    }
}
