/*
 * Immutable pair of a store service's id and display name, both set only in the constructor.
 */
package com.brivalio.hyshop.util;

/**
 * 门店服务项（服务id，服务名称）
 */
public class ServerBean {
	String id;
	String name;

	public ServerBean(String id, String name) {
		this.id = id;
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}
}
