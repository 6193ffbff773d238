/*
 * Turns a JavaScript call into a reflective call on an AppAction. exec picks the thread;
 * execHelper builds a fresh action instance, an AppRequest with the parsed arguments and an
 * AppResponse tied to the callbackId, then invokes the method. A successful call leaves replying
 * to the invoked method, while each failure is reported once with a status code.
 */
package com.brivalio.hyshop.eapp;

import com.brivalio.hyshop.util.JsonUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * app action 行为管理器
 * 
 */
public class AppActionManager {

	private AppInterface iApp;
	private AppWebView appWebView;

	public AppActionManager(AppWebView webview, AppInterface appInterface){
		this.iApp = appInterface;
		this.appWebView = webview;
	}
	
	public AppAction getActionInstance(String action) {
		AppActionEntry entry = new AppActionEntry(action,null);
		return entry.createAction(appWebView, iApp);
	}
	
	public static boolean isPlugin(String actionName) {
		return AppActionEntry.isPlugin(actionName);
	}

	public void exec(final String actionName, final String methodName,
			final String callbackId, final String arguments) {
		// Plugins run on the thread the call arrived on; any other action is posted to the UI
		// thread so it can work with views.
		if (isPlugin(actionName)) {
			execHelper(actionName, methodName, callbackId, arguments);
		} else {
			iApp.getActivity().runOnUiThread(new Runnable() {
				public void run() {
					execHelper(actionName, methodName, callbackId, arguments);
				}
			});
		}

	}
	
	
	/**
	 * 反射获取调用类是否在管理器里(appAction or appPlugin),方法是否存在，当参数回传
	 * @param actionName
	 * @param methodName
	 * @param callbackId
	 * @param arguments
	 */
	public void execHelper(final String actionName, final String methodName,
			final String callbackId, final String arguments) {
		AppActionEntry entry = new AppActionEntry(actionName,
				methodName);
		AppAction appAction = entry.createAction(appWebView, iApp);
		// The result starts as OK and each catch below only rewrites its status, so the single
		// sendResult at the end reports the failure, e.g. an unknown method name gives status code
		// 2.
		AppResponseResult rpResult = AppResponseResult
				.initWithStatus(AppRequestStatus.OK);
		// Arguments are parsed only once the action exists, so a missing action never touches the
		// JSON.
		AppRequest rqs = new AppRequest(callbackId, null);
		AppResponse rpt = new AppResponse(callbackId, rpResult, appWebView);
		try {
			if (appAction != null) {
				JSONObject json = JsonUtil.stringToJsonObject(arguments);
				rqs.setArguments(json);
				Method m = entry.getMethod();
				// 没有给方法名时没有可调用的方法
				if (m == null) {
					throw new NoSuchMethodException(methodName);
				}
				m.invoke(appAction, rqs, rpt);
				// 调用成功时由被调方法自行回传结果
				return;
			} else {
				rpResult.setStatus(AppRequestStatus.ACTION_NOTFOUND);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			rpResult.setStatus(AppRequestStatus.PARAMETERS_PARSEERROR);
		} catch (NoSuchMethodException e) {
			rpResult.setStatus(AppRequestStatus.METHOD_NOTFOUND);
		} catch (IllegalArgumentException e) {
			rpResult.setStatus(AppRequestStatus.METHOD_PARAMETER_ERROR);
		} catch (IllegalAccessException e) {
			rpResult.setStatus(AppRequestStatus.METHOD_PERMISSION_ERROR);
		} catch (InvocationTargetException e) {
			rpResult.setStatus(AppRequestStatus.METHOD_INVOKE_ERROR);
		}
		rpt.sendResult();

	}

}
