/*
 * Holds one shortcut entry: an id for click routing and icon choice, a title, and an icon that
 * ShortcutAdapter shows except for ids 202 and 203.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.dashboard;

import com.mikepenz.iconics.IconicsDrawable;

public class ShortcutItem {

    public int id;
    public String title;
    IconicsDrawable icon;

    public ShortcutItem(int id, String title, IconicsDrawable icon) {
        this.id = id;
        this.title = title;
        this.icon = icon;
    }

    public IconicsDrawable getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
