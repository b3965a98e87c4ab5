/*
 * Lets the user pick work items grouped by class, marks the picks as professional or
 * non-professional, and saves them to shared preferences. Class and item data are parsed from a
 * cached JSON file or, failing that, a raw resource. They go into static lists that outlive the
 * activity until clearData is called. Saved picks and user-added custom items are then merged in,
 * with a custom class inserted at index zero. A left list shows the classes and a right list shows
 * the items of the selected class, matched by index. Static counters and the hadchange flag track
 * picks and unsaved edits across both lists.
 */
package com.obmerel.worker.start;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.adapter.CategoryLeftAdapter;
import com.obmerel.worker.base.adapter.CategoryRightAdapter;
import com.obmerel.worker.bean.WorkClassBean;
import com.obmerel.worker.bean.WorkItemBean;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CategoryActivity extends BaseActivity implements View.OnClickListener {
    private CustomDialog mDialog;
    private AddDialog mAddDialog;
    private CustomDialog mCustomDialog1;
    private android.view.View.OnClickListener mDialoglistner1;
    private ImageView mBack;
    private TextView mSave;
    /**
     * This is the item list of the selected class and the same object as the matching entry in
     * mItemBeans, so adding to it changes the shared data.
     */
    private LinkedList<WorkItemBean> mCurrItem;
    private ListView mLeft;
    private CategoryLeftAdapter mLeftAdapter;
    private CategoryRightAdapter mRightAdapter;
    private ListView mRight;

    private WorkClassBean mCurrClass;

    /**
     * These are parallel static lists: mItemBeans.get(i) holds the items of mClassBeans.get(i).
     * Both survive recreation of the activity until clearData empties them.
     */
    protected static List<WorkClassBean> mClassBeans;
    protected static List<LinkedList<WorkItemBean>> mItemBeans;

    /**
     * Counts all picked items, professional or not; the right-list click handler caps it at
     * fifteen.
     */
    private static int mUnItemNum = 0;

    /**
     * Counts the professional picks; toSave refuses to write anything while it is zero.
     */
    public static int mProNum = 0;

    /**
     * Set by any right-list click and cleared by toSave. While it is set, leaving asks whether to
     * save.
     */
    public static boolean hadchange = false;

    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.category);
        // createData must run before initList, which reads index 1 of the static lists.
        initView();
        createData();
        initList();
        Utils.showToast("\u5411\u4e0b\u6ed1\u52a8\u53ef\u67e5\u770b\u66f4\u591a");
    }

    /**
     * Resets the counters and empties the lists without nulling them. The next createData then
     * finds empty lists, reparses and re-merges the saved picks.
     */
    public static void clearData() {
        mUnItemNum = 0;
        mProNum = 0;
        if (mClassBeans != null) {
            mClassBeans.clear();
        }
        if (mItemBeans != null) {
            mItemBeans.clear();
        }
    }

    private void initView() {
        mBack = (ImageView) findViewById(R.id.base_title_back);
        mBack.setOnClickListener(this);
        mSave = (TextView) findViewById(R.id.base_title_save);
        mSave.setOnClickListener(this);
    }

    private void createData() {
        // The lists are allocated only when both are null, and they are loaded when either is
        // empty. A later visit therefore reuses the parsed data and the counters left from the
        // last visit.
        if (mClassBeans == null && mItemBeans == null) {
            mClassBeans = new ArrayList<WorkClassBean>();
            mItemBeans = new ArrayList<LinkedList<WorkItemBean>>();
        }

        if (mClassBeans.size() == 0 || mItemBeans.size() == 0) {
            analysisData();
            initSP();
        }
    }

    private void initList() {
        /** 创建数据 */
        for (WorkClassBean classBean : mClassBeans) {
            classBean.setmIsCurr(false);
        }
        // initSP puts the custom class at index 0, so index 1 makes the first class from the
        // parsed data open first.
        mCurrClass = mClassBeans.get(1);
        mCurrClass.setmIsCurr(true);
        mCurrItem = mItemBeans.get(1);

        /** 初始化ListView */
        mLeft = (ListView) findViewById(R.id.lv_select);
        mLeftAdapter = new CategoryLeftAdapter(this, mClassBeans);
        mLeft.setAdapter(mLeftAdapter);
        mLeft.setOnItemClickListener(new Left());

        mRight = (ListView) findViewById(R.id.lv_select_matter);
        mRightAdapter = new CategoryRightAdapter(this, mCurrItem);
        mRight.setAdapter(mRightAdapter);
        mRight.setOnItemClickListener(new Right());

        mLeftAdapter.notifyDataSetInvalidated();
        mRightAdapter.notifyDataSetInvalidated();
        mRightAdapter.refresh(mCurrItem);
    }

    /**
     * 初始化已经选择的工种
     */
    private void initSP() {
        // Each saved id is a number whose first two characters give its class number: for "0312",
        // Integer.valueOf("03") is 3 and the item number is 312. Matching items in that class are
        // marked professional and selected, and the class is flagged as having picks. Both
        // counters grow by the number of tokens, even for ids that match no item.
        String pro = Utils.getShareString(FinalNameString.USER_PRO_ID_KEY);
        if (!Utils.isEmpty(pro)) {
            String[] tag = pro.split(" ");
            // A token shorter than two characters or not numeric throws and ends the loop, so
            // later tokens stay unmarked while the counters already include them.
            try {
                mProNum += tag.length;
                mUnItemNum += tag.length;
                ILog.e("专业数量", mProNum + "");
                ILog.e("非专业数量", mUnItemNum + "");
                for (int i = 0; i < tag.length; i++) {
                    int classNum = Integer.valueOf(tag[i].substring(0, 2));
                    int itemNum = Integer.valueOf(tag[i]);

                    int classindex = WorkClassBean.getmWorkClassIndex(mClassBeans, classNum);
                    if (classindex >= 0) {
                        WorkClassBean classbean = mClassBeans.get(classindex);
                        List<WorkItemBean> itemList = mItemBeans.get(classindex);
                        for (WorkItemBean itembean : itemList) {
                            if (itembean.getmItemNumInt() == itemNum) {
                                itembean.setmIsPro(true);
                                itembean.setmIsUnPro(true);
                                classbean.setmHasItem(true);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Hobby ids use the same format but mark items as selected only. They add to the total
        // count and not to the professional count.
        String unpro = Utils.getShareString(FinalNameString.USER_HOB_ID_KEY);
        if (!Utils.isEmpty(unpro)) {
            String[] tag = unpro.split(" ");
            try {
                mUnItemNum += tag.length;
                for (int i = 0; i < tag.length; i++) {
                    int classNum = Integer.valueOf(tag[i].substring(0, 2));
                    int itemNum = Integer.valueOf(tag[i]);

                    int classindex = WorkClassBean.getmWorkClassIndex(mClassBeans, classNum);

                    if (classindex >= 0) {

                        WorkClassBean classbean = mClassBeans.get(classindex);
                        List<WorkItemBean> itemList = mItemBeans.get(classindex);

                        for (WorkItemBean itembean : itemList) {
                            if (itembean.getmItemNumInt() == itemNum) {
                                itembean.setmIsUnPro(true);
                                classbean.setmHasItem(true);
                            }
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // The custom class is inserted only once. If index 0 already has the escaped class name,
        // both lists are left unchanged.
        if (!mClassBeans.get(0).getmWorkClassName()
                .equals("\u81ea\u5b9a\u4e49\u5de5\u79cd")) {
            WorkClassBean morebean = new WorkClassBean();
            morebean.setmWorkClassName("\u81ea\u5b9a\u4e49\u5de5\u79cd");
            mClassBeans.add(0, morebean);
            LinkedList<WorkItemBean> moreitems = new LinkedList<WorkItemBean>();
            String otherwork = Utils.getShareString(FinalNameString.USER_OTHERWORK);
            if (!Utils.isEmpty(otherwork)) {
                // Each custom entry is a two-character prefix plus a name: "1|abc" gives a
                // professional item named abc and "2|abc" a selected non-professional one. Entries
                // of three characters or fewer are skipped. Custom items carry item number "2".
                String[] s = otherwork.split(" ");
                try {
                    for (int i = 0; i < s.length; i++) {
                        String textstr = s[i];

                        if (textstr.length() > 3) {
                            WorkItemBean workItemBean = new WorkItemBean(textstr.substring(2),
                                                                         "2", false, false);
                            moreitems.add(workItemBean);
                            if (textstr.substring(0, 2).equals("1|")) {
                                mProNum++;
                                mUnItemNum++;
                                workItemBean.setmIsUnPro(true);
                                workItemBean.setmIsPro(true);
                            } else if (textstr.substring(0, 2).equals("2|")) {
                                mUnItemNum++;
                                workItemBean.setmIsUnPro(true);
                            }
                            morebean.setmHasItem(true);
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The entry with item number "1" stays last in the custom list; clicking it opens
            // AddDialog, and new names are inserted just before it.
            moreitems.add(new WorkItemBean("\u6dfb\u52a0\u65b0\u5de5\u79cd", "1", false, false));
            mItemBeans.add(0, moreitems);
        }
    }

    /**
     * 从文件解析
     */
    private void analysisData() {
        // The cached file is accepted only if it yields more than one class and more than one item
        // list. Otherwise any partial results are cleared and the bundled raw resource is parsed
        // instead.
        boolean filesuccess = false;
        String path = Utils.getShareStringConfig(FinalNameString.CATEGORYFILE);
        if (path != null && path.length() > 1) {
            File file;
            try {
                file = new File(Utils.CACHE_PATH, path);

                FileInputStream stream = new FileInputStream(file);
                // The whole file is read in one call into a buffer sized by available() and
                // decoded with the platform default charset.
                byte[] buffer = new byte[stream.available()];
                stream.read(buffer);
                stream.close();
                String date = new String(buffer);
                analysisClass(date);
                if (mClassBeans.size() > 1 && mItemBeans.size() > 1)
                    filesuccess = true;
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        if (!filesuccess) {
            mClassBeans.clear();
            mItemBeans.clear();
            analysisClassRawFile(R.raw.category);
        }
    }

    /**
     * A failure to read or parse the resource is printed and leaves the lists as far as parsing
     * got.
     */
    private void analysisClassRawFile(int type) {
        JSONArray array;
        try {
            array = getJSONArray(type);
            analysisClassArray(array);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void analysisClass(String date) {
        JSONArray array;
        try {
            array = new JSONArray(date);
            analysisClassArray(array);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Element 0 lists the classes and element i+1 holds the items of class i, so the loop stops at
     * whichever runs out first. For [[A,B],[a1],[b1,b2]] it builds classes A and B with item lists
     * of one and two entries. Each class and item is built from its "n" and "d" strings, and only
     * the first class gets its last constructor flag true. A JSON error ends parsing but keeps the
     * entries already added.
     */
    private void analysisClassArray(JSONArray array) {
        try {
            JSONArray jsonarrclass = array.getJSONArray(0);
            for (int i = 0; i < jsonarrclass.length() && i + 1 < array.length(); i++) {
                JSONObject job = jsonarrclass.getJSONObject(i);
                if (i == 0) {
                    mClassBeans.add(new WorkClassBean(job.getString("n"), Integer.valueOf(job
                                                                                                 .getString("d")), false, true));
                } else {
                    mClassBeans.add(new WorkClassBean(job.getString("n"), Integer.valueOf(job
                                                                                                 .getString("d")), false, false));
                }

                JSONArray tmparr = array.getJSONArray(i + 1);
                LinkedList<WorkItemBean> item = new LinkedList<WorkItemBean>();
                for (int h = 0; h < tmparr.length(); h++) {
                    JSONObject itemjob = tmparr.getJSONObject(h);

                    item.add(new WorkItemBean(itemjob.getString("n"), itemjob.getString("d"), false,
                                              false));
                }
                mItemBeans.add(item);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the first two bytes as one big-endian value and maps a byte-order mark to a charset
     * name: bytes FE FF give 0xfeff and "UTF-16BE", FF FE give "Unicode", and EF BB or anything
     * else give "UTF-8". It closes the passed stream and returns "UTF-8" on a read error.
     */
    private String getCode(InputStream is) {
        String code = "";
        try {
            BufferedInputStream buff = new BufferedInputStream(is);
            int i1 = buff.read();
            int i2 = (i1 << 8) + buff.read();
            switch (i2) {
            case 0xfeff:
                code = "UTF-16BE";
                break;
            case 0xfffe:
                code = "Unicode";
                break;
            case 0xefbb:
                code = "UTF-8";
                break;
            default:
                code = "UTF-8";
            }
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
            code = "UTF-8";
        }
        return code;
    }

    /**
     * Both title-bar clicks and the buttons of the must-pick dialog built in toSave arrive here,
     * told apart by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.base_title_back:// 标题栏返回
            // After any change, leaving asks whether to save. Cancel discards the changes and
            // closes, and confirm saves, which closes once a professional item is chosen.
            if (hadchange) {
                // A fresh dialog and listener are made on each press, and one listener serves both
                // of its buttons.
                mCustomDialog1 = new CustomDialog(CategoryActivity.this);
                mDialoglistner1 = new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                        case R.id.custom_dialog_cancel:// 左
                            mCustomDialog1.mBuilder.dismiss();
                            toSuicide();
                            break;
                        case R.id.custom_dialog_ensure:// 右
                            mCustomDialog1.mBuilder.dismiss();
                            toSave();
                            break;
                        default:
                            break;
                        }
                    }
                };
                mCustomDialog1.setContentOkSave("\u662f\u5426\u4fdd\u5b58?", mDialoglistner1, mDialoglistner1);
            } else {
                toSuicide();
            }
            ILog.e("\u9000\u51fa", "\u9000\u51fa");
            break;
        case R.id.base_title_save:
            toSave();
            break;
        case R.id.custom_dialog_cancel:// 左
            mDialog.mBuilder.dismiss();
            break;
        case R.id.custom_dialog_ensure:// 右
            mDialog.mBuilder.dismiss();
            break;
        default:
            break;
        }
    }

    /**
     * The hardware back key follows the same path as the title-bar back button, so unsaved changes
     * prompt a save dialog instead of closing at once.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:// 键盘的返回键
            if (hadchange) {
                mCustomDialog1 = new CustomDialog(CategoryActivity.this);
                mDialoglistner1 = new android.view.View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        switch (v.getId()) {
                        case R.id.custom_dialog_cancel:// 左
                            mCustomDialog1.mBuilder.dismiss();
                            toSuicide();
                            break;
                        case R.id.custom_dialog_ensure:// 右
                            mCustomDialog1.mBuilder.dismiss();
                            toSave();
                            break;
                        default:
                            break;
                        }
                    }
                };
                mCustomDialog1.setContentOkSave("\u662f\u5426\u4fdd\u5b58?", mDialoglistner1, mDialoglistner1);
            } else {
                toSuicide();
            }
            break;
        default:
            return super.onKeyDown(keyCode, event);
        }
        // Back is consumed here; other keys get the default handling.
        return true;
    }

    /**
     * Saving needs at least one professional pick; otherwise a message dialog opens and nothing is
     * written. hadchange is cleared in both cases.
     */
    private void toSave() {
        hadchange = false;
        if (mProNum > 0) {
            // Sets a static flag on the profile screen so that it notices the new picks.
            ProfilesActivity.haschanged = true;
            StringBuilder tag_content = new StringBuilder();
            StringBuilder tag_key = new StringBuilder();
            StringBuilder tag_id = new StringBuilder();
            StringBuilder tag_unpro = new StringBuilder();
            StringBuilder tag_unpro_id = new StringBuilder();

            // 保存自定义工种：专业以"1|"开头，非专业以"2|"开头
            StringBuilder tag_other_customwork = new StringBuilder();

            // Each item lands in at most one string, and professional beats non-professional.
            // Custom items (item number 2) go to the custom string with a "1|" or "2|" prefix,
            // which initSP parses back. Entries are space-separated with a trailing space: two
            // professional items with ids 0312 and 0405 give "0312 0405 ".
            for (int i = 0; i < mItemBeans.size(); i++) {
                for (WorkItemBean b : mItemBeans.get(i)) {
                    if (b.ismIsPro()) {
                        if (b.getmItemNumInt() == 2) {
                            tag_other_customwork.append("1|" + b.getmWorkItemName()).append(" ");
                        } else {
                            tag_content.append(b.getmWorkItemName()).append(" ");
                            tag_id.append(b.getmItemNum()).append(" ");
                        }
                    } else if (b.ismIsUnPro()) {
                        if (b.getmItemNumInt() == 2) {
                            tag_other_customwork.append("2|" + b.getmWorkItemName()).append(" ");
                        } else {
                            tag_unpro.append(b.getmWorkItemName()).append(" ");
                            tag_unpro_id.append(b.getmItemNum()).append(" ");
                        }
                    }
                }
            }

            // All five keys are overwritten together, so deselected items disappear from storage.
            // RESULT_OK tells the caller the picks changed.
            Utils.putShareString(FinalNameString.USER_PRO_KEY,
                                 tag_content.toString());
            Utils.putShareString(FinalNameString.USER_PRO_ID_KEY,
                                 tag_id.toString());
            Utils.putShareString(FinalNameString.USER_HOB_KEY,
                                 tag_unpro.toString());
            Utils.putShareString(FinalNameString.USER_HOB_ID_KEY,
                                 tag_unpro_id.toString());
            Utils.putShareString(FinalNameString.USER_OTHERWORK,
                                 tag_other_customwork.toString());
            this.setResult(RESULT_OK);
            toSuicide();
        } else {
            mDialog = new CustomDialog(CategoryActivity.this);
            mDialog.tag = CustomDialog.DlgTag.TagCustomOpenCATEGORYDlg;
            mDialog.setContent("\u5fc5\u987b\u8bbe\u7f6e\u81f3\u5c11\u4e00\u4e2a\u4e13\u4e1a\u5de5\u79cd", this, this);
        }
    }

    /**
     * Sets the current class's flag from its items: true if any item is selected and false if none
     * is. An empty list leaves the flag as it was. The left list is then redrawn to show the flag.
     */
    private void hasItem() {
        for (int i = 0; i < mCurrItem.size(); i++) {
            if (mCurrItem.get(i).ismIsUnPro()) {
                mCurrClass.setmHasItem(true);
                break;
            } else {
                mCurrClass.setmHasItem(false);
            }
        }
        mLeftAdapter.notifyDataSetInvalidated();
    }

    /**
     * Switching class moves the current flag and points the right adapter at the item list with
     * the same index. Clicking the class that is already current does nothing.
     */
    class Left implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            WorkClassBean clickBean = mClassBeans.get(arg2);

            if (clickBean == mCurrClass) {
                return;
            }

            clickBean.setmIsCurr(true);
            mCurrClass.setmIsCurr(false);
            mLeftAdapter.notifyDataSetInvalidated();
            mCurrClass = clickBean;
            mCurrItem = mItemBeans.get(arg2);
            mRightAdapter.refresh(mCurrItem);

            ILog.e("onItemClick", (mClassBeans.size() - 1) + "--" + arg2);
        }

    }

    class Right implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            // Any item click counts as a change, including opening the add dialog and then
            // cancelling it.
            hadchange = true;
            WorkItemBean clickItemBean = mCurrItem.get(arg2);
            // Item number 1 marks the add-new entry of the custom class.
            if (clickItemBean.getmItemNumInt() == 1) {
                mAddDialog = new AddDialog(CategoryActivity.this);

                mAddDialog.setOnAddDialogListener(new AddDialog.OnAddDialogListener() {

                    @Override
                    public void onclick(View v, String content) {
                        ILog.e("content", content);
                        switch (v.getId()) {
                        case R.id.custom_dialog_cancel:
                            mAddDialog.dismiss();
                            break;
                        case R.id.custom_dialog_ensure:

                            // A name is rejected when it is empty, or when replaceBlank shortens
                            // it because it held blank characters. It is also rejected when an
                            // item in any class already has that name. The break leaves only the
                            // inner loop, so later classes are still scanned and each clash shows
                            // a message naming its class.
                            if (Utils.isEmpty(content)) {
                                Utils.showToast("\u4e0d\u80fd\u4e3a\u7a7a");
                            }
                            // 不能有空格
                            else if (Utils.replaceBlank(content).length() != content.length()) {
                                Utils.showToast("\u4e0d\u80fd\u542b\u6709\u7a7a\u683c");
                            } else {
                                boolean duplicate = false;

                                for (int i = 0; i < mItemBeans.size(); i++) {
                                    for (WorkItemBean beans : mItemBeans.get(i)) {
                                        if (beans.getmWorkItemName().equals(Utils.replaceBlank(content))) {
                                            duplicate = true;
                                            if (i < mClassBeans.size()) {
                                                Utils.showToast("\u5df2\u6709\u91cd\u590d\u5de5\u79cd\uff0c\u8bf7\u5728\u201c"
                                                        + mClassBeans.get(i).getmWorkClassName()
                                                        + "\u201d\u5206\u7c7b\u91cc\u9009\u62e9");
                                            }

                                            break;
                                        }
                                    }

                                }

                                if (!duplicate) {

                                    mAddDialog.dismiss();
                                    // Inserting at size minus one keeps the add-new entry last:
                                    // with three entries the new item goes to index 2 and the
                                    // add-new entry moves to index 3. The new item starts
                                    // unpicked, so the counters stay the same.
                                    mCurrItem.add(mCurrItem.size() - 1, new WorkItemBean(Utils.replaceBlank(content), "2", false, false));
                                    mRightAdapter.notifyDataSetChanged();
                                }
                            }
                            break;
                        default:
                            break;
                        }

                    }
                });
                mAddDialog.show();
                Utils.onPrepareDialog(CategoryActivity.this, mAddDialog, 0.85, 0.3);
            } else {
                // The counters change before the cap check. Deselecting lowers the total and, for
                // a professional item, the professional count; selecting raises the total.
                boolean wasSelected = clickItemBean.ismIsUnPro();
                if (wasSelected) {
                    // 如果已经是专业，减去专业数量
                    if (clickItemBean.ismIsPro()) {
                        mProNum--; // 取消专业，专业数减一
                    }
                    mUnItemNum--;
                } else {
                    mUnItemNum++;
                }

                // The test trips once the total goes past fifteen. With fifteen picked, a
                // sixteenth gives 16 - 5 = 11 > 10, so the total goes back to 15 and the item
                // stays unpicked.
                if (mUnItemNum - 5 > 10) {// 选择总数最多15个
                    mUnItemNum = 15;
                    Utils.showToast("\u975e\u4e13\u4e1a\u6700\u591a\u9009\u53d610\u79cd");
                } else {
                    if (wasSelected) {
                        clickItemBean.setmIsUnPro(false);
                        clickItemBean.setmIsPro(false);
                    } else {
                        // New picks become professional while fewer than five are; after that they
                        // are marked non-professional only. Deselecting clears both flags.
                        if (mProNum < 5) {
                            clickItemBean.setmIsUnPro(true);
                            clickItemBean.setmIsPro(true);
                            mProNum++;
                        } else {
                            clickItemBean.setmIsUnPro(true);
                            clickItemBean.setmIsPro(false);
                        }
                    }
                    mRightAdapter.notifyDataSetInvalidated();
                    // Updates the current class's has-picks flag after the toggle.
                    hasItem();
                }
            }
        }

    }

}
