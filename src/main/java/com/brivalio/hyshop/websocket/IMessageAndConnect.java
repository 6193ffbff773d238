/*
 * Callbacks for the connection opening or closing and for messages received or completed.
 */
package com.brivalio.hyshop.websocket;

public interface IMessageAndConnect {

	public void onConnectOpenOrClose(boolean isOpen);

	public void onReceiveMessage(MessageBean json);
	
	public void onMessagecomplete(MessageBean json, boolean isStr);

}
