/*
 * Builds a focusable, full-width drop-down that lists price items and copies the picked one into
 * three EditTexts owned by the caller. A row's position is looked up directly in the same items
 * list handed to the adapter, so row order and list order must agree. A row whose name equals the
 * sentinel text clears all three fields instead, and either choice closes the popup.
 */
package com.obmerel.worker.view;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.obmerel.worker.R;
import com.obmerel.worker.base.BaseActivity;
import com.obmerel.worker.base.adapter.DialogPriceAdapter;
import com.obmerel.worker.bean.PriceItem;

import java.util.LinkedList;

/**
 * Drop-down of the worker's price items in the quote dialog. A pick fills name, unit price and
 * unit; the last row ("添加新单价") clears them for a new item.
 */
public class PricePop extends PopupWindow {

	public PricePop(BaseActivity context, final LinkedList<PriceItem> items, final EditText name,
			final EditText unitPrice, final EditText unit) {
		// The final true makes the popup focusable, so it takes touches and the back key while
		// shown.
		super(View.inflate(context, R.layout.pricedialog_item_list, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		// A background drawable is set so that outside touches can dismiss the popup; on older
		// platform versions setOutsideTouchable has no effect without one.
		setBackgroundDrawable(new ColorDrawable(Color.WHITE));
		setOutsideTouchable(true);
		ListView list = (ListView) getContentView().findViewById(R.id.message_item_list);
		list.setAdapter(new DialogPriceAdapter(context, items));
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				PriceItem item = items.get(position);
				// Matched by exact name text, so a real item with that same name would also clear
				// the fields instead of filling them.
				if (item.getmWorkItemName().equals("添加新单价")) {
					name.setText("");
					unitPrice.setText("");
					unit.setText("");
				} else {
					name.setText(item.getmWorkItemName());
					// Concatenation turns the price into text, since setText needs a CharSequence.
					unitPrice.setText(item.getmPric() + "");
					unit.setText(item.getmWorkUnits());
				}
				dismiss();
			}
		});
	}
}
