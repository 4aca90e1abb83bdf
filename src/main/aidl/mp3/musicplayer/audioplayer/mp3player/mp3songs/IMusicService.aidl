package mp3.musicplayer.audioplayer.mp3player.mp3songs;

interface IMusicService {
    void open(in long[] list, int position);
    void enqueue(in long[] list, boolean next);
    void openFile(String path);
    void clearQueue();
    long[] getQueue();
    boolean isPlaying();
    void play();
    void pause();
    void next();
    void prev(boolean force);
    long position();
    long duration();
    void seek(long pos);
    long getAlbumId();
    String getTrackName();
    String getArtistName();
    int getAudioSessionId();
}
