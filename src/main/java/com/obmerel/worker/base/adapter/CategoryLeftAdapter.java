/*
 * Feeds a list of work classes to a list view, one text row per class, coloured from each bean's
 * current flag and has-item flag.
 */
package com.obmerel.worker.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmerel.worker.R;
import com.obmerel.worker.bean.WorkClassBean;

import java.util.List;

/**
 * The class list of CategoryActivity: the current class on a white ground, classes with picked
 * items in orange.
 */
public class CategoryLeftAdapter extends BaseAdapter {

	private Context mContext;
	private List<WorkClassBean> mList;

	public CategoryLeftAdapter(Context context, List<WorkClassBean> list) {
		mContext = context;
		mList = list;
	}

	@Override
	public int getCount() {
		// A null list shows as an empty one.
		return mList == null ? 0 : mList.size();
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
		// Rows are recycled, so the background and text colour are set on every call for both
		// states. Otherwise a reused row would keep the previous class's colours.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_select, null);
		}
		View layout = convertView.findViewById(R.id.item_select_layout);
		TextView text = (TextView) convertView.findViewById(R.id.tv_matt);
		WorkClassBean bean = mList.get(position);
		text.setText(bean.getmWorkClassName());
		layout.setBackgroundColor(bean.ismIsCurr() ? 0xffffffff : 0xfff2f2f2);
		text.setTextColor(bean.ismHasItem() ? 0xffff7f2a : 0xff333333);
		return convertView;
	}
}
