/*
 * Drives the exercises menus and the two identify games through MainActivity. It records every
 * MediaPlayer Robolectric creates, so a test can ask which clip the newest one is playing. Round
 * checks read the tags and pictures on the four answer slots and compare them with the game's
 * CurrectImg1 and clip arrays. Timing is controlled by idling the main looper, or by advancing it
 * two seconds so that a game's delayed next step runs.
 */
package com.dalmetia.mypicturelibrary;

import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The exercises menus and the two games. */
public class ExerciseTest extends LibraryScreens {

    /**
     * The four answer views, in the order slotAfter fills wrong pictures into them.
     */
    private static final int[] SLOTS = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void recordPlayers() {
        // The create listener fires for every player made, so players holds them in creation order
        // and the newest is last.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    private MediaPlayer lastPlayer() {
        return players.get(players.size() - 1);
    }

    /** The clip of the last player made, which must be playing. */
    private int lastClip() {
        // Idling first lets posted playback start before the player is checked.
        idle();
        assertTrue(lastPlayer().isPlaying());
        return shadowOf(lastPlayer()).getSourceResId();
    }

    private void complete() {
        // Fires the last player's completion listener as if its clip had ended, which lets the
        // game go on to its next clip.
        shadowOf(lastPlayer()).invokeCompletionListener();
    }

    private int picture(int slot) {
        ImageView view = activity.findViewById(SLOTS[slot]);
        // The drawable must be a BitmapDrawable, and the resource id it was created from
        // identifies the picture.
        return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromResId();
    }

    private int correctSlot() {
        int correct = -1;
        // Every slot must carry a tag of either correct or Wrong. If none is correct the result
        // stays -1 and the caller's array lookup fails.
        for (int slot = 0; slot < 4; slot++) {
            if ("correct".equals(activity.findViewById(SLOTS[slot]).getTag())) {
                correct = slot;
            } else {
                assertEquals("Wrong", activity.findViewById(SLOTS[slot]).getTag());
            }
        }
        return correct;
    }

    /** Checks one round against the game's pictures and clips, and returns the correct slot. */
    private int checkRound(IdentyfytheSound game, int[] clips) {
        int correct = correctSlot();
        int index = 0;
        // Finds the correct picture in CurrectImg1; if it is not there the loop runs past the end
        // and throws.
        while (game.CurrectImg1[index] != picture(correct)) {
            index++;
        }
        // The wrong pictures are the next three entries after the correct one, wrapping around.
        // With 11 pictures and the correct one at index 10, the other slots show entries 0, 1 and
        // 2 in slot order.
        for (int step = 1; step < 4; step++) {
            assertEquals(game.CurrectImg1[(index + step) % game.CurrectImg1.length], picture(slotAfter(correct, step)));
        }
        // Finishing the clip that is playing starts the round's clip. That clip must be the entry
        // of clips at the same index as the correct picture.
        complete();
        assertEquals(clips[index], lastClip());
        return correct;
    }

    /** The step-th slot after the correct one, skipping it, in the order the wrong pictures fill. */
    private static int slotAfter(int correct, int step) {
        // For correct 1 and step 2, slot 0 is found first, slot 1 is skipped and slot 2 is
        // returned; a step above 3 reaches the AssertionError.
        int found = 0;
        for (int slot = 0; slot < 4; slot++) {
            if (slot != correct && ++found == step) {
                return slot;
            }
        }
        throw new AssertionError();
    }

    @Test
    public void exercisesMenuOpensBothGamesWithCapitalLetters() {
        click(R.id.start);
        click(R.id.exercises);
        Excersise menu = (Excersise) shown("Excersise");
        MediaPlayer music = menu.mediaPlayerex;
        assertEquals(R.raw.exercises, shadowOf(music).getSourceResId());
        assertTrue(music.isPlaying());

        click(R.id.identyfytheimage);
        // Leaving the menu must release its music, not just pause it.
        assertReleased(music);
        assertTrue(shown("IdentyfhythePicture") instanceof IdentyfhythePicture);
        back();
        click(R.id.identyfythesound);
        shown("IdentyfytheSound");
        assertEquals(R.drawable.replay, shadowOf(((ImageView) activity.findViewById(R.id.replay)).getDrawable()).getCreatedFromResId());
        back();
        shown("Excersise");
        back();
        shown("AllList");
    }

    @Test
    public void smallExercisesMenuOpensTheGamesWithSmallLetters() {
        click(R.id.small);
        click(R.id.exercises);
        // Excersise_small is tagged with its own class name when opened from AllList_small.
        Excersise menu = (Excersise) shown("Excersise_small");
        MediaPlayer music = menu.mediaPlayerex;
        assertTrue(music.isPlaying());
        // Turning the device recreates the menu, and the old player must be released rather than
        // left playing.
        rotate();
        assertReleased(music);

        click(R.id.identyfythesound);
        shown("IdentyfytheSound");
        ImageView banner = activity.findViewById(R.id.banner_soud);
        assertEquals(R.drawable.identifythesound_s, shadowOf(banner.getDrawable()).getCreatedFromResId());
        touch(SLOTS[correctSlot()]);
        MediaPlayer excellent = lastPlayer();
        // Rotating right after a correct tap must release the praise clip, and the new screen must
        // keep the small-letter banner.
        rotate();
        assertReleased(excellent);
        banner = activity.findViewById(R.id.banner_soud);
        assertEquals(R.drawable.identifythesound_s, shadowOf(banner.getDrawable()).getCreatedFromResId());
        // Advancing two seconds lets the delay after the correct tap run out before leaving.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        back();
        // Back from a game returns with the tag Excersise, so the small menu is told apart by its
        // class.
        assertTrue(shown("Excersise") instanceof Excersise_small);
        back();
        shown("AllList_small");
    }

    @Test
    public void identifyTheSoundPlaysRoundsAndLocksAfterACorrectTap() {
        click(R.id.start);
        click(R.id.exercises);
        click(R.id.identyfythesound);
        IdentyfytheSound game = (IdentyfytheSound) shown("IdentyfytheSound");
        assertEquals(R.drawable.identiythesound, shadowOf(((ImageView) activity.findViewById(R.id.banner_soud)).getDrawable()).getCreatedFromResId());
        // Opening the game plays its opening clip before the first round's clip.
        assertEquals(R.raw.identify_the_sound, lastClip());
        int correct = checkRound(game, game.correctSound1);

        // Any slot other than the correct one counts as a wrong answer.
        touch(SLOTS[(correct + 1) % 4]);
        assertEquals(R.raw.audio_wrong, lastClip());
        MediaPlayer wrong = lastPlayer();
        // Lifting a finger must not start another clip: the same wrong-answer player is still the
        // newest and still playing.
        activity.findViewById(SLOTS[(correct + 1) % 4]).dispatchTouchEvent(
                MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, 1, 1, 0));
        assertSame(wrong, lastPlayer());
        assertTrue(wrong.isPlaying());
        // Replay speaks identify_the and then the round's clip again, so the same round is checked
        // a second time.
        touch(R.id.replay);
        assertEquals(R.raw.identify_the, lastClip());
        checkRound(game, game.correctSound1);

        touch(SLOTS[correct]);
        assertEquals(R.raw.correct_excellent, lastClip());
        MediaPlayer excellent = lastPlayer();
        // Until the delay ends, every answer slot and the replay button are disabled, so taps
        // during the praise do nothing.
        for (int id : new int[]{R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4, R.id.replay}) {
            assertFalse(activity.findViewById(id).isEnabled());
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(activity.findViewById(R.id.replay).isEnabled());
        assertReleased(excellent);
        assertEquals(R.raw.identify_the, lastClip());
        // The next round moves the correct picture to a different slot.
        assertNotEquals(correct, checkRound(game, game.correctSound1));

        touch(SLOTS[correctSlot()]);
        MediaPlayer sound = lastPlayer();
        // Leaving in the middle of a clip must release the game's player.
        back();
        assertReleased(sound);
        shown("Excersise");
        // After two more seconds no delayed game clip has started, and the newest player is still
        // the menu's music.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(R.raw.exercises, shadowOf(lastPlayer()).getSourceResId());
    }

    @Test
    public void identifyThePictureSpeaksTheVehiclesName() {
        click(R.id.start);
        click(R.id.exercises);
        click(R.id.identyfytheimage);
        IdentyfytheSound game = (IdentyfytheSound) shown("IdentyfhythePicture");
        assertEquals(R.drawable.identifythepicture, shadowOf(((ImageView) activity.findViewById(R.id.banner_soud)).getDrawable()).getCreatedFromResId());
        assertEquals(R.raw.identify_the_picture, lastClip());
        // Spelled out here rather than read from correctSound1, in the same order as the game's
        // pictures, so clips[index] must match CurrectImg1[index].
        int[] names = {R.raw.aeroplane, R.raw.ambulance, R.raw.bicycle, R.raw.bike, R.raw.boat, R.raw.bus,
                R.raw.fire_engine, R.raw.car, R.raw.train, R.raw.truck, R.raw.helicopter};
        checkRound(game, names);
        back();
        shown("Excersise");
    }

    @Test
    public void randomSlotsSkipTheExcludedValueAndSamplesHalveToTheRequestedSize() {
        IdentyfytheSound game = new IdentyfytheSound();
        Random random = new Random(7);
        boolean[] seen = new boolean[4];
        for (int i = 0; i < 200; i++) {
            // Draws from 0 to 3 with 2 excluded; 200 draws from the fixed seed must hit every
            // other value and never hit 2.
            seen[game.getRandomWithExclusion(random, 0, 3, 2)] = true;
        }
        assertTrue(seen[0] && seen[1] && !seen[2] && seen[3]);

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.outWidth = 1000;
        options.outHeight = 800;
        // Shrinking 1000 by 800 towards 200 by 200 expects a sample size of 4, and asking for the
        // full size expects 1.
        assertEquals(4, IdentyfytheSound.calculateInSampleSize(options, 200, 200));
        assertEquals(1, IdentyfytheSound.calculateInSampleSize(options, 1000, 800));
    }
}
