// Stand-in for app-theme-engine's ATEStatusBarCustomizer (not served).
package com.afollestad.appthemeengine.customizers;

public interface ATEStatusBarCustomizer {
    int getStatusBarColor();

    int getLightStatusBarMode();
}
