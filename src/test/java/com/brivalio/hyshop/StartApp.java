/*
 * A single test that plays the app the way a user would, with screenshots recorded. It first marks
 * the guide as seen if the run property asks for that. It then reads the step list split on ';'
 * and makes two passes over it. Setup steps (offline, gps:, account:) run before launch, and every
 * other step runs after the 3000 ms splash, each noted first. run() turns one step into a Phone
 * call and saves a picture named after the step's operation.
 */
package com.brivalio.hyshop;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * 启动类：像手机一样启动应用（README 的启动命令 mvn -B test -Dtest=StartApp）。
 * 启动商城与聊天服务器的替代实现，连上Wi-Fi，打开启动页，等过3秒，打印到达的每个界面并存图到 target/screens。
 * -Dhyshop.run=later 表示不是第一次运行（引导页已看过）；-Dhyshop.steps="..." 是用户接着做的操作，用;分隔：
 *   tap:控件id  item:列表id:位置  scroll:列表id（滑到最后）  text:控件id:文字  sms:控件id（填入收到的验证码）  search:文字  menu:菜单项id  home  back  confirm  wait:秒
 *   link:网址或商城里的页面  pull  camera:ean13|qr:内容  camera:blank  camera:cancel  gps:纬度,经度  gps:none
 *   js:action,method,callbackId,arguments（页面脚本调用 NativeApp.exec）
 *   boot（开机）  away（别的应用在前台）  notification（点开最新通知）
 *   peer:用户id（另一部手机上的用户上线）  say:文字、picture（对方发给本机用户）
 *   account:QQ|WEIXIN:uid:token:昵称  account:SINA:uid:token[:昵称]  offline  open:界面类:键=值,...（像 am start 一样打开一个界面）
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		Phone.record = true;
		Phone.boot();
		if ("later".equals(System.getProperty("hyshop.run"))) {
			Phone.app().getSharedPreferences("isfirst", Context.MODE_PRIVATE).edit().putBoolean("isfirst", false).commit();
		}
		String steps = System.getProperty("hyshop.steps", "");
		// 开机前的设置（网络、定位、账号）先做
		for (String s : steps.split(";")) {
			if (s.startsWith("offline") || s.startsWith("gps:") || s.startsWith("account:")) {
				run(s.trim());
			}
		}
		Phone.launch();
		Phone.pass(3000);
		for (String s : steps.split(";")) {
			s = s.trim();
			if (!s.isEmpty() && !s.startsWith("offline") && !s.startsWith("gps:") && !s.startsWith("account:")) {
				Phone.note("操作: " + s);
				run(s);
			}
		}
	}

	/**
	 * Set by a "peer" step. "say" and "picture" use it, so one of those steps run before any
	 * "peer" step throws a NullPointerException.
	 */
	static Phone.Peer peer;

	/** 本机登录的用户id */
	static String me() {
		return Phone.app().getSharedPreferences("userinfo", Context.MODE_PRIVATE).getString("userid", null);
	}

	static void run(String step) throws Exception {
		// The limit of 3 keeps colons in the last part. "text:login_et_pwd:a:b" gives ["text",
		// "login_et_pwd", "a:b"].
		String[] p = step.split(":", 3);
		switch (p[0]) {
		case "open":
			// 像 am start 一样直接打开一个界面，extra 写成 键=值,键=值
			Intent intent = new Intent().setClassName(Phone.app(), "com.brivalio.hyshop." + p[1]);
			for (String extra : p.length > 2 ? p[2].split(",") : new String[0]) {
				// Every extra needs an '=', or kv[1] is out of bounds.
				String[] kv = extra.split("=", 2);
				if (kv[1].equals("true") || kv[1].equals("false")) {
					intent.putExtra(kv[0], Boolean.parseBoolean(kv[1]));
				} else {
					intent.putExtra(kv[0], kv[1]);
				}
			}
			Phone.start(intent);
			Phone.settle();
			break;
		case "tap":
			Phone.tap(p[1]);
			break;
		case "item":
			Phone.item(p[1], Integer.parseInt(p[2]));
			break;
		case "scroll":
			Phone.scroll(p[1]);
			break;
		case "text":
			Phone.type(p[1], p.length > 2 ? p[2] : "");
			break;
		case "sms":
			// 用户看短信：最新一条验证码填进输入框
			String sms = Phone.shop.log().stream().filter(l -> l.startsWith("短信验证码 ")).reduce((x, y) -> y).get();
			Phone.type(p[1], sms.split(" ")[2]);
			break;
		case "search":
			Phone.search(p.length > 1 ? p[1] : "");
			break;
		case "menu":
			// getIdentifier returns 0 for an unknown id name.
			Phone.menu(Phone.app().getResources().getIdentifier(p[1], "id", Phone.app().getPackageName()));
			break;
		case "home":
			Phone.menu(android.R.id.home);
			break;
		case "back":
			Phone.back();
			break;
		case "confirm":
			Phone.confirm();
			break;
		case "wait":
			// One round per requested second. Each round gives background work a moment through a
			// condition that never holds, then moves the clock on 1000 ms.
			for (int i = 0; i < Integer.parseInt(p[1]); i++) {
				Phone.waitFor(1, () -> false);
				Phone.pass(1000);
			}
			break;
		case "link":
			Phone.link(step.substring(5));
			break;
		case "pull":
			Phone.pull(Phone.view("refreshable_view"), 600);
			Phone.settle();
			break;
		case "camera":
			Phone.camera(p[1], p.length > 2 ? p[2] : null);
			break;
		case "gps":
			String[] ll = p[1].split(",");
			// "gps:none" passes two nulls. Otherwise the value must be "latitude,longitude".
			Phone.gps("none".equals(p[1]) ? null : Double.valueOf(ll[0]), "none".equals(p[1]) ? null : Double.valueOf(ll[1]));
			break;
		case "account":
			// Splits on every colon, so uid, token and nickname can't contain one. The nickname is
			// optional.
			String[] a = step.split(":");
			Phone.account(a[1], a[2], a[3], a.length > 4 ? a[4] : null);
			break;
		case "boot":
			Phone.reboot();
			break;
		case "peer":
			// 另一部手机上的用户上线
			peer = Phone.Peer.online(p[1]);
			break;
		case "say":
			// substring(4) keeps any colons in the message text.
			peer.say(me(), step.substring(4));
			Phone.waitFor(2, () -> false);
			break;
		case "picture":
			// 对方拍了一张图片，分片发过来
			Bitmap bm = Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888);
			java.util.Random r = new java.util.Random();
			for (int i = 0; i < 160 * 120; i++) {
				bm.setPixel(i % 160, i / 160, 0xff000000 | r.nextInt(0x1000000));
			}
			ByteArrayOutputStream png = new ByteArrayOutputStream();
			bm.compress(Bitmap.CompressFormat.PNG, 100, png);
			peer.picture(me(), png.toByteArray(), 8, -1);
			Phone.waitFor(2, () -> false);
			break;
		case "away":
			// 按了主屏幕键，别的应用在前台
			Phone.foreground(false);
			break;
		case "notification":
			Phone.openNotification();
			break;
		case "js":
			// 页面里的脚本调用 NativeApp.exec(action, method, callbackId, arguments)
			String[] js = step.substring(3).split(",", 4);
			android.webkit.WebView wv = (android.webkit.WebView) Phone.view("main_appWebview");
			((com.brivalio.hyshop.eapp.AppJsApi) org.robolectric.Shadows.shadowOf(wv).getJavascriptInterface("NativeApp"))
					.exec(js[0], js[1], js[2], js[3]);
			Phone.settle();
			Phone.note("网页收到: " + org.robolectric.Shadows.shadowOf(wv).getLastLoadedUrl());
			break;
		case "offline":
			Phone.wifi(false);
			break;
		default:
			throw new IllegalArgumentException("不认识的操作: " + step);
		}
		// Runs after every step, including ones that throw no error but change nothing.
		Phone.picture("after-" + p[0]);
	}
}
