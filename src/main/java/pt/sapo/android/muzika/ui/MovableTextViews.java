/*
 * A container for movable labels, of which at most one is current. The current label shows its
 * edit icons, and the owning EditPhotoFragment is told to show or hide its style bar. Style
 * actions are forwarded to the current label and do nothing when there is none. A drag that starts
 * on the current label's move icon scrolls that label's content. A timer task, run on the UI
 * thread, pulls the content back when it slips past the label's bounds.
 */
package pt.sapo.android.muzika.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.Timer;
import java.util.TimerTask;

import pt.sapo.android.muzika.fragments.EditPhotoFragment;

public class MovableTextViews extends RelativeLayout {

	private GestureDetector gestureDetector;
	/**
	 * True only while a drag that began on the move icon is under way; it also stops the bounds
	 * fix from interfering mid-drag.
	 */
	private boolean shouldScroll;
	private MovableTextView current;
	private EditPhotoFragment parent;
	private Timer timer;

	public MovableTextViews(Context context) {
		super(context);
		init();
	}

	public MovableTextViews(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public MovableTextViews(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	@SuppressLint("ClickableViewAccessibility")
	private void init() {
		gestureDetector = new GestureDetector(new MovableGestureListener());
		this.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				// Cleared before the detector sees the event, so a lifted finger ends the drag.
				if (e.getAction() == MotionEvent.ACTION_UP) {
					shouldScroll = false;
				}
				gestureDetector.onTouchEvent(e);
				// Consumes every event so the detector gets the whole gesture from down to up.
				return true;
			}
		});

		timer = new Timer();
		// Every 500 ms, after a first 500 ms delay, the current label's content is pulled back
		// into its bounds, on the UI thread, since that reads and scrolls the views.
		final FixCurrentCoordinates fix = new FixCurrentCoordinates();
		timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				post(fix);
			}
		}, 500, 500);
	}
	
	/**
	 * Stops the timer so it no longer posts work to a detached view.
	 */
	@Override
	protected void onDetachedFromWindow() {
		if (timer != null)
		{
			timer.cancel();
			timer = null;
		}
		super.onDetachedFromWindow();
	}

	public void addText(String text) {
		MovableTextView tv = new MovableTextView(this.getContext());
		tv.setText(text);

		this.addView(tv);

		// Calculate the width and height of the element
		tv.measure(0, 0);

		// The parent is set before setCurrent, so the label's listeners can reach this container.
		tv.setParent(this);

		this.setCurrent(tv);
	}

	public void changeFont() {
		if (current != null)
			current.changeFont();
	}

	public void changeColor() {
		if (current != null)
			current.changeColor();
	}

	public void increaseSize() {
		if (current != null)
			current.increaseSize();
	}

	public void decreaseSize() {
		if (current != null)
			current.decreaseSize();
	}

	public void setParent(EditPhotoFragment parent) {
		this.parent = parent;
	}

	public void removeText(MovableTextView view) {
		this.removeView(view);
		if (current == view)
			current = null;
		// Hides the style bar even when the removed label was not current.
		parent.hideStyleBar();
	}

	/**
	 * Needs setParent to have been called. Every child is cast to MovableTextView, and passing
	 * null takes all labels out of edit mode without showing the bar.
	 */
	public void setCurrent(MovableTextView view) {
		if (current != view) {
			current = view;

			if (current != null) {
				current.setInEditMode();
				parent.showStyleBar();
			}

			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				if (child != current)
					((MovableTextView) child).removeEditMode();

			}
		}
	}

	class MovableGestureListener extends GestureDetector.SimpleOnGestureListener {
		@Override
		public boolean onDown(MotionEvent e) {
			// Raw screen coordinates are compared with the icon's screen location.
			shouldScroll = current != null
					&& isPointInsideView(e.getRawX(), e.getRawY(), current.move);
			return true;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			if (current != null && shouldScroll) {
				// distanceX is the previous position minus the current one, so scrolling by it
				// moves the content along with the finger.
				current.scrollBy((int) distanceX, (int) distanceY);
			}

			return true;
		}

		private boolean isPointInsideView(float x, float y, View view) {
			int location[] = new int[2];
			view.getLocationOnScreen(location);
			int viewX = location[0];
			int viewY = location[1];

			// Strict comparisons leave the icon's edge pixels outside.
			return ((x > viewX && x < (viewX + view.getWidth())) && (y > viewY && y < (viewY + view
					.getHeight())));
		}
	}

	/**
	 * Posted to the UI thread as a Runnable rather than scheduled on its own.
	 */
	public class FixCurrentCoordinates extends TimerTask {
		@Override
		public void run() {
			if (current != null && !shouldScroll) {
				int[] coords = new int[2];
				// positions on the screen are taken relative to the label, to compare with its size
				int[] origin = new int[2];
				current.getLocationOnScreen(origin);

				current.close.getLocationOnScreen(coords);
				float topLeftX = coords[0] - origin[0];
				float topLeftY = coords[1] - origin[1];

				current.move.getLocationOnScreen(coords);
				float bottomRightX = coords[0] - origin[0] + current.move.getWidth();

				current.text.getLocationOnScreen(coords);
				float bottomRightY = coords[1] - origin[1] + current.text.getHeight();

				// Strict comparisons mean a value of exactly 0 fails the check, but it then adds
				// no scroll.
				boolean ok = (topLeftX > 0 && topLeftY > 0 && bottomRightX < current
						.getWidth() && bottomRightY < current.getHeight());

				if (!ok) {
					float newScrollX = 0;
					float newScrollY = 0;

					if (topLeftX < 0)
						newScrollX = topLeftX;

					if (topLeftY < 0)
						newScrollY = topLeftY;

					// The right and bottom overshoot, checked after the left and top, wins when
					// both apply on one axis. For example, topLeftX of -12 scrolls by -12, moving
					// the content 12 px right, while a bottomRightX of 320 on a 300-wide label
					// scrolls by 20.
					if (bottomRightX > current.getWidth())
						newScrollX = bottomRightX - current.getWidth();

					if (bottomRightY > current.getHeight())
						newScrollY = bottomRightY - current.getHeight();

					current.scrollBy((int) newScrollX, (int) newScrollY);
				}
			}
		}
	}
}
