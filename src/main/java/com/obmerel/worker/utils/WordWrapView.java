/*
 * Flows children left to right and starts a new row when the next child would pass the right edge,
 * with a fixed gap around each child. onMeasure and onLayout apply the same wrap rule, so the
 * laid-out positions match the measured size. GONE children take no space.
 */
package com.obmerel.worker.utils;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * A ViewGroup that lays its children out left to right and wraps them into new rows when a row
 * is full.
 */
public class WordWrapView extends ViewGroup {

	/**
	 * Gap in pixels around and between children: 10dp converted with the screen density.
	 */
	private final int mSpace;

	public WordWrapView(Context context) {
		this(context, null);
	}

	public WordWrapView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WordWrapView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mSpace = (int) (10 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = MeasureSpec.getSize(widthMeasureSpec);
		// With no width limit nothing wraps, so every child lands on one row.
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			maxWidth = Integer.MAX_VALUE;
		}
		int x = getPaddingLeft() + mSpace;
		int y = getPaddingTop() + mSpace;
		int rowHeight = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			// A child that is first in its row never wraps, so an overlong child still gets a row
			// of its own. With maxWidth 300, gap 10 and no padding: x starts at 10, and a 200-wide
			// child moves it to 220. A following 80-wide child needs 220+80+10=310 > 300, so it
			// wraps.
			if (x > getPaddingLeft() + mSpace && x + cw + mSpace + getPaddingRight() > maxWidth) {
				x = getPaddingLeft() + mSpace;
				y += rowHeight + mSpace;
				rowHeight = 0;
			}
			x += cw + mSpace;
			// x already includes the trailing gap, so usedWidth is the widest row's right edge
			// plus one gap.
			usedWidth = Math.max(usedWidth, x);
			rowHeight = Math.max(rowHeight, ch);
		}
		// The last row's top plus its tallest child, then the bottom gap and padding.
		int height = y + rowHeight + mSpace + getPaddingBottom();
		setMeasuredDimension(resolveSize(usedWidth + getPaddingRight(), widthMeasureSpec),
				resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// Wraps against the width actually assigned, with the same test as onMeasure.
		int maxWidth = r - l;
		int x = getPaddingLeft() + mSpace;
		int y = getPaddingTop() + mSpace;
		int rowHeight = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int cw = child.getMeasuredWidth();
			int ch = child.getMeasuredHeight();
			if (x > getPaddingLeft() + mSpace && x + cw + mSpace + getPaddingRight() > maxWidth) {
				x = getPaddingLeft() + mSpace;
				y += rowHeight + mSpace;
				rowHeight = 0;
			}
			// Each child is placed at its measured size, with rows top-aligned rather than centred
			// on the row height.
			child.layout(x, y, x + cw, y + ch);
			x += cw + mSpace;
			rowHeight = Math.max(rowHeight, ch);
		}
	}
}
