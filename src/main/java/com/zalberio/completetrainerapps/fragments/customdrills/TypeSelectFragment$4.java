/*
 * Listens on the drill spinner for one level and chapter, and moves the type spinner to the type
 * of the chosen drill.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.view.View;
import android.widget.AdapterView;

import unnamed.DrillId;

class TypeSelectFragment$4 implements AdapterView.OnItemSelectedListener {
   public final TypeSelectFragment fragment;
   public final int level;
   public final int chapter;

   public TypeSelectFragment$4(TypeSelectFragment fragment, int level, int chapter) {
      this.fragment = fragment;
      this.level = level;
      this.chapter = chapter;
   }

   @Override
   public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      // Type codes begin at 20 and the type spinner lists types 20 to 24 in order, so a drill of
      // type 22 selects position 2.
      int type = DrillId.getDrillType(this.level, this.chapter, position + 1) - 20;
      // Set before setSelection so the type listener treats the change as made in code and keeps
      // the level choice.
      this.fragment.pendingSelection = type;
      this.fragment.typeSpinner.setSelection(type);
   }

   @Override
   public final void onNothingSelected(AdapterView<?> parent) {
   }
}
