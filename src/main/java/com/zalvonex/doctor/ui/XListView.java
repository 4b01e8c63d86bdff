/*
 * A ListView with a stretchable header for pull-to-refresh and a footer for loading more, both
 * reported to one IXListViewListener. Dragging down at the top grows the header, and releasing
 * past mHeaderHeight sets mRefreshing, calls onRefresh and holds the header open until
 * stopRefresh. Tapping the footer or stopping a scroll on the last row calls startLoadMore, and
 * mLoading blocks repeats until stopLoadMore. The listener must call these stop methods to end
 * each cycle.
 */
package com.zalvonex.doctor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalvonex.doctor.R;

/**
 * 下拉刷新、上拉加载更多的ListView
 */
public class XListView extends ListView implements AbsListView.OnScrollListener {

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent, mHeaderProgress, mFooterContent, mFooterProgress;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	private int mHeaderHeight;
	/**
	 * -1 marks that no touch is in progress; the first event of a gesture then seeds it.
	 */
	private float mLastY = -1;
	/**
	 * Refresh is on by default, and load more stays off until setPullLoadEnable(true).
	 */
	private boolean mEnableRefresh = true, mRefreshing, mEnableLoad, mLoading;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// The release threshold and held height in pixels: 60dp, so 180 px at density 3.
		mHeaderHeight = (int) (60 * getResources().getDisplayMetrics().density);
		View header = LayoutInflater.from(context).inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderProgress = header.findViewById(R.id.xlistview_header_progressbar);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		addHeaderView(header, null, false);
		View footer = LayoutInflater.from(context).inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterProgress = footer.findViewById(R.id.xlistview_footer_progressbar);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		footer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
		setOnScrollListener(this);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListener = l;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnableRefresh = enable;
		// Disabling refresh collapses any visible header at once.
		if (!enable) setHeaderHeight(0);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnableLoad = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
		// Turning load more off also clears mLoading, so a later enable starts from idle.
		if (!enable) stopLoadMore();
	}

	public void stopRefresh() {
		mRefreshing = false;
		mHeaderProgress.setVisibility(GONE);
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mLoading = false;
		mFooterProgress.setVisibility(GONE);
		mFooterHint.setText("查看更多");
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText("最近更新：" + time);
	}

	private int getHeaderHeight() {
		return mHeaderContent.getLayoutParams().height;
	}

	private void setHeaderHeight(int h) {
		// Negative heights clamp to 0. The hint switches to the release text once the header is
		// taller than the threshold, but it is left alone while refreshing.
		mHeaderContent.getLayoutParams().height = Math.max(h, 0);
		mHeaderContent.requestLayout();
		if (!mRefreshing) mHeaderHint.setText(h > mHeaderHeight ? "松开刷新数据" : "下拉刷新");
	}

	private void startLoadMore() {
		// Returns early while disabled or already loading, so a tap during a load does not call
		// onLoadMore twice.
		if (!mEnableLoad || mLoading) return;
		mLoading = true;
		mFooterProgress.setVisibility(VISIBLE);
		mFooterHint.setText("正在加载...");
		if (mListener != null) mListener.onLoadMore();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (mLastY == -1) mLastY = ev.getRawY();
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			float dy = ev.getRawY() - mLastY;
			mLastY = ev.getRawY();
			// The header grows only at the top of the list, and only on a downward drag or while
			// it is already open, so an upward drag can shrink it back.
			if (mEnableRefresh && getFirstVisiblePosition() == 0 && (getHeaderHeight() > 0 || dy > 0)) {
				// Finger travel is divided by 1.8, so a 90 px drag adds 50 px of header.
				setHeaderHeight(getHeaderHeight() + (int) (dy / 1.8f));
				// Keeps the header row pinned at the top while it stretches.
				setSelection(0);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			mLastY = -1;
			if (mEnableRefresh && !mRefreshing && getHeaderHeight() > mHeaderHeight) {
				mRefreshing = true;
				mHeaderHint.setText("正在刷新...");
				mHeaderProgress.setVisibility(VISIBLE);
				if (mListener != null) mListener.onRefresh();
			}
			// Snaps back: the header is held at the threshold height while a refresh runs, and
			// fully collapsed otherwise.
			if (mRefreshing) setHeaderHeight(mHeaderHeight);
			else setHeaderHeight(0);
			break;
		}
		return super.onTouchEvent(ev);
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int state) {
		// Only a user scroll reports a state change, so laying out a short list never loads.
		if (state == SCROLL_STATE_IDLE && getLastVisiblePosition() == getCount() - 1) startLoadMore();
	}

	@Override
	public void onScroll(AbsListView view, int first, int visible, int total) {
	}
}
