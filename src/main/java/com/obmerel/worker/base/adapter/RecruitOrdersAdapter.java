/*
 * Feeds a list of orders to an Android list view and picks one of three row layouts for each order
 * from its state and cancel-state numbers. getItemViewType does the sorting into layouts, and
 * getView uses the same result to build a layout and holder for a new view, or to take the holder
 * from a recycled view's tag, before binding the order. The adapter keeps a reference to the
 * caller's list, so changes to that list show once the rows are redrawn.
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
 * 任务悬赏
 * 
 */
public class RecruitOrdersAdapter extends BaseAdapter
{
    /**
     * May be null; getCount then reports zero rows and getItem returns null.
     */
    private List<OrderBean> mList;

    private BaseActivity mContext;

    /**
     * The type constants must stay within 0 to getViewTypeCount() minus one, because the list view
     * keeps one recycle pool per type index.
     */
    private final int TYPE_DOING = 0;

    private final int TYPE_FINISH = 1;

    private final int TYPE_MESSAGE = 2;

    public RecruitOrdersAdapter(BaseActivity context, List<OrderBean> mList)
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

        // Must match the number of distinct values getItemViewType can return: doing, finish and
        // message.
        return 3;
    }

    @Override
    public int getItemViewType(int position)
    {

        // Worked cases: state 0 with cancel state 2 gives message; state 3 with cancel state 1
        // gives finish; state 8 with cancel state 0 gives message; state 2 with cancel state 0
        // gives doing.
        OrderBean item = mList.get(position);

        // Checked first so that a cancelled order in state 0 or -1 becomes a message row instead
        // of falling into the finish branch below.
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
        // The position serves as the id, so an id does not follow its order when the list changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // Set only when a DoingViewHolder is newly built, so reloadData runs once per new view and
        // not on every rebind.
        boolean isnew = false;
        int type = getItemViewType(position);
        OrderBean item = mList.get(position);

        // The list view recycles by the same type value, so a non-null convertView that reaches a
        // case was inflated by that same case.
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
            // setData runs for new and reused holders alike, so a recycled view shows the order
            // now at this position.
            mDoingViewHolder.setData(item);
            if (isnew)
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
