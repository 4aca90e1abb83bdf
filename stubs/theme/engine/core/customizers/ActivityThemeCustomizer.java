// Stand-in for app-theme-engine's ATEActivityThemeCustomizer (not served).
package theme.engine.core.customizers;

public interface ActivityThemeCustomizer {
    int getThemeResource();
}
