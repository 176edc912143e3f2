/*
 * The stand-in server's API answers (see StandInServer), in place of the YouTube Data API v3 list calls
 * (videos, search, playlistItems, playlists) and the Musixmatch ws/1.1 calls (track.search,
 * track.lyrics.get). Each answer is computed from the made-up catalogue in stubs/data/youtube.json and
 * stubs/data/lyrics.json and has those services' JSON shape; every YouTube list pages with maxResults,
 * pageToken and nextPageToken.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

final class Catalogue {

    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().setPrettyPrinting().create();
    private final Map<String, JsonObject> videos = new LinkedHashMap<>();
    private final Map<String, JsonObject> channels = new LinkedHashMap<>();
    private final Map<String, JsonObject> playlists = new LinkedHashMap<>();
    private final List<JsonObject> tracks = new ArrayList<>();

    Catalogue(File root) throws IOException {
        JsonObject youtube = read(new File(root, "youtube.json"));
        for (JsonElement e : youtube.getAsJsonArray("videos")) {
            videos.put(str(e, "id"), e.getAsJsonObject());
        }
        for (JsonElement e : youtube.getAsJsonArray("channels")) {
            channels.put(str(e, "id"), e.getAsJsonObject());
        }
        for (JsonElement e : youtube.getAsJsonArray("playlists")) {
            playlists.put(str(e, "id"), e.getAsJsonObject());
        }
        for (JsonElement e : read(new File(root, "lyrics.json")).getAsJsonArray("tracks")) {
            tracks.add(e.getAsJsonObject());
        }
    }

    /** youtube/v3/{endpoint}; null for an endpoint the app never calls (a 404). */
    StandInServer.Reply youtube(String endpoint, Map<String, String> q) {
        if (!Arrays.asList("videos", "search", "playlistItems", "playlists").contains(endpoint)) {
            return null;
        }
        // Any non-empty key passes here; the real API also rejects keys it does not know.
        if (empty(q.get("key"))) {
            return error(403, "The request is missing a valid API key.", "global", "forbidden", null);
        }
        if (empty(q.get("part"))) {
            return error(400, "Required parameter: part", "global", "required", "part");
        }
        Set<String> parts = new HashSet<>(Arrays.asList(q.get("part").split(",")));
        List<JsonObject> items = new ArrayList<>();
        if (endpoint.equals("videos")) {
            List<JsonObject> found = new ArrayList<>();
            if (q.containsKey("id")) {
                for (String id : q.get("id").split(",")) {
                    if (videos.containsKey(id)) {
                        found.add(videos.get(id));
                    }
                }
            } else if ("mostPopular".equals(q.get("chart"))) {
                // The chart: videos by views, those with "regions" only in those regions.
                JsonPrimitive region = new JsonPrimitive(empty(q.get("regionCode")) ? "US" : q.get("regionCode").toUpperCase(Locale.ROOT));
                for (JsonObject v : videos.values()) {
                    if (!v.has("regions") || v.getAsJsonArray("regions").contains(region)) {
                        found.add(v);
                    }
                }
                // A plain sort on view count stands in for the real chart's own ranking.
                Collections.sort(found, (a, b) -> Long.compare(b.get("views").getAsLong(), a.get("views").getAsLong()));
            } else {
                return error(400, "No filter selected. Expected one of: myRating, chart, id", "youtube.parameter", "missingRequiredParameter", null);
            }
            for (JsonObject v : found) {
                JsonObject item = resource("youtube#video", str(v, "id"));
                if (parts.contains("snippet")) {
                    JsonObject snippet = snippet(v);
                    // Every video gets category 10, where the real API gives each video its own.
                    snippet.addProperty("categoryId", "10");
                    snippet.addProperty("liveBroadcastContent", "none");
                    item.add("snippet", snippet);
                }
                if (parts.contains("contentDetails")) {
                    // Fixed dimension and definition, and fewer fields than the real
                    // contentDetails, which also carries items such as caption and
                    // licensedContent.
                    item.add("contentDetails", obj("duration", str(v, "duration"), "dimension", "2d", "definition", "hd"));
                }
                if (parts.contains("statistics")) {
                    // Only viewCount; the real statistics also count likes and comments.
                    item.add("statistics", obj("viewCount", str(v, "views")));
                }
                items.add(item);
            }
        } else if (endpoint.equals("search")) {
            Set<String> types = new HashSet<>(Arrays.asList((empty(q.get("type")) ? "video,channel,playlist" : q.get("type")).split(",")));
            String related = q.get("relatedToVideoId");
            if (related != null && !types.equals(Collections.singleton("video"))) {
                return error(400, "Request contains an invalid argument.", "youtube.search", "invalidSearchFilter", "type");
            }
            for (String type : new String[] {"video", "channel", "playlist"}) {
                Map<String, JsonObject> source = type.equals("video") ? videos : type.equals("channel") ? channels : playlists;
                if (!types.contains(type)) {
                    continue;
                }
                List<JsonObject> found = new ArrayList<>();
                if (related != null) {
                    // Related: the same channel first, then by the number of shared title words of
                    // four letters or more, outside brackets such as "(Official Video)"; the video itself never.
                    JsonObject seed = videos.get(related);
                    final Map<JsonObject, Integer> score = new LinkedHashMap<>();
                    Set<String> seedWords = seed == null ? Collections.<String>emptySet() : words(str(seed, "title").replaceAll("\\(.*?\\)", ""));
                    for (JsonObject v : seed == null ? Collections.<JsonObject>emptyList() : videos.values()) {
                        int shared = str(v, "channel").equals(str(seed, "channel")) ? 1000 : 0;
                        for (String w : words(str(v, "title").replaceAll("\\(.*?\\)", ""))) {
                            shared += w.length() >= 4 && seedWords.contains(w) ? 1 : 0;
                        }
                        if (v != seed && shared > 0) {
                            score.put(v, shared);
                            found.add(v);
                        }
                    }
                    Collections.sort(found, (a, b) -> score.get(b) - score.get(a));
                } else {
                    // A query: the titles that hold every word of q, ignoring case.
                    Set<String> words = words(q.get("q"));
                    for (JsonObject o : source.values()) {
                        // Matches only on titles and keeps catalogue order, grouped as video,
                        // channel, playlist; the real search ranks mixed results by relevance.
                        if (words(str(o, "title")).containsAll(words)) {
                            found.add(o);
                        }
                    }
                }
                for (JsonObject o : found) {
                    JsonObject item = obj("kind", "youtube#searchResult", "etag", etag(type + str(o, "id")),
                            "id", obj("kind", "youtube#" + type, type + "Id", str(o, "id")));
                    if (parts.contains("snippet")) {
                        JsonObject snippet = snippet(o);
                        snippet.addProperty("liveBroadcastContent", "none");
                        snippet.addProperty("publishTime", str(snippet, "publishedAt"));
                        item.add("snippet", snippet);
                    }
                    items.add(item);
                }
            }
        } else if (endpoint.equals("playlistItems")) {
            // With no playlistId this answers 404 playlistNotFound, where the real API reports a
            // missing filter with 400; the id filter is not supported.
            JsonObject p = playlists.get(q.get("playlistId"));
            if (p == null) {
                return error(404, "The playlist identified with the request's <code>playlistId</code> parameter cannot be found.",
                        "youtube.playlistItem", "playlistNotFound", "playlistId");
            }
            int position = 0;
            for (JsonElement id : p.getAsJsonArray("videos")) {
                JsonObject v = videos.get(id.getAsString());
                String itemId = Base64.getEncoder().encodeToString((str(p, "id") + "." + str(v, "id")).getBytes(StandardCharsets.UTF_8));
                JsonObject item = resource("youtube#playlistItem", itemId);
                if (parts.contains("snippet")) {
                    JsonObject snippet = snippet(v);
                    snippet.addProperty("channelId", str(p, "channel"));
                    snippet.addProperty("channelTitle", str(channels.get(str(p, "channel")), "title"));
                    snippet.addProperty("playlistId", str(p, "id"));
                    snippet.addProperty("position", position);
                    snippet.add("resourceId", obj("kind", "youtube#video", "videoId", str(v, "id")));
                    snippet.addProperty("videoOwnerChannelTitle", str(channels.get(str(v, "channel")), "title"));
                    snippet.addProperty("videoOwnerChannelId", str(v, "channel"));
                    item.add("snippet", snippet);
                }
                if (parts.contains("contentDetails")) {
                    item.add("contentDetails", obj("videoId", str(v, "id"), "videoPublishedAt", str(v, "published")));
                }
                items.add(item);
                position++;
            }
        } else {
            List<JsonObject> found = new ArrayList<>();
            if (q.containsKey("id")) {
                for (String id : q.get("id").split(",")) {
                    if (playlists.containsKey(id)) {
                        found.add(playlists.get(id));
                    }
                }
            } else if (q.containsKey("channelId")) {
                for (JsonObject p : playlists.values()) {
                    if (str(p, "channel").equals(q.get("channelId"))) {
                        found.add(p);
                    }
                }
            } else {
                return error(400, "No filter selected. Expected one of: channelId, id, mine", "youtube.parameter", "missingRequiredParameter", null);
            }
            for (JsonObject p : found) {
                JsonObject item = resource("youtube#playlist", str(p, "id"));
                if (parts.contains("snippet")) {
                    JsonObject snippet = snippet(p);
                    snippet.add("localized", obj("title", str(p, "title"), "description", ""));
                    item.add("snippet", snippet);
                }
                if (parts.contains("contentDetails")) {
                    item.add("contentDetails", obj("itemCount", p.getAsJsonArray("videos").size()));
                }
                items.add(item);
            }
        }
        // Paging: the page token is the offset of the page's first item.
        int max = Math.max(0, Math.min(50, empty(q.get("maxResults")) ? 5 : Integer.parseInt(q.get("maxResults"))));
        String token = q.get("pageToken");
        int from = empty(token) ? 0 : token.matches("CP\\d{1,4}") ? Integer.parseInt(token.substring(2)) : -1;
        if (from < 0 || from > items.size()) {
            return error(400, "The request specifies an invalid page token.", "youtube.parameter", "invalidPageToken", "pageToken");
        }
        int to = Math.min(items.size(), from + max);
        JsonObject answer = obj("kind", "youtube#" + (endpoint.equals("search") ? "search" : endpoint.substring(0, endpoint.length() - 1))
                + "ListResponse", "etag", etag(q.toString()));
        if (to < items.size()) {
            answer.addProperty("nextPageToken", "CP" + to);
        }
        if (from > 0) {
            answer.addProperty("prevPageToken", "CP" + Math.max(0, from - max));
        }
        answer.add("pageInfo", obj("totalResults", items.size(), "resultsPerPage", max));
        JsonArray page = new JsonArray();
        for (JsonObject item : items.subList(from, to)) {
            page.add(item);
        }
        answer.add("items", page);
        return json(200, answer);
    }

    /** ws/1.1/{method}: Musixmatch answers HTTP 200 and puts its status in message.header. */
    StandInServer.Reply musixmatch(String method, Map<String, String> q) {
        long start = System.nanoTime();
        int status = 200;
        int available = -1;
        JsonElement body = new JsonPrimitive("");
        // Any non-empty apikey passes; the real API answers 401 for unknown keys as well.
        if (empty(q.get("apikey"))) {
            status = 401;
        } else if (method.equals("track.search")) {
            // A catalogue entry matches when every word of its track name is in q_track, ignoring case.
            Set<String> words = words(q.containsKey("q_track") ? q.get("q_track") : q.get("q"));
            List<JsonObject> found = new ArrayList<>();
            for (JsonObject t : tracks) {
                if (words.containsAll(words(str(t, "track_name")))) {
                    found.add(t);
                }
            }
            // A page_size or page that is not a number throws and drops the connection, as
            // maxResults does.
            int size = Math.max(1, Math.min(100, empty(q.get("page_size")) ? 10 : Integer.parseInt(q.get("page_size"))));
            int from = Math.min(found.size(), size * (Math.max(1, empty(q.get("page")) ? 1 : Integer.parseInt(q.get("page"))) - 1));
            JsonArray list = new JsonArray();
            for (JsonObject t : found.subList(from, Math.min(found.size(), from + size))) {
                // has_lyrics and instrumental are fixed, where the real API reports them per
                // track.
                list.add(obj("track", obj("track_id", t.get("track_id"), "track_name", str(t, "track_name"), "artist_name",
                        str(t, "artist_name"), "album_name", str(t, "album_name"), "has_lyrics", 1, "instrumental", 0)));
            }
            available = found.size();
            body = obj("track_list", list);
        } else if (method.equals("track.lyrics.get")) {
            status = 404;
            for (JsonObject t : tracks) {
                if (str(t, "track_id").equals(q.get("track_id"))) {
                    status = 200;
                    // The language is always en, whatever the lyrics.
                    body = obj("lyrics", obj("lyrics_id", t.get("lyrics_id"), "explicit", 0, "lyrics_body", str(t, "lyrics_body"),
                            "lyrics_language", "en", "lyrics_copyright", "Made-up lyrics of the stand-in catalogue."));
                }
            }
        } else {
            status = 404;
        }
        JsonObject head = obj("status_code", status, "execute_time", (System.nanoTime() - start) / 1e9);
        if (available >= 0) {
            head.addProperty("available", available);
        }
        return json(200, obj("message", obj("header", head, "body", body)));
    }

    /** The snippet common to a video, a channel (no "channel" field) and a playlist ("videos"). */
    private JsonObject snippet(JsonObject o) {
        boolean channel = !o.has("channel");
        String channelId = channel ? str(o, "id") : str(o, "channel");
        JsonObject owner = channels.get(channelId);
        String image = o.has("videos") ? o.getAsJsonArray("videos").get(0).getAsString() : str(o, "id");
        String[][] sizes = channel ? new String[][] {{"default", "s88", "88", "88"}, {"medium", "s240", "240", "240"}, {"high", "s800", "800", "800"}}
                : new String[][] {{"default", "default", "120", "90"}, {"medium", "mqdefault", "320", "180"}, {"high", "hqdefault", "480", "360"}};
        JsonObject thumbnails = new JsonObject();
        for (String[] s : sizes) {
            String url = channel ? "https://yt3.ggpht.com/ytc/" + image + "=" + s[1] + "-c-k-no" : "https://i.ytimg.com/vi/" + image + "/" + s[1] + ".jpg";
            thumbnails.add(s[0], obj("url", url, "width", Integer.parseInt(s[2]), "height", Integer.parseInt(s[3])));
        }
        // The description is always empty, where real resources carry their own.
        return obj("publishedAt", str(o.has("published") ? o : owner, "published"), "channelId", channelId, "title", str(o, "title"),
                "description", "", "thumbnails", thumbnails, "channelTitle", str(owner, "title"));
    }

    private static JsonObject resource(String kind, String id) {
        return obj("kind", kind, "etag", etag(kind + id), "id", id);
    }

    private static StandInServer.Reply error(int code, String message, String domain, String reason, String location) {
        JsonObject detail = obj("message", message, "domain", domain, "reason", reason);
        if (location != null) {
            detail.addProperty("location", location);
            detail.addProperty("locationType", "parameter");
        }
        JsonArray errors = new JsonArray();
        errors.add(detail);
        String status = code == 400 ? "INVALID_ARGUMENT" : code == 403 ? "PERMISSION_DENIED" : "NOT_FOUND";
        return json(code, obj("error", obj("code", code, "message", message, "errors", errors, "status", status)));
    }

    private static StandInServer.Reply json(int code, JsonElement answer) {
        return new StandInServer.Reply(code, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
    }

    private static JsonObject obj(Object... pairs) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < pairs.length; i += 2) {
            Object v = pairs[i + 1];
            o.add((String) pairs[i], v instanceof JsonElement ? (JsonElement) v
                    : v instanceof Number ? new JsonPrimitive((Number) v) : new JsonPrimitive(String.valueOf(v)));
        }
        return o;
    }

    private static JsonObject read(File file) throws IOException {
        try (Reader in = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
            return GSON.fromJson(in, JsonObject.class);
        }
    }

    private static String str(JsonElement o, String name) {
        return o.getAsJsonObject().get(name).getAsString();
    }

    private static String etag(String s) {
        return Base64.getEncoder().encodeToString(String.valueOf(s.hashCode()).getBytes(StandardCharsets.UTF_8));
    }

    private static boolean empty(String s) {
        return s == null || s.isEmpty();
    }

    /** The lower-case words (letters and digits) of a text. */
    private static Set<String> words(String text) {
        Set<String> words = new HashSet<>();
        for (String w : (text == null ? "" : text.toLowerCase(Locale.ROOT)).split("[^\\p{L}\\p{Nd}]+")) {
            if (!w.isEmpty()) {
                words.add(w);
            }
        }
        return words;
    }
}
