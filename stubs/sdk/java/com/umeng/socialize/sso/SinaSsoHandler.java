// 替身：友盟社会化组件（com.umeng.socialize）的新浪微博 SSO 处理器。本项目中不连接新浪。
package com.umeng.socialize.sso;

/**
 * 新浪微博 SSO 处理器。
 */
public class SinaSsoHandler extends UMSsoHandler {
	static final int REQUEST_CODE = 31001;

	public SinaSsoHandler() {
		super(REQUEST_CODE);
	}
}
