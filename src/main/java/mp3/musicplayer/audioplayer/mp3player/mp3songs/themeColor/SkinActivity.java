/*
 * Lets the user pick the player's look and previews each choice on a mock player screen. The
 * choices are a solid primary color, one of seven gradient backgrounds, a saved custom image, a
 * newly picked and cropped gallery image, or a header color from the accent row. Each tap writes
 * its settings at once to default SharedPreferences keys and to the theme engine Config of the
 * current theme name, so they take effect without the check button. The image path runs pickImage,
 * onActivityResult with request 1001, startCrop through UCrop, then BlurTask, which blurs the
 * crop, redraws the preview and passes the bitmap to extractPalette. sourceUri, blurredBackground,
 * selectedColor and useDefaultBackground carry state between these steps. The check button can
 * write image defaults, then saves the blurred background and closes.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.themeColor;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;
import com.yalantis.ucrop.UCrop;

import androidx.palette.graphics.Palette;
import com.afollestad.appthemeengine.Config;
import com.afollestad.appthemeengine.ATE;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import me.mattak.aspect_ratio_layout.LinearLayout;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.unfilter.ImageUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.IconUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.PrefsHelper;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.StringRes;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;

public class SkinActivity extends AppCompatActivity implements ColorAdapter.OnColorClickListener, AccentAdapter.OnAccentColorClickListener {


    /**
     * Nine solid choices; buildColorItems turns each into a type-1 ColorItem at the end of the
     * list.
     */
    public static final int[] PRIMARY_COLORS = {
            Color.parseColor("#F44336"),// Red
            Color.parseColor("#E91E63"),// Pink
            Color.parseColor("#673AB7"),// Purple
            Color.parseColor("#3F51B5"),// Indigo
            Color.parseColor("#2196F3"),// Blue
            Color.parseColor("#03A9F4"),// Light
            Color.parseColor("#00BCD4"),// Cyan
            Color.parseColor("#009688"),// Teal

            Color.parseColor("#4CAF50"),// Green

    };
    /**
     * Eleven entries; buildAccentColors turns each into a type-3 AccentItem.
     */
    public static final int[] ACCENT_COLORS = {
            Color.parseColor("#ffb701"),
            Color.parseColor("#FFFFFF"),

            Color.parseColor("#F44336"),// Red
            Color.parseColor("#E91E63"),// Pink
            Color.parseColor("#673AB7"),// Purple
            Color.parseColor("#3F51B5"),// Indigo
            Color.parseColor("#2196F3"),// Blue
            Color.parseColor("#03A9F4"),// Light
            Color.parseColor("#00BCD4"),// Cyan
            Color.parseColor("#009688"),// Teal

            Color.parseColor("#4CAF50"),// Green
    };
    public ImageView previewImage, previewHeader;
    /**
     * Output of the last successful crop; null until one returns. The seek bar re-reads the image
     * from here.
     */
    public Uri sourceUri;
    public SeekBar seekBar;
    /**
     * Written by BlurTask on its worker thread. It is shown by BLURRED previews and saved by the
     * check button.
     */
    public Drawable blurredBackground = null;
    public RecyclerView primaryColorList;
    public android.widget.LinearLayout imageStyleView;
    public LinearLayout previewContainer;
    public RecyclerView accentColorList;
    public ColorAdapter colorAdapter;
    /**
     * Tint for the preview icon in createThemeIcon and in BlurTask's preview. It is seeded from
     * the current primary color and replaced by solid, gradient and header choices.
     */
    public int selectedColor;
    public ImageView okButton;
    ProgressBar progressBar;
    /**
     * Only useImageBackground sets this to false, and each crop sets it back to true. While it
     * stays true, the check button applies the image-background defaults itself.
     */
    public boolean useDefaultBackground = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Android requires window features to be requested before setContentView adds the content.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.skin_main);
        ImageView back = findViewById(R.id.back);
        back.setImageDrawable(IconUtils.createIcon(CommunityMaterial.Icon.cmd_keyboard_backspace,32));
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = findViewById(R.id.title);
        title.setTextColor(getResources().getColor(R.color.white));
        title.setText(R.string.skin_theme);
        previewImage = findViewById(R.id.image_view);
        previewHeader = findViewById(R.id.iv_preview_header);
        previewContainer = findViewById(R.id.preview_container);
        imageStyleView = findViewById(R.id.image_style_view);
        imageStyleView.setVisibility(View.GONE);

        seekBar = findViewById(R.id.seekbar_id);
        // Starts at 4, matching the 4.0f radius used for the first blur after a crop.
        seekBar.setProgress(4);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            // Blurs again only when the thumb is released, not on every step. The integer progress
            // becomes the float radius, for example 7 becomes 7.0f.
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                try {
                    Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), sourceUri);
                    new BlurTask(seekBar.getProgress()).execute(bitmap);
                } catch (IOException e) {
                    FirebaseCrashlytics.getInstance().recordException(e);
                }
            }
        });
        primaryColorList = findViewById(R.id.color_id);
        primaryColorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        // The list is built once here, so the saved-image entry appears only if image mode was
        // already on when the screen opened. The activity is both the context and the click
        // listener.
        colorAdapter = new ColorAdapter(this, buildColorItems(), this);
        primaryColorList.setAdapter(colorAdapter);

        selectedColor = Config.primaryColor(this, MusicUtils.getThemeName(this));
        previewHeader.setColorFilter(MusicUtils.getGradientSubTextColor(getApplicationContext()), PorterDuff.Mode.DST_ATOP);
        // The stored background type selects the preview branch: values 101 and 102 give gradient
        // and blurred, and any other value falls to the solid branch.
        previewImage.setImageDrawable(createPreviewDrawable(MusicUtils.getGradientSubTextColor(getApplicationContext()), MusicUtils.getBackgroundViewType(this)));


        //accent color
        accentColorList = findViewById(R.id.accent_color_id);
        accentColorList.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        AccentAdapter accentAdapter = new AccentAdapter(this, buildAccentColors(), this);
        accentColorList.setAdapter(accentAdapter);

        progressBar = findViewById(R.id.toolbarprogress);
        okButton = findViewById(R.id.ok);
        // Hidden until showImageStyleView runs after a crop.
        okButton.setVisibility(View.GONE);
        okButton.setImageDrawable(IconUtils.createIcon(CommunityMaterial.Icon.cmd_check,24));
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                okButton.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // True only if no saved-image or accent choice was made since the last crop. The
                // same defaults are then written with selectedColor as the primary color.
                if (useDefaultBackground) {
                    useImageBackground();
                    applyPrimaryColor(selectedColor);
                    saveGradientPlayerColor(R.color.grey400transparent);
                    saveGradientTextColor(R.color.white);
                    saveGradientSubTextColor(R.color.grey400transparent);
                    saveSubTextAndApply(selectedColor);

                }
                MusicUtils.saveDrawableAsTempImage(blurredBackground, getApplicationContext());
                // The progress bar stays up for 200 ms, then the screen closes.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressBar.setVisibility(View.GONE);
                        finish();
                    }
                }, 200);
            }
        });
    }

    /**
     * Builds two layers with ids 100 for text and 101 for the icon; createPreviewDrawable swaps
     * both by these ids. SRC_IN keeps the icon's shape and fills it with selectedColor.
     */
    private LayerDrawable createThemeIcon() {
        Drawable textDrawable = getResources().getDrawable(R.drawable.bland_white_text);
        Drawable iconDrawable = getResources().getDrawable(R.drawable.bland_icon);
        LayerDrawable layerDrawable = new LayerDrawable(new Drawable[]{textDrawable, iconDrawable});

        layerDrawable.setId(0, 100);
        layerDrawable.setId(1, 101);
        Drawable drawable = layerDrawable.findDrawableByLayerId(101);
        drawable.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN);
        return layerDrawable;

    }

    /**
     * The toolbar and status bar take the primary dark theme color. The crop frame and active widgets
     * take the gradient sub-text color.
     */
    private UCrop.Options buildCropOptions() {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.PNG);
        options.setCompressionQuality(90);
        options.setActiveWidgetColor(MusicUtils.getGradientSubTextColor(getApplicationContext()));
        options.setToolbarColor(Config.primaryColorDark(this, MusicUtils.getThemeName(this)));
        options.setStatusBarColor(Config.primaryColorDark(this, MusicUtils.getThemeName(this)));
        options.setCropFrameColor(MusicUtils.getGradientSubTextColor(getApplicationContext()));
        options.setFreeStyleCropEnabled(true);
        return options;
    }

    private void pickImage() {
        try {
            // Request code 1001 is matched in onActivityResult. If no activity can handle the
            // pick, a toast appears instead.
            startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1001);

        } catch (Exception e) {
            Toast.makeText(SkinActivity.this, StringRes.getString2(R.string.unable_to_process_request), Toast.LENGTH_SHORT).show();
        }
    }

    public void startCrop(@NonNull Uri uri) {
        // The fixed name in the cache directory means each crop overwrites the previous result.
        String destinationFileName = "cv_croppedImage.png";

        UCrop uCrop = UCrop.of(uri, Uri.fromFile(new File(getCacheDir(), destinationFileName)));
        // Starts the crop frame at a 9:16 portrait ratio; the result comes back in
        // onActivityResult under UCrop.REQUEST_CROP.
        uCrop.withAspectRatio(9, 16);
        uCrop.withOptions(buildCropOptions());
        uCrop.start(this);
    }

    /**
     * Runs asynchronously and writes BOTTOM_SHEET_THEME when done. It tries the vibrant swatch, then
     * the muted swatch, then a fixed grey600 resource id.
     */
    public void extractPalette(Bitmap originalBitmap) {
        Palette.Builder builder = new Palette.Builder(originalBitmap);
        builder.generate(new Palette.PaletteAsyncListener() {
            @Override
            public void onGenerated(Palette palette) {
                Palette.Swatch vibrantSwatch = palette.getVibrantSwatch();
                Palette.Swatch mutedSwatch = palette.getMutedSwatch();
                if (vibrantSwatch != null) {
                    saveBottomSheetTheme(vibrantSwatch.getRgb());
                } else if (mutedSwatch != null) {
                    saveBottomSheetTheme(mutedSwatch.getRgb());
                } else {
                    saveBottomSheetTheme(R.color.grey600);
                }
            }
        });

    }

    @Override
    public void onColorClick(ColorItem item) {
        // Solid mode clears both gradient and image flags, uses dark text and sets a white bottom
        // sheet.
        if (item.getType() == 1) { //Primary color.....
            previewImage.setImageDrawable(createPreviewDrawable(item.getColor(), PreviewType.SOLID_COLOR));
            saveGradientTextColor(R.color.grey900);
            saveGradientSubTextColor(R.color.grey900transparent);
            saveSubTextAndApply(item.getColor());
            saveGradientView(false);
            saveImageView(false);
            selectedColor = item.getColor();
            applyPrimaryColor(item.getColor());
            saveBottomSheetTheme(R.color.white);
        } else if (item.getType() == 2) { //Gradient
            // Saved first because the GRADIENT preview reads this value back through
            // MusicUtils.getGradientViewColor as its background resource.
            saveGradientViewColor(item.getColor());
            selectedColor = Color.parseColor("#ffb701");
            previewImage.setImageDrawable(createPreviewDrawable(selectedColor, PreviewType.GRADIENT));
            saveGradientTextColor(R.color.white);
            saveGradientSubTextColor(R.color.grey400transparent);
            saveSubTextAndApply(Color.parseColor("#ffb701"));
            saveGradientView(true);
            saveImageView(false);
            applyPrimaryColor(Color.parseColor("#ffb701"));
            saveGradientPlayerColor(item.getBottomSheetTheme());
            saveBottomSheetTheme(item.getBottomSheetTheme());
        } else if (item.getType() == 5) {  // Choose a new one...
            // Only opens the picker; nothing is saved until a crop returns.
            pickImage();
        } else if (item.getType() == 4) { //Saved Image
            // Reuses the stored image. The BLURRED preview takes the in-memory blur, then the
            // saved file, then the built-in placeholder.
            useImageBackground();
            previewImage.setImageDrawable(createPreviewDrawable(Color.parseColor("#ffb701"), PreviewType.BLURRED));
            saveGradientTextColor(R.color.white);
            saveGradientSubTextColor(R.color.grey400transparent);
            saveSubTextAndApply(Color.parseColor("#ffb701"));
            applyPrimaryColor(Color.parseColor("#ffb701"));
            saveGradientPlayerColor(R.color.grey400transparent);
            saveBottomSheetTheme(R.color.player_background_1);
        }
    }

    /**
     * Puts image mode on and gradient mode off. Clearing the flag stops the check button from
     * writing its defaults over this choice.
     */
    public void useImageBackground() {
        useDefaultBackground = false;
        saveGradientView(false);
        saveImageView(true);
    }

    /**
     * Writes the primary color into the theme engine config for the current theme name; commit
     * stores it.
     */
    public void applyPrimaryColor(int color) {
        Config prefs = ATE.config(this, MusicUtils.getThemeName(this));
        prefs.primaryColor(color);
        prefs.commit();
    }

    /**
     * Sets the theme accent and GRADIENT_SUB_TEXT_COLOR to the same value. Every caller here runs
     * it after saveGradientSubTextColor, so the key ends with this color: a red solid tap leaves
     * red, not grey900transparent.
     */
    public void saveSubTextAndApply(int color) {
        Config prefs = ATE.config(this, MusicUtils.getThemeName(this));
        prefs.accentColor(color);
        prefs.commit();
        PrefsHelper.initPreferences(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("GRADIENT_SUB_TEXT_COLOR", color);
        editor.apply();
    }

    public void saveBottomSheetTheme(int color) {
        PrefsHelper.initPreferences(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("BOTTOM_SHEET_THEME", color);
        editor.apply();
    }

    /**
     * Each save method writes one key with apply(), which updates the in-memory preferences at
     * once and writes to disk in the background.
     */
    public void saveGradientTextColor(int color) {
        PrefsHelper.initPreferences(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("GRADIENT_TEXT_COLOR", color);
        editor.apply();
    }

    public void saveGradientSubTextColor(int color) {
        PrefsHelper.initPreferences(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("GRADIENT_SUB_TEXT_COLOR", color);
        editor.apply();
    }

    public void saveGradientViewColor(int color) {
        PrefsHelper.initPreferences(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("GRADIENT_VIEW_COLOR", color);
        editor.apply();
    }

    /**
     * Every caller here keeps IS_IMAGE_VIEW and IS_GRADIENT_VIEW so that at most one is true.
     */
    public void saveImageView(boolean isImageView) {
        PrefsHelper.initPreferences(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IS_IMAGE_VIEW", isImageView);
        editor.apply();
    }

    public void saveGradientView(boolean isGradientView) {
        PrefsHelper.initPreferences(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean("IS_GRADIENT_VIEW", isGradientView);
        editor.apply();
    }

    public void saveGradientPlayerColor(int color) {
        PrefsHelper.initPreferences(this);
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("GRADIENT_PLAYER_COLOR", color);
        editor.apply();
    }

    @Override
    public void onAccentColorSelected(AccentItem item) {
        // Only type 3 is handled, and buildAccentColors creates only type 3. The tapped color
        // becomes the gradient view color, primary, accent and player color, and image mode is
        // switched on.
        if (item.getType() == 3) { //Header color...
            useImageBackground();
            previewImage.setImageDrawable(createPreviewDrawable(item.getColor(), PreviewType.BLURRED));
            saveGradientViewColor(item.getColor());
            selectedColor = item.getColor();
            saveGradientTextColor(R.color.white);
            saveGradientSubTextColor(R.color.grey400transparent);
            saveSubTextAndApply(item.getColor());
            applyPrimaryColor(item.getColor());
            saveGradientPlayerColor(item.getColor());
        }

    }

    /**
     * Creates the Preview Background Drawable for the Setting Items.
     *
     * @return preview drawable
     */
    private LayerDrawable createPreviewDrawable(int tintColor, int type) {
        // Starts from createThemeIcon, then replaces both layers. The final tint therefore comes
        // from tintColor, not from the icon's earlier selectedColor tint.
        LayerDrawable layerDrawable = createThemeIcon();
        if (type == PreviewType.GRADIENT) {
            layerDrawable.setDrawableByLayerId(100, getResources().getDrawable(R.drawable.bland_text));
            layerDrawable.setDrawableByLayerId(101, getResources().getDrawable(R.drawable.bland_icon));
            previewContainer.setBackgroundResource(MusicUtils.getGradientViewColor(this));
            previewHeader.setImageResource(R.drawable.bland_header);
            previewHeader.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        } else if (type == PreviewType.BLURRED) {
            layerDrawable.setDrawableByLayerId(100, getResources().getDrawable(R.drawable.bland_text));
            layerDrawable.setDrawableByLayerId(101, getResources().getDrawable(R.drawable.bland_icon));
            // Fallback order: the last blur, then the saved custom image file, then the built-in
            // placeholder.
            if (blurredBackground != null) {
                previewContainer.setBackground(blurredBackground);
            } else if (loadSavedBackground() != null) {
                previewContainer.setBackground(loadSavedBackground());
            } else {
                previewContainer.setBackgroundResource(R.drawable.temp);
            }
            previewHeader.setImageResource(R.drawable.bland_header);
            previewHeader.setColorFilter(getResources().getColor(R.color.white), PorterDuff.Mode.SRC_IN);
        } else { //SOLID COLOR
            layerDrawable.setDrawableByLayerId(100, getResources().getDrawable(R.drawable.bland_white_text));
            layerDrawable.setDrawableByLayerId(101, getResources().getDrawable(R.drawable.bland_icon));
            // A solid preview drops the container background and tints the header with the color
            // itself.
            previewContainer.setBackground(null);
            previewHeader.setImageResource(R.drawable.bland_header);
            previewHeader.setColorFilter(tintColor, PorterDuff.Mode.DST_ATOP);
        }
        Drawable drawable = layerDrawable.findDrawableByLayerId(101);
        drawable.setColorFilter(tintColor, PorterDuff.Mode.SRC_IN);
        // Makes the layer list redraw after its layers and tint changed.
        layerDrawable.invalidateSelf();
        return layerDrawable;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The pick result is handled whatever resultCode says; a cancelled pick carries no data,
        // so no crop starts.
        if (requestCode == 1001) {
            if (intent != null && intent.getData() != null) {
                startCrop(intent.getData());
            }
        } else if (resultCode == RESULT_OK && requestCode == UCrop.REQUEST_CROP) {
            sourceUri = UCrop.getOutput(intent);
            // A new picture starts over, so a choice made before it no longer stops the defaults.
            useDefaultBackground = true;
            try {
                Bitmap bitmap = MediaStore.Images.Media.getBitmap(getContentResolver(), sourceUri);
                new BlurTask(4.0f).execute(bitmap);
                showImageStyleView();
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else if (resultCode == UCrop.RESULT_ERROR) {
            UCrop.getError(intent);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                // The action bar's Home item acts like Back.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Swaps the primary color row for the image style controls and shows the check button.
     */
    public void showImageStyleView() {
        primaryColorList.setVisibility(View.GONE);
        imageStyleView.setVisibility(View.VISIBLE);
        okButton.setVisibility(View.VISIBLE);
    }

    @NonNull
    public ArrayList<AccentItem> buildAccentColors() {
        ArrayList<AccentItem> items = new ArrayList<>();
        for (int i = 0; i < ACCENT_COLORS.length; i++) {
            // Each accent gets a ColorDrawable swatch, its color and type 3.
            items.add(new AccentItem(new ColorDrawable(ACCENT_COLORS[i]), ACCENT_COLORS[i], 3));
        }
        return items;
    }

    @NonNull
    public ArrayList<ColorItem> buildColorItems() {
        ArrayList<ColorItem> items = new ArrayList<>();
        //Add an option to add image from Gallery
        items.add(new ColorItem(IconUtils.coloredIcon(CommunityMaterial.Icon.cmd_file_image,R.color.green_600), R.color.grey400transparent, 5));
        // The saved-image entry (type 4) is added only in image mode and uses the stored path. The
        // list then has 16 entries instead of 15: picker, optional saved image, seven gradients
        // and nine solids.
        if (MusicUtils.isImageView(getApplicationContext())
        ) {
            items.add(new ColorItem(MusicUtils.getCustomImagePath(getApplicationContext()), R.color.white_transparent, 4));
        }
        items.add(new ColorItem(R.drawable.background_0, R.color.player_background_0, 2));
        items.add(new ColorItem(R.drawable.background_1, R.color.player_background_1, 2));
        items.add(new ColorItem(R.drawable.background_2, R.color.player_background_2, 2));
        items.add(new ColorItem(R.drawable.background_3, R.color.player_background_3, 2));
        items.add(new ColorItem(R.drawable.background_4, R.color.player_background_4, 2));
        items.add(new ColorItem(R.drawable.background_5, R.color.player_background_5, 2));
        items.add(new ColorItem(R.drawable.background_6, R.color.player_background_6, 2));
        for (int i = 0; i < PRIMARY_COLORS.length; i++) {
            items.add(new ColorItem(new ColorDrawable(PRIMARY_COLORS[i]), PRIMARY_COLORS[i], 1));
        }
        return items;
    }

    public Drawable loadSavedBackground() {
        // Returns null when no file exists at the stored custom image path.
        File imgFile = new File(String.valueOf(MusicUtils.getCustomImagePath(this)));
        if (imgFile.exists()) {
            Bitmap myBitmap = BitmapFactory.decodeFile(imgFile.getAbsolutePath());
            return new BitmapDrawable(getResources(), myBitmap);
        }
        return null;
    }

    /**
     * Preview modes for createPreviewDrawable; any value other than GRADIENT or BLURRED is drawn
     * as solid.
     */
    private class PreviewType {
        static final int GRADIENT = 101;
        static final int BLURRED = 102;
        static final int SOLID_COLOR = 103;
    }

    @SuppressLint("StaticFieldLeak")
    private class BlurTask extends AsyncTask<Bitmap, Void, Drawable> {

        /**
         * Comes from the seek bar progress, or 4.0f after a new crop.
         */
        public float radius;

        BlurTask(float radius) {
            this.radius = radius;
        }

        @Override
        protected void onPreExecute() {
        }

        @Override
        protected Drawable doInBackground(Bitmap... bitmaps) {
            try {
                // If the blur throws, the field keeps its previous value, and that value is
                // returned.
                blurredBackground = ImageUtils.createBlurredImageFromBitmapWithRadius(bitmaps[0], getApplicationContext(), 6, radius);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return blurredBackground;
        }

        @Override
        protected void onPostExecute(Drawable result) {
            // A null result leaves the preview unchanged. Otherwise the preview is rebuilt with
            // selectedColor, the container shows the new blur, and its bitmap feeds
            // extractPalette.
            if (result != null) {
                previewImage.setImageDrawable(createPreviewDrawable(selectedColor, PreviewType.BLURRED));
                previewContainer.setBackground(result);
                extractPalette(((BitmapDrawable) result).getBitmap());
            }
        }
    }
}
