/*
 * Configures IdentyfytheSound through its fields in the constructor. It sets a different opening
 * clip and banners, and fills both correctSound arrays with name clips instead of sounds.
 */
package com.dalmetia.mypicturelibrary;

/**
 * The "identify the picture" game: rounds as in IdentyfytheSound, but after "identify the" the
 * vehicle's name is spoken instead of its noise.
 */
public class IdentyfhythePicture extends IdentyfytheSound {

    public IdentyfhythePicture() {
        openingSound = R.raw.identify_the_picture;
        banner = R.drawable.identifythepicture;
        bannerSmall = R.drawable.identifythepicture_s;
        // The names in CurrectImg1's order.
        correctSound1 = new int[]{R.raw.aeroplane, R.raw.ambulance, R.raw.bicycle, R.raw.bike, R.raw.boat,
                R.raw.bus, R.raw.fire_engine, R.raw.car, R.raw.train, R.raw.truck, R.raw.helicopter};
        // Sharing one array gives the same name clip whichever of the two arrays is read.
        correctSound2 = correctSound1;
    }
}
