/*
 * There is one Gson entry point per source: themes from a stream through FileUtils.readStream,
 * playlists from a String, and keywords from a Reader. The list readers pass a TypeToken so Gson
 * knows the ArrayList's element type.
 */
package unnamed;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zalrivo.youtube.mp3.music.player.model.KeywordModel;
import com.zalrivo.youtube.mp3.music.player.model.PlaylistModel;
import com.zalrivo.youtube.mp3.music.player.model.ResultThemeObjects;
import com.zalrivo.youtube.mp3.music.player.model.ThemeModel;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.util.ArrayList;

/**
 * Gson readers of the hosted themes file and of the files PlaylistManager saves. Each returns null
 * on missing or malformed input and closes what it reads.
 */
public class JsonParser {

    public static ArrayList<ThemeModel> parseThemes(InputStream input) {
        try {
            // A stream that fails to read gives a null string, which Gson turns into a null result
            // and so a null list.
            ResultThemeObjects result = new Gson().fromJson(FileUtils.readStream(input), ResultThemeObjects.class);
            return result != null ? result.getListThemeModels() : null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<PlaylistModel> parsePlaylists(String input) {
        try {
            // A null or empty string also gives null.
            return new Gson().fromJson(input, new TypeToken<ArrayList<PlaylistModel>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static ArrayList<KeywordModel> parseKeywords(Reader reader) {
        try {
            // The anonymous TypeToken subclass keeps the generic element type; without it, Gson
            // would fill the list with maps instead of KeywordModel.
            return new Gson().fromJson(reader, new TypeToken<ArrayList<KeywordModel>>() {
            }.getType());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                reader.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
