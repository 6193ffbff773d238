/*
 * Binding returns null, so bindService callers never receive an IBinder here.
 */
package com.brivalio.hyshop.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class UpdateService extends Service{

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}
	

}
