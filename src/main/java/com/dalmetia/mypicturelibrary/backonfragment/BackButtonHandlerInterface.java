package com.dalmetia.mypicturelibrary.backonfragment;

/**
 * Implemented by the host activity. Start registers itself in onAttach and removes itself in
 * onDetach.
 */
public interface BackButtonHandlerInterface {

    /***
     * Called when the fragment want to listen the on back press
     * @param backClickListener - the back click listener
     */
    void addBackClickListener(OnBackClickListener backClickListener);

    /***
     * Called when the fragment no longer wants to handle the back button click
     * @param backClickListener - the back click listener
     */
    void removeBackClickListener(OnBackClickListener backClickListener);
}
