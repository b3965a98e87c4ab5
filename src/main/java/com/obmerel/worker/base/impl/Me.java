/*
 * Builds the worker's profile page inside a BasePager: initData starts a profile request, inflates
 * the information layout, and puts it and a three-item menu into the pager's content frame. When
 * the response arrives, AccessNet stores many of its fields in shared preferences and fills the
 * rating bar and level text. It then picks follow-up dialogs or screens from the stored check
 * state. hideMeLy uses the same stored check state, payment type and join time to decide which
 * header widgets show; it runs after inflation and again after the response. Two invite QR images
 * are written on a background thread to app files, then decoded for display, sharing or saving to
 * the picture gallery.
 */
package com.obmerel.worker.base.impl;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.BuildQRCodeActivity;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.activity.OrderActivity;
import com.obmerel.worker.activity.PriceActivity;
import com.obmerel.worker.activity.StickerActivity;
import com.obmerel.worker.activity.WalletUI;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.BasePager;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.HavePayDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.imageloader.ImageLoadApplication;
import com.obmerel.worker.start.ExaminingActivity;
import com.obmerel.worker.start.ProfilesActivity;
import com.obmerel.worker.utils.CircleImageView;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.QRCodeUtil;
import com.obmerel.worker.utils.Utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageLoadSign;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

//我的页面详情
public class Me extends BasePager implements View.OnClickListener {

    private CircleImageView portrait;
    private TextView name;
    private TextView mHobWorkTip;
    private TextView proWork;
    private TextView hobWork;
    private ListView listView;
    /**
     * Root of the inflated information layout. Every widget field below is looked up from it, and
     * ListViewData places it into the pager frame.
     */
    private View ViewInformation;
    private TextView txlevel;

    private ImageView mPraiseUser;
    private ImageView mPraiseWorker;
    private Bitmap bitmap;
    public BaseActivity mcontext;

    /**
     * Menu labels backing MyAdapter. Their order is the position order that MyOnItemClickListener
     * switches on.
     */
    private ArrayList<String> MenuCos;


    private RatingBar bar;
    private int currentItemIndex;
    private SharedPreferences sp;
    private LinearLayout mProworkLy;
    private LinearLayout mHobworkLy;
    private TextView mMeHint;
    private TextView mShareSelftext;
    private TextView mSharetext;
    private MyAdapter adapter;
    /**
     * Invite links built in ListViewData from INVIT_KEY and the phone number. The share buttons
     * send them, and setErWeiMa encodes them into the QR files.
     */
    public String shareUser;
    public String shareWorker;

    private CustomDialog mCustomDialog1;//捕获异常后弹出的dialog
    private View.OnClickListener mDialoglistner1;//捕获异常后弹出的dialog事件监听

    /**
     * Static, so every instance and other classes see one value. It is set true as soon as a
     * response is not an error, before any JSON is parsed.
     */
    public static boolean isMeGetOk = false;
    private CustomDialog mCustomDialog11;
    private View.OnClickListener mDialoglistner11;
    private HavePayDialog selectWorkerDialog;

    protected CustomDialog mCustomDialog6;
    protected View.OnClickListener mDialoglistner6;
    protected CustomDialog mCustomDialog5;
    /**
     * First object of the most recent profile response. The success handler reads the invite and
     * company keys from it after ParseJson has run.
     */
    private JSONObject worker;
    protected CustomDialog mCustomDialog16;
    protected View.OnClickListener mDialoglistner16;
    protected CustomDialog mCustomDialog12;
    protected View.OnClickListener mDialoglistner12;
    /**
     * Stays null until InformationData runs. hideMeLy uses it as its sign that the header views
     * exist.
     */
    private ImageView mrenzhengicon_img = null;
    private Bitmap logouBm;//用户二维码logo
    private Bitmap logowBm;//工人二维码logo
    /**
     * The file paths are set in setErWeiMa before the generator thread starts. The click handlers
     * later decode them; the decode returns null while a file is missing.
     */
    private String filePathUser;//用户二维码路径
    private String filePathWorker;//工人二维码路径
    /**
     * Set on the click thread just before the background QR thread starts. That thread reads them
     * back, so they must be assigned first.
     */
    protected String filePathUserSelf;
    protected String mSwurlSelfSe;

    /**
     * mcontext keeps the typed BaseActivity for resource and file-root lookups. Dialogs and
     * intents elsewhere go through the inherited mContext.
     */
    public Me(BaseActivity context) {
        super(context);
        mcontext = context;
    }

    @Override
    public void initData() {
        // The request is asynchronous, so InformationData and ListViewData below always run before
        // the response arrives. The callback relies on bar and txlevel having been inflated there.
        // Every initData builds new views, so each call fetches again to fill them.
        getCache();
        InformationData();
        ListViewData();
    }

    /**
     * Reads no cache; it only logs and starts the same network request AccessNet always makes.
     */
    private void getCache() {
        ILog.d("getCache", "getCache");
        AccessNet();

    }

    /**
     * Offers a retry after a failed or unparsable profile request.
     */
    private void showErrorDlg() {

        // The dialog and its listener are created once and reused. Later failures only reset the
        // dialog content.
        if (null == mCustomDialog1) {
            mCustomDialog1 = new CustomDialog(mContext);

            mDialoglistner1 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.custom_dialog_ensure:
                            mCustomDialog1.mBuilder.dismiss();
                            AccessNet();
                            break;
                        case R.id.custom_dialog_cancel:
                            mCustomDialog1.mBuilder.dismiss();
                            break;
                    }
                }
            };

        }
        // One listener serves both buttons and branches on the clicked view id. Ensure dismisses
        // and calls AccessNet again; cancel only dismisses.
        mCustomDialog1.setContentOk("获取信息失败", mDialoglistner1, mDialoglistner1);
    }

    //请求个人信息
    private void AccessNet() {
        // The user id and token come from shared preferences, so the request needs a stored login.
        HttpResParams params = new HttpResParams();
        params.put(FinalNameString.USER_ID_KEY, Utils.getShareString(FinalNameString.USER_ID_KEY));
        params.put(FinalNameString.USER_TOKEN_KEY, Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
        BaseActivity.mHttpUtil.post(ConstantUtils.getWorkMe(), params, new StringHttpResListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                Utils.showLongToast("您的手机网络异常，请检查您的手机网络");
                showErrorDlg();
            }

            @Override
            public void onSuccess(int statusCode, final String content) {
                // Only the first nine characters are checked for error. An error message placed
                // later in the body would go on to JSON parsing and land in the catch below.
                if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
                    Utils.showToast("获取数据失败" + Utils.getsafesubstr(content, 0, 9));
                    showErrorDlg();
                } else {
                    try {
                        // Set before parsing, so a response that later fails in the try block
                        // still leaves the flag true.
                        isMeGetOk = true;
                        // This captures the pre-refresh ONCE_CHECK_RES so it can be compared after
                        // ParseJson stores the server's value. Moving this read below ParseJson
                        // would make both sides of the check below the same value.
                        String oldoncestate = Utils.getShareString(FinalNameString.ONCE_CHECK_RES);
                        // The body must be a JSON array; only its first element is used.
                        JSONArray array = new JSONArray(content);
                        worker = array.getJSONObject(0);
                        // getString throws when a key is absent. The catch then shows the error
                        // dialog, and every store after the failing key is skipped.
                        Utils.putShareString(FinalNameString.START_LEVEL, worker.getString(FinalNameString.START_LEVEL));
                        Utils.putShareString(FinalNameString.WORKE_LEVEL, worker.getString(FinalNameString.WORKE_LEVEL));
                        Utils.putShareString(FinalNameString.W_LEVER_NUM, worker.getString(FinalNameString.W_LEVER_NUM));
                        Utils.putShareString(FinalNameString.companyname, worker.getString(FinalNameString.companyname));
                        Utils.putShareString(FinalNameString.companylicence, worker.getString(FinalNameString.companylicence));
                        Utils.putShareString(FinalNameString.invitunum, worker.getString(FinalNameString.invitunum));
                        Utils.putShareString(FinalNameString.invitwnum, worker.getString(FinalNameString.invitwnum));
                        Utils.putShareString(FinalNameString.joinmoney, worker.getString(FinalNameString.joinmoney));

                        // The stored star value is scaled down by 1000 for the bar. For example, a
                        // START_LEVEL of 4500 gives 4.5 stars; a non-numeric value throws
                        // NumberFormatException, which this catch does not handle.
                        float weight = Float.parseFloat(Utils.getShareString(FinalNameString.START_LEVEL));//获取用户工作级别（星级）
                        bar.setRating(weight / 1000);
                        ILog.e("**********", weight + "");
                        // CHECK_RES is read from preferences; this handler never writes it. Any
                        // value other than 1 makes the level text a tappable verification prompt.
                        if (Integer.valueOf(Utils.getShareString(FinalNameString.CHECK_RES)) != 1) {
                            txlevel.setText("身份认证 >");
                            txlevel.setClickable(true);
                        } else {
                            txlevel.setClickable(false);

                            // A JSON null read through getString comes back as the text null. That
                            // case shows the default grade text instead.
                            if ("null".equals(worker.getString(FinalNameString.WORKE_LEVEL))) {
                                txlevel.setText("中级工");
                            } else {
                                txlevel.setText(Utils.getShareString(FinalNameString.WORKE_LEVEL));
                            }

                        }
                        // Parses the same body a second time to fill the name, professions and
                        // portrait. Among the keys it stores is the new ONCE_CHECK_RES used on the
                        // next line.
                        ParseJson(content);
                        // The raw price data is kept as a string under USER_PRICEJSON_KEY for
                        // other screens to read.
                        String pricedatastr = worker.getString(FinalNameString.W_PRICEDATA);
                        Utils.putShareString(FinalNameString.USER_PRICEJSON_KEY, pricedatastr);

                        // The dialog is skipped only when the old value was 2 and the new value is
                        // 1. For example, old 2 and new 3 shows it, and so does old 1 and new 1.
                        if (!oldoncestate.equals("2") || !Utils.getShareString(FinalNameString.ONCE_CHECK_RES).equals("1")) {
                            showCheckState3DlgError(mcontext);
                        }
                        // Sticker prompts need all of these: the main screen was not auto-started,
                        // the worker is verified (CHECK_RES 1), ONCE_CHECK_RES is neither 2 nor 3,
                        // and Utils.upchetie is 1.
                        if (!MainActivity.ismainautostart && Utils.getShareString(FinalNameString.CHECK_RES).equals("1") &&
                                !Utils.getShareString(FinalNameString.ONCE_CHECK_RES).equals("3") && !Utils.getShareString(FinalNameString.ONCE_CHECK_RES).equals("2")) {

                            if (Utils.upchetie == 1) {
                                if (Utils.stickerstate == 0) {
                                    // stickerstate 0 offers to claim a sticker. Confirming opens
                                    // StickerActivity with entrystate 0.
                                    mCustomDialog16 = new CustomDialog(mContext);
                                    mDialoglistner16 = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mCustomDialog16.mBuilder.dismiss();
                                            switch (v.getId()) {
                                                case R.id.custom_dialog_ensure: {
                                                    Intent mIntent = new Intent(MainActivity.mactivity, StickerActivity.class);
                                                    StickerActivity.entrystate = 0;
                                                    MainActivity.mactivity.startActivity(mIntent);
                                                }
                                                break;
                                                case R.id.custom_dialog_cancel:

                                                    break;
                                            }
                                        }
                                    };
                                    mCustomDialog16.setContentClaim("请您尽快认领\n为您定制的专属车贴!", mDialoglistner16, mDialoglistner16);
                                } else if (Utils.stickerstate == 5 || Utils.stickerstate == 4) {
                                    mCustomDialog16 = new CustomDialog(mContext);
                                    mDialoglistner16 = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mCustomDialog16.mBuilder.dismiss();
                                            switch (v.getId()) {
                                                case R.id.custom_dialog_ensure: {
                                                    StickerActivity.entrystate = 3;
                                                    Intent intent1 = new Intent(MainActivity.mactivity, StickerActivity.class);
                                                    MainActivity.mactivity.startActivity(intent1);
                                                }
                                                break;
                                                case R.id.custom_dialog_cancel:
                                                    break;
                                            }
                                        }
                                    };
                                    mCustomDialog16.setContentStickerPhoto("请您拍照上传车贴照片!", mDialoglistner16, mDialoglistner16);
                                }
                            }
                            Utils.getShareBoolean(FinalNameString.shared_pengyouquan);
                        }

                        // Must come after ParseJson and the preference writes above. In every
                        // branch it rewrites txlevel, replacing the level text set earlier in this
                        // handler.
                        hideMeLy();

                        // CHECK_RES 3 opens ExaminingActivity at once, passing the stored failure
                        // cause. CHECK_RES 1 instead runs the invite, notification and background
                        // checks.
                        if (Utils.getShareString(FinalNameString.CHECK_RES).equals("3")) {
                            String checkcause = Utils.getShareString(FinalNameString.CHECK_CAUSE);

                            Intent mIntent = new Intent(MainActivity.mactivity, ExaminingActivity.class);
                            mIntent.putExtra(FinalNameString.CHECK_CAUSE, "审核失败\n" + checkcause);
                            MainActivity.mactivity.startActivity(mIntent);

                        } else if (Utils.getShareString(FinalNameString.CHECK_RES).equals("1")) {
                            String ainvitcompany = worker.getString("invitcompany");
                            // A pending invite needs an invitcompany of two or more characters. A
                            // one-character value counts as no invite.
                            if (ainvitcompany.length() > 1) {
                                mCustomDialog11 = new CustomDialog(mContext);
                                mDialoglistner11 = new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        mCustomDialog11.mBuilder.dismiss();
                                        switch (v.getId()) {
                                            case R.id.custom_dialog_ensure:
                                                // Ensure sends isok 1 and cancel sends isok 0, so
                                                // dismissing by either button answers the invite.
                                                ProcessTeamInvit(1);
                                                break;
                                            case R.id.custom_dialog_cancel:
                                                ProcessTeamInvit(0);
                                                break;
                                        }
                                    }
                                };
                                String acompanyname = worker.getString("companyname");
                                // A non-empty companyname switches to the longer text warning that
                                // accepting leaves the current team.
                                if (acompanyname.length() > 0) {
                                    mCustomDialog11.setContentTeamInvit("邀请您加入" + ainvitcompany + "的团队\n注意：您已是" + acompanyname + "的组队成员，点击同意将退出此组队", mDialoglistner11, mDialoglistner11);
                                } else {
                                    mCustomDialog11.setContentTeamInvit("邀请您加入" + ainvitcompany + "的组队", mDialoglistner11, mDialoglistner11);
                                }
                            } else {

                                // The notification reminder runs only when no invite dialog was
                                // shown. Confirming it opens the app details settings page for the
                                // package named in the URI.
                                boolean open = Utils.isNotificationEnabled(mContext);//判断是否开启通知开关
                                if (!open) {
                                    mCustomDialog6 = new CustomDialog(mContext);
                                    mDialoglistner6 = new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            mCustomDialog6.mBuilder.dismiss();
                                            switch (v.getId()) {
                                                case R.id.custom_dialog_ensure: {
                                                    Uri packageURI = Uri.parse("package:com.obmerel.worker");//用Uri指定本应用的包名
                                                    Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);//打开应用详情设置页面
                                                    mContext.startActivity(intent);
                                                }
                                                break;
                                                case R.id.custom_dialog_cancel:

                                                    break;
                                            }
                                        }
                                    };
                                    mCustomDialog6.setContentPermission("重要提示：请在设置中打开“小钉修修师傅”的通知开关。否则会无订单提醒！并且程序会被系统自动结束！", mDialoglistner6, mDialoglistner6);
                                }

                            }

                            // Runs for every verified worker (CHECK_RES 1), whether or not an
                            // invite or notification dialog was also shown.
                            openHwHoutaiDlg();
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                        Utils.showLongToast("您的手机网络异常，请检查您的手机网络");
                        showErrorDlg();
                    }

                }

            }
        });

    }

    /**
     * Does nothing unless Utils.isemui() is true. Otherwise it shows a dialog whose ensure button
     * tries an explicit system-manager startup screen.
     */
    private void openHwHoutaiDlg() {
        //华为机型后台保活设置页面
        if (Utils.isemui()) {
            mCustomDialog5 = new CustomDialog(mContext);
            View.OnClickListener dialoglistner5 = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    switch (v.getId()) {
                        case R.id.custom_dialog_ensure:
                            Intent intent = new Intent();
                            ComponentName componentName = new ComponentName("com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity");
                            intent.setComponent(componentName);
                            // startActivity throws when that component cannot be opened, so the
                            // catch opens the general Settings screen instead.
                            try {
                                mContext.startActivity(intent);
                            } catch (Exception e) {
                                //打不开时进入系统设置
                                Intent intent2 = new Intent(android.provider.Settings.ACTION_SETTINGS);
                                mContext.startActivity(intent2);
                            }
                            break;
                        case R.id.custom_dialog_cancel:
                            mCustomDialog5.mBuilder.dismiss();
                            break;
                    }
                }
            };
            mCustomDialog5.setContentOpenEmuiHoutai("重要提示：请在手机【设置】>【应用】>【应用启动管理】中\n搜索【小钉修修师傅】设置为【手动管理】并打开【允许后台活动】。\n否则会被系统自动结束无法收到订单消息。", dialoglistner5, dialoglistner5);

        }
    }

    //处理队伍邀请
    private void ProcessTeamInvit(int isok) {
        HttpResParams params = new HttpResParams();
        params.put(FinalNameString.USER_ID_KEY, Utils.getShareString(FinalNameString.USER_ID_KEY));
        params.put(FinalNameString.USER_TOKEN_KEY, Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
        // isok is sent as the text 1 or 0, taken from the invite dialog's ensure or cancel button.
        params.put("isok", "" + isok);
        BaseActivity.mHttpUtil.post(ConstantUtils.processTeamInvit(), params, new StringHttpResListener() {
            @Override
            public void onStart() {

            }

            @Override
            public void onFinish() {

            }

            @Override
            public void onFailure(int statusCode, String content, Throwable error) {
                Utils.showLongToast("您的手机网络异常，请检查您的手机网络");
            }

            @Override
            public void onSuccess(int statusCode, final String content) {
                // A reply whose first nine characters contain ok shows a slice of the body from
                // offset 2. Any other reply shows a slice from offset 7.
                if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
                    Utils.showLongToast(Utils.getsafesubstr(content, 2, 100));
                } else {
                    Utils.showLongToast(Utils.getsafesubstr(content, 7, 15));
                }
            }
        });
    }

    /**
     * Inflates a new layout on every call and rebinds every widget field to it. Views from an
     * earlier call stop receiving updates.
     */
    private void InformationData() {
        ViewInformation = View.inflate(mContext, R.layout.information, null);
        name = (TextView) ViewInformation.findViewById(R.id.tv_information_name);
        proWork = (TextView) ViewInformation.findViewById(R.id.tv_prowork);
        hobWork = (TextView) ViewInformation.findViewById(R.id.tv_hobwork);
        mHobWorkTip = (TextView) ViewInformation.findViewById(R.id.tv_hobwork_tip);
        portrait = (CircleImageView) ViewInformation.findViewById(R.id.iv_information_portrait);
        txlevel = (TextView) ViewInformation.findViewById(R.id.tv_rank);
        txlevel.setOnClickListener(this);
        bar = (RatingBar) ViewInformation.findViewById(R.id.me_ratingbar);
        listView = (ListView) ViewInformation.findViewById(R.id.me_listview);
        mPraiseUser = (ImageView) ViewInformation.findViewById(R.id.praise_user);
        mPraiseUser.setOnClickListener(this);
        mPraiseWorker = (ImageView) ViewInformation.findViewById(R.id.praise_worker);
        mPraiseWorker.setOnClickListener(this);

        mProworkLy = (LinearLayout) ViewInformation.findViewById(R.id.tv_prowork_ly);
        mHobworkLy = (LinearLayout) ViewInformation.findViewById(R.id.tv_hobwork_ly);
        mMeHint = (TextView) ViewInformation.findViewById(R.id.me_hint_message);
        mSharetext = (TextView) ViewInformation.findViewById(R.id.me_share_text);
        mrenzhengicon_img = (ImageView) ViewInformation.findViewById(R.id.renzhengicon_img);
        // stickerstate 3 swaps the verification icon for another drawable. Any other state keeps
        // the layout's default icon.
        if (Utils.stickerstate == 3) {
            mrenzhengicon_img.setImageResource(R.drawable.vvicon90);
        }
        String invitKey = Utils.getShareString(FinalNameString.INVIT_KEY);
        // An empty INVIT_KEY is skipped by the length check. A non-empty one must be numeric, and
        // only a value above zero changes the share hint.
        if (invitKey.length() > 0) {
            long invitId = Long.valueOf(invitKey);
            if (invitId > 0) {
                mSharetext.setText("点击二维码\n一键分享\n自动奖励");
            }
        }
        mShareSelftext = (TextView) ViewInformation.findViewById(R.id.me_shareself_text);
        mShareSelftext.setOnClickListener(this);
    }


    /**
     * Fills the name and profession views and stores several profile keys. Any exception is
     * swallowed, so keys after a failing one are simply not written.
     */
    public void ParseJson(String json) {
        try {
            ILog.d("ParseJson", json);
            JSONArray array = new JSONArray(json);
            // A local variable that shadows the field of the same name; parsing here does not
            // change the field.
            JSONObject worker = array.getJSONObject(0);

            name.setText(worker.getString(FinalNameString.USER_NAME_KEY));
            proWork.setText(worker.getString("profession"));
            hobWork.setText(worker.getString("unprofession"));
            // The secondary-profession label is hidden (INVISIBLE, so it still takes space)
            // whenever that profession text is empty.
            if (Utils.isEmpty(hobWork.getText().toString())) {
                mHobWorkTip.setVisibility(View.INVISIBLE);
            } else {
                mHobWorkTip.setVisibility(View.VISIBLE);
            }
            Utils.putShareString(FinalNameString.USER_NAME_KEY, worker.getString(FinalNameString.USER_NAME_KEY));
            Utils.putShareString(FinalNameString.HEAD_KEY, worker.getString("head"));
            String url = worker.getString("head");
            ILog.e("图像地址", url);
            // The head URL is split at the question mark into path and sign. For example,
            // a/b.jpg?s1 loads a/b.jpg with sign s1. With no question mark, or with more than one,
            // the portrait is not loaded.
            String[] split = url.split("\\?");
            if (split.length == 2 && split[0].length() > 0) {
                downHead(split[0], split[1], portrait);
            }


            // The fresh server value is written here. AccessNet compares it with the value it read
            // before calling this method.
            Utils.putShareString(FinalNameString.ONCE_CHECK_RES, worker.getString(FinalNameString.ONCE_CHECK_RES));

            Utils.putShareString(FinalNameString.USER_PHONE_KEY, worker.getString(FinalNameString.USER_PHONE_KEY));

            Utils.putShareString(FinalNameString.USER_PRO_KEY, worker.getString(FinalNameString.USER_PRO_KEY));
            Utils.putShareString(FinalNameString.USER_HOB_KEY, worker.getString(FinalNameString.USER_HOB_KEY));
            Utils.putShareString(FinalNameString.USER_PRO_ID_KEY, worker.getString(FinalNameString.USER_PRO_ID_KEY));
            Utils.putShareString(FinalNameString.USER_HOB_ID_KEY, worker.getString(FinalNameString.USER_HOB_ID_KEY));

            Utils.putShareString(FinalNameString.HEAD_KEY, worker.getString(""));

        } catch (Exception e) {

        }
    }

    /**
     * The sign goes into a static ImageLoadSign setting before the load starts, so it is shared by
     * every load issued after this call.
     */
    private void downHead(String urlpath, String imageloadsign, final ImageView icon) {
        ILog.d("downHead", urlpath + "--" + imageloadsign);
        ImageLoadSign.setSIGN(imageloadsign);

        BaseActivity.mImageLoader.displayImage(urlpath, icon, ImageLoadApplication.mDisplayImage(), new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String imageUri, View view) {
                ILog.e("ImageLoadingListener", "开始下载");

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                ILog.e("ImageLoadingListener", "下载失败");

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                ILog.e("ImageLoadingListener", "完成下载");
                // The bitmap is also set explicitly once loading completes, in addition to
                // whatever displayImage does with the target view.
                icon.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                ILog.e("ImageLoadingListener", "取消下载");

            }
        });

    }


    private void ListViewData() {

        // Clears the pager frame before adding the new information view, so repeated initData
        // calls leave one copy.
        fl_basepager_content.removeAllViews();
        fl_basepager_content.addView(ViewInformation);

        // The menu list must exist before the adapter is attached, because getCount reads MenuCos
        // directly.
        prepareData();//准备菜单项
        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new MyOnItemClickListener());
        // The two links differ only in their fro and dis parameters. Both carry INVIT_KEY as tuiid
        // and the phone number.
        shareUser = ConstantUtils.getallInvitKey() + "tuiid=" + Utils.getShareString(FinalNameString.INVIT_KEY) + "&phonen=" + Utils.getPhoneNumber() + "&fro=erwu" + "&dis=u";
        shareWorker = ConstantUtils.getallInvitKey() + "tuiid=" + Utils.getShareString(FinalNameString.INVIT_KEY) + "&phonen=" + Utils.getPhoneNumber() + "&fro=erww" + "&dis=w";
        // The worker link is the first argument and the user link the second, matching
        // setErWeiMa's parameter order.
        setErWeiMa(shareWorker, shareUser);
        // Applies the stored check state to the new widgets right away, before the network
        // response arrives.
        hideMeLy();

    }

    //准备菜单项
    public void prepareData() {
        // A new list is built each call, so the three items are never added twice. Position 0 is
        // the wallet, 1 the price list and 2 the finished orders.
        MenuCos = new ArrayList<String>();
        MenuCos.add("推荐奖励•钱包");
        MenuCos.add("价目表");
        MenuCos.add("已结束订单");

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //身份认证单击事情
            case R.id.tv_rank:
                // Both stored values are parsed from text. Non-numeric text throws
                // NumberFormatException here.
                int checkstate = Integer.valueOf(Utils.getShareString(FinalNameString.CHECK_RES));
                double jfeee = Double.valueOf(Utils.getShareString(FinalNameString.TO_HELP_PAY_TYPE));
                // For CHECK_RES 1, a non-zero TO_HELP_PAY_TYPE opens ExaminingActivity. Otherwise,
                // if isVip is false, it opens ExaminingActivity with isdialpay 2; otherwise it
                // only shows a toast.
                if (checkstate == 1) {
                    if (jfeee != 0) {
                        ProfilesActivity.flag = 0;
                        MainActivity.mactivity.startActivity(new Intent(MainActivity.mactivity, ExaminingActivity.class));
                    } else if (!isVip()) {
                        ProfilesActivity.flag = 0;
                        Intent intent3 = new Intent(mContext, ExaminingActivity.class);
                        intent3.putExtra("isdialpay", "2");
                        mContext.startActivity(intent3);
                    } else {
                        Utils.showLongToast("请您等待客服人员进行认证");
                    }
                } else if (checkstate == 2) {
                    ProfilesActivity.flag = 0;
                    MainActivity.mactivity.startActivity(new Intent(MainActivity.mactivity, ExaminingActivity.class));
                } else if (checkstate == 3) {
                    String checkcause = Utils.getShareString(FinalNameString.CHECK_CAUSE);
                    Intent mIntent = new Intent(MainActivity.mactivity, ExaminingActivity.class);
                    mIntent.putExtra(FinalNameString.CHECK_CAUSE, "审核失败\n" + checkcause);
                    MainActivity.mactivity.startActivity(mIntent);
                } else {
                    MainActivity.mactivity.startActivity(new Intent(MainActivity.mactivity, ProfilesActivity.class));
                }
                break;
            case R.id.praise_user:
                // Called with true before the dialog is built. The save branch calls it again with
                // false and saves only when that call returns true.
                mContext.checkNeedPermission(101, true);

                selectWorkerDialog = new HavePayDialog(mContext, new HavePayDialog.HavePayDialogOnClickListener() {

                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.activity_order_cancel:
                                selectWorkerDialog.dismiss();
                                break;
                            case R.id.activity_order_again:
                                selectWorkerDialog.dismiss();

                                // share2weixin gets 1 here and 0 in the next case. The first sends
                                // a single combined title; the second sends a title plus a
                                // separate description.
                                BaseActivity.mApplication.share2weixin(1, "我入驻了小钉修修，搜索手机尾号" + Utils.getsafesubstr(Utils.getShareString(FinalNameString.PHONE_KEY), 7, 4) + "给我下单，专业工种：" + proWork.getText().toString(),
                                        "", shareUser, R.drawable.xdxiuxiu_logo);

                                break;
                            case R.id.activity_order_complaint:
                                selectWorkerDialog.dismiss();
                                BaseActivity.mApplication.share2weixin(0, "我入驻了小钉修修", "搜索手机尾号"
                                        + Utils.getsafesubstr(Utils.getShareString(FinalNameString.PHONE_KEY), 7, 4) + "给我下单，专业工种：" + proWork.getText().toString(),
                                        shareUser, R.drawable.xdxiuxiu_logo);

                                break;


                            case R.id.activity_order_after_sale:
                                selectWorkerDialog.dismiss();

                                //点击保存到相册
                                if (mContext.checkNeedPermission(101, false)) {
                                    // Decodes the QR file that setErWeiMa writes in the
                                    // background. The file may not exist yet when this is tapped.
                                    Bitmap qr = BitmapFactory.decodeFile(filePathUser);
                                    if (qr == null) { // not generated yet, or generation failed
                                        Utils.showToast("二维码未生成，请稍后再试");
                                        break;
                                    }

                                    // The picture folder sits under the external storage root and
                                    // is created on first save.
                                    File appDir = new File(Environment.getExternalStorageDirectory(), "ixiuxiuw");
                                    if (!appDir.exists()) {
                                        appDir.mkdir();
                                    }
                                    // The millisecond timestamp gives each save its own file name,
                                    // so earlier saves are not overwritten.
                                    String fileName = System.currentTimeMillis() + ".jpg";
                                    File file = new File(appDir, fileName);
                                    try {
                                        FileOutputStream fos = new FileOutputStream(file);
                                        qr.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.flush();
                                        fos.close();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    //通知图库更新
                                    try {
                                        // Also registers the file in MediaStore's image table. The
                                        // broadcast below then asks the media scanner to index the
                                        // file path.
                                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), fileName, null);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
                                    Utils.showToast("已保存到相册");
                                }

                                break;
                        }
                    }
                });
                selectWorkerDialog.setContent("保存到相册", "微信朋友圈", "微信好友");
                break;
            case R.id.me_shareself_text:
                // The personal homepage is available only when CHECK_RES is 1 and joinmoney is not
                // the text 0. Otherwise a toast asks the worker to finish verification.
                if (Integer.valueOf(Utils.getShareString(FinalNameString.CHECK_RES)) == 1 && !Utils.getShareString(FinalNameString.joinmoney).equals("0")) {
                    selectWorkerDialog = new HavePayDialog(mContext, new HavePayDialog.HavePayDialogOnClickListener() {

                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.activity_order_cancel:
                                    selectWorkerDialog.dismiss();
                                    break;

                                case R.id.activity_order_complaint:
                                case R.id.activity_order_again:
                                    selectWorkerDialog.dismiss();
                                    // Both share buttons clear the field after dismissing, so a
                                    // later tap builds a new dialog.
                                    selectWorkerDialog = null;
                                    String swurl = ConstantUtils.getShareWorkerUrl() + "?fro=sarws" + "&woid=" + Utils.encUUUToStr(Utils.getShareString(FinalNameString.USER_ID_KEY)) + "&phonen=" + Utils.getPhoneNumber();
                                    String stitle = "推荐师傅给您";
                                    String scont = Utils.getShareString(FinalNameString.NAME_KEY) + " | 已认证 | " + Utils.getShareString(FinalNameString.USER_PRO_KEY);
                                    int shareto = 0;
                                    //朋友圈分享
                                    if (view.getId() == R.id.activity_order_again) {
                                        shareto = 1;
                                    }
                                    if (shareto == 1) {
                                        stitle = stitle + " | " + scont;
                                        scont = "";
                                    }
                                    // The invite key is appended as tuiid, so shares from the
                                    // homepage carry the same referral id as the QR links.
                                    BaseActivity.mApplication.share2weixin(shareto, stitle, scont, swurl + "&tuiid=" + Utils.getShareString(FinalNameString.INVIT_KEY), R.drawable.xdxiuxiu_logo);

                                    break;


                                case R.id.activity_order_after_sale:
                                    selectWorkerDialog.dismiss();
                                    // These fields are assigned before the thread starts because
                                    // the Runnable reads them instead of captured locals. logouBm
                                    // is the same field setErWeiMa assigns.
                                    mSwurlSelfSe = ConstantUtils.getShareWorkerUrl() + "?fro=sarwse" + "&woid=" + Utils.encUUUToStr(Utils.getShareString(FinalNameString.USER_ID_KEY)) + "&phonen=" + Utils.getPhoneNumber();
                                    logouBm = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.xdxiuxiu_logo);
                                    filePathUserSelf = Utils.getFileRoot(mcontext) + File.separator + "qr_usershareself.jpg";

                                    new Thread(new Runnable() {
                                        @Override
                                        public void run() {
                                            // QR generation and file writing run off the UI
                                            // thread. The gallery save is posted back only when
                                            // creation reports success; otherwise nothing happens
                                            // and no toast is shown.
                                            boolean successUser = QRCodeUtil.createQRImage(mSwurlSelfSe, 480, 480, logouBm, filePathUserSelf);
                                            if (successUser) {
                                                runOnUiThread(new Runnable() {
                                                    @Override
                                                    public void run() {

                                                        //点击保存到相册
                                                        File appDir = new File(Environment.getExternalStorageDirectory(), "ixiuxiuw");
                                                        if (!appDir.exists()) {
                                                            appDir.mkdir();
                                                        }
                                                        String fileName = System.currentTimeMillis() + ".jpg";
                                                        File file = new File(appDir, fileName);
                                                        try {
                                                            FileOutputStream fos = new FileOutputStream(file);
                                                            // Reads back the file just written instead of
                                                            // keeping a bitmap from the generator, so the saved
                                                            // JPEG is the file's contents.
                                                            BitmapFactory.decodeFile(filePathUserSelf).compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                                            fos.flush();
                                                            fos.close();
                                                        } catch (FileNotFoundException e) {
                                                            e.printStackTrace();
                                                        } catch (IOException e) {
                                                            e.printStackTrace();
                                                        }

                                                        //通知图库更新
                                                        try {
                                                            MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), fileName, null);
                                                        } catch (FileNotFoundException e) {
                                                            e.printStackTrace();
                                                        }

                                                        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
                                                        Utils.showToast("已保存到相册");

                                                    }
                                                });
                                            }

                                        }
                                    }).start();
                                    break;
                            }
                        }
                    });
                    selectWorkerDialog.setContent("主页二维码保存到相册", "微信朋友圈", "微信好友");
                } else {
                    Utils.showLongToast("请您先认证,认证完成后才能产生主页");
                }
                break;
            case R.id.praise_worker:
                // Same flow as the user QR. Note that the again button shares the user link and
                // the complaint button the worker link, and saving reads the worker QR file.
                mContext.checkNeedPermission(101, true);

                selectWorkerDialog = new HavePayDialog(mContext, new HavePayDialog.HavePayDialogOnClickListener() {

                    @Override
                    public void onClick(View view) {
                        switch (view.getId()) {
                            case R.id.activity_order_cancel:
                                selectWorkerDialog.dismiss();
                                break;
                            case R.id.activity_order_again:
                                selectWorkerDialog.dismiss();
                                BaseActivity.mApplication.share2weixin(1, "【小钉修修】找装修维修师傅，智能匹配师傅", "", shareUser, R.drawable.xdxiuxiu_logo);
                                break;
                            case R.id.activity_order_complaint:
                                selectWorkerDialog.dismiss();
                                BaseActivity.mApplication.share2weixin(0, "邀请您入驻【小钉修修】接单", "找装修维修师傅，智能匹配师傅，推荐老板使用每年奖50%", shareWorker, R.drawable.xdxiuxiu_logo);
                                break;
                            case R.id.activity_order_after_sale:
                                selectWorkerDialog.dismiss();
                                if (mContext.checkNeedPermission(101, false)) {
                                    Bitmap qr = BitmapFactory.decodeFile(filePathWorker);
                                    if (qr == null) { // not generated yet, or generation failed
                                        Utils.showToast("二维码未生成，请稍后再试");
                                        break;
                                    }
                                    //点击保存到相册
                                    File appDir = new File(Environment.getExternalStorageDirectory(), "ixiuxiuw");
                                    if (!appDir.exists()) {
                                        appDir.mkdir();
                                    }
                                    String fileName = System.currentTimeMillis() + ".jpg";
                                    File file = new File(appDir, fileName);
                                    try {
                                        FileOutputStream fos = new FileOutputStream(file);
                                        qr.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                        fos.flush();
                                        fos.close();
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    } catch (IOException e) {
                                        e.printStackTrace();
                                    }

                                    //通知图库更新
                                    try {
                                        MediaStore.Images.Media.insertImage(mContext.getContentResolver(), file.getAbsolutePath(), fileName, null);
                                    } catch (FileNotFoundException e) {
                                        e.printStackTrace();
                                    }

                                    mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(file.getPath()))));
                                    Utils.showToast("已保存到相册");

                                }
                                break;
                        }
                    }
                });

                selectWorkerDialog.setContent("保存到相册", "微信朋友圈", "微信好友");
                break;
        }
    }

    //本地生成二维码
    public  void setErWeiMa(final String workers,final String users)
    {
        // The two QR images use different center logos: the worker QR gets logo and the user QR
        // gets xdxiuxiu_logo.
        logouBm = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.xdxiuxiu_logo);
        logowBm = BitmapFactory.decodeResource(mcontext.getResources(), R.drawable.logo);
        filePathWorker = Utils.getFileRoot(mcontext) + File.separator + "qr_workershareme.jpg";
        filePathUser = Utils.getFileRoot(mcontext) + File.separator + "qr_usershareme.jpg";

        new Thread(new Runnable() {
            @Override
            public void run() {

                boolean successWorker= QRCodeUtil.createQRImage(workers, 480, 480, logowBm, filePathWorker);
                boolean successUser= QRCodeUtil.createQRImage(users, 480, 480, logouBm, filePathUser);
                // If either image fails, neither view is updated. A failed file also makes the
                // later save taps report that the QR is not ready.
                if (successUser&&successWorker) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mPraiseUser.setImageBitmap(BitmapFactory.decodeFile(filePathUser));
                            mPraiseWorker.setImageBitmap(BitmapFactory.decodeFile(filePathWorker));
                        }
                    });
                }

            }
        }).start();
    }
    //根据支付信息判断是否缴纳年费
    private boolean isVip()
    {
        boolean o=false;
        // A new formatter each call, because SimpleDateFormat instances must not be shared across
        // threads.
        final SimpleDateFormat sDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        final String datestr = sDateFormat.format(new Date());
        String joinpaytime = Utils.getShareString("jointime");
        long daynumber =0;
        // Only the first ten characters, the yyyy-MM-dd part, are compared. A shorter or empty
        // jointime leaves the day count at 0, which gives false.
        if (joinpaytime.length()>=10)
        {
            daynumber = Utils.dateDiff(joinpaytime.substring(0, 10), datestr, "yyyy-MM-dd");

        }
        // Any negative count also passes the below-365 test, since only zero is excluded.
        if(daynumber!=0&&daynumber<365)
        {
            o=true;
        }

        return o;
    }
    //依据审核字段显示上面的名字等ＬＹ
    public void hideMeLy() {

        // Skipped until InformationData has inflated the views. The early call from ListViewData
        // and the later one from the response both land after it.
        if (null != mrenzhengicon_img) {

            int checkstate = Integer.valueOf(Utils.getShareString(FinalNameString.CHECK_RES));

            // An unverified worker sees only the prompt and hint. A state of 2 with a non-zero
            // TO_HELP_PAY_TYPE changes the prompt and hint text to the fee request.
            if (checkstate != 1) {
                mProworkLy.setVisibility(View.GONE);
                mHobworkLy.setVisibility(View.GONE);
                bar.setVisibility(View.GONE);
                name.setVisibility(View.GONE);
                txlevel.setClickable(true);
                txlevel.setText("身份认证 >");
                mMeHint.setVisibility(View.VISIBLE);
                double jfeee = Double.valueOf(Utils.getShareString(FinalNameString.TO_HELP_PAY_TYPE));
                if (checkstate == 2 && jfeee != 0) {
                    txlevel.setText("缴纳认证费>");
                    txlevel.setClickable(true);
                    mMeHint.setText("认证完成后永久免接单点击费");
                    mMeHint.setVisibility(View.VISIBLE);
                }

            } else {
                // A verified worker falls into one of three cases, checked in order: a non-zero
                // TO_HELP_PAY_TYPE shows the fee prompt; isVip false shows the annual-fee prompt;
                // otherwise the grade shows with no hint.
                double jfeee = Double.valueOf(Utils.getShareString(FinalNameString.TO_HELP_PAY_TYPE));
                if (jfeee != 0) {
                    mProworkLy.setVisibility(View.VISIBLE);
                    mHobworkLy.setVisibility(View.VISIBLE);
                    bar.setVisibility(View.VISIBLE);
                    name.setVisibility(View.VISIBLE);
                    txlevel.setText("缴纳认证费>");
                    txlevel.setClickable(true);
                    mMeHint.setText("认证完成后永久免接单点击费");
                    mMeHint.setVisibility(View.VISIBLE);
                } else if (!isVip()) {
                    mProworkLy.setVisibility(View.VISIBLE);
                    mHobworkLy.setVisibility(View.VISIBLE);
                    bar.setVisibility(View.VISIBLE);
                    name.setVisibility(View.VISIBLE);
                    txlevel.setText("缴纳年信息服务费>");
                    txlevel.setClickable(true);
                    mMeHint.setText("缴费后接单可拨打电话订单无抽成");
                    mMeHint.setVisibility(View.VISIBLE);
                    mrenzhengicon_img.setVisibility(View.VISIBLE);
                } else {
                    mProworkLy.setVisibility(View.VISIBLE);
                    mHobworkLy.setVisibility(View.VISIBLE);
                    String levelstr = Utils.getShareString(FinalNameString.WORKE_LEVEL);
                    // Both an empty stored grade and the text null fall back to the default grade
                    // label.
                    if ("null".equals(levelstr) || levelstr.length() == 0) {
                        txlevel.setText("中级工");

                    } else {
                        txlevel.setText(levelstr);
                    }
                    mrenzhengicon_img.setVisibility(View.VISIBLE);
                    // Only this fully paid branch makes the level text not clickable, so the toast
                    // branch in onClick is not reached by tapping it while this state holds.
                    txlevel.setClickable(false);
                    bar.setVisibility(View.VISIBLE);
                    name.setVisibility(View.VISIBLE);
                    mMeHint.setVisibility(View.GONE);
                }

            }
        }

    }

    //我的信息列表适配器
    class MyAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return MenuCos.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused. That is workable
            // only because the list has three rows.
            View view = View.inflate(mContext, R.layout.menu_item, null);
            TextView tv_name = (TextView) view.findViewById(R.id.menucos);
            tv_name.setText(MenuCos.get(position));
            return view;
        }
    }

    //收到消息后刷新头像
    class MyHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            portrait.setImageBitmap(bitmap);
        }
    }

    //列表项点击跳转
    class MyOnItemClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> arg0, View view, int position, long id) {
            // Positions follow prepareData's order. The price list and finished orders both need
            // CHECK_RES 1, and the wallet opens without any check.
            switch (position) {
                case 0:
                    Intent intent3 = new Intent(MainActivity.mactivity, WalletUI.class);
                    intent3.putExtra("position", 2);
                    MainActivity.mactivity.startActivity(intent3);
                    System.out.println("钱包");
                    break;
                case 1:
                    if (Integer.valueOf(Utils.getShareString(FinalNameString.CHECK_RES)) != 1) {
                        Utils.showToast("请先进行身份认证");
                    } else {
                        System.out.println("价目表");
                        MainActivity.mactivity.startActivity(new Intent(MainActivity.mactivity, PriceActivity.class));
                    }
                    break;
                case 2:
                    if (Integer.valueOf(Utils.getShareString(FinalNameString.CHECK_RES)) != 1) {
                        Utils.showToast("请先进行身份认证");
                    } else {
                        Intent intent = new Intent(MainActivity.mactivity, OrderActivity.class);
                        intent.putExtra("position", 1);
                        MainActivity.mactivity.startActivity(intent);
                        System.out.println("订单被点击");
                    }
                    break;
                case 3:
                    System.out.println("二维码");
                    MainActivity.mactivity.startActivity(new Intent(MainActivity.mactivity, BuildQRCodeActivity.class));
                    break;
            }
        }

    }
}
