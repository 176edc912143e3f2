/*
 * A lazily created singleton holding one playback session. Queue and track members lock on the
 * instance. The player view, loading flag, dock state, mode and popup position are volatile and
 * read without the lock. Tracks are matched by id ignoring case, so addToQueue keeps each video at
 * most once, and the current track is found in the queue by id, not by reference.
 */
package unnamed;

import com.ypyproductions.youtubeapi.view.DBYoutubeView;
import com.ypyproductions.youtubeapi.youtube.model.YTItemObject;

import java.util.ArrayList;
import java.util.Random;

/**
 * The playback session shared by the screens and VideoFloatService: the queue, the current track,
 * the floating player's view and where it is docked. The queue is changed from background
 * executors, so every queue member is synchronized.
 */
public class MusicPlayer {
    private static MusicPlayer instance;
    private ArrayList<YTItemObject> playList;
    private YTItemObject currentTrack;
    /**
     * VideoFloatService sets it when the window is created and removed, and clear drops it too.
     */
    private volatile DBYoutubeView playerView;
    private volatile boolean loading;
    private volatile int state, playerMode, popupX, popupY;
    private final Random random = new Random();

    public static synchronized MusicPlayer getInstance() {
        if (instance == null) {
            instance = new MusicPlayer();
        }
        return instance;
    }

    public synchronized YTItemObject getCurrentTrack() {
        return currentTrack;
    }

    /**
     * Makes track the current one; playback starts on the ".action.PLAY" the caller sends next.
     */
    public synchronized void setCurrentTrack(YTItemObject track) {
        currentTrack = track;
    }

    /**
     * A copy of the queue, or null when there is none.
     */
    public synchronized ArrayList<YTItemObject> getPlayList() {
        // Callers get a snapshot, so iterating it cannot clash with changes from another thread,
        // and edits to it do not reach the queue.
        return playList == null ? null : new ArrayList<>(playList);
    }

    public synchronized void setPlayList(ArrayList<YTItemObject> list) {
        // Keeps the caller's list itself, so changes the caller makes to it later change the
        // queue.
        playList = list;
    }

    /**
     * Appends track; false when it is already queued.
     */
    public synchronized boolean addToQueue(YTItemObject track) {
        if (track == null || findTrackById(track.getId()) != null) {
            return false;
        }
        if (playList == null) {
            playList = new ArrayList<>();
        }
        return playList.add(track);
    }

    /**
     * Puts track right after the current one, moving it there if it is already queued.
     */
    public synchronized boolean addNext(YTItemObject track) {
        // The current track cannot be placed after itself.
        if (track == null || isCurrent(track.getId())) {
            return false;
        }
        YTItemObject queued = findTrackById(track.getId());
        if (playList == null) {
            playList = new ArrayList<>();
        }
        // remove(null) does nothing when the track was not queued. Removing before indexOf keeps
        // the insert point right. With [A,B,C,D] and current B, addNext(D) gives [A,B,D,C]. With
        // the current track missing from the queue, the track goes to index 0.
        playList.remove(queued);
        playList.add(indexOf(currentTrack) + 1, track);
        return true;
    }

    public synchronized YTItemObject findTrackById(String id) {
        if (playList != null && id != null) {
            for (YTItemObject track : playList) {
                if (id.equalsIgnoreCase(track.getId())) {
                    return track;
                }
            }
        }
        return null;
    }

    public synchronized boolean isNextTrack(String id) {
        int next = indexOf(currentTrack) + 1;
        // With no current track in the queue, this checks the entry at index 0.
        return playList != null && id != null && next < playList.size() && id.equalsIgnoreCase(playList.get(next).getId());
    }

    /**
     * Makes the next (or previous) track of the queue current and returns it: a random other one
     * with shuffle, round the end with repeat, else null at the end.
     */
    public synchronized YTItemObject moveToNext(boolean forward, boolean shuffle, boolean repeat) {
        int size = playList == null ? 0 : playList.size();
        int index = indexOf(currentTrack);
        // An empty or missing queue returns null and keeps the current track.
        if (size == 0) {
            return null;
        }
        if (shuffle && size > 1) {
            // forward is ignored here, and the step of 1 to size − 1 never lands on the current
            // index. With size 5 and index 2, nextInt 3 gives (2 + 1 + 3) % 5 = 1. A current track
            // not in the queue (index -1) picks from 0 to size − 2.
            index = (index + 1 + random.nextInt(size - 1)) % size;
        } else {
            index += forward ? 1 : -1;
            if (index < 0 || index >= size) {
                if (!repeat) {
                    return null;
                }
                // Wraps around the end: size 4, index 3 forward gives 4, then (4 + 4) % 4 = 0.
                // Going backward from 0 gives -1, which becomes 3.
                index = (index + size) % size;
            }
        }
        currentTrack = playList.get(index);
        return currentTrack;
    }

    private int indexOf(YTItemObject track) {
        if (playList != null && track != null) {
            for (int i = 0; i < playList.size(); i++) {
                // Ids compare ignoring case; the result is -1 when the track or the queue is
                // missing or the id is not queued.
                if (playList.get(i).getId().equalsIgnoreCase(track.getId())) {
                    return i;
                }
            }
        }
        return -1;
    }

    private boolean isCurrent(String id) {
        YTItemObject track = currentTrack;
        return track != null && track.getId().equalsIgnoreCase(id);
    }

    /**
     * Ends the session: no queue, no track, no player.
     */
    public synchronized void clear() {
        // Resets every session field except the popup position, which keeps its last value.
        playList = null;
        currentTrack = null;
        playerView = null;
        loading = false;
        state = 0;
        playerMode = 0;
    }

    public boolean isPlaying() {
        DBYoutubeView view = playerView;
        return view != null && view.getState() == 1;
    }

    public boolean isLoading() {
        return loading;
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
    }

    public synchronized boolean hasPlayingTrack() {
        return currentTrack != null;
    }

    /**
     * Seconds played, -1 while unknown.
     */
    public int getCurrentPosition() {
        DBYoutubeView view = playerView;
        // Both position and duration stay -1 until the view is prepared and reports a positive
        // duration.
        return view != null && view.isPrepared() && view.getDuration() > 0 ? view.getCurrentPos() : -1;
    }

    /**
     * Length in seconds, -1 while unknown.
     */
    public int getDuration() {
        DBYoutubeView view = playerView;
        return view != null && view.isPrepared() && view.getDuration() > 0 ? view.getDuration() : -1;
    }

    public DBYoutubeView getPlayerView() {
        return playerView;
    }

    public void setPlayerView(DBYoutubeView playerView) {
        this.playerView = playerView;
    }

    /**
     * Whether id is the current track's, whose heart the player screen shows.
     */
    public synchronized boolean isCurrentTrack(String id) {
        return isCurrent(id);
    }

    /**
     * A purchase check: the app sells nothing, so it always answers unpaid.
     */
    public boolean isPremium() {
        return false;
    }

    public int getPopupX() {
        return popupX;
    }

    public int getPopupY() {
        return popupY;
    }

    public void setPopupPosition(int x, int y) {
        popupX = x;
        popupY = y;
    }

    /**
     * Where the floating player is docked: 0 thumb or none, 1 the mini player, 2 the expanded
     * detail player, 3 VideoPlayerActivity.
     */
    public int getState() {
        return state;
    }

    public void setState(int state) {
        // Only stored here; VideoFloatService.dock is what moves the window to match.
        this.state = state;
    }

    /**
     * 0 no player, 1 floating, 5 save mode.
     */
    public int getPlayerMode() {
        return playerMode;
    }

    public void setPlayerMode(int playerMode) {
        this.playerMode = playerMode;
    }
}
