/*
 * Shows nearby news posts, each with author, address, distance, time, first picture, a text
 * excerpt, and comment and like counters. Clicks on a row's controls go three ways. The comment
 * area passes the bean to NearbyNewsDetailActivity through its static fields and opens it. The
 * like area posts to the server through the static toZanNews. The share icon opens a dialog that
 * shares to WeChat. Liked post ids are remembered in the config string zanidstr, so a post liked
 * once is not sent again. An isjob of 2 switches the comment labels to answer labels.
 */
package com.obmerel.worker.base.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.activity.NearbyNewsDetailActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.bean.NearbyNewsBean;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.cusview.HavePayDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.imageloader.ImageLoadApplication;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.util.List;

public class NearbyNewsAdapter extends BaseAdapter {
	private List<NearbyNewsBean> mNewsData;
	private BaseActivity mContext;
	/**
	 * Only the value 2 is tested, in setData, where it picks the 回答 label instead of 评论.
	 */
	public int isjob=0;//是工作动态还是积分
	ImageLoadApplication imageLoaderApp;
	protected CustomProgressDialog mProgressDialog;
	/**
	 * Holds the share dialog currently being shown; a button press dismisses it and sets this
	 * field to null.
	 */
	private HavePayDialog selectWorkerDialog;
	
	public NearbyNewsAdapter(List<NearbyNewsBean> listdata, BaseActivity context) {
		this.mNewsData = listdata;
		this.mContext = context;
		// One image loader per adapter, used for both the head icon and the post picture.
		this.imageLoaderApp = new ImageLoadApplication(context);
	}

	public int getCount() {
		return mNewsData.size();
	}

	public Object getItem(int position) {

		return mNewsData.get(position);
	}

	public long getItemId(int position) {

		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_nearbynews, null);
			holder = new ViewHolder(convertView);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		holder.setData(position);
		return convertView;
	}


	class ViewHolder{
		private ImageView mHeadView;
		private TextView mNickName;
		private TextView mAddr;
		private TextView mDistance;// 距离
		private ImageView mShareView;//分享
		private TextView mEstNum;//评论回答数
		private TextView mZanNum;//赞数
		private RelativeLayout mEstLy;//评论回答框
		private RelativeLayout mZanLy;//赞 框
		public TextView mTime;
        public TextView mTitle;
        public TextView	mContent;
        public TextView mIn;//查看更多，无图时为阅读全文
        public ImageView mImageView;
       
        public ViewHolder(View v){
            mHeadView= (ImageView) v.findViewById(R.id.item_nearbynews_headicon);
            mNickName= (TextView) v.findViewById(R.id.item_nearbynews_nickname);
            mAddr= (TextView) v.findViewById(R.id.item_nearbynews_addr);
            mDistance= (TextView) v.findViewById(R.id.item_nearbynews_distance);
            mShareView= (ImageView) v.findViewById(R.id.item_nearbynews_share);
            mEstNum= (TextView) v.findViewById(R.id.item_nearbynews_estnum);
            mZanNum= (TextView) v.findViewById(R.id.item_nearbynews_zan);
            mEstLy=(RelativeLayout) v.findViewById(R.id.item_nearbynews_est_ly);
            mZanLy=(RelativeLayout) v.findViewById(R.id.item_nearbynews_zan_ly);
            mTime=(TextView) v.findViewById(R.id.item_nearbynews_time);
            mTitle=(TextView) v.findViewById(R.id.item_nearbynews_title);
            mImageView=(ImageView) v.findViewById(R.id.item_nearbynews_image);
            mContent = (TextView) v.findViewById(R.id.item_nearbynews_content);
            mIn = (TextView) v.findViewById(R.id.item_nearbynews_more);
            v.setTag(this);
            // The title view is hidden once per inflated row; setData still sets its text.
            mTitle.setVisibility(View.GONE);
        }
        public void setData(int position) {
        	NearbyNewsBean bean = mNewsData.get(position);
        	// The head icon loads only when a URL exists. Otherwise the default head replaces the
        	// previous head image on a recycled row.
        	if (!Utils.isEmpty(bean.getU_head())) {
				mImageView.setImageResource(R.drawable.timg);
				imageLoaderApp.downLoadImage(mHeadView, bean.getU_head(),R.drawable.timg);
    		} else {
				mHeadView.setImageResource(R.drawable.timg);
    		}
        	mNickName.setText(bean.getU_nickname());
        	mAddr.setText(bean.getAddr());
        	// Distance is measured from the static MainActivity.lon and lat to the post's own
        	// coordinates.
        	mDistance.setText(Utils.computeNearbyDistance(MainActivity.lon,MainActivity.lat,bean.lon, bean.lat));//显示距离
        	mTime.setText(Utils.getDateNoSecAndYear(bean.getmTime()));
        	mTitle.setText(bean.getmTitle());
        	if (Utils.isEmpty(bean.getmPicUrl())) {
				// Clearing the bitmap stops a recycled row from keeping the previous post's
				// picture.
				mImageView.setVisibility(View.GONE);
				mImageView.setImageBitmap(null);
			}else {
				try {
					// mPicUrl holds semicolon-separated URLs, and only the first is shown:
					// a.jpg;b.jpg loads a.jpg. Any exception in this block is swallowed.
					String[] picurlarr = bean.getmPicUrl().split(";");
					mImageView.setImageBitmap(null);
					imageLoaderApp.downLoadNetImage(mImageView, picurlarr[0],"",0);
					mImageView.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
				
			}
        	mContent.setText(Utils.getsaferightsubstr(bean.getmContent(), 0, 100));
        	if (mContent.getText().length() == bean.getmContent().length()) {// 这里取出的短于原文长，说明超了100，否则没有取全,说明没超
        		// When the whole text fits, mIn still appears if the post has a picture, such as a
        		// short post with one image. When the text was shortened, mIn always shows.
        		if (Utils.isEmpty(bean.getmPicUrl())) {
        			mIn.setVisibility(View.GONE);
        		} else {
        			mIn.setVisibility(View.VISIBLE);
        		}
                } else {
                	mIn.setVisibility(View.VISIBLE);
                }
        	// An estnum of 3 gives 回答(3) when isjob is 2 and 评论(3) otherwise; a zero count shows
        	// the bare label.
        	if (bean.estnum>0) {
        		mEstNum.setText( isjob == 2 ? "回答("+bean.estnum+")" : "评论("+bean.estnum+")");
			}else {
				mEstNum.setText( isjob == 2 ? "回答" : "评论");
			}
        	// A zero count shows the 点赞 label instead of 0.
        	if (bean.zannum>0) {
        		mZanNum.setText(bean.zannum+"");
			}else {
				mZanNum.setText("点赞");
			}
        	// Every bind stores the current position in the tags and replaces the listeners, so a
        	// recycled row acts on its new post.
        	mShareView.setTag(position);
        	mShareView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int posa;
					NearbyNewsBean newsBean;
					try {
						// Reads mEstLy's tag; setData stores the same position there as on
						// mShareView, so the share targets the same post.
						posa = (Integer) mEstLy.getTag();
						// If the position is out of range, for example after the list shrank, the
						// exception is swallowed and the click does nothing.
						newsBean=mNewsData.get(posa);
						shareNews(newsBean);//分享动态
					} catch (Exception e) {
					}
				}
			});
        	mEstLy.setTag(position);
        	mEstLy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int posa;
					NearbyNewsBean newsBean;
					try {
						posa = (Integer) mEstLy.getTag();
						newsBean=mNewsData.get(posa);
						// The bean and openEstEdit go through static fields that are set before
						// startActivity; the Intent carries no extras.
						NearbyNewsDetailActivity.mNewsBean=newsBean;
						NearbyNewsDetailActivity.openEstEdit=true;    //这里是点击评论
						Intent myIntent = new Intent(mContext, NearbyNewsDetailActivity.class);
						mContext.startActivity(myIntent);//调转到指定的Activity
					} catch (Exception e) {
					}
				}
			});
        	mZanLy.setTag(position);
        	mZanLy.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					int posa;
					NearbyNewsBean newsBean;
					try {
						posa = (Integer) mZanLy.getTag();
						newsBean=mNewsData.get(posa);
						// Passing mZanNum lets the request callback update the count shown in this
						// row.
						toZanNews(newsBean,mZanNum);
					} catch (Exception e) {
					}
				}
			});
        }
		}

	
	

	/**
	 * Sends a like for the post unless zanidstr already holds news followed by its id and a comma,
	 * such as news12, for newsid 12. The bean's count and textView rise only after the server
	 * answers ok.
	 */
	public static void toZanNews(final NearbyNewsBean newsBean,final TextView textView){
		String zanidstr = Utils.getShareStringConfig("zanidstr");
		if (zanidstr.contains("news"+newsBean.newsid+",")) {
			Utils.showToast("已点赞");
			return;
		}
		// The request carries the stored user id and token along with the post id.
		HttpResParams params = new HttpResParams();
		params.put("uuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("newsid", newsBean.newsid+"");
		BaseActivity.mHttpUtil.post(ConstantUtils.getZanNews(), params,
				new StringHttpResListener() {
					@Override
					public void onStart() {

					}

					@Override
					public void onFinish() {
						ILog.d("onFinish", "onFinish");
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						ILog.d("onFailure", content);
						// A network failure changes nothing locally, so the user can tap again.
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("onSuccess", content);
						// Success is decided by finding ok within the first 9 characters of the
						// reply.
						if (Utils.getsafesubstr(content, 0, 9).contains("ok")) {
							newsBean.zannum++;
							
							String zanidstr = Utils.getShareStringConfig("zanidstr");
							// The new id goes first, ahead of the older record passed through
							// getsafesubstr(0, 300). For example, news5, with newsid 7 becomes
							// news7,news5,.
							zanidstr = "news"+newsBean.newsid+","+Utils.getsafesubstr(zanidstr, 0, 300);
							Utils.putShareStringConfig("zanidstr", zanidstr);
							
							textView.setText(newsBean.zannum+"");
						}else{
							// Shows the part of the server reply that starts at offset 7, cut by
							// getsafesubstr.
							Utils.showLongToast("失败，"+Utils.getsafesubstr(content, 7, 50));
						}
					}
				});
	}
	/**
	 * Each share builds a fresh dialog bound to that newsBean, also after one was closed with Back.
	 */
	public void shareNews(final NearbyNewsBean newsBean) {
			selectWorkerDialog = new HavePayDialog(mContext,
					new HavePayDialog.HavePayDialogOnClickListener() {
						@Override
						public void onClick(View view) {
							switch (view.getId()) {
							// Both share buttons lead here and differ only in shareto, which is
							// set below from the button id.
							case R.id.activity_order_after_sale:
							case R.id.activity_order_complaint:
								// The dialog is closed and dropped before sharing, so the next
								// shareNews call builds a new one.
								selectWorkerDialog.dismiss();
								selectWorkerDialog = null;
								String swurl = ConstantUtils.getShareNewsUrl()
										+ "?fro=sarnew"
										+ "&id="
										+ Utils.encUUUToStr(newsBean.newsid+"")
										+ "&tuiid="
										+ Utils.getShareString(FinalNameString.INVIT_KEY);
								String stitle = newsBean.getmTitle();// 分享标题
								String scont = Utils.getsafesubstr(newsBean.getmContent(), 0, 100);
								int shareto=0;//微信
								if (view.getId() == R.id.activity_order_after_sale) {
									shareto=1;//朋友圈
								}
								if (shareto==1) {
									// For moments, the excerpt moves into the title, as in Title |
									// first 100 chars, and the description is emptied.
									stitle = stitle+" | "+scont;//分享到朋友圈，没有其它内容
									scont="";
								}
								BaseActivity.mApplication.share2weixin(shareto, stitle, scont, swurl,
										R.drawable.xdxiuxiu_logo);
								
								break;
							// Cancel only closes the dialog; nothing is shared.
							case R.id.activity_order_cancel:
								selectWorkerDialog.dismiss();
								selectWorkerDialog = null;
								break;

							default:
								break;
							}
						}
					});

			selectWorkerDialog.setContent("微信朋友圈", "微信好友");
	}
}
