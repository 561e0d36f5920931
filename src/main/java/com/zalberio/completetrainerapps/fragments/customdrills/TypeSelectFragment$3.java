/*
 * Listens on the chapter spinner for one fixed level and reloads the drill spinner when the
 * chapter changes.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.view.View;
import android.widget.AdapterView;

class TypeSelectFragment$3 implements AdapterView.OnItemSelectedListener {
   public final TypeSelectFragment fragment;
   public final int level;

   public TypeSelectFragment$3(TypeSelectFragment fragment, int level) {
      this.fragment = fragment;
      this.level = level;
   }

   @Override
   public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Spinner positions start at 0 but chapters start at 1, so position 2 loads chapter 3.
      this.fragment.populateDrills(this.level, position + 1);
   }

   @Override
   public final void onNothingSelected(AdapterView<?> parent) {
   }
}
