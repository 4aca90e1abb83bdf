/*
 * Robolectric tests that drive the Music Hub screens end to end: hosting songs picked in the adder
 * or loaded from an M3U file, serving them to hub clients and over HTTP, host playback controls
 * that clients follow, joining a hub from the list or by ID, syncing, and the name and settings
 * screens. Each test starts from setUp, which builds a fresh HubRig with two songs in a temporary
 * folder and a host song at a loopback URL, and it calls open() when it needs MainHubActivity.
 * tearDown destroys the activity before closing the rig. Results are read from the PlayQueue and
 * MusicServiceClient singletons, from view text, from toasts and from messages that rig peers
 * receive. The helpers row, dialog and joinById chain together to reach nested lists and dialogs.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;

import com.nononsenseapps.filepicker.AbstractFilePickerActivity;

import java.io.File;
import java.io.FileWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.AppConfig;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.StartApp;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.AppPreferences;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.MusicServiceClient;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.PlayQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MusicHubTest {
    /**
     * Prefix shared by every hub protocol command the tests send or expect, and by the album-art
     * HTTP path, so a peer's message is this prefix plus a command name, with tab-separated
     * arguments where it has any.
     */
    static final String HUB = "musicplayer.audioplayer.";
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    /**
     * Rebuilt in every setUp and closed in tearDown, so no test sees another test's peers or
     * songs.
     */
    private HubRig rig;
    /**
     * Null until open() runs or a test builds the activity itself, and set back to null by a test
     * that has already destroyed it.
     */
    private ActivityController<MainHubActivity> hub;
    private String songA;
    private String songB;
    /**
     * 4096 bytes, all 'H', that a remote host serves; a test that plays them can detect them with
     * rig.heardByte('H').
     */
    private final byte[] hostSong = new byte[4096];

    @Before
    public void setUp() throws Exception {
        rig = new HubRig(true, "Ann");
        // Each song's content letter ('A' or 'B') is what heardByte later looks for to tell which
        // song is playing.
        songA = rig.song(dir.getRoot(), "Song A", 'A');
        songB = rig.song(dir.getRoot(), "Song B", 'B');
        Arrays.fill(hostSong, (byte) 'H');
        // Registers the host song's bytes for this loopback URL. The joining tests pass the same
        // array to rig.hub, so what the client plays can be checked byte by byte.
        HubRig.track("http://127.0.0.1:8080/song.mp3", hostSong);
    }

    private void open() {
        // setup() runs the activity through create, start and resume, so the menu and views are
        // ready to use.
        hub = Robolectric.buildActivity(MainHubActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        if (hub != null) {
            // Runs the rest of the lifecycle in order before the rig closes, so the activity is
            // gone before whatever the rig set up is closed under it.
            hub.pause().stop().destroy();
        }
        rig.close();
    }

    /**
     * Returns the item view at an adapter position, laying the list out first, because a
     * RecyclerView has no view holders until it has been measured and laid out.
     */
    static View row(RecyclerView list, int position) {
        HubRig.waitFor("row " + position, () -> {
            int exactly = View.MeasureSpec.EXACTLY;
            // Forces an exact 1080x1920 measure and layout on every poll, so rows bound late
            // (after an adapter update or an async load) get holders as soon as they exist.
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, exactly), View.MeasureSpec.makeMeasureSpec(1920, exactly));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void awaitHosting() {
        // Hosting is shown as exactly one notification whose title carries the hub ID. The song
        // check that follows confirms the host actually plays the first queued song.
        NotificationManager manager = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        HubRig.waitFor("the hub notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        assertEquals("Music Hub ID: 2", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        HubRig.waitFor("song A", () -> rig.heardByte('A'));
    }

    /**
     * Writes a three-entry playlist in which the middle entry points to a file that does not
     * exist. anM3uFileIsHostedAfterTheNetworkDialog expects only Song A and Song B to be queued,
     * so the missing path must be dropped.
     */
    private void hostFromM3u() throws Exception {
        File m3u = dir.newFile("party.m3u");
        try (FileWriter writer = new FileWriter(m3u)) {
            writer.write("#EXTM3U\n#EXTINF:60,Song A\n" + songA + "\n/gone.mp3\n" + songB + "\n");
        }
        shadowOf(hub.get()).clickMenuItem(R.id.load_playlist);
        // The load_playlist menu item has to start M3UPickerActivity for a result with request
        // code 47. The simulated result is then delivered under that same intent and code.
        ShadowActivity.IntentForResult picker = shadowOf(hub.get()).getNextStartedActivityForResult();
        assertEquals(M3UPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(47, picker.requestCode);
        // the picker answers with its FileProvider's content URI
        shadowOf(hub.get()).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(rig.app, rig.app.getPackageName() + ".provider", m3u)));
    }

    /**
     * Waits until a DialogFragment with this tag is attached, then returns its Dialog. Tags used
     * here are joinServers, joinDialog and syncOptions.
     */
    private Dialog dialog(String tag) {
        HubRig.waitFor(tag, () -> hub.get().getSupportFragmentManager().findFragmentByTag(tag) != null);
        return ((DialogFragment) hub.get().getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
    }

    /**
     * Reads the view with id total_song_time. The tests compare it to a song title ("Host Song")
     * while playing and to "0" once the player has reset or stopped.
     */
    private String playerTitle() {
        return ((TextView) hub.get().findViewById(R.id.total_song_time)).getText().toString();
    }

    /**
     * Goes through the whole join-by-ID path: the join menu item opens the server list, its join
     * button opens the ID dialog, and the ID is typed and submitted there.
     */
    private void joinById(String id) {
        shadowOf(hub.get()).clickMenuItem(R.id.join);
        dialog("joinServers").findViewById(R.id.join).performClick();
        Dialog join = dialog("joinDialog");
        ((EditText) join.findViewById(R.id.music_hub_id)).setText(id);
        join.findViewById(R.id.join).performClick();
    }

    @Test
    public void pickedSongsAreHostedAndServedToClients() throws Exception {
        open();
        // Set in tests that expect the song to keep playing while they work. The shuffled-end test
        // clears it and calls speaker.release, after which the player is expected to stop.
        rig.hold = true;
        hub.get().findViewById(R.id.fab_add).performClick();
        ActivityController<AddSongsActivity> adder = Robolectric.buildActivity(AddSongsActivity.class,
                shadowOf(hub.get()).getNextStartedActivity()).setup();
        RecyclerView songs = adder.get().findViewById(R.id.all_songs_list);
        // Row 1 is Song B, so the adder lists songs in the order the rig created them.
        assertEquals("Song B", ((TextView) row(songs, 1).findViewById(R.id.song_name)).getText().toString());
        ImageView thumbnail = row(songs, 0).findViewById(R.id.all_songs_album_art);
        // Album art loads asynchronously, and a letter thumbnail shows up as a BitmapDrawable once
        // it has loaded.
        HubRig.waitFor("the letter thumbnail", () -> thumbnail.getDrawable() instanceof BitmapDrawable);
        // Taps toggle queue membership. Row 0 adds Song A, row 1 adds Song B, the second tap on
        // row 1 removes it again (leaving size 1), and the last tap adds it back.
        row(songs, 0).performClick();
        row(songs, 1).performClick();
        row(songs, 1).performClick();
        assertEquals(1, PlayQueue.getInstance().size());
        row(songs, 1).performClick();
        adder.get().onBackPressed();
        adder.pause().stop().destroy();
        // Pausing and resuming the hub imitates the return from the adder. Hosting is then awaited
        // with Song A first in the queue.
        hub.pause().resume();

        awaitHosting();
        HubRig.Peer bob = rig.client("Bob");
        bob.await("Welcome");
        bob.send(HUB + "getsong");
        // The getsong reply is tab-separated: title, artist, duration in milliseconds (60000
        // here), then two more fields, the last being the album.
        assertEquals("Song A\tArtist A\t60000\t35\tAlbum A", bob.await("Song"));
        bob.send(HUB + "albumart");
        // The albumart reply over the socket is 32 lowercase hex characters.
        assertTrue(bob.await("").matches("[0-9a-f]{32}"));
        // HubRig.get returns status, MIME type and a rendering of the body. Asking for range 10-19
        // must get a 206 partial answer.
        assertEquals("206 audio/mpeg <AAAAAAAA>", HubRig.get("song.mp3", "10-19"));
        // A full request gives 15 characters of "200 audio/mpeg " followed by the body, so 4096 +
        // 15 means the whole 4096-byte song was served.
        assertEquals(4096 + 15, HubRig.get("song.mp3", null).length());
        assertTrue(HubRig.get(HUB + "albumart", null).startsWith("200 image/png "));
    }

    @Test
    public void thePickerListsFoldersAndM3uFilesOnly() throws Exception {
        dir.newFolder("sub");
        dir.newFile("party.m3u");
        dir.newFile("notes.txt");
        // The picker needs storage permissions granted before it will list the start folder.
        shadowOf(rig.app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        M3UPickerActivity picker = Robolectric.buildActivity(M3UPickerActivity.class, new Intent(rig.app, M3UPickerActivity.class)
                .putExtra(AbstractFilePickerActivity.EXTRA_START_PATH, dir.getRoot().getPath())).setup().get();
        RecyclerView files = picker.findViewById(android.R.id.list);
        List<String> shown = new ArrayList<>();
        // Four rows are bound: "..", the folder and the two files. Only visible rows count, so
        // notes.txt may have a row as long as that row is hidden.
        for (int i = 0; i < 4; i++) {
            View file = row(files, i);
            if (file.getVisibility() == View.VISIBLE) {
                shown.add(((TextView) file.findViewById(android.R.id.text1)).getText().toString());
            }
        }
        assertEquals(Arrays.asList("..", "sub", "party.m3u"), shown);
    }

    @Test
    public void anM3uFileIsHostedAfterTheNetworkDialog() throws Exception {
        open();
        // With Wi-Fi off, loading the playlist must end in the network dialog rather than in
        // hosting.
        rig.setWifi(false);
        hostFromM3u();
        HubRig.waitFor("the network dialog", () -> hub.get().getSupportFragmentManager().findFragmentByTag("networkDialog") != null);
        // By the time the network dialog shows, loading is finished: the loading dialog is gone
        // and the queue already holds both playable songs.
        assertNull(hub.get().getSupportFragmentManager().findFragmentByTag("loadingSongs"));
        assertEquals(2, PlayQueue.getInstance().size());
        assertEquals("Song B", PlayQueue.getInstance().getSong(1).getTitle());
        View dialog = hub.get().getSupportFragmentManager().findFragmentByTag("networkDialog").getView();
        // Choosing hotspot in the network dialog is enough to start hosting, with the same
        // notification and first song as the Wi-Fi path.
        dialog.findViewById(R.id.hotSpot).performClick();
        awaitHosting();
    }

    @Test
    public void aHostDeniedAudioFocusSaysSo() throws Exception {
        open();
        // The shadow AudioManager refuses the next focus request, so when hosting starts, the host
        // must report the refusal with the no_audio_focus toast.
        shadowOf((AudioManager) rig.app.getSystemService(Context.AUDIO_SERVICE)).setNextFocusRequestResponse(AudioManager.AUDIOFOCUS_REQUEST_FAILED);
        hostFromM3u();
        HubRig.waitFor("the no-focus toast", () -> rig.app.getString(R.string.no_audio_focus).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void hostControlsPlayAndClientsFollow() throws Exception {
        open();
        rig.hold = true;
        hostFromM3u();
        awaitHosting();
        HubRig.Peer bob = rig.client("Bob");
        bob.await("Welcome");

        // The first click pauses and the second resumes. Each click is broadcast to clients as
        // changeplaystate with the new playing state, false then true.
        hub.get().findViewById(R.id.play_pause).performClick();
        assertEquals(HUB + "changeplaystate\tfalse", bob.await(HUB + "changeplaystate"));
        hub.get().findViewById(R.id.play_pause).performClick();
        assertEquals(HUB + "changeplaystate\ttrue", bob.await(HUB + "changeplaystate"));

        hub.get().findViewById(R.id.next_song).performClick();
        HubRig.waitFor("song B", () -> rig.heardByte('B'));
        bob.await(HUB + "nextsong");
        assertEquals(1, PlayQueue.getInstance().indexOfCurrent());

        ((TextView) hub.get().findViewById(R.id.current_song_time)).setText("0:05");
        hub.get().findViewById(R.id.previous_song).performClick();
        bob.await(HUB + "seeknow");
        assertEquals(1, PlayQueue.getInstance().indexOfCurrent());

        SeekBar seekBar = hub.get().findViewById(R.id.seek_bar);
        // The listener is called directly to imitate a drag. The time label follows the progress
        // while dragging (50 shows "0:30" here), and the seek reaches clients only when tracking
        // stops.
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        drag.onProgressChanged(seekBar, 50, true);
        assertEquals("0:30", ((TextView) hub.get().findViewById(R.id.current_song_time)).getText().toString());
        drag.onStopTrackingTouch(seekBar);
        bob.await(HUB + "seeknow");

        // the repeat button only changes the mode, even at the start of a song
        ((TextView) hub.get().findViewById(R.id.current_song_time)).setText("0:00");
        hub.get().findViewById(R.id.repeat).performClick();
        assertEquals(MusicServiceClient.RepeatMode.ALL, MusicServiceClient.getInstance().getRepeatMode());
        assertEquals(1, PlayQueue.getInstance().indexOfCurrent());
        hub.get().findViewById(R.id.shuffle).performClick();
        assertTrue(PlayQueue.getInstance().isShuffle());

        // Clears the bytes heard so far, so the following heardByte('A') can only be satisfied by
        // the replay that the playlist tap starts.
        rig.heard.setLength(0);
        // Tapping the first playlist row jumps back to Song A at index 0, and clients are told to
        // change song with nextsong.
        row(hub.get().findViewById(R.id.playlist), 0).performClick();
        HubRig.waitFor("song A again", () -> rig.heardByte('A'));
        assertEquals(0, PlayQueue.getInstance().indexOfCurrent());
        bob.await(HUB + "nextsong");
    }

    @Test
    public void aHostKeepsItsSongWhenAnEarlierOneIsRemovedAndStopsAtTheShuffledEnd() throws Exception {
        open();
        rig.hold = true;
        hostFromM3u();
        awaitHosting();
        // Shuffle is switched on before skipping, so the end of the queue is reached in shuffled
        // order.
        hub.get().findViewById(R.id.shuffle).performClick();
        hub.get().findViewById(R.id.next_song).performClick();
        HubRig.waitFor("song B", () -> rig.heardByte('B'));

        hub.get().findViewById(R.id.fab_add).performClick();
        ActivityController<AddSongsActivity> adder = Robolectric.buildActivity(AddSongsActivity.class,
                shadowOf(hub.get()).getNextStartedActivity()).setup();
        // Song A is already queued, so tapping its row removes it. Song B keeps playing and
        // becomes the only entry.
        row(adder.get().findViewById(R.id.all_songs_list), 0).performClick();
        assertEquals(1, PlayQueue.getInstance().size());
        assertEquals("Song B", PlayQueue.getInstance().getCurrentSong().getTitle());
        adder.get().onBackPressed();
        adder.pause().stop().destroy();

        rig.hold = false;
        // With hold cleared and the speaker released, Song B runs out. Being last in the shuffled
        // queue, playback stops and the title goes back to "0".
        rig.speaker.release(100);
        HubRig.waitFor("the player to stop", () -> playerTitle().equals("0"));
        assertFalse(MusicServiceClient.getInstance().isPlaying());
    }

    @Test
    public void hostSyncsClientsAndClosingTheHubStopsThem() throws Exception {
        open();
        hostFromM3u();
        awaitHosting();
        HubRig.Peer bob = rig.client("Bob");
        bob.await("Welcome");
        // a client that leaves is dropped from the host's list
        AtomicReference<String[]> clients = new AtomicReference<>(new String[0]);
        // The callback receives the host's current array of client names each time the list
        // changes.
        MusicServiceClient.getInstance().setPlaylistCallback(clients::set);
        HubRig.Peer carl = rig.client("Carl");
        carl.await("Welcome");
        carl.close();
        // Gives the host time to notice that Carl dropped before Dan joins, so the list then holds
        // only Bob and Dan.
        Thread.sleep(300);
        rig.client("Dan").await("Welcome");
        HubRig.waitFor("Dan in the list", () -> String.join(",", Arrays.asList(clients.get())).contains("Dan"));
        assertEquals(2, clients.get().length);

        // As host, sync broadcasts seeknow. Sync options are for clients only and give a toast
        // instead.
        shadowOf(hub.get()).clickMenuItem(R.id.sync);
        bob.await(HUB + "seeknow");
        shadowOf(hub.get()).clickMenuItem(R.id.sync_options);
        assertEquals(rig.app.getString(R.string.available_in_client_mode_only), ShadowToast.getTextOfLatestToast());
        shadowOf(hub.get()).clickMenuItem(R.id.help);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // The first back press only warns with back_to_quit. The second one finishes the activity.
        hub.get().onBackPressed();
        assertEquals(rig.app.getString(R.string.back_to_quit), ShadowToast.getTextOfLatestToast());
        hub.get().onBackPressed();
        assertTrue(hub.get().isFinishing());
        hub.pause().stop().destroy();
        // Destroying the hub must stop MusicPlayerService. Destroying the rig's service then sends
        // stop to connected clients.
        assertEquals(MusicPlayerService.class.getName(), shadowOf(rig.app).getNextStoppedService().getComponent().getClassName());
        rig.service.destroy();
        bob.await(HUB + "stop");
        // The activity was already destroyed above, so clearing it keeps tearDown from running the
        // lifecycle a second time.
        hub = null;
    }

    @Test
    public void aHubFromTheListIsJoinedAndPlayedUntilItStops() throws Exception {
        open();
        rig.hold = true;
        // The names the fake hubs answer with. The server list shows Alice in row 0 and Al in row
        // 1, and the empty view is hidden.
        rig.replies = new String[]{"Alice", "Al"};
        HubRig.Peer alice = rig.hub(hostSong);
        shadowOf(hub.get()).clickMenuItem(R.id.join);
        Dialog servers = dialog("joinServers");
        assertEquals("Al", ((TextView) row(servers.findViewById(R.id.list_users), 1).findViewById(R.id.username)).getText().toString());
        assertEquals(View.GONE, servers.findViewById(R.id.empty_view).getVisibility());
        View row = row(servers.findViewById(R.id.list_users), 0);
        assertEquals("Alice", ((TextView) row.findViewById(R.id.username)).getText().toString());
        row.performClick();

        // When it joins, the client introduces itself with DETAILS and its username, then fetches
        // album art over HTTP before playing the host song.
        alice.await("DETAILS\tAnn");
        alice.await("GET /musicplayer.audioplayer.albumart");
        HubRig.waitFor("the host song", () -> rig.heardByte('H'));
        assertEquals("Host Song", playerTitle());
        View player = hub.get().findViewById(R.id.hub_player);
        // The player background becomes a ColorDrawable taken from the host's album art, checked
        // here as strongly red with almost no green.
        HubRig.waitFor("the art's colour", () -> player.getBackground() instanceof ColorDrawable
                && Color.red(((ColorDrawable) player.getBackground()).getColor()) > 0xB0
                && Color.green(((ColorDrawable) player.getBackground()).getColor()) < 0x20);
        assertTrue(MusicServiceClient.getInstance().isConnected());
        alice.send(HUB + "changeplaystate\tfalse");
        HubRig.waitFor("the pause", () -> !MusicServiceClient.getInstance().isPlaying());

        // A stop from the host disconnects the client and resets the player title to "0".
        alice.send(HUB + "stop");
        HubRig.waitFor("the player to reset", () -> playerTitle().equals("0"));
        assertFalse(MusicServiceClient.getInstance().isConnected());

        // Without Wi-Fi, join goes to the system Wi-Fi settings instead of the server list.
        rig.setWifi(false);
        shadowOf(hub.get()).clickMenuItem(R.id.join);
        assertEquals("android.settings.WIFI_SETTINGS", shadowOf(hub.get()).getNextStartedActivity().getAction());
    }

    @Test
    public void aRecreatedHubScreenKeepsItsDialogsAndPlayerWorking() {
        open();
        shadowOf(hub.get()).clickMenuItem(R.id.join);
        dialog("joinServers");
        // Recreating the activity must restore the open dialog fragment and hand the service
        // client the new player fragment as its listener.
        hub.recreate();
        HubRig.waitFor("the new player", () -> MusicServiceClient.getInstance().getPlayerListener() == hub.get().playerFragment);
        dialog("joinServers").findViewById(R.id.join).performClick();
        dialog("joinDialog");
        hub.recreate();
        Dialog join = dialog("joinDialog");
        ((EditText) join.findViewById(R.id.music_hub_id)).setText("1");
        join.findViewById(R.id.join).performClick();
        HubRig.waitFor("the no-hub toast", () -> rig.app.getString(R.string.no_host_found).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aHubIdIsCheckedAndAMissingHubReported() {
        open();
        // Empty, 0, 256 and a non-number must all be rejected with the invalid-ID toast. The ID
        // itself is the assertion message, so a failure names the case.
        for (String id : new String[]{"", "0", "256", "x"}) {
            ShadowToast.reset();
            joinById(id);
            assertEquals(id, rig.app.getString(R.string.invalid_music_hub_id), ShadowToast.getTextOfLatestToast());
            dialog("joinDialog").dismiss();
        }
        ShadowToast.reset();
        // ID 1 passes validation, but with no hub running the join reports no_host_found and the
        // player stays at "0".
        joinById("1");
        HubRig.waitFor("the no-hub toast", () -> rig.app.getString(R.string.no_host_found).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("0", playerTitle());
    }

    @Test
    public void aClientSyncsWithItsHostAndTunesItsOffset() throws Exception {
        open();
        rig.hold = true;
        HubRig.Peer alice = rig.hub(hostSong);
        joinById("1");
        alice.await("DETAILS\tAnn");
        HubRig.waitFor("playing", () -> MusicServiceClient.getInstance().isPlaying());
        // A client asks its host for a sync by itself once playback starts, and again after the
        // sync menu item or the offset apply button.
        alice.await(HUB + "requestsync");

        shadowOf(hub.get()).clickMenuItem(R.id.sync);
        alice.await(HUB + "requestsync");
        shadowOf(hub.get()).clickMenuItem(R.id.sync_options);
        Dialog options = dialog("syncOptions");
        // Two raises and one lowering leave the field at "10". A typed 25 is then applied as
        // MusicServiceClient.syncOffset.
        options.findViewById(R.id.adjust_sync_positive).performClick();
        options.findViewById(R.id.adjust_sync_positive).performClick();
        options.findViewById(R.id.adjust_sync_negative).performClick();
        assertEquals("10", ((EditText) options.findViewById(R.id.edit_sync_options)).getText().toString());
        ((EditText) options.findViewById(R.id.edit_sync_options)).setText("25");
        options.findViewById(R.id.adjust_sync).performClick();
        alice.await(HUB + "requestsync");
        assertEquals(25, MusicServiceClient.syncOffset);

        // after leaving, the menu is as before joining
        shadowOf(hub.get()).clickMenuItem(R.id.leave_hub);
        // A PopupMenu supplies an empty Menu, so the options-menu callbacks can be run directly
        // and their visibility choices read back.
        Menu menu = new PopupMenu(hub.get(), hub.get().getWindow().getDecorView()).getMenu();
        hub.get().onCreateOptionsMenu(menu);
        hub.get().onPrepareOptionsMenu(menu);
        assertTrue(menu.findItem(R.id.load_playlist).isVisible());
        assertTrue(menu.findItem(R.id.sync_options).isVisible());
    }

    @Test
    public void theDashboardOpensTheHubWhichAsksForANameAndOpensHubSettings() throws Exception {
        // An empty username makes the hub ask for a name. Clearing FIRST_TIME_INTRO lets StartApp
        // go straight to the dashboard.
        AppPreferences.setUsername(rig.app, "");
        AppConfig.getPrefs().putBoolean("FIRST_TIME_INTRO", false);
        Activity start = StartApp.launch(StartApp.launcherIntent()).get();
        StartApp.answerPermission(start, true);
        RecyclerView shortcuts = start.findViewById(R.id.extra_recycler_view);
        View shortcut = null;
        // Searches up to four dashboard shortcuts for the row labelled music_hub, then clicks its
        // default_id view.
        for (int i = 0; shortcut == null && i < 4; i++) {
            View row = row(shortcuts, i);
            if (((TextView) row.findViewById(R.id.item_name)).getText().toString().equals(rig.app.getString(R.string.music_hub))) {
                shortcut = row.findViewById(R.id.default_id);
            }
        }
        shortcut.performClick();
        hub = Robolectric.buildActivity(MainHubActivity.class, shadowOf(start).getNextStartedActivity()).setup();
        HubRig.waitFor("the name dialog", () -> hub.get().getSupportFragmentManager().findFragmentByTag("username") != null);
        View dialog = ((DialogFragment) hub.get().getSupportFragmentManager().findFragmentByTag("username")).getView();
        // Submitting an empty name gives the invalid_username toast and leaves the dialog open for
        // a second try.
        dialog.findViewById(R.id.join).performClick();
        assertEquals(rig.app.getString(R.string.invalid_username), ShadowToast.getTextOfLatestToast());
        ((EditText) dialog.findViewById(R.id.music_hub_id)).setText("Ann");
        dialog.findViewById(R.id.join).performClick();
        assertEquals("Ann", AppPreferences.getUsername(rig.app));
        // The hotspot name is built from the username, so "Ann" gives "Ann's Music Hub Network".
        assertEquals("Ann's Music Hub Network", AppPreferences.getHotspotName(rig.app));

        shadowOf(hub.get()).clickMenuItem(R.id.hub_settings);
        HubSettingsActivity settings = Robolectric.buildActivity(HubSettingsActivity.class,
                shadowOf(hub.get()).getNextStartedActivity()).setup().get();
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.content_wrapper);
        Preference username = fragment.findPreference("username");
        Preference hotspot = fragment.findPreference("hotspot_name");
        String prefix = rig.app.getString(R.string.current_hotspot_name) + " ";
        assertEquals("Ann", username.getSummary());
        assertEquals(prefix + "Ann's Music Hub Network", hotspot.getSummary());
        // Both listeners refuse an empty value by returning false. A valid name is accepted and
        // shown as the new summary.
        assertFalse(username.getOnPreferenceChangeListener().onPreferenceChange(username, ""));
        assertFalse(hotspot.getOnPreferenceChangeListener().onPreferenceChange(hotspot, ""));
        assertTrue(username.getOnPreferenceChangeListener().onPreferenceChange(username, "Bob"));
        assertEquals("Bob", username.getSummary());
    }
}
