/*
 * Jetty WebSocket endpoint that forwards each connect, text message, error and close event,
 * together with its session, to the one callback given at construction, handling nothing itself.
 */
package com.beltavia.pocket.jreceiver.internal;

import com.beltavia.pocket.jreceiver.internal.model.IReceiverCallback;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketClose;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketConnect;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketError;
import org.eclipse.jetty.websocket.api.annotations.OnWebSocketMessage;
import org.eclipse.jetty.websocket.api.annotations.WebSocket;

/**
 * WebSocket client endpoint for the HUB server event draining.
 */
@WebSocket
public class HubServerListener {
	
	/**
	 * Not checked for null; a null callback fails with a NullPointerException on the first event.
	 */
	private final IReceiverCallback callback;
	
	/**
	 * Creates the websocket listener.
	 * @param callbackInstance Instance of the callback object that receives the socket events.
	 */
	public HubServerListener(IReceiverCallback callbackInstance) {
		callback = callbackInstance;
	}		

	
	@OnWebSocketClose
	public void onClose(Session socket, int statusCode, String reason) {
		callback.socketClosed(socket, statusCode, reason);
	}
	
	@OnWebSocketError
	public void onError(Session socket, Throwable throwable) {
		callback.socketError(socket, throwable);
	} 
	
	@OnWebSocketConnect
	public void onConnect(Session socket) {
		callback.onConnect(socket);
	}
	
	@OnWebSocketMessage
	public void onMessage(Session socket, String message) {
		callback.onMessage(socket, message);
	}
			
}
