/*
 * Adapts a list of orders for a list view and shows each order in one of three row layouts, chosen
 * from the order's state and cancel state. getItemViewType classifies each row, and getView reuses
 * that answer to inflate a layout and create its holder for a new view, or to read the holder from
 * a recycled view's tag, before binding the order. The caller's list is kept by reference rather
 * than copied.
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
 * 预约订单
 * 
 */
public class SubscribeOrdersAdapter extends BaseAdapter
{
    /**
     * Null is allowed and counts as an empty list in getCount and getItem.
     */
    private List<OrderBean> mList;

    private BaseActivity mContext;

    /**
     * These values index the list view's recycle pools, so they must lie between 0 and
     * getViewTypeCount() minus one.
     */
    private final int TYPE_DOING = 0;

    private final int TYPE_FINISH = 1;

    private final int TYPE_MESSAGE = 2;

    public SubscribeOrdersAdapter(BaseActivity context, List<OrderBean> mList)
    {
        this.mList = mList;
        this.mContext = context;
    }

    @Override
    public int getCount()
    {
        return (mList == null ? 0 : mList.size());
    }

    @Override
    public Object getItem(int position)
    {
        return getCount() == 0 ? null : mList.get(position);
    }

    @Override
    public int getViewTypeCount()
    {

        // Equals the count of distinct type values that getItemViewType returns.
        return 3;
    }

    @Override
    public int getItemViewType(int position)
    {

        // Examples: state -1 with cancel state 1 gives message; state 6 with cancel state 0 gives
        // finish; state 0 with cancel state 0 gives message; state 4 with cancel state 0 gives
        // doing.
        OrderBean item = mList.get(position);

        // Must come before the finish test, or a cancelled order in state 0 or -1 would be drawn
        // with the finish layout.
        if ((item.getmOrderState() == 0 || item
                .getmOrderState() == -1)
                && (item.getmOrderCancelState() > 0))
        {
            return TYPE_MESSAGE;
        } else
        {
            if (item.getmOrderCancelState() > 0 || item.getmOrderState() == 6)
            {
                return TYPE_FINISH;
            }

            if (item.getmOrderState() == -1
                    || item.getmOrderState() == 0
                    || item.getmOrderState() == 8)
            {
                return TYPE_MESSAGE;
            } else
            {
                return TYPE_DOING;
            }
        }
    }

    @Override
    public long getItemId(int position)
    {
        // An id equals the row position and changes whenever rows are inserted or removed above
        // it.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // True only for a DoingViewHolder built in this call, which limits reloadData to views
        // just inflated.
        boolean isnew = false;
        int type = getItemViewType(position);
        OrderBean item = mList.get(position);

        // A non-null convertView reaching a case came from the same case earlier, since recycling
        // is keyed on this type value.
        switch (type)
        {
        case TYPE_DOING:
            DoingViewHolder mDoingViewHolder;
            if (convertView == null)
            {
                convertView = View.inflate(mContext, R.layout.item_doing_order,
                        null);
                mDoingViewHolder = new DoingViewHolder(convertView, item,
                        mContext, 2, position);
                isnew = true;
            } else
            {
                mDoingViewHolder = (DoingViewHolder) convertView.getTag();

            }
            // Binding happens on every call so that reused views stop showing their previous
            // order.
            mDoingViewHolder.setData(item);
            if(isnew)
            mDoingViewHolder.reloadData();

            break;
        case TYPE_FINISH:
            FinishViewHolder mFinishViewHolder;
            if (convertView == null)
            {
                convertView = View.inflate(mContext,
                        R.layout.item_finish_order, null);
                mFinishViewHolder = new FinishViewHolder(convertView, item,
                        mContext);

            } else
            {
                mFinishViewHolder = (FinishViewHolder) convertView.getTag();
            }

            mFinishViewHolder.setData(item);
            break;
        case TYPE_MESSAGE:
            MessageOrderViewHolder mMessageOrderViewHolder;
            if (convertView == null)
            {
                convertView = View.inflate(mContext, R.layout.message_item2,
                        null);
                mMessageOrderViewHolder = new MessageOrderViewHolder(
                        convertView, item, mContext, 2);
            } else
            {
                mMessageOrderViewHolder = (MessageOrderViewHolder) convertView
                        .getTag();
            }

            mMessageOrderViewHolder.setData(item);
            break;
        }

        return convertView;
    }

}
