/*
 * Shows news items in list rows, reusing each row's ViewHolder from its tag and binding time,
 * title, an optional image, content and an indicator shown only when getmInUrl is non-empty.
 */
package com.obmerel.worker.base.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.R;
import com.obmerel.worker.bean.NewActBean;
import com.obmerel.worker.imageloader.ImageLoadApplication;
import com.obmerel.worker.utils.Utils;

import java.util.List;

public class NewActAdapter extends BaseAdapter {
	private List<NewActBean> mList;
	private Context mContext;
	ImageLoadApplication imageLoaderApp;
	public NewActAdapter(List<NewActBean> list, Context context) {
		mList = list;
		mContext = context;
		imageLoaderApp = new ImageLoadApplication(context);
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
		ViewHolder holder;
		// A new row is inflated only when no recycled view is passed in; the holder stores itself
		// as the tag that the else branch reads back.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_newact,
					null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder)convertView.getTag();
		}
		holder.setData(position);
		return convertView;
	}
	
	class ViewHolder {

		public TextView mTime;
		public TextView mTitle;
		public ImageView mView;
		public TextView mContent;
		public ImageView mIn;
		
		public ViewHolder(View v) {
			mTime = (TextView) v.findViewById(R.id.item_newact_time);
			mTitle = (TextView) v.findViewById(R.id.item_newact_title);
			mView = (ImageView) v.findViewById(R.id.item_newact_image);
			mContent = (TextView) v.findViewById(R.id.item_newact_content);
			mIn = (ImageView) v.findViewById(R.id.item_newact_in);
			v.setTag(this);
		}
		
		public void setData(final int position){
			
			NewActBean bean = mList.get(position);
			mTime.setText(bean.getmTime());
			mTitle.setText(bean.getmTitle());
			// With no picture URL the image is hidden and its bitmap cleared, so a recycled row
			// cannot carry the previous item's picture.
			if (Utils.isEmpty(bean.getmPicUrl())) {
				mView.setVisibility(View.GONE);
				mView.setImageBitmap(null);
			}else {
			  // Both branches set visibility, which a recycled row needs, because a row hidden for
			  // an earlier item must be shown again here.
			  imageLoaderApp.downLoadNetImage(mView, bean.getmPicUrl(), "", 0);
			  mView.setVisibility(View.VISIBLE);
			}
			mContent.setText(bean.getmContent());
			// Only visibility changes here; GONE collapses the indicator's space when getmInUrl is
			// empty.
			if (Utils.isEmpty(bean.getmInUrl())) {
				mIn.setVisibility(View.GONE);
			}else {
				mIn.setVisibility(View.VISIBLE);
			}
		}
		
	}
}
