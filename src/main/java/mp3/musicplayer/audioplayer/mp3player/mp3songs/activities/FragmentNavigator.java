/*
 * Switches MainActivity's main screen between content fragments and opens the player screen. Each
 * show method builds a new fragment, replaces whatever fills R.id.fragment_container, and commits
 * with commitAllowingStateLoss. A switch made after the activity saved its state therefore still
 * goes through, but may be lost if that state is restored. Apart from the dashboard, each switch
 * is pushed on the back stack and parked in the activity's public fragmentTransaction field.
 * commitPendingTransaction then commits it at once and clears the field.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.activities;

import android.content.Intent;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.dashboard.DashboardFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments.AlbumsFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments.ArtistsFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments.FoldersFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments.GenresFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments.PlaylistsFragment;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.fragments.TracksFragment;

public class FragmentNavigator {

    /**
     * Every method reaches the fragment manager and the fragmentTransaction field through this
     * reference, so it must be non-null before any call.
     */
    public MainActivity activity;

    public FragmentNavigator(MainActivity activity) {
        this.activity = activity;
    }

    /**
     * Commits the pending transaction and clears the field, so each transaction is handled
     * at most once. Does nothing when none is pending.
     */
    public void commitPendingTransaction() {
        if (activity.fragmentTransaction != null) {
            activity.fragmentTransaction.commitAllowingStateLoss();
            activity.fragmentTransaction = null;
        }
    }

    /**
     * Puts a fresh dashboard in the container without a back-stack entry, so pressing Back cannot
     * return to the fragment it replaced.
     */
    public void showHomeFragment() {
        DashboardFragment dashboardFragment = new DashboardFragment();
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, dashboardFragment);
        fragmentTransaction.commitAllowingStateLoss();
    }

    public void showAllSongs() {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment fragment = new TracksFragment();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        // The back-stack entry is named after the fragment class. The transaction is stored on the
        // activity and then handed straight to commitPendingTransaction.
        fragmentTransaction.addToBackStack(TracksFragment.class.getName());
        activity.fragmentTransaction = fragmentTransaction;
        commitPendingTransaction();
    }

    /**
     * Each call pushes a new entry even when albums are already showing: calling it twice stacks
     * two entries, and one Back press returns to the first albums list.
     */
    public void showAlbumsFragment() {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment fragment = new AlbumsFragment();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(AlbumsFragment.class.getName());
        activity.fragmentTransaction = fragmentTransaction;
        commitPendingTransaction();
    }


    /**
     * Starts the player as a separate activity rather than a fragment, so it never sits on this
     * fragment back stack.
     */
    public void openPlayerActivity() {
        Intent openPlayer = new Intent(activity, PlayerActivity.class);
        activity.startActivity(openPlayer);
    }

    /**
     * Artists, genres, folders and playlists follow the same steps as albums: a new instance, a
     * replace, a back-stack entry named after the class, and a commit through the activity field.
     */
    public void showArtistsFragment() {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment fragment = new ArtistsFragment();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(ArtistsFragment.class.getName());
        activity.fragmentTransaction = fragmentTransaction;
        commitPendingTransaction();
    }
    public void showGenresFragment() {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        Fragment fragment = new GenresFragment();
        fragmentTransaction.replace(R.id.fragment_container, fragment);
        fragmentTransaction.addToBackStack(GenresFragment.class.getName());
        activity.fragmentTransaction = fragmentTransaction;
        commitPendingTransaction();
    }

    /**
     * The fragment instance is created inline, but the back-stack entry still carries the
     * fragment's class name.
     */
    public void showFolders() {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new FoldersFragment());
        fragmentTransaction.addToBackStack(FoldersFragment.class.getName());
        activity.fragmentTransaction = fragmentTransaction;
        commitPendingTransaction();
    }

    public void showPlaylists() {
        FragmentTransaction fragmentTransaction = activity.getSupportFragmentManager().beginTransaction();
        fragmentTransaction.replace(R.id.fragment_container, new PlaylistsFragment());
        fragmentTransaction.addToBackStack(PlaylistsFragment.class.getName());
        activity.fragmentTransaction = fragmentTransaction;
        commitPendingTransaction();
    }
}
