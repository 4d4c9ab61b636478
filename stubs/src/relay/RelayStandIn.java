/*
 * Stand-in for the relay service, which can't be had here: the directory, auth and hub servers in
 * one process on one localhost port (plain http), with their state in memory. It is not part of
 * the library; the tests start it in-process, and main() starts it standalone.
 *
 *   /directory  server ids and the addresses of their auth and hub servers
 *   /auth       accounts, passwords, login tokens, public keys, logos (AuthServlet)
 *   /hub        transfer requests, uploads, downloads, translations (HubServlet),
 *               and the event socket /hub/events (EventSocket)
 */
package relay;

import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.json.JsonStructure;
import javax.json.JsonValue;
import javax.servlet.MultipartConfigElement;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.bind.DatatypeConverter;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;
import org.eclipse.jetty.websocket.api.Session;
import org.eclipse.jetty.websocket.servlet.WebSocketServlet;
import org.eclipse.jetty.websocket.servlet.WebSocketServletFactory;

public class RelayStandIn {

    /** The one server id that the directory knows; it is also the default. */
    public static final String SERVER_ID = "relay-1";
    public static final int API_VERSION = 2;
    static final String SERVER_VERSION = "stand-in 1.0";
    static final Date BUILD_TIME = DatatypeConverter.parseDateTime("2026-01-01T00:00:00Z").getTime();

    /** Accounts by id; deleted ids stay known so that their login is refused as deleted. */
    final Map<String, Account> accounts = new ConcurrentHashMap<>();
    final Set<String> deletedIds = ConcurrentHashMap.newKeySet();
    /** Login tokens handed out, with the id of their account. */
    final Map<String, String> tokens = new ConcurrentHashMap<>();
    final Map<String, TransferRequest> requests = new ConcurrentHashMap<>();
    final Map<String, Download> downloads = new ConcurrentHashMap<>();
    /** Open event sockets by the receiver id they subscribed with. */
    final Map<String, List<Session>> subscribers = new ConcurrentHashMap<>();
    volatile boolean eventsOpen = true;

    private final Server server;
    private String baseUrl;

    public RelayStandIn(int port) {
        server = new Server();
        ServerConnector connector = new ServerConnector(server);
        connector.setHost("localhost");
        connector.setPort(port);
        server.addConnector(connector);
        ServletContextHandler context = new ServletContextHandler();
        context.addServlet(new ServletHolder(new DirectoryServlet()), "/directory/*");
        context.addServlet(new ServletHolder(new AuthServlet(this)), "/auth/*");
        ServletHolder hub = new ServletHolder(new HubServlet(this));
        hub.getRegistration().setMultipartConfig(new MultipartConfigElement(System.getProperty("java.io.tmpdir")));
        context.addServlet(hub, "/hub/*");
        context.addServlet(new ServletHolder(new EventServlet()), "/hub/events");
        server.setHandler(context);
    }

    /** Starts the servers; port 0 takes a free one. */
    public RelayStandIn start() throws Exception {
        server.start();
        baseUrl = "http://localhost:" + ((ServerConnector) server.getConnectors()[0]).getLocalPort();
        return this;
    }

    public void stop() throws Exception {
        server.stop();
    }

    /** The address to set as the system property jreceiver.catalog.url. */
    public String getDirectoryUrl() {
        return baseUrl + "/directory";
    }

    /** Closes every event socket and refuses new ones from now on. */
    public void stopEvents() {
        eventsOpen = false;
        for (List<Session> sessions : subscribers.values()) {
            for (Session session : sessions) {
                session.close(1001, "events stopped");
            }
        }
    }

    /** Accepts event sockets again. */
    public void startEvents() {
        eventsOpen = true;
    }

    public static void main(String[] args) throws Exception {
        RelayStandIn standIn = new RelayStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 8480).start();
        System.out.println("Relay stand-in running; directory URL (-Djreceiver.catalog.url=...): "
                + standIn.getDirectoryUrl());
        standIn.server.join();
    }

    /** The directory: GET /query/default/id and GET /query/server/{id}. */
    private class DirectoryServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest req, HttpServletResponse resp) throws IOException {
            String path = String.valueOf(req.getPathInfo());
            if (path.equals("/query/default/id")) {
                resp.setContentType("text/plain");
                resp.getWriter().write(SERVER_ID);
            } else if (path.equals("/query/server/" + SERVER_ID)) {
                Calendar expire = Calendar.getInstance();
                expire.add(Calendar.HOUR_OF_DAY, 1);
                send(resp, 200, Json.createObjectBuilder().add("version", 1).add("authServer", baseUrl + "/auth")
                        .add("hubServer", baseUrl + "/hub").add("expireTime", formatDate(expire.getTime())).build());
            } else {
                resp.sendError(404);
            }
        }
    }

    private class EventServlet extends WebSocketServlet {
        @Override
        public void configure(WebSocketServletFactory factory) {
            factory.setCreator((req, resp) -> {
                if (eventsOpen) return new EventSocket(RelayStandIn.this);
                try {
                    resp.sendError(503, "events stopped");
                } catch (IOException e) {
                    // the upgrade fails either way
                }
                return null;
            });
        }
    }

    /** Sends an event to every socket that the receiver subscribed. */
    void notifyReceiver(String receiverId, JsonObject event) {
        for (Session session : subscribers.getOrDefault(receiverId, List.of())) {
            session.getRemote().sendStringByFuture(event.toString());
        }
    }

    void subscribe(String receiverId, Session session) {
        subscribers.computeIfAbsent(receiverId, id -> new CopyOnWriteArrayList<>()).add(session);
    }

    void unsubscribe(Session session) {
        subscribers.values().forEach(sessions -> sessions.remove(session));
    }

    /** The account of the request's bearer token, or null after a 401 answer. */
    Account authorize(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String header = req.getHeader("Authorization");
        String id = (header != null && header.startsWith("Bearer ")) ? tokens.get(header.substring(7)) : null;
        Account account = (id == null) ? null : accounts.get(id);
        if (account == null) resp.sendError(401);
        return account;
    }

    String newToken(String accountId) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, accountId);
        return token;
    }

    void removeAccount(Account account) {
        accounts.remove(account.id);
        deletedIds.add(account.id);
        tokens.values().removeIf(account.id::equals);
    }

    static String newId() {
        return UUID.randomUUID().toString();
    }

    static JsonObject readJson(HttpServletRequest req) throws IOException {
        return Json.createReader(new InputStreamReader(req.getInputStream(), StandardCharsets.UTF_8)).readObject();
    }

    static void send(HttpServletResponse resp, int status, JsonStructure json) throws IOException {
        resp.setStatus(status);
        resp.setContentType("application/json");
        resp.setCharacterEncoding("UTF-8");
        resp.getWriter().write(json.toString());
    }

    static JsonObject versionJson() {
        return Json.createObjectBuilder().add("apiVersion", API_VERSION).add("serverVersion", SERVER_VERSION)
                .add("buildTime", formatDate(BUILD_TIME)).build();
    }

    /** The string of a JSON field, null where it is missing or null. */
    static String str(JsonObject json, String name) {
        JsonValue value = json.get(name);
        return (value == null || value == JsonValue.NULL) ? null : json.getString(name);
    }

    static Date date(JsonObject json, String name) {
        String value = str(json, name);
        return (value == null) ? null : DatatypeConverter.parseDateTime(value).getTime();
    }

    static String formatDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return DatatypeConverter.printDateTime(calendar);
    }

    /** Adds the value where it isn't null: strings, numbers, booleans, dates and string lists. */
    static JsonObjectBuilder put(JsonObjectBuilder json, String name, Object value) {
        if (value instanceof String) json.add(name, (String) value);
        else if (value instanceof Long) json.add(name, (Long) value);
        else if (value instanceof Integer) json.add(name, (Integer) value);
        else if (value instanceof Boolean) json.add(name, (Boolean) value);
        else if (value instanceof Date) json.add(name, formatDate((Date) value));
        else if (value instanceof Collection) {
            JsonArrayBuilder array = Json.createArrayBuilder();
            ((Collection<?>) value).forEach(item -> array.add(String.valueOf(item)));
            json.add(name, array);
        }
        return json;
    }

    static List<String> strings(JsonObject json, String name) {
        List<String> list = new ArrayList<>();
        if (json.get(name) instanceof javax.json.JsonArray) {
            json.getJsonArray(name).forEach(item -> list.add(((javax.json.JsonString) item).getString()));
        }
        return list;
    }

    static class Account {
        String id;
        String password;
        boolean receiver;
        String clientType;
        String name;
        String email;
        String status = "active";
        String publicKey;
        byte[] logo;
    }

    static class TransferRequest {
        String id;
        String creatorId;
        String toId;
        List<String> copyTo;
        String senderNote;
        String mimeType;
        String fileName;
        Date validUntil;
        long documentSizeKb;
        int downloadLimit;
        boolean requestConfirmation;
        String status = "created";
    }

    static class Download {
        String transferId;
        String requestId;
        String destinationId;
        String receiverId;
        Date createdAt = new Date();
        String mimeType;
        long documentSizeKb;
        String senderNote;
        String fileName;
        String status = "ready";
        int downloadLimit;
        int downloadCount;
        byte[] content;
    }
}
