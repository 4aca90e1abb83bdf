/*
 * Starts one native ad request on construction for free users and keeps the ad that arrives;
 * callers read getNativeAd and must handle null while the request is pending, has failed or was
 * skipped.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp;

import android.content.Context;

import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

/**
 * Requests the native ad of the exit dialog for free users; getNativeAd is null until it loads.
 */
public class NativeAdLoader {

    private UnifiedNativeAd nativeAd;

    public NativeAdLoader(Context context) {
        // Premium users send no request, so getNativeAd always stays null.
        if (MusicUtils.isPremium()) return;
        AdLoader adLoader = new AdLoader.Builder(context, context.getString(R.string.native_ad_unit_id))
                .forUnifiedNativeAd(new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                    @Override
                    public void onUnifiedNativeAdLoaded(UnifiedNativeAd ad) {
                        // Runs later, on the load callback; the new ad replaces whatever the field
                        // held.
                        nativeAd = ad;
                    }
                })
                .build();
        adLoader.loadAd(new AdRequest.Builder().build());
    }

    public UnifiedNativeAd getNativeAd() {
        return nativeAd;
    }
}
