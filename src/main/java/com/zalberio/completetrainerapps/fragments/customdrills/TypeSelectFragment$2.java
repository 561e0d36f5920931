/*
 * Listens on the level spinner, where position 0 is the prompt and positions 1 to 4 are levels. A
 * level choice fills the chapter spinner, wires a chapter listener bound to that level and loads
 * chapter 1's drills, while the prompt hides both dependent spinners.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.zalberio.completerhythmtrainer.R;

import java.util.ArrayList;

import unnamed.DrillId;

class TypeSelectFragment$2 implements AdapterView.OnItemSelectedListener {
   public final TypeSelectFragment fragment;

   public TypeSelectFragment$2(TypeSelectFragment fragment) {
      this.fragment = fragment;
   }

   @Override
   public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
      if(position == 0) {
         // 8 and 0 are View.GONE and View.VISIBLE.
         this.fragment.chapterSpinner.setVisibility(8);
         this.fragment.drillSpinner.setVisibility(8);
      } else {
         ArrayList items = new ArrayList();
         String chapterNumberString = this.fragment.getResources().getString(R.string.chapter_number);
         // The spinner position is used directly as the level number, and the loop builds one
         // label per chapter numbered from 1, so a count of 3 gives labels for 1, 2 and 3.
         int chapterCount = DrillId.getLevelCount(position);

         for(int i = 1; i <= chapterCount; ++i) {
            items.add(String.format(chapterNumberString, new Object[]{String.valueOf(i)}));
         }

         ArrayAdapter adapter = new ArrayAdapter(this.fragment.activity, R.layout.spinner_item, items);
         adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
         this.fragment.chapterSpinner.setAdapter(adapter);
         this.fragment.chapterSpinner.setOnItemSelectedListener(new TypeSelectFragment$3(this.fragment, position));
         // Chapter 1 matches the first entry of the new chapter list.
         this.fragment.populateDrills(position, 1);
         this.fragment.drillSpinner.setVisibility(0);
         this.fragment.chapterSpinner.setVisibility(0);
      }

   }

   @Override
   public final void onNothingSelected(AdapterView<?> parent) {
   }
}
