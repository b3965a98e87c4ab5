/*
 * Binds WorkItemBean rows, each with a name, a marker and a toggle; the marker and toggle are
 * shown only for items where ismIsUnPro is true. Toggling writes ismIsPro back to the bean and
 * keeps a running count in CategoryActivity's static mProNum, which this adapter caps at five. Any
 * toggle that differs from the bean's stored value sets the static CategoryActivity.hadchange.
 * Each row's ViewHolder lives in the view's tag, so recycled rows rebind through setData.
 */
package com.obmerel.worker.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.obmerel.worker.R;
import com.obmerel.worker.bean.WorkItemBean;
import com.obmerel.worker.start.CategoryActivity;
import com.obmerel.worker.utils.Utils;

import java.util.List;

public class CategoryRightAdapter extends BaseAdapter{

	private Context mContext;
	private List<WorkItemBean> mList;
	
	public CategoryRightAdapter(Context context,List<WorkItemBean> list){
		mContext=context;
		mList=list;
	}
	@Override
	public int getCount() {
		
		// A null list yields zero rows instead of a crash.
		return mList==null?0:mList.size();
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
			ViewHolder holder;
		if (convertView==null) {
			convertView=View.inflate(mContext, R.layout.item_matter, null);
			holder=new ViewHolder(convertView);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		// Runs for new and recycled rows alike, since a recycled view still shows its previous
		// item.
		holder.setData(position);
		
		return convertView;
	}
	
	class ViewHolder implements View.OnClickListener{
		public TextView itemTxt;
		public TextView unProTxt;
		public ToggleButton proBtn;
		public WorkItemBean mBean;
		public ViewHolder(View v){
			itemTxt=(TextView) v.findViewById(R.id.tv_matter);
			unProTxt=(TextView) v.findViewById(R.id.checkBox);
			proBtn=(ToggleButton) v.findViewById(R.id.bt_setting_pro);
			// This listener also fires when setData calls setChecked on a recycled row; that sets the
			// bean's own value, so only a toggle away from the bean's value sets hadchange.
			proBtn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					if (isChecked) {
						proBtn.setTextColor(0xff575756);
					}else {
						proBtn.setTextColor(0xffff7f2a);
					}
					if (isChecked != mBean.ismIsPro()) {
						CategoryActivity.hadchange=true;
					}
				}
			});
			proBtn.setOnClickListener(this);
			v.setTag(this);
		}
		public void setData(int position){
			// mBean must be set before the setChecked call below, because the checked-change
			// listener compares against mBean.
			mBean=mList.get(position);
			itemTxt.setText(mBean.getmWorkItemName());
			if (mBean.ismIsUnPro()) {
				itemTxt.setTextColor(0xffff7f2a);
				unProTxt.setVisibility(View.VISIBLE);
				proBtn.setVisibility(View.VISIBLE);
				
			}else {
				itemTxt.setTextColor(0xff000000);
				unProTxt.setVisibility(View.INVISIBLE);
				proBtn.setVisibility(View.INVISIBLE);
					
			}
			// Restores the bean's state on a recycled row; if the state changes, the listener then
			// recolors the toggle.
			proBtn.setChecked(mBean.ismIsPro());
			
		}
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.bt_setting_pro:
				// ToggleButton flips its state before the click listener runs, so flag is the new
				// state.
				boolean flag=proBtn.isChecked();
				if (flag) {
					CategoryActivity.mProNum++;
				}else {
					CategoryActivity.mProNum--;
				}
				// Limit of five: if a sixth is checked, the count is clamped back to 5 and the
				// toggle is reverted without saving to the bean. hadchange was already set by the
				// toggle itself.
				if (CategoryActivity.mProNum>5) {
					CategoryActivity.mProNum=5;
					Utils.showToast("专业工种最多为5种");
					// The revert fires the change listener with the bean's old value, so this call
					// sets no flag of its own.
					proBtn.setChecked(!flag);
				}else {
					mBean.setmIsPro(flag);
				}
				break;

			default:
				break;
			}
		}
		}
	/**
	 * Swaps in a new list; invalidation makes the list view drop and rebuild its rows.
	 */
	public void refresh(List<WorkItemBean> list){
		mList=list;
		notifyDataSetInvalidated();
	}
}
