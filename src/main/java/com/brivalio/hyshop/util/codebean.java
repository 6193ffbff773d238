/*
 * Mutable result of the login, registration and code requests. Each getter and setter maps one to
 * one to a field, including gettoken and settoken for token.
 */
package com.brivalio.hyshop.util;

/**
 * 服务器登录、注册、验证码接口返回的结果
 */
public class codebean {
	String message;// 服务器提示信息
	String id;// 验证码请求返回的id
	String username;
	String token;
	String uesrid;// 用户ID
	/**
	 * Defaults to false, so a result that was never filled in reads as unsuccessful.
	 */
	boolean issuccess;// 请求是否成功（flag）
	/**
	 * Defaults to 0 until set, which is neither of the two listed types.
	 */
	int type;// 用户类型：1普通用户，2药师

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUsername() {
		return username;
	}

	public void setUsername(String username) {
		this.username = username;
	}

	public String gettoken() {
		return token;
	}

	public void settoken(String token) {
		this.token = token;
	}

	public String getUesrid() {
		return uesrid;
	}

	public void setUesrid(String uesrid) {
		this.uesrid = uesrid;
	}

	public boolean getIssuccess() {
		return issuccess;
	}

	public void setIssuccess(boolean issuccess) {
		this.issuccess = issuccess;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
