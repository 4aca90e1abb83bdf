/*
 * Binds a switch, a preset spinner, a bass seek bar and a reverb spinner to values stored in
 * AppConfig and to the effect objects held in MainActivity's static fields. Each control is first
 * set from its stored value and then gets a listener that writes the new value to AppConfig,
 * mirrors it into EqualizerState, and applies it to the live effect when that effect exists. Any
 * effect may be null, so every call on one is guarded, and without an equalizer the preset list
 * holds only the no-preset item.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.equalizer;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Switch;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.MainActivity;

/**
 * Switches the audio effects on and off and picks the equalizer preset, bass strength and reverb.
 * Each change is saved and applied to the live effects of MainActivity.
 */
public class EqualizerActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_equalizer);

        Switch enabled = findViewById(R.id.equalizer_switch);
        // Off unless it was turned on before; the one switch enables or disables all three effects
        // together.
        enabled.setChecked(AppConfig.getInstance().getBoolean("cv_equalizer", false));
        enabled.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                AppConfig.getInstance().putBoolean("cv_equalizer", isChecked);
                if (MainActivity.equalizer != null) {
                    MainActivity.equalizer.setEnabled(isChecked);
                }
                if (MainActivity.bassBoost != null) {
                    MainActivity.bassBoost.setEnabled(isChecked);
                }
                if (MainActivity.presetReverb != null) {
                    MainActivity.presetReverb.setEnabled(isChecked);
                }
            }
        });

        // Item 0 is "no preset", so an item's position is the preset index + 1, as EqualizerId.
        ArrayList<String> presets = new ArrayList<>();
        presets.add(getString(R.string.equalizer_none));
        if (MainActivity.equalizer != null) {
            // Preset names come from the live equalizer, so without one only the no-preset item is
            // offered.
            for (short i = 0; i < MainActivity.equalizer.getNumberOfPresets(); i++) {
                presets.add(MainActivity.equalizer.getPresetName(i));
            }
        }
        Spinner preset = findViewById(R.id.equalizer_preset);
        preset.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, presets));
        // Clamps a stored preset that the current list can't show: with no equalizer the list has
        // one item, so a stored 4 becomes 0.
        preset.setSelection(Math.min(AppConfig.getInstance().getInt("EqualizerId", 0), presets.size() - 1));
        preset.setOnItemSelectedListener(new SelectionListener() {
            @Override
            void onSelected(int position) {
                AppConfig.getInstance().putInt("EqualizerId", position);
                EqualizerState.equalizerId = position;
                if (MainActivity.equalizer != null) {
                    // Example: item 3 applies preset index 2.
                    if (position > 0) {
                        MainActivity.equalizer.usePreset((short) (position - 1));
                    } else {
                        // No preset sets every band to level 0 instead of keeping the last
                        // preset's levels.
                        for (short band = 0; band < MainActivity.equalizer.getNumberOfBands(); band++) {
                            MainActivity.equalizer.setBandLevel(band, (short) 0);
                        }
                    }
                }
            }
        });

        SeekBar bass = findViewById(R.id.bass_strength);
        // 1000 is the top of BassBoost's strength range, so progress maps one to one onto
        // setStrength.
        bass.setMax(1000);
        // A stored -1 or a missing value shows as 0.
        bass.setProgress(Math.max(0, AppConfig.getInstance().getInt("BassStrength", 0)));
        bass.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are saved and applied; progress set from code is ignored.
                if (!fromUser) {
                    return;
                }
                AppConfig.getInstance().putInt("BassStrength", progress);
                // Progress is at most 1000, so it fits in a short unchanged.
                EqualizerState.settings.setBassStrength((short) progress);
                if (MainActivity.bassBoost != null) {
                    MainActivity.bassBoost.setStrength((short) progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });

        // The items follow PresetReverb's preset numbers, PRESET_NONE (0) to PRESET_PLATE (6).
        Spinner reverb = findViewById(R.id.reverb_preset);
        reverb.setAdapter(ArrayAdapter.createFromResource(this, R.array.reverb_presets,
                android.R.layout.simple_spinner_dropdown_item));
        // A stored -1 shows as item 0.
        reverb.setSelection(Math.max(0, AppConfig.getInstance().getInt("ReverbPreset", 0)));
        reverb.setOnItemSelectedListener(new SelectionListener() {
            @Override
            void onSelected(int position) {
                // The position is stored and sent as the reverb preset number itself, which holds
                // only while the array keeps the order noted above.
                AppConfig.getInstance().putInt("ReverbPreset", position);
                EqualizerState.settings.setReverbPreset((short) position);
                if (MainActivity.presetReverb != null) {
                    MainActivity.presetReverb.setPreset((short) position);
                }
            }
        });
    }

    /**
     * Reduces the spinner callback to the selected position; an empty selection is ignored.
     */
    private abstract static class SelectionListener implements AdapterView.OnItemSelectedListener {

        abstract void onSelected(int position);

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            onSelected(position);
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }
}
