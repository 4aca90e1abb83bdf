/*
 * Builds the dashboard screen in onCreateView: a vertical list of library categories, a horizontal
 * row of folders with playlist actions, and a horizontal row of shortcuts. The fragment is the
 * click listener for all three adapters and turns item ids into navigation through
 * AppMainActivity's fragmentNavigator, ActivityLauncher or explicit Intents. While started, it is
 * registered on the default EventBus, so a RefreshEvent reloads the folder row. onResume colors
 * the status bar and toolbar to match the current theme mode.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.dashboard;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.AppMainActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.folders.Folder;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.data.folders.FolderRepository;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.dialogs.CreatePlaylistDialog;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.MainHubActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp.InAppActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.themeColor.SkinActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ActivityLauncher;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.IconUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.RefreshEvent;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ThemeUtils;
import com.afollestad.appthemeengine.Config;

public class DashboardFragment extends Fragment implements DashboardAdapter.ItemClickListener, ShortcutAdapter.ShortcutClickListener, FolderAdapter.PlaylistActionListener {

    public RecyclerView topRecycler, listRecycler, extraRecycler;
    public DashboardAdapter topAdapter;
    public ImageView goToPlaylistButton;
    public ImageView addPlaylistButton;
    public Toolbar toolbar;
    public FolderAdapter folderAdapter;

    /**
     * Ids come from getDashboardItems. 100 (all songs) and 101 (folders) switch fragments in the
     * main activity. 102 (recently played), 103 (recently added) and 104 (most played) open the
     * playlist detail screen with a constant key and a localized title. Any other id is ignored.
     */
    @Override
    public void onItemClick(int id) {
        if (100 == id) {
            getMainActivity().fragmentNavigator.showAllSongs();

        } else if (101 == id) {
            getMainActivity().fragmentNavigator.showFolders();
        } else if (102 == id) {
            ActivityLauncher.openPlaylistDetail(getMainActivity(), "CONSTANT_ID_PLAYLIST_RECENT", -1L, getString(R.string.recently_played), -2L, null);
        } else if (103 == id) {
            ActivityLauncher.openPlaylistDetail(getMainActivity(), "CONSTANT_ID_PLAYLIST_LASTADDED", -1L, getString(R.string.recently_added), -1L, null);
        } else if (104 == id) {
            ActivityLauncher.openPlaylistDetail(getMainActivity(), "CONSTANT_ID_PLAYLIST_TOPTRACKS", -1L, getString(R.string.most_played), -1L, null);
        }
    }

    /**
     * The cast means the host must be an AppMainActivity; like getActivity(), this returns null
     * while the fragment is detached.
     */
    public AppMainActivity getMainActivity() {
        return (AppMainActivity) getActivity();
    }

    /**
     * Creates the five dashboard rows in display order with ids 100 to 104. The count strings are
     * only initial text, which DashboardAdapter replaces once its background count finishes. All
     * icons are tinted with the gradient sub-text color.
     */
    public ArrayList<DashboardItem> getDashboardItems() {
        ArrayList<DashboardItem> items = new ArrayList<>();
        items.add(new DashboardItem(100, "0", getString(R.string.all_songs), IconUtils.createIconDrawable(CommunityMaterial.Icon.cmd_music_box_outline, MusicUtils.getGradientSubTextColor(getMainActivity()))));
        items.add(new DashboardItem(101, "12", getString(R.string.folder), IconUtils.createIconDrawable(CommunityMaterial.Icon.cmd_folder_outline, MusicUtils.getGradientSubTextColor(getMainActivity()))));
        items.add(new DashboardItem(102, "0", getString(R.string.recently_played), IconUtils.createIconDrawable(CommunityMaterial.Icon.cmd_history, MusicUtils.getGradientSubTextColor(getMainActivity()))));
        items.add(new DashboardItem(103, "0", getString(R.string.recently_added), IconUtils.createIconDrawable(CommunityMaterial.Icon.cmd_plus_box_outline, MusicUtils.getGradientSubTextColor(getMainActivity()))));
        items.add(new DashboardItem(104, "0", getString(R.string.most_played), IconUtils.createIconDrawable(CommunityMaterial.Icon.cmd_creation, MusicUtils.getGradientSubTextColor(getMainActivity()))));
        return items;

    }

    /**
     * Loads folders through FolderRepository with the two flags shown; the result feeds
     * FolderAdapter both at view creation and on refresh.
     */
    public List<Folder> getFolders() {
        return FolderRepository.loadFolders(getActivity(), false, true);

    }

    /**
     * Builds the shortcut row in this order: settings (200), music hub (203), get pro (201) only
     * when MusicUtils.isPremium() is false, then skin (202). A premium user sees three shortcuts;
     * anyone else sees four.
     */
    public ArrayList<ShortcutItem> getShortcuts() {
        ArrayList<ShortcutItem> items = new ArrayList<>();
        items.add(new ShortcutItem(200, getString(R.string.setting), IconUtils.createIconDrawable(CommunityMaterial.Icon.cmd_settings, MusicUtils.getGradientSubTextColor(getMainActivity()))));
        items.add(new ShortcutItem(203, getString(R.string.music_hub), IconUtils.createIconDrawable(CommunityMaterial.Icon.cmd_music_note_sixteenth, MusicUtils.getGradientSubTextColor(getMainActivity()))));
        if (!MusicUtils.isPremium()) {
            items.add(new ShortcutItem(201, getString(R.string.get_pro), IconUtils.createIconDrawable(CommunityMaterial.Icon.cmd_crown, MusicUtils.getGradientSubTextColor(getMainActivity()))));
        }
        items.add(new ShortcutItem(202, getString(R.string.skin_setting), IconUtils.createIconDrawable(CommunityMaterial.Icon.cmd_music_box_outline, MusicUtils.getGradientSubTextColor(getMainActivity()))));
        return items;
    }

    /**
     * Needs folderAdapter, which onCreateView sets. Events arrive only after onStart registers the
     * fragment, which is after the view exists.
     */
    public void refreshFolders() {
        folderAdapter.updateFolders(getFolders());
    }

    /**
     * Called by FolderAdapter. It shows the same create-playlist dialog as addPlaylistButton, with
     * the tag CREATE_PLAYLIST, in the child fragment manager.
     */
    @Override
    public void onCreatePlaylist() {
        CreatePlaylistDialog.newInstance().show(getChildFragmentManager(), "CREATE_PLAYLIST");

    }

    /**
     * Ids come from getShortcuts. 200 opens settings through ActivityLauncher, 201 the in-app
     * purchase screen, 202 the skin screen and 203 the music hub. Unknown ids do nothing.
     */
    @Override
    public void onShortcutClick(int id) {
        if (200 == id) {
            ActivityLauncher.openSettings(getMainActivity());

        } else if (201 == id) {

            getMainActivity().startActivity(new Intent(getMainActivity(), InAppActivity.class));

        } else if (202 == id) {
            getMainActivity().startActivity(new Intent(getMainActivity(), SkinActivity.class));
        } else if (203 == id) {
            getMainActivity().startActivity(new Intent(getMainActivity(), MainHubActivity.class));
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        View view = inflater.inflate(R.layout.dashboard_view, container, false);

        // This toolbar becomes the activity's support action bar and is recolored in every
        // onResume.
        toolbar = view.findViewById(R.id.toolbar);

        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);

        topRecycler = view.findViewById(R.id.player_list_top);
        listRecycler = view.findViewById(R.id.player_list);
        extraRecycler = view.findViewById(R.id.extra_recycler_view);

        //playlist bottom

        goToPlaylistButton = view.findViewById(R.id.go_to_playlist);
        goToPlaylistButton.setImageDrawable(IconUtils.createIconDrawable(CommunityMaterial.Icon.cmd_chevron_right,
                MusicUtils.getGradientSubTextColor(getMainActivity())));
        // The chevron beside the playlist section switches to the full playlists fragment.
        goToPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getMainActivity().fragmentNavigator.showPlaylists();

            }
        });
        addPlaylistButton = view.findViewById(R.id.add_playlist);
        addPlaylistButton.setImageDrawable(IconUtils.createIconDrawable(CommunityMaterial.Icon.cmd_plus, MusicUtils.getGradientSubTextColor(getMainActivity())));
        addPlaylistButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                CreatePlaylistDialog.newInstance().show(getChildFragmentManager(), "CREATE_PLAYLIST");
            }
        });
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getContext());


        topRecycler.setLayoutManager(linearLayoutManager);
        topRecycler.setItemAnimator(new DefaultItemAnimator());
        // The fragment is passed as the listener, so row taps reach onItemClick.
        topAdapter = new DashboardAdapter(getDashboardItems(), this, getMainActivity());
        topRecycler.setAdapter(topAdapter);

        listRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // getFolders is called directly during view creation, and the fragment receives this
        // adapter's playlist actions.
        folderAdapter = new FolderAdapter(getActivity(), getFolders(), this);
        listRecycler.setAdapter(folderAdapter);

        //extra bottom
        ((TextView) view.findViewById(R.id.playlist_text)).setTextColor(getResources().getColor(MusicUtils.getGradientTextColor(getMainActivity())));
        ((TextView) view.findViewById(R.id.extra_text)).setTextColor(getResources().getColor(MusicUtils.getGradientTextColor(getMainActivity())));

        extraRecycler.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        // Shortcuts are built once per view creation, so whether the get-pro entry appears
        // reflects premium status at that moment.
        ShortcutAdapter shortcutAdapter = new ShortcutAdapter(getShortcuts(), this, getMainActivity());
        extraRecycler.setAdapter(shortcutAdapter);


        return view;
    }

    /**
     * Sticky subscription: EventBus delivers the last sticky RefreshEvent when the fragment
     * registers, and new posts as they come, on the main thread. Removing the event after handling
     * keeps it from reloading the folders again on the next onStart.
     */
    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onMessageEvent(RefreshEvent event) {
        EventBus.getDefault().removeStickyEvent(event);
        refreshFolders();
    }


    @Override
    public void onResume() {
        super.onResume();
        // The theme key selects which primary colors Config returns in the solid-color branch.
        String theme = ThemeUtils.getThemeKey(getActivity());


        // Gradient and image backgrounds get a transparent status bar and toolbar. Otherwise the
        // theme's dark primary color goes on the status bar and its primary color on the toolbar.
        // setStatusBarColor exists only from API 21, hence the version checks.
        if (MusicUtils.isGradientView(getContext()) || MusicUtils.isImageView(getContext())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(Color.TRANSPARENT);
            }
            toolbar.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));

        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                getActivity().getWindow().setStatusBarColor(Config.primaryColorDark(getActivity(), theme));
            }
            toolbar.setBackgroundColor(Config.primaryColor(getActivity(), theme));

        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Register and unregister are paired in onStart and onStop, so events arrive only while
        // the fragment is started; a sticky RefreshEvent posted while stopped is delivered on the
        // next start.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }
}
