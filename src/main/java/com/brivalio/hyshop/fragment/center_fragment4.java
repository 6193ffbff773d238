/*
 * Renders the account page: a login button that shows the stored username, text and layout entries
 * that open shop web pages in WebViewActivity, and a logout button. onResume decides the logged-in
 * look from the "userinfo" preferences, and refresh resets it to the logged-out look. The logout
 * dialog built in onCreateView removes any third-party OAuth grant, clears "userinfo", starts
 * myAsyncTask to call the server logout when a cookie is stored, and stops WebSocketService.
 * myAsyncTask writes the server's answer to the "logout" preferences and drops the cookie on
 * success.
 */
package com.brivalio.hyshop.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brivalio.hyshop.LoginActivity;
import com.brivalio.hyshop.R;
import com.brivalio.hyshop.SelfApplication;
import com.brivalio.hyshop.WebViewActivity;
import com.brivalio.hyshop.util.Http_util;
import com.brivalio.hyshop.websocketservice.WebSocketService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

public class center_fragment4 extends Fragment implements View.OnClickListener {
	private LinearLayout coupon;
	private LinearLayout jifen;
	private Button overAcc;
	private AlertDialog.Builder builder;
	Button logbut;
	TextView dingdan;
	TextView shop;
	TextView shoucang;

	// 用于删除第三方登录的本地授权信息
	UMSocialService mController = UMServiceFactory
			.getUMSocialService("com.umeng.login");

	@SuppressLint("InflateParams")
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated without a parent, so the container's layout params are not applied;
		// the SuppressLint above silences the lint warning for this.
		View view = inflater.inflate(R.layout.framger4, null);
		initViews(view);
		// initEvents must run after initViews, because it registers listeners on the fields that
		// initViews fills; in the other order they would still be null.
		initEvents();

		// The dialog builder is created once per view creation and only shown later from onClick,
		// so the confirm handler runs long after this method returns.
		builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("退出账号");
		builder.setMessage("确定要退出账号吗？");
		builder.setPositiveButton("确认", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				SharedPreferences sp = getActivity().getSharedPreferences(
						"userinfo", getActivity().MODE_PRIVATE);

				// "mode" defaults to an empty string, so a missing value, or any value other than
				// qq, xl or wx, skips deleteOauth and the logout goes on with the local steps
				// only.
				String mode = sp.getString("mode", "");
				if (mode.equals("qq")) {
					logout(SHARE_MEDIA.QQ);
				} else if (mode.equals("xl")) {
					logout(SHARE_MEDIA.SINA);
				} else if (mode.equals("wx")) {
					logout(SHARE_MEDIA.WEIXIN);
				}
				// "mode" must be read before this clear, since clearing "userinfo" removes it
				// together with "username", which onResume uses to detect a login.
				getActivity().getSharedPreferences("userinfo",
						getActivity().MODE_PRIVATE).edit().clear().commit();
				SharedPreferences sp_c = getActivity().getSharedPreferences(
						"CookieStr", getActivity().MODE_PRIVATE);
				// The server logout only starts when a cookie is stored; the task checks the same
				// key again on its worker thread.
				if (sp_c.getString("CookieStr", null) != null) {
					new myAsyncTask().execute();
				}
				// The UI switches to the logged-out look at once, without waiting for the server
				// answer from myAsyncTask.
				refresh();

				getActivity().stopService(
						new Intent(getActivity(), WebSocketService.class));
			}
		});
		// The listener does nothing, so this button only closes the dialog.
		builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}

		});
		return view;
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		return super.onContextItemSelected(item);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
	}

	/**
	 * Each lookup expects its id in R.layout.framger4; a missing id leaves the field null and
	 * initEvents then fails.
	 */
	private void initViews(View view) {
		coupon = (LinearLayout) view.findViewById(R.id.fragment4_coupon_layout);
		jifen = (LinearLayout) view.findViewById(R.id.fragment4_jifen_layout);
		overAcc = (Button) view.findViewById(R.id.fragment4_overAccount);
		logbut = (Button) view.findViewById(R.id.fragment4_login_button);
		dingdan = (TextView) view.findViewById(R.id.dingdan_text);
		shop = (TextView) view.findViewById(R.id.shop_text);
		shoucang = (TextView) view.findViewById(R.id.shoucang_text);
	}

	/**
	 * 初始化点击事件
	 */
	private void initEvents() {
		logbut.setOnClickListener(this);
		dingdan.setOnClickListener(this);
		shop.setOnClickListener(this);
		shoucang.setOnClickListener(this);
		overAcc.setOnClickListener(this);
		coupon.setOnClickListener(this);
		jifen.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// One Intent serves every case; each case sets only its own target class and, for web
		// pages, a "path" extra.
		Intent intent = new Intent();
		switch (v.getId()) {
		// 点击登录按钮，跳转到登录界面
		case R.id.fragment4_login_button:
			intent.setClass(getActivity(), LoginActivity.class);
			startActivity(intent);
			// The current activity is recorded with SelfApplication right after the login screen
			// is started.
			SelfApplication.setLastactivity(getActivity());
			break;
		case R.id.dingdan_text:
			// 跳转到订单界面
			intent.putExtra("path", SelfApplication.getWebpath() + "trade/list");
			intent.setClass(getActivity(), WebViewActivity.class);
			startActivity(intent);
			break;
		case R.id.shop_text:
			// 跳转到购物车
			intent.putExtra("path", SelfApplication.getWebpath() + "shoppcar/");
			intent.setClass(getActivity(), WebViewActivity.class);
			startActivity(intent);
			break;
		case R.id.shoucang_text:
			// 跳转到收藏夹
			intent.putExtra("path", SelfApplication.getWebpath()
					+ "user/favorite/list");
			intent.setClass(getActivity(), WebViewActivity.class);
			startActivity(intent);
			break;
		// 跳转到优惠券列表界面
		case R.id.fragment4_coupon_layout:
			intent.putExtra("path", SelfApplication.getWebpath()
					+ "coupon/list");
			intent.setClass(getActivity(), WebViewActivity.class);
			startActivity(intent);
			break;
		// 跳转到积分明细
		case R.id.fragment4_jifen_layout:
			intent.putExtra("path", SelfApplication.getWebpath()
					+ "integral/myrecord.html");
			intent.setClass(getActivity(), WebViewActivity.class);
			startActivity(intent);
			break;
		case R.id.fragment4_overAccount:
			// 退出账户前，询问用户是否登出
			if (builder != null) {

				builder.show();

			}
			break;
		default:
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The login state depends only on whether the "username" key exists in "userinfo"; the
		// stored value is used as the button label.
		SharedPreferences sp = getActivity().getSharedPreferences("userinfo",
				getActivity().MODE_PRIVATE);
		if (sp != null) {
			if (sp.getString("username", null) != null) {
				// 已经登录了
				String username = sp.getString("username", null);
				// 显示用户名
				logbut.setText(username);
				// While logged in, the button only shows the name and no longer opens
				// LoginActivity.
				logbut.setClickable(false);
				overAcc.setVisibility(View.VISIBLE);
			} else {
				logbut.setText("登录/注册");
				logbut.setClickable(true);
				overAcc.setVisibility(View.GONE);
			}
		}
		// Each onPageStart here is paired with onPageEnd under the same page name in onPause.
		MobclickAgent.onPageStart("MainScreen"); // 统计页面("MainScreen"为页面名称)
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MainScreen");
	}

	/**
	 * The OAuth removal result is not awaited: both listener callbacks are empty, so the logout
	 * steps after this call run regardless of its outcome.
	 */
	private void logout(SHARE_MEDIA platform) {

		mController.deleteOauth(getActivity(), platform,
				new SocializeListeners.SocializeClientListener() {

					@Override
					public void onStart() {

					}

					@Override
					public void onComplete(int status, SocializeEntity entity) {

					}
				});
	}

	/**
	 * Applies the same state as the logged-out branch of onResume, so the page changes without
	 * waiting for the next resume.
	 */
	private void refresh() {
		logbut.setText("登录/注册");
		logbut.setClickable(true);
		overAcc.setVisibility(View.GONE);
	}

	/**
	 * The logout address is built once, when the fragment instance is created, from getWebpath()
	 * at that moment.
	 */
	String path = SelfApplication.getWebpath() + "user/logout";

	class myAsyncTask extends AsyncTask<Void, Void, String> {
		// 应用的Context：请求返回前用户离开了界面（fragment已分离）时，结果照样记下
		Context context = getActivity().getApplicationContext();

		@Override
		protected String doInBackground(Void... params) {

			try {
				// 获取cookies
				SharedPreferences sp_cookie = context
						.getSharedPreferences("CookieStr",
								context.MODE_PRIVATE);
				String cookie_str = sp_cookie.getString("CookieStr", null);
				if (cookie_str != null) {// 保存有cookie需要传递给服务器
					// The raw response body is returned unchanged; an
					// UnsupportedEncodingException, or a missing cookie, ends in null, which
					// onPostExecute records as logout=false.
					String str = Http_util.sendget(path, null, context);
					System.out.println(str);
					return str;
				}
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}

			return null;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A missing or null "msg" stores logout=true and removes the cookie. A null result or
			// a non-null "msg" stores false. A JSON parse failure leaves "logout" untouched.
			if (result != null) {
				try {
					JSONObject object = new JSONObject(result);
					if (object.isNull("msg")) {
						SharedPreferences sp = context
								.getSharedPreferences("logout",
										context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("logout", true);
						editor.commit();
						SharedPreferences preferences = context
								.getSharedPreferences("CookieStr",
										context.MODE_PRIVATE);
						SharedPreferences.Editor editor3 = preferences.edit();
						editor3.putString("CookieStr", null);
						editor3.commit();
					} else {
						SharedPreferences sp = context
								.getSharedPreferences("logout",
										context.MODE_PRIVATE);
						SharedPreferences.Editor editor = sp.edit();
						editor.putBoolean("logout", false);
						editor.commit();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			} else {
				SharedPreferences sp = context.getSharedPreferences(
						"logout", context.MODE_PRIVATE);
				SharedPreferences.Editor editor = sp.edit();
				editor.putBoolean("logout", false);
				editor.commit();
			}
		}
	}

}
