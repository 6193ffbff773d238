/*
 * Immutable row of the nearby-store list. Every value, the distance included, is kept as the
 * string given to the constructor.
 */
package com.brivalio.hyshop.util;

/**
 * 附近门店列表中的一家门店
 */
public class storebean {
	String name;// 店名
	String adderss;// 地址
	/**
	 * Kept as text, so sorting by distance would need parsing first.
	 */
	String juli;// 距离
	String serveisnull;// "YES"表示没有服务
	String salesisnull;// "YES"表示没有促销
	String id;// 门店id
	String storeImg;// 门店图片

	public storebean(String name, String adderss, String juli, String serveisnull, String salesisnull, String id,
			String storeImg) {
		this.name = name;
		this.adderss = adderss;
		this.juli = juli;
		this.serveisnull = serveisnull;
		this.salesisnull = salesisnull;
		this.id = id;
		this.storeImg = storeImg;
	}

	public String getName() {
		return name;
	}

	public String getAdderss() {
		return adderss;
	}

	public String getJuli() {
		return juli;
	}

	public String getServeisnull() {
		return serveisnull;
	}

	public String getSalesisnull() {
		return salesisnull;
	}

	public String getId() {
		return id;
	}

	public String getStoreImg() {
		return storeImg;
	}
}
