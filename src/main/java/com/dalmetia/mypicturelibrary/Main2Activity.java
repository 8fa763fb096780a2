/*
 * Shows the activity_main2 layout and nothing else; the system back press finishes it, as the
 * about-screen test checks.
 */
package com.dalmetia.mypicturelibrary;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

/**
 * The about screen that Start's "about us" opens.
 */
public class Main2Activity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main2);
    }
}
