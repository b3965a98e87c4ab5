package com.obmerel.worker.find;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.activity.EventWebActivity;
import com.obmerel.worker.activity.NewActActivity;
import com.obmerel.worker.activity.OnlineExaminationActivity;
import com.obmerel.worker.activity.PlatformRuleActivity;
import com.obmerel.worker.activity.SettingActivity;
import com.obmerel.worker.start.ProfilesActivity;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.Utils;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** Find's grid: team management, activity notices, work photos, the rules page and settings. */
@RunWith(RobolectricTestRunner.class)
public class FindTest {
    /** Starts as a worker who logged in with this phone (login keeps the phone). */
    public static Activity start(JSONObject w, String phone) throws Exception {
        // Set before start-up, as a real login would have left it.
        Utils.putShareString("phone", phone);
        Activity main = Screens.startAs(w);
        // Half a second lets the main screen's start-up requests answer before pending starts are
        // drained.
        Screens.run(500);
        while (shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity() != null) ;
        // The loop above drains every pending start intent, so the next Screens.next or peek sees
        // only starts the test itself causes.
        return main;
    }

    /** Opens Find and taps one cell of its grid. */
    static void tapGrid(Activity main, int pos) throws Exception {
        // Switches to the Find tab first; the run afterwards lets the grid lay out, so
        // getChildAt(pos) has a cell to hand to the click.
        main.findViewById(R.id.rb_smartservice).performClick();
        Screens.run(300);
        GridView g = (GridView) main.findViewById(R.id.gridview);
        // The position is passed as both position and id.
        g.performItemClick(g.getChildAt(pos), pos, pos);
    }

    /** Taps the visible view showing this text under root (a list's row through its list). */
    public static void tapText(View root, String text) {
        View v = find(root, text);
        assertNotNull(text + " in\n" + Screens.texts(root), v);
        // Walks up from the matched view; the first ancestor whose parent is an AdapterView is the
        // row, and clicking it through the adapter view fires the item listener, which a plain
        // click on a view inside the row would not reach.
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof AdapterView) {
                AdapterView<?> a = (AdapterView<?>) c.getParent();
                int p = a.getPositionForView(c);
                a.performItemClick(c, p, p);
                return;
            }
        }
        // Outside any adapter view the matched view itself is clicked.
        v.performClick();
    }

    /**
     * Depth-first search for the first visible TextView whose whole text equals the wanted one; a
     * hidden view's whole subtree is skipped, so text under a GONE parent is never found.
     */
    private static View find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && text.equals(String.valueOf(((TextView) v).getText()))) return v;
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) return f;
            }
        return null;
    }

    /**
     * Throws a NullPointerException when no dialog is showing, since Screens.dialog returns null
     * then.
     */
    public static View dialogView() {
        return Screens.dialog().getWindow().getDecorView();
    }

    /** A page as a WebView fetches it: a GET, or a POST of the app's body when body is not null. */
    public static String page(String url, Object body) throws Exception {
        // Without a body this stays a GET; enabling output and writing the body makes
        // HttpURLConnection send a POST.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        if (body != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            c.getOutputStream().write(body.toString().getBytes(StandardCharsets.UTF_8));
        }
        // Any non-200 answer fails the test before the body is read.
        assertEquals(200, c.getResponseCode());
        return new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }

    /**
     * The last URL handed to the WebView with that id, not what the page shows.
     */
    static String loaded(Activity a, int web) {
        return shadowOf((WebView) a.findViewById(web)).getLastLoadedUrl();
    }

    /**
     * Registers a package with that name in the shadow package manager, so code that looks for it
     * finds it installed.
     */
    static void installWeChat() {
        PackageInfo wx = new PackageInfo();
        wx.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(wx);
    }

    /** The share handed to WeChat: its scene and text. */
    static String weChatShare() {
        // Takes and consumes the next started intent; when there is none, the latest toast becomes
        // the failure message, showing why nothing was shared.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertNotNull(ShadowToast.getTextOfLatestToast(), i);
        assertEquals("com.tencent.mm", i.getPackage());
        // scene reads -1 when the intent has none; the friend share below yields "0 …" and the
        // timeline share "1 …".
        return i.getIntExtra("scene", -1) + " " + i.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void teamPagePostedWithWuidAndTokenOpensLinksCopiesAndSharesTheTeamLink() throws Exception {
        JSONObject lead = Screens.newWorker("13950000011"), mate = Screens.newWorker("13950000012");
        String lw = lead.getString("wuid"), api = "/ixxd/interface/";
        // Approval returns the lead's invite code, used below to build the expected share link.
        String invit = new JSONObject(Screens.hook("/standin/hook/review?wuid=" + lw + "&state=1")).getString("myinvit");
        Screens.hook("/standin/hook/company?wuid=" + lw + "&company=HomeFix&licence=http://127.0.0.1/ixxd/upload/l.jpg");
        Screens.hook(api + "worker_team_mgr.php?wuid=" + lw + "&token=" + lead.getString("token") + "&invite=" + mate.getString("wuid"));
        Screens.hook(api + "worker_team_procinvit.php?wuid=" + mate.getString("wuid") + "&token=" + mate.getString("token") + "&isok=1");
        Activity main = start(lead, "13950000011");
        installWeChat();
        tapGrid(main, 0);
        Activity team = Screens.next(3000);
        assertTrue(team instanceof PlatformRuleActivity);
        // The body the activity posts to its WebView is posted again here to read the page it
        // would show.
        String body = ReflectionHelpers.getField(team, "postData").toString();
        String html = page(ConstantUtils.teamMgr(), body);
        assertTrue(html, html.contains("所属公司：HomeFix") && html.contains("团队成员（1人）"));

        WebView web = (WebView) team.findViewById(R.id.platform_webview);
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Takes the first quoted href; (?s) lets the pattern span lines, and when no href is
        // present the whole page is left unchanged.
        String link = html.replaceAll("(?s).*<a href=\"([^\"]+)\".*", "$1");
        // True means the client handled the link itself, here by starting the detail screen
        // checked next.
        assertTrue(client.shouldOverrideUrlLoading(web, link));
        Activity detail = Screens.next(2000);
        assertTrue(Screens.texts(detail.getWindow().getDecorView()).contains("订单明细"));
        assertEquals(link, loaded(detail, R.id.platform_webview));
        assertTrue(page(link, null).contains("13950000012"));

        View tip = team.findViewById(R.id.team_tip_text), qr = team.findViewById(R.id.team_praise_pic);
        // Before the page-finished callback the tip is GONE; calling that callback directly must
        // make the QR image visible.
        assertEquals(View.GONE, tip.getVisibility());
        client.onPageFinished(web, ConstantUtils.teamMgr());
        assertEquals(View.VISIBLE, qr.getVisibility());
        String share = "http://t.repairhub.example/t?t=" + invit + "&fro=wsteam";
        tip.performClick();
        assertEquals("已复制，请去粘贴", ShadowToast.getTextOfLatestToast());
        ClipboardManager cm = team.getSystemService(ClipboardManager.class);
        assertEquals(share, cm.getPrimaryClip().getItemAt(0).getText().toString());
        // Half a second lets the QR image arrive before it is checked and tapped.
        Screens.run(500);
        assertNotNull(((ImageView) qr).getDrawable());
        qr.performClick();
        tapText(dialogView(), "分享微信好友");
        assertEquals("0 欢迎下单，更方便更放心\n" + share, weChatShare());

        // Cell 2 for this approved worker only starts the photos screen, checked through its
        // intent and the static flag.
        tapGrid(main, 2);
        Intent photos = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ProfilesActivity.class.getName(), photos.getComponent().getClassName());
        assertTrue(photos.getBooleanExtra("updatemessage", false) && ProfilesActivity.flag == 1);
    }

    @Test
    public void noticesWithTheirRedDotRefusedPhotosRulesPageAndLatestVersion() throws Exception {
        JSONObject w = Screens.newWorker("13950000021");
        // The version offered now is saved so the finally block restores it for later checks and
        // tests, even if start fails.
        String offered = new JSONObject(Screens.hook("/standin/hook/update")).getString("newver");
        Screens.hook("/standin/hook/update?version=1.0");
        Activity main;
        try {
            main = start(w, "13950000021");
        } finally {
            Screens.hook("/standin/hook/update?version=" + offered);
        }
        installWeChat();
        main.findViewById(R.id.rb_smartservice).performClick();
        Screens.run(300);
        GridView g = (GridView) main.findViewById(R.id.gridview);
        // The dot is read before the tap; afterwards both the drawn cell and a freshly built one
        // must hide it, so the read state is kept beyond the drawn view.
        View dot = g.getChildAt(1).findViewById(R.id.find_item_cricle);
        assertEquals(View.VISIBLE, dot.getVisibility());
        tapGrid(main, 1);
        assertEquals(View.GONE, dot.getVisibility());
        assertEquals(View.GONE, g.getAdapter().getView(1, null, g).findViewById(R.id.find_item_cricle).getVisibility());

        Activity acts = Screens.next(3000);
        assertTrue(acts instanceof NewActActivity);
        Screens.run(1000);
        ListView list = (ListView) acts.findViewById(R.id.activity_new_act_listview);
        String t = Screens.texts(list);
        assertTrue(t, t.contains("2024-06-01 09:00:00\n夏季空调清洗季") && t.contains("车贴认领开始"));
        // Row 2 must start nothing, unlike row 0, which opens the event page.
        list.performItemClick(list.getChildAt(2), 2, 2);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        list.performItemClick(list.getChildAt(0), 0, 0);
        Activity event = Screens.next(2000);
        assertTrue(event instanceof EventWebActivity);
        String invit = Utils.getShareString("myinvit"), at = ConstantUtils.WEB_HOST + "/ixxd/h5/worker_activity.php?id=3";
        // Page address plus a source tag, the worker's invite code and the login phone.
        assertEquals(at + "&fro=tongzhiwt&tuiid=" + invit + "&phonen=13950000021", loaded(event, R.id.event_web));
        assertTrue(page(loaded(event, R.id.event_web), null).contains("空调清洗订单增多"));
        tapText(event.getWindow().getDecorView(), "有奖分享");
        tapText(dialogView(), "微信朋友圈");
        // Scene 1 with the notice text; the shared URL repeats the event URL with a different
        // source tag and one more fro parameter appended.
        assertEquals("1 6月1日起，空调清洗订单增多，请及时更新价目表中的清洗单价。\n" + at + "&fro=tongzhiw&tuiid=" + invit
                + "&phonen=13950000021&fro=wevweb", weChatShare());

        // This worker was never approved, so cell 2 only shows a toast and starts nothing.
        tapGrid(main, 2);
        assertEquals("请先进行身份认证", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        tapGrid(main, 3);
        Activity rules = Screens.next(2000);
        assertTrue(rules instanceof OnlineExaminationActivity);
        // Only the prefix is checked, since the query goes on with the current location.
        assertTrue(loaded(rules, R.id.online_webview).startsWith(ConstantUtils.WEB_HOST + "/ixxd/h5/worker_problem_n.php?lon="));
        assertTrue(page(loaded(rules, R.id.online_webview), null).contains("平台规则与常见问题"));
        tapGrid(main, 4);
        Activity set = Screens.next(2000);
        assertTrue(set instanceof SettingActivity);
        // Checked against the restored offered version, which must count as the latest.
        tapText(set.getWindow().getDecorView(), "检查更新");
        assertEquals("当前已是最新版本", ShadowToast.getTextOfLatestToast());
    }
}
