/*
 * Shows the app's version and opens the user agreement or the privacy policy. onCreate inflates
 * the layout and sets the title, then initData fills in the version text and initView wires up the
 * back arrow and the two links. Both links start WorkerAgreementActivity with the same "weburl"
 * extra of "1". The only thing that picks which document is shown is the static
 * WorkerAgreementActivity.ispri flag, which each link writes just before startActivity.
 */
package com.obmerel.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.utils.Utils;

/**
 * 关于页面：显示版本号，入口到用户协议和隐私政策
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mBack;
	private TextView mVersion;
	private TextView mabout_priv;
	private TextView about;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_about);
		setCusTitle("关于小钉修修");
		// 初始化组件及一些变量
		initData();
		initView();

	}

	private void initData() {
		// The text is the app name, then the version name, then the version code in brackets; for
		// example, version "1.2" with code 5 gives "小钉修修1.2(5)".
		mVersion = (TextView) findViewById(R.id.activity_about_version);
		mVersion.setText("小钉修修" + Utils.getVersion() + "("
				+ Utils.getVersionCode() + ")");
	}

	private void initView() {

		mBack = (ImageView) findViewById(R.id.base_title_back);
		mBack.setOnClickListener(this);
		about = (TextView) findViewById(R.id.activity_about_userpro);
		about.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// ispri is static, so it must be set before startActivity for the new screen to
				// read the right value; false means the user agreement.
				WorkerAgreementActivity.ispri=false;
				Intent intent = new Intent(AboutActivity.this,
						WorkerAgreementActivity.class);
				intent.putExtra("weburl", "1");
				startActivity(intent);
			
			}
		});
		mabout_priv = (TextView) findViewById(R.id.activity_about_userpro_priv);
		mabout_priv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// true means the privacy policy; the intent itself is identical to the agreement
				// link's.
				WorkerAgreementActivity.ispri=true;
				Intent intent = new Intent(AboutActivity.this,
						WorkerAgreementActivity.class);
				intent.putExtra("weburl", "1");
				startActivity(intent);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// The back key is consumed here by returning true, so the default back handling never
		// runs. All other keys go to the superclass.
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			break;

		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;
		default:
			break;
		}
	}

}
