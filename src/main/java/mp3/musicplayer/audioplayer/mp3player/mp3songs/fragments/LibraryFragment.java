/*
 * Gives each library screen the same frame. onCreateView inflates the list layout, installs the
 * toolbar as the action bar with an up arrow, sets the layout manager from the createLayoutManager
 * hook and calls reload. reload takes the title and a fresh adapter from the subclass and shows
 * the empty note when the adapter has no items. Subclasses supply getTitle and createAdapter, and
 * may override reload as long as they still call the base one.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.MusicUtils;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.ThemeUtils;
import com.afollestad.appthemeengine.Config;

/**
 * A library screen: a toolbar with the title and up, and one list (or an empty note).
 */
public abstract class LibraryFragment extends Fragment {

    protected RecyclerView recyclerView;
    private TextView emptyView;
    private Toolbar toolbar;

    /**
     * Called on every reload, after any data a subclass loads in its own reload.
     */
    protected abstract String getTitle();

    /**
     * Called once per reload; the adapter it returns replaces the old one.
     */
    protected abstract RecyclerView.Adapter createAdapter();

    /**
     * Default vertical list; subclasses may return a grid instead.
     */
    protected RecyclerView.LayoutManager createLayoutManager() {
        return new LinearLayoutManager(getActivity());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_library_list, container, false);
        toolbar = view.findViewById(R.id.library_toolbar);
        AppCompatActivity activity = (AppCompatActivity) getActivity();
        activity.setSupportActionBar(toolbar);
        activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        recyclerView = view.findViewById(R.id.library_list);
        emptyView = view.findViewById(R.id.library_empty);
        // The views must be found before reload, which uses the toolbar, the list and the empty
        // note.
        recyclerView.setLayoutManager(createLayoutManager());
        // Runs the subclass hooks while the view is being created, so they can rely only on the
        // attached activity.
        reload();
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Transparent over gradient or image backgrounds, otherwise the theme's primary color;
        // this runs on every resume, so a changed theme is picked up.
        if (MusicUtils.isGradientView(getActivity()) || MusicUtils.isImageView(getActivity())) {
            toolbar.setBackgroundColor(Color.TRANSPARENT);
        } else {
            toolbar.setBackgroundColor(Config.primaryColor(getActivity(), ThemeUtils.getThemeKey(getActivity())));
        }
    }

    /**
     * Reads the list again.
     */
    public void reload() {
        toolbar.setTitle(getTitle());
        RecyclerView.Adapter adapter = createAdapter();
        recyclerView.setAdapter(adapter);
        // The empty note follows only the new adapter's item count at this moment.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }
}
