/*
 * Settings screen that hosts a PreferenceFragment built from R.xml.app_settings, whose preferences
 * store their values in the default shared preferences. The theme engine asks getActivityTheme for
 * the theme, read from the same dark_theme key. A change of that key is flagged through
 * PrefsHelper.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.activities;

import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.PrefsHelper;

/**
 * The app's settings: dark theme and the genre grid, stored in the default preferences.
 */
public class SettingsActivity extends BaseActivity implements ATEActivityThemeCustomizer {

    @Override
    public int getActivityTheme() {
        // Called by the theme engine to pick the base theme; false is the default when the key was
        // never written, so the light theme applies until the user picks dark.
        return PreferenceManager.getDefaultSharedPreferences(this).getBoolean("dark_theme", false) ? R.style.AppThemeNormalDark : R.style.AppThemeNormalLight;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);
        Toolbar toolbar = findViewById(R.id.settings_toolbar);
        toolbar.setTitle(R.string.setting);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // On recreation the fragment manager restores the fragment itself, and adding it again
        // would place a second copy in the container.
        if (savedInstanceState == null) {
            getFragmentManager().beginTransaction().replace(R.id.settings_content, new SettingsFragment()).commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts like the back key.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public static class SettingsFragment extends PreferenceFragment {

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.app_settings);
            findPreference("dark_theme").setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // The open screens pick up the other theme when they come back.
                    PrefsHelper.getInstance(getActivity()).setNeedsRecreate(true);
                    // Returning true lets the preference store the new value.
                    return true;
                }
            });
        }
    }
}
