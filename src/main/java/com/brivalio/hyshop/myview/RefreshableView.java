/*
 * Puts a zero-height text header above the content and grows it as the user drags down while the
 * content is scrolled to the top. onInterceptTouchEvent takes the gesture from the child once the
 * drag passes the touch slop. onTouchEvent then sets the header to half the drag distance.
 * Releasing with the header at refreshHeight or more pins it there, sets refreshing and calls the
 * listener on a new thread. Pulls are ignored until finishRefreshing, posted to the UI thread,
 * clears refreshing and collapses the header.
 */
package com.brivalio.hyshop.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 下拉刷新控件：竖直的LinearLayout，包住WebView。WebView滚动到顶部时向下拉，
 * 超过刷新距离后松手，就在子线程里回调onRefresh()；setpb可以打开或关闭下拉。
 */
public class RefreshableView extends LinearLayout {

	/** 下拉刷新的回调接口 */
	public interface PullToRefreshListener {
		void onRefresh();
	}

	private PullToRefreshListener mListener;
	/** 下拉头 */
	private TextView header;
	/** 松手后触发刷新的下拉头高度 */
	private int refreshHeight;
	private int touchSlop;
	private float yDown;
	/** 是否允许下拉 */
	private boolean ablePull = true;
	private boolean refreshing = false;

	public RefreshableView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		// 60 dp in pixels. On a screen with density 3 this is 180 px, which a drag of 360 px
		// reaches.
		refreshHeight = (int) (60 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		header = new TextView(context);
		header.setGravity(Gravity.CENTER);
		header.setText("下拉刷新");
		// Index 0 makes the header the first child, so the content must be child 1 for
		// isContentAtTop to see it.
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
	}

	/** id 区分不同界面的下拉刷新，这里只有一个界面使用，不需要保存 */
	public void setOnRefreshListener(PullToRefreshListener listener, int id) {
		mListener = listener;
	}

	/** 打开或关闭下拉刷新 */
	public void setpb(boolean ablePull) {
		this.ablePull = ablePull;
	}

	/** 刷新结束，收起下拉头；可以在任何线程调用 */
	public void finishRefreshing() {
		post(new Runnable() {
			@Override
			public void run() {
				refreshing = false;
				setHeaderHeight(0);
				header.setText("下拉刷新");
			}
		});
	}

	/** 内容（WebView）是否已滚动到顶部 */
	private boolean isContentAtTop() {
		View content = getChildAt(1);
		// With no content child the view counts as at the top. Only the child's own scrollY is
		// read.
		return content == null || content.getScrollY() == 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Recorded for every gesture, including ones the child keeps, so the distance in
			// onTouchEvent is measured from the first touch.
			yDown = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			// 只有在允许下拉、内容在顶部并且向下拉时才拦截
			if (ablePull && !refreshing && isContentAtTop() && ev.getRawY() - yDown > touchSlop) {
				return true;
			}
			break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float distance = ev.getRawY() - yDown;
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			yDown = ev.getRawY();
			break;
		case MotionEvent.ACTION_MOVE:
			if (ablePull && !refreshing && isContentAtTop() && distance > 0) {
				// 下拉头的高度是手指移动距离的一半
				setHeaderHeight((int) (distance / 2));
				// Example: a 400 px drag gives a 200 px header. With refreshHeight 180 that shows
				// the release text.
				header.setText(distance / 2 >= refreshHeight ? "释放立即刷新" : "下拉刷新");
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Reads the height set by the last move, so letting go below the threshold collapses
			// the header to 0.
			if (ablePull && !refreshing && header.getLayoutParams().height >= refreshHeight) {
				refreshing = true;
				setHeaderHeight(refreshHeight);
				header.setText("正在刷新…");
				if (mListener != null) {
					// onRefresh runs off the UI thread, so it must not touch views directly.
					// finishRefreshing posts back to the UI thread for that.
					new Thread(new Runnable() {
						@Override
						public void run() {
							mListener.onRefresh();
						}
					}).start();
				}
			} else if (!refreshing) {
				setHeaderHeight(0);
			}
			break;
		}
		return true;
	}

	private void setHeaderHeight(int height) {
		LayoutParams lp = (LayoutParams) header.getLayoutParams();
		lp.height = height;
		header.setLayoutParams(lp);
	}
}
