/*
 * Tests the actions on in-progress order rows set up by OrderRun: the phone button, the navigation
 * popup, and the "more" popup that leads to the cancel and complaint pages. pop reports which of
 * two popup entries are visible as a V/G string before tapping one. The navigation popup reuses
 * the same entry ids, pop_more_cancel for Baidu and pop_more_complain for Amap. Outcomes are
 * checked through started intents, toasts, and the order's server state read with OrderRun.state.
 */
package com.obmerel.worker.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.activity.CancelOrderActivity;
import com.obmerel.worker.activity.ComplaintActivity;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

/** A row's call and navigation (SelectNavigationPop), and its "more" menu (OrderMorePopWindow): cancel, complain. */
@RunWith(RobolectricTestRunner.class)
public class OrderActionsTest {
    static ShadowApplication app() {
        // The application's shadow gives the latest popup window and the intents started so far.
        return shadowOf(RuntimeEnvironment.getApplication());
    }

    /** Taps a row's button, then an entry of the popup it opens; the popup's entries (V visible, G gone). */
    static String pop(View row, int button, int entry) throws Exception {
        row.findViewById(button).performClick();
        // The latest popup window, which is the one the click just opened.
        View menu = app().getLatestPopupWindow().getContentView();
        String shown = "";
        for (int id : new int[] {R.id.pop_more_cancel, R.id.pop_more_complain})
            shown += menu.findViewById(id).getVisibility() == View.VISIBLE ? "V" : "G";
        menu.findViewById(entry).performClick();
        // Pending work runs for 100 ms so the tapped entry's toast or started activity is in place
        // when the caller checks.
        Screens.run(100);
        return shown;
    }

    /** 百度导航 (pop_more_cancel) or 高德导航 (pop_more_complain) on a row; the intent sent to the map app, or null. */
    static Intent navigate(View row, int entry) throws Exception {
        pop(row, R.id.item_doing_order_navi, entry);
        // Null when no activity was started, as when the map app is missing or the coordinates are
        // refused.
        return app().getNextStartedActivity();
    }

    @Test
    public void callAndNavigateToTheCustomer() throws Exception {
        OrderRun.worker("13930000201");
        OrderRun.place("修水管", "");
        // lat=0 gives the second order coordinates that navigation refuses.
        OrderRun.place("装灯", "&lat=0");
        Activity a = OrderRun.start();
        View row = OrderRun.row(a, "修水管");
        row.findViewById(R.id.item_doing_order_phone).performClick();
        Intent call = app().getNextStartedActivity();
        // Action and tel: URI are joined into one string so a mismatch shows both.
        assertEquals(Intent.ACTION_CALL + " tel:13912345678", call.getAction() + " " + call.getDataString());
        // The dial toast repeats the number and the permission hint.
        assertEquals("号码：13912345678若没有拨号，请检查APP的系统拨号权限", ShadowToast.getTextOfLatestToast());
        assertNull(navigate(row, R.id.pop_more_cancel));
        assertEquals("您未安装百度地图客户端，无法执行导航操作！", ShadowToast.getTextOfLatestToast());
        assertNull(navigate(row, R.id.pop_more_complain));
        assertEquals("您未安装高德地图客户端，无法执行导航操作！", ShadowToast.getTextOfLatestToast());
        // Installing both map package names makes the navigation entries start intents instead of
        // toasting.
        for (String pkg : new String[] {"com.baidu.BaiduMap", "com.autonavi.minimap"}) {
            PackageInfo p = new PackageInfo();
            p.packageName = pkg;
            shadowOf(a.getPackageManager()).installPackage(p);
        }
        Intent baidu = navigate(row, R.id.pop_more_cancel);
        // Baidu gets both ends, origin 30.51,114.31 and destination 30.5,114.3; Amap gets only the
        // destination, with lat and lon as separate parameters.
        assertEquals("com.baidu.BaiduMap bdapp://map/direction?origin=latlng:30.51,114.31&destination=latlng:30.5,114.3"
                + "&src=thirdapp.navi.yourCompanyName.yourAppName", baidu.getPackage() + " " + baidu.getDataString());
        Intent gaode = navigate(row, R.id.pop_more_complain);
        assertEquals("com.autonavi.minimap androidamap://navi?sourceApplication=GasStation&lat=30.5&lon=114.3&dev=1&style=2",
                gaode.getPackage() + " " + gaode.getDataString());
        // On the order placed with lat=0, both entries refuse with 经纬度信息有误 and start nothing.
        for (int entry : new int[] {R.id.pop_more_cancel, R.id.pop_more_complain}) {
            assertNull(navigate(OrderRun.row(a, "装灯"), entry));
            assertEquals("经纬度信息有误", ShadowToast.getTextOfLatestToast());
        }
    }

    /** Picks a reason tag, types a text and taps 确定: the confirm dialog. */
    static void cancel(Activity c, int tag, String text) throws Exception {
        ((ViewGroup) c.findViewById(R.id.activity_cancel_linear)).getChildAt(tag).performClick();
        ((EditText) c.findViewById(R.id.activity_cancel_edit)).setText(text);
        // Every call expects the confirm dialog, so a tag and text here must pass the form's
        // checks.
        c.findViewById(R.id.activity_cancel_btn).performClick();
        assertTrue(OrderRun.dialogText().contains("确定取消订单吗？"));
    }

    @Test
    public void cancelWithAReasonTagAndText() throws Exception {
        OrderRun.worker("13930000301");
        String id = OrderRun.place("修水管", "");
        String lost = OrderRun.place("装灯", "");
        Activity a = OrderRun.start();
        // A freshly placed order offers cancel only (VG). The complaint test advances one state
        // first, and then both entries show (VV).
        assertEquals("VG", pop(OrderRun.row(a, "修水管"), R.id.item_doing_order_more, R.id.pop_more_cancel));
        Activity c = Screens.next(3000);
        assertTrue(c instanceof CancelOrderActivity);
        // Tapping with no tag and no text is refused locally.
        c.findViewById(R.id.activity_cancel_btn).performClick();
        assertEquals("取消内容不能为空", ShadowToast.getTextOfLatestToast());
        ConnectivityManager cm = c.getSystemService(ConnectivityManager.class);
        NetworkInfo net = cm.getActiveNetworkInfo();
        // With no active network the form stops with its toast; the saved NetworkInfo is restored
        // before the real cancel.
        shadowOf(cm).setActiveNetworkInfo(null);
        c.findViewById(R.id.activity_cancel_btn).performClick();
        assertEquals("请检查当前网络状况！", ShadowToast.getTextOfLatestToast());
        shadowOf(cm).setActiveNetworkInfo(net);
        // Tag index 1 plus typed text: the server stores cancel_state 2 and the cause as the tag's
        // text, "，", then the typed text, giving 客户临时有事，改天再约.
        cancel(c, 1, "改天再约");
        Screens.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
        Screens.until(c::isFinishing);
        assertEquals("取消成功", ShadowToast.getTextOfLatestToast());
        JSONObject o = OrderRun.state(id);
        assertEquals("2 客户临时有事，改天再约", o.getInt("cancel_state") + " " + o.getString("cancel_cause"));
        Screens.run(300);
        // After 300 ms the row's text starts with 已取消订单.
        assertTrue(Screens.texts(OrderRun.row(a, "修水管")).startsWith("已取消订单\n"));
        // the customer cancels first: the server refuses
        pop(OrderRun.row(a, "装灯"), R.id.item_doing_order_more, R.id.pop_more_cancel);
        // Tag 0 with empty text still reaches the dialog. The order is cancelled through the hook
        // before confirming, so the worker's request meets a changed state.
        cancel(Screens.next(3000), 0, "");
        Screens.hook("/standin/hook/cancel?id=" + lost);
        Screens.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
        // String.valueOf turns a null toast into "null", so the wait does not throw before any
        // toast exists.
        Screens.until(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("取消失败"));
        assertEquals("取消失败：订单状态已变化，不能取消", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void complainWithAListedReasonAndText() throws Exception {
        OrderRun.worker("13930000302");
        String id = OrderRun.place("修水管", "&price=80");
        Activity a = OrderRun.start();
        // Advances the order one state, after which the more menu shows both entries.
        OrderStatesTest.next(a);
        assertEquals("VV", pop(OrderRun.row(a, "修水管"), R.id.item_doing_order_more, R.id.pop_more_complain));
        Activity c = Screens.next(3000);
        assertTrue(c instanceof ComplaintActivity);
        c.findViewById(R.id.activity_complaint_send).performClick();
        assertEquals("请选择投诉条目或填写投诉原因！", ShadowToast.getTextOfLatestToast());
        ((ListView) c.findViewById(R.id.activity_complaint_listview)).performItemClick(null, 1, 1);
        ((EditText) c.findViewById(R.id.activity_complaint_edit)).setText("一直不付尾款");
        c.findViewById(R.id.activity_complaint_send).performClick();
        Screens.until(c::isFinishing);
        assertEquals("投诉成功，等待处理", ShadowToast.getTextOfLatestToast());
        // The logged complaint is item 1's text followed directly by the typed text, with no
        // separator.
        assertTrue(OrderRun.state(id).getJSONArray("log").toString().contains("complaint: 客户恶意拖欠费用一直不付尾款"));
    }
}
