/*
 * A ListView turned into a wheel: padding leaves room for rows above and below a one-row window
 * between two lines, and the view's height is fixed to the visible row count. setItems swaps the
 * adapter and defers moving the chosen row into the window until layoutChildren. Scroll-state
 * changes report a start once per scroll, then, on idle, snap to the row nearest the window,
 * update currentItem and report the finish.
 */
package net.zenviza.android.widget.wheel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 滚轮：一列文字，正中两条线之间的一行是选中项，滚动停下时对齐到离它最近的一行。
 */
public class WheelView extends ListView implements AbsListView.OnScrollListener {

	private final int itemHeight;

	private final Paint linePaint = new Paint();

	private final OnWheelScrollListener scrollListener;

	/**
	 * Adapter position of the row between the lines; set by setItems and by the snap, with no
	 * check against the item count.
	 */
	private int currentItem;

	/**
	 * True from the first non-idle state to the next idle one, so a drag followed by a fling
	 * reports one start and one finish.
	 */
	private boolean scrolling = false;

	/**
	 * Set by setItems and cleared on the next layout, where the stored row is scrolled into the
	 * window.
	 */
	private boolean selectPending = false;

	/**
	 * 正中一行的上面有 visibleItems / 2 行，其余在下面，所以首项和末项都能滚到正中。
	 */
	public WheelView(Context context, int visibleItems, OnWheelScrollListener scrollListener) {
		super(context);
		this.scrollListener = scrollListener;
		// Row height is 40dp, e.g. 80px at density 2.
		itemHeight = (int) (40 * context.getResources().getDisplayMetrics().density);
		int above = visibleItems / 2;
		// E.g. visibleItems 5 gives 2 rows of padding above and 2 below; 4 gives 2 above and 1
		// below.
		setPadding(0, above * itemHeight, 0, (visibleItems - 1 - above) * itemHeight);
		// Rows scrolled into the padding are still drawn, so the rows around the window show.
		setClipToPadding(false);
		setDivider(null);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setVerticalScrollBarEnabled(false);
		setOverScrollMode(OVER_SCROLL_NEVER);
		linePaint.setColor(Color.LTGRAY);
		setOnScrollListener(this);
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/**
	 * 换成 values，并把第 index 项滚到正中
	 */
	public void setItems(String[] values, int index) {
		setAdapter(new ArrayAdapter<String>(getContext(), 0, values) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				TextView row = (TextView) convertView;
				if (row == null) {
					row = new TextView(getContext());
					row.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight));
					row.setGravity(Gravity.CENTER);
					row.setTextSize(16);
					row.setSingleLine();
					row.setEllipsize(TextUtils.TruncateAt.END);
				}
				row.setText(getItem(position));
				return row;
			}
		});
		currentItem = index;
		selectPending = true;
	}

	/**
	 * 选中项留到布局时才滚到正中：测量之前 ListView 还不知道上下的留白
	 */
	@Override
	protected void layoutChildren() {
		if (selectPending) {
			selectPending = false;
			// Offset 0 places the item's top at the top padding, which is the upper line.
			setSelectionFromTop(currentItem, 0);
		}
		super.layoutChildren();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Height is padding plus one row, i.e. visibleItems rows, e.g. 5 × 80 = 400px whatever the
		// parent offers.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(getPaddingTop() + itemHeight + getPaddingBottom(), MeasureSpec.EXACTLY));
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		// The lines are drawn after the rows, so they stay on top of the text.
		super.dispatchDraw(canvas);
		int top = getPaddingTop();
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + itemHeight, getWidth(), top + itemHeight, linePaint);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (scrollState != SCROLL_STATE_IDLE) {
			if (!scrolling) {
				scrolling = true;
				scrollListener.onScrollStarted(this);
			}
		} else if (scrolling) {
			scrolling = false;
			// 顶边离正中一行的顶边最近的那一行
			int nearest = 0;
			// Ties keep the earlier child; e.g. tops 140 and 220 with padding 160 give distances
			// 20 and 60, so the first child wins.
			for (int i = 1; i < getChildCount(); i++) {
				if (Math.abs(getChildAt(i).getTop() - getPaddingTop()) < Math.abs(getChildAt(nearest).getTop() - getPaddingTop())) {
					nearest = i;
				}
			}
			// Converts the child index to an adapter position.
			currentItem = getFirstVisiblePosition() + nearest;
			setSelectionFromTop(currentItem, 0);
			scrollListener.onScrollFinished(this);
		}
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
	}
}
