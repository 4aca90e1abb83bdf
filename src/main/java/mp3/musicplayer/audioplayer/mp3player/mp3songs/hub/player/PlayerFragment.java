/*
 * Drives the hub player: play/pause, next, previous, shuffle, repeat, a seek bar and an album-art
 * pager, all looked up through the host activity in onViewCreated, with actions sent to the
 * MusicServiceClient singleton and PlayQueue. The fragment registers itself as the client's
 * control callback and player listener, so track, play-state, art, error, kick and stop events
 * come back here and refresh the views. refreshPlayer starts a Timer whose ticks post progress
 * updates to the UI thread, and onStopped cancels it. Several actions lock the controls and unlock
 * them 2 s later through a Handler. Most members need onViewCreated to have run first, since the
 * view fields are set there.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.player;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.afollestad.appthemeengine.Config;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import java.util.Timer;
import java.util.TimerTask;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.MainHubActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.adapter.AlbumArtPagerAdapter;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.MusicServiceClient;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.PlayQueue;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.dialogs.ProgressDialogFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.model.Song;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.view.PausableViewPager;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.IconUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.PrefsHelper;

public class PlayerFragment extends Fragment implements View.OnClickListener,
        MusicServiceClient.ControlCallback, MusicServiceClient.PlayerListener, ViewPager.OnPageChangeListener {

    private SeekBar seekBar;
    /**
     * True while the user drags the seek bar, so timer ticks leave the bar and time text alone
     * instead of pulling the thumb back.
     */
    private boolean isSeeking = false;

    private TextView totalTimeText;
    private TextView currentTimeText;

    ImageView playPauseButton;
    ImageView nextButton;
    ImageView previousButton;
    ImageView shuffleButton;
    ImageView repeatButton;

    public LinearLayout playerBottomLayout;

    /**
     * The latest progress dialog from showJoinDialog; it is closed on playback start, error and
     * kick, and also when the view is made again while playing.
     */
    private ProgressDialogFragment joinDialog;

    /**
     * Null means no ticking; refreshPlayer creates a timer only when this is null, and onStopped
     * or a failed tick sets it back to null.
     */
    private Timer progressTimer;

    protected PausableViewPager viewPager;
    protected AlbumArtPagerAdapter albumArtAdapter;


    /* Timer tasks and callbacks */

    private TimerTask createTimerTask() {
        return new TimerTickTask();
    }

    /**
     * Posts to the main looper, so it can be called from any thread. It toggles play/pause, next
     * and previous by id plus pager swiping, and ignores any exception, such as when no activity
     * is attached.
     */
    private void setControlsClickable(final boolean clickable) {
        Handler mainHandler = new Handler(Looper.getMainLooper());
        Runnable myRunnable = new Runnable() {
            @Override
            public void run() {
                try {
                    getActivity().findViewById(R.id.play_pause).setClickable(clickable);
                    getActivity().findViewById(R.id.next_song).setClickable(clickable);
                    getActivity().findViewById(R.id.previous_song).setClickable(clickable);
                    viewPager.setPagingEnabled(clickable);
                } catch (Exception e) {

                }
            }
        };
        mainHandler.post(myRunnable);
    }

    class TimerTickTask extends TimerTask {

        @Override
        public void run() {
            try {
                // Runs on the Timer's own thread and hops to the UI thread. If the fragment has no
                // activity the call throws, and the timer is cancelled and nulled so the next
                // refreshPlayer starts a new one.
                getActivity().runOnUiThread(new ProgressUpdater());
            } catch (Exception e) {
                progressTimer.cancel();
                progressTimer = null;
            }
        }

        class ProgressUpdater implements Runnable {

            @Override
            public void run() {
                try {
                    // Updates only while playing and not seeking; any exception, such as no
                    // current song, skips that tick.
                    if (MusicServiceClient.getInstance().isPlaying()
                            && !isSeeking) {
                        currentTimeText.setText(Song.formatTime(MusicServiceClient
                                .getInstance().getCurrentPositionMillis()));
                        seekBar.setProgress(Song.progressForPosition(
                                MusicServiceClient.getInstance()
                                        .getCurrentPositionMillis(),
                                PlayQueue.getInstance()
                                        .getCurrentSong().getDuration()));
                    }
                } catch (Exception e) {
                }
            }
        }
    }

    @Override
    public void onProgressStart() {
        refreshOnMainThread();
    }

    /**
     * Enables the navigation buttons when isHosting() is true. onSongDetailsUpdated() disables them
     * when it is false.
     */
    class RefreshRunnable implements Runnable {

        @Override
        public void run() {
            refreshPlayer();
            if (MusicServiceClient.getInstance().isHosting()) {
                nextButton.setEnabled(true);
                previousButton.setEnabled(true);
                shuffleButton.setEnabled(true);
                repeatButton.setEnabled(true);
            }
        }
    }

    /**
     * Refreshes the playlist, title, play icon, timer and pager in that order. The whole body is
     * in one try, so an exception, such as a null current song, silently skips every later step.
     */
    public void refreshPlayer() {

        try {
            MainHubActivity mainHubActivity = (MainHubActivity) getActivity();
            // A detached fragment has nothing to refresh.
            if (mainHubActivity == null) return;

            if (mainHubActivity.playlistFragment.adapter != null) {
                mainHubActivity.playlistFragment.adapter.notifyDataSetChanged();
            }

            Song currentSong = PlayQueue.getInstance().getCurrentSong();
            // The song title is written into totalTimeText.
            totalTimeText.setText(currentSong.getTitle());
            ImageView playButton = getActivity().findViewById(R.id.play_pause);
            playButton.setImageDrawable(IconUtils.getIcon(CommunityMaterial.Icon.cmd_pause_circle_outline,
                    32));

            // The first tick comes after 100 ms and then one every 900 ms; the null check keeps it
            // to one timer at a time.
            if (progressTimer == null) {
                progressTimer = new Timer();
                progressTimer.scheduleAtFixedRate(createTimerTask(), 100, 900);
            }

            albumArtAdapter.notifyDataSetChanged();

            if (PlayQueue.getInstance().size() > 0) {
                // When the current index is 0 the pager adapter is reset, auto-play-next is turned
                // on and playNext is called, with the controls locked for 2000 ms.
                if (PlayQueue.getInstance().indexOfCurrent() == 0) {
                    viewPager.setAdapter(albumArtAdapter);
                    MusicServiceClient.getInstance().setAutoPlayNext(
                            true);
                    MusicServiceClient.getInstance().playNext();
                    setControlsClickable(false);
                    Handler handler = new Handler(
                            Looper.getMainLooper());
                    handler.postDelayed(new ReenableControlsLater(),
                            2000);
                }
                albumArtAdapter.showCurrentPage();
                // The pager is then moved to the current song's index.
                viewPager.setCurrentItem(PlayQueue.getInstance()
                        .indexOfCurrent());

            }
        } catch (Exception e) {

        }
    }

    class ReenableControlsLater implements Runnable {

        @Override
        public void run() {
            setControlsClickable(true);
        }
    }

    public void refreshOnMainThread() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new RefreshRunnable());
    }

    @Override
    public void onKicked(){
        // The dialog is dismissed only when it is added. After the toast and the default cover,
        // leaveHub stops playback and resets the views through onStopped.
        if(joinDialog != null && joinDialog.isAdded()){
            joinDialog.dismissAllowingStateLoss();
        }
        Toast.makeText(getActivity(), getString(R.string.kicked), Toast.LENGTH_SHORT).show();
        albumArtAdapter.setCoverArt(BitmapFactory.decodeResource(getResources(), R.drawable.album_ic, null));
        leaveHub();
    }

    /**
     * Stores a colour resource id under "GRADIENT_PLAYER_COLOR" in the default shared preferences;
     * onViewCreated saves its grey fallback here. apply() writes in the background.
     */
    public void saveGradientPlayerColor(int color) {

        PrefsHelper.init(getContext());
        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(getContext());
        SharedPreferences.Editor editor = pref.edit();
        editor.putInt("GRADIENT_PLAYER_COLOR", color);
        editor.apply();

    }

    public void showPleaseWait() {
        showJoinDialog(getString(R.string.please_wait));
    }

    public void showJoinDialog(String status) {
        // An earlier dialog is dismissed before the reference is replaced. The commit is
        // asynchronous, so isAdded() may still be false right after this.
        if (joinDialog != null)
            joinDialog.dismissAllowingStateLoss();
        // The dialog is added under a tag taken from a string resource.
        joinDialog = ProgressDialogFragment.newInstance(status);
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.add(joinDialog, getString(R.string.join_dialog));
        ft.commit();
    }

    class PlaybackResumer implements Runnable {
        @Override
        public void run() {
            // Posted 1000 ms after a track change by onTrackChanged.
            MusicServiceClient.getInstance().requestNextSong();
        }
    }

    /* Button handler methods */

    class ReenableControlsAfterNext implements Runnable {

        @Override
        public void run() {
            setControlsClickable(true);
        }
    }

    class ReenableControlsAfterPlay implements Runnable {

        @Override
        public void run() {
            setControlsClickable(true);
        }
    }

    /**
     * Stops playback in the client, then resets this player's queue and views.
     */
    public void leaveHub() {
        MusicServiceClient.getInstance().stopPlayback();
        onStopped();
    }

    /**
     * Refreshes the views, then disables next, previous, shuffle and repeat for a non-host;
     * RefreshRunnable enables them again for a host.
     */
    @Override
    public void onSongDetailsUpdated() {
        refreshPlayer();
        if (!MusicServiceClient.getInstance().isHosting()) {
            nextButton.setEnabled(false);
            previousButton.setEnabled(false);
            shuffleButton.setEnabled(false);
            repeatButton.setEnabled(false);
        }
    }

    @Override
    public void onPlayStateChanged() {
        // The icon shows pause while playing and play while paused.
        ImageView playButton = getActivity().findViewById(R.id.play_pause);
        playButton.setImageDrawable(IconUtils.getIcon(MusicServiceClient.getInstance().isPlaying() ?
                        CommunityMaterial.Icon.cmd_pause_circle_outline : CommunityMaterial.Icon.cmd_play_circle_outline,
                32));
    }

    @Override
    public void onTrackChanged() {
        // new Handler() binds to the calling thread's Looper, so this callback must arrive on a
        // thread that has one; PlaybackResumer runs 1000 ms later.
        showPleaseWait();
        Handler handler = new Handler();
        handler.postDelayed(new PlaybackResumer(), 1000);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.play_pause:
                // The state is toggled first, so isPlaying() below reads the new state: now
                // playing shows the pause icon.
                MusicServiceClient.getInstance().togglePlayState();
                ImageView playButton = (ImageView) view;
                playButton.setImageDrawable(IconUtils.getIcon(MusicServiceClient.getInstance().isPlaying() ?
                                CommunityMaterial.Icon.cmd_pause_circle_outline : CommunityMaterial.Icon.cmd_play_circle_outline,
                        32));

                // Only a host sends the change on and locks the controls for 2000 ms; otherwise
                // the toggle stays local.
                if (MusicServiceClient.getInstance().isHosting()) {
                    MusicServiceClient.getInstance().sendPlayStateChange();
                    setControlsClickable(false);
                    Handler handler = new Handler();
                    handler.postDelayed(new ReenableControlsAfterPlay(), 2000);
                }
                break;

            case R.id.next_song:
                MusicServiceClient.getInstance().skipToNext();
                if (MusicServiceClient.getInstance().isHosting()) {
                    setControlsClickable(false);
                    Handler handler = new Handler(Looper.getMainLooper());
                    handler.postDelayed(new ReenableControlsAfterNext(), 2000);
                }
                break;

            case R.id.previous_song:
                // Passes the shown position parsed by Song.parseTime, or 0 when the text is
                // exactly "0".
                MusicServiceClient.getInstance().skipToPrevious(currentTimeText.getText().equals("0") ? 0 : Song.parseTime(currentTimeText.getText().toString()));
                break;

            case R.id.shuffle:
                ImageView shuffleButton = (ImageView) view;
                // The icon is picked from the old flag before it flips: shuffle on shows the
                // disabled icon, because shuffle is about to turn off.
                if (PlayQueue.getInstance().isShuffle()) {
                    shuffleButton.setImageDrawable(IconUtils.getIcon(CommunityMaterial.Icon.cmd_shuffle_disabled,
                            24));
                } else {
                    shuffleButton.setImageDrawable(IconUtils.getIcon(CommunityMaterial.Icon.cmd_shuffle,
                            24));
                }
                PlayQueue.getInstance()
                        .setShuffle(!PlayQueue.getInstance().isShuffle());
                break;

            case R.id.repeat:
                ImageView repeatImage = (ImageView) view;
                // Repeat switches between NONE and ALL.
                switch (MusicServiceClient.getInstance().getRepeatMode()) {
                    case NONE:
                        // NONE becomes ALL with the repeat-once icon, and ALL becomes NONE with
                        // the plain repeat icon; any other mode matches neither case and is left
                        // unchanged.
                        repeatImage.setImageDrawable(IconUtils.getIcon(CommunityMaterial.Icon.cmd_repeat_once,
                                24));
                        MusicServiceClient.getInstance().setRepeatMode(MusicServiceClient.RepeatMode.ALL);
                        break;

                    case ALL:
                        repeatImage.setImageDrawable(IconUtils.getIcon(CommunityMaterial.Icon.cmd_repeat,
                                24));
                        MusicServiceClient.getInstance().setRepeatMode(MusicServiceClient.RepeatMode.NONE);
                        break;
                }
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_player, container, false);
    }

    /**
     * While dragging, the time text follows the thumb; on release only a host seeks. For others
     * the next timer tick moves the bar back to the playing position.
     */
    class SeekListener implements SeekBar.OnSeekBarChangeListener {

        /**
         * Holds the last dragged value so onStopTrackingTouch() can seek to it. That seek happens
         * only while isHosting() is true.
         */
        private int lastProgress = 0;

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress,
                                      boolean fromUser) {
            if (fromUser) {
                lastProgress = progress;
                // The size check avoids asking an empty queue for its current song.
                if (PlayQueue.getInstance().size() > 0) {
                    currentTimeText.setText(Song.formatTime(Song
                            .positionForProgress(progress, (int) PlayQueue
                                    .getInstance().getCurrentSong()
                                    .getDuration())));
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            isSeeking = true;
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            try {
                // isSeeking is cleared before the seek, so ticks resume even when the seek throws.
                isSeeking = false;
                if (MusicServiceClient.getInstance().isHosting()) {
                    MusicServiceClient.getInstance().seekTo(
                            Song.positionForProgress(lastProgress,
                                    (int) PlayQueue.getInstance()
                                            .getCurrentSong().getDuration()));
                }
            } catch (Exception e) {

            }
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A view made again while music plays closes any progress dialog left from joining.
        if (joinDialog != null && joinDialog.isAdded() && MusicServiceClient.getInstance().isPlaying())
            joinDialog.dismissAllowingStateLoss();

        playerBottomLayout = getActivity().findViewById(R.id.hub_player);

        // In gradient or image mode the saved colour resource is used; if that fails, the error
        // goes to Crashlytics and grey is shown and saved for later loads.
        if (MusicUtils.isGradientView(getContext()) || MusicUtils.isImageView(getActivity())) {
            try {
                playerBottomLayout.setBackgroundResource(MusicUtils.getGradientPlayerColor(getContext()));
            } catch (Exception e) {
                FirebaseCrashlytics.getInstance().recordException(new Exception("player bottom color"+e.getMessage()));
                playerBottomLayout.setBackgroundResource(R.color.grey400transparent);
                saveGradientPlayerColor(R.color.grey400transparent);
            }
        } else {
            playerBottomLayout.setBackgroundColor(Config.primaryColorDark(getContext(), MusicUtils.getThemeName(getContext())));
        }

        // Each button gets this fragment as its click listener along with its starting icon;
        // onClick tells them apart by id.
        playPauseButton = getActivity().findViewById(R.id.play_pause);
        playPauseButton.setOnClickListener(this);
        playPauseButton.setImageDrawable(IconUtils.getIcon(CommunityMaterial.Icon.cmd_pause_circle_outline,
                32));

        nextButton = getActivity().findViewById(R.id.next_song);
        nextButton.setOnClickListener(this);
        nextButton.setImageDrawable(IconUtils.getIcon(CommunityMaterial.Icon.cmd_skip_next,
                18));

        previousButton = getActivity().findViewById(R.id.previous_song);
        previousButton.setOnClickListener(this);
        previousButton.setImageDrawable(IconUtils.getIcon(CommunityMaterial.Icon.cmd_skip_previous,
                18));

        shuffleButton = getActivity().findViewById(R.id.shuffle);
        shuffleButton.setOnClickListener(this);
        shuffleButton.setImageDrawable(IconUtils.getIcon(CommunityMaterial.Icon.cmd_shuffle,
                24));

        repeatButton = getActivity().findViewById(R.id.repeat);
        repeatButton.setImageDrawable(IconUtils.getIcon(CommunityMaterial.Icon.cmd_repeat,
                24));
        repeatButton.setOnClickListener(this);

        viewPager = (PausableViewPager) getActivity()
                .findViewById(R.id.album_art_pager);
        viewPager.setOnPageChangeListener(this);
        // A new adapter is made each time the view is made, and onResume refreshes it.
        albumArtAdapter = new AlbumArtPagerAdapter(
                (MainHubActivity) getActivity());
        viewPager.setAdapter(albumArtAdapter);
        currentTimeText = getActivity().findViewById(R.id.current_song_time);
        totalTimeText = getActivity().findViewById(R.id.total_song_time);
        seekBar = getActivity().findViewById(R.id.seek_bar);
        seekBar.setOnSeekBarChangeListener(new SeekListener());
        // Registering here makes the client send its events to this fragment.
        MusicServiceClient.getInstance().setControlCallback(this);
        // A recreated player takes over the callbacks from the one it replaces.
        MusicServiceClient.getInstance().setPlayerListener(this);
    }

    @Override
    public void onError() {
        // Shows no-host-found, stops playback, resets the views and closes any progress dialog.
        Toast.makeText(getActivity(), getString(R.string.no_host_found),
                Toast.LENGTH_SHORT).show();
        MusicServiceClient.getInstance().stopPlayback();
        onStopped();
        if (joinDialog != null) {
            joinDialog.dismissAllowingStateLoss();
        }
    }

    @Override
    public void onStopped() {
        // Clears the queue back to index 0 and resets the views. The timer is cancelled and nulled
        // so the next refreshPlayer() starts a fresh one. A player whose view is not made yet, as
        // when the hub screen is created again, has nothing to reset.
        if (getView() == null)
            return;
        // Rebuilds the options menu so it matches the stopped state.
        getActivity().invalidateOptionsMenu();
        PlayQueue.getInstance().clear();
        PlayQueue.getInstance().setCurrentIndex(0);
        totalTimeText.setText(R.string.zero);
        currentTimeText.setText(R.string.zero);
        albumArtAdapter
                .setCoverArt(BitmapFactory.decodeResource(getResources(),
                        R.drawable.album_ic));
        albumArtAdapter.notifyDataSetChanged();
        // Setting the adapter again makes the pager rebuild its pages with the default cover.
        viewPager.setAdapter(albumArtAdapter);
        seekBar.setProgress(0);
        if (progressTimer != null) {
            progressTimer.cancel();
            progressTimer = null;
        }
    }

    /**
     * The palette is made on the calling thread, while the pager updates on the UI thread.
     * Default art leaves the current cover unchanged, and the pager always returns to page 0.
     */
    @Override
    public void onAlbumArt(final Bitmap coverArt, final boolean isDefaultArt) {

        // Palette generation runs on the calling thread and is skipped when the art is null.
        if (coverArt != null) ((MainHubActivity) getActivity()).applyPalette(new androidx.palette.graphics.Palette.Builder(coverArt).generate());

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Failures while setting the cover are ignored and the pager is still refreshed.
                if (!isDefaultArt) {
                    try {
                        albumArtAdapter.setCoverArt(coverArt);
                    } catch (Exception e) {}
                }
                viewPager.setAdapter(albumArtAdapter);
                albumArtAdapter.notifyDataSetChanged();
                viewPager.setCurrentItem(0);
            }
        });
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    /**
     * Swiping to a page plays that queue index, first resuming if paused, then turns on
     * auto-play-next, calls playNext and locks the controls for 2000 ms. setCurrentItem in
     * refreshPlayer and onAlbumArt also reaches here whenever it changes the page.
     */
    @Override
    public void onPageSelected(int position) {
        if (!MusicServiceClient.getInstance().isPlaying()) {
            MusicServiceClient.getInstance().togglePlayState();
        }
        MusicServiceClient.getInstance().playIndex(position);

        MusicServiceClient.getInstance().setAutoPlayNext(true);
        MusicServiceClient.getInstance().playNext();

        setControlsClickable(false);
        Handler handler = new Handler(Looper.getMainLooper());
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                setControlsClickable(true);
            }

        }, 2000);
    }

    @Override
    public void onPlaybackStarted() {
        // Closes the join dialog once playback starts; 3000 ms later the client is asked for a
        // sync, on the calling thread's Looper.
        if(joinDialog != null && joinDialog.isAdded()){
            joinDialog.dismissAllowingStateLoss();
        }
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                MusicServiceClient.getInstance().requestSync();
            }
        }, 3000);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is null until onViewCreated has run.
        if (albumArtAdapter != null) {
            albumArtAdapter.notifyDataSetChanged();
        }
    }
}
