/*
 * Endless list adapter that pages through a result set of known size. cacheInBackground fetches
 * the next page through the subclass's loadResults, and appendCachedData appends that page to the
 * wrapped adapter and advances current. Loading stops once current plus the page size reaches max.
 */
package com.selvivex.kroneimmo;

import com.commonsware.cwac.endless.EndlessAdapter;
import com.commonsware.cwac.endless.WrappingAdapter;

import java.util.List;

public abstract class FixedSizeListEndlessAdapter<T> extends EndlessAdapter<T> {

	

	public FixedSizeListEndlessAdapter(WrappingAdapter<T> wrapped, int pageCount, long max) {
		super(wrapped);
		this.max = max;
		this.pageCount = pageCount;
	}
	
	int current = 0;
	long max;
	
	private List<T> nextList;
	int pageCount = 20;

	@Override
	protected boolean cacheInBackground() throws Exception {
		nextList = loadResults(current, pageCount);
		// With max 45 and pageCount 20, pages of 20, 20 and 5 give 20<45, 40<45 and 45<45, so the
		// third load ends paging.
		return current + nextList.size() < max;
	}
	
	public abstract List<T> loadResults(int current, int count);
	
	

	@SuppressWarnings("unchecked")
	@Override
	protected void appendCachedData() {
		WrappingAdapter<T> adapter = super.getWrappedAdapter();
		for (T t : nextList) {
			adapter.append(t);
			current++;
		}
	}
}
