/*
 * Whitelist from the short names JavaScript passes to full class names; only names registered in
 * the static block reach AppActionManager, and any other name returns null.
 */
package com.brivalio.hyshop.eapp;

import java.util.HashMap;

/**
 * 
 * actionName：JavaScript在调用webview动作对应的类名
 */
public final class AppActionNameMap {
	private static HashMap<String, String> nameMap = new HashMap<String, String>();
	static {
		nameMap.put("CommonPlugin", "com.brivalio.hyshop.plugin.CommonPlugin");
	}

	public static String findActionByName(String actionName) {
		String action = null;
		if (actionName != null && nameMap.containsKey(actionName)) {
			action = nameMap.get(actionName);
		}
		return action;
	}
}
