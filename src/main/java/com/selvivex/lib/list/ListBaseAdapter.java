package com.selvivex.lib.list;

import java.util.List;

/**
 * Adapter over a list of items; subclasses build the rows.
 */
public abstract class ListBaseAdapter<T> extends BaseAdapter {

	protected List<T> list;

	public ListBaseAdapter(List<T> list) {
		// Held, not copied, so later changes to the caller's list show in getCount and getItem.
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public T getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id, so an item's id changes when items before it are added
		// or removed.
		return position;
	}
}
