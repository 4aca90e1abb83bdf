// Stand-in for app-theme-engine's ATE entry point (not served).
package com.afollestad.appthemeengine;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.Menu;
import android.view.MenuItem;

public class ATE {

    public static Config config(Context context, String key) {
        return new Config(context, key);
    }

    /**
     * Tints the menu icons so they read on the toolbar colour of the key.
     */
    public static void applyMenu(Activity activity, String key, Menu menu) {
        int color = Config.isColorLight(Config.primaryColor(activity, key)) ? Color.BLACK : Color.WHITE;
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            Drawable icon = item.getIcon();
            if (icon != null) {
                icon = icon.mutate();
                icon.setColorFilter(color, PorterDuff.Mode.SRC_IN);
                item.setIcon(icon);
            }
        }
    }
}
