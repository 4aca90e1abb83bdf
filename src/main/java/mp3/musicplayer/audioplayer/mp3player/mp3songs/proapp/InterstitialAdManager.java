/*
 * Holds one interstitial ad for free users: initialize creates it and starts a single load, and
 * maybeShowAd shows it only once that load has finished. The close callback goes to whichever
 * listener was last set, so setListener may come before or after initialize.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

/**
 * Loads one full-screen ad for free users and shows it when asked, if it has loaded by then.
 */
public class InterstitialAdManager {

    private InterstitialAd interstitialAd;
    private AdClosedListener listener;

    public interface AdClosedListener {
        void onAdClosed();
    }

    public void initialize(Context context) {
        // Premium users get no ad object at all, so maybeShowAd then always returns false.
        if (MusicUtils.isPremium()) return;
        interstitialAd = new InterstitialAd(context);
        interstitialAd.setAdUnitId(context.getString(R.string.interstitial_ad_unit_id));
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                // The field is read when the ad closes, not when initialize runs.
                if (listener != null) listener.onAdClosed();
            }
        });
        interstitialAd.loadAd(new AdRequest.Builder().build());
    }

    /**
     * Shows the ad and returns true only when one has loaded.
     */
    public boolean maybeShowAd() {
        if (interstitialAd == null || !interstitialAd.isLoaded()) return false;
        interstitialAd.show();
        return true;
    }

    public void setListener(AdClosedListener listener) {
        this.listener = listener;
    }

    public void showInterstitial() {
        maybeShowAd();
    }
}
