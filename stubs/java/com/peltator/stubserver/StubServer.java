// Stands in for the app's backend (base URL .../api/) and for Google's Places and Distance Matrix
// web services (base URL .../maps/api/), which cannot be reached here.
package com.peltator.stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Local HTTP server on 127.0.0.1 that does the work of the app's backend (accounts, countries,
 * emergency numbers, issue reports) and of Google's nearby search, place details and distance
 * matrix, from the data files in stubs/data. Accounts and reports live in memory.
 */
public class StubServer {

    private static final Map<Integer, StubServer> RUNNING = new HashMap<>();
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    private static final double SEARCH_RADIUS_M = 50_000;
    private static final int MAX_RESULTS = 20;
    private static final Pattern PART_NAME = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    private final int port;
    private final HttpServer server;
    private final ExecutorService executor;
    private final StubData data;
    private final List<Account> accounts = new ArrayList<>();
    private final Map<String, Account> tokens = new HashMap<>();
    private final List<Map<String, String>> reports = new CopyOnWriteArrayList<>();
    private volatile boolean apiOutdated;

    private StubServer(int port, StubData data) throws IOException {
        this.port = port;
        this.data = data;
        executor = Executors.newCachedThreadPool(r -> {
            Thread thread = new Thread(r, "stub-server-" + port);
            thread.setDaemon(true);
            return thread;
        });
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    /**
     * Starts a server on 127.0.0.1:port, or returns the one this JVM already runs there.
     */
    public static synchronized StubServer start(int port) {
        StubServer running = RUNNING.get(port);
        if (running != null) {
            return running;
        }
        try {
            StubServer started = new StubServer(port, StubData.load());
            RUNNING.put(port, started);
            return started;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public void stop() {
        synchronized (StubServer.class) {
            RUNNING.remove(port, this);
        }
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * When set, the sync endpoint answers 406 as the backend does for an outdated app.
     */
    public void setApiOutdated(boolean outdated) {
        apiOutdated = outdated;
    }

    /**
     * Issue reports received so far, oldest first.
     */
    public List<Map<String, String>> reports() {
        return new ArrayList<>(reports);
    }

    public static void main(String[] args) throws InterruptedException {
        int port = 8765;
        boolean outdated = false;
        for (String arg : args) {
            if (arg.equals("--outdated")) {
                outdated = true;
            } else {
                port = Integer.parseInt(arg);
            }
        }
        StubServer stub = start(port);
        stub.setApiOutdated(outdated);
        System.out.println("StubServer listening on http://127.0.0.1:" + port
                + "/ (backend /api/, Google /maps/api/)" + (outdated ? ", API outdated" : ""));
        Thread.currentThread().join();
    }

    private void handle(HttpExchange exchange) throws IOException {
        Reply reply;
        try {
            String path = exchange.getRequestURI().getPath();
            Map<String, String> query = parseForm(exchange.getRequestURI().getRawQuery());
            reply = switch (exchange.getRequestMethod() + " " + path) {
                case "POST /api/user/signup/" -> signUp(readJson(exchange));
                case "POST /api/user/login/" -> login(readJson(exchange));
                case "POST /api/user/password/forgot/" -> forgotPassword(readJson(exchange));
                case "PUT /api/user/password/change/" ->
                        changePassword(exchange.getRequestHeaders().getFirst("Access-token"), readJson(exchange));
                case "GET /api/emergency/countries/" -> countries();
                case "GET /api/emergency/numbers-embassy/" -> sync(query);
                case "POST /api/emergency/report-issue/" -> report(exchange);
                case "GET /maps/api/place/nearbysearch/json" -> nearby(query);
                case "GET /maps/api/place/details/json" -> details(query);
                case "GET /maps/api/distancematrix/json" -> distances(query);
                default -> refuse(404, "Not found: " + path);
            };
        } catch (JsonParseException | IllegalStateException | UnsupportedOperationException e) {
            reply = refuse(400, "Malformed request body");
        } catch (RuntimeException e) {
            reply = refuse(500, "Server error: " + e);
        }
        byte[] body = GSON.toJson(reply.body).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(reply.code, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    // ---- backend ----

    private synchronized Reply signUp(JsonObject body) {
        String email = text(body, "username");
        String password = text(body, "password");
        if (email == null || password == null) {
            return refuse(400, "Email and password are required");
        }
        if (accountByEmail(email) != null) {
            return refuse(409, "An account with this email already exists");
        }
        Account account = new Account(email, text(body, "name"), text(body, "gender"));
        account.password = password;
        JsonElement agency = body.get("working_for_travel_agency");
        account.travelAgency = agency != null && !agency.isJsonNull() && agency.getAsBoolean();
        accounts.add(account);
        return ok(message("Account created for " + email));
    }

    private synchronized Reply login(JsonObject body) {
        String email = text(body, "username");
        String googleId = text(body, "google_id");
        String facebookId = text(body, "facebook_id");
        Account account;
        if (googleId != null || facebookId != null) {
            account = socialAccount(googleId, facebookId, email, body);
        } else {
            String password = text(body, "password");
            if (email == null || password == null) {
                return refuse(400, "Email and password are required");
            }
            account = accountByEmail(email);
            if (account == null) {
                return refuse(401, "No account with this email");
            }
            if (!password.equals(account.password)) {
                return refuse(401, "Wrong password");
            }
        }
        String token = UUID.randomUUID().toString();
        tokens.put(token, account);
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("access_token", token);
        user.put("email", account.email);
        user.put("name", account.name);
        return ok(user);
    }

    /**
     * The account of a Google or Facebook id; an unknown id is linked to the account of the email
     * sent, or else registers a new account.
     */
    private Account socialAccount(String googleId, String facebookId, String email, JsonObject body) {
        for (Account account : accounts) {
            if ((googleId != null && googleId.equals(account.googleId))
                    || (facebookId != null && facebookId.equals(account.facebookId))) {
                return account;
            }
        }
        Account account = email == null ? null : accountByEmail(email);
        if (account == null) {
            account = new Account(email == null ? "" : email, text(body, "name"), text(body, "gender"));
            accounts.add(account);
        }
        if (googleId != null) {
            account.googleId = googleId;
        }
        if (facebookId != null) {
            account.facebookId = facebookId;
        }
        return account;
    }

    private synchronized Reply forgotPassword(JsonObject body) {
        String email = text(body, "email");
        if (email == null) {
            return refuse(400, "Email is required");
        }
        if (accountByEmail(email) == null) {
            return refuse(404, "No account with this email");
        }
        return ok(message("A reset link was sent to " + email));
    }

    private synchronized Reply changePassword(String token, JsonObject body) {
        Account account = token == null ? null : tokens.get(token);
        if (account == null) {
            return refuse(401, "Please log in again");
        }
        String current = text(body, "current_password");
        String fresh = text(body, "new_password");
        if (current == null || !current.equals(account.password)) {
            return refuse(400, "The current password is wrong");
        }
        if (fresh == null) {
            return refuse(400, "The new password is missing");
        }
        account.password = fresh;
        return ok(message("Password changed"));
    }

    private Reply countries() {
        List<Map<String, Object>> list = new ArrayList<>();
        for (StubData.Country country : data.countries) {
            Map<String, Object> item = new LinkedHashMap<>();
            item.put("id", country.id);
            item.put("embassy", country.name);
            list.add(item);
        }
        return ok(list);
    }

    private Reply sync(Map<String, String> query) {
        if (apiOutdated) {
            return refuse(406, "This version of the app is outdated, please update it");
        }
        double[] position = position(query.get("latitude"), query.get("longitude"));
        if (position == null) {
            return refuse(400, "Latitude and longitude must be numbers");
        }
        StubData.Country country = data.countryAt(position[0], position[1]);
        if (country == null) {
            return refuse(404, "No emergency numbers are known for this location");
        }
        Map<String, Object> numbers = new LinkedHashMap<>();
        numbers.put("id", country.id);
        numbers.put("country", country.name);
        numbers.put("police", country.police);
        numbers.put("fire_force", country.fireForce);
        numbers.put("ambulance", country.ambulance);
        numbers.put("contact_info", country.embassyPhone(query.get("nationality")));
        return ok(numbers);
    }

    private Reply report(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        byte[] body = exchange.getRequestBody().readAllBytes();
        Map<String, String> fields = new LinkedHashMap<>();
        String boundary = type == null ? null : parameter(type, "boundary");
        if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data") && boundary != null) {
            parseMultipart(body, boundary, fields);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8)).forEach(fields::put);
        }
        Map<String, String> stored = new LinkedHashMap<>();
        for (String name : new String[] {"email", "title", "issue", "device_id", "screenshot_bytes"}) {
            if (fields.containsKey(name)) {
                stored.put(name, fields.get(name));
            }
        }
        reports.add(stored);
        return ok(message("Report received"));
    }

    // ---- Google ----

    private Reply nearby(Map<String, String> query) {
        // Google's nearby search needs an API key and rejects a request without one. Here the key
        // parameter is never read, and any radius parameter is ignored in favour of the fixed
        // SEARCH_RADIUS_M.
        double[] at = latLng(query.get("location"));
        String type = query.get("types") != null ? query.get("types") : query.get("type");
        String keyword = query.get("keyword");
        // Google answers a malformed nearby search with HTTP 200 and INVALID_REQUEST in the status
        // member. Here the HTTP code is 400 as well, so a client that reads the HTTP code first
        // sees a failure that Google would not report that way.
        if (at == null || (type == null && keyword == null)) {
            return google(400, "INVALID_REQUEST", "results", new ArrayList<>());
        }
        List<StubData.Place> found = new ArrayList<>();
        for (StubData.Place place : data.places) {
            boolean wanted = (type == null || place.hasType(type)) && (keyword == null || place.matchesKeyword(keyword));
            if (wanted && StubData.distanceMetres(at[0], at[1], place.lat, place.lng) <= SEARCH_RADIUS_M) {
                found.add(place);
            }
        }
        // Results here are ordered nearest first, while Google ranks by prominence unless
        // rankby=distance is asked for. Only the first MAX_RESULTS are returned, and no
        // next_page_token is ever added, so a client never gets a second page as it can from
        // Google.
        found.sort(Comparator.comparingDouble(p -> StubData.distanceMetres(at[0], at[1], p.lat, p.lng)));
        List<Map<String, Object>> results = new ArrayList<>();
        for (StubData.Place place : found.subList(0, Math.min(MAX_RESULTS, found.size()))) {
            Map<String, Object> location = new LinkedHashMap<>();
            location.put("lat", place.lat);
            location.put("lng", place.lng);
            Map<String, Object> result = new LinkedHashMap<>();
            result.put("geometry", Map.of("location", location));
            result.put("name", place.name);
            result.put("place_id", place.placeId);
            result.put("types", place.types);
            result.put("vicinity", place.address);
            results.add(result);
        }
        return google(200, results.isEmpty() ? "ZERO_RESULTS" : "OK", "results", results);
    }

    private Reply details(Map<String, String> query) {
        String id = query.get("placeid") != null ? query.get("placeid") : query.get("place_id");
        // Google sends INVALID_REQUEST and NOT_FOUND for place details with HTTP 200 and the
        // status in the body. Here the HTTP code is 400 or 404 to match.
        if (id == null) {
            return google(400, "INVALID_REQUEST", null, null);
        }
        StubData.Place place = data.place(id);
        if (place == null) {
            return google(404, "NOT_FOUND", null, null);
        }
        // Only these three members are returned, whatever a fields parameter asks for, while
        // Google's details result can carry many more, such as name and geometry.
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("place_id", place.placeId);
        result.put("formatted_address", place.address);
        result.put("international_phone_number", place.phone);
        return google(200, "OK", "result", result);
    }

    private Reply distances(Map<String, String> query) {
        List<double[]> origins = latLngList(query.get("origins"));
        List<double[]> destinations = latLngList(query.get("destinations"));
        Map<String, Object> answer = new LinkedHashMap<>();
        // Google's Distance Matrix reports INVALID_REQUEST with HTTP 200. Here the reply is HTTP
        // 400, and it has no rows or address lists.
        if (origins == null || destinations == null) {
            answer.put("status", "INVALID_REQUEST");
            return new Reply(400, answer);
        }
        List<Map<String, Object>> rows = new ArrayList<>();
        for (double[] from : origins) {
            List<Map<String, Object>> elements = new ArrayList<>();
            for (double[] to : destinations) {
                // Each element holds the straight great-circle distance between the two points,
                // not the travel distance along roads that Google computes. No duration member is
                // added, unlike Google's elements. For example, 1234.4 m rounds to 1234 and shows
                // as "1.2 km", while 999 m shows as "999 m".
                long metres = Math.round(StubData.distanceMetres(from[0], from[1], to[0], to[1]));
                String text = metres < 1000 ? metres + " m" : String.format(Locale.ROOT, "%.1f km", metres / 1000.0);
                Map<String, Object> distance = new LinkedHashMap<>();
                distance.put("text", text);
                distance.put("value", metres);
                Map<String, Object> element = new LinkedHashMap<>();
                element.put("distance", distance);
                element.put("status", "OK");
                elements.add(element);
            }
            rows.add(Map.of("elements", elements));
        }
        // Google fills these lists with addresses resolved from the points. Here the raw origins
        // and destinations query strings are echoed back, split at each "|".
        answer.put("destination_addresses", Arrays.asList(query.get("destinations").split("\\|")));
        answer.put("origin_addresses", Arrays.asList(query.get("origins").split("\\|")));
        answer.put("rows", rows);
        answer.put("status", "OK");
        return new Reply(200, answer);
    }

    // ---- helpers ----

    private Account accountByEmail(String email) {
        for (Account account : accounts) {
            if (!account.email.isEmpty() && account.email.equalsIgnoreCase(email)) {
                return account;
            }
        }
        return null;
    }

    private static Reply ok(Object payload) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", 200);
        answer.put("data", payload);
        return new Reply(200, answer);
    }

    private static Reply refuse(int code, String text) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("status", code);
        answer.put("data", message(text));
        return new Reply(code, answer);
    }

    private static Map<String, Object> message(String text) {
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("message", text);
        return data;
    }

    private static Reply google(int code, String status, String name, Object value) {
        Map<String, Object> answer = new LinkedHashMap<>();
        if ("results".equals(name)) {
            answer.put("html_attributions", new ArrayList<>());
        }
        if (name != null) {
            answer.put(name, value);
        }
        answer.put("status", status);
        return new Reply(code, answer);
    }

    private static JsonObject readJson(HttpExchange exchange) throws IOException {
        String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        JsonElement element = new JsonParser().parse(text);
        return element.isJsonObject() ? element.getAsJsonObject() : new JsonObject();
    }

    /**
     * A trimmed, non-empty string member of the body, or null.
     */
    private static String text(JsonObject body, String name) {
        JsonElement element = body.get(name);
        if (element == null || element.isJsonNull()) {
            return null;
        }
        String value = element.getAsString().trim();
        return value.isEmpty() ? null : value;
    }

    private static Map<String, String> parseForm(String raw) {
        Map<String, String> fields = new LinkedHashMap<>();
        if (raw == null || raw.isEmpty()) {
            return fields;
        }
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            fields.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return fields;
    }

    /**
     * Reads the parts of a multipart/form-data body: text parts as strings, the screenshot part
     * as its byte count under "screenshot_bytes".
     */
    private static void parseMultipart(byte[] body, String boundary, Map<String, String> fields) {
        byte[] all = new byte[body.length + 2];
        all[0] = '\r';
        all[1] = '\n';
        System.arraycopy(body, 0, all, 2, body.length);
        byte[] delimiter = ("\r\n--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(all, delimiter, 0);
        while (at >= 0) {
            int start = at + delimiter.length;
            int next = indexOf(all, delimiter, start);
            if (next < 0 || (start + 1 < all.length && all[start] == '-' && all[start + 1] == '-')) {
                return;
            }
            int headers = indexOf(all, headerEnd, start);
            if (headers >= 0 && headers < next) {
                Matcher name = PART_NAME.matcher(new String(all, start, headers - start, StandardCharsets.UTF_8));
                int from = headers + headerEnd.length;
                if (name.find()) {
                    boolean screenshot = name.group(1).equals("issue_screen_shot");
                    fields.put(screenshot ? "screenshot_bytes" : name.group(1), screenshot
                            ? String.valueOf(next - from) : new String(all, from, next - from, StandardCharsets.UTF_8));
                }
            }
            at = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    /**
     * A parameter of a header value such as boundary in a Content-Type, unquoted, or null.
     */
    private static String parameter(String header, String name) {
        for (String piece : header.split(";")) {
            String[] pair = piece.trim().split("=", 2);
            if (pair.length == 2 && pair[0].trim().equalsIgnoreCase(name)) {
                return pair[1].trim().replaceAll("^\"|\"$", "");
            }
        }
        return null;
    }

    private static double[] position(String lat, String lng) {
        try {
            double la = Double.parseDouble(lat.trim());
            double lo = Double.parseDouble(lng.trim());
            return Math.abs(la) <= 90 && Math.abs(lo) <= 180 ? new double[] {la, lo} : null;
        } catch (NullPointerException | NumberFormatException e) {
            return null;
        }
    }

    private static double[] latLng(String text) {
        String[] parts = text == null ? new String[0] : text.split(",");
        return parts.length == 2 ? position(parts[0], parts[1]) : null;
    }

    private static List<double[]> latLngList(String text) {
        if (text == null || text.isEmpty()) {
            return null;
        }
        List<double[]> list = new ArrayList<>();
        for (String piece : text.split("\\|")) {
            double[] point = latLng(piece);
            if (point == null) {
                return null;
            }
            list.add(point);
        }
        return list;
    }

    /**
     * An HTTP status code and the object sent as JSON body.
     */
    private record Reply(int code, Object body) {
    }

    /**
     * One user account; social ids are set once the account logs in with them.
     */
    private static class Account {
        final String email;
        final String name;
        final String gender;
        String password;
        boolean travelAgency;
        String googleId;
        String facebookId;

        Account(String email, String name, String gender) {
            this.email = email;
            this.name = name;
            this.gender = gender;
        }
    }
}
