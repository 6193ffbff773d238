/*
 * Drives the login and registration screens end to end through the Phone helper, and checks the
 * JsonUtil parsers whose answers those screens act on. Each test boots Phone in setUp, then types
 * into views and taps them by id name, reads the last toast and the current activity, and inspects
 * the "userinfo" preferences that a successful login or registration writes. Phone.shop.log() is
 * treated as the list of lines the shop recorded, so the tests compare its size or search it to
 * tell whether a request was sent and what it carried.
 */
package com.brivalio.hyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.Button;

import com.brivalio.hyshop.util.JsonUtil;
import com.brivalio.hyshop.util.codebean;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 登录、QQ/微信/新浪登录、注册 */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {

	@Before
	public void setUp() {
		Phone.boot();
	}

	/**
	 * Every check of a stored login reads this preferences file, so the assertions see whatever
	 * the screens committed under the "userinfo" name.
	 */
	static SharedPreferences userinfo() {
		return Phone.app().getSharedPreferences("userinfo", Context.MODE_PRIVATE);
	}

	/** 个人中心点“登录/注册”打开登录界面（记下要回去的界面） */
	static void openLoginFromAccountTab() {
		// Login is always reached from MainActivity's account tab, which is why a successful login
		// or the back key is expected to land on MainActivity again.
		Phone.start(new Intent(Phone.app(), MainActivity.class));
		Phone.settle();
		Phone.tap("fragment4_login_button");
	}

	static void login(String account, String password) {
		Phone.type("login_et_account", account);
		Phone.type("login_et_pwd", password);
		Phone.tap("login_login_but");
	}

	@Test
	public void loginChecksFieldsShowsTheServersMessageAndReturnsToTheScreenThatAsked() {
		openLoginFromAccountTab();
		assertTrue(Phone.current() instanceof LoginActivity);
		assertTrue((Phone.current().getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_SHOW_HOME) != 0);
		// Each row is account, password and the expected toast. The first three fail the screen's
		// own checks (empty phone, empty password, a five-character password). The last passes
		// them and shows the server's reply. In every case the test expects the screen to stay on
		// LoginActivity.
		String[][] cases = { { "", "123456", "请输入手机号码" }, { "13800000001", "", "密码不能为空" },
				{ "13800000001", "12345", "密码格式不对" }, { "13800000001", "654321", "用户名或密码错误" } };
		for (String[] c : cases) {
			login(c[0], c[1]);
			assertEquals(c[2], Phone.toast());
			assertTrue(Phone.current() instanceof LoginActivity);
		}
		// The right password leads to MainActivity with path "login". The preferences then hold
		// mode "self", the user name, id "2", type 2 and a 32-character token.
		login("13800000002", "123456");
		assertTrue(Phone.current() instanceof MainActivity);
		assertEquals("login", Phone.current().getIntent().getStringExtra("path"));
		assertEquals("self", userinfo().getString("mode", null));
		assertEquals("李静", userinfo().getString("username", null));
		assertEquals("2", userinfo().getString("userid", null));
		assertEquals(2, userinfo().getInt("type", 0));
		assertEquals(32, userinfo().getString("token", "").length());
		// 菜单打开注册，返回键打开主界面
		openLoginFromAccountTab();
		// Login is reopened first because the previous login already left it.
		Phone.menu(R.id.login_register);
		assertTrue(Phone.current() instanceof Register_activity);
		openLoginFromAccountTab();
		Phone.back();
		assertTrue(Phone.current() instanceof MainActivity);
	}

	@Test
	public void qqWechatAndSinaLoginPostToTheirEndpointsOnlyWithAnAccountOnThePhone() {
		// Columns are platform, image view id, stored mode, nickname given to Phone.account, and
		// expected log prefix. SINA gets a null nickname, so its expected name is "xl_" followed
		// by the account id.
		String[][] platforms = { { "QQ", "qq_imageView1", "qq", "QQ好友", "qq登录 QQ好友" },
				{ "WEIXIN", "weixin_imageView2", "wx", "微信 用户+1", "wx登录 微信 用户+1" },
				{ "SINA", "xinlang_imageView3", "xl", null, "xl登录 xl_sina-7" } };
		for (String[] p : platforms) {
			openLoginFromAccountTab();
			// The size before the tap marks where this tap's requests begin, so earlier platforms'
			// login lines are not counted.
			int before = Phone.shop.log().size();
			Phone.tap(p[1]);
			assertTrue(Phone.current() instanceof LoginActivity);
			assertFalse(Phone.shop.log().subList(before, Phone.shop.log().size()).toString().contains("login"));
			assertNull(userinfo().getString("mode", null));
			// The account id is the platform name in lower case plus "-7", e.g. "qq-7" or
			// "sina-7".
			Phone.account(p[0], p[0].toLowerCase() + "-7", "token-" + p[0], p[3]);
			Phone.tap(p[1]);
			assertTrue(p[0], Phone.current() instanceof MainActivity);
			assertTrue(Phone.shop.log().stream().anyMatch(l -> l.startsWith(p[4] + " id=")));
			assertEquals(p[2], userinfo().getString("mode", null));
			// substring(5) drops the five characters of the prefix and its space, so "qq登录 QQ好友"
			// gives "QQ好友" and "xl登录 xl_sina-7" gives "xl_sina-7".
			assertEquals(p[4].substring(5), userinfo().getString("username", null));
			// Clearing is needed because the next platform first asserts that mode is still null.
			userinfo().edit().clear().commit();
		}
	}

	@Test
	public void registerChecksFieldsSendsTheCodeCountsDownAndReturnsToTheShopPage() {
		// Registration is started from the coupon list page, which it must return to afterwards.
		Phone.start(new Intent(Phone.app(), WebViewActivity.class).putExtra("path", SelfApplication.getWebpath() + "coupon/list"));
		Phone.settle();
		Phone.menu(R.id.login_register);
		Register_activity r = (Register_activity) Phone.current();
		// 10000000 plus a value below 89999999 is always eight digits, so the number always has 11
		// digits, e.g. "139" + 10000000 gives 13910000000. A random number lets every run register
		// a new phone.
		String phone = "139" + (10000000 + (int) (Math.random() * 89999999));
		// Rows are phone, password, confirmation, code and expected toast: a seven-digit number, a
		// mismatched confirmation, and a five-digit code.
		String[][] cases = { { "1390000", "abcdef", "abcdef", "", "手机号码有误，请重新输入" },
				{ phone, "abcdef", "abcdeg", "", "输入密码不一致" }, { phone, "abcdef", "abcdef", "12345", "验证码格式不对" } };
		for (String[] c : cases) {
			Phone.type("register_phonenum_editText", c[0]);
			Phone.type("register_password_editText", c[1]);
			Phone.type("register_truepassword_editText", c[2]);
			Phone.type("register_verification_editText", c[3]);
			Phone.tap("register_register_button");
			assertEquals(c[4], Phone.toast());
		}
		// 没有获取验证码就注册：只提示，不发注册请求
		Phone.type("register_verification_editText", "123456");
		Phone.tap("register_register_button");
		assertEquals("请获取验证码", Phone.toast());
		assertFalse(Phone.shop.log().contains("POST /service/userinfo/regist"));
		// 验证码请求的回答还没处理时又点了注册，验证码的回答仍按验证码处理
		View register = Phone.view("register_register_button");
		Phone.view("register_getverification_button").performClick();
		// Waits up to 5 s until the busy count falls to zero, so the code request has been
		// answered but its answer is not yet handled. Register is then clicked before settle,
		// which forces both answers to queue together.
		for (long end = System.currentTimeMillis() + 5000; Phone.busy.get() > 0 && System.currentTimeMillis() < end;) {
			Phone.sleep(20);
		}
		register.performClick();
		Phone.settle();
		String sms = Phone.shop.log().stream().filter(l -> l.startsWith("短信验证码 " + phone)).findFirst().get();
		// The id after "id=" in the SMS log line matches r.userid, which shows the code answer was
		// still handled as the code answer.
		assertEquals(sms.substring(sms.indexOf("id=") + 3), r.userid);
		Button code = (Button) Phone.view("register_getverification_button");
		assertTrue(Phone.waitFor(5, () -> code.getText().toString().startsWith("还有(")));
		assertFalse(code.isClickable());
		// 验证码不对：显示服务器的提示
		String right = sms.split(" ")[2];
		Phone.type("register_verification_editText", right.endsWith("1") ? "000000" : "111111");
		Phone.tap("register_register_button");
		assertEquals("验证码错误", Phone.toast());
		Phone.type("register_verification_editText", right);
		Phone.tap("register_register_button");
		assertTrue(Phone.current() instanceof WebViewActivity);
		assertEquals("login", Phone.current().getIntent().getStringExtra("path"));
		// The return target is still the coupon list page that opened registration, and the new
		// phone becomes the stored user name.
		assertEquals(SelfApplication.getWebpath() + "coupon/list", ((WebViewActivity) Phone.current()).path);
		assertEquals(phone, userinfo().getString("username", null));
		// 协议链接与菜单
		Phone.start(new Intent(Phone.app(), Register_activity.class));
		Phone.tap("agreement_but");
		assertEquals(SelfApplication.getPath() + "agreement", shadowOf((android.webkit.WebView) Phone.view("main_appWebview")).getLastLoadedUrl());
		Phone.start(new Intent(Phone.app(), Register_activity.class));
		Phone.menu(R.id.register_login);
		assertTrue(Phone.current() instanceof LoginActivity);
	}

	/** 服务器回答的解析：成功、失败、格式错误 */
	@Test
	public void codeJosnAndSancodeJosnReadGoodFailingAndMalformedAnswers() {
		// A leading newline is accepted, and a missing message or id reads as "".
		codebean ok = JsonUtil.codeJosn("\n{\"flag\":true,\"type\":2,\"userinfo\":{\"name\":\"n\",\"id\":\"9\",\"token\":\"t\"}}", 0);
		assertTrue(ok.getIssuccess());
		assertEquals("n", ok.getUsername());
		assertEquals("9", ok.getUesrid());
		assertEquals("t", ok.gettoken());
		assertEquals(2, ok.getType());
		assertEquals("", ok.getMessage());
		assertEquals("", ok.getId());
		codebean code = JsonUtil.codeJosn("{\"id\":\"5\",\"message\":\"\"}", 0);
		assertEquals("5", code.getId());
		assertFalse(code.getIssuccess());
		codebean failed = JsonUtil.codeJosn("{\"flag\":false,\"message\":\"用户名或密码错误\"}", 0);
		assertFalse(failed.getIssuccess());
		assertNull(failed.gettoken());
		assertEquals("用户名或密码错误", failed.getMessage());
		// flag true with userinfo lacking id and token yields null, as does text that is not JSON.
		assertNull(JsonUtil.codeJosn("{\"flag\":true,\"userinfo\":{\"name\":\"n\"}}", 0));
		assertNull(JsonUtil.codeJosn("<html>", 0));
		codebean third = JsonUtil.SancodeJosn("{\"flag\":true,\"type\":1,\"userinfo\":{\"name\":\"n\",\"id\":\"9\",\"token\":\"t\"}}");
		assertTrue(third.getIssuccess());
		assertEquals("9", third.getUesrid());
		assertEquals(1, third.getType());
		assertFalse(JsonUtil.SancodeJosn("{\"flag\":false}").getIssuccess());
		assertNull(JsonUtil.SancodeJosn("{\"flag\":true,\"userinfo\":{\"id\":\"9\"}}"));
		// SancodeJosn rejects empty input with null rather than an unsuccessful bean.
		assertNull(JsonUtil.SancodeJosn(""));
	}
}
