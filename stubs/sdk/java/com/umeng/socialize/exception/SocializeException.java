// 替身：友盟社会化组件（com.umeng.socialize）的异常类。本项目中不会抛出。
package com.umeng.socialize.exception;

/**
 * 带错误码的授权异常。
 */
public class SocializeException extends Exception {
	private static final long serialVersionUID = 1L;
	private final int errorCode;

	public SocializeException(int errorCode, String message) {
		super(message);
		this.errorCode = errorCode;
	}

	public int getErrorCode() {
		return errorCode;
	}
}
