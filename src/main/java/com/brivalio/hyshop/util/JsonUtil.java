/*
 * Turns server JSON strings into app objects: a JSONObject, a codebean with message, id, login
 * user data, success flag and type, a list of Product records, or a version and download URL pair.
 * The methods are static and keep no state. stringToJsonObject passes parse errors on to its
 * caller, while codeJosn, SancodeJosn, searchJosn and jsonVersion print JSON errors and return
 * null.
 */
package com.brivalio.hyshop.util;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * json实现工具类
 */
@SuppressWarnings("unused")
public class JsonUtil {

	public static JSONObject stringToJsonObject(String str)
			throws JSONException {
		JSONObject json;
		try {
			json = new JSONObject(str);
		} catch (JSONException e) {
			// The stack trace is only printed before rethrowing, so callers still receive the same
			// JSONException.
			e.printStackTrace();
			throw e;
		}
		return json;
	}


	public static void RegisterJosn(String json) {
	}

	public static codebean codeJosn(String json, int type) {
		try {
			System.out.println(json + "=========");
			JSONObject jsonObject = new JSONObject(json);
			codebean cbean = new codebean();
			// isNull is true for a missing key and for a JSON null, so message and id become "" in
			// both cases.
			if (!jsonObject.isNull("message")) {
				cbean.setMessage(jsonObject.getString("message"));
			} else {
				cbean.setMessage("");
			}

			if (!jsonObject.isNull("id")) {
				cbean.setId(jsonObject.getString("id"));
			} else {
				cbean.setId("");
			}

			// A present userinfo must hold name, token and id; if any is missing, getString throws
			// and the call returns null, e.g. for {"flag":true,"userinfo":{"name":"a"}}.
			if (!jsonObject.isNull("userinfo")) {
				JSONObject job = jsonObject.getJSONObject("userinfo");
				cbean.setUsername(job.getString("name"));
				cbean.settoken(job.getString("token"));
				cbean.setUesrid(job.getString("id"));
			}

			if (!jsonObject.isNull("flag")) {
				cbean.setIssuccess(jsonObject.getBoolean("flag"));
				System.out.println(jsonObject.getBoolean("flag"));
			}
			if (!jsonObject.isNull("type")) {
				cbean.setType(jsonObject.getInt("type"));
			}
			return cbean;
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
		}

		return null;
	}

	/**
	 * Reads only type, flag and userinfo, never message or id; as in codeJosn, a userinfo without
	 * name, id or token makes the call return null.
	 */
	public static codebean SancodeJosn(String json) {
		try {
			System.out.println(json + "=========");
			codebean cbean = null;
			JSONObject jsonObject = new JSONObject(json);

			cbean = new codebean();

			if (!jsonObject.isNull("type")) {
				cbean.setType(jsonObject.getInt("type"));
			}

			if (!jsonObject.isNull("flag")) {
				cbean.setIssuccess(jsonObject.getBoolean("flag"));
				System.out.println(jsonObject.getBoolean("flag"));
			}

			if (!jsonObject.isNull("userinfo")) {
				JSONObject job = jsonObject.getJSONObject("userinfo");
				cbean.setUsername(job.getString("name"));
				cbean.setUesrid(job.getString("id"));
				cbean.settoken(job.getString("token"));

			}
			return cbean;
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
		}
		return null;
	}
	
	public static ArrayList<Product> searchJosn(String json) {
		ArrayList<Product> list ;
		try {
			list = new ArrayList<Product>();
			Product product;
			JSONObject jsonObject = new JSONObject(json);
			// getJSONArray throws instead of returning null, so a missing or non-array productList
			// ends in null, while an empty array gives an empty list.
			if (jsonObject.getJSONArray("productList")!=null) {
				JSONArray productlist= jsonObject.getJSONArray("productList");
				for (int i = 0;i<productlist.length();i++) {
					product = new Product();
					
					JSONObject job = productlist.getJSONObject(i);
					// A product without a non-empty id discards the whole result: if the second of
					// three products lacks id, the method returns null and the first is dropped
					// too.
					if (!job.isNull("id") && job.getString("id").isEmpty() == false) {
						product.setId(job.getString("id"));
					}else {
						return null;
					}
					
					if (!job.isNull("goods_id") && job.getString("goods_id").isEmpty() == false) {
						product.setGoods_id(job.getString("goods_id"));
					}
					
					// An empty picurls array leaves the image unset, and only the first URL is
					// kept; a picurls that is not an array makes the whole call return null.
					if (!job.isNull("picurls") && job.getJSONArray("picurls").isNull(0) == false) {
						product.setImaurl(job.getJSONArray("picurls").getString(0));
					}
					
					
					if (!job.isNull("title") && job.getString("title").isEmpty() == false) {
						product.setTitle(job.getString("title"));
					}
					
					// From here on, fields are copied when present and not null, empty strings
					// included; getString turns a number such as 12.5 into "12.5".
					if (!job.isNull("price")) {
						product.setPrice(job.getString("price"));
					}
					
					if (!job.isNull("credit")) {
						product.setCredit(job.getString("credit"));
					}
					
					if (!job.isNull("standard")) {
						product.setStandard(job.getString("standard"));
					}
					if (!job.isNull("sellpoint")) {
						product.setSellpoint(job.getString("sellpoint"));
					}
					if (!job.isNull("quantity")) {
						product.setQuantity(job.getString("quantity"));
					}
					if (!job.isNull("otccategory")) {
						product.setOtccategory(job.getString("otccategory"));
					}
					if (!job.isNull("pprice")) {
						product.setPprice(job.getString("pprice"));
					}
					if (!job.isNull("perpproductid")) {
						product.setPerpproductid(job.getString("perpproductid"));
					}
					if (!job.isNull("pbarcode")) {
						product.setPbarcode(job.getString("pbarcode"));
					}
					if (!job.isNull("punit")) {
						product.setPunit(job.getString("punit"));
					}
					if (!job.isNull("pimportprice")) {
						product.setPimportprice(job.getString("pimportprice"));
					}
					if (!job.isNull("pmarketprice")) {
						product.setPmarketprice(job.getString("pmarketprice"));
					}
					if (!job.isNull("pweight")) {
						product.setPweight(job.getString("pweight"));
					}
					if (!job.isNull("peffective")) {
						product.setPeffective(job.getString("peffective"));
					}
					if (!job.isNull("papprovalnumber")) {
						product.setPapprovalnumber(job.getString("papprovalnumber"));
					}
					if (!job.isNull("pmanufacturingenterprise")) {
						product.setPmanufacturingenterprise(job.getString("pmanufacturingenterprise"));
					}
					list.add(product);
				}
				return list;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} finally {
		}
		return null;
	}
	
	
	/**
	 * 获取服务器版本号
	 * @param data
	 * @return
	 */
	public static String[] jsonVersion(String data){
		if (data ==null) {
			return null;
		}
		try {
			JSONObject jo= new JSONObject(data);
			String version = null;
			if (!jo.isNull("version")) {
				version= jo.getString("version");
			}
			
			String downloadurl =null;
			if (!jo.isNull("url")) {
				downloadurl = jo.getString("url");
			}
			
			String[] ss = null;
			// Both keys are required: {"version":"2.1"} with no url returns null, and a full pair
			// comes back as {version, url} in that order.
			if (version != null && downloadurl != null) {
				ss = new String[]{version,downloadurl};
			}
			return ss;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
		
	}
}
