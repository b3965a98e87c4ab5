/*
 * Builds a QR code for a fixed page address with the worker id appended, saves it as a JPEG in app
 * storage, shows it, and lets the user copy it to the photo album. initData reads the screen size.
 * initView loads the logo, picks a file path, and starts a background thread that writes the
 * image. Only when that write reports success does it decode the file on the UI thread and show
 * it. The save button uses "ImageView has a drawable" as its sign that the file is complete.
 */
package com.obmerel.worker.activity;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.utils.QRCodeUtil;
import com.obmerel.worker.utils.Utils;

import java.io.File;

public class BuildQRCodeActivity extends BaseActivity implements
		View.OnClickListener {
	private static final String URL = "http://m.repairhub.example/workerh5.php?";
	private ImageView mBuildQRCode;
	private ImageView mBack;
	private int QR_HEIGHT;
	private int QR_WIDTH;
	private Bitmap logoBm;
	private String filePath;
	private Button saveButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_build_qrcode);
		initData();
		initView();
	}

	/**
	 * 初始二维码样式
	 * 
	 */
	private void initData() {
		// 获取屏幕宽和高
		WindowManager wManager = (WindowManager) getApplicationContext()
				.getSystemService(Context.WINDOW_SERVICE);
		// These are whole-screen values; the QR is later requested at full width and half height.
		QR_HEIGHT = wManager.getDefaultDisplay().getHeight();
		QR_WIDTH = wManager.getDefaultDisplay().getWidth();
		setCusTitle("我的二维码");
	}

	private void initView() {
		mBuildQRCode = (ImageView) findViewById(R.id.qrcode_imageview);
		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		saveButton = (Button) findViewById(R.id.qrcode_save_picture);
		saveButton.setOnClickListener(this);
		// LOGO图标
		logoBm = BitmapFactory.decodeResource(getResources(), R.drawable.logo);
		// The millisecond timestamp gives each visit a new file, such as "qr_<millis>.jpg", inside
		// the directory chosen by getFileRoot.
		filePath = getFileRoot(this) + File.separator + "qr_"
				+ System.currentTimeMillis() + ".jpg";
		// The thread reads logoBm and filePath, so both must be set before it starts. Generation
		// runs off the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				boolean success = QRCodeUtil.createQRImage(URL
						+ Utils.getShareString(FinalNameString.USER_ID_KEY),
						QR_WIDTH, QR_HEIGHT / 2, logoBm, filePath);
				if (success) {
					// Views may only be changed on the UI thread, so the bitmap is decoded and set
					// there.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Bitmap mBitmap = BitmapFactory.decodeFile(filePath);
							mBuildQRCode.setImageBitmap(mBitmap);
						}
					});
				}
			}
		}).start();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Back is consumed by returning true; other keys go to the superclass.
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	private File external;

	/**
	 * The app's external files directory is used only when storage is mounted and the directory is
	 * not null; otherwise the internal files directory is used. The field external keeps the last
	 * external result.
	 */
	private String getFileRoot(Context context) {
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			external = context.getExternalFilesDir(null);
			if (external != null) {
				return external.getAbsolutePath();
			}
		}
		return context.getFilesDir().getAbsolutePath();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.qrcode_save_picture:
			// 二维码图片写完并显示后才可保存
			if (mBuildQRCode.getDrawable() == null) {
				Utils.showToast("二维码正在生成，请稍后再试");
				break;
			}
			// 去保存二维码
			Utils.SavePictureToPhoto(filePath, this);
			Utils.showToast("二维码成功保存到相册");
			break;
		case R.id.base_title_back:
			toSuicide();
			break;
		default:
			break;
		}
	}

}
