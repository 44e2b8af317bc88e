/*
 * A view that draws two stacked, scrolling sine waves filled with one translucent colour, for use
 * as a loading animation. Colour, amplitude, water level and auto-start can come from XML
 * attributes through init. While mStarted is true, a Handler message loop invalidates the view
 * every 30 ms, and each onDraw advances mTick to slide the waves. Attaching to a window restarts
 * the loop when the startWave attribute is set, and detaching stops it.
 */
package com.privirix.ui.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;

import com.dorvotix.ui.R;

/**
 * 波纹进度条<br>
 *
 */
@SuppressLint("Recycle")
public class HorseWaterView extends View {

	private boolean mStartWave;
	private float mWateLevel;// 水量
	private float mAmplitude;// 振幅
	private int mColor;// 填充的颜色
	/**
	 * Each tick moves the wave phase by PI * 0.6 * 0.033 radians, about 0.062.
	 */
	private final float mFrequency = 0.033f;// 每帧波浪的平移系数
	private Paint mPaint;
	private Path mPath;
	private Drawable drawable;

	public HorseWaterView(Context context) {
		super(context);
		// The defaults are a pale grey at alpha 50 of 255, a 20px amplitude and a half-full level;
		// init may then override them from attributes.
		mColor = Color.argb(50, 219, 219, 219);
		mAmplitude = 20f;
		mPaint = new Paint();
		mWateLevel = 0.5f;
		init(null);
	}

	public HorseWaterView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mColor = Color.argb(50, 219, 219, 219);
		mAmplitude = 20f;
		mPaint = new Paint();
		mWateLevel = 0.5f;
		init(attrs);
	}

	public HorseWaterView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mColor = Color.argb(50, 219, 219, 219);
		mAmplitude = 20f;
		mPaint = new Paint();
		mWateLevel = 0.5f;
		init(attrs);
	}

	// 开始波动
	public void startWave(int delayMillis) {
		// The guard keeps a second call from starting a second message chain, which would redraw
		// twice as often.
		if (!mStarted) {
			mTick = 0;
			mStarted = true;
			mHandler.sendEmptyMessageDelayed(0, delayMillis);
		}
	}

	private long mTick = 0;
	private Handler mHandler;

	/**
	 * 初始化
	 * 
	 * @param attrs
	 */
	private void init(AttributeSet attrs) {
		if (attrs != null) {
			TypedArray arrays = getContext().obtainStyledAttributes(attrs, R.styleable.HorseWaterView);
			mColor = arrays.getColor(R.styleable.HorseWaterView_waterColor, mColor);
			mAmplitude = arrays.getDimension(R.styleable.HorseWaterView_amplitude, mAmplitude);
			mWateLevel = arrays.getDimension(R.styleable.HorseWaterView_wateLevel, mWateLevel);
			drawable = arrays.getDrawable(R.styleable.HorseWaterView_background);
			mStartWave = arrays.getBoolean(R.styleable.HorseWaterView_startWave, mStartWave);
		}

		mPaint.setStrokeWidth(1);
		mPaint.setColor(mColor);

		mPath = new Path();

		if (drawable == null) {
			drawable = getContext().getResources().getDrawable(R.drawable.horse_ticket_loading);
		}

		// 每 30 毫秒重绘一次
		mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The loop re-posts itself only while mStarted is true, so clearing the flag ends
				// the animation after at most one more frame.
				if (msg.what == 0) {
					invalidate();
					if (mStarted) {
						mHandler.sendEmptyMessageDelayed(0, 30);
					}
				}

			}

		};
		if (mStartWave) {
			startWave(0);
		}
	}

	private boolean mStarted = false;

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.save();
		mPaint.setColor(mColor);
		int width = getWidth();
		int height = getHeight();
		// Resets the tick at this limit so that mTick * width * mFrequency stays within a range
		// float can represent precisely.
		if (mTick >= 8388607L) {
			mTick = 0;
		}
		mTick++;
		// With height 200, level 0.5 and amplitude 20: baseHeight is 100, the wave crests vary
		// between y 80 and 120, and the solid fill runs from top 120 to 200.
		float baseHeight = height * (1 - mWateLevel);
		int top = (int) (mAmplitude + baseHeight);
		mPath.reset();
		canvas.drawRect(0, top, width, height, mPaint);
		for (int i = 0; i < width; i++) {// 参数一旦确定，那么不断变换的是x，
			// Across the full width the phase spans 0.6π, so only 0.3 of a sine period is visible.
			// Each column's line runs from the wave height down to top, joining the solid
			// rectangle below it.
			int startY = (int) (baseHeight - mAmplitude * Math.sin(Math.PI * (0.6f * (i + mTick * width * mFrequency)) / width));
			canvas.drawLine(i, startY, i, top, mPaint);
		}

		// The second wave sits 0.2 of the height lower, e.g. baseHeight 140 and top 160 for a
		// 200px view at level 0.5. Drawn in the same translucent colour, it deepens the overlap.
		baseHeight = height * (1 - mWateLevel + 0.2f);// 底部波浪
		top = (int) (mAmplitude + baseHeight);
		mPath.reset();
		canvas.drawRect(0, top, width, height, mPaint);
		for (int i = 0; i < width; i++) {
			int startY = (int) (baseHeight - mAmplitude * Math.sin(Math.PI * (0.6f * (i + mTick * width * mFrequency)) / width));
			canvas.drawLine(i, startY, i, top, mPaint);
		}
		canvas.restore();
	}


	/**
	 * 设置震幅
	 * 
	 * @param amplitude
	 */
	public void setAmplitude(float amplitude) {
		mAmplitude = amplitude;
	}

	/**
	 * 设置颜色
	 * 
	 * @param color
	 */
	public void setColor(int color) {
		mColor = color;
	}

	/**
	 * 设置水量
	 * 
	 * @param waterLevel
	 */
	public void setWaterLevel(float waterLevel) {
		mWateLevel = waterLevel;
	}

	/**
	 * API 11 及以上使用软件绘制图层
	 */
	@SuppressLint("NewApi")
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (Build.VERSION_CODES.HONEYCOMB <= Integer.valueOf(Build.VERSION.SDK)) {
			this.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		// Waves again after a detach when its attributes start it.
		if (mStartWave) {
			startWave(0);
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		// Ends the redraw loop, so the handler no longer holds the view.
		mStarted = false;
		mHandler.removeMessages(0);
		super.onDetachedFromWindow();
	}
}
