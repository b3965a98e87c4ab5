/*
 * Shows a drop-down popup with cancel and complaint entries for one order, each opening its own
 * activity for that order. showPop toggles: a call while the popup is shown only dismisses it.
 * Otherwise it stores the order, picks the visible entries from the order's state number and
 * anchors the popup below the given view. The cancel path hands the order over through a static
 * field on the target activity, while the complaint path puts it into the intent as an extra.
 */
package com.obmerel.worker.cusview;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.CancelOrderActivity;
import com.obmerel.worker.activity.ComplaintActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.bean.OrderBean;

/**
 * 功 能: 更多操作
 */
public class OrderMorePopWindow extends PopupWindow implements
        android.view.View.OnClickListener {
    private Context mContext;

    private View mLayout;

    /**
     * 取消订单
     */
    private TextView mCancel;
    /**
     * 投诉
     */
    private TextView mComplain;

    /**
     * Set by showPop before the popup appears, and read by onClick when an entry is tapped.
     */
    private OrderBean mOrderBean;

    public OrderMorePopWindow(BaseActivity context) {
        super(context);
        mContext = context;
        mLayout = ((LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.pop_more, null);

        mCancel = (TextView) mLayout.findViewById(R.id.pop_more_cancel);
        mCancel.setOnClickListener(this);
        mComplain = (TextView) mLayout.findViewById(R.id.pop_more_complain);
        mComplain.setOnClickListener(this);

        setContentView(mLayout);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setFocusable(true);
        // Semi-transparent dark fill behind the two entries.
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.pop_more_cancel: {
                // Assigned before startActivity so that the cancel screen finds this order in the
                // static field when it starts.
                CancelOrderActivity.mOrderBean = mOrderBean;
                Intent cancelIntent = new Intent(mContext,
                        CancelOrderActivity.class);
                mContext.startActivity(cancelIntent);
                dismiss();
                break;
            }
            case R.id.pop_more_complain: {
                Intent complainIntent = new Intent(mContext,
                        ComplaintActivity.class);
                complainIntent.putExtra(FinalNameString.USER_ORDER, mOrderBean);
                mContext.startActivity(complainIntent);
                dismiss();
                break;
            }

            default:
                break;
        }
    }

    public void showPop(View v, OrderBean order) {
        if (isShowing()) {
            dismiss();
        } else {
            mOrderBean = order;
            int orderState = order.getmOrderState();
            // Worked example: state 0 or 1 shows only cancel, states 2 to 4 show both, states 5
            // and 6 show only complaint, and state 7 or above shows neither, leaving the popup
            // empty.
            if (orderState < 5) {
                // 状态小于5时可取消订单
                mCancel.setVisibility(View.VISIBLE);
            } else {
                mCancel.setVisibility(View.GONE);
            }
            if (orderState > 1 && orderState < 7) {
                mComplain.setVisibility(View.VISIBLE);
            } else {
                mComplain.setVisibility(View.GONE);
            }
            showAsDropDown(v);
        }
    }
}
