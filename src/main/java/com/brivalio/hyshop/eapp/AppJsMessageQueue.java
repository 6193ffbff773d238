/*
 * FIFO of JavaScript to run in the web view. Producers on any thread enqueue under this object's
 * lock, and each enqueue schedules one runnable on the UI thread that pops one message, encodes it
 * and runs it through loadUrl with the javascript: scheme. Pops match enqueues one for one, so
 * messages leave in the order they arrived.
 */
package com.brivalio.hyshop.eapp;

import java.util.LinkedList;

/**
 * js消息队列 java-->webapp
 */
public class AppJsMessageQueue {

	private final LinkedList<AppJsMessage> messageQueue = new LinkedList<AppJsMessage>();
	private AppWebView webView;
	private AppInterface iApp;

	private LoadUrlBridgeMode loadUrlMode;

	public AppJsMessageQueue(AppWebView appWebView, AppInterface appInterface) {
		this.webView = appWebView;
		this.iApp = appInterface;
		loadUrlMode = new LoadUrlBridgeMode();
	}

	public void addJavaScript(String statement) {
		enqueueMessage(new AppJsMessage(statement));
	}

	public void addResponseResult(String callbackId, AppResponseResult rpResult) {
		// A response without a callbackId is dropped, since the page would have nothing to route
		// it to.
		if (callbackId != null) {
			AppJsMessage message = new AppJsMessage(callbackId, rpResult);
			enqueueMessage(message);
		}
	}

	public void enqueueMessage(AppJsMessage message) {
		synchronized (this) {
			messageQueue.add(message);
			// Scheduling inside the lock keeps each add paired with its pop request; the pop takes
			// the same lock on the UI thread.
			loadUrlMode.onExecuteJsMessage();
		}
	}

	/**
	 * Builds setTimeout(function(){EApp.callback('cb1',0,'{...}',false)},0). The timeout runs the
	 * callback after the current JavaScript task; null means the queue was empty. A statement
	 * added with addJavaScript is returned as it is.
	 */
	public String popAndEncodeMessage() {
		synchronized (this) {
			int size = messageQueue.size();
			if (size == 0) {
				return null;
			}
			AppJsMessage message = messageQueue.removeFirst();
			// addJavaScript加入的语句没有结果，原样执行
			if (message.rpResult == null) {
				return message.callbackId;
			}
			StringBuilder sb = new StringBuilder();
			sb.append("setTimeout(function(){EApp.callback(");
			sb.append("'").append(message.callbackId).append("'");
			sb.append(",").append(message.rpResult.getStatus().getCode());
			// 转义后放入js单引号字符串
			String json = message.rpResult.toJsonString().replace("\\", "\\\\").replace("'", "\\'");
			sb.append(",").append("'").append(json)
					.append("'");
			sb.append(",").append(message.rpResult.isKeepCallback());
			sb.append(")},0)");
			return sb.toString();
		}

	}

	private interface BridgeMode {
		void onExecuteJsMessage();
	}

	private class LoadUrlBridgeMode implements BridgeMode {
		final Runnable runnable = new Runnable() {
			public void run() {
				String jsString = popAndEncodeMessage();
				if (jsString != null) {
					webView.loadUrl("javascript:" + jsString);
				}
			}
		};

		public void onExecuteJsMessage() {
			iApp.getActivity().runOnUiThread(runnable);
		}
	}

	/**
	 * Holds either a raw statement, kept in callbackId with a null rpResult, or a callback id with
	 * its result; popAndEncodeMessage tells them apart by rpResult.
	 */
	private static class AppJsMessage {

		final String callbackId;
		final AppResponseResult rpResult;

		AppJsMessage(String _callbackId) {
			callbackId = _callbackId;
			rpResult = null;
		}

		AppJsMessage(String _callbackId, AppResponseResult _rpResult) {
			callbackId = _callbackId;
			rpResult = _rpResult;
		}

		StringBuilder encodeJsMessage(StringBuilder sb) {
			if (rpResult != null) {
				sb.append(rpResult.toJsonString());
			}
			return sb;
		}
	}

}
