package mp3.musicplayer.audioplayer.mp3player.mp3songs.dashboard;

/**
 * One shortcut entry. Its id picks the icon in ShortcutAdapter and the action in
 * DashboardFragment.
 */
public class ShortcutItem {

    public int id;
    public String title;
    d.g.a.a icon;

    public ShortcutItem(int id, String title, d.g.a.a d) {
        this.id = id;
        this.title = title;
        this.icon = d;
    }

    public d.g.a.a getIcon() {
        return icon;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }
}
