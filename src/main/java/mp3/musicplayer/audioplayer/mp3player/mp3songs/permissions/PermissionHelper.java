/*
 * Wraps runtime permission requests so each caller gets its own callback. askForPermission assigns
 * a fresh request code, stores the callback under it and asks the system. The host activity must
 * then forward its onRequestPermissionsResult here, where the code is matched and the callback is
 * removed and called. The map and the counter are static and shared by all activities.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.permissions;

import android.app.Activity;
import android.content.pm.PackageManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.util.HashMap;
import java.util.Map;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;

/**
 * Runtime permission requests: each request gets its own code, and the result goes to the
 * callback given with it.
 */
public class PermissionHelper {

    private static final Map<Integer, PermissionCallback> callbacks = new HashMap<>();
    /**
     * Codes count up from 100, one per request, so each pending request has its own map entry.
     */
    private static int nextRequestCode = 100;

    public static boolean hasPermission(String permission) {
        // Checks against the application context, so no activity is needed.
        return ContextCompat.checkSelfPermission(AppConfig.getContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean shouldShowRationale(Activity activity, String permission) {
        return ActivityCompat.shouldShowRequestPermissionRationale(activity, permission);
    }

    public static void askForPermission(Activity activity, String[] permissions, PermissionCallback callback) {
        int requestCode = nextRequestCode++;
        callbacks.put(requestCode, callback);
        ActivityCompat.requestPermissions(activity, permissions, requestCode);
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Removing the entry means an unknown or repeated code is ignored and each callback runs
        // at most once.
        PermissionCallback callback = callbacks.remove(requestCode);
        if (callback == null) {
            return;
        }
        // An empty result array counts as denied. Otherwise every permission must be granted, so
        // one denial out of two leads to onPermissionDenied.
        boolean granted = grantResults.length > 0;
        for (int result : grantResults) {
            granted &= result == PackageManager.PERMISSION_GRANTED;
        }
        if (granted) {
            callback.onPermissionGranted();
        } else {
            callback.onPermissionDenied();
        }
    }
}
