/*
 * Carries the manager whose ad should be shown, so the receiver can call it without holding its
 * own reference.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.utils;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp.InterstitialAdManager;

/**
 * Sticky EventBus event: the main screen shows the interstitial of this manager.
 */
public class InterstitialAdEvent {
    public InterstitialAdManager adManager;

    public InterstitialAdEvent(InterstitialAdManager adManager) {
        this.adManager = adManager;
    }
}
