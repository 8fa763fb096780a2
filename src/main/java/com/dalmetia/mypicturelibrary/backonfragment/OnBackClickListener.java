package com.dalmetia.mypicturelibrary.backonfragment;

/**
 * Implemented by fragments that register with a BackButtonHandlerInterface.
 */
public interface OnBackClickListener {
    /***
     * Called when a back click has been detected
     * @return - true if this event has been handled, false otherwise
     */
    boolean onBackClick();
}
