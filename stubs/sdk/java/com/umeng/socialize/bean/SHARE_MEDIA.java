// 替身：友盟社会化组件（com.umeng.socialize）的平台枚举。本项目中只有这三个登录平台。
package com.umeng.socialize.bean;

/**
 * 第三方登录平台。
 */
public enum SHARE_MEDIA {
	/**
	 * Umeng's real enum lists many more platforms.
	 */
	QQ, WEIXIN, SINA
}
