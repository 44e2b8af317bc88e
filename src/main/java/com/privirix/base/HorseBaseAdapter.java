/*
 * Generic list adapter base that owns one mutable list and routes getView to the subclass's
 * createView. Count, items and ids all come from that list, and the id is the position. Because
 * clearing is silent, a clear followed by an add reaches the list view as one refresh.
 */
package com.privirix.base;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lidroid.xutils.BitmapUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 列表适配器基类：持有调用的 BaseActivity、inflater 和数据列表. getView hands every row to
 * createView. clearList does not notify; the add methods do.
 */
public abstract class HorseBaseAdapter<T> extends BaseAdapter {

	protected BaseActivity context;
	private LayoutInflater inflater;
	private List<T> list = new ArrayList<T>();

	public HorseBaseAdapter(BaseActivity context) {
		this.context = context;
		this.inflater = LayoutInflater.from(context);
	}

	public abstract View createView(int position, View convertView, ViewGroup parent);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return createView(position, convertView, parent);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	/**
	 * Null for a position outside the list, e.g. position-1 of a list with a header row.
	 */
	@Override
	public T getItem(int position) {
		if (position < 0 || position >= list.size()) {
			return null;
		}
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they shift when rows are inserted at the top.
		return position;
	}

	public LayoutInflater getInflater() {
		return inflater;
	}

	/**
	 * 返回正在使用的列表本身（不为null），改动它即改动适配器的数据.
	 */
	public List<T> getList() {
		return list;
	}

	public BitmapUtils getBitmapUtils() {
		return context.getBitmapUtils();
	}

	/**
	 * 清空列表，不刷新界面.
	 */
	public void clearList() {
		list.clear();
	}

	/**
	 * 追加到列表末尾并刷新.
	 */
	public void addListBottom(List<T> list) {
		// A null list still triggers a refresh.
		if (list != null) {
			this.list.addAll(list);
		}
		notifyDataSetChanged();
	}

	/**
	 * 插入到列表开头并刷新.
	 */
	public void addListTop(List<T> list) {
		if (list != null) {
			// The list [c, d] with addListTop([a, b]) becomes [a, b, c, d], keeping the order of
			// the new items.
			this.list.addAll(0, list);
		}
		notifyDataSetChanged();
	}
}
