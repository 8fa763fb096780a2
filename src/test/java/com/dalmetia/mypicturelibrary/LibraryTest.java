/*
 * Covers the screens outside the exercises, driven through MainActivity, in both letter sets.
 * These are the home screen, the category lists, the picture screens, the about activity and back
 * handling. A picture is checked by comparing the resource id a drawable was created from with an
 * entry of a typed array resource.
 */
package com.dalmetia.mypicturelibrary;

import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The library behind the code check: home screen, category lists, picture screens, about. */
public class LibraryTest extends LibraryScreens {

    private static void assertPlaying(int clip, MediaPlayer player) {
        assertEquals(clip, shadowOf(player).getSourceResId());
        assertTrue(player.isPlaying());
    }

    /**
     * Compares entry index of the typed array with the drawable's source id; -1 is the default for
     * a missing entry and never equals a real id.
     */
    private void assertShows(int array, int index, Drawable drawable) {
        TypedArray pictures = activity.getResources().obtainTypedArray(array);
        assertEquals(pictures.getResourceId(index, -1), shadowOf(drawable).getCreatedFromResId());
    }

    @Test
    public void homePlaysMusicOpensListsAndShareAndClosesOnBack() {
        Start start = (Start) shown("Start");
        MediaPlayer music = start.mediaPlayer;
        assertPlaying(R.raw.mypicturelibrary, music);
        // Recreating must release the old music, and the new Start brings its own player.
        rotate();
        assertReleased(music);
        music = ((Start) shown("Start")).mediaPlayer;

        click(R.id.start);
        shown("AllList");
        // Opening the list releases the home music.
        assertReleased(music);
        back();
        click(R.id.small);
        shown("AllList_small");
        back();

        click(R.id.share);
        // Sharing sends a plain-text intent whose text is the app's store page.
        Intent share = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals("https://play.google.com/store/apps/details?id=com.dalmetia.mypicturelibrary",
                share.getStringExtra(Intent.EXTRA_TEXT));

        View button = activity.findViewById(R.id.aboutus);
        // A down touch shrinks the about button to 95 percent, and 200 ms later it is back to full
        // size.
        touch(R.id.aboutus);
        assertEquals(0.95f, button.getScaleX(), 0.001f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1f, button.getScaleX(), 0.001f);

        // With Start on screen nothing consumes the back press, so the activity finishes.
        back();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void categoryListOpensEachPictureScreenAndTheExercises() {
        click(R.id.start);
        int[] buttons = ((AllList) shown("AllList")).Ids;
        // Each button's position in Ids is the count the picture screen receives, from 0 to 6.
        for (int count = 0; count < 7; count++) {
            click(buttons[count]);
            assertEquals(count, ((Animals) shown("Animals")).count);
            back();
        }
        click(R.id.exercises);
        shown("Excersise");
        back();
        shown("AllList");
        back();
        shown("Start");
    }

    @Test
    public void pictureScreenShowsItsCategoryAndPlaysTheTappedItem() {
        click(R.id.start);
        click(R.id.transport);
        Animals animals = (Animals) shown("Animals");
        MediaPlayer intro = animals.mediaPlayer;
        assertPlaying(R.raw.transports, intro);
        // Transport is count 1. The main picture starts at entry 0 of its display array, while the
        // background and button arrays use entry 1.
        assertShows(R.array.display_transport, 0, ((ImageView) activity.findViewById(R.id.main)).getDrawable());
        assertShows(R.array.background, 1, activity.findViewById(R.id.back_layout).getBackground());
        assertShows(R.array.first_button, 1, activity.findViewById(R.id.im1).getBackground());
        assertShows(R.array.twelve_button, 1, activity.findViewById(R.id.im12).getBackground());

        // Item button im3 releases the intro clip, plays its name and shows entry 3 of the display
        // array.
        click(R.id.im3);
        assertReleased(intro);
        MediaPlayer item = animals.mediaPlayer;
        assertPlaying(R.raw.bicycle, item);
        assertShows(R.array.display_transport, 3, ((ImageView) activity.findViewById(R.id.main)).getDrawable());

        back();
        assertReleased(item);
        shown("AllList");
    }

    @Test
    public void pictureScreensKeepTheirCategoryWhenTurnedAndShowFruitsForAnyOtherCount() {
        click(R.id.start);
        click(R.id.vegetables);
        // After a rotation the restored screen still plays and shows vegetables, so the count
        // survives recreation.
        rotate();
        assertPlaying(R.raw.vegetables, ((Animals) shown("Animals")).mediaPlayer);
        assertShows(R.array.display_veg, 0, ((ImageView) activity.findViewById(R.id.main)).getDrawable());
        back();
        back();
        click(R.id.small);
        click(R.id.flowers);
        rotate();
        assertShows(R.array.display_flower_small, 0, ((ImageView) activity.findViewById(R.id.main)).getDrawable());

        // Count 7 lies past the seven categories and falls back to fruits, with exercises as its
        // intro clip and background entry 0.
        Animals animals = new Animals();
        animals.setCount(7);
        // commitNow runs the transaction at once, so the screen is ready without idling.
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainfragment, animals, "Animals").commitNow();
        assertPlaying(R.raw.exercises, animals.mediaPlayer);
        assertShows(R.array.display_fruit, 0, ((ImageView) activity.findViewById(R.id.main)).getDrawable());
        assertShows(R.array.background, 0, activity.findViewById(R.id.back_layout).getBackground());
        click(R.id.im2);
        assertPlaying(R.raw.a_bbanana, animals.mediaPlayer);

        Animals_small small = new Animals_small();
        small.setCount(7);
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.mainfragment, small, "Animals_small").commitNow();
        assertPlaying(R.raw.exercises, small.mediaPlayer);
        assertShows(R.array.display_fruit_small, 0, ((ImageView) activity.findViewById(R.id.main)).getDrawable());
    }

    @Test
    public void smallLetterScreensShowSmallPicturesAndReturnToTheirList() {
        click(R.id.small);
        click(R.id.insects);
        Animals_small animals = (Animals_small) shown("Animals_small");
        assertPlaying(R.raw.insects, animals.mediaPlayer);
        assertShows(R.array.display_insector_small, 0, ((ImageView) activity.findViewById(R.id.main)).getDrawable());

        // Item button im12 plays its name and shows entry 12 of the display array.
        click(R.id.im12);
        assertPlaying(R.raw.a_sspider, animals.mediaPlayer);
        assertShows(R.array.display_insector_small, 12, ((ImageView) activity.findViewById(R.id.main)).getDrawable());

        // Back from a small-letter picture screen returns to AllList_small, not to AllList.
        back();
        shown("AllList_small");
        click(R.id.exercises);
        shown("Excersise_small");
        back();
        back();
        shown("Start");
    }

    @Test
    public void aboutScreenOpensFromHomeAndShowsItsText() {
        click(R.id.aboutus);
        Intent about = shadowOf(activity).getNextStartedActivity();
        assertEquals(Main2Activity.class.getName(), about.getComponent().getClassName());

        Main2Activity screen = Robolectric.buildActivity(Main2Activity.class, about).setup().get();
        TextView text = (TextView) ((android.view.ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(screen.getString(R.string.about_text), text.getText().toString());
        // The about activity has no back handling of its own, so back finishes it.
        screen.onBackPressed();
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backPressReachesOnlyTheFragmentOnScreen() {
        // Each screen passed through registered for back presses, but only the one still attached
        // may answer. Three presses therefore walk back to Start and then close the app.
        click(R.id.start);
        click(R.id.flowers);
        back();
        shown("AllList");
        assertFalse(activity.isFinishing());
        back();
        shown("Start");
        assertFalse(activity.isFinishing());
        back();
        assertTrue(activity.isFinishing());
    }
}
