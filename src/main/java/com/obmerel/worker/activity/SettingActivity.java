/*
 * Shows a settings list whose rows check for an update, open the contact, feedback and about
 * screens, toggle a notification sound setting, or log out. Row labels live in menuItems, which
 * initData builds and MyAdapter renders. The click listener picks an action by row position, so
 * the order in initData must match the switch cases. An update runs in stages: compareVersion
 * opens a dialog, its confirm button in onClick starts downLoadAPK, and the download listener
 * posts messages to mHandler, keeping the APK path in mNewApkPath for updateResult to install.
 */
package com.obmerel.worker.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.FileProvider;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.socktest.ClientService;
import com.obmerel.worker.socktest.Protocol;
import com.obmerel.worker.utils.ServerHandler;
import com.obmerel.worker.utils.Utils;
import com.tencent.download.Downloader;
import com.tencent.download.core.DownloadResult;

import java.io.File;
import java.util.ArrayList;

public class SettingActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * 版本号
	 */
	private TextView mVersionsTxt;
	/**
	 * 检测更新按钮
	 */
	private View mVersions;
	private CustomDialog mCustomDialog;
	private CustomProgressDialog mDialog;
	/**
	 * Holds the downloaded APK's path on success and null on failure or cancel; updateResult
	 * treats an empty value as a failed download.
	 */
	private String mNewApkPath;

	private Handler timehandler3;
	private Runnable run3;
	private ListView lvSett;
	/**
	 * Six labels whose indexes are the positions handled by the item click switch; index 4 is
	 * rewritten when the sound setting is toggled.
	 */
	private ArrayList<String> menuItems;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setting);
		initData();
		lvSett = (ListView) findViewById(R.id.lv_sett);
		lvSett.setAdapter(new MyAdapter());
		lvSett.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			private View.OnClickListener mDialoglistner1;
			private CustomDialog mCustomDialog1;
			private View.OnClickListener mDialoglistner;
			private CustomDialog mCustomDialog;

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				switch (position) {
				case 0:
					compareVersion();
					break;
				case 1:
					startActivity(new Intent(SettingActivity.this, ContactUsActivity.class));
					break;
				case 2:
					startActivity(new Intent(SettingActivity.this, FeedbackActivity.class));
					break;
				case 3:
					startActivity(new Intent(SettingActivity.this, AboutActivity.class));
					break;
				case 4:
					// A stored value of "1" means muted; the preference,
					// ClientService.othermsgnosy and the row label are flipped together so they
					// stay in step.
					if (Utils.getShareString(FinalNameString.OTHERMSGNoSY).equals("1")) {
						Utils.putShareString(FinalNameString.OTHERMSGNoSY, "0");
						ClientService.othermsgnosy = 0;
						menuItems.set(4, "非同类订单消息声音(已开启)");
					} else {
						Utils.putShareString(FinalNameString.OTHERMSGNoSY, "1");
						menuItems.set(4, "非同类订单消息声音(已静音)");
						ClientService.othermsgnosy = 1;
					}
					((BaseAdapter) lvSett.getAdapter()).notifyDataSetInvalidated();
					break;
				case 5:// 退出
					mCustomDialog1 = new CustomDialog(SettingActivity.this);
					mDialoglistner1 = new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.custom_dialog_cancel:
								mCustomDialog1.mBuilder.dismiss();
								break;
							case R.id.custom_dialog_ensure:
								mCustomDialog1.mBuilder.dismiss();
								// The exit request is sent only when connected and a service is
								// bound; the local logout below runs either way.
								if (ClientService.connected) {
									if (mIService != null) {
										mIService.requestData(Protocol.UserExit, null);
									}
								}

								timehandler3 = new Handler();
								// Runs 500 ms after the exit request is issued, then sets result
								// code 2, clears stored preferences and ends the process with
								// System.exit.
								timehandler3.postDelayed(run3 = new Runnable() {

									@Override
									public void run() {

										Intent intent = new Intent();

										setResult(2, intent);

										/* 销毁 */
										Utils.clearSpData();
										Utils.showToast("退出登录成功");
										mApplication.exit();
										System.exit(0);
									}
								}, 500);
								break;
							default:
								break;
							}
						}
					};
					mCustomDialog1.setContent("确定退出登录吗?", mDialoglistner1, mDialoglistner1);
					break;
				default:
					break;
				}
			}
		});
	}

	private void initData() {
		menuItems = new ArrayList<String>();
		menuItems.add("检查更新");
		menuItems.add("联系我们");
		menuItems.add("问题和意见反馈");
		menuItems.add("关于");
		if (Utils.getShareString(FinalNameString.OTHERMSGNoSY).equals("1")) {
			// With four items already present, inserting at index 4 appends, so the sound toggle
			// lands at the position case 4 handles.
			menuItems.add(4, "非同类订单消息声音(已静音)");
		} else {
			menuItems.add(4, "非同类订单消息声音(已开启)");
		}
		menuItems.add("退出登录(不再接收短信通知)");
	}

	/**
	 * 返回主页
	 * 
	 * @param view
	 */
	public void home(View view) {
		finish();
	}

	public void compareVersion() {
		// Any difference between the server version string and the installed one offers an update,
		// not only a newer one; with no cached update message it reports being current.
		if (Utils.mUpdateMessage != null && !Utils.mUpdateMessage.getmVersion().equals(Utils.getVersion())) {
			showVersionMessage();
		} else {
			Utils.showToast("当前已是最新版本");
		}
	}

	/**
	 * 展示版本更新弹窗
	 */
	private void showVersionMessage() {
		mCustomDialog = new CustomDialog(this);
		// The tag lets onClick, passed as both button listeners, recognise this as the update
		// dialog.
		mCustomDialog.tag = CustomDialog.DlgTag.TagCustomUpdateDlg;
		mCustomDialog.setUpdate(Utils.mUpdateMessage.getmVersion(), Utils.mUpdateMessage.getmMessage(), this, this);
	}

	/**
	 * 从网络下载APK,并通过Handler通知下载进度和结果
	 * 
	 * @param url
	 *            APK的URL
	 */
	private void downLoadAPK(String url) {
		mDownloader.download(url, new Downloader.DownloadListener() {
			@Override
			public void onDownloadSucceed(String key, DownloadResult result) {
				mNewApkPath = result.getPath();
				mHandler.sendEmptyMessage(ServerHandler.APK_RES);
			}

			@Override
			public void onDownloadProgress(String key, long downloaded, float fraction) {
				// A progress message is posted only for whole percentages divisible by 5; for
				// example, fraction 0.4537 gives 45 and is sent, while 0.47 gives 47 and is
				// skipped.
				if ((int) (fraction * 100) % 5 == 0) {
					mDialog.mProgress = (int) (fraction * 100);
					mHandler.sendEmptyMessage(ServerHandler.APK_PROESS);
				}
			}

			@Override
			public void onDownloadFailed(String key, DownloadResult result) {
				mNewApkPath = null;
				mHandler.sendEmptyMessage(ServerHandler.APK_RES);
			}

			@Override
			public void onDownloadCanceled(String key) {
				// Cancel clears the path but posts no message to mHandler.
				mNewApkPath = null;
			}
		});
	}

	public void updateProess() {
		mDialog.setProgress();
	}

	public void updateResult() {
		// mDialog is null only if no download was started from this activity.
		if (mDialog != null) {
			mDialog.dismiss();
		}
		if (Utils.isEmpty(mNewApkPath)) {
			Utils.showToast("下载失败");
		} else {
			Utils.showToast("下载成功，正在安装");
			checkNeedPermission(104, true, new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(Intent.ACTION_VIEW);
					Uri uridata = Uri.fromFile(new File(mNewApkPath));

					// From Android N, a file URI cannot be shared with another app, so the APK is
					// exposed through the FileProvider authority with read and write grants. Older
					// versions use the plain file URI.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
						uridata = FileProvider.getUriForFile(SettingActivity.this.getApplicationContext(), "com.obmerel.worker.fileprovider", new File(mNewApkPath));
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
						intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					}

					intent.setDataAndType(uridata, "application/vnd.android.package-archive");
					startActivity(intent);
				}
			});
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed here and passed to toSuicide instead of the default handling; other
		// keys fall through to the superclass.
		case KeyEvent.KEYCODE_BACK:
			/*
			 * 返回键点击事件
			 */
			toSuicide();
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.custom_dialog_cancel:
			/*
			 * 取消操作
			 */
			mCustomDialog.mBuilder.dismiss();
			break;
		case R.id.custom_dialog_ensure:
			/*
			 * 确认操作
			 */
			mCustomDialog.mBuilder.dismiss();
			// Only the update dialog starts a download; the progress dialog is created once and
			// reused for later downloads.
			if (mCustomDialog.tag == CustomDialog.DlgTag.TagCustomUpdateDlg) {
				if (mDialog == null) {
					mDialog = new CustomProgressDialog(this);
				}
				mDialog.show("下载新版本");
				downLoadAPK(Utils.mUpdateMessage.getmApkUrl());
			}
			break;
		default:
			break;
		}
	}

	class MyAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return menuItems.size();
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
			// Each call inflates a fresh row without reusing convertView.
			View view = View.inflate(getApplicationContext(), R.layout.set_item, null);

			TextView tv = (TextView) view.findViewById(R.id.menucoss);
			View vvv = (View) view.findViewById(R.id.vvv);
			tv.setText(menuItems.get(position));
			// The separator view is hidden on the last row only.
			if (position == menuItems.size() - 1) {
				vvv.setVisibility(View.INVISIBLE);
			}

			return view;
		}

	}

}
