package com.draroren.shuttle.ui.widget;

import static org.junit.Assert.assertEquals;

import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class XListViewTest {

	private int refreshes, loads;

	private final XListView list = new XListView(RuntimeEnvironment.getApplication(), null);

	private void pull(float distance) {
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 10, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 0, 10 + distance, 0));
		list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 10 + distance, 0));
	}

	private void layout() {
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 800);
	}

	@Test
	public void pullAndFooterFollowTheirSwitchesAndStops() {
		list.setAdapter(new ArrayAdapter<String>(RuntimeEnvironment.getApplication(),
				android.R.layout.simple_list_item_1, Collections.nCopies(50, "row")));
		list.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				refreshes++;
			}

			@Override
			public void onLoadMore() {
				loads++;
			}
		});
		layout();
		View header = ((ViewGroup) list.getAdapter().getView(0, null, list)).getChildAt(0);
		View footer = ((ViewGroup) list.getAdapter().getView(list.getCount() - 1, null, list)).getChildAt(0);

		pull(50);
		assertEquals("a short pull does not refresh", 0, refreshes);
		assertEquals(0, header.getLayoutParams().height);
		pull(300);
		pull(300);
		assertEquals("no second refresh before stopRefresh", 1, refreshes);
		list.stopRefresh();
		assertEquals(0, header.getLayoutParams().height);
		pull(300);
		assertEquals(2, refreshes);
		list.stopRefresh();
		list.setPullRefreshEnable(false);
		pull(300);
		assertEquals("pull refresh disabled", 2, refreshes);
		list.setPullRefreshEnable(true);
		list.setSelection(20);
		layout();
		pull(300);
		assertEquals("pull away from the top", 2, refreshes);

		assertEquals(View.GONE, footer.getVisibility());
		list.setPullLoadEnable(true);
		assertEquals(View.VISIBLE, footer.getVisibility());
		footer.performClick();
		footer.performClick();
		assertEquals("no second load before stopLoadMore", 1, loads);
		list.stopLoadMore();
		footer.performClick();
		assertEquals(2, loads);
		list.stopLoadMore();
		list.setPullLoadEnable(false);
		assertEquals(View.GONE, footer.getVisibility());
		footer.performClick();
		assertEquals("load disabled", 2, loads);
	}
}
