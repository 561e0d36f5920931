package com.zalberio.completetrainerapps.fragments.customdrills;

import android.view.View;
import android.widget.AdapterView;

import unnamed.TransitionHelper;

class OptionsFragment$9 implements AdapterView.OnItemSelectedListener {

    public final OptionsFragment fragment;

    public OptionsFragment$9(OptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView< ? > adapterView, View view, int i, long l) {
        if(fragment.revealed) {
            TransitionHelper.beginTransition(fragment.contentView, null);
        }
        // Position 2 is mixed meters type 3, the only type that uses a maximum tempo. The
        // transition is animated only when revealed is set.
        if(i == 2) {
            fragment.maximumTempoLayout.setVisibility(View.VISIBLE);
        } else {
            fragment.maximumTempoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public final void onNothingSelected(AdapterView< ? > adapterView) {
    }
}
