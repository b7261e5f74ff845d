/*
 * A ListView with a pull-down header and a tap-to-load footer. onTouchEvent grows the header while
 * the list is at its top and, on release, calls onRefresh if the header is taller than
 * REFRESH_HEIGHT; tapping the footer calls onLoadMore. mPullRefreshing and mPullLoading block
 * repeat calls until the owner calls stopRefresh or stopLoadMore, which reset the text and the
 * header.
 */
package com.draroren.shuttle.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

/**
 * 可下拉刷新、点击底部加载更多的列表
 */
public class XListView extends ListView {

	/** 下拉超过此高度松手即刷新 */
	private static final int REFRESH_HEIGHT = 60;

	private TextView mHeaderView;
	private TextView mFooterView;
	private IXListViewListener mListViewListener;
	private boolean mEnablePullRefresh = true;
	private boolean mEnablePullLoad;
	private boolean mPullRefreshing;
	private boolean mPullLoading;
	/**
	 * -1 means there has been no ACTION_DOWN since the last release, so a move without one does
	 * not pull the header.
	 */
	private float mLastY = -1;

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// 列表不认高度0，头尾各包一层，由里面的文字决定高度
		LinearLayout header = new LinearLayout(context);
		mHeaderView = new TextView(context);
		mHeaderView.setText("松开刷新");
		header.addView(mHeaderView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));
		addHeaderView(header, null, false);
		LinearLayout footer = new LinearLayout(context);
		mFooterView = new TextView(context);
		mFooterView.setText("加载更多");
		mFooterView.setPadding(0, 20, 0, 20);
		mFooterView.setVisibility(View.GONE);
		mFooterView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Loading needs setPullLoadEnable(true), no load already running, and a listener;
				// mPullLoading then ignores further taps until stopLoadMore.
				if (mEnablePullLoad && !mPullLoading && mListViewListener != null) {
					mPullLoading = true;
					mFooterView.setText("正在加载...");
					mListViewListener.onLoadMore();
				}
			}
		});
		footer.addView(mFooterView);
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		// The footer stays hidden until loading is enabled, so it cannot be tapped before then.
		mFooterView.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener l) {
		mListViewListener = l;
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderView.setText("松开刷新");
		setHeaderHeight(0);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterView.setText("加载更多");
	}

	private void setHeaderHeight(int height) {
		// The height is in pixels and is set on the text view's own layout params; the wrapping
		// row follows it.
		mHeaderView.getLayoutParams().height = height;
		mHeaderView.requestLayout();
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mLastY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// deltaY is measured from the ACTION_DOWN point, not from the previous move, because
			// mLastY is not updated on moves.
			float deltaY = ev.getRawY() - mLastY;
			if (mEnablePullRefresh && !mPullRefreshing && mLastY >= 0 && deltaY > 0 && getFirstVisiblePosition() == 0) {
				// Dividing by 1.8 makes the header grow more slowly than the finger. A 150 px drag
				// gives 83 px, above REFRESH_HEIGHT, so release refreshes; a 90 px drag gives 50
				// px and the header collapses.
				setHeaderHeight((int) (deltaY / 1.8f));
				// Returning true consumes the move, so the list does not scroll while the header
				// is being pulled.
				return true;
			}
			break;
		default:
			// 松手：下拉足够高则刷新，否则收起
			mLastY = -1;
			// Every action other than down and move arrives here, cancel included. While a refresh
			// runs, the header keeps its height until stopRefresh.
			if (!mPullRefreshing && mHeaderView.getLayoutParams().height > REFRESH_HEIGHT && mListViewListener != null) {
				mPullRefreshing = true;
				mHeaderView.setText("正在刷新...");
				mListViewListener.onRefresh();
			} else if (!mPullRefreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return super.onTouchEvent(ev);
	}

	/**
	 * 刷新与加载更多的回调
	 */
	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
