/*
 * ListingServer: a plain replacement of KroneImmo's listing service, for the tests and the local
 * start (com.sun.net.httpserver and gson only). It listens on http://localhost:8642 (loopback) and
 * does the real search over its data file stubs/server/listings.json, read relative to the working
 * directory (the project root under Maven):
 *   POST /searchDetail, /searchLocation, /immoDetails, /contactUser: form-urlencoded (decoded with the
 *     charset of the Content-Type, else ISO-8859-1), Basic auth kroneimmo:local (else 401, empty
 *     body), JSON answers shaped as the app's model classes Immos, ImmoDetails, ContactUserResponse;
 *   GET /images/<name>.png, /impressum.html and /adconfig.json (the helper library's ad-config list): the
 *     files beside the data file, without auth.
 * Every contactUser request is kept, accepted or refused, as its parameters plus an added entry
 * "success" ("true"/"false"); tests read them with contactRequests().
 * While a test sets failRequests, the POST services answer 503 with an empty body, as a failing service.
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.annotations.SerializedName;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.stream.Stream;

public final class ListingServer {
    public static final int PORT = 8642;
    public static final String BASE_URL = "http://localhost:" + PORT;
    static final Path DIR = Paths.get("stubs", "server");
    private static final String AUTH = "Basic "
            + Base64.getEncoder().encodeToString("kroneimmo:local".getBytes(StandardCharsets.UTF_8));
    private static final List<String> IMMOS_KEYS = List.of("itemID", "rubricID", "bundeslandID", "title",
            "short_text", "offertype", "zip", "city", "lat", "long", "locationNotExact", "price", "size",
            "sum_monthly", "specialrowstyle");
    private static final List<String> DETAIL_KEYS = List.of("itemID", "rubricID", "bundeslandID", "title",
            "text", "offertype", "zip", "city", "country", "locationNotExact", "price", "sum_monthly");
    private static final Gson GSON = new Gson();
    private static final List<Map<String, String>> CONTACTS = Collections.synchronizedList(new ArrayList<>());
    private static HttpServer server;
    private static List<Listing> listings;
    public static volatile boolean failRequests;

    /** One listing of the data file: what is searched on, plus "details", the rest of ImmoDetails. */
    static final class Listing {
        String itemID, rubricID, bundeslandID, bezirkID, created, title, short_text, text, offertype;
        String zip, city, country, lat, specialrowstyle;
        @SerializedName("long") String lon;
        Integer locationNotExact;
        Float size, rooms, price, sum_monthly;
        List<String> images;
        JsonObject details;
    }

    static final class Data { List<Listing> listings; }

    private interface Answer { Object answer(Map<String, String> p); }

    private ListingServer() {}

    /** Starts the server once per JVM; later calls do nothing. Its threads are daemons. */
    public static synchronized void start() {
        if (server != null) return;
        try (Reader r = Files.newBufferedReader(DIR.resolve("listings.json"), StandardCharsets.UTF_8)) {
            listings = GSON.fromJson(r, Data.class).listings;
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
            s.setExecutor(Executors.newCachedThreadPool(task -> {
                Thread t = new Thread(task, "listing-server");
                t.setDaemon(true);
                return t;
            }));
            s.createContext("/searchDetail", post(p -> page(search(p), p)));
            s.createContext("/searchLocation", post(p -> page(near(p), p)));
            s.createContext("/immoDetails", post(p -> details(find(p.get("itemID")))));
            s.createContext("/contactUser", post(ListingServer::contact));
            s.createContext("/images/", ListingServer::file);
            s.createContext("/impressum.html", ListingServer::file);
            s.createContext("/adconfig.json", ListingServer::file);
            // HttpServer's dispatcher thread inherits daemon status from the thread that starts it.
            Thread starter = new Thread(s::start);
            starter.setDaemon(true);
            starter.start();
            starter.join();
            server = s;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new IllegalStateException(e);
        }
    }

    /** The contactUser requests so far, oldest first: all parameters plus "success". */
    public static List<Map<String, String>> contactRequests() {
        synchronized (CONTACTS) { return new ArrayList<>(CONTACTS); }
    }

    public static void clearContactRequests() { CONTACTS.clear(); }

    static List<Listing> search(Map<String, String> p) {
        List<Listing> out = new ArrayList<>();
        for (Listing l : listings)
            if (ids(p, "rubricID", l.rubricID) && ids(p, "bundeslandID", l.bundeslandID) && ids(p, "bezirkID", l.bezirkID)
                    && range(p, "size", l.size) && range(p, "rooms", l.rooms)
                    && range(p, "price", l.price) && range(p, "rent", l.sum_monthly))
                out.add(l);
        String sort = p.get("sort");
        if (!blank(sort)) {
            Comparator<Listing> c = order(Integer.parseInt(sort.trim()));
            if (c != null) out.sort(c); // stable: ties keep the data file's order
        }
        return out;
    }

    /** Sort codes of SearchResultListActivity; odd codes descend. Listings lacking the value go last. */
    @SuppressWarnings({"unchecked", "rawtypes"})
    static Comparator<Listing> order(int code) {
        Function<Listing, Comparable> key = switch ((code + 1) / 2) {
            case 1 -> l -> l.created;
            case 2 -> l -> l.price;
            case 3 -> l -> l.sum_monthly;
            case 4 -> l -> l.size;
            case 5 -> l -> l.zip;
            default -> null; // unknown code: the data file's order
        };
        if (key == null) return null;
        Comparator<Comparable> dir = code % 2 == 1 ? Comparator.reverseOrder() : Comparator.naturalOrder();
        return Comparator.comparing(key, Comparator.nullsLast(dir));
    }

    record Hit(Listing listing, double km) {}

    static List<Listing> near(Map<String, String> p) {
        double lat = num(p, "lat"), lon = num(p, "long"), distance = num(p, "distance");
        return listings.stream()
                .filter(l -> ids(p, "rubricID", l.rubricID) && l.lat != null && l.lon != null)
                .map(l -> new Hit(l, km(lat, lon, Double.parseDouble(l.lat), Double.parseDouble(l.lon))))
                .filter(h -> h.km() <= distance)
                .sorted(Comparator.comparingDouble(Hit::km))
                .map(Hit::listing).toList();
    }

    /** Great-circle distance in km (haversine, earth radius 6371 km). */
    static double km(double lat1, double lon1, double lat2, double lon2) {
        double dLat = Math.toRadians(lat2 - lat1), dLon = Math.toRadians(lon2 - lon1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLon / 2), 2);
        return 2 * 6371 * Math.asin(Math.sqrt(a));
    }

    static List<JsonObject> page(List<Listing> found, Map<String, String> p) {
        int offset = blank(p.get("offset")) ? 0 : (int) num(p, "offset");
        int max = blank(p.get("max")) ? Integer.MAX_VALUE : (int) num(p, "max");
        return found.stream().skip(Math.max(0, offset)).limit(Math.max(0, max)).map(ListingServer::immos).toList();
    }

    static JsonObject immos(Listing l) {
        JsonObject all = GSON.toJsonTree(l).getAsJsonObject(), o = new JsonObject();
        for (String k : IMMOS_KEYS) if (all.has(k)) o.add(k, all.get(k));
        if (l.images != null && !l.images.isEmpty()) o.addProperty("thumbnailURL", imageUrl(l.images.get(0)));
        return o;
    }

    static JsonObject details(Listing l) {
        if (l == null) return null;
        JsonObject all = GSON.toJsonTree(l).getAsJsonObject();
        JsonObject d = l.details == null ? new JsonObject() : l.details.deepCopy();
        for (String k : DETAIL_KEYS) if (all.has(k)) d.add(k, all.get(k));
        d.addProperty("number_rooms", l.rooms);
        d.addProperty("location_zipcode", l.zip);
        d.addProperty("location_city", l.city);
        d.addProperty("location_country", l.country);
        d.addProperty("shorturl", BASE_URL + "/immo/" + l.itemID);
        JsonArray images = new JsonArray();
        if (l.images != null)
            for (int i = 0; i < l.images.size(); i++)
                for (String size : List.of("thumb", "medium")) {
                    JsonObject img = new JsonObject();
                    img.addProperty("id", l.itemID + "-" + (i + 1) + "-" + size);
                    img.addProperty("size", size);
                    img.addProperty("url", imageUrl(l.images.get(i)));
                    images.add(img);
                }
        d.add("images", images);
        return d;
    }

    static JsonObject contact(Map<String, String> p) {
        boolean ok = find(p.get("itemID")) != null
                && Stream.of("firstname", "lastname", "telephone", "email").noneMatch(k -> blank(p.get(k)));
        Map<String, String> kept = new LinkedHashMap<>(p);
        kept.put("success", String.valueOf(ok));
        CONTACTS.add(Collections.unmodifiableMap(kept));
        JsonObject o = new JsonObject();
        o.addProperty("success", ok);
        return o;
    }

    static Listing find(String itemID) {
        for (Listing l : listings) if (l.itemID.equals(itemID)) return l;
        return null;
    }

    static String imageUrl(String name) { return BASE_URL + "/images/" + name + ".png"; }

    /** No value asked for matches all; else any of the "~"-joined ids must be the listing's. */
    static boolean ids(Map<String, String> p, String key, String id) {
        String v = p.get(key);
        return blank(v) || id != null && Arrays.asList(v.split("~")).contains(id);
    }

    /** Inclusive bounds keyMin/keyMax; a listing lacking the value fails any bound on it. */
    static boolean range(Map<String, String> p, String key, Float value) {
        boolean hasMin = !blank(p.get(key + "Min")), hasMax = !blank(p.get(key + "Max"));
        if (!hasMin && !hasMax) return true;
        return value != null && (!hasMin || value >= num(p, key + "Min")) && (!hasMax || value <= num(p, key + "Max"));
    }

    static double num(Map<String, String> p, String key) {
        String v = p.get(key);
        if (blank(v)) throw new IllegalArgumentException("missing " + key);
        return Double.parseDouble(v.trim());
    }

    static boolean blank(String s) { return s == null || s.trim().isEmpty(); }

    private static HttpHandler post(Answer answer) {
        return ex -> {
            try {
                if (!"POST".equals(ex.getRequestMethod())) {
                    ex.sendResponseHeaders(405, -1);
                } else if (!AUTH.equals(ex.getRequestHeaders().getFirst("Authorization"))) {
                    ex.getResponseHeaders().set("WWW-Authenticate", "Basic realm=\"kroneimmo\"");
                    ex.sendResponseHeaders(401, -1);
                } else if (failRequests) {
                    ex.sendResponseHeaders(503, -1);
                } else {
                    Object result;
                    try {
                        result = answer.answer(params(ex));
                    } catch (IllegalArgumentException e) { // missing or malformed number
                        ex.sendResponseHeaders(400, -1);
                        return;
                    }
                    send(ex, "application/json; charset=UTF-8", GSON.toJson(result).getBytes(StandardCharsets.UTF_8));
                }
            } catch (RuntimeException e) {
                e.printStackTrace();
                ex.sendResponseHeaders(500, -1);
            } finally {
                ex.close();
            }
        };
    }

    static Map<String, String> params(HttpExchange ex) throws IOException {
        Charset cs = StandardCharsets.ISO_8859_1; // HTTP's default for form bodies
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null)
            for (String part : type.split(";"))
                if (part.trim().toLowerCase().startsWith("charset="))
                    cs = Charset.forName(part.trim().substring(8).replace("\"", ""));
        Map<String, String> p = new LinkedHashMap<>();
        String body = new String(ex.getRequestBody().readAllBytes(), cs);
        String query = ex.getRequestURI().getRawQuery();
        for (String pair : ((query == null ? "" : query + "&") + body).split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String k = eq < 0 ? pair : pair.substring(0, eq), v = eq < 0 ? "" : pair.substring(eq + 1);
            p.put(URLDecoder.decode(k, cs), URLDecoder.decode(v, cs));
        }
        return p;
    }

    private static void file(HttpExchange ex) throws IOException {
        try {
            Path f = DIR.resolve(ex.getRequestURI().getPath().substring(1)).normalize();
            boolean known = f.startsWith(DIR.resolve("images")) || f.equals(DIR.resolve("impressum.html"))
                    || f.equals(DIR.resolve("adconfig.json"));
            if (!"GET".equals(ex.getRequestMethod())) ex.sendResponseHeaders(405, -1);
            else if (!known || !Files.isRegularFile(f)) ex.sendResponseHeaders(404, -1);
            else send(ex, f.toString().endsWith(".png") ? "image/png" : f.toString().endsWith(".json")
                    ? "application/json; charset=UTF-8" : "text/html; charset=UTF-8", Files.readAllBytes(f));
        } finally {
            ex.close();
        }
    }

    private static void send(HttpExchange ex, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(200, body.length == 0 ? -1 : body.length);
        ex.getResponseBody().write(body);
    }
}
