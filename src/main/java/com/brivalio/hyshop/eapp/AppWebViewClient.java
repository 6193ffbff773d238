/*
 * Keeps WebViewClient's default page handling and adds one step: when a page finishes in an
 * AppWebView, its loadUrlTimeout is incremented.
 */
package com.brivalio.hyshop.eapp;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * AppWebView的WebViewClient，页面在AppWebView内打开；使用者重写需要的回调
 */
public class AppWebViewClient extends WebViewClient {

	@Override
	public void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		// 页面已加载完，取消这次加载的超时
		if (view instanceof AppWebView) {
			((AppWebView) view).loadUrlTimeout++;
		}
	}
}
