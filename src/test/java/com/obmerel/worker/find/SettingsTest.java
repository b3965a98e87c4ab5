/*
 * Drives the settings screen, reached from a cell of the home grid, through a live app session
 * backed by the server's hook endpoints. The first test follows the update download, the
 * unknown-sources permission round trip and the FileProvider install intent, then the contact
 * page, the feedback checks and the about pages. The second covers a failed download, the sound
 * toggle, the row dividers, and a logout that drops the worker from the server's worker list.
 * Later taps still go to the settings screen's root view after each sub-screen has been checked.
 */
package com.obmerel.worker.find;

import static com.obmerel.worker.find.FindTest.dialogView;
import static com.obmerel.worker.find.FindTest.loaded;
import static com.obmerel.worker.find.FindTest.page;
import static com.obmerel.worker.find.FindTest.tapText;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.socktest.ClientService;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.Utils;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Settings: update, contact us, feedback, about, the sound switch, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Starts the app as w, taps grid cell 4 and waits up to 2000 for the screen it opens; both
     * tests treat that screen as settings.
     */
    static Activity settings(JSONObject w, String phone) throws Exception {
        FindTest.tapGrid(FindTest.start(w, phone), 4);
        return Screens.next(2000);
    }

    static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void updateDownloadsAndInstallsThroughTheFileProviderThenContactFeedbackAbout() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        JSONObject w = Screens.newWorker("13950000031");
        Activity set = settings(w, "13950000031");
        View root = set.getWindow().getDecorView();
        tapText(root, "检查更新");
        assertTrue(Screens.texts(dialogView()).contains("1.1\n1.新增附近问答\n2.优化接单提醒\n3.修复已知问题\n稍后更新\n立即更新"));
        tapText(dialogView(), "立即更新");
        // Kept before the download runs, because the dialog is dismissed when it finishes and the
        // 100% text can then only be read through this reference.
        Dialog progress = Screens.dialog();
        assertEquals("下载新版本\n", Screens.texts(dialogView()));
        Screens.run(1500);
        assertEquals("下载成功，正在安装", toast());
        assertEquals("下载进度：100%\n", Screens.texts(progress.getWindow().getDecorView()));
        assertFalse(progress.isShowing());
        // The install first asks for the unknown-sources permission; only after RESULT_OK is fed
        // back does the app start the install intent checked next.
        Intent allow = shadowOf(app).getNextStartedActivity();
        assertEquals(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, allow.getAction());
        shadowOf(set).receiveResult(allow, Activity.RESULT_OK, null);
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.obmerel.worker.fileprovider/files/TestDownloader/worker-1.1.apk", install.getDataString());
        // The file handed over equals, byte for byte, the seed APK the server served.
        assertArrayEquals(Files.readAllBytes(Paths.get("stubs/server/seed/apk/worker-1.1.apk")),
                Files.readAllBytes(new File(app.getFilesDir(), "TestDownloader/worker-1.1.apk").toPath()));

        tapText(root, "联系我们");
        Activity contact = Screens.next(2000);
        assertEquals(ConstantUtils.WEB_HOST + "/ixxd/h5/worker_contact.php?idds=" + w.getString("wuid"), loaded(contact, R.id.contact_webView));
        assertTrue(page(loaded(contact, R.id.contact_webView), null).contains("<h3>联系我们"));

        tapText(root, "问题和意见反馈");
        Activity fb = Screens.next(2000);
        EditText et = (EditText) fb.findViewById(R.id.feedback_et);
        View send = fb.findViewById(R.id.iv_reg_commit);
        send.performClick();
        assertEquals("反馈内容为空", toast());
        // 1451 characters, far past the 500 the toast names.
        et.setText(new String(new char[1451]).replace('\0', '修'));
        send.performClick();
        assertEquals("反馈内容不能超过500个汉字", toast());
        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network the send stops at the network check; the saved info is put back
        // before the next send.
        shadowOf(cm).setActiveNetworkInfo(null);
        et.setText("   ");
        send.performClick();
        assertEquals("请检查当前网络状态", toast());
        shadowOf(cm).setActiveNetworkInfo(net);
        // The same whitespace-only text now goes out and the reply shows as 提交失败error30, so blank
        // text is not refused before sending.
        send.performClick();
        Screens.run(800);
        assertEquals("提交失败error30", toast());
        et.setText(" 接单提醒声音太小 ");
        send.performClick();
        Screens.run(800);
        assertEquals("提交成功", toast());
        assertTrue(fb.isFinishing());
        // The server stored the feedback with its surrounding spaces trimmed.
        assertEquals("接单提醒声音太小\n", Screens.hook("/standin/hook/feedback?wuid=" + w.getString("wuid")));

        tapText(root, "关于");
        Activity about = Screens.next(2000);
        assertTrue(Screens.texts(about.getWindow().getDecorView()).contains("小钉修修1.0(1)"));
        // Each row holds the about-screen label, the page path under WEB_HOST and a text the
        // loaded page must contain.
        String[][] pages = {{"注册协议", "/ixxd/h5/worker_agreement.html", "注册使用协议"}, {"隐私政策", "/ixxd/h5/w_priv.html", "隐私政策"}};
        for (String[] p : pages) {
            tapText(about.getWindow().getDecorView(), p[0]);
            Activity doc = Screens.next(2000);
            assertTrue(Screens.texts(doc.getWindow().getDecorView()).contains(p[0]));
            assertEquals(ConstantUtils.WEB_HOST + p[1], loaded(doc, R.id.webview));
            assertTrue(page(loaded(doc, R.id.webview), null).contains(p[2]));
        }
    }

    @Test
    public void failedDownloadSoundSwitchDividerAndLogoutThatClosesTheSocketWipesDataAndExits() throws Exception {
        Screens.newProcess();
        Screens.locatedAndBound(39.9, 116.4);
        JSONObject w = Screens.newWorker("13950000041");
        String wuid = w.getString("wuid");
        Screens.hook("/standin/hook/review?wuid=" + wuid + "&state=1");
        Activity set = settings(w, "13950000041");
        String on = "{\"wuid\":" + wuid + ",\"verified\":true";
        // Polls the server's worker list up to 40 times with 200 between (8000 in all) until this
        // worker is listed as verified; the next assertion fails if it never is.
        for (int i = 0; i < 40 && !Screens.hook("/standin/hook/workers").contains(on); i++) Screens.run(200);
        assertTrue(Screens.hook("/standin/hook/workers").contains(on));

        View root = set.getWindow().getDecorView();
        tapText(root, "检查更新");
        // With the server stopped the download fails; finally restarts it even if the tap throws,
        // since the rest of the test needs it.
        Screens.standIn().stop();
        try {
            tapText(dialogView(), "立即更新");
            Screens.run(1000);
        } finally {
            Screens.standIn().start();
        }
        assertEquals("下载失败", toast());

        tapText(root, "非同类订单消息声音(已开启)");
        // The label names the current state: tapping 已开启 stores "1" and the row then reads 已静音, so
        // 1 means muted.
        assertEquals("1", Utils.getShareString("othermsgnosy"));
        assertEquals(1, ClientService.othermsgnosy);
        Screens.run(100);
        tapText(root, "非同类订单消息声音(已静音)");
        assertEquals("0", Utils.getShareString("othermsgnosy"));
        assertEquals(0, ClientService.othermsgnosy);
        ListView rows = (ListView) set.findViewById(R.id.lv_sett);
        Screens.run(100);
        // Six rows: the divider is visible on rows 0 to 4 and INVISIBLE, still taking its space,
        // on the last.
        for (int i = 0; i < 6; i++)
            assertEquals("row " + i, i == 5 ? View.INVISIBLE : View.VISIBLE, rows.getChildAt(i).findViewById(R.id.vvv).getVisibility());

        tapText(root, "退出登录(不再接收短信通知)");
        assertTrue(Screens.texts(dialogView()).contains("确定退出登录吗?"));
        tapText(dialogView(), "确定");
        assertEquals(0, Screens.exitStatus(() -> Screens.run(1000)));
        assertEquals("退出登录成功", toast());
        // The concatenation is "" only if each value is exactly "", so both were wiped.
        assertEquals("", Utils.getShareString("wuid") + Utils.getShareString("token"));
        assertTrue(set.isFinishing());
        Screens.run(300);
        // Logging out also removed the worker from the server's worker list, matched on its wuid
        // prefix.
        assertFalse(Screens.hook("/standin/hook/workers").contains("{\"wuid\":" + wuid + ","));
    }
}
