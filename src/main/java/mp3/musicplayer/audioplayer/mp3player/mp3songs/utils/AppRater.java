/*
 * Tracks app launches and the time since a start point in a private preferences file, and decides
 * whether to show a rate-the-app dialog. onAppLaunched bumps a launch counter and records the
 * first-hit time once. showRateDialogIfNeeded then asks either a caller-supplied ShowCondition or
 * the built-in rule, which needs both flags clear and either enough launches or enough days. The
 * dialog's buttons reset the counters, set the never-remind flag, or open the store page and set
 * the rated flag.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.format.DateUtils;

import androidx.appcompat.app.AlertDialog;

import java.util.Date;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.DebugLog;

public class AppRater {

    /**
     * Each key names one value in the preferences file: launch count (int), first-hit time in
     * epoch millis (long), and the never-remind and rated flags (booleans).
     */
    private static final String KEY_LAUNCH_TIMES = "CV_music_KEY_LAUNCH_TIMES";   // số lần bật
    private static final String KEY_FIRST_HIT_DATE = "CV_music_KEY_FIRST_HIT_DATE"; // Lần đầu phát
    private static final String KEY_NEVER_REMINDER = "CV_music_KEY_NEVER_REMINDER"; // chặn nhắc nhở
    private static final String KEY_WAS_RATED = "CV_musicKEY_WAS_RATED"; //  đã được đánh giá
    Context context;
    SharedPreferences prefs;
    Dialog dialog;

    ShowCondition condition;

    public AppRater(Context context) {
        this.context = context;
        // MODE_PRIVATE keeps the file to this app, and the values persist across launches, so
        // counts build up over sessions.
        prefs = context.getSharedPreferences("CV_music_rating", Context.MODE_PRIVATE);
    }

    private Dialog createRateDialog(Context context) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(R.string.rate_title);
        builder.setMessage(R.string.rate_message);

        builder.setNegativeButton(R.string.erd_no_thanks, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                disableReminder();
            }
        });

        builder.setNeutralButton(R.string.erd_remind_me_later, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                remindMeLater();
            }
        });

        builder.setPositiveButton(R.string.erd_rate_now, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                openStoreToRate();
            }
        });

        // Cancelling, for example with back or an outside touch, is treated like "remind me
        // later", so both counters restart.
        builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                remindMeLater();
            }
        });

        return builder.create();
    }

    /**
     * Integer division truncates, so 36 hours gives 1 day and 23 hours gives 0; a start time later
     * than the end time gives a negative value.
     */
    private long daysBetween(long startTime, long endTime) {

        long diff = endTime - startTime;

        return diff / DateUtils.DAY_IN_MILLIS;
    }

    private void saveFirstHitDate() {
        Date now = new Date();
        prefs.edit().putLong(KEY_FIRST_HIT_DATE, now.getTime()).apply();
    }

    private void saveLaunchTimes(int launchTimes) {
        prefs.edit().putInt(KEY_LAUNCH_TIMES, launchTimes).apply();
    }

    private boolean shouldShowReminder() {
        if (prefs.getBoolean(KEY_NEVER_REMINDER, false)) {
            return false;
        }

        if (prefs.getBoolean(KEY_WAS_RATED, false)) {
            return false;
        }

        // The default of now means that when no first-hit time is stored, the elapsed time is 0
        // days and only the launch count can trigger the dialog.
        int launchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0);
        long firstHitTime = prefs.getLong(KEY_FIRST_HIT_DATE, new Date().getTime());

        long nowTime = new Date().getTime();
        long daysAfterHittingPlay = daysBetween(firstHitTime, nowTime);

        int maxLaunchTimes = context.getResources().getInteger(R.integer.erd_launch_times);
        int maxDaysAfterFirstHit = context.getResources().getInteger(R.integer.erd_max_days_after);

        // Both comparisons are strict: if the launch limit resource were 5, the sixth counted
        // launch would be the first to qualify.
        return daysAfterHittingPlay > maxDaysAfterFirstHit || launchTimes > maxLaunchTimes;
    }

    private void showDialog(Context context) {

        if (isDialogShowing()) {
            return;
        }

        try {
            // The old reference is dropped before building a new dialog; any exception from
            // building or showing it is logged as a warning and not rethrown.
            dialog = null;
            dialog = createRateDialog(context);
            dialog.show();
        } catch (Exception e) {
            DebugLog.logWarning(AppRater.class.getSimpleName(), e.getMessage());
        }
    }

    public boolean isNeverRemind() {
        return prefs.getBoolean(KEY_NEVER_REMINDER, false);
    }

    public boolean isRated() {
        return prefs.getBoolean(KEY_WAS_RATED, false);
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    public void disableReminder() {
        // commit writes synchronously, unlike the apply used for the counters, so the flag is on
        // disk before the method returns.
        prefs.edit().putBoolean(KEY_NEVER_REMINDER, true).commit();
    }

    public void onAppLaunched() {

        // Once the app is rated or the user has opted out, launches are no longer counted.
        if (isRated() || isNeverRemind()) {
            return;
        }

        int launchTimes = prefs.getInt(KEY_LAUNCH_TIMES, 0);
        long firstHitDate = prefs.getLong(KEY_FIRST_HIT_DATE, -1);

        // The first-hit time is stored only on the first counted launch, and later launches leave
        // it as it is.
        if (firstHitDate == -1) {
            saveFirstHitDate();
        }

        launchTimes++;
        saveLaunchTimes(launchTimes);
    }

    public void openStoreToRate() {

        String packageName = context.getPackageName();

        Intent intent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=" + packageName));
        // NEW_TASK is needed because the held context may not be an Activity, and starting an
        // activity from a non-activity context requires it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

        context.startActivity(intent);

        // The rated flag is set only after startActivity returns, so if no app can handle the
        // intent and it throws, the flag stays unset.
        prefs.edit().putBoolean(KEY_WAS_RATED, true).commit();
    }

    public void remindMeLater() {

        // Restarts both criteria, setting the count to 0 and the day window to begin now, so the
        // dialog can come back later.
        saveLaunchTimes(0);
        saveFirstHitDate();
    }

    public void showRateDialogIfNeeded() {

        // A non-null condition fully replaces the built-in rule, including its rated and
        // never-remind checks.
        if (condition != null) {
            if (condition.shouldShow()) {
                showDialog(context);
            }
        } else if (shouldShowReminder()) {
            showDialog(context);
        }
    }

    /**
     * Lets a caller supply its own show rule in place of the launch-count and day checks.
     */
    public interface ShowCondition {
        boolean shouldShow();
    }
}
