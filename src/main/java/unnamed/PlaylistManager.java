/*
 * Keeps the app's in-memory music state as a lazily created singleton: favorites, a shared track
 * pool, history, user playlists, search keywords and remote category lists, and stores most of
 * them as JSON files in a hidden folder on external storage. The int type codes 1, 5, 10 and 11
 * select the favorites, track pool, history and keyword lists and their files. Playlists hold the
 * same track instances as the pool, so loadTrackList(5) must run before loadPlaylists resolves
 * playlist ids against it. Mutators change memory first and then save, often by queuing the write
 * on ThreadManager's background executor; savePlaylists and saveTrackList are synchronized on this
 * object, so two saves never run at once.
 */
package unnamed;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.zalrivo.youtube.mp3.music.player.model.CategoryModel;
import com.zalrivo.youtube.mp3.music.player.model.KeywordModel;
import com.zalrivo.youtube.mp3.music.player.model.PlaylistModel;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * Controller for managing music list, playlist.
 */

public class PlaylistManager implements AppComponent {

    /**
     * Created on the first getInstance call and set back to null by release.
     */
    private static PlaylistManager instance = null;
    public static final String TAG = PlaylistManager.class.getSimpleName();
    /**
     * Favorites list (type 1); loadTrackList and addToList flag each entry in it as favorite.
     */
    private ArrayList<YTItemObject> favoriteTracks;
    /**
     * Pool of the tracks referenced by playlists (type 5); a track leaves it only when no
     * remaining playlist contains its id.
     */
    private ArrayList<YTItemObject> trackList;
    private ArrayList<YTItemObject> historyTracks;
    private ArrayList<PlaylistModel> playlists;
    private PlaylistModel currentPlaylist;
    private boolean shuffle;
    /**
     * Held only in memory; no method here saves it.
     */
    private ArrayList<YTItemObject> searchResults;
    private ArrayList<KeywordModel> searchKeywords;
    private ArrayList<CategoryModel> countryCategories;
    private ArrayList<CategoryModel> topCategories;
    private CategoryModel currentCategory;
    private ArrayList<YTItemObject> topTracks;
    private ArrayList<YTItemObject> headerTracks;
    private boolean mainActive;

    /**
     * After release() the next call builds a fresh instance whose lists stay null until they are
     * loaded again.
     */
    public static PlaylistManager getInstance() {
        if (instance == null) {
            instance = new PlaylistManager();
        }
        return instance;
    }

    private PlaylistManager() {
    }

    /**
     * Each list is emptied in place before its field is nulled, so any caller still holding one of
     * these lists sees it empty.
     */
    public void release() {
        if (topCategories != null) {
            topCategories.clear();
            topCategories = null;
        }

        if (countryCategories != null) {
            countryCategories.clear();
            countryCategories = null;
        }

        if (playlists != null) {
            playlists.clear();
            playlists = null;
        }

        if (favoriteTracks != null) {
            favoriteTracks.clear();
            favoriteTracks = null;
        }

        if (historyTracks != null) {
            historyTracks.clear();
            historyTracks = null;
        }

        if (searchKeywords != null) {
            searchKeywords.clear();
            searchKeywords = null;
        }

        if (topTracks != null) {
            topTracks.clear();
            topTracks = null;
        }

        if (headerTracks != null) {
            headerTracks.clear();
            headerTracks = null;
        }

        instance = null;
    }

    /**
     * Returns the live list, not a copy; changes made through it reach the file only when
     * savePlaylists runs.
     */
    public ArrayList<PlaylistModel> getPlaylists() {
        return playlists;
    }

    public void setPlaylists(ArrayList<PlaylistModel> playlists) {
        this.playlists = playlists;
    }

    /**
     * Appends under the list's lock and saves on the background executor; nothing happens when
     * playlists were never loaded or the model is null.
     */
    public void addPlaylist(PlaylistModel playlistModel) {
        if (playlists != null && playlistModel != null) {
            synchronized (playlists) {
                playlists.add(playlistModel);
            }

            ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    savePlaylists();
                }
            });
        }
    }

    /**
     * Exact, case-sensitive name match, unlike the track id lookups, which ignore case; an empty
     * name or no playlists gives false.
     */
    public boolean containsPlaylistName(String name) {
        if (StringUtils.isEmpty(name) || playlists == null || playlists.size() <= 0) {
            return false;
        }

        for (PlaylistModel model : playlists) {
            if (model.getName().equals(name)) {
                return true;
            }
        }

        return false;
    }

    /**
     * Renames the model in place; it is not checked to be in the list, only that playlists is
     * loaded and the name is non-empty.
     */
    public void renamePlaylist(PlaylistModel playlistModel, String name) {
        if (playlists != null && playlistModel != null && !StringUtils.isEmpty(name)) {
            playlistModel.setName(name);

            ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    savePlaylists();
                }
            });
        }
    }

    /**
     * Removes the playlist, then drops from the pool each of its tracks that no remaining playlist
     * contains: if track A is also in another playlist it stays, while track B found only here is
     * removed. The removed playlist's own track list is then emptied, and the pool file is
     * rewritten only when something actually left the pool.
     */
    public void removePlaylist(PlaylistModel playlistModel) {
        if (playlists != null && playlists.size() > 0) {
            playlists.remove(playlistModel);

            ArrayList<YTItemObject> list = playlistModel.getListTrackObjects();
            //DELETE SONGS
            boolean removed = false;
            if (list != null && list.size() > 0) {

                for (YTItemObject object : list) {
                    boolean remove = true;
                    for (PlaylistModel model : playlists) {
                        if (model.isSongAlreadyExited(object.getId())) {
                            remove = false;
                            break;
                        }
                    }

                    if (remove) {
                        trackList.remove(object);
                        removed = true;
                    }
                }

                list.clear();
            }

            // Copied into a final local so the anonymous Runnable can read it.
            final boolean finalRemoved = removed;
            ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    savePlaylists();
                    if (finalRemoved) {
                        saveTrackList(5);
                    }
                }
            });
        }
    }

    /**
     * Serializes the whole playlist list with Gson into playlists.dat; nothing is written when
     * storage is unavailable or playlists is null.
     */
    public synchronized void savePlaylists() {
        File folder = getTempFolder();
        if (folder != null && playlists != null) {
            Gson gson = new GsonBuilder().create();
            Type type = new TypeToken<ArrayList<PlaylistModel>>() {
            }.getType();
            String output = gson.toJson(playlists, type);
            Logger.debug(TAG, "=============>savePlaylistObjects=" + output + "==>path=" + folder.getAbsolutePath());
            FileUtils.writeToFile(folder.getAbsolutePath(), "playlists.dat", output);
        }
    }

    /**
     * Linear, case-insensitive search of the list chosen by type; returns the first match, or null
     * for type 11 and unknown types, which have no track list here.
     */
    public YTItemObject getTrackById(int type, String trackId) {
        ArrayList<YTItemObject> list = getTrackList(type);
        if (list == null || list.size() <= 0 || StringUtils.isEmpty(trackId)) {
            return null;
        }

        for (YTItemObject object : list) {
            if (object.getId() != null && object.getId().equalsIgnoreCase(trackId)) {
                return object;
            }
        }

        return null;
    }

    /**
     * An existing track moves to the front; a new one is cloned and inserted at the front, and the
     * last entry is dropped once the list passes 50, so with 50 stored, adding a new id gives 51
     * and the oldest is removed. For type 1 the stored element is flagged favorite. The file is
     * saved on the calling thread and callback runs while the list lock is still held.
     */
    public void addToList(int type, YTItemObject object, Callback callback) {
        ArrayList<YTItemObject> list = getTrackList(type);
        if (list == null || object == null) {
            return;
        }

        // Locking on the list keeps concurrent adds to the same list apart; getTrackById walks it
        // under this same lock.
        synchronized (list) {
            YTItemObject element = getTrackById(type, object.getId());

            if (element != null) {
                if (type == 1) {
                    element.setFavorites(true);
                }

                list.remove(element);
                list.add(0, element);
            } else {
                element = object.cloneObject();
                if (type == 1) {
                    element.setFavorites(true);
                }

                list.add(0, element);

                if (list.size() > 50) {
                    list.remove(list.size() - 1);
                }
            }

            saveTrackList(type);
            if (callback != null) {
                callback.onDone();
            }
        }
    }

    /**
     * Runs addToList on the background executor, so callback fires on a pool thread rather than
     * the main thread.
     */
    public void addToListAsync(final int type, final YTItemObject object, final Callback callback) {
        ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                addToList(type, object, callback);
            }
        });
    }

    /**
     * Same as addToListAsync with type 1.
     */
    public void addFavoriteAsync(final YTItemObject object, final Callback callback) {
        ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                addToList(1, object, callback);
            }
        });
    }

    /**
     * Removes the entry under the favorites lock, clears the flag only on the matching track in
     * the pool (type 5), and saves favorites on the calling thread; other lists such as history
     * keep their flag until updateFavorites runs on them.
     */
    public void removeFavorite(YTItemObject object, Callback callback) {
        if (favoriteTracks != null && object != null) {
            synchronized (favoriteTracks) {
                String id = object.getId();
                YTItemObject element = getTrackById(1, object.getId());
                if (element != null) {
                    favoriteTracks.remove(element);
                }

                setFavoriteById(trackList, id, false);
                saveTrackList(1);

                if (callback != null) {
                    callback.onDone();
                }
            }
        }
    }

    /**
     * Returns the index the first case-insensitive match had before removal, or -1 when the list
     * is empty, the id is empty or nothing matches. Returning right after remove ends the for-each
     * loop before its iterator is used again on the changed list.
     */
    public int removeTrackById(ArrayList<YTItemObject> list, String trackId) {
        if (list == null || list.size() <= 0 || StringUtils.isEmpty(trackId)) {
            return -1;
        }

        synchronized (list) {
            for (YTItemObject object : list) {
                if (object.getId() != null && object.getId().equalsIgnoreCase(trackId)) {
                    int position = list.indexOf(object);
                    list.remove(object);
                    return position;
                }
            }
        }

        return -1;
    }

    /**
     * Any exception during the scan, for example from the list changing meanwhile, is printed and
     * treated as not favorite.
     */
    public boolean isFavorite(String trackId) {
        try {
            if (favoriteTracks == null || favoriteTracks.size() <= 0 || StringUtils.isEmpty(trackId)) {
                return false;
            }

            for (YTItemObject object : favoriteTracks) {
                if (object.getId() != null && object.getId().equalsIgnoreCase(trackId)) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Installs the parsed playlists, or an empty list when parsing yields nothing, then resolves
     * each playlist's ids against the pool; if the pool is still empty at this point no tracks are
     * attached.
     */
    public void loadPlaylists() {
        File folder = getTempFolder();
        if (folder != null) {
            String input = FileUtils.readFromFile(folder.getAbsolutePath(), "playlists.dat");
            ArrayList<PlaylistModel> list = JsonParser.parsePlaylists(input);
            if (list == null || list.size() <= 0) {
                list = new ArrayList<>();
                setPlaylists(list);
            } else {
                setPlaylists(list);
            }

            if (list.size() > 0) {
                for (PlaylistModel model : list) {
                    fillPlaylistTracks(model);
                }
            }
        }
    }

    /**
     * Returns a fixed folder in external storage, creating it when missing, or null when storage
     * is unavailable or creation throws; the result of mkdirs is not checked.
     */
    public File getAppFolder() {
        File appFolder = null;
        if (NetworkUtils.isStorageAvailable()) {
            try {
                File folder = new File(Environment.getExternalStorageDirectory(), "TubidyPlayer");
                if (!folder.exists()) {
                    folder.mkdirs();
                }
                appFolder = folder;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return appFolder;
    }

    /**
     * Every .dat file lives in this hidden .temp subfolder; a null app folder gives null here, and
     * every load and save then does nothing.
     */
    public File getTempFolder() {
        File appFolder = getAppFolder();
        File tempFolder = null;
        if (appFolder != null) {
            tempFolder = new File(appFolder, ".temp");
            if (!tempFolder.exists()) {
                tempFolder.mkdirs();
            }
        }

        return tempFolder;
    }

    // List types: 1 favorites, 5 tracks, 10 history, 11 search keywords
    public ArrayList<YTItemObject> getTrackList(int type) {
        // Keywords (type 11) live in searchKeywords instead, so they fall through to null like any
        // unknown type.
        if (type == 1) {
            return favoriteTracks;
        } else if (type == 5) {
            return trackList;
        } else if (type == 10) {
            return historyTracks;
        }

        return null;
    }

    /**
     * Type 11 has a file name even though getTrackList has no list for it.
     */
    public String getListFileName(int type) {
        if (type == 1) {
            return "favorite.dat";
        } else if (type == 5) {
            return "tracks.dat";
        } else if (type == 10) {
            return "history.dat";
        } else if (type == 11) {
            return "keyword.dat";
        }

        return null;
    }

    /**
     * Unknown types, including 11, are ignored.
     */
    public void setTrackList(int type, ArrayList<YTItemObject> list) {
        if (type == 1) {
            favoriteTracks = list;
        } else if (type == 5) {
            trackList = list;
        } else if (type == 10) {
            historyTracks = list;
        }

    }

    /**
     * Loads only when the list in memory is null or empty. Type 11 is parsed into searchKeywords;
     * for track types a non-empty parse is installed and, for favorites, each item is flagged.
     * When the folder exists but no non-empty track list was installed, the type gets a fresh
     * empty list, while keywords get one only if still null.
     */
    public void loadTrackList(int type) {
        ArrayList<YTItemObject> list = getTrackList(type);
        if (list != null && list.size() > 0) {
            return;
        }

        File folder = getTempFolder();
        if (folder != null) {
            File file = new File(folder, getListFileName(type));
            if (file.exists() && file.isFile()) {
                try {
                    FileInputStream inputStream = new FileInputStream(file);
                    if (type == 11) {
                        searchKeywords = JsonParser.parseKeywords(new InputStreamReader(inputStream));
                    } else {
                        list = TrackParser.parseTracks(inputStream);
                        if (list != null && list.size() > 0) {
                            setTrackList(type, list);
                            if (type == 1) {
                                for (YTItemObject object : list) {
                                    object.setFavorites(true);
                                }
                            }
                            return;
                        }
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                }
            }

            if (type != 11) {
                setTrackList(type, new ArrayList<YTItemObject>());
            } else if (searchKeywords == null) {
                searchKeywords = new ArrayList<>();
            }
        }
    }

    /**
     * Each stored id is matched to the first pool track with the same id, ignoring case, and that
     * shared instance is attached; ids without a match are skipped.
     */
    private void fillPlaylistTracks(PlaylistModel model) {
        if (trackList == null || trackList.size() <= 0) {
            return;
        }

        ArrayList<String> list = model.getListTrackIds();
        if (list != null && list.size() > 0) {
            for (String trackId : list) {
                for (YTItemObject object : trackList) {
                    if (trackId != null && object.getId() != null && object.getId().equalsIgnoreCase(trackId)) {
                        model.addTrackObject(object, false);
                        break;
                    }
                }
            }
        }
    }

    /**
     * When the playlist lacks the id, a clone is added to it and to the pool unless the pool
     * already has that id, in which case the playlist keeps its own clone rather than the pool's
     * instance. addCallback then fires and both files are saved on the background executor; when
     * the playlist already has the id, only callback fires.
     */
    public synchronized void addTrackToPlaylist(final YTItemObject object, final PlaylistModel model,
                                                final Callback callback, final Callback addCallback) {
        if (object == null || model == null) {
            return;
        }

        if (!model.isSongAlreadyExited(object.getId())) {
            final YTItemObject clone = object.cloneObject();
            model.addTrackObject(clone, true);

            boolean add = true;
            for (YTItemObject element : trackList) {
                if (element.getId().equalsIgnoreCase(clone.getId())) {
                    add = false;
                    break;
                }
            }

            if (add) {
                trackList.add(clone);
            }

            if (addCallback != null) {
                addCallback.onDone();
            }
            ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
                @Override
                public void run() {
                    savePlaylists();
                    saveTrackList(5);
                }
            });
        } else {
            if (callback != null) {
                callback.onDone();
            }
        }
    }

    /**
     * Removes the track from the playlist and then from the pool only if no playlist still
     * contains its id; returns whether the pool removal happened. callback fires before that
     * removal, and files are written only when the track left the pool and saveToFile is true, so
     * otherwise the caller must save.
     */
    public synchronized boolean removeTrackFromPlaylist(final YTItemObject object, final PlaylistModel model,
                                                        final Callback callback, boolean saveToFile) {
        if (object == null || model == null) {
            return false;
        }

        model.removeTrackObject(object);

        boolean delete = true;
        for (PlaylistModel playlistModel : playlists) {
            if (playlistModel.isSongAlreadyExited(object.getId())) {
                delete = false;
                break;
            }
        }

        if (callback != null) {
            callback.onDone();
        }
        Logger.debug(TAG, "============>removeTrackToPlaylist=" + delete);
        if (delete) {
            trackList.remove(object);
            if (saveToFile) {
                savePlaylists();
                saveTrackList(5);
            } else {
                return delete;
            }
        }
        return delete;
    }

    /**
     * Queues the four-argument overload with saveToFile true; the lock held here covers only the
     * queuing, and the queued call takes it again when it runs.
     */
    public synchronized void removeTrackFromPlaylist(final YTItemObject object, final PlaylistModel model, final Callback callback) {
        ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                removeTrackFromPlaylist(object, model, callback, true);
            }
        });
    }

    /**
     * A null or empty list writes "[]", so the file is cleared rather than left with old data.
     * Native-ad placeholders are filtered out first so they never reach disk; if filtering throws,
     * whatever was collected so far is written.
     */
    public synchronized void saveTrackList(int type) {
        File folder = getTempFolder();
        if (folder != null) {
            String output = "[]";
            if (type == 11) {
                if (searchKeywords != null && searchKeywords.size() > 0) {
                    Gson gson = new GsonBuilder().create();
                    Type objectType = new TypeToken<ArrayList<KeywordModel>>() {
                    }.getType();
                    output = gson.toJson(searchKeywords, objectType);
                }
            } else {
                ArrayList<YTItemObject> list = getTrackList(type);
                if (list != null && list.size() > 0) {
                    Gson gson = new GsonBuilder().create();
                    ArrayList<YTItemObject> objectArrayList = new ArrayList<>();

                    try {
                        for (YTItemObject object : list) {
                            if (!object.isNativeAds()) {
                                objectArrayList.add(object);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    Type objectType = new TypeToken<ArrayList<YTItemObject>>() {
                    }.getType();
                    output = gson.toJson(objectArrayList, objectType);
                }
            }
            FileUtils.writeToFile(folder.getAbsolutePath(), getListFileName(type), output);
        }
    }

    public PlaylistModel getCurrentPlaylist() {
        return currentPlaylist;
    }

    public void setCurrentPlaylist(PlaylistModel currentPlaylist) {
        this.currentPlaylist = currentPlaylist;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
    }

    /**
     * Returns a shallow copy of the input, with placeholder items added only when onResult is
     * true, the user is not premium, the list is non-empty and the device is online; null input
     * gives null. The loop runs over the original size while inserting into the growing copy, so a
     * list of 10 gets placeholders at indices 3 and 8 and grows to 12.
     */
    public ArrayList<YTItemObject> insertNativeAds(Context context, ArrayList<YTItemObject> listData, boolean onResult) {
        ArrayList<YTItemObject> list = null;
        if (listData != null) {
            boolean hide = MusicPlayer.getInstance().isPremium();
            list = (ArrayList<YTItemObject>) listData.clone();
            int size = list.size();

            onResult = onResult && !hide;

            if (onResult && size > 0 && NetworkUtils.isOnline(context)) {
                for (int i = 0; i < size; i++) {
                    if (i > 0 && (i % 8 == 0 || i == 3)) {
                        YTItemObject object = new YTItemObject();
                        object.setNativeAds(true);

                        try {
                            list.add(i, object);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }

        return list;
    }

    /**
     * Same placement as insertNativeAds but without the premium and onResult checks: a list of 20
     * gets placeholders at 3, 8 and 16 and grows to 23.
     */
    public ArrayList<PlaylistModel> insertPlaylistNativeAds(Context context, ArrayList<PlaylistModel> listData) {
        ArrayList<PlaylistModel> list = null;
        if (listData != null) {
            list = (ArrayList<PlaylistModel>) listData.clone();
            int size = list.size();

            if (size > 0 && NetworkUtils.isOnline(context)) {
                for (int i = 0; i < size; i++) {
                    if (i > 0 && (i % 8 == 0 || i == 3)) {
                        PlaylistModel model = new PlaylistModel();
                        model.setNativeAds(true);

                        try {
                            list.add(i, model);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }

            }
        }

        return list;
    }

    /**
     * Checks each element's type so mixed lists work; other element types are ignored, and any
     * exception is printed and reported as false.
     */
    public boolean hasNativeAds(ArrayList<? extends Object> list) {
        try {
            if (list != null && list.size() > 0) {
                for (Object object : list) {
                    if (object instanceof PlaylistModel) {
                        if (((PlaylistModel) object).isNativeAds()) {
                            return true;
                        }
                    } else if (object instanceof YTItemObject) {
                        if (((YTItemObject) object).isNativeAds()) {
                            return true;
                        }
                    }

                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * Removes through the iterator, as removing inside a for-each loop would break its iteration,
     * and locks on the list as addToList and removeTrackById do.
     */
    public void  removeNativeAds(ArrayList<? extends Object> list) {
        try {
            if (list != null && list.size() > 0) {
                synchronized (list) {
                    Iterator<? extends Object> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        Object object = iterator.next();

                        if (object instanceof PlaylistModel) {
                            if (((PlaylistModel) object).isNativeAds()) {
                                iterator.remove();
                            }
                        } else if (object instanceof YTItemObject) {
                            if (((YTItemObject) object).isNativeAds()) {
                                iterator.remove();
                            }
                        }

                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter hides the trackList field, which is not touched. Each flag is set from
     * isFavorite, so items no longer in favorites become false; the pass is skipped when favorites
     * is null or empty, leaving existing flags as they are.
     */
    public void updateFavorites(ArrayList<YTItemObject> trackList) {
        if (favoriteTracks != null && favoriteTracks.size() > 0 && trackList != null && trackList.size() > 0) {
            for (YTItemObject object : trackList) {
                object.setFavorites(isFavorite(object.getId()));
            }
        }
    }

    /**
     * Flags only the first case-insensitive match and returns its index, or -1; a null trackId
     * matches nothing since equalsIgnoreCase returns false for null.
     */
    public int setFavoriteById(ArrayList<YTItemObject> list, String trackId, boolean value) {
        if (list == null || list.size() <= 0) {
            return -1;
        }

        for (YTItemObject object : list) {
            if (object.getId() != null && object.getId().equalsIgnoreCase(trackId)) {
                object.setFavorites(value);
                return list.indexOf(object);
            }
        }
        return -1;
    }

    public ArrayList<YTItemObject> getSearchResults() {
        return searchResults;
    }

    public void setSearchResults(ArrayList<YTItemObject> searchResults) {
        this.searchResults = searchResults;
    }

    /**
     * Calling equalsIgnoreCase on the argument lets items with a null id simply not match.
     */
    public static boolean containsTrackId(ArrayList<YTItemObject> list, String trackId) {
        try {
            if (list == null || list.size() <= 0 || StringUtils.isEmpty(trackId)) {
                return false;
            }

            for (YTItemObject object : list) {
                if (trackId.equalsIgnoreCase(object.getId())) {
                    return true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return false;
    }

    /**
     * A null trackItem throws here, before the guarded lookup is reached.
     */
    public static boolean containsTrack(ArrayList<YTItemObject> list, YTItemObject trackItem) {
        return containsTrackId(list, trackItem.getId());
    }

    /**
     * A keyword already present, ignoring case, is left where it is and no callback fires. A new
     * one gets the current size plus one as its id, goes to the front, and the last entry is
     * dropped once there are more than 50: with 50 stored, the new one gets id 51 and the oldest
     * is removed. Nothing happens if keywords were never loaded.
     */
    public void addKeyword(final String keyword, final Callback callback) {
        ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (searchKeywords != null && !TextUtils.isEmpty(keyword)) {
                    synchronized (searchKeywords) {
                        KeywordModel model = getKeyword(keyword);
                        if (model == null) {
                            model = new KeywordModel(searchKeywords.size() + 1, keyword);
                            searchKeywords.add(0, model); //ADD NEW ON TOP

                            if (searchKeywords.size() > 50) {
                                searchKeywords.remove(searchKeywords.size() - 1);
                            }

                            saveTrackList(11);
                            if (callback != null) {
                                callback.onDone();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Removes by list equality on the model; the file is saved and callback fires only when
     * something was removed.
     */
    public void removeKeyword(final KeywordModel keyword, final Callback callback) {
        ThreadManager.getInstance().getBackgroundExecutor().execute(new Runnable() {
            @Override
            public void run() {
                if (searchKeywords != null) {
                    synchronized (searchKeywords) {
                        boolean deleted = searchKeywords.remove(keyword);
                        Logger.debug(TAG, "=========>Remove keyword=" + deleted);
                        if (deleted) {
                            saveTrackList(11);
                            if (callback != null) {
                                callback.onDone();
                            }
                        }
                    }
                }
            }
        });
    }

    /**
     * Returns the first case-insensitive match, or null for empty input or no stored keywords.
     */
    public KeywordModel getKeyword(String keyword) {
        if (searchKeywords == null || searchKeywords.size() <= 0 || TextUtils.isEmpty(keyword)) {
            return null;
        }

        for (KeywordModel model : searchKeywords) {
            if (model.getKeyword().equalsIgnoreCase(keyword)) {
                return model;
            }
        }

        return null;
    }

    public ArrayList<KeywordModel> getKeywords() {
        return searchKeywords;
    }

    /**
     * Fetches only when the cached list is empty and the device is online: the top list is loaded,
     * or replaced by an empty list when that returns null, and the categories from a second
     * address are appended. If both come back empty the list stays empty, so a later online call
     * tries again.
     */
    public void loadTopCategories(Context context) {
        if ((topCategories == null || topCategories.size() <= 0) && NetworkUtils.isOnline(context)) {
            topCategories = CategoryRepository.getCategories("http://res.cloudinary.com/YOUR_CLOUD_NAME/raw/upload/v1509297787/top-playlists/Playlist_top_music.json");
            if (topCategories == null) {
                topCategories = new ArrayList<>();
            }

            //ADD TOP ARTISTS ITEMS
            ArrayList<CategoryModel> top_artists = CategoryRepository.getCategories("http://res.cloudinary.com/YOUR_CLOUD_NAME/raw/upload/v1513644517/Top_artist_xirgdw.json");
            if (top_artists != null && top_artists.size() > 0) {
                for (CategoryModel categoryModel : top_artists) {
                    topCategories.add(categoryModel);
                }
            }
        }
    }

    /**
     * Keeps only the children of the first category from the remote list; an empty list is
     * installed when none arrive, so a later online call tries again.
     */
    public void loadCountryCategories(Context context) {
        if ((countryCategories == null || countryCategories.size() <= 0) && NetworkUtils.isOnline(context)) {
            ArrayList<CategoryModel> tmpCategories = CategoryRepository.getCategories("http://res.cloudinary.com/YOUR_CLOUD_NAME/raw/upload/v1513809915/Mix_playlist_countries_wjr2iw.json");
            if (tmpCategories != null && tmpCategories.size() > 0) {
                countryCategories = tmpCategories.get(0).getListChilds();
            }

            if (countryCategories == null) {
                countryCategories = new ArrayList<>();
            }
        }
    }

    public ArrayList<CategoryModel> getCountryCategories() {
        return countryCategories;
    }

    public ArrayList<CategoryModel> getTopCategories() {
        return topCategories;
    }

    public CategoryModel getCurrentCategory() {
        return currentCategory;
    }

    public void setCurrentCategory(CategoryModel currentCategory) {
        this.currentCategory = currentCategory;
    }

    public ArrayList<YTItemObject> getListTopTracks() {
        return topTracks;
    }

    public void setListTopTracks(ArrayList<YTItemObject> topTracks) {
        this.topTracks = topTracks;
    }

    public ArrayList<YTItemObject> getListHeaderTracks() {
        return headerTracks;
    }

    public void setListHeaderTracks(ArrayList<YTItemObject> headerTracks) {
        this.headerTracks = headerTracks;
    }

    public boolean isMainActive() {
        return mainActive;
    }

    public void setMainActive(boolean mainActive) {
        this.mainActive = mainActive;
    }
}
