/*
 * Test screen that draws five staves. onCreateView creates five empty Staff models, finds five
 * StaffViews and builds one StaffRenderer on a DefaultColorTheme. It sets a ValidateClickListener
 * on the root and posts a DisplayTestStarter to the root view's queue, so it runs on the UI thread
 * after this method returns. updateStaves redraws each model into the view with the same number.
 * onClose stops any current note before navigating back.
 */
package com.zalberio.completerhythmtrainer.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalberio.completerhythmtrainer.AudioEngine;
import com.zalberio.completerhythmtrainer.AudioPlayback;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.Staff;
import com.zalberio.completerhythmtrainer.StaffRenderer;
import com.zalberio.completerhythmtrainer.widget.StaffView;

import audio.DisplayTestStarter;
import theme.ColorTheme;
import theme.DefaultColorTheme;

/**
 * Test screen rendering five staves.
 */
public class DisplayTestFragment extends BaseFragment {

    /**
     * Used by onClose to stop currentNote.
     */
    public AudioEngine player;
    public AudioPlayback currentNote;

    public StaffView staffView1, staffView2, staffView3, staffView4, staffView5;

    public Staff staffModel1, staffModel2, staffModel3, staffModel4;

    public Staff staffModel5;

    public StaffRenderer noteRenderer;

    /**
     * The theme the renderer draws with; passed to StaffRenderer in onCreateView.
     */
    public ColorTheme timer = new DefaultColorTheme();

    @Override
    public void onClose() {
        super.onClose();
        // A note is stopped only when it exists and its state is 2 or lower; it is stopped with
        // the value 50 before the screen navigates back.
        if(currentNote != null && currentNote.state <= 2) {
            player.stop(currentNote, 50);
        }
        activity.navigateBack();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflateBaseLayout(
                R.layout.fragment_base, R.layout.fragment_display_test,
                container);

        staffModel1 = new Staff();
        staffModel2 = new Staff();
        staffModel3 = new Staff();
        staffModel4 = new Staff();
        staffModel5 = new Staff();

        staffView1 = (StaffView)rootView.findViewById(R.id.staff_view);
        staffView2 = (StaffView)rootView.findViewById(R.id.staff_view2);
        staffView3 = (StaffView)rootView.findViewById(R.id.staff_view3);
        staffView4 = (StaffView)rootView.findViewById(R.id.staff_view4);
        staffView5 = (StaffView)rootView.findViewById(R.id.staff_view5);

        noteRenderer = new StaffRenderer(activity, timer, false);

        rootView.setOnClickListener(new ValidateClickListener(this));

        // View.post defers the starter until the current UI work has finished instead of running
        // it inline.
        rootView.post(new DisplayTestStarter(this));

        return rootView;
    }

    /**
     * The renderer draws each model into its paired view in order; a model only changes on screen
     * after this call.
     */
    public void updateStaves() {
        noteRenderer.draw(staffModel1, staffView1);
        noteRenderer.draw(staffModel2, staffView2);
        noteRenderer.draw(staffModel3, staffView3);
        noteRenderer.draw(staffModel4, staffView4);
        noteRenderer.draw(staffModel5, staffView5);
    }
}
