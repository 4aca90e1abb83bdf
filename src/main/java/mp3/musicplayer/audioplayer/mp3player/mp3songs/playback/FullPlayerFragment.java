/*
 * Drives the full now-playing view from MusicPlayer's static state. onCreateView binds the views
 * and controls, registers with MainActivity as a PlaybackListener and paints once. onMetaChanged
 * then refreshes the track text and the play/pause icon, and reloads the art only when the album
 * changes. While the fragment is resumed, a Handler loop re-reads position and duration every 500
 * ms, and onPause stops it.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.playback;

import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.MainActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.listeners.PlaybackListener;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.unfilter.MusicPlayer;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.GestureTouchListener;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

/**
 * The now playing screen: art, title, artist, position and the transport buttons. Swiping the art
 * skips and a double tap on it plays or pauses.
 */
public class FullPlayerFragment extends Fragment implements PlaybackListener {

    private ImageView albumArt;
    private TextView title;
    private TextView artist;
    private TextView position;
    private SeekBar seekBar;
    private ImageView playPause;
    /**
     * Starts at -2, so the first onMetaChanged loads art unless the current album id is itself -2.
     * After that, repeated updates for the same album leave the image alone.
     */
    private long shownAlbumId = -2;
    private final Handler handler = new Handler();
    /**
     * Reschedules itself, so a single post starts a 500 ms loop that runs until removeCallbacks.
     */
    private final Runnable updatePosition = new Runnable() {
        @Override
        public void run() {
            updateProgress();
            handler.postDelayed(this, 500);
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_full_player, container, false);
        albumArt = rootView.findViewById(R.id.full_album_art);
        title = rootView.findViewById(R.id.full_title);
        artist = rootView.findViewById(R.id.full_artist);
        position = rootView.findViewById(R.id.full_position);
        seekBar = rootView.findViewById(R.id.full_seek);
        playPause = rootView.findViewById(R.id.full_play_pause);
        // Shares the play/pause and next wiring with the quick controls. Passing this makes a
        // play/pause tap refresh this screen's icon at once.
        NowPlayingFragment.bindTransport(playPause, rootView.findViewById(R.id.full_next), this);
        rootView.findViewById(R.id.full_previous).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.previous(v.getContext(), false);
            }
        });
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // Only user drags seek. The setProgress calls in updateProgress also fire this
                // listener, with fromUser false, and must not seek back. Because the bar is scaled
                // in MusicPlayer's own position units, progress goes straight to seek.
                if (fromUser) {
                    MusicPlayer.seek(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
            }
        });
        new GestureTouchListener().attach(albumArt);
        ((MainActivity) getActivity()).addListener(this);
        // Paints the current track at once rather than waiting for the first callback. The host
        // must be a MainActivity, as the cast requires.
        onMetaChanged();
        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Starts the position loop; onPause removes it, so it never runs while the fragment is
        // paused.
        handler.post(updatePosition);
    }

    @Override
    public void onPause() {
        handler.removeCallbacks(updatePosition);
        super.onPause();
    }

    private void updateProgress() {
        long duration = MusicPlayer.duration();
        long current = MusicPlayer.position();
        // Max and progress both come from MusicPlayer in the same units, cast to int. The max is
        // reset on every tick, so a new track's length is picked up.
        seekBar.setMax((int) duration);
        seekBar.setProgress((int) current);
        // formatElapsedTime takes seconds: 65000 and 200000 ms show 01:05 / 03:20. With no
        // duration the text is blank.
        position.setText(duration > 0 ? DateUtils.formatElapsedTime(current / 1000) + " / "
                + DateUtils.formatElapsedTime(duration / 1000) : "");
    }

    @Override
    public void onMetaChanged() {
        // Skips calls that arrive before the views exist or after the fragment is detached.
        if (title == null || !isAdded()) {
            return;
        }
        title.setText(MusicPlayer.getTrackName());
        artist.setText(MusicPlayer.getArtistName());
        NowPlayingFragment.updatePlayPause(playPause);
        long albumId = MusicPlayer.getCurrentAlbumId();
        if (albumId != shownAlbumId) {
            shownAlbumId = albumId;
            // The placeholder shows at once and stays when the id is negative or loading fails.
            albumArt.setImageResource(R.drawable.album_ic);
            if (albumId >= 0) {
                ImageLoader.getInstance().displayImage(MusicUtils.getAlbumArtUri(albumId).toString(), albumArt,
                        new DisplayImageOptions.Builder().showImageOnFail(R.drawable.album_ic)
                                .showImageForEmptyUri(R.drawable.album_ic).build());
            }
        }
        // Also refreshes the bar, so a new track's position and length show without waiting for
        // the next tick.
        updateProgress();
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onRefresh() {
    }
}
