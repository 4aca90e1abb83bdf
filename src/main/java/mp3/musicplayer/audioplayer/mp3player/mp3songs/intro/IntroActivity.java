/*
 * Shows the intro layout and waits for its start button, which opens AppMainActivity.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.intro;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.R;
import mp3.musicplayer.audioplayer.mp3player.mp3songs.activities.AppMainActivity;

/**
 * Shown once, on the first start. Its button opens the main screen.
 */
public class IntroActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_intro);
        findViewById(R.id.intro_start).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(IntroActivity.this, AppMainActivity.class));
                // Finishing takes the intro off the back stack, so Back from the main screen does
                // not return here.
                finish();
            }
        });
    }
}
