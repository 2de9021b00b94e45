/*
 * Each adapter row is wrapped in a MenuRow that lays the row's view at full width with the menu
 * just past its right edge, so sliding scrollX from 0 to menuWidth reveals the menu. swipe()
 * handles both intercepted and direct touches. ACTION_DOWN notes the row under the finger and
 * closes any other open row. A mostly sideways move past the touch slop becomes a swipe the list
 * keeps, and the release snaps the row open or shut. mOpenRow tracks the open row.
 */
package nick.common.view.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可侧滑出菜单的列表：左滑一行露出SwipeMenuCreator填充的按钮，点击按钮回调OnMenuItemClickListener
 */
public class SwipeMenuListView extends ListView {

	public interface OnMenuItemClickListener {
		void onMenuItemClick(int position, SwipeMenu menu, int index);
	}

	private SwipeMenuCreator mMenuCreator;
	private OnMenuItemClickListener mOnMenuItemClickListener;

	private int mTouchSlop;
	private float mDownX;
	private float mDownY;
	private boolean mSwiping = false;
	/**
	 * The row's scrollX at ACTION_DOWN, so a drag on an open row continues from menuWidth rather
	 * than from 0.
	 */
	private int mStartScroll;
	/** 当前按下的行、已打开的行 **/
	private MenuRow mTouchRow;
	private MenuRow mOpenRow;

	public SwipeMenuListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public void setMenuCreator(SwipeMenuCreator menuCreator) {
		mMenuCreator = menuCreator;
	}

	public void setOnMenuItemClickListener(OnMenuItemClickListener listener) {
		mOnMenuItemClickListener = listener;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// swipe returns false for ACTION_DOWN, so the down still reaches the children; from the
		// first swiping move on, the list takes the gesture.
		if (swipe(ev)) {
			return true;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (swipe(ev)) {
			return true;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * Returns true while the gesture is a sideways swipe of a row, which the list then keeps.
	 */
	private boolean swipe(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mDownX = ev.getX();
			mDownY = ev.getY();
			mSwiping = false;
			// Off any row, pointToPosition gives -1 and getChildAt returns null. Header or footer
			// views are not MenuRows either, so mTouchRow is null and nothing swipes.
			View v = getChildAt(pointToPosition((int) mDownX, (int) mDownY) - getFirstVisiblePosition());
			mTouchRow = (v instanceof MenuRow) ? (MenuRow) v : null;
			if (mOpenRow != null && mOpenRow != mTouchRow) {
				mOpenRow.scrollTo(0, 0);
				mOpenRow = null;
			}
			mStartScroll = (mTouchRow == null) ? 0 : mTouchRow.getScrollX();
			return false;
		case MotionEvent.ACTION_MOVE:
			if (mTouchRow == null || mTouchRow.menuWidth == 0) {
				return false;
			}
			float dx = mDownX - ev.getX();
			if (!mSwiping) {
				// For example, with a slop of 16 px, 20 px sideways and 25 px down stays a normal
				// press; 30 px sideways and 10 px down starts a swipe.
				if (Math.abs(dx) <= mTouchSlop || Math.abs(dx) <= Math.abs(ev.getY() - mDownY)) {
					return false;
				}
				mSwiping = true;
				// The list must drop its own press on the row.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
			}
			// dx is positive when the finger moves left. Example: a row open at menuWidth 300
			// dragged 120 px right gives 180, and a release there reopens it since 180 > 150.
			int x = mStartScroll + (int) dx;
			mTouchRow.scrollTo(Math.max(0, Math.min(x, mTouchRow.menuWidth)), 0);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (!mSwiping) {
				return false;
			}
			mSwiping = false;
			// Opens past half of the menu, otherwise closes.
			if (mTouchRow.getScrollX() > mTouchRow.menuWidth / 2) {
				mTouchRow.scrollTo(mTouchRow.menuWidth, 0);
				mOpenRow = mTouchRow;
			} else {
				mTouchRow.scrollTo(0, 0);
				if (mOpenRow == mTouchRow) {
					mOpenRow = null;
				}
			}
			return true;
		}
		return false;
	}

	/**
	 * 一行：左侧为适配器的内容，右侧为菜单，左滑（scrollX）露出菜单
	 */
	private class MenuRow extends ViewGroup {
		View content;
		LinearLayout menuView;
		SwipeMenu menu;
		int menuWidth;
		int position;

		/**
		 * The creator fills a fresh SwipeMenu once per new MenuRow. It is not told the row's
		 * position, and a reused row keeps the menu it was built with.
		 */
		MenuRow(Context context, View content, int position) {
			super(context);
			this.position = position;
			setContent(content);
			menu = new SwipeMenu();
			if (mMenuCreator != null) {
				mMenuCreator.create(menu);
			}
			menuView = new LinearLayout(context);
			menuView.setOrientation(LinearLayout.HORIZONTAL);
			for (int i = 0; i < menu.getMenuItems().size(); i++) {
				SwipeMenuItem item = menu.getMenuItems().get(i);
				TextView button = new TextView(context);
				button.setGravity(Gravity.CENTER);
				if (item.getTitle() != null) {
					button.setText(item.getTitle());
				}
				if (item.getTitleSize() > 0) {
					button.setTextSize(TypedValue.COMPLEX_UNIT_SP, item.getTitleSize());
				}
				button.setTextColor(item.getTitleColor());
				button.setBackgroundDrawable(item.getBackground());
				final int index = i;
				button.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						scrollTo(0, 0);
						if (mOpenRow == MenuRow.this) {
							mOpenRow = null;
						}
						if (mOnMenuItemClickListener != null) {
							// position is the item this row shows now, since getView updates it on
							// reuse.
							mOnMenuItemClickListener.onMenuItemClick(MenuRow.this.position, menu, index);
						}
					}
				});
				menuView.addView(button, new LinearLayout.LayoutParams(item.getWidth(),
						LinearLayout.LayoutParams.MATCH_PARENT));
				// menuWidth is the sum of the button widths: items of 180 and 120 px give 300,
				// which is also the swipe limit.
				menuWidth += item.getWidth();
			}
			addView(menuView);
		}

		void setContent(View v) {
			// The adapter may hand back the view it was given, which is then kept; a new view goes
			// in at index 0, ahead of the menu.
			if (content != v) {
				if (content != null) {
					removeView(content);
				}
				content = v;
				addView(content, 0);
			}
		}

		@Override
		protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
			int w = MeasureSpec.getSize(widthMeasureSpec);
			ViewGroup.LayoutParams lp = content.getLayoutParams();
			// A fixed layout height is used exactly, otherwise the content picks its own; the menu
			// is then given the same height.
			int hSpec = (lp != null && lp.height > 0) ? MeasureSpec.makeMeasureSpec(lp.height, MeasureSpec.EXACTLY)
					: MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
			content.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), hSpec);
			int h = content.getMeasuredHeight();
			menuView.measure(MeasureSpec.makeMeasureSpec(menuWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
			setMeasuredDimension(w, h);
		}

		@Override
		protected void onLayout(boolean changed, int l, int t, int r, int b) {
			int w = r - l;
			content.layout(0, 0, w, b - t);
			// The menu sits beyond the row's right edge: in a 1080 px row with a 300 px menu it
			// spans 1080 to 1380 and shows fully at scrollX 300.
			menuView.layout(w, 0, w + menuWidth, b - t);
		}
	}

	/**
	 * 把适配器的每一行包进MenuRow，其余全部转交原适配器
	 */
	private class MenuAdapter implements ListAdapter {
		private ListAdapter mAdapter;

		MenuAdapter(ListAdapter adapter) {
			mAdapter = adapter;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView instanceof MenuRow) {
				MenuRow row = (MenuRow) convertView;
				row.setContent(mAdapter.getView(position, row.content, parent));
				row.position = position;
				// A recycled row is shown closed and drops out of mOpenRow, since it now shows
				// another item.
				row.scrollTo(0, 0);
				if (mOpenRow == row) {
					mOpenRow = null;
				}
				return row;
			}
			return new MenuRow(getContext(), mAdapter.getView(position, null, parent), position);
		}

		/**
		 * The remaining calls go straight to the wrapped adapter, so counts, ids and view types
		 * are unchanged; a recycled row of the same type arrives as a MenuRow.
		 */
		@Override
		public boolean areAllItemsEnabled() {
			return mAdapter.areAllItemsEnabled();
		}

		@Override
		public boolean isEnabled(int position) {
			return mAdapter.isEnabled(position);
		}

		@Override
		public void registerDataSetObserver(DataSetObserver observer) {
			mAdapter.registerDataSetObserver(observer);
		}

		@Override
		public void unregisterDataSetObserver(DataSetObserver observer) {
			mAdapter.unregisterDataSetObserver(observer);
		}

		@Override
		public int getCount() {
			return mAdapter.getCount();
		}

		@Override
		public Object getItem(int position) {
			return mAdapter.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return mAdapter.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return mAdapter.hasStableIds();
		}

		@Override
		public int getItemViewType(int position) {
			return mAdapter.getItemViewType(position);
		}

		@Override
		public int getViewTypeCount() {
			return mAdapter.getViewTypeCount();
		}

		@Override
		public boolean isEmpty() {
			return mAdapter.isEmpty();
		}
	}
}
