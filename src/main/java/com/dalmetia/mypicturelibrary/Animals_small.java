/*
 * Shows one of seven picture categories as a screen of twelve buttons and a large main picture,
 * with the category taken from count. onCreateView turns count into a category sound array, a
 * category image array and an intro clip index k, plays the intro, and styles every button and the
 * background from row count of shared resource arrays. Each tap stops the current clip, plays that
 * button's clip, shows its picture and runs a shrink animation. The single mediaPlayer field is
 * shared by every path, so each one releases the old player before making a new one, and back
 * navigation and view teardown release it too.
 */
package com.dalmetia.mypicturelibrary;

import android.content.Context;
import android.content.res.TypedArray;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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
 * The host activity must implement BackButtonHandlerInterface: onAttach registers this fragment
 * with it so back presses reach onBackClick, and onDetach removes it again.
 */
public class Animals_small extends Fragment implements View.OnClickListener,OnBackClickListener {

    /**
     * Index into soundnew for the intro clip; it equals count for categories 0 to 6 and is 7 only
     * in the default case.
     */
    int k;
    /**
     * Category number, also used as the row index into every button array and the background
     * array.
     */
    int count;
    LinearLayout back;
    /**
     * Linmain holds the lnv container paired with the last tapped button, so stopAnimation can
     * clear it before the next tap.
     */
    View Linmain,lnv,lnv2,lnv3,lnv4,lnv5,lnv6,lnv7,lnv8,lnv9,lnv10,lnv11,lnv12;
    Button im1,im2,im3,im4,im5,im6,im7,im8,im9,im10,im11,im12;
    /**
     * Resource arrays loaded in onCreateView; mainimage ends up pointing at one of the seven
     * category image arrays.
     */
    TypedArray mainimage,background,firstbut,secondbut,fruits,tras,ourhelper,insect,young,veg,flower,thirdbut,fourbut,fivthbut,sixbut,seventhbut,eightbut,ninebut,tenbut,elevenbut,twelbbut;
    ImageView main;
    /**
     * At most one player is held at a time; every writer calls stopPlaying first, which releases
     * the previous one.
     */
    MediaPlayer mediaPlayer;
    /**
     * Intro clips, one per category at indexes 0 to 6; the entry at index 7 is reached only
     * through the default case.
     */
    int[] soundnew ={R.raw.fruits, R.raw.transports, R.raw.helpers,R.raw.insects,R.raw.youngones,R.raw.vegetables,R.raw.flowers,R.raw.exercises};
    /**
     * Each category sound array lists twelve clips in button order, so sound[i] plays for button
     * im(i+1).
     */
    int[] fruitssound={R.raw.a_aapple,R.raw.a_bbanana,R.raw.a_ccherry,R.raw.a_ccoconut,
            R.raw.a_ggrapes,R.raw.a_llemon,R.raw.a_mmango,R.raw.a_oorange,R.raw.a_ppapaya,R.raw.a_ppomegranate,R.raw.a_sstrawberry,R.raw.a_wwatermeleon};
    int[] transportsound={R.raw.aeroplane,R.raw.ambulance,R.raw.bicycle,R.raw.bike,R.raw.boat,R.raw.bus,
            R.raw.car,R.raw.fire_engine,R.raw.helicopter,R.raw.taxi,R.raw.train,R.raw.truck};
    int[] ourhepersound={R.raw.a_ccarpenter,R.raw.a_cchef,R.raw.a_ddoctor,R.raw.a_eelectrician,R.raw.a_ffarmer,R.raw.a_ffireman,
            R.raw.a_nnurse,R.raw.a_pplumber,R.raw.a_ppoliceman,R.raw.a_ppostman,R.raw.a_ssweeper,R.raw.a_tteacher};
    int[] insectssound={R.raw.a_aant,R.raw.a_bbee,R.raw.a_bbutterfly ,R.raw.a_ccaterpillar ,R.raw.a_ccockroach,R.raw.a_ddragonfly,R.raw.a_ggrashopper,
            R.raw.a_hhousefly,R.raw.a_lladybird,R.raw.a_mmosquito,R.raw.a_ssnail,R.raw.a_sspider };
    int[] youngonesound={R.raw.a_kitten,R.raw.a_claf,R.raw.a_fawn,R.raw.a_puppy,R.raw.a_duckling,R.raw.a_claf,R.raw.a_chick,
            R.raw.a_foal,R.raw.a_joey,R.raw.a_cub,R.raw.a_lamb,R.raw.a_cub};
    int[] vetetablesound={R.raw.brinjal,R.raw.capsicum,R.raw.carrot,R.raw.cauliflower,R.raw.a_cucumber,R.raw.garlic,R.raw.onion,R.raw.pea,R.raw.potato,R.raw.a_pumpkin,
            R.raw.radish, R.raw.a_tomato};
    int[] flowersound={R.raw.a_ddaffodil, R.raw.a_ddaisy, R.raw.a_hhibiscus, R.raw.a_jjasmine,R.raw.a_llily, R.raw.a_llotus, R.raw.a_mmarigold,R.raw.a_ppansy, R.raw.a_pplumeria, R.raw.a_rrose, R.raw.a_ssunflower, R.raw.a_ttulip};

    ScaleAnimation makeSmaller;

    /**
     * Points at one of the category sound arrays once onCreateView has run; onClick indexes it
     * from 0 to 11.
     */
    int[] sound;

    private BackButtonHandlerInterface backButtonHandler;

    /**
     * Must be called before the fragment's view is created, because onCreateView reads count once
     * to choose the category. If it is never set, count stays 0 and the fruits set is shown. A
     * fragment the framework recreates takes count back from its saved state.
     */
    public void setCount(int count) {
        this.count = count;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View rootView = inflater.inflate(R.layout.animal_bird_body_music_shape_color, container, false);

        // Category image arrays: entry 0 is the opening picture and entries 1 to 12 belong to
        // buttons im1 to im12, since onClick reads getDrawable(n) for button n.
        fruits=getActivity().getResources().obtainTypedArray(R.array.display_fruit_small);
        tras=getActivity().getResources().obtainTypedArray(R.array.display_transport_small);
        ourhelper=getActivity().getResources().obtainTypedArray(R.array.display_our_helpher_small);
        insect=getActivity().getResources().obtainTypedArray(R.array.display_insector_small);
        young=getActivity().getResources().obtainTypedArray(R.array.display_yong_one_small);
        veg=getActivity().getResources().obtainTypedArray(R.array.display_veg_small);
        flower=getActivity().getResources().obtainTypedArray(R.array.display_flower_small);

        // Each of these twelve arrays gives one button's background for every category, indexed by
        // count; for count 3, im1 takes row 3 of first_button.
        firstbut = getActivity().getResources().obtainTypedArray(R.array.first_button);
        secondbut=getActivity().getResources().obtainTypedArray(R.array.second_button);
        thirdbut=getActivity().getResources().obtainTypedArray(R.array.third_button);
        fourbut=getActivity().getResources().obtainTypedArray(R.array.fourth_button);
        fivthbut=getActivity().getResources().obtainTypedArray(R.array.fifth_button);
        sixbut=getActivity().getResources().obtainTypedArray(R.array.six_button);
        seventhbut=getActivity().getResources().obtainTypedArray(R.array.seven_button);
        eightbut=getActivity().getResources().obtainTypedArray(R.array.eight_button);
        ninebut=getActivity().getResources().obtainTypedArray(R.array.nine_button);
        tenbut=getActivity().getResources().obtainTypedArray(R.array.ten_button);
        elevenbut=getActivity().getResources().obtainTypedArray(R.array.elleven_button);
        twelbbut=getActivity().getResources().obtainTypedArray(R.array.twelve_button);

        background=getActivity().getResources().obtainTypedArray(R.array.background);

        lnv=rootView.findViewById(R.id.mail);
        lnv2=rootView.findViewById(R.id.mail2);
        lnv3=rootView.findViewById(R.id.mail3);
        lnv4=rootView.findViewById(R.id.mail4);
        lnv5=rootView.findViewById(R.id.mail5);
        lnv6=rootView.findViewById(R.id.mail6);
        lnv7=rootView.findViewById(R.id.mail7);
        lnv8=rootView.findViewById(R.id.mail8);
        lnv9=rootView.findViewById(R.id.mail9);
        lnv10=rootView.findViewById(R.id.mail10);
        lnv11=rootView.findViewById(R.id.mail11);
        lnv12=rootView.findViewById(R.id.mail12);

        back =rootView.findViewById(R.id.back_layout);
        main=rootView.findViewById(R.id.main);

        // A saved count wins over any value from setCount, so a recreated fragment shows the same
        // category it showed before.
        if(savedInstanceState!=null) {
            count=savedInstanceState.getInt("count");
        }
        // Each case pairs a 12-entry sound array with the image array of the same category, so a
        // button's clip and picture always come from one set. Any other count shows the fruits set.
        switch(count)
        {
            case 0:
                sound=fruitssound;
                mainimage=fruits;
                k=0;
                break;
            case 1:
                sound=transportsound;
                mainimage=tras;
                k=1;
                break;
            case 2:
                sound=ourhepersound;
                mainimage=ourhelper;
                k=2;
                break;
            case 3:
                sound=insectssound;
                mainimage=insect;
                k=3;
                break;
            case 4:
                sound=youngonesound;
                mainimage=young;
                k=4;
                break;
            case 5:
                sound=vetetablesound;
                mainimage=veg;
                k=5;
                break;
            case 6:
                sound=flowersound;
                mainimage=flower;
                k=6;
                break;
            // For example count 9 lands here: count becomes 0, so the fruits sounds, images,
            // button rows and background row 0 are used, while k 7 plays soundnew[7] as the intro.
            default:
                count=0;
                sound=fruitssound;
                mainimage=fruits;
                k=7;
        }

        // The intro clip stays in mediaPlayer, so the first tap, back navigation or view teardown
        // stops and releases it.
        mediaPlayer = MediaPlayer.create(getActivity(),soundnew[k]);
        mediaPlayer.start();

        // Entry 0 is shown until a button is tapped.
        main.setImageResource(mainimage.getResourceId(0, -1));
        // Uses count after the switch, so an out-of-range count has already been reset to row 0
        // here and in the button backgrounds below.
        back.setBackgroundResource(background.getResourceId(count, -1));

        im1=rootView.findViewById(R.id.im1);
        im2=rootView.findViewById(R.id.im2);
        im3=rootView.findViewById(R.id.im3);
        im4=rootView.findViewById(R.id.im4);
        im5=rootView.findViewById(R.id.im5);
        im6=rootView.findViewById(R.id.im6);
        im7=rootView.findViewById(R.id.im7);
        im8=rootView.findViewById(R.id.im8);
        im9=rootView.findViewById(R.id.im9);
        im10=rootView.findViewById(R.id.im10);
        im11=rootView.findViewById(R.id.im11);
        im12=rootView.findViewById(R.id.im12);

        im1.setBackgroundResource(firstbut.getResourceId(count, -1));
        im2.setBackgroundResource(secondbut.getResourceId(count,-1));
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

        return rootView;
    }

    /**
     * Stops, releases and nulls the player; the null check makes a second call, such as
     * onDestroyView after onBackClick, do nothing.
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
        super.onSaveInstanceState(outState);
        // Stored under the same "count" key that onCreateView reads back.
        outState.putInt("count", count);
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
        // Stops the clip at once rather than waiting for onDestroyView, then replaces this
        // fragment in R.id.mainfragment with a new AllList_small tagged "AllList_small"; returning
        // true reports the back press as handled.
        FragmentTransaction fr= getActivity().getSupportFragmentManager().beginTransaction();
        AllList_small showAllThumbnails = new AllList_small();
        fr.replace(R.id.mainfragment, showAllThumbnails, "AllList_small");
        fr.commit();
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws ClassCastException if the host does not implement
        // BackButtonHandlerInterface.
        this.backButtonHandler = (BackButtonHandlerInterface)context;
        this.backButtonHandler.addBackClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregisters before the reference is dropped, so the handler never calls back into a
        // detached fragment.
        this.backButtonHandler.removeBackClickListener(this);
        this.backButtonHandler = null;
    }
    /**
     * The view shrinks from 1.15x back to normal size about its own centre. For a 200x100
     * button, the pivot is (100, 50).
     */
    public   void AnimationLay(View view)
    {
        int h= view.getHeight();
        int w= view.getWidth();

        makeSmaller = new ScaleAnimation(1.15f, 1f, 1.15f, 1f, Animation.ABSOLUTE, w/2.0f, Animation.ABSOLUTE, h/2.0f);
        // Fill-after keeps the end state, normal size, once the 500 ms run ends; ZORDER_TOP draws
        // the view above its neighbours while it is enlarged.
        makeSmaller.setFillAfter(true);
        makeSmaller.setDuration(500);
        makeSmaller.setZAdjustment(Animation.ZORDER_TOP);
        view.startAnimation(makeSmaller);
    }

    public void stopAnimation()
    {
        // Linmain is null until the first tap, so nothing is cleared before then.
        if(Linmain!=null) {
            Linmain.clearAnimation();
        }
    }

    @Override
    public void onClick(View v) {
        // The old clip is released before the switch makes a new one, so two players never
        // overlap.
        stopPlaying();
        stopAnimation();
        // All twelve cases follow one pattern: button n records lnvn, animates the tapped button,
        // plays sound[n-1] and shows image entry n, so im3 plays sound[2] and shows
        // getDrawable(3). Any other id matches no case, so nothing new plays, though the old clip
        // has already stopped.
        switch (v.getId()) {
            case R.id.im1:
                Linmain=lnv;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[0]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(1));
                break;
            case R.id.im2:
                Linmain=lnv2;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[1]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(2));
                break;
            case R.id.im3:
                Linmain=lnv3;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[2]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(3));
                break;
            case R.id.im4:
                Linmain=lnv4;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[3]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(4));
                break;
            case R.id.im5:
                Linmain=lnv5;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[4]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(5));
                break;
            case R.id.im6:
                Linmain=lnv6;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[5]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(6));
                break;
            case R.id.im7:
                Linmain=lnv7;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[6]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(7));
                break;
            case R.id.im8:
                Linmain=lnv8;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[7]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(8));
                break;
            case R.id.im9:
                Linmain=lnv9;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[8]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(9));
                break;
            case R.id.im10:
                Linmain=lnv10;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[9]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(10));
                break;
            case R.id.im11:
                Linmain=lnv11;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[10]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(11));
                break;
            case R.id.im12:
                Linmain=lnv12;
                AnimationLay(v);
                mediaPlayer = MediaPlayer.create(getActivity(), sound[11]);
                mediaPlayer.start();
                main.setImageDrawable(mainimage.getDrawable(12));
                break;
        }

    }
}
