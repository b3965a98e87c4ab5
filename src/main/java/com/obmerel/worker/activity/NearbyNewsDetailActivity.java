/*
 * Shows one nearby question from the static mNewsBean, loads its answers, and lets the user
 * answer, like, share or, when it is their own post, delete it. onCreate copies the bean into
 * mBean, fills the header and up to five pictures, then fetches answers through getEstData. The
 * answer dialog is built lazily by showEstDialog, and its send button posts through commitEst,
 * which adds the new answer to the local list instead of fetching again. Every request starts from
 * baseParams. getEstData rejects replies with "error" near their start, while commitEst and
 * delNews accept only replies with "ok" there.
 */
package com.obmerel.worker.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.adapter.NearbyNewsAdapter;
import com.obmerel.worker.base.adapter.NearbyNewsEstAdapter;
import com.obmerel.worker.base.impl.NearbyAskNews;
import com.obmerel.worker.bean.NearbyNewsBean;
import com.obmerel.worker.bean.NearbyNewsEstBean;
import com.obmerel.worker.cusview.CustomDialog;
import com.obmerel.worker.http.HttpResParams;
import com.obmerel.worker.http.StringHttpResListener;
import com.obmerel.worker.imageloader.ImageLoadApplication;
import com.obmerel.worker.utils.ConstantUtils;
import com.obmerel.worker.utils.ILog;
import com.obmerel.worker.utils.MyListView;
import com.obmerel.worker.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * One question with its answers. The caller sets mNewsBean, openEstEdit (open the answer box at
 * once) and isjob (2: a question, so "回答" wording) before starting it.
 */
public class NearbyNewsDetailActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Read once in onCreate, so changing it later does not affect a screen that is already open.
	 */
	public static NearbyNewsBean mNewsBean;
	/**
	 * Read only in onCreate and never reset in this class, so the caller must set it before each
	 * start.
	 */
	public static boolean openEstEdit = false;
	/**
	 * Any value other than 2 gives the plain post wording for the title, the button and the
	 * counter.
	 */
	public static int isjob = 0;

	/**
	 * Picture slots in display order; pictures after the fifth address are not shown.
	 */
	private static final int[] IMAGE_IDS = { R.id.item_nearbynews_image1, R.id.item_nearbynews_image2,
			R.id.item_nearbynews_image3, R.id.item_nearbynews_image4, R.id.item_nearbynews_image5 };

	/**
	 * Counts changed here, such as estnum after an answer is sent, are written into this object,
	 * so any list holding the same bean sees them too.
	 */
	private NearbyNewsBean mBean;
	private List<NearbyNewsEstBean> mEstData = new ArrayList<NearbyNewsEstBean>();
	private NearbyNewsEstAdapter mEstAdapter;
	private TextView mEstNum;
	private TextView mZanNum;
	private Dialog mEstDialog;
	private EditText mEstEdit;
	private CustomDialog mCustomDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nearbynews_detail);
		mBean = mNewsBean;
		// Without a bean there is nothing to fill, so toSuicide is called before any view is
		// touched.
		if (mBean == null) {
			toSuicide();
			return;
		}
		findViewById(R.id.base_title_back).setOnClickListener(this);
		setCusTitle(isjob == 2 ? "问题详情" : "详情");
		TextView del = (TextView) findViewById(R.id.base_title_right);
		// The delete button shows only when the post's uuid equals the stored user id, so only the
		// author sees it.
		del.setVisibility(mBean.getUuid().equals(Utils.getShareString(FinalNameString.USER_ID_KEY))
				? View.VISIBLE : View.GONE);
		del.setOnClickListener(this);

		ImageLoadApplication loader = new ImageLoadApplication(this);
		loader.downLoadImage((ImageView) findViewById(R.id.item_nearbynews_headicon), mBean.getU_head(), R.drawable.timg);
		((TextView) findViewById(R.id.item_nearbynews_nickname)).setText(mBean.getU_nickname());
		((TextView) findViewById(R.id.item_nearbynews_addr)).setText(mBean.getAddr());
		((TextView) findViewById(R.id.item_nearbynews_time)).setText(Utils.getDateNoSecAndYear(mBean.getmTime()));
		((TextView) findViewById(R.id.item_nearbynews_distance)).setText(
				Utils.computeNearbyDistance(MainActivity.lon, MainActivity.lat, mBean.lon, mBean.lat));
		((TextView) findViewById(R.id.item_nearbynews_title)).setText(mBean.getmTitle());
		((TextView) findViewById(R.id.item_nearbynews_content)).setText(mBean.getmContent());
		// An empty picture string splits into one empty entry, so all five slots are hidden; "a;b"
		// shows slots 1 and 2 and hides slots 3 to 5.
		String[] urls = mBean.getmPicUrl().split(";");
		for (int i = 0; i < IMAGE_IDS.length; i++) {
			ImageView iv = (ImageView) findViewById(IMAGE_IDS[i]);
			if (i < urls.length && urls[i].length() > 0) {
				iv.setVisibility(View.VISIBLE);
				loader.downLoadImage(iv, urls[i], R.drawable.timg);
			} else {
				iv.setVisibility(View.GONE);
			}
		}
		mEstNum = (TextView) findViewById(R.id.item_nearbynews_estnum);
		mZanNum = (TextView) findViewById(R.id.item_nearbynews_zan);
		TextView estBtn = (TextView) findViewById(R.id.item_nearbynews_estbtn);
		estBtn.setText(isjob == 2 ? "我来回答" : "评论");
		estBtn.setOnClickListener(this);
		findViewById(R.id.item_nearbynews_zan_ly).setOnClickListener(this);
		findViewById(R.id.item_nearbynews_share).setOnClickListener(this);
		// showNums writes into mEstNum and mZanNum, so it can run only after both views have been
		// found.
		showNums();

		MyListView list = (MyListView) findViewById(R.id.activity_nearbynews_est_listview);
		mEstAdapter = new NearbyNewsEstAdapter(mEstData, this);
		list.setAdapter(mEstAdapter);
		// Answers are fetched on every opening. With openEstEdit set, the answer box opens at once
		// without waiting for the answers to arrive.
		getEstData();
		if (openEstEdit) {
			showEstDialog();
		}
	}

	/**
	 * With estnum 3 and isjob 2 the counter reads "回答(3)", and with 0 it reads just "回答". A zannum
	 * of 0 shows the word "点赞" instead of a number.
	 */
	private void showNums() {
		String word = isjob == 2 ? "回答" : "评论";
		mEstNum.setText(mBean.estnum > 0 ? word + "(" + mBean.estnum + ")" : word);
		mZanNum.setText(mBean.zannum > 0 ? mBean.zannum + "" : "点赞");
	}

	@Override
	public void onClick(View v) {
		// Handles this screen's buttons and also the answer dialog's cancel and send buttons,
		// because showEstDialog registers this activity as their listener.
		switch (v.getId()) {
		case R.id.base_title_back:
			toSuicide();
			break;
		case R.id.base_title_right:
			mCustomDialog = new CustomDialog(this);
			// One listener serves both dialog buttons: it always closes the dialog and deletes
			// only when the ensure button was pressed.
			View.OnClickListener l = new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					mCustomDialog.mBuilder.dismiss();
					if (view.getId() == R.id.custom_dialog_ensure) {
						delNews();
					}
				}
			};
			mCustomDialog.setContent("确定删除这个提问吗？", l, l);
			break;
		case R.id.item_nearbynews_estbtn:
			showEstDialog();
			break;
		case R.id.item_nearbynews_zan_ly:
			NearbyNewsAdapter.toZanNews(mBean, mZanNum);
			break;
		case R.id.item_nearbynews_share:
			// shareNews is an instance method, so a throwaway adapter with an empty list is built
			// just to call it.
			new NearbyNewsAdapter(new ArrayList<NearbyNewsBean>(), this).shareNews(mBean);
			break;
		case R.id.est_dialog_text_cancle:
			mEstDialog.dismiss();
			break;
		case R.id.est_dialog_text_send:
			commitEst();
			break;
		default:
			break;
		}
	}

	private void showEstDialog() {
		// The dialog is built once and kept, so text typed before cancelling is still there when
		// it opens again. mEstEdit exists only after this first call, and commitEst can only be
		// reached from this dialog's send button.
		if (mEstDialog == null) {
			mEstDialog = new Dialog(this, R.style.MyDialog);
			View view = View.inflate(this, R.layout.est_news_dialog, null);
			mEstDialog.setContentView(view);
			mEstEdit = (EditText) view.findViewById(R.id.est_edittext_content);
			view.findViewById(R.id.est_dialog_text_cancle).setOnClickListener(this);
			view.findViewById(R.id.est_dialog_text_send).setOnClickListener(this);
		}
		mEstDialog.show();
	}

	/**
	 * Every request here names the user (wuid and token) and the post (newsid).
	 */
	private HttpResParams baseParams() {
		HttpResParams params = new HttpResParams();
		params.put("wuid", Utils.getShareString(FinalNameString.USER_ID_KEY));
		params.put("token", Utils.getShareString(FinalNameString.USER_TOKEN_KEY));
		params.put("newsid", mBean.newsid + "");
		return params;
	}

	private void getEstData() {
		mHttpUtil.post(ConstantUtils.getNearbyNewsEst(), baseParams(), new StringHttpResListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.d("getEstData", content);
				// The server reports failure as text with "error" in its first nine characters.
				// The text from index 7 up to index 50 is shown as the message.
				if (Utils.getsafesubstr(content, 0, 9).contains("error")) {
					Utils.showLongToast(Utils.getsafesubstr(content, 7, 50));
					return;
				}
				try {
					// If the reply is not a JSON array, the constructor throws before clear() and
					// the old answers stay. Otherwise the list is replaced, so fetching again
					// never duplicates answers.
					JSONArray array = new JSONArray(content);
					mEstData.clear();
					for (int i = 0; i < array.length(); i++) {
						NearbyNewsEstBean est = NearbyNewsEstBean.getDataFormJson(array.getJSONObject(i));
						// An answer with a missing key comes back null and is skipped rather than
						// shown blank.
						if (est != null) {
							mEstData.add(est);
						}
					}
					mEstAdapter.notifyDataSetChanged();
				} catch (Exception e) {
					Utils.showToast("网络异常，请稍后再试");
				}
			}
		});
	}

	private void commitEst() {
		// Trimmed, so a message made only of spaces counts as empty.
		final String text = mEstEdit.getText().toString().trim();
		if (text.length() == 0) {
			Utils.showToast("内容不能为空");
			return;
		}
		// The street is read once, so the request and the local answer carry the same address.
		final String addr = MainActivity.mlocstreet;
		HttpResParams params = baseParams();
		params.put("text", text);
		params.put("u_head", Utils.getShareString(FinalNameString.HEAD_KEY));
		params.put("u_nickname", Utils.getShareString(FinalNameString.NAME_KEY));
		params.put("lon", MainActivity.lon + "");
		params.put("lat", MainActivity.lat + "");
		params.put("addr", addr);
		mHttpUtil.post(ConstantUtils.getNewsCommitEst(), params, new StringHttpResListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.d("commitEst", content);
				// Success means "ok" in the first nine characters; any other reply is shown as a
				// failure with the text from index 7.
				if (!Utils.getsafesubstr(content, 0, 9).contains("ok")) {
					Utils.showLongToast("提交失败，" + Utils.getsafesubstr(content, 7, 50));
					return;
				}
				NearbyNewsEstBean est = new NearbyNewsEstBean();
				try {
					// The new answer's id is parsed from the reply text between index 2 and 20. If
					// that text is not an integer, estid keeps 0.
					est.estid = Integer.valueOf(Utils.getsafesubstr(content, 2, 20));
				} catch (Exception e) {
				}
				est.lon = MainActivity.lon;
				est.lat = MainActivity.lat;
				est.setAddr(addr);
				est.setmContent(text);
				// Formatted in the same "yyyy-MM-dd HH:mm:ss" pattern that the server uses for its
				// times.
				est.setmTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new java.util.Date()));
				est.setU_head(Utils.getShareString(FinalNameString.HEAD_KEY));
				est.setU_nickname(Utils.getShareString(FinalNameString.NAME_KEY));
				est.setUuid(Utils.getShareString(FinalNameString.USER_ID_KEY));
				// The answer goes first in the list and the counter rises locally, so no fetch is
				// needed. The box is cleared only on success, so a failed send keeps the user's
				// text.
				mEstData.add(0, est);
				mEstAdapter.notifyDataSetChanged();
				mBean.estnum++;
				showNums();
				mEstEdit.setText("");
				mEstDialog.dismiss();
				Utils.showToast("提交成功");
			}
		});
	}

	private void delNews() {
		mHttpUtil.post(ConstantUtils.getNewsDel(), baseParams(), new StringHttpResListener() {
			@Override
			public void onStart() {
			}

			@Override
			public void onFinish() {
			}

			@Override
			public void onFailure(int statusCode, String content, Throwable error) {
				Utils.showToast("网络异常，请稍后再试");
			}

			@Override
			public void onSuccess(int statusCode, String content) {
				ILog.d("delNews", content);
				if (!Utils.getsafesubstr(content, 0, 9).contains("ok")) {
					Utils.showLongToast("删除失败，" + Utils.getsafesubstr(content, 7, 50));
					return;
				}
				Utils.showToast("删除成功");
				// The post is removed from the shared question list. That list's adapter is
				// refreshed only when something was actually removed and the adapter exists.
				if (NearbyAskNews.mNewsData != null && NearbyAskNews.mNewsData.remove(mBean)
						&& NearbyAskNews.mAdapter != null) {
					NearbyAskNews.mAdapter.notifyDataSetChanged();
				}
				toSuicide();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back calls toSuicide and consumes the key, the same as the title back button.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			toSuicide();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
