/*
 * Static helpers used across screens. Most read the skin flags and colours from the default shared
 * preferences on each call, so a change saved there takes effect on the next read; the premium
 * flag instead comes from AppConfig and is cached. The rest query or change the MediaStore, build
 * the share and delete flows, format durations and check the device and network.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.utils;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.g.GenreSongLoader;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.c.i.SongBaseAdapter;
import com.afollestad.appthemeengine.Config;

/**
 * Shared helpers: the skin choices SkinActivity saves, library queries and device checks.
 */
public class MusicUtils {

    /**
     * Filled on the first isPremium call and kept for the life of the process; setting it back to
     * null makes the next call read AppConfig again.
     */
    public static Boolean isPremiumCache = null;

    public enum GroupType {
        NA, Genre
    }

    private static SharedPreferences prefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * Read from the same preferences as the skin flags.
     */
    private static boolean isDarkTheme(Context context) {
        return prefs(context).getBoolean("dark_theme", false);
    }

    public static boolean isPremium() {
        if (isPremiumCache == null) {
            isPremiumCache = AppConfig.getInstance().getBoolean("IS_PREMIUM", false);
        }
        return isPremiumCache;
    }

    /**
     * The theme engine key; every screen reads its colours under it.
     */
    public static String getThemeName(Context context) {
        // The key that every theme engine colour lookup uses, here the dark or the light name.
        return isDarkTheme(context) ? "dark_theme" : "light_theme";
    }

    public static boolean isGradientView(Context context) {
        return prefs(context).getBoolean("IS_GRADIENT_VIEW", false);
    }

    public static boolean isImageView(Context context) {
        return prefs(context).getBoolean("IS_IMAGE_VIEW", false);
    }

    /**
     * The stored value is a drawable resource id, with background_0 when none was saved.
     */
    public static int getGradientViewColor(Context context) {
        return prefs(context).getInt("GRADIENT_VIEW_COLOR", R.drawable.background_0);
    }

    public static int getGradientTextColor(Context context) {
        return prefs(context).getInt("GRADIENT_TEXT_COLOR", isDarkTheme(context) ? R.color.white : R.color.grey900);
    }

    public static int getGradientSubTextColor(Context context) {
        // Falls back to the theme engine's primary colour under the current theme key, which is a
        // colour value rather than a resource id.
        return prefs(context).getInt("GRADIENT_SUB_TEXT_COLOR", Config.primaryColor(context, getThemeName(context)));
    }

    public static int getGradientPlayerColor(Context context) {
        return prefs(context).getInt("GRADIENT_PLAYER_COLOR", R.color.grey400transparent);
    }

    /**
     * 101 gradient, 102 own picture, 103 solid colour.
     */
    public static int getBackgroundViewType(Context context) {
        // Gradient is checked first, so with both flags set the type is 101.
        if (isGradientView(context)) {
            return 101;
        } else if (isImageView(context)) {
            return 102;
        }
        return 103;
    }

    /**
     * The own picture fills the window when it is chosen; otherwise the gradient resource does.
     */
    public static void setWindowBackground(Activity activity, int background) {
        // In picture mode the background argument is not used.
        if (isImageView(activity)) {
            File file = new File(getCustomImagePath(activity));
            // A missing or undecodable file gives null and falls back to the temp drawable.
            Bitmap bitmap = file.exists() ? BitmapFactory.decodeFile(file.getAbsolutePath()) : null;
            if (bitmap != null) {
                activity.getWindow().setBackgroundDrawable(new BitmapDrawable(activity.getResources(), bitmap));
            } else {
                activity.getWindow().setBackgroundDrawableResource(R.drawable.temp);
            }
        } else {
            activity.getWindow().setBackgroundDrawableResource(background);
        }
    }

    public static String getCustomImagePath(Context context) {
        // One fixed file in app-private storage, so each saved picture replaces the previous one.
        return new File(context.getFilesDir(), "custom_background.png").getAbsolutePath();
    }

    public static void saveDrawableAsTempImage(Drawable drawable, Context context) {
        // Only bitmap-backed drawables can be written; others return with the file unchanged.
        if (!(drawable instanceof BitmapDrawable)) {
            return;
        }
        // PNG is lossless, so the quality 100 has no effect; the stream is closed even when
        // writing fails, and an IOException is only printed.
        try (FileOutputStream out = new FileOutputStream(getCustomImagePath(context))) {
            ((BitmapDrawable) drawable).getBitmap().compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static int getPrimaryTextColorRes(Context context) {
        // In the dark theme this is white, whatever gradient text colour was saved.
        return isDarkTheme(context) ? R.color.white : getGradientTextColor(context);
    }

    public static int getSecondaryTextColorRes(Context context) {
        // Any dark, gradient or picture background takes the translucent light grey.
        if (isDarkTheme(context) || isGradientView(context) || isImageView(context)) {
            return R.color.grey400transparent;
        }
        return R.color.grey900transparent;
    }

    /**
     * Over a gradient or an own picture the popups take the bottom-sheet colour the skin saved.
     */
    public static boolean isCustomPopupColor(Context context) {
        return isGradientView(context) || isImageView(context);
    }

    public static int getPopupBackgroundColor(Context context) {
        if (isCustomPopupColor(context)) {
            // Defaults to the grey600 resource id when the skin saved no colour.
            int color = prefs(context).getInt("BOTTOM_SHEET_THEME", R.color.grey600);
            // Either a colour resource id of this app or a colour from the palette.
            return (color >>> 24) == 0x7f ? context.getResources().getColor(color) : color;
        }
        return isDarkTheme(context) ? R.color.grey900 : R.color.white;
    }

    public static int getPopupTextColor(Context context) {
        if (isCustomPopupColor(context) || isDarkTheme(context)) {
            return context.getResources().getColor(R.color.white);
        }
        return context.getResources().getColor(R.color.grey900);
    }

    public static String formatDuration(Context context, long seconds) {
        // Takes seconds, not milliseconds: 3725 gives 1:02:05 and 125 gives 2:05; the hour part
        // appears only from 3600 on.
        long hours = seconds / 3600;
        long minutes = seconds % 3600 / 60;
        if (hours > 0) {
            return String.format("%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format("%d:%02d", minutes, seconds % 60);
    }

    public static Uri getAlbumArtUri(long albumId) {
        // Appends the album id to the album art content uri.
        return ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId);
    }

    public static int getGenreSongCount(Context context, long genreId) {
        Cursor cursor = GenreSongLoader.queryGenreMembers(context, genreId);
        // A null cursor counts as 0 songs; otherwise the cursor is closed after counting.
        if (cursor == null) {
            return 0;
        }
        int count = cursor.getCount();
        cursor.close();
        return count;
    }

    public static String makeQuantityLabel(Context context, int pluralsRes, int count) {
        // count both picks the plural form and fills its placeholder, so a count of 3 selects the
        // form for 3 and shows 3.
        return context.getResources().getQuantityString(pluralsRes, count, count);
    }

    public static void shareTrack(Context context, long songId) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("audio/*");
        // The song's MediaStore content uri; the read grant lets the chosen app open it.
        intent.putExtra(Intent.EXTRA_STREAM, ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId));
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        context.startActivity(Intent.createChooser(intent, context.getString(R.string.share_track)));
    }

    /**
     * Asks first; then deletes the songs' rows and files and drops the row from the list.
     */
    public static void showDeleteDialog(final Context context, String title, final long[] ids, final SongBaseAdapter adapter, final int position) {
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(R.string.delete_song_message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        deleteTracks(context, ids);
                        // Runs after the delete; position must still point at the song's row in
                        // adapter.
                        adapter.removeSongAt(position);
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }

    private static void deleteTracks(Context context, long[] ids) {
        // One placeholder per id, with the ids bound as arguments: three ids give _id IN (?,?,?).
        StringBuilder where = new StringBuilder(MediaStore.Audio.Media._ID + " IN (");
        String[] args = new String[ids.length];
        for (int i = 0; i < ids.length; i++) {
            where.append(i == 0 ? "?" : ",?");
            args[i] = String.valueOf(ids[i]);
        }
        where.append(")");
        // File paths are read before the rows go, as they cannot be queried afterwards.
        Cursor cursor = context.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Audio.Media.DATA}, where.toString(), args, null);
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The rows below are deleted whether or not each file delete succeeds.
                new File(cursor.getString(0)).delete();
            }
            cursor.close();
        }
        context.getContentResolver().delete(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, where.toString(), args);
    }

    public static boolean isAtLeastMarshmallow() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    public static boolean isLollipopOrLater() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean isGooglePlayServicesAvailable(Context context) {
        try {
            // Installed means the package manager finds it; a missing package throws and gives
            // false.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean isNetworkConnected() {
        ConnectivityManager manager = (ConnectivityManager) AppConfig.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, so the result is false.
        return info != null && info.isConnected();
    }
}
