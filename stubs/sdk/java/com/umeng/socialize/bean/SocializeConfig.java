// 替身：友盟社会化组件（com.umeng.socialize）的配置。本项目中只记录各 SSO 处理器，不连接任何平台。
package com.umeng.socialize.bean;

import com.umeng.socialize.sso.UMSsoHandler;

import java.util.HashMap;
import java.util.Map;

/**
 * 进程内共享的一份配置。SSO 处理器按各自的请求码登记，同一请求码后登记的替换先登记的。
 */
public class SocializeConfig {
	private static final SocializeConfig SHARED = new SocializeConfig();
	private final Map<Integer, UMSsoHandler> handlers = new HashMap<Integer, UMSsoHandler>();

	private SocializeConfig() {
	}

	public static SocializeConfig getSocializeConfig() {
		return SHARED;
	}

	/**
	 * Ignored in this stub. Umeng's stores the Sina redirect URL.
	 */
	public synchronized void setSinaCallbackUrl(String url) {
	}

	public synchronized void setSsoHandler(UMSsoHandler handler) {
		if (handler != null) {
			handlers.put(handler.getRequestCode(), handler);
		}
	}

	/**
	 * 返回为该请求码登记的处理器，没有则返回 null。
	 */
	public synchronized UMSsoHandler getSsoHandler(int requestCode) {
		return handlers.get(requestCode);
	}
}
