/*
 * Hosts a preference screen for the username and hotspot name under a themed toolbar. onCreate
 * applies the dark or black style from PrefsHelper before super.onCreate, then puts
 * SettingsFragment in content_wrapper. The fragment loads R.xml.settings, stores both Preference
 * objects in static fields and attaches the two static listeners. The listeners reject null or
 * empty input and otherwise rewrite those stored preferences' summaries, so
 * SettingsFragment.onCreate must run before either listener.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.afollestad.appthemeengine.Config;
import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.afollestad.appthemeengine.customizers.ATEStatusBarCustomizer;
import com.afollestad.appthemeengine.customizers.ATEToolbarCustomizer;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.BaseActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.AppPreferences;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.PrefsHelper;

public class HubSettingsActivity extends BaseActivity implements
        ATEActivityThemeCustomizer,
        ATEToolbarCustomizer,
        ATEStatusBarCustomizer {
    /**
     * Static so the static listener classes can reach them; they are set in
     * SettingsFragment.onCreate and read directly by both listeners.
     */
    private static Preference hotspotPreference;
    private static Preference usernamePreference;

    /**
     * One shared instance of each listener serves every fragment instance.
     */
    private static Preference.OnPreferenceChangeListener hotspotListener = new HotspotNameListener();
    private static Preference.OnPreferenceChangeListener usernameListener = new UsernameListener();

    @Override
    public int getToolbarColor() {
        // Transparent in gradient or image mode, otherwise the theme's primary colour;
        // getStatusBarColor follows the same rule with primaryColorDark.
        if (MusicUtils.isGradientView(this) || MusicUtils.isImageView(this))
            return Color.TRANSPARENT;
        return Config.primaryColor(this, MusicUtils.getThemeName(this));
    }

    @Override
    public int getStatusBarColor() {
        if (MusicUtils.isGradientView(this) || MusicUtils.isImageView(this))
            return Color.TRANSPARENT;
        return Config.primaryColorDark(this, MusicUtils.getThemeName(this));
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.settings_hide);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // The style must be set before super.onCreate and setContentView so the inflated views
        // pick it up; any value other than "dark" or "black" leaves the theme unchanged here.
        if (PrefsHelper.getInstance(this).getTheme()
                .equals("dark")) {
            this.setTheme(R.style.AppThemeNormalDark);
        } else if (PrefsHelper.getInstance(this).getTheme()
                .equals("black")) {
            this.setTheme(R.style.AppThemeNormalBlack);
        }


        super.onCreate(savedInstanceState);

        setContentView(R.layout.hub_activity_setting);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle(getTitle());
        if (MusicUtils.isGradientView(this) || MusicUtils.isImageView(this))
            MusicUtils.setWindowBackground(this, 
				MusicUtils.getGradientViewColor(this));
        // replace keeps content_wrapper holding one SettingsFragment rather than stacking them.
        getFragmentManager().beginTransaction()
                .replace(R.id.content_wrapper, new SettingsFragment())
                .commit();

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {

            case android.R.id.home:
                // Up calls finish() directly, so unlike onBackPressed no settings_hide transition
                // is applied.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public int getActivityTheme() {
        // Chooses only between dark for gradient or image mode and light otherwise, separately
        // from the setTheme call in onCreate.
        if (MusicUtils.isGradientView(this) || MusicUtils.isImageView(this))
            return R.style.AppThemeDark;
        return R.style.AppThemeLight;
    }

    @SuppressLint("NewApi")
    public static class SettingsFragment extends PreferenceFragment {


        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            // The XML must be loaded first, or findPreference below has nothing to find.
            addPreferencesFromResource(R.xml.settings);
            usernamePreference = getPreferenceManager().findPreference("username");
            usernamePreference.setSummary(AppPreferences.getUsername(getActivity()));

            hotspotPreference = getPreferenceManager().findPreference("hotspot_name");
            // The summary is the current_hotspot_name label, a space, then the stored name; a
            // stored name "Den" shows as that label followed by " Den".
            hotspotPreference.setSummary(getString(R.string.current_hotspot_name) + " "
                    + AppPreferences.getHotspotName(getActivity()));

            // Listeners are attached after the first summaries, so those come from AppPreferences
            // and later ones from each accepted new value.
            getPreferenceManager()
                    .findPreference("username")
                    .setOnPreferenceChangeListener(usernameListener);
            getPreferenceManager()
                    .findPreference("hotspot_name")
                    .setOnPreferenceChangeListener(hotspotListener);
        }
    }

    @Override
    public int getLightToolbarMode() {
        return Config.LIGHT_MODE_AUTO;
    }

    @Override
    public int getLightStatusBarMode() {
        return Config.LIGHT_MODE_OFF;
    }

    static class HotspotNameListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // Returning false rejects the change, so null or "" is never saved and the summary
            // stays as it was.
            if (newValue == null || newValue.toString().equals(""))
                return false;

            hotspotPreference.setSummary(preference.getContext().getString(R.string.current_hotspot_name) + " " + newValue.toString());
            return true;
        }
    }

    static class UsernameListener implements Preference.OnPreferenceChangeListener {

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (newValue == null || newValue.toString().equals(""))
                return false;

            // The summary shows the raw new username with no label, unlike the hotspot summary.
            usernamePreference.setSummary(newValue.toString());

            // A missing hotspot_name key falls back to "", so it counts as having no custom
            // hotspot name.
            String hotspotName = preference.getSharedPreferences().
                    getString("hotspot_name", "");

            // Without a custom hotspot name, the username is used as the hotspot name
            if (hotspotName.equals("")) {
                hotspotPreference.setSummary(preference.getContext().getString(R.string.current_hotspot_name) + " " + newValue.toString());
            }

            // Returning true lets the preference store the new username.
            return true;
        }
    }

}
