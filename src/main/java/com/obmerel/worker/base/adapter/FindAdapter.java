/*
 * Fills the Find grid with one cell per name, each with a stock icon. The dot on the activities
 * cell is worked out again on every getView call from the static latestActId.
 */
package com.obmerel.worker.base.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obmerel.worker.Interface.FinalNameString;
import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.utils.Utils;

/**
 * Cells of the Find grid. The red dot on cell 1 (activities) shows while the latest activity id
 * from the server differs from the one last seen (config wactivityid).
 */
public class FindAdapter extends BaseAdapter {

	/**
	 * Set from outside this class; while it is empty no dot shows. The grid shows a new value only
	 * after it is redrawn.
	 */
	public static String latestActId = "";

	private static final int[] ICONS = { android.R.drawable.ic_menu_myplaces,
			android.R.drawable.ic_dialog_info, android.R.drawable.ic_menu_camera,
			android.R.drawable.ic_menu_agenda, android.R.drawable.ic_menu_preferences };

	private BaseActivity mContext;
	private String[] mNames;

	public FindAdapter(BaseActivity context, String[] names) {
		mContext = context;
		mNames = names;
	}

	@Override
	public int getCount() {
		return mNames.length;
	}

	@Override
	public Object getItem(int position) {
		return mNames[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.find_item, null);
		}
		ImageView dot = (ImageView) convertView.findViewById(R.id.find_item_cricle);
		ImageView icon = (ImageView) convertView.findViewById(R.id.find_item_car);
		TextView text = (TextView) convertView.findViewById(R.id.find_item_text);
		text.setText(mNames[position]);
		// Icons repeat by position: with five icons, the sixth cell reuses the first icon.
		icon.setImageResource(ICONS[position % ICONS.length]);
		// Checked on each getView call, so once the stored id matches latestActId, redrawing the
		// grid hides the dot.
		if (position == 1 && latestActId.length() > 0
				&& !latestActId.equals(Utils.getShareStringConfig(FinalNameString.WACTIVITYID))) {
			dot.setVisibility(View.VISIBLE);
		} else {
			dot.setVisibility(View.GONE);
		}
		return convertView;
	}
}
