/*
 * A minimal AdapterView that lays all adapter items side by side, with no scrolling or selection.
 * Children are rebuilt from the adapter only during measure, and only while dataChanged is set.
 * That flag is set by reset through setAdapter, and by markDataChanged for the data set observer.
 * Each child gets a click listener that reports its item through performItemClick. Child widths
 * add up from left to right, and every child takes the full height.
 */
package com.ralnorix.jz.floatbar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表，子项从左到右排成一行<br>
 */
public class BeeHorizontalListView extends AdapterView<ListAdapter> {
	private ListAdapter adapter;
	/** 数据是否变化，变化后重新填充子项 */
	private boolean dataChanged = true;
	/**
	 * The observer is registered on each new adapter and unregistered from the previous one.
	 */
	private HorizontalListViewObserver observer = new HorizontalListViewObserver(this);

	public BeeHorizontalListView(Context context) {
		super(context);
	}

	/** 标记数据已变化 */
	static void markDataChanged(BeeHorizontalListView view) {
		// Sets only the flag, without requesting layout; the new items appear at the next measure
		// pass.
		view.dataChanged = true;
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null) {
			this.adapter.unregisterDataSetObserver(observer);
		}
		this.adapter = adapter;
		// A null adapter throws here.
		adapter.registerDataSetObserver(observer);
		reset();
	}

	/** 清空子项，下次布局时重新填充 */
	void reset() {
		// removeAllViewsInLayout does not request a layout, so requestLayout below is what
		// triggers the refill.
		removeAllViewsInLayout();
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	/** 按adapter填充子项 */
	private void fillItems() {
		// While dataChanged is false, nothing is rebuilt and the existing children are kept across
		// measures.
		if (!dataChanged || adapter == null) {
			return;
		}
		removeAllViewsInLayout();
		for (int i = 0; i < adapter.getCount(); i++) {
			final int position = i;
			// Each item is built fresh, with no recycled view passed in.
			View child = adapter.getView(i, null, this);
			child.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					performItemClick(v, position, adapter.getItemId(position));
				}
			});
			// preventRequestLayout is true because this runs inside onMeasure.
			addViewInLayout(child, -1, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT), true);
		}
		dataChanged = false;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		fillItems();
		int width = 0;
		int height = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Each child gets the parent's height spec and an unspecified width.
			child.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), heightMeasureSpec);
			width += child.getMeasuredWidth();
			height = Math.max(height, child.getMeasuredHeight());
		}
		// resolveSize lets an exact spec override the summed size; children of 80 px and 100 px
		// give 180 px unless the parent forces a width.
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Children are placed from x 0, ignoring padding, and stretched to this view's full
			// height.
			child.layout(x, 0, x + child.getMeasuredWidth(), bottom - top);
			x += child.getMeasuredWidth();
		}
	}
}
