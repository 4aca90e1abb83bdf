/*
 * Controls one AdView and the container around it. loadAd hides the container and stops for
 * premium users. Otherwise it installs a listener that shows the container on load and hides it on
 * failure, then requests an ad. pause, resume and destroy pass the host's lifecycle on to the
 * AdView.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp;

import android.app.Activity;
import android.view.View;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

/**
 * The banner at the foot of the main screen. Its space stays hidden until an ad has loaded, and
 * premium users never get one.
 */
public class BannerAdHelper {

    private AdView adView;
    private RelativeLayout bannerContainer;

    public BannerAdHelper(Activity activity, AdView adView, RelativeLayout bannerContainer) {
        this.adView = adView;
        this.bannerContainer = bannerContainer;
    }

    public void loadAd() {
        // The container is hidden first, so the space stays collapsed while loading and for
        // premium users.
        bannerContainer.setVisibility(View.GONE);
        if (MusicUtils.isPremium()) return;
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                bannerContainer.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                bannerContainer.setVisibility(View.GONE);
            }
        });
        adView.loadAd(new AdRequest.Builder().build());
    }

    public void pause() {
        adView.pause();
    }

    public void resume() {
        adView.resume();
    }

    public void destroy() {
        adView.destroy();
    }
}
