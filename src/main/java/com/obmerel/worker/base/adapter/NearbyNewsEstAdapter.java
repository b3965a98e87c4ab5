/*
 * Binds a list of nearby news entries into list rows and lets the user like an entry through an
 * HTTP post. getView reuses rows through a ViewHolder stored in each row's tag, and setData fills
 * every widget from the bean at the given position, including a distance computed from
 * MainActivity's static lon and lat. Tapping the like icon reads the position stored on the icon
 * and calls toZanNewsEst. That method checks a comma-separated id list kept in shared config
 * before posting, and on an "ok" reply it increments the bean's count, prepends the id to that
 * list and updates the row's count text.
 */
package com.obmerel.worker.base.adapter;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.bean.NearbyNewsEstBean;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.imageloader.ImageLoadApplication;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.util.List;

public class NearbyNewsEstAdapter extends BaseAdapter {
	/**
	 * Held by reference, not copied, so changes the caller makes to this list show up on the next
	 * getView once the adapter is notified.
	 */
	private List<NearbyNewsEstBean> mNewsEstData;
	private BaseActivity mContext;
	ImageLoadApplication imageLoaderApp;
	public NearbyNewsEstAdapter(List<NearbyNewsEstBean> listdata, BaseActivity context) {
		mNewsEstData = listdata;
		mContext = context;
		imageLoaderApp = new ImageLoadApplication(context);
	}

	@Override
	public int getCount() {
		return mNewsEstData.size();
	}

	@Override
	public Object getItem(int position) {
		return mNewsEstData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means no recycled row is available, so a row is inflated and its
		// holder created, which stores itself as the row's tag; otherwise that tag is read back.
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_nearbynews_est,
					null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// setData runs for new and recycled rows alike, so each widget must be set on every call
		// to overwrite the previous item's values.
		holder.setData(position);
		return convertView;
	}

	class ViewHolder {
		private LinearLayout mPersonLy; 
		private ImageView mHeadView; 
		private TextView mNickName; 
		private TextView mAddr; 
		private TextView mDistance; 
		private TextView mZanNum; 
		private ImageView mZanIcon; 
		private ImageView mJiantouIcon; 
		public TextView mTime; //时间
		public TextView mContent;//内容

		public ViewHolder(View v) {
			mPersonLy = (LinearLayout) v.findViewById(R.id.item_nearbynews_personly);
			mHeadView = (ImageView) v.findViewById(R.id.item_nearbynews_headicon);
			mNickName = (TextView) v.findViewById(R.id.item_nearbynews_nickname);
			mAddr = (TextView) v.findViewById(R.id.item_nearbynews_addr);
			mDistance = (TextView) v.findViewById(R.id.item_nearbynews_distance);
			mZanNum = (TextView) v.findViewById(R.id.item_nearbynews_zan);
			mZanIcon = (ImageView) v.findViewById(R.id.item_nearbynews_zanicon);
			mJiantouIcon = (ImageView) v.findViewById(R.id.item_nearbynews_jiantou);
			mTime = (TextView) v.findViewById(R.id.item_nearbynews_time);
			mContent = (TextView) v.findViewById(R.id.item_nearbynews_content);
			v.setTag(this);
		}

		public void setData(final int position) {
			NearbyNewsEstBean bean = mNewsEstData.get(position);
			// When the head URL is empty no load is started; the default head replaces the previous
			// item's image on a recycled row.
			if (!Utils.isEmpty(bean.getU_head())) {
				imageLoaderApp.downLoadImage(mHeadView, bean.getU_head(), R.drawable.timg);
			} else {
				mHeadView.setImageResource(R.drawable.timg);
			}
			mNickName.setText(bean.getU_nickname());
			mAddr.setText(bean.getAddr());
			
			mDistance.setText(Utils.computeNearbyDistance(MainActivity.lon,MainActivity.lat, bean.lon, bean.lat));
			mTime.setText(Utils.getDateNoSecAndYear(bean.getmTime()));
			mContent.setText(bean.getmContent());
			// A count of zero or less shows empty text instead of "0"; the else branch is needed
			// so a recycled row does not keep the old count.
			if (bean.zannum > 0) {
				mZanNum.setText(bean.zannum+"");
			}else {
				mZanNum.setText("");
			}
			// The click handler reads this tag at click time, so it likes whichever position the
			// row was last bound to; e.g. a row rebound from position 3 to 10 likes entry 10.
			mZanIcon.setTag(position);
			mZanIcon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					try {
						Integer posa = (Integer) mZanIcon.getTag();
						NearbyNewsEstBean newsEstBean = mNewsEstData.get(posa);
						// Passing mZanNum lets a successful request update this row's count text
						// directly; any exception in the lookup, such as a position beyond the
						// list, is swallowed.
						toZanNewsEst(newsEstBean,mZanNum);
					} catch (Exception e) {}
				}
			});

			// A uuid containing a hyphen shows the arrow and the darker nickname colour; any other
			// uuid hides the arrow but keeps its space, since INVISIBLE is used rather than GONE.
			if (bean.getUuid().contains("-")) {
				mJiantouIcon.setVisibility(View.VISIBLE);
				mNickName.setTextColor(Color.parseColor("#252525"));//用户名的颜色
			}else {
				mJiantouIcon.setVisibility(View.INVISIBLE);
				mNickName.setTextColor(Color.parseColor("#999999"));//用户名的颜色
			}
			
			mPersonLy.setTag(position);
			mPersonLy.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Utils.showToast("请在用户端【小钉修修APP】中查看");
				}
			});

		}
	}
	
	/**
	 * Created on the first request's onStart and reused by later requests from this adapter.
	 */
	protected CustomProgressDialog mProgressDialog;
	private void toZanNewsEst(final NearbyNewsEstBean anewsEstBean, final TextView atextview){
		String zanidstr = Utils.getShareStringConfig("zanidstr");
		// The "est" prefix and trailing comma anchor each id, so with "est12," stored, estid 1
		// searches for "est1," and does not match, and estid 112 searches for "est112," and does
		// not match either.
		if (zanidstr.contains("est"+anewsEstBean.estid+",")) {
			Utils.showToast("已点赞");
		}else {
			HttpResParams params = new HttpResParams();
			params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
			params.put("estid", anewsEstBean.estid+"");
			BaseActivity.mHttpUtil.post(ConstantUtils.getZanNewsEst(), params, new StringHttpResListener() {
				@Override
				public void onStart() {
					ILog.d("onStart", "onStart");
					if (mProgressDialog == null) {
						mProgressDialog = new CustomProgressDialog(mContext);
					}
					mProgressDialog.show("正在提交");
				}
				@Override
				public void onFinish() {
					ILog.d("onFinish", "onFinish");
					mProgressDialog.dismiss();
				}
				@Override
				public void onFailure(int statusCode, String content,Throwable error) {
					ILog.d("onFailure", content);
					Utils.showToast("网络异常，请稍后再试");
				}
				@Override
				public void onSuccess(int statusCode, String content) {
				  ILog.d("onSuccess", content);
					// Success is judged only by "ok" appearing in getsafesubstr(content, 0, 9), a
					// leading slice of the reply, so "ok" later in the body does not count.
					if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
						anewsEstBean.zannum++;
						// 记住已点赞的条目
						String zanidstr = Utils.getShareStringConfig("zanidstr");
						// The newest id is prepended and the older list is cut with
						// getsafesubstr(zanidstr, 0, 300), bounding the stored string; ids beyond
						// that slice are no longer found by the check above.
						zanidstr = "est"+anewsEstBean.estid+","+Utils.getsafesubstr(zanidstr, 0, 300);
						Utils.putShareStringConfig("zanidstr", zanidstr);
						// The bean's count was already incremented, so this text matches what the
						// next bind of the row will show.
						atextview.setText(anewsEstBean.zannum+"");
					}else {
						Utils.showLongToast("失败，"+Utils.getsafesubstr(content, 7, 50));
					}
				}
			});
		}
	}
}
