/*
 * Runs one conversation with the user named by the toUserId extra. CharTableDao holds the
 * messages. The list on screen is a copy reloaded from the table at start and whenever a broadcast
 * reports a new message or a changed send state. A typed message is stored, shown at once, and
 * then handed to WebSocketService as the "mb" extra; any later change of its state reaches the
 * screen only through a reload. While the screen is resumed, SelfApplication.charActivityUserId
 * names this conversation, and the unread count in ToUserTableDao is cleared both on open and on
 * pause.
 */
package com.brivalio.hyshop;

import android.annotation.SuppressLint;
import android.app.ActionBar;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brivalio.hyshop.websocket.CharTableDao;
import com.brivalio.hyshop.websocket.ImageBrowserActivity;
import com.brivalio.hyshop.websocket.MessageBean;
import com.brivalio.hyshop.websocket.MsgFormatEnum;
import com.brivalio.hyshop.websocket.MsgTypeEnum;
import com.brivalio.hyshop.websocket.ToUserTableDao;
import com.brivalio.hyshop.websocketservice.WebSocketService;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;

/**
 * 聊天界面：与toUserId对话，显示聊天记录，发送文本消息
 */
public class charActivity extends BaseActivity implements View.OnClickListener {
	private ActionBar actionBar;
	private View viewtitle;
	private TextView titletext;
	private ListView listview;
	private EditText edit;
	private Button sendbut;
	private String toUserId;
	private CharTableDao charTableDao;
	private List<MessageBean> list = new ArrayList<MessageBean>();
	private charAdapter adapter;
	private MessageBroadcaseReceiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.char_activity);
		toUserId = getIntent().getStringExtra("toUserId");
		setActionbar();
		listview = (ListView) findViewById(R.id.char_listView);
		edit = (EditText) findViewById(R.id.char_editText);
		sendbut = (Button) findViewById(R.id.char_send_button);
		sendbut.setOnClickListener(this);
		charTableDao = new CharTableDao(this);
		// 打开对话就把未读数清零
		new ToUserTableDao(this).cleardata(toUserId);
		// The adapter must exist before loadHistory runs, because loadHistory calls
		// notifyDataSetChanged on it.
		adapter = new charAdapter();
		listview.setAdapter(adapter);
		loadHistory();
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 图片消息打开图片浏览
				MessageBean mb = list.get(position);
				// position indexes list directly, because the adapter serves list and the list
				// view has no header rows. For a picture message, content is used as the image
				// path and passed on as imapath. Tapping a text message does nothing.
				if (mb.getMessageType() == MsgTypeEnum.PICTURE.getId()) {
					Intent intent = new Intent(charActivity.this, ImageBrowserActivity.class);
					intent.putExtra("imapath", mb.getContent());
					startActivity(intent);
				}
			}
		});
		receiver = new MessageBroadcaseReceiver();
		// Registered in onCreate and unregistered in onDestroy, so broadcasts still arrive while
		// the screen is paused or stopped. Only broadcasts with this exact action reach the
		// receiver.
		registerReceiver(receiver, new IntentFilter("com.brivalio.hyshop.charActivity.messageBroadcaseReceiver"));
		// 打开聊天就启动聊天服务，发送前连接已建立
		startService(new Intent(this, WebSocketService.class));
	}

	/**
	 * Same action bar setup as the settings screen, but the title is toUserId rather than a fixed
	 * name.
	 */
	@SuppressLint("InflateParams")
	private void setActionbar() {
		actionBar = getActionBar();
		actionBar.setDisplayHomeAsUpEnabled(false);
		actionBar.setDisplayShowHomeEnabled(true);
		actionBar.setDisplayShowTitleEnabled(false);
		actionBar.setDisplayShowCustomEnabled(true);
		actionBar.setHomeButtonEnabled(true);
		actionBar.setIcon(R.drawable.returnbutton);
		viewtitle = LayoutInflater.from(this).inflate(R.layout.actionbarview, null);
		titletext = (TextView) viewtitle.findViewById(R.id.main_title_textView);
		titletext.setText(toUserId);
		actionBar.setCustomView(viewtitle, new ActionBar.LayoutParams(Gravity.CENTER));
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		super.onMenuItemSelected(featureId, item);
		// Unlike settings, the return icon only finishes this screen, so the user returns to
		// whatever screen opened the chat.
		if (item.getItemId() == android.R.id.home) {
			finish();
		}
		return true;
	}

	/** 从数据库读取与toUserId的聊天记录 */
	private void loadHistory() {
		// Clearing the list and refilling it from the table makes the screen mirror the stored
		// rows exactly. A message already added by onClick therefore shows once, not twice. A null
		// result from the query leaves the list empty.
		list.clear();
		List<MessageBean> history = charTableDao.query(toUserId);
		if (history != null) {
			list.addAll(history);
		}
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.char_send_button) {
			String content = edit.getText().toString();
			MessageBean mb = new MessageBean();
			mb.setMid(createMid());
			mb.setMessageType(MsgTypeEnum.TXT.getId());
			mb.setMessgeFormate(MsgFormatEnum.TXT.getId());
			// The sender id comes from the userinfo preferences. It is null if no userid has been
			// stored there.
			mb.setSendUserId(getSharedPreferences("userinfo", MODE_PRIVATE).getString("userid", null));
			mb.setReceiverUserId(toUserId);
			// isMy drives right alignment, the bubble choice and whether a failed state is shown
			// in getView. No state is set here.
			mb.setMy(true);
			mb.setContent(content);
			mb.setTime(System.currentTimeMillis());
			// 先存储进入数据库，再交给服务发送
			charTableDao.add(mb);
			// The row appears straight from memory. Its state changes on screen only after a
			// broadcast triggers loadHistory.
			list.add(mb);
			adapter.notifyDataSetChanged();
			edit.setText("");
			Intent intent = new Intent(this, WebSocketService.class);
			intent.putExtra("mb", mb);
			startService(intent);
		}
	}

	/** 消息ID：M + 时间 + 6位随机数 */
	@SuppressLint("SimpleDateFormat")
	private static String createMid() {
		// The date pattern gives 17 digits: 4 for the year, 2 each for month, day, hour, minute
		// and second, and 3 for milliseconds. Every id is therefore 24 characters: M, 17 digits
		// and 6 random digits. Ids made in the same millisecond differ only in the random tail.
		StringBuffer mid = new StringBuffer("M" + new SimpleDateFormat("yyyyMMddHHmmssSSS").format(new Date()));
		Random rd = new Random();
		for (int i = 0; i < 6; i++) {
			mid.append(rd.nextInt(10));
		}
		return mid.toString();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Set on resume and cleared on pause, so it names a conversation only while this screen is
		// in front. A second chat screen that resumes overwrites it.
		SelfApplication.charActivityUserId = toUserId;
	}

	@Override
	protected void onPause() {
		super.onPause();
		SelfApplication.charActivityUserId = null;
		// 离开对话时，聊天中收到的消息也算已读
		new ToUserTableDao(this).cleardata(toUserId);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/** 接收WebSocketService发来的新消息、发送状态和连接状态 */
	class MessageBroadcaseReceiver extends BroadcastReceiver {
		/**
		 * Registered without a handler, so this runs on the main thread. That lets loadHistory
		 * change list and the adapter directly.
		 */
		@Override
		public void onReceive(Context context, Intent intent) {
			// 服务先把新消息和发送状态存进数据库再广播，重新读取聊天记录（广播晚到时也不会重复显示）
			if (intent.getSerializableExtra("mb") != null || intent.getStringExtra("upstate") != null) {
				loadHistory();
			} else if (intent.getStringExtra("isconnect") != null) {
				// A change in connection leaves list unchanged. The redraw only re-binds the rows
				// already there.
				adapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Reads list directly, so list may only change on the main thread and must be followed by
	 * notifyDataSetChanged.
	 */
	class charAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@SuppressLint("InflateParams")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are recycled, so each branch below sets both the visibility and the content of
			// the image and text views. A branch that skipped one would show values left over from
			// an earlier message.
			if (convertView == null) {
				convertView = LayoutInflater.from(charActivity.this).inflate(R.layout.char_item, null);
			}
			MessageBean mb = list.get(position);
			LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.char_item_layout);
			TextView content = (TextView) convertView.findViewById(R.id.char_item_content);
			TextView state = (TextView) convertView.findViewById(R.id.char_item_state);
			ImageView image = (ImageView) convertView.findViewById(R.id.char_item_image);
			// 自己的消息靠右，对方的消息靠左
			layout.setGravity(mb.isMy() ? Gravity.RIGHT : Gravity.LEFT);
			content.setBackgroundResource(mb.isMy() ? R.drawable.char_bubble_my : R.drawable.char_bubble_other);
			if (mb.getMessageType() == MsgTypeEnum.PICTURE.getId()) {
				content.setVisibility(View.GONE);
				image.setVisibility(View.VISIBLE);
				// The bitmap is fetched from the path in content through SelfApplication every
				// time the row is bound.
				image.setImageBitmap(((SelfApplication) getApplication()).getPhotoOriginal(mb.getContent()));
			} else {
				image.setVisibility(View.GONE);
				content.setVisibility(View.VISIBLE);
				content.setText(mb.getContent());
			}
			// 状态：1已发送，2发送失败
			if (mb.isMy() && mb.getState() == 2) {
				state.setVisibility(View.VISIBLE);
				state.setText("发送失败");
			} else {
				state.setVisibility(View.GONE);
			}
			return convertView;
		}
	}
}
