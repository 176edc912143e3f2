/*
 * Deserialises a JSON array of tracks with Gson into YTItemObject items.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;

import java.io.InputStream;
import java.util.ArrayList;

public class TrackParser {

    /**
     * Reads back a track file written by PlaylistManager.saveTrackList and closes the stream;
     * null when it is malformed.
     */
    public static ArrayList<YTItemObject> parseTracks(InputStream input) {
        try {
            return new Gson().fromJson(FileUtils.readStream(input), new TypeToken<ArrayList<YTItemObject>>() {
            }.getType());
        } catch (Exception e) {
            // Any failure, in reading the stream or in parsing, is printed and turned into null,
            // so callers must check for null as well as for an empty list.
            e.printStackTrace();
            return null;
        }
    }
}
