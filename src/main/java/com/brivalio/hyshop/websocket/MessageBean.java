/*
 * Serializable carrier for one chat message, used for table rows in CharTableDao and in the
 * IMessageAndConnect callbacks. It holds addressing (mid, sender and receiver ids, isMy) along
 * with the content and its type, format and state, plus the time. It also carries fields for
 * sending a file in parts: part size, index, total size, suffix and the last flag.
 */
package com.brivalio.hyshop.websocket;

import java.io.Serializable;

public class MessageBean implements Serializable {

	private static final long serialVersionUID = 1L;
	String mid;
	String sendUserId;
	String receiverUserId;

	/**
	 * 消息类型
	 */
	int messageType;

	/**
	 * This field is public and also reachable through isMy and setMy; CharTableDao uses it to
	 * choose which user id to store.
	 */
	public boolean isMy;
	String content;
	/** 格式 **/
	int messgeFormate;
	int partUnitSize;
	/**
	 * In the table, the state is written only by upDateState, not by add.
	 */
	int state;
	long totalSize;// 发送的文件总的大小

	boolean last;// 发送文件时使用

	int system_msg_type;// 是否是重复登录，是否休眠

	String fileSuffix;// 后缀名
	int index;

	boolean isOver;

	/**
	 * Stored in the table's integer date column; CharTableDao orders message history by it.
	 */
	long Time;// 时间
	String backJson;// 下载的组建

	public int getState() {
		return state;
	}

	public void setState(int state) {
		this.state = state;
	}

	public int getSystem_msg_type() {
		return system_msg_type;
	}

	public void setSystem_msg_type(int system_msg_type) {
		this.system_msg_type = system_msg_type;
	}

	public boolean isOver() {
		return isOver;
	}

	public void setOver(boolean isOver) {
		this.isOver = isOver;
	}

	public String getBackJson() {
		return backJson;
	}

	public void setBackJson(String backJson) {
		this.backJson = backJson;
	}

	public boolean isLast() {
		return last;
	}

	public void setLast(boolean last) {
		this.last = last;
	}

	public int getPartUnitSize() {
		return partUnitSize;
	}

	public void setPartUnitSize(int partUnitSize) {
		this.partUnitSize = partUnitSize;
	}

	public String getFileSuffix() {
		return fileSuffix;
	}

	public void setFileSuffix(String fileSuffix) {
		this.fileSuffix = fileSuffix;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public void setTotalSize(long totalSize) {
		this.totalSize = totalSize;
	}

	public boolean isMy() {
		return isMy;
	}

	public void setMy(boolean isMy) {
		this.isMy = isMy;
	}

	public int getMessgeFormate() {
		return messgeFormate;
	}

	public void setMessgeFormate(int messgeFormate) {
		this.messgeFormate = messgeFormate;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getTime() {
		return Time;
	}

	public void setTime(long Time) {
		this.Time = Time;
	}

	public int getMessageType() {
		return messageType;
	}

	public void setMessageType(int messageType) {
		this.messageType = messageType;
	}

	public String getMid() {
		return mid;
	}

	public void setMid(String mid) {
		this.mid = mid;
	}

	public String getSendUserId() {
		return sendUserId;
	}

	public void setSendUserId(String sendUserId) {
		this.sendUserId = sendUserId;
	}

	public String getReceiverUserId() {
		return receiverUserId;
	}

	public void setReceiverUserId(String receiverUserId) {
		this.receiverUserId = receiverUserId;
	}

	public static long getSerialversionuid() {
		return serialVersionUID;
	}

	/**
	 * Kinds of system message, each with a numeric id, an English value and a Chinese display
	 * name.
	 */
	public enum SystemMsgTypeEnum {
		STATUS(1, "status", "状态"), ISSLEEP(2, "is sleep", "是否休眠"),

		REPEAT_LOGIN(3, "repeat login", "重复登陆");

		private int id;
		private String val;
		private String disName;

		SystemMsgTypeEnum(int id, String val, String disName) {
			this.id = id;
			this.val = val;
			this.disName = disName;
		}

		public int getId() {
			return id;
		}

		public String getVal() {
			return val;
		}

		public String getDisName() {
			return disName;
		}

		/**
		 * These setters change fields of a shared enum constant, so every user of that constant
		 * sees the change for the rest of the process.
		 */
		public void setId(int id) {
			this.id = id;
		}

		public void setVal(String val) {
			this.val = val;
		}

		public void setDisName(String disName) {
			this.disName = disName;
		}

		public SystemMsgTypeEnum getEnumById(int id) {
			// Linear search over all constants; an unknown id returns null, and the method must be
			// called on a constant.
			SystemMsgTypeEnum[] smtes = SystemMsgTypeEnum.values();
			for (SystemMsgTypeEnum e : smtes) {
				if (id == e.getId()) {
					return e;
				}
			}
			return null;
		}

	}

}
