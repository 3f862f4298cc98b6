/*
 * Base adapter for a ListView whose rows all share one layout; subclasses supply only bindView.
 * getView inflates a row once, keeps it in a ViewHolder stored as the row's tag, and reuses it
 * when the list recycles that row. The item list is held by reference, so rows show whatever the
 * list contains when they are next drawn.
 */
package com.brimerex.haogames.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import java.util.List;

/**
 * 通用适配器
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {
	private Context context;
	private List<T> items;
	private LayoutInflater inflater;
	private int layoutId;
	private ListView listView;

	public BaseListAdapter(Context context, int layoutId) {
		this.context = context;
		this.layoutId = layoutId;
		inflater = LayoutInflater.from(context);
	}

	public BaseListAdapter(Context context, int layoutId, ListView listView) {
		this.context = context;
		this.layoutId = layoutId;
		inflater = LayoutInflater.from(context);
		this.listView = listView;
	}

	public BaseListAdapter(Context context, int layoutId, List<T> items) {
		this.context = context;
		this.layoutId = layoutId;
		this.items = items;
		inflater = LayoutInflater.from(context);
	}

	public BaseListAdapter(Context context, int layoutId, List<T> items, ListView listView) {
		this.context = context;
		this.layoutId = layoutId;
		this.items = items;
		inflater = LayoutInflater.from(context);
		this.listView = listView;
	}

	public abstract void bindView(View view, int position, T item);

	@Override
	public int getCount() {
		// A null list counts as empty, so an adapter built without items shows no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		// Unlike getCount, this does no null or range check, so the list's own exception
		// propagates.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes whenever items shift.
		return position;
	}

	static class ViewHolder {
		View itemView;

		public ViewHolder(View itemView) {
			this.itemView = itemView;
		}
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			// The row is inflated without a parent. The holder stored as its tag lets a recycled
			// convertView skip inflation.
			convertView = inflater.inflate(layoutId, null);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// A position past the end of the list binds a null item instead of throwing, so bindView
		// must accept null.
		if (items.size() > position) {
			bindView(holder.itemView, position, items.get(position));
		} else {
			bindView(holder.itemView, position, null);
		}
		return convertView;
	}
}
