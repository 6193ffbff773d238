/*
 * Maps media file types to a numeric id and a file extension string.
 */
package com.brivalio.hyshop.websocket;

public enum FileTypeEnum {
	JPG(1, "jpg"), GIF(2, "gif"), PNG(3, "png"), MP3(4, "mp3"), WAV(5, "wav"),

	MIDI(6, "mid"), MP4(7, "mp4"),

	AVI(8, "avi"), THREE_GP(9, "3gp"), RMVB(10, "rmvb");

	private int id;

	private String val;

	FileTypeEnum(int id, String val) {
		this.id = id;
		this.val = val;
	}

	public int getId() {
		return id;
	}

	public String getVal() {
		return val;
	}

	/**
	 * 根据ID获取枚举类型
	 */
	public FileTypeEnum getFileTypeById(int id) {
		// Linear search over all constants; an unknown id returns null. Because this is an
		// instance method, a constant is needed to call it.
		FileTypeEnum[] ftes = FileTypeEnum.values();
		for (FileTypeEnum fte : ftes) {
			if (fte.getId() == id) {
				return fte;
			}
		}
		return null;
	}
}
