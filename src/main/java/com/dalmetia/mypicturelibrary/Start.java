/*
 * Runs the app's start screen: it inflates the layout, plays background music from a raw resource
 * and routes four buttons. Start and small swap this fragment in R.id.mainfragment for a list
 * screen, share sends a plain-text ACTION_SEND intent and aboutus opens Main2Activity, each
 * stopping the music first. Pressing start, small or about shrinks the button briefly. While
 * attached, the fragment registers with its host activity as a back-click listener.
 */
package com.dalmetia.mypicturelibrary;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.dalmetia.mypicturelibrary.backonfragment.BackButtonHandlerInterface;
import com.dalmetia.mypicturelibrary.backonfragment.OnBackClickListener;

public class Start extends Fragment implements View.OnClickListener, View.OnTouchListener, OnBackClickListener{

    Button start, about, small, share;
    /**
     * Null once stopPlaying has run, until the next onCreateView creates a new player.
     */
    MediaPlayer mediaPlayer;
    private BackButtonHandlerInterface backButtonHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.start, container, false);

        // music on background
        mediaPlayer = MediaPlayer.create(getActivity(), R.raw.mypicturelibrary);
        // Playback starts every time the view is created. Every button's click handler stops it
        // through stopPlaying(), and so does onDestroyView when the screen is left another way.
        mediaPlayer.start();

        start = v.findViewById(R.id.start);
        small = v.findViewById(R.id.small);
        share = v.findViewById(R.id.share);
        about = v.findViewById(R.id.aboutus);

        start. setOnClickListener(this);
        small.setOnClickListener(this);

        start.setOnTouchListener(this);
        small.setOnTouchListener(this);
        // Only these three buttons get the press animation; share has none.
        about.setOnTouchListener(this);

        share.setOnClickListener(this);
        about.setOnClickListener(this);


        return v;
    }
    /**
     * Nulling the field after release makes later calls no-ops, so a click followed by
     * onDestroyView does not touch a released player.
     */
    private void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;

        }
    }

    @Override
    public void onClick(View view) {

        if (view.getId() == R.id.start) {
            stopPlaying();
            Fragment fragment = new AllList();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            // Without addToBackStack, this fragment is removed for good, and its onDestroyView
            // runs.
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.mainfragment, fragment, "AllList")
                    .commit();
        }

        if (view.getId() == R.id.small) {
            stopPlaying();
            Fragment fragment = new AllList_small();
            FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
            fragmentManager
                    .beginTransaction()
                    .replace(R.id.mainfragment, fragment, "AllList_small")
                    .commit();
        }

        if (view.getId() == R.id.share){
            stopPlaying();
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            sendIntent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=com.dalmetia.mypicturelibrary");
            sendIntent.setType("text/plain");
            startActivity(sendIntent);


        }

        if (view.getId() == R.id.aboutus){

            stopPlaying();

            Intent intent = new Intent(getActivity(), Main2Activity.class);
            startActivity(intent);

        }





    }
    /**
     * The no-argument Handler posts to the calling thread's looper, here the UI thread, so the
     * scale change runs there. After 200 ms it adds back the 0.05 taken off in onTouch, e.g. 1.0
     * to 0.95 to 1.0.
     */
    public void delaybutton(final Button mybutton){
        Handler handler = new Handler();
        Runnable runnable = new Runnable() {
            @Override
            public void run() {

                float x = mybutton.getScaleX();
                float y = mybutton.getScaleY();

                x += 0.05f;
                y += 0.05f;

                mybutton.setScaleX(x);
                mybutton.setScaleY(y);

            }
        };

        handler.postDelayed(runnable, 200);


    }
    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        // The cast holds because this listener is set only on Buttons.
        Button c = (Button)view;

        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {

            float x = c.getScaleX();
            float y = c.getScaleY();

            x -= 0.05f;
            y -= 0.05f;

            c.setScaleX(x);
            c.setScaleY(y);

            delaybutton(c);

        }

        // Returning false leaves the event unconsumed, so the click listener still fires after the
        // shrink.
        return false;
    }


    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopPlaying();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // initialize backButtonHandler
        backButtonHandler = (BackButtonHandlerInterface) context;
        backButtonHandler.addBackClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Undoes the registration made in onAttach, so the host stops calling a detached fragment.
        backButtonHandler.removeBackClickListener(this);
        backButtonHandler = null;
    }
    @Override
    public boolean onBackClick() {


        // Reports every back click as unhandled, so this screen never intercepts back.
        return false;
    }
}
