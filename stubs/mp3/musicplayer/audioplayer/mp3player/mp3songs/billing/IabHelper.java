// Stand-in for the Play in-app billing v3 helper (IabHelper, not served): there is no store on this
// host, so it answers unpaid. Setup succeeds, the inventory holds no purchase and no product details,
// and a purchase flow ends as billing unavailable (as already owned once the store holds the purchase).
// Only a test's call to setTestAnswers changes that.
package mp3.musicplayer.audioplayer.mp3player.mp3songs.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.List;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static boolean testOwned;
    private static int testPurchaseResponse = BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE;
    private static String testPrice;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean debugLog;
    private boolean asyncInProgress;
    private boolean disposed;

    public interface OnSetupFinishedListener {
        void onSetupFinished(IabResult result);
    }

    public interface OnInventoryListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnPurchaseFinishedListener {
        void onPurchaseFinished(IabResult result, Purchase info);
    }

    public static class IabAsyncInProgressException extends Exception {
        public IabAsyncInProgressException(String message) {
            super(message);
        }
    }

    /**
     * Test hook, called by tests only: whether the store holds the purchase, the response the next
     * purchase flows end with (0 = bought) and the price it returns (null = no details).
     */
    public static void setTestAnswers(boolean owned, int purchaseResponse, String price) {
        testOwned = owned;
        testPurchaseResponse = purchaseResponse;
        testPrice = price;
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
        debugLog = enable;
    }

    public void startSetup(final OnSetupFinishedListener listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed) listener.onSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
            }
        });
    }

    public void queryInventoryAsync(boolean querySkuDetails, final List<String> moreItemSkus, List<String> moreSubsSkus,
                                    final OnInventoryListener listener) throws IabAsyncInProgressException {
        startAsync("refresh inventory");
        final Inventory inventory = new Inventory();
        if (moreItemSkus != null) {
            for (String sku : moreItemSkus) {
                if (testOwned) inventory.addPurchase(new Purchase(sku));
                if (querySkuDetails && testPrice != null) inventory.addSkuDetails(new SkuDetails(sku, testPrice));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                if (!disposed) listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inventory);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, final String sku, int requestCode, final OnPurchaseFinishedListener listener,
                                   String extraData) throws IabAsyncInProgressException {
        startAsync("launchPurchaseFlow");
        final int response = testOwned ? BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED : testPurchaseResponse;
        if (response == BILLING_RESPONSE_RESULT_OK) testOwned = true;
        handler.post(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                if (disposed) return;
                listener.onPurchaseFinished(new IabResult(response), response == BILLING_RESPONSE_RESULT_OK ? new Purchase(sku) : null);
            }
        });
    }

    /**
     * The stand-in starts no store screen, so no activity result is ever its own.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() throws IabAsyncInProgressException {
        if (asyncInProgress) throw new IabAsyncInProgressException("Can't dispose because an async operation is in progress.");
        disposed = true;
    }

    private void startAsync(String operation) throws IabAsyncInProgressException {
        if (asyncInProgress) throw new IabAsyncInProgressException("Can't start async operation (" + operation + ") because another async operation is in progress.");
        asyncInProgress = true;
        if (debugLog) Log.d("IabHelper", "Starting async operation: " + operation);
    }
}
