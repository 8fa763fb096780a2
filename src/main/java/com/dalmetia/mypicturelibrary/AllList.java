/*
 * Shows the capital-letter category list and swaps the main container to whatever screen a tapped
 * button names. onCreateView wires every id in Ids, plus the exercises button, to onClick. onClick
 * turns the tapped id into its position in Ids and asks category for that screen, or asks
 * exercises when no id matches. category and exercises are the hooks a subclass overrides to
 * change which screens open. While attached, the fragment registers with the host activity for
 * back presses and answers each one by showing Start.
 */
package com.dalmetia.mypicturelibrary;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dalmetia.mypicturelibrary.backonfragment.BackButtonHandlerInterface;
import com.dalmetia.mypicturelibrary.backonfragment.OnBackClickListener;

/**
 * The capital-letter category list: one button per category, in the order of Animals' switch,
 * and the exercises button. AllList_small gives the small-letter screens.
 */
public class AllList extends Fragment implements View.OnClickListener, OnBackClickListener {

    /**
     * The index of an id here is the count handed to category, so reordering this array changes
     * which picture set each button opens; fruits is 0 and flowers is 6.
     */
    int Ids[] = {R.id.fruits, R.id.transport, R.id.our_helpers, R.id.insects, R.id.young_ones,
            R.id.vegetables, R.id.flowers};
    private BackButtonHandlerInterface backButtonHandler;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.all_list, container, false);
        for (int id : Ids) {
            root.findViewById(id).setOnClickListener(this);
        }
        root.findViewById(R.id.exercises).setOnClickListener(this);
        return root;
    }

    /** The picture screen of category count. */
    Fragment category(int count) {
        Animals animals = new Animals();
        animals.setCount(count);
        return animals;
    }

    Fragment exercises() {
        return new Excersise();
    }

    @Override
    public void onClick(View v) {
        // Any tapped id not in Ids falls through to this default, and here the only such id is the
        // exercises button.
        Fragment fragment = exercises();
        for (int i = 0; i < Ids.length; i++) {
            if (v.getId() == Ids[i]) {
                fragment = category(i);
            }
        }
        // The fragment's simple class name becomes its tag, so the screens opened by AllList_small
        // are tagged Animals_small and Excersise_small.
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainfragment, fragment, fragment.getClass().getSimpleName()).commit();
    }

    @Override
    public boolean onBackClick() {
        getActivity().getSupportFragmentManager().beginTransaction()
                .replace(R.id.mainfragment, new Start(), "Start").commit();
        // Returning true stops MainActivity from passing the press to later listeners or to the
        // default back handling.
        return true;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast fails if the host activity does not implement BackButtonHandlerInterface;
        // MainActivity does.
        backButtonHandler = (BackButtonHandlerInterface) context;
        backButtonHandler.addBackClickListener(this);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Unregistering here keeps a fragment that has been replaced from answering later back
        // presses.
        backButtonHandler.removeBackClickListener(this);
        backButtonHandler = null;
    }
}
