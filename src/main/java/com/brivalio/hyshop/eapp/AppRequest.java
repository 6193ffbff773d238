/*
 * Carries the callbackId and the parsed JSON arguments to an invoked action method.
 */
package com.brivalio.hyshop.eapp;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app request
 */
public class AppRequest {

	private String callbackId;
	private JSONObject arguments;

	public AppRequest(String callbackId, JSONObject arguments) {
		this.callbackId = callbackId;
		this.arguments = arguments;
	}

	/**
	 * 获取方法请求参数
	 * 
	 * @return
	 */
	public JSONObject getArguments() {
		return arguments;
	}

	/**
	 * 保存方法请求参数
	 * 
	 * @param ags
	 */
	public void setArguments(JSONObject ags) {
		this.arguments = ags;
	}

	/**
	 * 获取字符型的请求参数
	 * 
	 * @param key
	 * @return String
	 */
	public String getStringParameter(String key) {
		String result = null;
		// A missing key or no arguments at all gives null; the missing-key error is only logged.
		if (arguments != null) {
			try {
				result = arguments.getString(key);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return result;
	}
}
