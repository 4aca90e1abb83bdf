package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub;

import android.annotation.SuppressLint;
import android.view.View;

import java.io.File;

/**
 * File picker whose rows for files that fail v() are hidden unless the path ends in .m3u.
 */
public class M3UPickerActivity extends d.i.a.a<File> {

    @Override
    protected d.i.a.b_2<File> r(String startPath, int mode,
                                         boolean allowDirCreation,
                                         boolean allowExistingFile,
                                         boolean singleFileMode,
                                         boolean isNewFile) {
        d.i.a.b_2<File> fileFragment = new M3UFileAdapter();

        fileFragment.f0(startPath,
                mode, allowDirCreation,
                allowExistingFile,
                singleFileMode,
                isNewFile);

        return fileFragment;
    }

    @SuppressLint("ValidFragment")
    private static class M3UFileAdapter extends d.i.a.e_2 {

        @Override
        public void F(d.i.a.b_2<File>.f_2 fileHolder,
                                    int position,
                                    File file) {
            super.F(fileHolder, position, file);

            // super.F runs first, so hiding the row here is the last change and the base binding
            // cannot undo it.
            if (!this.v(file)) {

                // Only the exact suffixes ".m3u" and ".M3U" match. Mixed case such as ".M3u" is
                // hidden.
                if (!file.getPath().endsWith(".m3u")
                        && !file.getPath().endsWith(".M3U")) {

                    fileHolder.b.setVisibility(View.GONE);

                }

            }

        }

    }

}
