// 替身：友盟统计 SDK（com.umeng.analytics）。本项目中不做任何统计。
package com.umeng.analytics;

import android.content.Context;

/**
 * 统计入口，所有方法都不做任何事。
 */
public class MobclickAgent {
	private MobclickAgent() {
	}

	/**
	 * Empty here; Umeng's onResume records a session.
	 */
	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}

	public static void updateOnlineConfig(Context context) {
	}

	public static void onPageStart(String pageName) {
	}

	public static void onPageEnd(String pageName) {
	}
}
