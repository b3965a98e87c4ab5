/*
 * Exercises the price list opened from Me-page menu row 1. The table is loaded from the worker's
 * server record and grouped by the work types in the profile plus 其他. It is edited through item
 * dialogs whose checks answer with toasts, then submitted and synced to a team member. Dialogs are
 * found by their title text and filled field by field, and the list is checked through the texts
 * it shows. PriceActivity keeps the table and its reminder flag in static fields, so both are
 * reset around each test.
 */
package com.obmerel.worker.me;

import static com.obmerel.worker.me.MeSteps.*;
import static org.junit.Assert.*;

import android.app.*;
import android.widget.*;
import com.obmerel.standin.Accounts;
import com.obmerel.worker.*;
import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.activity.PriceActivity;
import com.obmerel.worker.utils.Utils;
import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

/** The price list: download, add, edit and delete items per work type with their checks, submit, sync to the team. */
@RunWith(RobolectricTestRunner.class)
public class PriceTest {
    /** Taps child c of work type g (once the list has laid out its last change). */
    static void child(Activity p, int g, int c) throws InterruptedException {
        // The flat position below is only right once the list has laid out its last change.
        Screens.run(100);
        ExpandableListView l = p.findViewById(R.id.activity_pric_class);
        // Maps group g, child c to a flat list position; null is passed as the row view.
        l.performItemClick(null, l.getFlatListPosition(ExpandableListView.getPackedPositionForChild(g, c)), 0);
    }

    /** Fills the open item dialog (null leaves a field as it is), taps 确定; its toast, "" with none. */
    static String item(String title, String name, String price, String unit) {
        Dialog d = dialog(title);
        String[] v = {name, price, unit};
        int[] ids = {R.id.dialog_server, R.id.dialog_pric, R.id.dialog_units};
        // A null entry leaves the field's current text, so values typed in an earlier refused
        // attempt stay in the dialog.
        for (int n = 0; n < 3; n++) if (v[n] != null) ((EditText) d.findViewById(ids[n])).setText(v[n]);
        return toastOf(() -> d.findViewById(R.id.dialog_ensure).performClick());
    }

    static String list(Activity p) {
        return Screens.texts(p.findViewById(R.id.activity_pric_class));
    }

    /** The table and the reminder are kept process-wide, from the first worker on; a fresh process for each test. */
    @Before
    @After
    public void freshProcess() {
        // Without this reset the second test would start from the first worker's table and
        // reminder flag.
        ReflectionHelpers.setStaticField(PriceActivity.class, "mPriceData", null);
        ReflectionHelpers.setStaticField(PriceActivity.class, "mHasShowdlg", false);
    }

    @Test
    public void addEditDeleteSubmitAndSyncToTeam() throws Exception {
        Accounts.Worker member = approved("13940000401");
        Accounts.Worker w = approved("13940000402");
        w.company = "恒安装修";
        // w invites member and member accepts with its own token, making member the one team
        // member the sync later counts.
        Screens.hook("/ixxd/interface/worker_team_mgr.php?wuid=" + w.wuid + "&token=" + w.token + "&invite=" + member.wuid);
        Screens.hook("/ixxd/interface/worker_team_procinvit.php?wuid=" + member.wuid + "&token=" + member.token + "&isok=1");
        w.pricedata = "[{\"name\":\"水电工\",\"workid\":\"1\",\"item\":[{\"WorkItem\":\"换水龙头\",\"WorkUnits\":\"个\",\"Pric\":50},"
                + "{\"WorkItem\":\"通下水道\",\"WorkUnits\":\"次\",\"Pric\":100}]}]";
        String flag = new JSONObject(Screens.hook("/standin/hook/update")).getString("upflag");
        Screens.hook("/standin/hook/update?flag=0"); // no update tip, which would count uptipcount up
        Activity main;
        try {
            main = startMe();
        } finally {
            Screens.hook("/standin/hook/update?flag=" + flag);
        }
        row(main, 1);
        Activity p = next(PriceActivity.class);
        tap(dialog("请合理正确报价"), R.id.custom_dialog_ensure);
        // Types come from profession_id 1 2 plus 其他, each ending in its own add row.
        assertTrue(list(p), list(p).contains("水电工\n换水龙头\n50元/个\n通下水道\n100元/次\n添加新单价\n木工\n添加新单价\n其他\n添加新单价"));

        // 木工 has no items, so child 0 is its add row.
        child(p, 1, 0);
        assertEquals("请完善价格信息", item("木工 添加单价", null, null, null));
        assertEquals("名称不能是纯数字", item("木工 添加单价", "123", "80", "米"));
        assertEquals("添加失败，单位中不能含有“元”", item("木工 添加单价", "装柜子", null, "元"));
        assertEquals("价格不能为0", item("木工 添加单价", null, "0", "米"));
        // Fields kept from the refused attempts fill in the rest: name 装柜子, unit 米 and now price
        // 80, which the dialog accepts with no toast.
        assertEquals("", item("木工 添加单价", null, "80", null));
        // 水电工 has two items, so child 2 is its add row; the duplicate is caught by name alone, as
        // price and unit differ here.
        child(p, 0, 2);
        assertEquals("添加失败，发现重复单价条目", item("水电工 添加单价", "换水龙头", "1", "个"));
        tap(dialog("水电工 添加单价"), R.id.dialog_cancel);
        p.findViewById(R.id.activity_pric_sendteam).performClick();
        assertEquals("请先提交后再同步", toast());
        child(p, 0, 0);
        tap(dialog("修改"), R.id.activity_pric_rev);
        // The edit dialog shows the old price as 50.0; only the price changes.
        assertEquals("", item("水电工 修改单价\n换水龙头\n50.0\n个", null, "60", null));
        child(p, 0, 1);
        tap(dialog("删除"), R.id.activity_pric_delete);
        assertTrue(list(p), list(p).contains("水电工\n换水龙头\n60元/个\n添加新单价\n木工\n装柜子\n80元/米\n添加新单价"));
        String token = Utils.getShareString(FinalNameString.USER_TOKEN_KEY);
        // A token the server refuses makes submit fail with a re-login toast.
        Utils.putShareString(FinalNameString.USER_TOKEN_KEY, "lapsed");
        p.findViewById(R.id.activity_pric_submit).performClick();
        Screens.run(1000);
        assertEquals("提交失败，请重新登录", toast());
        Utils.putShareString(FinalNameString.USER_TOKEN_KEY, token); // the refused table is sent again
        p.findViewById(R.id.activity_pric_submit).performClick();
        Screens.run(1000);
        assertEquals("价目表更新成功", toast());
        assertTrue(p.isFinishing());
        // The server copy holds every type in profile order with workid 1, 2 and 100, the empty 其他
        // included.
        assertEquals("[{\"name\":\"水电工\",\"workid\":\"1\",\"item\":[{\"WorkItem\":\"换水龙头\",\"WorkUnits\":\"个\",\"Pric\":60}]},"
                + "{\"name\":\"木工\",\"workid\":\"2\",\"item\":[{\"WorkItem\":\"装柜子\",\"WorkUnits\":\"米\",\"Pric\":80}]},"
                + "{\"name\":\"其他\",\"workid\":\"100\",\"item\":[]}]", w.pricedata);
        assertFalse(Utils.getShareString("pricedata_changetime").isEmpty());

        row(main, 1);
        p = next(PriceActivity.class);
        p.findViewById(R.id.activity_pric_submit).performClick();
        // With nothing changed, submit is refused, while sync is now allowed because the table was
        // submitted.
        assertEquals("价目表没有变化，不能提交", toast());
        p.findViewById(R.id.activity_pric_sendteam).performClick();
        tap(dialog("同步价目表给团队所有成员吗？"), R.id.custom_dialog_ensure);
        Screens.run(1000);
        assertEquals("价目表已同步给1名团队成员", toast());
        assertEquals(w.pricedata, member.pricedata);

        // 250 items in one type reach the limit, so adding one more to 木工 is refused.
        StringBuilder big = new StringBuilder("[{\"name\":\"其他\",\"workid\":\"100\",\"item\":[");
        for (int n = 0; n < 250; n++) big.append(n > 0 ? "," : "").append("{\"WorkItem\":\"项目" + n + "\",\"WorkUnits\":\"个\",\"Pric\":10}");
        w.pricedata = big.append("]}]").toString();
        row(main, 1);
        p = next(PriceActivity.class);
        child(p, 1, 0);
        assertEquals("添加失败，价目表条目太多", item("木工 添加单价", "装柜子", "80", "米"));

        // once_checkstate 2 makes the screen refuse editing and close once the dialog is
        // confirmed.
        Utils.putShareString("once_checkstate", "2");
        row(main, 1);
        p = next(PriceActivity.class);
        tap(dialog("您的资料正在审核中，不能操作价目表，请等待审核通过"), R.id.custom_dialog_ensure);
        assertTrue(p.isFinishing());
    }

    /** A work type stored without its id: the table opens, with the items of the types that have one. */
    @Test
    public void workTypeWithoutIdKeepsTheOthersItems() throws Exception {
        Accounts.Worker w = approved("13940000403");
        // The leading space leaves the first id empty; the list still shows 水电工 with only its add
        // row and 木工 with its stored item.
        w.profile.put("profession_id", " 2");
        w.pricedata = "[{\"name\":\"木工\",\"workid\":\"2\",\"item\":[{\"WorkItem\":\"装柜子\",\"WorkUnits\":\"米\",\"Pric\":80}]}]";
        Activity main = startMe();
        row(main, 1);
        Activity p = next(PriceActivity.class);
        assertTrue(list(p), list(p).contains("水电工\n添加新单价\n木工\n装柜子\n80元/米\n添加新单价\n其他\n添加新单价"));
    }
}
