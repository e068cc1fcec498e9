// Replacement for the app's API and chat servers, which can't be had here: a small working server
// on 127.0.0.1 that keeps users, sessions, pictures, check-ins, winks and messages in memory and
// computes every answer from them. REST under /api/ (com.sun.net.httpserver), socket.io chat with
// context /chat (netty-socketio). The sign-in service's side is data/accounts.json; the places are
// data/places.json, around 45.523985,-73.582932.
package com.mibevik.server;

import com.corundumstudio.socketio.Configuration;
import com.corundumstudio.socketio.SocketIOClient;
import com.corundumstudio.socketio.SocketIOServer;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MibevikServer {

    /** Places farther than this from the asked point are not listed. */
    static final double PLACES_RADIUS_M = 5000;

    static class Account {
        String firstName, dob, gender;
        boolean interestedInMen, interestedInWomen;
    }

    static class Filter {
        String _id = UUID.randomUUID().toString();
        boolean interestedInMen, interestedInWomen;
        int ageMin = 18, ageMax = 99;
    }

    static class Picture {
        String _id, url;
        boolean isProfile;
    }

    static class User {
        String _id, firstName, dob, gender;
        List<Picture> pictures = new ArrayList<>();
        Filter filter = new Filter();
        Wink wink;
    }

    static class Place {
        String id, name, title, vicinity, icon;
        double lat, lng;
    }

    static class Wink {
        String _id, winkedBy, winkedWho, timestamp, locationId;
    }

    static class Message {
        String _id, sentBy, sentTo, message, timestamp;
    }

    static class Session {
        String userId, deviceId;
    }

    static class Answer {
        final int status;
        final byte[] body;
        final String type;

        Answer(int status, byte[] body, String type) {
            this.status = status;
            this.body = body;
            this.type = type;
        }
    }

    static class HttpError extends RuntimeException {
        final int status;

        HttpError(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final Gson gson = new Gson();
    private final Map<String, Account> accounts;
    private final List<Place> places;
    private final Map<String, String> userByAccount = new HashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Session> sessions = new HashMap<>();
    private final Map<String, String> checkins = new HashMap<>();
    private final List<Wink> winks = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, String> fileTypes = new HashMap<>();
    private final Map<SocketIOClient, String> sockets = new ConcurrentHashMap<>();
    private HttpServer http;
    private SocketIOServer chat;
    private String base;

    public MibevikServer() {
        accounts = gson.fromJson(read("accounts.json"), new TypeToken<Map<String, Account>>() { }.getType());
        places = gson.fromJson(read("places.json"), new TypeToken<List<Place>>() { }.getType());
    }

    private static InputStreamReader read(String name) {
        return new InputStreamReader(MibevikServer.class.getResourceAsStream("/server/" + name), StandardCharsets.UTF_8);
    }

    /** Starts the API on apiPort (under /api/) and the chat on chatPort. */
    public MibevikServer start(int apiPort, int chatPort) throws IOException {
        base = "http://127.0.0.1:" + apiPort + "/api/";
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", apiPort), 0);
        http.createContext("/api/", this::handle);
        http.start();

        Configuration config = new Configuration();
        config.setHostname("127.0.0.1");
        config.setPort(chatPort);
        config.setContext("/chat");
        config.getSocketConfig().setReuseAddress(true);
        chat = new SocketIOServer(config);
        chat.addEventListener("identify", String.class, (client, token, ack) -> {
            synchronized (this) {
                Session session = sessions.get(token);
                if (session != null) {
                    sockets.put(client, session.userId);
                    client.sendEvent("identified", session.userId);
                }
            }
        });
        chat.addDisconnectListener(sockets::remove);
        chat.start();
        return this;
    }

    public void stop() {
        http.stop(0);
        chat.stop();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Answer answer;
        try {
            byte[] body = exchange.getRequestBody().readAllBytes();
            synchronized (this) {
                answer = route(exchange, body);
            }
        } catch (HttpError e) {
            answer = json(e.status, Map.of("code", String.valueOf(e.status), "messages", List.of(e.getMessage())));
        }
        exchange.getResponseHeaders().set("Content-Type", answer.type);
        exchange.sendResponseHeaders(answer.status, answer.body.length == 0 ? -1 : answer.body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(answer.body);
        }
    }

    private Answer route(HttpExchange exchange, byte[] body) {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring("/api/".length());
        Matcher m;
        if (method.equals("POST") && path.equals("auth/login")) {
            return login(form(body));
        }
        if (method.equals("GET") && (m = match("files/([^/]+)", path)) != null) {
            byte[] file = files.get(m.group(1));
            if (file == null) throw new HttpError(404, "no such file");
            return new Answer(200, file, fileTypes.get(m.group(1)));
        }

        String token = exchange.getRequestHeaders().getFirst("Authorization");
        Session session = token == null ? null : sessions.get(token);
        if (session == null) throw new HttpError(401, "not signed in");
        User me = users.get(session.userId);

        if (method.equals("POST") && path.equals("auth/refreshToken")) {
            sessions.remove(token);
            return data(me, openSession(me, form(body).get("deviceId")));
        }
        if (method.equals("PUT") && path.equals("me")) {
            User sent = gson.fromJson(new String(body, StandardCharsets.UTF_8), User.class);
            me.firstName = sent.firstName;
            me.gender = sent.gender;
            me.dob = sent.dob;
            if (sent.filter != null) me.filter = sent.filter;
            return data(me, null);
        }
        if (method.equals("POST") && path.equals("me/pictures")) {
            return data(addPicture(me, exchange.getRequestHeaders().getFirst("Content-Type"), body), null);
        }
        if (method.equals("DELETE") && (m = match("me/pictures/([^/]+)", path)) != null) {
            String id = m.group(1);
            if (!me.pictures.removeIf(p -> p._id.equals(id))) throw new HttpError(404, "no such picture");
            files.remove(id);
            return new Answer(204, new byte[0], "application/json");
        }
        if (method.equals("POST") && (m = match("me/setProfilePicture/([^/]+)", path)) != null) {
            String id = m.group(1);
            if (me.pictures.stream().noneMatch(p -> p._id.equals(id))) throw new HttpError(404, "no such picture");
            me.pictures.forEach(p -> p.isProfile = p._id.equals(id));
            return data(null, null);
        }
        if (method.equals("GET") && path.equals("places")) {
            Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
            double lat = Double.parseDouble(query.get("lat")), lng = Double.parseDouble(query.get("long"));
            List<Place> near = new ArrayList<>();
            // Places come only from the fixed list, kept when within 5000 m of the asked point by
            // haversine distance on a 6371 km sphere, in file order and without paging.
            for (Place p : places) {
                if (distance(lat, lng, p.lat, p.lng) <= PLACES_RADIUS_M) near.add(p);
            }
            return data(near, null);
        }
        if (method.equals("GET") && (m = match("places/([^/]+)", path)) != null) {
            return data(place(m.group(1)), null);
        }
        if (method.equals("POST") && (m = match("location/([^/]+)/checkins/", path)) != null) {
            String placeId = place(m.group(1)).id;
            checkins.put(me._id, placeId);
            JsonObject result = new JsonObject();
            List<User> there = new ArrayList<>(), winked = new ArrayList<>();
            for (Map.Entry<String, String> c : checkins.entrySet()) {
                if (c.getValue().equals(placeId) && !c.getKey().equals(me._id)) {
                    User other = users.get(c.getKey());
                    there.add(other);
                    if (findWink(me._id, other._id) != null) winked.add(other);
                }
            }
            result.add("users", gson.toJsonTree(there));
            result.add("winked", gson.toJsonTree(winked));
            return data(result, null);
        }
        if (method.equals("DELETE") && path.equals("location/checkins/")) {
            checkins.remove(me._id);
            return data("checked out", null);
        }
        if ((m = match("users/([^/]+)/wink", path)) != null && (method.equals("POST") || method.equals("DELETE"))) {
            User other = user(m.group(1));
            Wink old = findWink(me._id, other._id);
            winks.remove(old);
            if (method.equals("DELETE")) {
                return data(old != null, null);
            }
            Wink wink = new Wink();
            wink._id = UUID.randomUUID().toString();
            wink.winkedBy = me._id;
            wink.winkedWho = other._id;
            wink.timestamp = now();
            wink.locationId = checkins.get(me._id);
            winks.add(wink);
            JsonObject result = new JsonObject();
            result.add("wink", gson.toJsonTree(wink));
            result.addProperty("isMatched", findWink(other._id, me._id) != null);
            return data(result, null);
        }
        if (method.equals("GET") && (m = match("users/([^/]+)", path)) != null) {
            return data(user(m.group(1)), null);
        }
        if (method.equals("GET") && path.equals("me/matches")) {
            return data(matches(me), null);
        }
        if ((m = match("chat/([^/]+)", path)) != null) {
            User other = user(m.group(1));
            if (method.equals("GET")) {
                List<Message> between = new ArrayList<>();
                for (Message msg : messages) {
                    if ((msg.sentBy.equals(me._id) && msg.sentTo.equals(other._id))
                            || (msg.sentBy.equals(other._id) && msg.sentTo.equals(me._id))) {
                        between.add(msg);
                    }
                }
                return data(between, null);
            }
            if (method.equals("POST")) {
                return data(post(me, other, form(body).get("message")), null);
            }
        }
        throw new HttpError(404, "no route for " + method + " " + path);
    }

    private Answer login(Map<String, String> form) {
        // The sign-in token is only looked up in the accounts file and is not checked with any
        // sign-in provider; an account's first login creates its user, and later logins reuse that
        // user.
        String accountToken = form.get("facebook-token");
        Account account = accountToken == null ? null : accounts.get(accountToken);
        if (account == null) throw new HttpError(401, "unknown sign-in token");
        User user = users.get(userByAccount.get(accountToken));
        if (user == null) {
            user = new User();
            user._id = UUID.randomUUID().toString();
            user.firstName = account.firstName;
            user.dob = account.dob;
            user.gender = account.gender;
            user.filter.interestedInMen = account.interestedInMen;
            user.filter.interestedInWomen = account.interestedInWomen;
            users.put(user._id, user);
            userByAccount.put(accountToken, user._id);
        }
        return data(user, openSession(user, form.get("deviceId")));
    }

    private String openSession(User user, String deviceId) {
        Session session = new Session();
        session.userId = user._id;
        session.deviceId = deviceId;
        String token = UUID.randomUUID().toString();
        // A session lasts until the process ends or auth/refreshToken removes it; no session
        // expires by time.
        sessions.put(token, session);
        return token;
    }

    private Picture addPicture(User me, String contentType, byte[] body) {
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + "boundary=".length());
        String all = new String(body, StandardCharsets.ISO_8859_1);
        Picture picture = new Picture();
        picture._id = UUID.randomUUID().toString();
        picture.url = base + "files/" + picture._id;
        for (String part : all.split(Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            if (split < 0) continue;
            String headers = part.substring(0, split);
            String content = part.substring(split + 4, part.length() - 2);
            if (headers.contains("name=\"file\"")) {
                files.put(picture._id, content.getBytes(StandardCharsets.ISO_8859_1));
                Matcher type = Pattern.compile("Content-Type: (\\S+)").matcher(headers);
                fileTypes.put(picture._id, type.find() ? type.group(1) : "application/octet-stream");
            } else if (headers.contains("name=\"isProfile\"")) {
                picture.isProfile = Boolean.parseBoolean(content.trim());
            }
        }
        if (!files.containsKey(picture._id)) throw new HttpError(400, "no file part");
        if (picture.isProfile) me.pictures.forEach(p -> p.isProfile = false);
        me.pictures.add(picture);
        return picture;
    }

    private JsonObject matches(User me) {
        List<User> live = new ArrayList<>(), past = new ArrayList<>();
        String here = checkins.get(me._id);
        for (Wink mine : winks) {
            if (!mine.winkedBy.equals(me._id)) continue;
            Wink theirs = findWink(mine.winkedWho, me._id);
            if (theirs == null) continue;
            // The later of the two winks made the match.
            Wink made = mine.timestamp.compareTo(theirs.timestamp) >= 0 ? mine : theirs;
            User other = gson.fromJson(gson.toJson(users.get(mine.winkedWho)), User.class);
            other.wink = made;
            (here != null && here.equals(made.locationId) ? live : past).add(other);
        }
        JsonObject result = new JsonObject();
        result.add("live", gson.toJsonTree(live));
        result.add("past", gson.toJsonTree(past));
        return result;
    }

    private Message post(User me, User other, String text) {
        Message message = new Message();
        message._id = UUID.randomUUID().toString();
        message.sentBy = me._id;
        message.sentTo = other._id;
        message.message = text;
        message.timestamp = now();
        messages.add(message);
        Map<String, Object> event = new LinkedHashMap<>();
        event.put("_id", message._id);
        event.put("sentBy", message.sentBy);
        event.put("sentTo", message.sentTo);
        event.put("message", message.message);
        event.put("timestamp", message.timestamp);
        // Only sockets that sent identify with a live session get the event, so a user with no
        // open socket gets nothing pushed and sees the message only through GET chat.
        sockets.forEach((client, userId) -> {
            if (userId.equals(me._id) || userId.equals(other._id)) client.sendEvent("new_message", event);
        });
        return message;
    }

    private Wink findWink(String by, String who) {
        for (Wink w : winks) {
            if (w.winkedBy.equals(by) && w.winkedWho.equals(who)) return w;
        }
        return null;
    }

    private User user(String id) {
        User user = users.get(id);
        if (user == null) throw new HttpError(404, "no such user");
        return user;
    }

    private Place place(String id) {
        for (Place p : places) {
            if (p.id.equals(id)) return p;
        }
        throw new HttpError(404, "no such place");
    }

    private Answer data(Object data, String token) {
        JsonObject answer = new JsonObject();
        answer.add("data", gson.toJsonTree(data));
        if (token != null) answer.addProperty("token", token);
        answer.addProperty("code", "ok");
        return json(200, answer);
    }

    private Answer json(int status, Object body) {
        return new Answer(status, gson.toJson(body).getBytes(StandardCharsets.UTF_8), "application/json; charset=utf-8");
    }

    private static Matcher match(String regex, String path) {
        Matcher m = Pattern.compile(regex).matcher(path);
        return m.matches() ? m : null;
    }

    private static Map<String, String> form(byte[] body) {
        return parse(new String(body, StandardCharsets.UTF_8));
    }

    private static Map<String, String> parse(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded == null) return values;
        for (String pair : encoded.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                values.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }

    static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }

    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371000 * 2 * Math.asin(Math.sqrt(a));
    }

    /** Runs until killed: mvn -q test-compile exec:java -Dexec.mainClass=com.mibevik.server.MibevikServer [-Dexec.args="8080 8081"] */
    public static void main(String[] args) throws IOException {
        int apiPort = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        int chatPort = args.length > 1 ? Integer.parseInt(args[1]) : apiPort + 1;
        new MibevikServer().start(apiPort, chatPort);
        System.out.println("API on http://127.0.0.1:" + apiPort + "/api/ and chat on http://127.0.0.1:" + chatPort
                + " (context /chat); Ctrl-C stops it");
    }
}
