/*
 * Builds a dialog of order-action rows whose taps all go to one external listener, and changes
 * which rows appear and what they say for different order stages. The constructor inflates the
 * layout, and initView wires each clickable row to this object; onClick passes the tapped view on,
 * so the caller tells rows apart by id. setContent and setDoingOrderContent only hide rows or
 * change text, then show the dialog. Rows hidden by one call stay hidden on later calls to the
 * same instance; only showComment restores the comment row and its line.
 */
package com.obmerel.worker.cusview;

import android.app.Dialog;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;

public class HavePayDialog implements View.OnClickListener {

	/**
	 * May be null, in which case onClick ignores taps.
	 */
	private HavePayDialogOnClickListener listener;
	private Dialog mDialog;
	private TextView comment;
	private TextView contact;
	private TextView after_sale;
	private TextView after_saledesc;
	private TextView complaint;
	private TextView priceDet;
	private TextView cancel;
	private TextView againOrders;
	private View line;
	private View afterSaledescLine;
	private View priceDetLine;
	private View againOrdersLine;
	private View complaint_line;

	public HavePayDialog(BaseActivity context,
			HavePayDialogOnClickListener listener) {
		super();
		this.listener = listener;
		mDialog = new Dialog(context, R.style.loading_dialog);

		View view=View.inflate(context,R.layout.have_pay_dialog,null);
		mDialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		// Outside taps do not close it, but the back key still can because cancelable stays at its
		// default.
		mDialog.setCanceledOnTouchOutside(false);
		initView(view);

	}

	/**
	 * Looks up each row and separator, giving listeners only to the text rows. Every id must exist
	 * in the layout, or the following setOnClickListener or setVisibility calls throw on null.
	 */
	private void initView(View view) {
		comment = (TextView) view.findViewById(R.id.activity_pric_rev);
		line = (View) view.findViewById(R.id.activity_pric_rev_line);
		complaint_line = (View) view
				.findViewById(R.id.activity_order_complaint_line);
		comment.setOnClickListener(this);
		contact = (TextView) view.findViewById(R.id.activity_contact_worker);
		contact.setOnClickListener(this);
		complaint = (TextView) view.findViewById(R.id.activity_order_complaint);
		complaint.setOnClickListener(this);
		after_sale = (TextView) view
				.findViewById(R.id.activity_order_after_sale);
		after_sale.setOnClickListener(this);
		after_saledesc = (TextView) view.findViewById(R.id.activity_order_after_saledesc);
		after_saledesc.setOnClickListener(this);
		cancel = (TextView) view.findViewById(R.id.activity_order_cancel);
		cancel.setOnClickListener(this);
		againOrders = (TextView) view.findViewById(R.id.activity_order_again);
		againOrders.setOnClickListener(this);
		againOrdersLine = (View) view
				.findViewById(R.id.activity_order_again_line);
		afterSaledescLine = (View) view
				.findViewById(R.id.activity_order_after_saledesc_line);
		priceDetLine = (View) view
				.findViewById(R.id.activity_pric_det_line);
		priceDet=(TextView) view.findViewById(R.id.activity_pric_det);
		priceDet.setOnClickListener(this);
	}

	/**
	 * The isShowing guards make a repeated show or dismiss do nothing when the dialog is already
	 * in that state.
	 */
	public void show() {
		if (!mDialog.isShowing()) {

			mDialog.show();
		}
	}
	public void dismiss() {
		if (mDialog.isShowing()) {

			mDialog.dismiss();
		}
	}
	@Override
	public void onClick(View v) {
		if (listener != null) {
			listener.onClick(v);
		}
	}

	/**
	 * 隐藏评价按钮
	 */
	public void hideComment() {
		comment.setVisibility(View.GONE);
		line.setVisibility(View.GONE);

	}

	public void showComment() {
		comment.setVisibility(View.VISIBLE);
		line.setVisibility(View.VISIBLE);
	}

	/**
	 * 设置 服务中 的字段
	 */
	public void setContent(String onestr, String twostr, String threestr) {
		comment.setVisibility(View.GONE);
		contact.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		againOrdersLine.setVisibility(View.GONE);
		afterSaledescLine.setVisibility(View.GONE);
		after_saledesc.setVisibility(View.GONE);
		priceDetLine.setVisibility(View.GONE);
		priceDet.setVisibility(View.GONE);
		after_sale.setText(onestr);
		againOrders.setText(twostr);
		complaint.setText(threestr);
		show();
	}

	/**
	 * 设置服务完成、的字样
	 */
	public void setContent(String onestr, String twostr) {
		comment.setVisibility(View.GONE);
		contact.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		againOrders.setVisibility(View.GONE);
		againOrdersLine.setVisibility(View.GONE);
		afterSaledescLine.setVisibility(View.GONE);
		complaint_line.setVisibility(View.GONE);
		after_saledesc.setVisibility(View.GONE);
		priceDetLine.setVisibility(View.GONE);
		priceDet.setVisibility(View.GONE);
		after_sale.setText(onestr);
		complaint.setText(twostr);
		show();

	}

	/**
	 * Fixed texts for an order in progress. priceDet and its line are not touched here, so they
	 * keep whatever visibility an earlier call gave them.
	 */
	public void setDoingOrderContent() {
		comment.setVisibility(View.GONE);
		contact.setVisibility(View.GONE);
		complaint_line.setVisibility(View.GONE);
		line.setVisibility(View.GONE);
		afterSaledescLine.setVisibility(View.GONE);
		after_saledesc.setVisibility(View.GONE);
		againOrders.setText("再次下单");
		after_sale.setText("取消订单");
		complaint.setText("投诉订单");
		// Only the colour of the cancel row changes here; its text is never set in this class.
		cancel.setTextColor(Color.parseColor("#24b6ee"));
		show();
	}
	
	public interface HavePayDialogOnClickListener {

		void onClick(View v);
	}
}
