// 替代实现：聊天服务器（WebSocket）。代替原来 ws://.../hdws/chart/ 上与药师聊天的服务器；测试和 README 的启动命令都用它，也可单独运行（main）。
package com.brivalio.hyshop.replacement;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

/**
 * 最小可用的聊天服务器：
 * 连接地址为 base()+用户id+"&no"；文本消息（type 4）和二进制分片（msgType 1）回执给发送者，
 * 并加上 sendTime 转发给接收者，接收者不在线时暂存，等其下次上线再发；心跳（type 7, system_msg_type 2）原样回复 mid；
 * 同一用户第二次登录时，旧连接收到重复登录通知（system_msg_type 3）。
 */
public class ChatServer extends WebSocketServer {
	private static final int TYPE_RESPONSE = 6;// 响应消息
	private static final int TYPE_SYSTEM = 7;// 系统消息
	private static final int SYS_ISSLEEP = 2;// 心跳
	private static final int SYS_REPEAT_LOGIN = 3;// 重复登录

	private final Object lock = new Object();
	private final Map<String, WebSocket> online = new HashMap<>();// 用户id -> 当前连接
	private final Map<String, List<Object>> pending = new HashMap<>();// 用户id -> 暂存的消息（String 或 byte[]）
	private final List<String> log = new ArrayList<>();
	private final CountDownLatch started = new CountDownLatch(1);
	private volatile Exception startError;

	private ChatServer(int port) {
		super(new InetSocketAddress("127.0.0.1", port));
		setReuseAddr(true);
		setConnectionLostTimeout(0);// 客户端有自己的心跳，这里不做 ping 检测
	}

	/** 启动服务器，port 为 0 时使用任意空闲端口，监听成功后才返回 */
	public static ChatServer start(int port) {
		ChatServer s = new ChatServer(port);
		s.start();
		boolean ok;
		try {
			ok = s.started.await(10, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			ok = false;
		}
		if (!ok || s.startError != null) {
			throw new IllegalStateException("聊天服务器启动失败", s.startError);
		}
		s.log("聊天服务器已启动：" + s.base());
		return s;
	}

	/** getPort() 继承自 WebSocketServer，端口为 0 时返回实际监听的端口 */
	public String base() {
		return "ws://127.0.0.1:" + getPort() + "/hdws/chart/";
	}

	public List<String> log() {
		synchronized (log) {
			return new ArrayList<>(log);
		}
	}

	@Override
	public void stop() {
		try {
			super.stop(1000);
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		log("聊天服务器已停止");
	}

	private void log(String line) {
		synchronized (log) {
			log.add(line);
		}
		System.out.println("[ChatServer] " + line);
	}

	@Override
	public void onStart() {
		started.countDown();
	}

	@Override
	public void onOpen(WebSocket conn, ClientHandshake handshake) {
		// 资源路径形如 /hdws/chart/1001&no，用户id为最后一段中 "&" 之前的部分
		String res = handshake.getResourceDescriptor();
		String user = res.substring(res.lastIndexOf('/') + 1).replaceAll("&.*", "");
		log("连接打开：" + res + " 用户=" + user);
		if (!user.isEmpty()) {
			conn.setAttachment(user);
			bind(user, conn);
		}
	}

	@Override
	public void onClose(WebSocket conn, int code, String reason, boolean remote) {
		String user = conn.getAttachment();
		synchronized (lock) {
			online.remove(user, conn);// 已被新连接顶替时不动
		}
		log("连接关闭：用户=" + user + " code=" + code);
	}

	@Override
	public void onError(WebSocket conn, Exception ex) {
		if (conn == null && started.getCount() > 0) {
			startError = ex;// 绑定端口失败
			started.countDown();
		}
		log("错误：" + ex);
	}

	/** 把用户绑定到连接上：旧连接收到重复登录通知，随后发送暂存的消息 */
	private void bind(String user, WebSocket conn) {
		List<Object> queued;
		synchronized (lock) {
			WebSocket old = online.get(user);
			if (old == conn) {
				return;
			}
			if (old != null) {
				send(old, json("type", TYPE_SYSTEM, "system_msg_type", SYS_REPEAT_LOGIN));
				log("重复登录：用户=" + user + "，旧连接已下线");
				// 不主动关闭旧连接：客户端关闭后会自动重连，反而把新连接挤掉
			}
			online.put(user, conn);
			queued = pending.remove(user);
			for (Object m : queued == null ? List.of() : queued) {
				send(conn, m);
			}
		}
		log("用户上线：" + user + (queued == null ? "" : "，补发暂存消息 " + queued.size() + " 条"));
	}

	/** 发给在线用户，不在线则暂存 */
	private void deliver(String toUser, Object msg) {
		boolean now;
		synchronized (lock) {
			WebSocket to = online.get(toUser);
			now = to != null && to.isOpen();
			if (now) {
				send(to, msg);
			} else {
				pending.computeIfAbsent(toUser, k -> new ArrayList<>()).add(msg);
			}
		}
		log((now ? "已转发给 " : "对方不在线，已暂存：") + toUser);
	}

	private void send(WebSocket conn, Object msg) {
		try {
			if (msg instanceof String text) {
				conn.send(text);
			} else {
				conn.send((byte[]) msg);
			}
		} catch (RuntimeException e) {
			log("发送失败：" + e);
		}
	}

	/** 按 键,值,键,值… 拼一个 JSON 字符串，值为 null 的键省略 */
	private static String json(Object... kv) {
		try {
			JSONObject o = new JSONObject();
			for (int i = 0; i + 1 < kv.length; i += 2) {
				if (kv[i + 1] != null) {
					o.put((String) kv[i], kv[i + 1]);
				}
			}
			return o.toString();
		} catch (Exception e) {// android 的 JSONException 是受检异常
			throw new IllegalStateException(e);
		}
	}

	@Override
	public void onMessage(WebSocket conn, String message) {
		log("收到文本：" + message);
		try {
			onText(conn, message, new JSONObject(message));
		} catch (Exception e) {
			log("无法解析，已忽略：" + e.getMessage());
		}
	}

	private void onText(WebSocket conn, String message, JSONObject jo) throws Exception {
		int type = jo.optInt("type", -1);
		Object mid = jo.opt("mid");
		if (type == TYPE_SYSTEM && jo.optInt("system_msg_type", -1) == SYS_ISSLEEP) {
			// 心跳：带回同一个 mid
			String pong = json("mid", mid, "type", TYPE_SYSTEM, "system_msg_type", SYS_ISSLEEP);
			send(conn, pong);
			log("心跳回复：" + pong);
		} else if (type == TYPE_SYSTEM && !jo.has("system_msg_type")) {
			// 上线通知 {"type":7,"user":..,"status":1}；没有 user 时用连接路径中的用户id
			String user = jo.isNull("user") ? conn.<String>getAttachment() : jo.getString("user");
			if (user == null || user.isEmpty()) {
				log("上线通知缺少用户，已忽略");
			} else {
				conn.setAttachment(user);
				bind(user, conn);
			}
		} else if (type == TYPE_RESPONSE) {
			log("收到接收方回执：mid=" + mid + (jo.has("index") ? " index=" + jo.opt("index") : ""));
		} else if (type > 0 && mid != null) {
			// 文本消息：先回执发送者，再加上服务器收到的时间（sendTime）转发给接收者
			send(conn, json("mid", mid, "type", TYPE_RESPONSE));
			String toUser = jo.isNull("toUser") ? "" : jo.getString("toUser");
			if (toUser.isEmpty()) {
				log("文本消息没有接收者：mid=" + mid);
			} else {
				deliver(toUser, jo.put("sendTime", System.currentTimeMillis()).toString());
			}
		} else {
			log("未知消息，已忽略");
		}
	}

	@Override
	public void onMessage(WebSocket conn, ByteBuffer buf) {
		byte[] data = new byte[buf.remaining()];
		buf.get(data);
		// 前 4 个字节分别是 json 头长度的千、百、十、个位数字
		int len = 0;
		for (int i = 0; i < 4 && len >= 0; i++) {
			boolean digit = i < data.length && data[i] >= 0 && data[i] <= (i == 0 ? 10 : 9);
			len = digit ? len * 10 + data[i] : -1;// 千位为 10 时也按 10*1000 计入，与客户端一致
		}
		if (len <= 0 || 4 + len > data.length) {
			log("二进制长度标志无效，已忽略：" + data.length + " 字节");
			return;
		}
		try {
			JSONObject head = new JSONObject(new String(data, 4, len, StandardCharsets.UTF_8));
			int index = head.getInt("index");// 客户端把 index 写成字符串
			log("收到分片：" + head + " 数据 " + (data.length - 4 - len) + " 字节");
			send(conn, json("mid", head.opt("mid"), "type", TYPE_RESPONSE, "index", index,
					"partCount", head.optInt("partCount", 1)));
			String toUser = head.isNull("toUser") ? "" : head.getString("toUser");
			if (toUser.isEmpty()) {
				log("分片没有接收者：mid=" + head.opt("mid"));
			} else {
				deliver(toUser, withSendTime(head, data, len));
			}
		} catch (Exception e) {
			log("二进制头无法解析，已忽略：" + e.getMessage());
		}
	}

	/** 分片的 json 头加上服务器收到的时间（sendTime），重新拼成 4 位长度标志 + json 头 + 文件数据 */
	private static byte[] withSendTime(JSONObject head, byte[] data, int len) throws Exception {
		byte[] h = head.put("sendTime", System.currentTimeMillis()).toString().getBytes(StandardCharsets.UTF_8);
		byte[] part = new byte[4 + h.length + data.length - 4 - len];
		part[0] = (byte) (h.length / 1000);
		part[1] = (byte) (h.length % 1000 / 100);
		part[2] = (byte) (h.length % 100 / 10);
		part[3] = (byte) (h.length % 10);
		System.arraycopy(h, 0, part, 4, h.length);
		System.arraycopy(data, 4 + len, part, 4 + h.length, data.length - 4 - len);
		return part;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8888;
		ChatServer s = start(port);
		Runtime.getRuntime().addShutdownHook(new Thread(s::stop));
		System.out.println("聊天服务器地址：" + s.base() + "<用户id>&no");
		Thread.currentThread().join();
	}
}
