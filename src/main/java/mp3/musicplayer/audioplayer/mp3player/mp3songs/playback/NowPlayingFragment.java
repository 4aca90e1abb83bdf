/*
 * Builds the sliding panel's content and keeps the quick bar in step with MusicPlayer.
 * onCreateView wires the quick controls and makes a tap on the bar expand the
 * SlidingUpPanelLayout. On first creation it adds FullPlayerFragment as a child, then registers
 * with MainActivity and paints once. FullPlayerFragment shares the static helpers bindTransport
 * and updatePlayPause, so both players act the same.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.playback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.MainActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.listeners.PlaybackListener;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.slidinguppanel.SlidingUpPanelLayout;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.unfilter.MusicPlayer;

/**
 * The sliding panel's content: the quick controls bar on top, which fades as the panel opens, and
 * the full player below it.
 */
public class NowPlayingFragment extends Fragment implements PlaybackListener {

    /**
     * Static, so it holds the bar of the most recently created view and can be reached without a
     * fragment instance.
     */
    public static View quickControlsView;
    private TextView title;
    private TextView artist;
    private ImageView playPause;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_now_playing, container, false);
        quickControlsView = rootView.findViewById(R.id.quick_controls);
        title = rootView.findViewById(R.id.quick_title);
        artist = rootView.findViewById(R.id.quick_artist);
        playPause = rootView.findViewById(R.id.quick_play_pause);
        bindTransport(playPause, rootView.findViewById(R.id.quick_next), this);
        quickControlsView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The panel lives in the activity layout. If that id is missing or is not a
                // SlidingUpPanelLayout, the tap does nothing.
                View panel = getActivity().findViewById(R.id.sliding_layout);
                if (panel instanceof SlidingUpPanelLayout) {
                    ((SlidingUpPanelLayout) panel).expandPanel();
                }
            }
        });
        // On recreation the child fragment manager restores FullPlayerFragment itself, so adding
        // it again would stack a second copy.
        if (savedInstanceState == null) {
            getChildFragmentManager().beginTransaction()
                    .replace(R.id.nowplaying_full_container, new FullPlayerFragment()).commit();
        }
        ((MainActivity) getActivity()).addListener(this);
        // Requires a MainActivity host for the cast. The first paint happens without waiting for a
        // callback.
        onMetaChanged();
        return rootView;
    }

    /**
     * The play/pause and next buttons of both players; the listener shows a play/pause at once.
     */
    static void bindTransport(View playPause, View next, final PlaybackListener listener) {
        playPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MusicPlayer.playOrPause();
                listener.onMetaChanged();
            }
        });
        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike play/pause, no view refresh is triggered here.
                MusicPlayer.next();
            }
        });
    }

    /** The play/pause button of either player shows pause while playing. */
    static void updatePlayPause(ImageView playPause) {
        playPause.setImageResource(MusicPlayer.isPlaying()
                ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void onMetaChanged() {
        // Ignores callbacks before the views are bound or after detach.
        if (title == null || !isAdded()) {
            return;
        }
        title.setText(MusicPlayer.getTrackName());
        artist.setText(MusicPlayer.getArtistName());
        updatePlayPause(playPause);
    }

    @Override
    public void onPlaylistChanged() {
    }

    @Override
    public void onRefresh() {
    }
}
