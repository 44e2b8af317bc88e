/*
 * Gallery that moves exactly one item per fling: onFling ignores the velocity, turns the swipe
 * direction into a D-pad key and hands it to onKeyDown.
 */
package com.leo.libs.views.gallery;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.Gallery;

/**
 * 每次滑动只翻一页的Gallery. A fling is turned into one D-pad step; onKeyDown also takes a null
 * event, so buttons can page it.
 */
@SuppressWarnings("deprecation")
public class GuideGallery extends Gallery {

	public GuideGallery(Context context) {
		super(context);
	}

	public GuideGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GuideGallery(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		// 向左滑（手指从右向左）显示下一页
		int keyCode = isScrollingLeft(e1, e2) ? KeyEvent.KEYCODE_DPAD_RIGHT : KeyEvent.KEYCODE_DPAD_LEFT;
		onKeyDown(keyCode, null);
		// Returning true consumes the fling, so the Gallery's own momentum scroll never runs.
		return true;
	}

	private boolean isScrollingLeft(MotionEvent e1, MotionEvent e2) {
		// False when either event is null or the finger did not move left, so such flings go to
		// the previous item.
		return e1 != null && e2 != null && e2.getX() < e1.getX();
	}
}
