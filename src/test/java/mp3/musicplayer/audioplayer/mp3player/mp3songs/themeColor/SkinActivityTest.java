/*
 * Robolectric tests, with native graphics, of the skin screen reached from the dashboard's skin
 * shortcut. They pick a solid colour, a gradient, an accent over the image background, and an own
 * picture fetched through a gallery pick and a uCrop crop. Each choice is checked in the stored
 * theme values read through app-theme-engine's Config and MusicUtils, and in how the dashboard
 * redraws on return. The field app holds the dashboard controller from openSkinFromDashboard until
 * backToApp, so backToApp only works after that helper. HostImages replaces the gallery decoder so
 * picked files yield their real pixels.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.themeColor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.StartApp;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.TestMedia;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.AppMainActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;


/**
 * Native graphics mode gives bitmaps real pixel data, which the blur and seam checks below depend
 * on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = SkinActivityTest.HostImages.class)
public class SkinActivityTest {
    /** The host's gallery decoder: Robolectric's own hands back a blank 100x100 bitmap. */
    @Implements(MediaStore.Images.Media.class)
    public static class HostImages {
        /**
         * Opens the Uri through the resolver and decodes the stream, closing it either way. A
         * stream that is not an image decodes to null, and a Uri that cannot be opened throws its
         * IOException to the caller.
         */
        @Implementation
        protected static Bitmap getBitmap(ContentResolver resolver, Uri uri) throws IOException {
            try (InputStream in = resolver.openInputStream(uri)) {
                return BitmapFactory.decodeStream(in);
            }
        }
    }

    // colour list without a saved picture: 0 gallery, 1..7 gradients, 8.. solid colours
    private static final int FIRST_SOLID = 8;

    /**
     * Application context, so the stored skin values can be read after the skin screen finishes.
     */
    private final Context context = AppConfig.getContext();

    /** The app on its dashboard, and the skin screen opened from its shortcut. */
    private ActivityController<AppMainActivity> app;

    /**
     * Turns the intro off, installs test media, grants the permission prompt, then clicks the
     * default_id view in the row labelled with the skin setting. The dashboard is paused and
     * stopped before the skin screen launches, so returning restarts it and lets it pick up the
     * new colours.
     */
    private SkinActivity openSkinFromDashboard() {
        AppConfig.getPrefs().putBoolean("FIRST_TIME_INTRO", false);
        TestMedia.install();
        app = StartApp.launch(StartApp.launcherIntent());
        StartApp.answerPermission(app.get(), true);
        RecyclerView shortcuts = app.get().findViewById(R.id.extra_recycler_view);
        for (int i = 0; i < shortcuts.getChildCount(); i++) {
            View row = shortcuts.getChildAt(i);
            if (context.getString(R.string.skin_setting).equals(((TextView) row.findViewById(R.id.item_name)).getText().toString())) {
                row.findViewById(R.id.default_id).performClick();
            }
        }
        Intent intent = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(SkinActivity.class.getName(), intent.getComponent().getClassName());
        app.pause().stop();
        return (SkinActivity) StartApp.launch(intent).get();
    }

    private void backToApp(SkinActivity skin) {
        // The caller must already have left the skin screen through back or ok. Restarting and
        // resuming the dashboard lets it recreate itself when the theme's last-update time
        // changed; settling runs the posted work.
        assertTrue(skin.isFinishing());
        app.restart().resume();
        StartApp.settle();
    }

    private static View item(RecyclerView list, int position, int id) {
        // The large exact size lays out enough items that positions up to FIRST_SOLID + 7 get
        // bound holders. A position still unbound gives a null holder and a NullPointerException
        // here.
        list.measure(View.MeasureSpec.makeMeasureSpec(3000, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 3000, 100);
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    private static boolean marked(RecyclerView list, int position) {
        // An item counts as chosen only while its selection view is visible.
        return item(list, position, R.id.selection_id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void solidColourBecomesPrimaryColourOfDashboardAndIsMarked() {
        SkinActivity skin = openSkinFromDashboard();
        // Solid colours start at FIRST_SOLID, so PRIMARY_COLORS[7] sits at list position 8 + 7 =
        // 15.
        int teal = SkinActivity.PRIMARY_COLORS[7];
        item(skin.primaryColorList, FIRST_SOLID + 7, R.id.color_item_id).performClick();

        // The choice is stored under the light_theme key only, as the dark_theme check below
        // confirms.
        assertEquals(teal, com.afollestad.appthemeengine.Config.primaryColor(context, "light_theme"));
        assertFalse(MusicUtils.isGradientView(context));
        assertFalse(MusicUtils.isImageView(context));
        assertTrue(marked(skin.primaryColorList, FIRST_SOLID + 7));
        assertFalse(marked(skin.primaryColorList, FIRST_SOLID));
        // the dark theme keeps its own colours
        assertNotEquals(teal, com.afollestad.appthemeengine.Config.primaryColor(context, "dark_theme"));

        skin.findViewById(R.id.back).performClick();
        backToApp(skin);
        Activity shown = app.get();
        // The dashboard's toolbar background holds the chosen colour, and its status bar takes the
        // stored dark variant.
        assertEquals(teal, ((ColorDrawable) ((Toolbar) shown.findViewById(R.id.toolbar)).getBackground()).getColor());
        assertEquals(com.afollestad.appthemeengine.Config.primaryColorDark(context, "light_theme"), shown.getWindow().getStatusBarColor());
    }

    @Test
    public void gradientBecomesWindowBackgroundWithWhiteText() {
        SkinActivity skin = openSkinFromDashboard();
        // Position 4 lies in the gradient range 1..7 and maps to background_3, which also fixes
        // the popup colour.
        item(skin.primaryColorList, 4, R.id.color_item_id).performClick();

        assertTrue(MusicUtils.isGradientView(context));
        assertEquals(R.drawable.background_3, MusicUtils.getGradientViewColor(context));
        assertTrue(marked(skin.primaryColorList, 4));
        assertEquals(context.getResources().getColor(R.color.player_background_3), MusicUtils.getPopupBackgroundColor(context));

        skin.findViewById(R.id.back).performClick();
        backToApp(skin);
        GradientDrawable background = (GradientDrawable) app.get().getWindow().getDecorView().getBackground();
        // The dashboard's window background is the gradient with these two colours, and its texts
        // turn white over it.
        assertArrayEquals(new int[]{Color.parseColor("#FF7043"), Color.parseColor("#BF360C")}, background.getColors());
        assertEquals(Color.WHITE, ((TextView) app.get().findViewById(R.id.playlist_text)).getCurrentTextColor());
    }

    @Test
    public void accentAppliesOverImageBackgroundAndOnlyTheImageChoiceIsMarked() {
        SkinActivity skin = openSkinFromDashboard();
        // The accent list has no leading items, so its position 2 is ACCENT_COLORS[2].
        int red = SkinActivity.ACCENT_COLORS[2];
        item(skin.accentColorList, 2, R.id.accent_item_id).performClick();

        // Choosing an accent switches to the image background and stores the accent both as the
        // light_theme primary colour and as the sub-text colour.
        assertTrue(MusicUtils.isImageView(context));
        assertFalse(MusicUtils.isGradientView(context));
        assertEquals(red, com.afollestad.appthemeengine.Config.primaryColor(context, "light_theme"));
        assertEquals(red, MusicUtils.getGradientSubTextColor(context));

        // next time the saved-picture item leads the list and carries the mark, not the red swatch
        SkinActivity again = Robolectric.buildActivity(SkinActivity.class).setup().get();
        // With the saved-picture item inserted at 1, everything after it moves up one. Gradients
        // now sit at 2..8 and solid colours start at FIRST_SOLID + 1.
        assertEquals(4, again.buildColorItems().get(1).getType());
        assertTrue(marked(again.primaryColorList, 1));
        assertFalse(marked(again.primaryColorList, FIRST_SOLID + 1));
    }

    private static Uri png(Context context, String name, int width, int height) throws Exception {
        // Left half red (200, 30, 30) and right half blue (20, 40, 180). For width 400, columns
        // 0..199 are red and the seam is at 200.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                bitmap.setPixel(x, y, x < width / 2 ? Color.rgb(200, 30, 30) : Color.rgb(20, 40, 180));
            }
        }
        File file = new File(context.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    /** The pick result goes through the crop screen; returns the crop screen's result. */
    private static ShadowActivity.IntentForResult pickAndCrop(SkinActivity skin, Uri picked) {
        // Position 0 is the gallery item. Its pick result is fed back, and the skin screen must
        // then start uCrop with REQUEST_CROP, which is returned for the caller to complete.
        item(skin.primaryColorList, 0, R.id.color_item_id).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(skin).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, pick.intent.getData());
        shadowOf(skin).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picked));
        ShadowActivity.IntentForResult crop = shadowOf(skin).getNextStartedActivityForResult();
        assertEquals(UCrop.REQUEST_CROP, crop.requestCode);
        return crop;
    }

    private static void waitFor(SkinActivity skin, String key) {
        // Settles up to 100 rounds until the key appears. It gives up silently, leaving the
        // following asserts to fail.
        for (int i = 0; i < 100 && !PreferenceManager.getDefaultSharedPreferences(skin).contains(key); i++) {
            StartApp.settle();
        }
    }

    @Test
    public void ownPictureIsCroppedBlurredAndSavedAsBackground() throws Exception {
        SkinActivity skin = openSkinFromDashboard();
        // an accent, then a gradient, chosen before the picture do not keep it from being used
        item(skin.accentColorList, 2, R.id.accent_item_id).performClick();
        item(skin.primaryColorList, 4, R.id.color_item_id).performClick();
        // the gradient's bottom-sheet colour goes, so the wait below is for the palette's
        PreferenceManager.getDefaultSharedPreferences(skin).edit().remove("BOTTOM_SHEET_THEME").commit();
        ShadowActivity.IntentForResult crop = pickAndCrop(skin, png(skin, "picked.png", 400, 400));

        // A real uCrop screen is built from the crop intent and confirmed, and its result intent
        // is handed back to the skin screen as RESULT_OK.
        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        cropScreen.findViewById(android.R.id.button1).performClick();
        shadowOf(skin).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropScreen).getResultIntent());

        waitFor(skin, "BOTTOM_SHEET_THEME");
        assertEquals(View.VISIBLE, skin.findViewById(R.id.image_style_view).getVisibility());
        Bitmap blurred = ((BitmapDrawable) skin.blurredBackground).getBitmap();
        // the blur mixes the red and blue halves along the seam
        int seam = blurred.getPixel(blurred.getWidth() / 2, 10);
        // Pure red has blue 30 and pure blue has red 20, so both channels exceed 40 only where the
        // blur mixed the halves.
        assertTrue(Color.red(seam) > 40 && Color.blue(seam) > 40);
        int paletteColour = PreferenceManager.getDefaultSharedPreferences(skin).getInt("BOTTOM_SHEET_THEME", 0);

        // a wider radius from the seek bar blurs further from the seam
        SeekBar seekBar = skin.findViewById(R.id.seekbar_id);
        seekBar.setProgress(12);
        // setProgress does not call onStopTrackingTouch, so it is invoked directly to start the
        // re-blur. The loop waits until a new bitmap replaces the first one.
        shadowOf(seekBar).getOnSeekBarChangeListener().onStopTrackingTouch(seekBar);
        for (int i = 0; i < 100 && skin.blurredBackground instanceof BitmapDrawable && ((BitmapDrawable) skin.blurredBackground).getBitmap() == blurred; i++) {
            StartApp.settle();
        }
        Bitmap wider = ((BitmapDrawable) skin.blurredBackground).getBitmap();
        // Six pixels left of the seam, the first blur left pure red there, but the wider radius
        // reaches it.
        assertEquals(Color.rgb(200, 30, 30), blurred.getPixel(blurred.getWidth() / 2 - 6, 10));
        assertNotEquals(Color.rgb(200, 30, 30), wider.getPixel(wider.getWidth() / 2 - 6, 10));

        skin.findViewById(R.id.ok).performClick();
        StartApp.settle();
        File saved = new File(MusicUtils.getCustomImagePath(context));
        assertTrue(saved.exists());
        assertTrue(MusicUtils.isImageView(context));
        assertFalse(MusicUtils.isGradientView(context));
        // After ok, the popup background is the palette colour stored during the crop, not the
        // gradient's removed one.
        assertEquals(paletteColour, MusicUtils.getPopupBackgroundColor(context));

        backToApp(skin);
        // The dashboard shows a bitmap as wide as the last blur, and a new skin screen lists the
        // saved file as its item at 1.
        assertEquals(wider.getWidth(), ((BitmapDrawable) app.get().getWindow().getDecorView().getBackground()).getBitmap().getWidth());
        SkinActivity again = Robolectric.buildActivity(SkinActivity.class).setup().get();
        assertEquals(saved.getPath(), again.buildColorItems().get(1).imagePath);
    }

    @Test
    public void unreadablePictureLeavesTheSkinUnchanged() throws Exception {
        // Built directly, with no dashboard, since only the skin screen's state is checked.
        SkinActivity skin = Robolectric.buildActivity(SkinActivity.class).setup().get();
        File notImage = new File(skin.getCacheDir(), "notes.txt");
        try (FileOutputStream out = new FileOutputStream(notImage)) {
            out.write("not a picture".getBytes());
        }
        ShadowActivity.IntentForResult crop = pickAndCrop(skin, Uri.fromFile(notImage));

        UCropActivity cropScreen = Robolectric.buildActivity(UCropActivity.class, crop.intent).setup().get();
        // The result is delivered with RESULT_ERROR straight to onActivityResult, as uCrop does
        // when it cannot load the file.
        skin.onActivityResult(crop.requestCode, UCrop.RESULT_ERROR, shadowOf(cropScreen).getResultIntent());
        // The image style controls stay hidden and the image background is not switched on.
        assertEquals(View.GONE, skin.findViewById(R.id.image_style_view).getVisibility());
        assertFalse(MusicUtils.isImageView(context));
    }
}
