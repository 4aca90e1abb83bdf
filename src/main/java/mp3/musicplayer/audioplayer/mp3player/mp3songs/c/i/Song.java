/*
 * Immutable value for one library song, built by SongLoader from a media store row; the ids are
 * the store's ids for the song, its album and its artist.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.c.i;

/**
 * A song of the media library. The duration is in whole seconds.
 */
public class Song {

    public final long id;
    public final long albumId;
    public final long artistId;
    public final String title;
    public final String artist;
    public final String album;
    /**
     * Derived by integer division, so 215900 ms gives 215.
     */
    public final int duration;
    public final int trackNumber;

    public Song(long id, long albumId, long artistId, String title, String artist, String album, int duration, int trackNumber) {
        this.id = id;
        this.albumId = albumId;
        this.artistId = artistId;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.trackNumber = trackNumber;
    }
}
