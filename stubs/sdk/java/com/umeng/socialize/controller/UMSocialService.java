// 替身：友盟社会化组件（com.umeng.socialize）的登录服务。本项目中不连接任何平台，回调都在调用线程上同步完成。
package com.umeng.socialize.controller;

import android.content.Context;
import android.os.Bundle;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.util.HashMap;
import java.util.Map;

/**
 * 只为经 UMServiceFactory.putAccount 放入的账号授权。
 */
public class UMSocialService {
	private SocializeConfig config = SocializeConfig.getSocializeConfig();

	UMSocialService() {
	}

	public SocializeConfig getConfig() {
		return config;
	}

	public void setConfig(SocializeConfig config) {
		this.config = config;
	}

	/**
	 * 有账号时回调 onComplete（含 uid 与 access_token）并记为已授权，否则回调 onCancel。
	 */
	public void doOauthVerify(Context context, SHARE_MEDIA platform, SocializeListeners.UMAuthListener listener) {
		listener.onStart(platform);
		String[] account = UMServiceFactory.account(platform);
		// This stub never calls onError. Umeng's reports a failed authorization through onError,
		// and here a missing account only cancels.
		if (account == null) {
			listener.onCancel(platform);
			return;
		}
		UMServiceFactory.setAuthorized(platform, true);
		Bundle value = new Bundle();
		value.putString("uid", account[0]);
		value.putString("access_token", account[1]);
		listener.onComplete(value, platform);
	}

	/**
	 * 已授权时回调 200 与用户资料（值为 null 的键不放入），否则回调 40000 与 null。
	 */
	public void getPlatformInfo(Context context, SHARE_MEDIA platform, SocializeListeners.UMDataListener listener) {
		listener.onStart();
		String[] account = UMServiceFactory.authorizedAccount(platform);
		if (account == null) {
			listener.onComplete(40000, null);
			return;
		}
		Map<String, Object> info = new HashMap<String, Object>();
		info.put("uid", account[0]);
		if (account[2] != null) {
			info.put("screen_name", account[2]);
			info.put("nickname", account[2]);
		}
		listener.onComplete(200, info);
	}

	/**
	 * 取消该平台的授权（账号保留），回调 200。
	 */
	public void deleteOauth(Context context, SHARE_MEDIA platform, SocializeListeners.SocializeClientListener listener) {
		listener.onStart();
		UMServiceFactory.setAuthorized(platform, false);
		listener.onComplete(200, new SocializeEntity());
	}
}
