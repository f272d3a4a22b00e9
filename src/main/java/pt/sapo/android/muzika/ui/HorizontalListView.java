package pt.sapo.android.muzika.ui;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * An AdapterView that lays its rows side by side, scrolls them with a drag and reports a tap on a
 * row to its item click listener.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

	private ListAdapter adapter;
	private boolean dataChanged;
	private int scrollOffset;
	private int contentWidth;
	private final GestureDetector gestureDetector;
	// set once a touch moves past the touch slop, so a tap that wobbles stays a tap on the row part
	private boolean scrolled;

	private final DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			dataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			onChanged();
		}
	};

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// A new touch counts as a tap until onScroll sees movement.
				scrolled = false;
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				scrolled = true;
				// distanceX is the last x minus the current x, so a drag to the left is positive
				// and shows rows further right.
				scrollTo(scrollOffset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapUp(MotionEvent e) {
				// Child i is adapter position i because every item gets a child, and e.getX() uses
				// the same coordinates as the child edges.
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
						performItemClick(child, i, adapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (this.adapter != null)
			this.adapter.unregisterDataSetObserver(observer);
		this.adapter = adapter;
		if (adapter != null)
			adapter.registerDataSetObserver(observer);
		// A new adapter starts at the left edge.
		scrollOffset = 0;
		dataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
		// getLeft already has scrollOffset taken off, so adding it back gives the content
		// position. For example, a child at 300 with offset 100 has left 200, giving
		// scrollTo(300).
		View child = getChildAt(position);
		if (child != null)
			scrollTo(child.getLeft() + scrollOffset);
	}

	/**
	 * Moves the rows so that x pixels of them lie left of this view, kept within the rows' width.
	 */
	private void scrollTo(int x) {
		// For example, rows 900 wide in a 400 view allow 0 to 500. Rows narrower than the view
		// give a negative bound, which is clamped to 0.
		int offset = Math.max(0, Math.min(x, contentWidth - getWidth()));
		for (int i = 0; i < getChildCount(); i++)
			getChildAt(i).offsetLeftAndRight(scrollOffset - offset);
		scrollOffset = offset;
		invalidate();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (adapter == null)
			return;

		if (dataChanged) {
			// There is no recycling: getView gets null, and every item is made again on each data
			// change.
			removeAllViewsInLayout();
			for (int i = 0; i < adapter.getCount(); i++) {
				View child = adapter.getView(i, null, this);
				LayoutParams params = child.getLayoutParams();
				// preventRequestLayout is true because this runs inside layout. Without params, a
				// child is as wide as it measures and as tall as this view.
				addViewInLayout(child, -1, params != null ? params : new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT), true);
			}
			dataChanged = false;
		}

		int height = bottom - top;
		int x = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			int width = child.getLayoutParams().width;
			// A fixed width is used exactly. The negative widths, WRAP_CONTENT and MATCH_PARENT,
			// are measured unbounded.
			child.measure(width >= 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
			child.layout(x - scrollOffset, 0, x - scrollOffset + child.getMeasuredWidth(), height);
			x += child.getMeasuredWidth();
		}
		// This is the total width of the rows that scrollTo clamps against, known only after a
		// layout.
		contentWidth = x;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// a drag that starts on a clickable row part scrolls the list instead
		gestureDetector.onTouchEvent(event);
		// Down and up pass through to the children, so a row part keeps its click; only a move
		// past the slop is taken.
		return event.getAction() == MotionEvent.ACTION_MOVE && scrolled;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return gestureDetector.onTouchEvent(event);
	}
}
