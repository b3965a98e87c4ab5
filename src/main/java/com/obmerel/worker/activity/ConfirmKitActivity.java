/*
 * Collects and submits a withdrawal request to either a bank card or an Alipay account, chosen by
 * the card type held in the shared WalletBean. initView adapts the form to that type and strips
 * special characters from the bank name as it is typed. onClick validates the fields and shows a
 * summary dialog, whose confirm button calls getWithdrawMessage. getWithdrawMessage posts the
 * request with the string built by getParamstr and turns the server reply into a result dialog.
 * mCustomDialog and mDialoglistner are replaced each time a dialog is shown, so the nested
 * listeners act on the dialog created alongside them.
 */
package com.obmerel.worker.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.bean.WalletBean;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ConfirmKitActivity extends BaseActivity implements OnClickListener{
//	确认提现
	private EditText edt_accounts,edt_money,edt_pwd,edt_bankName;
	private TextView textName,text_limit,edt_accounts_head;
	private Button confirm_btn,sureBtn;
	private ImageView backView;
//  输入银行名称用的布局
	private LinearLayout bankName_ly;
	private View line_view;
	private View view;
	/**
	 * Progress dialog created on the first submission and reused on later ones; it is dismissed in
	 * onFinish of the request.
	 */
	private CustomProgressDialog mDialog;
	/**
	 * Replaced by each confirmation or result dialog; the anonymous listeners read this field when
	 * clicked, so they dismiss whichever dialog was created last.
	 */
	private CustomDialog mCustomDialog;
	private OnClickListener mDialoglistner;
	/**
	 * Shared wallet singleton supplying card type, withdrawal limit, tip texts and the param value
	 * sent to the server.
	 */
	private WalletBean walletBean;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_kit);
		initView();
	}
	private void initView(){
		walletBean=WalletBean.getInstance();
		// Inflated without a parent and never attached to the window; it is only used to look up
		// sureBtn.
		view = LayoutInflater.from(this).inflate(R.layout.confirm_item, null);
		edt_bankName = (EditText) findViewById(R.id.confirm_edt_choosebank);

		edt_bankName.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Setting the text below fires this watcher again; on that second pass the text is
				// already clean, so the equals check stops the loop. Example: typing "abc!" gives
				// "abc" with the cursor moved to position 3.
				String str=edt_bankName.getText().toString();
				String  realBankName = compileExChar(str);
				if(!str.equals(realBankName)){
					edt_bankName.setText(realBankName);
					edt_bankName.setSelection(realBankName.length());
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		
		bankName_ly = (LinearLayout) findViewById(R.id.bank_name_ly);
		line_view = findViewById(R.id.bank_name_line);
		sureBtn = (Button) view.findViewById(R.id.sure_confirm);
		textName = (TextView) findViewById(R.id.confirm_text_name);
		String namestr=Utils.getShareString(FinalNameString.USER_NAME_KEY);
		// A missing or empty stored name leaves the field blank, with a hint asking for identity
		// verification first.
		if(namestr!=null&&namestr.length()>0){
			textName.setText(Utils.getShareString(FinalNameString.USER_NAME_KEY));
		}else{
			textName.setHint("请先进行身份认证");
		}
		textName.setTextSize(18);
		backView = (ImageView) findViewById(R.id.base_title_back);
		text_limit = (TextView) findViewById(R.id.confirm_limit_money);
		text_limit.setText(walletBean.getFetchtip());
		edt_accounts_head = (TextView) findViewById(R.id.confirm_edt_accounts_head);
		edt_accounts = (EditText) findViewById(R.id.confirm_edt_accounts);
		edt_money = (EditText) findViewById(R.id.confirm_edt_money);
		// Unsigned, decimal-allowed digits only, so the amount can later be parsed with
		// Double.valueOf.
		DigitsKeyListener numericOnlyListener = new DigitsKeyListener(false, true);
		edt_money.setKeyListener(numericOnlyListener);
	
		edt_pwd = (EditText) findViewById(R.id.confirm_edt_pwd);
		confirm_btn = (Button) findViewById(R.id.confirm_btn_sure);
		confirm_btn.setOnClickListener(this);
		backView.setOnClickListener(this);
		sureBtn.setOnClickListener(this);
		// Card type "2" is an Alipay account and hides the bank name row and its divider; "1" is a
		// bank card and keeps them; any other value closes the screen after a toast.
		if(walletBean.getCardtype().equals("2")){
			edt_accounts_head.setText("支付宝账号");
			edt_accounts.setHint("请输入支付宝账号");
			bankName_ly.setVisibility(View.GONE);
			line_view.setVisibility(View.GONE);
		}else if(walletBean.getCardtype().equals("1")){
			edt_accounts_head.setText("银行卡号");
			edt_accounts.setHint("请输入银行卡号");
		}else{
			Utils.showToast("数据出错");
			toSuicide();
		}
	}
	@Override
	public void onClick(View v) {
		// Re-read so validation sees the current singleton state rather than the one captured in
		// initView.
		walletBean=WalletBean.getInstance();
		switch (v.getId()) {
		case R.id.confirm_btn_sure:
			// Checks run in order and stop at the first failure: all three fields non-blank,
			// account at least 5 characters, bank card digits only, bank name present for cards,
			// Alipay account an email or digits, amount not a lone dot, amount within getFetchnum.
			if (edt_pwd.getText().toString().trim().length() <= 0
					|| edt_money.getText().toString().trim().length() <= 0
					|| edt_accounts.getText().toString().trim().length() <= 0) {
				Utils.showToast("请完善信息之后再操作！");
			} else {
				if (edt_accounts.getText().toString().length() < 5) {
					Utils.showToast("您提交的账号有误！");
				} else if (walletBean.getCardtype().equals("1")&&!Utils.isNumeric(edt_accounts.getText().toString())) {
					Utils.showToast("银行卡号不正确，只能是数字");
				}else if(walletBean.getCardtype().equals("1")&&Utils.isEmpty(edt_bankName.getText().toString())){
					Utils.showToast("请输入开户行名称，可拨打银行卡背面的银行客服电话查询");
				}else if(walletBean.getCardtype().equals("2")&&!Utils.isEmail(edt_accounts.getText().toString())&&!Utils.isNumeric(edt_accounts.getText().toString())){
					Utils.showToast("支付宝账号不正确，只能是数字或者邮箱");
				} else if(edt_money.getText().toString().trim().equals(".")){
					Utils.showToast("请输入正确的提现金额");
				} else if(Double.valueOf(edt_money.getText().toString().trim())>Double.valueOf(walletBean.getFetchnum())){
					Utils.showToast("金额超出，可提现金额");
				}else {
					mCustomDialog=new CustomDialog(this);
					mDialoglistner=new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.custom_dialog_cancel:
								mCustomDialog.mBuilder.dismiss();
								break;
							case R.id.custom_dialog_ensure:
								// The summary dialog is closed before the request starts, so only
								// the progress dialog shows while it runs.
								mCustomDialog.mBuilder.dismiss();
//								开始网络提交，提现申请
								getWithdrawMessage();
								break;
							}
						}
					};
					String wname=Utils.getShareString(FinalNameString.USER_NAME_KEY);
					String dlgshowstr = "姓名："+wname+"\n"+
							"银行卡号："+edt_accounts.getText()+"\n"+
							 "提现："+edt_money.getText()+"元"+"\n" +
							 "开户行名称："+edt_bankName.getText()+"\n"+
							"\n"+walletBean.getFetcheststr()+"\n"
							;
					// The Alipay summary drops the bank name line; otherwise it matches the bank
					// card text above.
					if(walletBean.getCardtype().equals("2")){
						dlgshowstr = "姓名："+wname+"\n"+
								"支付宝账号："+edt_accounts.getText()+"\n"+
								 "提现："+edt_money.getText()+"元"+"\n" +
								"\n"+walletBean.getFetcheststr()+"\n"
								;
					}
					mCustomDialog.setContentFetch(dlgshowstr, mDialoglistner, mDialoglistner);
				}
			}
			break;
		case R.id.base_title_back:
			toSuicide();
			break;
		default:
			break;
		}
	}
	/**
	 * 获取提现提交后服务器返回数据 
	 */
	private void getWithdrawMessage() {
		if(mDialog == null){
			mDialog = new CustomProgressDialog(this);
		}
		mDialog.show("正在提交");
		// wuid and token come from shared storage, param from the wallet, and paramstr carries the
		// form values.
		HttpResParams params = new HttpResParams();
		
		params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("param", walletBean.getParam());
		params.put("paramstr", getParamstr());
		
		mHttpUtil.post(ConstantUtils.getWithdraw(), params, new StringHttpResListener() {
			

			public void onStart() {
				ILog.e("getWithdrawMessage", "开始访问");

			}

			

			public void onFinish() {
				// The progress dialog is dismissed here rather than in onSuccess or onFailure.
				mDialog.dismiss();
				ILog.e("getWithdrawMessage", "访问完成");
			}

		
			

			public void onFailure(int statusCode, String content, Throwable error) {
				
				ILog.e("getWithdrawMessage", "访问失败"+statusCode);
				Utils.showToast("网络异常，请稍后再试");

			}

			

			public void onSuccess(int statusCode, String content) {
				ILog.e("onSuccess", content);
				
				
				// Only the first 9 characters of the reply are inspected; any "ok" in them counts
				// as success, and that dialog's ensure button closes the screen.
				if(Utils.getsafesubstr(content,0,9).contains("ok")){
					mCustomDialog =new CustomDialog(ConfirmKitActivity.this);
					mDialoglistner = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.custom_dialog_cancel:
								mCustomDialog.mBuilder.dismiss();
								break;
							case R.id.custom_dialog_ensure:
								toSuicide();
								break;
							}
						}
					};
					mCustomDialog.setContentOk("提现申请已成功提交\n提现处理需要一些时间，请耐心等待", mDialoglistner, mDialoglistner);
				}else{
					mCustomDialog =new CustomDialog(ConfirmKitActivity.this);
					mDialoglistner = new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							switch (v.getId()) {
							case R.id.custom_dialog_cancel:
								mCustomDialog.mBuilder.dismiss();
								break;
							case R.id.custom_dialog_ensure:
								mCustomDialog.mBuilder.dismiss();
								break;
							}
						}
					};
					// error11 is shown as a wrong login password and error5 as a previous
					// withdrawal still being processed; any other reply shows characters 6 to 15
					// of it as the reason.
					if(Utils.getsafesubstr(content,0,9).contains("error11")){
						mCustomDialog.setContentOk("提现申请失败！登录密码错误", mDialoglistner, mDialoglistner);
					}else if(Utils.getsafesubstr(content,0,9).contains("error5")){
						mCustomDialog.setContent("提现申请失败！你上次提现正在处理中", mDialoglistner, mDialoglistner);
					}else{
						mCustomDialog.setContent("提现申请失败！"+Utils.getsafesubstr(content, 6, 15), mDialoglistner, mDialoglistner);
					}
					
				}
				
			}
		});
	
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back is consumed and closes the screen through toSuicide; other keys keep the default
		// handling.
		switch(keyCode){
		case KeyEvent.KEYCODE_BACK:
			toSuicide();
			break;
		default:
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}
	
	public String getParamstr() {
		// Packs the password, amount, account with blanks removed, trimmed wallet param, card type
		// and the Base64 of the blank-free bank name into one string, passed in that argument
		// order.
		String paramstr = Utils.getParamsStr(edt_pwd.getText().toString().trim(),

				edt_money.getText().toString().trim(),

				Utils.replaceBlank(edt_accounts.getText()
						.toString()), walletBean.getParam()

						.trim(), walletBean.getCardtype(), Utils.base64Encode(Utils.replaceBlank(edt_bankName.getText()
						.toString())));

		return paramstr;

	
	}


	private Pattern pattern;
	/**
	 * 去除特殊字符，发现特殊字符时给出提示
	 * @param teString 输入内容
	 * @return 去除特殊字符后的内容
	 */
	private String compileExChar(String teString){
		// Matches ASCII punctuation, tab, space, CR, LF and full-width Chinese punctuation.
		String limitEx = "[`~!@#$%^&*()+=|{}':;',\\[\\].<>/?~\t \r\n！@#￥%……&*（）——+|{}【】‘；：”“’。，、？]";
		// Recompiled on every call, which here means on every text change.
		pattern = Pattern.compile(limitEx);
		Matcher m = pattern.matcher(teString);  
		if(m.find()){
			Utils.showToast("不允许输入特殊符号!");
		}
		// replaceAll resets the matcher, so the earlier find does not cause the first match to be
		// skipped; trim then drops any edge whitespace left.
		return m.replaceAll("").trim();
	}
}
