/*
 * Lists price detail items, each with a delete button, and keeps an external EditText showing
 * their total. The list is the caller's LinkedList held by reference, so a delete here also
 * changes the caller's data. After every delete click the total is recomputed with
 * PriceItem.countAllPriceDetailItemTotal and written to the EditText, or the field is cleared when
 * the total is not positive.
 */
package com.obmerel.worker.base.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.bean.PriceItem;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.util.LinkedList;

public class PriceDetailAdapter extends BaseAdapter {
	private BaseActivity mContext;
	private LayoutInflater mInflater;
	private LinkedList<PriceItem> mPriceDetailList;
	EditText mPriceText;
	ListView mlist;
	public PriceDetailAdapter(BaseActivity context, ListView list,LinkedList<PriceItem> priceDetailList,EditText priceText) {
		this.mPriceText = priceText;
		this.mlist = list;
		this.mContext = context;
		this.mPriceDetailList = priceDetailList;
		this.mInflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		ILog.e("PriceDetailAdapter--connt", mPriceDetailList.size() + "");
		return mPriceDetailList.size();
	}

	@Override
	public Object getItem(int position) {
		return mPriceDetailList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		ILog.e("PriceDetailAdapter--getView" , convertView + "");
		if (convertView == null) {
			// Passing parent with attachToRoot false gives the row the parent's layout params
			// without adding it; the list adds the returned view itself.
			convertView = mInflater
					.inflate(R.layout.pricedatail_item, parent, false);
			viewHolder = new ViewHolder(convertView);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.setData(position);
		return convertView;
	}

	class ViewHolder {
		private TextView mContent;
		private ImageView mDelete;

		public ViewHolder(View v) {
			mContent = (TextView) v.findViewById(R.id.pricedetail_content);
			mDelete = (ImageView) v.findViewById(R.id.pricedetail_delete);
			v.setTag(this);
		}

		public void setData(final int position) {
			mContent.setText(mPriceDetailList.get(position).toShow());
			// The listener captures this bind's position and is replaced on every bind, so a
			// recycled row deletes the entry it currently shows.
			mDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The bound check skips removal when the captured position is past the end,
					// e.g. after earlier deletes and before a rebind; the total is still
					// recomputed.
					if (position < mPriceDetailList.size()) {
						mPriceDetailList.remove(position);
						// Invalidating makes the list rebuild its rows, so every remaining row is
						// rebound with its shifted position.
						notifyDataSetInvalidated();
					}
					// 删除后重新计算总价
					double totalprice = PriceItem.countAllPriceDetailItemTotal(mPriceDetailList );
					// A positive total is shown formatted at 21sp; zero or less clears the field
					// and drops the size back to 14sp, since setTextSize(float) uses sp.
					if (totalprice > 0) {
						String seprice = Utils.getNumStyle(totalprice);
						mPriceText.setText(seprice);
						mPriceText.setTextSize(21.0F);
					}else {
						mPriceText.setText("");
						mPriceText.setTextSize(14);
					}
				}
			});
		}
	}
	
}
