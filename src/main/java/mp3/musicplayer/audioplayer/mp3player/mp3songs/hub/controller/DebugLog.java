package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller;

import android.util.Log;

/**
 * Wraps android.util.Log under one tag. Only logDebug and logException write anything, and only
 * while enabled is true. The other log methods discard their input.
 */
public class DebugLog {
    private static boolean enabled;

    public static String tag = "MUSIC_PLAYER_DEBUG";

    static {
        DebugLog.enabled = true;
    }

    public static void logDebug(final Object value) {
        if (DebugLog.enabled) {
            Log.d(DebugLog.tag, value.toString());
        }
    }

    public static void logException(final Exception ex) {
        if (DebugLog.enabled) {
            Log.e(DebugLog.tag, ex.toString());
            // Each stack frame goes out as its own error line under the same tag.
            for (final StackTraceElement e : ex.getStackTrace()) {
                Log.e(DebugLog.tag, e.toString());
            }
        }
    }

    public static void logError(final String value) {
        if (DebugLog.enabled) {
            Log.e(DebugLog.tag, value);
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

    public static void setEnabled(final boolean enabled) {
        DebugLog.enabled = enabled;
    }
}
