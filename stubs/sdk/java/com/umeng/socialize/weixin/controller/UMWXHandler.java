// 替身：友盟社会化组件（com.umeng.socialize）的微信处理器。本项目中不连接微信。
package com.umeng.socialize.weixin.controller;

import android.content.Context;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * 微信处理器。不保留传入的 Context。
 */
public class UMWXHandler extends UMSsoHandler {
	static final int REQUEST_CODE = 31003;

	public UMWXHandler(Context context, String appId, String appSecret) {
		// Drops all three arguments, unlike Umeng.
		super(REQUEST_CODE);
	}
}
