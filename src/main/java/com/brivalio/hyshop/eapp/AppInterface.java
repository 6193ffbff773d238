package com.brivalio.hyshop.eapp;

import android.app.Activity;
import android.content.Intent;

/**
 * App callback interface
 * 
 *
 */
public interface AppInterface {

	/**
	 * Used to run work and JavaScript callbacks on the UI thread.
	 */
	public abstract Activity getActivity();

	/**
	 * 为插件启动activity并等待结果
	 * 
	 * @param command
	 * @param intent
	 * @param requestCode
	 */
	public abstract void startActivityForResult(AppPlugin command,
			Intent intent, int requestCode);

}
