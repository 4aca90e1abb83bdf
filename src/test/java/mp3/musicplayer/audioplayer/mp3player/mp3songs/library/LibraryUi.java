/*
 * Shared helpers that prepare the host, launch activities through StartApp and work their lists
 * and dialogs. Each launch records its controller in a static list, and tearDown destroys whatever
 * is still alive, so the order is setUpHost, then songs, then startApp or next, then tearDown.
 * Every tap is followed by StartApp.settle, so callers read the screen after the app has reacted.
 * Row helpers need the row already bound by its RecyclerView, and dialog helpers act on whichever
 * dialog Robolectric reports as latest.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.library;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.StartApp;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.TestMedia;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.AppMainActivity;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.unfilter.MusicPlayer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Starting the app to its dashboard and working its lists and menus as a user. */
class LibraryUi {

    /**
     * Static, so it outlives a single test; tearDown must clear it or the next test would meet the
     * previous test's controllers.
     */
    private static final List<ActivityController<?>> LAUNCHED = new ArrayList<>();

    static void setUpHost() {
        // Set before any launch so the app's service is bound for real and MusicPlayer gets a
        // working queue.
        System.setProperty("robolectric.bindRealServices", "true");
        TestMedia.install();
        AppConfig.getPrefs().putBoolean("FIRST_TIME_INTRO", false);
        // Granted on the application itself, before the launch, so the app finds both storage
        // permissions already held.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    static AppMainActivity startApp() {
        // Starts the app with the launcher intent, the way a user opens it.
        return launch(StartApp.launcherIntent());
    }

    /** Starts the activity the given one started last. */
    static <T extends Activity> T next(Activity from) {
        // Each call consumes the oldest intent the activity started and not yet taken. T is not
        // checked, so a wrong target type fails with a ClassCastException at the caller's
        // assignment.
        return launch(shadowOf(from).getNextStartedActivity());
    }

    /**
     * Every activity launched through here is recorded, so tearDown can take it down.
     */
    private static <T extends Activity> T launch(android.content.Intent intent) {
        ActivityController<T> controller = StartApp.launch(intent);
        LAUNCHED.add(controller);
        return controller.get();
    }

    /** Stops the test's activities, so none stays registered on the event bus for later tests. */
    static void tearDown() {
        // Activities already destroyed during the test are skipped, so each is taken down only
        // once.
        for (ActivityController<?> controller : LAUNCHED) {
            if (!controller.get().isDestroyed()) {
                controller.pause().stop().destroy();
            }
        }
        LAUNCHED.clear();
        // Clears the static service reference so the next test binds a service of its own.
        MusicPlayer.mService = null;
    }

    static List<String> rows(Activity activity, int listId) {
        // StartApp.texts collects the row texts of the list's views into the given list, in view
        // order.
        return StartApp.texts(activity.findViewById(listId), new ArrayList<String>());
    }

    /** Clicks a view (the row itself when viewId is 0) in the row at position. */
    static void clickRow(Activity activity, int listId, int position, int viewId) {
        RecyclerView list = activity.findViewById(listId);
        // findViewHolderForAdapterPosition gives null for a row that is not bound, so the position
        // must be one the list has laid out; otherwise this throws a NullPointerException.
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        (viewId == 0 ? row : row.findViewById(viewId)).performClick();
        // Lets pending main-looper work run, so the effects of the click are visible to the
        // caller.
        StartApp.settle();
    }

    static void clickRow(Activity activity, int position) {
        // The short form clicks a whole row of library_list, which is what viewId 0 means.
        clickRow(activity, R.id.library_list, position, 0);
    }

    /** Opens a row's bottom-sheet menu and taps the item with this text. */
    static void menu(Activity activity, int listId, int position, String item) {
        // The currentlyPlayingIndicator view of a row opens its bottom-sheet menu, which then
        // becomes the latest dialog.
        clickRow(activity, listId, position, R.id.currentlyPlayingIndicator);
        click(ShadowDialog.getLatestDialog(), item);
    }

    static void click(Dialog dialog, String text) {
        // find gives null when no view shows exactly this text, and the click then throws a
        // NullPointerException.
        find(dialog.getWindow().getDecorView(), text).performClick();
        StartApp.settle();
    }

    /** The view showing text, or with text null the first EditText. */
    static View find(View view, String text) {
        // With text null, the first EditText wins. Otherwise the whole text must equal the given
        // one, case included; buttons are TextViews, so button labels match too.
        if (text == null ? view instanceof android.widget.EditText
                : view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        // Depth-first, children in index order, so the first match in layout order is returned.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Taps an item of the latest list dialog. */
    static void pick(String text) {
        // The latest dialog must be an androidx AlertDialog with a list, or the cast fails.
        android.widget.ListView list = ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items are matched on their toString(), so labels must be plain text items.
            if (text.equals(list.getAdapter().getItem(i).toString())) {
                // No row view is passed; the position serves as the item id too.
                list.performItemClick(null, i, i);
                StartApp.settle();
                return;
            }
        }
        // Reaching here means no item had this text, so the test fails with the name it looked
        // for.
        throw new AssertionError("no item " + text);
    }
}
