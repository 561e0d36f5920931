/*
 * Applies a name option chosen in the spinner. Position 0 restores defaultName; position 1 focuses
 * the name field and opens the soft keyboard for a custom name.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;

class OptionsFragment$18 implements AdapterView.OnItemSelectedListener {

        public final OptionsFragment fragment;

        public OptionsFragment$18(OptionsFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final void onItemSelected(AdapterView< ? > arg0, View arg1, int arg2, long arg3) {
            // Selections made by OptionsFragment$17 or onCreateContent carry the one-shot flag.
            // The flag is cleared and only the position is recorded.
            if(fragment.ignoreNameChange) {
                fragment.ignoreNameChange = false;
                fragment.lastNameOption = arg2;
            } else if(arg2 != fragment.lastNameOption) {
                fragment.lastNameOption = arg2;
                if(arg2 == 0) {
                    // Setting the text triggers OptionsFragment$17, which finds the spinner
                    // already at 0 and leaves it.
                    fragment.nameField.setText(fragment.defaultName);
                    if(fragment.nameField.hasFocus()) {
                        // Puts the cursor after the restored name.
                        fragment.nameField.setSelection(fragment.defaultName.length());
                    }
                } else if(arg2 == 1) {
                    fragment.nameField.requestFocus();
                    InputMethodManager imm = (InputMethodManager)fragment.activity.getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.showSoftInput(fragment.nameField, InputMethodManager.SHOW_IMPLICIT);
                    // Selecting all means typing replaces the default name.
                    fragment.nameField.selectAll();
                }
            }
        }

        @Override
        public final void onNothingSelected(AdapterView< ? > arg0) {
        }
}
