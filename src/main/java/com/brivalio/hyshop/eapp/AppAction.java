/*
 * Base type for classes the bridge creates by reflection; initialize hands it the web view and the
 * host interface before any method is invoked, and onActivityResult is a no-op subclasses may
 * override.
 */
package com.brivalio.hyshop.eapp;

import android.content.Intent;

/**
 * app action Object 
 * 1.包名固定位：com.brivalio.hyshop.plugin.XXXX
 * 2.方法固定接收参数(请求数据AppRequest,回调结果AppResponse)
 */
public class AppAction {
	public AppWebView webView;
	public void initialize(AppWebView appWebView, AppInterface appInterface) {
		this.webView = appWebView;
		this.iapp=appInterface;
	}
	public void onActivityResult(int requestCode, int resultCode, Intent intent){
		
	}
	
	private String callbackId;
	public AppInterface iapp;

}
