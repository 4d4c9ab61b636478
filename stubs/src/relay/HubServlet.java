/*
 * Stand-in for the relay service's hub server (see RelayStandIn): transfer requests, uploaded
 * documents, downloads and translations, kept in the stand-in's memory. An upload announces the new
 * document on the event sockets of the receivers concerned.
 */
package relay;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.json.Json;
import javax.json.JsonArrayBuilder;
import javax.json.JsonObject;
import javax.json.JsonObjectBuilder;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.Part;

class HubServlet extends HttpServlet {

    /** The resources that translate answers from: key, language, MIME type, content. */
    private static final String[][] RESOURCES = {
        {"welcome", "en", "text/plain", "Welcome"},
        {"welcome", "de", "text/plain", "Willkommen"},
        {"welcome", "en", "text/html", "<p>Welcome</p>"},
        {"document.ready", "en", "text/plain", "A document is ready"},
        {"document.ready", "de", "text/plain", "Ein Dokument ist bereit"},
    };

    private final RelayStandIn relay;

    HubServlet(RelayStandIn relay) {
        this.relay = relay;
    }

    @Override
    protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
        String method = req.getMethod();
        String[] path = String.valueOf(req.getPathInfo()).split("/");
        if (method.equals("GET") && path.length == 2 && path[1].equals("version")) {
            RelayStandIn.send(resp, 200, RelayStandIn.versionJson());
            return;
        }
        RelayStandIn.Account account = relay.authorize(req, resp);
        if (account == null) return;
        String resource = (path.length > 1) ? path[1] : "";
        String id = (path.length > 2) ? path[2] : null;
        String action = method + " " + ((path.length > 3) ? path[3] : "");
        if (resource.equals("transfers") && id == null && method.equals("POST")) {
            createRequest(account, RelayStandIn.readJson(req), resp);
        } else if (resource.equals("transfers") && id != null) {
            transferRequest(account, relay.requests.get(id), action, req, resp);
        } else if (resource.equals("receivers") && action.equals("GET downloads") && account.id.equals(id)) {
            JsonArrayBuilder list = Json.createArrayBuilder();
            relay.downloads.values().stream().filter(d -> d.receiverId.equals(id))
                    .forEach(d -> list.add(downloadJson(d)));
            RelayStandIn.send(resp, 200, list.build());
        } else if (resource.equals("downloads") && id != null) {
            RelayStandIn.Download download = relay.downloads.get(id);
            download(download != null && download.receiverId.equals(account.id) ? download : null, action, resp);
        } else if (resource.equals("resources") && "translate".equals(id) && method.equals("POST")) {
            translate(RelayStandIn.readJson(req), resp);
        } else {
            resp.sendError(404);
        }
    }

    private void createRequest(RelayStandIn.Account account, JsonObject json, HttpServletResponse resp)
            throws IOException {
        RelayStandIn.TransferRequest request = new RelayStandIn.TransferRequest();
        request.id = RelayStandIn.newId();
        request.creatorId = account.id;
        request.toId = RelayStandIn.str(json, "toId");
        request.copyTo = RelayStandIn.strings(json, "copyTo");
        request.senderNote = RelayStandIn.str(json, "senderNote");
        request.mimeType = RelayStandIn.str(json, "mimeType");
        request.fileName = RelayStandIn.str(json, "fileName");
        request.validUntil = RelayStandIn.date(json, "validUntil");
        request.documentSizeKb = json.getJsonNumber("documentSizeKb").longValue();
        request.downloadLimit = json.getInt("downloadLimit", 0);
        request.requestConfirmation = json.getBoolean("requestConfirmation", false);
        relay.requests.put(request.id, request);
        RelayStandIn.send(resp, 200, requestJson(request));
    }

    private void transferRequest(RelayStandIn.Account account, RelayStandIn.TransferRequest request, String action,
            HttpServletRequest req, HttpServletResponse resp) throws IOException, ServletException {
        if (request == null) {
            resp.sendError(404, "transfer request not found");
        } else if (action.equals("GET ")) {
            RelayStandIn.send(resp, 200, requestJson(request));
        } else if (action.equals("POST ")) {
            upload(account, request, req, resp);
        } else if (!request.creatorId.equals(account.id)) {
            resp.sendError(403, "not the creator of the transfer request");
        } else if (action.equals("PUT ")) {
            JsonObject update = RelayStandIn.readJson(req);
            if (RelayStandIn.str(update, "senderNote") != null) request.senderNote = RelayStandIn.str(update, "senderNote");
            if (RelayStandIn.date(update, "validUntil") != null) request.validUntil = RelayStandIn.date(update, "validUntil");
            if (update.containsKey("downloadLimit")) request.downloadLimit = update.getInt("downloadLimit");
        } else if (action.equals("DELETE ")) {
            relay.requests.remove(request.id);
        } else if (action.equals("POST revoke")) {
            request.status = "revoked";
            RelayStandIn.send(resp, 200, requestJson(request));
        } else {
            resp.sendError(404);
        }
    }

    /**
     * Stores the document once for each receiver concerned (the request's creator and its copyTo
     * receivers) and announces it to them.
     */
    private void upload(RelayStandIn.Account sender, RelayStandIn.TransferRequest request, HttpServletRequest req,
            HttpServletResponse resp) throws IOException, ServletException {
        if (request.status.equals("revoked") || (request.validUntil != null && request.validUntil.before(new Date()))) {
            resp.sendError(410, "transfer request revoked or expired");
            return;
        }
        Part data = req.getPart("data");
        Part file = req.getPart("uploadFile");
        if (data == null || file == null) {
            resp.sendError(400, "data or uploadFile part missing");
            return;
        }
        JsonObject metadata = Json.createReader(data.getInputStream()).readObject();
        long documentSizeKb = metadata.getJsonNumber("documentSizeKb").longValue();
        if (documentSizeKb > request.documentSizeKb) {
            resp.sendError(412, "document larger than the transfer request allows");
            return;
        }
        byte[] content = file.getInputStream().readAllBytes();
        List<String> receivers = new ArrayList<>(List.of(request.creatorId));
        receivers.addAll(request.copyTo);
        for (String receiverId : receivers) {
            RelayStandIn.Download download = new RelayStandIn.Download();
            download.transferId = RelayStandIn.newId();
            download.requestId = request.id;
            download.destinationId = request.toId;
            download.receiverId = receiverId;
            download.mimeType = RelayStandIn.str(metadata, "mimeType");
            download.documentSizeKb = documentSizeKb;
            download.senderNote = RelayStandIn.str(metadata, "senderNote");
            download.fileName = RelayStandIn.str(metadata, "fileName");
            download.downloadLimit = request.downloadLimit;
            download.content = content;
            relay.downloads.put(download.transferId, download);
            relay.notifyReceiver(receiverId, RelayStandIn.put(Json.createObjectBuilder().add("event", "newDocument")
                    .add("documentId", download.transferId).add("senderId", sender.id), "documentName",
                    download.fileName).build());
        }
        request.status = "uploaded";
    }

    /** A download limit of 0 means no limit. */
    private void download(RelayStandIn.Download download, String action, HttpServletResponse resp) throws IOException {
        if (download == null) {
            resp.sendError(404, "download not found");
        } else if (action.equals("GET ")) {
            RelayStandIn.send(resp, 200, downloadJson(download));
        } else if (action.equals("GET file")) {
            if (download.downloadLimit > 0 && download.downloadCount >= download.downloadLimit) {
                resp.sendError(403, "download limit reached");
                return;
            }
            download.downloadCount++;
            download.status = "downloaded";
            resp.setContentType("application/octet-stream");
            resp.getOutputStream().write(download.content);
        } else if (action.equals("POST confirm")) {
            download.status = "confirmed";
        } else if (action.equals("POST reset")) {
            download.status = "ready";
            download.downloadCount = 0;
        } else {
            resp.sendError(404);
        }
    }

    private void translate(JsonObject request, HttpServletResponse resp) throws IOException {
        String key = RelayStandIn.str(request, "key");
        List<String> mimeTypes = RelayStandIn.strings(request, "mimeTypes");
        JsonArrayBuilder list = Json.createArrayBuilder();
        for (String[] resource : RESOURCES) {
            if (resource[0].equals(key) && (mimeTypes.isEmpty() || mimeTypes.contains(resource[2]))) {
                list.add(Json.createObjectBuilder().add("key", resource[0]).add("language", resource[1])
                        .add("mimeType", resource[2]).add("content", resource[3]));
            }
        }
        RelayStandIn.send(resp, 200, list.build());
    }

    private static JsonObject requestJson(RelayStandIn.TransferRequest request) {
        JsonObjectBuilder json = Json.createObjectBuilder().add("id", request.id);
        RelayStandIn.put(json, "toId", request.toId);
        RelayStandIn.put(json, "copyTo", request.copyTo);
        RelayStandIn.put(json, "senderNote", request.senderNote);
        RelayStandIn.put(json, "mimeType", request.mimeType);
        RelayStandIn.put(json, "fileName", request.fileName);
        RelayStandIn.put(json, "validUntil", request.validUntil);
        return json.add("documentSizeKb", request.documentSizeKb).add("downloadLimit", request.downloadLimit)
                .add("requestConfirmation", request.requestConfirmation).add("status", request.status).build();
    }

    private static JsonObject downloadJson(RelayStandIn.Download download) {
        JsonObjectBuilder json = Json.createObjectBuilder().add("transferId", download.transferId)
                .add("requestId", download.requestId).add("receiverId", download.receiverId);
        RelayStandIn.put(json, "destinationId", download.destinationId);
        RelayStandIn.put(json, "createdAt", download.createdAt);
        RelayStandIn.put(json, "mimeType", download.mimeType);
        RelayStandIn.put(json, "senderNote", download.senderNote);
        RelayStandIn.put(json, "fileName", download.fileName);
        return json.add("documentSizeKb", download.documentSizeKb).add("status", download.status).build();
    }
}
