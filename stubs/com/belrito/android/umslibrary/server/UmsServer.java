/* Stand-in for the UMS messaging server (outside service that cannot be had): a small HTTP server on loopback answering the UmsApi endpoints from its own in-memory state. */
package com.belrito.android.umslibrary.server;

import com.belrito.android.umslibrary.model.ConfigDetailsBean;
import com.belrito.android.umslibrary.model.JID;
import com.belrito.android.umslibrary.request.SendMessageRequest;
import com.belrito.android.umslibrary.response.DynamicBrandingResponse;
import com.belrito.android.umslibrary.response.MessageResponse;
import com.belrito.android.umslibrary.response.PresenceInfoResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.belrito.iris.datamodel.NavigationItem;
import org.belrito.iris.datamodel.db.Contact;
import org.belrito.iris.datamodel.db.MessageBean;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * In-memory UMS server on 127.0.0.1 (port chosen by the system). Everything it answers comes from
 * state set through its methods or from the requests it received.
 */
public class UmsServer {

    private final Gson gson = new Gson();
    private final HttpServer server;
    private final ExecutorService executor;

    private final Map<String, List<MessageBean>> messagesByUser = new HashMap<>();
    private final List<SendMessageRequest> sent = new ArrayList<>();
    private final Map<String, String> presenceByUser = new HashMap<>();
    private final Map<String, List<Contact>> contactsByUser = new HashMap<>();
    private final Map<String, List<NavigationItem>> notificationsByUser = new HashMap<>();
    private ConfigDetailsBean config;
    private DynamicBrandingResponse branding;

    private UmsServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts a server on a free loopback port. */
    public static UmsServer start() {
        try {
            UmsServer ums = new UmsServer();
            ums.server.start();
            return ums;
        } catch (IOException e) {
            throw new IllegalStateException("UMS server could not start", e);
        }
    }

    /** Address to hand to UmsApi.create, e.g. "http://127.0.0.1:PORT/". */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void putConfig(ConfigDetailsBean config) {
        this.config = config;
    }

    public synchronized void setBranding(DynamicBrandingResponse branding) {
        this.branding = branding;
    }

    /** Adds a message to the ones the user can fetch. */
    public synchronized void addMessage(String userId, MessageBean message) {
        messagesByUser.computeIfAbsent(key(userId), k -> new ArrayList<>()).add(message);
    }

    /** Adds a contact to the user's contact list. */
    public synchronized void addContact(String userId, Contact contact) {
        contactsByUser.computeIfAbsent(key(userId), k -> new ArrayList<>()).add(contact);
    }

    /** Adds an in-app notification to the user's notifications. */
    public synchronized void addNotification(String userId, NavigationItem notification) {
        notificationsByUser.computeIfAbsent(key(userId), k -> new ArrayList<>()).add(notification);
    }

    public synchronized void setPresence(String userId, String status) {
        presenceByUser.put(key(userId), status);
    }

    /** The send requests received so far, oldest first. */
    public synchronized List<SendMessageRequest> sentMessages() {
        return new ArrayList<>(sent);
    }

    // ---- HTTP ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String[] parts = segments(exchange.getRequestURI().getRawPath());
            String method = exchange.getRequestMethod();
            if (parts.length == 3 && "users".equals(parts[0]) && "messages".equals(parts[2])) {
                requireGet(method);
                reply(exchange, 200, messagesFor(parts[1]));
            } else if (parts.length == 3 && "users".equals(parts[0]) && "contacts".equals(parts[2])) {
                requireGet(method);
                reply(exchange, 200, entriesOf(contactsByUser, parts[1]));
            } else if (parts.length == 3 && "users".equals(parts[0]) && "notifications".equals(parts[2])) {
                requireGet(method);
                reply(exchange, 200, entriesOf(notificationsByUser, parts[1]));
            } else if (parts.length == 3 && "users".equals(parts[0]) && "presence".equals(parts[2])) {
                requireGet(method);
                reply(exchange, 200, presenceOf(parts[1]));
            } else if (parts.length == 1 && "messages".equals(parts[0])) {
                if (!"POST".equals(method)) {
                    throw new HttpError(405);
                }
                receive(readBody(exchange));
                reply(exchange, 204, null);
            } else if (parts.length == 1 && "config".equals(parts[0])) {
                requireGet(method);
                reply(exchange, 200, require(currentConfig()));
            } else if (parts.length == 1 && "branding".equals(parts[0])) {
                requireGet(method);
                reply(exchange, 200, require(currentBranding()));
            } else if (parts.length == 2 && "rooms".equals(parts[0])) {
                requireGet(method);
                reply(exchange, 200, roomMessages(parts[1]));
            } else {
                throw new HttpError(404);
            }
        } catch (HttpError e) {
            reply(exchange, e.code, null);
        } catch (JsonParseException e) {
            reply(exchange, 400, null);
        } finally {
            exchange.close();
        }
    }

    private synchronized ConfigDetailsBean currentConfig() {
        return config;
    }

    private synchronized DynamicBrandingResponse currentBranding() {
        return branding;
    }

    private synchronized MessageResponse messagesFor(String userId) {
        MessageResponse response = new MessageResponse();
        response.setMessages(entriesOf(messagesByUser, userId));
        return response;
    }

    /** What the map holds for the user, under any spelling of the id that sameUser accepts. */
    private synchronized <T> List<T> entriesOf(Map<String, List<T>> byUser, String userId) {
        List<T> list = new ArrayList<>();
        String wanted = key(userId);
        for (Map.Entry<String, List<T>> entry : byUser.entrySet()) {
            if (sameUser(entry.getKey(), wanted)) {
                list.addAll(entry.getValue());
            }
        }
        return list;
    }

    private synchronized PresenceInfoResponse presenceOf(String userId) throws HttpError {
        String wanted = key(userId);
        for (Map.Entry<String, String> entry : presenceByUser.entrySet()) {
            if (sameUser(entry.getKey(), wanted)) {
                PresenceInfoResponse response = new PresenceInfoResponse();
                response.setStatus(entry.getValue());
                return response;
            }
        }
        throw new HttpError(404);
    }

    /** Keeps a sent message and hands it to each recipient other than the sender. */
    private synchronized void receive(String body) throws HttpError {
        SendMessageRequest request = gson.fromJson(body, SendMessageRequest.class);
        if (request == null || request.getMessage() == null) {
            throw new HttpError(400);
        }
        sent.add(request);
        MessageBean message = request.getMessage();
        for (String recipient : recipients(message)) {
            if (message.getFrom() == null || !sameUser(recipient, key(message.getFrom()))) {
                messagesByUser.computeIfAbsent(recipient, k -> new ArrayList<>()).add(message);
            }
        }
    }

    /** The messages of a room: those addressed to it or kept in its window. */
    private synchronized MessageResponse roomMessages(String jid) {
        String room = key(jid);
        Set<MessageBean> found = new LinkedHashSet<>();
        for (List<MessageBean> list : messagesByUser.values()) {
            for (MessageBean message : list) {
                if (room.equals(key(message.getTo())) || room.equals(key(message.getWindowId()))) {
                    found.add(message);
                }
            }
        }
        MessageResponse response = new MessageResponse();
        response.setMessages(new ArrayList<>(found));
        return response;
    }

    private static Set<String> recipients(MessageBean message) {
        Set<String> result = new LinkedHashSet<>();
        if (message.getTo() != null && !message.getTo().isEmpty()) {
            result.add(key(message.getTo()));
        }
        List<JID> members = message.getMembers();
        if (members != null) {
            for (JID member : members) {
                if (member != null && member.getJid() != null && !member.getJid().isEmpty()) {
                    result.add(key(member.getJid()));
                }
            }
        }
        return result;
    }

    /** True when both name one user: equal, or one is the other's part before '@'. */
    private static boolean sameUser(String a, String b) {
        if (a.equals(b)) {
            return true;
        }
        return a.equals(localPart(b)) || b.equals(localPart(a));
    }

    private static String localPart(String address) {
        int at = address.indexOf('@');
        return at > 0 ? address.substring(0, at) : address;
    }

    private static String key(String id) {
        return id == null ? "" : id.trim().toLowerCase(Locale.ROOT);
    }

    private static <T> T require(T value) throws HttpError {
        if (value == null) {
            throw new HttpError(404);
        }
        return value;
    }

    private static void requireGet(String method) throws HttpError {
        if (!"GET".equals(method)) {
            throw new HttpError(405);
        }
    }

    private static String[] segments(String rawPath) {
        List<String> result = new ArrayList<>();
        for (String part : rawPath.split("/")) {
            if (!part.isEmpty()) {
                result.add(percentDecode(part));
            }
        }
        return result.toArray(new String[0]);
    }

    /** Decodes %XX escapes of a path segment (a '+' stays a '+'). */
    private static String percentDecode(String segment) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] bytes = segment.getBytes(StandardCharsets.UTF_8);
        for (int i = 0; i < bytes.length; i++) {
            if (bytes[i] == '%' && i + 2 < bytes.length) {
                int hi = Character.digit(bytes[i + 1], 16);
                int lo = Character.digit(bytes[i + 2], 16);
                if (hi >= 0 && lo >= 0) {
                    out.write(hi * 16 + lo);
                    i += 2;
                    continue;
                }
            }
            out.write(bytes[i]);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private static String readBody(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int n;
            while ((n = in.read(buffer)) != -1) {
                out.write(buffer, 0, n);
            }
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    private void reply(HttpExchange exchange, int code, Object body) throws IOException {
        if (body == null) {
            exchange.sendResponseHeaders(code, -1);
            return;
        }
        byte[] bytes = gson.toJson(body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** An HTTP status to answer with instead of a body. */
    private static final class HttpError extends Exception {
        final int code;

        HttpError(int code) {
            super("HTTP " + code);
            this.code = code;
        }
    }
}
