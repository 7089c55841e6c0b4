/*
 * Adds a pull-to-refresh header and a tap-to-load-more footer to a ListView and reports both
 * gestures to one IXListViewListener. onTouchEvent measures the drag from the finger's down point,
 * shows a prompt while the list sits at its top, and calls onRefresh when the finger lifts far
 * enough. The refreshing flag then blocks new pulls until the caller calls stopRefresh. A footer
 * tap calls onLoadMore and shows a loading text until stopLoadMore resets it, and
 * setPullLoadEnable hides the footer to end paging.
 */
package com.obdeno.leha.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obdeno.leha.R;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. The header is always the first
 * row, so item positions run one ahead of the adapter's data.
 */
public class XListView extends ListView {

	private TextView headerText;
	private TextView footerText;
	private IXListViewListener listener;
	private boolean pullRefreshEnable = true;
	private boolean pullLoadEnable = true;
	/**
	 * Set when onRefresh is called and cleared only by stopRefresh, so while it is true no new
	 * pull shows the header or starts another refresh.
	 */
	private boolean refreshing;
	/**
	 * Raw screen Y of the last ACTION_DOWN, the baseline that every pull distance is measured
	 * from.
	 */
	private float downY;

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
		View header = inflater.inflate(R.layout.xlistview_header, null);
		headerText = (TextView) header.findViewById(R.id.xlistview_header_text);
		// Passing false makes the header unselectable, so a tap on it produces no item click, but
		// it still takes position 0.
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer, null);
		footerText = (TextView) footer.findViewById(R.id.xlistview_footer_text);
		footerText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The tap does nothing once loading is disabled or before a listener is set, and
				// the loading text stays until stopLoadMore.
				if (pullLoadEnable && listener != null) {
					footerText.setText("正在加载...");
					listener.onLoadMore();
				}
			}
		});
		addFooterView(footer, null, false);
	}

	public void setPullRefreshEnable(boolean enable) {
		pullRefreshEnable = enable;
		if (!enable) {
			// Turning pull-to-refresh off also ends any refresh in progress and hides the header.
			stopRefresh();
		}
	}

	public void setPullLoadEnable(boolean enable) {
		pullLoadEnable = enable;
		// GONE both hides the footer and leaves no text that can be tapped, which is how paging
		// ends.
		footerText.setVisibility(enable ? View.VISIBLE : View.GONE);
	}

	public void setXListViewListener(IXListViewListener listener) {
		this.listener = listener;
	}

	public void stopRefresh() {
		refreshing = false;
		headerText.setVisibility(View.GONE);
	}

	public void stopLoadMore() {
		footerText.setText("点击加载更多");
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// The prompt appears only while the first row is visible and the finger is below where
			// it went down, so pulling mid-list or upward shows nothing.
			if (pullRefreshEnable && !refreshing && getFirstVisiblePosition() == 0 && ev.getRawY() > downY) {
				headerText.setVisibility(View.VISIBLE);
				headerText.setText(pulledFar(ev) ? "松开刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Only a pull that showed the header counts, and a lift during a refresh is ignored.
			if (headerText.getVisibility() == View.VISIBLE && !refreshing) {
				// With no listener, even a long pull only hides the header again.
				if (pulledFar(ev) && listener != null) {
					refreshing = true;
					headerText.setText("正在刷新...");
					listener.onRefresh();
				} else {
					headerText.setVisibility(View.GONE);
				}
			}
			break;
		}
		// Every event still goes to ListView, so normal scrolling and item clicks keep working.
		return super.onTouchEvent(ev);
	}

	private boolean pulledFar(MotionEvent ev) {
		// The threshold is 60 dp in pixels: at density 2 it is 120 px, so a finger down at Y 300
		// and at Y 430 now is 130 px past it and counts as far.
		return ev.getRawY() - downY > 60 * getResources().getDisplayMetrics().density;
	}

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}
}
