/*
 * STAND-IN for the app's own server, which cannot be had here. A plain HTTP server on loopback
 * (JDK com.sun.net.httpserver) that answers the calls of com.zalberio.completetrainerapps.api.API
 * from state kept in memory: accounts (signed in with an e-mail code or with a Google, Apple or
 * Facebook id), custom programs with their share codes and members, scores and leaderboards,
 * uploaded images, and the cloud-sync slots of every account. A member of other users' programs
 * is their student (school, home cards), computed from the programs.
 *
 * It also stands in for the sign-in services where the app reaches them over HTTP: Google's
 * OAuth endpoints and user info (google/...), and Apple's authorization page (apple/authorize,
 * which signs in a fixed stand-in Apple account and ends on login/apple-done as the real server
 * does). Point the app at it with the system properties "crt.api.baseUrl" and
 * "crt.signin.baseUrl" (ApiClient reads them), both set to the URL start() returns.
 *
 * No e-mail is sent: the code of an e-mail sign-in is printed and kept (lastEmailCode).
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.CRC32;

public final class ApiServerStandIn {

    // Status codes of the API
    static final int OK = 0;
    static final int BAD_REQUEST = 1000;
    static final int NOT_AUTHORIZED = 1001;
    static final int FORBIDDEN = 1002;
    static final int NO_ACCOUNT = 1101;
    static final int NOT_FOUND = 1201;
    static final int IMAGE_TOO_SMALL = 1202;
    static final int SYNC_CONFLICT = 1203;
    static final int BAD_CHECKSUM = 1204;
    static final int ALREADY_DONE = 1301;

    static final class User {
        int uid;
        String secret;
        String name = "";
        String email;
        String avatarUrl;
        boolean student;
        String schoolName;
        String homeCustomization;
        String googleId, appleId, facebookId;
        boolean leaderboards = true;

        Map<String, Object> toJson() {
            Map<String, Object> map = new LinkedHashMap<>();
            map.put("uid", uid);
            map.put("secret", secret);
            map.put("name", name);
            map.put("email", email);
            map.put("avatarUrl", avatarUrl);
            map.put("student", student);
            map.put("schoolName", schoolName);
            map.put("homeCustomization", homeCustomization);
            map.put("licenses", new ArrayList<>());
            return map;
        }
    }

    static final class Program {
        Map<String, Object> json;
        final Set<Integer> members = new LinkedHashSet<>();
        /** Scores by member: the drill scores and the reset id they were made after. */
        final Map<Integer, Map<String, Object>> scores = new HashMap<>();
        final Map<Integer, Long> scoresResetIds = new HashMap<>();

        String uid() {
            return (String) json.get("uid");
        }

        int creator() {
            Object creator = json.get("creator");
            return creator instanceof Number ? ((Number) creator).intValue() : 0;
        }

        long version() {
            Object version = json.get("version");
            return version instanceof Number ? ((Number) version).longValue() : 0;
        }
    }

    static final class CloudSync {
        long syncId;
        final Map<Integer, Map<String, Object>> slots = new LinkedHashMap<>();
        final Map<String, Long> acknowledged = new HashMap<>();
    }

    private final SecureRandom random = new SecureRandom();
    private final Map<Integer, User> users = new LinkedHashMap<>();
    private final Map<String, String> emailCodes = new HashMap<>();
    private final Map<String, Program> programs = new LinkedHashMap<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final Map<Integer, CloudSync> cloudSyncs = new HashMap<>();
    private final Map<String, String> authorizationCodes = new HashMap<>();
    /** The app's leaderboards by "node0/node1/node2/node3/scoringVersion": best score by user. */
    private final Map<String, Map<Integer, Long>> leaderboards = new HashMap<>();
    private int nextUid = 1;
    private HttpServer server;
    private String baseUrl;
    /** The code of the last e-mail sign-in asked for, by e-mail address. */
    public final Map<String, String> lastEmailCode = emailCodes;

    private static ApiServerStandIn running;

    /**
     * Starts the stand-in on a free loopback port and answers its base URL (ending with "/").
     */
    public static synchronized String start() throws IOException {
        return start(0);
    }

    public static synchronized String start(int port) throws IOException {
        if (running == null) {
            running = new ApiServerStandIn();
            running.listen(port);
        }
        return running.baseUrl;
    }

    public static synchronized ApiServerStandIn getInstance() {
        return running;
    }

    public static synchronized void stop() {
        if (running != null) {
            running.server.stop(0);
            running = null;
        }
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8787;
        String url = start(port);
        System.out.println("Server stand-in listening at " + url);
    }

    private void listen(int port) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        server = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        server.createContext("/", this::handle);
        server.start();
        baseUrl = "http://" + loopback.getHostAddress() + ":" + server.getAddress().getPort() + "/";
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    // HTTP plumbing

    private static Map<String, List<String>> parseForm(String body) {
        Map<String, List<String>> form = new LinkedHashMap<>();
        if (body == null || body.isEmpty()) {
            return form;
        }
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            form.computeIfAbsent(key, k -> new ArrayList<>()).add(value);
        }
        return form;
    }

    private static String first(Map<String, List<String>> form, String key) {
        List<String> values = form.get(key);
        return values == null || values.isEmpty() ? null : values.get(0);
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int code, String contentType, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        }
        exchange.close();
    }

    private static void redirect(HttpExchange exchange, String location) throws IOException {
        exchange.getResponseHeaders().set("Location", location);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private static Map<String, Object> envelope(int status, Object data) {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("status", status);
        map.put("message", null);
        map.put("data", data);
        return map;
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if (path.startsWith("/")) {
                path = path.substring(1);
            }
            String query = exchange.getRequestURI().getRawQuery();
            System.out.println("Server stand-in: " + exchange.getRequestMethod() + " /" + path);
            Map<String, List<String>> form = parseForm(query);
            if ("POST".equals(exchange.getRequestMethod())) {
                form.putAll(parseForm(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)));
            }
            if (path.startsWith("images/")) {
                byte[] image;
                synchronized (this) {
                    image = images.get(path.substring("images/".length()));
                }
                if (image == null) {
                    send(exchange, 404, "text/plain", new byte[0]);
                } else {
                    send(exchange, 200, "image/jpeg", image);
                }
                return;
            }
            if (path.startsWith("google/") || path.startsWith("apple/") || path.startsWith("login/")) {
                handleSignInService(exchange, path, form);
                return;
            }
            Map<String, Object> answer;
            synchronized (this) {
                answer = answer(path, form);
            }
            if (answer == null) {
                send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            send(exchange, 200, "application/json; charset=utf-8", Json.write(answer).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    // The API

    private User authenticate(Map<String, List<String>> form) {
        try {
            int uid = Integer.parseInt(first(form, "uid"));
            User user = users.get(uid);
            if (user != null && user.secret.equals(first(form, "secret"))) {
                return user;
            }
        } catch (NumberFormatException | NullPointerException e) {
            // Not authorized
        }
        return null;
    }

    private String newSecret() {
        byte[] bytes = new byte[24];
        random.nextBytes(bytes);
        return Base64.getUrlEncoder().withoutPadding().encodeToString(bytes);
    }

    private String newId(int length) {
        String alphabet = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return sb.toString();
    }

    private User newUser() {
        User user = new User();
        user.uid = nextUid++;
        user.secret = newSecret();
        users.put(user.uid, user);
        return user;
    }

    private String storeImage(String data) {
        byte[] bytes = Base64.getMimeDecoder().decode(data);
        String uid = newId(12).toLowerCase();
        images.put(uid, bytes);
        return uid;
    }

    /**
     * Writes the account fields of a create or update call into the user.
     */
    private void applyAccountForm(User user, Map<String, List<String>> form) {
        if (first(form, "name") != null) {
            user.name = first(form, "name");
        }
        if (first(form, "email") != null) {
            user.email = first(form, "email");
        }
        for (String service : new String[]{"google", "apple", "facebook"}) {
            String id = first(form, service + "Id");
            if (id == null) {
                continue;
            }
            if (service.equals("google")) {
                user.googleId = id;
            } else if (service.equals("apple")) {
                user.appleId = id;
            } else {
                user.facebookId = id;
            }
            String email = first(form, service + "Email");
            if (email != null && user.email == null) {
                user.email = email;
            }
        }
        String avatarData = first(form, "avatarData");
        if (avatarData != null) {
            user.avatarUrl = baseUrl + "images/" + storeImage(avatarData);
        }
    }

    /**
     * The account as the app reads it. A member of other users' programs is their student: the
     * school is named after the first program's creator (the teacher), and the student's home
     * cards are those programs ("cp:" and the uid).
     */
    private Map<String, Object> userJson(User user) {
        List<String> cards = new ArrayList<>();
        user.schoolName = null;
        for (Program program : programs.values()) {
            User teacher = users.get(program.creator());
            if (program.members.contains(user.uid) && teacher != null) {
                if (user.schoolName == null) {
                    user.schoolName = teacher.name;
                }
                cards.add("cp:" + program.uid());
            }
        }
        user.student = !cards.isEmpty();
        user.homeCustomization = user.student ? String.join(",", cards) : null;
        return user.toJson();
    }

    private List<Program> programsOf(User user) {
        List<Program> list = new ArrayList<>();
        for (Program program : programs.values()) {
            if (program.creator() == user.uid || program.members.contains(user.uid)) {
                list.add(program);
            }
        }
        return list;
    }

    /**
     * The drills of a program, of one of its chapters (chapterUid not null), or the one drill
     * drillUid.
     */
    private static List<Map<String, Object>> drillsOf(Map<String, Object> programJson, String chapterUid, String drillUid) {
        List<Map<String, Object>> drills = new ArrayList<>();
        if (Boolean.TRUE.equals(programJson.get("withChapters"))) {
            Object chapters = programJson.get("chapters");
            if (chapters instanceof List) {
                for (Object chapter : (List<?>) chapters) {
                    if (chapterUid == null || chapterUid.equals(((Map<?, ?>) chapter).get("uid"))) {
                        addDrills(drills, ((Map<?, ?>) chapter).get("drills"));
                    }
                }
            }
        } else {
            addDrills(drills, programJson.get("drills"));
        }
        if (drillUid != null) {
            drills.removeIf(drill -> !drillUid.equals(drill.get("uid")));
        }
        return drills;
    }

    @SuppressWarnings("unchecked")
    private static void addDrills(List<Map<String, Object>> drills, Object list) {
        if (list instanceof List) {
            for (Object drill : (List<?>) list) {
                drills.add((Map<String, Object>) drill);
            }
        }
    }

    private static long number(Object value) {
        return value instanceof Number ? ((Number) value).longValue() : 0;
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> answer(String path, Map<String, List<String>> form) {
        switch (path) {
            case "user/request-email-code": {
                String email = first(form, "email");
                if (email == null || !email.contains("@")) {
                    return envelope(BAD_REQUEST, null);
                }
                String code = String.format("%04d", random.nextInt(10000));
                emailCodes.put(email.toLowerCase(), code);
                System.out.println("Server stand-in: sign-in code for " + email + ": " + code);
                return envelope(OK, null);
            }
            case "user/sign-in-with-code": {
                String email = first(form, "email");
                String code = first(form, "code");
                if (email == null || code == null || !code.equals(emailCodes.get(email.toLowerCase()))) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                emailCodes.remove(email.toLowerCase());
                for (User user : users.values()) {
                    if (email.equalsIgnoreCase(user.email)) {
                        return envelope(OK, userJson(user));
                    }
                }
                // A new account: it gets its name later, with an update call.
                User user = newUser();
                user.email = email;
                return envelope(OK, userJson(user));
            }
            case "user/sign-in-external": {
                for (User user : users.values()) {
                    if ((user.googleId != null && user.googleId.equals(first(form, "googleId")))
                            || (user.appleId != null && user.appleId.equals(first(form, "appleId")))
                            || (user.facebookId != null && user.facebookId.equals(first(form, "facebookId")))) {
                        return envelope(OK, userJson(user));
                    }
                }
                return envelope(NO_ACCOUNT, null);
            }
            case "user/create": {
                String name = first(form, "name");
                if (name == null || name.trim().isEmpty()) {
                    return envelope(BAD_REQUEST, null);
                }
                User user = newUser();
                applyAccountForm(user, form);
                return envelope(OK, userJson(user));
            }
            case "user/update": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                applyAccountForm(user, form);
                return envelope(OK, userJson(user));
            }
            case "user/get": {
                User user = authenticate(form);
                return user == null ? envelope(NOT_AUTHORIZED, null) : envelope(OK, userJson(user));
            }
            case "user/sign-out": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                // The secret of the session is no longer valid.
                user.secret = newSecret();
                return envelope(OK, null);
            }
            case "user/delete": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                users.remove(user.uid);
                cloudSyncs.remove(user.uid);
                programs.values().removeIf(program -> program.creator() == user.uid);
                for (Program program : programs.values()) {
                    program.members.remove(user.uid);
                    program.scores.remove(user.uid);
                }
                return envelope(OK, null);
            }
            case "user/leave-school": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                // Leaving the school leaves the teachers' programs.
                for (Program program : programs.values()) {
                    if (program.members.remove(user.uid)) {
                        program.scores.remove(user.uid);
                    }
                }
                return envelope(OK, userJson(user));
            }
            case "user/set-leaderboards": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                user.leaderboards = "1".equals(first(form, "enabled"));
                return envelope(OK, null);
            }
            case "programs/list": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                List<Object> list = new ArrayList<>();
                for (Program program : programsOf(user)) {
                    list.add(program.json);
                }
                return envelope(OK, list);
            }
            case "programs/get": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                Program program = programs.get(first(form, "program"));
                if (program == null || !programsOf(user).contains(program)) {
                    return envelope(NOT_FOUND, null);
                }
                return envelope(OK, program.json);
            }
            case "programs/save": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                Map<String, Object> json;
                try {
                    json = Json.parseObject(first(form, "program"));
                } catch (RuntimeException e) {
                    return envelope(BAD_REQUEST, null);
                }
                String uid = (String) json.get("uid");
                if (uid == null || number(json.get("creator")) != user.uid) {
                    return envelope(FORBIDDEN, null);
                }
                Program program = programs.get(uid);
                if (program == null) {
                    program = new Program();
                    programs.put(uid, program);
                } else if (program.creator() != user.uid) {
                    return envelope(FORBIDDEN, null);
                }
                String shareUid = program.json != null ? (String) program.json.get("shareUID") : null;
                if (program.json == null || number(json.get("version")) > program.version()) {
                    program.json = json;
                }
                if (shareUid == null) {
                    shareUid = newId(6);
                }
                program.json.put("shareUID", shareUid);
                program.json.put("markedForDeletion", false);
                return envelope(OK, program.json);
            }
            case "programs/delete": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                Program program = programs.get(first(form, "program"));
                if (program == null) {
                    return envelope(ALREADY_DONE, null);
                }
                if (program.creator() == user.uid) {
                    programs.remove(program.uid());
                } else if (!program.members.remove(user.uid)) {
                    return envelope(ALREADY_DONE, null);
                } else {
                    program.scores.remove(user.uid);
                }
                return envelope(OK, null);
            }
            case "programs/join": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                String shareUid = first(form, "shareUID");
                for (Program program : programs.values()) {
                    if (shareUid != null && shareUid.equals(program.json.get("shareUID"))) {
                        if (program.creator() == user.uid || !program.members.add(user.uid)) {
                            return envelope(ALREADY_DONE, null);
                        }
                        return envelope(OK, null);
                    }
                }
                return envelope(NOT_FOUND, null);
            }
            case "programs/users": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                Program program = programs.get(first(form, "program"));
                if (program == null || program.creator() != user.uid) {
                    return envelope(FORBIDDEN, null);
                }
                List<Object> list = new ArrayList<>();
                for (int member : program.members) {
                    User memberUser = users.get(member);
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("userUID", member);
                    row.put("userName", memberUser != null ? memberUser.name : "");
                    list.add(row);
                }
                return envelope(OK, list);
            }
            case "programs/remove-users": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                Program program = programs.get(first(form, "program"));
                if (program == null || program.creator() != user.uid) {
                    return envelope(FORBIDDEN, null);
                }
                List<String> removed = form.get("users");
                if (removed != null) {
                    for (String member : removed) {
                        try {
                            int memberUid = Integer.parseInt(member);
                            program.members.remove(memberUid);
                            program.scores.remove(memberUid);
                        } catch (NumberFormatException ignored) {
                            // Not a user
                        }
                    }
                }
                return envelope(OK, null);
            }
            case "programs/upload-image": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                String data = first(form, "imageData");
                if (data == null) {
                    return envelope(BAD_REQUEST, null);
                }
                byte[] bytes = Base64.getMimeDecoder().decode(data);
                if (bytes.length < 64) {
                    return envelope(IMAGE_TOO_SMALL, null);
                }
                String uid = newId(12).toLowerCase();
                images.put(uid, bytes);
                return envelope(OK, uid);
            }
            case "programs/save-scores": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                Program program = programs.get(first(form, "program"));
                if (program == null || !programsOf(user).contains(program)) {
                    return envelope(NOT_FOUND, null);
                }
                Map<String, Object> scores;
                try {
                    Object parsed = Json.parseObject(first(form, "scores")).get("scores");
                    scores = parsed instanceof Map ? (Map<String, Object>) parsed : new LinkedHashMap<>();
                } catch (RuntimeException e) {
                    return envelope(BAD_REQUEST, null);
                }
                program.scores.put(user.uid, scores);
                program.scoresResetIds.put(user.uid, number(parseLong(first(form, "resetId"))));
                return envelope(OK, null);
            }
            case "programs/leaderboard": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                Program program = programs.get(first(form, "program"));
                if (program == null || !programsOf(user).contains(program)) {
                    return envelope(NOT_FOUND, null);
                }
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map.Entry<Integer, Map<String, Object>> entry : program.scores.entrySet()) {
                    User scoreUser = users.get(entry.getKey());
                    if (scoreUser == null || !scoreUser.leaderboards) {
                        continue;
                    }
                    long score = 0;
                    long stars = 0;
                    for (Map<String, Object> drill : drillsOf(program.json, first(form, "chapter"), first(form, "drill"))) {
                        Object drillScore = entry.getValue().get(drill.get("uid"));
                        if (drillScore instanceof Map) {
                            score += number(((Map<?, ?>) drillScore).get("score"));
                            stars += number(((Map<?, ?>) drillScore).get("stars"));
                        }
                    }
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("userUID", scoreUser.uid);
                    row.put("userName", scoreUser.name);
                    row.put("score", score);
                    row.put("stars", stars);
                    rows.add(row);
                }
                rows.sort((a, b) -> Long.compare(number(b.get("score")), number(a.get("score"))));
                return envelope(OK, rows);
            }
            case "leaderboards/get": {
                String uidText = first(form, "uid");
                User user = null;
                if (uidText != null && !"0".equals(uidText)) {
                    user = authenticate(form);
                    if (user == null) {
                        return envelope(NOT_AUTHORIZED, null);
                    }
                }
                String key = first(form, "node0") + "/" + first(form, "node1") + "/" + first(form, "node2") + "/"
                        + first(form, "node3") + "/" + first(form, "scoringVersion");
                Map<Integer, Long> best = leaderboards.computeIfAbsent(key, k -> new HashMap<>());
                long score = number(parseLong(first(form, "score")));
                if (user != null && user.leaderboards && score > 0) {
                    best.merge(user.uid, score, Math::max);
                }
                List<Map<String, Object>> rows = new ArrayList<>();
                for (Map.Entry<Integer, Long> entry : best.entrySet()) {
                    User scoreUser = users.get(entry.getKey());
                    if (scoreUser == null || !scoreUser.leaderboards) {
                        continue;
                    }
                    Map<String, Object> row = new LinkedHashMap<>();
                    row.put("userUID", scoreUser.uid);
                    row.put("userName", scoreUser.name);
                    row.put("score", entry.getValue());
                    row.put("stars", 0);
                    rows.add(row);
                }
                rows.sort((a, b) -> Long.compare(number(b.get("score")), number(a.get("score"))));
                return envelope(OK, rows);
            }
            case "programs/user-scores": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                Program program = programs.get(first(form, "program"));
                if (program == null || !programsOf(user).contains(program)) {
                    return envelope(NOT_FOUND, null);
                }
                Map<String, Object> scores = program.scores.get((int) number(parseLong(first(form, "user"))));
                return envelope(OK, scores != null ? scores : new LinkedHashMap<>());
            }
            case "cloudsync/status": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                CloudSync sync = cloudSyncs.get(user.uid);
                if (sync == null || sync.slots.isEmpty()) {
                    return envelope(NOT_FOUND, null);
                }
                List<Object> uids = new ArrayList<>();
                for (Map<String, Object> slot : sync.slots.values()) {
                    Map<String, Object> uid = new LinkedHashMap<>();
                    uid.put("slot", slot.get("slot"));
                    uid.put("uid", slot.get("uid"));
                    uids.add(uid);
                }
                Long acknowledged = sync.acknowledged.get(first(form, "device"));
                Map<String, Object> status = new LinkedHashMap<>();
                status.put("syncId", sync.syncId);
                status.put("uids", uids);
                status.put("needsToBeAcknowledged", acknowledged == null || acknowledged != sync.syncId);
                return envelope(OK, status);
            }
            case "cloudsync/data": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                CloudSync sync = cloudSyncs.get(user.uid);
                List<Object> list = new ArrayList<>();
                String slots = first(form, "slots");
                if (sync != null && slots != null) {
                    for (String slot : slots.split(",")) {
                        try {
                            Map<String, Object> data = sync.slots.get(Integer.parseInt(slot.trim()));
                            if (data != null) {
                                list.add(data);
                            }
                        } catch (NumberFormatException ignored) {
                            // Not a slot
                        }
                    }
                }
                return envelope(OK, list);
            }
            case "cloudsync/upload": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                String device = first(form, "device");
                String data = first(form, "data");
                int slot;
                long checksum;
                try {
                    slot = Integer.parseInt(first(form, "slot"));
                    checksum = Long.parseLong(first(form, "checksum"));
                } catch (NumberFormatException | NullPointerException e) {
                    return envelope(BAD_REQUEST, null);
                }
                if (data == null) {
                    return envelope(BAD_REQUEST, null);
                }
                CRC32 crc = new CRC32();
                crc.update(data.getBytes(StandardCharsets.UTF_8));
                if (crc.getValue() != checksum) {
                    return envelope(BAD_CHECKSUM, null);
                }
                CloudSync sync = cloudSyncs.computeIfAbsent(user.uid, k -> new CloudSync());
                Long acknowledged = sync.acknowledged.get(device);
                // A device must have merged the latest data before it may overwrite it.
                if (!sync.slots.isEmpty() && (acknowledged == null || acknowledged != sync.syncId)) {
                    return envelope(SYNC_CONFLICT, null);
                }
                Map<String, Object> slotData = new LinkedHashMap<>();
                slotData.put("slot", slot);
                slotData.put("uid", newId(10).toLowerCase());
                slotData.put("data", data);
                slotData.put("checksum", checksum);
                sync.slots.put(slot, slotData);
                sync.syncId++;
                sync.acknowledged.put(device, sync.syncId);
                Map<String, Object> uid = new LinkedHashMap<>();
                uid.put("slot", slot);
                uid.put("uid", slotData.get("uid"));
                return envelope(OK, uid);
            }
            case "cloudsync/acknowledge": {
                User user = authenticate(form);
                if (user == null) {
                    return envelope(NOT_AUTHORIZED, null);
                }
                CloudSync sync = cloudSyncs.get(user.uid);
                if (sync == null) {
                    return envelope(NOT_FOUND, null);
                }
                sync.acknowledged.put(first(form, "device"), number(parseLong(first(form, "syncId"))));
                return envelope(OK, null);
            }
            default:
                return null;
        }
    }

    private static Long parseLong(String value) {
        try {
            return value == null ? 0L : Long.parseLong(value);
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

    // Sign-in services

    /**
     * Google: the authorization page signs in the stand-in Google account at once and returns to
     * the app with a code; the token call trades the code for an access token, which the user info
     * call accepts. Apple: the authorization page returns to the server's callback, which ends on
     * login/apple-done with the stand-in Apple account, as the real server does.
     */
    private void handleSignInService(HttpExchange exchange, String path, Map<String, List<String>> form) throws IOException {
        switch (path) {
            // Google's page asks the user to sign in and consent, and it checks client_id and
            // redirect_uri; this one does neither and redirects at once with a code for one fixed
            // account.
            case "google/authorize": {
                String code = newId(16);
                synchronized (this) {
                    authorizationCodes.put(code, "google-standin-user");
                }
                String redirect = first(form, "redirect_uri");
                String state = first(form, "state");
                redirect(exchange, redirect + (redirect.contains("?") ? "&" : "?") + "code=" + code
                        + (state != null ? "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8) : ""));
                return;
            }
            // Google's token endpoint also checks the client credentials or PKCE verifier and the
            // redirect_uri, and for the openid scope it returns an id_token; this one checks only
            // the code and returns no id_token.
            case "google/token": {
                String subject;
                synchronized (this) {
                    subject = authorizationCodes.remove(first(form, "code"));
                }
                if (subject == null) {
                    send(exchange, 400, "application/json", "{\"error\":\"invalid_grant\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                String token = "standin-" + newId(20);
                synchronized (this) {
                    authorizationCodes.put(token, subject);
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                answer.put("access_token", token);
                answer.put("token_type", "Bearer");
                // The token never expires here, whatever expires_in says, because it stays in
                // authorizationCodes until the server stops.
                answer.put("expires_in", 3600);
                answer.put("scope", "openid profile email");
                send(exchange, 200, "application/json", Json.write(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "google/oauth2/v3/userinfo": {
                String subject;
                synchronized (this) {
                    // The token is read only from the query or form, whereas Google also takes it
                    // from an Authorization Bearer header, which is ignored here.
                    subject = authorizationCodes.get(first(form, "access_token"));
                }
                if (subject == null) {
                    send(exchange, 401, "application/json", "{\"error\":\"invalid_token\"}".getBytes(StandardCharsets.UTF_8));
                    return;
                }
                Map<String, Object> answer = new LinkedHashMap<>();
                // The name and e-mail are the same for every token, not taken from any account.
                answer.put("sub", subject);
                answer.put("name", "Google Stand-in");
                answer.put("email", "google.standin@example.invalid");
                answer.put("picture", null);
                send(exchange, 200, "application/json", Json.write(answer).getBytes(StandardCharsets.UTF_8));
                return;
            }
            case "apple/authorize": {
                String redirect = first(form, "redirect_uri");
                String state = first(form, "state");
                // Apple's page asks the user to sign in; this one redirects at once with one fixed
                // code and ignores client_id, scope and response_mode.
                redirect(exchange, redirect + "?code=apple-standin-code"
                        + (state != null ? "&state=" + URLEncoder.encode(state, StandardCharsets.UTF_8) : ""));
                return;
            }
            case "login/callback": {
                if (!"apple-standin-code".equals(first(form, "code"))) {
                    redirect(exchange, baseUrl + "login/apple-done?error=invalid_code");
                    return;
                }
                redirect(exchange, baseUrl + "login/apple-done?id=apple-standin-user&name="
                        + URLEncoder.encode("Apple Stand-in", StandardCharsets.UTF_8)
                        + "&email=" + URLEncoder.encode("apple.standin@example.invalid", StandardCharsets.UTF_8));
                return;
            }
            case "login/apple-done": {
                send(exchange, 200, "text/html; charset=utf-8",
                        "<html><body>Signed in</body></html>".getBytes(StandardCharsets.UTF_8));
                return;
            }
            default:
                send(exchange, 404, "text/plain", new byte[0]);
        }
    }
}
