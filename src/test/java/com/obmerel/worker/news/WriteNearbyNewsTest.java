/*
 * Tests asking a question with WriteNearbyNewsActivity, opened from the rb_ask page. Helpers open
 * the page, add a photo and submit the form, each returning the toast that follows. Photos are
 * simulated by writing a 1600x1200 JPEG where the activity will look for it and then delivering
 * the camera or gallery result. Toasts are reset before each action and awaited with
 * Screens.until, so the returned text belongs to that action. One test posts five photos and finds
 * the question at the head of the list and on the server. The other covers the form checks,
 * picture failures, drafts and a lapsed login token.
 */
package com.obmerel.worker.news;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.activity.WriteNearbyNewsActivity;
import com.obmerel.worker.utils.Utils;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import javax.imageio.ImageIO;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Asking a question: title, text, up to five photos by camera or gallery, drafts, the form's checks; the question at the head of the list. */
@RunWith(RobolectricTestRunner.class)
public class WriteNearbyNewsTest {
    /** Taps 我要提问 on the rb_ask page. */
    static Activity write(Activity main) throws Exception {
        // Taps the ask button on the rb_ask page.
        main.findViewById(R.id.fragment_nearbynews_fabu).performClick();
        Activity w = Screens.next(3000);
        // Fails unless the next started activity is the write page.
        assertTrue(w instanceof WriteNearbyNewsActivity);
        return w;
    }

    /** Adds a 1600x1200 photo by the camera (into the file the app named) or from the gallery; the toast after its upload. */
    static String photo(Activity w, boolean camera) throws Exception {
        w.findViewById(R.id.news_imageadd).performClick();
        // paizhao is the camera choice and xuanqu the gallery choice in the picker dialog.
        Screens.dialog().findViewById(camera ? R.id.paizhao : R.id.xuanqu).performClick();
        Intent i = shadowOf(w).getNextStartedActivity();
        assertEquals(camera ? MediaStore.ACTION_IMAGE_CAPTURE : Intent.ACTION_PICK, i.getAction());
        // The camera uses the file the app named in EXTRA_OUTPUT. For the gallery a relative Uri
        // is made up, so the path logic below resolves both the same way.
        Uri out = camera ? i.getParcelableExtra(MediaStore.EXTRA_OUTPUT) : Uri.parse("cache/gallery.jpg");
        // A first path segment of "cache" picks getCacheDir, anything else getExternalCacheDir,
        // and the last segment is the file name; cache/gallery.jpg becomes gallery.jpg in the
        // cache dir.
        File f = new File(out.getPathSegments().get(0).equals("cache") ? w.getCacheDir() : w.getExternalCacheDir(), out.getLastPathSegment());
        ImageIO.write(new BufferedImage(1600, 1200, BufferedImage.TYPE_INT_RGB), "jpg", f);
        // The toast is cleared before the result, so the awaited toast is this upload's.
        ShadowToast.reset();
        shadowOf(w).receiveResult(i, Activity.RESULT_OK, camera ? new Intent() : new Intent().setData(Uri.fromFile(f))); // the camera answers without a Uri
        Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    static String submit(Activity w, String title, String text) throws Exception {
        ((TextView) w.findViewById(R.id.activity_writenews_edit_title)).setText(title);
        ((TextView) w.findViewById(R.id.activity_writenews_edit_content)).setText(text);
        ShadowToast.reset();
        w.findViewById(R.id.activity_writenews_submit).performClick();
        Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void askWithFivePhotosPutsTheQuestionAtTheHeadOfTheList() throws Exception {
        Screens.standIn();
        // An earlier question at the same point, so the list starts at one question plus the
        // footer, a count of 2.
        Nearby.question("旧的", 104.07, 30.67, "");
        Activity main = Nearby.main("13960000201", 104.07, 30.67);
        main.findViewById(R.id.rb_ask).performClick();
        ListView list = main.findViewById(R.id.fragment_nearbynews_listview);
        assertTrue(Screens.until(() -> list.getAdapter().getCount() == 2));
        Activity w = write(main);
        // Odd n uses the camera and even n the gallery: photos 1, 3 and 5 come from the camera, 2
        // and 4 from the gallery, and each must report 上传成功.
        for (int n = 1; n <= 5; n++) assertEquals("上传成功", photo(w, n % 2 == 1));
        assertEquals(View.VISIBLE, w.findViewById(R.id.news_image5_ly).getVisibility());
        w.findViewById(R.id.news_imageadd).performClick();
        // With the fifth slot filled, a sixth tap on add only toasts.
        assertEquals("最多只能上传5张图片", ShadowToast.getTextOfLatestToast());

        assertEquals("提交成功", submit(w, "漏水", "楼上漏水"));
        assertTrue(w.isFinishing());
        // The count is 3 right after submitting, before any reload, so the new question was put at
        // the head locally.
        assertEquals(3, list.getAdapter().getCount());
        String head = Screens.texts(list.getAdapter().getView(0, null, list));
        assertTrue(head, head.contains("楼上漏水\n查看全文"));
        // Reopening the write page after a successful post shows an empty title.
        assertEquals("", Nearby.text(write(main), R.id.activity_writenews_edit_title)); // the draft cleared

        // the server's copy, the tab reopened
        main.findViewById(R.id.rb_home).performClick();
        main.findViewById(R.id.rb_ask).performClick();
        ListView again = main.findViewById(R.id.fragment_nearbynews_listview);
        assertTrue(Screens.until(() -> again.getAdapter().getCount() == 3));
        again.performItemClick(null, 0, 0);
        Activity d = Screens.next(3000);
        assertEquals("漏水", Nearby.text(d, R.id.item_nearbynews_title));
        // The fifth image is visible on the reloaded question's page, so all five uploads reached
        // the server.
        assertEquals(View.VISIBLE, d.findViewById(R.id.item_nearbynews_image5).getVisibility());
    }

    @Test
    public void formChecksDraftsAndRefusals() throws Exception {
        Activity main = Nearby.main("13960000202", 108.94, 34.34);
        main.findViewById(R.id.rb_ask).performClick();
        Activity w = write(main);
        // Empty content or an empty title is refused first. The limits are 50 and 2000 characters,
        // so 51 and 2001 are each one over.
        assertEquals("内容不能为空", submit(w, "标题", ""));
        assertEquals("标题不能为空", submit(w, "", "内容"));
        assertEquals("标题不能超过50个字", submit(w, "长".repeat(51), "内容"));
        assertEquals("内容不能超过2000个字", submit(w, "标题", "长".repeat(2001)));
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network the submit stops with the network toast. The saved NetworkInfo is
        // restored right after, so the later steps can reach the server.
        shadowOf(cm).setActiveNetworkInfo(null);
        assertEquals("请检查当前网络状态", submit(w, "标题", "内容"));
        shadowOf(cm).setActiveNetworkInfo(net);

        w.findViewById(R.id.news_imageadd).performClick();
        Screens.dialog().findViewById(R.id.paizhao).performClick();
        // Cancelling the camera gives the permission hint rather than silence.
        shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("如无法选择，请在应用“权限管理”中允许本应用的“相机”使用", ShadowToast.getTextOfLatestToast());
        // A file with a .jpg name that holds plain text bytes, so decoding it fails.
        File notPicture = new File(w.getCacheDir(), "notes.jpg"); // a picked file that is no picture
        Files.write(notPicture.toPath(), "notes".getBytes());
        w.findViewById(R.id.news_imageadd).performClick();
        Screens.dialog().findViewById(R.id.xuanqu).performClick();
        ShadowToast.reset();
        shadowOf(w).receiveResult(shadowOf(w).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(notPicture)));
        Screens.until(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("图片上传失败，请重新选择（原因：图片无法读取）", ShadowToast.getTextOfLatestToast());
        // After the failed pick no dialog is left open.
        assertNull(Screens.dialog());

        // a draft kept on 保存草稿 and on back, restored on the next visit
        w.findViewById(R.id.news_save_edit_btn).performClick();
        // An explicit save gives its own toast. The title is then changed to 标题2 without saving,
        // and leaving through the confirm dialog still keeps it, as the reopened page shows.
        assertEquals("已保存，防止丢失", ShadowToast.getTextOfLatestToast());
        ((TextView) w.findViewById(R.id.activity_writenews_edit_title)).setText("标题2");
        w.findViewById(R.id.base_title_back).performClick();
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("确定返回吗？"));
        Screens.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
        assertTrue(w.isFinishing());
        w = write(main);
        assertEquals("标题2", Nearby.text(w, R.id.activity_writenews_edit_title));
        // The content 内容 is what the last submit call typed.
        assertEquals("内容", Nearby.text(w, R.id.activity_writenews_edit_content));

        // the server refuses a lapsed login: the photo, then the question
        String token = Utils.getShareString(FinalNameString.USER_TOKEN_KEY);
        // With the token replaced by "lapsed", the upload fails with the re-login reason, slot 1
        // stays GONE, and the submit is refused the same way.
        Utils.putShareString(FinalNameString.USER_TOKEN_KEY, "lapsed");
        assertEquals("图片上传失败，请重新选择（原因：请重新登录）", photo(w, false));
        assertEquals(View.GONE, w.findViewById(R.id.news_image1_ly).getVisibility());
        assertEquals("提交失败，请重新登录", submit(w, "标题", "内容"));
        Utils.putShareString(FinalNameString.USER_TOKEN_KEY, token); // the order socket would exit the app on a lapsed login
    }
}
