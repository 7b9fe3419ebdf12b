/*
 * Relays adapter notifications to a BeeHorizontalListView. A data change marks its data as changed
 * while holding the view's lock, an invalidation resets the view, and both then redraw and
 * re-layout.
 */
package com.ralnorix.jz.floatbar;

import android.database.DataSetObserver;

final class HorizontalListViewObserver extends DataSetObserver {

	final BeeHorizontalListView listView;

	HorizontalListViewObserver(BeeHorizontalListView horizontallistview) {
		super();
		listView = horizontallistview;
	}

	@Override
	public final void onChanged() {
		synchronized (listView) {
			BeeHorizontalListView.markDataChanged(listView);
		}
		listView.invalidate();
		listView.requestLayout();
	}

	@Override
	public final void onInvalidated() {
		listView.reset();
		listView.invalidate();
		listView.requestLayout();
	}
}
