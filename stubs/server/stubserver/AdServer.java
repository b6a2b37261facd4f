package stubserver;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * STAND-IN for the ad service at a.garvevo.de (an ad server is not rebuilt here). A plain
 * HTTP server on port 80 of this machine; tests map a.garvevo.de to 127.0.0.1 with
 * -Djdk.net.hosts.file=stubs/hosts. Start it with {@link #start()} (once per JVM, later calls do
 * nothing). What it received is kept: {@link #requests()} lists the request paths with their
 * query, {@link #headers(String)} the headers of the last request whose path contains a text.
 *
 * Answers:
 * - GET /adsdk/3.0/{net}.{sub}/0/0/-1/GARVEVO;k=v;... (';'-separated, URL-encoded parameters):
 *   - with tagType=video: VAST 2.0 XML; vidAS=overlay gives a NonLinear image overlay, any other
 *     spot a Linear ad with one MP4 media file (/creatives/{spot}.mp4), its quartile, complete and
 *     skip_ad tracking, ClickThrough and ClickTracking, and the extensions LinearSkipTime (5 s)
 *     and, for mid_roll, midRollStartTime (10 s). Tracking URLs go to /track?spot=...&event=...
 *     The key-value "stubvast" (kvstubvast=...) chooses another answer: "wrapper" gives a linear
 *     Wrapper whose VASTAdTagURI leads to the InLine (its own impression, error, tracking and
 *     ClickTracking URLs carry via=wrapper); "novast" gives a plain-text body that is no VAST;
 *     "nonlinear" gives the overlay's NonLinear ad for any spot; "hd" puts before the media file
 *     a second one, /creatives/{spot}_hd.mp4, with a higher bitrate.
 *   - otherwise a JSON banner answer (keys as AdResponseParser reads them). The kind is chosen by
 *     the key-value parameter "stubad" (set it with the SDK configuration's
 *     addKeyValueParameter("stubad", ...), sent as kvstubad=...):
 *       simple (default)  a simple image ad: type "simple", not cacheable;
 *       rich              a cacheable, offline-enabled rich ad whose adManifestUrl is
 *                         http://a.garvevo.de/creatives/rich; its ad.appcache (with a comment,
 *                         blank lines, a CACHE: and a NETWORK: section) lists banner.png and
 *                         style.css, both served;
 *       expired           as rich, but with an expirationTimestamp in the past.
 *     A mediation partner is named by the key-value "mediation" (addKeyValueParameter(
 *     "mediation", "ADMOB")): the answer is type "mediation" with that mediationPartnerId and the
 *     mediationAction of the key-value "mediationaction" (default CALL_AGAIN). When the request's
 *     X-Failed-Mediation-SDK header already names that partner, a simple ad with deliveryStatus
 *     "default" comes instead. The request's X-Failed-Mediation-SDK header is sent back.
 *     Every answer has deliveryStatus, a fresh deliveryID and refreshInterval 30.
 * - GET /adevent?... and /track?... : 200, empty body.
 * - GET /creatives/... : the files named above (images from stubs/server/images).
 */
public class AdServer {
    public static final int PORT = 80;
    public static final String HOST = "a.garvevo.de";
    private static final String BASE = "http://" + HOST;
    private static final File IMAGES = new File("stubs/server/images");

    private static HttpServer server;
    private static int deliveryCounter;
    private static final List<String> REQUESTS = new CopyOnWriteArrayList<String>();
    private static final Map<String, Map<String, String>> HEADERS = new HashMap<String, Map<String, String>>();

    public static synchronized void start() {
        if (server != null) {
            return;
        }
        // Test runs of other checkouts on this machine may hold the port for a while: wait for it.
        long giveUp = System.currentTimeMillis() + 180000;
        while (server == null) {
            try {
                server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            } catch (IOException e) {
                if (System.currentTimeMillis() > giveUp) {
                    throw new IllegalStateException("Ad server stand-in cannot bind port " + PORT, e);
                }
                try {
                    Thread.sleep(500);
                } catch (InterruptedException interrupted) {
                    throw new IllegalStateException(interrupted);
                }
            }
        }
        server.createContext("/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    answer(exchange);
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
    }

    /** The request paths (with query) received so far, oldest first. */
    public static List<String> requests() {
        return new ArrayList<String>(REQUESTS);
    }

    /** The requests whose path contains the text. */
    public static List<String> requests(String contained) {
        List<String> result = new ArrayList<String>();
        for (String request : REQUESTS) {
            if (request.contains(contained)) {
                result.add(request);
            }
        }
        return result;
    }

    /** The headers (lower-case names) of the last request whose path contains the text. */
    public static synchronized Map<String, String> headers(String contained) {
        Map<String, String> found = null;
        for (String request : REQUESTS) {
            if (request.contains(contained) && HEADERS.containsKey(request)) {
                found = HEADERS.get(request);
            }
        }
        return found;
    }

    public static void clearRequests() {
        REQUESTS.clear();
    }

    private static void answer(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getRawPath();
        String query = exchange.getRequestURI().getRawQuery();
        String request = query == null ? path : path + "?" + query;
        Map<String, String> headers = new HashMap<String, String>();
        for (Map.Entry<String, List<String>> header : exchange.getRequestHeaders().entrySet()) {
            headers.put(header.getKey().toLowerCase(), header.getValue().get(0));
        }
        synchronized (AdServer.class) {
            HEADERS.put(request, headers);
        }
        REQUESTS.add(request);

        if (path.startsWith("/adsdk/")) {
            Map<String, String> params = pathParams(path);
            if ("video".equals(params.get("tagType"))) {
                String vast = vast(params);
                send(exchange, 200, vast.startsWith("<?xml") ? "application/xml" : "text/plain", vast.getBytes(StandardCharsets.UTF_8));
            } else {
                String failed = headers.get("x-failed-mediation-sdk");
                if (failed != null) {
                    exchange.getResponseHeaders().set("X-Failed-Mediation-SDK", failed);
                }
                send(exchange, 200, "application/json", banner(params, failed).getBytes(StandardCharsets.UTF_8));
            }
        } else if (path.startsWith("/adevent") || path.startsWith("/track")) {
            send(exchange, 200, "text/plain", new byte[0]);
        } else if (path.equals("/creatives/rich/ad.appcache")) {
            String manifest = "CACHE MANIFEST\n# stub v1\n\nCACHE:\nbanner.png\n" + BASE + "/creatives/rich/style.css\n\nNETWORK:\n*\n";
            send(exchange, 200, "text/cache-manifest", manifest.getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith("/banner.png") && path.startsWith("/creatives/")) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(IMAGES, "blau.png").toPath()));
        } else if (path.equals("/creatives/overlay.png")) {
            send(exchange, 200, "image/png", Files.readAllBytes(new File(IMAGES, "gelb.png").toPath()));
        } else if (path.equals("/creatives/rich/style.css")) {
            send(exchange, 200, "text/css", "img{width:100%}".getBytes(StandardCharsets.UTF_8));
        } else if (path.endsWith(".mp4") && path.startsWith("/creatives/")) {
            send(exchange, 200, "video/mp4", new byte[16]);
        } else {
            send(exchange, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** The ';'-separated parameters after the path's fixed part, decoded. */
    private static Map<String, String> pathParams(String rawPath) {
        Map<String, String> params = new HashMap<String, String>();
        String[] parts = rawPath.split(";");
        for (int i = 1; i < parts.length; i++) {
            int eq = parts[i].indexOf('=');
            if (eq > 0) {
                params.put(decode(parts[i].substring(0, eq)), decode(parts[i].substring(eq + 1)));
            }
        }
        return params;
    }

    private static String banner(Map<String, String> params, String failedPartners) {
        String deliveryId;
        synchronized (AdServer.class) {
            deliveryId = "stub-" + (++deliveryCounter);
        }
        JsonObject ad = new JsonObject();
        ad.addProperty("deliveryStatus", "success");
        ad.addProperty("deliveryID", deliveryId);
        ad.addProperty("refreshInterval", 30);
        String partner = params.get("kvmediation");
        String kind = params.get("kvstubad");
        if (partner != null && (failedPartners == null || !failedPartners.contains(partner))) {
            ad.addProperty("type", "mediation");
            ad.addProperty("mediationPartnerId", partner);
            String action = params.get("kvmediationaction");
            ad.addProperty("mediationAction", action == null ? "CALL_AGAIN" : action);
            ad.addProperty("adSnippet", simpleSnippet(deliveryId));
        } else if (partner != null) {
            ad.addProperty("deliveryStatus", "default");
            ad.addProperty("type", "simple");
            ad.addProperty("adSnippet", simpleSnippet(deliveryId));
        } else if ("rich".equals(kind) || "expired".equals(kind)) {
            ad.addProperty("type", "rich");
            ad.addProperty("cacheable", 1);
            ad.addProperty("offlineEnabled", 1);
            ad.addProperty("cacheSize", 3);
            ad.addProperty("adManifestUrl", BASE + "/creatives/rich");
            ad.addProperty("adSnippet", "<script type=\"text/javascript\">document.write('<a href=\"" + BASE
                    + "/track?event=click&deliveryID=" + deliveryId + "\"><img src=\"" + BASE
                    + "/creatives/rich/banner.png\"></a>');</script>");
            if ("expired".equals(kind)) {
                ad.addProperty("expirationTimestamp", System.currentTimeMillis() / 1000 - 60);
            }
        } else {
            ad.addProperty("type", "simple");
            ad.addProperty("adSnippet", simpleSnippet(deliveryId));
        }
        return ad.toString();
    }

    private static String simpleSnippet(String deliveryId) {
        return "document.write('<a href=\"" + BASE + "/track?event=click&deliveryID=" + deliveryId
                + "\"><img src=\"" + BASE + "/creatives/banner.png\"></a>');";
    }

    private static String vast(Map<String, String> params) {
        String spot = params.get("vidAS");
        String kind = params.get("kvstubvast");
        if ("novast".equals(kind)) {
            return "no ad booked for " + spot;
        }
        boolean wrapper = "wrapper".equals(kind) && !"overlay".equals(spot);
        String track = BASE + "/track?spot=" + spot + (wrapper ? "&amp;via=wrapper" : "") + "&amp;event=";
        StringBuilder xml = new StringBuilder();
        xml.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n");
        xml.append("<VAST version=\"2.0\">\n<Ad id=\"stub-").append(spot).append("\">\n");
        xml.append(wrapper ? "<Wrapper>\n" : "<InLine>\n").append("<AdSystem>stub</AdSystem>\n");
        if (wrapper) {
            xml.append("<VASTAdTagURI>").append(BASE).append("/adsdk/wrapped/GARVEVO;vidAS=").append(spot)
                    .append(";tagType=video</VASTAdTagURI>\n");
        } else {
            xml.append("<AdTitle>Stub ").append(spot).append("</AdTitle>\n");
        }
        xml.append("<Error>").append(track).append("error</Error>\n");
        xml.append("<Impression id=\"stub\">").append(track).append("impression</Impression>\n");
        xml.append("<Creatives>\n<Creative id=\"1\" sequence=\"1\">\n");
        if ("overlay".equals(spot) || "nonlinear".equals(kind)) {
            xml.append("<NonLinearAds>\n<TrackingEvents>\n");
            xml.append("<Tracking event=\"creativeView\">").append(track).append("creativeView</Tracking>\n");
            xml.append("<Tracking event=\"close\">").append(track).append("close</Tracking>\n");
            xml.append("</TrackingEvents>\n");
            xml.append("<NonLinear id=\"overlay\" width=\"320\" height=\"50\" minSuggestedDuration=\"00:00:10\">\n");
            xml.append("<StaticResource creativeType=\"image/png\">").append(BASE).append("/creatives/overlay.png</StaticResource>\n");
            xml.append("<NonLinearClickThrough>").append(track).append("click</NonLinearClickThrough>\n");
            xml.append("</NonLinear>\n</NonLinearAds>\n");
        } else {
            xml.append("<Linear>\n");
            if (!wrapper) {
                xml.append("<Duration>00:00:10</Duration>\n");
            }
            xml.append("<TrackingEvents>\n");
            String[] events = {"start", "firstQuartile", "midpoint", "thirdQuartile", "complete", "skip_ad"};
            for (String event : events) {
                xml.append("<Tracking event=\"").append(event).append("\">").append(track).append(event).append("</Tracking>\n");
            }
            xml.append("</TrackingEvents>\n<VideoClicks>\n");
            if (!wrapper) {
                xml.append("<ClickThrough id=\"stub\">").append(track).append("click</ClickThrough>\n");
            }
            xml.append("<ClickTracking id=\"stub\">").append(track).append("clicktracking</ClickTracking>\n");
            xml.append("</VideoClicks>\n");
            if (!wrapper) {
                xml.append("<MediaFiles>\n");
                if ("hd".equals(kind)) {
                    xml.append("<MediaFile id=\"2\" delivery=\"progressive\" type=\"video/mp4\" bitrate=\"2000\" width=\"1280\" height=\"720\">");
                    xml.append(BASE).append("/creatives/").append(spot).append("_hd.mp4</MediaFile>\n");
                }
                xml.append("<MediaFile id=\"1\" delivery=\"progressive\" type=\"video/mp4\" bitrate=\"500\" width=\"640\" height=\"360\">");
                xml.append(BASE).append("/creatives/").append(spot).append(".mp4</MediaFile>\n</MediaFiles>\n");
            }
            xml.append("</Linear>\n");
        }
        xml.append("</Creative>\n</Creatives>\n");
        if (wrapper) {
            return xml.append("</Wrapper>\n</Ad>\n</VAST>\n").toString();
        }
        xml.append("<Extensions>\n<Extension type=\"LinearSkipTime\">00:00:05</Extension>\n");
        if ("mid_roll".equals(spot)) {
            xml.append("<Extension type=\"midRollStartTime\">00:00:10</Extension>\n");
        }
        xml.append("</Extensions>\n</InLine>\n</Ad>\n</VAST>\n");
        return xml.toString();
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(body);
            out.close();
        }
    }
}
