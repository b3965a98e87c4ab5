/*
 * Drives the work-type picker reached from MainActivity through the profile screen. The left list
 * holds categories and the right list their items, and tapping an item picks it as professional or
 * other. The test checks the leave and save dialogs with no professional type, the caps of 5
 * professional and 10 other picks, and the custom-type checks. It then checks the saved
 * shared-preference strings and the result passed back to the profile screen. Last, it shows that
 * another catalogue file changes the categories. tap, classes and addCustom are small helpers over
 * the list adapters and the last dialog.
 */
package com.obmerel.worker.start;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;
import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.Screens;
import com.obmerel.worker.bean.WorkClassBean;
import com.obmerel.worker.bean.WorkItemBean;
import com.obmerel.worker.utils.Utils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Choosing work types from the catalogue: professional and other picks with their caps, a custom type, save and leave. */
@RunWith(RobolectricTestRunner.class)
public class CategoryTest {
    /**
     * Passes the row as both position and id with a null view, so the screen's listener must not
     * need the clicked view.
     */
    static void tap(ListView l, int... rows) {
        for (int r : rows) l.performItemClick(null, r, r);
    }

    static String classes(ListView left) {
        StringBuilder b = new StringBuilder();
        // Joins every category name in adapter order with single spaces.
        for (int i = 0; i < left.getAdapter().getCount(); i++) b.append(((WorkClassBean) left.getAdapter().getItem(i)).getmWorkClassName()).append(' ');
        return b.toString().trim();
    }

    /**
     * Types into the last dialog's field and confirms, then returns the latest toast, which holds
     * the check message; it can be an older toast if none is shown.
     */
    static String addCustom(String name) {
        Dialog d = Screens.dialog();
        ((TextView) d.findViewById(R.id.total_edittext_price)).setText(name);
        d.findViewById(R.id.custom_dialog_ensure).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void chooseWorkTypesWithCapsAndACustomOneThenSaveAndLeave() throws Exception {
        // Resets the static flag on ProfilesActivity first, because statics outlive a single test.
        ProfilesActivity.flag = 0;
        Activity main = Screens.startAs(Screens.newWorker("13910000003"));
        main.findViewById(R.id.tv_rank).performClick();
        Activity p = Screens.next(3000);
        p.findViewById(R.id.et_option_cate).performClick();
        Activity c = Screens.next(3000);
        ListView left = c.findViewById(R.id.lv_select), right = c.findViewById(R.id.lv_select_matter);
        assertEquals("自定义工种 家电维修 水电维修 管道疏通 开锁换锁 家具安装 电脑手机 房屋修缮 清洗保洁", classes(left));

        // Two taps on the first item leave no professional type, which both the leave path and
        // save then reject.
        tap(right, 0, 0);
        c.findViewById(R.id.base_title_back).performClick();
        Screens.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
        // Confirming the leave dialog shows another dialog instead of finishing, and its ensure is
        // pressed next.
        assertTrue("saving no professional type on leaving keeps the page", !c.isFinishing());
        Screens.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
        c.findViewById(R.id.base_title_save).performClick();
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("必须设置至少一个专业工种"));
        Screens.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
        assertTrue(!c.isFinishing());

        tap(right, 0, 1, 2, 3, 4, 5, 6, 7);
        // Five items are already professional, so the sixth tap makes item 5 an other pick, and
        // its set-professional button is refused by the cap.
        WorkItemBean sixth = (WorkItemBean) right.getAdapter().getItem(5);
        assertTrue(sixth.ismIsUnPro() && !sixth.ismIsPro());
        // Runs the looper so the list lays out its children before getChildAt.
        Screens.run(100);
        right.getChildAt(5).findViewById(R.id.bt_setting_pro).performClick();
        assertEquals("专业工种最多为5种", ShadowToast.getTextOfLatestToast());
        assertTrue(!sixth.ismIsPro());
        // Six picks in the second category bring the other picks to nine: three from the first
        // category and six here.
        tap(left, 2);
        tap(right, 0, 1, 2, 3, 4, 5);

        tap(left, 0);
        tap(right, 0);
        assertEquals("不能为空", addCustom(""));
        assertEquals("不能含有空格", addCustom("打 孔"));
        assertEquals("已有重复工种，请在“家电维修”分类里选择", addCustom("空调"));
        // The valid name adds a second row; tapping it makes ten other picks, the cap.
        addCustom("打孔");
        assertEquals(2, right.getAdapter().getCount());
        tap(right, 0);
        assertTrue("the 15th pick", ((WorkItemBean) right.getAdapter().getItem(0)).ismIsUnPro());
        tap(left, 3);
        tap(right, 0);
        // One more other pick is refused, and the item stays unpicked.
        assertEquals("非专业最多选取10种", ShadowToast.getTextOfLatestToast());
        assertTrue(!((WorkItemBean) right.getAdapter().getItem(0)).ismIsUnPro());

        c.findViewById(R.id.base_title_back).performClick();
        assertTrue(Screens.texts(Screens.dialog().getWindow().getDecorView()).contains("是否保存?"));
        Screens.dialog().findViewById(R.id.custom_dialog_ensure).performClick();
        assertTrue(c.isFinishing());
        // Every saved value ends with a trailing space; the ids follow the order in which the
        // items were picked.
        assertEquals("空调 冰箱 洗衣机 电视 热水器 ", Utils.getShareString(FinalNameString.USER_PRO_KEY));
        assertEquals("0101 0102 0103 0104 0105 ", Utils.getShareString(FinalNameString.USER_PRO_ID_KEY));
        assertEquals("0106 0107 0108 0201 0202 0203 0204 0205 0206 ", Utils.getShareString(FinalNameString.USER_HOB_ID_KEY));
        assertEquals("2|打孔 ", Utils.getShareString(FinalNameString.USER_OTHERWORK));
        // The picker's result is handed back to the profile screen by hand, because Robolectric
        // does not deliver it on finish.
        shadowOf(p).receiveResult(c.getIntent(), shadowOf(c).getResultCode(), null);
        assertEquals("空调 冰箱 洗衣机 电视 热水器 ", ((TextView) p.findViewById(R.id.et_option_cate)).getText().toString());

        // Pointing the catalogue setting at another file makes a freshly opened picker show a
        // different category list.
        Utils.putShareStringConfig(FinalNameString.CATEGORYFILE, "category0.txt");
        p.finish();
        main.findViewById(R.id.tv_rank).performClick();
        Screens.next(3000).findViewById(R.id.et_option_cate).performClick();
        assertEquals("自定义工种 水电 木工 泥瓦 家电", classes((ListView) Screens.next(3000).findViewById(R.id.lv_select)));
    }
}
