/*
 * Activity that shows an AppWebView loading a fixed page and acts as the AppInterface for plugins.
 * A plugin calls startActivityForResult(plugin, intent, code); the plugin is stored in
 * currentPlugin and the later onActivityResult is forwarded to it.
 */
package com.brivalio.hyshop.eapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Window;

import com.brivalio.hyshop.R;

import java.util.ArrayList;

public  class App extends Activity implements AppInterface {
	private AppWebView appWebView;
	/**
	 * Holds only the latest plugin; a second request before the first result arrives replaces it,
	 * and every result goes to whichever plugin is stored.
	 */
	AppPlugin currentPlugin;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.framger1);
		// 初始化webview
		appWebView = (AppWebView) findViewById(R.id.main_appWebview);
		appWebView.loadUrl("http://www.baidu.com");
	}

	/**
	 * Each method reports to the supplied Handler with an empty message whose what is 0; validName
	 * first posts to the handler's thread and sends from there. name returns the list a, b.
	 */
	public class AndroidJs {
		
		private Handler handler;
		private AppWebView webView;

		public AndroidJs(AppWebView webView, Handler handler) {
			this.webView = webView;
			this.handler = handler;
		}

		public String showName() {
			Log.i("app", "showName");
			handler.sendEmptyMessage(0);
			return "aaa";
		}

		public void loadName() {
			Log.i("app", "loadName");
			handler.sendEmptyMessage(0);
		}

		public ArrayList<String> name() {
			ArrayList<String> al = new ArrayList<String>();
			al.add("a");
			al.add("b");
			return al;
		}

		public void validName() {

			handler.post(new Runnable() {
				public void run() {
					Message msg = new Message();
					handler.sendMessage(msg);
					Log.i("app", "valid Name");
				}
			});
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		if (currentPlugin != null) {
			currentPlugin.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void startActivityForResult(AppPlugin plugin, Intent intent,
			int requestCode) {
		this.currentPlugin = plugin;
		this.startActivityForResult(intent, requestCode);
	}
}
