/*
 * Lets the user choose the type of a new custom drill, either directly from five types or through
 * a level, chapter and drill from the catalog, then opens the time-signature step. Type spinner
 * position p stands for drill type p + 20 throughout. Level position 0 is a prompt that hides the
 * chapter and drill spinners; picking a level fills the chapters, and populateDrills fills the
 * drills and moves the type spinner to the chosen drill's type. pendingDrillIndex, shared by the
 * drill and type listeners, lets only a type change made by the user clear the level.
 */
package com.zalberio.completerhythmtrainer.fragments.customdrills;

import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.CustomDrill;
import com.zalberio.completerhythmtrainer.DrillCatalog;
import com.zalberio.completerhythmtrainer.R;
import reporting.ErrorReporter;
import utils.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class TypeSelectFragment extends CustomDrillFragment {
  public Spinner typeSpinner, levelSpinner, chapterSpinner, drillSpinner;
  public static final int DEFAULT_POSITION = 0;
  // Type position set from the drill spinner; keeps the type spinner's listener
  // from resetting the level selection when the type is selected programmatically
  public int pendingDrillIndex = DEFAULT_POSITION - 1;

  @Override
  public void onBack() {
    super.onBack();
    returnToPrevious();
  }

  @Override
  public void onNextDrill() {
    // Level position is the level number, as position 0 is the prompt; chapter and drill positions
    // are 0-based, hence the + 1.
    int level = levelSpinner.getSelectedItemPosition();
    int chapter = chapterSpinner.getSelectedItemPosition() + 1;
    int drill = drillSpinner.getSelectedItemPosition() + 1;
    // Outside the catalog the type spinner's item id, which ArrayAdapter gives as the position, is
    // shifted by 20, so the third entry gives type 22.
    int type = level > 0 ? DrillCatalog.getDrillId(level, chapter, drill) : ((int) typeSpinner.getSelectedItemId()) + 20;
    // An existing drill is kept only when no level is chosen and its type still matches; catalog
    // drills are always rebuilt.
    if (drillData == null || level > 0 || type != drillData.type) {
      String drillName = CustomDrill.getDrillName(type);
      if (drillName != null) {
        drillData = new CustomDrill(drillName);
      } else {
        drillData = new CustomDrill(type);
      }
      if (level > 0) {
        drillData.catalogEntry = ErrorReporter.toCatalogEntry(new DrillCatalog(level, chapter, drill));
        drillData.fields.put("name", 1);
        drillData.prepare(null);
        Resources res = getResources();
        String packageName = activity.getApplicationContext().getPackageName();
        // For level 2, chapter 3 and drill 4 this reads l2_c3_drills at index 3; every catalog
        // chapter needs such an array, as getIdentifier returns 0 when none exists.
        int arrayId = res.getIdentifier("l" + level + "_c" + chapter + "_drills", "array", packageName);
        String description = res.getStringArray(arrayId)[drill-1];
        drillData.fields.put("description", 2);
        drillData.setDescription(description);
      }
    }
    activity.openFragment(TimeSignaturesFragment.class, buildDrillArguments(), null);
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    super.onCreateView(inflater, container, savedInstanceState);

    if (!loadAndCreateView(R.layout.fragment_drill_type_select, container)) {
      return null;
    }

    TextView header = (TextView)rootView.findViewById(R.id.custom_drill_form_title);
    header.setText(ThemeUtils.formatTitle(header.getText().toString(), 18, 4));

    header = (TextView)rootView.findViewById(R.id.custom_drill_form_title2);
    header.setText(ThemeUtils.formatTitle(header.getText().toString(), 18, 4));

    typeSpinner = (Spinner)rootView.findViewById(R.id.type);
    levelSpinner = (Spinner)rootView.findViewById(R.id.level);
    chapterSpinner = (Spinner)rootView.findViewById(R.id.chapter);
    drillSpinner = (Spinner)rootView.findViewById(R.id.drill);

    // Entry i of this list is drill type 20 + i, the mapping that onNextDrill, onPause and the
    // drill listener rely on.
    List<String> list = new ArrayList<String>();
    list.add(getResources().getString(R.string.drill_type_20));
    list.add(getResources().getString(R.string.drill_type_21));
    list.add(getResources().getString(R.string.drill_type_22));
    list.add(getResources().getString(R.string.drill_type_23));
    list.add(getResources().getString(R.string.drill_type_24));
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, list);
    dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    typeSpinner.setAdapter(dataAdapter);

    // Pre-select the type of the current drill, if there is one
    int defaultType = drillData != null ? drillData.type : 0;

    if (defaultType == 0) {
      // Otherwise pre-select the type chosen last time
      defaultType = App.getIntPreference("lastCustomDrillType", 0);
    }

    // 0 means neither source gave a type, leaving the first entry selected; type 23, for example,
    // selects position 3.
    if (defaultType != 0) {
      typeSpinner.setSelection(defaultType - 20);
    }

    typeSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // A position equal to pendingDrillIndex came from the drill spinner and keeps the level;
        // clearing the level makes the level listener hide the chapter and drill spinners.
        if (pendingDrillIndex >= DEFAULT_POSITION && arg2 != pendingDrillIndex) {
          pendingDrillIndex = DEFAULT_POSITION - 1;
          // The type no longer matches the selected drill: clear the level selection
          levelSpinner.setSelection(0);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {}
    });

    list = new ArrayList<String>();
    // With the prompt at position 0, position n reads as level n for n from 1 to
    // DrillCatalog.levels.length.
    list.add(getResources().getString(R.string.custom_drill_select_level));
    String levelNumberString = getResources().getString(R.string.level_number);
    for (int level = 1; level <= DrillCatalog.levels.length; level++) {
      list.add(String.format(levelNumberString, level));
    }
    dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, list);
    dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    levelSpinner.setAdapter(dataAdapter);
    levelSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
      @Override
      public void onItemSelected(AdapterView<?> arg0, View arg1, final int level, long arg2) {
        if (level == 0) {
          chapterSpinner.setVisibility(View.GONE);
          drillSpinner.setVisibility(View.GONE);
        } else {
          List<String> list = new ArrayList<String>();
          String chapterNumberString = getResources().getString(R.string.chapter_number);
          for(int chapter = 1; chapter <= DrillCatalog.getChapterCount(level); chapter++) {
            list.add(String.format(chapterNumberString, chapter));
          }
          ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, list);
          dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
          chapterSpinner.setAdapter(dataAdapter);
          chapterSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int chapter, long arg2) {
              populateDrills(level, chapter + 1);
            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {}
          });
          // Fills chapter 1's drills at once, matching the new chapter adapter's first entry.
          populateDrills(level, 1);
          drillSpinner.setVisibility(View.VISIBLE);
          chapterSpinner.setVisibility(View.VISIBLE);
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> arg0) {}
    });
    chapterSpinner.setVisibility(View.GONE);
    drillSpinner.setVisibility(View.GONE);

    return rootView;
  }

  /**
   * Fills the drill spinner for one level and chapter and keeps the type spinner on the selected
   * drill's type. pendingDrillIndex is set before each setSelection so the type listener takes the
   * change as the drill's and keeps the level; a drill id of 22 moves the type spinner to position
   * 2.
   */
  public final void populateDrills(int level, int chapter) {
    List<String> list = new ArrayList<String>();
    String drillNumberString = getResources().getString(R.string.drill_number);
    for(int drill = 1; drill <= DrillCatalog.getDrillCount(level, chapter); drill++) {
      list.add(String.format(drillNumberString, drill));
    }
    ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.spinner_item, list);
    dataAdapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
    drillSpinner.setAdapter(dataAdapter);
    drillSpinner.setOnItemSelectedListener(new OnItemSelectedListener() {
      @Override
      public void onNothingSelected(AdapterView<?> parent) {}
      @Override
      public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        pendingDrillIndex = DrillCatalog.getDrillId(level, chapter, position + 1) - 20;
        typeSpinner.setSelection(pendingDrillIndex);
      }
    });
    // A new adapter starts on its first drill, so the type follows drill 1 right away.
    pendingDrillIndex = DrillCatalog.getDrillId(level, chapter, 1) - 20;
    typeSpinner.setSelection(pendingDrillIndex);
  }

  @Override
	public void onPause() {
    // Save the selected drill type
    if (rootView != null) {
      // Uses the same position + 20 encoding as onNextDrill; with no root view the spinners may
      // never have been found, so nothing is saved.
      CustomDrill.setLastDrillType((int) typeSpinner.getSelectedItemId() + 20);
    }
		super.onPause();
	}
}
