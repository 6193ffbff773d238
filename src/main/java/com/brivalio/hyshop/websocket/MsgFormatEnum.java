/*
 * Lists the two message content formats, binary with id 1 and text with id 2, each with a value
 * and a display name.
 */
package com.brivalio.hyshop.websocket;

public enum MsgFormatEnum {
	BINAEY(1, "binary", "二进制"), TXT(2, "txt", "文本");

	MsgFormatEnum(int id, String val, String disName) {
		this.id = id;
		this.val = val;
		this.disName = disName;
	}

	int id;
	String val;
	String disName;

	public int getId() {
		return id;
	}

	public String getVal() {
		return val;
	}

	public String getDisName() {
		return disName;
	}

}
