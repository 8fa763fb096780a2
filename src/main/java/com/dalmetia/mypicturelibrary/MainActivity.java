/*
 * Hosts the app's screens as fragments in one container and owns the list of back-press listeners
 * that fragments add on attach and remove on detach. onBackPressed offers each press to the
 * listeners in the order they registered. Only when none of them returns true does the activity's
 * default back handling run.
 */
package com.dalmetia.mypicturelibrary;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.dalmetia.mypicturelibrary.backonfragment.BackButtonHandlerInterface;
import com.dalmetia.mypicturelibrary.backonfragment.OnBackClickListener;

import java.util.ArrayList;

/**
 * Hosts the library's fragments in R.id.mainfragment, starting with Start, and hands each back
 * press to the fragments that registered for it.
 */
public class MainActivity extends AppCompatActivity implements BackButtonHandlerInterface {

    private ArrayList<OnBackClickListener> backClickListenersList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // On a recreation the fragment manager restores the current fragment itself, so adding
        // Start again would put a second fragment over it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.mainfragment, new Start(), "Start").commit();
        }
    }

    @Override
    public void addBackClickListener(OnBackClickListener backClickListener) {
        backClickListenersList.add(backClickListener);
    }

    @Override
    public void removeBackClickListener(OnBackClickListener backClickListener) {
        backClickListenersList.remove(backClickListener);
    }

    @Override
    public void onBackPressed() {
        for (OnBackClickListener backClickListener : backClickListenersList) {
            // The first listener that returns true ends the loop, and later listeners never see
            // the press.
            if (backClickListener.onBackClick()) {
                return;
            }
        }
        super.onBackPressed();
    }
}
