/*
 * Wraps one AlertDialog whose window is filled from a custom layout, and offers many setter
 * methods that each rewrite the same message view, two main buttons and a few optional views for
 * one kind of prompt, then show the dialog again if it was dismissed. Every setter works on the
 * same views, so visibility, gravity, text size, boldness and cancelability changed by one setter
 * stay in effect for later setters on the same instance unless that setter sets them again. The
 * order-confirmation setter also starts a one-second Timer whose ticks are passed to a Handler,
 * which updates a countdown and confirms the order when it reaches zero. Both dismissdlg and that
 * Handler stop the timer and clear the static reference held in MainActivity.
 */
package com.obmerel.worker.cusview;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.base.impl.Messages;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.utils.ILog;

import java.util.Timer;
import java.util.TimerTask;

public class CustomDialog {
    /**
     * Public so other code can record which kind of prompt this instance shows; no method here
     * reads or changes it, and it starts as TagCustomUnKnowDlg.
     */
    public DlgTag tag = DlgTag.TagCustomUnKnowDlg;//对话框类型；
    /**
     * Holds an already created dialog, not a builder: the constructor shows it, and most setters
     * show it again if it has been dismissed.
     */
    public AlertDialog mBuilder;
    public TextView mMessage;
    /**
     * Most setters hide this area; setUpdate is the only setter that leaves it as the layout
     * defines it, and it hides mMessage instead.
     */
    public LinearLayout mLayout; // 填数据的总布局
    public TextView mVersion; // APP更新版本
    public TextView mUpdateMessage; // 更新内容
    public Button mCancel;
    public Button mEnsure;
    /**
     * Extra view beside the buttons: setContentOk, setContentOpenEmuiHoutai and
     * setContentPermission hide it, and several other setters make it visible again.
     */
    public View longString;
    /**
     * Third button; the constructor hides it, and only setContentLDqueren shows it, and no method
     * hides it again.
     */
    private Button mBtn1;
    private View longBtn1String;
    private TextView clicktext1; // 协议链接
    private TextView clicktext2; // 协议链接
    private ImageView image1;//打开“后台活动”提示时显示
    /**
     * Order that the countdown confirms when it reaches zero. Most setters clear it, so if the
     * timer is still running after such a setter, the countdown still dismisses the dialog at zero
     * but confirms nothing.
     */
    public OrderBean morderbean = null;
    /**
     * Seconds already elapsed for the pending order. It starts from getLenTaketime(), grows by one
     * per tick, and the remaining time shown is 600 minus this value.
     */
    private long secondsnum = 0;//倒数的秒数；
    /**
     * Base text that the countdown line is appended to on every tick, so the reminder stays
     * visible while the suffix changes.
     */
    private String mContent;
    /**
     * Non-null exactly while a countdown is running; setContentLDqueren checks it, so at most one
     * Timer is created per instance.
     */
    private Timer mtimer;
    private TimerTask mtimerTask;
    private TextView mMessageTitle;
    private int mflag;

    /**
     * show() runs before setContentView because an AlertDialog installs its own default content
     * during its first show; setting the custom layout afterwards replaces that content. All of
     * the view lookups that follow read from that window.
     */
    public CustomDialog(Context context) {
        mBuilder = new AlertDialog.Builder(context).create();
        mBuilder.setCanceledOnTouchOutside(false);//触摸屏幕周围不可取消；
        mBuilder.show();
        Window window = mBuilder.getWindow();
        window.setContentView(R.layout.custom_dialog);
        mMessageTitle = window.findViewById(R.id.custom_dialog_message_title);
        mMessage = window.findViewById(R.id.custom_dialog_message);
        mLayout = window.findViewById(R.id.custom_dialog_layout_item);
        mVersion = window.findViewById(R.id.custom_dialog_update_versions);
        mUpdateMessage = window.findViewById(R.id.custom_dialog_update_message);
        mCancel = window.findViewById(R.id.custom_dialog_cancel);
        mEnsure = window.findViewById(R.id.custom_dialog_ensure);
        longString = window.findViewById(R.id.long_string);

        // The third button and its companion view start hidden, so only the countdown prompt shows
        // three buttons.
        mBtn1 = window.findViewById(R.id.custom_dialog_btn1);
        mBtn1.setVisibility(View.GONE);//默认为不显示
        longBtn1String = window.findViewById(R.id.longbtn1_string);
        longBtn1String.setVisibility(View.GONE);//默认为不显示
        morderbean = null;
        clicktext1 = window.findViewById(R.id.custom_dialog_clicktext1);
        clicktext2 = window.findViewById(R.id.custom_dialog_clicktext2);
        image1 = window.findViewById(R.id.custom_dialog_image1);
    }

    /**
     * Values a caller can store in tag; nothing in this class branches on them.
     */
    public enum DlgTag {
        TagCustomUnKnowDlg,
        TagCustomUpdateDlg,
        TagCancelDlg,
        TagCustomOpenGPSDlg,
        TagCustomOpenCATEGORYDlg,
        TagCustomOpenRoomServiceDlg,
        TagCustomOpenGPSLocDlg
    }


    /**
     * Closes the dialog and resets the countdown state: it clears the static dialog reference in
     * MainActivity, drops the order, zeroes the elapsed seconds and stops the timer.
     */
    public void dismissdlg() {
        MainActivity.mCustomDialogMessageQuerenDlg = null;
        mBuilder.dismiss();
        morderbean = null;
        secondsnum = 0;
        // The field must be set back to null as well as cancelled: setContentLDqueren creates a
        // timer only when the field is null, and a cancelled java.util.Timer cannot be scheduled
        // again.
        if (mtimer != null) {
            mtimer.cancel();
            mtimer = null;
        }
    }


    // 设置弹窗内容
    public void set(String message, OnClickListener cancel,
                    OnClickListener ensure) {
        // Replaces each literal <br> with a newline before display, so message must not be null.
        // Unlike the other setters this one does not call show(), so it only changes what is on
        // screen while the dialog is still showing, as it is right after construction.
        morderbean = null;
        mLayout.setVisibility(View.INVISIBLE);
        // 支持html换行符
        mMessage.setText(message.replace("<br>", "\n"));
        // 取消
        mCancel.setOnClickListener(cancel);
        // 确定
        mEnsure.setOnClickListener(ensure);
        mEnsure.setText("立即更新");
        // The cancel listener is set even when it is null; only the label depends on whether a
        // listener was given.
        if (cancel == null) {
            mCancel.setText("下次更新");
        } else {
            mCancel.setText("稍后更新");
        }
    }


    // 设置弹窗内容
    public void setUpdate(String updateVersion, String message, OnClickListener cancel,
                          OnClickListener ensure) {
        // Hides mMessage rather than mLayout, so the version and update text in the layout's item
        // area are what the user sees.
        morderbean = null;
        mMessage.setVisibility(View.INVISIBLE);
        mVersion.setText(updateVersion);
        // Logs the raw text, before any <br> is turned into a newline.
        ILog.e("message", message);
        // 支持html换行符
        mUpdateMessage.setText(message.replace("<br>", "\n"));
        // 确定
        mEnsure.setOnClickListener(ensure);
        mEnsure.setText("立即更新");
        // Forced-update case: with no cancel listener, the second button runs the ensure listener
        // too, is labelled as exit, and the dialog stops responding to back or cancel. No method
        // in this class makes it cancelable again.
        if (cancel == null) {
            mCancel.setOnClickListener(ensure);
            mCancel.setText("退出");
            mBuilder.setCancelable(false);
        } else {
            mCancel.setOnClickListener(cancel);
            mCancel.setText("稍后更新");
        }
        // Shows the dialog again only if it is hidden, so calling a setter on a visible dialog
        // just updates it in place.
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    /**
     * Same shape as setContent but with install and cancel labels. The message is shown as given,
     * with no <br> conversion.
     */
    public void setDownUserApk(String message, OnClickListener cancel,
                               OnClickListener ensure) {
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(message);
        // 取消
        mCancel.setOnClickListener(cancel);
        mCancel.setText("取消");
        // 确定
        mEnsure.setOnClickListener(ensure);
        mEnsure.setText("安装维保通APP");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }

    /**
     * Identical to setDownUserApk except for the confirm label, which points the user to a website
     * instead of an install.
     */
    public void setDownUserApkH5(String message, OnClickListener cancel,
                                 OnClickListener ensure) {
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(message);
        // 取消
        mCancel.setOnClickListener(cancel);
        mCancel.setText("取消");
        // 确定
        mEnsure.setOnClickListener(ensure);
        mEnsure.setText("维保通官网");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    /**
     * 资金到账，提示分享
     *
     * @param reminder
     * @param onClickListener          分享并进入钱包
     * @param onClickDssmisslisetenner 暂不分享
     */
    public void setContentShareEntryWallet(String reminder, OnClickListener onClickDssmisslisetenner,
                                           OnClickListener onClickListener) {
        // The first listener goes to the cancel button and the second to the confirm button,
        // following parameter order. Fake bold is set on the TextView's own Paint, so it stays on
        // for any later text in this view.
        morderbean = null;
        mMessage.setTextSize(16);
        mMessage.getPaint().setFakeBoldText(true);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(onClickDssmisslisetenner);
        mCancel.setText("暂不分享");
        // Back and cancel events cannot close this prompt; only the two buttons can, through their
        // listeners.
        mBuilder.setCancelable(false);
        longString.setVisibility(View.VISIBLE);

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("分享并进入钱包");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    /**
     * 提示拍照上传
     *
     * @param reminder
     * @param onClickListener             立即拍照上传
     * @param OnClickDssmisslisetennerssm 稍后上传（按钮隐藏）
     */
    public void setContentStickerPhoto(String reminder, OnClickListener OnClickDssmisslisetennerssm,
                                       OnClickListener onClickListener) {
        // Leaves morderbean as it is. The cancel button is hidden, so its listener cannot be
        // reached until a later setter makes mCancel visible again; only setContentLDqueren and
        // setContentAgree do that.
        mMessage.setTextSize(16);
        mMessage.getPaint().setFakeBoldText(true);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickDssmisslisetennerssm);
        mCancel.setText("稍后上传");
        mCancel.setVisibility(View.GONE);

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("立即拍照上传");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    /**
     * 提交认领
     *
     * @param reminder
     * @param onClickListener       免费认领
     * @param OnClickDssmisslisener 稍后认领（按钮隐藏）
     */
    public void setContentClaim(String reminder, OnClickListener OnClickDssmisslisener,
                                OnClickListener onClickListener) {
        // Same layout as setContentStickerPhoto: a bold message and only the confirm button,
        // because cancel is set up but hidden.
        mMessage.setTextSize(16);
        mMessage.getPaint().setFakeBoldText(true);
        mLayout.setVisibility(View.INVISIBLE);

        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickDssmisslisener);
        mCancel.setText("稍后认领");
        mCancel.setVisibility(View.GONE);

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("免费认领");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }

    /**
     * 提交认领
     *
     * @param reminder
     * @param onClickListener       免费认领
     * @param OnClickDssmisslisener 稍后认领（按钮隐藏）
     */
    public void setContentNotClaim(String reminder, OnClickListener OnClickDssmisslisener,
                                   OnClickListener onClickListener) {
        // Resets text gravity to NO_GRAVITY, undoing a CENTER or other gravity left by an earlier
        // setter, and hides the cancel button. Bold text left by an earlier setter is not reset.
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setGravity(Gravity.NO_GRAVITY);
        mMessage.setTextSize(16);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickDssmisslisener);
        mCancel.setText("稍后认领");
        mCancel.setVisibility(View.GONE);

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("免费认领");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    /**
     * 提交确认
     *
     * @param reminder
     * @param onClickListener       提交
     * @param OnClickDssmisslisener 取消
     */
    public void setContentSure(String reminder, OnClickListener OnClickDssmisslisener,
                               OnClickListener onClickListener) {
        // Plain two-button confirm prompt; it does not touch morderbean, the bold flag or the
        // cancel button's visibility.
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setTextSize(16);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickDssmisslisener);
        mCancel.setText("取消");

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("提交");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    /**
     * 确认是否放弃
     *
     * @param reminder
     * @param onClickListener          放弃
     * @param OnClickDssmisslisentened 取消
     */
    public void setContentCancel(String reminder, OnClickListener OnClickDssmisslisentened,
                                 OnClickListener onClickListener) {
        // Two-button prompt for confirming that the user gives something up; cancel closes the
        // choice and the confirm label reads as giving up.
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setTextSize(16);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickDssmisslisentened);
        mCancel.setText("取消");

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("放弃");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    // 设置弹窗内容
    public void setContent(String reminder, OnClickListener OnClickDssmisslisener,
                           OnClickListener onClickListener) {
        // Generic two-button prompt with cancel and confirm labels; the other setContent variants
        // follow the same steps with different labels.
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickDssmisslisener);
        mCancel.setText("取消");

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("确定");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }

    // 设置弹窗内容,线下结算
    public void setContentOffpay(String reminder, OnClickListener OnClickListener,
                                 OnClickListener onClickListener) {
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickListener);
        mCancel.setText("取消");

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("确定收到现金");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    // 设置弹窗内容,拨打电话
    public void setContentdial(String reminder, OnClickListener OnClickListener,
                               OnClickListener onClickListener) {
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickListener);
        mCancel.setText("取消");

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("拨号");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }

    // 设置弹窗内容
    public void setContentGiveup(String reminder, OnClickListener OnClickListener,
                                 OnClickListener onClickListener) {
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickListener);
        mCancel.setText("取消");

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("清除修改内容");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }

    // 设置弹窗,1个按钮
    public void setContentOk(String reminder, OnClickListener OnClickListener,
                             OnClickListener onClickListener) {
        // One-button prompt: the cancel listener is still attached, but the button and the
        // longString view are hidden, so only confirm is reachable.
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickListener);
        mCancel.setText("取消");
        longString.setVisibility(View.GONE);
        mCancel.setVisibility(View.GONE);
        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("确定");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    // 设置弹窗内容，确认接单对话框（倒计时）
    public void setContentLDqueren(String reminder, OnClickListener OnClickListener,
                                   OnClickListener onClickListener,
                                   OnClickListener btn1OnClickListener, final OrderBean orderbean,
                                   int flag) {
        // Starts from the order's elapsed time instead of zero. For example, with getLenTaketime()
        // of 590 the first tick makes it 591 and shows 9 seconds left, and the tenth tick reaches
        // 600 and confirms the order.
        secondsnum = orderbean.getLenTaketime();//已经过的秒数，之后每秒加一；
        morderbean = orderbean;
        mflag = flag;
        // Window gravity is never reset by any setter, so later prompts on this instance also
        // appear at the bottom.
        mBuilder.getWindow().setGravity(Gravity.BOTTOM);//从底部弹出
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mContent = reminder;
        mMessage.setText(reminder);
        mMessage.setGravity(Gravity.AXIS_PULL_BEFORE);
        // 取消
        mCancel.setOnClickListener(OnClickListener);
        mCancel.setText("派给他人");
        longString.setVisibility(View.VISIBLE);
        mCancel.setVisibility(View.VISIBLE);

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("确认接单");

        // Shows the third button and its companion view, which stay visible for later setters
        // because no method hides them again.
        mBtn1.setText("☎拨号");
        mBtn1.setVisibility(View.VISIBLE);
        mBtn1.setOnClickListener(btn1OnClickListener);
        longBtn1String.setVisibility(View.VISIBLE);

        // 如果定时器未启动，启动定时器
        if (mtimer == null) {
            mtimer = new Timer();//倒计时的
            // The TimerTask runs on the Timer's background thread, so it touches no views and only
            // posts a message that mHandler handles on its own thread.
            mtimerTask = new TimerTask() {
                public void run() {//每秒加一；
                    Message message = new Message();
                    message.what = 1;//每秒加一；刷新页面内容；
                    //在主界面进行倒计时；
                    mHandler.sendMessage(message);
                }
            };
            // 启动定时器
            mtimer.schedule(mtimerTask, 1000, 1000);
        }

        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }

    // 设置弹窗内容,同意或不同意；
    public void setContentAgree(String reminder, OnClickListener OnClickListener,
                                OnClickListener onClickListener) {
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickListener);
        mCancel.setText("不同意");
        longString.setVisibility(View.VISIBLE);
        mCancel.setVisibility(View.VISIBLE);
        // 确定
        mEnsure.setOnClickListener(onClickListener);
        // Makes the cancel button and the longString view visible again, which undoes setters that
        // hid them.
        mEnsure.setText("同意");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    // 设置弹窗内容
    public void setContentTeamInvit(String reminder, OnClickListener OnClickDssmisslisener,
                                    OnClickListener onClickListener) {
        // Prompt for joining a team. It cannot be closed by back or cancel, and the cancel button
        // carries the decline label.
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickDssmisslisener);
        mCancel.setText("不加入");
        mBuilder.setCancelable(false);
        longString.setVisibility(View.VISIBLE);
        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("同意加入");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }

    /**
     * 是否分享到微信
     *
     * @param reminder
     * @param OnClickDssmisslisener 暂不分享
     * @param onClickListener       分享
     */
    public void setContentShare(String reminder, OnClickListener OnClickDssmisslisener,
                                OnClickListener onClickListener) {
        // Prompt for sharing. The first listener declines and the second shares, and the dialog
        // cannot be closed by back or cancel.
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickDssmisslisener);
        mCancel.setText("暂不分享");
        mBuilder.setCancelable(false);
        longString.setVisibility(View.VISIBLE);

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("微信分享");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }

    // 设置弹窗内容
    public void setContentOpenEmuiHoutai(String reminder, OnClickListener OnClickDssmisslisener,
                                         OnClickListener onClickListener) {
        // Shows image1 as a visual hint, and no method here hides it again. Cancel is labelled as
        // already done, and the dialog cannot be closed by back or cancel.
        morderbean = null;
        mMessage.setTextSize(16);
        image1.setVisibility(View.VISIBLE);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickDssmisslisener);
        mCancel.setText("我已打开");
        mBuilder.setCancelable(false);
        longString.setVisibility(View.GONE);

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("去打开“后台活动”");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }

    // 设置弹窗内容
    public void setContentPermission(String reminder, OnClickListener OnClickDssmisslisener,
                                     OnClickListener onClickListener) {
        // Prompt to open settings for a permission. It hides the longString view and turns off
        // cancel, like setContentOpenEmuiHoutai.
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickDssmisslisener);
        mCancel.setText("取消");
        mBuilder.setCancelable(false);
        longString.setVisibility(View.GONE);

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("去设置");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }

    // 设置弹窗内容,退出
    public void setContentOkExit(String reminder, OnClickListener OnClickListener,
                                 OnClickListener onClickListener) {
        // These save, exit and give-up variants differ only in the confirm label; each one shows
        // the longString view again.
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickListener);
        mCancel.setText("取消");
        longString.setVisibility(View.VISIBLE);
        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("退出");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    // 设置弹窗内容,放弃编辑
    public void setContentOkGivup(String reminder, OnClickListener OnClickListener,
                                  OnClickListener onClickListener) {
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickListener);
        mCancel.setText("取消");
        longString.setVisibility(View.VISIBLE);
        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("放弃编辑");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    // 设置弹窗内容,保存
    public void setContentOkSave(String reminder, OnClickListener OnClickListener,
                                 OnClickListener onClickListener) {
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickListener);
        mCancel.setText("取消");
        longString.setVisibility(View.VISIBLE);
        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("保存");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    // 设置弹窗内容
    public void setContentFetch(String reminder, OnClickListener OnClickDssmisslisener,
                                OnClickListener onClickListener) {
        // Like setContent, but it also resets text gravity to NO_GRAVITY first.
        morderbean = null;
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setGravity(Gravity.NO_GRAVITY);
        mMessage.setTextSize(16);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickDssmisslisener);
        mCancel.setText("取消");

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("确定");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }

    /**
     * 提示打开GPS定位
     *
     * @param message
     * @param OnCanceldialog        取消
     * @param OnClicksureOpenGPSLoc 去打开
     */
    public void setContentOpenGPS(String message, OnClickListener OnCanceldialog,
                                  OnClickListener OnClicksureOpenGPSLoc) {
        // The first listener is for cancelling and the second for opening the location setting,
        // mapped to the cancel and confirm buttons in that order.
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(message);
        // 取消
        mCancel.setOnClickListener(OnCanceldialog);
        mCancel.setText("取消");
        // 确定
        mEnsure.setOnClickListener(OnClicksureOpenGPSLoc);
        mEnsure.setText("去打开");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    // 设置弹窗内容
    public void setContentOpenRoomService(String reminder, OnClickListener OnClickDssmisslisener,
                                          OnClickListener onClickListener) {
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickDssmisslisener);
        mCancel.setText("否");
        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("是");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    // 设置弹窗内容
    public void setContentPickOrder(String reminder, OnClickListener onClickListener) {
        // Takes a single listener: the cancel button is hidden, its old listener is left in place,
        // and the message is centred.
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        mMessage.setGravity(Gravity.CENTER);
        mCancel.setVisibility(View.GONE);

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("确定");
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    /**
     * Prompt for privacy consent with a visible title. The two link texts and the agree button
     * share onClickListener, so that listener has to tell them apart by the View it receives.
     */
    public void setContentPrivacy(String Title, String reminder, OnClickListener OnClickDssmisslisener,
                                  OnClickListener onClickListener) {
        morderbean = null;
        mMessage.setTextSize(16);
        mLayout.setVisibility(View.INVISIBLE);
        mMessage.setText(reminder);
        // 取消
        mCancel.setOnClickListener(OnClickDssmisslisener);
        mCancel.setText("暂不使用");

        // 确定
        mEnsure.setOnClickListener(onClickListener);
        mEnsure.setText("同意");

        clicktext1.setVisibility(View.VISIBLE);
        clicktext1.setOnClickListener(onClickListener);
        clicktext2.setVisibility(View.VISIBLE);
        clicktext2.setOnClickListener(onClickListener);
        mMessageTitle.setText(Title);
        mMessageTitle.setVisibility(View.VISIBLE);
        // Consumes the back key so the prompt cannot be closed with it. The listener stays
        // installed on the dialog for any later setter, because nothing replaces it.
        mBuilder.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK)//设置屏蔽返回按键；
                {
                    return true;
                }
                return false;
            }
        });
        if (!mBuilder.isShowing()) {
            mBuilder.show();
        }
    }


    /**
     * 定时器，用于接单窗口显示剩余接单时间；
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message message) {
            // Each message with what equal to 1 counts one second on the thread that built this
            // object, because the Handler is created while the object is constructed and uses that
            // thread's Looper.
            switch (message.what) {
                case 1:
                    secondsnum++;
                    // The remaining time is shown as 600 minus the elapsed seconds and is rebuilt
                    // from mContent each tick, so the reminder text is not repeated.
                    mMessage.setText(mContent + "\n自动确认倒计时：剩余" + (600 - secondsnum) + "秒");
                    // Uses <= rather than == so an order whose elapsed time already exceeded 600
                    // is confirmed on the first tick instead of counting into negative numbers.
                    if ((600 - secondsnum) <= 0) {
                        if (morderbean != null) {
                            // Confirms the order only if no other setter or dismissdlg has cleared
                            // it in the meantime.
                            Messages.getWorkingOrderAndQueren(morderbean);
                        }
                        //倒计时结束，停止计时；
                        if (mtimer != null) {
                            mtimer.cancel();
                            mtimer = null;
                        }
                        morderbean = null;
                        MainActivity.mCustomDialogMessageQuerenDlg = null;
                        mBuilder.dismiss();
                    }
                    break;
                default:
                    break;
            }
            return false;
        }
    });
}
