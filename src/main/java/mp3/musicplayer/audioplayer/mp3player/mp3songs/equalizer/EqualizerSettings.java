/*
 * Holds two short values, bass strength and reverb preset, which EqualizerActivity writes whenever
 * the user changes them.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.equalizer;

/**
 * The saved bass strength and reverb preset; -1 means none saved.
 */
public class EqualizerSettings {

    /**
     * The activity writes 0 to 1000 for bass and item positions from 0 for reverb, so -1 never
     * matches a value it has set.
     */
    private short bassStrength = -1;
    private short reverbPreset = -1;

    public short getBassStrength() {
        return bassStrength;
    }

    public void setBassStrength(short bassStrength) {
        this.bassStrength = bassStrength;
    }

    public short getReverbPreset() {
        return reverbPreset;
    }

    public void setReverbPreset(short reverbPreset) {
        this.reverbPreset = reverbPreset;
    }
}
