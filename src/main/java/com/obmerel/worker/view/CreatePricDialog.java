package com.obmerel.worker.view;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.bean.PriceItem;

/**
 * PriceActivity's add/edit dialog for one price item (name, unit price, unit). Its buttons
 * dialog_cancel and dialog_ensure go to the listener given.
 */
public class CreatePricDialog {

	private Dialog mDialog;
	private TextView mTitle;
	private EditText mServer;
	private EditText mPric;
	private EditText mUnits;

	/**
	 * One listener gets both buttons, so it must tell them apart by view id. The dialog is built
	 * once here and reused by both show methods.
	 */
	public CreatePricDialog(BaseActivity context, View.OnClickListener listener) {
		mDialog = new Dialog(context, R.style.MyDialog);
		View view = View.inflate(context, R.layout.activity_pric_create_dialog, null);
		mDialog.setContentView(view);
		mTitle = (TextView) view.findViewById(R.id.dialog_title);
		mServer = (EditText) view.findViewById(R.id.dialog_server);
		mPric = (EditText) view.findViewById(R.id.dialog_pric);
		mUnits = (EditText) view.findViewById(R.id.dialog_units);
		view.findViewById(R.id.dialog_cancel).setOnClickListener(listener);
		view.findViewById(R.id.dialog_ensure).setOnClickListener(listener);
	}

	/** Empty form for a new item of the trade. */
	public void createShow(String tradeName) {
		mTitle.setText(tradeName + " 添加单价");
		// All three fields are cleared because the same dialog may have been shown for an edit
		// before.
		mServer.setText("");
		mPric.setText("");
		mUnits.setText("");
		mDialog.show();
	}

	/** Form filled with the item to edit. */
	public void revisedShow(String tradeName, PriceItem item) {
		mTitle.setText(tradeName + " 修改单价");
		mServer.setText(item.getmWorkItemName());
		// Concatenating with "" gives the price as text, whatever type getmPric returns.
		mPric.setText(item.getmPric() + "");
		mUnits.setText(item.getmWorkUnits());
		mDialog.show();
	}

	/** True when name, price and unit are all filled in. */
	public boolean checkData() {
		return mServer.getText().toString().trim().length() > 0
				&& mPric.getText().toString().trim().length() > 0
				&& mUnits.getText().toString().trim().length() > 0;
	}

	/**
	 * Builds a new item from the trimmed fields and hands the price over as unparsed text. Call
	 * checkData first, because empty fields pass through as empty strings.
	 */
	public PriceItem saveData() {
		PriceItem item = new PriceItem();
		item.setmWorkItemName(mServer.getText().toString().trim());
		item.setmPric(mPric.getText().toString().trim());
		item.setmWorkUnits(mUnits.getText().toString().trim());
		return item;
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
