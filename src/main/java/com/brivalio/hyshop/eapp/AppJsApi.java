/*
 * Object exposed to the page's JavaScript: exec maps the short action name to a class name and
 * hands the call to AppActionManager.
 */
package com.brivalio.hyshop.eapp;

import android.util.Log;
import android.webkit.JavascriptInterface;

/**
 * webview里的js引入java的对象
 */
public class AppJsApi {

	private AppActionManager actionManager;

	public AppJsApi(AppActionManager am, AppJsMessageQueue mq) {
		this.actionManager = am;
	}

	/**
	 * @param actionName
	 * @param methodName 
	 * @param callbackId
	 * @param arguments
	 * @return
	 */
	@JavascriptInterface
	public String exec(String actionName, String methodName, String callbackId,
			String arguments) {
		System.out.println("============================actionName============================================");
		Log.i("app", actionName + "-" + methodName + "-" + callbackId + "-" + arguments);
		String actionNameWithPackage = AppActionNameMap
				.findActionByName(actionName);
		if (actionNameWithPackage != null) {
			actionManager
					.exec(actionNameWithPackage,methodName,callbackId, arguments);
		} else {
			Log.i("app", "no action found");
		}
		// The empty string is returned at once in every case; the outcome reaches the page later
		// through AppResponse and its callbackId, and an unknown name only writes a log line.
		return "";
	}
}
