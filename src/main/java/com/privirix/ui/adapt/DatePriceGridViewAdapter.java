/*
 * Drives a two-grid ticket picker: this adapter fills the session grid with start dates, and the
 * inner price adapter it creates fills the price grid with the chosen date's prices. Both adapters
 * read the shared selectedStartDateIndex and selectedPriceIndex fields, which mark the highlighted
 * cells. When dates are added, autoSelectDate chooses the first date that has stock and is not
 * expired, autoSelectPrice chooses that date's first price in stock, and the listener is told the
 * pair. Taps on either grid change the pair the same way after checking stock and expiry. Expired
 * or sold-out cells are drawn with the invalid style.
 */
package com.privirix.ui.adapt;

import android.annotation.SuppressLint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.TextView;

import com.privirix.base.BaseActivity;
import com.privirix.base.HorseBaseAdapter;
import com.privirix.bean.BuyTicketsBean;
import com.privirix.bean.BuyTicketsBean.PriceBean;
import com.privirix.bean.BuyTicketsBean.StartDateBean;
import com.privirix.ui.view.MyGridView;
import com.privirix.util.CCTools;
import com.privirix.util.ViewUtil;
import com.dorvotix.ui.R;

import java.text.SimpleDateFormat;
import java.util.List;

/**
 * 立即购票
 * 
 * 
 */
public class DatePriceGridViewAdapter extends HorseBaseAdapter<BuyTicketsBean.StartDateBean> {
	/**
	 * 定义 GridView
	 */
	private MyGridView sessionGrid, priceGrid;

	/**
	 * 票价适配器
	 */
	private BuyticketsPriceAdapter priceAdapter;
	/**
	 * Position of the highlighted date, or -1 before any list is loaded; autoSelectDate counts it
	 * within the list it is given, and the price grid's click handler reads it to find whose
	 * prices are shown.
	 */
	private int selectedStartDateIndex = -1;
	/**
	 * Position of the highlighted price within the selected date's price list, or -1 when none is
	 * chosen; the price adapter compares it with each row position when styling.
	 */
	private int selectedPriceIndex = -1;

	/**
	 * Set to true by autoSelectDate once any loaded date has a price with stock; while it stays
	 * false, the fallback selection in autoSelectDate runs.
	 */
	private boolean haveTickets = false;
	
	private OnChangeDatePriceListener onChangeDatePriceListener;
	private SimpleDateFormat serverDateFormat;
	private SimpleDateFormat localDateFormat;
	private final String REPLACE_STRING = "-";
	
	private BaseActivity mContext;

	public BuyticketsPriceAdapter getPriceAdapter() {
		return priceAdapter;
	}

	public void setPriceAdapter(BuyticketsPriceAdapter priceAdapter) {
		this.priceAdapter = priceAdapter;
	}

	public OnChangeDatePriceListener getOnChangeDatePriceListener() {
		return onChangeDatePriceListener;
	}

	public void setOnChangeDatePriceListener(OnChangeDatePriceListener onChangeDatePriceListener) {
		this.onChangeDatePriceListener = onChangeDatePriceListener;
	}

	public int getSelectedStartDateIndex() {
		return selectedStartDateIndex;
	}

	public void setSelectedStartDateIndex(int selectedStartDateIndex) {
		this.selectedStartDateIndex = selectedStartDateIndex;
	}

	public int getSelectedPriceIndex() {
		return selectedPriceIndex;
	}

	public void setSelectedPriceIndex(int selectedPriceIndex) {
		this.selectedPriceIndex = selectedPriceIndex;
	}

	public boolean isHaveTickets() {
		return haveTickets;
	}

	public void setHaveTickets(boolean haveTickets) {
		this.haveTickets = haveTickets;
	}

	public DatePriceGridViewAdapter(BaseActivity context, MyGridView sessionGrid, MyGridView priceGrid) {
		super(context);
		this.mContext = context;
		this.sessionGrid = sessionGrid;
		this.priceGrid = priceGrid;
		init();
	}

	@SuppressLint("SimpleDateFormat")
	private void init() {
		//格式化时间
		serverDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		// Renders month and day, a line holding REPLACE_STRING, then hour and minute, as three
		// lines.
		localDateFormat = new SimpleDateFormat("MM月dd日\n" + REPLACE_STRING + "\nHH:mm");

		if (sessionGrid != null) {
			sessionGrid.setAdapter(this);
			 /**
	         * 场次的点击事件
	         */
			sessionGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Any exception while reading the tapped date leaves flag false, so the tap is
					// treated as a sold-out session and only the toast shows.
					boolean flag = false;
					try {
						flag = haveTickets(getItem(position));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (flag) {
						selectStartDate(position);
					} else {
						ViewUtil.toast(mContext, R.string.none_data_tickets);
					}
				}
			});

		}
		/**
		 * 实例化gridview 的适配器
		 */
		if (priceGrid != null) {
			priceAdapter = new BuyticketsPriceAdapter(mContext);
			priceGrid.setAdapter(priceAdapter);
			priceGrid.setOnItemClickListener(new OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					boolean flag = false;
					
					/**
					 * 判断需要加入的票数是否剩余
					 */
					try {
						// Prices are looked up through the currently selected date, because the
						// price grid only ever shows that date's list; an expired date blocks
						// every price tap.
						StartDateBean datebean = getItem(selectedStartDateIndex);
						if (haveInvalidate(datebean)) {
							ViewUtil.toast(mContext, R.string.warn_buytickets_have_invalidat);
							return;
						}
						List<PriceBean> priceBeans = datebean.getPricelist();
						// Only a price with a positive count can be chosen; a failed lookup
						// throws, is caught, and ends in the same no-tickets toast.
						flag = priceBeans.get(position).getNum() > 0;
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (flag) {
						selectedPriceIndex = position;
						// Redraw the price grid so the old and new selections swap style before
						// the listener hears the change.
						priceAdapter.notifyDataSetChanged();
						changeSelectedTickets();
					} else {
						ViewUtil.toast(mContext, R.string.none_data_tickets);
					}
				}
			});
		}
	}

	/**
	 * 修改选择的门票
	 */
	private void changeSelectedTickets() {
		if (onChangeDatePriceListener != null) {
			StartDateBean startDateBean = null;
			try {
				startDateBean = getItem(selectedStartDateIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
			PriceBean priceBean = null;
			try {
				priceBean = startDateBean.getPricelist().get(selectedPriceIndex);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// The listener is called even when a lookup failed, so it must accept nulls: after the
			// fallback in autoSelectDate, selectedPriceIndex is -1, get(-1) throws, and priceBean
			// arrives as null.
			onChangeDatePriceListener.onChange(startDateBean, priceBean);
		}
	}

	@Override
	public void addListTop(List<StartDateBean> list) {
		//自动选中日期
		autoSelectDate(list);
		super.addListTop(list);
		//更新选中的门票
		changeSelectedTickets();
	}

	@Override
	public void addListBottom(List<StartDateBean> list) {
		//自动选中日期
		autoSelectDate(list);
		super.addListBottom(list);
		//更新选中的门票
		changeSelectedTickets();
	}

	/**
	 * 自动选择日期
	 * 
	 * @param list
	 */
	private void autoSelectDate(List<StartDateBean> list) {
		// Stays true unless a date with stock that is not expired is found, and then also forces
		// the fallback below.
		boolean haveInvalidate = true;
		//如果有日期
		if (list != null && list.size() > 0) {
			selectedStartDateIndex = -1;
			for (StartDateBean startDateBean : list) {
				selectedStartDateIndex++;
				// Example: dates A (no stock), B (stock but expired) and C (stock, open) leave the
				// index at 2 with C's prices loaded; B alone sets haveTickets without stopping the
				// loop.
				if (haveTickets(startDateBean)) {
					haveTickets = true;
					if (!haveInvalidate(startDateBean)) {
						haveInvalidate = false;
						autoSelectPrice(startDateBean);
						break;
					}
				}
			}
		}

		// Fallback when no date qualifies: the first date is highlighted with no price chosen, and
		// its prices are shown only if it is not expired, passed with the invalid flag so every
		// price cell is drawn as unavailable.
		if (!haveTickets || haveInvalidate) {
			selectedStartDateIndex = 0;
			selectedPriceIndex = -1;
			
			if (priceAdapter != null) {
				priceAdapter.clearList();
				priceAdapter.notifyDataSetChanged();
			}
			if (list != null && list.size() > 0 &&  priceAdapter != null && !haveInvalidate(list.get(0))) {
				priceAdapter.addListBottom(list.get(0).getPricelist(), true);
			}
		}

		// Scrolls the session grid so the chosen date is shown with two dates before it, e.g.
		// index 5 scrolls to 3; indices 0 to 2 leave the scroll as is.
		if (selectedStartDateIndex > 2) {
			sessionGrid.setSelection(selectedStartDateIndex - 2);
		}
	}

	private boolean haveInvalidate(StartDateBean startDateBean) {
		// A date counts as expired only when its isExpire value is exactly the string "1"; a null
		// date is never expired.
		return startDateBean != null && "1".equals(startDateBean.getIsExpire());
	}

	private void autoSelectPrice(StartDateBean startDateBean) {
		if (priceAdapter != null) {
			// The price adapter appends, so it is emptied first to hold only this date's prices.
			priceAdapter.clearList();
			selectedPriceIndex = -1;
			List<PriceBean> priceBeans = startDateBean.getPricelist();
			// Picks the first price with stock; if none has stock the index ends on the last
			// price, and an empty list leaves it at -1.
			for (PriceBean priceBean : priceBeans) {
				selectedPriceIndex++;
				if (priceBean.getNum() > 0) {
					break;
				}
			}
			priceAdapter.addListBottom(priceBeans, haveInvalidate(startDateBean));
		}
	}

	/**
	 * True as soon as one price in the date's list has a positive count; a null date, null list or
	 * empty list gives false.
	 */
	public boolean haveTickets(StartDateBean startDateBean) {
		boolean haveTickets = false;
		if (startDateBean != null) {
			List<PriceBean> priceBeans = startDateBean.getPricelist();
			if (priceBeans != null && priceBeans.size() > 0) {
				for (PriceBean priceBean : priceBeans) {
					int ticketsCount = priceBean.getNum();
					if (priceBean != null && ticketsCount > 0) {
						haveTickets = true;
						break;
					}
				}

			}
		}
		return haveTickets;
	}
	/**
	 * 选择场次
	 * @param index
	 */
	public void selectStartDate(int index) {
		// Tapping the already-selected date does nothing, so the price selection is kept.
		if (selectedStartDateIndex != index) {
			StartDateBean datebean = getItem(index);
			if (haveInvalidate(datebean)) {
				ViewUtil.toast(mContext, R.string.warn_buytickets_have_invalidat);
				return;
			}
			
			selectedStartDateIndex = index;
			if (priceAdapter != null) {
				// Switching dates discards the old price choice and picks the new date's first
				// price in stock.
				autoSelectPrice(datebean);
			}
			notifyDataSetChanged();
			changeSelectedTickets();
		}
	}

	@Override
	public View createView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		
		// Rows are reused only when they carry a holder in their tag; otherwise a fresh item view
		// is inflated.
		if (convertView != null && convertView.getTag() != null) {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		} else {
			view = LayoutInflater.from(mContext).inflate(R.layout.item_my_gridview, null);
			holder = new ViewHolder();
			holder.textView = (TextView) view.findViewById(R.id.item_my_gridview_tv);
			view.setTag(holder);
		}
		
		Object object = getItem(position);
		if (object != null && object instanceof StartDateBean) {
			StartDateBean startBean = (StartDateBean) object;
			String startDateString = startBean.getStartDate();
			//格式化时间
			String dateText = CCTools.dateFormat(startDateString).replace(" ","\n");
			
			holder.textView.setText(dateText.replace(" ","\n"));
			/**
			 * 设置GridView 组件布局背景
			 */
			if (haveTickets(startBean) && !haveInvalidate(startBean)) {
				if (selectedStartDateIndex == position) {
					holder.textView.setBackgroundResource(R.drawable.bg_item_gridview_select);
					holder.textView.setTextColor(context.getResources().getColor(R.color.buy_now_gridview_text_select));
				} else {
					holder.textView.setBackgroundResource(R.drawable.bg_item_gridview_normal);
					holder.textView.setTextColor(context.getResources().getColor(R.color.buy_now_gridview_text_normal));
				}
			} else {
				holder.textView.setBackgroundResource(R.drawable.bg_item_gridview_invalid);
				holder.textView.setTextColor(context.getResources().getColor(R.color.buy_now_gridview_text_invalid));
			}
			
		}
		return view;
	}

	/**
	 * Viewholer
	 */
	static class ViewHolder {
		/**
		 * Holds the single text cell of the shared grid item layout; the price adapter uses this
		 * same holder type.
		 */
		public TextView textView;
	}

	// ----------------------------------------------------------------------------------------------------

	/**
	 * 票价
	 * 填充门票类型的
	 * 
	 */
	public class BuyticketsPriceAdapter extends HorseBaseAdapter<BuyTicketsBean.PriceBean> {
		/**
		 * 是否失效
		 */
		private boolean invalidate = false;

		public boolean isInvalidate() {
			return invalidate;
		}

		public void setInvalidate(boolean invalidate) {
			this.invalidate = invalidate;
		}

		public BuyticketsPriceAdapter(BaseActivity context) {
			super(context);
		}

		@Override
		public void addListBottom(List<PriceBean> list) {
			// The one-argument append always clears the expired flag, so rows added this way are
			// styled by stock and selection alone.
			invalidate = false;
			super.addListBottom(list);
		}

		public void addListBottom(List<PriceBean> list, boolean invalidate) {
			// The flag covers the whole list; true makes every price cell use the invalid style
			// regardless of stock or selection.
			this.invalidate = invalidate;
			super.addListBottom(list);
		}

		@Override
		public View createView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			View view;
			
			if (convertView != null && convertView.getTag() != null) {
				view = convertView;
				holder = (ViewHolder) view.getTag();
			} else {
				view = LayoutInflater.from(mContext).inflate(R.layout.item_my_gridview, null);
				holder = new ViewHolder();
				holder.textView = (TextView) view.findViewById(R.id.item_my_gridview_tv);
				view.setTag(holder);
			}
			
			Object object = getItem(position);
			if (object != null && object instanceof PriceBean) {
				PriceBean priceBean = (PriceBean) object;
				String priceString = priceBean.getPrice() + mContext.getString(R.string.yuan);
				priceString = priceString + "\n" + priceBean.getName();
				// A package replaces the text: with a unit price of 180, package count 2 and
				// package price 300, the cell reads 300 with the yuan unit, then the package label
				// followed by (180×2).
				if ("1".equals(priceBean.getIsPackage())) {
					priceString = priceBean.getPackagePrice() + mContext.getString(R.string.yuan);
					priceString = priceString + "\n" + mContext.getString(R.string.tao_piao);
					priceString = priceString + "(" + priceBean.getPrice() + "×" + priceBean.getPackageNum() + ")";
				}
				try {
					// Unavailability wins over selection, so a selected price with no stock or on
					// an expired date still looks invalid.
					if (invalidate || priceBean.getNum() <= 0) {
						holder.textView.setBackgroundResource(R.drawable.bg_item_gridview_invalid);
						holder.textView.setTextColor(context.getResources().getColor(R.color.buy_now_gridview_text_invalid));
					} else if (selectedPriceIndex == position) {
						holder.textView.setBackgroundResource(R.drawable.bg_item_gridview_select);
						holder.textView.setTextColor(context.getResources().getColor(R.color.buy_now_gridview_text_select));
					} else {
						holder.textView.setBackgroundResource(R.drawable.bg_item_gridview_normal);
						holder.textView.setTextColor(context.getResources().getColor(R.color.buy_now_gridview_text_normal));
					}
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
				holder.textView.setText(priceString);
			}
			return view;
		}
	}

	// ----------------------------------------------------------------------------------------------------

	public static interface OnChangeDatePriceListener {
		/**
		 * Receives the current date and price pair; either may be null when a lookup fails.
		 */
		void onChange(StartDateBean startDateBean, PriceBean priceBean);
	}
}
