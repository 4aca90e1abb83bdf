/*
 * Immutable record of one media store playlist, with a song count of 0 when it was loaded without
 * counts.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.data.folders;

/**
 * A media store playlist as the dashboard's playlist row shows it.
 */
public class Folder {

    public final long id;
    public final String name;
    public final int songCount;

    public Folder(long id, String name, int songCount) {
        this.id = id;
        this.name = name;
        this.songCount = songCount;
    }
}
