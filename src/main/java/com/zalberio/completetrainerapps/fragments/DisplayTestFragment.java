/*
 * Shows five music staves on one screen. Each BarTimeline is paired with the StaffView that has
 * the matching suffix, and all five are drawn by one shared StaffRenderer in the classic notation
 * style. onCreateView builds the timelines, views and renderer, wires a click action on the root
 * view, and posts a second action so it runs after onCreateView returns. audioEngine and
 * audioSession are not assigned in this class, and onBackPressed uses them only when a session
 * exists.
 */
package com.zalberio.completetrainerapps.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.widget.StaffView;

import unnamed.ActionClickListener;
import unnamed.ActionRunnable;
import unnamed.AudioEngine;
import unnamed.AudioSession;
import unnamed.BarTimeline;
import unnamed.ClassicNotationStyle;
import unnamed.NotationStyle;
import unnamed.StaffRenderer;

public class DisplayTestFragment extends BaseFragment {

    public NotationStyle notationStyle = new ClassicNotationStyle();

    /**
     * The n-th timeline is always drawn into the n-th StaffView, so the two groups must be kept in
     * step when staves are added or removed.
     */
    public BarTimeline scoreStaff, scoreStaff2, scoreStaff3, scoreStaff4, scoreStaff5;
    public StaffView staffView, staffView2, staffView3, staffView4, staffView5;
    public StaffRenderer staffRenderer;
    public AudioEngine audioEngine;
    public AudioSession audioSession;

    @Override
    public final View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        rootView = inflateLayout(R.layout.fragment_base, R.layout.fragment_display_test, container);

        scoreStaff = new BarTimeline(false);
        scoreStaff2 = new BarTimeline(false);
        scoreStaff3 = new BarTimeline(false);
        scoreStaff4 = new BarTimeline(false);
        scoreStaff5 = new BarTimeline(false);

        staffView = (StaffView)rootView.findViewById(R.id.staff_view);
        staffView2 = (StaffView)rootView.findViewById(R.id.staff_view2);
        staffView3 = (StaffView)rootView.findViewById(R.id.staff_view3);
        staffView4 = (StaffView)rootView.findViewById(R.id.staff_view4);
        staffView5 = (StaffView)rootView.findViewById(R.id.staff_view5);

        // One renderer serves all five staves in renderStaves.
        staffRenderer = new StaffRenderer(activity, notationStyle, false);

        rootView.setOnClickListener(new ActionClickListener(3, DisplayTestFragment.this));

        // Posting to the root view defers the action until the view is attached, instead of
        // running it inside onCreateView.
        rootView.post(new ActionRunnable(21, this));

        return rootView;
    }

    @Override
    public final boolean onBackPressed() {
        // A session with state 2 or lower is stopped before the screen is left. The method returns
        // false in every case, so it never reports the back press as consumed.
        if (audioSession != null && audioSession.state <=2) {
            audioEngine.stopSession(audioSession);
        }
        return false;
    }

    /**
     * This needs onCreateView to have run first, since the renderer, timelines and views are all
     * null before that.
     */
    public final void renderStaves() {
        staffRenderer.renderToView(scoreStaff, staffView);
        staffRenderer.renderToView(scoreStaff2, staffView2);
        staffRenderer.renderToView(scoreStaff3, staffView3);
        staffRenderer.renderToView(scoreStaff4, staffView4);
        staffRenderer.renderToView(scoreStaff5, staffView5);
    }

    /**
     * Same as renderStaves().
     */
    public final void refreshDisplay() {
        renderStaves();
    }
}
