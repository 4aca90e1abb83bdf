/*
 * Holds one row's icon, title and subtitle for InAppAdapter; the constructor takes title before
 * subtitle.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp;

import android.graphics.drawable.Drawable;

public class InAppItem {

    public Drawable icon;
    public String subtitle;
    public String title;

    public InAppItem(Drawable icon, String title, String subtitle){
        this.icon = icon;
        this.subtitle = subtitle;
        this.title = title;

    }
}
