package com.galtenor.widget.wheel;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.widget.Scroller;

import com.galtenor.widget.wheel.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical wheel picker. The current item sits between two lines in the middle; the items around it
 * are drawn from the adapter's item views. Dragging and flinging move the wheel, and when it stops
 * it settles on the nearest item.
 */
public class WheelView extends View {
	private static final int FLING_RANGE = Integer.MAX_VALUE / 2;

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private int itemHeight;
	/** Pixels the items are moved down from their rest position; within half an item while scrolling. */
	private int offset;
	/** One item view, reused to measure and draw every item. */
	private View itemView;

	private final Scroller scroller;
	private VelocityTracker velocity;
	private float lastTouchY;
	private int lastScrollY;
	private boolean scrolling, touching;
	private final Paint linePaint = new Paint();

	private final List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<OnWheelScrollListener>();
	private final DataSetObserver dataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			requestLayout();
			invalidate();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		scroller = new Scroller(context);
		linePaint.setColor(0xFFCCCCCC);
		linePaint.setStrokeWidth(Math.max(1, getResources().getDisplayMetrics().density));
	}

	public void setViewAdapter(WheelViewAdapter adapter) {
		if (viewAdapter != null) {
			viewAdapter.unregisterDataSetObserver(dataObserver);
		}
		viewAdapter = adapter;
		itemView = null;
		if (adapter != null) {
			adapter.registerDataSetObserver(dataObserver);
		}
		if (currentItem >= count()) {
			setCurrentItem(currentItem);
		}
		dataObserver.onChanged();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		requestLayout();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Out-of-range indexes wrap on a cyclic wheel and are clamped otherwise. */
	public void setCurrentItem(int index) {
		int n = count();
		if (n == 0) {
			return;
		}
		index = cyclic ? (index % n + n) % n : Math.max(0, Math.min(index, n - 1));
		offset = 0;
		select(index);
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addScrollingListener(OnWheelScrollListener listener) {
		scrollingListeners.add(listener);
	}

	private int count() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void select(int index) {
		int old = currentItem;
		if (index != old) {
			currentItem = index;
			for (OnWheelChangedListener l : changingListeners) {
				l.onChanged(this, old, index);
			}
		}
	}

	/** Moves the items by delta pixels (down if positive), stepping the current item on the way. */
	private void scrollBy(int delta) {
		int n = count(), h = itemHeight;
		if (n == 0 || h == 0) {
			return;
		}
		offset += delta;
		while (offset > h / 2 && (cyclic || currentItem > 0)) {
			offset -= h;
			select(currentItem == 0 ? n - 1 : currentItem - 1);
		}
		while (offset < -h / 2 && (cyclic || currentItem < n - 1)) {
			offset += h;
			select((currentItem + 1) % n);
		}
		if (!cyclic && (currentItem == 0 && offset > 0 || currentItem == n - 1 && offset < 0)) {
			offset = 0;
			scroller.forceFinished(true);
		}
		invalidate();
	}

	private View item(int index, int widthSpec) {
		// The wheel is not a ViewGroup, so item views get no parent; they are drawn detached.
		itemView = viewAdapter.getItem(index, itemView, null);
		itemView.measure(widthSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		itemView.layout(0, 0, itemView.getMeasuredWidth(), itemView.getMeasuredHeight());
		return itemView;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int w = 0;
		itemHeight = 0;
		if (count() > 0) {
			int spec = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? widthMeasureSpec
					: MeasureSpec.makeMeasureSpec(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.AT_MOST);
			View v = item(Math.min(currentItem, count() - 1), spec);
			w = v.getMeasuredWidth();
			itemHeight = v.getMeasuredHeight();
		}
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(itemHeight * visibleItems, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int n = count(), h = itemHeight;
		if (n == 0 || h == 0) {
			return;
		}
		int top = (getHeight() - h) / 2;
		int widthSpec = MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY);
		int half = getHeight() / h / 2 + 1;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (cyclic) {
				index = (index % n + n) % n;
			} else if (index < 0 || index >= n) {
				continue;
			}
			View v = item(index, widthSpec);
			int save = canvas.save();
			canvas.translate(0, top + offset + i * h);
			v.draw(canvas);
			canvas.restoreToCount(save);
		}
		canvas.drawLine(0, top, getWidth(), top, linePaint);
		canvas.drawLine(0, top + h, getWidth(), top + h, linePaint);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0) {
			return false;
		}
		if (velocity == null) {
			velocity = VelocityTracker.obtain();
		}
		velocity.addMovement(event);
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			touching = true;
			lastTouchY = event.getY();
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			if (!scrolling) {
				scrolling = true;
				for (OnWheelScrollListener l : scrollingListeners) {
					l.onScrollingStarted(this);
				}
			}
			break;
		case MotionEvent.ACTION_MOVE:
			int dy = (int) (event.getY() - lastTouchY);
			if (dy != 0) {
				lastTouchY += dy;
				scrollBy(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			touching = false;
			velocity.computeCurrentVelocity(1000);
			lastScrollY = 0;
			scroller.fling(0, 0, 0, (int) velocity.getYVelocity(), 0, 0, -FLING_RANGE, FLING_RANGE);
			velocity.recycle();
			velocity = null;
			invalidate();
			break;
		default:
			break;
		}
		return true;
	}

	/** Runs the fling, then settles on the nearest item, then reports the end of scrolling. */
	@Override
	public void computeScroll() {
		if (!scrolling || touching) {
			return;
		}
		if (scroller.computeScrollOffset()) {
			int y = scroller.getCurrY();
			scrollBy(y - lastScrollY);
			lastScrollY = y;
		}
		if (!scroller.isFinished()) {
			postInvalidateOnAnimation();
		} else if (offset != 0) {
			lastScrollY = 0;
			scroller.startScroll(0, 0, 0, -offset, 300);
			postInvalidateOnAnimation();
		} else {
			scrolling = false;
			for (OnWheelScrollListener l : scrollingListeners) {
				l.onScrollingFinished(this);
			}
		}
	}
}
