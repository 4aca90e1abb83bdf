package mp3.musicplayer.audioplayer.mp3player.mp3songs;

interface IMusicService {
    void open(in long[] list, int position);
    void enqueue(in long[] list, boolean next);
    void openFile(String path);
    void clearQueue();
    long[] getQueue();
    int getQueuePosition();
    boolean isPlaying();
    void play();
    void pause();
    void next();
    void prev(boolean force);
    long position();
    long duration();
    void seek(long pos);
    long getAudioId();
    long getAlbumId();
    String getTrackName();
    String getArtistName();
    String getAlbumName();
    int getAudioSessionId();
}
