package com.privirix.ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.dorvotix.ui.R;

/**
 * 圆角ImageView<br>
 * radius 同时设四个角，topLeftRadius/topRightRadius/bottomLeftRadius/bottomRightRadius 单独设某个角（优先）。
 */
public class RoundedImageView extends ImageView {

	// Path.addRoundRect 的顺序：左上、右上、右下、左下，每个角 x、y 两个值
	private final float[] mRadii = new float[8];
	private final Path mClipPath = new Path();
	private final RectF mRect = new RectF();

	public RoundedImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundedImageView);
		float radius = a.getDimension(R.styleable.RoundedImageView_radius, 0);
		float topLeft = a.getDimension(R.styleable.RoundedImageView_topLeftRadius, radius);
		float topRight = a.getDimension(R.styleable.RoundedImageView_topRightRadius, radius);
		float bottomRight = a.getDimension(R.styleable.RoundedImageView_bottomRightRadius, radius);
		float bottomLeft = a.getDimension(R.styleable.RoundedImageView_bottomLeftRadius, radius);
		a.recycle();
		mRadii[0] = mRadii[1] = topLeft;
		mRadii[2] = mRadii[3] = topRight;
		mRadii[4] = mRadii[5] = bottomRight;
		mRadii[6] = mRadii[7] = bottomLeft;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean rounded = false;
		for (float r : mRadii) {
			if (r > 0) {
				rounded = true;
				break;
			}
		}
		if (!rounded) {
			super.onDraw(canvas);
			return;
		}
		mRect.set(0, 0, getWidth(), getHeight());
		mClipPath.reset();
		mClipPath.addRoundRect(mRect, mRadii, Path.Direction.CW);
		int save = canvas.save();
		canvas.clipPath(mClipPath);
		super.onDraw(canvas);
		canvas.restoreToCount(save);
	}
}
