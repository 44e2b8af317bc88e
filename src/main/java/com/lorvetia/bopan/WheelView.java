/*
 * Vertical five-row wheel picker that draws adapter item views straight onto its own canvas, with
 * the selection in the middle row. Position is kept as a float scrollPosition counted in items.
 * Dragging moves it directly, while a fling or a snap runs the Scroller, and stepScroller advances
 * it once per animation frame. setScrollPosition clamps it and derives currentItem by rounding.
 * startScrolling and finishScrolling bracket one scroll with the isScrolling flag, so listeners
 * get one start and one finish per scroll. Item views are built once per index and cached until
 * the adapter changes.
 */
package com.lorvetia.bopan;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.lorvetia.bopan.adapter.AbstractWheelAdapter;

/**
 * 滚轮选择器（仿 iOS 拨盘）<br>
 * 竖向显示 5 行，中间一行是选中项。手指拖动、甩动或点上下的行都会滚动，停下时对齐到某一项；
 * 开始滚动和对齐停下时通知 OnWheelScrollListener。setCurrentItem 直接跳到某项，不通知。
 */
public class WheelView extends View {

	private static final int VISIBLE_ITEMS = 5;// 显示的行数
	private static final int DEFAULT_ITEM_HEIGHT = 40;// dp，没有项时的行高
	private static final int SCROLL_DURATION = 300;// 对齐动画时长

	private AbstractWheelAdapter viewAdapter;
	private int currentItem = 0;
	/**
	 * Item i is drawn (i - scrollPosition) rows from the middle; at 2.5, items 2 and 3 sit half a
	 * row above and below it.
	 */
	private float scrollPosition = 0;// 中间一行对着的位置，单位是项；停下时等于 currentItem
	/**
	 * Pixel height of one row, taken in onMeasure from the tallest item; while it is zero, drawing
	 * skips the items and touches are not handled.
	 */
	private int itemHeight;

	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();

	/**
	 * Keyed by index and cleared only when the adapter changes; the adapter is always asked with a
	 * null convertView.
	 */
	private final SparseArray<View> itemViews = new SparseArray<View>();// 已取过的项View
	private final FrameLayout itemsParent;// 给适配器建View时用的父布局

	private final Drawable backgroundDrawable;
	private final Drawable centerDrawable;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minimumFlingVelocity;
	private final int maximumFlingVelocity;
	private boolean isScrolling;// 一次滚动（拖动、甩动、对齐）进行中，已通知开始
	/**
	 * True once a move passes touchSlop in the current gesture; until then a release counts as a
	 * tap.
	 */
	private boolean isDragging;
	/**
	 * Marks a snap animation rather than a fling, so stepScroller finishes instead of snapping
	 * again.
	 */
	private boolean isJustifying;
	/**
	 * downY anchors the slop test; lastY is the previous drag position, so each move applies only
	 * its own delta.
	 */
	private float downY;
	private float lastY;

	/**
	 * Posted once per frame while the Scroller runs; it is removed on touch down, in
	 * setCurrentItem and in finishScrolling, so a pending frame cannot move the wheel afterwards.
	 */
	private final Runnable scrollStep = new Runnable() {
		@Override
		public void run() {
			stepScroller();
		}
	};

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new FrameLayout(context);
		backgroundDrawable = context.getResources().getDrawable(R.drawable.wheel_bg);
		centerDrawable = context.getResources().getDrawable(R.drawable.wheel_val);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		// Density-scaled values: touchSlop separates a drag from a tap, and the fling limits bound
		// the release velocity.
		touchSlop = configuration.getScaledTouchSlop();
		minimumFlingVelocity = configuration.getScaledMinimumFlingVelocity();
		maximumFlingVelocity = configuration.getScaledMaximumFlingVelocity();
	}

	/**
	 * 换适配器：选中项保持原下标，超出新的项数时取最后一项
	 */
	public void setViewAdapter(AbstractWheelAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		// Cached views belong to the old adapter, so they are dropped before any view is requested
		// again.
		itemViews.clear();
		int count = getItemsCount();
		// With currentItem 7 and a new adapter of 3 items it becomes 2; with 0 items it becomes 0.
		if (currentItem >= count) {
			currentItem = Math.max(0, count - 1);
		}
		// A running scroll is stopped, and finishScrolling snaps to currentItem and still sends
		// onScrollingFinished, so a reported start always gets its finish.
		if (isScrolling) {
			scroller.forceFinished(true);
			finishScrolling();
		} else {
			scrollPosition = currentItem;
		}
		// Item sizes, and so itemHeight and the measured size, may differ with the new adapter.
		requestLayout();
		invalidate();
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 直接选中第 index 项（超出范围时取最近的一项）；没有项时不变
	 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		// With 4 items, index -2 becomes 0 and index 9 becomes 3.
		index = Math.max(0, Math.min(index, count - 1));
		// Stopping the Scroller and dropping the frame callback keeps an animation in progress
		// from overwriting the new position.
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
		isJustifying = false;
		currentItem = index;
		scrollPosition = index;
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private View getItemView(int index) {
		View view = itemViews.get(index);
		if (view == null) {
			view = viewAdapter.getItem(index, null, itemsParent);
			// A null view is not cached, so the adapter is asked again on the next call.
			if (view != null) {
				itemViews.put(index, view);
			}
		}
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int horizontalPadding = getPaddingLeft() + getPaddingRight();
		// Items may be as wide as the available width minus padding, or any width when the parent
		// sets no limit; the height spec is unspecified, so each item reports its natural height.
		int itemWidthSpec = widthMode == MeasureSpec.UNSPECIFIED
				? MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED)
				: MeasureSpec.makeMeasureSpec(Math.max(0, MeasureSpec.getSize(widthMeasureSpec) - horizontalPadding),
						MeasureSpec.AT_MOST);
		int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
		// 行高取各项的最大高度，宽度取最宽的项
		int maxHeight = 0;
		int maxWidth = 0;
		int count = getItemsCount();
		for (int i = 0; i < count; i++) {
			View view = getItemView(i);
			if (view == null) {
				continue;
			}
			view.measure(itemWidthSpec, unspecified);
			maxHeight = Math.max(maxHeight, view.getMeasuredHeight());
			maxWidth = Math.max(maxWidth, view.getMeasuredWidth());
		}
		// With no items, or only zero-height items, rows fall back to 40dp, so the view still
		// keeps five rows of height.
		if (maxHeight == 0) {
			maxHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, DEFAULT_ITEM_HEIGHT,
					getResources().getDisplayMetrics());
		}
		itemHeight = maxHeight;
		int width = resolveSize(Math.max(maxWidth + horizontalPadding, getSuggestedMinimumWidth()), widthMeasureSpec);
		// With a tallest item of 48px and 10px padding at top and bottom, the wanted height is
		// 48*5+20 = 260px before the parent's spec is applied.
		int height = resolveSize(itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	private int getCenterY() {
		// Middle of the padded content area; it places the selection bar and turns a tap's y into
		// a row offset.
		return (getPaddingTop() + getHeight() - getPaddingBottom()) / 2;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		backgroundDrawable.setBounds(0, 0, getWidth(), getHeight());
		backgroundDrawable.draw(canvas);
		int centerY = getCenterY();
		// Top of the middle row; every item position is measured from it.
		int centerTop = centerY - itemHeight / 2;
		// 中间的选中条画在项的下面，不挡字
		centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + itemHeight);
		centerDrawable.draw(canvas);
		int count = getItemsCount();
		if (count == 0 || itemHeight == 0) {
			return;
		}
		int contentWidth = getWidth() - getPaddingLeft() - getPaddingRight();
		// Half is 3 for five rows, one more than the two rows shown on each side. At
		// scrollPosition 4.3, items 1 to 8 are drawn (4 - 3 and 5 + 3), clamped to the item range.
		int half = VISIBLE_ITEMS / 2 + 1;
		int first = Math.max(0, (int) Math.floor(scrollPosition) - half);
		int last = Math.min(count - 1, (int) Math.ceil(scrollPosition) + half);
		int save = canvas.save();
		// Rows that reach past the edges are clipped so they do not paint over the padding.
		canvas.clipRect(getPaddingLeft(), getPaddingTop(), getWidth() - getPaddingRight(),
				getHeight() - getPaddingBottom());
		for (int i = first; i <= last; i++) {
			View view = getItemView(i);
			if (view == null) {
				continue;
			}
			// Views are sized to the full content width and exactly one row; they are measured
			// again only when that size differs.
			if (view.getWidth() != contentWidth || view.getHeight() != itemHeight) {
				view.measure(MeasureSpec.makeMeasureSpec(contentWidth, MeasureSpec.EXACTLY),
						MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY));
				view.layout(0, 0, contentWidth, itemHeight);
			}
			// With itemHeight 40, centerTop 80 and scrollPosition 2.5, item 2 draws at top 60 and
			// item 3 at top 100, with the middle row between them.
			float top = centerTop + (i - scrollPosition) * itemHeight;
			canvas.save();
			canvas.translate(getPaddingLeft(), top);
			view.draw(canvas);
			canvas.restore();
		}
		canvas.restoreToCount(save);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int count = getItemsCount();
		// With no items, or before the first measure, touches go to the default View handling and
		// nothing scrolls.
		if (!isEnabled() || count == 0 || itemHeight == 0) {
			return super.onTouchEvent(event);
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		float y = event.getY();
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// 按下时停住正在进行的滚动
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
			isJustifying = false;
			isDragging = false;
			downY = y;
			lastY = y;
			if (getParent() != null) {
				// Keeps a scrolling parent from taking the vertical gesture away in the middle of
				// a drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			// With touchSlop 16, a 10px move is still a possible tap, while a 17px move starts a
			// drag; lastY is reset, so the slop distance itself does not jump the wheel.
			if (!isDragging && Math.abs(y - downY) > touchSlop) {
				isDragging = true;
				lastY = y;
				startScrolling();
			}
			if (isDragging) {
				// 手指向下拉，前面的项转到中间
				setScrollPosition(scrollPosition - (y - lastY) / itemHeight);
				lastY = y;
			}
			break;
		case MotionEvent.ACTION_UP:
			if (isDragging) {
				// Velocity is in pixels per second, capped at the system maximum.
				velocityTracker.computeCurrentVelocity(1000, maximumFlingVelocity);
				float velocityY = velocityTracker.getYVelocity();
				if (Math.abs(velocityY) > minimumFlingVelocity) {
					// The Scroller works in pixels, with item i at i*itemHeight. The fling starts
					// from the current offset with the velocity negated, so moving the finger up
					// brings later items, and it is bounded by item 0 and the last item.
					scroller.fling(0, Math.round(scrollPosition * itemHeight), 0, (int) -velocityY, 0, 0, 0,
							(count - 1) * itemHeight);
					postOnAnimation(scrollStep);
				} else {
					// A slow release snaps to the nearest item, so 2.4 goes back to 2 and 2.6 goes
					// on to 3.
					justify(Math.round(scrollPosition));
				}
			} else {
				// 点了上下的某一行，就转到那一行
				int rows = Math.round((y - getCenterY()) / (float) itemHeight);
				int target = Math.max(0, Math.min(currentItem + rows, count - 1));
				if (target != currentItem) {
					startScrolling();
					justify(target);
				} else if (isScrolling) {
					justify(currentItem);
				}
			}
			isDragging = false;
			recycleVelocityTracker();
			break;
		case MotionEvent.ACTION_CANCEL:
			// A cancelled drag or scroll still snaps and finishes, so listeners get their finish
			// call.
			if (isDragging || isScrolling) {
				justify(Math.round(scrollPosition));
			}
			isDragging = false;
			recycleVelocityTracker();
			break;
		}
		return true;
	}

	private void recycleVelocityTracker() {
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void setScrollPosition(float position) {
		int count = getItemsCount();
		// Every position change goes through here, so scrollPosition stays within 0..count-1 and
		// currentItem follows the nearest whole item; 3.5 selects 4.
		scrollPosition = Math.max(0, Math.min(position, count - 1));
		currentItem = Math.max(0, Math.min(Math.round(scrollPosition), count - 1));
		invalidate();
	}

	private void startScrolling() {
		if (!isScrolling) {
			isScrolling = true;
			// Listeners are iterated over a copy, so a callback may add a listener without
			// breaking the loop.
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingStarted(this);
			}
		}
	}

	/**
	 * 动画转到第 target 项，停下后通知滚动结束
	 */
	private void justify(int target) {
		// Positions are compared in pixels; when the wheel is already on the target, the scroll
		// finishes at once with no animation.
		int from = Math.round(scrollPosition * itemHeight);
		int to = target * itemHeight;
		if (from == to) {
			finishScrolling();
			return;
		}
		isJustifying = true;
		scroller.startScroll(0, from, 0, to - from, SCROLL_DURATION);
		// Because isJustifying is set, stepScroller calls finishScrolling when this animation
		// ends.
		postOnAnimation(scrollStep);
	}

	private void stepScroller() {
		// Nothing is done if the Scroller was stopped in between, for example by a touch down.
		if (!scroller.computeScrollOffset()) {
			return;
		}
		setScrollPosition(scroller.getCurrY() / (float) itemHeight);
		if (!scroller.isFinished()) {
			postOnAnimation(scrollStep);
		} else if (isJustifying) {
			isJustifying = false;
			finishScrolling();
		} else {
			// 甩动停了，再对齐到最近的一项
			justify(Math.round(scrollPosition));
		}
	}

	private void finishScrolling() {
		removeCallbacks(scrollStep);
		isJustifying = false;
		// Removes any fractional leftover, so the rest position matches the selected index
		// exactly.
		scrollPosition = currentItem;
		invalidate();
		// Only the first finish after a start notifies the listeners; later calls are silent.
		if (isScrolling) {
			isScrolling = false;
			for (OnWheelScrollListener listener : new ArrayList<OnWheelScrollListener>(scrollingListeners)) {
				listener.onScrollingFinished(this);
			}
		}
	}
}
