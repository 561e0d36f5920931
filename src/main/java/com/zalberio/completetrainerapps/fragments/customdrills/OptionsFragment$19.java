/*
 * Keeps the description option spinner matching the description field. Empty text selects 0, text
 * equal to defaultDescription selects 1, and any other text selects 2.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.text.Editable;
import android.text.TextWatcher;

class OptionsFragment$19 implements TextWatcher {

    public final OptionsFragment fragment;

    public OptionsFragment$19(OptionsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onTextChanged(CharSequence s, int start, int before, int count) {
        String currentDescription = s.toString();
        // Emptiness is tested first, so if defaultDescription were empty, an empty field would map
        // to 0 rather than 1.
        if(currentDescription.isEmpty()) {
            if(fragment.descriptionOptionsSpinner.getSelectedItemPosition() != 0) {
                // Raised only when the position really changes. It tells OptionsFragment$20 to
                // record the position without replacing the text being typed.
                fragment.ignoreDescriptionChange = true;
                fragment.descriptionOptionsSpinner.setSelection(0);
            }
        } else if(!currentDescription.equals(fragment.defaultDescription)) {
            // Any edit away from the default text, even one character, counts as a custom
            // description.
            if(fragment.descriptionOptionsSpinner.getSelectedItemPosition() != 2) {
                fragment.ignoreDescriptionChange = true;
                fragment.descriptionOptionsSpinner.setSelection(2);
            }
        } else {
            if(fragment.descriptionOptionsSpinner.getSelectedItemPosition() != 1) {
                fragment.ignoreDescriptionChange = true;
                fragment.descriptionOptionsSpinner.setSelection(1);
            }
        }
    }

    @Override
    public final void beforeTextChanged(CharSequence s, int start, int count, int after) {}
    @Override
    public final void afterTextChanged(Editable s) {}
}
