// Stand-in for app-theme-engine's ATEToolbarCustomizer (not served).
package theme.engine.core.customizers;

public interface ToolbarCustomizer {
    int getLightToolbarMode();

    int getToolbarColor();
}
