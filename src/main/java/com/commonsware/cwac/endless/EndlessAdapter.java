package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Shows the rows of a WrappingAdapter followed by a pending row. When the pending row is shown,
 * the next data is fetched off the UI thread (cacheInBackground), then appended on the UI thread
 * (appendCachedData); loading goes on while cacheInBackground returns true.
 */
public abstract class EndlessAdapter<T> extends BaseAdapter {

	private final WrappingAdapter<T> wrapped;
	private final Handler handler = new Handler(Looper.getMainLooper());
	/**
	 * Adds the pending row to the count. It is cleared when cacheInBackground returns false or
	 * throws, which removes the pending row for good.
	 */
	private boolean keepOnAppending = true;
	/**
	 * Stops a second fetch from starting while one runs. It is read and written only on the UI
	 * thread, in getView and in the posted runnable.
	 */
	private boolean loading = false;
	private View pendingView;

	public EndlessAdapter(WrappingAdapter<T> wrapped) {
		this.wrapped = wrapped;
		// Forwards the wrapped adapter's changes, so appendCachedData only has to change the
		// wrapped data.
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * Fetches the next data off the UI thread; returns whether more may follow.
	 */
	protected abstract boolean cacheInBackground() throws Exception;

	/**
	 * Appends what cacheInBackground fetched to the wrapped adapter; runs on the UI thread.
	 */
	protected abstract void appendCachedData();

	/**
	 * The row shown while the next data loads.
	 */
	protected abstract View getPendingView(ViewGroup parent);

	public WrappingAdapter<T> getWrappedAdapter() {
		return wrapped;
	}

	@Override
	public int getCount() {
		// One extra row for the pending view while more may follow; e.g. 20 wrapped rows give a
		// count of 21.
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	private boolean isPending(int position) {
		return keepOnAppending && position == wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return isPending(position) ? null : wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPending(position) ? -1 : wrapped.getItemId(position);
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		// IGNORE_ITEM_VIEW_TYPE keeps the list from recycling the pending view into a wrapped row.
		return isPending(position) ? IGNORE_ITEM_VIEW_TYPE : wrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPending(position) && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isPending(position)) {
			return wrapped.getView(position, convertView, parent);
		}
		// Created once and reused for every load.
		if (pendingView == null) {
			pendingView = getPendingView(parent);
		}
		if (!loading) {
			loading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					boolean more = false, failed = false;
					try {
						more = cacheInBackground();
					} catch (Exception e) {
						// Loading stops; nothing is appended.
						Log.w("EndlessAdapter", "Loading the next data failed", e);
						failed = true;
					}
					final boolean keep = more, append = !failed;
					handler.post(new Runnable() {
						@Override
						public void run() {
							// A failure leaves more false, so loading stops too.
							keepOnAppending = keep;
							loading = false;
							if (append) {
								appendCachedData();
							}
							// Needed even when nothing was appended, because the count drops by
							// one when the pending row goes.
							notifyDataSetChanged();
						}
					});
				}
			}).start();
		}
		return pendingView;
	}
}
