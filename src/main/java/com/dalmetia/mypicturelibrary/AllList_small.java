/*
 * Reuses AllList's layout, button wiring and back handling, and changes only the two factory
 * methods so that every button opens the small-letter version of its screen.
 */
package com.dalmetia.mypicturelibrary;

import android.support.v4.app.Fragment;

/**
 * The small-letter category list: AllList's screen, opening Animals_small and Excersise_small.
 */
public class AllList_small extends AllList {

    @Override
    Fragment category(int count) {
        Animals_small animals = new Animals_small();
        animals.setCount(count);
        return animals;
    }

    @Override
    Fragment exercises() {
        return new Excersise_small();
    }
}
