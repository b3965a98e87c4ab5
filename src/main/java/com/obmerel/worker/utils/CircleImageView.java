package com.obmerel.worker.utils;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.obmerel.worker.R;

/**
 * An ImageView clipped to a circle (or to a rounded rectangle when round_radius is set), with an
 * optional border of border_width and border_color.
 */
public class CircleImageView extends ImageView {

	private int mBorderWidth = 0;
	private int mBorderColor = Color.WHITE;
	private int mRoundRadius = 0;
	private final Path mPath = new Path();
	private final RectF mRect = new RectF();
	private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CircleImageView(Context context) {
		this(context, null);
	}

	public CircleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		if (attrs != null) {
			TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
			mBorderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
			mBorderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.WHITE);
			mRoundRadius = a.getDimensionPixelSize(R.styleable.CircleImageView_round_radius, 0);
			a.recycle();
		}
		mBorderPaint.setStyle(Paint.Style.STROKE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int w = getWidth();
		int h = getHeight();
		float r = Math.min(w, h) / 2f;
		mPath.reset();
		mRect.set(0, 0, w, h);
		if (mRoundRadius > 0) {
			mPath.addRoundRect(mRect, mRoundRadius, mRoundRadius, Path.Direction.CW);
		} else {
			mPath.addCircle(w / 2f, h / 2f, r, Path.Direction.CW);
		}
		canvas.save();
		canvas.clipPath(mPath);
		super.onDraw(canvas);
		canvas.restore();
		if (mBorderWidth > 0) {
			float half = mBorderWidth / 2f;
			mBorderPaint.setStrokeWidth(mBorderWidth);
			mBorderPaint.setColor(mBorderColor);
			if (mRoundRadius > 0) {
				mRect.inset(half, half);
				canvas.drawRoundRect(mRect, mRoundRadius, mRoundRadius, mBorderPaint);
			} else {
				canvas.drawCircle(w / 2f, h / 2f, r - half, mBorderPaint);
			}
		}
	}
}
