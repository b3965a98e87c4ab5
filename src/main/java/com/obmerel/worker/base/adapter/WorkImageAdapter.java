/*
 * Backs a grid of up to six picture cells, one per bitmap in mList, plus a trailing add tile, with
 * mUrl holding each bitmap's source URL at the same index. getView binds each position to a view
 * built once and kept in its own field, so the grid's recycled convertView is never used. A list
 * entry that is the shared defaultbtmap object marks a picture not yet fetched: getView hands its
 * URL to downImage, whose completion callback stores the loaded bitmap back into mList. Tapping a
 * cell's cancel icon removes that entry from both lists and invalidates the grid.
 */
package com.obmerel.worker.base.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.imageloader.ImageLoadApplication;
import com.obmerel.worker.utils.ILog;

import java.util.List;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageLoadSign;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class WorkImageAdapter extends BaseAdapter {

	private Context mContext;

	/**
	 * Parallel to mUrl: both lists are indexed together and shrink together on cancel, so they
	 * must stay the same length.
	 */
	private List<Bitmap> mList;
	private List<String> mUrl;
	/**
	 * One cached cell per data position 0 to 5; each is inflated on first use and reused for that
	 * position afterwards.
	 */
	private View mconvertView0;
	private View mconvertView1;
	private View mconvertView2;
	private View mconvertView3;
	private View mconvertView4;
	private View mconvertView5;
	/**
	 * Cached view for the add tile, which sits at position mList.size().
	 */
	private View mconvertViewtake;

	/**
	 * Compared by reference, not content: an mList entry that is this exact object is treated as
	 * not yet downloaded. It is also the image drawn in the add tile, and it is shared by every
	 * instance.
	 */
	public static Bitmap defaultbtmap = null;
	/**
	 * Passed to ImageLoadSign.setSIGN before each download; static, so every adapter uses the same
	 * value.
	 */
	public static String downsign = "";

	public WorkImageAdapter(Context mContext, List<Bitmap> mList, List<String> imgurl) {
		super();
		this.mContext = mContext;
		this.mList = mList;
		this.mUrl = imgurl;
	}

	@Override
	public int getCount() {
		// Adds one cell for the add tile and caps the total at six: 0 bitmaps give 1, 3 give 4,
		// and 7 give 8, capped to 6, in which case no add tile appears.
		int num = mList.size() == 0 ? 1 : mList.size() + 1;
		return num>6?6:num ;
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	class ViewHolder {
		public ImageView mItemImage;
		public ImageView mItemCancel;
	}

	/**
	 * Stores the ViewHolder as the view's tag so later binds read both image views without
	 * searching again.
	 */
	private View getConvertView(ViewGroup mViewGroup) {
		View mconvertView = LayoutInflater.from(mContext).inflate(R.layout.item_published_grida, mViewGroup, false);
		ViewHolder holder = new ViewHolder();
		holder.mItemImage = (ImageView) mconvertView.findViewById(R.id.item_grida_image);
		holder.mItemCancel = (ImageView) mconvertView.findViewById(R.id.item_head_cancel);
		mconvertView.setTag(holder);
		return mconvertView;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		// The add-tile check runs first, so with 2 bitmaps position 2 gets the add tile rather
		// than mconvertView2.
		if (mList.size() == position) {

			if (mconvertViewtake == null){
			mconvertViewtake = LayoutInflater.from(mContext).inflate(R.layout.item_published_grida, parent, false);
			 holder = new ViewHolder();
		      holder.mItemImage = (ImageView) mconvertViewtake.findViewById(R.id.item_grida_image);
		      holder.mItemCancel = (ImageView) mconvertViewtake.findViewById(R.id.item_head_cancel);
		      mconvertViewtake.setTag(holder);
			}else
				holder = (ViewHolder) mconvertViewtake.getTag();
			
			convertView = mconvertViewtake;
		} else if (position == 0) {
			if (mconvertView0 == null)
				mconvertView0 = getConvertView(parent);
			holder = (ViewHolder) mconvertView0.getTag();
			convertView = mconvertView0;
		} else if (position == 1) {
			if (mconvertView1 == null)
				mconvertView1 = getConvertView(parent);
			holder = (ViewHolder) mconvertView1.getTag();
			convertView = mconvertView1;
		} else if (position == 2) {
			if (mconvertView2 == null)
				mconvertView2 = getConvertView(parent);
			holder = (ViewHolder) mconvertView2.getTag();
			convertView = mconvertView2;
		} else if (position == 3) {
			if (mconvertView3 == null)
				mconvertView3 = getConvertView(parent);
			holder = (ViewHolder) mconvertView3.getTag();
			convertView = mconvertView3;
		} else if (position == 4) {
			if (mconvertView4 == null)
				mconvertView4 = getConvertView(parent);
			holder = (ViewHolder) mconvertView4.getTag();
			convertView = mconvertView4;
		} else if (position == 5) {
			if (mconvertView5 == null)
				mconvertView5 = getConvertView(parent);
			holder = (ViewHolder) mconvertView5.getTag();
			convertView = mconvertView5;
		}

		if (mList.size() == position) {
			holder.mItemImage.setBackgroundResource(R.drawable.idcard_back);
			holder.mItemImage.setImageBitmap(defaultbtmap);
			holder.mItemCancel.setVisibility(View.INVISIBLE);
		} else {
			
			if(mList.get(position)==defaultbtmap){
				downImage(mUrl.get(position), downsign, holder.mItemImage, position);
			}else{
		    	holder.mItemImage.setImageBitmap(mList.get(position));
			}

			holder.mItemCancel.setVisibility(View.VISIBLE);
			// The position is captured at bind time; the size check stops a stale tap after
			// earlier removals from indexing past the end.
			holder.mItemCancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mList.size()>position){
					mList.remove(position);
					mUrl.remove(position);
					notifyDataSetInvalidated();
					}
				}
			});
		}

		return convertView;
	}

	
	private void downImage(String downurl,String downsign,final ImageView icon,final int pos){
		// An empty URL skips the download and leaves the cell as it is.
		if (downurl.length() == 0){ 
			return;
		}else{
	  	  // Sets the global sign first so that it applies to the request started on the next line.
	  	  ImageLoadSign.setSIGN(downsign);
          BaseActivity.mImageLoader.displayImage(downurl, icon, ImageLoadApplication.mDisplayImage(), new ImageLoadingListener() {
		        @Override
		        public void onLoadingStarted(String s, View view) {
		        	ILog.e("ImageLoadingListener", "开始下载");
		        }
		        @Override
		        public void onLoadingComplete(String s, View view, Bitmap bitmap) {
		        	ILog.e("ImageLoadingListener", "完成下载");
		    		// Only replaces the entry if it is still this URL's default bitmap, so a bitmap
		    		// set, removed or shifted in the meantime is not overwritten by a late download.
		    		if(pos<mList.size()&&downurl.equals(mUrl.get(pos))&&mList.get(pos)==defaultbtmap){
		    		    icon.setImageBitmap(bitmap);
		    		    mList.set(pos, bitmap);
		    		}
		        }
		        @Override
		        public void onLoadingCancelled(String s, View view) {
		        	ILog.e("ImageLoadingListener", "取消下载");
		        }
		        @Override
		        public void onLoadingFailed(String s, View view, FailReason failReason) {
		        	ILog.e("ImageLoadingListener", "下载失败");
		        }
		      });
		}
	}
}
