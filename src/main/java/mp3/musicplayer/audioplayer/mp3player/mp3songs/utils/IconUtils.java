/*
 * Creates fixed-size font icons through the Iconics library, coloured by a colour value, by a
 * resource id, in plain white, or in a default that depends on the theme.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.utils;

import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.mikepenz.iconics.IconicsDrawable;
import com.mikepenz.iconics.typeface.IIcon;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;

/**
 * Builds font icons. Without a colour argument the icon reads on the current light or dark theme.
 */
public class IconUtils {

    private static int defaultColor() {
        // Read on each call, so icons built after a theme switch follow it, while earlier ones
        // keep their colour.
        return AppConfig.getInstance().getBoolean("dark_theme", false) ? Color.WHITE : Color.parseColor("#757575");
    }

    public static Drawable getIcon(IIcon icon) {
        // 24 dp, the size the other builders also use when no size is given.
        return getIcon(icon, 24);
    }

    public static Drawable getIcon(IIcon icon, int sizeDp) {
        return new IconicsDrawable(AppConfig.getContext(), icon).color(defaultColor()).sizeDp(sizeDp);
    }

    public static Drawable createIcon(IIcon icon, int sizeDp) {
        return new IconicsDrawable(AppConfig.getContext(), icon).color(Color.WHITE).sizeDp(sizeDp);
    }

    public static IconicsDrawable createIconDrawable(IIcon icon, int color) {
        return new IconicsDrawable(AppConfig.getContext(), icon).color(color).sizeDp(24);
    }

    public static Drawable getColoredIcon(IIcon icon, int colorRes) {
        // colorRes is a resource id, unlike createIconDrawable, which takes a colour value.
        return new IconicsDrawable(AppConfig.getContext(), icon).colorRes(colorRes).sizeDp(24);
    }

    public static Drawable coloredIcon(IIcon icon, int colorRes) {
        return getColoredIcon(icon, colorRes);
    }
}
