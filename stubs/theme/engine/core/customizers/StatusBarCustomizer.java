// Stand-in for app-theme-engine's ATEStatusBarCustomizer (not served).
package theme.engine.core.customizers;

public interface StatusBarCustomizer {
    int getStatusBarColor();

    int getLightStatusBarMode();
}
