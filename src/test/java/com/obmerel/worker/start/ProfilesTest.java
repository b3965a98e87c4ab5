/*
 * Tests the profile form that a worker fills in and submits for review, and how the form loads an
 * existing profile. The jpeg helper makes a blank JPEG of a given size. choose answers the photo
 * dialog's camera or gallery intent by writing that image where the app expects it, feeding the
 * result back and waiting for the dialog to close; photo taps a view and then calls choose. The
 * first test goes through each validation message in the order the form raises them, then reads
 * the stored profile back through a hook. The other tests seed Accounts directly and open the form
 * from the Find tab.
 */
package com.obmerel.worker.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;
import com.obmerel.standin.Accounts;
import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.utils.Utils;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import javax.imageio.ImageIO;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Filling in the profile and submitting it for review: the form's checks, photos by camera and gallery, the ID photos when asked. */
@RunWith(RobolectricTestRunner.class)
public class ProfilesTest {
    /**
     * The pixels are left at their zero default; only the width and height matter to the tests.
     */
    static byte[] jpeg(int w, int h) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "jpg", b);
        return b.toByteArray();
    }

    /** In the photo dialog showing, takes a 1280x960 photo with the camera (into the file the app named) or picks one from the gallery; lets the upload in. */
    static void choose(Activity a, boolean camera) throws Exception {
        Screens.dialog().findViewById(camera ? R.id.paizhao : R.id.xuanqu).performClick();
        // The intent started by the click is read from the application shadow. It must be the
        // newest started activity that has not already been consumed.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Intent result = null;
        if (camera) {
            assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, i.getAction());
            Uri out = i.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
            // The first path segment of the output Uri picks the directory: "cache" means the
            // internal cache, anything else the external cache. The file is named after the last
            // segment so the app finds the photo where it asked.
            File dir = out.getPathSegments().get(0).equals("cache") ? a.getCacheDir() : a.getExternalCacheDir();
            Files.write(new File(dir, out.getLastPathSegment()).toPath(), jpeg(1280, 960));
        } else {
            assertEquals(Intent.ACTION_PICK, i.getAction());
            File f = new File(a.getCacheDir(), "gallery.jpg");
            Files.write(f.toPath(), jpeg(1280, 960));
            // For the gallery, the file Uri goes back as the result data. For the camera the
            // result stays null, because the photo is already in the output file.
            result = new Intent().setData(Uri.fromFile(f));
        }
        shadowOf(a).receiveResult(i, Activity.RESULT_OK, result);
        // Polls for up to 50 runs of 100 ms until no dialog is showing. A closed dialog is how a
        // finished upload is detected.
        for (int t = 0; t < 50 && Screens.dialog() != null; t++) Screens.run(100);
    }

    static void photo(Activity a, int view, boolean camera) throws Exception {
        a.findViewById(view).performClick();
        choose(a, camera);
    }

    static void type(Activity a, int view, String text) {
        ((TextView) a.findViewById(view)).setText(text);
    }

    static String submit(Activity a) throws Exception {
        a.findViewById(R.id.tv_save).performClick();
        Screens.run(300);
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void fillInAndSubmitForReviewWithIdPhotosWhenAsked() throws Exception {
        // flag is static, so it is set to 0 here so that a value left by another test cannot
        // change how the form opens.
        ProfilesActivity.flag = 0;
        JSONObject w = Screens.newWorker("13910000001");
        String wuid = w.getString("wuid");
        // idpics=1 makes the form require ID photos, but it asks for them only at submit time, as
        // the later steps show.
        Screens.hook("/standin/hook/review?wuid=" + wuid + "&state=0&once=0&idpics=1");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Screens.startAs(w).findViewById(R.id.tv_rank).performClick();
        Activity p = Screens.next(3000);
        assertTrue(String.valueOf(p), p instanceof ProfilesActivity);

        assertEquals("名字不能为空", submit(p));
        type(p, R.id.et_name, "张师傅");
        type(p, R.id.edit_idcard, "110101199");
        assertEquals("身份证号不正确", submit(p));
        // A 9-digit ID number is refused; the 18-digit one passes.
        type(p, R.id.edit_idcard, "110101199001011234");
        assertEquals("选择专业工种", submit(p));

        p.findViewById(R.id.et_option_cate).performClick();
        Activity c = Screens.next(3000);
        ((android.widget.ListView) c.findViewById(R.id.lv_select_matter)).performItemClick(null, 0, 0);
        c.findViewById(R.id.base_title_save).performClick();
        // The category screen's result code is handed back to p by hand, with null data. The
        // chosen category then reads "空调 ", including a trailing space.
        shadowOf(p).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), null);
        assertEquals("空调 ", ((TextView) p.findViewById(R.id.et_option_cate)).getText().toString());
        assertEquals("头像没有上传", submit(p));

        photo(p, R.id.iv_00, true);
        assertEquals(View.VISIBLE, p.findViewById(R.id.frame_head_cancel).getVisibility());
        assertEquals("请填写服务宣言", submit(p));
        type(p, R.id.signtextedit, "准时上门");
        assertEquals(View.VISIBLE, p.findViewById(R.id.tv_mailaddrlabel_ly).getVisibility());
        type(p, R.id.et_mailaddr, "北京市朝阳区1号");
        GridView grid = p.findViewById(R.id.noScrollgridview);
        // Positions 0 to 4 each open the dialog. Even k uses the camera and odd k the gallery.
        for (int k = 0; k < 5; k++) {
            grid.performItemClick(null, k, k);
            choose(p, k % 2 == 0);
        }
        grid.performItemClick(null, 5, 5);
        // A sixth position opens no dialog, so the grid takes five work photos here.
        assertNull(Screens.dialog());
        photo(p, R.id.aptitude_front, false);
        type(p, R.id.aptitude_name, "电工证");
        photo(p, R.id.charter_front, true);
        type(p, R.id.company_name, "顺达维修部");

        // The handheld-ID row stays hidden until the first submit. That submit reveals the row and
        // asks for both photos, and each missing photo is then named in turn.
        assertEquals(View.GONE, p.findViewById(R.id.handheld_idcard_ly).getVisibility());
        assertEquals("请上传手持身份证照和身份证正面照", submit(p));
        assertEquals(View.VISIBLE, p.findViewById(R.id.handheld_idcard_ly).getVisibility());
        assertEquals("手持身份证没有上传", submit(p));
        photo(p, R.id.iv_card_front, true);
        assertEquals("身份证正面照没有上传", submit(p));
        photo(p, R.id.iv_card_front_up, false);
        // The toast of this last submit is not checked. Success is shown by the next screen being
        // ExaminingActivity with the under-review text.
        submit(p);
        Activity e = Screens.next(3000);
        assertTrue(String.valueOf(e), e instanceof ExaminingActivity);
        assertEquals("资料已提交，正在审核中，请耐心等待", ((TextView) e.findViewById(R.id.tv_check_state)).getText().toString());

        JSONObject st = new JSONObject(Screens.hook("/standin/hook/worker?wuid=" + wuid));
        // After the submit the server's check_state is "2". The profession keeps its trailing
        // space.
        assertEquals("2", st.getString("check_state"));
        JSONObject pr = st.getJSONObject("profile");
        assertEquals("张师傅|110101199001011234|准时上门|北京市朝阳区1号|空调 |电工证|顺达维修部",
                String.join("|", pr.getString("name"), pr.getString("identitynum"), pr.getString("signtext"),
                        pr.getString("mailaddr"), pr.getString("profession"), pr.getString("certificatename"), pr.getString("companyname")));
        assertEquals(5, pr.getString("working").split(",").length);
        for (String k : new String[] {"head", "identity", "identityfront", "certificate", "companylicence"}) {
            // Every stored image is fetched by its URL and must be 640 pixels wide, so the
            // 1280-wide photos were scaled before upload.
            BufferedImage img = ImageIO.read(new URL(pr.getString(k)));
            assertEquals(k, 640, img.getWidth());
        }
    }

    /** Opens Find's "工种认证图片" cell and the profile screen it starts. */
    static Activity fromFind(Activity main) throws Exception {
        // Switches to the Find tab and runs 300 ms so its grid is filled before cell 2 is clicked.
        main.findViewById(R.id.rb_smartservice).performClick();
        Screens.run(300);
        ((GridView) main.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        return Screens.next(3000);
    }

    @Test
    public void loadsTheProfileUnderReviewFromFindDecrypted() throws Exception {
        JSONObject w = Screens.newWorker("13910000002");
        String wuid = w.getString("wuid");
        Map<String, String> pr = Accounts.worker(wuid).profile;
        // The profile is seeded directly. Its otherwork value "1|打孔 " appears after the profession
        // in the category field as "空调 打孔 ".
        pr.putAll(Map.of("name", "李师傅", "identitynum", "110101198001011234", "signtext", "诚信", "profession", "空调 ",
                "profession_id", "0101 ", "otherwork", "1|打孔 ", "companyname", "顺达维修部", "identity", Accounts.storeImage(jpeg(64, 64)),
                "head", Accounts.storeImage(jpeg(64, 64)), "working", Accounts.storeImage(jpeg(64, 64))));
        Screens.hook("/standin/hook/review?wuid=" + wuid + "&state=1&once=1");
        Activity main = Screens.startAs(w);
        Activity p = fromFind(main);
        Screens.run(500);
        assertEquals(1, ProfilesActivity.flag);
        assertEquals("李师傅|110101198001011234|诚信|空调 打孔 |顺达维修部", String.join("|", text(p, R.id.et_name),
                text(p, R.id.edit_idcard), text(p, R.id.signtextedit), text(p, R.id.et_option_cate), text(p, R.id.company_name)));
        // The IDENTITY preference holds the stored image URL followed by a "?sign=" query.
        assertTrue(Utils.getShareString(FinalNameString.IDENTITY).startsWith(pr.get("identity") + "?sign="));
        assertEquals(View.GONE, p.findViewById(R.id.handheld_idcard_ly).getVisibility());
        // The grid's adapter holds exactly one item more than the single seeded work photo.
        assertEquals(1, ((GridView) p.findViewById(R.id.noScrollgridview)).getAdapter().getCount() - 1);

        p.findViewById(R.id.tv_save).performClick();
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("您确定要提交审核资料吗？"));
        Screens.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
        // Confirming without any change gives the "没有修改数据" toast and nothing is submitted.
        assertEquals("没有修改数据", ShadowToast.getTextOfLatestToast());

        Screens.hook("/standin/hook/review?wuid=" + wuid + "&state=1&once=2");
        p.finish();
        Activity e = fromFind(main);
        // With once=2, reopening from Find may land on the profile screen first. In that case the
        // following screen is taken, which must be ExaminingActivity.
        e = e instanceof ProfilesActivity ? Screens.next(3000) : e;
        assertTrue(String.valueOf(e), e instanceof ExaminingActivity);
        assertEquals("正在审核中", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void sixWorkPhotosShownAndOneDeletedWhileItLoads() throws Exception {
        JSONObject w = Screens.newWorker("13910000004");
        String[] pics = new String[6];
        for (int i = 0; i < 6; i++) pics[i] = Accounts.storeImage(jpeg(64, 64));
        Accounts.worker(w.getString("wuid")).profile.put("working", String.join(",", pics));
        Screens.hook("/standin/hook/review?wuid=" + w.getString("wuid") + "&state=1&once=1");
        Activity p = fromFind(Screens.startAs(w));
        GridView grid = p.findViewById(R.id.noScrollgridview);
        assertTrue(Screens.until(() -> grid.getChildCount() == 6));
        // The delete control of the sixth photo is clicked before its image has arrived.
        grid.getChildAt(5).findViewById(R.id.item_head_cancel).performClick(); // before its photo came in
        assertTrue(Screens.until(() -> BaseActivity.mImageLoader.getDiskCache().get(pics[5]).exists())); // it comes in late
        Screens.run(500);
        assertEquals(6, grid.getChildCount());
        // Once the late image is in the disk cache and another 500 ms have run, the grid still has
        // six children and the sixth delete control is INVISIBLE.
        assertEquals(View.INVISIBLE, grid.getChildAt(5).findViewById(R.id.item_head_cancel).getVisibility());
    }

    static String text(Activity a, int view) {
        return ((TextView) a.findViewById(view)).getText().toString();
    }
}
