/*
 * Builds request URLs for the YouTube Data API and Musixmatch, fetches JSON through readJson and
 * maps it to the app's models. The YouTube calls all go through requestItems, which appends the
 * key and optional page token and reads one page. It turns each item into a YTItemObject with a
 * type number, and returns them with the next page token in a YTTotalObject. getLyrics chains two
 * Musixmatch calls through readMusixmatch, which unwraps the message envelope. Every method is
 * static, nothing is shared between calls, and each call opens its own request.
 */
package unnamed;

import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;
import com.ypyproductions.youtubeapi.youtube.model.YTTotalObject;

import org.json.JSONArray;
import org.json.JSONObject;

import java.net.URLEncoder;
import java.util.ArrayList;

/**
 * Requests to the YouTube Data API v3 and the Musixmatch lyrics API. Each call blocks, so it runs
 * on a background thread, and returns null when the request or its answer fails.
 */
public class YoutubeApi {

    static final String URL_YOUTUBE = "https://www.googleapis.com/youtube/v3/";
    private static final String URL_MUSIXMATCH = "https://api.musixmatch.com/ws/1.1/";

    public static YTTotalObject getTopVideos(String key, String regionCode, int maxResults) {
        // The regionCode parameter is left out when empty, so no region is sent. No page token is
        // passed, so only the first page is read.
        return requestItems(URL_YOUTUBE + "videos?part=snippet&chart=mostPopular&maxResults=" + maxResults
                + (StringUtils.isEmpty(regionCode) ? "" : "&regionCode=" + encode(regionCode)), key, null, 1);
    }

    public static YTTotalObject getRelatedVideos(String key, String videoId, int maxResults, String pageToken) {
        // A null videoId becomes an empty parameter through encode.
        return requestItems(URL_YOUTUBE + "search?part=snippet&type=video&relatedToVideoId=" + encode(videoId)
                + "&maxResults=" + maxResults, key, pageToken, 1);
    }

    /**
     * type is the YouTube search type: "video", "channel" or "playlist". Only the search's own
     * snippet is read, so the last flag asks for nothing more.
     */
    public static YTTotalObject searchItems(String key, String query, String type, String pageToken, int maxResults, boolean details) {
        return requestItems(URL_YOUTUBE + "search?part=snippet&q=" + encode(query) + "&type=" + encode(type)
                + "&maxResults=" + maxResults, key, pageToken, 1);
    }

    /**
     * A channel's playlists; endpoint is "playlists?".
     */
    public static YTTotalObject fetchPlaylists(String key, String endpoint, String channelId, String pageToken, int maxResults) {
        // Because endpoint is joined directly to "part=", it must end in "?". Items default to
        // type 3, since playlist results carry a plain string id.
        return requestItems(URL_YOUTUBE + endpoint + "part=snippet,contentDetails&channelId=" + encode(channelId)
                + "&maxResults=" + maxResults, key, pageToken, 3);
    }

    /**
     * A playlist's videos; endpoint is "playlistItems?".
     */
    public static YTTotalObject requestVideos(String key, String endpoint, String playlistId, String pageToken, int maxResults) {
        // Items default to type 1; requestItems takes their video ids from each snippet's
        // resourceId.
        return requestItems(URL_YOUTUBE + endpoint + "part=snippet&playlistId=" + encode(playlistId)
                + "&maxResults=" + maxResults, key, pageToken, 1);
    }

    /**
     * The lyrics of the best Musixmatch match for a video title, without what stands in brackets
     * ("(Official Video)"); null when none is found.
     */
    public static String getLyrics(String title, String apiKey) {
        // Drops every bracketed part: "Song (Official Video) [HD]" becomes "Song    ", and trim
        // gives "Song". A null title throws here.
        String track = title.replaceAll("[(\\[][^)\\]]*[)\\]]", " ").trim();
        // page_size=1 asks only for the best match; the key is encoded like the query.
        JSONObject body = readMusixmatch("track.search?q_track=" + encode(track) + "&apikey=" + encode(apiKey) + "&page_size=1");
        JSONArray tracks = body == null ? null : body.optJSONArray("track_list");
        JSONObject item = tracks == null ? null : tracks.optJSONObject(0);
        // No body, no track_list, an empty list or an entry without "track" all return null here,
        // before any second request.
        if (item == null || item.optJSONObject("track") == null) {
            return null;
        }
        // optLong yields 0 when track_id is missing, and that 0 is sent as is.
        body = readMusixmatch("track.lyrics.get?track_id=" + item.optJSONObject("track").optLong("track_id") + "&apikey=" + encode(apiKey));
        JSONObject lyrics = body == null ? null : body.optJSONObject("lyrics");
        // Null when the lyrics object or its lyrics_body is absent.
        return lyrics == null ? null : lyrics.optString("lyrics_body", null);
    }

    private static JSONObject readMusixmatch(String path) {
        JSONObject json = readJson(URL_MUSIXMATCH + path);
        JSONObject message = json == null ? null : json.optJSONObject("message");
        // Musixmatch wraps every answer as message.header and message.body. Only a header
        // status_code of 200 lets the body through, so a 401 or 404 status gives null, just like a
        // network failure.
        if (message == null || message.optJSONObject("header") == null
                || message.optJSONObject("header").optInt("status_code") != 200) {
            return null;
        }
        return message.optJSONObject("body");
    }

    /**
     * One page of items. An item's type is 2 for a channel, 3 for a playlist, else defaultType.
     */
    private static YTTotalObject requestItems(String url, String key, String pageToken, int defaultType) {
        // pageToken is added only when non-empty, so a null or blank token asks for the first
        // page.
        JSONObject json = readJson(url + "&key=" + encode(key) + (StringUtils.isEmpty(pageToken) ? "" : "&pageToken=" + encode(pageToken)));
        JSONArray items = json == null ? null : json.optJSONArray("items");
        // An answer without an items array, such as an error object, gives null; an empty array
        // gives an empty list.
        if (items == null) {
            return null;
        }
        ArrayList<YTItemObject> list = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            JSONObject item = items.optJSONObject(i);
            JSONObject snippet = item == null ? null : item.optJSONObject("snippet");
            // Items without a snippet are skipped, so the list can be shorter than the page.
            if (snippet == null) {
                continue;
            }
            int type = defaultType;
            // For the videos and playlists endpoints, id is a plain string and this value stays.
            String id = item.optString("id", null);
            JSONObject ids = item.optJSONObject("id");
            if (snippet.optJSONObject("resourceId") != null) {
                // playlistItems: the video is named in the snippet
                id = snippet.optJSONObject("resourceId").optString("videoId", null);
            } else if (ids != null) {
                // search results: id.videoId, id.channelId or id.playlistId
                id = ids.optString("videoId", null);
                // A channel hit such as id {"channelId":"UC1"} gives id "UC1" and type 2. A
                // playlistId gives type 3; otherwise the videoId stays with defaultType.
                if (ids.has("channelId")) {
                    id = ids.optString("channelId");
                    type = 2;
                } else if (ids.has("playlistId")) {
                    id = ids.optString("playlistId");
                    type = 3;
                }
            }
            // playlistItems name the video's uploader in videoOwnerChannelTitle; other endpoints
            // only have channelTitle, which is the fallback.
            String author = snippet.optString("videoOwnerChannelTitle", snippet.optString("channelTitle", null));
            list.add(new YTItemObject(id, snippet.optString("title", null), author, getThumbnail(snippet), type));
        }
        // nextPageToken is null on the last page, so callers can use it to stop paging.
        return new YTTotalObject(json.optString("nextPageToken", null), list);
    }

    /**
     * The largest of the snippet's high, medium and default thumbnails.
     */
    static String getThumbnail(JSONObject snippet) {
        // Only the first size present is used. A "high" entry without a url yields null; the loop
        // does not fall back to medium.
        JSONObject thumbnails = snippet.optJSONObject("thumbnails");
        if (thumbnails != null) {
            for (String size : new String[]{"high", "medium", "default"}) {
                if (thumbnails.optJSONObject(size) != null) {
                    return thumbnails.optJSONObject(size).optString("url", null);
                }
            }
        }
        return null;
    }

    static JSONObject readJson(String url) {
        try {
            // Any failure, from opening the connection to parsing, is printed and mapped to null,
            // which every caller treats as a failed request.
            String text = FileUtils.readStream(HttpUtils.openStream(url));
            return text == null ? null : new JSONObject(text);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static String encode(String value) {
        try {
            // Null becomes an empty string, and spaces become "+", so "full album" is sent as
            // "full+album".
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (Exception e) {
            return "";
        }
    }
}
