/*
 * Turns touch gestures on an attached view into playback actions. attach creates a GestureDetector
 * and routes the view's touch events to it through onTouch. A double tap toggles play and pause,
 * and a horizontal fling skips to the next or previous track. Single taps and vertical flings call
 * empty hooks that a subclass can override.
 */
package mp3.musicplayer.audioplayer.mp3player.mp3songs.utils;

import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import mp3.musicplayer.audioplayer.mp3player.mp3songs.unfilter.MusicPlayer;

public class GestureTouchListener implements View.OnTouchListener {


    private GestureDetector gestureDetector;

    private View view;

    public void attach(View target) {
        this.view = target;

        // attach must run before skipPrevious is used, because that method reads the stored view's
        // context.
        gestureDetector = new GestureDetector(target.getContext(), new GestureListener());
        target.setOnTouchListener(this);
    }

    public void skipNext() {
        MusicPlayer.next();
    }

    public void skipPrevious() {
        MusicPlayer.previous(view.getContext(), true);
    }

    /**
     * These empty hooks do nothing here; subclasses override them to react.
     */
    public void onSingleTap() {
    }

    public void onSwipeDown() {

    }

    public void onSwipeUp() {

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final int SWIPE_THRESHOLD = 200;
        private static final int SWIPE_SPEED_THRESHOLD = 100;

        @Override
        public boolean onDown(MotionEvent event) {
            // Returning true from onDown keeps the detector receiving the gesture; otherwise it
            // cannot report flings or taps.
            return true;
        }


        @Override
        public boolean onDoubleTap(MotionEvent event) {
            // double tap fired.
            MusicPlayer.playOrPause();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The larger axis wins. For example, dx = -300, dy = 50 and vx = -800 is
                // horizontal, passes both thresholds of 200 and 100, and is leftward, so it calls
                // skipNext.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    if (Math.abs(diffX) > SWIPE_THRESHOLD && Math.abs(velocityX) > SWIPE_SPEED_THRESHOLD) {
                        if (diffX > 0) {
                            skipPrevious();
                        } else {
                            skipNext();
                        }
                    }
                } else {
                    if (Math.abs(diffY) > SWIPE_THRESHOLD && Math.abs(velocityY) > SWIPE_SPEED_THRESHOLD) {
                        if (diffY > 0) {
                            onSwipeDown();
                        } else {
                            onSwipeUp();
                        }
                    }
                }
                // A fling under the thresholds is still reported as handled; false is returned
                // only when an exception is caught, such as a null start event.
                result = true;

            } catch (Exception exception) {
                exception.printStackTrace();
            }
            return result;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            onSingleTap();
            // This callback fires only once the double-tap timeout passes without a second tap, so
            // a double tap never also counts as a single tap.
            return super.onSingleTapConfirmed(e);
        }
    }

}
