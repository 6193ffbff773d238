// 替身：友盟社会化组件（com.umeng.socialize）的 QQ SSO 处理器。本项目中不连接 QQ。
package com.umeng.socialize.sso;

import android.app.Activity;

/**
 * QQ SSO 处理器。不保留传入的 Activity，以免共享配置引住它。
 */
public class UMQQSsoHandler extends UMSsoHandler {
	static final int REQUEST_CODE = 31002;

	public UMQQSsoHandler(Activity activity, String appId, String appKey) {
		super(REQUEST_CODE);
	}

	/**
	 * The target URL is ignored in this stub, while the Umeng handler keeps it as the link that a
	 * shared QQ message opens.
	 */
	public void setTargetUrl(String targetUrl) {
	}
}
