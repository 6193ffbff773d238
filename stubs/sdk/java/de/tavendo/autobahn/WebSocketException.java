// 替身：Autobahn Android（de.tavendo.autobahn）的异常类。本项目中在地址有误、或连接已打开或正在打开时抛出。
package de.tavendo.autobahn;

/**
 * 无法发起连接时抛出。
 */
public class WebSocketException extends Exception {
	private static final long serialVersionUID = 1L;

	public WebSocketException(String message) {
		super(message);
	}
}
