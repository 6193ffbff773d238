/*
 * Drives the chat feature end to end under Robolectric through the Phone helper. Tests log in
 * through the real login screen, start WebSocketService by rebooting or by opening a screen, and
 * talk to it through Phone.Peer connections for the other user. Outcomes are read where the app
 * leaves them: the message table through CharTableDao, the adapters of list views, whether the
 * service is running, and the server log in Phone.chat. The app works asynchronously, so each
 * check polls with Phone.waitFor and a timeout in seconds.
 */
package com.brivalio.hyshop;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.brivalio.hyshop.util.PharmacistBean;
import com.brivalio.hyshop.websocket.CharTableDao;
import com.brivalio.hyshop.websocket.ImageBrowserActivity;
import com.brivalio.hyshop.websocket.MessageBean;
import com.brivalio.hyshop.websocket.ToUserTableDao;
import com.brivalio.hyshop.websocketservice.WebSocketService;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** 药师咨询、药师的用户列表、聊天、图片消息、开机启动聊天服务 */
@RunWith(RobolectricTestRunner.class)
public class ChatTest {

	@Before
	public void setUp() {
		// Every test starts from Phone.boot, so each one sets up its own login and service.
		Phone.boot();
	}

	/** 在登录界面登录（顾客13800000001是1号，药师13800000002是2号） */
	static void login(String account) {
		// Uses MainActivity's login button instead of writing preferences, so every test depends
		// on the real login flow. Both accounts use the same password.
		Phone.start(new Intent(Phone.app(), MainActivity.class));
		Phone.settle();
		Phone.tap("fragment4_login_button");
		Phone.type("login_et_account", account);
		Phone.type("login_et_pwd", "123456");
		Phone.tap("login_login_but");
		// Login must end on MainActivity, so a failed login stops the test here.
		assertTrue(Phone.current() instanceof MainActivity);
	}

	/** 聊天服务连上了服务器 */
	static void connected() {
		// Polls for up to 10 seconds for the connect flag in the websocketconnect preferences,
		// which the tests treat as a live connection.
		assertTrue(Phone.waitFor(10, () -> Phone.app().getSharedPreferences("websocketconnect", 0).getBoolean("connect", false)));
	}

	static List<MessageBean> history(String user) {
		// Reads the stored conversation straight from the table, not from any screen. It can be
		// null, which is why some checks test for null first.
		return new CharTableDao(Phone.app()).query(user);
	}

	@Test
	public void bootStartsTheChatServiceOnlyWhenSomeoneIsLoggedIn() {
		// 没有人登录：服务停止，不连接
		Phone.reboot();
		// With nobody logged in, the reboot must leave no service running and no server log line
		// for user null.
		assertNull(Phone.service(WebSocketService.class));
		assertTrue(Phone.chat.log().stream().noneMatch(l -> l.contains("用户=null")));
		login("13800000001");
		// After a login, the same reboot must start the service and connect it.
		Phone.reboot();
		assertNotNull(Phone.service(WebSocketService.class));
		connected();
	}

	@Test
	public void consultListsPharmacistsOpensTheirChatAndShowsConversations() throws Exception {
		login("13800000001");
		Phone.reboot();
		connected();
		ZiXunActivity z = Phone.start(new Intent(Phone.app(), ZiXunActivity.class));
		Phone.settle();
		ListView pharmacists = (ListView) Phone.view("list");
		// Three pharmacists are expected, and row 0 is checked by joining its three texts with a
		// vertical bar.
		assertEquals(3, pharmacists.getAdapter().getCount());
		View row = pharmacists.getAdapter().getView(0, null, pharmacists);
		assertEquals("李静|主管药师|康宁大药房文三路店", ((TextView) row.findViewById(R.id.zixun_item_text1)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.zixun_item_text2)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.zixun_item_text3)).getText());
		ImageView head = (ImageView) row.findViewById(R.id.zixun_item_ima1);
		// The head image loads asynchronously, so the check polls until a bitmap is set.
		assertTrue(Phone.waitFor(5, () -> head.getDrawable() instanceof BitmapDrawable));
		// 对方发来消息：我的咨询页收到更新广播后列出这位药师
		Phone.Peer peer = Phone.Peer.online("2");
		peer.say("1", "您好，我是药师李静");
		ListView conversations = (ListView) z.findViewById(R.id.zixun_fragment2_listView);
		// The conversation list fills only after the update broadcast, hence the polling.
		assertTrue(Phone.waitFor(10, () -> conversations.getAdapter().getCount() == 1));
		assertEquals("2", ((PharmacistBean) conversations.getAdapter().getItem(0)).getUserId());
		// 单选按钮与页面互相跟随
		RadioGroup rg = (RadioGroup) z.findViewById(R.id.zixun_rg);
		Phone.tap("zixun_rb2");
		// Checks both directions: tapping the second button must select page 1, and moving to page
		// 2 must check the third button.
		assertEquals(1, ((android.support.v4.view.ViewPager) z.findViewById(R.id.zixun_viewpager)).getCurrentItem());
		((android.support.v4.view.ViewPager) z.findViewById(R.id.zixun_viewpager)).setCurrentItem(2);
		assertEquals(R.id.zixun_rb3, rg.getCheckedRadioButtonId());
		// The consult button on row 0 must open a chat whose toUserId is 2.
		row.findViewById(R.id.zixun_item_button).performClick();
		Phone.settle();
		assertEquals("2", Phone.current().getIntent().getStringExtra("toUserId"));
		peer.close();
	}

	@Test
	public void pharmacistsUserListShowsLastMessageAndUnreadAndStartsTheService() throws Exception {
		// Logs in as the pharmacist with no reboot, so opening YaoShi must start the service by
		// itself.
		login("13800000002");
		YaoShi y = Phone.start(new Intent(Phone.app(), YaoShi.class));
		Phone.settle();
		assertNotNull(Phone.service(WebSocketService.class));
		connected();
		Phone.Peer customer = Phone.Peer.online("1");
		customer.say("2", "您好");
		customer.say("2", "请问布洛芬怎么吃");
		customer.say("2", "一天几次");
		ListView users = (ListView) y.findViewById(R.id.useridlistView);
		// After three messages, the check waits for exactly one contact row with an unread count
		// of 2. The row's texts are then the sender id, the newest message and that count.
		assertTrue(Phone.waitFor(10, () -> users.getAdapter().getCount() == 1
				&& ((PharmacistBean) users.getAdapter().getItem(0)).getNoReadCount() == 2));
		View row = users.getAdapter().getView(0, null, users);
		assertEquals("1|一天几次|2", ((TextView) row.findViewById(R.id.jiandanuserid)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.lastmessge)).getText() + "|"
				+ ((TextView) row.findViewById(R.id.noreadcount)).getText());
		// Opening the row must lead to charActivity, with all three messages already stored.
		Phone.item("useridlistView", 0);
		assertTrue(Phone.current() instanceof charActivity);
		assertEquals(3, history("1").size());
		// 聊天时收到的消息，离开对话后也算已读
		customer.say("2", "饭后吃吗");
		assertTrue(Phone.waitFor(10, () -> history("1").size() == 4));
		// Going back pauses the chat, whose onPause clears the unread count, so the contact's item
		// must then read 0.
		Phone.back();
		assertEquals(0, ((PharmacistBean) users.getAdapter().getItem(0)).getNoReadCount());
		customer.close();
	}

	@Test
	public void twoUsersExchangeTextMessages() throws Exception {
		login("13800000001");
		// The peer is online before anything starts, and there is no reboot, so the service starts
		// only when the chat screen opens.
		Phone.Peer pharmacist = Phone.Peer.online("2");
		// 没有开机启动服务：从药师咨询打开聊天时服务启动并连上，随后连发的两条消息都送达
		Phone.start(new Intent(Phone.app(), ZiXunActivity.class));
		Phone.settle();
		ListView pharmacists = (ListView) Phone.view("list");
		pharmacists.getAdapter().getView(0, null, pharmacists).findViewById(R.id.zixun_item_button).performClick();
		Phone.settle();
		charActivity c = (charActivity) Phone.current();
		connected();
		// Two messages are sent right after connecting. Both must be stored as own messages in
		// state 1, and both texts must reach the peer.
		Phone.type("char_editText", "请问感冒药怎么吃");
		Phone.tap("char_send_button");
		Phone.type("char_editText", "饭前还是饭后");
		Phone.tap("char_send_button");
		assertTrue(Phone.waitFor(10, () -> history("2") != null && history("2").size() == 2
				&& history("2").stream().allMatch(m -> m.isMy() && m.getState() == 1)));
		assertTrue(Phone.waitFor(5, () -> pharmacist.received.toString().contains("请问感冒药怎么吃")
				&& pharmacist.received.toString().contains("饭前还是饭后")));
		pharmacist.say("1", "饭后吃，一天三次");
		ListView list = (ListView) c.findViewById(R.id.char_listView);
		// The reply must appear in the open chat as the third row. It must also become the last
		// message in the first entry of queryAll(2).
		assertTrue(Phone.waitFor(10, () -> list.getAdapter().getCount() == 3));
		// 按时间排列：我的两条、对方的回复
		View reply = list.getAdapter().getView(2, null, list);
		assertEquals("饭后吃，一天三次", ((TextView) reply.findViewById(R.id.char_item_content)).getText().toString());
		assertEquals("饭后吃，一天三次", new ToUserTableDao(c).queryAll(2).get(0).getLastMessage());
		pharmacist.close();
	}

	@Test
	public void aMessageWithoutTheServersAckTurnsFailed() throws Exception {
		CountDownLatch up = new CountDownLatch(1);
		// A server that accepts connections and never answers, so a sent message never gets an
		// acknowledgement. Binding to port 0 lets the system pick a free port.
		WebSocketServer silent = new WebSocketServer(new InetSocketAddress("127.0.0.1", 0)) {
			public void onOpen(WebSocket conn, ClientHandshake h) {
			}

			public void onClose(WebSocket conn, int code, String reason, boolean remote) {
			}

			public void onMessage(WebSocket conn, String message) {
			}

			public void onError(WebSocket conn, Exception ex) {
			}

			public void onStart() {
				up.countDown();
			}
		};
		silent.start();
		// Waits up to 5 seconds for onStart, so the port is bound before getPort is read.
		up.await(5, TimeUnit.SECONDS);
		login("13800000001");
		// Set before the reboot so the service started by the reboot connects to the silent
		// server.
		SelfApplication.setWspath("ws://127.0.0.1:" + silent.getPort() + "/hdws/chart/");
		Phone.reboot();
		connected();
		charActivity c = Phone.start(new Intent(Phone.app(), charActivity.class).putExtra("toUserId", "3"));
		Phone.type("char_editText", "在吗");
		Phone.tap("char_send_button");
		// Allows up to 25 seconds for the stored state to become 2. The row must then show the
		// failure text.
		assertTrue(Phone.waitFor(25, () -> history("3").get(0).getState() == 2));
		ListView list = (ListView) c.findViewById(R.id.char_listView);
		TextView state = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.char_item_state);
		assertEquals(View.VISIBLE, state.getVisibility());
		assertEquals("发送失败", state.getText().toString());
		silent.stop();
	}

	@Test
	public void heartbeatAfterTwentySecondsAndRepeatLoginStopsTheService() throws Exception {
		login("13800000001");
		Phone.reboot();
		connected();
		// Only log lines after this index are searched, so lines from connecting do not count.
		int before = Phone.chat.log().size();
		// Within 30 seconds a line with user 1 and system_msg_type 2 must appear, which the test
		// name ties to the twenty-second heartbeat.
		assertTrue(Phone.waitFor(30, () -> Phone.chat.log().subList(before, Phone.chat.log().size()).stream()
				.anyMatch(l -> l.contains("\"user\":\"1\"") && l.contains("\"system_msg_type\":2"))));
		int at = Phone.chat.log().size();
		// A second connection as user 1 must make the app's service stop within 10 seconds.
		Phone.Peer again = Phone.Peer.online("1");
		assertTrue(Phone.waitFor(10, () -> Phone.service(WebSocketService.class) == null));
		// 下线的服务断开连接，过了重连的5秒也不再连上把新登录挤掉
		assertTrue(Phone.waitFor(5, () -> Phone.chat.log().subList(at, Phone.chat.log().size()).stream()
				.anyMatch(l -> l.startsWith("连接关闭：用户=1 "))));
		// Waits the full 7 seconds, longer than the 5-second reconnect delay named above. Exactly
		// one repeat-login line must then be logged, showing the stopped service did not
		// reconnect.
		Phone.waitFor(7, () -> false);
		assertEquals(1, Phone.chat.log().subList(at, Phone.chat.log().size()).stream().filter(l -> l.startsWith("重复登录")).count());
		again.close();
	}

	@Test
	public void aPictureSentInPartsIsSavedShownAndOpensTheImageBrowser() throws Exception {
		login("13800000001");
		Phone.reboot();
		connected();
		charActivity c = Phone.start(new Intent(Phone.app(), charActivity.class).putExtra("toUserId", "2"));
		Phone.settle();
		// A seeded noise image, so the PNG is large and byte-for-byte the same on every run.
		Bitmap noise = Bitmap.createBitmap(120, 120, Bitmap.Config.ARGB_8888);
		Random r = new Random(7);
		for (int i = 0; i < 120 * 120; i++) {
			noise.setPixel(i % 120, i / 120, 0xff000000 | r.nextInt(0xffffff));
		}
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		noise.compress(Bitmap.CompressFormat.PNG, 100, png);
		// The PNG must be over 24576 bytes so it cannot go in one piece and has to be split.
		assertTrue(png.size() > 3 * 8 * 1024);
		Phone.Peer pharmacist = Phone.Peer.online("2");
		pharmacist.say("1", "请看图片");
		// 第2片在路上丢了，最后一片之后才重发到
		pharmacist.picture("1", png.toByteArray(), 8, 1);
		ListView list = (ListView) c.findViewById(R.id.char_listView);
		// Two rows are expected: the earlier text and the reassembled picture.
		assertTrue(Phone.waitFor(10, () -> list.getAdapter().getCount() == 2));
		MessageBean mb = (MessageBean) list.getAdapter().getItem(1);
		// 聊天记录按时间排列，图片在文字之后
		assertEquals(mb.getMid(), history("2").get(1).getMid());
		// content is a file path, and the file must hold exactly the original PNG bytes even
		// though a part arrived out of order.
		assertArrayEquals(png.toByteArray(), Files.readAllBytes(new File(mb.getContent()).toPath()));
		ImageView image = (ImageView) list.getAdapter().getView(1, null, list).findViewById(R.id.char_item_image);
		assertEquals(View.VISIBLE, image.getVisibility());
		// A bitmap width of 120 shows that the row decoded the saved file.
		assertEquals(120, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());
		assertEquals("图片消息", new ToUserTableDao(c).queryAll(2).get(0).getLastMessage());
		// Tapping row 1 must open ImageBrowserActivity with the same path as imapath.
		Phone.item("char_listView", 1);
		assertTrue(Phone.current() instanceof ImageBrowserActivity);
		assertEquals(mb.getContent(), Phone.current().getIntent().getStringExtra("imapath"));
		pharmacist.close();
	}

	/** 应用不在前台时收到消息：发通知，点开通知打开与对方的聊天 */
	@Test
	public void aMessageWhileTheAppIsAwayNotifiesAndTheNotificationOpensTheChat() throws Exception {
		login("13800000001");
		Phone.reboot();
		connected();
		// With the app marked as not in front, an incoming message must raise exactly one
		// notification.
		Phone.foreground(false);
		Phone.Peer pharmacist = Phone.Peer.online("2");
		pharmacist.say("1", "药已经送出");
		NotificationManager nm = (NotificationManager) Phone.app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(Phone.waitFor(10, () -> shadowOf(nm).getAllNotifications().size() == 1));
		// Opening the notification must start charActivity for user 2 with the message already in
		// its list.
		Phone.openNotification();
		assertTrue(Phone.current() instanceof charActivity);
		assertEquals("2", Phone.current().getIntent().getStringExtra("toUserId"));
		ListView list = (ListView) Phone.view("char_listView");
		assertEquals("药已经送出", ((MessageBean) list.getAdapter().getItem(0)).getContent());
		pharmacist.close();
	}
}
