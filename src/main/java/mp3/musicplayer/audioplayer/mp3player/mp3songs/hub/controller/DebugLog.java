/*
 * Writes debug and error output to Android's log under one shared tag that callers may change, and
 * skips every write while the static enabled flag is false.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller;

import android.util.Log;

public class DebugLog {
    private static boolean enabled = true;

    public static String tag = "MUSIC_PLAYER_DEBUG";

    public static void logDebug(final Object value) {
        if (enabled) {
            // Callers must pass a non-null value, because its toString() is what gets logged.
            Log.d(tag, value.toString());
        }
    }

    public static void logException(final Exception ex) {
        if (enabled) {
            // The exception's own string comes first, then one error line per stack frame,
            // starting with the most recent call.
            Log.e(tag, ex.toString());
            for (final StackTraceElement e : ex.getStackTrace()) {
                Log.e(tag, e.toString());
            }
        }
    }

    public static void logError(final String value) {
        if (enabled) {
            Log.e(tag, value);
        }
    }

    public static void logInfo(final String tag, final String value) {
    }

    public static void logWarning(final String tag, final String value) {
    }

    public static void logVerbose(final String tag, final String value) {
    }

    public static void logWtf(final String tag, final String value) {
    }

    public static void logTrace(final String tag, final String value) {
    }

    /**
     * Switches logDebug, logException and logError together; the public tag field is changed
     * separately.
     */
    public static void setEnabled(final boolean enabled) {
        DebugLog.enabled = enabled;
    }
}
