/*
 * Adds no behaviour to ViewPager. It only provides the two-argument constructor that layout
 * inflation calls.
 */
package com.brivalio.hyshop.websocket;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * 图片浏览用的ViewPager，可在布局文件中使用
 */
public class ScrollViewPager extends ViewPager {

	public ScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
