/*
 * Folds a long into an int hash by XORing its two 32-bit halves.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.helpers;

public class HashHelper {

    public static int hashLong(long value) {
        return (int) (value ^ (value >>> 32));
    }
}
