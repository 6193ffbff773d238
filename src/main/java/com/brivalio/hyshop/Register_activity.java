/*
 * Registration screen that checks phone number, password, confirmation and code locally, showing a
 * toast for the first failure, then sends one of two POST requests through the myasy task chosen
 * by requestMode. A code request returns an id that is kept in userid and starts a sixty-second
 * countdown on the code button through handler. The register request needs that id; on success it
 * stores the returned username, token and user id in the "userinfo" preferences and opens the last
 * recorded activity. Request paths are built from mainpath, set once in initViews. Back and the
 * home icon lead to MainActivity.
 */
package com.brivalio.hyshop;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.brivalio.hyshop.util.Http_util;
import com.brivalio.hyshop.util.JsonUtil;
import com.brivalio.hyshop.util.codebean;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Register_activity extends BaseActivity implements View.OnClickListener {
	EditText phonenumEdit;
	EditText passwordEdit;
	EditText verificationEdit;
	Button getverificationBut;
	Button registerBut;
	private ActionBar actionBar;
	private TextView titletext;
	private TextView agreement_but;
	private View viewtitle;
	EditText truepassword;
	Map<String, String> map = new HashMap<String, String>();
	Map<String, String> postParams = new HashMap<String, String>();
	/**
	 * Base for the service and agreement paths: the application path with "hwwx/" removed, set in
	 * initViews.
	 */
	String mainpath;
	/**
	 * Set true when a code has been sent. The countdown thread checks it on each tick and, once it
	 * is false, posts -1 and stops.
	 */
	boolean issendcode = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register_activity);
		setActionbar();
		initViews();
		// Must follow initViews, which assigns the buttons whose listeners are set here.
		initEvents();
	}

	private void setActionbar() {

		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.returnbutton);

		viewtitle = LayoutInflater.from(this).inflate(R.layout.actionbarview,
				null);
		titletext = (TextView) viewtitle.findViewById(R.id.main_title_textView);
		titletext.setText("注册");
		actionBar.setCustomView(viewtitle, new ActionBar.LayoutParams(
				Gravity.CENTER));
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		switch (item.getItemId()) {
		case android.R.id.home:
			startActivity(new Intent(this, MainActivity.class));
			finish();
			break;
		case R.id.register_login:
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			break;

		default:
			break;
		}
		// Returns true for every item, so the event counts as handled even for ids that match no
		// case.
		return true;

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.register, menu);
		return true;
	}

	private void initViews() {

		phonenumEdit = (EditText) findViewById(R.id.register_phonenum_editText);
		passwordEdit = (EditText) findViewById(R.id.register_password_editText);
		verificationEdit = (EditText) findViewById(R.id.register_verification_editText);
		getverificationBut = (Button) findViewById(R.id.register_getverification_button);
		registerBut = (Button) findViewById(R.id.register_register_button);
		truepassword = (EditText) findViewById(R.id.register_truepassword_editText);
		agreement_but = (TextView) findViewById(R.id.agreement_but);
		// String.replace removes every occurrence; for example "x/hwwx/" gives "x/", to which
		// "service/userinfo/..." or "agreement" is later appended.
		if (SelfApplication.getPath().contains("hwwx/")) {
			mainpath = SelfApplication.getPath().replace("hwwx/", "");
		} else {
			mainpath = SelfApplication.getPath();
		}

	}

	private void initEvents() {
		getverificationBut.setOnClickListener(this);
		registerBut.setOnClickListener(this);
		agreement_but.setOnClickListener(this);

	}

	@Override
	public void onClick(View view) {
		int key = view.getId();
		switch (key) {
		// 获取验证码按钮监听事件
		case R.id.register_getverification_button:

			// The checks run left to right and stop at the first failure, so only one toast shows.
			// The code field is not needed to request a code.
			if (username() && password() && truepass()) {

				// The task copies requestMode when it is created and reads paths when it runs, so
				// both must be set before the task is made.
				requestMode = 0;

				String path = mainpath + "service/userinfo/sendvalidatecode";
				// paths is one shared array handed to execute; the task reads params[0] when it
				// runs.
				paths[0] = path;
				new myasy().execute(paths);

			}
			break;

		// 注册按钮监听事件
		case R.id.register_register_button:

			// Same checks as the code request, plus a six-digit code.
			if (username() && password() && truepass() && getverificationCode()) {

				requestMode = 1;

				String path = mainpath + "service/userinfo/regist";
				paths[0] = path;
				new myasy().execute(paths);

			}
			break;
		// agreement_but 用户协议事件
		case R.id.agreement_but:
			Intent intent = new Intent(Register_activity.this,
					WebViewActivity.class);
			intent.putExtra("path", mainpath + "agreement");
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	private boolean truepass() {
		boolean pass = false;
		// Compares trimmed texts, so surrounding spaces cause no mismatch. Two empty fields would
		// match, but password() has already rejected an empty password.
		if (passwordEdit.getText().toString().trim()
				.equals(truepassword.getText().toString().trim())) {
			pass = true;
		} else {
			settoast("输入密码不一致");
		}
		return pass;
	}

	private boolean getverificationCode() {
		boolean getverificationCodesuccess = false;

		String num = verificationEdit.getText().toString().trim();
		System.out.println(num);

		if (num.length() == 0) {
			settoast("验证码不能为空");
		} else if (!isverification(num)) {
			settoast("验证码格式不对");
		} else {
			getverificationCodesuccess = true;
		}

		return getverificationCodesuccess;
	}

	private boolean isverification(String num) {
		boolean isver;
		// Exactly six digits: "012345" passes, while "12345" and "12345a" fail.
		Pattern p = Pattern.compile("^\\d{6}$");
		Matcher m = p.matcher(num);
		isver = m.matches();
		return isver;

	}

	private boolean password() {
		boolean pass = false;

		String num = passwordEdit.getText().toString().trim();

		if (num.length() == 0) {
			settoast("密码不能为空");
		} else if (!ispassword(num)) {
			settoast("密码格式不对");
		} else {
			pass = true;
		}
		return pass;
	}

	private boolean isphonenum(String num) {
		boolean isphone;
		// Exactly eleven digits, with no spaces or signs.
		Pattern p = Pattern.compile("^\\d{11}$");
		Matcher m = p.matcher(num);
		isphone = m.matches();
		return isphone;

	}

	private boolean ispassword(String num) {
		boolean ispass;
		// With matches() this accepts any 6 to 16 characters of any kind after trimming; a
		// 17-character password fails.
		Pattern p = Pattern.compile("[\\w\\W]{6,16}$");
		Matcher m = p.matcher(num);
		ispass = m.matches();
		return ispass;
	}

	private boolean username() {

		boolean usernamesuccess = false;

		String num = phonenumEdit.getText().toString().trim();

		if (num.length() == 0) {
			settoast("请输入手机号码");

		} else if (!isphonenum(num)) {
			settoast("手机号码有误，请重新输入");
		} else {

			usernamesuccess = true;
		}
		return usernamesuccess;

	}

	private void settoast(String content) {

		Toast.makeText(this, content, Toast.LENGTH_SHORT).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		super.onKeyDown(keyCode, event);
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
		// Every key is reported as handled. For back, MainActivity is started and this screen
		// finished rather than simply closed.
		return true;
	}

	/**
	 * 验证码倒计时
	 */
	@SuppressLint("HandlerLeak")
	Handler handler = new Handler() {
		// arg1 carries the seconds left: -1 marks failure, 0 marks the end of the countdown, and
		// any other value is shown on the disabled button.
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			// 表明此消息是发送验证码的
			if (msg.what == 1) {
				if (msg.arg1 == -1) { // 验证码获取失败
					getverificationBut.setText("获取验证码");
					getverificationBut.setClickable(true);
					settoast("验证码获取失败");
				} else if (msg.arg1 == 0) { // 验证码时间用完，提示用户再次获取
					getverificationBut.setText("获取验证码");
					getverificationBut.setClickable(true);
				} else { // 验证码时间未用完，显示时间
					getverificationBut.setClickable(false);
					getverificationBut.setText("还有(" + msg.arg1 + ")秒");
				}
			}
		};
	};
	/**
	 * 0表示验证码请求，1表示注册请求
	 */
	int requestMode = 1; // 判断是什么请求的变量
	/**
	 * Passed as the argument array to myasy.execute; the code and register clicks each overwrite
	 * element 0.
	 */
	String[] paths = new String[1];
	/**
	 * Id from the last successful code request. Register requests are refused with a toast until
	 * it is set, and it stays until a later code request replaces it.
	 */
	String userid;
	String abc;

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	class myasy extends AsyncTask<String, Void, String> {
		// 创建任务时的请求类型：请求还没返回时又点了另一个按钮，本任务的结果仍按自己的类型处理
		int requestMode = Register_activity.this.requestMode;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// 发送验证码请求前先禁用按钮（在界面线程上）
			if (requestMode == 0) {
				getverificationBut.setClickable(false);
			}
		}

		@Override
		protected String doInBackground(String... params) {
			// This runs on a worker thread, and the field values are read at that moment. requestMode
			// is the task's own copy, taken when the task was created.
			String result = null;
			String num = phonenumEdit.getText().toString().trim(); // 手机号
			String password = passwordEdit.getText().toString().trim(); // 密码
			String code = verificationEdit.getText().toString().trim(); // 验证码

			// postParams is a field shared by every task and refilled on each run.
			postParams.clear();
			if (requestMode == 0) { // 验证码请求

				System.out
						.println("================" + requestMode
								+ "=================");

				postParams.clear();
				postParams.put("telphone", num);
				postParams.put("source", "2");
				String path = params[0];

				result = Http_util.post(path, postParams);

				System.out.println(result + "=========================");

			} else if (requestMode == 1) { // 注册请求

				System.out.println("================" + requestMode
						+ "=================");
				postParams.clear();// 放入需要传的的参数值
				System.out.println(params[0]);
				postParams.put("telphone", num);
				System.out.println(num);

				postParams.put("password", password);
				postParams.put("validatecode", code);
				System.out.println(code);
				postParams.put("source", "2");
				// Checked after the map is filled but before any network call. Returning null
				// makes onPostExecute only re-enable the code button.
				if (userid == null) { // 注册必须的一个参数
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							settoast("请获取验证码");
						}
					});
					return null;
				} else {
					postParams.put("id", userid); // 为验证码请求返回的参数
					System.out.println(userid);
				}

				String path = params[0];

				result = Http_util.post(path, postParams); // 执行注册网络请求

				if (result != null) {

					System.out.println(result);
				}
			}

			return result;
		}

		@Override
		@SuppressLint("NewApi")
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {
				if (requestMode == 1) { // 表明是注册请求
					System.out.println(result);
					codebean cbean = JsonUtil.codeJosn(result, requestMode);
					if (cbean != null) {
						if (cbean.getIssuccess()) { // 表明请求成功
							// A success flag alone is not enough: a missing or empty token counts
							// as a failed registration.
							if (cbean.gettoken() != null && !cbean.gettoken().isEmpty()) {
								SharedPreferences preferences = getSharedPreferences(
										"userinfo", Context.MODE_PRIVATE);
								SharedPreferences.Editor editor = preferences.edit();
								editor.putString("mode", "brivalio");
								editor.putString("username",
										cbean.getUsername());
								editor.putString("token", cbean.gettoken());
								editor.putString("userid", cbean.getUesrid());
								// commit writes synchronously, so the stored login is in place
								// before the next screen starts.
								editor.commit();
								settoast("您注册成功");

								Intent intent = new Intent();
								// The target activity receives "login" as its path extra, as after
								// a login.
								intent.putExtra("path", "login");
								// Starts a new instance of the class of the activity recorded in
								// SelfApplication, carrying the "login" path extra.
								if (SelfApplication.getLastactivity()
										.getClass() != null) {
									intent.setClass(Register_activity.this,
											SelfApplication.getLastactivity()
													.getClass());
								} else {
									intent.setClass(Register_activity.this,
											MainActivity.class);
								}

								startActivity(intent);
								finish();

							} else {
								settoast("注册失败");
							}
						} else { // 注册失败，显示服务器的提示
							// Falls back to a fixed text when the server message is empty.
							settoast(cbean.getMessage().isEmpty() ? "注册失败" : cbean.getMessage());
						}
					} else {

						settoast("注册失败");
					}
				}

			}

			// In a code request, every outcome except a returned id re-enables the code button.
			// Register requests always re-enable it in the else branch below.
			if (requestMode == 0) {
				if (result != null) {
					System.out.println(result + "==============13252");
					codebean cbean = JsonUtil.codeJosn(result, requestMode);

					if (cbean != null) { // cbean不为空

						if (cbean.getId() != null && !cbean.getId().isEmpty()) {

							// Kept for the later register request's "id" parameter.
							userid = cbean.getId();

							issendcode = true;
							new Thread(new Runnable() {

								@Override
								public void run() {
									// Sixty-one ticks one second apart post 60 down to 0, so the
									// button counts down and becomes clickable again after about a
									// minute.
									for (int i = 0; i <= 60; i++) {
										if (issendcode) {
											try {
												Thread.sleep(1000);
												Message mess = new Message();
												mess.what = 1;
												mess.arg1 = 60 - i;
												handler.sendMessage(mess);
											} catch (InterruptedException e) {
												e.printStackTrace();
											}
											System.out.println("循环了" + i + "次");
										} else {
											Message mess = new Message();
											mess.what = 1;
											mess.arg1 = -1;
											handler.sendMessage(mess);
											break;
										}
									}
								}
							}).start();

							settoast("验证码已发送到您的手机");
						} else {
							getverificationBut.setClickable(true);
						}
						// A non-empty server message is shown even after success and re-enables
						// the button. While the countdown runs, its next tick disables the button
						// again within a second.
						if (!cbean.getMessage().isEmpty()) {
							Toast.makeText(Register_activity.this,
									cbean.getMessage(), Toast.LENGTH_SHORT)
									.show();
							getverificationBut.setClickable(true);
						}
					} else {
						getverificationBut.setClickable(true);
					}
				} else {
					getverificationBut.setClickable(true);
				}

			} else {
				getverificationBut.setClickable(true);
			}

		}
	}

}
