/*
 * Routes app-wide Handler messages to whichever screen is currently registered. Each activity
 * calls getInstance with itself, and that call rebinds the one static target. handleMessage then
 * switches on msg.what and calls a screen method only when the target has the matching concrete
 * type; otherwise the message is dropped without error. Several codes are accepted but do nothing.
 * Because the object is a Handler created with the no-argument constructor, the first getInstance
 * call fixes the Looper that all later messages run on.
 */
package com.obmerel.worker.utils;

import android.os.Handler;
import android.os.Message;

import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.activity.SettingActivity;
import com.obmerel.worker.activity.WorkerAgreementActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.start.ExaminingActivity;
import com.obmerel.worker.start.WelcomeActivity;

/**
 * @ClassName: ServerHandler
 * @Description: 所有接收消息的总的handler
 * 
 */
public class ServerHandler extends Handler {

	// 更新消息key
	public static final short UPDATE_MESSAGE_KEY = 1;
	// 成功
	public static final short RESULT_SUCCESS = 1;
	// 失败
	public static final short RESULT_FAIL = 0;

	/**
	 * Message codes go only in msg.what. RESULT_SUCCESS and RESULT_FAIL share values with these
	 * codes, and a what of 1 is always treated as UPDATE_MESSAGE_KEY.
	 */
	public static final short FLASH_WAIT_THREAD = 2;
	// 下载
	public static final short DOWNLOAD_SIGN = 3;

	public static final short APK_RES = 4;

	public static final short APK_PROESS = 5;

	public static final short SOCKET_CONNECT = 6;

	public static final short USER_VERIFY = 7;

	// 工作列表界面获得工作列表
	public static final short WORK_LIST = 8;

	// 定时器任务
	public static final short TIMER_TASK = 9;

	// 收到师傅接单
	public static final short RECEIVE_ORDER = 10;

	// 师傅更新地址经纬度
	public static final short USER_POR_UPDATE = 11;

	// 支付宝事前担保
	public static final short ANTECEDENT_ALI_PAY = 12;

	/**
	 * Static and shared by every caller: the activity that handleMessage dispatches to, replaced
	 * on each qualifying getInstance call.
	 */
	private static BaseActivity mBaseActivity;

	/**
	 * The only handler instance, created lazily by the first getInstance call.
	 */
	private static ServerHandler mHandler = null;

	private ServerHandler(BaseActivity baseActivity) {

		mBaseActivity = baseActivity;
	}

	/**
	 * Synchronized, so concurrent first calls cannot create two handlers. After creation a
	 * WorkerAgreementActivity never becomes the target, so messages keep going to the screen that
	 * was registered before it.
	 */
	public synchronized static ServerHandler getInstance(BaseActivity activity) {

		if (null == mHandler) {
			mHandler = new ServerHandler(activity);
		} else if (!(activity instanceof WorkerAgreementActivity)) {
				mBaseActivity = activity;
		}

		return mHandler;
	}

	/**
	 * Dispatch depends on both the code and the target's type. For example, APK_RES reaches
	 * updateResult only on MainActivity, SettingActivity or WelcomeActivity, and is ignored while
	 * any other screen is registered.
	 */
	public void handleMessage(Message msg) {

		switch (msg.what) {
		case UPDATE_MESSAGE_KEY:
			// getSign is declared on BaseActivity, so no cast is needed here, but it still runs
			// only for the welcome screen.
			if (mBaseActivity instanceof WelcomeActivity) {
				mBaseActivity.getSign();
			}
			break;
		case FLASH_WAIT_THREAD:
			if (mBaseActivity instanceof WelcomeActivity) {
				((WelcomeActivity) mBaseActivity).goActivity();
			}
			break;
		case DOWNLOAD_SIGN:

			if (mBaseActivity instanceof WelcomeActivity) {
				((WelcomeActivity) mBaseActivity).toChange();
			}

			break;
		case APK_RES:
			if (mBaseActivity instanceof MainActivity) {
				((MainActivity) mBaseActivity).updateResult();
			} else if (mBaseActivity instanceof SettingActivity) {
				((SettingActivity) mBaseActivity).updateResult();
			} else if (mBaseActivity instanceof WelcomeActivity) {
				((WelcomeActivity) mBaseActivity).updateResult();
			}

			break;
		case APK_PROESS:
			if (mBaseActivity instanceof MainActivity) {
				((MainActivity) mBaseActivity).updateProess();
			} else if (mBaseActivity instanceof SettingActivity) {
				((SettingActivity) mBaseActivity).updateProess();
			} else if (mBaseActivity instanceof WelcomeActivity) {
				((WelcomeActivity) mBaseActivity).updateProess();
			}
			break;
		// These codes are recognized but perform no action; a message carrying one of them is
		// consumed silently.
		case SOCKET_CONNECT:
			break;
		case TIMER_TASK:
			break;
		case USER_POR_UPDATE:
			break;
		// The payment result reaches only the examining screen, which then uploads its results.
		case ANTECEDENT_ALI_PAY:
			if (mBaseActivity instanceof ExaminingActivity) {
				((ExaminingActivity) mBaseActivity).upLoadRes();
			}
			break;
		case RECEIVE_ORDER:
			break;
		default:
			break;
		}
	}

}
