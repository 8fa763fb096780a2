/*
 * Excersise with capsmall set to 2 in the constructor, before any lifecycle method runs.
 */
package com.dalmetia.mypicturelibrary;

/**
 * The exercises menu of the small-letter set: the games open with setCapsmall(2) and back returns
 * to AllList_small.
 */
public class Excersise_small extends Excersise {

    public Excersise_small() {
        capsmall = 2;
    }
}
