// 替身：Autobahn Android（de.tavendo.autobahn）的 WebSocket 连接。本项目中转交给 org.java-websocket 的客户端。
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;
import java.util.concurrent.atomic.AtomicBoolean;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.exceptions.WebsocketNotConnectedException;
import org.java_websocket.handshake.ServerHandshake;

/**
 * 每次 connect() 新建一个底层客户端，不阻塞调用线程；回调经主线程交给 WebSocketHandler。
 * 连接已打开或正在打开时，再次 connect() 抛出 WebSocketException；正在关闭的旧客户端被新的顶替，它之后的事件不再交出。
 */
public class WebSocketConnection {
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private volatile Client client;

	public void connect(String wsUri, WebSocketHandler handler) throws WebSocketException {
		URI uri;
		try {
			uri = new URI(wsUri);
		} catch (URISyntaxException e) {
			throw new WebSocketException("invalid uri: " + wsUri);
		} catch (NullPointerException e) {
			throw new WebSocketException("invalid uri: null");
		}
		String scheme = uri.getScheme();
		if (uri.getHost() == null || !("ws".equalsIgnoreCase(scheme) || "wss".equalsIgnoreCase(scheme))) {
			throw new WebSocketException("invalid uri: " + wsUri);
		}
		Client old = client;
		if (old != null && !old.isClosing() && !old.isClosed()) {
			throw new WebSocketException("already connected or connecting: " + wsUri);
		}
		Client next = new Client(uri, handler);
		client = next;
		next.connect();
	}

	public boolean isConnected() {
		Client current = client;
		return current != null && current.isOpen();
	}

	/**
	 * 未连接时不做任何事。
	 */
	public void sendTextMessage(String payload) {
		Client current = client;
		if (current == null || payload == null || !current.isOpen()) {
			return;
		}
		try {
			current.send(payload);
		} catch (WebsocketNotConnectedException e) {
			// 发送前刚好断开，忽略
		}
	}

	/**
	 * 未连接时不做任何事。
	 */
	public void sendBinaryMessage(byte[] payload) {
		Client current = client;
		if (current == null || payload == null || !current.isOpen()) {
			return;
		}
		try {
			current.send(payload);
		} catch (WebsocketNotConnectedException e) {
			// 发送前刚好断开，忽略
		}
	}

	/**
	 * 关闭当前连接，随后回调 onClose。
	 */
	public void disconnect() {
		Client current = client;
		if (current != null) {
			current.close();
		}
	}

	private class Client extends WebSocketClient {
		private final WebSocketHandler handler;
		private final AtomicBoolean closed = new AtomicBoolean();

		Client(URI uri, WebSocketHandler handler) {
			super(uri);
			this.handler = handler;
		}

		// 在主线程上执行，只交出仍是当前客户端的事件
		private void post(final Runnable event) {
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (client == Client.this && handler != null) {
						event.run();
					}
				}
			});
		}

		@Override
		public void onOpen(ServerHandshake handshake) {
			post(new Runnable() {
				@Override
				public void run() {
					handler.onOpen();
				}
			});
		}

		@Override
		public void onMessage(final String message) {
			post(new Runnable() {
				@Override
				public void run() {
					handler.onTextMessage(message);
				}
			});
		}

		@Override
		public void onMessage(ByteBuffer bytes) {
			final byte[] payload = new byte[bytes.remaining()];
			bytes.get(payload);
			post(new Runnable() {
				@Override
				public void run() {
					handler.onBinaryMessage(payload);
				}
			});
		}

		@Override
		public void onClose(final int code, final String reason, boolean remote) {
			if (!closed.compareAndSet(false, true)) {
				return;
			}
			post(new Runnable() {
				@Override
				public void run() {
					// The code passed here is org.java-websocket's, such as 1000 for a normal
					// close or -1 when the connection never opened, while Autobahn reports its own
					// small codes, such as 1 for a normal close and 2 when it cannot connect.
					handler.onClose(code, reason);
				}
			});
		}

		@Override
		public void onError(Exception e) {
			// 出错后底层客户端会关闭连接并回调 onClose
		}
	}
}
