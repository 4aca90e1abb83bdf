package mp3.musicplayer.audioplayer.mp3player.mp3songs.c.g;

import android.os.Parcel;
import android.os.Parcelable;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.helpers.HashHelper;

/**
 * Two genres are equal, and hash alike, when their ids match. Name and song count take no part in
 * this.
 */
public final class Genre implements Parcelable, Comparable<Genre> {

    protected long id;

    protected String name;

    private String sortKey;

    public int songCount;

    /**
     * @return The id of the genre.
     */
    public long getId() {
        return id;
    }

    /**
     * @return The name of the genre.
     */
    public String getName() {
        return name;
    }

    @Override
    public int compareTo(final Genre another) {
        return sortKey.compareTo(another.sortKey);
    }

    @Override
    public boolean equals(final Object that) {
        return (this == that) || (that != null && that instanceof Genre && (this.id == ((Genre) that).id));
    }

    @Override
    public int hashCode() {
        return HashHelper.hashLong(id);
    }

    @Override
    public String toString() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(final Parcel dest, final int flags) {
        // The write order must match the Parcel constructor, which reads id, name and songCount in
        // this order. sortKey is not written; the Parcel constructor takes it from the name again.
        dest.writeLong(id);
        dest.writeString(name);
        dest.writeInt(songCount);
    }

    private Genre() {

    }

    /**
     * Reads the fields in the same order writeToParcel wrote them.
     */
    private Genre(final Parcel in) {
        id = in.readLong();
        name = in.readString();
        songCount = in.readInt();
        sortKey = name;
    }

    public Genre(long _id,String _name, int _songCount) {
        id = _id;
        name = _name;
        songCount = _songCount;
        sortKey = _name;
    }

    @SuppressWarnings("UnusedDeclaration")
    public static final Parcelable.Creator<Genre> CREATOR = new Parcelable.Creator<Genre>() {
        @Override
        public Genre createFromParcel(final Parcel in) {
            return new Genre(in);
        }

        @Override
        public Genre[] newArray(final int size) {
            return new Genre[size];
        }
    };
}
