/*
 * Hosts the shop's web pages in an AppWebView inside a pull-to-refresh container, with a custom
 * action bar title and an options menu. onCreate may first fire a background logout request. It
 * then picks the start URL from the login hand-off in SelfApplication or from the "path" extra,
 * and init wires the page clients and loads that URL. The path field is shared state:
 * onPageStarted overwrites it with every page URL, and both the Up button and the Back key compare
 * it with the shop home to choose between leaving for MainActivity, stepping back in WebView
 * history, or returning to the store list. Plugin results are routed back through currentPlugin.
 */
package com.brivalio.hyshop;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewConfiguration;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.brivalio.hyshop.dialog.Progress_Dialog;
import com.brivalio.hyshop.eapp.AppInterface;
import com.brivalio.hyshop.eapp.AppPlugin;
import com.brivalio.hyshop.eapp.AppWebView;
import com.brivalio.hyshop.eapp.AppWebViewClient;
import com.brivalio.hyshop.myview.RefreshableView;
import com.brivalio.hyshop.qrcode.CaptureActivity;
import com.brivalio.hyshop.util.Http_util;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Field;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class WebViewActivity extends BaseActivity implements AppInterface, View.OnClickListener{
	WebSettings settings;
	AppWebView appWebView;
	ProgressBar pb;
	RefreshableView refresh;
	LinearLayout view;
	LayoutInflater inflater;
	// 发起startActivityForResult的插件
	AppPlugin currentPlugin;
	/**
	 * Set to false when stored login credentials are appended to a mobilelogin URL.
	 */
	boolean isfirst = true;
	/**
	 * Starts as the shop home URL, is replaced in onCreate by the login hand-off or the intent
	 * extra, and is overwritten by each page start; pull-to-refresh reloads whatever it holds.
	 */
	String path=SelfApplication.getWebpath();
	TextView menubut1,menubut2,menubut3;
	private ActionBar actionBar;
	private TextView titletext;
	private View viewtitle;
	Progress_Dialog dialog;
	ImageView ima;
	/** 用来判断该界面是从哪一个界面启动的 */
	boolean where=false;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.framger1);
		setActionbar();
		//如果已经登录的话
		if(!getSharedPreferences("logout", MODE_PRIVATE).getBoolean("logout", true)&&getSharedPreferences("CookieStr", MODE_PRIVATE).getString("CookieStr", null)!=null){
			//发送登出接口
			new myAsyncTask().execute();
		}
		// The login case wins: a "login" extra loads the URL saved before LoginActivity was
		// opened, and any other non-null extra is loaded as given.
		Intent intent=getIntent();
		//如果是从登录过来的
		if("login".equals(intent.getStringExtra("path"))&&SelfApplication.getInstance().linshipath!=null){
			path=SelfApplication.getInstance().linshipath;
			//写完后,就释放,并且清空
			SelfApplication.getInstance().linshipath = null;
			/**
			 * 注册成功/登录成功之后,就把lastactivity指向为null
			 */
			SelfApplication.setLastactivity(null);
		}else if(intent.getStringExtra("path") != null){
			// Marks pages opened from a store detail, so leaving them leads back to
			// NearDrugstoreActivity instead of MainActivity.
			path=intent.getStringExtra("path");
			/**
			 *  如果是从门店详情界面过去的
			 */
			if (path.contains("store/storeinfo")){
				where=true;
			}
		}
		// Runs after setActionbar because onPageFinished writes into titletext.
		init();
		getOverflowMenu();
	}
	@SuppressLint("InflateParams")
	private void setActionbar()
	{
		// 1.创建实例
		actionBar = getActionBar();
		// 2.设置actionbar的属性
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true); // 显示图标功能
		actionBar.setDisplayShowTitleEnabled(false); //显示标题功能
		actionBar.setDisplayShowCustomEnabled(true); //显示自定义功能
		actionBar.setHomeButtonEnabled(true); //显示回退按钮
		actionBar.setIcon(R.drawable.returnbutton);

		// Inflated without a parent because the action bar receives the view with its own centered
		// LayoutParams.
		viewtitle = LayoutInflater.from(this).inflate(R.layout.actionbarview,null);
		titletext = (TextView) viewtitle.findViewById(R.id.main_title_textView);

		// 3.指定自定义的view,居中显示
		actionBar.setCustomView(viewtitle, new ActionBar.LayoutParams(Gravity.CENTER));
	}

	/**
	 * Uses reflection to clear ViewConfiguration's private sHasPermanentMenuKey flag, so the
	 * action bar shows an overflow menu even on devices with a hardware menu key. If the field is
	 * absent, the exception is printed and nothing changes.
	 */
	private void getOverflowMenu() {
		try {
			ViewConfiguration vcf = ViewConfiguration.get(this);
			Field mkf = ViewConfiguration.class.getDeclaredField("sHasPermanentMenuKey");
			if (mkf != null) {
				mkf.setAccessible(true);
				mkf.setBoolean(vcf, false);
			}
		} catch (NoSuchFieldException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		}
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, including unknown ids, so all of them count as handled.
		switch(item.getItemId()){
		case android.R.id.home:
			// On the shop home URL, Up leaves for MainActivity whatever WebView history exists.
			if(path.equals(SelfApplication.getWebpath())){
				if(appWebView != null){
					appWebView.stopLoading();
				}
				startActivity(new Intent(this,MainActivity.class));
				finish();
			}else{
				if(appWebView.canGoBack()){
					appWebView.goBack();
				}else{				
					if(appWebView != null){
						appWebView.stopLoading();
					}
					// NearDrugstoreActivity is restarted only if an instance of it is found in
					// SelfApplication's activity list; otherwise this activity just finishes.
					if (where) {
						boolean isext=false;
						List<BaseActivity> activityList = SelfApplication.getInstance().activityList;
						for (BaseActivity a : activityList) {
							if (a != null&&a.classname!=null) {
								if (a.classname.equals(NearDrugstoreActivity.classname)) {
									finish();
									isext=true;
									break;
								}
							}

						}
						if(isext){
							startActivity(new Intent(this,NearDrugstoreActivity.class));
						}
					}else{
						startActivity(new Intent(this,MainActivity.class));
					}
					finish();
				}			
			}
			break;
		case R.id.shanfcheng_menu_item1:
			// Reloads the shop home in place without finishing the activity.
			appWebView.loadUrl(SelfApplication.getWebpath());	
			break;
		case R.id.shanfcheng_menu_item2:
			// The scanner and store-list items replace this screen by finishing it.
			startActivity(new Intent(this,CaptureActivity.class));
			finish();
			break;
		case R.id.shanfcheng_menu_item3:
			startActivity(new Intent(this,NearDrugstoreActivity.class));
			finish();	
			break;
		}
		return true;
	}
	/**
	 * 创建menu菜单
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.shangcheng_menu, menu);
		return true;
	}
	@SuppressLint({ "NewApi", "InflateParams" })
	private void init() {
		//初始化加载的进度条
		pb = (ProgressBar) findViewById(R.id.pb);
		// Matches the 0 to 100 range that WebChromeClient reports.
		pb.setMax(100);
		refresh = (RefreshableView) findViewById(R.id.refreshable_view);
		// Reloads the current path on the UI thread and ends the refresh animation at once,
		// without waiting for the page to load.
		refresh.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						appWebView.loadUrl(path);
					}
				});		
				refresh.finishRefreshing();
			}
		}, 0);
		appWebView = (AppWebView) findViewById(R.id.main_appWebview);
		appWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		appWebView.setWebViewClient(new AppWebViewClient() {
			public void onPageStarted(WebView view, final String url, Bitmap favicon) {
				// Tracking every started URL keeps path in step with navigation, so refresh, Up
				// and Back act on the page being shown.
				WebViewActivity.this.path=url;
				//分类页面关闭下拉刷新
				if(url.contains("goodscategory")){
					// Category pages turn pull-to-refresh off; onPageFinished turns it back on for
					// any other page.
					refresh.setpb(false);
				}
				super.onPageStarted(view, url, favicon);
				System.out.println(url+"网络开始加载===============");
				System.out.println("网络开始加载===============");
				// A login page on the shop's own host that has no token parameter is reloaded with
				// the saved username and token appended after "&". The reloaded URL contains
				// "token", so the next pass through here skips it.
				if(url.contains("mobilelogin") && isWebpathHost(url)){
					if(!url.contains("token")){
						SharedPreferences sp=getSharedPreferences("userinfo", MODE_PRIVATE);
						String username = sp.getString("username", null);
						String token = sp.getString("token", null);
						if(username != null && token != null){
							System.out.println(username);
							isfirst = false ;
							view.loadUrl(url+"&username="+username+"&token="+token);
						}else{
							/**
							 * 这个地方首先设置要登陆的上一个activity
							 */
							SelfApplication.setLastactivity(WebViewActivity.this);
							//跳转到登录界面
							Intent intent=new Intent();
							// With no saved credentials, the current page is kept in linshipath so
							// onCreate can resume there after login, and this activity is recorded
							// as the last activity before it finishes.
							SelfApplication.getInstance().linshipath = path;
							intent.setClass(WebViewActivity.this,LoginActivity.class);
							startActivity(intent);
							finish();
						}
						System.out.println("进入个人中心===============");
					}
				}
			}

			@Override
			public void onPageFinished(WebView view, final String url) {
				super.onPageFinished(view, url);
				titletext.setText(appWebView.getTitle());
				if(!url.contains("goodscategory")){
					refresh.setpb(true);
				}

				System.out.println("你好：" + url);
				System.out.println("网络加载完成===============");
				// After each page, the cookie for that URL is saved to the "CookieStr" preference
				// (null if there is none). A non-null value, together with logout being false, is
				// what makes onCreate send the logout request.
				CookieSyncManager.createInstance(WebViewActivity.this);  
				CookieManager cookieManager = CookieManager.getInstance();  
				String CookieStr = cookieManager.getCookie(url);  
				SharedPreferences csp=getSharedPreferences("CookieStr", MODE_PRIVATE);
				csp.edit().putString("CookieStr", CookieStr).commit();
			}
			
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				System.out.println("你好：" + url);
				System.out.println("网络正在加载加载===============");
				return super.shouldOverrideUrlLoading(view, url);
			};	
		});
		appWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// Shows the bar when it is hidden and hides it at 100. Every update sets the
				// value, so the next page starts again from its first reported value.
				if (newProgress >= 0 && !pb.isShown()) {
					pb.setVisibility(View.VISIBLE);
					pb.setProgress(newProgress);
				}
				pb.setProgress(newProgress);
				if (newProgress == 100) {
					pb.setVisibility(View.GONE);
				}
				super.onProgressChanged(view, newProgress);
			}
		});
		appWebView.loadUrl(path);
	}

	/** 判断url是否与商城地址属于同一站点 */
	private static boolean isWebpathHost(String url) {
		// Compares host and scheme without regard to case and ignores port and path; a base with
		// no host or scheme never matches. For example, the same host over http returns false when
		// the base uses https.
		Uri base = Uri.parse(SelfApplication.getWebpath());
		Uri target = Uri.parse(url);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(target.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(target.getScheme());
	}

	@Override
	public Activity getActivity() {
		return this;
	}

	@Override
	public void startActivityForResult(AppPlugin command, Intent intent, int requestCode) {
		// Keeps the requesting plugin so onActivityResult can hand the result back. Only the
		// latest requester is kept, so a second request made before the first returns takes its
		// place.
		currentPlugin = command;
		startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);
		// 结果交给发起startActivityForResult的插件
		if (currentPlugin != null) {
			currentPlugin.onActivityResult(requestCode, resultCode, intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		default:
			break;
		}
	}
	@Override  
	public boolean onKeyDown(int keyCode, KeyEvent event) {  
		// Applies the same rules as the Up item for the Back key. It returns true for KEYCODE_BACK
		// so the default finish does not also run, and false for every other key.
		boolean tag=false;
		//android回退键 
		if (keyCode == android.view.KeyEvent.KEYCODE_BACK){  
			if(path.equals(SelfApplication.getWebpath())){
				if(appWebView != null){
					appWebView.stopLoading();
				}
				startActivity(new Intent(this,MainActivity.class));
				finish();
			}else{
				if(appWebView.canGoBack()){
					appWebView.goBack();
				}else{				
					if(appWebView != null){
						appWebView.stopLoading();
					}
					if (where) {
						boolean isext=false;
						List<BaseActivity> activityList = SelfApplication.getInstance().activityList;
						for (BaseActivity a : activityList) {
							if (a != null&&a.classname!=null) {
								if (a.classname.equals(NearDrugstoreActivity.classname)) {
									finish();
									isext=true;
									break;
								}
							}

						}
						if(isext){
							startActivity(new Intent(this,NearDrugstoreActivity.class));
						}
					}else{
						startActivity(new Intent(this,MainActivity.class));
					}
					finish();
				}			
			}
			tag=true;		
		}   
		return tag; 
	}

	/**
	 * Calls the shop's user/logout endpoint off the UI thread and records the result in the
	 * "logout" preference. The value becomes true, and the saved cookie is cleared, when the JSON
	 * reply has no msg or a null msg. It becomes false when msg is present or the reply is null. A
	 * reply that is not JSON leaves both preferences unchanged.
	 */
	class myAsyncTask extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			String msg=null;
			try {
				// Only UnsupportedEncodingException is caught; in that case msg stays null and
				// onPostExecute takes the failure branch.
				msg = Http_util.sendget(SelfApplication.getWebpath()+"user/logout", null, WebViewActivity.this);
				System.out.println(msg);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			return msg;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null){
				try {
					JSONObject json=new JSONObject(result);
					//如果退出登录成功了
					if(json.isNull("msg")){
						/**
						 * 清空登录的相关信息
						 */
						SharedPreferences logout = getActivity().getSharedPreferences("logout", MODE_PRIVATE);
						SharedPreferences.Editor edit = logout.edit();
						edit.putBoolean("logout", true);
						edit.commit();
						// Clearing the cookie stops onCreate from sending the logout request
						// again.
						getSharedPreferences("CookieStr", MODE_PRIVATE).edit().putString("CookieStr", null).commit();
					}else{
						/**
						 * 退出失败,保持登录状态
						 */
						SharedPreferences logout = getActivity().getSharedPreferences("logout", MODE_PRIVATE);
						SharedPreferences.Editor edit = logout.edit();
						edit.putBoolean("logout", false);
						edit.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}else{
				/**
				 * 退出失败,保持登录状态
				 */
				SharedPreferences logout = getActivity().getSharedPreferences("logout", MODE_PRIVATE);
				SharedPreferences.Editor edit = logout.edit();
				edit.putBoolean("logout", false);
				edit.commit();
			}
		}
	}

	@Override
	protected void onDestroy() {
		System.out.println(appWebView);
		if(appWebView != null){
			// The WebView is destroyed before super.onDestroy tears down the activity.
			appWebView.destroy();
		}
		super.onDestroy();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Umeng session tracking needs onResume and onPause to be called in pairs.
		MobclickAgent.onResume(this);
	}
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
