package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.o;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import d.a.a.f_2;
import d.a.a.o.e_2;

import java.util.ArrayList;
import java.util.Collections;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.AppPreferences;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.HubId;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.MusicServiceClient;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.PlayQueue;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.PlaylistLoader;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.dialogs.HubServersDialog;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.dialogs.JoinHubIdDialog;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.dialogs.NetworkDialog;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.dialogs.ProgressDialogFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.dialogs.SyncOptionsDialog;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.dialogs.UsernameDialog;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.player.PlayerFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.player.PlaylistsFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.IconUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.StringRes;

public class MainHubActivity extends d.a.a.b_2
        implements MusicServiceClient.PlaylistCallback, c.r.a.b_2.d_2, d.a.a.o.a, e_2, d.a.a.o.c_2 {

    public PlaylistsFragment playlistFragment;
    public PlayerFragment playerFragment;
    private ArrayList<String> songPaths;
    private boolean backPressed = false;

    /**
     * Order matters: the old session is dropped and the queue emptied before joining, so nothing
     * from the previous hub carries into the new one. The player is attached only after connect
     * and then told it is connected.
     */
    public void connectToServer(String hubId) {
        MusicServiceClient.getInstance().disconnect();
        PlayQueue.getInstance().clear();
        MusicServiceClient.getInstance().connect(hubId);
        MusicServiceClient.getInstance().setPlayer(playerFragment);
        playerFragment.onConnected();
    }

    public void switchMode(int mode) {
        // Selecting the mode already current does nothing, so the list and player are not
        // refreshed needlessly.
        if (mode != PlayQueue.getInstance().getCurrent()) {
            MusicServiceClient.getInstance().setCurrent(mode);
            playlistFragment.adapter.h();
            playerFragment.refresh();
        }
    }

    @Override
    public void setSongPaths(String[] paths) {
        // The existing list is reused and its contents replaced, not appended to. paths must be
        // non-null, since Collections.addAll iterates it.
        ArrayList<String> arrayList = this.songPaths;
        if (arrayList != null) {
            arrayList.clear();
        } else {
            this.songPaths = new ArrayList<>();
        }
        Collections.addAll(this.songPaths, paths);
    }

    @Override
    public int a() {
        return 2;
    }

    @Override
    public int d() {
        return 0;
    }

    @Override
    public int g() {
        // Gradient and image backgrounds give 0. Other themes take the value f_2 returns for the
        // current theme name.
        if (MusicUtils.isGradientView(this) || MusicUtils.isImageView(this)) {
            return 0;
        }
        return f_2.y(this, MusicUtils.getThemeName(this));
    }

    @Override
    public void i(c.r.a.b_2 source) {
    }

    @Override
    public int m() {
        // Gradient and image backgrounds give 0 here as well. Other themes defer to f_2 for the
        // theme name.
        if (MusicUtils.isGradientView(this) || MusicUtils.isImageView(this)) {
            return 0;
        }
        return f_2.A(this, MusicUtils.getThemeName(this));
    }

    @Override
    public int q() {
        return R.style.AppThemeNormalLight;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is RESULT_OK
        if (requestCode == 47 && resultCode == -1) {
            // The loading dialog goes up before the playlist loads. The result must carry data,
            // because its path is read directly.
            ProgressDialogFragment loadingDialog = ProgressDialogFragment.newInstance(getString(R.string.loading_songs));
            o transaction = getSupportFragmentManager().a();
            transaction.c(loadingDialog, "loadingSongs");
            transaction.h();
            PlaylistLoader.getInstance().load(this, intent.getData().getPath());
            this.playlistFragment.adapter.h();
            // Hosting starts only when Wi-Fi is on and connected, or the user chose to skip the
            // check. An empty queue never starts streaming.
            if (HubId.isWifiEnabled(this) && HubId.isWifiConnected(this) || HubId.isNetworkCheckSkipped(this)) {
                if (PlayQueue.getInstance().size() > 0 && !MusicServiceClient.getInstance().isStreaming()) {
                    // The server is started only if this device is not already hosting.
                    if (!MusicServiceClient.getInstance().isServer()) {
                        MusicServiceClient.getInstance().startServer();
                    }
                    MusicServiceClient.getInstance().startStreaming();
                    return;
                }
                return;
            }
            if (PlayQueue.getInstance().size() > 0) {
                NetworkDialog networkDialog = NetworkDialog.newInstance(new WifiSettingsClickListener());
                // The tag lookup keeps a second network dialog from stacking on one already shown.
                if (getSupportFragmentManager().d("networkDialog") == null) {
                    o networkTransaction = getSupportFragmentManager().a();
                    networkTransaction.c(networkDialog, "networkDialog");
                    networkTransaction.h();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!MusicServiceClient.getInstance().isServer() && !MusicServiceClient.getInstance().isConnected()) {
            if (this.backPressed) {
                this.playerFragment.close();
                return;
            } else {
                finish();
                this.backPressed = true;
                return;
            }
        }
        // While hosting or connected, a second back press within two seconds quits
        if (this.backPressed) {
            finish();
            return;
        }
        Toast.makeText(this, R.string.back_to_quit, 0).show();
        // The flag clears after 2000 ms. Presses further apart than that each just show the toast
        // again.
        new Handler().postDelayed(new BackPressResetTask(), 2000L);
        this.backPressed = true;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_start);
        if (MusicUtils.isGradientView(this) || MusicUtils.isImageView(this)) {
            MusicUtils.setWindowBackground(this, MusicUtils.getGradientViewColor(this));
        }
        // Both fragments are created again on every creation, including after a configuration
        // change.
        initPlayerFragment();
        initPlaylistFragment();
        // The service client is set up and wired to this activity only on a fresh start, not on
        // recreation.
        if (bundle == null) {
            MusicServiceClient.getInstance().init(this);
            MusicServiceClient.getInstance().setPlayer(this.playerFragment);
            MusicServiceClient.getInstance().setPlaylistCallback(this);
        }
        // A null or empty stored username prompts for one.
        if (AppPreferences.getUsername(this) == null || AppPreferences.getUsername(this).equals("")) {
            UsernameDialog.newInstance().S(getSupportFragmentManager(), "username");
        }
        if (bundle == null) {
            return;
        }
        // On recreation, a non-empty queue refreshes the player. With an empty queue, the player
        // is reset unless this device hosts.
        if (PlayQueue.getInstance().size() > 0) {
            this.playerFragment.refresh();
        } else if (!MusicServiceClient.getInstance().isServer()) {
            this.playerFragment.reset();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.users, menu);
        menu.findItem(R.id.help).setIcon(IconUtils.getIcon(CommunityMaterial.a.cmd_help_circle_outline));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        this.playerFragment.close();
        MusicServiceClient.getInstance().release(this);
        // The skip choice lasts only until the activity is destroyed, so the next launch asks
        // about the network again.
        HubId.setNetworkCheckSkipped(this, false);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.sync:
                // A client asks for a sync, while the host pushes one. After either, the item
                // still reaches super.
                if (!MusicServiceClient.getInstance().isServer()) {
                    MusicServiceClient.getInstance().requestSync();
                    break;
                } else {
                    MusicServiceClient.getInstance().sendSync();
                    break;
                }
            case R.id.sync_options:
                // Sync options open only for a client that is not hosting. Otherwise a toast
                // explains why.
                if (!MusicServiceClient.getInstance().isServer() && MusicServiceClient.getInstance().isClientMode()) {
                    o transaction = getSupportFragmentManager().a();
                    transaction.c(SyncOptionsDialog.newInstance(), "syncOptions");
                    transaction.h();
                } else {
                    Toast.makeText(this, R.string.available_in_client_mode_only, 1).show();
                }
                return true;
            case R.id.help:
                showHelpDialog();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.join:
                // Joining needs Wi-Fi enabled and connected, and a skipped network check does not
                // count here. Without Wi-Fi, the Wi-Fi settings screen opens instead.
                if (HubId.isWifiEnabled(this) && HubId.isWifiConnected(this)) {
                    o transaction = getSupportFragmentManager().a();
                    transaction.c(HubServersDialog.newInstance(), "joinServers");
                    transaction.h();
                    invalidateOptionsMenu();
                } else {
                    startActivity(new Intent("android.settings.WIFI_SETTINGS").setFlags(536870912));
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items are hidden by position, so these indices depend on the order in R.menu.users.
        // Reordering that menu changes which items are hidden.
        if (!MusicServiceClient.getInstance().isServer() && MusicServiceClient.getInstance().isClientMode()
                && !MusicServiceClient.getInstance().isConnected()) {
            menu.getItem(0).setVisible(false);
            menu.getItem(2).setVisible(false);
            menu.getItem(5).setVisible(false);
            menu.getItem(6).setVisible(false);
        }
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public void onResume() {
        super.onResume();
        this.playlistFragment.adapter.h();
        // Same network rule as after picking songs: streaming starts only with a non-empty queue
        // that is not streaming yet.
        if (HubId.isWifiEnabled(this) && HubId.isWifiConnected(this) || HubId.isNetworkCheckSkipped(this)) {
            if (PlayQueue.getInstance().size() > 0 && !MusicServiceClient.getInstance().isStreaming()) {
                MusicServiceClient.getInstance().startServer();
                MusicServiceClient.getInstance().startStreaming();
                return;
            }
            return;
        }
        // No dialog is shown when the queue is empty or a network dialog is already shown.
        if (PlayQueue.getInstance().size() <= 0 || getSupportFragmentManager().d("networkDialog") != null) {
            return;
        }
        NetworkDialog.newInstance(new NetworkDialogClickListener()).S(getSupportFragmentManager(), "networkDialog");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    public void initPlayerFragment() {
        this.playerFragment = new PlayerFragment();
        o transaction = getSupportFragmentManager().a();
        transaction.n(R.id.player_layout, this.playerFragment);
        transaction.h();
    }

    public void initPlaylistFragment() {
        this.playlistFragment = new PlaylistsFragment();
        o transaction = getSupportFragmentManager().a();
        transaction.n(R.id.playlist_layout, this.playlistFragment);
        transaction.h();
    }

    public void showHelpDialog() {
        WebView webView = new WebView(this);
        String helpHtml = StringRes.getString(R.string.help_music_hub);
        // The help text is HTML from a string resource, shown in a WebView inside the dialog.
        webView.loadData(helpHtml, "text/html", "utf-8");

        MaterialDialog.d_2 builder = new MaterialDialog.d_2(this);
        builder.v(R.string.how_does_music_hub_works);
        builder.f(webView, true);
        builder.s(R.string.ok);
        builder.u();

    }

    public void showJoinDialog() {
        JoinHubIdDialog.newInstance(new JoinServerListener()).S(getSupportFragmentManager(), "joinDialog");
    }

    class JoinServerListener implements JoinHubIdDialog.JoinListener {
        JoinServerListener() {
        }

        @Override
        public void onJoin(String str) {
            // A null hub id is ignored.
            if (str != null) {
                MainHubActivity.this.connectToServer(str);
            }
        }
    }

    class BackPressResetTask implements Runnable {
        BackPressResetTask() {
        }

        @Override
        public void run() {
            MainHubActivity.this.backPressed = false;
        }
    }

    class WifiSettingsClickListener implements DialogInterface.OnClickListener {
        WifiSettingsClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // -1 is the positive button
            if (i == -1) {
                MainHubActivity.this.startActivity(new Intent("android.settings.WIFI_SETTINGS").setFlags(536870912));
                return;
            }
            // Any other button records the skip, so later checks pass without Wi-Fi, and then
            // starts hosting and streaming.
            HubId.setNetworkCheckSkipped(MainHubActivity.this, true);
            MusicServiceClient.getInstance().startServer();
            MusicServiceClient.getInstance().startStreaming();
        }

    }

    class NetworkDialogClickListener implements DialogInterface.OnClickListener {
        NetworkDialogClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            // -1 is the positive button
            if (i == -1) {
                MainHubActivity.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                return;
            }
            // Any other button records the skip and starts the server. Streaming starts only if it
            // is not already running.
            HubId.setNetworkCheckSkipped(MainHubActivity.this, true);
            MusicServiceClient.getInstance().startServer();
            if (!MusicServiceClient.getInstance().isStreaming()) {
                MusicServiceClient.getInstance().startStreaming();
            }
        }
    }
}
