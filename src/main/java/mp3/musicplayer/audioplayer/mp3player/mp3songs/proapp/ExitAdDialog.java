/*
 * Builds a minimal native ad view that holds only a headline TextView. It shows that view inside
 * an exit confirmation dialog whose positive button finishes the activity. adLoader must already
 * hold a loaded ad before show is called, since the headline is read at once.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp;

import android.app.Activity;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;

/**
 * Asks before leaving the app, with the loaded native ad shown in the dialog.
 */
public class ExitAdDialog {

    public static void show(final Activity activity, NativeAdLoader adLoader) {
        UnifiedNativeAd nativeAd = adLoader.getNativeAd();
        UnifiedNativeAdView adView = new UnifiedNativeAdView(activity);
        TextView headline = new TextView(activity);
        headline.setText(nativeAd.getHeadline());
        adView.addView(headline);
        // The headline view is registered before setNativeAd, so the ad view binds it as the
        // headline asset.
        adView.setHeadlineView(headline);
        adView.setNativeAd(nativeAd);

        new AlertDialog.Builder(activity)
                .setTitle(R.string.exit_app_question)
                .setView(adView)
                .setPositiveButton(R.string.exit, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.finish();
                    }
                })
                .setNegativeButton(android.R.string.cancel, null)
                .show();
    }
}
