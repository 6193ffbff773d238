/*
 * Main method that tries to parse a short literal with org.json and prints any JSONException stack
 * trace.
 */
package com.brivalio.hyshop.util;

import org.json.JSONException;
import org.json.JSONObject;

public class test {

	public static void main(String[] args) {
		try {
			new JSONObject("{index=3}");
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
