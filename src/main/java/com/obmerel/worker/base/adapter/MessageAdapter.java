/*
 * Feeds a message list of OrderBean rows, choosing among three row layouts from each order's state
 * and cancel state. getItemViewType decides the type, and getViewTypeCount reports the three types
 * to the list view. getView builds or reuses a DoingViewHolder, FinishViewHolder or
 * MessageOrderViewHolder, each stored in the row's tag, then binds the bean.
 */
package com.obmerel.worker.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.holder.DoingViewHolder;
import com.obmerel.worker.holder.FinishViewHolder;
import com.obmerel.worker.holder.MessageOrderViewHolder;

import java.util.List;

/**
 * 我的消息界面 适配器
 */
public class MessageAdapter extends BaseAdapter {
	private List<OrderBean> mList;

	private BaseActivity mContext;
	private final int TYPE_DOING = 0;
	private final int TYPE_FINISH = 1;
	private final int TYPE_MESSAGE = 2;

	public MessageAdapter(BaseActivity context, List<OrderBean> list) {
		mList = list;
		mContext = context;
	}

	@Override
	public int getCount() {

		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for an empty list instead of calling get.
		return getCount() == 0 ? null : mList.get(position);
	}

	@Override
	public int getItemViewType(int position) {
		int type;
		OrderBean bean = mList.get(position);
		// The order of tests matters: a cancelled order in state 0 or -1 is a message row, and any
		// other cancelled order is finished. For example, state 0 with cancel 1 gives
		// TYPE_MESSAGE, and state 3 with cancel 1 gives TYPE_FINISH. State 6 with cancel 0 is also
		// finished, and state 3 with cancel 0 gives TYPE_DOING. States -1, 0 or 8 without a cancel
		// fall through to TYPE_MESSAGE.
		if ((bean.getmOrderState() == 0 || bean.getmOrderState() == -1) && bean
				.getmOrderCancelState() > 0) {
			type = TYPE_MESSAGE;
		} else if (bean.getmOrderCancelState() > 0
				|| bean.getmOrderState() == 6) {
			type = TYPE_FINISH;
		} else if (bean.getmOrderState() != -1 && bean.getmOrderState() != 0
				&& bean.getmOrderState() != 8) {
			type = TYPE_DOING;
		} else {
			type = TYPE_MESSAGE;
		}
		return type;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public int getViewTypeCount() {

		// The list view requires every value from getItemViewType to be below this count; here the
		// values are 0 to 2.
		return 3;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		View view = convertView;
		OrderBean bean = mList.get(position);
		switch (type) {
		case TYPE_DOING:
			boolean isnew = false;
			DoingViewHolder holder;
			// The tag check gives a view that holds another holder type a fresh layout instead of
			// a failed cast.
			if (convertView == null || !(convertView.getTag() instanceof DoingViewHolder)) {
				isnew = true;
				convertView = View
						.inflate(mContext, R.layout.item_doing_order, null);
				holder = new DoingViewHolder(convertView, bean, mContext, 1, 
						position);
			} else {
				holder = (DoingViewHolder) convertView.getTag();
			}
			holder.setData(bean);
			
			// reloadData runs only when the holder was just created, not when a recycled row is
			// rebound.
			if (isnew) {
				holder.reloadData();
			}
				view = convertView;
				break;
			case TYPE_FINISH:
				FinishViewHolder holder2 = null;
				// A new FinishViewHolder gets the bean in its constructor and is bound again by
				// setData below.
				if (convertView == null) {
					convertView = View
							.inflate(mContext, R.layout.item_finish_order, null);
					
					holder2 = new FinishViewHolder(convertView, bean, mContext);
				}else {
					try {
							holder2 = (FinishViewHolder) convertView.getTag();
					} catch (Exception e) {
					}
				}
				view = convertView;
				if (holder2!=null) {
					holder2.setData(bean);
				}
				break;
			case TYPE_MESSAGE:
				MessageOrderViewHolder holder3;
				if (convertView == null || !(convertView.getTag() instanceof MessageOrderViewHolder)) {
					convertView = View.inflate(mContext, R.layout.message_item2,
							null);
					holder3 = new MessageOrderViewHolder(convertView, bean,
							mContext, 1);
				} else {
					holder3 = (MessageOrderViewHolder) convertView.getTag();
				}
				view = convertView;
				holder3.setData(bean);
				break;

			default:
				break;
			}

			return view;
		}


}
