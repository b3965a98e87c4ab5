/*
 * Chooses one of two row layouts for each order and delegates binding to DoingViewHolder or
 * FinishViewHolder. getItemViewType treats an order as finished when its cancel state is above
 * zero or its order state equals 6, and getView uses that type both to inflate a row and to cast a
 * recycled row's tag. Because getViewTypeCount reports two types, the list hands back only rows of
 * the same type, which keeps those casts valid.
 */
package com.obmerel.worker.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.cusview.OrderMorePopWindow;
import com.obmerel.worker.holder.DoingViewHolder;
import com.obmerel.worker.holder.FinishViewHolder;

import java.util.List;

public class OrderAdapter extends BaseAdapter {
	
	private final int TYPE_DOING = 0;// 未处理
	private final int TYPE_FINISH = 1;// 处理成功 或 拒绝接单 或 已评价

	private List<OrderBean> mList;
	private BaseActivity mContext;
	private OrderMorePopWindow mPopupWindow;

	private int state;
	private CustomProgressDialog mProgressDialog;
	public OrderAdapter(BaseActivity context,List<OrderBean> list) {
		this.mContext = context;
		this.mList = list;
	}

	@Override
	public int getItemViewType(int position) {
		OrderBean orderBean = mList.get(position);
		// 已取消或订单状态为 6 的归入已完成
		return orderBean.getmOrderCancelState() > 0
				|| orderBean.getmOrderState() == 6 ? TYPE_FINISH
				: TYPE_DOING;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the number of distinct values getItemViewType returns, 0 and 1, so the list
		// keeps separate recycle pools per type.
		return 2;
	}

	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		FinishViewHolder finishViewHolder = null;
		DoingViewHolder doingViewHolder = null;
		int type = getItemViewType(position);
		OrderBean orderBean = mList.get(position);
		if (convertView == null) {
			switch (type) {
			case TYPE_DOING:
				convertView = View
						.inflate(mContext, R.layout.item_doing_order, null);
				// The holder gets this position's bean, and reloadData runs only when the row is
				// created; later binds of the same row go through setData alone.
				doingViewHolder = new DoingViewHolder(convertView, orderBean, mContext, 2, position);
				doingViewHolder.reloadData();
				break;
			case TYPE_FINISH:
				convertView = View
						.inflate(mContext, R.layout.item_finish_order, null);
				// Unlike the doing branch, no reload step runs after the finished holder is built.
				finishViewHolder = new FinishViewHolder(convertView, orderBean, mContext);
				break;
			default:
				break;

			}
		} else {
			switch (type) {
			case TYPE_DOING:
				// The cast assumes the row's tag was set to a holder of this type when the row was
				// created; no tag is set in this class.
				doingViewHolder = (DoingViewHolder) convertView.getTag();
				break;
			case TYPE_FINISH:
				finishViewHolder = (FinishViewHolder) convertView.getTag();
				break;
			default:
				break;

			}
		}
		// Runs for new and recycled rows alike with the bean for the current position, so a reused
		// row shows the right order.
		switch (type) {
		case TYPE_DOING:
			doingViewHolder.setData(orderBean);
			break;
		case TYPE_FINISH:
			finishViewHolder.setData(orderBean);
			break;
		default:
			break;
		}
		return convertView;
	}
    
}
