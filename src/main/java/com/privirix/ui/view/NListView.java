package com.privirix.ui.view;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Scroller;
import android.widget.TextView;

import com.leo.libs.R;

/**
 * 下拉刷新、上拉加载更多的ListView<br>
 * 列表顶部固定有一个刷新头（占 position 0，未下拉时高度为 0），所以点击回调里的 position 比适配器下标大 1；
 * 底部是“查看更多”尾，滑到底或点击它时加载更多。
 */
public class NListView extends ListView implements AbsListView.OnScrollListener {

	/** 刷新、加载更多的回调 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	/** 滚动时报告第一个可见项（含刷新头），用来显示浮动的选项栏或分组标题 */
	public interface FirstVisbilityListener {
		void showOptionLayout(int firstVisibleItem);
	}

	// 刷新头的状态
	private static final int HEADER_NORMAL = 0;
	private static final int HEADER_READY = 1;
	private static final int HEADER_REFRESHING = 2;

	private static final int SCROLL_DURATION = 400;// 刷新头回弹时间
	private static final float OFFSET_RADIO = 1.8f;// 下拉阻尼：手指移动 1.8px 刷新头露出 1px

	private IXListViewListener mListViewListener;
	private FirstVisbilityListener mFirstVisbilityListener;

	private Scroller mScroller;
	private float mLastY = -1;

	// 刷新头
	private LinearLayout mHeaderView;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintTv;
	private TextView mHeaderTimeTv;
	private int mHeaderViewHeight;// 刷新头内容的完整高度，露出超过它松手即刷新
	private int mHeaderState = HEADER_NORMAL;
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;

	// 加载更多尾
	private LinearLayout mFooterView;
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintTv;
	private boolean mEnablePullLoad = true;
	private boolean mPullLoading = false;
	private boolean mFooterVisible = true;
	private boolean mIsFooterReady = false;

	public NListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		mScroller = new Scroller(context);
		super.setOnScrollListener(this);

		LayoutInflater inflater = LayoutInflater.from(context);
		mHeaderView = (LinearLayout) inflater.inflate(R.layout.xlistview_header, this, false);
		View headerContent = mHeaderView.findViewById(R.id.xlistview_header_content);
		mHeaderArrow = (ImageView) mHeaderView.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) mHeaderView.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintTv = (TextView) mHeaderView.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeTv = (TextView) mHeaderView.findViewById(R.id.xlistview_header_time);
		mHeaderTimeTv.setText(formatNow());
		int contentHeight = headerContent.getLayoutParams().height;
		if (contentHeight > 0) {
			mHeaderViewHeight = contentHeight;
		} else {
			headerContent.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
			mHeaderViewHeight = headerContent.getMeasuredHeight();
		}
		// 刷新头一开始不露出；它不是数据项，不响应列表的点击。ListView 把高度 0 的行当作
		// wrap_content，所以露出的高度设在外包的 FrameLayout 里的刷新头上
		FrameLayout headerHolder = new FrameLayout(context);
		headerHolder.addView(mHeaderView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(headerHolder, null, false);

		mFooterView = (LinearLayout) inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = mFooterView.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) mFooterView.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintTv = (TextView) mFooterView.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		updateFooter();
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		// 尾部只加一次，并且保证是最后一个footer
		if (!mIsFooterReady) {
			mIsFooterReady = true;
			addFooterView(mFooterView, null, false);
		}
		super.setAdapter(adapter);
	}

	/**
	 * 开关下拉刷新
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		if (!enable && !mPullRefreshing) {
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 开关加载更多；关掉时“查看更多”尾也隐藏
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mPullLoading = false;
		updateFooter();
	}

	/**
	 * 显示或隐藏加载更多尾（View.VISIBLE / View.GONE）；加载更多关着时尾部始终隐藏
	 */
	public void setFooterVisible(int visibility) {
		mFooterVisible = visibility == View.VISIBLE;
		updateFooter();
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListViewListener = listener;
	}

	public void setFirstVisbilityListener(FirstVisbilityListener listener) {
		mFirstVisbilityListener = listener;
	}

	/**
	 * 刷新结束：刷新头收起，记下刷新时间
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			mHeaderTimeTv.setText(formatNow());
			setHeaderState(HEADER_NORMAL);
			resetHeaderHeight();
		}
	}

	/**
	 * 加载更多结束：尾部回到“查看更多”
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			updateFooter();
		}
	}

	private void startLoadMore() {
		if (!mEnablePullLoad || !mFooterVisible || mPullLoading) {
			return;
		}
		mPullLoading = true;
		updateFooter();
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void updateFooter() {
		boolean shown = mEnablePullLoad && mFooterVisible;
		mFooterView.setVisibility(shown ? View.VISIBLE : View.GONE);
		// 内容 GONE 时根布局高度为 0，列表底部不留空白
		mFooterContent.setVisibility(shown ? View.VISIBLE : View.GONE);
		mFooterView.setClickable(shown);
		if (mPullLoading) {
			mFooterProgressBar.setVisibility(View.VISIBLE);
			mFooterHintTv.setVisibility(View.INVISIBLE);
		} else {
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintTv.setVisibility(View.VISIBLE);
			mFooterHintTv.setText(R.string.nlist_show_more);
		}
	}

	private void setHeaderState(int state) {
		if (state == mHeaderState) {
			return;
		}
		if (state == HEADER_REFRESHING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintTv.setText(R.string.nlist_is_refresh);
		} else {
			mHeaderArrow.setVisibility(View.VISIBLE);
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			// 箭头朝下是“下拉刷新”，转过来朝上是“松开刷新”
			mHeaderArrow.setRotation(state == HEADER_READY ? 180f : 0f);
			mHeaderHintTv.setText(state == HEADER_READY ? R.string.nlist_up_refresh : R.string.nlist_pull_refresh);
		}
		mHeaderState = state;
	}

	private int getHeaderVisibleHeight() {
		return mHeaderView.getLayoutParams().height;
	}

	private void setHeaderVisibleHeight(int height) {
		if (height < 0) {
			height = 0;
		}
		ViewGroup.LayoutParams lp = mHeaderView.getLayoutParams();
		if (lp.height != height) {
			lp.height = height;
			mHeaderView.setLayoutParams(lp);
		}
	}

	private void updateHeaderHeight(float delta) {
		setHeaderVisibleHeight((int) delta + getHeaderVisibleHeight());
		if (!mPullRefreshing) {
			setHeaderState(getHeaderVisibleHeight() > mHeaderViewHeight ? HEADER_READY : HEADER_NORMAL);
		}
		setSelection(0);// 下拉时保持在顶部
	}

	/**
	 * 刷新头回弹：刷新中停在完整高度，否则收起
	 */
	private void resetHeaderHeight() {
		int height = getHeaderVisibleHeight();
		if (height == 0) {
			return;
		}
		if (mPullRefreshing && height <= mHeaderViewHeight) {
			return;
		}
		int finalHeight = mPullRefreshing ? mHeaderViewHeight : 0;
		mScroller.startScroll(0, height, 0, finalHeight - height, SCROLL_DURATION);
		invalidate();
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			setHeaderVisibleHeight(mScroller.getCurrY());
			postInvalidate();
		}
		super.computeScroll();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) {
			mLastY = ev.getRawY();
		}
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			if (mEnablePullRefresh && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// 在顶部下拉（或刷新头已露出时上推），改刷新头高度
				updateHeaderHeight(deltaY / OFFSET_RADIO);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (getFirstVisiblePosition() == 0) {
				if (mEnablePullRefresh && !mPullRefreshing && getHeaderVisibleHeight() > mHeaderViewHeight) {
					mPullRefreshing = true;
					setHeaderState(HEADER_REFRESHING);
					if (mListViewListener != null) {
						mListViewListener.onRefresh();
					}
				}
				resetHeaderHeight();
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// 滑动停下时最后一项（尾部）可见就加载更多
		if (scrollState == SCROLL_STATE_IDLE && getAdapter() != null
				&& getAdapter().getCount() > getHeaderViewsCount() + getFooterViewsCount()
				&& getLastVisiblePosition() >= getAdapter().getCount() - 1) {
			startLoadMore();
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		if (mFirstVisbilityListener != null) {
			mFirstVisbilityListener.showOptionLayout(firstVisibleItem);
		}
	}

	private static String formatNow() {
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(new Date());
	}
}
