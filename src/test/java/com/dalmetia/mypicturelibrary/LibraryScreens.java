/*
 * Base for the screen tests. Before each test it builds and sets up MainActivity under
 * Robolectric. Its helpers act as the user would and then drain the main looper so that fragment
 * commits and playback have run. Subclasses read the current screen with shown, which checks the
 * tag of the fragment in the main container.
 */
package com.dalmetia.mypicturelibrary;

import android.os.Looper;
import android.os.SystemClock;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** Opens MainActivity, behind the code check, and works its screens as a user would. */
@RunWith(RobolectricTestRunner.class)
public abstract class LibraryScreens {

    ActivityController<MainActivity> controller;
    MainActivity activity;

    @Before
    public void openLibrary() {
        // Robolectric's media player needs media info for every data source; this gives each clip
        // a duration of 1000 ms and no preparation delay.
        ShadowMediaPlayer.setMediaInfoProvider(ds -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** Turns the device: the activity and its fragments are made again from their saved state. */
    void rotate() {
        // The controller makes a new activity, so the field must be refreshed; otherwise later
        // lookups would search the destroyed one.
        controller.recreate();
        activity = controller.get();
        idle();
    }

    /**
     * Runs every task already queued on the main looper, such as fragment commits and posted
     * playback, without moving the clock.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    void touch(int id) {
        // Only a down event is sent, so touch listeners run but no click happens.
        activity.findViewById(id).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 1, 1, 0));
    }

    void back() {
        activity.onBackPressed();
        idle();
    }

    static void assertReleased(MediaPlayer player) {
        // END is the state a released player is in.
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    Fragment shown(String tag) {
        Fragment fragment = activity.getSupportFragmentManager().findFragmentById(R.id.mainfragment);
        assertEquals(tag, fragment.getTag());
        return fragment;
    }
}
