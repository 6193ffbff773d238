/*
 * Handle an action method uses to reply to the page: it pairs the callbackId with an
 * AppResponseResult and forwards both to AppWebView.sendRequstResult.
 */
package com.brivalio.hyshop.eapp;

import org.json.JSONObject;

/**
 * app响应封装
 * 
 */
public class AppResponse {
	private String callbackId;
	private boolean keepCallback = false;
	private AppResponseResult result;
	private AppWebView appWebView;

	public AppResponse(String callbackId, AppResponseResult rpResult,
			AppWebView webView) {
		this.callbackId = callbackId;
		this.result = rpResult;
		this.appWebView = webView;
	}

	public void success(JSONObject jsobj) {
		// keepCallback lives on this response and defaults to false, so call setKeepCallback(true)
		// before success for the result to carry it; the status already in the result, OK from
		// execHelper, is kept.
		result.setKeepCallback(isKeepCallback());
		result.setResult(jsobj);
		sendResult();
	}

	public void error(JSONObject jsobj) {

	}

	/**
	 * 发送返回的结果
	 */
	public void sendResult() {
		if(appWebView != null){
			appWebView.sendRequstResult(result, callbackId);
		}
	}
	
	public AppResponseResult getResult() {
		return result;
	}

	public void setResult(AppResponseResult result) {
		this.result = result;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public void setCallbackId(String callbackId) {
		this.callbackId = callbackId;
	}
	
	public boolean isKeepCallback() {
		return keepCallback;
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}
}
