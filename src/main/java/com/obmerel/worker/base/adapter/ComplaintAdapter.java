/*
 * Shows a fixed list of text options where a parallel boolean array marks the chosen ones; chosen
 * rows get orange text and a visible tick image. mChoose is indexed by the same position as
 * mStrings, so it must be at least as long. The adapter keeps references to both arrays, so
 * changes the caller makes to them show on the next bind.
 */
package com.obmerel.worker.base.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.R;

public class ComplaintAdapter extends BaseAdapter{

	private String []mStrings;
	private boolean []mChoose;
	private Context mContext;
	private LayoutInflater mInflater;
	
	public ComplaintAdapter(Context context,String [] strings,boolean [] choose){
		mContext=context;
		mStrings=strings;
		mChoose=choose;
		mInflater=(LayoutInflater) mContext.getSystemService(mContext.LAYOUT_INFLATER_SERVICE);
	}
	@Override
	public int getCount() {
		
		return mStrings.length;
	}

	@Override
	public Object getItem(int position) {
		
		return mStrings[position];
	}

	@Override
	public long getItemId(int position) {
		
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView==null) {
			convertView=mInflater.inflate(R.layout.item_complainy, null);
			holder=new ViewHolder(convertView);
		}else {
			holder=(ViewHolder) convertView.getTag();
		}
		holder.setData(mStrings[position],mChoose[position]);
		// Hides the divider on the last row only. With four options, position 3 gets INVISIBLE,
		// which keeps its space in the layout.
		holder.mLine.setVisibility(position==mStrings.length-1?View.INVISIBLE:View.VISIBLE);
		return convertView;
	}
	
	
	public class ViewHolder{
		public TextView mTxt;
		public ImageView mImage;
		public View mLine;
		public ViewHolder(View view){
			mTxt=(TextView) view.findViewById(R.id.item_complaint_txt);
			mImage=(ImageView) view.findViewById(R.id.item_complaint_true);
			mLine=view.findViewById(R.id.item_complaint_line);
			// The holder sits in the tag so getView can reuse it for recycled rows.
			view.setTag(this);
		}
		public void setData(String text,boolean isChoose){
			mTxt.setText(text);
			if (isChoose) {
				mTxt.setTextColor(0xffFF7F2A);
				mImage.setVisibility(View.VISIBLE);
			}else {
				mTxt.setTextColor(0xff252525);
				mImage.setVisibility(View.INVISIBLE);
			}
			
		}
	}

}
