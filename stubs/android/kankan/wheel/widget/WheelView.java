/*
 * Stand-in for the android-wheel library's WheelView (kankan.wheel.widget), which no package
 * registry serves. Not the real library: a small working picker written from this app's calls
 * (TimeDayActivity, TimeHourActivity): it shows the adapter's items around the current one, keeps
 * the current item, moves it on a vertical drag or fling and on setCurrentItem, tells the changed
 * listeners of every change and the clicked listeners of the tapped item.
 */
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Scroller;

import java.util.LinkedList;
import java.util.List;

import kankan.wheel.widget.adapters.WheelViewAdapter;

public class WheelView extends View {
	/** Rows shown when the layout does not fix the height. */
	private static final int VISIBLE_ITEMS = 5;
	/** Row height, in dp, when an item view measures 0 high. */
	private static final int DEFAULT_ITEM_HEIGHT = 36;
	/** Time to settle on the nearest row after a drag, in ms. */
	private static final int JUSTIFY_DURATION = 200;

	private WheelViewAdapter viewAdapter;
	private int currentItem = 0;
	/** How far the rows stand from their resting place, in px; positive is down. */
	private int scrollOffset = 0;
	private int itemHeight = 0;

	private final List<OnWheelChangedListener> changingListeners = new LinkedList<OnWheelChangedListener>();
	private final List<OnWheelClickedListener> clickingListeners = new LinkedList<OnWheelClickedListener>();

	/** Item views by index, made again when the adapter or the size changes. */
	private final SparseArray<View> itemViews = new SparseArray<View>();
	/** Parent the items are inflated into, so that their layout_height counts; never shown. */
	private final FrameLayout itemsParent;

	private GradientDrawable topShadow;
	private GradientDrawable bottomShadow;
	private Drawable centerDrawable;

	private final Scroller scroller;
	private VelocityTracker velocityTracker;
	private final int touchSlop;
	private final int minFlingVelocity;
	private float downY;
	private float lastTouchY;
	private boolean dragging;
	private boolean justifying;
	private int lastScrollY;

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		itemsParent = new FrameLayout(context);
		scroller = new Scroller(context);
		ViewConfiguration configuration = ViewConfiguration.get(context);
		touchSlop = configuration.getScaledTouchSlop();
		minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		itemViews.clear();
		itemHeight = 0;
		stopScrolling();
		int count = getItemsCount();
		if (count > 0 && currentItem >= count) {
			changeCurrentItem(count - 1);
		}
		requestLayout();
		invalidate();
	}

	public void setCurrentItem(int index) {
		int count = getItemsCount();
		if (count == 0) {
			return;
		}
		index = Math.max(0, Math.min(index, count - 1));
		stopScrolling();
		if (index != currentItem) {
			changeCurrentItem(index);
		}
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	public void addClickingListener(OnWheelClickedListener listener) {
		clickingListeners.add(listener);
	}

	/** Colours of the shadows at the top and bottom edges, from the edge towards the middle. */
	public void setShadowColor(int start, int middle, int end) {
		int[] colors = new int[] { start, middle, end };
		topShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, colors);
		bottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
		invalidate();
	}

	public void setWheelBackground(int resource) {
		setBackgroundResource(resource);
	}

	/** The drawable (a colour resource in this app) that frames the current row. */
	public void setWheelForeground(int resource) {
		centerDrawable = getContext().getDrawable(resource);
		invalidate();
	}

	private int getItemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	private void changeCurrentItem(int index) {
		int oldValue = currentItem;
		currentItem = index;
		for (OnWheelChangedListener listener : changingListeners) {
			listener.onChanged(this, oldValue, index);
		}
		invalidate();
	}

	private View getItemView(int index) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		View view = itemViews.get(index);
		if (view == null) {
			view = viewAdapter.getItem(index, null, itemsParent);
			if (view == null) {
				return null;
			}
			int widthSpec = getWidth() > 0 ? MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			ViewGroup.LayoutParams params = view.getLayoutParams();
			int heightSpec = params != null && params.height > 0 ? MeasureSpec.makeMeasureSpec(params.height,
					MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			view.measure(widthSpec, heightSpec);
			view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
			itemViews.put(index, view);
		}
		return view;
	}

	private int getItemHeight() {
		if (itemHeight == 0) {
			View view = getItemView(currentItem);
			if (view != null) {
				itemHeight = view.getMeasuredHeight();
			}
			if (itemHeight <= 0) {
				itemHeight = (int) (DEFAULT_ITEM_HEIGHT * getResources().getDisplayMetrics().density);
			}
		}
		return itemHeight;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		View view = getItemView(currentItem);
		if (view != null) {
			width = view.getMeasuredWidth();
		}
		setMeasuredDimension(resolveSize(Math.max(width, getSuggestedMinimumWidth()), widthMeasureSpec),
				resolveSize(getItemHeight() * VISIBLE_ITEMS, heightMeasureSpec));
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The items were measured for another width.
		itemViews.clear();
		itemHeight = 0;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int itemH = getItemHeight();
		int centerTop = (getHeight() - itemH) / 2;
		int rows = getHeight() / itemH / 2 + 2;
		for (int i = currentItem - rows; i <= currentItem + rows; i++) {
			View view = getItemView(i);
			if (view == null) {
				continue;
			}
			int top = centerTop + (i - currentItem) * itemH + scrollOffset;
			canvas.save();
			canvas.translate(0, top + (itemH - view.getHeight()) / 2);
			view.draw(canvas);
			canvas.restore();
		}
		if (topShadow != null) {
			topShadow.setBounds(0, 0, getWidth(), centerTop);
			topShadow.draw(canvas);
			bottomShadow.setBounds(0, centerTop + itemH, getWidth(), getHeight());
			bottomShadow.draw(canvas);
		}
		if (centerDrawable != null) {
			int line = Math.max(1, (int) getResources().getDisplayMetrics().density);
			centerDrawable.setBounds(0, centerTop, getWidth(), centerTop + line);
			centerDrawable.draw(canvas);
			centerDrawable.setBounds(0, centerTop + itemH - line, getWidth(), centerTop + itemH);
			centerDrawable.draw(canvas);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || getItemsCount() == 0) {
			return false;
		}
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			scroller.forceFinished(true);
			removeCallbacks(scrollStep);
			justifying = false;
			downY = event.getY();
			lastTouchY = downY;
			dragging = false;
			if (getParent() != null) {
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (!dragging && Math.abs(event.getY() - downY) > touchSlop) {
				dragging = true;
			}
			if (dragging) {
				int dy = (int) (event.getY() - lastTouchY);
				lastTouchY += dy;
				doScroll(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
			if (dragging) {
				velocityTracker.computeCurrentVelocity(1000);
				int velocity = (int) velocityTracker.getYVelocity();
				if (Math.abs(velocity) > minFlingVelocity) {
					fling(velocity);
				} else {
					justify();
				}
			} else {
				// A tap: the row under the finger, counted from the current one in the middle.
				int index = currentItem + Math.round((event.getY() - getHeight() / 2f) / getItemHeight());
				justify();
				if (index >= 0 && index < getItemsCount()) {
					for (OnWheelClickedListener listener : clickingListeners) {
						listener.onItemClicked(this, index);
					}
				}
			}
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		case MotionEvent.ACTION_CANCEL:
			justify();
			velocityTracker.recycle();
			velocityTracker = null;
			break;
		}
		return true;
	}

	/** Moves the rows by dy px; a row that passes half its height changes the current item. */
	private void doScroll(int dy) {
		int itemH = getItemHeight();
		int last = getItemsCount() - 1;
		int newItem = currentItem;
		scrollOffset += dy;
		// Moving down brings earlier items to the middle.
		while (scrollOffset > itemH / 2 && newItem > 0) {
			newItem--;
			scrollOffset -= itemH;
		}
		while (scrollOffset < -itemH / 2 && newItem < last) {
			newItem++;
			scrollOffset += itemH;
		}
		// The first and the last item go no further than half a row past the middle.
		if (newItem == 0 && scrollOffset > itemH / 2) {
			scrollOffset = itemH / 2;
		}
		if (newItem == last && scrollOffset < -itemH / 2) {
			scrollOffset = -itemH / 2;
		}
		if (newItem != currentItem) {
			changeCurrentItem(newItem);
		}
		invalidate();
	}

	private boolean atEnd() {
		int half = getItemHeight() / 2;
		return (currentItem == 0 && scrollOffset >= half)
				|| (currentItem == getItemsCount() - 1 && scrollOffset <= -half);
	}

	private void fling(int velocity) {
		removeCallbacks(scrollStep);
		justifying = false;
		lastScrollY = 0;
		scroller.fling(0, 0, 0, velocity, 0, 0, -0x7FFFFFF, 0x7FFFFFF);
		postOnAnimation(scrollStep);
	}

	/** Settles the rows on the current item, which is the one nearest the middle. */
	private void justify() {
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
		justifying = false;
		if (scrollOffset == 0) {
			return;
		}
		justifying = true;
		lastScrollY = 0;
		scroller.startScroll(0, 0, 0, -scrollOffset, JUSTIFY_DURATION);
		postOnAnimation(scrollStep);
	}

	private void stopScrolling() {
		scroller.forceFinished(true);
		removeCallbacks(scrollStep);
		justifying = false;
		scrollOffset = 0;
	}

	/** One frame of a fling or of justify. */
	private final Runnable scrollStep = new Runnable() {
		public void run() {
			boolean more = scroller.computeScrollOffset();
			int y = scroller.getCurrY();
			int dy = y - lastScrollY;
			lastScrollY = y;
			if (dy != 0) {
				doScroll(dy);
			}
			if (!justifying && (!more || (dy != 0 && atEnd()))) {
				justify();
			} else if (more) {
				postOnAnimation(this);
			} else {
				justifying = false;
			}
		}
	};
}
