/*
 * The header's visible height is the layout height of mHeaderInner. While the list is at its top,
 * onTouchEvent grows it by the finger's travel divided by OFFSET_RADIO. A release beyond
 * mHeaderHeight calls startRefresh, which holds the header open and calls onRefresh; a shorter
 * release closes it. A footer tap or a user scroll to the end calls startLoadMore. mPullRefreshing
 * and mPullLoading stay set until the owner calls stopRefresh or stopLoadMore. While a refresh
 * runs, neither a new refresh nor a load starts.
 */
package nick.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dorratra.hybsc.R;

/**
 * 下拉刷新、上拉加载更多的列表
 * 
 * The list always holds exactly one header view (the pull-to-refresh header), added before any
 * adapter, so the rows of the adapter start at position 1. The load-more footer shows only while
 * setPullLoadEnable(true).
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	/** 下拉距离与手指移动距离之比 **/
	private static final float OFFSET_RADIO = 1.8f;

	/**
	 * Header states: NORMAL shows the arrow pointing down, READY the arrow turned up, and LOADING
	 * the progress bar instead.
	 */
	private static final int STATE_NORMAL = 0;
	private static final int STATE_READY = 1;
	private static final int STATE_LOADING = 2;

	public interface IXListViewListener {
		void onRefresh();
		void onLoadMore();
	}

	private IXListViewListener mListViewListener;

	/** 头部 **/
	private View mHeaderContent;
	/**
	 * Parent of the header content; its layout height is the part of the header in view, and 0
	 * closes it.
	 */
	private View mHeaderInner;
	private ImageView mHeaderArrow;
	private ProgressBar mHeaderProgressBar;
	private TextView mHeaderHintTextView;
	private TextView mHeaderTimeTextView;
	private int mHeaderHeight;
	private int mHeaderState = STATE_NORMAL;

	/** 底部 **/
	private View mFooterContent;
	private ProgressBar mFooterProgressBar;
	private TextView mFooterHintTextView;

	/**
	 * The enable flags are the owner's switches; mPullRefreshing and mPullLoading mark a refresh
	 * or load that has started and not yet been stopped.
	 */
	private boolean mEnablePullRefresh = true;
	private boolean mPullRefreshing = false;
	private boolean mEnablePullLoad = false;
	private boolean mPullLoading = false;

	/**
	 * Raw Y of the previous event; -1 makes the next move take its own position as the anchor,
	 * with a delta of 0.
	 */
	private float mLastY = -1;
	private int mScrollState = SCROLL_STATE_IDLE;

	public XListView(Context context) {
		super(context);
		initView(context);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	private void initView(Context context) {
		LayoutInflater inflater = LayoutInflater.from(context);

		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderInner = (View) mHeaderContent.getParent();
		mHeaderArrow = (ImageView) header.findViewById(R.id.xlistview_header_arrow);
		mHeaderProgressBar = (ProgressBar) header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHintTextView = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTimeTextView = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The content's own height is the pull distance that triggers a refresh.
		mHeaderHeight = mHeaderContent.getLayoutParams().height;
		// Not selectable, so a tap on the header never reaches onItemClick.
		addHeaderView(header, null, false);

		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgressBar = (ProgressBar) footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHintTextView = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		mFooterContent.setVisibility(View.GONE);
		addFooterView(footer, null, false);

		// The list is its own scroll listener; an owner who calls setOnScrollListener replaces it
		// and loses scroll-triggered loading.
		super.setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	/**
	 * 下拉刷新开关
	 */
	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// This only hides the content; pulling is stopped by the mEnablePullRefresh check in
		// onTouchEvent.
		mHeaderContent.setVisibility(enable ? View.VISIBLE : View.INVISIBLE);
	}

	/**
	 * 加载更多开关，关闭时底部隐藏
	 */
	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// Also ends any load in progress, so the footer shows its hint again.
		mPullLoading = false;
		mFooterProgressBar.setVisibility(View.INVISIBLE);
		mFooterHintTextView.setVisibility(View.VISIBLE);
		mFooterContent.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	/**
	 * 刷新结束，收起头部
	 */
	public void stopRefresh() {
		if (mPullRefreshing) {
			mPullRefreshing = false;
			setHeaderState(STATE_NORMAL);
			setHeaderVisibleHeight(0);
		}
	}

	/**
	 * 加载更多结束
	 */
	public void stopLoadMore() {
		if (mPullLoading) {
			mPullLoading = false;
			mFooterProgressBar.setVisibility(View.INVISIBLE);
			mFooterHintTextView.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 上次更新时间
	 */
	public void setRefreshTime(String time) {
		mHeaderTimeTextView.setText(time);
	}

	private void startRefresh() {
		if (mPullRefreshing) {
			return;
		}
		mPullRefreshing = true;
		setHeaderState(STATE_LOADING);
		// Holds the header open at exactly the trigger height while the owner refreshes.
		setHeaderVisibleHeight(mHeaderHeight);
		if (mListViewListener != null) {
			mListViewListener.onRefresh();
		}
	}

	private void startLoadMore() {
		// A load never starts while disabled, already loading or refreshing; this covers both the
		// footer tap and the scroll trigger.
		if (!mEnablePullLoad || mPullLoading || mPullRefreshing) {
			return;
		}
		mPullLoading = true;
		mFooterHintTextView.setVisibility(View.INVISIBLE);
		mFooterProgressBar.setVisibility(View.VISIBLE);
		if (mListViewListener != null) {
			mListViewListener.onLoadMore();
		}
	}

	private void setHeaderVisibleHeight(int height) {
		ViewGroup.LayoutParams lp = mHeaderInner.getLayoutParams();
		// Clamped at 0, since an upward drag on a partly pulled header gives a negative height.
		lp.height = Math.max(height, 0);
		mHeaderInner.setLayoutParams(lp);
	}

	private int getHeaderVisibleHeight() {
		return mHeaderInner.getLayoutParams().height;
	}

	private void setHeaderState(int state) {
		// Repeat states return early, so a run of moves does not reset the arrow and text each
		// time.
		if (state == mHeaderState) {
			return;
		}
		if (state == STATE_LOADING) {
			mHeaderArrow.setVisibility(View.INVISIBLE);
			mHeaderProgressBar.setVisibility(View.VISIBLE);
			mHeaderHintTextView.setText(R.string.xlistview_header_hint_loading);
		} else {
			mHeaderProgressBar.setVisibility(View.INVISIBLE);
			mHeaderArrow.setVisibility(View.VISIBLE);
			// The arrow points down to pull, and up once a release would refresh.
			mHeaderArrow.setRotation(state == STATE_READY ? 180 : 0);
			mHeaderHintTextView.setText(state == STATE_READY ? R.string.xlistview_header_hint_ready
					: R.string.xlistview_header_hint_normal);
		}
		mHeaderState = state;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (mLastY == -1) {
				mLastY = ev.getRawY();
			}
			float deltaY = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// Pulling happens only at the top. An already open header is resized by any move,
			// upward too, but a closed header opens only on a downward move.
			if (mEnablePullRefresh && !mPullRefreshing && getFirstVisiblePosition() == 0
					&& (getHeaderVisibleHeight() > 0 || deltaY > 0)) {
				// For example, 90 px of finger travel adds 50 px; with mHeaderHeight 60 the header
				// turns READY only once it passes 60.
				setHeaderVisibleHeight(getHeaderVisibleHeight() + (int) (deltaY / OFFSET_RADIO));
				setHeaderState(getHeaderVisibleHeight() > mHeaderHeight ? STATE_READY : STATE_NORMAL);
				// Keeps the header row at the top while it grows; returning true without super
				// keeps the list from scrolling with the finger.
				setSelection(0);
				return true;
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			// Another finger came or went: take the next move as the new anchor.
			mLastY = -1;
			break;
		default:
			// ACTION_UP / ACTION_CANCEL
			mLastY = -1;
			if (!mPullRefreshing && getHeaderVisibleHeight() > 0) {
				if (mEnablePullRefresh && getHeaderVisibleHeight() > mHeaderHeight) {
					startRefresh();
				} else {
					setHeaderState(STATE_NORMAL);
					setHeaderVisibleHeight(0);
				}
				// The list saw no move while the header was pulled: cancel, so the release is not
				// taken as a tap on a row.
				MotionEvent cancel = MotionEvent.obtain(ev);
				cancel.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(cancel);
				cancel.recycle();
				return true;
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		mScrollState = scrollState;
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Only a scroll by the user loads more, not the first layout of a short list.
		if (mScrollState != SCROLL_STATE_IDLE && firstVisibleItem + visibleItemCount >= totalItemCount) {
			// startLoadMore ignores repeat calls while a load runs, so many onScroll events at the
			// end start only one load.
			startLoadMore();
		}
	}
}
