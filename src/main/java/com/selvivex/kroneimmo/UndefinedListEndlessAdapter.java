/*
 * Feeds a list page by page: cacheInBackground fetches a page through the abstract loadResults,
 * appendCachedData appends it to the wrapped adapter, and current counts the appended items so
 * that it becomes the next start offset.
 */
package com.selvivex.kroneimmo;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.commonsware.cwac.endless.WrappingAdapter;

import java.util.List;

public abstract class UndefinedListEndlessAdapter<T> extends EndlessAdapter<T> {

	private List<T> nextList;
	long max;
	int pageCount  = 20;
	int current = 0;
	private LayoutInflater li;

	public UndefinedListEndlessAdapter(LayoutInflater li,WrappingAdapter<T> wrapped, int pageCount) {
		super(wrapped);
		this.li = li;
		this.pageCount = pageCount;
	}
	
	@Override
	protected View getPendingView(ViewGroup parent) {
		return (li.inflate(R.layout.list_item_load, null));
	}

	@Override
	protected boolean cacheInBackground() throws Exception {
		nextList = loadResults(current, pageCount);
		// Only a null or empty page stops loading; a short page, say 7 of 20, still returns true
		// and leads to one more request.
		return (nextList!=null && nextList.size()!=0);
	}
	
	@Override
	protected void appendCachedData() {
		WrappingAdapter<T> adapter = super.getWrappedAdapter();
		if (nextList!=null) {
			for (T t : nextList) {
				adapter.append(t);
				current++;
			}
		}
	}
	
	public abstract List<T> loadResults(int start, int count);

}
