package com.beltavia.pocket.jreceiver.model;

/**
 * Reordering the constants changes ordinal() and compareTo() results for any code relying on them.
 */
public enum ServerListenerState {
    NotUsed, // when the receiver isn't subscribed, so this state is ignored
    NotConnected, // the "ServerInfo" request has to be done (again)
    Connecting, // WebSocket is trying to connect
    Handshaking, // Handshaking is in progress
    Subscribing, // Subscription is running
    Ready, // the device is ready, the socket listens for events
    NotWorking; // the device is ready, but the socket doesnt listen to events (no activity)
}
