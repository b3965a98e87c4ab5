/*
 * A small popup shown to the left of an anchor view, offering two order actions. Its texts come
 * from ActionItems added beforehand, and the order comes from setOrder. One shared click listener
 * dismisses the popup and, depending on the clicked view, starts ComplaintActivity or opens a
 * confirm dialog. The dialog is built lazily and reused, and its confirm button starts
 * CancelOrderActivity. Callers must add at least two actions, set the item listener and the order,
 * and pass an Activity context before showing.
 */
package com.obmerel.worker.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.CancelOrderActivity;
import com.obmerel.worker.activity.ComplaintActivity;
import com.obmerel.worker.bean.OrderBean;

import java.util.ArrayList;

/**
 * @ClassName: TitlePopup
 * @Description: 弹出的 PopupWindow
 */
public class TitlePopup extends PopupWindow {

	// 列表弹窗的间隔
	protected final int LIST_PADDING = 10;

	// 屏幕宽度
	private int mScreenWidth;

	// 屏幕高度
	private int mScreenHeight;

	// 弹窗子类项
	private ArrayList<ActionItem> mActionItems = new ArrayList<ActionItem>();

	/**
	 * Used for inflation, for starting activities and for the dialog; the dialog path casts it to
	 * Activity, so any other Context fails there.
	 */
	private Context mContext;

	// 上次显示窗口时的x，y坐标
	private Rect mRect = new Rect();

	// 锚点视图在屏幕上的坐标
	private final int[] mLocation = new int[2];

	// 判断是否需要添加或更新列表子类项
	private boolean mIsDirty;

	/**
	 * Stored but never read by this class.
	 */
	private int popupGravity = 0;

	// 道具列表的点击事件监听器
	private OnItemOnClickListener mItemOnClickListener;

	// 标题
	private TextView priase;

	// 内容
	private TextView comment;
	// 操作
	private View messageView;

	private Button cancleBtn;

	private Button sureBtn;

	private Dialog dialog;

	private OrderBean mOrderData;

	private Intent in;

	/**
	 * Default size is WRAP_CONTENT, so getWidth and getHeight return the negative constant and the
	 * offsets computed in show no longer match the real size.
	 */
	public TitlePopup(Context context) {
		// 设置默认的大小高度
		this(context, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 构造弹出框
	 * 
	 * @param context
	 * @param width
	 * @param height
	 */
	public TitlePopup(Context context, int width, int height) {

		// Both the popup layout and the dialog layout are inflated here, once, so the buttons are
		// already wired before any click.
		this.mContext = context;
		setFocusable(true);
		setTouchable(true);// 设置触摸
		setOutsideTouchable(true); // 设置点击事件
		setWidth(width);
		setHeight(height);
		// Outside touches and focus are enabled together with a background so that tapping
		// elsewhere closes the popup.
		setBackgroundDrawable(new BitmapDrawable());
		View view = LayoutInflater.from(mContext).inflate(
				R.layout.comment_popu, null);
		setContentView(view);
		ILog.e("", "3333==========" + view.getHeight() + "    "
				+ view.getWidth());
		
		priase = (TextView) view.findViewById(R.id.popu_praise); // 标题
		comment = (TextView) view.findViewById(R.id.popu_comment); // 内容
		messageView = LayoutInflater.from(mContext).inflate(
				R.layout.order_cancel_item_dialog, null);
		cancleBtn = (Button) messageView.findViewById(R.id.custom_dialog_cancel);
		sureBtn = (Button) messageView.findViewById(R.id.custom_dialog_ensure);
		cancleBtn.setOnClickListener(onclick);
		sureBtn.setOnClickListener(onclick);
		priase.setOnClickListener(onclick);
		comment.setOnClickListener(onclick);

	}

	/**
	 * A single listener serves the two popup texts and the two dialog buttons; it dismisses the
	 * popup first in every case.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			dismiss();
			switch (v.getId()) {
			case R.id.popu_comment:
				// Hard-wires item index 1 to this view, so fewer than two added actions, or no
				// listener set, throws here.
				mItemOnClickListener.onItemClick(mActionItems.get(1), 1);
				// The dialog is created on first use and kept, so later clicks show the same
				// instance with the same content view.
				if (dialog == null) {

					// 自定义Dialog
					dialog = new Dialog(mContext, R.style.loading_dialog);
					dialog.setContentView(messageView);
					Utils.onPrepareDialog((Activity) mContext, dialog, 0.85,
							0.3);

				}
				dialog.show();
				Utils.showToast("你点击了取消订单");

				break;
			case R.id.popu_praise:
				// Index 0 corresponds to the title text that show() fills in.
				mItemOnClickListener.onItemClick(mActionItems.get(0), 0);
				Utils.showToast("你点击了投诉订单");

				in = new Intent();
				in.setClass(mContext, ComplaintActivity.class);
				// Passes whatever setOrder last stored; if setOrder was never called, the extra is
				// null.
				in.putExtra(FinalNameString.USER_ORDER,
						mOrderData);

				mContext.startActivity(in);
				break;

			case R.id.custom_dialog_cancel:

				// Only reachable after the dialog exists, because these buttons live in the
				// dialog's content view.
				dialog.dismiss();
				break;

			case R.id.custom_dialog_ensure:
				dialog.dismiss();
				in = new Intent();
				in.setClass(mContext, CancelOrderActivity.class);
				in.putExtra(FinalNameString.USER_ORDER,
						mOrderData);

				mContext.startActivity(in);
				break;
			}
		}
	};

	/**
	 * 显示弹窗列表界面
	 */
	public void show(View c) {

		c.getLocationOnScreen(mLocation);
		mRect.set(mLocation[0], mLocation[1], mLocation[0] + c.getWidth(),
				mLocation[1] + c.getHeight());

		// Requires at least one action; an empty list throws before anything is shown.
		priase.setText(mActionItems.get(0).mTitle);

		ILog.e("", "333  " + getHeight());
		ILog.e("", "333  " + (c.getHeight()));
		ILog.e("", "333  " + getWidth());
		ILog.e("", "333  " + mLocation[1]);
		showAtLocation(c, Gravity.NO_GRAVITY, mLocation[0] - getWidth()
				- LIST_PADDING, mLocation[1] - (getHeight() - c.getHeight())/2);

	}

	/**
	 * 添加子项
	 */
	public void addAction(ActionItem action) {

		// Null actions are ignored, so positions shift only for real items.
		if (action != null) {
			mActionItems.add(action);
			mIsDirty = true;
		}
	}

	/**
	 * 清除子项
	 */
	public void cleanAction() {
		// The dirty flag changes only when something is actually removed.
		if (!mActionItems.isEmpty()) {
			mActionItems.clear();
			mIsDirty = true;
		}
	}

	/**
	 * 根据位置得到子项
	 */
	public ActionItem getAction(int position) {

		// Out-of-range positions return null instead of throwing.
		if (position < 0 || position >= mActionItems.size())
			return null;
		return mActionItems.get(position);

	}

	/**
	 * 设置监听事件
	 */
	public void setItemOnClickListener(
			OnItemOnClickListener onItemOnClickListener) {

		this.mItemOnClickListener = onItemOnClickListener;
	}

	/**
	 * @ClassName: OnItemOnClickListener
	 * @Description: 动作监听接口
	 */
	public interface OnItemOnClickListener {
		public void onItemClick(ActionItem item, int position);
	}

	public void setOrder(OrderBean orderBean) {

		mOrderData = orderBean;
	}

}
