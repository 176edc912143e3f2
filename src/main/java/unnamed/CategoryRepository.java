/*
 * Three hosted sources are fetched and parsed here. The category list goes through Gson into
 * ResultCategoryModel, and one playlist's details come from the YouTube Data API playlists
 * endpoint. The trending keywords are read as raw JSON. Every call does network I/O, so it has to
 * run off the main thread. loadCategoryImage edits the given CategoryModel in place.
 */
package unnamed;

import com.google.gson.Gson;
import com.zalrivo.youtube.mp3.music.player.model.CategoryModel;
import com.zalrivo.youtube.mp3.music.player.model.ResultCategoryModel;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * The categories and trending keywords hosted beside the app's other files, and the YouTube
 * playlist behind a category. Each call blocks and returns null on failure.
 */
public class CategoryRepository {

    public static ArrayList<CategoryModel> getCategories(String url) {
        try {
            // readStream closes the response, and a failed request gives a null string, which Gson
            // parses to a null result.
            ResultCategoryModel result = new Gson().fromJson(FileUtils.readStream(HttpUtils.openStream(url)), ResultCategoryModel.class);
            // A reply whose result is not OK yields null, the same as a network error.
            return result != null && result.isResultOk() ? result.getListCategory() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Fills the category's image from its YouTube playlist's thumbnail and, with withCount, its
     * video count from the playlist's item count.
     */
    public static void loadCategoryImage(CategoryModel category, boolean withCount) {
        // Requests only the snippet and contentDetails parts; items[0] is the playlist when the id
        // exists.
        JSONObject json = YoutubeApi.readJson(YoutubeApi.URL_YOUTUBE + "playlists?part=snippet,contentDetails&id="
                + category.getPlaylistId() + "&key=YOUR_YOUTUBE_API_KEY");
        JSONArray items = json == null ? null : json.optJSONArray("items");
        JSONObject item = items == null ? null : items.optJSONObject(0);
        // An unknown playlist, a failed request or an empty reply leaves the category unchanged.
        if (item == null) {
            return;
        }
        if (item.optJSONObject("snippet") != null) {
            category.setImg(YoutubeApi.getThumbnail(item.optJSONObject("snippet")));
        }
        if (withCount && item.optJSONObject("contentDetails") != null) {
            category.setNumberVideo(item.optJSONObject("contentDetails").optLong("itemCount"));
        }
    }

    /**
     * The trending search keywords: {"result":"OK","datas":[{"id":1,"keyword":"..."}]}.
     */
    public static ArrayList<String> getTopKeywords() {
        JSONObject json = YoutubeApi.readJson("https://res.cloudinary.com/YOUR_CLOUD_NAME/raw/upload/v1539368728/json/top-keywords.json");
        // A missing result, or one that is not OK ignoring case, gives null rather than an empty
        // list.
        JSONArray datas = json == null || !"OK".equalsIgnoreCase(json.optString("result")) ? null : json.optJSONArray("datas");
        if (datas == null) {
            return null;
        }
        ArrayList<String> keywords = new ArrayList<>();
        for (int i = 0; i < datas.length(); i++) {
            JSONObject data = datas.optJSONObject(i);
            // Entries that are not objects or have an empty keyword are skipped, so the result can
            // be shorter than datas.
            if (data != null && !StringUtils.isEmpty(data.optString("keyword"))) {
                keywords.add(data.optString("keyword"));
            }
        }
        return keywords;
    }
}
