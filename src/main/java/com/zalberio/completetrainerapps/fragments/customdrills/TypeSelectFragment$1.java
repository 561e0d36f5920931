/*
 * Listens on the type spinner, so that a type chosen by hand, rather than one set from a
 * predefined drill, cancels that drill choice.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.view.View;
import android.widget.AdapterView;

class TypeSelectFragment$1 implements AdapterView.OnItemSelectedListener {
   public final TypeSelectFragment fragment;

   public TypeSelectFragment$1(TypeSelectFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // A selection equal to pendingSelection is the one set in code by populateDrills or the
      // drill listener, so only a different position resets the level spinner to its prompt.
      if(this.fragment.pendingSelection >= 0 && position != this.fragment.pendingSelection) {
         this.fragment.pendingSelection = -1;
         this.fragment.levelSpinner.setSelection(0);
      }

   }

   @Override
   public final void onNothingSelected(AdapterView<?> parent) {
   }
}
