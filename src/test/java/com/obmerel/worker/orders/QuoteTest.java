package com.obmerel.worker.orders;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.obmerel.standin.Accounts;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The quote dialog of an order in progress (DoingViewHolder, PricePop, PriceDetailAdapter) and worker_set_price. */
@RunWith(RobolectricTestRunner.class)
public class QuoteTest {
    /**
     * Set from Screens.dialog() in each test before any helper below reads it.
     */
    Dialog d;

    String get(int id) {
        return ((EditText) d.findViewById(id)).getText().toString();
    }

    /** Name, unit price, unit and quantity typed; null leaves a field as it is. */
    void type(String name, String price, String unit, String num) {
        String[] v = {name, price, unit, num};
        // Entry 1 goes to service_unit and entry 2 to service_unit_price; fields reads them in the
        // same order and shows the table's entry as 50.0 then 个, so the second view takes the unit
        // price and the third the unit.
        int[] ids = {R.id.service_name, R.id.service_unit, R.id.service_unit_price, R.id.price_num};
        // An empty string clears a field, while null leaves it as it is.
        for (int i = 0; i < 4; i++) if (v[i] != null) ((EditText) d.findViewById(ids[i])).setText(v[i]);
    }

    void tap(int id) throws Exception {
        d.findViewById(id).performClick();
        Screens.run(100);
    }

    /** The detail rows and the total. */
    String rows() {
        // The row texts, then "= " and the total field; two units at 50 give "= 100".
        return Screens.texts(d.findViewById(R.id.price_it_list)) + "= " + get(R.id.et_setting_price);
    }

    String fields() {
        return get(R.id.service_name) + " " + get(R.id.service_unit) + " " + get(R.id.service_unit_price);
    }

    @Test
    public void quoteFromThePriceTableAndANewItem() throws Exception {
        OrderRun.worker("13930000501");
        // the price table the worker saved before
        Accounts.worker(OrderRun.wuid).pricedata =
                "[{\"name\":\"其他\",\"workid\":\"100\",\"item\":[{\"WorkItem\":\"换水龙头\",\"WorkUnits\":\"个\",\"Pric\":50}]}]";
        // No price is passed, so the row asks for a quote.
        String id = OrderRun.place("修水管", "");
        Activity a = OrderRun.start();
        assertEquals("请设置报价", OrderRun.text(a, R.id.item_doing_order_set_price));
        OrderRun.tap(a, R.id.item_doing_order_set_price);
        d = Screens.dialog();
        // A single line means the ensure button's label is not wrapped.
        assertEquals(1, ((TextView) d.findViewById(R.id.custom_dialog_ensure)).getLineCount()); // 推送报价 whole
        assertEquals("换水龙头 50.0 个", fields());
        // the price table's drop-down fills the fields
        type("", "", "", null);
        tap(R.id.dialog_show_pop);
        ListView items = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.message_item_list);
        items.performItemClick(null, 0, 0);
        assertEquals("换水龙头 50.0 个", fields());
        // Two plus taps and one minus tap leave the quantity at 1.0.
        tap(R.id.dialog_jiahao);
        tap(R.id.dialog_jiahao);
        tap(R.id.dialog_jianhao);
        assertEquals("1.0", get(R.id.price_num));
        // the same item twice makes one row
        tap(R.id.price_button_add);
        tap(R.id.price_button_add);
        // Two adds of quantity 1 merge into one row of 2.0, and 2 × 50 gives the total of 100.
        assertEquals("换水龙头( 50.0元/个)  共2.0个\n= 100", rows());
        // a new item: a row of its own, and into the price table
        type("换阀门", "30", null, null);
        tap(R.id.price_button_add);
        // The new item gets a second row; the total becomes 100 + 30 = 130.
        assertEquals("换水龙头( 50.0元/个)  共2.0个\n换阀门( 30.0元/个)  共1.0个\n= 130", rows());
        ((ListView) d.findViewById(R.id.price_it_list)).getChildAt(0).findViewById(R.id.pricedetail_delete).performClick();
        Screens.run(100);
        // Deleting the first row drops its 100, leaving 30.
        assertEquals("换阀门( 30.0元/个)  共1.0个\n= 30", rows());
        tap(R.id.custom_dialog_ensure);
        // Two toasts follow: the new item saved to the price table, then the quote pushed.
        OrderRun.toasted("价目表更新成功");
        OrderRun.toasted("价格推送成功,已通知客户，报价30元");
        JSONObject o = OrderRun.state(id);
        assertEquals(2, o.getInt("state"));
        assertEquals(30.0, o.getDouble("price"), 0);
        // The server keeps only the remaining row, with its quantity as Num, while the stored
        // table holds the item without Num.
        assertEquals("[{\"WorkItem\":\"换阀门\",\"WorkUnits\":\"个\",\"Pric\":30,\"Num\":1}]", o.getString("detail"));
        assertTrue(Accounts.worker(OrderRun.wuid).pricedata.contains("{\"WorkItem\":\"换阀门\",\"WorkUnits\":\"个\",\"Pric\":30}"));
        // The agreed price moves the state button on to arrival, matching server state 2.
        assertEquals("30.0元 修改报价 到达现场", OrderRun.text(a, R.id.item_doing_order_price) + " "
                + OrderRun.text(a, R.id.item_doing_order_set_price) + " " + OrderRun.text(a, OrderStatesTest.STATE));
    }

    @Test
    public void quoteChecks() throws Exception {
        OrderRun.worker("13930000502");
        String id = OrderRun.place("修水管", "");
        Activity a = OrderRun.start();
        OrderRun.tap(a, R.id.item_doing_order_set_price);
        d = Screens.dialog();
        // Ensure with no rows is refused because the total is 0.
        tap(R.id.custom_dialog_ensure);
        assertEquals("推送失败,总价不能为0", ShadowToast.getTextOfLatestToast());
        // Each try gives name, unit price, unit, quantity, then the expected toast, or null for no
        // check; fields keep their values between tries, since null leaves a field as it is.
        String[][] tries = {
                {"灯", "20", "元/个", "1", "单位中不能含有“元”"},
                {null, null, "个", "", "请填写数量后再点击“添加"},
                {null, null, null, "0", "数量不能为0"},
                {"", null, null, "1", "请完善价格信息"},
                {"灯", "100001", null, null, "总价不能超过10万元"},
                {"修".repeat(1000), "1", null, null, null},
                {null, "2", null, null, null},
                {null, "3", null, null, "费用明细太多，请您合并一下相关费用"}};
        // After five refusals, the long-named item is added at price 1 and again at 2, and a third
        // at 3 is refused, so two rows remain and nothing is pushed.
        for (String[] t : tries) {
            type(t[0], t[1], t[2], t[3]);
            tap(R.id.price_button_add);
            if (t[4] != null) assertEquals(t[4], ShadowToast.getTextOfLatestToast());
        }
        assertEquals(2, ((ListView) d.findViewById(R.id.price_it_list)).getCount());
        assertEquals(1, OrderRun.state(id).getInt("state"));
    }
}
