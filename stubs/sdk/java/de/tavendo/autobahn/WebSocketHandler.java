// 替身：Autobahn Android（de.tavendo.autobahn）的连接回调。所有回调都在主线程上执行。
package de.tavendo.autobahn;

/**
 * 连接事件的回调，默认什么也不做，按需覆盖。
 * 文本消息只经 onTextMessage 交出，本项目中不会回调 onRawTextMessage。
 */
public class WebSocketHandler {
	public void onOpen() {
	}

	/**
	 * 连接关闭或连接失败时回调一次；code 与 reason 取自 org.java-websocket。
	 */
	public void onClose(int code, String reason) {
	}

	public void onTextMessage(String payload) {
	}

	public void onRawTextMessage(byte[] payload) {
	}

	public void onBinaryMessage(byte[] payload) {
	}
}
