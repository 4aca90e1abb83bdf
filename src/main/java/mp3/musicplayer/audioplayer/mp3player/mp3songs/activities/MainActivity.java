/*
 * Hosts the app's main screen and relays playback events from the music service to registered
 * listeners. onResume binds to the service when MusicPlayer.mService is null, and
 * onServiceConnected stores the binder proxy in that static field, notifies listeners and rebuilds
 * the audio effects. A receiver registered between onStart and onStop turns service broadcasts
 * into onMetaChanged, onRefresh and onPlaylistChanged calls, each forwarded to every non-null
 * listener. Menu items open other screens, switch fragments through a lazily created
 * FragmentNavigator, or shuffle all tracks. The panel listener fades the quick controls as the
 * now-playing panel opens.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.activities;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.media.AudioManager;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.PresetReverb;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.IMusicService;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.equalizer.EqualizerSettings;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.equalizer.EqualizerState;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.listeners.PlaybackListener;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.playback.NowPlayingFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.slidinguppanel.SlidingUpPanelLayout;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.unfilter.MusicPlayer;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ActivityLauncher;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ThemeUtils;
import com.afollestad.appthemeengine.ATE;
import com.afollestad.appthemeengine.ATEActivity;

public class MainActivity extends ATEActivity
        implements ServiceConnection, PlaybackListener {

    /**
     * Holds listeners in the order added; duplicates are kept, and each copy gets every event
     * again. The list is cleared in onDestroy so that listeners are not held past the activity.
     */
    private final ArrayList<PlaybackListener> listeners = new ArrayList<>();
    /**
     * Set only when this activity bound the service in onResume; onDestroy unbinds with it once
     * and then nulls it.
     */
    private MusicPlayer.ServiceToken serviceToken;
    /**
     * Created in onCreate, so it exists before onStart registers it.
     */
    private PlaybackReceiver receiver;
    /**
     * Static, so the effects outlive this activity instance; initEqualizer releases the previous
     * ones before creating new effects.
     */
    public static Equalizer equalizer;
    public static BassBoost bassBoost;
    public static PresetReverb presetReverb;
    /**
     * FragmentNavigator writes this before each commit and sets it back to null afterwards.
     */
    public FragmentTransaction fragmentTransaction;
    private FragmentNavigator navigator;

    @Override
    public void onPlaylistChanged() {
        // Listeners are notified in insertion order; addListener rejects the activity itself, so
        // forwarding never recurses.
        for (PlaybackListener listener : listeners) {
            if (listener != null) {
                listener.onPlaylistChanged();
            }
        }
    }

    @Override
    public void onMetaChanged() {
        for (PlaybackListener listener : listeners) {
            if (listener != null) {
                listener.onMetaChanged();
            }
        }
    }

    @Override
    public void onRefresh() {
        for (PlaybackListener listener : listeners) {
            if (listener != null) {
                listener.onRefresh();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here rather than in onStart, so the same receiver object is registered and
        // unregistered across every start and stop cycle.
        receiver = new PlaybackReceiver(this);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        navigator = new FragmentNavigator(MainActivity.this);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        this.getMenuInflater().inflate(R.menu.menu_main, menu);
        ATE.applyMenu(this, this.getATEKey(), menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unbinds only when this activity did the binding; a connection made elsewhere is left
        // open.
        if (serviceToken != null) {
            MusicPlayer.unbindFromService(serviceToken);
            serviceToken = null;
        }
        // onStop has normally unregistered the receiver already, and unregisterReceiver throws
        // IllegalArgumentException for a receiver that is not registered. Any throwable here is
        // swallowed so that destruction continues.
        try {
            unregisterReceiver(receiver);
        } catch (Throwable e) {
            // ignore
        }
        listeners.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // The Up arrow behaves like Back, which pops the fragment back stack first when it
                // has entries.
                super.onBackPressed();
                return true;
            case R.id.action_search:
                ActivityLauncher.openSearch(MainActivity.this);
                return true;
            case R.id.action_albums:
                getNavigator().showAlbumsFragment();
                return true;
            case R.id.action_artists:
                getNavigator().showArtistsFragment();
                return true;
            case R.id.action_genres:
                getNavigator().showGenresFragment();
                return true;
            case R.id.action_shuffle:
                // The Handler binds to the current (main) looper, so shuffleAll runs there about
                // 80 ms after the tap instead of inside the menu callback.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        MusicPlayer.shuffleAll(MainActivity.this);
                    }
                }, 80);
                return true;
            case R.id.action_settings:
                ActivityLauncher.openSettings(MainActivity.this);
                return true;
            case R.id.action_equalizer:
                ActivityLauncher.openEqualizer(MainActivity.this);
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {

        try {
            // Binding is skipped when a service proxy already exists, so serviceToken stays null
            // if the connection was made elsewhere. Any exception from binding or from the
            // metadata refresh is dropped, and resume goes on.
            if (MusicPlayer.mService == null) {
                serviceToken = MusicPlayer.bindToService(this, this);
            }
            // Listeners are refreshed on every resume, not only when the service connects.
            onMetaChanged();
        } catch (Exception exception) {
        }
        super.onResume();
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        // Wraps the raw binder as the AIDL interface and publishes it in MusicPlayer's static
        // field, which onResume checks before binding.
        MusicPlayer.mService = IMusicService.Stub.asInterface(service);
        onMetaChanged();
        // Effects are rebuilt on every connection and attach to whatever session id MusicPlayer
        // reports at that moment.
        initEqualizer();
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Clearing the field makes the next onResume bind again.
        MusicPlayer.mService = null;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // These five actions are the only ones PlaybackReceiver.onReceive tells apart; an action
        // left out of the filter never reaches it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("mp3.musicplayer.audioplayer.mp3player.mp3songs.playstatechanged");
        filter.addAction("mp3.musicplayer.audioplayer.mp3player.mp3songs.metachanged");
        filter.addAction("mp3.musicplayer.audioplayer.mp3player.mp3songs.refresh");
        filter.addAction("mp3.musicplayer.audioplayer.mp3player.mp3songs.playlistchanged");
        filter.addAction("mp3.musicplayer.audioplayer.mp3player.mp3songs.trackerror");
        registerReceiver(receiver, filter);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Paired with the registration in onStart.
        unregisterReceiver(receiver);
    }

    @Override
    public String getATEKey() {
        // The theme key is also passed to ATE.applyMenu.
        return ThemeUtils.getThemeKey(this);
    }

    public FragmentNavigator getNavigator() {
        // Returns the instance made in onCreate, or creates one when this is called before that.
        if (navigator != null) {
            return navigator;
        }
        return navigator = new FragmentNavigator(MainActivity.this);
    }

    /**
     * Releases any existing effects and attaches a new equalizer, bass boost and reverb at
     * priority 0 to the current audio session. It then restores the saved settings from AppConfig,
     * and the cv_equalizer flag enables or disables all three together. Any failure, such as an
     * effect the device does not support, is sent to Crashlytics and ends the setup, leaving the
     * effects created so far in place.
     */
    public void initEqualizer() {
        try {
            // Effects from an earlier connection are released before new ones take their place.
            if (equalizer != null) equalizer.release();
            if (bassBoost != null) bassBoost.release();
            if (presetReverb != null) presetReverb.release();
            equalizer = new Equalizer(0, MusicPlayer.getAudioSessionId());
            bassBoost = new BassBoost(0, MusicPlayer.getAudioSessionId());
            presetReverb = new PresetReverb(0, MusicPlayer.getAudioSessionId());
            bassBoost.setEnabled(AppConfig.getInstance().getBoolean("cv_equalizer", false));
            presetReverb.setEnabled(AppConfig.getInstance().getBoolean("cv_equalizer", false));
            equalizer.setEnabled(AppConfig.getInstance().getBoolean("cv_equalizer", false));
            // Round-trips the current properties through their string form to get a separate
            // Settings object. It sets strength 52 on that object and applies it as the default
            // before any saved values are read.
            BassBoost.Settings bassBoostSettingTemp = bassBoost.getProperties();
            BassBoost.Settings bassBoostSetting = new BassBoost.Settings(bassBoostSettingTemp.toString());
            bassBoostSetting.strength = 52;
            bassBoost.setProperties(bassBoostSetting);
            presetReverb.setPreset(PresetReverb.PRESET_NONE);

            // A fresh EqualizerSettings replaces the shared state on every call.
            EqualizerState.settings = new EqualizerSettings();
            //Retrieve the last used Bass and Reverb from the saved settings
            EqualizerState.settings.setBassStrength((short) AppConfig.getInstance().getInt("BassStrength", -1));
            EqualizerState.settings.setReverbPreset((short) AppConfig.getInstance().getInt("ReverbPreset", -1));
            // A stored id of 0 means no preset; otherwise the id is one more than the preset
            // index, so an id of 3 selects preset 2.
            EqualizerState.equalizerId = AppConfig.getInstance().getInt("EqualizerId", 0);
            //Setting Equalizer Last used Preset from the saved settings
            if (EqualizerState.equalizerId != 0)
                equalizer.usePreset((short) (EqualizerState.equalizerId - 1));
            //Setting Up Bass and Reverb from the saved settings

            if (EqualizerState.settings.getBassStrength() > 0) {
                bassBoost.setStrength(EqualizerState.settings.getBassStrength());
            }
            if (EqualizerState.settings.getReverbPreset() > 0) {
                presetReverb.setPreset(EqualizerState.settings.getReverbPreset());
            }
        } catch (Exception e) {
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    public void addListener(PlaybackListener listener) {
        if (listener == this) {
            // Adding the activity would make each forwarding method call itself without end, so it
            // is rejected outright.
            throw new UnsupportedOperationException("Override the method, don't add a listener");
        }
        if (listener != null) {
            listeners.add(listener);
        }
    }

    /**
     * Static and holding only a weak reference, so a registered receiver does not keep a finished
     * activity alive; broadcasts that arrive after the activity is collected are ignored.
     */
    private final static class PlaybackReceiver extends BroadcastReceiver {

        private final WeakReference<MainActivity> activityRef;

        public PlaybackReceiver(final MainActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void onReceive(final Context context, final Intent intent) {
            final String action = intent.getAction();
            MainActivity activity = activityRef.get();
            if (activity != null) {
                if (action.equals("mp3.musicplayer.audioplayer.mp3player.mp3songs.metachanged")) {
                    activity.onMetaChanged();
                } else if (action.equals("mp3.musicplayer.audioplayer.mp3player.mp3songs.playstatechanged")) {
                    // play state changes need no handling here
                } else if (action.equals("mp3.musicplayer.audioplayer.mp3player.mp3songs.refresh")) {
                    activity.onRefresh();
                } else if (action.equals("mp3.musicplayer.audioplayer.mp3player.mp3songs.playlistchanged")) {
                    activity.onPlaylistChanged();
                } else if (action.equals("mp3.musicplayer.audioplayer.mp3player.mp3songs.trackerror")) {
                    // The name from the trackname extra is formatted into the error string and
                    // shown briefly.
                    Toast.makeText(activity,
                            context.getString(R.string.error_playing_track, intent.getStringExtra("trackname")),
                            Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Fades the quick controls as the panel opens: a slide offset of 0.25 gives alpha 0.75.
     * Expanded hides them and collapsed restores full opacity. Panel events that come before
     * NowPlayingFragment.quickControlsView is set are ignored.
     */
    public void attachPanelListener(SlidingUpPanelLayout slidingUpPanelLayout){
        slidingUpPanelLayout.setPanelSlideListener(new SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // The panel can move before the quick controls have a view.
                if (NowPlayingFragment.quickControlsView != null)
                    NowPlayingFragment.quickControlsView.setAlpha(1.0f-slideOffset);
            }

            // Anchoring and hiding leave the alpha wherever the last slide set it.
            @Override
            public void onPanelAnchored(View panel) {

            }

            @Override
            public void onPanelHidden(View panel) {

            }

            @Override
            public void onPanelCollapsed(View panel) {
                if (NowPlayingFragment.quickControlsView != null)
                    NowPlayingFragment.quickControlsView.setAlpha(1.0f);
            }

            @Override
            public void onPanelExpanded(View panel) {
                if (NowPlayingFragment.quickControlsView != null)
                    NowPlayingFragment.quickControlsView.setAlpha(0.0f);
            }
        });
    }

    /**
     * When executed, it replaces the quick-controls container with a new NowPlayingFragment and
     * commits with state loss allowed.
     */
    public class LoadQuickControlsTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {

        }

        @Override
        protected String doInBackground(String... params) {
            NowPlayingFragment nowPlayingFragment = new NowPlayingFragment();
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.replace(R.id.quickcontrols_container, nowPlayingFragment);
            fragmentTransaction.commitAllowingStateLoss();
            return "Executed";
        }

        @Override
        protected void onPostExecute(String result) {
        }

    }
}
