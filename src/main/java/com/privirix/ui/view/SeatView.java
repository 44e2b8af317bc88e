/*
 * Draws a seat grid from a ShowRoundSeatBean and lets the user pan it, pinch-zoom it and tap seats
 * into or out of a cart list. setData stores the activity, bean and enclosing ScrollView that
 * onDraw and onTouchEvent then read, and sets the row and column counts. onDraw draws each seat by
 * its status, then overlays the selected seats from the cart. onTouchEvent turns gestures into pan
 * offsets, new cell sizes or cart changes, and after each cart change it asks the activity's
 * handler to update the total price.
 */
package com.privirix.ui.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.privirix.app.StaticDataUtil;
import com.privirix.bean.ShowRoundSeatBean;
import com.privirix.ui.SelectSeatActivity;
import com.privirix.util.CCTools;
import com.dorvotix.ui.R;
import com.leo.libs.utils.UtilToast;

import java.util.ArrayList;
import java.util.List;

/**
 * 选座视图
 */

@SuppressLint({ "DrawAllocation", "FloatMath", "ClickableViewAccessibility",
		"DefaultLocale" })
public class SeatView extends View {
	SelectSeatActivity seatActivity;
	ShowRoundSeatBean showRoundSeatBean;
	public ScrollView scrollView;

	// hang is the row count and lie the column count; both stay 0 until setData, so the view
	// measures as 0 by 0.
	int hang = 0, lie = 0;

	int windowWidth, windowHeight;

	private UtilToast utilToast;

	// Static, so every SeatView shares one cart, and initView keeps it when a new view is built.
	public static List<ShowRoundSeatBean.SeatBean> shoppingCarList;// 选座列表
	// Rebuilt on every draw; onDraw uses it only to decide which cart seats belong to the grid now
	// shown.
	private List<ShowRoundSeatBean.SeatBean> drawnSeatList;// 存放已绘制的座位

	// setData may lower the minimums so all columns fit, but the maximums stay at 80 and 60 from
	// the initial values.
	float BOX_MIN_SIZE = 40f, SEAT_MIN_SIZE = 30f, BOX_MAX_SIZE = BOX_MIN_SIZE * 2,
			SEAT_MAX_SIZE = SEAT_MIN_SIZE * 2;// 最小 缩放座位视图.最大缩放座位视图

	// box_size is the cell pitch; seat_size is the bitmap drawn at the cell's top-left, leaving a
	// gap to the next cell.
	int box_size = (int) BOX_MIN_SIZE;// 座位格子大小

	int seat_size = (int) SEAT_MIN_SIZE;// 座位格子中座位大小
	// Added to every drawn position and subtracted from every touch position.
	private float scrollingOffsetX;
	private float scrollingOffsetY;
	float downX, downY;// 手指按下时的位置
	// Offsets at the end of the last drag; the next drag adds the finger's displacement to them.
	private float oldOffsetX, oldOffsetY;// 画布移动前的坐标


	private boolean isGrab = false;// 是否是抢票

	public SeatView(Context context) {
		super(context);
		initView();
	}

	public SeatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

	public SeatView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initView();
	}

	private void initView() {
		// The cast needs the view to be created with an Activity context, or it throws
		// ClassCastException.
		WindowManager wm = ((Activity) getContext()).getWindowManager();
		this.windowWidth = wm.getDefaultDisplay().getWidth() - 10;
		this.windowHeight = wm.getDefaultDisplay().getHeight();
        // 根据屏幕宽度确定预留宽度
        if(windowWidth + 10 == 1080){
            // Reserved margin: 70 on 1080-pixel screens, 40 on 720; any other width keeps the
            // field default of 70, which is set before initView runs.
            this.tempWidth = 70;
        }else if(windowWidth + 10 == 720){
            this.tempWidth = 40;
        }
		if (SeatView.shoppingCarList==null){
			SeatView.shoppingCarList = new ArrayList<ShowRoundSeatBean.SeatBean>();
		}
		this.drawnSeatList = new ArrayList<ShowRoundSeatBean.SeatBean>();
		invalidate();
	}

	public void setData(SelectSeatActivity seatActivity,
			ShowRoundSeatBean showRoundSeatBean, ScrollView scrollView) {
		this.utilToast = new UtilToast(seatActivity);
		this.seatActivity = seatActivity;
		this.showRoundSeatBean = showRoundSeatBean;
		this.scrollView = scrollView;
		this.lie = this.showRoundSeatBean.getColMax();// 获得列数
		this.hang = this.showRoundSeatBean.getRowMax();// 获得行数
		// The fit uses integer division: for a 720 screen (windowWidth 710, tempWidth 40) and 20
		// columns, 800 > 670, so the box becomes 670/20 = 33 and the seat 33/4*3 = 24.75, stored
		// as 33 and 24.
		if(BOX_MIN_SIZE * lie > windowWidth - tempWidth){//如果最小的格子大小 × 列数 比 窗口宽度还大
			// 那么就要求出符合当前屏幕可以完全显示的格子大小，使其适应屏幕
			BOX_MIN_SIZE = (windowWidth - tempWidth)/lie;
			SEAT_MIN_SIZE = BOX_MIN_SIZE /4*3;
			box_size = (int) BOX_MIN_SIZE;
			seat_size = (int) SEAT_MIN_SIZE;
		}
		invalidate();
	}

    int mode = 0;
    boolean isMove = false;
    int tempWidth = 70;

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The size comes from the grid alone and ignores the parent's specs, so a zoomed grid can
		// be larger than the screen.
		setMeasuredDimension(box_size * lie, box_size * hang);
	}

	boolean canMove = false;

	@Override
	protected void onDraw(Canvas canvas) {
		// Panning is allowed only when the grid overflows the window; otherwise the offsets reset
		// so the grid snaps back to the origin.
		if (box_size * lie > windowWidth || box_size * hang > windowHeight) {
			canMove = true;
		} else {
			scrollingOffsetX = scrollingOffsetY = 0;
			canMove = false;
		}

		drawnSeatList.clear();

		for (int i = 0; i < hang; i++) {// 行寻找 座位状态存入集合并画出座位
			// Rows and columns are looked up by their index as a string; missing keys are gaps in
			// the hall and draw nothing.
			if (showRoundSeatBean.getSeatMap().containsKey(
					"" + i)) {
				for (int j = 0; j < lie; j++) {// 列寻找
					if (showRoundSeatBean.getSeatMap()
							.get(i + "").getRowSeatMap()
							.containsKey(j + "")) {
						ShowRoundSeatBean.SeatBean seatBean = showRoundSeatBean.getSeatMap()
								.get(i + "").getRowSeatMap().get(j + "");
						Drawable seatDrawable = null;
						// Status 1 takes the drawable keyed by its color without "#" and
						// lowercased; any status not listed leaves it null, so nothing is drawn,
						// yet the seat is still recorded below.
						switch (seatBean.getStatus()) {
							case 1:// 可以选座
								seatDrawable = StaticDataUtil.getSeatDrawableMap(seatActivity)
										.get(seatBean.getColor().replace("#", "")
												.toLowerCase());
								break;
							case 2:// 已售
							case 0:
							case 4:
								seatDrawable = StaticDataUtil.getSeatDrawableMap(seatActivity)
										.get("seat_sold");
								break;
							case 3:// 被别的用户锁定
								seatDrawable = StaticDataUtil.getSeatDrawableMap(seatActivity)
										.get("seat_lock");
								break;
						}
						if (seatDrawable!=null && seat_size > 0 && box_size > 0){
							// Column j sets x and row i sets y, both shifted by the pan offset; a
							// new scaled bitmap is made for every seat on every draw.
							canvas.drawBitmap(Bitmap.createScaledBitmap(
									CCTools.drawable2Bitmap(seatDrawable), seat_size, seat_size, true),
									box_size * j + scrollingOffsetX,
									box_size * i + scrollingOffsetY, null);
						}


						// 存入座位
						drawnSeatList.add(seatBean);
					}
				}
			}
		}

        //画用户选择的选座 从购物车
		for (int i = 0; i < shoppingCarList.size(); i++) {
			ShowRoundSeatBean.SeatBean seatBean = shoppingCarList.get(i);
			// Because && binds tighter than ||, a cart seat is drawn if it shares the nonzero area
			// id of the first drawn seat or if its seat id is among the drawn seats; seats from
			// other areas are skipped.
			if (!drawnSeatList.isEmpty() && drawnSeatList.get(0) != null
					&& shoppingCarList.get(i).getAreaId() != 0 &&// 判断两个集合中的座位是否在同个区域的
					shoppingCarList.get(i).getAreaId() == drawnSeatList.get(0).getAreaId()
					|| containsSeat(drawnSeatList, seatBean)) {
				// The selected look uses the color key with "#" replaced by "on_".
				Drawable seatDrawable = StaticDataUtil.getSeatDrawableMap(seatActivity)
						.get((shoppingCarList.get(i).getColor()).replace("#", "on_").toLowerCase());
				Bitmap bitmap = Bitmap.createScaledBitmap(CCTools.drawable2Bitmap(seatDrawable),
						seat_size, seat_size, true);

				// Here x comes from getRowY and y from rowX, each times box_size plus the offset.
				canvas.drawBitmap(bitmap, shoppingCarList.get(i).getRowY()
								* box_size + scrollingOffsetX,
						shoppingCarList.get(i).rowX * box_size + scrollingOffsetY,
						null);
			}
		}

		// Resets the layout size to the grid on every draw, using LinearLayout params for the
		// parent.
		this.setLayoutParams(new LinearLayout.LayoutParams(box_size * lie,
				box_size * hang));

		super.onDraw(canvas);
	}

	ShowRoundSeatBean.SeatBean oldClick, newClick;

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Stops the enclosing ScrollView from taking the gesture, so drags pan and zoom the grid.
		scrollView.requestDisallowInterceptTouchEvent(true);
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
			case MotionEvent.ACTION_UP:
				oldOffsetX = scrollingOffsetX;
				oldOffsetY = scrollingOffsetY;
				mode = 0;
				newClick = getClickSeatBean(event);
				// A tap counts only when down and up hit the same seat and the finger stayed
				// within 10 pixels, as a larger move clears oldClick.
				if (newClick != null && newClick == oldClick) {
					switch (newClick.getStatus()) {
						case 0:
							utilToast.showToast(seatActivity
									.getString(R.string.alert_select_seat_status_0));
							break;
						case 1:
							if (containsSeat(shoppingCarList, newClick)) {// 判断是否已经选了该座位
								removeSeat(newClick);
								invalidate();
								seatActivity.myHandler.sendEmptyMessage(SelectSeatActivity.UPDATE_TOTAL_PRICE);
							} else if (shoppingCarList.size() >= seatActivity.selectMaxSeatNum) {
								if (!isGrab) {
									UtilToast.showToast(seatActivity, String.format(seatActivity
													.getString(R.string.alert_select_max_seat_num),
											"" + seatActivity.selectMaxSeatNum));// 超过限制张数提示
								} else {
									UtilToast.showToast(
											seatActivity,
											seatActivity.getString(R.string.alert_select_max_grab_seat_num));// 抢票最大张数提示
								}
							} else {
                                //如果符合购物车放置座位条件，开始放置座位
                                //先构造默认对象
								newClick.setPersonName(seatActivity
										.getString(R.string.default_person));
								// Defaults are filled in before the seat enters the cart.
								newClick.setPersonIdcard("");
								newClick.setPersonId("");
								// Inserts the seat after the last cart seat from the same area,
								// which keeps each area grouped. For a cart of A, B, A, C, a new A
								// gives insertIndex 3 and goes before C.
								int insertIndex = 0;
								for (int i = 0; i < shoppingCarList.size(); i++) {
									if (newClick.getAreaName().equals(
											shoppingCarList.get(i).getAreaName())) {
										insertIndex = i + 1;
									}
								}
								// insertIndex stays 0 only when no cart seat has the same area
								// name, so the seat goes to the end.
								if (insertIndex == 0) {
									shoppingCarList.add(newClick);
								} else {
									shoppingCarList.add(insertIndex, newClick);
								}
								invalidate();
								seatActivity.myHandler.sendEmptyMessage(SelectSeatActivity.UPDATE_TOTAL_PRICE);
							}
							break;
						case 2:
							utilToast.showToast(seatActivity
									.getString(R.string.alert_select_seat_status_2));
							break;
						case 3:
							utilToast.showToast(seatActivity
									.getString(R.string.alert_select_seat_status_3));
							break;
						case 4:
							utilToast.showToast(seatActivity
									.getString(R.string.alert_select_seat_status_4));
							break;

					}
				}
				break;

			// mode counts fingers: 1 on the first down, one more per extra finger, one less per
			// lift, and 0 on the final up.
			case MotionEvent.ACTION_DOWN:
				mode = 1;
				oldClick = getClickSeatBean(event);
				newClick = null;
				downX = event.getX();
				downY = event.getY();
				isMove = true;
				break;

			case MotionEvent.ACTION_POINTER_DOWN:
				// Panning stays off for the rest of the gesture, even after the second finger
				// lifts, until the next first-finger down.
				isMove = false;
				mode++;
				oldDist = spacing(event);
				// Recorded once per pinch so zoom scales from these sizes, not from sizes the
				// pinch has already changed.
				pinchBoxSize = box_size;
				pinchSeatSize = seat_size;
				break;

			case MotionEvent.ACTION_POINTER_UP:
				mode--;
				break;

			case MotionEvent.ACTION_MOVE:
				if (mode >= 2) {
					newDist = spacing(event);
					// A 1-pixel dead zone skips jitter; both branches call the same zoom.
					if (newDist - oldDist > 1) {
						zoom(newDist, oldDist); // 放大
					} else if (oldDist - newDist > 1) {
						zoom(newDist, oldDist); // 缩小
					}

				} else if (mode < 2) {
					if (canMove && isMove) {
						// For an old offset of -100 and a finger moving from x 300 to 250, the new
						// offset is -150.
						scrollingOffsetX = oldOffsetX + event.getX() - downX;
						scrollingOffsetY = oldOffsetY + event.getY() - downY;
						if (Math.abs(event.getX() - downX) > 10
								|| Math.abs(event.getY() - downY) > 10) {
							oldClick = null;
						}
					}
					invalidate();
				}

				break;
		}
		return true;// 消费此事件
	}

	// 获取点击的座位信息
	private ShowRoundSeatBean.SeatBean getClickSeatBean(MotionEvent event) {
		// Turns the touch into grid coordinates by removing the pan offset.
		float currentXPosition = event.getX() - scrollingOffsetX;
		float currentYPosition = event.getY() - scrollingOffsetY;
		for (int i = 0; i < hang; i++) {//row
			for (int j = 0; j < lie; j++) {//col
				// The bounds are strict, so a touch exactly on a cell edge matches no cell; a
				// missing row throws inside the try and yields null.
				if (box_size * j < currentXPosition
						&& currentXPosition < box_size * j + box_size
						&& box_size * i < currentYPosition
						&& currentYPosition < box_size * i + box_size) {
					try {
						return showRoundSeatBean.getSeatMap()
								.get(i + "").getRowSeatMap()
								.get(j + "");
					} catch (Exception e) {
						e.printStackTrace();
						return null;
					}
				}
			}
		}
		return null;
	}

	float oldDist, newDist;
	// The sizes when the pinch began; the pinch's whole ratio applies to them, not to the sizes it already changed.
	int pinchBoxSize, pinchSeatSize;

	// 缩放座位视图
	private void zoom(float newDist, float oldDist) {
		// Cuts the pinch ratio to a third of its change. A ratio of 1.3 becomes 1.1 and a box of
		// 40 at the pinch's start becomes 44. A ratio of 0.7 becomes 0.9.
		float changeScale = newDist / oldDist;
		if (changeScale > 1) {
			changeScale = (changeScale - 1) / 3 + 1;
		} else if (changeScale < 1) {
			changeScale = 1 - (1 - changeScale) / 3;
		}
		float temp_box_size = pinchBoxSize * changeScale;
		float temp_seat_size = pinchSeatSize * changeScale;
		// With a minimum of 40 and a pinch starting at 40, a ratio of 0.7 gives 36, which clamps
		// to 40 with a toast; the toast repeats on every move past a limit.
		if (temp_box_size < BOX_MIN_SIZE) {// 控制最小 缩放座位视图.最大缩放座位视图
			utilToast.showToast(getContext().getString(
					R.string.toast_seat_view_no_sub));
			box_size = (int) BOX_MIN_SIZE;
			seat_size = (int) SEAT_MIN_SIZE;
		} else if (temp_box_size > BOX_MAX_SIZE) {
			utilToast.showToast(getContext().getString(
					R.string.toast_seat_view_no_add));
			box_size = (int) BOX_MAX_SIZE;
			seat_size = (int) SEAT_MAX_SIZE;
		} else {
			// Sizes are truncated to whole pixels.
			box_size = (int) temp_box_size;
			seat_size = (int) temp_seat_size;
		}
		invalidate();
	}

	private float spacing(MotionEvent event) {
		// Uses the first two pointers, which exist since this runs only once a second finger is
		// down.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	// 判断是否已经存在指定座位
	private boolean containsSeat(
			List<ShowRoundSeatBean.SeatBean> seatBeans, ShowRoundSeatBean.SeatBean seatBean) {
		boolean flag = false;
		for (ShowRoundSeatBean.SeatBean tempBean : seatBeans) {
			// Seats match by seat id, not by object, so a bean from a reloaded map still matches
			// its cart entry.
			if (tempBean.getSeatId() == seatBean.getSeatId()) {
				flag = true;
				break;
			}
		}
		return flag;
	}

	// 移除对应的座位
	private void removeSeat(ShowRoundSeatBean.SeatBean seatBean) {
		ShowRoundSeatBean.SeatBean tempBean = null;
		for (int i = 0; i < shoppingCarList.size(); i++) {
			tempBean = shoppingCarList.get(i);
			if (tempBean.getSeatId() == seatBean.getSeatId()) {
				// Only the first cart entry with that seat id is removed.
				shoppingCarList.remove(tempBean);
				break;
			}
		}
	}

	// Grab mode only changes the message shown when the seat limit is reached.
	public void setIsGrab(boolean isGrab) {
		this.isGrab = isGrab;
	}
}
