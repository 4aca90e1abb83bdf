/*
 * Runs the pro upgrade screen: a list of three benefit rows, a payment button and Google Play
 * billing through IabHelper. onCreateView builds the list, takes the public key from the hosting
 * InAppActivity and starts setup; on success queryInventory delivers the pro SKU's price and any
 * existing purchase to inventoryListener, which updates the button and the premium flag. Tapping
 * the button launches the purchase flow, and onActivityResult must forward results to the helper
 * for purchaseListener to fire. onDestroy disposes and nulls the helper, and the setup and
 * purchase callbacks return early once it is null.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.greenrobot.eventbus.EventBus;

import java.util.ArrayList;
import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.billing.IabHelper;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.billing.IabResult;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.billing.Inventory;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.billing.Purchase;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.billing.SkuDetails;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.IconUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.PremiumChangedEvent;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.StringRes;

public class ProFragment extends Fragment implements View.OnClickListener {

    public InAppActivity activity;
    public Button paymentButton;
    public IabHelper billingHelper;
    /**
     * Passed to launchPurchaseFlow; the helper matches it again when onActivityResult forwards the
     * result.
     */
    private int requestCode = 10001;
    /**
     * Set by the inventory query; stays null when the pro item is not owned.
     */
    private Purchase purchase;
    private IabHelper.OnPurchaseFinishedListener purchaseListener = new IabHelper.OnPurchaseFinishedListener() {
        @Override
        public void onPurchaseFinished(IabResult result, Purchase info) {
            // if we were disposed of in the meantime, quit.

            if (billingHelper == null) {
                return;
            }

            if (activity == null && result == null) return;

            // Response -1005 shows nothing, 7 shows the already-donated text, and any other
            // failure goes to handleError(null), which ends with the feedback dialog if Play
            // Services and network are both available.
            if (result.isFailure()) {
                if (result.getResponse() == -1005) {
                    // no message for this response
                } else if (result.getResponse() == 7) {
                    showDialog(null, getString(R.string.already_donated_text));
                } else {
                    handleError(null);
                }
                return;
            }
            // Success path: confirm, relabel the button, store the flag and reset the cache.
            showDialog(getString(R.string.processed_successfully),getString(R.string.processed_quotes));
            paymentButton.setText(R.string.purchased);
            AppConfig.getInstance().putBoolean("IS_PREMIUM", true);
            MusicUtils.isPremiumCache = null;
            // Sticky, so AppMainActivity, unregistered while this screen is in front, gets it when it starts again.
            EventBus.getDefault().postSticky(new PremiumChangedEvent());
        }
    };

    private void showDialog(String title, String description) {
        // Returns quietly when the fragment is detached, since the builder needs an activity.
        if (getActivity() == null) return;
        AlertDialog.Builder build = new AlertDialog.Builder(getActivity());
        // A null or empty title gives a message-only dialog with no check icon, as showMessage and
        // the failure paths use.
        if (!TextUtils.isEmpty(title)) {
            build.setTitle(title);
            build.setIcon(IconUtils.getIcon(CommunityMaterial.Icon.cmd_check));
        }
        build.setMessage(description);
        build.setPositiveButton(R.string.ok, null);
        AlertDialog dialog = build.create();
        dialog.show();
    }

    private void showMessage(String message) {
        showDialog(null, message);
    }

    private IabHelper.OnInventoryListener inventoryListener = new IabHelper.OnInventoryListener() {
        @Override
        public void onQueryInventoryFinished(IabResult result, Inventory inv) {
            if (activity == null) return;
            if (result == null) return;
            // On failure the button keeps its layout text and no premium state changes.
            if (result.isFailure()) {
                //failed
                showMessage(StringRes.getString2(R.string.failed_connection));
                return;
            }

            // The price is shown first; if the item is already owned the next block replaces it
            // with the purchased label, so this order matters.
            SkuDetails skuDetails = inv.getSkuDetails("mp3.musicplayer.audioplayer.mp3player.mp3songs_pro");
            if (skuDetails != null) {
                paymentButton.setText(skuDetails.getPrice());
            }

            purchase = inv.getPurchase("mp3.musicplayer.audioplayer.mp3player.mp3songs_pro");
            if (purchase != null) {
                paymentButton.setText(R.string.purchased);
                paymentButton.setClickable(true);
                // Like the purchase path, this only ever sets the flag to true and never clears
                // it.
                AppConfig.getInstance().putBoolean("IS_PREMIUM", true);
                MusicUtils.isPremiumCache = null;
            }
        }
    };

    private void queryInventory() {
        List<String> moreSkus = new ArrayList<String>();
        moreSkus.add("mp3.musicplayer.audioplayer.mp3player.mp3songs_pro");
        // Catches every exception, including a busy helper, and only records it, so the button
        // then shows neither price nor purchased state.
        try {
            billingHelper.queryInventoryAsync(true, moreSkus, null, inventoryListener);
        } catch (Exception ex) {
            FirebaseCrashlytics.getInstance().recordException(ex);
        }
    }

    /**
     * Three fixed rows, each icon tinted with its own color and texts taken from string resources.
     */
    public ArrayList<InAppItem> buildItems() {
        ArrayList<InAppItem> items = new ArrayList<>();
        items.add(new InAppItem(
                IconUtils.getColoredIcon(CommunityMaterial.Icon.cmd_block_helper, R.color.red_500),
                StringRes.getString2(R.string.remove_ads), StringRes.getString2(R.string.annoyed_with_ads)));
        items.add(new InAppItem(IconUtils.getColoredIcon(CommunityMaterial.Icon.cmd_crown, R.color.indigo_600),
                StringRes.getString2(R.string.vip_support), StringRes.getString2(R.string.premium_support)));

        items.add(new InAppItem(IconUtils.getColoredIcon(CommunityMaterial.Icon.cmd_console, R.color.green_600),
                StringRes.getString2(R.string.support_developer), StringRes.getString2(R.string.support_developer_sub_title)));
        return items;
    }

    public void handleError(Exception e) {
        if (getActivity() == null) return;

        // Checks run in order: Play Services first, then network, then the exception; only the
        // first matching message is shown.
        if (!MusicUtils.isGooglePlayServicesAvailable(getActivity())) {
            Toast.makeText(getActivity(), StringRes.getString2(R.string.google_play_service_error), Toast.LENGTH_SHORT).show();
        } else if (!MusicUtils.isNetworkConnected()) {
            Toast.makeText(getActivity(), StringRes.getString2(R.string.no_network), Toast.LENGTH_SHORT).show();
        } else if (e != null) {
            FirebaseCrashlytics.getInstance().recordException(e);
            Toast.makeText(getActivity(), StringRes.getString2(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(getActivity(), StringRes.getString2(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
            FeedbackHelper.showErrorDialog(getActivity());
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // With the helper gone the result is dropped, not even passed to the superclass.
        if (billingHelper == null) return;
        // The superclass only sees results the helper does not claim as its own.
        if (!billingHelper.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.payment:
                // The button is disabled during the launch and enabled again 800 ms later whatever
                // the outcome, so rapid repeat taps cannot start a second flow.
                paymentButton.setEnabled(false);
                try {
                    // An empty developer payload is sent with the purchase.
                    billingHelper.launchPurchaseFlow(getActivity(), "mp3.musicplayer.audioplayer.mp3player.mp3songs_pro", requestCode, purchaseListener, "");
                } catch (IabHelper.IabAsyncInProgressException e) {
                    // Raised while setup or the inventory query is still running.
                    Toast.makeText(activity, R.string.async_operation_error, Toast.LENGTH_SHORT).show();
                } catch (Exception ex) {
                    handleError(ex);
                }
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        paymentButton.setEnabled(true);
                    }
                }, 800);
                break;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.pro_fragment, container, false);
        RecyclerView view = v.findViewById(R.id.recycleView);
        view.setLayoutManager(new LinearLayoutManager(getContext()));
        InAppAdapter inAppAdapter = new InAppAdapter(buildItems());
        view.setAdapter(inAppAdapter);

        // The cast requires the host to be an InAppActivity; another host throws
        // ClassCastException.
        activity = (InAppActivity) getActivity();
        paymentButton = v.findViewById(R.id.payment);
        paymentButton.setOnClickListener(this);
        billingHelper = new IabHelper(getActivity(), activity.publicKey);
        billingHelper.enableDebugLogging(false);
        billingHelper.startSetup(new IabHelper.OnSetupFinishedListener() {
            @Override
            public void onSetupFinished(IabResult result) {
                if (result.isSuccess()) {
                    // billingHelper is now set up
                    if (billingHelper == null) return;
                    // Price and ownership are only queried after a successful setup.
                    queryInventory();
                } else {
                    // A failed setup shows the error toast and, when Play Services and network are
                    // fine, the feedback dialog.
                    handleError(null);
                }
            }
        });
        return v;
    }

    @Override
    public void onDestroy() {
        if (billingHelper != null) {
            try {
                billingHelper.dispose();
            } catch (IabHelper.IabAsyncInProgressException e) {
                e.printStackTrace();
            }
        }
        // Nulling the helper makes pending setup and purchase callbacks return without touching
        // the destroyed screen.
        billingHelper = null;
        super.onDestroy();
    }
}
