/*
 * Drives the app the way a user would, all on Robolectric's main looper. launch builds an
 * activity, settle lets posted work run, next pops the intent an activity started, and
 * answerPermission and texts act on and read what is shown. Every launched controller goes into a
 * static list that finishAll closes. That list and the EventBus default instance outlive a single
 * test, so tests call finishAll after each case.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioSystem;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * The start runner (README): the Android host's part only. It fills the MediaStore stand-in from the
 * folder named by -Dmusic.dir, starts the app through the manifest's launcher intent, taps "allow" on
 * the storage permission request, and saves and prints each screen. The tests use its helpers.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /**
     * Static, so it outlives one test's Application; finishAll filters by application for that
     * reason.
     */
    private static final List<ActivityController<?>> launched = new ArrayList<>();

    /**
     * Compared after lowercasing, so "Song.MP3" counts as mp3.
     */
    static final List<String> AUDIO = Arrays.asList("mp3", "m4a", "aac", "ogg", "oga", "opus", "wav", "flac", "amr", "3gp", "mid", "wma");

    @Test
    public void start() throws Exception {
        String dir = System.getProperty("music.dir");
        assertNotNull("name the folder: -Dmusic.dir=/path/to/folder", dir);
        TestMedia.install();
        File[] files = new File(dir).listFiles();
        assertNotNull("not a folder: " + dir, files);
        // Sorting keeps the insertion order the same from run to run.
        Arrays.sort(files);
        for (File file : files) {
            String name = file.getName();
            int dot = name.lastIndexOf('.');
            // dot > 0 skips names whose only dot comes first, such as ".mp3". For "Intro.Flac" the
            // title is "Intro", the album is the folder's name and the artist is "<unknown>".
            if (file.isFile() && dot > 0 && AUDIO.contains(name.substring(dot + 1).toLowerCase())) {
                TestMedia.addSong(name.substring(0, dot), "<unknown>", file.getParentFile().getName(), file.getAbsolutePath(), durationOf(file));
                System.out.println("[start] media store: " + file);
            }
        }
        // the system runs the app's services
        System.setProperty("robolectric.bindRealServices", "true");
        Activity activity = launch(launcherIntent()).get();
        int screen = 0;
        for (int step = 0; activity != null && step < 4; step++) {
            // launch has already destroyed an activity that finished in onCreate, so it gets no
            // screenshot, but the intent it started is still followed.
            if (activity.isFinishing()) {
                System.out.println("[start] " + activity.getClass().getSimpleName() + " finished at once");
            } else {
                // Only the latest recorded request is answered, before the screenshot, so the
                // capture shows the screen after the app has reacted.
                if (shadowOf(activity).getLastRequestedPermission() != null) {
                    System.out.println("[start] permission request " + Arrays.toString(shadowOf(activity).getLastRequestedPermission().requestedPermissions) + ": allow");
                    answerPermission(activity, true);
                }
                screen++;
                // Only shown screens are numbered, giving files such as
                // target/start/1-IntroActivity.png under the working directory.
                File png = screenshot(activity, "target/start/" + screen + "-" + activity.getClass().getSimpleName() + ".png");
                System.out.println("[start] screen " + screen + ": " + activity.getClass().getSimpleName() + " -> " + png);
                for (String line : texts(activity.getWindow().getDecorView(), new ArrayList<String>())) {
                    System.out.println("[start]   " + line);
                }
                // Tapping intro_start moves the run past the intro; the view is assumed to be a
                // TextView.
                View button = activity.findViewById(R.id.intro_start);
                if (button != null) {
                    System.out.println("[start] tap " + ((TextView) button).getText());
                    button.performClick();
                }
            }
            Intent next = next(activity);
            activity = next == null ? null : launch(next).get();
        }
    }

    /**
     * Milliseconds are frames × 1000 / frame rate, e.g. 441000 frames at 44100 Hz give 10000. A
     * negative result becomes 0, and any file AudioSystem cannot read throws and also yields 0.
     */
    static long durationOf(File file) {
        try {
            AudioFileFormat format = AudioSystem.getAudioFileFormat(file);
            return Math.max(0, (long) (format.getFrameLength() * 1000L / format.getFormat().getFrameRate()));
        } catch (Exception e) {
            return 0;
        }
    }

    /** MAIN/LAUNCHER resolved by the package manager from the manifest. */
    public static Intent launcherIntent() {
        // The package must declare a MAIN/LAUNCHER activity. The intent is made explicit with the
        // resolved class so launch can load it by name.
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = pm.resolveActivity(intent, 0);
        return intent.setClassName(info.activityInfo.packageName, info.activityInfo.name);
    }

    /** The next activity the app started, past the host's permission screens. */
    public static Intent next(Activity activity) {
        Intent intent;
        do {
            // Each call removes intents from the shadow's queue, so two calls return different
            // starts, and null means nothing more was started. ACTION_REQUEST_PERMISSIONS intents
            // are dropped along the way.
            intent = shadowOf(activity).getNextStartedActivity();
        } while (intent != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction()));
        return intent;
    }

    /** Starts an activity as the host does: one that finishes in onCreate goes no further. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> ActivityController<T> launch(Intent intent) {
        try {
            // The intent needs an explicit component; a class that doesn't load fails the test
            // with AssertionError.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            ActivityController<T> controller = Robolectric.buildActivity(cls, intent).create();
            // An activity that finishes in onCreate is destroyed at once instead of being started
            // and resumed. visible() attaches the window so its views are laid out and can be
            // drawn.
            if (controller.get().isFinishing()) {
                controller.destroy();
            } else {
                controller.start().postCreate(null).resume().visible();
            }
            // Recorded even when already destroyed; settle then runs whatever onCreate or onResume
            // posted.
            launched.add(controller);
            settle();
            return controller;
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** For a test's @After: closes what launch started, so no screen stays subscribed to the app's events. */
    public static void finishAll() {
        for (ActivityController<?> controller : launched) {
            // left out: screens already gone, and those of an earlier test's application
            Activity activity = controller.get();
            if (!activity.isDestroyed() && activity.getApplication() == RuntimeEnvironment.getApplication()) {
                controller.close();
            }
        }
        launched.clear();
        // EventBus's default instance lasts for the whole process, so a sticky event left from one
        // test would reach the next test's subscribers.
        EventBus.getDefault().removeAllStickyEvents();
    }

    /** The user's answer to the last permission request. */
    public static void answerPermission(Activity activity, boolean allow) {
        // Needs a recorded request. The same answer applies to every permission in it, e.g. two
        // permissions with allow give {GRANTED, GRANTED}.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            // Granting in the shadow application keeps later permission checks in line with the
            // answer; a denial leaves the grants untouched.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
        }
        // the permission screen's answer, delivered as the system does
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // The method is not public API, hence reflection; settle afterwards runs whatever the
        // callback posted.
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, answer));
        settle();
    }

    /** Runs the main looper while background tasks finish. */
    public static void settle() {
        // Ten rounds, each advancing the looper clock 50 ms and sleeping 20 ms: about 500 ms of
        // looper time and 200 ms of real time for background threads to post back. An interrupt
        // ends the wait early.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                return;
            }
        }
    }

    /** The text of every shown TextView, one row of a list per line. */
    public static List<String> texts(View view, List<String> out) {
        // A hidden or gone view is skipped along with everything under it.
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            // Only direct children of a RecyclerView count as rows. Their texts, however deeply
            // nested, are gathered apart and joined, e.g. "All songs" and "3" become "All songs |
            // 3". A row with no text adds nothing, and an empty TextView adds nothing either.
            boolean row = group.getParent() instanceof RecyclerView;
            List<String> inner = row ? new ArrayList<String>() : out;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), inner);
            }
            if (row && !inner.isEmpty()) {
                out.add(String.join(" | ", inner));
            }
        }
        return out;
    }

    public static File screenshot(Activity activity, String path) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // The decor must already be laid out, as launch's visible() does, or createBitmap fails on
        // a zero size. At 360×640 dp and xhdpi the display is 720×1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File out = new File(path);
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        return out;
    }
}
