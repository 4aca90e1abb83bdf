package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileWriter;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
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
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HubHostTest {
    @Rule
    public TemporaryFolder dir = new TemporaryFolder();
    private HubRig rig;
    private ActivityController<MainHubActivity> hub;
    private String songA;
    private String songB;

    @Before
    public void setUp() throws Exception {
        rig = new HubRig(true, "Ann");
        songA = rig.song(dir.getRoot(), "Song A", 'A');
        songB = rig.song(dir.getRoot(), "Song B", 'B');
        hub = Robolectric.buildActivity(MainHubActivity.class).setup();
    }

    @After
    public void tearDown() throws Exception {
        hub.pause().stop().destroy();
        rig.close();
    }

    static View row(RecyclerView list, int position) {
        HubRig.waitFor("row " + position, () -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            return list.findViewHolderForAdapterPosition(position) != null;
        });
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private void awaitHosting() {
        NotificationManager manager = (NotificationManager) rig.app.getSystemService(Context.NOTIFICATION_SERVICE);
        HubRig.waitFor("the hub notification", () -> shadowOf(manager).getAllNotifications().size() == 1);
        assertEquals("Music Hub ID: 2", shadowOf(manager).getAllNotifications().get(0).extras.getString(Notification.EXTRA_TITLE));
        HubRig.waitFor("song A on the speaker", () -> rig.heardByte('A'));
    }

    private void hostFromM3u() throws Exception {
        File m3u = dir.newFile("party.m3u");
        try (FileWriter writer = new FileWriter(m3u)) {
            writer.write("#EXTM3U\n#EXTINF:60,Song A\n" + songA + "\n/gone.mp3\n" + songB + "\n");
        }
        shadowOf(hub.get()).clickMenuItem(R.id.load_playlist);
        ShadowActivity.IntentForResult picker = shadowOf(hub.get()).getNextStartedActivityForResult();
        assertEquals(M3UPickerActivity.class.getName(), picker.intent.getComponent().getClassName());
        assertEquals(47, picker.requestCode);
        // the picker answers with its FileProvider's content URI
        shadowOf(hub.get()).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(FileProvider.getUriForFile(rig.app, rig.app.getPackageName() + ".provider", m3u)));
    }

    @Test
    public void pickedSongsAreHostedAndServedToClients() throws Exception {
        hub.get().findViewById(R.id.fab_add).performClick();
        ActivityController<AddSongsActivity> adder = Robolectric.buildActivity(AddSongsActivity.class,
                shadowOf(hub.get()).getNextStartedActivity()).setup();
        RecyclerView songs = adder.get().findViewById(R.id.all_songs_list);
        assertEquals("Song B", ((TextView) row(songs, 1).findViewById(R.id.song_name)).getText().toString());
        ImageView thumbnail = row(songs, 0).findViewById(R.id.all_songs_album_art);
        HubRig.waitFor("the letter thumbnail", () -> thumbnail.getDrawable() instanceof BitmapDrawable);
        row(songs, 0).performClick();
        row(songs, 1).performClick();
        row(songs, 1).performClick();
        assertEquals(1, PlayQueue.getInstance().size());
        row(songs, 1).performClick();
        adder.get().onBackPressed();
        adder.pause().stop().destroy();
        hub.pause().resume();

        awaitHosting();
        HubRig.Peer bob = rig.client("Bob");
        assertEquals("Welcome", bob.next());
        bob.send("musicplayer.audioplayer.getsong");
        assertEquals("Song A\tArtist A\t60000\t35\tAlbum A", bob.next());
        bob.send("musicplayer.audioplayer.albumart");
        assertTrue(bob.next().matches("[0-9a-f]{32}"));
        String range = HubRig.get("song.mp3", "10-19");
        assertTrue(range, range.startsWith("HTTP/1.1 206") && range.endsWith("\r\n\r\n<AAAAAAAA>"));
        String whole = HubRig.get("song.mp3", null);
        assertTrue(whole.startsWith("HTTP/1.1 200") && whole.contains("Content-Length: 4096"));
        assertTrue(HubRig.get("musicplayer.audioplayer.albumart", null).contains("Content-Type: image/png"));
    }

    @Test
    public void anM3uFileIsHostedAfterTheNetworkDialog() throws Exception {
        rig.setWifi(false);
        hostFromM3u();
        HubRig.waitFor("the network dialog", () -> hub.get().getSupportFragmentManager().findFragmentByTag("networkDialog") != null);
        assertNull(hub.get().getSupportFragmentManager().findFragmentByTag("loadingSongs"));
        assertEquals(2, PlayQueue.getInstance().size());
        assertEquals("Song B", PlayQueue.getInstance().getSong(1).getTitle());
        View dialog = hub.get().getSupportFragmentManager().findFragmentByTag("networkDialog").getView();
        dialog.findViewById(R.id.hotSpot).performClick();
        awaitHosting();
    }

    @Test
    public void hostControlsPlayAndClientsFollow() throws Exception {
        rig.hold = true;
        hostFromM3u();
        awaitHosting();
        HubRig.Peer bob = rig.client("Bob");
        assertEquals("Welcome", bob.next());

        hub.get().findViewById(R.id.play_pause).performClick();
        assertEquals("musicplayer.audioplayer.changeplaystate\tfalse", bob.await("musicplayer.audioplayer.changeplaystate"));
        hub.get().findViewById(R.id.play_pause).performClick();
        assertEquals("musicplayer.audioplayer.changeplaystate\ttrue", bob.await("musicplayer.audioplayer.changeplaystate"));

        hub.get().findViewById(R.id.next_song).performClick();
        HubRig.waitFor("song B on the speaker", () -> rig.heardByte('B'));
        bob.await("musicplayer.audioplayer.nextsong");
        assertEquals(1, PlayQueue.getInstance().indexOfCurrent());

        ((TextView) hub.get().findViewById(R.id.current_song_time)).setText("0:05");
        hub.get().findViewById(R.id.previous_song).performClick();
        bob.await("musicplayer.audioplayer.seeknow");
        assertEquals(1, PlayQueue.getInstance().indexOfCurrent());

        SeekBar seekBar = hub.get().findViewById(R.id.seek_bar);
        SeekBar.OnSeekBarChangeListener drag = shadowOf(seekBar).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seekBar);
        drag.onProgressChanged(seekBar, 50, true);
        assertEquals("0:30", ((TextView) hub.get().findViewById(R.id.current_song_time)).getText().toString());
        drag.onStopTrackingTouch(seekBar);
        bob.await("musicplayer.audioplayer.seeknow");

        hub.get().findViewById(R.id.shuffle).performClick();
        assertTrue(PlayQueue.getInstance().isShuffle());
        hub.get().findViewById(R.id.repeat).performClick();
        assertEquals(MusicServiceClient.RepeatMode.ALL, MusicServiceClient.getInstance().getRepeatMode());

        rig.heard.clear();
        row(hub.get().findViewById(R.id.playlist), 0).performClick();
        HubRig.waitFor("song A again", () -> rig.heardByte('A'));
        assertEquals(0, PlayQueue.getInstance().indexOfCurrent());
        bob.await("musicplayer.audioplayer.nextsong");
    }

    @Test
    public void hostSyncsClientsAndClosingTheHubStopsThem() throws Exception {
        hostFromM3u();
        awaitHosting();
        HubRig.Peer bob = rig.client("Bob");
        assertEquals("Welcome", bob.next());

        shadowOf(hub.get()).clickMenuItem(R.id.sync);
        bob.await("musicplayer.audioplayer.seeknow");
        shadowOf(hub.get()).clickMenuItem(R.id.sync_options);
        assertEquals(rig.app.getString(R.string.available_in_client_mode_only), ShadowToast.getTextOfLatestToast());
        shadowOf(hub.get()).clickMenuItem(R.id.help);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        hub.pause().stop().destroy();
        assertEquals(MusicPlayerService.class.getName(), shadowOf(rig.app).getNextStoppedService().getComponent().getClassName());
        rig.service.destroy();
        bob.await("musicplayer.audioplayer.stop");
        hub = Robolectric.buildActivity(MainHubActivity.class);
    }
}
