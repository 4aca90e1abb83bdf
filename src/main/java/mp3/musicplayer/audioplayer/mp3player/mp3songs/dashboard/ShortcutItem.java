package mp3.musicplayer.audioplayer.mp3player.mp3songs.dashboard;

/**
 * One shortcut entry. Its id picks the icon in ShortcutAdapter and the action in
 * DashboardFragment.
 */
public class ShortcutItem {

    public int id;
    public String title;
    com.mikepenz.iconics.IconicsDrawable icon;

    public ShortcutItem(int id, String title, com.mikepenz.iconics.IconicsDrawable d) {
        this.id = id;
        this.title = title;
        this.icon = d;
    }

    public com.mikepenz.iconics.IconicsDrawable getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
