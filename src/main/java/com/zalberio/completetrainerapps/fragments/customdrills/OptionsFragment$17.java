/*
 * Keeps the name option spinner matching what is typed. Text equal to defaultName selects position
 * 0; any other text, empty included, selects position 1.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.text.Editable;
import android.text.TextWatcher;

class OptionsFragment$17 implements TextWatcher {

    public final OptionsFragment fragment;

    public OptionsFragment$17(OptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String currentName = s.toString();
        if(!currentName.equals(this.fragment.defaultName)) {
            // The flag is raised only together with a real change of position, so it is consumed
            // by the selection event it announces.
            if(this.fragment.nameOptionsSpinner.getSelectedItemPosition() != 1) {
                // Tells OptionsFragment$18 to record the new position without rewriting the field
                // the user is typing in.
                this.fragment.ignoreNameChange = true;
                this.fragment.nameOptionsSpinner.setSelection(1);
            }
        } else {
            if(this.fragment.nameOptionsSpinner.getSelectedItemPosition() != 0) {
                this.fragment.ignoreNameChange = true;
                this.fragment.nameOptionsSpinner.setSelection(0);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public final void afterTextChanged(Editable s) {}
}
