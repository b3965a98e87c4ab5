/*
 * Supplies an expandable list of price groups and their items, reading all data from the static
 * PriceActivity.getmPriceData() on every call. Group count and children come from
 * getmPriceItemListList(), while each group's title comes from getmWorkLists() at the same index.
 * Those two lists must therefore stay aligned, with the title list at least as long as the item
 * list. Group and child rows are each reused through a holder stored in the view's tag.
 */
package com.obmerel.worker.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.obmerel.worker.R;
import com.obmerel.worker.activity.PriceActivity;
import com.obmerel.worker.bean.PriceItem;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.util.LinkedList;
import java.util.List;

public class PricAdapter extends BaseExpandableListAdapter {
    private Context mContext;

    public PricAdapter(Context context, List<String> parent,List<LinkedList<PriceItem>> child) {
        this.mContext = context;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
    	int count = 0;
    	// An empty outer list yields 0 without indexing into it; otherwise the count is the
    	// group's inner list size, which is 0 for an empty group.
    	if (PriceActivity.getmPriceData().getmPriceItemListList().size() != 0) {
    		count = PriceActivity.getmPriceData().getmPriceItemListList().get(groupPosition).size() == 0 ? 0 : PriceActivity.getmPriceData().getmPriceItemListList().get(groupPosition).size();
    		ILog.d("getChildrenCount", count+"");
		}
        return count;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return PriceActivity.getmPriceData().getmPriceItemListList().get(groupPosition).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
    	ParentViewHolder parentViewHolder;
    	if (convertView == null) {
    		// A new group row is inflated only when none is recycled; the holder sets itself as
    		// the tag that the else branch reads back.
    		convertView = View.inflate(mContext, R.layout.item_pric_parent, null);
    		parentViewHolder = new ParentViewHolder(convertView);
		}else {
			parentViewHolder = (ParentViewHolder) convertView.getTag();
		}
        parentViewHolder.setData(groupPosition);
        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public int getGroupCount() {
        return PriceActivity.getmPriceData().getmPriceItemListList() .size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return PriceActivity.getmPriceData().getmPriceItemListList().get(groupPosition);
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
    	ChildViewHolder childViewHolder;
    	if (convertView == null) {
    		// Child rows follow the same reuse pattern with their own layout and holder type.
    		convertView = View.inflate(mContext, R.layout.item_pric_child, null);
    		childViewHolder = new ChildViewHolder(convertView);
		}else {
			childViewHolder = (ChildViewHolder) convertView.getTag();
		}
        childViewHolder.setData(groupPosition, childPosition);
        return convertView;
    }
    
    class ParentViewHolder{
    	public TextView mParentItem;
		public ParentViewHolder( View v) {
			mParentItem = (TextView) v.findViewById(R.id.item_pric_parent_class);
			v.setTag(this);
		}
		public void setData(int groupPosition){
			// Titles are indexed by the same groupPosition as getmPriceItemListList(), so a
			// shorter getmWorkLists() would throw here.
			mParentItem.setText(PriceActivity.getmPriceData().getmWorkLists().get(groupPosition));
		}
    }
    
    class ChildViewHolder{
    	public TextView mChildItem;
    	public TextView mPricAndUnits;
		public ChildViewHolder( View v) {
			mChildItem = (TextView) v.findViewById(R.id.item_pric_child_class);
			mPricAndUnits = (TextView) v.findViewById(R.id.item_pric_child_units);
			v.setTag(this);
		}
		public void setData(int groupPosition , int childPosition){
				PriceItem item = PriceActivity.getmPriceData().getmPriceItemListList().get(groupPosition).get(childPosition);
				mChildItem.setText(item.getmWorkItemName());
				// Items with empty units show no price text, and both branches set the text so a
				// recycled row never keeps stale content; e.g. price 12.5 with units "m" shows
				// Utils.getNumStyle(12.5) followed by "元/m".
				if (Utils.isEmpty(item.getmWorkUnits())) {
					mPricAndUnits.setText("");
				}else {
					mPricAndUnits.setText(Utils.getNumStyle(item.getmPric()) + "元/" + item.getmWorkUnits());
					ILog.d("mPricAndUnits setData", item.toShow());
				}
		}
    }
  
}
