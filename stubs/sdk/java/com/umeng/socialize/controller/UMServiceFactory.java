// 替身：友盟社会化组件（com.umeng.socialize）的服务工厂。本项目中只认调用方事先放入的账号。
package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;

/**
 * 创建登录服务，并在进程内保存各平台的账号与授权状态。
 */
public class UMServiceFactory {
	private static final Map<SHARE_MEDIA, String[]> ACCOUNTS = new EnumMap<SHARE_MEDIA, String[]>(SHARE_MEDIA.class);
	private static final Set<SHARE_MEDIA> AUTHORIZED = EnumSet.noneOf(SHARE_MEDIA.class);

	private UMServiceFactory() {
	}

	/**
	 * This stub ignores the descriptor. Umeng's factory identifies the service by it.
	 */
	public static UMSocialService getUMSocialService(String descriptor) {
		return new UMSocialService();
	}

	/**
	 * 替身自有方法：为某平台放入一个可授权的账号。应用读取 QQ、微信用户资料里的昵称，这两个平台必须给出 nickname；新浪可为 null。
	 * uid 为 null 时移除该平台的账号，并一并取消它的授权。
	 */
	public static synchronized void putAccount(SHARE_MEDIA platform, String uid, String accessToken, String nickname) {
		if (uid != null && nickname == null && (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.WEIXIN)) {
			throw new IllegalArgumentException(platform + " 账号需要昵称：" + platform + ":uid:token:昵称");
		} else if (uid == null) {
			ACCOUNTS.remove(platform);
			AUTHORIZED.remove(platform);
		} else {
			ACCOUNTS.put(platform, new String[] { uid, accessToken, nickname });
		}
	}

	/**
	 * 返回 {uid, accessToken, nickname}，没有账号则返回 null。
	 */
	static synchronized String[] account(SHARE_MEDIA platform) {
		return ACCOUNTS.get(platform);
	}

	static synchronized void setAuthorized(SHARE_MEDIA platform, boolean authorized) {
		if (authorized) {
			AUTHORIZED.add(platform);
		} else {
			AUTHORIZED.remove(platform);
		}
	}

	/**
	 * 已授权时返回该平台的账号，否则返回 null。
	 */
	static synchronized String[] authorizedAccount(SHARE_MEDIA platform) {
		return AUTHORIZED.contains(platform) ? ACCOUNTS.get(platform) : null;
	}
}
