// Stand-in for app-theme-engine's ATEActivity (not served): applies the customizers' theme and colours.
package com.afollestad.appthemeengine;

import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.afollestad.appthemeengine.customizers.ATEStatusBarCustomizer;
import com.afollestad.appthemeengine.customizers.ATEToolbarCustomizer;

public class ATEActivity extends AppCompatActivity {

    private String themeKey;
    private long updateTime = -1;

    /**
     * The theme key whose colours this screen shows.
     */
    public String getATEKey() {
        return null;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        if (this instanceof ATEActivityThemeCustomizer) {
            setTheme(((ATEActivityThemeCustomizer) this).getActivityTheme());
        }
        themeKey = getATEKey();
        updateTime = Config.lastUpdate(this, themeKey);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String key = getATEKey();
        if ((key == null ? themeKey != null : !key.equals(themeKey)) || Config.lastUpdate(this, key) != updateTime) {
            recreate();
            return;
        }
        applyColors();
    }

    private void applyColors() {
        String key = getATEKey();
        int statusBarColor = this instanceof ATEStatusBarCustomizer
                ? ((ATEStatusBarCustomizer) this).getStatusBarColor() : Config.primaryColorDark(this, key);
        int lightStatusMode = this instanceof ATEStatusBarCustomizer
                ? ((ATEStatusBarCustomizer) this).getLightStatusBarMode() : Config.LIGHT_MODE_AUTO;
        int toolbarColor = this instanceof ATEToolbarCustomizer
                ? ((ATEToolbarCustomizer) this).getToolbarColor() : Config.primaryColor(this, key);
        int lightToolbarMode = this instanceof ATEToolbarCustomizer
                ? ((ATEToolbarCustomizer) this).getLightToolbarMode() : Config.LIGHT_MODE_AUTO;

        getWindow().setStatusBarColor(statusBarColor);
        if (Build.VERSION.SDK_INT >= 23) {
            View decor = getWindow().getDecorView();
            int flags = decor.getSystemUiVisibility();
            if (isLight(lightStatusMode, statusBarColor)) {
                flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            } else {
                flags &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            }
            decor.setSystemUiVisibility(flags);
        }
        if (getSupportActionBar() != null) {
            getSupportActionBar().setBackgroundDrawable(new ColorDrawable(toolbarColor));
        }
        int titleColor = isLight(lightToolbarMode, toolbarColor) ? 0xDE000000 : 0xFFFFFFFF;
        paintToolbars(getWindow().getDecorView(), toolbarColor, titleColor);
    }

    private static boolean isLight(int mode, int color) {
        return mode == Config.LIGHT_MODE_ON || (mode == Config.LIGHT_MODE_AUTO && Config.isColorLight(color));
    }

    private static void paintToolbars(View view, int color, int titleColor) {
        if (view instanceof Toolbar) {
            view.setBackgroundColor(color);
            ((Toolbar) view).setTitleTextColor(titleColor);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                paintToolbars(group.getChildAt(i), color, titleColor);
            }
        }
    }
}
