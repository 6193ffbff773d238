// 替身：友盟社会化组件（com.umeng.socialize）的 SSO 处理器。本项目中没有客户端可跳转，回调不做任何事。
package com.umeng.socialize.sso;

import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * SSO 处理器基类，每种处理器有自己的请求码。
 */
public abstract class UMSsoHandler {
	private final int requestCode;

	protected UMSsoHandler(int requestCode) {
		this.requestCode = requestCode;
	}

	/**
	 * 替身自有方法：本处理器在 onActivityResult 中对应的请求码。
	 */
	public int getRequestCode() {
		return requestCode;
	}

	/**
	 * 登记到共享配置中。
	 */
	public void addToSocialSDK() {
		SocializeConfig.getSocializeConfig().setSsoHandler(this);
	}

	/**
	 * 授权结果回调。本项目中没有客户端，不做任何事。
	 */
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
