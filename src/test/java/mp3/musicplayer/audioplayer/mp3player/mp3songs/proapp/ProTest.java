/*
 * Robolectric tests of the Pro purchase flow under billing answers faked through
 * IabHelper.setTestAnswers. Each test launches the app through StartApp and reaches InAppActivity
 * from the dashboard's Get Pro shortcut. It drives the payment button, then checks the toast, the
 * dialog text, the stored IS_PREMIUM flag and MusicUtils.isPremium. unpaidStore runs around every
 * test because the faked answers and the premium cache are static and would otherwise carry into
 * the next test. The last test checks that, with no ads filled, the dashboard and player still
 * handle back presses on their own.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.StartApp;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.AppMainActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.PlayerActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.billing.IabHelper;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ProTest {

    /**
     * Running both before and after each test resets the static billing answers to "not owned,
     * billing unavailable, no price". Nulling isPremiumCache makes MusicUtils.isPremium work its
     * answer out again rather than reuse one from an earlier test.
     */
    @Before
    @After
    public void unpaidStore() {
        IabHelper.setTestAnswers(false, IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
        MusicUtils.isPremiumCache = null;
    }

    /**
     * Clears FIRST_TIME_INTRO and grants both storage permissions before launching, so the launch
     * goes straight to the dashboard with its shortcut list filled.
     */
    private ActivityController<AppMainActivity> start() {
        AppConfig.getPrefs().putBoolean("FIRST_TIME_INTRO", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return StartApp.launch(StartApp.launcherIntent());
    }

    private static List<String> shortcuts(Activity app) {
        // Gathers every text shown in the dashboard's shortcut list, so a test can check whether
        // Get Pro is offered.
        return StartApp.texts(app.findViewById(R.id.extra_recycler_view), new ArrayList<String>());
    }

    /** Taps the dashboard's Get Pro shortcut and opens the screen it starts. */
    private static InAppActivity openGetPro(AppMainActivity app) {
        // Clicks every row whose texts include the Get Pro label. If no row carries it, no
        // activity is started, the intent below is null and the test stops with a
        // NullPointerException at getComponent.
        RecyclerView list = app.findViewById(R.id.extra_recycler_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (StartApp.texts(row, new ArrayList<String>()).contains(app.getString(R.string.get_pro))) {
                row.performClick();
            }
        }
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(InAppActivity.class.getName(), intent.getComponent().getClassName());
        return StartApp.<InAppActivity>launch(intent).get();
    }

    private static Button buy(InAppActivity screen) {
        Button button = screen.findViewById(R.id.payment);
        button.performClick();
        // Settling lets the billing callbacks, toasts and dialogs that the click posted run before
        // the caller asserts on them.
        StartApp.settle();
        return button;
    }

    private static String dialogMessage() {
        // The cast assumes the latest dialog is an androidx AlertDialog. A null result means no
        // dialog or a dismissed one, so assertEquals fails with a message instead of throwing.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        if (dialog == null || !dialog.isShowing()) return null;
        TextView message = dialog.findViewById(android.R.id.message);
        return message.getText().toString();
    }

    private static boolean premiumStored() {
        // Reads the flag with a default of false, so a key that was never written counts as a free
        // user.
        return AppConfig.getInstance().getBoolean("IS_PREMIUM", false);
    }

    @Test
    public void getProShowsBenefitsAndPriceAndAFailedPurchaseTellsWhyAndLeavesUserFree() {
        // The first argument says whether the store reports the product as owned, the second is
        // the purchase response, and the third is the price text the button shows.
        IabHelper.setTestAnswers(false, IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "2,49 €");
        InAppActivity screen = openGetPro(start().get());
        List<String> rows = StartApp.texts(screen.findViewById(R.id.recycleView), new ArrayList<String>());
        // Each entry joins a benefit row's title and subtitle with " | "; the screen lists three
        // benefits.
        assertEquals(3, rows.size());
        assertEquals(screen.getString(R.string.remove_ads) + " | " + screen.getString(R.string.annoyed_with_ads), rows.get(0));

        Button button = buy(screen);
        assertEquals("2,49 €", button.getText().toString());
        // Robolectric has no Play services package installed, so the first purchase attempt stops
        // at that check with the Play services error.
        assertEquals(screen.getString(R.string.google_play_service_error), ShadowToast.getTextOfLatestToast());
        assertFalse(premiumStored());
        // one tap at a time: the button comes back 800 ms later
        button.performClick();
        assertFalse(button.isEnabled());
        // idleFor advances the main looper's clock by exactly the 800 ms the button stays
        // disabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertTrue(button.isEnabled());

        // Installing a package named com.google.android.gms gets past the Play services check, so
        // the next failure comes from the network check.
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        shadowOf(screen.getPackageManager()).installPackage(gms);
        ConnectivityManager connectivity = (ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // A null active network reads as offline. The original network info is kept so it can be
        // restored at the next step.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        buy(screen);
        assertEquals(screen.getString(R.string.no_network), ShadowToast.getTextOfLatestToast());

        shadowOf(connectivity).setActiveNetworkInfo(online);
        buy(screen);
        // With Play services and a network present, the unavailable-billing answer now reaches the
        // purchase itself. That yields the toast plus the feedback dialog, and still no premium
        // flag.
        assertEquals(screen.getString(R.string.unable_to_process_request), ShadowToast.getTextOfLatestToast());
        assertEquals(screen.getString(R.string.feedback_error_message), dialogMessage());
        assertFalse(premiumStored());
    }

    @Test
    public void ownedProductReadsPurchasedAndBuyingAgainSaysAlreadyOwned() {
        // An owned product makes the screen mark premium and show "purchased" just from opening,
        // with no tap on the button.
        IabHelper.setTestAnswers(true, IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "2,49 €");
        InAppActivity screen = openGetPro(start().get());
        Button button = screen.findViewById(R.id.payment);
        assertEquals(screen.getString(R.string.purchased), button.getText().toString());
        assertTrue(premiumStored());
        buy(screen);
        assertEquals(screen.getString(R.string.already_donated_text), dialogMessage());
    }

    @Test
    public void purchaseMakesUserPremiumAndMainScreenDropsProShortcut() {
        // An OK response lets the purchase succeed. The price stays null because the test never
        // reads it.
        IabHelper.setTestAnswers(false, IabHelper.BILLING_RESPONSE_RESULT_OK, null);
        ActivityController<AppMainActivity> main = start();
        assertTrue(shortcuts(main.get()).contains(main.get().getString(R.string.get_pro)));
        InAppActivity screen = openGetPro(main.get());
        // The dashboard is paused and stopped, as it would be behind the purchase screen, so its
        // later restart runs the resume-time checks.
        main.pause().stop();

        Button button = buy(screen);
        assertEquals(screen.getString(R.string.purchased), button.getText().toString());
        assertEquals(screen.getString(R.string.processed_quotes), dialogMessage());
        assertTrue(premiumStored());
        assertTrue(MusicUtils.isPremium());

        screen.finish();
        AppMainActivity before = main.get();
        main.restart().resume();
        StartApp.settle();
        AppMainActivity app = main.get();
        // the sticky PremiumChangedEvent reached it after the purchase screen, and it recreated
        assertNotSame(before, app);
        assertFalse(shortcuts(app).contains(app.getString(R.string.get_pro)));
        // For a premium user it takes two back presses to finish the dashboard.
        app.onBackPressed();
        assertFalse(app.isFinishing());
        app.onBackPressed();
        assertTrue(app.isFinishing());
    }

    @Test
    public void startUpCheckMarksPremiumOnlyWhenStoreHoldsThePurchase() {
        // No activity is launched here. Calling onCreate on the existing application again reruns
        // the start-up store check.
        AppConfig app = (AppConfig) RuntimeEnvironment.getApplication();
        // The check that ran when the application was created used the unowned answers, so nothing
        // is marked premium yet.
        StartApp.settle();
        assertFalse(premiumStored());
        assertFalse(MusicUtils.isPremium());

        IabHelper.setTestAnswers(true, IabHelper.BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, null);
        app.onCreate();
        StartApp.settle();
        assertTrue(premiumStored());
        assertTrue(MusicUtils.isPremium());
    }

    @Test
    public void adsNeverFillSoScreensGoOnWithoutThem() {
        ActivityController<AppMainActivity> main = start();
        AppMainActivity app = main.get();
        // The header ad space stays hidden because no ad ever fills.
        assertEquals(View.GONE, app.findViewById(R.id.ad_space_header).getVisibility());
        // free user, no native ad: double back instead of the exit dialog
        app.onBackPressed();
        assertEquals(app.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(app.isFinishing());

        PlayerActivity player = StartApp.<PlayerActivity>launch(new Intent(app, PlayerActivity.class)).get();
        StartApp.settle();
        // No interstitial is ready, so maybeShowAd reports false and the next back press finishes
        // the player directly.
        assertFalse(player.interstitialAdManager.maybeShowAd());
        player.onBackPressed();
        assertTrue(player.isFinishing());
        // Destroys the dashboard to tear down its activity at the end of this test.
        main.destroy();
    }
}
