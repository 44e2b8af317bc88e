package com.privirix.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Gallery;

/**
 * 选中项靠左的Gallery<br>
 * Gallery 总把选中项放在中间：这里把自身量宽 offset（可见宽度减去选中项宽度），再整体左移 offset，
 * 选中项（一开始是第一项）就贴着左边，后面的项依次排在右边。
 */
@SuppressWarnings("deprecation")
public class MyGalleryGravityLeft extends Gallery {

	/** 点击某一项，position 是适配器下标 */
	public interface IOnItemClickListener {
		void onItemClick(int position);
	}

	private int mVisibleWidth;// 父布局给的宽度
	private int mOffset;// 多量出来并左移的宽度

	public MyGalleryGravityLeft(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnItemClickListener(final IOnItemClickListener listener) {
		if (listener == null) {
			super.setOnItemClickListener(null);
			return;
		}
		super.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				listener.onItemClick(position);
			}
		});
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		mVisibleWidth = getMeasuredWidth();
		setMeasuredDimension(mVisibleWidth + mOffset, getMeasuredHeight());
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// 选中项居中于 (可见宽度 + offset)，左移 offset 后它的左边正好在左内边距处
		int offset = 0;
		View selected = getSelectedView();
		if (selected != null) {
			offset = Math.max(0, mVisibleWidth - getPaddingLeft() - getPaddingRight() - selected.getWidth());
		}
		setTranslationX(-offset);
		if (offset != mOffset) {
			mOffset = offset;
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}
}
