/*
 * Shows a wallet screen. On create it wires the click handlers, then posts the stored user id and
 * token to the money endpoint, and fills the shared WalletBean and the views from the JSON reply.
 * The reply's balance and fetchflag decide whether the confirm view is enabled. A click on confirm
 * reads the balance back from WalletBean, so it depends on a load that succeeded. Confirm and the
 * chongzhidianjifee view start other screens for result, and any result that comes back ends this
 * screen through toSuicide, as the back view and the Back key do.
 */
package com.obmerel.worker.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.bean.WalletBean;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.start.ExaminingActivity;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class WalletUI extends BaseActivity implements View.OnClickListener{
	private TextView balances,fetchRule,confirm ,mFetchresult,chongzhidianjifee;
	private View fetchMingxi;		
	private boolean isLoadMore=false;
	private CustomProgressDialog mDialog;
	private boolean isRefresh;
	private WalletBean walletBean;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wallet_activity);
		initView();
		getMoneyMessage();	
	}

	/**
	 * 返回
	 * @param v
	 */
	public void back(View v){
		toSuicide();
	}

	private void initView() {
		balances= (TextView)findViewById(R.id.tv_wallet_number);
		confirm= (TextView)findViewById(R.id.confirm_text);
        fetchRule=(TextView)findViewById(R.id.fetch_rule);
		mFetchresult=(TextView)findViewById(R.id.confirm_fetchresult);
		mFetchresult.setOnClickListener(this);
		confirm.setOnClickListener(this);
		balances.setOnClickListener(this);
		fetchRule.setOnClickListener(this);
		// Confirm stays unclickable until a reply enables it, because onClick parses the balance
		// that the reply stores in walletBean.
		confirm.setEnabled(false);
		walletBean=WalletBean.getInstance();
		fetchMingxi=(TextView)findViewById(R.id.fetch_mingxi);
		fetchMingxi.setOnClickListener(this);
		chongzhidianjifee=(TextView)findViewById(R.id.chongzhi_dianjifee_text);
		chongzhidianjifee.setOnClickListener(this);
		// The view is shown only when the stored CHECK_RES parses to 1 and the stored joinmoney is
		// exactly "0"; otherwise it keeps its visibility from the layout.
		if(Integer.valueOf(Utils.getShareString(FinalNameString.CHECK_RES)) == 1 && Utils.getShareString(FinalNameString.joinmoney).equals("0") ){
			chongzhidianjifee.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 获取钱包信息
	 */
	private void getMoneyMessage(){
		HttpResParams params = new HttpResParams();
		params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("cancz","1");
		mHttpUtil.post(ConstantUtils.getMoney(), params, new StringHttpResListener() {

			@Override
			public void onStart() {
				ILog.e("getMoneyMessage","开始访问");
			}

			@Override
			public void onFinish() {
                ILog.e("getMoneyMessage","访问完成");
			}

			@Override
			public void onFailure(int statusCode, String content,
								  Throwable error) {
				// A failed request only logs and shows a toast, so the views keep their earlier
				// state and confirm stays disabled if no load has succeeded.
				ILog.e("getMoneyMessage","访问失败"+statusCode+"---"+content);
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.e("onSuccess",content);
				// A reply is rejected before any JSON parsing when the slice that
				// Utils.getsafesubstr returns for 0 to 9 contains "error".
				if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
					Utils.showToast("错误订单数据");
				}else if (statusCode == 200) {
					try {
						// Each getString throws JSONException for a missing key, and all reads
						// come before the setters, so one absent field leaves the bean and the
						// views untouched and shows the toast.
						JSONObject json = new JSONObject(content);
						String balance = json.getString("balance");
						String fetchstate = json.getString("fetchstate");
						String fetchflag = json.getString("fetchflag");
						String fetchbtnstr = json.getString("fetchbtnstr");
						String fetchnum = json.getString("fetchnum");
						String fetchtip = json.getString("fetchtip");
						String fetcheststr = json.getString("fetcheststr");
						String fetchresult = json.getString("fetchresult");
						String param = json.getString("param");
						String cardtype = json.getString("cardtype");
						walletBean.setCardtype(cardtype);
						walletBean.setBalance(balance);
						walletBean.setFetchstate(fetchstate);
						walletBean.setFetchflag(fetchflag);
						walletBean.setFetchbtnstr(fetchbtnstr);
						walletBean.setFetchnum(fetchnum);
						walletBean.setFetchtip(fetchtip);
						walletBean.setFetcheststr(fetcheststr);
						walletBean.setParam(param);
						walletBean.setFetchresult(fetchresult);
						//若fetchresult长度为0，就把fetchtip内容写入
						if(fetchresult.length()==0){
							mFetchresult.setText(fetchtip);
						}else{
							mFetchresult.setText(fetchresult);
						}
						Double mBalance = Double.parseDouble(balance);

						balances.setText(Utils.getNumStyle(mBalance));
						// With fetchflag 0, confirm is enabled only when the balance is at most
						// -1: "-60.5" enables it, while "0" or "-0.5" disables it. With fetchflag
						// 1 it is always enabled. Any other value leaves its enabled state and
						// text unchanged.
						switch(Integer.valueOf(fetchflag)){
							case 0:
								if (mBalance <= -1 ) {
									confirm.setEnabled(true);
									confirm.setText(fetchbtnstr);	
								}else {
									confirm.setEnabled(false);
									confirm.setText(fetchbtnstr);
								}
								break;
							case 1:
								confirm.setEnabled(true);
								confirm.setText(fetchbtnstr);
								break;

						}

					} catch (JSONException e) {
						ILog.e("error",statusCode+"");
						e.printStackTrace();
						Utils.showToast("网络异常，请稍后再试");
					}
				}
			}
		});
	}
	@Override
	public void onClick(View v) {
		if (v.getId()==R.id.confirm_text) {
			Double mBalance = Double.parseDouble(walletBean
					.getBalance());

			// For a balance at most -1, the negated balance is sent as the "chongzhi" extra, so
			// -60.0 becomes the string "60.0". Any higher balance opens ConfirmKitActivity
			// instead.
			if (mBalance <= -1) {
				Intent intent = new Intent(WalletUI.this,
						ExaminingActivity.class);
				intent.putExtra("chongzhi",(0 - mBalance) + "");
				startActivityForResult(intent, 0);
			}else {
				Intent intent = new Intent(WalletUI.this,
						ConfirmKitActivity.class);
				startActivityForResult(intent, 0);
			}
		}else if(v.getId()==R.id.chongzhi_dianjifee_text){
			Intent intent = new Intent(WalletUI.this,
					ExaminingActivity.class);
			// This path sends the fixed "dianjifee" value "60", whatever the balance.
			intent.putExtra("dianjifee","60");
			startActivityForResult(intent, 0);
		}else if(v.getId()==R.id.fetch_rule){
			Intent intent = new Intent(this,FetchRuleActivity.class);
			startActivity(intent);
		}else if(v.getId()==R.id.fetch_mingxi){
			Intent intent = new Intent(this,FetchMingxiActivity.class);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every return from a screen started for result, whatever the request or result code, ends
		// this screen instead of reloading the wallet.
		toSuicide();
	}

    /**
     * Back is consumed and routed through toSuicide; other keys go to the platform.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                toSuicide();
                break;

            default:
                return super.onKeyDown(keyCode, event);
        }
        return true;
    }
}
