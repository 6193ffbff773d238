/*
 * Parses one JSON page of store listings into a map. The map holds a list of store beans under
 * "storebeanlist", a list of service beans under "servebeanlist" and the Boolean under
 * "islastpage". Both lists are filled locally and put into the map only after both arrays and the
 * flag have parsed.
 */
package com.brivalio.hyshop.util;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StoreJsonUtil {

	public static HashMap<String, Object> stringToJsonObject(String jsonStr) {
		HashMap<String, Object> Storehashmap = new HashMap<String, Object>();
		ArrayList<storebean> storebeanlist = new ArrayList<storebean>();
		ArrayList<ServerBean> servebeanlist = new ArrayList<ServerBean>();
		try {
			JSONObject obj = new JSONObject(jsonStr);
			JSONArray result = obj.getJSONArray("result");
			JSONArray serveitems = obj.getJSONArray("serveitem");
			boolean islastpage = obj.getBoolean("islastpage");
			for (int i = 0; i < result.length(); i++) {
				JSONObject storeinfo = result.getJSONObject(i);
				String name = storeinfo.getString("abbreviation");// 店名
				String juli = storeinfo.getString("distance");// 距离/范围
				String storeImg = storeinfo.getString("storeImg");// 门店图片
				String serveisnull = storeinfo.getString("serveisnull");// 服务
				String salesisnull = storeinfo.getString("salesisnull");// 销量
				String id = storeinfo.getString("id");// 门店id
				String address = storeinfo.getString("address");// 地址
				System.out.println(name);
				System.out.println(address);
				// The constructor takes its arguments in the order name, address, distance,
				// service, sales, id, image, which differs from the order the fields are read
				// above.
				storebeanlist.add(new storebean(name, address, juli, serveisnull, salesisnull, id, storeImg));

			}
			for (int i = 0; i < serveitems.length(); i++) {
				JSONObject serveitem = serveitems.getJSONObject(i);
				String id = serveitem.getString("id");// 服务id
				String name = serveitem.getString("name");// 服务名称
				servebeanlist.add(new ServerBean(id, name));
			}
			Storehashmap.put("storebeanlist", storebeanlist);
			Storehashmap.put("servebeanlist", servebeanlist);
			Storehashmap.put("islastpage", islastpage);

		} catch (JSONException e) {
			// Any missing key or wrong value type throws JSONException, so the caller gets null
			// instead of a partly filled map and must check for null.
			Storehashmap = null;
			e.printStackTrace();

		}
		return Storehashmap;
	}

}
