// Stand-in for the club's API server, used by the tests and the start command.
// It serves the app's endpoints from stubs/seed.json and keeps all state in memory, per instance.
package apistub;

import com.google.gson.*;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.*;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.*;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.*;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ApiServer {
    private static final ZoneId ZONE = ZoneId.of("Europe/Amsterdam");
    private static final DateTimeFormatter DATE_FORMAT = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ssZ");
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final String JSON_TYPE = "application/json; charset=utf-8";
    private static final Pattern PART_NAME = Pattern.compile("(?i)[;\\s]name=\"([^\"]*)\"");

    // Seed and state records; Gson fills them from seed.json (snake_case names in the file).
    static class Team { String uid, name, category, kind, externalTeamId, bannerUrl, bannerClickUrl, color; }
    static class User { String uid, firstname, lastname, nickname, emailAddress, facebookId, profilePictureUrl; }
    static class Match {
        String uid, teamName, opponentTeamName, time, type;
        List<String> teams;
        int location, daysAhead;
        boolean canceled;
        transient ZonedDateTime start;
    }
    static class Message { String uid, matchUid, userUid, nickname, message, mediaUrl; transient ZonedDateTime createdAt; }
    static class Seed { String publicKey; long sessionMinutes; List<Team> teams; List<User> users; List<Match> matches; List<Message> messages; }

    record Reply(int status, String type, byte[] body) { }

    private final String publicKey;
    private final long sessionMillis;
    private final Map<String, Long> sessions = new HashMap<>();
    private final Map<String, Map<String, String>> devices = new HashMap<>();
    private final Map<String, Team> teams = new LinkedHashMap<>();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Match> matches = new LinkedHashMap<>();
    private final List<Message> messages = new ArrayList<>();
    private final Map<String, byte[]> media = new HashMap<>();
    private final Map<String, List<String>> followedTeams = new HashMap<>();
    private int nextId = 1;
    private HttpServer server;
    private ExecutorService executor;

    private ApiServer(Seed seed) {
        publicKey = seed.publicKey;
        sessionMillis = seed.sessionMinutes * 60_000L;
        seed.teams.forEach(t -> teams.put(t.uid, t));
        seed.users.forEach(u -> users.put(u.uid, u));
        LocalDate today = LocalDate.now(ZONE);
        for (Match m : seed.matches) {
            m.start = today.plusDays(m.daysAhead).atTime(LocalTime.parse(m.time)).atZone(ZONE);
        }
        seed.matches.stream().sorted(Comparator.comparing(m -> m.start)).forEach(m -> matches.put(m.uid, m));
        ZonedDateTime now = ZonedDateTime.now(ZONE).truncatedTo(ChronoUnit.SECONDS);
        for (int i = 0; i < seed.messages.size(); i++) {
            Message m = seed.messages.get(i);
            m.createdAt = now.minusMinutes(5L * (seed.messages.size() - i));
            messages.add(m);
        }
    }

    public static ApiServer start(int port) throws IOException {
        Seed seed;
        try (Reader reader = Files.newBufferedReader(Path.of("stubs/seed.json"), StandardCharsets.UTF_8)) {
            seed = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
                    .create().fromJson(reader, Seed.class);
        }
        ApiServer api = new ApiServer(seed);
        api.server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        api.executor = Executors.newFixedThreadPool(4);
        api.server.setExecutor(api.executor);
        api.server.createContext("/", api::handle);
        api.server.start();
        return api;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public synchronized void expireSession(String token) {
        if (sessions.containsKey(token)) sessions.put(token, System.currentTimeMillis() - 1);
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        start(port);
        System.out.println("API stand-in listening on http://localhost:" + port + "/");
    }

    // ---- plumbing ----

    private void handle(HttpExchange ex) throws IOException {
        Reply reply;
        try {
            byte[] body = ex.getRequestBody().readAllBytes();
            synchronized (this) {
                reply = route(ex, body);
            }
        } catch (IllegalArgumentException e) {
            reply = error(400, "malformed request: " + e.getMessage());
        } catch (Exception e) {
            reply = error(500, "internal error: " + e);
        }
        ex.getResponseHeaders().set("Content-Type", reply.type());
        ex.sendResponseHeaders(reply.status(), reply.body().length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(reply.body());
        }
    }

    private Reply route(HttpExchange ex, byte[] body) throws IOException {
        String method = ex.getRequestMethod();
        boolean get = method.equals("GET"), post = method.equals("POST"), put = method.equals("PUT");
        List<String> p = new ArrayList<>();
        for (String s : ex.getRequestURI().getPath().split("/")) if (!s.isEmpty()) p.add(s);
        int n = p.size();
        String first = n > 0 ? p.get(0) : "";
        if (first.equals("teamphoto") && n == 2 && get) return teamPhoto(p.get(1));
        if (first.equals("media") && n == 2 && get) return mediaFile(p.get(1));
        if (first.equals("banners") && n == 2 && get) return bannerImage(p.get(1));
        if (!first.equals("api") || n < 2) return error(404, "not found");
        String third = n > 2 ? p.get(2) : "";
        String contentType = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type")).toLowerCase();
        boolean multipart = contentType.startsWith("multipart/form-data");
        Map<String, String> form = (post || put) && !multipart ? parseForm(body) : Map.of();
        switch (p.get(1)) {
            case "device":
                if (n == 2 && post) return device(form);
                break;
            case "session":
                if (n == 3 && post && third.equals("refresh")) return refresh(form);
                break;
            case "appuser":
                if (n == 2 && post) return createUser(form);
                if (n == 2 && put) return updateUser(form);
                if (n == 3 && post && third.equals("retrievelogin")) return retrieveLogin(form);
                if (n == 3 && post && third.equals("followedteams")) return followTeams(form);
                if (n == 4 && get) return getUser(p.get(2), p.get(3));
                break;
            case "match":
                if (!get) break;
                if (n == 5 && third.equals("cancellation")) return matchList(p.get(3), null, p.get(4), true);
                if (n == 4) return matchList(third, null, p.get(3), false);
                if (n == 5) return matchList(third, p.get(3), p.get(4), false);
                break;
            case "team":
                if (get && n == 3) return teamList(third, address(ex));
                if (get && n == 4) return oneTeam(third, p.get(3), address(ex));
                break;
            case "message":
                if (get && n == 4) return messageList(third, p.get(3));
                if (post && n == 2) return postMessage(form);
                if (post && n == 3 && third.equals("media")) {
                    return multipart ? postMedia(ex, body) : error(400, "multipart/form-data expected");
                }
                break;
        }
        return error(404, "not found");
    }

    private static Reply json(int status, JsonElement element) {
        return new Reply(status, JSON_TYPE, GSON.toJson(element).getBytes(StandardCharsets.UTF_8));
    }

    private static Reply error(int status, String message) {
        return json(status, obj("error", message));
    }

    private static Reply data(JsonElement element) {
        return json(200, obj("data", element));
    }

    private static Map<String, String> parseForm(byte[] body) {
        Map<String, String> form = new HashMap<>();
        String text = new String(body, StandardCharsets.UTF_8);
        if (text.isEmpty()) return form;
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    private static List<String> splitList(String text) {
        List<String> list = new ArrayList<>();
        if (text == null) return list;
        for (String s : text.split(",")) if (!s.trim().isEmpty()) list.add(s.trim());
        return list;
    }

    private String newUid(String prefix, Predicate<String> taken) {
        String uid;
        do { uid = prefix + nextId++; } while (taken.test(uid));
        return uid;
    }

    private String newSession() {
        String token = UUID.randomUUID().toString().replace("-", "");
        sessions.put(token, System.currentTimeMillis() + sessionMillis);
        return token;
    }

    private boolean validSession(String token) {
        Long expiry = token == null ? null : sessions.get(token);
        return expiry != null && expiry > System.currentTimeMillis();
    }

    /** Finds a user whose field equals the value (case-insensitive); empty values never match. */
    private User findUser(String value, Function<User, String> field) {
        if (value == null || value.isEmpty()) return null;
        for (User u : users.values()) if (field.apply(u).equalsIgnoreCase(value)) return u;
        return null;
    }

    // ---- JSON shapes ----

    /** Builds an object from name/value pairs; values are strings, numbers, booleans or JSON elements. */
    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            String name = (String) pairs[i];
            Object value = pairs[i + 1];
            if (value instanceof JsonElement) o.add(name, (JsonElement) value);
            else if (value instanceof Number) o.addProperty(name, (Number) value);
            else if (value instanceof Boolean) o.addProperty(name, (Boolean) value);
            else o.addProperty(name, String.valueOf(value));
        }
        return o;
    }

    private static JsonObject userJson(User u, String token) {
        return obj("uid", u.uid, "token", token, "firstname", u.firstname, "lastname", u.lastname,
                "nickname", u.nickname, "email_address", u.emailAddress, "facebook_id", u.facebookId,
                "profile_picture_url", u.profilePictureUrl);
    }

    /** A seed banner_url under banners/ is served here, so the answer names it at this server's address. */
    private static JsonObject teamJson(Team t, String address) {
        String bannerUrl = t.bannerUrl.startsWith("banners/") ? address + t.bannerUrl : t.bannerUrl;
        return obj("uid", t.uid, "name", t.name, "category", t.category, "kind", t.kind,
                "external_team_id", t.externalTeamId, "team_photo", "teamphoto/" + t.uid + ".png",
                "banner_url", bannerUrl, "banner_click_url", t.bannerClickUrl);
    }

    private static JsonObject matchJson(Match m, String teamUid) {
        return obj("uid", m.uid, "team_uid", teamUid, "team_name", m.teamName, "opponent_team_name", m.opponentTeamName,
                "location", m.location, "start_date", DATE_FORMAT.format(m.start), "type", m.type,
                "canceled", m.canceled);
    }

    private static JsonObject messageJson(Message m) {
        return obj("uid", m.uid, "match_uid", m.matchUid, "user_uid", m.userUid, "nickname", m.nickname,
                "message", m.message, "media_url", m.mediaUrl, "created_at", DATE_FORMAT.format(m.createdAt));
    }

    // ---- devices, sessions, users ----

    private Reply device(Map<String, String> form) {
        String id = form.getOrDefault("unique_identifier", "");
        devices.put(id.isEmpty() ? form.getOrDefault("token", "") : id, form);
        return json(200, obj("token", newSession()));
    }

    private Reply refresh(Map<String, String> form) {
        String token = form.get("token");
        if (token == null || sessions.remove(token) == null) return error(404, "unknown session");
        return json(200, obj("token", newSession()));
    }

    private Reply createUser(Map<String, String> form) {
        String token = form.get("token");
        if (!validSession(token)) return error(403, "session not valid");
        String email = form.getOrDefault("email_address", "");
        if (email.isEmpty()) return error(400, "email_address is required");
        if (findUser(email, x -> x.emailAddress) != null) return error(409, "email address already in use");
        User u = new User();
        u.uid = newUid("u", users::containsKey);
        u.firstname = u.lastname = u.nickname = u.facebookId = u.profilePictureUrl = "";
        applyUserFields(u, form);
        users.put(u.uid, u);
        return data(userJson(u, token));
    }

    private Reply retrieveLogin(Map<String, String> form) {
        User u = findUser(form.get("email_address"), x -> x.emailAddress);
        if (u == null) u = findUser(form.get("nickname"), x -> x.nickname);
        if (u == null) return error(404, "user not found");
        return data(obj("nickname", u.nickname, "email_address", u.emailAddress));
    }

    private Reply getUser(String emailOrFacebookId, String token) {
        if (!validSession(token)) return error(403, "session not valid");
        User u = findUser(emailOrFacebookId, x -> x.emailAddress);
        if (u == null) u = findUser(emailOrFacebookId, x -> x.facebookId);
        if (u == null) return error(404, "user not found");
        return json(200, userJson(u, token));
    }

    private Reply updateUser(Map<String, String> form) {
        String token = form.get("token");
        if (!validSession(token)) return error(403, "session not valid");
        User u = users.get(form.getOrDefault("user_uid", ""));
        if (u == null) return error(404, "user not found");
        String email = form.get("email_address");
        User owner = findUser(email, x -> x.emailAddress);
        if (owner != null && owner != u) return error(409, "email address already in use");
        applyUserFields(u, form);
        return data(userJson(u, token));
    }

    /** Copies the user fields present in the form (empty strings included); absent ones stay as they are. */
    private static void applyUserFields(User u, Map<String, String> form) {
        u.emailAddress = form.getOrDefault("email_address", u.emailAddress);
        u.firstname = form.getOrDefault("firstname", u.firstname);
        u.lastname = form.getOrDefault("lastname", u.lastname);
        u.nickname = form.getOrDefault("nickname", u.nickname);
        u.facebookId = form.getOrDefault("facebook_id", u.facebookId);
        u.profilePictureUrl = form.getOrDefault("profile_picture_url", u.profilePictureUrl);
    }

    private Reply followTeams(Map<String, String> form) {
        if (!publicKey.equals(form.get("public_key"))) return error(404, "unknown public key");
        String userUid = form.getOrDefault("user_uid", "");
        if (!users.containsKey(userUid)) return error(404, "user not found");
        List<String> uids = splitList(form.get("team_uids"));
        for (String uid : uids) if (!teams.containsKey(uid)) return error(404, "team not found: " + uid);
        followedTeams.put(userUid, uids);
        JsonArray array = new JsonArray();
        uids.forEach(array::add);
        return data(obj("user_uid", userUid, "team_uids", array));
    }

    // ---- matches and teams ----

    private Reply matchList(String key, String teamFilter, String offsetText, boolean canceledOnly) {
        if (!publicKey.equals(key)) return error(404, "unknown public key");
        long offset;
        try {
            offset = Long.parseLong(offsetText);
        } catch (NumberFormatException e) {
            return error(400, "offset must be a number");
        }
        offset = Math.max(-100_000, Math.min(100_000, offset));
        LocalDate today = LocalDate.now(ZONE);
        ZonedDateTime from = today.atStartOfDay(ZONE), to = today.plusDays(offset).atStartOfDay(ZONE);
        List<String> wanted = teamFilter == null ? new ArrayList<>(teams.keySet()) : splitList(teamFilter);
        JsonObject result = new JsonObject();
        for (String teamUid : wanted) {
            JsonArray group = new JsonArray();
            for (Match m : matches.values()) {
                if (!m.teams.contains(teamUid) || (canceledOnly && !m.canceled)) continue;
                if (m.start.isBefore(from) || !m.start.isBefore(to)) continue;
                group.add(matchJson(m, teamUid));
            }
            if (group.size() > 0) result.add(teamUid, group);
        }
        return json(200, result);
    }

    private Reply teamList(String key, String address) {
        if (!publicKey.equals(key)) return error(404, "unknown public key");
        JsonArray array = new JsonArray();
        for (Team t : teams.values()) array.add(teamJson(t, address));
        return json(200, array);
    }

    private Reply oneTeam(String key, String uid, String address) {
        if (!publicKey.equals(key)) return error(404, "unknown public key");
        Team t = teams.get(uid);
        return t == null ? error(404, "team not found") : json(200, teamJson(t, address));
    }

    private Reply teamPhoto(String file) throws IOException {
        Team t = file.endsWith(".png") ? teams.get(file.substring(0, file.length() - 4)) : null;
        return t == null ? error(404, "team not found") : png(64, 48, t.color);
    }

    /** A team's sponsor banner: one dark grey bar, unlike the team photo in the team's colour. */
    private Reply bannerImage(String file) throws IOException {
        boolean named = teams.values().stream().anyMatch(t -> t.bannerUrl.equals("banners/" + file));
        return named ? png(320, 50, "#374151") : error(404, "banner not found");
    }

    private static Reply png(int width, int height, String color) throws IOException {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int rgb = Integer.parseInt(color.substring(1), 16);
        for (int y = 0; y < height; y++) for (int x = 0; x < width; x++) image.setRGB(x, y, rgb);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return new Reply(200, "image/png", out.toByteArray());
    }

    // ---- messages and media ----

    private Reply messageList(String key, String matchUid) {
        if (!publicKey.equals(key)) return error(404, "unknown public key");
        if (!matches.containsKey(matchUid)) return error(404, "match not found");
        JsonArray array = new JsonArray();
        for (Message m : messages) if (m.matchUid.equals(matchUid)) array.add(messageJson(m));
        return json(200, array);
    }

    /** Returns the 404 reply for a bad key, match or user, or null when all three are fine. */
    private Reply checkMessageTarget(String key, String matchUid, String userUid) {
        if (!publicKey.equals(key)) return error(404, "unknown public key");
        if (matchUid == null || !matches.containsKey(matchUid)) return error(404, "match not found");
        if (userUid == null || !users.containsKey(userUid)) return error(404, "user not found");
        return null;
    }

    private Message addMessage(String matchUid, String userUid, String text, String mediaUrl, String uid) {
        Message m = new Message();
        m.uid = uid;
        m.matchUid = matchUid;
        m.userUid = userUid;
        m.nickname = users.get(userUid).nickname;
        m.message = text;
        m.mediaUrl = mediaUrl;
        m.createdAt = ZonedDateTime.now(ZONE).truncatedTo(ChronoUnit.SECONDS);
        messages.add(m);
        return m;
    }

    private String newMessageUid() {
        return newUid("msg", uid -> messages.stream().anyMatch(m -> m.uid.equals(uid)));
    }

    private Reply postMessage(Map<String, String> form) {
        String matchUid = form.get("match_uid"), userUid = form.get("user_uid");
        Reply bad = checkMessageTarget(form.get("public_key"), matchUid, userUid);
        if (bad != null) return bad;
        String text = form.getOrDefault("message", "");
        if (text.trim().isEmpty()) return error(400, "message is empty");
        return json(200, messageJson(addMessage(matchUid, userUid, text, "", newMessageUid())));
    }

    private Reply postMedia(HttpExchange ex, byte[] body) {
        Map<String, byte[]> parts = parseMultipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        String matchUid = text(parts, "match_uid"), userUid = text(parts, "user_uid");
        Reply bad = checkMessageTarget(text(parts, "public_key"), matchUid, userUid);
        if (bad != null) return bad;
        byte[] bytes = parts.get("media");
        if (bytes == null || bytes.length == 0) return error(400, "media file is missing");
        String uid = newMessageUid();
        media.put(uid, bytes);
        return json(200, messageJson(addMessage(matchUid, userUid, "", address(ex) + "media/" + uid + ".jpg", uid)));
    }

    /** This server's address as the client reached it. */
    private String address(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host == null ? "localhost:" + server.getAddress().getPort() : host) + "/";
    }

    private Reply mediaFile(String file) {
        byte[] bytes = file.endsWith(".jpg") ? media.get(file.substring(0, file.length() - 4)) : null;
        return bytes == null ? error(404, "media not found") : new Reply(200, "image/jpeg", bytes);
    }

    private static String text(Map<String, byte[]> parts, String name) {
        byte[] bytes = parts.get(name);
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    /** Splits a multipart body into name -> raw bytes; the bytes of each part are copied untouched. */
    private static Map<String, byte[]> parseMultipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        String boundary = null;
        for (String piece : contentType.split(";")) {
            piece = piece.trim();
            if (piece.toLowerCase().startsWith("boundary=")) boundary = piece.substring(9).replace("\"", "");
        }
        if (boundary == null || boundary.isEmpty()) return parts;
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        // The first delimiter may sit at the very start, without the CRLF in front of it.
        int pos = indexOf(body, Arrays.copyOfRange(delimiter, 2, delimiter.length), 0);
        if (pos < 0) return parts;
        pos += delimiter.length - 2;
        while (pos + 1 < body.length && !(body[pos] == '-' && body[pos + 1] == '-')) {
            int start = indexOf(body, new byte[] {'\r', '\n'}, pos) + 2;
            int next = indexOf(body, delimiter, start);
            if (start < 2 || next < 0) break;
            int split = indexOf(body, headerEnd, start - 2);
            if (split >= 0 && split + 4 <= next) {
                String headers = new String(body, start, Math.max(0, split - start), StandardCharsets.UTF_8);
                Matcher m = PART_NAME.matcher(";" + headers);
                if (m.find()) parts.put(m.group(1), Arrays.copyOfRange(body, split + 4, next));
            }
            pos = next + delimiter.length;
        }
        return parts;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }
}
