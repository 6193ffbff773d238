/*
 * Simulates a phone around the app under Robolectric so that tests and a launcher class can drive
 * it like a user. boot resets the shared static state: server paths, the activity stack, the
 * service map, WebView bookkeeping, the camera answer, network and accounts. Every user action
 * (tap, item, search, back, link and so on) ends in settle. settle alternates idling the main
 * looper with step, which handles one pending system event at a time: a started activity or camera
 * request, a started or stopped service, a finishing activity, and finally the web engine that
 * fetches the URLs a WebView asked for and calls its clients in page order. Because all state is
 * static, boot must run before each test; record adds printing and screenshots.
 */
package com.brivalio.hyshop;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.SearchView;
import android.widget.TextView;

import com.brivalio.hyshop.eapp.AppWebView;
import com.brivalio.hyshop.replacement.ChatServer;
import com.brivalio.hyshop.replacement.ShopServer;
import com.brivalio.hyshop.websocket.CharDb;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.controller.UMServiceFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/**
 * 手机的部分（启动类与测试共用）：服务器替代实现、网络、GPS、相机、系统的界面栈与服务，
 * 以及把WebView要加载的网址真正取回来并按引擎的顺序回调WebViewClient的“网页引擎”。
 */
public class Phone {
	/**
	 * Started once per JVM on port 0, so the system picks a free port, and then reused by every
	 * later boot.
	 */
	public static ShopServer shop;
	public static ChatServer chat;
	/** 为true时，打印并保存到达的每个界面（启动类使用） */
	public static boolean record;
	/** 相机对下一次拍照请求的回答：一张图片，或null表示取消 */
	static Bitmap cameraAnswer;
	/**
	 * Set by camera() and cleared when answerCamera uses it. While it is false, a capture request
	 * is consumed but gets no result.
	 */
	static boolean cameraReady;

	/**
	 * Holds the activity controllers with the top one at the head (push/peek); current() reads the
	 * head.
	 */
	static final Deque<ActivityController<? extends Activity>> stack = new ArrayDeque<>();
	/**
	 * Keeps one controller per service class, so a repeated start sends another command to the
	 * same created service instead of creating a new one.
	 */
	static final Map<Class<?>, ServiceController<? extends Service>> services = new HashMap<>();
	/**
	 * The last goBack invocation count seen for each WebView, so engine can tell when a new goBack
	 * call has happened.
	 */
	static final Map<WebView, Integer> backs = new HashMap<>();
	/**
	 * The URL whose load last finished in each WebView, so reloading the same page is not pushed
	 * into history again.
	 */
	static final Map<WebView, String> pages = new HashMap<>();
	/**
	 * Counts AsyncTask runnables that are queued or running on the serial executor; settle does
	 * not count a round as quiet while it is above zero.
	 */
	static final AtomicInteger busy = new AtomicInteger();
	/**
	 * Sequence number for screenshot file names; boot never resets it, so names keep counting up
	 * across tests.
	 */
	static int shots;
	/** 当前界面是否已打印过 */
	static boolean shown;
	/**
	 * How many toasts have already been printed, compared with Robolectric's shown count.
	 */
	static int toasts;

	/** 开机：服务器、网络、异步任务执行器 */
	public static void boot() {
		if (shop == null) {
			shop = ShopServer.start(0);
			chat = ChatServer.start(0);
		}
		// Paths are applied again on every boot even when the servers already exist.
		SelfApplication.setPath(shop.path());
		SelfApplication.setWebpath(shop.webpath());
		SelfApplication.setWspath(chat.base());
		stack.clear();
		// 每个测试是一个新的应用，聊天数据库也重新打开
		CharDb.chardb = null;
		// 上一次开机时还在运行的服务停掉
		for (ServiceController<? extends Service> sc : services.values()) {
			sc.destroy();
		}
		services.clear();
		backs.clear();
		pages.clear();
		cameraReady = false;
		toasts = 0;
		wifi(true);
		// 上一次开机时放入的第三方账号不留下
		for (SHARE_MEDIA p : SHARE_MEDIA.values()) {
			account(p.name(), null, null, null);
		}
		ExecutorService serial = Executors.newSingleThreadExecutor();
		// 与AsyncTask.execute一样串行执行，并记下还有几个任务没有做完
		ShadowPausedAsyncTask.overrideExecutor(r -> {
			busy.incrementAndGet();
			serial.execute(() -> {
				try {
					r.run();
				} finally {
					busy.decrementAndGet();
				}
			});
		});
		// With the stack just cleared, this reports the launcher as the top task while the process
		// still counts as foreground.
		foreground(true);
	}

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** 连接或断开Wi-Fi */
	public static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// on gives a connected Wi-Fi network; off leaves no active network, so
		// getActiveNetworkInfo returns null.
		shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED) : null);
	}

	/** 设备的GPS定位；null表示没有定位 */
	public static void gps(Double lat, Double lng) {
		// Permissions are granted on every call, so the app's location lookup is not refused even
		// when no fix is set.
		shadowOf(app()).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
				android.Manifest.permission.ACCESS_COARSE_LOCATION);
		LocationManager lm = (LocationManager) app().getSystemService(Context.LOCATION_SERVICE);
		Location l = null;
		// A null lat clears the last known location. When lat is set, lng is unboxed and must not
		// be null.
		if (lat != null) {
			l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(lat);
			l.setLongitude(lng);
			l.setTime(System.currentTimeMillis());
		}
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, l);
	}

	/** 手机上已登录的第三方应用账号 */
	public static void account(String platform, String uid, String token, String nickname) {
		// platform must name a SHARE_MEDIA constant, otherwise valueOf throws; boot passes nulls
		// for every platform to clear them.
		UMServiceFactory.putAccount(SHARE_MEDIA.valueOf(platform), uid, token, nickname);
	}

	/** 相机应用对下一次拍照的回答：kind 为 ean13、qr（画出text的条码）、blank 或 cancel */
	public static void camera(String kind, String text) {
		cameraReady = true;
		cameraAnswer = null;
		if ("blank".equals(kind)) {
			// A plain white 300x200 image with no code in it, for the "not recognized" path.
			cameraAnswer = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
			cameraAnswer.eraseColor(Color.WHITE);
		} else if (!"cancel".equals(kind)) {
			try {
				// Every kind other than blank, cancel and qr is encoded as EAN-13.
				BarcodeFormat f = "qr".equals(kind) ? BarcodeFormat.QR_CODE : BarcodeFormat.EAN_13;
				// The encoder is asked for 240x160 for QR and 300x160 for EAN-13. Each matrix cell
				// is then copied as one black or white pixel.
				BitMatrix m = new MultiFormatWriter().encode(text, f, "qr".equals(kind) ? 240 : 300, 160);
				cameraAnswer = Bitmap.createBitmap(m.getWidth(), m.getHeight(), Bitmap.Config.ARGB_8888);
				for (int y = 0; y < m.getHeight(); y++) {
					for (int x = 0; x < m.getWidth(); x++) {
						cameraAnswer.setPixel(x, y, m.get(x, y) ? Color.BLACK : Color.WHITE);
					}
				}
			} catch (Exception e) {
				// Encoder failures, such as text that is not a valid EAN-13, reach the caller as
				// IllegalArgumentException.
				throw new IllegalArgumentException(e);
			}
		}
	}

	/**
	 * 本应用的界面在前台（true），或别的应用切到了前台（false）。像新版本的系统那样，任务列表里只有本应用自己的任务，
	 * 别的应用在前台时是本应用的进程退到了后台。
	 */
	public static void foreground(boolean mine) {
		ActivityManager am = (ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.RunningTaskInfo info = new ActivityManager.RunningTaskInfo();
		// The reported top activity is the head of the stack; with an empty stack the launcher
		// component is reported instead.
		Activity top = stack.isEmpty() ? null : stack.peek().get();
		info.topActivity = top != null ? top.getComponentName() : new ComponentName("com.android.launcher", "com.android.launcher.Launcher");
		shadowOf(am).setTasks(Collections.singletonList(info));
		ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(app().getPackageName(), Process.myPid(), null);
		// Foreground or cached importance is what the app sees when it asks whether its own
		// process is in front.
		process.importance = mine ? ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
				: ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
		shadowOf(am).setProcesses(Collections.singletonList(process));
	}

	public static Activity current() {
		return stack.isEmpty() ? null : stack.peek().get();
	}

	/** 像桌面一样启动应用 */
	public static Activity launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_LAUNCHER);
		intent.setClass(app(), WelcomeActivity.class);
		start(intent);
		settle();
		return current();
	}

	/** 系统启动一个界面：前一个界面暂停、停止 */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T start(Intent intent) {
		ActivityController<? extends Activity> prev = stack.peek();
		// A previous activity that is already finishing is not paused or stopped here; step tears
		// it down once it notices the finishing flag.
		if (prev != null && !prev.get().isFinishing()) {
			prev.pause();
		}
		try {
			Class<? extends Activity> c = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
			// setup runs create, start and resume. Placing it between pause and stop of the
			// previous activity follows the system order: pause A, bring up B, stop A.
			stack.push(Robolectric.buildActivity(c, intent).setup());
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
		if (prev != null && !prev.get().isFinishing()) {
			prev.stop();
		}
		foreground(true);
		// Clearing shown lets the next settle print and screenshot the new screen.
		shown = false;
		return (T) current();
	}

	/** 运行主线程与后台任务，处理界面切换、服务、相机与网页，直到手机安静下来 */
	public static void settle() {
		// A wall-clock cap of 20 seconds, so a screen that never calms down cannot hang a test.
		long end = System.currentTimeMillis() + 20000;
		// quiet counts idle rounds in a row. Three rounds with no background work, 40 ms apart,
		// are needed, because a finished task may still post work to the main looper.
		int quiet = 0;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (step()) {
				quiet = 0;
				continue;
			}
			if (busy.get() == 0 && ++quiet >= 3) {
				break;
			}
			// Any running background task resets the quiet count, so only a stretch with no tasks
			// at all ends the loop.
			if (busy.get() > 0) {
				quiet = 0;
			}
			sleep(40);
		}
		// Toasts are reported once per settle, and the screen is printed only once per arrival.
		toasts();
		if (!shown && !stack.isEmpty()) {
			shown = true;
			show();
		}
	}

	/** 让时钟走过这么多毫秒（如启动页的3秒） */
	public static void pass(long millis) {
		// idleFor moves Robolectric's clock forward and runs the delayed messages due in that
		// time; settle then handles what they started.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
		settle();
	}

	/** 等到条件成立（最多等seconds秒），期间手机照常运行 */
	public static boolean waitFor(int seconds, BooleanSupplier cond) {
		// Multiplying by 1000L avoids int overflow. Each round runs a full settle of up to 20 s,
		// so the total wait can exceed seconds; the condition is checked once more after the
		// deadline.
		long end = System.currentTimeMillis() + seconds * 1000L;
		while (System.currentTimeMillis() < end) {
			settle();
			if (cond.getAsBoolean()) {
				return true;
			}
			sleep(100);
		}
		return cond.getAsBoolean();
	}

	static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
			// Restores the interrupt flag that Thread.sleep cleared.
			Thread.currentThread().interrupt();
		}
	}

	/** 系统的一步：返回是否有变化 */
	static boolean step() {
		// Only one event is handled per call, and the order is fixed. Returning true makes settle
		// idle the looper before the next event, so each event sees the effects of the one before.
		Application app = app();
		Intent intent = shadowOf(app).getNextStartedActivity();
		if (intent != null) {
			// Camera requests are answered here and are never started as an activity.
			if (MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction())) {
				answerCamera(intent);
			} else {
				start(intent);
			}
			return true;
		}
		Intent s = shadowOf(app).getNextStartedService();
		if (s != null) {
			startService(s);
			return true;
		}
		Intent stopped = shadowOf(app).getNextStoppedService();
		if (stopped != null) {
			stopService(stopped.getComponent().getClassName());
			return true;
		}
		for (Map.Entry<Class<?>, ServiceController<? extends Service>> e : services.entrySet()) {
			// Catches services that called stopSelf, which never show up as a stopped-service
			// intent.
			if (shadowOf(e.getValue().get()).isStoppedBySelf()) {
				stopService(e.getKey().getName());
				return true;
			}
		}
		// Iterates over a copy because the controller is removed from the stack. A finishing
		// activity that is not on top is only stopped and destroyed. The top one is paused first,
		// and the one below it is then restarted and resumed.
		for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
			if (c.get().isFinishing()) {
				boolean top = c == stack.peek();
				if (top) {
					c.pause();
				}
				c.stop().destroy();
				stack.remove(c);
				if (top && !stack.isEmpty()) {
					stack.peek().restart().resume();
					foreground(true);
					shown = false;
				}
				return true;
			}
		}
		// Only when nothing else is pending does the web engine run, and only for the top
		// activity.
		return engine(current());
	}

	static void startService(Intent intent) {
		try {
			Class<?> c = Class.forName(intent.getComponent().getClassName());
			ServiceController<? extends Service> sc = services.get(c);
			if (sc == null) {
				@SuppressWarnings("unchecked")
				Class<? extends Service> sclass = (Class<? extends Service>) c;
				sc = Robolectric.buildService(sclass, intent).create();
				services.put(c, sc);
				note("服务启动: " + c.getSimpleName());
			}
			// Every command is sent with flags 0 and start id 1.
			sc.withIntent(intent).startCommand(0, 1);
		} catch (ClassNotFoundException e) {
			throw new IllegalStateException(e);
		}
	}

	static void stopService(String name) {
		// Iterates over a copy of the keys so that entries can be removed inside the loop.
		for (Class<?> c : new ArrayList<>(services.keySet())) {
			if (c.getName().equals(name)) {
				services.remove(c).destroy();
				note("服务停止: " + c.getSimpleName());
			}
		}
	}

	public static Service service(Class<?> c) {
		ServiceController<? extends Service> sc = services.get(c);
		return sc == null ? null : sc.get();
	}

	static void answerCamera(Intent intent) {
		// The result goes to whichever activity is on top when the request is seen.
		Activity requester = current();
		if (!cameraReady) {
			note("相机已打开，没有照片");
			return;
		}
		cameraReady = false;
		ShadowActivity sa = shadowOf(requester);
		// A null answer means RESULT_CANCELED. Otherwise the bitmap travels in the "data" extra,
		// where ACTION_IMAGE_CAPTURE returns its thumbnail when no output file is given.
		if (cameraAnswer == null) {
			sa.receiveResult(intent, Activity.RESULT_CANCELED, null);
		} else {
			Intent data = new Intent();
			data.putExtra("data", cameraAnswer);
			sa.receiveResult(intent, Activity.RESULT_OK, data);
		}
	}

	/** 网页引擎：WebView要加载新网址（或后退）时，取回网页并按顺序回调 */
	static boolean engine(Activity a) {
		// Only the WebView with id main_appWebview is driven, and only in an activity that is not
		// finishing.
		AppWebView wv = a == null ? null : (AppWebView) a.findViewById(R.id.main_appWebview);
		if (wv == null || a.isFinishing()) {
			return false;
		}
		int goBacks = shadowOf(wv).getGoBackInvocations();
		// Any change in the goBack count re-fetches getOriginalUrl with history off, so going back
		// adds no new entry.
		if (goBacks != backs.getOrDefault(wv, 0)) {
			backs.put(wv, goBacks);
			fetch(wv, wv.getOriginalUrl(), false);
			return true;
		}
		String url = shadowOf(wv).getLastLoadedUrl();
		// The TAKEN marker shows that this loadUrl was already handled, so the same URL is not
		// fetched twice.
		if (url == null || shadowOf(wv).getLastAdditionalHttpHeaders() == TAKEN) {
			return false;
		}
		take(wv);
		// javascript: and about: URLs are marked taken but get no page callbacks.
		if (!url.startsWith("javascript:") && !url.startsWith("about:")) {
			fetch(wv, url, true);
		}
		return true;
	}

	/** 引擎取走了WebView最近一次的loadUrl：记号放在Robolectric记下的请求头上，应用每次loadUrl都会把它换掉 */
	static final Map<String, String> TAKEN = new HashMap<>();

	static void take(WebView wv) {
		// Writes Robolectric's private shadow field by name through reflection.
		ReflectionHelpers.setField(shadowOf(wv), "lastAdditionalHttpHeaders", TAKEN);
	}

	/** 页面里的一个链接被点开（不带协议时是商城里的页面） */
	public static void link(String url) {
		// Example: "a.html" becomes the web path followed by "a.html"; a URL that already has a
		// scheme is used unchanged.
		if (!url.contains("://")) {
			url = SelfApplication.getWebpath() + url;
		}
		AppWebView wv = (AppWebView) current().findViewById(R.id.main_appWebview);
		// When the app's client does not claim the URL, the engine loads it itself and adds it to
		// history.
		if (!shadowOf(wv).getWebViewClient().shouldOverrideUrlLoading(wv, url)) {
			fetch(wv, url, true);
		}
		settle();
	}

	static void fetch(WebView wv, String url, boolean history) {
		WebViewClient client = shadowOf(wv).getWebViewClient();
		WebChromeClient chrome = shadowOf(wv).getWebChromeClient();
		// Taken is read before onPageStarted. If the app calls loadUrl inside onPageStarted, the
		// marker is replaced and this load is dropped.
		boolean taken = shadowOf(wv).getLastAdditionalHttpHeaders() == TAKEN;
		client.onPageStarted(wv, url, null);
		if (chrome != null) {
			chrome.onProgressChanged(wv, 10);
		}
		// 页面开始时应用又加载了网址，或离开了这个界面，这次加载就停止
		if (((Activity) wv.getContext()).isFinishing() || taken && shadowOf(wv).getLastAdditionalHttpHeaders() != TAKEN) {
			return;
		}
		try {
			// 像浏览器一样把网址里的中文等字符编码后再请求
			StringBuilder encoded = new StringBuilder();
			// Only bytes that are negative as signed values and spaces are escaped. Example: a
			// space becomes "%20", and each UTF-8 byte of a Chinese character, such as 0xE4,
			// becomes "%E4". Other ASCII, including '%', is kept as it is.
			for (byte b : url.getBytes(StandardCharsets.UTF_8)) {
				encoded.append(b < 0 || b == ' ' ? String.format("%%%02X", b & 0xff) : String.valueOf((char) b));
			}
			String address = encoded.toString();
			HttpURLConnection conn = (HttpURLConnection) new URL(address).openConnection();
			// Redirects are followed by hand, so the cookies from each hop are stored. The
			// Location is resolved against the unencoded url, and onPageStarted fires again for
			// the new address.
			conn.setInstanceFollowRedirects(false);
			String cookie = CookieManager.getInstance().getCookie(address);
			if (cookie != null) {
				conn.setRequestProperty("Cookie", cookie);
			}
			int code = conn.getResponseCode();
			for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
				if ("Set-Cookie".equalsIgnoreCase(h.getKey())) {
					for (String c : h.getValue()) {
						CookieManager.getInstance().setCookie(address, c);
					}
				}
			}
			// Example: a 302 with Location "/login" from a page on the shop server recurses into
			// that server's "/login".
			if (code / 100 == 3) {
				fetch(wv, new URL(new URL(url), conn.getHeaderField("Location")).toString(), history);
				return;
			}
			// The body is not read; only the status and cookies matter. For a 4xx or 5xx status
			// getInputStream throws, which is noted below.
			conn.getInputStream().close();
		} catch (Exception e) {
			// A failed load is only noted; the page still finishes, so the app's callbacks always
			// run.
			note("网页加载失败: " + url + " " + e);
		}
		// 重新加载当前页不增加历史
		if (history && !url.equals(pages.get(wv))) {
			// Example: loading the same URL twice in a row pushes it only once.
			shadowOf(wv).pushEntryToHistory(url);
		}
		pages.put(wv, url);
		if (chrome != null) {
			chrome.onProgressChanged(wv, 100);
		}
		client.onPageFinished(wv, url);
		note("网页加载完成: " + url);
	}

	/** 在界面、对话框和弹出窗口里按id名找控件，最上面的窗口优先 */
	public static View view(String idName) {
		// The app's own ids are searched first, then the platform's android ids.
		int id = app().getResources().getIdentifier(idName, "id", app().getPackageName());
		if (id == 0) {
			id = app().getResources().getIdentifier(idName, "id", "android");
		}
		List<View> roots = roots();
		// Laying the windows out first makes isShown and sizes current before the search.
		frame(roots);
		// Windows are searched newest first, because later windows sit on top.
		for (int i = roots.size() - 1; i >= 0; i--) {
			View v = roots.get(i).findViewById(id);
			if (v != null && v.isShown()) {
				return v;
			}
		}
		throw new IllegalArgumentException("界面上没有 " + idName);
	}

	/** 像一帧画面那样按窗口现有的大小量好、排好控件 */
	static void frame(List<View> roots) {
		for (View root : roots) {
			// Windows that have never been laid out (width 0) are skipped.
			if (root.getWidth() > 0) {
				root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
						View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
				root.layout(0, 0, root.getWidth(), root.getHeight());
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	@SuppressWarnings("unchecked")
	static List<View> roots() {
		try {
			// WindowManagerGlobal.mViews lists the root view of every attached window in the order
			// they were added; a copy is returned.
			Object wmg = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
			java.lang.reflect.Field f = wmg.getClass().getDeclaredField("mViews");
			f.setAccessible(true);
			return new ArrayList<>((List<View>) f.get(wmg));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static void tap(String idName) {
		view(idName).performClick();
		settle();
	}

	/** 点列表或网格的第pos项 */
	public static void item(String idName, int pos) {
		AdapterView<?> list = (AdapterView<?>) view(idName);
		// A fresh row view is built for pos and passed as the clicked view, with the adapter's id
		// for that position.
		View row = list.getAdapter().getView(pos, null, list);
		list.performItemClick(row, pos, list.getAdapter().getItemId(pos));
		settle();
	}

	/** 把列表滑到最后 */
	public static void scroll(String idName) {
		AdapterView<?> list = (AdapterView<?>) view(idName);
		list.setSelection(list.getCount() - 1);
		settle();
	}

	public static void type(String idName, String text) {
		((TextView) view(idName)).setText(text);
	}

	public static void search(String text) {
		((SearchView) view("scanactionbar_searchview")).setQuery(text, true);
		settle();
	}

	public static void menu(int id) {
		// The menu item carries only its id, which is what the activity's handler receives.
		current().onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, new RoboMenuItem(id));
		settle();
	}

	public static void back() {
		Activity a = current();
		if (a == null) {
			note("应用已退出");
			return;
		}
		// Both a down and an up event are sent, as one full press of the back key.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		settle();
	}

	/** 确认最新的提示对话框 */
	public static void confirm() {
		Dialog d = ShadowDialog.getLatestDialog();
		((AlertDialog) d).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
	}

	/** 在控件上向下拉dy像素再松手 */
	public static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		// The finger stays at x=100 and moves from y=100 in five 20 ms steps. Example: dy=300
		// gives y=160, 220, 280, 340, 400, then the up at 400. No settle follows.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		for (int i = 1; i <= 5; i++) {
			v.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, 100, 100 + dy * i / 5, 0));
		}
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, 100 + dy, 0));
	}

	/** 最新一条提示（Toast）的文字 */
	public static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	static void toasts() {
		// When several toasts appeared during one settle, only the latest text is printed.
		if (record && ShadowToast.shownToastCount() > toasts) {
			toasts = ShadowToast.shownToastCount();
			note("提示: " + toast());
		}
	}

	static void note(String s) {
		if (record) {
			System.out.println("[手机] " + s);
		}
	}

	/** 手机开机：系统发出开机广播 */
	public static void reboot() {
		// setPackage limits the broadcast to this app's own receivers.
		app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app().getPackageName()));
		settle();
	}

	/** 点开最新的一条通知 */
	public static void openNotification() {
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		List<Notification> all = shadowOf(nm).getAllNotifications();
		// The last notification in the list is taken as the newest, and its saved intent is
		// started directly.
		Intent intent = shadowOf(all.get(all.size() - 1).contentIntent).getSavedIntent();
		foreground(true);
		start(intent);
		settle();
	}

	/** 另一部手机上的用户（对方）：连上聊天服务器，发文字、发分片的图片；收到文字消息就回执 */
	public static class Peer extends WebSocketClient {
		final String user;
		public final List<String> received = new CopyOnWriteArrayList<>();

		Peer(String user) {
			super(URI.create(chat.base() + user + "&no"));
			this.user = user;
		}

		public static Peer online(String user) throws Exception {
			Peer p = new Peer(user);
			// Waits up to 5 s for the handshake, then sends a message with type 7 and status 1 for
			// this user.
			p.connectBlocking(5, TimeUnit.SECONDS);
			p.send(new JSONObject().put("type", 7).put("user", user).put("status", 1).toString());
			return p;
		}

		@Override
		public void onOpen(ServerHandshake h) {
		}

		@Override
		public void onMessage(String m) {
			// Every text frame is recorded. A frame of type 4 is answered with a type 6 reply that
			// echoes its mid and sendUser. Malformed JSON throws on the socket's thread.
			received.add(m);
			note("对方收到: " + m);
			try {
				JSONObject jo = new JSONObject(m);
				if (jo.optInt("type") == 4) {
					send(new JSONObject().put("mid", jo.get("mid")).put("type", 6).put("msgType", 2)
							.put("sendUser", jo.get("sendUser")).toString());
				}
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
		}

		@Override
		public void onClose(int code, String reason, boolean remote) {
		}

		@Override
		public void onError(Exception e) {
		}

		public String say(String to, String text) throws Exception {
			// nanoTime makes each message id unique in practice; it is returned so the test can
			// match the receipt.
			String mid = "P" + System.nanoTime();
			send(new JSONObject().put("mid", mid).put("toUser", to).put("content", text).put("type", 4)
					.put("msgType", 2).put("sendUser", user).toString());
			return mid;
		}

		/** 像应用那样分片发送图片：4位头长度 + json头 + 数据，每片partKb千字节；late 那一片最后才发（-1 按顺序） */
		public String picture(String to, byte[] png, int partKb, int late) throws Exception {
			String mid = "P" + System.nanoTime();
			// Ceiling division. Example: 2500 bytes with partKb=1 gives count 3.
			int count = (png.length + partKb * 1024 - 1) / (partKb * 1024);
			for (int k = 0; k < count; k++) {
				// Sends the late index last and shifts the ones after it forward. Example: count
				// 4, late 1 sends indexes 0, 2, 3, 1. The part flagged last is index count-1, not
				// the final one sent.
				int i = late < 0 ? k : k < count - 1 ? (k < late ? k : k + 1) : late;
				byte[] head = new JSONObject().put("mid", mid).put("toUser", to).put("totalSize", png.length)
						.put("index", String.valueOf(i)).put("fileType", "png").put("type", 3).put("msgType", 1)
						.put("sendUser", user).put("last", i == count - 1).put("partUnitSize", partKb)
						.put("partCount", count).toString().getBytes(StandardCharsets.UTF_8);
				int from = i * partKb * 1024;
				int to2 = Math.min(png.length, from + partKb * 1024);
				byte[] part = new byte[4 + head.length + to2 - from];
				// The header length is written as four decimal digits, each stored as its numeric
				// value 0 to 9, not as an ASCII character. Example: 187 becomes "0187", which
				// gives the bytes 0, 1, 8, 7.
				String len = String.format("%04d", head.length);
				for (int d = 0; d < 4; d++) {
					part[d] = (byte) (len.charAt(d) - '0');
				}
				System.arraycopy(head, 0, part, 4, head.length);
				System.arraycopy(png, from, part, 4 + head.length, to2 - from);
				send(part);
			}
			return mid;
		}
	}

	/** 当前界面的标题（动作栏上的自定义标题） */
	public static String title(Activity a) {
		// Null when there is no action bar, no custom view, or no TextView with that id.
		View custom = a.getActionBar() == null ? null : a.getActionBar().getCustomView();
		View t = custom == null ? null : custom.findViewById(R.id.main_title_textView);
		return t instanceof TextView ? ((TextView) t).getText().toString() : null;
	}

	/** 打印到达的界面，并存一张图 */
	static void show() {
		if (!record) {
			return;
		}
		// Runs pending main-thread work so the title and URL are current.
		shadowOf(Looper.getMainLooper()).idle();
		Activity a = current();
		AppWebView wv = (AppWebView) a.findViewById(R.id.main_appWebview);
		note("界面: " + a.getClass().getSimpleName() + " | 标题: " + title(a)
				+ (wv != null ? " | 网址: " + shadowOf(wv).getLastLoadedUrl() : ""));
		picture(a.getClass().getSimpleName());
	}

	/** 把当前界面（含动作栏）存成 target/screens 下的图片 */
	public static void picture(String name) {
		View root = current() == null ? null : current().getWindow().getDecorView();
		// Nothing is saved when there is no activity or its window has not been laid out yet.
		if (root == null || root.getWidth() == 0) {
			return;
		}
		// 让翻页等动画走完，再像一帧画面那样量好、排好所有控件
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
		for (int i = 0; i < 3; i++) {
			// Drawing can request layout, so three rounds of drawing to a 1x1 bitmap, each
			// followed by a layout pass, let sizes settle before the real capture.
			root.draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
			frame(Collections.singletonList(root));
		}
		Bitmap bm = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bm));
		File dir = new File("target/screens");
		dir.mkdirs();
		// Example: shot 5 of MainActivity is saved as target/screens/05-MainActivity.png, relative
		// to the working directory.
		File f = new File(dir, String.format("%02d-%s.png", ++shots, name));
		try (FileOutputStream out = new FileOutputStream(f)) {
			bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
		note("图片: " + f.getPath());
	}
}
