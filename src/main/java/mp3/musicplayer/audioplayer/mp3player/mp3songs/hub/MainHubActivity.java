/*
 * Hosts the music hub screen: it places a player fragment and a playlist fragment, binds the
 * shared MusicServiceClient singleton, and routes menu actions, dialogs and back presses to it and
 * to the PlayQueue singleton. Picking an M3U file, or resuming with a non-empty queue, starts
 * hosting and playback when Wi-Fi is enabled and connected or the network check is skipped.
 * Otherwise a network dialog offers Wi-Fi settings or skipping the check. Joining another hub goes
 * through connectToServer, which empties the local queue before pointing the client at the new
 * host. onCreate must create playerFragment before the service listeners are registered, since
 * they are given that fragment.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.fragment.app.FragmentTransaction;
import androidx.palette.graphics.Palette;

import com.afollestad.materialdialogs.MaterialDialog;
import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import com.afollestad.appthemeengine.ATEActivity;
import com.afollestad.appthemeengine.Config;
import com.afollestad.appthemeengine.customizers.ATEActivityThemeCustomizer;
import com.afollestad.appthemeengine.customizers.ATEStatusBarCustomizer;
import com.afollestad.appthemeengine.customizers.ATEToolbarCustomizer;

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

import com.nononsenseapps.filepicker.Utils;

public class MainHubActivity extends ATEActivity
        implements MusicServiceClient.PlaylistCallback, Palette.PaletteAsyncListener, ATEActivityThemeCustomizer, ATEToolbarCustomizer, ATEStatusBarCustomizer {

    /**
     * Each onCreate replaces both fragment fields with new instances through initPlayerFragment
     * and initPlaylistFragment.
     */
    public PlaylistsFragment playlistFragment;
    public PlayerFragment playerFragment;
    /**
     * Stays null until the first onPlaylistReceived callback; after that it holds only the most
     * recent list.
     */
    private ArrayList<String> clients;
    /**
     * Set by the first back press and cleared by BackPressResetTask two seconds later. It decides
     * whether the next press quits.
     */
    private boolean backPressed = false;

    /**
     * Stops playback and empties the queue before the host changes, so songs from the previous
     * session are not left in it. The player listener is then set again, and the fragment waits
     * for the new host.
     */
    public void connectToServer(String hostAddress) {
        MusicServiceClient.getInstance().stopPlayback();
        PlayQueue.getInstance().clear();
        MusicServiceClient.getInstance().setHostAddress(hostAddress);
        MusicServiceClient.getInstance().setPlayerListener(playerFragment);
        playerFragment.showPleaseWait();
    }

    /**
     * The mode is a queue index. If index 3 is already current, passing 3 does nothing. Any other
     * index is played, and both the list and the player are refreshed to match.
     */
    public void switchMode(int mode) {
        if (mode != PlayQueue.getInstance().indexOfCurrent()) {
            MusicServiceClient.getInstance().playIndex(mode);
            playlistFragment.adapter.notifyDataSetChanged();
            playerFragment.refreshPlayer();
        }
    }

    @Override
    public void onPlaylistReceived(String[] clientList) {
        // The existing list is reused and its contents replaced, not appended to. clientList must
        // be non-null, since Collections.addAll iterates it.
        if (clients != null) {
            clients.clear();
        } else {
            clients = new ArrayList<>();
        }
        Collections.addAll(clients, clientList);
    }

    @Override
    public int getLightToolbarMode() {
        return Config.LIGHT_MODE_AUTO;
    }

    @Override
    public int getLightStatusBarMode() {
        return Config.LIGHT_MODE_OFF;
    }

    @Override
    public int getToolbarColor() {
        // Gradient and image backgrounds give 0. Other themes take the value Config returns for the
        // current theme name.
        if (MusicUtils.isGradientView(this) || MusicUtils.isImageView(this)) {
            return Color.TRANSPARENT;
        }
        return Config.primaryColor(this, MusicUtils.getThemeName(this));
    }

    @Override
    public void onGenerated(Palette source) {
    }

    @Override
    public int getStatusBarColor() {
        // Gradient and image backgrounds give 0 here as well. Other themes defer to Config for the
        // theme name.
        if (MusicUtils.isGradientView(this) || MusicUtils.isImageView(this)) {
            return Color.TRANSPARENT;
        }
        return Config.primaryColorDark(this, MusicUtils.getThemeName(this));
    }

    @Override
    public int getActivityTheme() {
        // Returns one style for every theme name. Per-theme colour comes from the toolbar and
        // status bar methods.
        return R.style.AppThemeNormalLight;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // -1 is RESULT_OK
        if (requestCode == 47 && resultCode == RESULT_OK) {
            // The loading dialog goes up before the playlist loads. The result must carry data,
            // because its URI is resolved to the file.
            ProgressDialogFragment loadingDialog = ProgressDialogFragment.newInstance(getString(R.string.loading_songs));
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(loadingDialog, "loadingSongs");
            // Commits at once so the dialog is attached before loadPlaylist is called. It is
            // dismissed as soon as that call returns.
            transaction.commitNowAllowingStateLoss();
            // The picker's file URI is turned into a filesystem path through the file picker
            // library's Utils.
            PlaylistLoader.getInstance().loadPlaylist(this, Utils.getFileForUri(intent.getData()).getPath());
            loadingDialog.dismissAllowingStateLoss();
            // Refreshes the list so newly loaded songs show up.
            this.playlistFragment.adapter.notifyDataSetChanged();
            // Because && binds tighter than ||, this reads as (Wi-Fi enabled and connected) or
            // check skipped.
            if (HubId.isWifiEnabled(this) && HubId.isWifiConnected(this) || HubId.isNetworkCheckSkipped(this)) {
                if (PlayQueue.getInstance().size() > 0 && !MusicServiceClient.getInstance().isActive()) {
                    // Unlike onResume, this avoids starting hosting a second time when it is
                    // already running.
                    if (!MusicServiceClient.getInstance().isHosting()) {
                        MusicServiceClient.getInstance().startHosting();
                    }
                    MusicServiceClient.getInstance().startPlayback();
                    return;
                }
                // With an empty queue, or a client already active, nothing further happens.
                return;
            }
            if (PlayQueue.getInstance().size() > 0) {
                NetworkDialog networkDialog = NetworkDialog.newInstance(new WifiSettingsClickListener());
                // The tag lookup keeps a second network dialog from being stacked on one that is
                // already showing.
                if (getSupportFragmentManager().findFragmentByTag("networkDialog") == null) {
                    FragmentTransaction networkTransaction = getSupportFragmentManager().beginTransaction();
                    networkTransaction.add(networkDialog, "networkDialog");
                    networkTransaction.commitAllowingStateLoss();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        if (!MusicServiceClient.getInstance().isHosting() && !MusicServiceClient.getInstance().isConnected()) {
            if (this.backPressed) {
                this.playerFragment.leaveHub();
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
        Toast.makeText(this, R.string.back_to_quit, Toast.LENGTH_SHORT).show();
        // Example: a press at 0 s shows the toast, a press at 1.5 s finishes, and a press at 2.5 s
        // only shows the toast again.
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
        initPlayerFragment();
        initPlaylistFragment();
        // The service is bound and the listeners are registered only on a fresh start, not when
        // the activity is recreated from saved state.
        if (bundle == null) {
            MusicServiceClient.getInstance().bindToService(this);
            MusicServiceClient.getInstance().setPlayerListener(this.playerFragment);
            MusicServiceClient.getInstance().setPlaylistCallback(this);
        }
        // Asks for a username when none is stored, whether the stored value is null or empty.
        if (AppPreferences.getUsername(this) == null || AppPreferences.getUsername(this).equals("")) {
            UsernameDialog.newInstance().show(getSupportFragmentManager(), "username");
        }
        // A fresh start ends here. The steps below run only on recreation, to bring the new player
        // fragment in line with the queue.
        if (bundle == null) {
            return;
        }
        if (PlayQueue.getInstance().size() > 0) {
            this.playerFragment.refreshPlayer();
        } else if (!MusicServiceClient.getInstance().isHosting()) {
            this.playerFragment.onStopped();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.users, menu);
        // Replaces the help item's icon from the menu resource with a CommunityMaterial icon.
        menu.findItem(R.id.help).setIcon(IconUtils.getIcon(CommunityMaterial.Icon.cmd_help_circle_outline));
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // Leaves the hub while the service is still bound, and only then unbinds.
        this.playerFragment.leaveHub();
        MusicServiceClient.getInstance().unbindFromService(this);
        // Clears the skip flag that the network dialogs' other button sets, so the next time this
        // screen opens Wi-Fi is checked again.
        HubId.setNetworkCheckSkipped(this, false);
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The host seeks immediately, while a client asks the host to sync. Both branches
            // break rather than return, so the item also reaches the super call.
            case R.id.sync:
                if (!MusicServiceClient.getInstance().isHosting()) {
                    MusicServiceClient.getInstance().requestSync();
                    break;
                } else {
                    MusicServiceClient.getInstance().seekNow();
                    break;
                }
            case R.id.sync_options:
                // Sync options appear only for a client that is not hosting. Everyone else gets a
                // toast.
                if (!MusicServiceClient.getInstance().isHosting() && MusicServiceClient.getInstance().isClientMode()) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(SyncOptionsDialog.newInstance(), "syncOptions");
                    transaction.commitAllowingStateLoss();
                } else {
                    Toast.makeText(this, R.string.available_in_client_mode_only, Toast.LENGTH_LONG).show();
                }
                return true;
            case R.id.help:
                showHelpDialog();
                return true;
            case R.id.hub_settings:
                startActivity(new Intent(this, HubSettingsActivity.class));
                return true;
            case R.id.load_playlist:
                // Request code 47 is what onActivityResult matches to load the picked playlist.
                startActivityForResult(new Intent(this, M3UPickerActivity.class), 47);
                return true;
            case R.id.leave_hub:
                this.playerFragment.leaveHub();
                return true;
            case android.R.id.home:
                onBackPressed();
                return true;
            case R.id.join:
                // Joining needs Wi-Fi to be enabled and connected. Without it, the system Wi-Fi
                // settings screen opens instead.
                if (HubId.isWifiEnabled(this) && HubId.isWifiConnected(this)) {
                    FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                    transaction.add(HubServersDialog.newInstance(), "joinServers");
                    transaction.commitAllowingStateLoss();
                    invalidateOptionsMenu();
                } else {
                    startActivity(new Intent("android.settings.WIFI_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                }
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Items are hidden by their position in the inflated menu, not by ID. Reordering the menu
        // resource changes which items these indexes hide.
        if (!MusicServiceClient.getInstance().isHosting() && MusicServiceClient.getInstance().isClientMode()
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
        // Refreshes the list on every resume, because the queue may have changed while the screen
        // was away.
        this.playlistFragment.adapter.notifyDataSetChanged();
        if (HubId.isWifiEnabled(this) && HubId.isWifiConnected(this) || HubId.isNetworkCheckSkipped(this)) {
            if (PlayQueue.getInstance().size() > 0 && !MusicServiceClient.getInstance().isActive()) {
                // Starts hosting without checking isHosting, unlike the same path in
                // onActivityResult.
                MusicServiceClient.getInstance().startHosting();
                MusicServiceClient.getInstance().startPlayback();
                return;
            }
            return;
        }
        // Shows the network dialog only when there are songs to host and no dialog with that tag
        // is already showing.
        if (PlayQueue.getInstance().size() <= 0 || getSupportFragmentManager().findFragmentByTag("networkDialog") != null) {
            return;
        }
        NetworkDialog.newInstance(new NetworkDialogClickListener()).show(getSupportFragmentManager(), "networkDialog");
    }

    @Override
    public void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    /**
     * Uses replace, so any fragment already in the container is swapped out rather than stacked
     * under the new one.
     */
    public void initPlayerFragment() {
        this.playerFragment = new PlayerFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.player_layout, this.playerFragment);
        transaction.commitAllowingStateLoss();
    }

    public void initPlaylistFragment() {
        this.playlistFragment = new PlaylistsFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.playlist_layout, this.playlistFragment);
        transaction.commitAllowingStateLoss();
    }

    public void showHelpDialog() {
        WebView webView = new WebView(this);
        // The help text is a string resource holding HTML. It is rendered in a WebView and shown
        // as the dialog's custom view.
        String helpHtml = StringRes.getString2(R.string.help_music_hub);
        webView.loadData(helpHtml, "text/html", "utf-8");

        MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
        builder.title(R.string.how_does_music_hub_works);
        builder.customView(webView, true);
        builder.positiveText(R.string.ok);
        builder.show();

    }

    /**
     * Only the host picks songs; the player then plays the row as if its page had been swiped to.
     */
    public void onPlaylistItemClick(int position) {
        if (MusicServiceClient.getInstance().isHosting()) {
            this.playerFragment.onPageSelected(position);
        }
    }

    /**
     * Colours the player bar with the art's dominant colour. Called from any thread.
     */
    public void applyPalette(final Palette palette) {
        final Palette.Swatch swatch = palette.getDominantSwatch();
        // With no dominant swatch, or a player layout that does not exist yet, the colour is left
        // unchanged.
        if (swatch == null || this.playerFragment.playerBottomLayout == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainHubActivity.this.playerFragment.playerBottomLayout.setBackgroundColor(swatch.getRgb());
            }
        });
    }

    public void showJoinDialog() {
        JoinHubIdDialog.newInstance(new JoinServerListener()).show(getSupportFragmentManager(), "joinDialog");
    }

    /**
     * Passed to JoinHubIdDialog. A null address leaves the current connection and queue untouched.
     */
    public class JoinServerListener implements JoinHubIdDialog.JoinListener {
        public JoinServerListener() {
        }

        @Override
        public void onJoin(String ipAddress) {
            if (ipAddress != null) {
                MainHubActivity.this.connectToServer(ipAddress);
            }
        }
    }

    /**
     * Posted by onBackPressed after a two-second delay. It reopens the toast step for the next
     * press.
     */
    class BackPressResetTask implements Runnable {
        BackPressResetTask() {
        }

        @Override
        public void run() {
            MainHubActivity.this.backPressed = false;
        }
    }

    /**
     * Handles the network dialog shown from onActivityResult. The positive button opens Wi-Fi
     * settings as a single-top activity.
     */
    class WifiSettingsClickListener implements DialogInterface.OnClickListener {
        WifiSettingsClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // -1 is the positive button
            if (which == DialogInterface.BUTTON_POSITIVE) {
                MainHubActivity.this.startActivity(new Intent("android.settings.WIFI_SETTINGS").setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
                return;
            }
            // Any other button marks the network check as skipped, so later checks pass, and then
            // starts hosting and playback.
            HubId.setNetworkCheckSkipped(MainHubActivity.this, true);
            MusicServiceClient.getInstance().startHosting();
            MusicServiceClient.getInstance().startPlayback();
        }

    }

    /**
     * Handles the network dialog shown from onResume. The positive button opens Wi-Fi settings
     * without extra flags.
     */
    class NetworkDialogClickListener implements DialogInterface.OnClickListener {
        NetworkDialogClickListener() {
        }

        @Override
        public void onClick(DialogInterface dialog, int which) {
            // -1 is the positive button
            if (which == DialogInterface.BUTTON_POSITIVE) {
                MainHubActivity.this.startActivity(new Intent("android.settings.WIFI_SETTINGS"));
                return;
            }
            HubId.setNetworkCheckSkipped(MainHubActivity.this, true);
            MusicServiceClient.getInstance().startHosting();
            // Unlike WifiSettingsClickListener, playback is started only when the client is not
            // already active.
            if (!MusicServiceClient.getInstance().isActive()) {
                MusicServiceClient.getInstance().startPlayback();
            }
        }
    }
}
