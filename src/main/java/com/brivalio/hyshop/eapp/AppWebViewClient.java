package com.brivalio.hyshop.eapp;

import android.webkit.WebViewClient;

/**
 * AppWebView的WebViewClient，页面在AppWebView内打开；使用者重写需要的回调
 */
public class AppWebViewClient extends WebViewClient {
}
