// 替身：友盟社会化组件（com.umeng.socialize）的异常类。本项目中不会抛出。
package com.umeng.socialize.exception;

/**
 * 授权异常；替身不会抛出它，没有错误码。
 */
public class SocializeException extends Exception {
	private static final long serialVersionUID = 1L;

	public int getErrorCode() {
		// Fixed 0, unlike Umeng's stored error code.
		return 0;
	}
}
