/*
 * Shows a worker's price table as an expandable list grouped by work type, and lets the user add,
 * edit and delete price items and then upload the table or push it to the team. The table lives in
 * a static PriceDataBean, so the static upload and team-sync methods and the activity instance all
 * work on the same data. onCreate builds the views and adapter, then downloads the server copy
 * into that bean and refreshes the list. Edits only change local data and set mHasChanges;
 * submitting uploads the table, and a success message through the static handler clears the flag
 * and closes the screen.
 */
package com.obmerel.worker.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.adapter.PricAdapter;
import com.obmerel.worker.bean.PriceDataBean;
import com.obmerel.worker.bean.PriceItem;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;
import com.obmerel.worker.view.CreatePricDialog;
import com.obmerel.worker.view.RevisedPricItemDialog;

import java.util.LinkedList;
import java.util.regex.Pattern;

public class PriceActivity extends BaseActivity implements View.OnClickListener, ExpandableListView.OnChildClickListener, ExpandableListView.OnGroupClickListener {
	private ExpandableListView mParentList;
	/**
	 * Static, so it is shared by every instance and reachable from the static network methods
	 * below.
	 */
	private static PriceDataBean mPriceData;
	private CustomProgressDialog mDialog;
	private ImageView mBack;
	private PricAdapter mAdapter;
	private RevisedPricItemDialog mRevisedPricItemDialog;
	private CreatePricDialog mPricDialog;
	private TextView mSubmit;
	private TextView mSendTeam;

	/**
	 * Set in onChildClick and read later when the edit, delete or dialog-confirm buttons arrive in
	 * onClick.
	 */
	private int mCurrentGroup;
	private int mCurrentChild;
	private static Handler handler;
	private CustomDialog mCustomDialog;
	private View.OnClickListener mDialoglistner;
	private CustomDialog mCustomDialog6;
	private View.OnClickListener mDialoglistner6;

	/**
	 * Chooses, on confirm, whether the dialog's item is inserted at the head of the group or
	 * replaces the one at mCurrentChild.
	 */
	private boolean isCreate;

	/**
	 * Static, so the pricing reminder is considered at most once while the class stays loaded,
	 * across activity instances.
	 */
	private static boolean mHasShowdlg = false;

	/**
	 * Set by every confirmed add, edit or delete; it allows submit and blocks team sync until an
	 * upload succeeds.
	 */
	private boolean mHasChanges = false;

	/**
	 * Creates the shared bean on first use; the static methods read mPriceData directly, so they
	 * depend on this having run first, which onCreate does.
	 */
	public static PriceDataBean getmPriceData() {
		if (mPriceData == null) {
			mPriceData = new PriceDataBean(true);
		}
		return mPriceData;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pric);

		getmPriceData();

		initView();
		initParentList();

		// The handler is static so the static savePriceData callback can reach the live activity;
		// message 10 clears the change flag and closes it after a successful upload.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 10) {
					mHasChanges = false;
					toSuicide();
				}
			}
		};

		downPriceData();
		// The reminder is only considered when showCheckState2DlgError returns false and the table
		// is not yet fully priced.
		if (!showCheckState2DlgError(this)) {
			if (!getmPriceData().verifyPriceHadSet()) {
				if (!mHasShowdlg) {
					mHasShowdlg = true;
					long count = Utils.getShareLong(FinalNameString.USER_UPTIPCOUNT_KEY);
					// The dialog shows only when the stored count is a multiple of 5, e.g. 0, 5 or
					// 10; this screen never changes the count.
					if (count % 5 == 0) {
						mCustomDialog = new CustomDialog(this);
						mDialoglistner = new View.OnClickListener() {

							@Override
							public void onClick(View view) {
								switch (view.getId()) {
									case R.id.custom_dialog_cancel:
										mCustomDialog.mBuilder.dismiss();
										break;
									case R.id.custom_dialog_ensure:
										mCustomDialog.mBuilder.dismiss();
										break;
								}
							}
						};
						mCustomDialog.setContentOk("请合理正确报价", mDialoglistner, mDialoglistner);
					}
				}
			}
		}
	}

	private void initView() {
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		setCusTitle("价目表");
		mSubmit = (TextView) findViewById(R.id.activity_pric_submit);
		mSubmit.setOnClickListener(this);
		mSendTeam = (TextView) findViewById(R.id.activity_pric_sendteam);
		mSendTeam.setOnClickListener(this);
	}

	private void initParentList() {
		mParentList = (ExpandableListView) findViewById(R.id.activity_pric_class);
		// The adapter is built on the bean's own lists, so later edits to those lists show up
		// after notifyDataSetInvalidated.
		mAdapter = new PricAdapter(this, mPriceData.getmWorkLists(), mPriceData.getmPriceItemListList());
		mParentList.setGroupIndicator(null);
		mParentList.setAdapter(mAdapter);
		// 一级类目全部展开
		int groupCount = mParentList.getCount();
		for (int i = 0; i < groupCount; i++) {
			mParentList.expandGroup(i);
		}
		mParentList.setOnGroupClickListener(this);
		mParentList.setOnChildClickListener(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				toSuicide();
				break;
			default:
				return super.onKeyDown(keyCode, event);
		}
		// Back is consumed, so it is routed through toSuicide like the title back button; other
		// keys go to the platform.
		return true;
	}

	public boolean checkCanChange(PriceItem aitem) {
		return true;
	}

	@Override
	public void onClick(View v) {
		PriceItem item;
		switch (v.getId()) {
			case R.id.base_title_back:
				toSuicide();
				break;
			case R.id.activity_pric_submit:
				if (mHasChanges) {
					// The flag is cleared only when the upload succeeds (message 10), so a failed
					// upload can be submitted again.
					// The change time is stored in whole seconds, e.g. 1700000000123 ms becomes
					// "1700000000".
					Utils.putShareString(FinalNameString.pricedata_changetime, "" + System.currentTimeMillis() / 1000);
					savePriceData(false);
				} else {
					Utils.showToast("价目表没有变化，不能提交");
				}

				break;

			case R.id.activity_pric_sendteam:
				if (mHasChanges) {
					Utils.showToast("请先提交后再同步");
				} else {
					mCustomDialog6 = new CustomDialog(this);
					mDialoglistner6 = new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							mCustomDialog6.mBuilder.dismiss();
							switch (view.getId()) {
								case R.id.custom_dialog_cancel:
									break;
								case R.id.custom_dialog_ensure:
									SendPriceDataToTeam();
									break;
							}
						}
					};
					mCustomDialog6.setContent("同步价目表给团队所有成员吗？", mDialoglistner6, mDialoglistner6);
				}
				break;
			// These two ids belong to the create/edit dialog, which was built with this activity
			// as its click listener.
			case R.id.dialog_cancel:
				mPricDialog.dismiss();
				break;
			case R.id.dialog_ensure:
				if (mPricDialog.checkData()) {
					item = mPricDialog.saveData();
					// The whole name must be digits to match, so "123" is rejected while "A12"
					// passes.
					Pattern pattern = Pattern.compile("[0-9]*");
					if (pattern.matcher(item.getmWorkItemName()).matches()) {
						Utils.showToast("名称不能是纯数字");
						return;
					}
					if (isCreate) {
						// Duplicate names are only checked when adding; an edit may keep its own
						// name.
						if (PriceItem.checkRepeatPriceItemName(mPriceData.getmPriceItemListList().get(mCurrentGroup), item.getmWorkItemName())) {
							Utils.showToast("添加失败，发现重复单价条目");
							return;
						}
					}
					if (item.getmWorkUnits().contains("元")) {
						Utils.showToast("添加失败，单位中不能含有“元”");
						return;
					}

					if (item.getmPric() == 0) {
						Utils.showToast("价格不能为0");
						return;
					}
					// The size limit is checked on the bean's temporary JSON before the new item
					// is put in place.
					if (mPriceData.makeTempPriceJsonStr().length() > 9800) {
						Utils.showToast("添加失败，价目表条目太多");
						return;
					}

					mPricDialog.dismiss();
					mHasChanges = true;
					if (isCreate) {
						item.isNewAdd = true;
						// New items go to the head of the group's list and are flagged as newly
						// added.
						mPriceData.getmPriceItemListList().get(mCurrentGroup).addFirst(item);
					} else {
						mPriceData.getmPriceItemListList().get(mCurrentGroup).set(mCurrentChild, item);
					}
					ILog.d("priceitem", item.toShow());
					mAdapter.notifyDataSetInvalidated();
				} else {
					Utils.showToast("请完善价格信息");
				}
				break;
			case R.id.activity_pric_rev:
				mRevisedPricItemDialog.dismiss();
				// Uses the group and child saved when the item was tapped.
				item = mPriceData.getmPriceItemListList().get(mCurrentGroup).get(mCurrentChild);
				if (mPricDialog == null) {
					mPricDialog = new CreatePricDialog(this, this);
				}
				isCreate = false;
				mPricDialog.revisedShow(mPriceData.getmWorkLists().get(mCurrentGroup), item);
				break;
			case R.id.activity_pric_delete:
				mRevisedPricItemDialog.dismiss();
				item = mPriceData.getmPriceItemListList().get(mCurrentGroup).get(mCurrentChild);
				mHasChanges = true;
				ILog.e("" + mCurrentChild, "" + mCurrentChild);
				// mCurrentChild is an int, so this is the remove-by-index overload of LinkedList.
				mPriceData.getmPriceItemListList().get(mCurrentGroup).remove(mCurrentChild);
				mAdapter.notifyDataSetInvalidated();
				break;
			case R.id.activity_pric_cancel:
				mRevisedPricItemDialog.dismiss();
				break;
		}
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		// 根据 childPosition 来获取数据
		ILog.e("childPosition", "" + mPriceData.getmPriceItemListList().get(groupPosition).size());
		// The last child of each group acts as the add entry: in a group of 4 entries, tapping
		// child 3 opens the create dialog, while children 0 to 2 open the edit/delete menu.
		if (mPriceData.getmPriceItemListList().get(groupPosition).size() - 1 == childPosition) {
			// 新增列表项
			if (mPricDialog == null) {
				mPricDialog = new CreatePricDialog(this, this);
			}
			mCurrentGroup = groupPosition;
			mPricDialog.createShow(mPriceData.getmWorkLists().get(groupPosition));
			isCreate = true;
		} else {
			if (mRevisedPricItemDialog == null) {
				mRevisedPricItemDialog = new RevisedPricItemDialog(this, this);
			}
			mRevisedPricItemDialog.show();
			mCurrentGroup = groupPosition;
			mCurrentChild = childPosition;
		}
		// Returning true marks the click handled, so the list does no default handling of it.
		return true;
	}

	/**
	 * Consuming group clicks stops the list from collapsing or expanding groups, so all groups
	 * stay expanded.
	 */
	@Override
	public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
		return true;
	}

	/**
	 * 获取价目表数据
	 */

	private void downPriceData() {
		if (mDialog == null) {
			mDialog = new CustomProgressDialog(this);
		}

		mDialog.show("正在更新");

		HttpResParams params = new HttpResParams();
		params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));

		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		mHttpUtil.post(ConstantUtils.getWorkQueryPriceData(), params, new StringHttpResListener() {
			@Override
			public void onStart() {
				// The progress text is only re-shown while the activity holds window focus.
				if (hasWindowFocus()) {
					mDialog.show("正在加载");
				}
			}

			@Override
			public void onFinish() {
				mDialog.dismiss();
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				mDialog.dismiss();
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				mDialog.dismiss();
				ILog.d("onSuccess", content);
				// A reply whose leading slice contains "error" is treated as a failed download and
				// leaves local data unchanged.
				if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
					// 拉取失败。
					Utils.showToast("下载失败");
				} else {
					// Fills the shared bean from the reply, then redraws the list from it.
					mPriceData.parsePriceNetData(content);
					mAdapter.notifyDataSetInvalidated();
				}
			}
		});
	}

	/**
	 * The JSON is built only to require a non-empty table; the request itself carries just the
	 * user id and token.
	 */
	public static void SendPriceDataToTeam() {
		String pricejsonstr = mPriceData.getPriceJsonStr();
		if (pricejsonstr.length() >= 1) {
			HttpResParams params = new HttpResParams();
			params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
			mHttpUtil.post(ConstantUtils.getWorkSendTeamPriceData(), params, new StringHttpResListener() {
				@Override
				public void onStart() {
				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {

					Utils.showToast("网络异常，请稍后再试");
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					ILog.d("onSuccess", content);
					// An "ok" reply shows one slice of the response and any other reply shows a
					// different slice, both as long toasts.
					if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
						Utils.showLongToast(Utils.getsafesubstr(content, 2, 20));
					} else {
						Utils.showLongToast(Utils.getsafesubstr(content, 7, 50));
					}
				}
			});
		}
	}

	/**
	 * Uploads the current table; isadd adds an "isadd" flag, and this activity only calls it with
	 * false.
	 */
	public static void savePriceData(boolean isadd) {
		String pricejsonstr = mPriceData.getPriceJsonStr();
		if (pricejsonstr.length() >= 1) {
			HttpResParams params = new HttpResParams();
			params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
			ILog.d("pricejsonstr", pricejsonstr);
			params.put("pricetab", pricejsonstr);
			if (isadd) {
				params.put("isadd", "1");
			}
			mHttpUtil.post(ConstantUtils.getWorkUpPriceData(), params, new StringHttpResListener() {
				@Override
				public void onStart() {

				}

				@Override
				public void onFinish() {

				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					Utils.showToast("网络异常，请稍后再试");
				}

				@Override
				public void onSuccess(int statusCode, String content) {
					ILog.d("onSuccess", content);
					// Only a reply containing "ok" counts as success; anything else leaves
					// mHasChanges set so the user can submit again.
					if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
						Utils.showToast("价目表更新成功");
						Message message = new Message();
						message.what = 10;
						// The handler is null after onDestroy, so a reply that arrives late does
						// not touch the destroyed activity.
						if (handler != null) {
							handler.sendMessage(message);
						}
					} else {
						Utils.showLongToast("提交失败，" + Utils.getsafesubstr(content, 7, 20));
					}
				}
			});
		}
	}

	@Override
	protected void onDestroy() {
		// Clears the static reference so the handler tied to this instance is not kept or used
		// after destruction.
		handler = null;
		super.onDestroy();
	}
}
