/*
 * Shows a splash screen for three seconds, then opens GuidanceActivity on the first run or
 * WebViewActivity at the shop home URL after that, and finishes itself either way. With no active
 * network it shows a toast but still moves on.
 */
package com.brivalio.hyshop;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class WelcomeActivity extends BaseActivity {
	ViewPager viewpager;
	/**
	 * 欢迎界面启动页
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_activity);
		// The Handler is bound to the main looper, so the Runnable runs on the UI thread after
		// 3000 ms.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// 启动页已经关闭（如按了返回键），不再打开下一个界面
				if (isFinishing()) {
					return;
				}
				ConnectivityManager netcontentmanager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
				NetworkInfo netinfo = netcontentmanager.getActiveNetworkInfo();
				// getActiveNetworkInfo returns null when no network is connected.
				if(netinfo==null){
					Toast.makeText(WelcomeActivity.this, "手机没有连接网络", Toast.LENGTH_SHORT).show();
				}else{
					// 获取网络类型,移动网络时查看APN
					int nettype = netinfo.getType();
					if (nettype == ConnectivityManager.TYPE_MOBILE && netinfo.getExtraInfo() != null) {
						String netType = netinfo.getExtraInfo().toLowerCase();
						netType.equals("cmnet");
					}
				}
				
				

				SharedPreferences Shared=getSharedPreferences("isfirst", MODE_PRIVATE);
				Intent intent=new Intent();
				// The default of true makes a missing preference count as the first run.
				if(Shared.getBoolean("isfirst", true)){
					intent.setClass(WelcomeActivity.this, GuidanceActivity.class);
				}else{
					intent.putExtra("path", SelfApplication.getWebpath());
					intent.setClass(WelcomeActivity.this,WebViewActivity.class);
				}
				startActivity(intent);
				finish();
			}
		}, 3000);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
