/*
 * Sets up the toolbar and places ProFragment in in_app_container, then passes every activity
 * result on to whatever fragment sits in that container.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.proapp;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;

/**
 * Hosts ProFragment, the Get Pro screen.
 */
public class InAppActivity extends AppCompatActivity {

    public String publicKey = "YOUR_BASE64_PUBLIC_KEY";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_in_app);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Runs only on first creation; after recreation the fragment manager restores the existing
        // ProFragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.in_app_container, new ProFragment()).commit();
        }
    }

    /**
     * The purchase flow is started with this activity, so its result is handed on to the fragment.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Looks the fragment up by container id each time, so the current one gets the result even
        // after recreation.
        Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.in_app_container);
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }
}
