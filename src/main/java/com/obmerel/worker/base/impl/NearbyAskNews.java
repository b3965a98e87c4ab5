/*
 * Shows a paged list of nearby questions fetched over HTTP, twenty at a time, with a mode button
 * that switches between all questions and those the user answered. initData builds the list and
 * its footer, then requests the first page. onScroll and onScrollStateChanged request the next
 * page once the footer row comes into view and no load is running. getNewsData either clears the
 * list for a first page or appends to it, and its response handler parses rows into mNewsData and
 * advances startIndex.
 */
package com.obmerel.worker.base.impl;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.activity.MainActivity;
import com.obmerel.worker.activity.NearbyNewsDetailActivity;
import com.obmerel.worker.activity.WriteNearbyNewsActivity;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.BasePager;
import com.obmerel.worker.base.adapter.NearbyNewsAdapter;
import com.obmerel.worker.bean.NearbyNewsBean;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.cusview.CustomProgressDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

// 附近提问

public class NearbyAskNews extends BasePager implements View.OnClickListener,AdapterView.OnItemClickListener ,AbsListView.OnScrollListener{
	/**
	 * Public and static; initList reassigns both fields on every initData.
	 */
	public static NearbyNewsAdapter mAdapter;
	public static List<NearbyNewsBean> mNewsData;
	private ListView mListView;
	private CustomDialog mCustomDialog;
	private CustomProgressDialog mProgressDialog;
	
	/**
	 * Offset sent as startn: getNewsData resets it to 0 for a fresh load, and onSuccess adds
	 * requestSize after each parsed page.
	 */
	private int startIndex = 0;
	private int requestSize = 20;
	
	/**
	 * Index of the last visible row, set by onScroll and read when scrolling stops.
	 */
	private int lastItem;
	private View view;
	private TextView mTipTextView;
	private Button mmybutton;
	private View footerly;
	/**
	 * Mirrors the mode button so scroll-triggered pages use the same filter as the first page.
	 */
	private boolean mismy = false;
	private TextView notextView;

	public NearbyAskNews(BaseActivity context) {
		super(context);
	}

	@Override
	public void initData() {
		view = View.inflate(mContext, R.layout.page_nearbyasknews, null);
		this.initView(view);
		this.initList();
		View footer = View.inflate(mContext, R.layout.refresh_footer2, null);
		footerly = footer.findViewById(R.id.list_load_layout);
		footerly.setVisibility(View.GONE);
		// The footer is not selectable, and the visibility of its inner layout doubles as the
		// loading marker checked in onScrollStateChanged.
		mListView.addFooterView(footer, null, false);
		mListView.setOnScrollListener(this);

		fl_basepager_content.removeAllViews();
		// 把子类的布局对象，加载到BAsePager的帧布局中
		fl_basepager_content.addView(view);
		getNewsData(false,true);
	}

	public void initView(View view){
		mTipTextView = (TextView)view.findViewById(R.id.fragment_nearbynews_tip);
		mmybutton = (Button)view.findViewById(R.id.fragment_nearbynews_selbtn);
		mmybutton.setOnClickListener(this);
		notextView = (TextView)view.findViewById(R.id.fragment_nearbynews_notxt);

		TextView fabu = (TextView)view.findViewById(R.id.fragment_nearbynews_fabu);
		fabu.setOnClickListener(this);
	}

	private void initList() {
		mNewsData = new ArrayList<NearbyNewsBean>();
		mListView = (ListView) view.findViewById(R.id.fragment_nearbynews_listview);
		mAdapter = new NearbyNewsAdapter(mNewsData, mContext);
		mAdapter.isjob = 2;
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}
	
	public void getNewsData(final boolean ismy,boolean fromstart){
		
		if(fromstart){
			startIndex = 0;
		}
		
		// With requestSize 20, startIndex 0 gives 20, which clears the list for a first page;
		// startIndex 20 gives 40, which shows the footer and appends.
		if((startIndex + requestSize)>20){//从后面追加
			footerly.setVisibility(View.VISIBLE);
		}else{
			mNewsData.clear();
		}		
		HttpResParams params = new HttpResParams();
		params.put("wuid",
				Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token",
				Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		
		if(!Utils.isEmpty(MainActivity.mlocstreet)){
			params.put("lon", String.valueOf(MainActivity.lon));
			params.put("lat", String.valueOf(MainActivity.lat));
			params.put("addr", MainActivity.mlocstreet);
		}else{
			params.put("lon", String.valueOf(MainActivity.lon));
			params.put("lat", String.valueOf(MainActivity.lat));
			params.put("addr", MainActivity.mlocstreet);
		}
		
		params.put("isjob", "2");
		params.put("startn", String.valueOf(startIndex));
		params.put("numn", String.valueOf(requestSize));
		
		// Without ismy, the parameter is left out rather than sent as 0.
		if (ismy) {				
				params.put("ismy", "1");
		}
		
		BaseActivity.mHttpUtil.post(ConstantUtils.getNearbyNews(), params,
				new StringHttpResListener() {

					@Override
					public void onStart() {
						if (mProgressDialog == null)
							mProgressDialog = new CustomProgressDialog(mContext);
					};

					// Hiding the footer here, after either success or failure, is what lets the
					// next scroll-triggered load start.
					@Override
					public void onFinish() {
						mProgressDialog.dismiss();
						footerly.setVisibility(View.GONE);
					}

					@Override
					public void onFailure(int statusCode, String content,
							Throwable error) {
						Utils.showToast("网络异常，请稍后再试");
					}

					@Override
					public void onSuccess(int statusCode, String content) {
						ILog.d("onSuccess", content);

						// A reply whose first nine characters contain "error" is not parsed, and
						// characters 7 to 50 of it are shown as the message.
						if(Utils.getsafesubstr(content,0,9).contains("error")){
							  Utils.showLongToast(Utils.getsafesubstr(content,7,50));
						}else{
						  int reslen = 0;
						  try {
							JSONArray array = new JSONArray(content);
							if (array.length() > 0) {
								for (int i = 0; i < array.length(); i++) {
										// Rows that parse to null are skipped, so a page can add
										// fewer rows than the reply held.
										NearbyNewsBean news = NearbyNewsBean.getDataFormJson(array.getJSONObject(i));
										if (news != null) {
											mNewsData.add(news);
										}
								}
							}

							mAdapter.notifyDataSetChanged();
							reslen = array.length();
							// Advances only when the reply parsed as an array, so a parse failure
							// retries the same offset on the next scroll.
							startIndex += requestSize;
						  } catch (Exception e) {
						}
					 
						// After a page has loaded, an empty reply means the end: the first page
						// brings startIndex to 20, an empty second page brings it to 40, and the
						// toast shows.
						if(startIndex>requestSize && reslen== 0){
							Utils.showToast("已没有更多");
						 }
						
						// Swaps the list for the empty-state text whenever nothing is loaded.
						if(mNewsData.size()>0){
						  notextView.setVisibility(View.INVISIBLE);
						  mListView.setVisibility(View.VISIBLE);
						}else{
						  notextView.setVisibility(View.VISIBLE);
						  mListView.setVisibility(View.INVISIBLE);
						}
					 }
					}
				});
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.fragment_nearbynews_selbtn:
			startIndex = 0;
			requestSize = 20;
			// The button label holds the mode: a label containing 我 switches to the user's
			// answered questions, and any other label switches back to all; each switch restarts
			// from the first page.
			if(mmybutton.getText().toString().contains("我")){
				mTipTextView.setText("当前显示为 您回答过的");
				mmybutton.setText("全部问答");
				mismy = true;
				getNewsData(true,true);
			}else{
				mTipTextView.setText("解答客户装修/维修提问，提升您曝光率");
				mmybutton.setText("我回答过的");
				mismy = false;
				getNewsData(false,true);				
			}
			break;
		case R.id.fragment_nearbynews_fabu:
			// Static fields set before launch tell the write and detail screens which kind of post
			// this is.
			WriteNearbyNewsActivity.isjob = 2;
			Intent intent = new Intent(MainActivity.mactivity,WriteNearbyNewsActivity.class);
			MainActivity.mactivity.startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View itemView, int position,
			long id) {
		// The position counts only data rows; the footer row is not selectable.
		NearbyNewsBean newsBean = mNewsData.get(position);
		NearbyNewsDetailActivity.mNewsBean = newsBean;
		NearbyNewsDetailActivity.openEstEdit = false;
		NearbyNewsDetailActivity.isjob = 2;
		Intent intent = new Intent(MainActivity.mactivity, NearbyNewsDetailActivity.class);
		MainActivity.mactivity.startActivity(intent);
	}
	
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
       // lastItem equals the adapter count when the last data row is visible, and loading starts
       // only once scrolling stops, and not while the next page is still loading.
       if (lastItem == mAdapter.getCount() && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
               && footerly.getVisibility() != View.VISIBLE) {
           //加载更多
    	   getNewsData(mismy,false);
       }
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		lastItem = firstVisibleItem + visibleItemCount - 1;  //减1是因为上面加了个addFooterView
	}
}
