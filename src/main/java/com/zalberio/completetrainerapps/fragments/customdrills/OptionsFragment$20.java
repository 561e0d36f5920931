/*
 * Applies a description option chosen in the spinner. Position 0 clears the field, 1 fills in
 * defaultDescription, and 2 focuses the field and opens the soft keyboard for custom text.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

class OptionsFragment$20 implements AdapterView.OnItemSelectedListener {

    public final OptionsFragment fragment;

    public OptionsFragment$20(OptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onItemSelected(AdapterView< ? > arg0, View arg1, int arg2, long arg3) {
        // Flagged selections come from OptionsFragment$19 or onCreateContent. The flag is consumed
        // and the field is left untouched.
        if(fragment.ignoreDescriptionChange) {
            fragment.ignoreDescriptionChange = false;
            fragment.lastDescriptionOption = arg2;
        } else if(arg2 != fragment.lastDescriptionOption) {
            fragment.lastDescriptionOption = arg2;
            if(arg2 == 0) {
                // Clearing triggers OptionsFragment$19, which maps empty text to 0, the position
                // already selected, so the spinner does not move.
                fragment.descriptionField.setText("");
            } else if(arg2 == 1) {
                fragment.descriptionField.setText(fragment.defaultDescription);
                // Puts the cursor after the restored text when the field is being edited.
                if(fragment.descriptionField.hasFocus()) {
                    fragment.descriptionField
                     .setSelection(fragment.defaultDescription.length());
                }
            } else if(arg2 == 2) {
                fragment.descriptionField.requestFocus();
                InputMethodManager imm = (InputMethodManager)fragment.activity.getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.showSoftInput(fragment.descriptionField, InputMethodManager.SHOW_IMPLICIT);
                // Selecting all lets the first keystroke replace the previous description.
                fragment.descriptionField.selectAll();
            }
        }
    }

    @Override
    public final void onNothingSelected(AdapterView< ? > arg0) {
    }
}
