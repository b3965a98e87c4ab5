/*
 * Fills the pager's content frame with a grid of five labelled entries and turns taps into
 * activity launches through the static MainActivity.mactivity. initData must run before onResume,
 * because onResume uses the adapter that initData creates. Some targets receive their input
 * through static fields set just before the launch, and one entry is gated by a value in shared
 * preferences. Helper methods check for an installed package and build two download prompts that
 * share one dialog field and one click-listener field.
 */
package com.obmerel.worker.base.impl;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.activity.NewActActivity;
import com.obmerel.worker.activity.OnlineExaminationActivity;
import com.obmerel.worker.activity.PlatformRuleActivity;
import com.obmerel.worker.activity.SettingActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.BasePager;
import com.obmerel.worker.base.MenuDetailBasePager;
import com.obmerel.worker.base.adapter.FindAdapter;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.cusview.HavePayDialog;
import com.obmerel.worker.start.ProfilesActivity;
import com.obmerel.worker.start.WelcomeActivity;
import com.obmerel.worker.utils.Utils;

import java.util.ArrayList;
import java.util.List;

// 发现的数据

public class Find extends BasePager {

	private ArrayList<MenuDetailBasePager> menuPagers; // 菜单详情页的集合
	private String NEWSCENTER_JSON = "newscenter_json";
	/**
	 * Grid labels; their index order must match the cases in the item click switch below.
	 */
	private String[] iconName = { "组队\n管理", "活动\n通知", "工种\n认证\n图片",
			"平台规则", "设置" };
	private FindAdapter findAdapter;
	private GridView view;
	private CustomDialog mCustomDialog2;
	private HavePayDialog selectWorkerDialog;
	private View.OnClickListener mDialoglistner2;

	public Find(BaseActivity context) {
		super(context);
	}

	@Override
	public void initData() {

		// When Utils.upvideo is 1, the third label is replaced by one with an extra line, still
		// leaving five entries.
		if (Utils.upvideo == 1) {
			iconName = new String[] { "组队\n管理", "活动\n通知", "工种\n认证\n图片\n视频", "平台规则",
					"设置" };
		}

		view = (GridView) View.inflate(mContext, R.layout.find_gridview, null);
		GridView gridview = (GridView) view.findViewById(R.id.gridview);

		findAdapter = new FindAdapter(mContext, iconName);
		gridview.setAdapter(findAdapter);

		// Clears the frame first so a repeated initData does not stack grids.
		fl_basepager_content.removeAllViews();
		// 把子类的布局对象，加载到BAsePager的帧布局中
		fl_basepager_content.addView(view);
		view.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View v, int position,
					long arg3) {
				Intent intent;
				switch (position) {
				// Position 0 opens PlatformRuleActivity with pageType 2; the static pageType is set before
				// launch so the activity sees it.
				case 0:

					PlatformRuleActivity.pageType = 2;
					intent = new Intent(MainActivity.mactivity,
							PlatformRuleActivity.class);
					MainActivity.mactivity.startActivity(intent);
					break;
				// Hides the tapped cell's red dot, saves the newest activity id under WACTIVITYID
				// when one is known, then opens the list for result with request code 1.
				case 1:
					ImageView mRedPoint = (ImageView) v
							.findViewById(R.id.find_item_cricle);
					mRedPoint.setVisibility(View.GONE);

					if (FindAdapter.latestActId.length() > 0)
						Utils.putShareStringConfig(
								FinalNameString.WACTIVITYID,
								FindAdapter.latestActId);
					intent = new Intent(MainActivity.mactivity, NewActActivity.class);
					MainActivity.mactivity.startActivityForResult(intent, 1);
					break;
				// The stored CHECK_RES text must be numeric, since Integer.valueOf throws
				// otherwise; any value other than 1 shows a toast and opens nothing.
				case 2:
					// 工种认证图片
					int checkRes = Integer.valueOf(Utils
							.getShareString(FinalNameString.CHECK_RES));
					if (checkRes != 1) {
						Utils.showToast("请先进行身份认证");
						break;
					}
					intent = new Intent(MainActivity.mactivity, ProfilesActivity.class);
					intent.putExtra(FinalNameString.DOWN_MESSAGE, true);
					// The static flag is set together with the DOWN_MESSAGE extra so
					// ProfilesActivity sees both when it starts.
					ProfilesActivity.flag = 1;
					MainActivity.mactivity.startActivity(intent);
					break;
				case 3:

					intent = new Intent(MainActivity.mactivity,
							OnlineExaminationActivity.class);
					MainActivity.mactivity.startActivity(intent);

					break;
				case 4:
					intent = new Intent(MainActivity.mactivity,
							SettingActivity.class);
					MainActivity.mactivity.startActivityForResult(intent, 1);
					break;
				default:
					break;
				}
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forces the grid to rebind each time the pager resumes.
		findAdapter.notifyDataSetChanged();
	}

	/**
	 * 切换菜单详情页
	 * 
	 * @param position
	 */
	public void switchPager(int position) {
		System.out.println("1323");
		// menuPagers must be assigned and hold this position, or this throws before the frame is
		// cleared.
		MenuDetailBasePager menuDetailBasePager = menuPagers.get(position);
		fl_basepager_content.removeAllViews();
		System.out.println(menuDetailBasePager.rootView);
		System.out.println("---------------------");
		System.out.println(menuDetailBasePager);
	}

	/**
	 * 检查包信息
	 */
	public boolean checkPackInfo(String packName) {
		boolean res = false;
		PackageManager pManager = mContext.getPackageManager();
		List<PackageInfo> pkgList = pManager.getInstalledPackages(0);
		// Scans the installed list, fetched with flags 0, and stops at the first name that matches
		// ignoring case; returns false when none does.
		for (int i = 0; i < pkgList.size(); i++) {
			PackageInfo pI = pkgList.get(i);
			if (pI.packageName.equalsIgnoreCase(packName)) {
				res = true;
				break;
			}
		}
		return res;
	}

	private void showDownloadUserApkByH5() {
		// Replaces the shared dialog field; the listener dismisses through that field, so it acts
		// on whichever dialog was built last.
		mCustomDialog2 = new CustomDialog(mContext);
		mCustomDialog2.tag = CustomDialog.DlgTag.TagCustomUpdateDlg;
		mDialoglistner2 = new View.OnClickListener() {
			public void onClick(View view) {
				// One listener serves both buttons and tells them apart by view id.
				switch (view.getId()) {
				case R.id.custom_dialog_cancel:
					mCustomDialog2.mBuilder.dismiss();
					break;
				case R.id.custom_dialog_ensure:
					mCustomDialog2.mBuilder.dismiss();
					// Ensure dismisses the prompt, then opens a fixed web page in the browser
					// through a VIEW intent.
					Intent intent = new Intent();
					/* 指定intent的动作：启动浏览器 */
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse("https://www.service-app.example");
					intent.setData(content_url);
					mContext.startActivity(intent);

					break;
				default:
					break;
				}

			}
		};
		mCustomDialog2.setDownUserApkH5(
				"请在官网下载【示例服务APP】发布招工", mDialoglistner2,
				mDialoglistner2);
	}

	private void showDownloadUserApk() {
		mCustomDialog2 = new CustomDialog(mContext);
		mCustomDialog2.tag = CustomDialog.DlgTag.TagCustomUpdateDlg;
		mDialoglistner2 = new View.OnClickListener() {
			public void onClick(View view) {
				switch (view.getId()) {
				case R.id.custom_dialog_cancel:
					mCustomDialog2.mBuilder.dismiss();
					break;
				case R.id.custom_dialog_ensure:
					mCustomDialog2.mBuilder.dismiss();
					// The progress dialog on the main activity is created lazily and reused, and
					// it is shown before the download starts.
					if (MainActivity.mactivity.mProgressDialog == null)
						MainActivity.mactivity.mProgressDialog = new CustomProgressDialog(
								MainActivity.mactivity);

					MainActivity.mactivity.mProgressDialog.show("下载新版本");

					// Without a URL from WelcomeActivity, no download is requested.
					if (WelcomeActivity.mUserApkUrl != null)
						MainActivity.mactivity.downLoadAPK(WelcomeActivity.mUserApkUrl);

					break;
				default:
					break;
				}

			}
		};
		mCustomDialog2.setDownUserApk(
				"请在【示例服务APP】中发布招工", mDialoglistner2,
				mDialoglistner2);
	}

}
