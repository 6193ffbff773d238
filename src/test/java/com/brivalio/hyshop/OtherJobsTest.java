/*
 * Covers screens and helpers that no other test reaches. These are settings navigation, the pay
 * result countdown, the JavaScript bridge and its response encoding, web view load timeouts,
 * plugin activity results, the product dialog, the category fragment and the update service. Most
 * tests start activities through Phone and read its stack and Robolectric shadows. The bridge
 * tests watch the web view's last loaded URL, because every answer to the page is delivered as a
 * javascript: URL.
 */
package com.brivalio.hyshop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.brivalio.hyshop.dialog.Product_Dialog;
import com.brivalio.hyshop.eapp.AppInterface;
import com.brivalio.hyshop.eapp.AppJsApi;
import com.brivalio.hyshop.eapp.AppJsMessageQueue;
import com.brivalio.hyshop.eapp.AppPlugin;
import com.brivalio.hyshop.eapp.AppRequestStatus;
import com.brivalio.hyshop.eapp.AppResponseResult;
import com.brivalio.hyshop.eapp.AppWebView;
import com.brivalio.hyshop.eapp.AppWebViewClient;
import com.brivalio.hyshop.fragment.center_fragment2;
import com.brivalio.hyshop.service.UpdateService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/** 设置、支付结果、JS桥，以及别处不打开的对话框和界面 */
@RunWith(RobolectricTestRunner.class)
public class OtherJobsTest {

	@Before
	public void setUp() {
		Phone.boot();
	}

	@Test
	public void settingsOpensFromTheMainMenuAndReturnsToMain() {
		// Both ways of leaving settings are covered: the action bar home item and the back key.
		for (boolean home : new boolean[] { true, false }) {
			Phone.start(new Intent(Phone.app(), MainActivity.class));
			Phone.menu(R.id.main_setting);
			assertTrue(Phone.current() instanceof SettingActivity);
			assertEquals("设置", Phone.title(Phone.current()));
			if (home) {
				Phone.menu(android.R.id.home);
			} else {
				Phone.back();
			}
			assertTrue(Phone.current() instanceof MainActivity);
		}
	}

	/**
	 * Counts WebViewActivity screens in Phone.stack, whose entries are cast to ActivityController.
	 * The count tells how many times a pay result jumped to the shop page.
	 */
	static int webScreens() {
		int n = 0;
		for (Object c : Phone.stack) {
			n += ((org.robolectric.android.controller.ActivityController<?>) c).get() instanceof WebViewActivity ? 1 : 0;
		}
		return n;
	}

	@Test
	public void payResultShowsSevenLinesCountsDownAndJumpsOnce() {
		Intent intent = new Intent(Phone.app(), PayResult.class);
		// Extras info1 to info7 fill seven text views, and the seventh is checked.
		for (int i = 1; i <= 7; i++) {
			intent.putExtra("info" + i, "第" + i + "行");
		}
		// 第一个支付结果点按钮立刻跳转，第二个等倒计时
		PayResult first = Phone.start(intent);
		assertEquals("第7行", ((TextView) first.findViewById(R.id.pay_succeed_textView7)).getText().toString());
		// Tapping the jump button opens the shop root at once.
		Phone.tap("pay_succeed_tiaobut");
		assertEquals(1, webScreens());
		assertEquals(SelfApplication.getWebpath(), ((WebViewActivity) Phone.current()).path);
		// 用返回键离开的支付结果，倒计时完也不跳转
		Phone.start(intent);
		Phone.back();
		PayResult second = Phone.start(intent);
		TextView notice = (TextView) second.findViewById(R.id.timeNotification);
		// The countdown shows 9 within 3 s and ends within 12 s showing 0.
		assertTrue(Phone.waitFor(3, () -> notice.getText().toString().equals("9秒钟后自动跳至商户页面")));
		assertTrue(Phone.waitFor(12, () -> second.isFinishing()));
		assertEquals("0秒钟后自动跳至商户页面", notice.getText().toString());
		// A condition that is never true just lets one more second pass, so a late extra jump
		// would show. Two screens are the first tap plus the second result's countdown; none comes
		// from the result left by back.
		Phone.waitFor(1, () -> false);
		assertEquals(2, webScreens());
	}

	@Test
	public void jsBridgeAnswersThroughTheMessageQueue() throws Exception {
		Phone.start(new Intent(Phone.app(), WebViewActivity.class).putExtra("path", SelfApplication.getWebpath()));
		Phone.settle();
		AppWebView web = (AppWebView) Phone.view("main_appWebview");
		// The page-facing object is registered under "NativeApp".
		AppJsApi api = (AppJsApi) shadowOf(web).getJavascriptInterface("NativeApp");
		// 页面能调用本地接口，file URL 里的脚本不能访问任意来源
		assertFalse(web.getSettings().getAllowUniversalAccessFromFileURLs());
		String page = shadowOf(web).getLastLoadedUrl();
		// An unknown action returns "", only logs under "app", and writes nothing back to the
		// page.
		assertEquals("", api.exec("NoSuchAction", "m", "cb0", "{}"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(page, shadowOf(web).getLastLoadedUrl());
		assertTrue(ShadowLog.getLogsForTag("app").stream().anyMatch(l -> l.msg.equals("no action found")));
		// CommonPlugin exists but has no share action, so the callback carries statusCode 1
		// "action not found", deferred with setTimeout 0.
		api.exec("CommonPlugin", "share", "cb1", "{\"a\":1}");
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("javascript:setTimeout(function(){EApp.callback('cb1',1,"
				+ "'{\"statusCode\":1,\"statusDescription\":\"action not found\"}',false)},0)", shadowOf(web).getLastLoadedUrl());
	}

	@Test
	public void answerEncodingEscapesQuotesAndBackslashes() throws Exception {
		WebViewActivity a = Phone.start(new Intent(Phone.app(), WebViewActivity.class).putExtra("path", SelfApplication.getWebpath()));
		AppWebView web = (AppWebView) a.findViewById(R.id.main_appWebview);
		JSONObject value = new JSONObject().put("text", "it's a \\ \"quote\"");
		AppResponseResult result = AppResponseResult.initWithStatus(AppRequestStatus.OK, value, "好");
		// The queue is built straight on the web view, so the last loaded URL is exactly what the
		// queue wrote.
		AppJsMessageQueue queue = new AppJsMessageQueue(web, a);
		queue.addResponseResult("cb2", result);
		String js = shadowOf(web).getLastLoadedUrl();
		// Takes the single-quoted argument between ",0,'" and "',false)".
		String quoted = js.substring(js.indexOf(",0,'") + 4, js.lastIndexOf("',false)"));
		// Once escaped backslashes and escaped quotes are removed, no bare single quote remains,
		// so the JavaScript string cannot end early; e.g. it's is written as it\'s.
		assertTrue(quoted, !quoted.replace("\\\\", "").replace("\\'", "").contains("'"));
		// Unescaping quotes, then backslashes, and parsing as JSON must give the original text
		// back.
		JSONObject back = new JSONObject(quoted.replace("\\'", "'").replace("\\\\", "\\"));
		assertEquals("it's a \\ \"quote\"", back.getJSONObject("result").getString("text"));
		// 加入的js语句原样执行
		queue.addJavaScript("EApp.ready()");
		assertEquals("javascript:EApp.ready()", shadowOf(web).getLastLoadedUrl());
	}

	/** 带url参数打开时只有第一次加载用它；加载超时（缺省2秒）：加载完的页面不算超时，没加载完的报告给WebViewClient */
	@Test
	public void aUrlExtraIsOnlyTheFirstPageAndOnlyALoadThatDoesNotFinishTimesOut() {
		String category = SelfApplication.getWebpath() + "goodscategory";
		Phone.start(new Intent(Phone.app(), WebViewActivity.class).putExtra("url", category));
		Phone.settle();
		AppWebView web = (AppWebView) Phone.view("main_appWebview");
		// The url extra is loaded first. The home menu item then loads the shop root, showing the
		// extra is not reused.
		assertEquals(category, shadowOf(web).getLastLoadedUrl());
		Phone.menu(R.id.shanfcheng_menu_item1);
		assertEquals(SelfApplication.getWebpath(), shadowOf(web).getLastLoadedUrl());
		List<String> errors = new ArrayList<>();
		web.setWebViewClient(new AppWebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				errors.add(errorCode + " " + failingUrl);
			}
		});
		// Settling lets this load finish, so waiting 2.5 s, past the 2 s timeout, reports no
		// error.
		web.loadUrl(category, 0);
		Phone.settle();
		Phone.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[]", errors.toString());
		// 引擎没有运行，这一页没有加载完
		web.loadUrl(category + "?page=2", 0);
		Phone.sleep(2500);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[-6 " + category + "?page=2]", errors.toString());
	}

	/** 插件发起的startActivityForResult，结果交回这个插件 */
	@Test
	public void aPluginGetsTheResultOfTheActivityItStarted() {
		List<String> results = new ArrayList<>();
		AppPlugin plugin = new AppPlugin() {
			@Override
			public void onActivityResult(int requestCode, int resultCode, Intent intent) {
				results.add(requestCode + ":" + resultCode);
			}
		};
		// Both host activity types implement AppInterface, and each must route the result to the
		// plugin.
		for (Class<?> c : new Class<?>[] { MainActivity.class, WebViewActivity.class }) {
			AppInterface host = Phone.start(new Intent(Phone.app(), c));
			Intent pick = new Intent(Intent.ACTION_PICK);
			host.startActivityForResult(plugin, pick, 7);
			// The shadow delivers RESULT_OK, whose value is -1, for request 7, giving "7:-1" once
			// per host.
			shadowOf(host.getActivity()).receiveResult(pick, Activity.RESULT_OK, null);
		}
		assertEquals("[7:-1, 7:-1]", results.toString());
	}

	/** 别处不打开的：商品对话框、分类页、升级服务（界面见 ScreensTest） */
	@Test
	public void dialogFragmentAndServiceNothingElseOpensStillWork() {
		// A plain FragmentActivity hosts the dialog and fragment, since no app screen opens them.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Product_Dialog d = new Product_Dialog(host);
		List<String> clicks = new ArrayList<>();
		d.setTitleText("新品上架");
		d.setTitleIma(R.drawable.ic_launcher);
		// Both buttons receive which 0, and the first checks that its dialog argument is d itself.
		d.setButton1("取消", 0, (dialog, which) -> clicks.add("1:" + which + ":" + (dialog == d)));
		d.setButton2("购买", 0xff333333, (dialog, which) -> clicks.add("2:" + which));
		d.setContentIma(true);
		d.show();
		assertEquals(View.VISIBLE, d.findViewById(R.id.md_title_ima).getVisibility());
		assertEquals("新品上架", ((TextView) d.findViewById(R.id.md_title_text)).getText().toString());
		// setContentIma(true) makes the content image's animation run.
		assertTrue(((AnimationDrawable) d.findViewById(R.id.md_content_ima).getBackground()).isRunning());
		d.findViewById(R.id.md_content_but1).performClick();
		d.findViewById(R.id.md_content_but2).performClick();
		assertEquals("[1:0:true, 2:0]", clicks.toString());
		// commitNow attaches the fragment immediately, so its title and button can be checked on
		// the next lines.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new center_fragment2()).commitNow();
		assertEquals("分类", host.getActionBar().getTitle().toString());
		host.findViewById(R.id.shangpinfenlei_but).performClick();
		// getNextStartedActivity reads the intent the category button sent, with path
		// goodscategory.
		assertEquals(SelfApplication.getWebpath() + "goodscategory", shadowOf(host).getNextStartedActivity().getStringExtra("path"));
		Phone.startService(new Intent(Phone.app(), UpdateService.class));
		assertNotNull(Phone.service(UpdateService.class));
	}
}
