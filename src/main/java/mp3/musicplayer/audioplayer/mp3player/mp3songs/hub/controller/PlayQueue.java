/*
 * Holds the process-wide play queue: an ordered song list, a set mirroring it to reject
 * duplicates, the current list index, and in shuffle mode a permutation of list indices with a
 * cursor into it. getNextIndex moves these cursors according to MusicServiceClient's repeat mode
 * and returns a list index, and setCurrentIndex keeps the shuffle cursor in step when a chosen
 * index is played. While the list is empty getCurrentSong returns the default song set from
 * outside.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.model.Song;

public class PlayQueue {
    private static PlayQueue instance;
    private Song defaultSong;
    private final ArrayList<Integer> shuffleOrder;
    /**
     * Mirrors playlist so duplicate checks use Song's equals and hashCode without scanning the
     * list.
     */
    private final HashSet<Song> playlistSet;
    private final ArrayList<Song> playlist;
    private int currentIndex;
    private int shuffleCursor;
    private boolean shuffle;
    
    private PlayQueue() {
        shuffle = false;
        currentIndex = 0;
        shuffleCursor = 0;
        playlist = new ArrayList<Song>();
        playlistSet = new HashSet<Song>();
        shuffleOrder = new ArrayList<Integer>();
    }
    
    private void reshuffle() {
        shuffleOrder.clear();
        this.shuffleCursor = 0;
        for (int i = 0; i < size(); ++i) {
            shuffleOrder.add(i);
        }
        // Example: 4 songs with current index 2 shuffled to [3,0,2,1] become [2,3,0,1], so cursor
        // 0 is the current song.
        Collections.shuffle(shuffleOrder);
        // move the current song to the front of the shuffled order
        shuffleOrder.remove(Integer.valueOf(currentIndex));
        shuffleOrder.add(0, currentIndex);
    }
    
    public static PlayQueue getInstance() {
        if (instance == null) {
            instance = new PlayQueue();
        }
        return instance;
    }

    public synchronized void addSong(Song s) {
        if (!playlistSet.contains(s)) {
            playlist.add(s);
            playlistSet.add(s);
        }
    }

    public synchronized void clear() {
        // The shuffle order and default song are kept; shuffle is switched off, so the order is
        // rebuilt when shuffle is next turned on.
        playlist.clear();
        playlistSet.clear();
        shuffleCursor = 0;
        currentIndex = 0;
        shuffle = false;
    }

    public void setShuffle(boolean shuffle) {
        this.shuffle = shuffle;
        if (shuffle)
            reshuffle();
    }

    public synchronized Song getSong(final int i) {
        return playlist.get(i);
    }

    public synchronized Song getCurrentSong() {
        // currentIndex must lie within the list whenever it is not empty, or get throws.
        return playlist.size() == 0 ?  defaultSong : playlist.get(currentIndex);
    }

    public synchronized int getPlaybackIndex() {
        if (isShuffle())
            return shuffleOrder.get(shuffleCursor);
        else
            return currentIndex;
    }

    public synchronized int indexOfCurrent() {
        return playlist.indexOf(getCurrentSong());
    }

    public synchronized int getNextIndex(boolean prev) {
        // Each branch moves currentIndex or shuffleCursor as a side effect, even when the result
        // is past an end.
        switch (MusicServiceClient.getInstance().getRepeatMode()) {
            case CURRENT:
                if (!isShuffle())
                    return currentIndex;
                else
                    return shuffleOrder.get(shuffleCursor);
            case ALL:
                if (!isShuffle()) {
                    // Example with repeat ALL, no shuffle and 3 songs: index 2 wraps to 0 on next.
                    if (prev)
                        return currentIndex = currentIndex - 1;
                    else if (currentIndex + 1 != playlist.size())
                        return currentIndex = currentIndex + 1;
                    else
                        return currentIndex = 0;
                } else {
                    if (prev)
                        return shuffleOrder.get(--shuffleCursor);
                    else {
                        if (shuffleCursor + 1 == shuffleOrder.size()) {
                            shuffleCursor = 0;
                            return shuffleOrder.get(shuffleCursor);
                        } else
                            return shuffleOrder.get(++shuffleCursor);
                    }
                }
            case NONE:
                if (!isShuffle()) {
                    if (!prev)
                        return currentIndex = currentIndex + 1;
                    else
                        return currentIndex = currentIndex - 1;
                } else {
                    // Past the end the result is size(), which playNextOrStop reads as a stop;
                    // before the start it is -1.
                    if (prev)
                        return --shuffleCursor < 0 ? -1 : shuffleOrder.get(shuffleCursor);
                    else
                        return ++shuffleCursor >= shuffleOrder.size() ? size() : shuffleOrder.get(shuffleCursor);
                }
            default:
                return size();
        }
    }

    public int getShuffleCursor() {
        return shuffleCursor;
    }

    public int indexOf(Song s) {
        return playlist.indexOf(s);
    }

    public synchronized ArrayList<Song> getPlaylist() {
        // Returns the live list, so changes made through it bypass the duplicate set and the
        // locks.
        return playlist;
    }

    public boolean isShuffle() {
        return shuffle;
    }

    public synchronized void removeSong(Song s) {
        // Example: with [A,B,C,D] and C current at 2, removing A leaves C at index 1 and
        // currentIndex becomes 1.
        if (playlistSet.contains(s)) {
            int index = playlist.indexOf(s);
            playlistSet.remove(s);
            playlist.remove(s);
            // The current song keeps playing: an earlier removal moves it down one place, and
            // removing the last song while it is current makes the one before it current.
            if (index < currentIndex || currentIndex > 0 && currentIndex == playlist.size())
                currentIndex--;
        }
        // Runs even when the song was absent, resetting the shuffle cursor to the current song.
        if (isShuffle())
            reshuffle();
    }

    public void setDefaultSong(Song defaultSong) {
        this.defaultSong = defaultSong;
    }

    public void setCurrentIndex(int i) {
        currentIndex = i;
        if (isShuffle()) {
            for (int j = 0; j < shuffleOrder.size(); ++j) {
                // Shuffle entries are boxed Integers compared with an int, so they are unboxed; an
                // index not in the order leaves the cursor where it was.
                if (shuffleOrder.get(j) == i) {
                    shuffleCursor = j;
                    break;
                }
            }
        }
    }

    public synchronized int size() {
        return playlist.size();
    }
}
