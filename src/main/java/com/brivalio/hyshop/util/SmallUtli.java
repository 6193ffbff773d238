/*
 * Shows the given text as a short Android toast in the given context.
 */
package com.brivalio.hyshop.util;

import android.content.Context;
import android.widget.Toast;

public class SmallUtli {
	public static void settoast(String content, Context context) {
		Toast.makeText(context, content, Toast.LENGTH_SHORT).show();

	}

}
