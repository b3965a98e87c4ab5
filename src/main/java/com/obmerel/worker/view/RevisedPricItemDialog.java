package com.obmerel.worker.view;

import android.app.Dialog;
import android.view.View;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;

/**
 * PriceActivity's choice for a price item: edit (activity_pric_rev), delete
 * (activity_pric_delete) or cancel (activity_pric_cancel), all going to the listener given.
 */
public class RevisedPricItemDialog {

	private Dialog mDialog;

	/**
	 * One listener gets all three buttons and tells them apart by id. Nothing here closes the
	 * dialog on a click, so the listener must call dismiss.
	 */
	public RevisedPricItemDialog(BaseActivity context, View.OnClickListener listener) {
		mDialog = new Dialog(context, R.style.MyDialog);
		View view = View.inflate(context, R.layout.activity_pric_rev_dialog, null);
		mDialog.setContentView(view);
		view.findViewById(R.id.activity_pric_rev).setOnClickListener(listener);
		view.findViewById(R.id.activity_pric_delete).setOnClickListener(listener);
		view.findViewById(R.id.activity_pric_cancel).setOnClickListener(listener);
	}

	public void show() {
		mDialog.show();
	}

	public void dismiss() {
		mDialog.dismiss();
	}
}
