/*
 * Starts WebSocketService whenever a broadcast reaches this receiver, without looking at the
 * intent's action or extras.
 */
package com.brivalio.hyshop.broadcastreceiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.brivalio.hyshop.websocketservice.WebSocketService;

/**
 * @desc:启动WebSocket服务广播接收器
 */
public class startserver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
		context.startService(new Intent(context, WebSocketService.class));
    }


}
