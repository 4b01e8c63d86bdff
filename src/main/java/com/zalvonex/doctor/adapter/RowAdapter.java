/*
 * Abstract base for the list adapters: each item of the caller's list gets one row from the given
 * layout, and subclasses only implement bind. The list is stored by reference, so callers change
 * it and then call notifyDataSetChanged. Row buttons share one listener, and each button is tagged
 * with its row index.
 */
package com.zalvonex.doctor.adapter;

import java.util.List;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

/**
 * Shared base of the list adapters: one row layout per item of the caller's list, bind() fills it.
 */
public abstract class RowAdapter<T> extends BaseAdapter {
	protected List<T> list;
	protected Context context;
	private int layout;
	/**
	 * One listener shared by every row button; it stays null until setListener is called.
	 */
	private View.OnClickListener listener;

	public RowAdapter(Context context, List<T> list, int layout) {
		this.context = context;
		this.list = list;
		this.layout = layout;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Recycled rows are reused without re-inflating, so bind must set every view it touches on
		// each call, or stale values from another item remain.
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(layout, parent, false);
		}
		bind(convertView, list.get(position), position);
		return convertView;
	}

	protected abstract void bind(View v, T item, int position);

	/** Row button listener; each button's tag is its row index (Integer). */
	public void setListener(View.OnClickListener listener) {
		this.listener = listener;
	}

	/**
	 * Attaches whichever listener is current when the row is bound, so setListener should be
	 * called before rows are shown; rows already shown keep the old listener until rebound.
	 */
	protected void button(View v, int id, int position) {
		View btn = v.findViewById(id);
		btn.setTag(position);
		btn.setOnClickListener(listener);
	}

	protected static void text(View v, int id, String s) {
		((TextView) v.findViewById(id)).setText(s);
	}
}
