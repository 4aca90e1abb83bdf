/*
 * Search screen where every change of the text field runs a new media store query and sets a fresh
 * AlbumAdapter with the matching songs on the list. It takes the light or dark theme from the same
 * dark_theme preference as the settings screen and colors its toolbar with the theme engine's
 * primary color.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.activities;

import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.g.AlbumAdapter;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.loaders.SongLoader;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ThemeUtils;
import com.afollestad.appthemeengine.Config;

/**
 * Lists the songs whose title, artist or album holds the typed text; empty text lists nothing.
 */
public class SearchActivity extends AppCompatActivity {

    private RecyclerView resultList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme has to be set before super.onCreate and setContentView so the inflated views
        // use it; false is the default for a preference never written.
        boolean darkTheme = PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false);
        setTheme(darkTheme ? R.style.AppThemeNormalDark : R.style.AppThemeNormalLight);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        Toolbar toolbar = findViewById(R.id.search_toolbar);
        toolbar.setBackgroundColor(Config.primaryColor(this, ThemeUtils.getThemeKey(this)));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(null);
        // The back arrow closes this screen instead of navigating up to a parent activity.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        resultList = findViewById(R.id.search_results);
        resultList.setLayoutManager(new LinearLayoutManager(this));
        EditText searchText = findViewById(R.id.search_text);
        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Searches on every keystroke, and each call replaces the adapter rather than
                // updating the old one.
                search(s.toString());
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Fills the list once at start; empty text gives an empty list, so the screen opens with
        // no results.
        search("");
    }

    private void search(String text) {
        resultList.setAdapter(new AlbumAdapter(this, SongLoader.searchSongs(this, text)));
    }
}
