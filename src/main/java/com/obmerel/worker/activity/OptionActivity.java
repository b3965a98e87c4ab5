/*
 * Lets the user pick one trade from a fixed list of four and returns it to the calling activity.
 * onCreate fills trades before setting OptionAdapter, which gets both its row count and its row
 * text from that list by position. A row click puts the chosen name in the "str" extra, sets
 * RESULT_OK and finishes.
 */
package com.obmerel.worker.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.obmerel.worker.R;

import java.util.ArrayList;

public class OptionActivity extends Activity {
	/**
	 * Holds the four trade names in display order; the adapter and the click listener both index
	 * into it by row position.
	 */
	private ArrayList<String> trades;
	private ListView option;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.worker_option);
		
		// trades must be filled before the adapter is set, since getCount reads its size.
		initData();
		
		option = (ListView) findViewById(R.id.lv_option);
		option.setAdapter(new OptionAdapter());
		option.setOnItemClickListener(new OptionOnItemClickListener());
		
	}

	private void initData() {
		trades = new ArrayList<String>();
		trades.add("水工");
		trades.add("电工");
		trades.add("瓦工");
		trades.add("搬运工");
	}

	class OptionAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return trades.size();
		}

		@Override
		public Object getItem(int position) {
			// getItem and getItemId are placeholders. Callers must read trades by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row view is reused; a new one is inflated only when none is passed in.
			if (convertView == null) {
				convertView = View
						.inflate(getApplicationContext(), R.layout.option, null);
			}
			TextView cb = (TextView) convertView
					.findViewById(R.id.cb_item);
			// The row shows the trade at the same position in trades.
			cb.setText(trades.get(position));
			return convertView;
		}

	}

	class OptionOnItemClickListener implements AdapterView.OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			Intent intent = new Intent();
			// The position comes from the clicked row, so it is always within trades.
			String trade = trades.get(position);
			// 放入数据
			intent.putExtra("str", trade);
			//设置返回数据
			OptionActivity.this.setResult(RESULT_OK, intent);
			// 关闭Activity
			OptionActivity.this.finish();
		}

	}
}
