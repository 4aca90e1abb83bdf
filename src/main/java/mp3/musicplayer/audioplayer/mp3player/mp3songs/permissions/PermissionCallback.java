/*
 * PermissionHelper calls exactly one of these, once per request.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.permissions;

/**
 * Answer to a PermissionHelper request.
 */
public interface PermissionCallback {
    void onPermissionGranted();

    void onPermissionDenied();
}
