// 替身：Autobahn Android（de.tavendo.autobahn）的异常类。本项目中只在地址有误时抛出。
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
