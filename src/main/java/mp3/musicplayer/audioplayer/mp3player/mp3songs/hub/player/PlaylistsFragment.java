/*
 * Shows the shared play queue's playlist in a list and switches to an empty-state message when the
 * playlist has no songs. onViewCreated finds the toolbar, list, empty layout and add button among
 * the activity's views and builds the adapter. onStart then colours the toolbar and status bar,
 * and onResume refreshes the adapter, so both rely on those fields already being set. Colours
 * depend on whether the background is an image or gradient, or a plain theme colour. Item taps go
 * to MainHubActivity, and the add button opens AddSongsActivity.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.player;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.appthemeengine.Config;
import com.google.android.material.floatingactionbutton.FloatingActionButton;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.AddSongsActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.MainHubActivity;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.adapter.PlaylistAdapter;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.controller.PlayQueue;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ThemeUtils;

public class PlaylistsFragment extends Fragment implements PlaylistAdapter.PlaylistItemClickListener {

    /**
     * These public view fields are assigned in onViewCreated and stay null until it runs.
     */
    public RecyclerView recyclerView;

    public LinearLayout emptyLayout;

    public PlaylistAdapter adapter;

    public Toolbar toolbar;

    public void updateEmptyState() {
        // The size is read from the PlayQueue singleton on each call, so the choice matches the
        // playlist at that moment.
        if (PlayQueue.getInstance().getPlaylist().size() > 0) {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onItemClick(int position) {
        ((MainHubActivity)getActivity()).onPlaylistItemClick(position);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is not attached to the container here; the fragment manager adds the returned
        // view.
        return inflater.inflate(R.layout.fragment_playlists, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter is reloaded on every resume, so songs added in AddSongsActivity show up on
        // return.
        adapter.setSongs(PlayQueue.getInstance().getPlaylist());
        updateEmptyState();
    }

    @Override
    public void onStart() {

        super.onStart();
        String themeKey = ThemeUtils.getThemeKey(getActivity());
        // Over an image or gradient background, the status bar and toolbar are cleared so the
        // background shows through. Otherwise both take the colours of the theme key.
        if (MusicUtils.isImageView(getContext()) || MusicUtils.isGradientView(getContext())) {
            // Window.setStatusBarColor exists only from Lollipop onwards, so older devices keep
            // their existing status bar colour.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                window.setStatusBarColor(Color.TRANSPARENT);
            }
            toolbar.setBackgroundColor(getActivity().getResources().getColor(android.R.color.transparent));
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getActivity().getWindow();
                // The dark primary colour goes on the status bar and the regular primary colour on
                // the toolbar.
                window.setStatusBarColor(Config.primaryColorDark(getActivity(), themeKey));
            }
            toolbar.setBackgroundColor(Config.primaryColor(getActivity(), themeKey));
        }
    }



    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        toolbar = getActivity().findViewById(R.id.toolbar);
        toolbar.setTitle(R.string.songs);
        toolbar.setTitleTextColor(getActivity().getResources().getColor(R.color.white));
        ((AppCompatActivity) getActivity()).setSupportActionBar(toolbar);
        ((AppCompatActivity) getActivity()).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = getActivity().findViewById(R.id.playlist);
        adapter = new PlaylistAdapter(getContext(), PlayQueue.getInstance().getPlaylist(), this);
        emptyLayout = getActivity().findViewById(R.id.playlist_empty);
        ImageView imageView = getActivity().findViewById(R.id.id_empty_view);
        TextView emptyText = getActivity().findViewById(R.id.id_empty_text_view);
        // Uses the same background test as onStart: white icon and text over images or gradients,
        // black otherwise.
        if (MusicUtils.isImageView(getContext()) || MusicUtils.isGradientView(getContext())) {
            // SRC_IN repaints the icon in one colour while keeping its transparency.
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.white), PorterDuff.Mode.SRC_IN);
            emptyText.setTextColor(ContextCompat.getColor(getContext(), R.color.white));
        } else {
            imageView.setColorFilter(ContextCompat.getColor(getContext(), R.color.black), PorterDuff.Mode.SRC_IN);
            emptyText.setTextColor(ContextCompat.getColor(getContext(), R.color.black));
        }
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setAdapter(adapter);

        FloatingActionButton fabAdd = getActivity().findViewById(R.id.fab_add);
        fabAdd.setOnClickListener(new AddSongsClickListener());
    }

    class AddSongsClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            startActivity(new Intent(getActivity(), AddSongsActivity.class));
            // Must follow startActivity, so the new screen enters with the custom add_songs_show
            // animation while this one fades out.
            getActivity().overridePendingTransition(R.anim.add_songs_show, android.R.anim.fade_out);
        }
    }
}
