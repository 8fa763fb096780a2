/*
 * Exercise menu fragment that plays an intro clip and offers two buttons leading to
 * IdentyfhythePicture or IdentyfytheSound, passing on the capsmall letter set. It registers with
 * the host activity's back handler while attached, and back returns to AllList or AllList_small
 * depending on that set. The clip is stopped and released before any navigation and whenever the
 * view is destroyed.
 */
package com.dalmetia.mypicturelibrary;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dalmetia.mypicturelibrary.backonfragment.BackButtonHandlerInterface;
import com.dalmetia.mypicturelibrary.backonfragment.OnBackClickListener;

public class Excersise extends Fragment implements View.OnClickListener, View.OnTouchListener,OnBackClickListener {

    ImageButton idfysond, idfyimage;
    /**
     * Null once released; stopPlaying relies on this so it can run more than once.
     */
    MediaPlayer mediaPlayerex;
    FragmentManager fragmentManager;
    private BackButtonHandlerInterface backButtonHandler;
    // The letter set: 1 capital, 2 small (Excersise_small).
    int capsmall = 1;

    public Excersise(){}
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.activity_excersise, container, false);
        // Playback starts as soon as the view is inflated, before any button is pressed.
        mediaPlayerex = MediaPlayer.create(getActivity(), R.raw.exercises);
        mediaPlayerex.start();

        idfyimage = root.findViewById(R.id.identyfytheimage);
        idfysond = root.findViewById(R.id.identyfythesound);
        idfyimage.setOnClickListener(this);
        idfysond.setOnClickListener(this);
        idfyimage.setOnTouchListener(this);
        idfysond.setOnTouchListener(this);
        fragmentManager = getActivity().getSupportFragmentManager();
        return root;
    }


    /**
     * Undoes the press shrink after 200 ms: a button at scale 1.0 drops to 0.95 on touch and
     * returns to 1.0 here.
     */
    public void delaybutton(final ImageButton button) {
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                float x = button.getScaleX();
                float y = button.getScaleY();
                button.setScaleX(x + .05f);
                button.setScaleY(y + .05f);
            }
        }, 200);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        ImageButton button = (ImageButton) v;
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            float x = button.getScaleX();
            float y = button.getScaleY();
            button.setScaleX(x - .05f);
            button.setScaleY(y - .05f);
            delaybutton(button);
        }
        // Returning false leaves the event unconsumed, so the click listener still fires after the
        // shrink.
        return false;
    }

    /**
     * Stops, releases and nulls the player, so later calls from onClick, onDestroyView or
     * onBackClick do nothing.
     */
    private void stopPlaying() {
        if (mediaPlayerex != null) {
            mediaPlayerex.stop();
            mediaPlayerex.release();
            mediaPlayerex = null;
        }
    }

    @Override
    public void onClick(View v) {
        // The clip is stopped before either exercise replaces this fragment.
        stopPlaying();
        if (v.getId() == R.id.identyfytheimage) {
            IdentyfhythePicture identyfhythePicture = new IdentyfhythePicture();
           identyfhythePicture.setCapsmall(capsmall);
            // The new fragment replaces whatever is in R.id.mainfragment and is tagged with its
            // class name.
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainfragment, identyfhythePicture, "IdentyfhythePicture").commit();
        }
        if (v.getId() == R.id.identyfythesound) {
            IdentyfytheSound identyfytheSound = new IdentyfytheSound();
            identyfytheSound.setCapsmall(capsmall);
            getActivity().getSupportFragmentManager().beginTransaction().replace(R.id.mainfragment, identyfytheSound, "IdentyfytheSound").commit();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The clip stops with the view, however the screen is left.
        stopPlaying();
    }

    @Override
    public boolean onBackClick() {
        stopPlaying();
        FragmentTransaction fragmentTransactionlastseen = getActivity().getSupportFragmentManager().beginTransaction();
        // capsmall 1 returns to the capital-letter list and any other value returns to
        // AllList_small; the tag is the chosen class's simple name.
        Fragment list = capsmall == 1 ? new AllList() : new AllList_small();
        fragmentTransactionlastseen.replace(R.id.mainfragment, list, list.getClass().getSimpleName());
        fragmentTransactionlastseen.commit();
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement BackButtonHandlerInterface, otherwise this cast throws
        // ClassCastException.
        backButtonHandler = (BackButtonHandlerInterface) context;
        backButtonHandler.addBackClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering here keeps the back handler from calling into a detached fragment.
        backButtonHandler.removeBackClickListener(this);
        backButtonHandler = null;
    }
}
