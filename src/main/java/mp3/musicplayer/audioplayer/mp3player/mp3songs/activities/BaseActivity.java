/*
 * Themed activity base that takes its App Theme Engine key from ThemeUtils and makes the hardware
 * volume keys adjust the music stream while it is in front.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.activities;

import android.media.AudioManager;
import android.os.Bundle;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ThemeUtils;
import com.afollestad.appthemeengine.ATEActivity;

public class BaseActivity extends ATEActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
    }

    @Override
    public String getATEKey() {
        return ThemeUtils.getThemeKey(this);
    }
}
