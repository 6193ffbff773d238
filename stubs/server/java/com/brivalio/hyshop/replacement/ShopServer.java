// 替代实现：商城服务器（HTTP）。代替App连接的商城后台：账号登录/注册/第三方登录、附近门店、商品搜索、热词、药师列表、商城网页和会员会话；数据取自 stubs/server/shop-data.json，图片取自 stubs/server/images。
package com.brivalio.hyshop.replacement;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopServer {
	/** 门店列表每页条数 */
	private static final int STORE_PAGE_SIZE = 3;
	/** 商品搜索每页条数 */
	private static final int PRODUCT_PAGE_SIZE = 10;
	/** 需要登录会话的会员页面：hwwx/ 之后的路径 → {标题, 内容} */
	private static final Map<String, String[]> MEMBER_PAGES = Map.of(
			"trade/list", new String[] { "我的订单", "暂无订单" },
			"shoppcar/", new String[] { "购物车", "购物车是空的，<a href=\"/hwwx/\">去逛逛</a>" },
			"user/favorite/list", new String[] { "我的收藏", "还没有收藏的商品" },
			"coupon/list", new String[] { "优惠券", "暂无可用优惠券" },
			"integral/myrecord.html", new String[] { "积分明细", "暂无积分记录" });

	/** 一次应答：状态码、内容类型（302 时为 null）、正文和附加头 */
	private record Reply(int code, String type, byte[] body, Map<String, String> headers) {
		Reply with(String name, String value) {
			Map<String, String> h = new LinkedHashMap<>(headers);
			h.put(name, value);
			return new Reply(code, type, body, h);
		}
	}

	/** 门店查询的一条结果：门店、距离（公里）、配送分钟、评分 */
	private record Found(JSONObject store, double km, int delivery, double rating) {
	}

	private final HttpServer server;
	private final ExecutorService pool = Executors.newCachedThreadPool();
	private final Path imageDir;
	private final JSONObject data;
	/** 用户（数据文件中的加上运行中注册的）：id、name、phone、password、type、token，第三方用户另有 platform、uid */
	private final List<JSONObject> users = new ArrayList<>();
	/** 验证码编号 → {手机号, 验证码} */
	private final Map<String, String[]> codes = new HashMap<>();
	/** 会话号 → 用户 */
	private final Map<String, JSONObject> sessions = new HashMap<>();
	private final List<String> log = new ArrayList<>();
	private final SecureRandom random = new SecureRandom();
	private int nextUserId = 1;
	private int nextCodeId = 1;

	private ShopServer(int port, Path dataFile, Path imageDir) throws IOException, JSONException {
		this.imageDir = imageDir;
		this.data = new JSONObject(new String(Files.readAllBytes(dataFile), StandardCharsets.UTF_8));
		for (JSONObject u : list(data.getJSONArray("users"))) {
			users.add(u);
			nextUserId = Math.max(nextUserId, Integer.parseInt(u.getString("id")) + 1);
		}
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.setExecutor(pool);
		server.start();
	}

	/** 在给定端口（0 为任意空闲端口）启动，数据与图片取自工作目录下的 stubs/server */
	public static ShopServer start(int port) {
		return start(port, Paths.get("stubs/server/shop-data.json"));
	}

	/** 用指定的数据文件启动，图片取自数据文件旁边的 images 目录 */
	public static ShopServer start(int port, Path dataFile) {
		try {
			return new ShopServer(port, dataFile, dataFile.toAbsolutePath().getParent().resolve("images"));
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		} catch (JSONException e) {
			throw new IllegalStateException("数据文件有误：" + dataFile, e);
		}
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public String path() {
		return "http://127.0.0.1:" + getPort() + "/";
	}

	public String webpath() {
		return path() + "hwwx/";
	}

	/** 服务器日志的副本 */
	public List<String> log() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	private void log(String line) {
		synchronized (log) {
			log.add(line);
		}
		System.out.println("[ShopServer] " + line);
	}

	// ---------------- 请求分发 ----------------

	private void handle(HttpExchange ex) throws IOException {
		try {
			String method = ex.getRequestMethod();
			String p = ex.getRequestURI().getPath();
			log(method + " " + p);
			Map<String, String> q = parse(ex.getRequestURI().getRawQuery());
			if ("POST".equals(method)) {
				q.putAll(parse(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			}
			Reply r;
			synchronized (this) {
				r = route(ex, p.substring(1), q);
			}
			send(ex, r);
		} catch (Exception e) {
			log("出错 " + e);
			send(ex, page(500, "服务器内部错误", "<p>" + esc(String.valueOf(e)) + "</p>"));
		} finally {
			ex.close();
		}
	}

	private Reply route(HttpExchange ex, String p, Map<String, String> q) throws IOException, JSONException {
		switch (p) {
		case "service/userinfo/login":
			return json(login(q));
		case "service/userinfo/sendvalidatecode":
			return json(sendCode(q));
		case "service/userinfo/regist":
			return json(register(q));
		case "service/userinfo/qqlogin":
		case "service/userinfo/wxlogin":
		case "service/userinfo/xllogin":
			return json(thirdLogin(p.substring(17, 19), q));
		case "service/store/findall":
			return findStores(q);
		case "service/website/hotwords":
			return json(jo("hotwords", data.getJSONArray("hotwords")));
		case "service/product/query":
			return json(findProducts(q, false));
		case "service/product/barcodequery":
			return json(findProducts(q, true));
		case "admin/pharmacist/list":
			return json(pharmacists());
		case "agreement":
			return page(200, "用户协议", "<p>欢迎使用" + esc(data.optString("brand", "药房")) + "商城。注册即表示您同意本协议：</p><ol>"
					+ "<li>请妥善保管账号和密码。</li><li>处方药须凭医生处方购买。</li>"
					+ "<li>我们仅在提供服务所需的范围内使用您的信息。</li></ol>");
		case "hwwx":
		case "hwwx/":
			return home();
		case "hwwx/goodscategory":
			return categories();
		case "hwwx/store/storeinfo":
			return storeInfo(q.get("id"));
		case "hwwx/user/mobilelogin":
			return mobileLogin(q);
		case "hwwx/user/logout":
			return logout(ex);
		default:
			break;
		}
		if (p.startsWith("hwwx/") && MEMBER_PAGES.containsKey(p.substring(5))) {
			return memberPage(ex, p.substring(5));
		}
		if (p.startsWith("images/")) {
			return image(p.substring(7));
		}
		return page(404, "页面不存在", "<p>没有这个地址：/" + esc(p) + "</p>");
	}

	// ---------------- 账号 ----------------

	/** 账号密码登录：name 可以是手机号或用户名 */
	private JSONObject login(Map<String, String> q) throws JSONException {
		String name = q.getOrDefault("name", "");
		String password = q.get("password");
		for (JSONObject u : users) {
			boolean match = name.equals(u.optString("phone", null)) || name.equals(u.optString("name"));
			if (match && password != null && password.equals(u.optString("password", null))) {
				log("登录 " + u.getString("name") + " id=" + u.getString("id"));
				return signedIn(u, true);
			}
		}
		return jo("flag", false, "message", "用户名或密码错误");
	}

	/** 发验证码：本替代实现代替短信网关，把验证码写进日志 */
	private JSONObject sendCode(Map<String, String> q) throws JSONException {
		String phone = q.getOrDefault("telphone", "");
		if (!phone.matches("\\d{11}")) {
			return jo("message", "手机号码有误");
		}
		String id = String.valueOf(nextCodeId++);
		String code = String.format("%06d", random.nextInt(1000000));
		codes.put(id, new String[] { phone, code });
		log("短信验证码 " + phone + " " + code + " id=" + id);
		return jo("id", id, "message", "");
	}

	/** 手机号注册：核对验证码编号、手机号和验证码，成功后新建顾客 */
	private JSONObject register(Map<String, String> q) throws JSONException {
		String phone = q.getOrDefault("telphone", "");
		String password = q.getOrDefault("password", "");
		String id = q.getOrDefault("id", "");
		String[] sent = codes.get(id);
		String message = null;
		if (!phone.matches("\\d{11}")) {
			message = "手机号码有误";
		} else if (password.isEmpty()) {
			message = "密码不能为空";
		} else if (findUser("phone", phone) != null) {
			message = "该手机号已注册";
		} else if (id.isEmpty()) {
			message = "请先获取验证码";
		} else if (sent == null || !sent[0].equals(phone) || !sent[1].equals(q.get("validatecode"))) {
			message = "验证码错误";
		}
		if (message != null) {
			return jo("flag", false, "message", message);
		}
		codes.remove(id);
		JSONObject u = newUser(phone).put("phone", phone).put("password", password);
		log("注册 " + phone + " id=" + u.getString("id"));
		return signedIn(u, false);
	}

	/** 第三方登录（qq、wx、xl）：按平台和 uid 找到或新建用户，带昵称时用昵称作用户名 */
	private JSONObject thirdLogin(String platform, Map<String, String> q) throws JSONException {
		String uid = q.getOrDefault("uid", "");
		String nickname = q.getOrDefault("nickname", "").trim();
		if (uid.isEmpty() || q.getOrDefault("token", "").isEmpty()) {
			return jo("flag", false);
		}
		JSONObject u = null;
		for (JSONObject x : users) {
			if (platform.equals(x.optString("platform")) && uid.equals(x.optString("uid"))) {
				u = x;
			}
		}
		if (u == null) {
			u = newUser(nickname.isEmpty() ? platform + "_" + uid : nickname).put("platform", platform).put("uid", uid);
		} else if (!nickname.isEmpty()) {
			u.put("name", nickname);
		}
		log(platform + "登录 " + u.getString("name") + " id=" + u.getString("id"));
		return signedIn(u, true);
	}

	/** 新建顾客（type 1） */
	private JSONObject newUser(String name) throws JSONException {
		JSONObject u = jo("id", String.valueOf(nextUserId++), "name", name, "type", 1);
		users.add(u);
		return u;
	}

	private JSONObject findUser(String key, String value) {
		for (JSONObject u : users) {
			if (value != null && value.equals(u.optString(key, null))) {
				return u;
			}
		}
		return null;
	}

	/** 给用户发新的令牌（旧令牌作废）并组成登录应答 */
	private JSONObject signedIn(JSONObject u, boolean withType) throws JSONException {
		u.put("token", randomHex(16));
		JSONObject r = jo("flag", true, "userinfo", jo("name", u.getString("name"), "id", u.getString("id"), "token", u.getString("token")));
		return withType ? r.put("type", u.getInt("type")) : r;
	}

	// ---------------- 门店 ----------------

	/** 附近门店：按距离、配送时间或评分排序，可按服务筛选，每页 3 家 */
	private Reply findStores(Map<String, String> q) throws JSONException {
		double lon = number(q.get("longitude"));
		double lat = number(q.get("latitude"));
		if (Double.isNaN(lon) || Double.isNaN(lat) || Math.abs(lat) > 90 || Math.abs(lon) > 180) {
			return json(400, jo("message", "经纬度有误"));
		}
		String service = q.getOrDefault("id", "");
		List<Found> found = new ArrayList<>();
		for (JSONObject s : list(data.getJSONArray("stores"))) {
			if (service.isEmpty() || contains(s.getJSONArray("services"), service)) {
				double km = distance(lat, lon, s.getDouble("latitude"), s.getDouble("longitude"));
				found.add(new Found(s, km, s.getInt("delivery"), s.getDouble("rating")));
			}
		}
		// 不带 orderby 按距离；1 按配送时间从短到长；2 按评分从高到低；相同时再按距离
		Comparator<Found> byDistance = Comparator.comparingDouble(Found::km);
		String orderby = q.getOrDefault("orderby", "");
		if ("1".equals(orderby)) {
			found.sort(Comparator.comparingInt(Found::delivery).thenComparing(byDistance));
		} else if ("2".equals(orderby)) {
			found.sort(Comparator.comparingDouble(Found::rating).reversed().thenComparing(byDistance));
		} else {
			found.sort(byDistance);
		}
		int from = (int) Math.min(found.size(), (long) (pageNumber(q.get("page")) - 1) * STORE_PAGE_SIZE);
		int to = Math.min(found.size(), from + STORE_PAGE_SIZE);
		JSONArray result = new JSONArray();
		for (Found f : found.subList(from, to)) {
			JSONObject s = f.store();
			boolean noSales = s.isNull("promotion");
			result.put(jo("id", String.valueOf(s.get("id")), "abbreviation", s.getString("name"), "address", s.getString("address"),
					"distance", String.format(Locale.ROOT, "%.1fkm", f.km()), "storeImg", imageUrl(s.getString("image")),
					"serveisnull", s.getJSONArray("services").length() == 0 ? "YES" : "NO", "salesisnull", noSales ? "YES" : "NO"));
		}
		return json(jo("result", result, "serveitem", data.getJSONArray("services"), "islastpage", to >= found.size()));
	}

	/** 两点间的大圆距离（公里，haversine 公式） */
	private static double distance(double lat1, double lon1, double lat2, double lon2) {
		double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
		double a = Math.pow(Math.sin(dLat / 2), 2)
				+ Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
		return 2 * 6371.0 * Math.asin(Math.min(1, Math.sqrt(a)));
	}

	private JSONObject store(String id) throws JSONException {
		for (JSONObject s : list(data.getJSONArray("stores"))) {
			if (String.valueOf(s.get("id")).equals(id)) {
				return s;
			}
		}
		return null;
	}

	// ---------------- 商品、药师 ----------------

	/** 商品查询：按条码精确查，或按名称包含查，第 pageIndex 页，每页 10 条 */
	private JSONObject findProducts(Map<String, String> q, boolean byBarcode) throws JSONException {
		String code = q.getOrDefault("barcode", "").trim();
		String name = (q.get("pname") != null ? q.get("pname") : q.getOrDefault("earchwords", "")).trim();
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject p : list(data.getJSONArray("products"))) {
			if (byBarcode ? p.optString("pbarcode").equals(code) : p.getString("title").contains(name)) {
				found.add(p);
			}
		}
		int from = (int) Math.min(found.size(), (long) (pageNumber(q.get("pageIndex")) - 1) * PRODUCT_PAGE_SIZE);
		return productList(found.subList(from, Math.min(found.size(), from + PRODUCT_PAGE_SIZE)));
	}

	/** 商品原样输出，只把图片文件名换成本服务器的地址 */
	private JSONObject productList(List<JSONObject> found) throws JSONException {
		JSONArray result = new JSONArray();
		for (JSONObject p : found) {
			JSONArray pics = new JSONArray();
			for (int i = 0; i < p.getJSONArray("picurls").length(); i++) {
				pics.put(imageUrl(p.getJSONArray("picurls").getString(i)));
			}
			result.put(new JSONObject(p.toString()).put("picurls", pics));
		}
		return jo("productList", result);
	}

	/** 药师列表：姓名取自药师的用户账号，门店名取自门店 */
	private JSONObject pharmacists() throws JSONException {
		JSONArray result = new JSONArray();
		for (JSONObject x : list(data.getJSONArray("pharmacists"))) {
			JSONObject p = new JSONObject(x.toString());
			JSONObject u = findUser("id", p.getString("user_id"));
			JSONObject s = store(String.valueOf(p.get("store_id")));
			result.put(p.put("name", u == null ? "" : u.getString("name")).put("storename", s == null ? "" : s.getString("name"))
					.put("headimg", imageUrl(p.getString("headimg"))));
		}
		return jo("pharmacistList", result);
	}

	// ---------------- 网页 ----------------

	private Reply home() throws JSONException {
		StringBuilder b = new StringBuilder("<p><img src=\"" + imageUrl("logo.png") + "\" width=\"32\" height=\"32\"> 欢迎光临" + esc(data.optString("brand", "药房"))
				+ "</p>\n<p><a href=\"/hwwx/goodscategory\">商品分类</a> | <a href=\"/hwwx/shoppcar/\">购物车</a> | <a href=\"/hwwx/trade/list\">我的订单</a></p>\n<h2>热销商品</h2>\n<ul>\n");
		for (JSONObject p : list(data.getJSONArray("products"))) {
			b.append("<li><img src=\"").append(imageUrl(p.getJSONArray("picurls").getString(0))).append("\" width=\"32\" height=\"32\"> ")
					.append(esc(p.getString("title"))).append(" ￥").append(esc(p.getString("price"))).append("</li>\n");
		}
		b.append("</ul>\n<h2>门店</h2>\n<ul>\n");
		for (JSONObject s : list(data.getJSONArray("stores"))) {
			b.append("<li><a href=\"/hwwx/store/storeinfo?id=").append(s.get("id")).append("\">").append(esc(s.getString("name"))).append("</a></li>\n");
		}
		return page(200, "商城首页", b.append("</ul>").toString());
	}

	/** 商品分类：按 otccategory 分组 */
	private Reply categories() throws JSONException {
		Map<String, List<String>> groups = new TreeMap<>();
		for (JSONObject p : list(data.getJSONArray("products"))) {
			groups.computeIfAbsent(p.optString("otccategory", "其他"), k -> new ArrayList<>()).add(p.getString("title"));
		}
		StringBuilder b = new StringBuilder();
		groups.forEach((k, v) -> b.append("<h2>").append(esc(k)).append("（").append(v.size()).append("）</h2>\n<ul><li>")
				.append(esc(String.join("\n", v)).replace("\n", "</li><li>")).append("</li></ul>\n"));
		return page(200, "商品分类", b.toString());
	}

	/** 门店详情：标题为店名，未知编号给 404 */
	private Reply storeInfo(String id) throws JSONException {
		JSONObject s = id == null ? null : store(id.trim());
		if (s == null) {
			return page(404, "门店不存在", "<p>没有编号为 " + esc(String.valueOf(id)) + " 的门店。</p>");
		}
		StringBuilder services = new StringBuilder();
		for (JSONObject v : list(data.getJSONArray("services"))) {
			if (contains(s.getJSONArray("services"), v.getString("id"))) {
				services.append(services.length() > 0 ? "、" : "").append(v.getString("name"));
			}
		}
		return page(200, s.getString("name"), "<p><img src=\"" + imageUrl(s.getString("image")) + "\" width=\"64\" height=\"64\"></p>\n"
				+ "<p>地址：" + esc(s.getString("address")) + "</p>\n<p>服务：" + (services.length() == 0 ? "暂无" : esc(services.toString()))
				+ "</p>\n<p>优惠：" + (s.isNull("promotion") ? "暂无" : esc(s.getString("promotion"))) + "</p>\n"
				+ "<p>配送时间：约" + s.getInt("delivery") + "分钟</p>\n<p>评分：" + s.getDouble("rating") + "</p>");
	}

	/** 会员页：没有会话时转去登录页，并带上本页在 hwwx/ 下的路径 */
	private Reply memberPage(HttpExchange ex, String sub) throws JSONException {
		JSONObject u = sessions.get(sessionId(ex));
		if (u == null) {
			String query = ex.getRequestURI().getRawQuery();
			String back = URLEncoder.encode(sub + (query == null ? "" : "?" + query), StandardCharsets.UTF_8).replace("%2F", "/");
			return redirect(webpath() + "user/mobilelogin?redirect=" + back);
		}
		String[] pg = MEMBER_PAGES.get(sub);
		return page(200, pg[0], "<p>会员：" + esc(u.getString("name")) + "（编号 " + esc(u.getString("id")) + "）</p>\n<p>" + pg[1] + "</p>");
	}

	/** 凭用户名和当前令牌建立会话，有 redirect 时转回该页；不对时显示未登录 */
	private Reply mobileLogin(Map<String, String> q) throws JSONException {
		String name = q.get("username");
		String token = q.get("token");
		String redirect = q.getOrDefault("redirect", "");
		JSONObject user = null;
		for (JSONObject u : users) {
			if (name != null && token != null && name.equals(u.optString("name")) && token.equals(u.optString("token", null))) {
				user = u;
			}
		}
		if (user == null) {
			if (name != null || token != null) {
				log("会员登录失败 " + name);
			}
			return page(200, "会员登录", "<p>未登录</p>");
		}
		String sid = randomHex(12).toUpperCase(Locale.ROOT);
		sessions.put(sid, user);
		log("会话开始 " + user.getString("name") + " " + sid);
		String cookie = "JSESSIONID=" + sid + "; Path=/";
		// 只在本站 hwwx/ 下跳转
		String target = redirect.replaceFirst("^/+", "").replaceFirst("^hwwx/", "");
		if (!target.isEmpty() && !target.contains(":") && !target.startsWith("\\")) {
			return redirect(webpath() + target).with("Set-Cookie", cookie);
		}
		return page(200, "登录成功", "<p>" + esc(user.getString("name")) + "，您已登录。</p>\n<p><a href=\"/hwwx/\">返回商城首页</a></p>")
				.with("Set-Cookie", cookie);
	}

	/** 结束会话：成功时回 {"flag":true}（没有 msg，App 以此判断已登出），没有会话时回 msg */
	private Reply logout(HttpExchange ex) throws JSONException {
		String sid = sessionId(ex);
		JSONObject u = sid == null ? null : sessions.remove(sid);
		if (u == null) {
			return json(jo("msg", "未登录"));
		}
		log("会话结束 " + u.getString("name") + " " + sid);
		return json(jo("flag", true)).with("Set-Cookie", "JSESSIONID=; Path=/; Max-Age=0");
	}

	/** 从 Cookie 头（可能还带别的 cookie）取出仍有效的会话号 */
	private String sessionId(HttpExchange ex) {
		for (String h : ex.getRequestHeaders().getOrDefault("Cookie", List.of())) {
			for (String c : h.split(";")) {
				String[] kv = c.trim().split("=", 2);
				if (kv.length == 2 && kv[0].trim().equals("JSESSIONID") && sessions.containsKey(kv[1].trim())) {
					return kv[1].trim();
				}
			}
		}
		return null;
	}

	private Reply image(String name) throws IOException {
		Path f = imageDir.resolve(name);
		if (!name.matches("[A-Za-z0-9_-]+\\.png") || !Files.isRegularFile(f)) {
			return page(404, "图片不存在", "<p>没有这张图片：" + esc(name) + "</p>");
		}
		return new Reply(200, "image/png", Files.readAllBytes(f), Map.of());
	}

	// ---------------- 工具 ----------------

	private String imageUrl(String file) {
		return path() + "images/" + file;
	}

	private String randomHex(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		return String.format("%0" + (bytes * 2) + "x", new BigInteger(1, b));
	}

	/** 由键值对组成 JSON 对象 */
	private static JSONObject jo(Object... kv) throws JSONException {
		JSONObject o = new JSONObject();
		for (int i = 0; i < kv.length; i += 2) {
			o.put((String) kv[i], kv[i + 1]);
		}
		return o;
	}

	private static List<JSONObject> list(JSONArray a) throws JSONException {
		List<JSONObject> l = new ArrayList<>();
		for (int i = 0; i < a.length(); i++) {
			l.add(a.getJSONObject(i));
		}
		return l;
	}

	private static boolean contains(JSONArray a, String value) throws JSONException {
		for (int i = 0; i < a.length(); i++) {
			if (String.valueOf(a.get(i)).equals(value)) {
				return true;
			}
		}
		return false;
	}

	private static double number(String s) {
		try {
			return s == null ? Double.NaN : Double.parseDouble(s.trim());
		} catch (NumberFormatException e) {
			return Double.NaN;
		}
	}

	/** 页码：缺省或无效时为 1 */
	private static int pageNumber(String s) {
		double n = number(s);
		return Double.isNaN(n) || n < 1 ? 1 : (int) Math.min(n, 1000000);
	}

	/** 解析 a=1&b=2，键和值按 UTF-8 解码 */
	private static Map<String, String> parse(String s) {
		Map<String, String> m = new LinkedHashMap<>();
		for (String pair : s == null || s.isEmpty() ? new String[0] : s.split("&")) {
			String[] kv = pair.split("=", 2);
			if (!kv[0].isEmpty()) {
				m.put(decode(kv[0]), decode(kv.length > 1 ? kv[1] : ""));
			}
		}
		return m;
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private static String esc(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static Reply json(JSONObject o) {
		return json(200, o);
	}

	private static Reply json(int code, JSONObject o) {
		return new Reply(code, "application/json;charset=UTF-8", o.toString().getBytes(StandardCharsets.UTF_8), Map.of());
	}

	private static Reply page(int code, String title, String body) {
		String html = "<!DOCTYPE html>\n<html><head><meta charset=\"UTF-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head>\n<body>\n<h1>" + esc(title) + "</h1>\n" + body + "\n</body></html>\n";
		return new Reply(code, "text/html;charset=UTF-8", html.getBytes(StandardCharsets.UTF_8), Map.of());
	}

	private static Reply redirect(String location) {
		return new Reply(302, null, new byte[0], Map.of("Location", location));
	}

	private static void send(HttpExchange ex, Reply r) throws IOException {
		if (r.type() != null) {
			ex.getResponseHeaders().set("Content-Type", r.type());
		}
		r.headers().forEach((k, v) -> ex.getResponseHeaders().add(k, v));
		ex.sendResponseHeaders(r.code(), r.body().length == 0 ? -1 : r.body().length);
		if (r.body().length > 0) {
			ex.getResponseBody().write(r.body());
		}
	}

	/** 单独运行：java ShopServer [端口，默认 8080] [数据文件] */
	public static void main(String[] args) {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		ShopServer s = args.length > 1 ? start(port, Paths.get(args[1])) : start(port);
		System.out.println("商城服务器已启动：" + s.path() + "  网页：" + s.webpath());
	}
}
