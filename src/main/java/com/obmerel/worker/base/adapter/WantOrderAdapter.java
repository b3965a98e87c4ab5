/*
 * Shows orders that a worker can take and handles taking them and calling the customer.
 * compareconcatorder gives each order a display state in mStateN and sorts the list, and the inner
 * ViewHolder's setData turns that state into the row's button text, colour and call icon. Tapping
 * the take button first checks the stored verification state and, only when it passes, posts the
 * take request; on success the order's state becomes -2 so later redraws show it as applied. The
 * user id and the call setting are read from shared settings once, in the constructor.
 */
package com.obmerel.worker.base.adapter;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.bean.OrderBean;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.HttpUtil;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.imageloader.ImageLoadApplication;
import com.obmerel.worker.start.ExaminingActivity;
import com.obmerel.worker.start.ProfilesActivity;
import com.obmerel.worker.utils.CircleImageView;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.ImageLoadSign;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class WantOrderAdapter extends BaseAdapter {
	private List<PhoneInfo> phonelist = null;
	private BaseActivity context;
	private List<OrderBean> mOrders;
	private LayoutInflater mInflater;
	private long swuid = 0;
	private String discall = "";
	private CustomDialog mCustomDialog;
	/**
	 * Long.parseLong throws if the stored user id is missing or not numeric, so the adapter can
	 * only be built after an id has been saved.
	 */
	public WantOrderAdapter(BaseActivity context, List<OrderBean> mOrders) {
		this.context = context;
		this.mOrders = mOrders;
		mInflater = (LayoutInflater) (context).getSystemService(context.LAYOUT_INFLATER_SERVICE);
		swuid = Long.parseLong(Utils.getShareString(FinalNameString.USER_ID_KEY));
		discall = Utils.getShareString(FinalNameString.DISBUYORDERCALL);
	}

	@Override
	public int getCount() {
		// Requires a non-null list; there is no empty-list guard here.
		return mOrders.size();
	}

	@Override
	public Object getItem(int position) {
		return mOrders.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.task_fragment_item, null);
			viewHolder = new ViewHolder(convertView);
			// Each new row view keeps its holder as its tag, which is how the else branch gets it
			// back on reuse.
			convertView.setTag(viewHolder);
		} else {
			viewHolder = (ViewHolder) convertView.getTag();
		}
		viewHolder.setData(mOrders.get(position), position);
		return convertView;
	}

	private class ViewHolder implements View.OnClickListener {
		private CircleImageView mIcon;
		private TextView mTaskName;
		private TextView mContentDetails;
		private TextView mContent;
		private TextView mTaskDistance;
		private TextView mMoney;
		private TextView mHelp;
		private ImageView mCall;
		/**
		 * Updated on every setData call, so a recycled holder's click handlers always act on the
		 * row it currently shows.
		 */
		private int position;

		public ViewHolder(View convertView) {
			mIcon = (CircleImageView) convertView.findViewById(R.id.task_icon);
			mTaskName = (TextView) convertView.findViewById(R.id.task_friend_name);
			mContentDetails = (TextView) convertView.findViewById(R.id.task_content_details);
			mContent = (TextView) convertView.findViewById(R.id.task_content);
			mTaskDistance = (TextView) convertView.findViewById(R.id.task_distance);
			mMoney = (TextView) convertView.findViewById(R.id.task_money);
			mHelp = (TextView) convertView.findViewById(R.id.task_help);
			mHelp.setOnClickListener(this);
			mCall = (ImageView) convertView.findViewById(R.id.task_is_friend_call);
			mCall.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.task_help:
				zhimaAuthentication(position);

				break;

			case R.id.task_is_friend_call:
				// 请求拨号权限，已授权时直接拨号
				context.checkNeedPermission(103, true);
				if (context.checkNeedPermission(103, false)) {
					Utils.showLongToast("号码：" + mOrders.get(position).getU_number()+"若没有拨号请检查APP拨号权限") ;
					Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mOrders.get(position).getU_number()));
					context.startActivity(intent);
				}

				break;

			default:
				break;
			}

		}

		public void setData(OrderBean order, int pos) {
			position = pos;
			// Every field is reset before the state branches because holders are recycled; without
			// this, a row could keep the text, colour or call icon of an order shown before.
			mHelp.setClickable(true);
			mHelp.setText(" 接单>");
			mHelp.setTextColor(Color.parseColor("#24b6ee"));
			mCall.setVisibility(View.GONE);
			
			WantOrderAdapter.downLoadImage(mIcon, order.getU_head(), R.drawable.timg);						

			mContent.setText(order.getmOrderContent());
			mTaskName.setText(order.getU_nickname());
			// State 8 is labelled as a price, and every other state as an amount already paid.
			if (order.getmOrderState()==8) {
				mMoney.setText("价钱"+String.format("%s元", order.getmOrderPriceString()));
			}else {
				mMoney.setText("已付"+String.format("%s元", order.getmOrderPriceString()));
			}			
			mContentDetails.setText(order.getmOrderPriceDetail());
			// Only a positive latitude counts as a known location; any other value shows a
			// placeholder distance.
			if (order.getmOrderUserLat() > 0.0) {
				mTaskDistance.setText("距离" + Utils.getNumStyle(order.mdistance) + "km");

			} else {
				mTaskDistance.setText("距离--km");
			}
			// State -3 marks an order taken by this worker and -2 one applied for; -1 and 1 both
			// show as taken by someone else. State 0 or any other value keeps the clickable take
			// button from the reset above, and -2 also keeps its blue colour.
			if (order.getmStateN() == -3) {
				mHelp.setText("已接单");
				mHelp.setClickable(false);
				mHelp.setTextColor(Color.parseColor("#ff7f2a"));
				mCall.setVisibility(View.VISIBLE);
			} else if (order.getmStateN() == -2) {
				mHelp.setText("已申请");
				mHelp.setClickable(false);
				// The call icon for applied orders follows the call setting read once in the
				// constructor.
				if (discall.equals("1")) {
					mCall.setVisibility(View.VISIBLE);
				} else {
					mCall.setVisibility(View.GONE);
				}
			} else if (order.getmStateN() == -1) {
				mHelp.setText("已被抢");
				mHelp.setClickable(false);
				mHelp.setTextColor(Color.parseColor("#999999"));
				mCall.setVisibility(View.GONE);
			} else if (order.getmStateN() == 1) {
				mHelp.setText("已被抢");
				mHelp.setClickable(false);
				mHelp.setTextColor(Color.parseColor("#999999"));
				mCall.setVisibility(View.GONE);
			}

		}

		/**
		 * Sends the worker's id, token, the order id and the current position held in
		 * MainActivity's static fields.
		 */
		public void userReceiveOrder(final int pos) {
			HttpResParams params = new HttpResParams();
			params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
			params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
			params.put("order_id", String.valueOf(mOrders.get(pos).getmOrderID()));
			params.put("p_lon", MainActivity.lon+"");
			params.put("p_lat", MainActivity.lat+"");
			HttpUtil.getInstance().post(ConstantUtils.getReceiverRewardOrders(), params, new StringHttpResListener() {
				
				@Override
				public void onSuccess(int statusCode, String content) {
					if (!Utils.isEmpty(content)) {
						if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
							// The row's views change only while this holder still shows that order.
							if (position == pos) {
								mHelp.setText("已申请");
								mHelp.setClickable(false);
							}
							
							// The stored order is updated whether or not this holder still shows
							// it, so a later redraw of that row reads as applied.
							mOrders.get(pos).setmStateN(-2);
							if (position == pos && discall.equals("1") ) {
								mCall.setVisibility(View.VISIBLE);
							} else if (position == pos) {
								mCall.setVisibility(View.GONE);
							}
							
							
							// A new dialog is created on every success, and its confirm button
							// only dismisses it.
							mCustomDialog = new CustomDialog(context);
							mCustomDialog.setContentPickOrder("申请成功，需要等待对方确认", new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									switch (v.getId()) {
									case R.id.custom_dialog_ensure:
										mCustomDialog.mBuilder.dismiss();
										break;

									default:
										break;
									}

								}
							});
						} else {
							// On failure the text from index 7 on is treated as the reason; one
							// mentioning recharge also opens ExaminingActivity with the fee extra
							// before the toast.
							String rescause = Utils.getsafesubstr(content, 7, content.length());
							if (rescause != null && rescause.contains("充值")) {
								Intent intent3 = new Intent(context, ExaminingActivity.class);
								intent3.putExtra("dianjifee", "60");
								context.startActivity(intent3);
								
							}
							
							Utils.showLongToast(Utils.getsafesubstr(content, 7, content.length()));						
							

						}

					}
				}

				@Override
				public void onStart() {

				}

				@Override
				public void onFailure(int statusCode, String content, Throwable error) {
					Utils.showToast("网络异常，请稍后再试");
				}

				@Override
				public void onFinish() {
				}
			});

		}
		/** 芝麻认证是否实名 下面就是检查芝麻认证结果，用户成功后才可以抢单 */
		public void zhimaAuthentication(final int pos) {
			// Integer.valueOf throws if the stored result is empty or not numeric. Only state 1
			// reaches the network request; every other value opens a screen instead, and any value
			// beyond those listed opens ProfilesActivity.
			String cause = Utils.getShareString(FinalNameString.CHECK_CAUSE);
			// 0代表 未认证，2代表待审核，3代表审核失败，1代表审核通过
			int state = Integer.valueOf(Utils.getShareString(FinalNameString.CHECK_RES));

			switch (state) {
			case 1:
				userReceiveOrder(pos);
				break;
			case 3:
				Intent intent = new Intent(context, ExaminingActivity.class);
				intent.putExtra(FinalNameString.CHECK_CAUSE, "审核失败\n" + cause);
				context.startActivity(intent);

				break;
			case 2:
				// The static flag is reset before the screen opens, since ProfilesActivity is read
				// through that shared field.
				ProfilesActivity.flag = 0;
				Intent intent1 = new Intent(context, ExaminingActivity.class);
				context.startActivity(intent1);
				break;
			default:
				context.startActivity(new Intent(context, ProfilesActivity.class));
				break;

			}

		}
	}
	
	/**
	 * Assigns each order a display state and then sorts the orders. The order id is matched as a
	 * whole id in the comma-separated "user_order_id" string. Double.parseDouble throws on an
	 * empty or non-numeric wuid; an empty p_uuid is not parsed.
	 */
	public void compareconcatorder() {
		for (int i = 0; i < mOrders.size(); i++) {
			// Wrapping both sides in commas keeps partial ids from matching: with a stored value
			// of 12,345, id 345 matches but id 34 does not.
			boolean applied = ("," + Utils.getShareString("user_order_id") + ",").contains("," + mOrders.get(i).getmOrderIDString() + ",");
			// A matched order taken by this worker's own id gets -3. A matched order with any
			// other positive wuid or a positive p_uuid gets -1, and any other matched order gets
			// -2. An unmatched order with a non-empty p_uuid gets 1 only when either value is
			// positive, and otherwise keeps its previous state; an unmatched order with an empty
			// p_uuid gets 0.
			if (Double.parseDouble(mOrders.get(i).getWuid()) > 0&&
					 applied&&
					 Double.parseDouble(mOrders.get(i).getWuid())==swuid
					) {
				mOrders.get(i).setmStateN(-3);
			}else if((applied&&
					 Double.parseDouble(mOrders.get(i).getWuid()) > 0) ||
					 (applied && !Utils.isEmpty(mOrders.get(i).getP_uuid()) &&
					 Double.parseDouble(mOrders.get(i).getP_uuid()) > 0))
				{
				mOrders.get(i).setmStateN(-1);
			}else if(applied){
			   mOrders.get(i).setmStateN(-2);
			} else if (!Utils.isEmpty(mOrders.get(i).getP_uuid())) {
				if (Double.parseDouble(mOrders.get(i).getP_uuid()) > 0
						|| Double.parseDouble(mOrders.get(i).getWuid()) > 0) {
					mOrders.get(i).setmStateN(1);
				}
			} else {
				mOrders.get(i).setmStateN(0);
			}
		}

		class Sortorder implements Comparator<Object> {
			/**
			 * Orders more than 60 away come after nearer ones. Next comes ascending state, so -3
			 * comes before 0, then a higher ismayfriend value, then the larger first-12-character
			 * date prefix, and finally the smaller distance. Every date must have at least 12
			 * characters or substring throws.
			 */
			public int compare(Object order1, Object order2) {
				int ret = 0;
				OrderBean s1 = (OrderBean) order1;
				OrderBean s2 = (OrderBean) order2;
				// 先比较距离
				if ((s1.mdistance > 60) && (s2.mdistance <= 60)) {
					ret = 1;
				} else if (s1.mdistance <= 60 && s2.mdistance > 60) {
					ret = -1;
				} else {
					if (s1.getmStateN() > s2.getmStateN()) {
						ret = 1;
					} else if (s1.getmStateN() == s2.getmStateN()) {
						if (s1.getIsmayfriend() > s2.getIsmayfriend()) {
							ret = -1;
						} else if (s1.getIsmayfriend() == s2.getIsmayfriend()) {
							// 比较时间
							int a = s1.getmOrderDate().substring(0, 12).compareTo(s2.getmOrderDate().substring(0, 12));
							if (a >= 0) {
								if (a == 0) {// 时间相同情况
									if (s1.mdistance > s2.mdistance) {
										ret = 1;
									} else if (s1.mdistance == s2.mdistance) {
										ret = 0;
									} else {
										ret = -1;
									}
								} else {
									ret = -1;
								}
							} else {
								ret = 1;
							}
						} else {
							ret = 1;
						}
					} else {
						ret = -1;
					}
				}
				return ret;
			}
		}
		Collections.sort(mOrders, new Sortorder());
	}

	/**
	 * 专门通过URL加载图片
	 */
	public static void downLoadImage(final ImageView aicon, String url, final int resId) {
		// A null or empty url goes straight to the fallback resource.
		if (url == null || url.length() <= 0) {
			aicon.setImageResource(resId);
			return;
		}
		// Exactly one question mark with a non-empty part before it is required: a.jpg?xyz loads
		// a.jpg with sign xyz. The input a.jpg? splits into one part, because split drops trailing
		// empty strings, so it gets the fallback.
		String[] urlpath = url.split("\\?");
		if (urlpath.length == 2 && urlpath[0].length() > 0) {
			ILog.e("picurl", urlpath[0] + urlpath[1]);
			downLoadNetImage(aicon, urlpath[0], urlpath[1], resId);
		} else {
			aicon.setImageResource(resId);
			return;
		}
	}

	private static void downLoadNetImage(final ImageView icon, String url, String sign, final int resId) {
		ILog.d("downHead", url + "--" + sign);
		if (url == null || sign == null) {
			icon.setImageResource(resId);
			return;
		}
		// The sign is handed over through a static setter before displayImage, so it has to be set
		// before the load starts.
		ImageLoadSign.setSIGN(sign);
		BaseActivity.mImageLoader.displayImage(url, icon, ImageLoadApplication.mDisplayImage(), new ImageLoadingListener() {
			@Override
			public void onLoadingStarted(String imageUri, View view) {
				ILog.e("ImageLoadingListener", "开始下载");
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				ILog.e("ImageLoadingListener", "下载失败");
				// On failure the fallback resource replaces whatever the view showed; on success
				// the loaded bitmap is set on the view directly.
				icon.setImageResource(resId);
			}

			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				ILog.e("ImageLoadingListener", "完成下载");
				icon.setImageBitmap(loadedImage);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				ILog.e("ImageLoadingListener", "取消下载");
			}
		});
	}
}
