/*
 * Shows the songs delivered by SongLoader in a RecyclerView and lets the toolbar's select-all
 * action add every listed song to the shared PlayQueue or take them out again. onCreate builds the
 * adapter on an empty list. onStart starts the loader and colours the bars, and onLoadFinished
 * passes the loaded list to the adapter. The select-all toggle is kept in allSelected and survives
 * recreation through the saved state under "isAllSelected". In gradient or image mode the window
 * background is set and both bars are made transparent instead of theme-coloured.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub;

import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.afollestad.appthemeengine.Config;
import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.afollestad.appthemeengine.customizers.ATEStatusBarCustomizer;
import com.afollestad.appthemeengine.customizers.ATEToolbarCustomizer;

import java.util.ArrayList;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.adapter.SongListAdapter;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.PlayQueue;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.loader.SongLoader;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.model.Song;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ThemeUtils;

/**
 * Screen listing songs from SongLoader. The adapter starts on the empty songs list and is filled
 * once the loader delivers results to onLoadFinished().
 */
public class AddSongsActivity extends AppCompatActivity implements
        LoaderManager.LoaderCallbacks<ArrayList<Song>>,
        ATEActivityThemeCustomizer,
        ATEToolbarCustomizer,
        ATEStatusBarCustomizer {
    /**
     * Select-all walks the adapter's own songs list, not this activity's songs field.
     */
    private SongListAdapter songsAdapter;
    /**
     * Flips on each select-all tap; true means the last tap queued every song.
     */
    private boolean allSelected = false;

    public Toolbar toolbar;
    /**
     * Only the adapter's starting list; onLoadFinished hands new data to the adapter through
     * setSongs and leaves this field untouched.
     */
    public ArrayList<Song> songs = new ArrayList<Song>();

    /**
     * id and args are ignored; onStart always asks for loader 0 with null args.
     */
    @Override
    public Loader<ArrayList<Song>> onCreateLoader(int id, Bundle args) {
        return new SongLoader(this);
    }

    @Override
    public int getToolbarColor() {
        // With a gradient or image background this returns 0, so no theme colour applies.
        // Otherwise the value comes from Config.primaryColor for the current theme name.
        if (MusicUtils.isGradientView(this) || MusicUtils.isImageView(this))
            return Color.TRANSPARENT;
        return Config.primaryColor(this, MusicUtils.getThemeName(this));
    }

    @Override
    public int getStatusBarColor() {
        // Same rule as getToolbarColor(), but the value comes from Config.primaryColorDark.
        if (MusicUtils.isGradientView(this) || MusicUtils.isImageView(this))
            return Color.TRANSPARENT;
        return Config.primaryColorDark(this, MusicUtils.getThemeName(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs right after super.onBackPressed() so add_songs_hide replaces the default exit
        // transition; 0 means no enter animation for the screen underneath.
        overridePendingTransition(0, R.anim.add_songs_hide);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_songs);

        this.toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Non-null here only because setSupportActionBar was just called with the toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        // In these modes the window background comes from getGradientViewColor, and onStart makes
        // the bars transparent so it shows through.
        if (MusicUtils.isGradientView(this) || MusicUtils.isImageView(this))
            MusicUtils.setWindowBackground(this, 
				MusicUtils.getGradientViewColor(this));

        RecyclerView recyclerView = findViewById(R.id.all_songs_list);
        songsAdapter = new SongListAdapter(this, songs);
        recyclerView.setLayoutManager(new LinearLayoutManager(getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(songsAdapter);

        // Only the toggle flag is restored, so the next select-all tap flips from the saved state
        // instead of from false.
        if (savedInstanceState != null)
            allSelected = savedInstanceState.getBoolean("isAllSelected");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        overridePendingTransition(0, R.anim.add_songs_hide);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.add_songs, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.select_all:
                // Selecting all queues every song; the second tap takes them out again, except
                // the song playing.
                allSelected = !allSelected;
                for (Song song : songsAdapter.songs) {
                    if (allSelected) {
                        song.setSelected(true);
                        PlayQueue.getInstance().addSong(song);
                    } else if (!song.equals(PlayQueue.getInstance().getCurrentSong())) {
                        song.setSelected(false);
                        PlayQueue.getInstance().removeSong(song);
                    }
                }
                // Every row's selection may have changed, so the whole list is rebound.
                songsAdapter.notifyDataSetChanged();
                return true;
            case android.R.id.home:
            // All three home ids lead to onBackPressed, so the exit animation plays for Up as
            // well.
            case R.id.home:
            case R.id.homeAsUp:
                onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // The key must match the one read back in onCreate.
        outState.putBoolean("isAllSelected", allSelected);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // With the same id, an existing loader is reused rather than recreated, so returning to
        // the screen does not restart the load.
        getSupportLoaderManager().initLoader(0, null, this);

        // The theme here comes from ThemeUtils.getThemeKey, while getToolbarColor and
        // getStatusBarColor use MusicUtils.getThemeName.
        String theme = ThemeUtils.getThemeKey(this);
        if (MusicUtils.isImageView(this) || MusicUtils.isGradientView(this)) {
            // Window.setStatusBarColor exists only from API 21, so older versions keep their
            // default status bar.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                getWindow().setStatusBarColor(Color.TRANSPARENT);
            toolbar.setBackgroundColor(getResources().getColor(android.R.color.transparent));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getWindow().setStatusBarColor(Config.primaryColorDark(this, theme));
            }
            toolbar.setBackgroundColor(Config.primaryColor(this, theme));
        }
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<Song>> loader, ArrayList<Song> data) {
        // A null or empty result leaves the adapter's current list in place, so an empty load
        // never clears songs already shown.
        if (data != null) {
            if (!data.isEmpty()) {
                songsAdapter.setSongs(data);
            }
        }

    }

    /**
     * Nothing is released here; the adapter keeps whatever list it last received.
     */
    @Override
    public void onLoaderReset(Loader<ArrayList<Song>> loader) {

    }

    @Override
    public int getLightToolbarMode() {
        return Config.LIGHT_MODE_AUTO;
    }

    @Override
    public int getLightStatusBarMode() {
        return Config.LIGHT_MODE_OFF;
    }

    @Override
    public int getActivityTheme() {
        // Always the normal light style, whatever the background mode.
        return R.style.AppThemeNormalLight;
    }


}
