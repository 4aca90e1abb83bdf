/*
 * Holds one accent choice: the drawable the swatch list draws, the colour it stands for and its
 * type number, all fixed at construction and exposed through read-only getters.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.themeColor;

import android.graphics.drawable.Drawable;

/**
 * One accent colour of the skin screen (type 3).
 */
public class AccentItem {
    private Drawable drawable;
    private int color;
    private int type;

    public AccentItem(Drawable drawable, int color, int type) {
        this.drawable = drawable;
        this.color = color;
        this.type = type;
    }

    public Drawable getDrawable() {
        return drawable;
    }

    public int getType() {
        return type;
    }

    public int getColor() {
        return color;
    }
}
