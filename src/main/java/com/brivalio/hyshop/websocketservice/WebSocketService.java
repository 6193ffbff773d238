/*
 * Keeps a websocket connection open for the user whose "userid" is stored in the "userinfo"
 * preferences. It reacts to the connection's callbacks by saving incoming messages and then either
 * broadcasting them to the app's open screens or posting a notification. A one-shot 20-second
 * timer sends a reusable system message. Every receive, connection change and successful send
 * restarts that timer, so it only fires after 20 seconds with none of these. onCreate sets up only
 * when a userid exists, and onStartCommand completes that setup later.
 */
package com.brivalio.hyshop.websocketservice;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;

import com.brivalio.hyshop.R;
import com.brivalio.hyshop.SelfApplication;
import com.brivalio.hyshop.charActivity;
import com.brivalio.hyshop.util.PharmacistBean;
import com.brivalio.hyshop.websocket.CharTableDao;
import com.brivalio.hyshop.websocket.IMessageAndConnect;
import com.brivalio.hyshop.websocket.MessageBean;
import com.brivalio.hyshop.websocket.MessageHandle;
import com.brivalio.hyshop.websocket.MsgFormatEnum;
import com.brivalio.hyshop.websocket.MsgTypeEnum;
import com.brivalio.hyshop.websocket.ToUserTableDao;

import java.util.Timer;
import java.util.TimerTask;

@SuppressLint("NewApi")
public class WebSocketService extends Service implements IMessageAndConnect {
	private ActivityManager activityManager;
	/**
	 * Static, so it is shared by every instance of this class; onStartCommand only creates one
	 * when it is still null.
	 */
	private static MessageHandle messageHandle;
	private Notification.Builder notificationBuilder;
	private NotificationManager notificationManager;
	private String wsUri;
	private ToUserTableDao toUserTableDao;
	private CharTableDao charTableDao;
	private Timer timer;
	/**
	 * A TXT-format SYSTEM message with the user as sender, built once and re-sent by every timer
	 * run.
	 */
	private MessageBean systemMessage;

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		
		
		super.onCreate();
		
		
		activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
		createNotivity();
		//连接配置在成功获取id之后
		if (getSharedPreferences("userinfo", MODE_PRIVATE).getString("userid", null) != null) {
			
			System.out.println(getSharedPreferences("userinfo", MODE_PRIVATE).getString(
					"userid", null));
			
			// The address is the path from SelfApplication.getWspath() followed by the userid and
			// "&no"; onStartCommand builds it the same way.
			wsUri = SelfApplication.getWspath()+ getSharedPreferences("userinfo", MODE_PRIVATE).getString("userid", null)+"&no";
			messageHandle = new MessageHandle(this, wsUri);
			messageHandle.setMessageReceiveHandler(this);
			
			toUserTableDao = new ToUserTableDao(this);
			charTableDao = new CharTableDao(this);
			// Created here so that the callbacks' cancel calls find a timer, although nothing is
			// scheduled until startTimer runs.
			timer = new Timer();
			systemMessage = new MessageBean();
			systemMessage.setMessgeFormate(MsgFormatEnum.TXT.getId());
			systemMessage.setMessageType(MsgTypeEnum.SYSTEM.getId());
			systemMessage.setSendUserId(getSharedPreferences("userinfo", MODE_PRIVATE).getString("userid", null));
			
		}
	}

	private void createNotivity()
	{
		notificationBuilder = new Notification.Builder(this);
		// Tapping the notification removes it.
		notificationBuilder.setAutoCancel(true);
		notificationBuilder.setTicker("有好友发来消息");
		notificationBuilder.setSmallIcon(R.drawable.ic_launcher);
		notificationBuilder.setDefaults(Notification.DEFAULT_ALL);
	}
	private void startTimer() 
	{
		// A cancelled java.util.Timer cannot schedule again, so each restart needs a new instance.
		timer = new Timer();
		
		// 20 秒后发送一次系统消息
		timer.schedule(new TimerTask() {

			@Override
			public void run() {

				// The handle is static and may not exist yet when the task fires.
				if (messageHandle != null) 
				{
					messageHandle.sendMessage(systemMessage);
				}
			}
		}, 20000L);
	}
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		//还没有登录的用户，不连接，停止该service
		if (getSharedPreferences("userinfo", MODE_PRIVATE).getString("userid", null) == null) {
			// START_NOT_STICKY keeps the system from recreating a service that has nothing to
			// connect as.
			stopSelf();
			return START_NOT_STICKY;
		}
		if (wsUri == null) {
			wsUri = SelfApplication.getWspath()+ getSharedPreferences("userinfo", MODE_PRIVATE).getString("userid", null)+"&no";
		}
		// service在登录之前创建时还没有连接、计时器和表，现在补上
		if (charTableDao == null) {
			// A null charTableDao means onCreate ran before login and skipped setup; running it
			// again also calls super.onCreate and replaces the static handle.
			onCreate();
		}
		if (intent != null)
		{
			System.out.println(intent);
			// The optional "mb" extra carries an outgoing message that is sent right away.
			MessageBean mb = (MessageBean) intent.getSerializableExtra("mb");
			if (messageHandle == null) {
				messageHandle = new MessageHandle(this, wsUri);

				 messageHandle.setMessageReceiveHandler(this);

			}
			if (mb != null) {
				
				messageHandle.sendMessage(mb);
			}

		}
		return START_STICKY_COMPATIBILITY;
	}

	@Override
	public void onDestroy() {
		//停止心跳，不再自动重连，断开连接
		if (timer != null) {
			timer.cancel();
		}
		if (messageHandle != null) {
			messageHandle.setReconnect(false);
			messageHandle.Reconnect();
		}
		super.onDestroy();
	}

	@Override
	public void onReceiveMessage(MessageBean mb)
	{
		// Cancelling, purging and dropping the timer, then starting a new one, resets the
		// 20-second countdown.
		timer.cancel();
		timer.purge();
		timer = null;

		startTimer();
		SendToActivityOrNotification(mb);

	}

	@SuppressLint("NewApi")
	private void SendToActivityOrNotification(MessageBean mb)
	{

		timer.cancel();
		timer.purge();
		timer = null;

		startTimer();
		System.out.println(activityManager);

		// 先存储进入数据库
		charTableDao.add(mb);
		int mtype = mb.getMessageType();
		// 根据userid 直接查询该记录
		PharmacistBean pharmacist = toUserTableDao.query(mb.getSendUserId());

		if (pharmacist != null && pharmacist.getUserId() != null) {
			if (mtype == MsgTypeEnum.VOICE.getId()) {
				toUserTableDao.updata(true, mb.getSendUserId(), "语音消息",
						System.currentTimeMillis());
			}

			else if (mtype == MsgTypeEnum.PICTURE.getId()) {
				toUserTableDao.updata(true,  mb.getSendUserId(),"图片消息",
						System.currentTimeMillis());
			} else {
				toUserTableDao.updata(true,  mb.getSendUserId(),mb.getContent(), System.currentTimeMillis());
			}

		} else {
			// 插入记录
			int type = getSharedPreferences("userinfo", MODE_PRIVATE).getInt("type", 0);

			if (type == 1) {
				
				if (mtype == MsgTypeEnum.VOICE.getId()) {
					toUserTableDao.add( mb.getSendUserId(),2, "语音消息",
							System.currentTimeMillis());
				}

				else if (mtype == MsgTypeEnum.PICTURE.getId()) {
					toUserTableDao.add(mb.getSendUserId(), 2,"图片消息",
							System.currentTimeMillis());
				} else {
					toUserTableDao.add( mb.getSendUserId(), 2,mb.getContent(), System.currentTimeMillis());
				}

			

			} else if (type == 2) {
				if (mtype == MsgTypeEnum.VOICE.getId()) {
					toUserTableDao.add( mb.getSendUserId(), 1, "语音消息",
							System.currentTimeMillis());
				}

				else if (mtype == MsgTypeEnum.PICTURE.getId()) {
					toUserTableDao.add(mb.getSendUserId(), 1,"图片消息",
							System.currentTimeMillis());
				} else {
					toUserTableDao.add( mb.getSendUserId(),1, mb.getContent(), System.currentTimeMillis());
				}

			

			}

		}
		
		// Takes the first entry of a one-task list as the foreground task.
		ActivityManager.RunningTaskInfo topTask = activityManager.getRunningTasks(1).get(0);
		ComponentName topActivity = topTask.topActivity;
		String topClassName = topActivity.getClassName();
		// 新版本的系统只返回本应用自己的任务：本应用的进程不在前台时，按别的应用在前台处理（发通知）
		ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
		ActivityManager.getMyMemoryState(myProcess);
		// Blanking the class name makes neither package check match, so a process that is not in
		// the foreground always gets a notification.
		if (myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
			topClassName = "";
		}

		System.out.println(topClassName);
		// The chat screen is on top and open for this same sender, so the message goes straight to
		// it.
		if (topClassName.contains("com.brivalio.hyshop.charActivity") &&SelfApplication.charActivityUserId!=null&& SelfApplication.charActivityUserId.equals(mb.getSendUserId()))
		{
			
			Intent intent = new Intent(
					"com.brivalio.hyshop.charActivity.messageBroadcaseReceiver");
			intent.setPackage(getPackageName());
			intent.putExtra("mb", mb);
			sendBroadcast(intent);
			// 所在当前活动并发送给直接发送广播

		}
		// 判断包名相等
		else if (topClassName.contains("com.brivalio.hyshop"))
		{
	
			 Intent intent = new
			 Intent("com.example.zixunactivity.updatabroadcastreceiver"); //发送广播让host activity 选择更新哪个
			intent.setPackage(getPackageName());
			intent.putExtra("mb", mb); sendBroadcast(intent);

		} else {

			Intent intent = new Intent(this, charActivity.class);
			intent.putExtra("toUserId",mb.getSendUserId());
			// Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
			// toUserId extra to the latest sender.
			PendingIntent pi =PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			notificationBuilder.setContentIntent(pi);
			// The fixed id 1 makes each new message replace the previous notification.
			notificationManager.notify(1, notificationBuilder.build());

		}

	}

	@Override
	public void onConnectOpenOrClose(boolean isOpen) {
		
		timer.cancel();
		timer.purge();
		timer = null;

		startTimer();
		
		// The broadcast carries only the "isconnect" marker, whatever isOpen is.
		Intent intent = new Intent("com.brivalio.hyshop.charActivity.messageBroadcaseReceiver");
		intent.setPackage(getPackageName());
		intent.putExtra("isconnect","isconnect");
		sendBroadcast(intent);
		
	}

	@Override
	public void onMessagecomplete(MessageBean mb, boolean isSuccess) {
		System.out.println("消息发送结果" + isSuccess);
		System.out.println(mb.getMessageType());
		if (isSuccess) {

			timer.cancel();
			timer.purge();
			timer = null;

			startTimer();
			// Chat messages are marked state 1 when sent and state 2 when the send fails; system
			// messages never touch the table.
			if(mb.getMessageType()!=MsgTypeEnum.SYSTEM.getId())
			{
				mb.setState(1);
				charTableDao.upDateState(mb);
			}
			else
			{
				if(mb.getSystem_msg_type() ==MessageBean.SystemMsgTypeEnum.ISSLEEP.getId())
				{
				}
				else if(mb.getSystem_msg_type() ==MessageBean.SystemMsgTypeEnum.REPEAT_LOGIN.getId()) 
				{
					//重复登录了。下线，停止该service。
					this.stopSelf();
				}
				else if(mb.getSystem_msg_type() ==MessageBean.SystemMsgTypeEnum.STATUS.getId())
				{
				}
				
			}
		} 
		else
		{
			// After a failed send the handle is asked to reconnect, and the timer is left as it
			// was.
			messageHandle.Reconnect();
			
			if(mb.getMessageType()!=MsgTypeEnum.SYSTEM.getId())
			{
				mb.setState(2);
				charTableDao.upDateState(mb);
			}
			
		}

		// Only chat messages trigger the "upstate" broadcast that tells the chat screen to
		// refresh.
		if(mb.getMessageType()!=MsgTypeEnum.SYSTEM.getId())
		{
			System.out.println("发送广播更新ui");
			Intent intent = new Intent("com.brivalio.hyshop.charActivity.messageBroadcaseReceiver");
			intent.setPackage(getPackageName());
			intent.putExtra("upstate","upstate");
			sendBroadcast(intent);
		}
		

	}

}
