/*
 * Lets a flag turn off swipe paging. While pagingEnabled is false, both touch hooks return false
 * without running ViewPager's code, so the pager neither takes touches from its children nor drags
 * pages.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.hub.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * ViewPager whose swiping can be switched off.
 */
public class PausableViewPager extends ViewPager {
    /**
     * Starts true, so the pager acts like a plain ViewPager until setPagingEnabled(false).
     */
    private boolean pagingEnabled = true;

    public PausableViewPager(Context context) {
        super(context);
    }

    public PausableViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setPagingEnabled(boolean enabled) {
        pagingEnabled = enabled;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onTouchEvent(event);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        return pagingEnabled && super.onInterceptTouchEvent(event);
    }
}
