package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub;

import android.annotation.SuppressLint;
import android.view.View;

import com.nononsenseapps.filepicker.AbstractFilePickerActivity;
import com.nononsenseapps.filepicker.AbstractFilePickerFragment;
import com.nononsenseapps.filepicker.FilePickerFragment;

import java.io.File;

/**
 * File picker whose rows for files that fail isDir() are hidden unless the path ends in .m3u.
 */
public class M3UPickerActivity extends AbstractFilePickerActivity<File> {

    @Override
    protected AbstractFilePickerFragment<File> getFragment(String startPath, int mode,
                                         boolean allowDirCreation,
                                         boolean allowExistingFile,
                                         boolean singleFileMode,
                                         boolean isNewFile) {
        AbstractFilePickerFragment<File> fileFragment = new M3UFileAdapter();

        fileFragment.setArgs(startPath,
                mode, allowDirCreation,
                allowExistingFile,
                singleFileMode,
                isNewFile);

        return fileFragment;
    }

    @SuppressLint("ValidFragment")
    public static class M3UFileAdapter extends FilePickerFragment {

        @Override
        public void onBindViewHolder(AbstractFilePickerFragment<File>.DirViewHolder fileHolder,
                                    int position,
                                    File file) {
            super.onBindViewHolder(fileHolder, position, file);

            // super.onBindViewHolder runs first, so hiding the row here is the last change and the base binding
            // cannot undo it.
            if (!this.isDir(file)) {

                // Only the exact suffixes ".m3u" and ".M3U" match. Mixed case such as ".M3u" is
                // hidden.
                if (!file.getPath().endsWith(".m3u")
                        && !file.getPath().endsWith(".M3U")) {

                    fileHolder.itemView.setVisibility(View.GONE);

                }

            }

        }

    }

}
