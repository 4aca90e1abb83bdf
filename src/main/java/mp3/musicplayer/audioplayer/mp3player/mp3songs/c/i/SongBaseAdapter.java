/*
 * Abstract base for song list adapters: subclasses bind rows and implement removeSongAt, while
 * playSongs hands a list of ids to MusicPlayer and can open PlayerActivity.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.c.i;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.PlayerActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.unfilter.MusicPlayer;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

/**
 * Base of the song list adapters: plays the list from a row and removes a row after a delete.
 */
public abstract class SongBaseAdapter<V extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<V> {

    /**
     * Binds nothing, so a subclass that does not override it shows rows as inflated.
     */
    @Override
    public void onBindViewHolder(V holder, int position) {
    }

    /**
     * Plays ids from position; opens the player screen when openPlayer is set.
     */
    public void playSongs(Activity activity, long[] ids, int position, long sourceId, MusicUtils.GroupType type,
                          boolean shuffle, Song song, boolean openPlayer) {
        // sourceId and type describe where the list came from and go to MusicPlayer together with
        // the shuffle flag.
        MusicPlayer.playAll(activity, ids, position, sourceId, type, shuffle);
        if (openPlayer) {
            activity.startActivity(new Intent(activity, PlayerActivity.class));
        }
    }

    public abstract void removeSongAt(int position);
}
