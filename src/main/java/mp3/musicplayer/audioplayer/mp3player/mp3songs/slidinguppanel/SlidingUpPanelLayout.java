/*
 * Extends the library's sliding panel with one-call state changes and a listener that gets a
 * separate callback per state. setPanelSlideListener wraps the given listener in a library
 * listener that forwards slide offsets and turns each state change into one of its four state
 * callbacks.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.slidinguppanel;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The library's sliding panel with the show/hide/expand calls and per-state callbacks the screens
 * use.
 */
public class SlidingUpPanelLayout extends com.sothree.slidinguppanel.SlidingUpPanelLayout {

    private com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener slideListener;

    public SlidingUpPanelLayout(Context context) {
        super(context);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlidingUpPanelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setPanelSlideListener(final PanelSlideListener listener) {
        // Only one wrapper is registered at a time: the previous one is removed, so setting a new
        // listener replaces the old one instead of adding a second.
        if (slideListener != null) {
            removePanelSlideListener(slideListener);
        }
        slideListener = new com.sothree.slidinguppanel.SlidingUpPanelLayout.PanelSlideListener() {
            @Override
            public void onPanelSlide(View panel, float slideOffset) {
                // listener must not be null, as the wrapper calls it without a check.
                listener.onPanelSlide(panel, slideOffset);
            }

            @Override
            public void onPanelStateChanged(View panel, PanelState previousState, PanelState newState) {
                // Only the four listed states reach the listener; any other new state calls
                // nothing.
                if (newState == PanelState.EXPANDED) {
                    listener.onPanelExpanded(panel);
                } else if (newState == PanelState.COLLAPSED) {
                    listener.onPanelCollapsed(panel);
                } else if (newState == PanelState.ANCHORED) {
                    listener.onPanelAnchored(panel);
                } else if (newState == PanelState.HIDDEN) {
                    listener.onPanelHidden(panel);
                }
            }
        };
        addPanelSlideListener(slideListener);
    }

    public boolean isPanelHidden() {
        return getPanelState() == PanelState.HIDDEN;
    }

    public void showPanel() {
        // Showing a hidden panel brings it to its collapsed height, the same as collapsePanel, not
        // to full size.
        setPanelState(PanelState.COLLAPSED);
    }

    public void hidePanel() {
        setPanelState(PanelState.HIDDEN);
    }

    public boolean isPanelExpanded() {
        return getPanelState() == PanelState.EXPANDED;
    }

    public void expandPanel() {
        setPanelState(PanelState.EXPANDED);
    }

    public void collapsePanel() {
        setPanelState(PanelState.COLLAPSED);
    }

    public interface PanelSlideListener {
        void onPanelSlide(View panel, float slideOffset);

        void onPanelAnchored(View panel);

        void onPanelHidden(View panel);

        void onPanelCollapsed(View panel);

        void onPanelExpanded(View panel);
    }
}
