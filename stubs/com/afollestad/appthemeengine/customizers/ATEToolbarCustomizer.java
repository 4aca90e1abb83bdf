// Stand-in for app-theme-engine's ATEToolbarCustomizer (not served).
package com.afollestad.appthemeengine.customizers;

public interface ATEToolbarCustomizer {
    int getLightToolbarMode();

    int getToolbarColor();
}
