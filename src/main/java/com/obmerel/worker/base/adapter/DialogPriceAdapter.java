/*
 * Lists PriceItem entries for a dialog, each row showing the item's toShow text. Every adapter
 * callback writes an error-level log line. The adapter keeps the caller's LinkedList, so items
 * added to it show once the list view is notified.
 */
package com.obmerel.worker.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.bean.PriceItem;
import com.obmerel.worker.utils.ILog;

import java.util.LinkedList;

public class DialogPriceAdapter extends BaseAdapter{
	
	private LinkedList<PriceItem> mPriceItemList;
	private BaseActivity mContext;
	

	public DialogPriceAdapter(BaseActivity context,LinkedList<PriceItem> list){
		mContext=context;
		mPriceItemList=list;
		
	}
	@Override
	public int getCount() {
		ILog.e("getCount", mPriceItemList.size()+"");
		return mPriceItemList.size();
	}

	@Override
	public Object getItem(int position) {
		ILog.e("getItem", mPriceItemList.get(position)+"");
		return mPriceItemList.get(position);
	}

	@Override
	public long getItemId(int position) {
		ILog.e("getItemId", position+"");
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ILog.e("getView", "getView 方法");
		 ViewHolder holder;
		 if (convertView==null) {
			 convertView=View.inflate(mContext, R.layout.pricedialog_item_list_ly, null);
			holder=new ViewHolder(convertView);
		 }else {
			 holder=(ViewHolder) convertView.getTag();
		}
		 holder.setData(position);
		return convertView;
	}
	
	class ViewHolder{
		public TextView madata;
		public ViewHolder(View v){
			madata=(TextView) v.findViewById(R.id.pop_price_item_list_tx);
			
			v.setTag(this);
		}
		public void setData(int position){
			// LinkedList.get walks the list from the nearer end, so each bind costs time that
			// grows with the position.
			madata.setText(mPriceItemList.get(position).toShow());
		}
	}

}
