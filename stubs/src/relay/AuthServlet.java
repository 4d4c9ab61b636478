/*
 * Stand-in for the relay service's auth server (see RelayStandIn): accounts with passwords, login
 * tokens, public keys and logos, kept in the stand-in's memory.
 */
package relay;

import java.io.IOException;

import javax.json.Json;
import javax.json.JsonObject;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

class AuthServlet extends HttpServlet {

    private final RelayStandIn relay;

    AuthServlet(RelayStandIn relay) {
        this.relay = relay;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
        String call = req.getMethod() + " " + req.getPathInfo();
        String[] path = String.valueOf(req.getPathInfo()).split("/");
        switch (call) {
            case "GET /version":
                RelayStandIn.send(resp, 200, RelayStandIn.versionJson());
                return;
            case "POST /accounts/registerSender":
                registerSender(RelayStandIn.readJson(req), resp);
                return;
            case "POST /accounts/registerReceiver":
                registerReceiver(RelayStandIn.readJson(req), resp);
                return;
            case "POST /login":
                login(RelayStandIn.readJson(req), resp);
                return;
            case "POST /accounts/changePassword":
                changePassword(RelayStandIn.readJson(req), resp);
                return;
            default:
                break;
        }
        RelayStandIn.Account account = relay.authorize(req, resp);
        if (account == null) return;
        switch (call) {
            case "GET /login/validate":
                return;
            case "GET /accounts/sender/info":
                RelayStandIn.send(resp, 200, Json.createObjectBuilder().add("id", account.id)
                        .add("clientType", String.valueOf(account.clientType)).add("status", account.status).build());
                return;
            case "GET /accounts/receiver/info":
                RelayStandIn.send(resp, 200, RelayStandIn.put(receiverJson(account), "email", account.email).build());
                return;
            case "PUT /accounts/receiver/info":
                JsonObject update = RelayStandIn.readJson(req);
                if (RelayStandIn.str(update, "name") != null) account.name = RelayStandIn.str(update, "name");
                if (RelayStandIn.str(update, "email") != null) account.email = RelayStandIn.str(update, "email");
                return;
            case "PUT /accounts/publicKey":
                account.publicKey = new String(req.getInputStream().readAllBytes(), "US-ASCII");
                return;
            case "PUT /accounts/logo":
                account.logo = req.getInputStream().readAllBytes();
                return;
            case "DELETE /accounts/logo":
                account.logo = null;
                return;
            case "DELETE /accounts/removeSender":
            case "DELETE /accounts/removeReceiver":
                relay.removeAccount(account);
                return;
            default:
                break;
        }
        // GET /accounts/{id}/publicKey, /accounts/{id}/logo and /accounts/receiver/{id}/info
        RelayStandIn.Account other = (path.length < 4) ? null : relay.accounts.get(path[path.length - 2]);
        if (!req.getMethod().equals("GET") || other == null) {
            resp.sendError(404);
        } else if (call.endsWith("/publicKey") && other.publicKey != null) {
            resp.setContentType("text/plain");
            resp.getWriter().write(other.publicKey);
        } else if (call.endsWith("/logo") && other.logo != null) {
            resp.setContentType("application/octet-stream");
            resp.getOutputStream().write(other.logo);
        } else if (call.startsWith("GET /accounts/receiver/") && call.endsWith("/info") && other.receiver) {
            RelayStandIn.send(resp, 200, receiverJson(other).build());
        } else {
            resp.sendError(404);
        }
    }

    private static javax.json.JsonObjectBuilder receiverJson(RelayStandIn.Account account) {
        return RelayStandIn.put(RelayStandIn.put(Json.createObjectBuilder(), "id", account.id), "name", account.name)
                .add("status", account.status);
    }

    private void registerSender(JsonObject registration, HttpServletResponse resp) throws IOException {
        if (RelayStandIn.str(registration, "password") == null) {
            resp.sendError(400, "password missing");
            return;
        }
        RelayStandIn.Account account = new RelayStandIn.Account();
        account.id = RelayStandIn.newId();
        account.password = RelayStandIn.str(registration, "password");
        account.clientType = RelayStandIn.str(registration, "clientType");
        relay.accounts.put(account.id, account);
        RelayStandIn.send(resp, 200, Json.createObjectBuilder().add("id", account.id)
                .add("token", relay.newToken(account.id)).build());
    }

    /** The new receiver gets an initial password, which it is to replace by changePassword. */
    private void registerReceiver(JsonObject registration, HttpServletResponse resp) throws IOException {
        RelayStandIn.Account account = new RelayStandIn.Account();
        account.id = RelayStandIn.newId();
        account.password = RelayStandIn.newId();
        account.receiver = true;
        account.name = RelayStandIn.str(registration, "name");
        account.email = RelayStandIn.str(registration, "email");
        account.publicKey = RelayStandIn.str(registration, "publicKey");
        relay.accounts.put(account.id, account);
        RelayStandIn.send(resp, 200, Json.createObjectBuilder().add("id", account.id)
                .add("initialPassword", account.password).build());
    }

    private void login(JsonObject login, HttpServletResponse resp) throws IOException {
        String id = RelayStandIn.str(login, "id");
        RelayStandIn.Account account = (id == null) ? null : relay.accounts.get(id);
        if (account != null && account.password.equals(RelayStandIn.str(login, "password"))) {
            RelayStandIn.send(resp, 200, Json.createObjectBuilder().add("token", relay.newToken(id)).build());
        } else {
            resp.sendError(relay.deletedIds.contains(id) ? 423 : 401);
        }
    }

    private void changePassword(JsonObject pair, HttpServletResponse resp) throws IOException {
        String token = RelayStandIn.str(pair, "token");
        String id = (token == null) ? null : relay.tokens.get(token);
        String newPassword = RelayStandIn.str(pair, "newPassword");
        if (id == null || !relay.accounts.containsKey(id)) {
            resp.sendError(401);
        } else if (newPassword == null) {
            resp.sendError(400, "new password missing");
        } else {
            relay.accounts.get(id).password = newPassword;
        }
    }
}
