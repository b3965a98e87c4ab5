/*
 * Draws the image clipped to the largest circle that fits centred in the view, rebuilding one
 * reused Path on each draw.
 */
package com.obmerel.worker.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/** An ImageView clipped to a circle. */
public class CircleImageView extends ImageView {

	private final Path mPath = new Path();

	public CircleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		mPath.reset();
		// The radius is half the shorter side, so a 100x60 view gets a circle of radius 30 centred
		// at (50, 30).
		mPath.addCircle(w / 2f, h / 2f, Math.min(w, h) / 2f, Path.Direction.CW);
		// save and restore keep the clip to this draw only.
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
	}
}
