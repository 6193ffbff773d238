/*
 * Keeps one WebSocket connection to the server, reconnecting five seconds after every close while
 * reconnection is enabled, and carries two kinds of chat message over it: JSON text messages and
 * files split into parts. Each send runs on its own thread and waits for the server's RESPONSE
 * acknowledgements. The receiving callback records those acknowledgements in receivedMess, keyed
 * by mid, and the sender polls that map, resends missing file parts and reports the outcome
 * through the IMessageAndConnect handler. Incoming file parts are written at their offsets into a
 * file under external storage and tracked in receivedParts. Each part is acknowledged, and the
 * file is handed on only once every part has arrived.
 */
package com.brivalio.hyshop.websocket;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.widget.Toast;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketHandler;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MessageHandle {
	private Context context;
	/**
	 * A single connection object is reused across reconnects, and connect() calls connect on this
	 * same instance each time.
	 */
	private WebSocketConnection wsConnection = new WebSocketConnection();
	//分片回复的下标：收消息的线程写入，发消息的线程读取
	ConcurrentHashMap<String,List<Integer>> receivedMess=new ConcurrentHashMap<String, List<Integer>>();
	//收到的文件已写入的分片下标
	ConcurrentHashMap<String,List<Integer>> receivedParts=new ConcurrentHashMap<String, List<Integer>>();
    /**
     * Used both as the sending part size and as partUnitSize in each header, so the receiver's
     * write offsets depend on it. Resends recompute offsets from the current value, so it must not
     * change while a transfer is in flight.
     */
    int partKb=70;//分片大小
	private String wsUri;
	/**
	 * When false, connect() does nothing, which also ends the retry loop scheduled from onClose.
	 */
	private boolean isReconnect=true;//是否自动重连
	/**
	 * onOpen, onClose and the completion paths call this without a null check, so it is expected
	 * to be set before the connection opens or any message is sent.
	 */
	private IMessageAndConnect messageReceiveHandler;
	public MessageHandle(Context context, String wsUri) {
		this.context=context;
		this.wsUri = wsUri;
		// The connection starts on a background thread, so the constructor returns before it is
		// open and callbacks can arrive at any time after it.
		connect();
    }
	public boolean isReconnect() {
		return isReconnect;
	}
	public void setReconnect(boolean isReconnect) {
		this.isReconnect = isReconnect;
	}

	public IMessageAndConnect getMessageReceiveHandler() {
		return messageReceiveHandler;
	}

	public void setMessageReceiveHandler(IMessageAndConnect messageReceiveHandler) {
		this.messageReceiveHandler = messageReceiveHandler;
	}
	/***
	 * 获取分片大小单位为KB
	 * @return
	 */
	public int getPartKb() {
		return partKb;
	}
	/***
	 * 设置分片大小单位为KB
	 */
	public void setPartKb(int partKb) {
		this.partKb = partKb;
	}
	/***
	 * 连接到websocket服务器
	 */
	private  void connect() {
		if(isReconnect){
		new Thread(new Runnable() {
			@Override
			public void run() {
				 try {
					 wsConnection.connect(wsUri, new WebSocketHandler() {
						 //收到byte信息回调方法
						 @Override
						 public void onBinaryMessage(byte[] payload) {
							 System.out.println(payload);
							 System.out.println("收到一条二进制消息");
							 // binaryJson writes the part to disk and returns a bean only once the
							 // whole file is present; the isOver check keeps partial files away
							 // from the handler.
							 MessageBean mb =binaryJson(payload);
							 if(mb!=null)
								 if( wsConnection !=null)
									 if(mb.isOver)
										 if(messageReceiveHandler!=null)
											 messageReceiveHandler.onReceiveMessage(mb);
						 }
						 //当链接关闭后回调此法
						 @Override
						 public void onClose(int code, String reason) {
							  System.out.println(reason);
							  // The connection state is mirrored into the websocketconnect
							  // preferences under connect: false here, true in onOpen.
							  SharedPreferences websocketcontent = context.getSharedPreferences("websocketconnect", context.MODE_PRIVATE);
		        	   		  websocketcontent.edit().putBoolean("connect",false).commit();
		        	   		  messageReceiveHandler.onConnectOpenOrClose(false);
		        	   		  // The wait runs on a separate thread so the close callback returns
		        	   		  // at once; connect() checks isReconnect again, so each close
		        	   		  // schedules exactly one new attempt.
		        	   		  new Thread(new Runnable() {
								  
								  @Override
								  public void run() {
									  try {
										  System.out.println("重新啟動");
										  Thread.sleep(5000);
										  
										  connect();
									  } catch (InterruptedException e) {
										  e.printStackTrace();
									  }
								  }
							  }).start();
						 }
						 //连接打开后回调此法
						 @Override
						 public void onOpen() {
							 Toast("onOpen()");
							 SharedPreferences websocketcontent = context.getSharedPreferences("websocketconnect", context.MODE_PRIVATE);
		        	   		 websocketcontent.edit().putBoolean("connect",true).commit();
		        	   		 messageReceiveHandler.onConnectOpenOrClose(true);
		        	   		 JSONObject openNotify;
								// Announces this client right after opening, using the userid from
								// the userinfo preferences, or null if none was saved.
								try {
									openNotify=new JSONObject();
									openNotify.put("type", MsgTypeEnum.SYSTEM.getId());
									openNotify.put("user", context.getSharedPreferences("userinfo", context.MODE_PRIVATE).getString("userid", null));
									openNotify.put("status", SendStatusEnum.NORMAL.getId());
									wsConnection.sendTextMessage(openNotify.toString());
								} catch (JSONException e) {
									e.printStackTrace();
								}
						 }
						 //收到RawText信息回调，不做处理
						 @Override
						 public void onRawTextMessage(byte[] payload) {
						 }
						 //收到文本数据回调此法
						 @Override
						 public void onTextMessage(String payload) {
							 JSONObject jo;
							 System.out.println("收到一条文本消息"+payload);
							try {
									jo = new JSONObject(payload);
									// A TXT message is parsed into a bean and acknowledged with a
									// RESPONSE carrying its mid and sender, and only then passed
									// to the handler.
									if(!jo.isNull("type") && jo.getInt("type")==MsgTypeEnum.TXT.getId()){
										MessageBean mb=new MessageBean();
										mb.isMy=false;// 接受的都是他人发送的
										try {
											if(!jo.isNull("mid")){
												String mid=jo.getString("mid");
												mb.setMid(mid);
											}
											if(!jo.isNull("toUser")){
												String touser=jo.getString("toUser");
												mb.setReceiverUserId(touser);
											}
											if(!jo.isNull("content")){
												String content=jo.getString("content");
												mb.setContent(content);
											}
											if(!jo.isNull("type")){
												int type=jo.getInt("type");
												mb.setMessageType(type);
											}
											if(!jo.isNull("sendUser")){
												String sendUser=jo.getString("sendUser");
												mb.setSendUserId(sendUser);
											}
											if(!jo.isNull("sendTime")){
												// Only the presence of sendTime is used; the bean
												// gets the local receive time, not the sender's
												// value.
												mb.setTime(System.currentTimeMillis());
											}
												//返回接收消息
												JSONObject jot = new JSONObject();
												jot.put("mid", mb.mid);
												jot.put("type",MsgTypeEnum.RESPONSE.getId());
												jot.put("msgType", MsgFormatEnum.TXT.getId());
												jot.put("sendUser", mb.getSendUserId());
												//如果连接断开重连连接
												if(!wsConnection.isConnected())
												connect();
												wsConnection.sendTextMessage(jot.toString());
										} catch (JSONException e) {
											e.printStackTrace();
										}
										//告诉当前活动收到消息
										if(messageReceiveHandler!=null)
										messageReceiveHandler.onReceiveMessage(mb);
										//消息处理完成
										messageReceiveHandler.onMessagecomplete(mb, true);
									}else if(!jo.isNull("type") && jo.getInt("type")==MsgTypeEnum.RESPONSE.getId()){
										//收到一条服务器接收到消息的回复 
										System.out.println("收到发送成功的返回"+payload);
										// Without index the ack is for a text message; an empty
										// list under its mid is enough, because sendMessage only
										// tests whether the key exists.
										if(jo.isNull("index")){
											System.out.println(jo.getString("mid"));
											System.out.println(receivedMess);
										    receivedMess.put(jo.getString("mid"),new CopyOnWriteArrayList<Integer>());
										    MessageBean mb=new MessageBean();
										    mb.setMid(jo.getString("mid"));
											messageReceiveHandler.onMessagecomplete(mb, true);
										}else if(!jo.isNull("index")){
											// With index the ack is for one file part, and the
											// list collects distinct indexes until their count
											// reaches partCount. Example: partCount 3 with acks
											// for parts 0, 1, 1, 2 gives sizes 1, 2, 2, 3, so
											// success is reported on the fourth ack.
											boolean iscontain=false;
											String mid=jo.getString("mid");
											int index=jo.getInt("index");
											int partCount=jo.getInt("partCount");
											//确保每片都收到
											if(receivedMess.containsKey(jo.getString("mid")))
											{
												for(int i=0;i<receivedMess.get(mid).size();i++){
													if(receivedMess.get(mid).get(i)==index){
														iscontain=true;
													}
												}
												if(!iscontain)//如果包含不往集合添加
												receivedMess.get(jo.getString("mid")).add(jo.getInt("index"));
												System.out.println("消息集合数:"+receivedMess.get(mid).size());
												if(receivedMess.get(mid).size()==partCount){
													MessageBean mb=new MessageBean();
													mb.setMid(mid);
													messageReceiveHandler.onMessagecomplete(mb, true);
												}
											}else{
												// The first ack for a mid creates the list; with
												// partCount 1 this single ack already completes the
												// transfer.
												List<Integer> list=new CopyOnWriteArrayList<Integer>();
												list.add(jo.getInt("index"));
											    receivedMess.put(jo.getString("mid"),list);
											    if(receivedMess.get(mid).size()==partCount){
													MessageBean mb=new MessageBean();
													mb.setMid(mid);
													messageReceiveHandler.onMessagecomplete(mb, true);
												}
											}
										}
									}else if(!jo.isNull("type") && jo.getInt("type")==MsgTypeEnum.SYSTEM.getId()){
										//系统消息
										if(!jo.isNull("system_msg_type") && jo.getInt("system_msg_type")==(MessageBean.SystemMsgTypeEnum.ISSLEEP.getId())){
											// The system message built in sendMessage uses
											// ISSLEEP, so a reply with its mid ends sendMessage's
											// wait just like a text ack.
											List<Integer> list=new CopyOnWriteArrayList<Integer>();
											receivedMess.put(jo.getString("mid"),list);
											MessageBean mb=new MessageBean();
											mb.setMessageType(MsgTypeEnum.SYSTEM.getId());
											mb.setSystem_msg_type(MessageBean.SystemMsgTypeEnum.ISSLEEP.getId());
											messageReceiveHandler.onMessagecomplete(mb, true);
										}else if(!jo.isNull("system_msg_type") && jo.getInt("system_msg_type")==MessageBean.SystemMsgTypeEnum.STATUS.getId()){
											 MessageBean mb=new MessageBean();
												mb.setMessageType(MsgTypeEnum.SYSTEM.getId());
												mb.setSystem_msg_type(MessageBean.SystemMsgTypeEnum.STATUS.getId());
												messageReceiveHandler.onMessagecomplete(mb, true);
										}else if(!jo.isNull("system_msg_type") && jo.getInt("system_msg_type")==MessageBean.SystemMsgTypeEnum.REPEAT_LOGIN.getId()){
											   MessageBean mb=new MessageBean();
												mb.setMessageType(MsgTypeEnum.SYSTEM.getId());
												mb.setSystem_msg_type(MessageBean.SystemMsgTypeEnum.REPEAT_LOGIN.getId());
												messageReceiveHandler.onMessagecomplete(mb, true);
										}
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
						  }
					  });
			    } catch (WebSocketException e) {
			    	// A failure to start the connection is only logged, and nothing here schedules
			    	// another attempt.
			    	e.printStackTrace();
			    }
			}
		 }).start(); 
	   }
	}

	/**
	 * websock 发送信息
	 *
	 */
	public boolean sendMessage(final MessageBean mb){
		
		// All work happens on a new thread, so the returned true only means the send was started;
		// the result arrives later through onMessagecomplete.
		new Thread(new Runnable() {
			String data;
			private boolean isover=false;
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {
				//如果是文本类型
				if(mb.getMessgeFormate()==MsgFormatEnum.TXT.getId()){
					// A system message gets a fresh mid of 24 characters: M, a 17-digit timestamp
					// to the millisecond and six random digits. The mid is also stored on the bean
					// so the wait below can find its ack.
					if(mb.getMessageType()==MsgTypeEnum.SYSTEM.getId()){
						SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmssSSS");
						String time=sdf.format(new Date());
						StringBuffer mids=new StringBuffer("M"+time);
						Random rd = new Random();
						for(int i=0;i<6;i++)
						{
							mids.append(rd.nextInt(10));
						}	
						JSONObject jo;
						try {
							jo = new JSONObject();
							jo.put("mid", mids.toString());
							jo.put("type", mb.getMessageType());
							jo.put("user", mb.getSendUserId());
							jo.put("system_msg_type", MessageBean.SystemMsgTypeEnum.ISSLEEP.getId());
							data= jo.toString();
							mb.setMid(mids.toString());
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}else if(mb.getMessageType()==MsgTypeEnum.TXT.getId()){
						// A TXT message keeps the caller's mid; any other message type leaves data
						// null.
						data=createTextMessage(mb.getMid(), mb.getContent(), mb.getReceiverUserId(),mb.messageType,mb.getSendUserId());
					}
					System.out.println(wsConnection);
					if(wsConnection!=null)
						if(wsConnection.isConnected())
						{
							System.out.println("发送文本消息："+data);
							wsConnection.sendTextMessage(data);
							//消息阻塞
							for(int i=0;i<15;i++){
								try {
									Thread.sleep(1000);
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
								System.out.println(receivedMess);
								System.out.println(mb.getMid());
								if(mb.getMid()!=null && receivedMess.containsKey(mb.getMid())){
									receivedMess.remove(mb.getMid());
									break;
								}else {
									if(i==14){
										receivedMess.remove(mb.getMid());
										//发的消息没有发送完毕
										messageReceiveHandler.onMessagecomplete(mb, false);
									}
								}
							}
						}else{
							// When not connected, the message is dropped without a failure
							// callback and only a reconnection attempt is started.
							connect();
							System.out.println("wsConnection没有连接");
						}
					else
					System.out.println("wsConnection等于null");	
				}else if(mb.getMessgeFormate()==MsgFormatEnum.BINAEY.getId()){
					//二进制分片发送
					int index=sendBinary(mb);
					// Up to three rounds of 15 seconds each. A round fails at once if no part has
					// been acked at all, resends every index missing from the ack list, and ends
					// the transfer when parts 0 to index are all acked; after the third round
					// failure is reported.
					for(int i=0;i<3;i++){
					try {
							Thread.sleep(15000);
							if(index!=-1){
								if(mb.getMid()==null || !receivedMess.containsKey(mb.getMid())){
									//没有收到任何分片的回复
									receivedMess.remove(mb.getMid());
									messageReceiveHandler.onMessagecomplete(mb, false);
									return;
								}
								List<Integer> list=receivedMess.get(mb.getMid());
								isover=true;
								for(int j=0;j<index+1;j++){//全部分片发送完毕
									if(!list.contains(j)){
										isover=false;
										// The last part is resent with the end flag so that its
										// shorter length is read from the file's tail.
										senderjinzhipart(mb.getContent(), mb.getMid(), mb.getMessageType(), mb.getFileSuffix(), j,j==index?true:false, mb.getSendUserId(), mb.getReceiverUserId());
									}
								}
								if(isover){//发完成的话返回
								    receivedMess.remove(mb.getMid());
									return;
								}
							}//消息阻塞
								if(i==2){
									//发的消息没有发送完毕
									receivedMess.remove(mb.getMid());
									messageReceiveHandler.onMessagecomplete(mb, false);
								}
							} catch (InterruptedException e) {
								e.printStackTrace();
								// An interrupt ends the wait without any completion callback.
								return;
							}

					}
				}
			}
		}).start();
		return true;
	}
	
	//构造文本消息
	@SuppressLint("SimpleDateFormat")
	private static String createTextMessage(String mid,String text,String riId,int imf,String senderid) {

		// Returns null if building the JSON fails; toUser is left out when there is no receiver.
		String data = null;
		JSONObject jo;
		try {
			jo = new JSONObject();
			jo.put("mid", mid);
			if(riId!=null)
			jo.put("toUser", riId);
			jo.put("content", text);
            jo.put("type", imf);
            jo.put("msgType", MsgFormatEnum.TXT.getId());
            jo.put("sendUser", senderid);
			data = jo.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return data;
	}
		
	

	//构造二进制消息：4位长度标志 + json头 + 文件数据
	@SuppressLint("SimpleDateFormat")
	private static byte[] createBinaryMessage(byte[] content,String riId,String index,String filetype,String mid,int fte,boolean last,int partUnitSize,long totalSize,String senderId,int partCount) {
      // flags stays null until after every put, so the JSONException path also returns null.
      byte[] flags = null;
		JSONObject jo;
		try {
			jo = new JSONObject();
			jo.put("mid", mid);
			if(riId!=null)
			jo.put("toUser", riId);
			jo.put("totalSize", totalSize);//文件总大小
			jo.put("index", index);//当前下标
			jo.put("fileType", filetype);//文件类型
			jo.put("type",fte);// 消息类型
	        jo.put("msgType",  MsgFormatEnum.BINAEY.getId());//消息格式
		    jo.put("sendUser",  senderId);//发送者id
		    jo.put("last",  last);
		    jo.put("partUnitSize",partUnitSize);
		    jo.put("partCount",partCount);
		    System.out.println("发送一条二进制消息："+jo.toString());
			// The header uses the platform default charset, and the prefix records its byte count,
			// not its character count, matching how binaryJson slices the frame.
			byte[] head=jo.toString().getBytes();
			flags = new byte[4];
			int value = jo.toString().getBytes().length;
			// Each prefix byte holds one decimal digit except the first, which may reach 10, so
			// headers of 11000 bytes or more are refused with null.
			if(value/1000>10){
			   return null;
			}
			// For a 357-byte header the prefix is 0, 3, 5, 7. For 10234 it is 10, 2, 3, 4, which
			// byteToInt still reads back as 10234 because it joins the decimal text of each byte.
			flags[0] = (byte)(value/1000);
			flags[1] = (byte)(value%1000/100);
			flags[2] = (byte)(value%100/10);
			flags[3] = (byte)(value%10/1);
			// Frame layout: 4 prefix bytes, then the JSON header, then the part data.
			byte[] bytes = new byte[flags.length+head.length+ content.length];
			System.out.println(flags.length+head.length+ content.length);
			int destLen = 0;
			System.arraycopy(flags, 0, bytes, destLen, flags.length);
			destLen += flags.length;
			System.arraycopy(head, 0, bytes, destLen, head.length);
			destLen += head.length;
			System.arraycopy(content, 0, bytes, destLen, content.length);
			System.out.println("flag.length:"+flags.length);
    // 返回信息
          return bytes;
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return flags;
	}
		

  //分片发送文件，返回最后一片的下标
    private int sendBinary(MessageBean mb){
	// For binary messages the bean's content holds the file path.
	File f = new File(mb.getContent());
	String meUserId=mb.getSendUserId();
	String herUserId=mb.getReceiverUserId();
	String mid=mb.getMid();
	int mType=mb.getMessageType();
	String fileSuffix=mb.getFileSuffix();
	FileInputStream inStream = null;
	int resultIndex;
	try {
		byte[] buffer;
		inStream = new FileInputStream(f);
		int index=0;
		// available() on the freshly opened stream is taken as the file size throughout.
		int totalLength=inStream.available();
		// When the whole file fits in one part, the single buffer is file-sized and the first part
		// is already marked last.
		boolean isEnd=partKb*1024>=totalLength;
		long partLength=isEnd?totalLength:partKb*1024;
		buffer = new byte[(int) partLength];//byte范围为-128到127
		// Example: partKb 70 gives 71680-byte parts, and a 150000-byte file gives partCount
		// ceil(2.09) = 3.
		int partCount=(int) Math.ceil((float)totalLength/(partKb*1024));
		// Reading stops when read returns -1 at end of file, or 0 once the buffer has been shrunk
		// to zero length.
		while (inStream.read(buffer) > 0) {
			byte[] mess=createBinaryMessage(buffer,herUserId,String.valueOf(index), fileSuffix, mid, mType, isEnd, partKb, totalLength,meUserId,partCount);
			wsConnection.sendBinaryMessage(mess);
			index+=1;
			// Continuing the example: after part 0 the rest is 78320 and the buffer stays full.
			// After part 1 the rest is 6640, so part 2 goes out with a 6640-byte buffer and last
			// true; the next read hits end of file and 2 is returned.
			long leavlLength=totalLength-index*partLength;
			//剩余长度不大于分片大小时创建剩余长度的数组缓冲（下一片是最后一片；没有剩余时读不到数据，结束）
			if(leavlLength<=partLength && buffer.length==partKb*1024)
			{
				buffer = new byte[(int) leavlLength];
				isEnd=true;
			}
		}
		 // An empty file sends nothing and yields -1, the same value as a read failure.
		 resultIndex=index-1;
		 return resultIndex;
	} catch (FileNotFoundException e) {
		e.printStackTrace();
		return -1;
	} catch (IOException e) {
		e.printStackTrace();
		return -1;
	}finally {
		try {
			if(inStream!=null)
			inStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
			
    }
    private void Toast(String content){
    	Toast.makeText(context, content, Toast.LENGTH_SHORT).show();
    }
    //重发单个分片
    private void senderjinzhipart(String fileName,String mid,int messageType,String filetype,int index,boolean isend,String sendUserid,String receiverUserId){
   // Reopens the file and recomputes size, part length and part count the same way sendBinary
   // does, so the offsets match the first send only while partKb is unchanged.
   File f = new File(fileName);
   FileInputStream inStream=null;
   try {
	   inStream=new FileInputStream(f);
	   int totalLength=inStream.available();
		boolean isEnd=partKb*1024>=totalLength;
		long partLength=isEnd?totalLength:partKb*1024;
		int partCount=(int) Math.ceil((float)totalLength/(partKb*1024));
// The last part reads only the tail: in the 150000-byte example, part 2 is 150000 - 2*71680 = 6640
// bytes from offset 143360.
if(isend){
			byte[] buffer = new byte[(int) (totalLength-index*partLength)];
			RandomAccessFile r  = new RandomAccessFile(f, "rw") ;
			r.seek(index*partLength) ;
			r.read(buffer) ;
			r.close();
			byte[] mess=createBinaryMessage(buffer,receiverUserId,String.valueOf(index), filetype, mid, messageType, isend, partKb, totalLength,sendUserid,partCount);
			wsConnection.sendBinaryMessage(mess);
}else{
			byte[] buffer = new byte[(int) partLength];//byte范围为-128到127
			RandomAccessFile r  = new RandomAccessFile(f, "rw") ;
			r.seek(index*partLength) ;
			r.read(buffer) ;
			r.close();
			byte[] mess=createBinaryMessage(buffer,receiverUserId,String.valueOf(index), filetype, mid, messageType, isend, partKb, totalLength, sendUserid,partCount);
			wsConnection.sendBinaryMessage(mess);
}
		} catch(FileNotFoundException e) {
		e.printStackTrace();
		} catch(IOException e) {
		e.printStackTrace();
		}finally {
			try {
				if(inStream!=null)
				inStream.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	   }
			}
	

    
    /**
     * 接收byte数据并解析其中的json
     * @param binary
     * @return
     */
    public MessageBean binaryJson(byte[] binary){
		  // Reads the 4-digit length prefix, takes that many following bytes as JSON header and
		  // the rest as part data.
		  int len= byteToInt(binary,4);
			  ByteArrayOutputStream byo=new ByteArrayOutputStream();
			  byo.write(binary,4,len);
			  String json=byo.toString();
			  ByteArrayOutputStream byoo=new ByteArrayOutputStream();
			  byoo.write(binary,4+len, binary.length-4-len);
			  byte[] data=byoo.toByteArray();
			  try {
				JSONObject jo=new JSONObject(json);
				MessageBean mb=new MessageBean();
					String mid=null;
					if(!jo.isNull("mid")){
						mid=jo.getString("mid");
						mb.setMid(mid);
					}
					if(!jo.isNull("toUser")){
						String touser=jo.getString("toUser");
						mb.setReceiverUserId(touser);

					}
					if(!jo.isNull("totalSize")){
						long totalSize=jo.getLong("totalSize");
						mb.setTotalSize(totalSize);
					}
					if(!jo.isNull("index")){
						int  index=jo.getInt("index");
						mb.setIndex(index);
					}
					if(!jo.isNull("fileType")){
						String  fileSuffix=jo.getString("fileType");
						mb.setFileSuffix(fileSuffix);
					}
					if(!jo.isNull("type")){
						int  type=jo.getInt("type");
						mb.setMessageType(type);
					}
					if(!jo.isNull("sendUser")){
						String sendUser=jo.getString("sendUser");
						mb.setSendUserId(sendUser);
					}
					if(!jo.isNull("partUnitSize")){
						int partUnitSize=jo.getInt("partUnitSize");
						mb.setPartUnitSize(partUnitSize);
					}
					if(!jo.isNull("last")){
						boolean last=jo.getBoolean("last");
						mb.setLast(last);
					}
					if(!jo.isNull("sendTime")){
						mb.setTime(System.currentTimeMillis());
					}
					  //创建文件流
					    String filePath=Environment.getExternalStorageDirectory().getPath()+"/";
	  		        	String fileName=filePath+mid+"."+ mb.getFileSuffix();
	  		        	RandomAccessFile r;
						try {
							// Names whose canonical path leaves the storage folder, for example a
							// mid containing ../, are rejected before any file is opened.
							if(!isInsideFolder(new File(filePath), new File(fileName)))
							{
								return null;
							}
							// receivedParts is keyed by mid and never cleared, so once a file is
							// complete, later frames for the same mid are dropped below without an
							// ack.
							List<Integer> parts=receivedParts.get(mid);
							if(parts==null)
							{
								parts=new ArrayList<Integer>();
								receivedParts.put(mid, parts);
							}
							r = new RandomAccessFile( new File(fileName),"rw");
							//每一片都已收到（文件已完整），不再写入
							if(parts.size()*(long)mb.getPartUnitSize()*1024>=mb.getTotalSize())
							{
								r.close();
								return null;
							}
							// Each part goes to its own offset, so parts may arrive in any order
							// or be resent.
							r.seek(mb.getIndex()*mb.getPartUnitSize()*1024);
							  //写入流
							r.write(data);
							r.close();
							// Rewriting an index that is already stored does not raise the count.
							if(!parts.contains(mb.getIndex()))
								parts.add(mb.getIndex());
							//返回消息给服务器
							JSONObject jot = new JSONObject();
							jot.put("mid", mid);
							jot.put("type",MsgTypeEnum.RESPONSE.getId());
							jot.put("index", mb.getIndex());
							jot.put("msgType", MsgFormatEnum.BINAEY.getId());
							jot.put("sendUser", mb.getSendUserId());
							// Every stored part is acknowledged with its index; these are the acks
							// the sender's RESPONSE branch collects.
							wsConnection.sendTextMessage(jot.toString());
							System.out.println("返回消息"+jot.toString());
							//判断下载完成（每一片都已收到；丢了的中间片重发后才算完成），未完成返回null
							mb.setOver(false);
							// Example: totalSize 150000 with partUnitSize 70. Two distinct parts
							// count 143360 bytes and return null; the third makes 215040 and
							// completes.
							if(parts.size()*(long)mb.getPartUnitSize()*1024<mb.getTotalSize())
							{
								return null;
							}
							// On completion the bean's content becomes the saved file path.
							mb.setContent(fileName);
							mb.setOver(true);
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							return null;
						} catch (IOException e) {
							e.printStackTrace();
							return null;
						}
				return mb;
			} catch (JSONException e) {
				e.printStackTrace();
			}finally {
				try {
					byo.close();
					byoo.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
			}
			return null;
    }
    
    
    
    private static boolean isInsideFolder(File base, File file) throws IOException {
        String basePath = base.getCanonicalPath();
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        return file.getCanonicalPath().startsWith(basePath);
    }

    /**
     * 转换byte为int类型   //前4个byte的数字为json长度
     * @param b
     * @param quan
     * @return
     */
    private static int byteToInt(byte[] b,int quan){   
       // Returns -1 for a null array or a zero count instead of parsing.
       if(b==null||quan==0) return -1;
       StringBuffer sb=new StringBuffer();
        // Joins the decimal text of each byte and parses the result, so bytes 0, 3, 5, 7 give the
        // string 0357 and the value 357.
        for (int i = 0; i <quan; i++){
        	sb.append(b[i]);
        }      
		return Integer.parseInt(sb.toString().trim());
		
    }
    
	/**
	 * 断开当前连接并重新连接
	 */
	public void Reconnect(){
		// Drops a live connection first, then starts a new attempt; like every connect() call,
		// this does nothing while reconnection is disabled.
		if(wsConnection.isConnected())
			wsConnection.disconnect();
		connect();
	}
}
