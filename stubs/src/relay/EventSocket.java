/*
 * Stand-in for the relay service's hub event socket (see RelayStandIn). A receiver subscribes with
 * {"action":"subscribe","receiverId":...,"token":...} and is answered {"event":"subscribed"}; then
 * each document uploaded for it arrives as {"event":"newDocument","documentId","senderId","documentName"}.
 */
package relay;

import java.io.StringReader;

import javax.json.Json;
import javax.json.JsonObject;

import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.api.WebSocketAdapter;

class EventSocket extends WebSocketAdapter {

    private final RelayStandIn relay;

    EventSocket(RelayStandIn relay) {
        this.relay = relay;
    }

    @Override
    public void onWebSocketText(String message) {
        JsonObject subscription = Json.createReader(new StringReader(message)).readObject();
        String receiverId = RelayStandIn.str(subscription, "receiverId");
        String token = RelayStandIn.str(subscription, "token");
        Session session = getSession();
        if (!"subscribe".equals(RelayStandIn.str(subscription, "action")) || receiverId == null || token == null
                || !receiverId.equals(relay.tokens.get(token))) {
            session.close(1008, "unauthorized");
            return;
        }
        relay.subscribe(receiverId, session);
        session.getRemote().sendStringByFuture(Json.createObjectBuilder().add("event", "subscribed").build().toString());
    }

    @Override
    public void onWebSocketClose(int statusCode, String reason) {
        relay.unsubscribe(getSession());
        super.onWebSocketClose(statusCode, reason);
    }
}
