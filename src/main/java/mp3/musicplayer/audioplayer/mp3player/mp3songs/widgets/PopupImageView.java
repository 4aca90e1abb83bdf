/*
 * Image view whose picture is always the vertical three-dot icon from IconUtils, set once when it
 * is built.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.widgets;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.mikepenz.community_material_typeface_library.CommunityMaterial;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.utils.IconUtils;

/**
 * The "more" indicator of a list row that opens the row's menu.
 */
public class PopupImageView extends AppCompatImageView {

    /**
     * The only constructor takes an AttributeSet, as layout inflation passes one.
     */
    public PopupImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setImageDrawable(IconUtils.getIcon(CommunityMaterial.Icon.cmd_dots_vertical));
    }
}
