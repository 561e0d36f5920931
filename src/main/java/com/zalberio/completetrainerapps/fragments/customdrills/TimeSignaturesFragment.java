/*
 * Lets the user pick which time signatures a custom drill uses, from a grid of image buttons that
 * each show one rendered signature. onCreateView builds the buttons into eight rows, records each
 * in an insertion-ordered map, and marks the signatures already in the drill as selected. From
 * then on, each button's selected flag holds the live selection. onPause, onNextPressed and
 * onDrillStarted each call syncSelectedTimeSignatures first to turn those flags back into
 * selectedTimeSignatures, then store that list in a drill config and prune orphan rhythm elements.
 * onResume redraws every button when the notation style has changed.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.completetrainerapps.drill.DrillTimeSignature;
import com.zalberio.musictheory.TimeSignature;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import unnamed.ActionClickListener;
import unnamed.CustomDrill;
import unnamed.Destination;
import unnamed.ErrorReporter;
import unnamed.NavigationManager;
import unnamed.NotationStyle;
import unnamed.PostedRunnable;
import unnamed.ResourceUtils;
import unnamed.TimeSignatureRenderer;
import unnamed.UiDialogs;

public class TimeSignaturesFragment extends CustomDrillFragment {
    /**
     * Maps each signature to its button in creation order. syncSelectedTimeSignatures walks this
     * order, so it fixes the order of the saved selection.
     */
    public LinkedHashMap<TimeSignature, ImageButton> timeSignatureButtons;
    /**
     * The selection as drill entries; it is rebuilt in place by syncSelectedTimeSignatures. Once
     * assigned to a config's timeSignatures, that config holds this same list object.
     */
    public ArrayList<DrillTimeSignature> selectedTimeSignatures;
    /**
     * Drawable resource used as every button's background; it must be set before any
     * createTimeSignatureButton call.
     */
    public int buttonBackgroundResource;
    /**
     * Style the renderer draws with; onResume compares the app's current style against it to
     * decide whether to redraw.
     */
    public NotationStyle currentThemeSettings;
    public TimeSignatureRenderer timeSignatureRenderer;

    /**
     * Builds the form: chooses the button background, creates the renderer, adds all buttons, then
     * restores the selection. Returns null when createDrillView reports failure, so nothing below
     * runs without a root view.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        if (!createDrillView(container, R.layout.fragment_time_signatures)) {
            return null;
        }

        // Custom title format for main title
        TextView titleView = rootView.findViewById(R.id.custom_drill_form_title);
        // Rewrites the title text from the layout through ResourceUtils.formatTitle, feeding it
        // the title's current text.
        titleView.setText(ResourceUtils.formatTitle(20, 4, titleView.getText().toString()));

        // Set titles color
        ((TextView) rootView.findViewById(R.id.time_signature_title1)).setTextColor(primaryColor);
        ((TextView) rootView.findViewById(R.id.time_signature_title2)).setTextColor(primaryColor);
        ((TextView) rootView.findViewById(R.id.time_signature_title3)).setTextColor(primaryColor);

        CRTActivity activity = this.activity;

        // Inside a program, the background follows the program's color code, 1 to 5. Outside a
        // program, it is always the green variant.
        if (inProgram) {
            int backgroundAttr;
            switch (customProgram.getColor()) {
                case 1:
                    backgroundAttr = R.attr.App_CustomDrillsFormTimeSignatureButtonBackground_Red;
                    break;
                case 2:
                    backgroundAttr = R.attr.App_CustomDrillsFormTimeSignatureButtonBackground_Orange;
                    break;
                case 3:
                    backgroundAttr = R.attr.App_CustomDrillsFormTimeSignatureButtonBackground_Blue;
                    break;
                case 4:
                    backgroundAttr = R.attr.App_CustomDrillsFormTimeSignatureButtonBackground_Green;
                    break;
                case 5:
                    backgroundAttr = R.attr.App_CustomDrillsFormTimeSignatureButtonBackground_ArcadeBlue;
                    break;
                default:
                    // An unknown color code is reported but does not stop the form; it falls back
                    // to green. For example, a color of 7 gives the green background plus an error
                    // report.
                    ErrorReporter.report(new RuntimeException(
                            "Invalid custom program color: " + customProgram.getColor()
                    ));
                    backgroundAttr = R.attr.App_CustomDrillsFormTimeSignatureButtonBackground_Green;
            }
            // The theme attribute is resolved to a concrete resource here, so each button can take
            // it with setBackgroundResource.
            buttonBackgroundResource =  ResourceUtils.resolveThemeAttr(backgroundAttr, activity);
        } else {
            buttonBackgroundResource = ResourceUtils.resolveThemeAttr(
                    R.attr.App_CustomDrillsFormTimeSignatureButtonBackground_Green,
                    activity
            );
        }

        // Passing null takes the app's current style; onResume later passes this value back to
        // detect a change.
        currentThemeSettings = app.selectSoundEngine(null);
        // The renderer must exist before the buttons below are created, because each button draws
        // its bitmap with it.
        timeSignatureRenderer = new TimeSignatureRenderer(getContext(), currentThemeSettings);

        // Gather rows
        ViewGroup timeSignatureContainersList[] = {
                rootView.findViewById(R.id.time_signature_block1_line1),
                rootView.findViewById(R.id.time_signature_block1_line2),
                rootView.findViewById(R.id.time_signature_block2_line1),
                rootView.findViewById(R.id.time_signature_block2_line2),
                rootView.findViewById(R.id.time_signature_block3_line1),
                rootView.findViewById(R.id.time_signature_block3_line2),
                rootView.findViewById(R.id.time_signature_block3_line3),
                rootView.findViewById(R.id.time_signature_block3_line4)
        };
        // Initialise time signature buttons map
        timeSignatureButtons = new LinkedHashMap<>();

        // Button sizes come from dimensions: one width for regular meters, one for asymmetric
        // groupings, and a wider one for asymmetric meters with a two-digit top number. onResume
        // repeats this choice through hasRegularBeats and isSingleDigit.
        Resources res = getResources();
        final int regularTsWidth = res.getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_width);
        final int irregularTsWidth = res.getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_asymmetric_width);
        final int irregularTsTwoDigitsWidth = res.getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_asymmetric_two_digits_width);
        final int height = res.getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_height);
        final int margin = res.getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_margin);

        // Each call below also registers its button in timeSignatureButtons. Moving a call
        // therefore changes both the grid layout and the order of the saved selection.
        timeSignatureContainersList[0].addView(createTimeSignatureButton(
                TimeSignature.TWO_FOUR, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[0].addView(createTimeSignatureButton(
                TimeSignature.THREE_FOUR, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[0].addView(createTimeSignatureButton(
                TimeSignature.FOUR_FOUR, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[0].addView(createTimeSignatureButton(
                TimeSignature.TWO_EIGHT, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[0].addView(createTimeSignatureButton(
                TimeSignature.THREE_EIGHT, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[0].addView(createTimeSignatureButton(
                TimeSignature.FOUR_EIGHT, regularTsWidth, height, margin)
        );

        timeSignatureContainersList[1].addView(createTimeSignatureButton(
                TimeSignature.TWO_TWO, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[1].addView(createTimeSignatureButton(
                TimeSignature.THREE_TWO, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[1].addView(createTimeSignatureButton(
                TimeSignature.FOUR_TWO, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[1].addView(createTimeSignatureButton(
                TimeSignature.TWO_SIXTEEN, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[1].addView(createTimeSignatureButton(
                TimeSignature.THREE_SIXTEEN, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[1].addView(createTimeSignatureButton(
                TimeSignature.FOUR_SIXTEEN, regularTsWidth, height, margin)
        );

        timeSignatureContainersList[2].addView(createTimeSignatureButton(
                TimeSignature.SIX_FOUR, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[2].addView(createTimeSignatureButton(
                TimeSignature.NINE_FOUR, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[2].addView(createTimeSignatureButton(
                TimeSignature.TWELVE_FOUR, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[2].addView(createTimeSignatureButton(
                TimeSignature.SIX_EIGHT, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[2].addView(createTimeSignatureButton(
                TimeSignature.NINE_EIGHT, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[2].addView(createTimeSignatureButton(
                TimeSignature.TWELVE_EIGHT, regularTsWidth, height, margin)
        );

        timeSignatureContainersList[3].addView(createTimeSignatureButton(
                TimeSignature.SIX_TWO, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[3].addView(createTimeSignatureButton(
                TimeSignature.NINE_TWO, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[3].addView(createTimeSignatureButton(
                TimeSignature.TWELVE_TWO, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[3].addView(createTimeSignatureButton(
                TimeSignature.SIX_SIXTEEN, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[3].addView(createTimeSignatureButton(
                TimeSignature.NINE_SIXTEEN, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[3].addView(createTimeSignatureButton(
                TimeSignature.TWELVE_SIXTEEN, regularTsWidth, height, margin)
        );

        // From here on, the asymmetric groupings use irregularTsWidth.
        timeSignatureContainersList[4].addView(createTimeSignatureButton(
                TimeSignature.FIVE_EIGHT_3_2, irregularTsWidth, height, margin)
        );
        timeSignatureContainersList[4].addView(createTimeSignatureButton(
                TimeSignature.FIVE_EIGHT_2_3, irregularTsWidth, height, margin)
        );
        timeSignatureContainersList[4].addView(createTimeSignatureButton(
                TimeSignature.FIVE_EIGHT_2_2_1, irregularTsWidth, height, margin)
        );

        timeSignatureContainersList[5].addView(createTimeSignatureButton(
                TimeSignature.SEVEN_EIGHT_2_2_3, irregularTsWidth, height, margin)
        );
        timeSignatureContainersList[5].addView(createTimeSignatureButton(
                TimeSignature.SEVEN_EIGHT_3_2_2, irregularTsWidth, height, margin)
        );
        timeSignatureContainersList[5].addView(createTimeSignatureButton(
                TimeSignature.SEVEN_EIGHT_2_3_2, irregularTsWidth, height, margin)
        );
        timeSignatureContainersList[5].addView(createTimeSignatureButton(
                TimeSignature.SEVEN_EIGHT_2_2_2_1, irregularTsWidth, height, margin)
        );

        timeSignatureContainersList[6].addView(createTimeSignatureButton(
                TimeSignature.EIGHT_EIGHT_3_3_2, irregularTsWidth, height, margin)
        );
        timeSignatureContainersList[6].addView(createTimeSignatureButton(
                TimeSignature.EIGHT_EIGHT_3_2_3, irregularTsWidth, height, margin)
        );
        timeSignatureContainersList[6].addView(createTimeSignatureButton(
                TimeSignature.EIGHT_EIGHT_2_3_3, irregularTsWidth, height, margin)
        );
        timeSignatureContainersList[6].addView(createTimeSignatureButton(
                TimeSignature.NINE_EIGHT_2_2_2_3, irregularTsWidth, height, margin)
        );

        // The two eleven-eight groupings take the two-digit width. The five-four and seven-four
        // buttons on this row keep the regular width.
        timeSignatureContainersList[7].addView(createTimeSignatureButton(
                TimeSignature.ELEVEN_EIGHT_3_3_3_2, irregularTsTwoDigitsWidth, height, margin)
        );
        timeSignatureContainersList[7].addView(createTimeSignatureButton(
                TimeSignature.ELEVEN_EIGHT_2_2_2_2_3, irregularTsTwoDigitsWidth, height, margin)
        );
        timeSignatureContainersList[7].addView(createTimeSignatureButton(
                TimeSignature.FIVE_FOUR, regularTsWidth, height, margin)
        );
        timeSignatureContainersList[7].addView(createTimeSignatureButton(
                TimeSignature.SEVEN_FOUR, regularTsWidth, height, margin)
        );

        // Initialise time signatures list
        selectedTimeSignatures = new ArrayList<>();

        // A restored instance reloads the last saved drill for this drill type, which onPause
        // keeps up to date. A fresh view instead takes the signatures from the drill config being
        // edited. Otherwise the selection starts empty.
        List<DrillTimeSignature> drillTimeSignatures = null;
        if (savedInstanceState != null) {
            // Load the last used custom drill for this exercise type
            CustomDrill _customDrill =
                    new CustomDrill(CustomDrill.loadLastDrill(customDrill.type));

            drillTimeSignatures = _customDrill.getDrillConfig().timeSignatures;
        } else if (customDrill != null && drillConfig != null) {
            // If we are editing an existing custom drill (or a program drill),
            // populate the time signatures list with it.
            drillTimeSignatures = drillConfig.timeSignatures;
        }

        // The entries are copied into the fragment's own list rather than kept as the config's
        // list.
        if (drillTimeSignatures != null) {
            selectedTimeSignatures.addAll(drillTimeSignatures);
        }

        // The selection is shown only through the buttons' selected flags; later syncs read them
        // back from there.
        for (DrillTimeSignature dts : selectedTimeSignatures) {
            // Highlight the selected buttons
            timeSignatureButtons.get(dts.timeSignature).setSelected(true);
        }


        return rootView;
    }

    /**
     * Redraws the grid only when the style returned for the previous one differs by equals. The
     * size is chosen again per signature, so each new bitmap matches the button's existing layout
     * size.
     */
    @Override
    public final void onResume() {
        super.onResume();
        NotationStyle notationStyle = app.selectSoundEngine(currentThemeSettings);
        if (!notationStyle.equals(currentThemeSettings)) {
            currentThemeSettings = notationStyle;
            // Only rebuild the renderer when its style actually changes
            if (timeSignatureRenderer.notationStyle != notationStyle) {
                timeSignatureRenderer.notationStyle = notationStyle;
                timeSignatureRenderer.rebuild();
            }


            Resources res = getResources();
            final int regularTsWidth = res.getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_width);
            final int irregularTsWidth = res.getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_asymmetric_width);
            final int irregularTsTwoDigitsWidth = res.getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_asymmetric_two_digits_width);
            final int height = res.getDimensionPixelSize(R.dimen.customDrillsForm_timeSignatureButton_height);

            // Update all time signatures
            for (Map.Entry<TimeSignature, ImageButton> entry :
                    timeSignatureButtons.entrySet()
            ) {
                TimeSignature timeSignature = entry.getKey();
                ImageButton timeSignatureButton = entry.getValue();

                int width;
                // Regular meters take the regular width. Irregular ones take the narrow or
                // two-digit width depending on isSingleDigit. For example, seven-eight with 2+2+3
                // gets irregularTsWidth, and eleven-eight gets irregularTsTwoDigitsWidth.
                if(timeSignature.hasRegularBeats())
                    width = regularTsWidth;
                else {
                    if(timeSignature.isSingleDigit()) {
                        width = irregularTsWidth;
                    } else {
                        width = irregularTsTwoDigitsWidth;
                    }
                }

                // A new bitmap replaces the old image; buttons keep their size and listeners.
                Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                timeSignatureRenderer.drawTimeSignature(timeSignature, bmp);
                timeSignatureButton.setImageBitmap(bmp);
            }
        }
    }

    /**
     * Saves the current selection into the stored last drill for this type, so a restored instance
     * in onCreateView can reload it.
     */
    @Override
    public final void onPause() {
        super.onPause();

        // A null rootView means onCreateView returned early, so there are no buttons to read.
        if (rootView != null) {
            // Sync selected time signatures before saving the
            // custom drill:
            syncSelectedTimeSignatures();

            // Load the last used custom drill for this exercise type
            // (or a new exercise object if saved data is not available):
            CustomDrill _customDrill;
            // With no stored drill, a new drill of the same type is used, so there is always a
            // config to write into.
            String customDrillJsonString = CustomDrill.loadLastDrill(customDrill.type);
            if (customDrillJsonString != null) {
                _customDrill = new CustomDrill(customDrillJsonString);
            } else {
                _customDrill = new CustomDrill(customDrill.type);
            }

            DrillConfig _drillConfig = _customDrill.getDrillConfig();

            // Put together a configuration:
            // - populate with time signatures selection
            // - clean orphan rhythm elements
            _drillConfig.timeSignatures = selectedTimeSignatures;
            // Runs after the signatures are replaced, so elements left without a matching
            // signature are removed before the save.
            _drillConfig.getRidOfOrphanRhythmElements();

            // Save the custom drill:
            CustomDrill.saveLastDrill(_customDrill);
        }
    }

    /**
     * Opens the next screen in the flow for the selected drill.
     */
    @Override
    public final void onNextPressed() {
        // The list is synced first, so the emptiness check below sees the buttons' current state.
        syncSelectedTimeSignatures();
        if (selectedTimeSignatures != null && !selectedTimeSignatures.isEmpty()) {
            // Update drill config from user inputs
            drillConfig.timeSignatures = selectedTimeSignatures;
            drillConfig.getRidOfOrphanRhythmElements();

            // Moves on to the rhythm elements screen only with at least one signature; an empty
            // selection shows the warning instead.
            NavigationManager.getInstance().goToScreen2(
                    Destination.RHYTHM_ELEMENTS,
                    fragmentId,
                    createArguments()
            );
        } else {
            // No time signature selected: warn the user
            UiDialogs.showCustomDrillWarningDialog(
                    activity,
                    R.string.custom_drill_no_time_signature_selected
            );
        }
    }

    /**
     * Takes one of two paths. For an existing drill (a program drill with drillUid, or a
     * standalone one with customDrillUid), it saves through saveCustomDrillIfNeeded, or pops back
     * to the custom drills when nothing is selected. For a new drill, it writes the config even
     * when empty and goes back one screen with the arguments.
     */
    @Override
    public final void onDrillStarted() {
        syncSelectedTimeSignatures();
        // && binds tighter than ||, so this reads as (inProgram && drillUid != null) ||
        // (!inProgram && customDrillUid != null).
        if (inProgram && drillUid != null || !inProgram && customDrillUid != null) {
            // Editing an existing drill: save it if the selection is valid,
            // then return to the custom drills.

            if (selectedTimeSignatures != null && !selectedTimeSignatures.isEmpty()) {
                // Update drill config from user inputs
                drillConfig.timeSignatures = selectedTimeSignatures;
                drillConfig.getRidOfOrphanRhythmElements();

                saveCustomDrillIfNeeded(new PostedRunnable(10, this));
            } else {
                // Nothing selected: return without saving
                NavigationManager.getInstance().popCustomDrills(fragmentId);
            }
        } else {
            // Update drill config from user inputs
            drillConfig.timeSignatures = selectedTimeSignatures;
            drillConfig.getRidOfOrphanRhythmElements();

            NavigationManager.getInstance().goBack2(1, fragmentId, createArguments(), true);
        }
    }

    /**
     * Inflated with no parent, so the layout parameters are set explicitly below. The bitmap is
     * sized to the button itself. A repeated signature would replace its map entry, and the
     * earlier button would no longer be tracked.
     */
    public final ImageButton createTimeSignatureButton(TimeSignature timeSignature,
                                                  int width, int height, int margin) {
        final ImageButton b = (ImageButton) layoutInflater.inflate(R.layout.time_signature_button, null);
        b.setBackgroundResource(buttonBackgroundResource);
        // Sound effects are off for these buttons.
        b.setSoundEffectsEnabled(false);

        // Create a bitmap for the button and write the time signature on it
        Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        timeSignatureRenderer.drawTimeSignature(timeSignature, bmp);

        // Set the button image from the bmp
        b.setImageBitmap(bmp);

        // Click listener bound to this button
        b.setOnClickListener(new ActionClickListener(15, b));

        // Set margins and size
        LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(width, height);
        // The same margin goes on all four sides, so adjacent buttons sit two margins apart.
        p.setMargins(margin, margin, margin, margin);
        b.setLayoutParams(p);

        // Store it in the map so we know which button corresponds to which time signature
        timeSignatureButtons.put(timeSignature, b);

        // The caller adds the button to a row; this method only creates, draws and registers it.
        return b;
    }

    /**
     * Sync the UI's data to the internal variables.
     */
    public final void syncSelectedTimeSignatures() {
        // Keep the current entries, so a signature that stays selected keeps its values
        ArrayList<DrillTimeSignature> previousTimeSignatures = new ArrayList<>(selectedTimeSignatures);
        // Initialise selected time signatures list
        selectedTimeSignatures.clear();

        // Loop through all time signature buttons
        for (Map.Entry<TimeSignature, ImageButton> entry : timeSignatureButtons.entrySet()) {
            // Get the current time signature and the current button
            TimeSignature timeSignature = entry.getKey();
            // Buttons are read in map order, not in the order they were tapped.
            ImageButton timeSignatureButton = entry.getValue();
            // If the button is selected (highlighted), add it to the selected time signatures list
            if (timeSignatureButton.isSelected()) {
                // The selection follows map order; a signature already in the list keeps its entry,
                // and a newly selected one is created with 0 as its second argument.
                DrillTimeSignature drillTimeSignature = new DrillTimeSignature(timeSignature, 0);
                // Linear search of the old list. For example, with old entries 4/4 then 6/8,
                // deselecting 4/4 and selecting 2/4 gives 2/4 (new, 0) then 6/8 (its old entry),
                // because 2/4 comes first in the map.
                for (DrillTimeSignature dts : previousTimeSignatures) {
                    if (dts.timeSignature.equals(timeSignature)) {
                        drillTimeSignature = dts;
                        break;
                    }
                }
                // Each selected signature is added once, since each map key is visited once.
                selectedTimeSignatures.add(drillTimeSignature);
            }
        }
    }
}
