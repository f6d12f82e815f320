// Stand-in for the YouTube Data API v3 server: answers videoCategories.list and videos.list (chart=mostPopular) on this machine from a JSON data file.
package com.ixrovel.stubs.ytube;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Map;

/**
 * Data file: {"videoCategories": [VideoCategory...], "videos": {"REGION": [Video...], ...}}, in the
 * API's own JSON shapes. videos.list filters a region's list by snippet.categoryId and pages it
 * (maxResults, default 5; pageToken from the previous page). Requests without an Authorization
 * header are refused with 401, as the API does for OAuth-only clients.
 */
public class YouTubeDataServer {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    private final HttpServer server;
    private final JsonObject data;

    private YouTubeDataServer(File dataFile, int port) throws IOException {
        InputStreamReader reader = new InputStreamReader(new FileInputStream(dataFile), UTF8);
        try {
            data = new JsonParser().parse(reader).getAsJsonObject();
        } finally {
            reader.close();
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/youtube/v3/", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                respond(exchange);
            }
        });
    }

    /**
     * Starts a server on 127.0.0.1; port 0 picks a free one.
     */
    public static YouTubeDataServer start(File dataFile, int port) throws IOException {
        YouTubeDataServer s = new YouTubeDataServer(dataFile, port);
        s.server.start();
        return s;
    }

    /**
     * The root URL to give the API client (the "ytube.root.url" setting).
     */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void respond(HttpExchange exchange) throws IOException {
        int status = 200;
        JsonObject body;
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = parseQuery(exchange.getRequestURI().getRawQuery());
        // Any Authorization value is accepted without checking it, while a request carrying only a
        // key parameter is refused; the YouTube Data API validates the OAuth token and also serves
        // these public lists to API keys.
        if (exchange.getRequestHeaders().getFirst("Authorization") == null) {
            status = 401;
            body = error(401, "Login Required", "global", "required");
        } else if (path.equals("/youtube/v3/videoCategories")) {
            body = new JsonObject();
            body.addProperty("kind", "youtube#videoCategoryListResponse");
            // Every stored category is listed whatever regionCode, id or hl the request gives; the
            // YouTube Data API needs id or regionCode and filters by it.
            body.add("items", array("videoCategories"));
        } else if (path.equals("/youtube/v3/videos") && "mostPopular".equals(query.get("chart"))) {
            // The part parameter is never checked, so a request without it still succeeds and each
            // item comes back with all its stored sections, unlike the YouTube Data API, which
            // requires part and trims items to it.
            body = videos(query);
            if (body.has("error")) {
                status = body.getAsJsonObject("error").get("code").getAsInt();
            }
        } else {
            status = 404;
            body = error(404, "Not Found", "global", "notFound");
        }
        byte[] bytes = body.toString().getBytes(UTF8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private JsonObject videos(Map<String, String> query) {
        String region = query.containsKey("regionCode") ? query.get("regionCode").toUpperCase() : "US";
        String category = query.get("videoCategoryId");
        if (category != null && !isAssignable(category)) {
            return error(404, "The requested video chart is not supported or is not available.", "youtube.video", "videoChartNotFound");
        }
        JsonArray matching = new JsonArray();
        JsonObject regions = data.has("videos") ? data.getAsJsonObject("videos") : new JsonObject();
        if (regions.has(region)) {
            for (JsonElement video : regions.getAsJsonArray(region)) {
                JsonObject snippet = video.getAsJsonObject().getAsJsonObject("snippet");
                if (category == null || (snippet != null && snippet.has("categoryId")
                        && category.equals(snippet.get("categoryId").getAsString()))) {
                    matching.add(video);
                }
            }
        }
        int max;
        int offset;
        try {
            max = query.containsKey("maxResults") ? Integer.parseInt(query.get("maxResults")) : 5;
            offset = query.containsKey("pageToken") ? decodeToken(query.get("pageToken")) : 0;
        } catch (NumberFormatException e) {
            return error(400, "Invalid value", "global", "invalidParameter");
        }
        if (max < 0 || max > 50 || offset < 0 || offset > matching.size()) {
            return error(400, "Invalid value", "global", "invalidParameter");
        }
        JsonArray page = new JsonArray();
        for (int i = offset; i < Math.min(offset + max, matching.size()); i++) {
            page.add(matching.get(i));
        }
        JsonObject body = new JsonObject();
        body.addProperty("kind", "youtube#videoListResponse");
        if (offset + max < matching.size()) {
            body.addProperty("nextPageToken", encodeToken(offset + max));
        }
        if (offset > 0) {
            body.addProperty("prevPageToken", encodeToken(Math.max(0, offset - max)));
        }
        JsonObject pageInfo = new JsonObject();
        pageInfo.addProperty("totalResults", matching.size());
        pageInfo.addProperty("resultsPerPage", max);
        body.add("pageInfo", pageInfo);
        body.add("items", page);
        return body;
    }

    private boolean isAssignable(String categoryId) {
        for (JsonElement c : array("videoCategories")) {
            JsonObject category = c.getAsJsonObject();
            if (categoryId.equals(category.get("id").getAsString())) {
                JsonObject snippet = category.getAsJsonObject("snippet");
                return snippet != null && snippet.has("assignable") && snippet.get("assignable").getAsBoolean();
            }
        }
        return false;
    }

    private JsonArray array(String name) {
        return data.has(name) ? data.getAsJsonArray(name) : new JsonArray();
    }

    private static String encodeToken(int offset) {
        return "CA" + Integer.toString(offset, 36).toUpperCase();
    }

    private static int decodeToken(String token) {
        if (!token.startsWith("CA")) {
            throw new NumberFormatException(token);
        }
        return Integer.parseInt(token.substring(2), 36);
    }

    private static JsonObject error(int code, String message, String domain, String reason) {
        JsonObject detail = new JsonObject();
        detail.addProperty("domain", domain);
        detail.addProperty("reason", reason);
        detail.addProperty("message", message);
        JsonArray errors = new JsonArray();
        errors.add(detail);
        JsonObject error = new JsonObject();
        error.addProperty("code", code);
        error.addProperty("message", message);
        error.add("errors", errors);
        JsonObject body = new JsonObject();
        body.add("error", error);
        return body;
    }

    private static Map<String, String> parseQuery(String rawQuery) throws IOException {
        Map<String, String> query = new HashMap<>();
        if (rawQuery == null) {
            return query;
        }
        for (String pair : rawQuery.split("&")) {
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8");
            query.put(key, value);
        }
        return query;
    }
}
