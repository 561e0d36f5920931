/*
 * Lets the user pick a drill type for a custom drill, either directly from a type spinner or by
 * choosing a predefined drill through cascading level, chapter and drill spinners. The level
 * listener fills the chapters, the chapter listener calls populateDrills, and the drill listener
 * moves the type spinner. Each type change made in code is recorded in pendingSelection, so the
 * type listener can tell it apart from a manual one, which resets the level. onNextPressed turns
 * the selections into a CustomDrill and opens the time signature screen, and onPause saves the
 * chosen type for the next visit.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppHelper;
import unnamed.CustomDrill;
import unnamed.Destination;
import unnamed.DrillId;
import unnamed.MessageDigestHelper;
import unnamed.NavigationManager;
import unnamed.ResourceUtils;

public class TypeSelectFragment extends CustomDrillFragment {

    public Spinner typeSpinner;
    public Spinner levelSpinner;
    public Spinner chapterSpinner;
    public Spinner drillSpinner;
    /**
     * Type spinner position last set in code from a predefined drill, or -1 when none; the type
     * listener compares against it and clears it on a manual change.
     */
    public int pendingSelection = -1;

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // When the drill view cannot be created nothing below runs and the spinners stay null,
        // which is why onPause checks rootView.
        if(!createDrillView(container, R.layout.fragment_drill_type_select)) {
            return null;
        }

        TextView title = rootView.findViewById(R.id.custom_drill_form_title);
        String text = title.getText().toString();
        title.setText(ResourceUtils.formatText(18, 4, text));
        title = rootView.findViewById(R.id.custom_drill_form_title2);
        text = title.getText().toString();
        title.setText(ResourceUtils.formatText(18, 4, text));

        typeSpinner = rootView.findViewById(R.id.type);
        levelSpinner = rootView.findViewById(R.id.level);
        chapterSpinner = rootView.findViewById(R.id.chapter);
        drillSpinner = rootView.findViewById(R.id.drill);

        // Positions 0 to 4 hold types 20 to 24, so a position is the type code minus 20.
        List<String> items = new ArrayList<>();
        items.add(getResources().getString(R.string.drill_type_20));
        items.add(getResources().getString(R.string.drill_type_21));
        items.add(getResources().getString(R.string.drill_type_22));
        items.add(getResources().getString(R.string.drill_type_23));
        items.add(getResources().getString(R.string.drill_type_24));
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        typeSpinner.setAdapter(adapter);
        int type = 0;
        if(customDrill != null) {
            type = customDrill.type;
        }
        // A type of 0 means no type is known, so it falls back to the saved preference; if that is
        // also 0, the spinner keeps its first entry.
        if(type == 0) {
            // Restore the last selected type
            type = App.getIntPreference("lastCustomDrillType", 0);
        }
        if(type != 0) {
            typeSpinner.setSelection(type - 20);
        }
        // The type listener is attached only after the restored selection is set.
        typeSpinner.setOnItemSelectedListener(new TypeSelectFragment$1(this));

        items = new ArrayList<>();
        // Position 0 is a prompt, so positions 1 to 4 equal level numbers, which the level
        // listener and onNextPressed rely on.
        items.add(getResources().getString(R.string.custom_drill_select_level));
        String levelNumberString = getResources().getString(R.string.level_number);
        for(int i = 1; i <= 4; ++i) {
            items.add(String.format(levelNumberString, i));
        }

        adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        levelSpinner.setAdapter(adapter);
        levelSpinner.setOnItemSelectedListener(new TypeSelectFragment$2(this));

        // Chapter and drill spinners stay hidden until a level is chosen.
        chapterSpinner.setVisibility(View.GONE);
        drillSpinner.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Fills the drill spinner for the given level and chapter, so a drill count of 5 gives labels
     * numbered 1 to 5. It then moves the type spinner to the type of the first drill, matching the
     * drill spinner's first entry.
     */
    public final void populateDrills(final int level, int chapter) {
        List<String> items = new ArrayList<>();
        String drillNumberString = getResources().getString(R.string.drill_number);
        int drillCount = DrillId.getDrillCount(level, chapter);
        for(int i = 1; i <= drillCount; ++i) {
            items.add(String.format(drillNumberString, i+""));
        }

        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.spinner_item, items);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        drillSpinner.setAdapter(adapter);
        drillSpinner.setOnItemSelectedListener(new TypeSelectFragment$4(this, level, chapter));

        int type = DrillId.getDrillType(level, chapter, 1) - 20;
        // Recorded before setSelection so the type listener sees the change as made in code.
        pendingSelection = type;
        typeSpinner.setSelection(type);
    }

    @Override
    public final void onPause() {
        if(rootView != null) {
            // Remember selection
            App.putInt(
                    "lastCustomDrillType",
                    20 + (int) typeSpinner.getSelectedItemId()
            );
        }
        super.onPause();
    }

    @Override
    public final void onNextPressed() {
        // Level 0 is the prompt, and chapter and drill positions start at 0, so 1 is added to get
        // their numbers.
        int level = levelSpinner.getSelectedItemPosition();
        int chapter = chapterSpinner.getSelectedItemPosition() + 1;
        int drill = drillSpinner.getSelectedItemPosition() + 1;
        int type;
        if(level > 0) { // a predefined level is selected
            type = DrillId.getDrillType(level, chapter, drill);
        } else {
            type = (int) typeSpinner.getSelectedItemId() + 20;
        }

        // An existing drill of the same type is kept when no level is chosen; otherwise the last
        // saved drill of that type is loaded, or a new one is created when loadLastDrill returns
        // null.
        if(customDrill == null || level > 0 || type != customDrill.type) {
            String id = CustomDrill.loadLastDrill(type);
            if(id != null) {
                customDrill = new CustomDrill(id);
            } else {
                customDrill = new CustomDrill(type);
            }
            if(level > 0) {
                // A predefined drill overrides config, name and description. The description comes
                // from a string array named per level and chapter, so level 2, chapter 3 reads
                // l2_c3_drills at index drill minus 1.
                customDrill.config = MessageDigestHelper.toConfig(new DrillId(level, chapter, drill));
                customDrill.setProperty("name", 1);
                customDrill.customName = null;
                int resId = AppHelper.getResourceId("l" + level + "_c" + chapter + "_drills", "array");
                String drillDescription = getResources().getStringArray(resId)[drill - 1];
                customDrill.setProperty("description", 2);
                customDrill.setCustomDescription(drillDescription);
            }
        }
        NavigationManager navigationManager = NavigationManager.getInstance();
        navigationManager.goToScreen2(Destination.TIME_SIGNATURES, fragmentId, createArguments());
    }

    @Override
    public final boolean onBackPressed() {
        return false;
    }
}
