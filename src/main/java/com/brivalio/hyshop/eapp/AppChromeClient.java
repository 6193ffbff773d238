package com.brivalio.hyshop.eapp;

import android.webkit.WebChromeClient;

/**
 * AppWebView的WebChromeClient；使用者重写需要的回调（如加载进度）
 */
public class AppChromeClient extends WebChromeClient {
}
