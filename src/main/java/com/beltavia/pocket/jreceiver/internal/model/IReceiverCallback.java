/*
 * Callbacks for a web socket session's lifecycle: connect, each text message, errors, and close
 * with a status code and reason.
 */
package com.beltavia.pocket.jreceiver.internal.model;

import org.eclipse.jetty.websocket.api.Session;

public interface IReceiverCallback {
    
    void socketError(Session session, Throwable err);
    
    void onConnect(Session session);
    
    void onMessage(Session session, String message);
    
    void socketClosed(Session session, int statusCode, String reason);

}
