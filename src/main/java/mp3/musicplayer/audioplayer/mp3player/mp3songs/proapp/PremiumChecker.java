/*
 * Checks in the background whether the pro item has already been bought and, if so, stores the
 * premium flag. startSetup must be called first: it builds the public key, creates an IabHelper
 * and, once setup succeeds, queries inventory for the single pro SKU. The shared listener then
 * sets IS_PREMIUM, resets MusicUtils.isPremiumCache and disposes the helper. A failed setup or
 * failed query leaves the flag as it was.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp;

import android.content.Context;

import com.google.firebase.crashlytics.FirebaseCrashlytics;

import java.util.ArrayList;
import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.billing.IabHelper;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.billing.IabResult;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.billing.Inventory;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.billing.Purchase;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

public class PremiumChecker {

    public Context context;
    private IabHelper billingHelper;

    public PremiumChecker(Context context) {
        this.context = context;
    }

    public void startSetup() {
        // The key is joined from three pieces, the middle one coming from getKeySuffix.
        String base64EncodedPublicKey = "YOUR_BASE64_PUBLIC_KEY_PART_1" + getKeySuffix() + "YOUR_BASE64_PUBLIC_KEY_PART_3";
        billingHelper = new IabHelper(context, base64EncodedPublicKey);
        billingHelper.enableDebugLogging(false);
        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    // billingHelper is now set up
                    if (billingHelper == null) return;
                    List<String> moreSkus = new ArrayList<String>();
                    moreSkus.add("mp3.musicplayer.audioplayer.mp3player.mp3songs_pro");
                    try {
                        // Asks for the one pro SKU with its details; results arrive in the
                        // listener field below.
                        billingHelper.queryInventoryAsync(true, moreSkus, null, listener);
                    } catch (IabHelper.IabAsyncInProgressException e) {
                        // This is thrown if another helper operation is still running; it is
                        // recorded and not retried, so the flag is not checked on this call.
                        FirebaseCrashlytics.getInstance().recordException(e);
                    }
                }
            }
        });

    }

    /**
     * Created with the object, so it already exists when startSetup hands it to the helper.
     */
    private IabHelper.OnInventoryListener listener = new IabHelper.OnInventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (result == null) {
                return;
            }

            if (result.isFailure()) {
                //failed
                return;
            }
            // A missing purchase does not clear the flag; this class only ever sets it to true.
            Purchase premiumPurchase = inv.getPurchase("mp3.musicplayer.audioplayer.mp3player.mp3songs_pro");
            if (premiumPurchase != null) {
                AppConfig.getInstance().putBoolean("IS_PREMIUM", true);
                // Reset after the preference changes so the cached value and the stored flag do
                // not disagree.
                MusicUtils.isPremiumCache = null;
            }
            if (billingHelper != null) {
                try {
                    billingHelper.dispose();
                } catch (IabHelper.IabAsyncInProgressException e) {
                    e.printStackTrace();
                }
            }
            // Cleared after disposal so a later setup callback sees null and returns.
            billingHelper = null;
        }
    };

    private String getKeySuffix() {
        return "YOUR_BASE64_PUBLIC_KEY_PART_2";
    }
}
