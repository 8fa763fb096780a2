/*
 * Shows one picture category chosen by count. When the view is built, it loads the picture, button
 * and background arrays from resources, plays the category's opening sound, shows the first
 * picture and styles twelve buttons for that category. A tapped button plays its item sound, shows
 * the matching picture and scales in. The one MediaPlayer field is shared by onCreateView,
 * onClick, onBackClick and onDestroyView: onClick stops and releases it before creating the next
 * player, and the other two release it when the screen is left. The back handler registered in
 * onAttach replaces this fragment with AllList.
 */
package com.dalmetia.mypicturelibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dalmetia.mypicturelibrary.backonfragment.BackButtonHandlerInterface;
import com.dalmetia.mypicturelibrary.backonfragment.OnBackClickListener;

/**
 * A simple {@link Fragment} subclass.
 */
public class Animals extends Fragment implements View.OnClickListener, OnBackClickListener {
    /**
     * Each category array (fruits through flower) holds the opening picture at index 0 and the
     * pictures for buttons 1 to 12 at indexes 1 to 12. Each button array (firstbut through
     * twelbbut) and background hold one entry per category, indexed by count. mainimage points at
     * whichever category array count selected.
     */
    TypedArray fruits, tras, ourhelper, insect, young, veg, flower, eightbut, seventhbut, sixbut,
            fourbut, fivthbut, thirdbut, secondbut, firstbut, ninebut, tenbut, elevenbut, twelbbut,
            mainimage, background;
    /**
     * count is the category index used for the button and background arrays. k is the index into
     * soundnew and ranges from 0 to 7.
     */
    int count, k;
    Button im1, im2, im3, im4, im5, im6, im7, im8, im9, im10, im11, im12;
    LinearLayout back;
    /**
     * Linmain holds the layout matched to the most recently tapped button, so the next tap can
     * clear its animation through stopAnimation. The lnv views are only read for this.
     */
    View Linmain, lnv, lnv2, lnv3, lnv4, lnv5, lnv6, lnv7, lnv8, lnv9, lnv10, lnv11, lnv12;
    ImageView main;
    /**
     * At most one player is live at a time, because every path that creates one first goes through
     * stopPlaying or starts from a fresh view.
     */
    MediaPlayer mediaPlayer;
    private BackButtonHandlerInterface backButtonHandler;
    /**
     * Opening sounds for each category, indexed by k. The eighth entry is reached only through the
     * default branch of the switch in onCreateView.
     */
    int soundnew[] = {R.raw.fruits, R.raw.transports, R.raw.helpers, R.raw.insects, R.raw.youngones, R.raw.vegetables, R.raw.flowers, R.raw.exercises};
    /**
     * Rebuilt on every tap by AnimationLay, so it always matches the current size of the tapped
     * button.
     */
    ScaleAnimation makeSmaller;

    /**
     * Must be called before the fragment's view is created, because onCreateView reads count to
     * pick the category. A fragment the framework recreates, for example after a rotation, takes
     * count back from its saved state.
     */
    public void setCount(int count) {
        this.count = count;
    }

    /**
     * The framework recreates fragments through this no-argument constructor, which is why count
     * is also kept in the saved state.
     */
    public Animals() {
        // Required empty public constructor
    }


    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View rootview = inflater.inflate(R.layout.animal_bird_body_music_shape_color, container, false);
        // Picture arrays for the seven categories. The switch below picks one of them as
        // mainimage.
        fruits = getActivity().getResources().obtainTypedArray(R.array.display_fruit);
        tras = getActivity().getResources().obtainTypedArray(R.array.display_transport);
        ourhelper = getActivity().getResources().obtainTypedArray(R.array.display_our_helpher);
        insect = getActivity().getResources().obtainTypedArray(R.array.display_insector);
        young = getActivity().getResources().obtainTypedArray(R.array.display_yong_one);
        veg = getActivity().getResources().obtainTypedArray(R.array.display_veg);
        flower = getActivity().getResources().obtainTypedArray(R.array.display_flower);
        // Button arrays: button n takes its background from the nth array at index count.
        firstbut = getActivity().getResources().obtainTypedArray(R.array.first_button);
        secondbut = getActivity().getResources().obtainTypedArray(R.array.second_button);
        thirdbut = getActivity().getResources().obtainTypedArray(R.array.third_button);
        fourbut = getActivity().getResources().obtainTypedArray(R.array.fourth_button);
        fivthbut = getActivity().getResources().obtainTypedArray(R.array.fifth_button);
        sixbut = getActivity().getResources().obtainTypedArray(R.array.six_button);
        seventhbut = getActivity().getResources().obtainTypedArray(R.array.seven_button);
        eightbut = getActivity().getResources().obtainTypedArray(R.array.eight_button);
        ninebut = getActivity().getResources().obtainTypedArray(R.array.nine_button);
        tenbut = getActivity().getResources().obtainTypedArray(R.array.ten_button);
        elevenbut = getActivity().getResources().obtainTypedArray(R.array.elleven_button);
        twelbbut = getActivity().getResources().obtainTypedArray(R.array.twelve_button);
        background = getActivity().getResources().obtainTypedArray(R.array.background);
        // Containers paired with buttons im1 to im12 in onClick. They are only stored in Linmain,
        // never changed here.
        lnv = rootview.findViewById(R.id.mail);
        lnv2 = rootview.findViewById(R.id.mail2);
        lnv3 = rootview.findViewById(R.id.mail3);
        lnv4 = rootview.findViewById(R.id.mail4);
        lnv5 = rootview.findViewById(R.id.mail5);
        lnv6 = rootview.findViewById(R.id.mail6);
        lnv7 = rootview.findViewById(R.id.mail7);
        lnv8 = rootview.findViewById(R.id.mail8);
        lnv9 = rootview.findViewById(R.id.mail9);
        lnv10 = rootview.findViewById(R.id.mail10);
        lnv11 = rootview.findViewById(R.id.mail11);
        lnv12 = rootview.findViewById(R.id.mail12);
        back = rootview.findViewById(R.id.back_layout);
        main = rootview.findViewById(R.id.main);
        // A recreated fragment has lost the value given to setCount, so the saved count replaces
        // it before the switch reads it.
        if (savedInstanceState != null) {
            count = savedInstanceState.getInt("count");
        }
        // count chooses the category. For 0 to 6, one case sets the item sounds, the picture array
        // and k together, so all three always refer to the same category. Any other value shows
        // the first category and sets k to 7, which selects the last entry of soundnew.
        switch (count) {
            case 0:

                sound = fruitssound;
                mainimage = fruits;
                k = 0;
                break;
            case 1:
                sound = transportsound;
                mainimage = tras;
                k = 1;
                break;
            case 2:
                sound = ourhepersound;
                mainimage = ourhelper;
                k = 2;
                break;
            case 3:
                sound = insectssound;
                mainimage = insect;
                k = 3;
                break;
            case 4:
                sound = youngonesound;
                mainimage = young;
                k = 4;
                break;
            case 5:
                sound = vetetablesound;
                mainimage = veg;
                k = 5;
                break;
            case 6:
                sound = flowersound;
                mainimage = flower;
                k = 6;
                break;

            // Resetting count to 0 keeps the background and button lookups below inside their
            // arrays. For example, a count of 9 shows fruit pictures, fruit buttons and the fruit
            // background, but plays soundnew[7].
            default:
                count = 0;
                sound = fruitssound;
                mainimage = fruits;
                k = 7;
                break;
        }

        // The opening sound starts as soon as the view is built, before any tap.
        mediaPlayer = MediaPlayer.create(getActivity(), soundnew[k]);
        mediaPlayer.start();
        // Index 0 is the opening picture. A missing entry yields -1 as the resource id.
        main.setImageResource(mainimage.getResourceId(0, -1));
        // Background is looked up by count, which the default branch has already forced to 0 for
        // values outside 0 to 6.
        back.setBackgroundResource(background.getResourceId(count, -1));
        im1 = rootview.findViewById(R.id.im1);
        im2 = rootview.findViewById(R.id.im2);
        im3 = rootview.findViewById(R.id.im3);
        im4 = rootview.findViewById(R.id.im4);
        im5 = rootview.findViewById(R.id.im5);
        im6 = rootview.findViewById(R.id.im6);
        im7 = rootview.findViewById(R.id.im7);
        im8 = rootview.findViewById(R.id.im8);
        im9 = rootview.findViewById(R.id.im9);
        im10 = rootview.findViewById(R.id.im10);
        im11 = rootview.findViewById(R.id.im11);
        im12 = rootview.findViewById(R.id.im12);
        // All twelve buttons read the same index count, so one category's styling is applied
        // across the row.
        im1.setBackgroundResource(firstbut.getResourceId(count, -1));
        im2.setBackgroundResource(secondbut.getResourceId(count, -1));
        im3.setBackgroundResource(thirdbut.getResourceId(count, -1));
        im4.setBackgroundResource(fourbut.getResourceId(count, -1));
        im5.setBackgroundResource(fivthbut.getResourceId(count, -1));
        im6.setBackgroundResource(sixbut.getResourceId(count, -1));
        im7.setBackgroundResource(seventhbut.getResourceId(count, -1));
        im8.setBackgroundResource(eightbut.getResourceId(count, -1));
        im9.setBackgroundResource(ninebut.getResourceId(count, -1));
        im10.setBackgroundResource(tenbut.getResourceId(count, -1));
        im11.setBackgroundResource(elevenbut.getResourceId(count, -1));
        im12.setBackgroundResource(twelbbut.getResourceId(count, -1));
        // All buttons share this fragment as listener. onClick tells them apart by view id.
        im1.setOnClickListener(this);
        im2.setOnClickListener(this);
        im3.setOnClickListener(this);
        im4.setOnClickListener(this);
        im5.setOnClickListener(this);
        im6.setOnClickListener(this);
        im7.setOnClickListener(this);
        im8.setOnClickListener(this);
        im9.setOnClickListener(this);
        im10.setOnClickListener(this);
        im11.setOnClickListener(this);
        im12.setOnClickListener(this);
        return rootview;
    }

    /**
     * The null check and the reset to null let this run any number of times, for example on a tap,
     * on back and again in onDestroyView, without touching a released player.
     */
    private void stopPlaying() {
        if (mediaPlayer != null) {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores count under the same "count" key that onCreateView reads back.
        super.onSaveInstanceState(outState);
        outState.putInt("count", count);
    }

    /**
     * The sound stops with the view, however the screen is left.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        stopPlaying();
    }

    @Override
    public boolean onBackClick() {
        // Sound is stopped before the transaction so it does not keep playing over the list
        // screen.
        stopPlaying();
        FragmentManager fm = getActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fm.beginTransaction();
        // Replaces whatever occupies R.id.mainfragment with a new AllList tagged "AllList". This
        // fragment's view is then destroyed, which calls stopPlaying again as a no-op.
        transaction.replace(R.id.mainfragment, new AllList(), "AllList");
        transaction.commit();
        // Always returns true, whatever state the fragment is in.
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The host activity must implement BackButtonHandlerInterface. Otherwise the cast throws
        // ClassCastException when the fragment attaches.
        backButtonHandler = (BackButtonHandlerInterface) context;
        backButtonHandler.addBackClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters the listener that onAttach added, so the activity no longer calls back into
        // a detached fragment.
        backButtonHandler.removeBackClickListener(this);
        backButtonHandler = null;
    }

    /**
     * Pops the tapped button in from 115% back to normal size around its own centre. For example,
     * a 200 by 100 button pivots at (100, 50). Fill-after holds the end state, which is the normal
     * size. ZORDER_TOP makes the button draw above its neighbours while it animates.
     */
    public void AnimationLay(View v) {
        int h = v.getHeight();
        int w = v.getWidth();
        makeSmaller = new ScaleAnimation(1.15f, 1, 1.15f, 1, Animation.ABSOLUTE, w / 2.0f, Animation.ABSOLUTE, h / 2.0f);
        makeSmaller.setFillAfter(true);
        makeSmaller.setDuration(500);
        makeSmaller.setZAdjustment(Animation.ZORDER_TOP);
        v.startAnimation(makeSmaller);
    }

    /**
     * Does nothing before the first tap, while Linmain is still null.
     */
    public void stopAnimation() {
        if (Linmain != null) {
            Linmain.clearAnimation();
        }
    }

    /**
     * Set only in onCreateView, to one of the seven arrays below, so onClick relies on the view
     * having been built. Index i holds the sound for button i+1.
     */
    int sound[];
    /**
     * Each category sound array has twelve entries, one per button, in the same order as the
     * picture array entries 1 to 12.
     */
    int[] fruitssound = {R.raw.a_aapple, R.raw.a_bbanana, R.raw.a_ccherry, R.raw.a_ccoconut, R.raw.a_ggrapes, R.raw.a_llemon,
            R.raw.a_mmango, R.raw.a_oorange, R.raw.a_ppapaya, R.raw.a_ppomegranate, R.raw.a_sstrawberry, R.raw.a_wwatermeleon};
    int[] transportsound = {
            R.raw.aeroplane, R.raw.ambulance, R.raw.bicycle, R.raw.bike, R.raw.boat, R.raw.bus,
            R.raw.car, R.raw.fire_engine, R.raw.helicopter, R.raw.taxi, R.raw.train, R.raw.truck,};

    int[] ourhepersound = {
            R.raw.a_ccarpenter, R.raw.a_cchef, R.raw.a_ddoctor, R.raw.a_eelectrician, R.raw.a_ffarmer, R.raw.a_ffireman,
            R.raw.a_nnurse, R.raw.a_pplumber, R.raw.a_ppoliceman, R.raw.a_ppostman, R.raw.a_ssweeper, R.raw.a_tteacher};
    int[] insectssound = {
            R.raw.a_aant, R.raw.a_bbee, R.raw.a_bbutterfly, R.raw.a_ccaterpillar, R.raw.a_ccockroach, R.raw.a_ddragonfly,
            R.raw.a_ggrashopper, R.raw.a_hhousefly, R.raw.a_lladybird, R.raw.a_mmosquito, R.raw.a_ssnail, R.raw.a_sspider};
    /**
     * a_claf appears at indexes 1 and 5 and a_cub at 9 and 11, so buttons 2 and 6, and 10 and 12,
     * play the same clip.
     */
    int[] youngonesound = {
            R.raw.a_kitten, R.raw.a_claf, R.raw.a_fawn, R.raw.a_puppy, R.raw.a_duckling,
            R.raw.a_claf, R.raw.a_chick, R.raw.a_foal, R.raw.a_joey, R.raw.a_cub, R.raw.a_lamb, R.raw.a_cub,};
    int[] vetetablesound = {
            R.raw.brinjal, R.raw.capsicum, R.raw.carrot, R.raw.cauliflower, R.raw.a_cucumber, R.raw.garlic,
            R.raw.onion, R.raw.pea, R.raw.potato, R.raw.a_pumpkin, R.raw.radish, R.raw.a_tomato};
    int[] flowersound = {
            R.raw.a_ddaffodil, R.raw.a_ddaisy, R.raw.a_hhibiscus, R.raw.a_jjasmine, R.raw.a_llily,
            R.raw.a_llotus, R.raw.a_mmarigold, R.raw.a_ppansy, R.raw.a_pplumeria, R.raw.a_rrose, R.raw.a_ssunflower, R.raw.a_ttulip,};

    @Override
    public void onClick(View v) {
        // The previous item sound and the previous container animation end before the new ones
        // start, so taps never overlap.
        stopPlaying();
        stopAnimation();
        // Button n plays sound[n-1] but shows picture n, because picture index 0 is taken by the
        // opening picture. For example, im3 plays sound[2] and shows mainimage entry 3. A view id
        // not listed here only stops the sound and animation.
        switch (v.getId()) {

            case R.id.im1:
                Linmain = lnv;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[0]);
                mediaPlayer.start();
                // Here the picture is taken as a Drawable, whereas onCreateView uses the resource
                // id at index 0.
                main.setImageDrawable(mainimage.getDrawable(1));

                break;
            case R.id.im2:
                Linmain = lnv2;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[1]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(2));
                break;
            case R.id.im3:
                Linmain = lnv3;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[2]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(3));
                break;
            case R.id.im4:
                Linmain = lnv4;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[3]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(4));
                break;
            case R.id.im5:
                Linmain = lnv5;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[4]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(5));
                break;
            case R.id.im6:
                Linmain = lnv6;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[5]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(6));
                break;
            case R.id.im7:
                Linmain = lnv7;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[6]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(7));
                break;
            case R.id.im8:
                Linmain = lnv8;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[7]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(8));
                break;
            case R.id.im9:
                Linmain = lnv9;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[8]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(9));
                break;
            case R.id.im10:
                Linmain = lnv10;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[9]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(10));
                break;
            case R.id.im11:
                Linmain = lnv11;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[10]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(11));
                break;
            case R.id.im12:
                Linmain = lnv12;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[11]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(12));
                break;
        }


    }


}
