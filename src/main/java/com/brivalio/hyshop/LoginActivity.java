/*
 * Login screen with two paths to a signed-in session. In the first, a phone number and password
 * are checked locally and posted to the server's login endpoint. In the second, the social SDK
 * authorizes QQ, WeChat or Sina, giving a uid and token, and for QQ and WeChat also a profile
 * nickname; these are posted to a platform-specific endpoint. Both paths run the inner task myasy,
 * which reads the shared fields path, santoken, sanuid and nickname, so callers must set them
 * before execute(). On success it stores mode, username, token, userid and type in the "userinfo"
 * preferences and opens the last recorded activity.
 */
package com.brivalio.hyshop;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.hyshop.dialog.Progress_Dialog;
import com.brivalio.hyshop.util.Http_util;
import com.brivalio.hyshop.util.JsonUtil;
import com.brivalio.hyshop.util.codebean;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeConfig;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.exception.SocializeException;
import com.umeng.socialize.sso.SinaSsoHandler;
import com.umeng.socialize.sso.UMQQSsoHandler;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 
 * 功　能:登录页面
 *
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {
	private View view;
	private TextView title;
	private ActionBar actionBar;
	EditText accountE, pwdE;
	Button loginbut;
	private ImageView qqbut;
	private ImageView weixinbut, xinlangbut;
	/**
	 * Reused by every request and cleared at the start of each one.
	 */
	Map<String, String> postParams = new HashMap<String, String>();
	public Progress_Dialog dialog;
	/**
	 * Base server URL built in initViews; each endpoint is appended to it.
	 */
	private String mainpath;
	/**
	 * Endpoint for the next myasy run, set just before each execute().
	 */
	private String path;
	private String webpath;
	/**
	 * Filled by the profile callbacks and read by myasy in the background; reset to null after
	 * each result.
	 */
	private String nickname;
	private String santoken;
	private String sanuid;
	/**
	 * One controller is shared by configPlatforms, login, getUserInfo and onActivityResult, so SSO
	 * handlers registered here are the ones found again by request code.
	 */
	UMSocialService mController = UMServiceFactory.getUMSocialService("com.umeng.login");
	@SuppressLint("ResourceAsColor")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login_activity);
		// Order matters: setContentView must come before initViews can find views, and initViews
		// must come before initEvents attaches listeners to those views.
		setActionbar();
		initViews();
		initEvents();
		configPlatforms();
	}
	@SuppressLint("InflateParams")
	private void setActionbar() {
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.returnbutton);
		view = LayoutInflater.from(this).inflate(R.layout.actionbarview, null);
		title = (TextView) view.findViewById(R.id.main_title_textView);
		title.setText("登录");
		// A centred custom view carries the title, because the default title display is turned off
		// above.
		actionBar.setCustomView(view, new ActionBar.LayoutParams(Gravity.CENTER));
	}
	private void configPlatforms() {
		// 添加新浪SSO授权
		mController.getConfig().setSsoHandler(new SinaSsoHandler());
		// 添加QQ平台
		addQQQZonePlatform();
		// 添加微信平台
		addWXPlatform();
	}
	/**
	 * @功能描述 : 添加QQ平台支持
	 */
	private void addQQQZonePlatform() {
		String appId = "YOUR_QQ_APP_ID";
		String appKey = "YOUR_QQ_APP_KEY";
		// 添加QQ支持, 并且设置QQ分享内容的target url
		UMQQSsoHandler qqSsoHandler = new UMQQSsoHandler(this, appId, appKey);
		qqSsoHandler.setTargetUrl("http://www.umeng.com");
		qqSsoHandler.addToSocialSDK();
	}
	/**
	 * @功能描述 : 添加微信平台
	 */
	private void addWXPlatform() {
		String appId = "YOUR_WX_APP_ID";
		String appSecret = "YOUR_WX_APP_SECRET";
		// 添加微信平台
		UMWXHandler wxHandler = new UMWXHandler(this, appId, appSecret);
		wxHandler.addToSocialSDK();
	}
	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		// 跳转注册
		case R.id.login_register:
			startActivity(new Intent(this, Register_activity.class));
			finish();
			break;
		// 返回
		case android.R.id.home:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		default:
			break;
		}
		return true;
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.login_menu, menu);
		return true;
	}
	private void initViews() {
		webpath = this.getIntent().getStringExtra("path");
		accountE = (EditText) findViewById(R.id.login_et_account);
		pwdE = (EditText) findViewById(R.id.login_et_pwd);
		loginbut = (Button) findViewById(R.id.login_login_but);
		qqbut = (ImageView) findViewById(R.id.qq_imageView1);
		weixinbut = (ImageView) findViewById(R.id.weixin_imageView2);
		xinlangbut = (ImageView) findViewById(R.id.xinlang_imageView3);
		// 判断是否为新版的登录
		if (SelfApplication.getPath().contains("hwwx/")) {
			mainpath = SelfApplication.getPath().replace("hwwx/", "");
		} else {
			mainpath = SelfApplication.getPath();
		}
	}
	private void initEvents() {
		loginbut.setOnClickListener(this);
		qqbut.setOnClickListener(this);
		weixinbut.setOnClickListener(this);
		xinlangbut.setOnClickListener(this);
	}
	@Override
	public void onClick(View view) {
		// The type codes 1 = QQ, 2 = WeChat and 3 = Sina pick the branch inside login's
		// onComplete.
		int key = view.getId();
		switch (key) {
		case R.id.login_login_but:
			// 点击登录按钮后，提交给服务器，并等待服务器回传用户信息
			if (username() && password()) {
				path = mainpath + "service/userinfo/login";
				// isSelf = true makes the task read the two text boxes in the background and post
				// name and password.
				myasy asy = new myasy(true, "self");
				asy.execute();
			}
			break;
		case R.id.weixin_imageView2:
			int type = 2;
			login(SHARE_MEDIA.WEIXIN, type);
			break;
		case R.id.qq_imageView1:
			type = 1;
			login(SHARE_MEDIA.QQ, type);
			break;
		case R.id.xinlang_imageView3:
			type = 3;
			login(SHARE_MEDIA.SINA, type);
			break;
		}
	}
	/**
	 * Runs OAuth for the chosen platform. The result Bundle supplies "uid" and "access_token", and
	 * the type picks the endpoint and whether a nickname is fetched before posting.
	 */
	private void login(final SHARE_MEDIA platform, final int type) {
		// 新浪微博的callback
		SocializeConfig config = SocializeConfig.getSocializeConfig();
		config.setSinaCallbackUrl("http://www.baidu.com");
		mController.setConfig(config);
		mController.doOauthVerify(LoginActivity.this, platform, new SocializeListeners.UMAuthListener() {
			@Override
			public void onStart(SHARE_MEDIA platform) {
			}
			@Override
			public void onError(SocializeException e, SHARE_MEDIA platform) {
				e.getErrorCode();
				e.getLocalizedMessage();
				e.getMessage();
				settoast("授权失败");
			}
			@Override
			public void onComplete(Bundle value, SHARE_MEDIA sharePlatform) { // 获取uid
				// Prints every key of the auth result to standard output.
				Iterator iter1 = value.keySet().iterator(); // 首先获取迭代器
				while (iter1.hasNext()) {
					System.out.println(iter1.next().toString());
				}
				sanuid = value.getString("uid");
				// For QQ the request starts only inside the profile callback, so nickname
				// ("screen_name") is already set when the task reads it.
				if (type == 1) { // QQ登录
					santoken = value.getString("access_token");
					mController.getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener() {
						@Override
						public void onStart() {
						}
						@Override
						public void onComplete(int status, Map<String, Object> info) {
							// The login request is sent only for status 200 with a non-empty map;
							// the next block just logs the map, or the status on error.
							if (status == 200 && info != null && !info.isEmpty()) {
								nickname = info.get("screen_name").toString();
								path = mainpath + "service/userinfo/qqlogin";
								myasy asy = new myasy(false, "qq");
								asy.execute();
							}
							if (status == 200 && info != null) {
								StringBuilder sb = new StringBuilder();
								Set<String> keys = info.keySet();
								for (String key : keys) {
									sb.append(key + "=" + info.get(key).toString() + "\r\n");
								}
								Log.d("TestData", sb.toString());
							} else {
								Log.d("TestData", "发生错误：" + status);
							}
						}
					});
					// getUserInfo makes a second profile request whose result is only logged, or
					// shown as a toast on failure.
					if (!TextUtils.isEmpty(sanuid)) {
						getUserInfo(platform);
					}
				} else if (type == 2) { // 微信登录
					santoken = value.getString("access_token");
					mController.getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener() {
						@Override
						public void onStart() {
						}
						@Override
						public void onComplete(int status, Map<String, Object> info) {
							if (status == 200 && info != null && !info.isEmpty()) {
								nickname = info.get("nickname").toString();
								path = mainpath + "service/userinfo/wxlogin";
								myasy asy = new myasy(false, "wx");
								asy.execute();
							}
							if (status == 200 && info != null) {
								StringBuilder sb = new StringBuilder();
								Set<String> keys = info.keySet();
								for (String key : keys) {
									sb.append(key + "=" + info.get(key).toString() + "\r\n");
								}
								Log.d("TestData", sb.toString());
							} else {
								Log.d("TestData", "发生错误：" + status);
							}
						}
					});
					if (!TextUtils.isEmpty(sanuid)) {
						getUserInfo(platform);
					}
				} else if (type == 3) { // 新浪登录
					// For Sina the request starts at once with no profile lookup, so nickname is
					// usually null and is left out of the posted parameters.
					santoken = value.getString("access_token");
					path = mainpath + "service/userinfo/xllogin";
					myasy asy = new myasy(false, "xl");
					asy.execute();
					if (!TextUtils.isEmpty(sanuid)) {
						getUserInfo(platform);
					}
				}
			}
			@Override
			public void onCancel(SHARE_MEDIA platform) {
			}
		});
	}
	/**
	 * Requests the platform profile and logs every key=value pair when status is 200; any other
	 * outcome shows a failure toast.
	 */
	protected void getUserInfo(SHARE_MEDIA platform) {
		mController.getPlatformInfo(LoginActivity.this, platform, new SocializeListeners.UMDataListener() {
			@Override
			public void onStart() {
			}
			@Override
			public void onComplete(int status, Map<String, Object> info) {
				if (status == 200 && info != null && !info.isEmpty()) {
				}
				if (status == 200 && info != null) {
					StringBuilder sb = new StringBuilder();
					Set<String> keys = info.keySet();
					for (String key : keys) {
						sb.append(key + "=" + info.get(key).toString() + "\r\n");
					}
					Log.d("TestData", sb.toString());
				} else {
					Toast.makeText(LoginActivity.this, "微信登陆失败", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
	// 判断输入是否正确
	// 判断密码
	private boolean password() {
		String num = pwdE.getText().toString().trim();
		// Trimmed input: an empty field fails first, then the length rule in ispassword.
		if (num.length() == 0) {
			settoast("密码不能为空");
			return false;
		} else if (!ispassword(num)) {
			settoast("密码格式不对");
			return false;
		} else {
			return true;
		}
	}
	// 判断手机号码，暂不校验格式
	private boolean isphonenum(String num) {
		// Always true, so username() rejects only an empty field.
		return true;
	}
	// 判断密码格式是否正确
	private boolean ispassword(String num) {
		// [\w\W] matches any character, so the whole trimmed string must be 6 to 16 characters of
		// any kind: "abc12" (5) fails and "abc123" (6) passes.
		Pattern p = Pattern.compile("[\\w\\W]{6,16}$");
		Matcher m = p.matcher(num);
		return m.matches();
	}
	// 判断用户名是否正确
	private boolean username() {
		String num = accountE.getText().toString().trim();
		if (num.length() == 0) {
			settoast("请输入手机号码");
			return false;
		} else if (!isphonenum(num)) {
			settoast("手机号码有误，请重新输入");
			return false;
		} else {
			return true;
		}
	}
	// 用来显示toast提示信息
	private void settoast(String content) {
		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}
	// 回调结果
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Passes the SSO result to the handler registered for this request code; without it an SSO
		// authorization never reaches the auth listener.
		UMSsoHandler ssoHandler = mController.getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	// 登录
	private class myasy extends AsyncTask<String, Void, String> {
		String mode;
		boolean isself;
		public myasy(boolean isSelf, String mode) {
			this.isself = isSelf;// 判断出是否为自己登录还是第三方登陆，自己则返回true，第三方则返回false
			this.mode = mode;
		}
		@Override
		protected String doInBackground(String... params) {
			try {
				// Each request waits one second before it is sent.
				Thread.sleep(1000);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			String data = null;
			if (isself) {// 自己的登录
				String account = accountE.getText().toString().trim();
				String password = pwdE.getText().toString().trim();
				// Clearing first stops keys from an earlier request, such as nickname, from going
				// out with this one.
				postParams.clear();
				postParams.put("name", account);
				postParams.put("password", password);
				System.out.println(path);
				data = Http_util.post(path, postParams);
				System.out.println(data + "=-=-=-=-=-=-=111111111");
			} else {// 第三方登陆验证
				postParams.clear();
				postParams.put("token", santoken);
				postParams.put("uid", sanuid);
				if(nickname!=null){
					postParams.put("nickname", nickname);
				}
				// Every third-party request sends source = "2".
				postParams.put("source", "2");
				System.out.println(sanuid);
				System.out.println(path);
				data = Http_util.post(path, postParams);
			}
			return data;
		}
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// 停止掉dialog
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
			if (result != null) {
				System.out.println(result);
				if (dialog == null) {
					dialog = new Progress_Dialog(LoginActivity.this);
				}
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
				SharedPreferences sharedPreferences;
				SharedPreferences.Editor edit;
				if (isself) {
					System.out.println("11111111111111111112222222222222222222222");
					// A self login succeeds only if the parsed bean has a non-null token and the
					// success flag; otherwise the server message is shown as a toast.
					codebean cbean = JsonUtil.codeJosn(result, 0);
					if (cbean != null) {
						if (cbean.gettoken() != null && cbean.getIssuccess()) {
							// 登录成功
							// 将登录方式、用户名、token、用户ID、类型存入
							sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
							edit = sharedPreferences.edit();
							edit.putString("mode", mode);
							edit.putString("username", cbean.getUsername());
							edit.putString("token", cbean.gettoken());
							edit.putString("userid", cbean.getUesrid());
							edit.putInt("type", cbean.getType());
							edit.commit();
							settoast("您登录成功");
							// 当用户登录成功之后，则返回上一次访问的activity
							Intent intent = new Intent();
							intent.putExtra("path", "login");
							if (SelfApplication.getLastactivity().getClass() != null) {
								intent.setClass(LoginActivity.this, SelfApplication.getLastactivity().getClass());
							} else {
								intent.setClass(LoginActivity.this, MainActivity.class);
							}
							startActivity(intent);
							finish();
						} else {
							// 提示出错提示
							settoast(cbean.getMessage());
						}
					}
				} else {// 第三方登录信息处理
					// The third-party reply is parsed separately, and only the success flag
					// decides the outcome.
					codebean cbean = JsonUtil.SancodeJosn(result);
					if (cbean.getIssuccess()) {
						// 登录成功后，就将其信息全部存入
						// 将登录方式、用户ID、用户名、token、类型存入
						sharedPreferences = getSharedPreferences("userinfo", Context.MODE_PRIVATE);
						edit = sharedPreferences.edit();
						edit.putString("mode", mode);
						edit.putString("userid", cbean.getUesrid());
						edit.putString("username", cbean.getUsername());
						edit.putString("token", cbean.gettoken());
						edit.putInt("type", cbean.getType());
						System.out.println(cbean.getUesrid()); 
						System.out.println(cbean.getUsername());
						edit.commit();
						settoast("您登录成功");
						// 当用户登录成功之后，则返回上一次访问的activity
						Intent intent = new Intent();
						intent.putExtra("path", "login");
						// The target is read before the last activity is replaced by a
						// MainActivity instance, so this login returns to the earlier screen and
						// later lookups see MainActivity.
						intent.setClass(LoginActivity.this, SelfApplication.getLastactivity().getClass());
					SelfApplication.setLastactivity(new MainActivity());
						startActivity(intent);
						finish();
					} else {
						settoast("您登录失败");
					}
				}
			}
			// Runs after every result, so a later Sina login does not send the nickname of an
			// earlier QQ or WeChat login.
			nickname=null;///每次登陆之后置空
		}
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (dialog == null) {
				dialog = new Progress_Dialog(LoginActivity.this);
			}
			if (!dialog.isShowing()) {
				dialog.show();
			}
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();

		}
		return true;
	}
	@Override
	public void onResume() {
		super.onResume();
		// Analytics session tracking, paired with the call in onPause.
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
