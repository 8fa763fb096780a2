/*
 * Runs a listening game: four image buttons show vehicles, and the player touches the one whose
 * sound was played. onActivityCreated picks the image and sound tables by capsmall. Once the first
 * button has been laid out, its measured size is used to decode the pictures, setImages fills the
 * slots and the opening clip plays, after which onCompletion plays the answer's own sound. onTouch
 * judges each press by the tag setImages put on the view; a correct press locks the buttons, and
 * the handler starts the next round two seconds later. The mediaPlayer field holds the current
 * player, and stopPlaying releases it before each press, on back and when the view goes away.
 */
package com.dalmetia.mypicturelibrary;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

import com.dalmetia.mypicturelibrary.backonfragment.BackButtonHandlerInterface;
import com.dalmetia.mypicturelibrary.backonfragment.OnBackClickListener;

import java.util.Random;

public class IdentyfytheSound extends Fragment implements OnBackClickListener, MediaPlayer.OnCompletionListener, View.OnTouchListener, MediaPlayer.OnPreparedListener {

    /**
     * top shows the banner chosen by capsmall; replay plays the prompt and the answer's sound
     * again.
     */
    private ImageView top, replay;
    /**
     * correct is the index of the answer image, and the same index picks its sound in
     * CorrectSounds; correctSlot is the button, 0 to 3, that shows it; imageNo is a working index
     * while setImages fills the slots. correct and correctSlot survive between rounds so the next
     * round can exclude them.
     */
    private int imageNo, correctSlot, correct;
    private View rootView;
    /**
     * img[i] is the button whose id is Ids[i].
     */
    private ImageView img[];
    private MediaPlayer mediaPlayer;
    /**
     * Carries the delayed next round, which onDestroyView and onBackClick remove.
     */
    private final Handler handler = new Handler();

    /**
     * Index i here must name the same vehicle as index i in correctSound1, because correct indexes
     * both tables.
     */
    int CurrectImg1[] = {R.drawable.ex_button_airplane, R.drawable.ex_button_ambulance,
            R.drawable.ex_button_bicycle, R.drawable.ex_button_bike, R.drawable.ex_button_boat,
            R.drawable.ex_button_bus, R.drawable.ex_button_fire_engine, R.drawable.ex_button_car,
            R.drawable.ex_button_train, R.drawable.ex_button_truck, R.drawable.ex_button_helicopter
    };
    int CurrectImg2[] = {R.drawable.ex_button_airplane, R.drawable.ex_button_ambulance,
            R.drawable.ex_button_bicycle, R.drawable.ex_button_bike, R.drawable.ex_button_boat,
            R.drawable.ex_button_bus, R.drawable.ex_button_fire_engine, R.drawable.ex_button_car,
            R.drawable.ex_button_train, R.drawable.ex_button_truck, R.drawable.ex_button_helicopter
    };
    /**
     * Set in onActivityCreated to CurrectImg1 or CurrectImg2, and CorrectSounds to the matching
     * sound table.
     */
    int CurentImg[];
    int correctSound1[] = {R.raw.ex_audio_aeroplane, R.raw.ex_audio_ambulance, R.raw.ex_audio_bicycle,
            R.raw.ex_audio_bike, R.raw.ex_audio_boat, R.raw.ex_audio_bus, R.raw.ex_audio_fire_engine,
            R.raw.ex_audio_car, R.raw.ex_audio_train, R.raw.ex_audio_truck, R.raw.ex_audio_helicopter
    };
    int correctSound2[] = {R.raw.ex_audio_aeroplane, R.raw.ex_audio_ambulance, R.raw.ex_audio_bicycle,
            R.raw.ex_audio_bike, R.raw.ex_audio_boat, R.raw.ex_audio_bus, R.raw.ex_audio_fire_engine,
            R.raw.ex_audio_car, R.raw.ex_audio_train, R.raw.ex_audio_truck, R.raw.ex_audio_helicopter
    };
    int CorrectSounds[];
    int Ids[] = {R.id.btn1, R.id.btn2, R.id.btn3, R.id.btn4};
    // The opening clip and the banners, which IdentyfhythePicture sets to its own.
    int openingSound = R.raw.identify_the_sound, banner = R.drawable.identiythesound, bannerSmall = R.drawable.identifythesound_s;
    /**
     * capsmall selects the tables, banners, replay icon and the screen that back leads to.
     * imageWidth and imageHeight are the measured size of the first button and serve as the decode
     * target for every picture.
     */
    private int capsmall, imageHeight, imageWidth;

    public void setCapsmall(int capsmall) {
        this.capsmall = capsmall;
    }

    public IdentyfytheSound() {

    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_identyfythe_sound, container, false);
        img = new ImageView[4];
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        for (int i = 0; i < img.length; i++) {
            img[i] = rootView.findViewById(Ids[i]);

            img[i].setOnTouchListener(this);
        }

        top = rootView.findViewById(R.id.banner_soud);
        replay = rootView.findViewById(R.id.replay);
        replay.setTag("replay");

        replay.setOnTouchListener(this);
        // Measured sizes are zero until layout, so decoding and the opening clip wait for the
        // first layout pass. Removing the listener first keeps later layout passes from starting
        // another round.
        img[0].getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                img[0].getViewTreeObserver().removeOnGlobalLayoutListener(this);
                imageWidth = img[0].getMeasuredWidth();
                imageHeight = img[0].getMeasuredHeight();
                Log.d("onGlobalLayout", imageWidth + " " + imageHeight);
                // onPrepared starts this clip, and onCompletion then plays the sound of the answer
                // that setImages picks a few lines below, which runs before the clip can end.
                mediaPlayer = MediaPlayer.create(getActivity(), openingSound);
                mediaPlayer.setOnPreparedListener(IdentyfytheSound.this);
                mediaPlayer.setOnCompletionListener(IdentyfytheSound.this);
                setImages();
            }
        });

        // capsmall must be 1 or 2 and set through setCapsmall before this runs; a fragment the
        // framework recreates, for example after a rotation, takes it back from its saved state.
        // Any other value leaves CurentImg and CorrectSounds null, and setImages then throws. The
        // layout listener above only fires later, so this switch has already run by then.
        if (savedInstanceState != null) {
            capsmall = savedInstanceState.getInt("capsmall");
        }
        switch (capsmall) {
            case 1:
                CurentImg = CurrectImg1;
                CorrectSounds = correctSound1;
                replay.setImageResource(R.drawable.replay);
                top.setImageResource(banner);
                break;
            case 2:
                CurentImg = CurrectImg2;
                CorrectSounds = correctSound2;
                replay.setImageResource(R.drawable.button_replay_s);
                top.setImageResource(bannerSmall);
                break;
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt("capsmall", capsmall);
    }

    private Random imageRandom = new Random();
    private Random slotRandom = new Random();


    private void setImages() {
        // The last round's vehicle is not the answer again.
        imageNo = getRandomWithExclusion(imageRandom, 0, CurentImg.length - 1, correct);
        // The slot changes every round too: if the answer was in slot 2, this returns 0, 1 or 3.
        // On the first call correct and correctSlot are still 0, so image 0 and slot 0 are left
        // out then.
        correctSlot = getRandomWithExclusion(slotRandom, 0, img.length - 1, correctSlot);

        img[correctSlot].setImageBitmap(decodeSampledBitmapFromResource(getActivity().getResources(), CurentImg[imageNo], imageWidth, imageHeight));
        img[correctSlot].setTag("correct");
        correct = imageNo;
        Log.d("correct", correctSlot + " / " + imageNo);
        // The three wrong pictures are the images that follow the answer, wrapping at the end of
        // the table. Example with 11 images and answer 9 in slot 2: slot 0 gets 10, slot 1 wraps
        // to 0, slot 3 gets 1. The table holds more than four images, so no wrong picture repeats
        // the answer.
        imageNo++;
        for (int i = 0; i < 4; i++) {
            if (imageNo == CurentImg.length)
                imageNo = 0;

            if (correctSlot != i) {
                img[i].setImageBitmap(decodeSampledBitmapFromResource(getActivity().getResources(), CurentImg[imageNo], imageWidth, imageHeight));
                Log.d("Wrong", i + " / " + imageNo);
                img[i].setTag("Wrong");
                imageNo++;
            }

        }
        // Undoes the locking done by a correct press in onTouch.
        img[0].setEnabled(true);
        img[1].setEnabled(true);
        img[2].setEnabled(true);
        img[3].setEnabled(true);
        replay.setEnabled(true);
    }

    /**
     * Returns a uniform pick from start to end inclusive, skipping the excluded values. It draws
     * from a range shortened by their count, then steps past each excluded value at or below the
     * draw, so exclude must be sorted ascending. nextInt needs a positive bound, so the range must
     * hold more values than are excluded. Example: 0..3 excluding 1 draws 0, 1 or 2 and returns 0,
     * 2 or 3.
     */
    public int getRandomWithExclusion(Random rnd, int start, int end, int... exclude) {
        int random = start + rnd.nextInt(end - start + 1 - exclude.length);
        for (int ex : exclude) {
            if (random < ex) {
                break;
            }
            random++;
        }
        return random;
    }

    public void delay2() {

        // The buttons stay disabled until this task runs setImages.
        handler.postDelayed(delayedTask, 2000);
    }

    Runnable delayedTask = new Runnable() {

        @Override
        public void run() {
            // setImages updates correct before the prompt ends, so the sound chained after the
            // prompt belongs to the new answer.
            setImages();
            identitysound();
            Log.d("delay", "Done");
        }
    };

    private void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            // Leaves the field null, which onCompletion checks before chaining another sound.
            mediaPlayer = null;
        }
    }

    /**
     * Returns the largest power of two at which both halved dimensions, divided by it, still reach
     * the requested size. It returns 1 when the picture is no larger than requested. Example: for
     * a 1000x800 picture and a 200x150 target, the halves are 500 and 400. They pass at factor 1,
     * and 250 and 200 pass at factor 2, so the factor becomes 4. Then 125 and 100 fail, so 4 is
     * returned and the picture decodes at 250x200.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqheight) {
        final int hight = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;
        if (hight > reqheight || width > reqWidth) {
            final int halfheight = hight / 2;
            final int halfWhidth = width / 2;
            while ((halfheight / inSampleSize) >= reqheight && (halfWhidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    public static Bitmap decodeSampledBitmapFromResource(Resources resources, int imageid, int reqWidth, int reqheight) {
        final BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass only reads the size into options and returns no bitmap; the second pass
        // decodes using the chosen sampling factor.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(resources, imageid, options);

        options.inSampleSize = calculateInSampleSize(options, reqWidth, reqheight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(resources, imageid, options);

    }

    public void identitysound() {
        // Unlike the correct and wrong sounds, this player gets a completion listener, so the
        // prompt is followed by the current vehicle's sound. The player before it, such as the
        // correct sound when the next round starts, is released first.
        stopPlaying();
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.identify_the);
        mediaPlayer.setOnPreparedListener(this);
        mediaPlayer.setOnCompletionListener(this);

    }

    private ScaleAnimation makeSmaller;

    public void AnimationLaybig(View v, float startScale) {
        int height = v.getHeight();
        int width = v.getWidth();
        // Scales from startScale back to normal size around the view's centre over 500 ms. With
        // startScale 0 the view grows in from nothing.
        makeSmaller = new ScaleAnimation(startScale, 1.0f, startScale, 1.0f, Animation.ABSOLUTE,
                width / 2.0f, Animation.ABSOLUTE, height / 2.0f);
        // The view keeps the final transform. While the animation runs, the view is drawn above
        // its neighbours so the enlarged start is not hidden.
        makeSmaller.setFillAfter(true);
        makeSmaller.setDuration(500);
        makeSmaller.setZAdjustment(Animation.ZORDER_TOP);

        v.startAnimation(makeSmaller);
    }

    public void wrongsound() {
        // Only a prepared listener is set, so nothing follows this sound; the field now points at
        // this player, so the next press releases it.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.audio_wrong);
        mediaPlayer.setOnPreparedListener(this);

    }

    public void currectsound() {
        // This player stays in mediaPlayer until identitysound, run by the next round, releases
        // it.
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.correct_excellent);
        mediaPlayer.setOnPreparedListener(this);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // mp is the clip that just ended, the opening clip or the prompt. The null check stops the
        // chain once stopPlaying has cleared the field, and the new player has no completion
        // listener, so the chain ends with the vehicle sound.
        mp.release();
        if (mediaPlayer != null) {
            mediaPlayer = MediaPlayer.create(getActivity(), CorrectSounds[correct]);
            mediaPlayer.setOnPreparedListener(this);
        }
    }

    private BackButtonHandlerInterface backButtonHandler;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement BackButtonHandlerInterface, or this cast throws
        // ClassCastException.
        backButtonHandler = (BackButtonHandlerInterface) context;
        backButtonHandler.addBackClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters from the same handler saved in onAttach.
        backButtonHandler.removeBackClickListener(this);
        backButtonHandler = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // However the screen is left, for example by a rotation, the sound stops and a pending
        // round is dropped.
        stopPlaying();
        handler.removeCallbacks(delayedTask);
    }

    @Override
    public boolean onBackClick() {
        stopPlaying();
        handler.removeCallbacks(delayedTask);

        // capsmall 1 leads back to Excersise and 2 to Excersise_small; any other value replaces
        // nothing, yet true is still returned.
        switch (capsmall) {
            case 1:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainfragment, new Excersise(), "Excersise").commit();
                break;
            case 2:
                getActivity().getSupportFragmentManager().beginTransaction()
                        .replace(R.id.mainfragment, new Excersise_small(), "Excersise").commit();
                break;
        }

        return true;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Each button and replay carry a string tag, set in setImages and onActivityCreated, that
        // decides the outcome below.
        String tag = v.getTag().toString();
        float startScale = 0;
        // Each press first stops the current audio, so only one player exists at a time. This
        // listener receives every motion event, so the move and up events of a press are
        // consumed and change nothing.
        if (event.getAction() != MotionEvent.ACTION_DOWN) {
            return true;
        }
        stopPlaying();
        // The four button cases behave the same; only the id differs.
        switch (v.getId()) {
            case R.id.btn1:
                if (tag.equals("correct")) {
                    currectsound();

                    // A disabled view no longer passes touches to its listener, so nothing can be
                    // pressed until setImages enables the views again.
                    replay.setEnabled(false);
                    img[0].setEnabled(false);
                    img[1].setEnabled(false);
                    img[2].setEnabled(false);
                    img[3].setEnabled(false);
                    delay2();
                    startScale = 1.3f;
                } else if (tag.equals("Wrong")) {
                    wrongsound();
                    startScale = 1.2f;
                } else {
                    startScale = 0f;
                }

                // The touched picture shrinks from 1.3 times its size for a correct answer and
                // from 1.2 for a wrong one, or grows from nothing for any other tag.
                AnimationLaybig(v, startScale);

                break;
            case R.id.btn2:

                if (tag.equals("correct")) {
                    currectsound();
                    replay.setEnabled(false);
                    img[0].setEnabled(false);
                    img[1].setEnabled(false);
                    img[2].setEnabled(false);
                    img[3].setEnabled(false);
                    delay2();
                    startScale = 1.3f;
                } else if (tag.equals("Wrong")) {
                    wrongsound();
                    startScale = 1.2f;
                } else {
                    startScale = 0f;
                }

                AnimationLaybig(v, startScale);
                break;
            case R.id.btn3:
                if (tag.equals("correct")) {
                    currectsound();
                    replay.setEnabled(false);
                    img[0].setEnabled(false);
                    img[1].setEnabled(false);
                    img[2].setEnabled(false);
                    img[3].setEnabled(false);
                    delay2();
                    startScale = 1.3f;
                } else if (tag.equals("Wrong")) {
                    wrongsound();
                    startScale = 1.2f;
                } else {
                    startScale = 0f;
                }

                AnimationLaybig(v, startScale);
                break;
            case R.id.btn4:
                if (tag.equals("correct")) {
                    currectsound();
                    replay.setEnabled(false);
                    img[0].setEnabled(false);
                    img[1].setEnabled(false);
                    img[2].setEnabled(false);
                    img[3].setEnabled(false);
                    delay2();
                    startScale = 1.3f;
                } else if (tag.equals("Wrong")) {
                    wrongsound();
                    startScale = 1.2f;
                } else {
                    startScale = 0f;
                }

                AnimationLaybig(v, startScale);
                break;
            case R.id.replay:
                // Plays the prompt again and then the answer's sound; the buttons stay enabled.
                identitysound();

                break;
        }


        return true;
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Every sound in this class starts here, once its player reports it is prepared.
        mp.start();
    }


}
