/*
 * Robolectric tests that drive the app through the Phone helper and then check what it left
 * behind. The helper launches, taps, types and moves between screens. The checks cover the current
 * activity, the web view's last loaded URL, toasts and the SharedPreferences files the app writes.
 * Phone.shop and Phone.chat keep request logs for the shop and chat servers, and the tests scan
 * those logs for logout requests and session-end lines. Every test calls Phone.boot() first, and
 * open() settles after starting an activity so that queued work has finished before any assertion.
 */
package com.brivalio.hyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.brivalio.hyshop.eapp.AppWebView;
import com.brivalio.hyshop.qrcode.CaptureActivity;
import com.brivalio.hyshop.websocketservice.WebSocketService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.util.concurrent.PausedExecutorService;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** 启动、引导、商城网页、主界面标签、个人中心 */
@RunWith(RobolectricTestRunner.class)
public class ShopJobsTest {

	@Before
	public void setUp() {
		Phone.boot();
	}

	/**
	 * The app keeps each flag in its own preferences file named after the key, such as file
	 * "logout" with key "logout", so one name serves for both.
	 */
	static SharedPreferences prefs(String name) {
		return Phone.app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/**
	 * Counts only exact logout request lines, so tests compare a count taken before an action with
	 * one taken after it, never an absolute total.
	 */
	static long logouts() {
		return Phone.shop.log().stream().filter(l -> l.equals("GET /hwwx/user/logout")).count();
	}

	static AppWebView web() {
		return (AppWebView) Phone.current().findViewById(R.id.main_appWebview);
	}

	/**
	 * This is the last URL passed to loadUrl, so a test that wants to see a reload must first load
	 * something else.
	 */
	static String url() {
		return shadowOf(web()).getLastLoadedUrl();
	}

	/**
	 * A null path sends the intent without the "path" extra, which is how MainActivity is opened.
	 */
	static void open(Class<?> c, String path) {
		Intent intent = new Intent(Phone.app(), c);
		if (path != null) {
			intent.putExtra("path", path);
		}
		Phone.start(intent);
		Phone.settle();
	}

	@Test
	public void launchWithoutNetworkToastsAndOpensTheGuideOnTheFirstRun() {
		// With Wi-Fi off and no "isfirst" flag stored yet, the 3000 ms splash must still end on
		// the guide after the no-network toast.
		Phone.wifi(false);
		Phone.launch();
		assertTrue(Phone.current() instanceof WelcomeActivity);
		Phone.pass(3000);
		assertEquals("手机没有连接网络", Phone.toast());
		assertTrue(Phone.current() instanceof GuidanceActivity);
	}

	/** 移动网络没有APN信息时照常打开下一个界面；启动页上按返回键退出后不再打开 */
	@Test
	public void launchOnAMobileNetworkWithoutApnInfoAndBackDuringTheSplash() {
		Phone.launch();
		// Pressing back during the splash must cancel the delayed switch, so no activity is
		// current once the 3000 ms have passed.
		Phone.back();
		Phone.pass(3000);
		assertNull(Phone.current());
		ConnectivityManager cm = (ConnectivityManager) Phone.app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// A connected mobile network reported without extra detail must still count as online and
		// lead to the guide.
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
		Phone.launch();
		Phone.pass(3000);
		assertTrue(Phone.current() instanceof GuidanceActivity);
	}

	@Test
	public void guideButtonStoresIsfirstAndOpensTheShopHomeThenLaunchesSkipTheGuide() {
		Phone.launch();
		Phone.pass(3000);
		// The guide button stores isfirst=false, so the second launch below skips the guide and
		// opens the shop home directly.
		Phone.tap("fragment8_button1");
		assertFalse(prefs("isfirst").getBoolean("isfirst", true));
		assertTrue(Phone.current() instanceof WebViewActivity);
		assertEquals(SelfApplication.getWebpath(), url());
		Phone.launch();
		Phone.pass(3000);
		assertTrue(Phone.current() instanceof WebViewActivity);
		assertEquals(SelfApplication.getWebpath(), url());
	}

	@Test
	public void shopWebLoadsShowsProgressAndTitleAndFollowsMenuAndBack() {
		String home = SelfApplication.getWebpath();
		open(WebViewActivity.class, home);
		WebViewActivity a = (WebViewActivity) Phone.current();
		assertEquals(home, url());
		assertEquals(web().getTitle(), ((TextView) Phone.view("main_title_textView")).getText().toString());
		// The progress bar stays hidden at rest, shows while progress is below 100 (here 40), and
		// hides again at 100.
		assertEquals(View.GONE, a.pb.getVisibility());
		shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 40);
		assertEquals(View.VISIBLE, a.pb.getVisibility());
		assertEquals(40, a.pb.getProgress());
		shadowOf(web()).getWebChromeClient().onProgressChanged(web(), 100);
		assertEquals(View.GONE, a.pb.getVisibility());
		// 点开分类页，返回键在历史里后退，回到首页后再返回打开主界面
		Phone.link(home + "goodscategory");
		// a.path follows the page the user is on, so each back press first walks the web history
		// before leaving for MainActivity.
		assertEquals(home + "goodscategory", a.path);
		Phone.back();
		assertEquals(home, a.path);
		Phone.back();
		assertTrue(Phone.current() instanceof MainActivity);
		// 菜单：商城首页、扫一扫、附近门店
		open(WebViewActivity.class, home + "goodscategory");
		Phone.menu(R.id.shanfcheng_menu_item1);
		assertEquals(home, url());
		Phone.menu(R.id.shanfcheng_menu_item2);
		assertTrue(Phone.current() instanceof CaptureActivity);
		open(WebViewActivity.class, home);
		Phone.menu(R.id.shanfcheng_menu_item3);
		assertTrue(Phone.current() instanceof NearDrugstoreActivity);
		// 没有历史的其他页面，返回打开主界面
		open(WebViewActivity.class, home + "goodscategory");
		Phone.back();
		assertTrue(Phone.current() instanceof MainActivity);
	}

	@Test
	public void pullToRefreshReloadsTheCurrentPageExceptOnGoodscategory() {
		String home = SelfApplication.getWebpath();
		for (String page : new String[] { home + "store/storeinfo?id=2", home + "goodscategory" }) {
			open(WebViewActivity.class, page);
			// Loading about:blank first means a reload shows up as the URL returning to the page.
			web().loadUrl("about:blank");
			Phone.pull(Phone.view("refreshable_view"), 600);
			// waitFor gives false if the condition never holds, so a page that is not reloaded
			// fails quietly and the assertion below decides the outcome.
			boolean reloaded = Phone.waitFor(2, () -> page.equals(url()));
			// The store page must reload and the goodscategory page must not.
			assertEquals(page, !page.contains("goodscategory"), reloaded);
		}
	}

	@Test
	public void memberPageLeadsToLoginAndBackThenCookieIsKeptAndSentWithThePendingLogout() {
		String home = SelfApplication.getWebpath();
		// trade/list is a member page, so without a login the app sends the user to LoginActivity
		// first.
		open(WebViewActivity.class, home + "trade/list");
		assertTrue(Phone.current() instanceof LoginActivity);
		Phone.type("login_et_account", "13800000001");
		Phone.type("login_et_pwd", "123456");
		Phone.tap("login_login_but");
		assertTrue(Phone.waitFor(10, () -> Phone.current() instanceof WebViewActivity));
		// 保存的登录页带上用户名和token重新加载，会员页面打开，Cookie存下来
		assertTrue(url().contains("mobilelogin") && url().contains("&username=张晓明&token="));
		assertEquals(home + "trade/list", ((WebViewActivity) Phone.current()).path);
		String cookie = prefs("CookieStr").getString("CookieStr", null);
		assertTrue(cookie, cookie.contains("JSESSIONID="));
		// 上次退出失败（logout=false）时，打开网页界面就带着Cookie再发一次退出
		prefs("logout").edit().putBoolean("logout", false).commit();
		open(WebViewActivity.class, home);
		// The regex keeps only the JSESSIONID value. For "a=1; JSESSIONID=abc; b=2" it yields
		// "abc", which the shop log must show against the logged-in user.
		assertTrue(Phone.shop.log().contains("会话结束 张晓明 " + cookie.replaceAll(".*JSESSIONID=([^;]*).*", "$1")));
		// A logout the server accepts turns the pending flag back to true.
		assertTrue(prefs("logout").getBoolean("logout", false));
	}

	@Test
	public void mainTabsOpenPagesSwitchTabsAndExitOnTheSecondBack() {
		String home = SelfApplication.getWebpath();
		// Each pair is a tab view id and the URL that tapping it must load.
		String[][] tabs = { { "shouyao_layout", home }, { "main_ima2", home + "goodscategory" } };
		for (String[] tab : tabs) {
			open(MainActivity.class, null);
			Phone.tap(tab[0]);
			assertEquals(tab[1], url());
		}
		open(MainActivity.class, null);
		MainActivity m = (MainActivity) Phone.current();
		// 打开时在个人中心页
		assertEquals("个人中心", Phone.title(m));
		Phone.tap("find_layout");
		// The find tab is page 0 of the view pager. Its label turns 0xfffc6d6d while selected and
		// goes back to 0xff666666 once another tab is chosen.
		assertEquals(0, m.viewpager.getCurrentItem());
		assertEquals("发现", Phone.title(m));
		assertEquals(0xfffc6d6d, m.text3.getCurrentTextColor());
		assertTrue(m.ima3.isSelected());
		// These three entries only toast a notice and open nothing.
		for (String dev : new String[] { "fragment3_exigence_purchasing_layout", "fragment3_yaoshi_layout", "fragment3_more_layout" }) {
			Phone.tap(dev);
			assertEquals("正在开发中", Phone.toast());
		}
		Phone.tap("geren_layout");
		assertEquals("个人中心", Phone.title(m));
		assertEquals(0xff666666, m.text3.getCurrentTextColor());
		assertTrue(m.ima4.isSelected());
		Phone.tap("find_layout");
		Phone.tap("fragment3_near_shop_layout");
		assertTrue(Phone.current() instanceof NearDrugstoreActivity);
		open(MainActivity.class, null);
		Phone.tap("main_ima3");
		Phone.tap("fragment3_capture_layout");
		assertTrue(Phone.current() instanceof CaptureActivity);
		open(MainActivity.class, null);
		Phone.menu(R.id.main_setting);
		assertTrue(Phone.current() instanceof SettingActivity);
		open(MainActivity.class, null);
		m = (MainActivity) Phone.current();
		// The first back only toasts, and the activity finishes only on the second press.
		Phone.back();
		assertEquals("再按一次退出程序", Phone.toast());
		assertFalse(m.isFinishing());
		Phone.back();
		assertTrue(m.isFinishing());
	}

	@Test
	public void accountTabShowsLoginStateOpensMemberPagesAndLogsOut() {
		String home = SelfApplication.getWebpath();
		open(MainActivity.class, null);
		Button login = (Button) Phone.view("fragment4_login_button");
		assertEquals("登录/注册", login.getText().toString());
		Phone.tap("fragment4_login_button");
		assertTrue(Phone.current() instanceof LoginActivity);
		// 用QQ登录，开机后聊天服务连上
		Phone.account("QQ", "qq-1", "t", "小明");
		Phone.tap("qq_imageView1");
		String id = prefs("userinfo").getString("userid", null);
		// After the QQ login, a reboot must bring the chat service back, which the test sees when
		// the websocketconnect flag reads true.
		Phone.reboot();
		assertTrue(Phone.waitFor(10, () -> prefs("websocketconnect").getBoolean("connect", false)));
		// 会员页面凭用户名和令牌建立会话（有会话Cookie）
		String[][] pages = { { "dingdan_text", "trade/list" }, { "shop_text", "shoppcar/" },
				{ "shoucang_text", "user/favorite/list" }, { "fragment4_coupon_layout", "coupon/list" },
				{ "fragment4_jifen_layout", "integral/myrecord.html" } };
		// Each entry must open WebViewActivity on home plus the given suffix.
		for (String[] page : pages) {
			open(MainActivity.class, null);
			Phone.tap(page[0]);
			assertEquals(home + page[1], ((WebViewActivity) Phone.current()).path);
		}
		open(MainActivity.class, null);
		assertEquals("小明", ((Button) Phone.view("fragment4_login_button")).getText().toString());
		// Recording the log size here limits the later search to lines written after the logout.
		int at = Phone.chat.log().size();
		Phone.tap("fragment4_overAccount");
		assertEquals("确定要退出账号吗？", shadowOf((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getMessage());
		Phone.confirm();
		assertNull(prefs("userinfo").getString("username", null));
		assertEquals("登录/注册", ((Button) Phone.view("fragment4_login_button")).getText().toString());
		assertEquals(View.GONE, Phone.current().findViewById(R.id.fragment4_overAccount).getVisibility());
		// Logging out must also stop the chat service.
		assertNull(Phone.service(WebSocketService.class));
		// 停止的聊天服务断开连接
		assertTrue(Phone.waitFor(5, () -> Phone.chat.log().subList(at, Phone.chat.log().size()).stream()
				.anyMatch(l -> l.startsWith("连接关闭：用户=" + id + " "))));
		assertTrue(Phone.waitFor(5, () -> prefs("logout").getBoolean("logout", false)));
		assertTrue(Phone.shop.log().stream().anyMatch(l -> l.startsWith("会话结束 小明")));
	}

	/** 确认退出后没等服务器回答就离开了个人中心，回答照样记下（没有会话：退出失败） */
	@Test
	public void aLogoutAnsweredAfterLeavingTheAccountTabIsStillRecorded() {
		// A cookie naming no live session makes the server answer the logout with a failure.
		prefs("CookieStr").edit().putString("CookieStr", "JSESSIONID=NONE").commit();
		prefs("userinfo").edit().putString("username", "u1").commit();
		open(MainActivity.class, null);
		Phone.tap("fragment4_overAccount");
		// The executor is paused after the dialog opens but before confirming, so the logout task
		// waits until runAll, after the user has already left for the shop page.
		PausedExecutorService later = new PausedExecutorService();
		ShadowPausedAsyncTask.overrideExecutor(later);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		Phone.tap("shouyao_layout");
		assertTrue(Phone.current() instanceof WebViewActivity);
		later.runAll();
		Phone.settle();
		// The failed answer is still stored as logout=false even though the account tab is gone.
		assertFalse(prefs("logout").getBoolean("logout", true));
	}

	/** 只有商城同一协议、同一主机的登录页才带上用户名和token */
	@Test
	public void onlyLoginPagesOnTheShopsSchemeAndHostGetTheCredentials() {
		// Stored credentials are appended to a mobilelogin URL only when it matches the shop's
		// scheme and host.
		prefs("userinfo").edit().putString("username", "u1").putString("token", "t1").commit();
		open(WebViewActivity.class, SelfApplication.getWebpath());
		String host = "127.0.0.1:" + Phone.shop.getPort();
		// The host comparison ignores case, so the upper-case host passes. https, a foreign host
		// and a relative URL all get nothing.
		String[][] pages = { { "http://" + host.toUpperCase() + "/hwwx/user/mobilelogin?a=1", "true" },
				{ "https://" + host + "/hwwx/user/mobilelogin?a=1", "false" },
				{ "http://shop.other.example/hwwx/user/mobilelogin?a=1", "false" }, { "mobilelogin?a=1", "false" } };
		for (String[] page : pages) {
			// onPageStarted is called directly. A match must show up as a reload of the page URL
			// with "&username=u1&token=t1" appended.
			shadowOf(web()).getWebViewClient().onPageStarted(web(), page[0], null);
			assertEquals(page[0], Boolean.parseBoolean(page[1]), (page[0] + "&username=u1&token=t1").equals(url()));
		}
	}

	/** 退出接口回答里有msg（没有会话）时，两处都记为退出失败 */
	@Test
	public void logoutAnswerWithMsgIsAFailureForBothLogoutTasks() {
		// A pending logout with a sessionless cookie must send exactly one logout when the web
		// view opens, and the failure keeps the flag false.
		prefs("logout").edit().putBoolean("logout", false).commit();
		prefs("CookieStr").edit().putString("CookieStr", "JSESSIONID=NONE").commit();
		prefs("userinfo").edit().putString("username", "u1").commit();
		long sent = logouts();
		open(WebViewActivity.class, SelfApplication.getWebpath() + "goodscategory");
		assertEquals(sent + 1, logouts());
		assertFalse(prefs("logout").getBoolean("logout", true));
		// The cookie is set again before the second logout, and the later assertion checks that
		// the failed logout leaves it as it was.
		prefs("CookieStr").edit().putString("CookieStr", "JSESSIONID=NONE").commit();
		open(MainActivity.class, null);
		Phone.tap("fragment4_overAccount");
		Phone.confirm();
		assertEquals(sent + 2, logouts());
		assertFalse(prefs("logout").getBoolean("logout", true));
		assertEquals("JSESSIONID=NONE", prefs("CookieStr").getString("CookieStr", null));
	}
}
