// Stand-in for app-theme-engine's Config (not served): colours stored per theme key.
package com.afollestad.appthemeengine;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.TypedArray;
import android.graphics.Color;

public class Config {
    public static final int LIGHT_MODE_OFF = 0;
    public static final int LIGHT_MODE_ON = 1;
    public static final int LIGHT_MODE_AUTO = 2;

    private static final String KEY_PRIMARY_COLOR = "primary_color";
    private static final String KEY_PRIMARY_COLOR_DARK = "primary_color_dark";
    private static final String KEY_ACCENT_COLOR = "accent_color";
    private static final String KEY_UPDATED = "values_changed";

    private final SharedPreferences.Editor editor;

    Config(Context context, String key) {
        editor = prefs(context, key).edit();
    }

    static SharedPreferences prefs(Context context, String key) {
        return context.getSharedPreferences("theme_engine_" + (key == null ? "default" : key), Context.MODE_PRIVATE);
    }

    public Config primaryColor(int color) {
        editor.putInt(KEY_PRIMARY_COLOR, color);
        editor.putInt(KEY_PRIMARY_COLOR_DARK, shiftColor(color, 0.9f));
        return this;
    }

    public Config accentColor(int color) {
        editor.putInt(KEY_ACCENT_COLOR, color);
        return this;
    }

    public void commit() {
        editor.putLong(KEY_UPDATED, System.currentTimeMillis());
        editor.commit();
    }

    public static int primaryColor(Context context, String key) {
        return prefs(context, key).getInt(KEY_PRIMARY_COLOR, themeColor(context, androidx.appcompat.R.attr.colorPrimary, Color.parseColor("#3F51B5")));
    }

    public static int primaryColorDark(Context context, String key) {
        return prefs(context, key).getInt(KEY_PRIMARY_COLOR_DARK, shiftColor(primaryColor(context, key), 0.9f));
    }

    public static int accentColor(Context context, String key) {
        return prefs(context, key).getInt(KEY_ACCENT_COLOR, themeColor(context, androidx.appcompat.R.attr.colorAccent, Color.parseColor("#FF4081")));
    }

    static long lastUpdate(Context context, String key) {
        return prefs(context, key).getLong(KEY_UPDATED, -1);
    }

    static boolean isColorLight(int color) {
        double darkness = 1 - (0.299 * Color.red(color) + 0.587 * Color.green(color) + 0.114 * Color.blue(color)) / 255;
        return Color.alpha(color) != 0 && darkness < 0.4;
    }

    static int shiftColor(int color, float by) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= by;
        return (Color.alpha(color) << 24) + (0x00ffffff & Color.HSVToColor(hsv));
    }

    private static int themeColor(Context context, int attr, int fallback) {
        TypedArray a = context.getTheme().obtainStyledAttributes(new int[]{attr});
        try {
            return a.getColor(0, fallback);
        } finally {
            a.recycle();
        }
    }
}
