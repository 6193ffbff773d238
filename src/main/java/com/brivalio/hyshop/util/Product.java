package com.brivalio.hyshop.util;

//商品属性类

public class Product {
	/**
	 * Holds one product record. Every field except num is a String, so prices, stock and weight
	 * are text and must be parsed before any arithmetic. goods_id is set only through setGoods_id;
	 * neither constructor touches it.
	 */
	String goods_id;// pid
	/**
	 * num is a primitive int, so it is 0 on every new Product. Neither constructor sets it; only
	 * setNum changes it.
	 */
	int num;// 数量 [本地存] --加减操作时标识数量

	public String getGoods_id() {
		return goods_id;
	}

	public void setGoods_id(String goods_id) {
		this.goods_id = goods_id;
	}

	/**
	 * id is the field both constructors fill and getId returns. goods_id is a separate value with
	 * its own accessors.
	 */
	String id;
	String title;// title
	/** 价格 */
	String price;
	/** 图片 */
	String imaurl;// iamgeurl
	/** 评分 */
	String credit;

	String standard;// pguige

	String sellpoint;// 产品卖点

	/**
	 * Stock is kept as text here, unlike num, which is an int count kept locally.
	 */
	String quantity;// 库存量

	String otccategory;// otc分类

	/**
	 * pprice is a different value from price. Both are Strings, so swapping them compiles
	 * silently.
	 */
	String pprice;// 进货价

	String perpproductid;// erp产品id

	String pbarcode;// 条形码

	String punit;// 产品单位

	String pimportprice;// 产品进口价

	String pmarketprice;// 产品市场价

	String pweight;// 重量 

	String peffective;// 有效期

	String papprovalnumber;// 批准文号

	String pmanufacturingenterprise;// 生产企业

	/**
	 * Argument order must match the field list. All nineteen parameters are Strings, so two
	 * swapped arguments, such as price and pprice, compile without complaint. goods_id and num are
	 * left at null and 0.
	 */
	public Product(String id, String title, String price, String imaurl, String credit, String standard,
			String sellpoint, String quantity, String otccategory, String pprice, String perpproductid,
			String pbarcode, String punit, String pimportprice, String pmarketprice, String pweight, String peffective,
			String papprovalnumber, String pmanufacturingenterprise) {

		super();
		this.id = id;
		this.title = title;
		this.price = price;
		this.imaurl = imaurl;
		this.credit = credit;
		this.standard = standard;
		this.sellpoint = sellpoint;
		this.quantity = quantity;
		this.otccategory = otccategory;
		this.pprice = pprice;
		this.perpproductid = perpproductid;
		this.pbarcode = pbarcode;
		this.punit = punit;
		this.pimportprice = pimportprice;
		this.pmarketprice = pmarketprice;
		this.pweight = pweight;
		this.peffective = peffective;
		this.papprovalnumber = papprovalnumber;
		this.pmanufacturingenterprise = pmanufacturingenterprise;
	}

	/**
	 * Leaves every String null and num at 0; all fields are filled by the setters.
	 */
	public Product() {
		super();
	}

	/**
	 * @return id
	 */
	public String getId() {
		return id;
	}

	/**
	 * @param id
	 *            要设置的 id
	 */
	public void setId(String id) {
		this.id = id;
	}

	/**
	 * @return title
	 */
	public String getTitle() {
		return title;
	}

	/**
	 * @param title
	 *            要设置的 title
	 */
	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return credit
	 */
	public String getCredit() {
		return credit;
	}

	/**
	 * @param credit
	 *            要设置的 credit
	 */
	public void setCredit(String credit) {
		this.credit = credit;
	}

	/**
	 * @return sellpoint
	 */
	public String getSellpoint() {
		return sellpoint;
	}

	/**
	 * @param sellpoint
	 *            要设置的 sellpoint
	 */
	public void setSellpoint(String sellpoint) {
		this.sellpoint = sellpoint;
	}

	/**
	 * @return quantity
	 */
	public String getQuantity() {
		return quantity;
	}

	/**
	 * @param quantity
	 *            要设置的 quantity
	 */
	public void setQuantity(String quantity) {
		this.quantity = quantity;
	}

	/**
	 * @return otccategory
	 */
	public String getOtccategory() {
		return otccategory;
	}

	/**
	 * @param otccategory
	 *            要设置的 otccategory
	 */
	public void setOtccategory(String otccategory) {
		this.otccategory = otccategory;
	}

	/**
	 * @return pprice
	 */
	public String getPprice() {
		return pprice;
	}

	/**
	 * @param pprice
	 *            要设置的 pprice
	 */
	public void setPprice(String pprice) {
		this.pprice = pprice;
	}

	/**
	 * @return perpproductid
	 */
	public String getPerpproductid() {
		return perpproductid;
	}

	/**
	 * @param perpproductid
	 *            要设置的 perpproductid
	 */
	public void setPerpproductid(String perpproductid) {
		this.perpproductid = perpproductid;
	}

	/**
	 * @return pbarcode
	 */
	public String getPbarcode() {
		return pbarcode;
	}

	/**
	 * @param pbarcode
	 *            要设置的 pbarcode
	 */
	public void setPbarcode(String pbarcode) {
		this.pbarcode = pbarcode;
	}

	/**
	 * @return punit
	 */
	public String getPunit() {
		return punit;
	}

	/**
	 * @param punit
	 *            要设置的 punit
	 */
	public void setPunit(String punit) {
		this.punit = punit;
	}

	/**
	 * @return pimportprice
	 */
	public String getPimportprice() {
		return pimportprice;
	}

	/**
	 * @param pimportprice
	 *            要设置的 pimportprice
	 */
	public void setPimportprice(String pimportprice) {
		this.pimportprice = pimportprice;
	}

	/**
	 * @return pmarketprice
	 */
	public String getPmarketprice() {
		return pmarketprice;
	}

	/**
	 * @param pmarketprice
	 *            要设置的 pmarketprice
	 */
	public void setPmarketprice(String pmarketprice) {
		this.pmarketprice = pmarketprice;
	}

	/**
	 * @return pweight
	 */
	public String getPweight() {
		return pweight;
	}

	/**
	 * @param pweight
	 *            要设置的 pweight
	 */
	public void setPweight(String pweight) {
		this.pweight = pweight;
	}

	/**
	 * @return peffective
	 */
	public String getPeffective() {
		return peffective;
	}

	/**
	 * @param peffective
	 *            要设置的 peffective
	 */
	public void setPeffective(String peffective) {
		this.peffective = peffective;
	}

	/**
	 * @return papprovalnumber
	 */
	public String getPapprovalnumber() {
		return papprovalnumber;
	}

	/**
	 * @param papprovalnumber
	 *            要设置的 papprovalnumber
	 */
	public void setPapprovalnumber(String papprovalnumber) {
		this.papprovalnumber = papprovalnumber;
	}

	/**
	 * @return pmanufacturingenterprise
	 */
	public String getPmanufacturingenterprise() {
		return pmanufacturingenterprise;
	}

	/**
	 * @param pmanufacturingenterprise
	 *            要设置的 pmanufacturingenterprise
	 */
	public void setPmanufacturingenterprise(String pmanufacturingenterprise) {
		this.pmanufacturingenterprise = pmanufacturingenterprise;
	}

	/**
	 * @return standard
	 */
	public String getStandard() {
		return standard;
	}

	/**
	 * @param standard
	 *            要设置的 standard
	 */
	public void setStandard(String standard) {
		this.standard = standard;
	}

	/**
	 * Returns 0 until setNum is called.
	 */
	public int getNum() {
		return num;
	}

	public void setNum(int num) {
		this.num = num;
	}

	public String getImaurl() {
		return imaurl;
	}

	public void setImaurl(String imaurl) {
		this.imaurl = imaurl;
	}

	public String getPrice() {
		return price;
	}

	public void setPrice(String price) {
		this.price = price;
	}

}
