/*
 * Holds one skin choice; which fields are set depends on the constructor used, so readers must
 * branch on getType before using a field.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.themeColor;

import android.graphics.drawable.Drawable;

/**
 * One choice of the skin list. Type 1 solid colour, 2 gradient, 4 saved image, 5 pick a new image.
 */
public class ColorItem {
    /**
     * Left null by the other two constructors.
     */
    public String imagePath;
    public Drawable iconDrawable;
    private Drawable drawable;
    private int color;
    private int bottomSheetTheme;
    private int type;

    /**
     * Type 1: the swatch and its colour. Type 5: the gallery icon and its background colour.
     */
    public ColorItem(Drawable drawable, int color, int type) {
        this.drawable = drawable;
        // This constructor sets both drawable and iconDrawable to the same object.
        this.iconDrawable = drawable;
        this.color = color;
        this.type = type;
    }

    /**
     * Type 4: the path of the saved picture; drawable stays null.
     */
    public ColorItem(String imagePath, int color, int type) {
        this.imagePath = imagePath;
        this.color = color;
        this.type = type;
    }

    /**
     * Type 2: the gradient drawable id and the player colour id that goes with it.
     */
    public ColorItem(int backgroundRes, int bottomSheetTheme, int type) {
        // For type 2, getColor returns this drawable resource id, not a colour.
        this.color = backgroundRes;
        this.bottomSheetTheme = bottomSheetTheme;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    public int getColor() {
        return color;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getBottomSheetTheme() {
        return bottomSheetTheme;
    }
}
