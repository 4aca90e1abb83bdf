// Stand-in for app-theme-engine's ATEActivityThemeCustomizer (not served).
package com.afollestad.appthemeengine.customizers;

public interface ATEActivityThemeCustomizer {
    int getActivityTheme();
}
