/*
 * Status, optional message and optional JSON payload of one reply; toJsonObject and toJsonString
 * produce the body that popAndEncodeMessage places in the callback call.
 */
package com.brivalio.hyshop.eapp;

import org.json.JSONException;
import org.json.JSONObject;

public class AppResponseResult {

	/**
	 * Not part of the JSON body; toJsonObject leaves out both callbackId and keepCallback.
	 */
	private String callbackId;
	private boolean keepCallback;
	private String message;
	private AppRequestStatus status;
	private JSONObject result;

	public boolean isKeepCallback() {
		return keepCallback;
	}

	public void setKeepCallback(boolean keepCallback) {
		this.keepCallback = keepCallback;
	}

	public String getCallbackId() {
		return callbackId;
	}

	public void setCallbackId(String callbackId) {
		this.callbackId = callbackId;
	}

	public AppResponseResult(AppRequestStatus status, JSONObject result,
			String msg) {
		this.status = status;
		this.result = result;
		this.message = msg;
	}

	/**
	 * The shorter overloads fill the missing result and message with null.
	 */
	public static AppResponseResult initWithStatus(AppRequestStatus status) {
		return initWithStatus(status, null, null);
	}

	public static AppResponseResult initWithStatus(AppRequestStatus status,
			JSONObject result) {
		return initWithStatus(status, result, null);
	}

	public static AppResponseResult initWithStatus(AppRequestStatus status,
			JSONObject result, String msg) {
		return new AppResponseResult(status, result, msg);
	}

	/**
	 * 对象转JSONObject对象
	 * 
	 * @return JSONObject
	 */
	public JSONObject toJsonObject() {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put drops a key whose value is null, so initWithStatus(OK) serializes to
			// {"statusCode":0,"statusDescription":"ok"} with no message or result keys.
			json.put("statusCode", status.getCode());
			json.put("statusDescription", status.getDescripton());
			json.put("message", message);
			json.put("result", result);
		} catch (JSONException e) {
			// A failed put switches the stored status to RESULT_PARSEERROR, and the partly filled
			// object is still returned.
			e.printStackTrace();
			setStatus(AppRequestStatus.RESULT_PARSEERROR);
		}
		return json;
	}

	public AppRequestStatus getStatus() {
		return status;
	}

	public void setStatus(AppRequestStatus status) {
		this.status = status;
	}

	public String toJsonString() {
		return toJsonObject().toString();
	}

	public JSONObject getResult() {
		return result;
	}

	public void setResult(JSONObject result) {
		this.result = result;
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
}
