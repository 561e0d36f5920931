/*
 * Runs a form for creating or editing a custom program. onCreateView chooses edit mode from a
 * customProgramUID argument and fills the working copy formProgram from saved state, the stored
 * program or remembered preferences. It then binds formProgram to the views and hands this
 * fragment to every listener. Edits stay in formProgram, and updateOptionEnabledStates keeps
 * dependent rows enabled. saveForm copies differing fields onto originalProgram, reshapes drills
 * when chapters, scoring or stars change, forces option dependencies, passes the program to the
 * manager and navigates away; leaving by back or save stores the form values.
 */
package com.zalberio.completetrainerapps.fragments.customtraining;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.api.data.CustomProgramChapter;
import com.zalberio.completetrainerapps.api.data.CustomProgramDrill;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.completetrainerapps.fragments.BaseFragment;
import com.zalberio.materialedittext.MaterialEditText;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import me.zhanghai.android.materialprogressbar.MaterialProgressBar;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import unnamed.FormClickListener;
import unnamed.ImagePickedCallback;
import unnamed.UserSession;
import unnamed.CheckChangeListener;
import unnamed.ShowUploadButtonRunnable;
import unnamed.TransitionHelper;
import unnamed.ViewLayoutHelper;
import unnamed.ResourceUtils;
import unnamed.AppHelper;
import unnamed.ImageLoader;
import unnamed.CustomProgramManager;
import unnamed.NavigationManager;

public class CustomProgramFragment extends BaseFragment {
    /**
     * Session state from the app; its loading flag is raised while the program is looked up or
     * saved, and notifyDataChanged is called after a changed program is handed to the manager.
     */
    public UserSession loadingState;
    public ViewGroup headerLayout, imageChooserLayout;
    public ImageView customImageView,
            appImageView, level1ImageView, level2ImageView, level3ImageView, level4ImageView,
            customDrillsImageView, achievementsImageView, arcadeImageView, customChooserImageView;
    public Button customImageButton;
    public MaterialProgressBar customImageProgressBar;
    public View redColorChooser, orangeColorChooser, greenColorChooser, blueColorChooser, arcadeColorChooser;
    public MaterialEditText nameField, altNameField, descriptionField, altDescriptionField;
    public ViewGroup chaptersOption, scoringOption, leaderboardsOption, starsOption,
            requiredStarsOption, freeProgressionOption, displayProgressionOption;
    public View saveRedButton, saveOrangeButton, saveGreenButton, saveBlueButton, saveArcadeButton;

    /**
     * Obtained through app.getAuxState(true); supplies the programs map, the program id list, the
     * scores map and the JSON adapter used for the saved instance state.
     */
    public CustomProgramManager programManager;
    /**
     * originalProgram is the stored program and stays null when no UID argument was given.
     * formProgram is a separate working copy that the form edits, so the stored program is only
     * touched in saveForm.
     */
    public CustomProgram originalProgram, formProgram;
    /**
     * Id of the custom image currently shown, or empty for a built-in image; it is kept across
     * recreation through the saved instance state bundle.
     */
    public String customImageUid;

    /**
     * Registered in onCreate, because AndroidX requires result launchers to be registered before
     * the fragment is started.
     */
    public ActivityResultLauncher<String> imagePickerLauncher;

    /**
     * The layout draws its own header with close and done icons, so no action bar is requested.
     */
    @Override
    public final boolean hasActionBar() {
        return false;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // GetContent takes a MIME type string when launched and delivers the chosen content Uri,
        // or null when cancelled, to ImagePickedCallback.
        ImagePickedCallback imagePickedCallback = new ImagePickedCallback(this, 0);
        ActivityResultContracts.GetContent imagePickerRequest = new ActivityResultContracts.GetContent();
        imagePickerLauncher = registerForActivityResult(
                imagePickerRequest, imagePickedCallback);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Session and manager are fetched again on every view creation, so a recreated view uses
        // the current instances.
        loadingState = app.getSessionState();
        programManager = app.getAuxState(true);

        Bundle arguments = getArguments();
        if(arguments != null) {
            // A customProgramUID argument selects edit mode; without one, originalProgram stays
            // null and the form creates a new program.
            String customProgramUid = arguments.getString("customProgramUID");
            if(customProgramUid != null) {
                loadingState.loading = true;
                // When isDrillAvailable refuses, the loading flag is cleared and null is returned,
                // so no view is built and none of the fields below are bound.
                if(!programManager.isDrillAvailable(fragmentId,
                        customProgramUid, null, null, 0)) {
                    loadingState.loading = false;
                    return null;
                }
                // A UID missing from the map leaves originalProgram null, which makes the form
                // behave as in new mode.
                originalProgram = programManager.getPrograms().get(customProgramUid);
                loadingState.loading = false;
            }
        }

        // Inflate the layout for this fragment
        rootView = inflater.inflate(R.layout.fragment_custom_program, container, false);

        // Obtain references to various views
        headerLayout = rootView.findViewById(R.id.custom_program_header);
        imageChooserLayout = rootView.findViewById(R.id.custom_program_image_chooser);
        // The header, the content panel and the image chooser each get window insets applied with
        // their own side flags.
        ViewLayoutHelper.applyInsets(headerLayout, "HeaderLayout", true, true, true, false);
        ViewLayoutHelper.applyInsets(
                rootView.findViewById(R.id.custom_program_content),
                "CustomProgramContent", true, false, true, true);
        ViewLayoutHelper.applyInsets(
                imageChooserLayout, "ImageChooserLayout", true, true, true, true);

        ViewGroup graphicsLayout = rootView.findViewById(R.id.custom_program_graphics);
        redColorChooser = graphicsLayout.findViewById(R.id.color_chooser_red);
        orangeColorChooser = graphicsLayout.findViewById(R.id.color_chooser_orange);
        greenColorChooser = graphicsLayout.findViewById(R.id.color_chooser_green);
        blueColorChooser = graphicsLayout.findViewById(R.id.color_chooser_blue);
        arcadeColorChooser = graphicsLayout.findViewById(R.id.color_chooser_arcade);
        customImageView = graphicsLayout.findViewById(R.id.custom_program_image);

        appImageView = imageChooserLayout.findViewById(R.id.image_app);
        level1ImageView = imageChooserLayout.findViewById(R.id.image_level1);
        level2ImageView = imageChooserLayout.findViewById(R.id.image_level2);
        level3ImageView = imageChooserLayout.findViewById(R.id.image_level3);
        customDrillsImageView = imageChooserLayout.findViewById(R.id.image_customdrills);
        achievementsImageView = imageChooserLayout.findViewById(R.id.image_achievements);
        arcadeImageView = imageChooserLayout.findViewById(R.id.image_arcade);
        customChooserImageView = imageChooserLayout.findViewById(R.id.image_custom);
        customImageButton = imageChooserLayout.findViewById(R.id.custom_image_button);
        customImageProgressBar = imageChooserLayout.findViewById(R.id.custom_image_progress_bar);
        level4ImageView = imageChooserLayout.findViewById(R.id.image_level4);

        ViewGroup fieldsLayout = rootView.findViewById(R.id.custom_program_fields);
        nameField = fieldsLayout.findViewById(R.id.custom_program_field_name);
        altNameField = fieldsLayout.findViewById(R.id.custom_program_field_alt_name);
        descriptionField = fieldsLayout.findViewById(R.id.custom_program_field_description);
        altDescriptionField = fieldsLayout.findViewById(R.id.custom_program_field_alt_description);

        ViewGroup optionsLayout = rootView.findViewById(R.id.custom_program_options_layout);
        chaptersOption = optionsLayout.findViewById(R.id.custom_program_option_with_chapters);
        scoringOption = optionsLayout.findViewById(R.id.custom_program_option_scoring);
        leaderboardsOption = optionsLayout.findViewById(R.id.custom_program_option_leaderboards);
        starsOption = optionsLayout.findViewById(R.id.custom_program_option_stars);
        requiredStarsOption = optionsLayout.findViewById(R.id.custom_program_option_required_stars);
        freeProgressionOption = optionsLayout.findViewById(R.id.custom_program_option_free_progression);
        displayProgressionOption = optionsLayout.findViewById(R.id.custom_program_option_display_progression);

        ViewGroup saveLayout = rootView.findViewById(R.id.button_save);
        saveRedButton = saveLayout.findViewById(R.id.button_save_red);
        saveOrangeButton = saveLayout.findViewById(R.id.button_save_orange);
        saveGreenButton = saveLayout.findViewById(R.id.button_save_green);
        saveBlueButton = saveLayout.findViewById(R.id.button_save_blue);
        saveArcadeButton = saveLayout.findViewById(R.id.button_save_arcade);


        // Correctly resize fixed-size on tablet
        if(activity.contextHelper.isTablet() && activity.contextHelper.getScreenWidth() > activity.contextHelper.dpToPx(450)) {
            // The form is 80% of the screen width, clamped between 450 and 800 dp. For example, a
            // 1000 px screen at density 2 passes the 900 px check; 80% gives 800 px, which is
            // raised to 900 px.
            int targetWidth = activity.contextHelper.getScreenWidth()*8/10;
            if(targetWidth < activity.contextHelper.dpToPx(450)) {
                targetWidth = activity.contextHelper.dpToPx(450);
            }
            if(targetWidth > activity.contextHelper.dpToPx(800)) {
                targetWidth = activity.contextHelper.dpToPx(800);
            }
            ScrollView scrollView = rootView.findViewById(R.id.formScrollView);
            ViewGroup.LayoutParams params = scrollView.getLayoutParams();
            params.width = targetWidth;
            scrollView.setLayoutParams(params);
        }

        if(activity.contextHelper.isTablet()) {
            // Expects the header's first child to be a RelativeLayout with at least three
            // children: the header is stretched to the screen height, children 1 and 2 are centred
            // vertically, and child 0 sits right of ic_close.
            RelativeLayout headerView = (RelativeLayout) headerLayout.getChildAt(0);
            // Expand header to the screen height
            ViewGroup.LayoutParams params = headerView.getLayoutParams();
            params.height = activity.contextHelper.getScreenHeight();
            headerView.setLayoutParams(params);
            // 1st and 2nd children are centered
            RelativeLayout.LayoutParams firstChildParams =
                    (RelativeLayout.LayoutParams) headerView.getChildAt(1).getLayoutParams();
            firstChildParams.addRule(RelativeLayout.CENTER_VERTICAL);
            headerView.getChildAt(1).setLayoutParams(firstChildParams);
            RelativeLayout.LayoutParams secondChildParams =
                    (RelativeLayout.LayoutParams) headerView.getChildAt(2).getLayoutParams();
            secondChildParams.addRule(RelativeLayout.CENTER_VERTICAL);
            headerView.getChildAt(2).setLayoutParams(secondChildParams);
            // Child 0 gets brand-new layout params, so any rules it had from the layout file are
            // replaced, not extended.
            RelativeLayout.LayoutParams firstParams = new RelativeLayout.LayoutParams(
                    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            firstParams.addRule(RelativeLayout.CENTER_VERTICAL);
            firstParams.addRule(RelativeLayout.RIGHT_OF, R.id.ic_close);
            firstParams.leftMargin = activity.contextHelper.dpToPx(8);
            headerView.getChildAt(0).setLayoutParams(firstParams);
        }

        // Restored state takes precedence over both edit and new mode: the form copy written in
        // onSaveInstanceState is parsed back. A parse IOException is swallowed, which skips the
        // customImageUid line and leaves formProgram null, so the defaults below apply.
        if(savedInstanceState != null) {
            try {
                String currentValuesString = savedInstanceState.getString("currentValues");
                if(currentValuesString != null) {
                    formProgram = programManager.programAdapter.fromJson(currentValuesString);
                }
                // A missing key gives an empty id.
                customImageUid = savedInstanceState.getString("customImageUid", "");
            } catch(IOException ignored) {}
        }

        // formProgram is still null on first creation, when nothing was saved, or when parsing
        // failed.
        if(formProgram == null) {
            formProgram = new CustomProgram();
            // Edit mode copies each editable field from the stored program onto the fresh working
            // copy, so form changes cannot reach originalProgram before saving.
            if(originalProgram != null) {
                // Edit mode
                formProgram.setColor(originalProgram.getColor());
                formProgram.setImage(originalProgram.getImage());
                formProgram.setIsCustomImage(originalProgram.isCustomImage());
                formProgram.setName(originalProgram.getName());
                formProgram.setAltName(originalProgram.getAltName());
                formProgram.setDescription(originalProgram.getDescription());
                formProgram.setAltDescription(originalProgram.getAltDescription());
                formProgram.setWithChapters(originalProgram.isWithChapters());
                formProgram.setScoringEnabled(originalProgram.isScoringEnabled());
                formProgram.setLeaderboardsEnabled(originalProgram.areLeaderboardsEnabled());
                formProgram.setStarsEnabled(originalProgram.areStarsEnabled());
                formProgram.setRequiredStars(originalProgram.getRequiredStars());
                formProgram.setProgressiveUnlocking(originalProgram.isProgressivelyUnlocked());
                formProgram.setDisplayProgression(originalProgram.isProgressionDisplayed());
                loadingState.loading = false;
            } else {
                // New mode prefills from values written by writeFormValuesToSettingsTask, falling
                // back to CustomProgram's own defaults when a key has never been stored.
                formProgram.setColor(App.getIntPreference(
                        "customProgramForm_color", formProgram.getColor()));
                formProgram.setImage(App.getStringPreference(
                        "customProgramForm_image", formProgram.getImage()));
                // A custom image is never prefilled; the settings task stores "level1" whenever
                // the form had a custom image.
                formProgram.setIsCustomImage(false);

                // Booleans are stored as 1 or 0, and -1 means the key was never stored, so the
                // CustomProgram default is kept. For example, a stored 0 calls
                // setWithChapters(false), while a missing key leaves it unchanged.
                int withChapters = App.getIntPreference("customProgramForm_withChapters", -1);
                if(withChapters >= 0) {
                    formProgram.setWithChapters(withChapters > 0);
                }
                int scoringEnabled = App.getIntPreference("customProgramForm_scoringEnabled", -1);
                if(scoringEnabled >= 0) {
                    formProgram.setScoringEnabled(scoringEnabled > 0);
                }
                int leaderboardsEnabled = App.getIntPreference("customProgramForm_leaderboardsEnabled", -1);
                if(leaderboardsEnabled >= 0) {
                    formProgram.setLeaderboardsEnabled(leaderboardsEnabled > 0);
                }
                int starsEnabled = App.getIntPreference("customProgramForm_starsEnabled", -1);
                if(starsEnabled >= 0) {
                    formProgram.setStarsEnabled(starsEnabled > 0);
                }
                formProgram.setRequiredStars(App.getIntPreference(
                        "customProgramForm_requiredStars", formProgram.getRequiredStars()));
                int progressiveUnlocking = App.getIntPreference("customProgramForm_progressiveUnlocking", -1);
                if(progressiveUnlocking >= 0) {
                    formProgram.setProgressiveUnlocking(progressiveUnlocking > 0);
                }
                int displayProgression = App.getIntPreference("customProgramForm_displayProgression", -1);
                if(displayProgression >= 0) {
                    formProgram.setDisplayProgression(displayProgression > 0);
                }
            }
            // Only a custom image's id is remembered in customImageUid; built-in images leave it
            // empty.
            customImageUid = formProgram.isCustomImage() ? formProgram.getImage() : "";
        }

        if(originalProgram != null) {
            // Edit mode
            ((TextView) rootView.findViewById(R.id.custom_program_header_title))
                    .setText(R.string.custom_program_edit);
        } else {
            // New mode
            ((TextView) rootView.findViewById(R.id.custom_program_header_title))
                    .setText(R.string.custom_program_new);
        }
        // setColor and setImage also write their arguments back into formProgram, so applying the
        // loaded values here changes nothing in the model.
        setColor(formProgram.getColor());
        setImage(formProgram.getImage(), formProgram.isCustomImage());

        nameField.setText(formProgram.getName());
        altNameField.setText(formProgram.getAltName());
        descriptionField.setText(formProgram.getDescription());
        altDescriptionField.setText(formProgram.getAltDescription());

        ((SwitchCompat) chaptersOption.getChildAt(0)).setChecked(formProgram.isWithChapters());
        ((TextView) chaptersOption.getChildAt(2)).setText(formProgram.isWithChapters() ?
                R.string.custom_program_with_chapters_enabled :
                R.string.custom_program_with_chapters_disabled);

        ((SwitchCompat) scoringOption.getChildAt(0)).setChecked(formProgram.isScoringEnabled());
        ((TextView) scoringOption.getChildAt(2)).setText(formProgram.isScoringEnabled() ?
                R.string.custom_program_scoring_enabled :
                R.string.custom_program_scoring_disabled);

        ((SwitchCompat) leaderboardsOption.getChildAt(0)).setChecked(formProgram.leaderboards);
        // Option rows hold their control at child 0 and a status label at child 2. The
        // leaderboards and stars rows are usable only while scoring is on, but their switches
        // still show the stored value while disabled.
        setLeaderboardsOptionEnabled(formProgram.isScoringEnabled());
        ((TextView) leaderboardsOption.getChildAt(2)).setText(formProgram.areLeaderboardsEnabled() ?
                R.string.custom_program_leaderboards_enabled :
                R.string.custom_program_leaderboards_disabled);

        ((SwitchCompat) starsOption.getChildAt(0)).setChecked(formProgram.stars);
        setStarsOptionEnabled(formProgram.isScoringEnabled());
        ((TextView) starsOption.getChildAt(2)).setText(formProgram.areStarsEnabled() ?
                R.string.custom_program_stars_enabled :
                R.string.custom_program_stars_disabled);

        ((SeekBar) requiredStarsOption.getChildAt(0)).setProgress(formProgram.requiredStars == 0 ? 0 : formProgram.requiredStars - 1);
        // The slider position set just above inverts the listener's mapping: 0 stays 0, otherwise
        // stars − 1, so 3 stars puts it at position 2. The row is usable only while stars are
        // enabled.
        setRequiredStarsOptionEnabled(formProgram.areStarsEnabled());
        updateRequiredStarsText();

        ((SwitchCompat) freeProgressionOption.getChildAt(0)).setChecked(!formProgram.progressiveUnlocking);
        // The free-progression switch shows the negation of progressiveUnlocking, so checked means
        // no progressive unlocking. This row and the display row both need chapters and a required
        // star count above zero.
        setFreeProgressionOptionEnabled(
                formProgram.isWithChapters() &&
                formProgram.getRequiredStars() > 0);
        ((TextView) freeProgressionOption.getChildAt(2)).setText(formProgram.isProgressivelyUnlocked() ?
                R.string.custom_program_free_progression_disabled :
                R.string.custom_program_free_progression_enabled);

        ((SwitchCompat) displayProgressionOption.getChildAt(0)).setChecked(formProgram.displayProgression);
        setDisplayProgressionOptionEnabled(
                formProgram.isWithChapters() &&
                formProgram.getRequiredStars() > 0);
        ((TextView) displayProgressionOption.getChildAt(2)).setText(formProgram.isProgressionDisplayed() ?
                R.string.custom_program_display_progression_enabled :
                R.string.custom_program_display_progression_disabled);

        // Every listener is given this fragment and an integer tag. One SaveClickListener serves
        // all five coloured save buttons and ic_done, and one close listener serves both ic_close
        // and button_cancel.
        FormClickListener closeClickListener = new FormClickListener(this, 1);
        SaveClickListener saveClickListener = new SaveClickListener(this, 2);
        saveRedButton.setOnClickListener(saveClickListener);
        saveOrangeButton.setOnClickListener(saveClickListener);
        saveGreenButton.setOnClickListener(saveClickListener);
        saveBlueButton.setOnClickListener(saveClickListener);
        saveArcadeButton.setOnClickListener(saveClickListener);
        rootView.findViewById(R.id.ic_done).setOnClickListener(saveClickListener);
        rootView.findViewById(R.id.ic_close).setOnClickListener(closeClickListener);
        rootView.findViewById(R.id.button_cancel).setOnClickListener(closeClickListener);
        redColorChooser.setOnClickListener(new FormClickListener(this, 7));
        orangeColorChooser.setOnClickListener(new FormClickListener(this, 9));
        greenColorChooser.setOnClickListener(new FormClickListener(this, 10));
        blueColorChooser.setOnClickListener(new FormClickListener(this, 11));
        arcadeColorChooser.setOnClickListener(new FormClickListener(this, 12));
        customImageView.setOnClickListener(new FormClickListener(this, 13));
        // Chooser thumbnails are null-checked, so a layout without any of them still builds; the
        // colour choosers and customImageButton are used without such a check.
        if(appImageView != null) {
            appImageView.setOnClickListener(new FormClickListener(this, 15));
        }
        if(level1ImageView != null) {
            level1ImageView.setOnClickListener(new FormClickListener(this, 14));
        }
        if(level2ImageView != null) {
            level2ImageView.setOnClickListener(new FormClickListener(this, 16));
        }
        if(level3ImageView != null) {
            level3ImageView.setOnClickListener(new FormClickListener(this, 17));
        }
        if(level4ImageView != null) {
            level4ImageView.setOnClickListener(new FormClickListener(this, 18));
        }
        if(customDrillsImageView != null) {
            customDrillsImageView.setOnClickListener(
                    new FormClickListener(this, 19));
        }
        if(achievementsImageView != null) {
            achievementsImageView.setOnClickListener(
                    new FormClickListener(this, 20));
        }
        if(arcadeImageView != null) {
            arcadeImageView.setOnClickListener(new FormClickListener(this, 21));
        }
        if(customChooserImageView != null) {
            customChooserImageView.setOnClickListener(
                    new FormClickListener(this, 22));
        }
        customImageButton.setOnClickListener(
                new FormClickListener(this, 0));
        ((SwitchCompat) chaptersOption.getChildAt(0)).setOnCheckedChangeListener(
                new CheckChangeListener(this, 0));
        // Each option row gets a check listener on its switch and a separate click listener on the
        // whole row.
        chaptersOption.setOnClickListener(
                new FormClickListener(this, 2));
        ((SwitchCompat) scoringOption.getChildAt(0)).setOnCheckedChangeListener(
                new CheckChangeListener(this, 1));
        scoringOption.setOnClickListener(
                new FormClickListener(this, 3));
        ((SwitchCompat) leaderboardsOption.getChildAt(0)).setOnCheckedChangeListener(
                new CheckChangeListener(this, 2));
        leaderboardsOption.setOnClickListener(
                new FormClickListener(this, 4));
        ((SwitchCompat) starsOption.getChildAt(0)).setOnCheckedChangeListener(
                new CheckChangeListener(this, 3));
        starsOption.setOnClickListener(
                new FormClickListener(this, 5));
        ((SeekBar) requiredStarsOption.getChildAt(0)).setOnSeekBarChangeListener(
                new CustomProgramFragment$1(this));
        ((SwitchCompat) freeProgressionOption.getChildAt(0)).setOnCheckedChangeListener(
                new CheckChangeListener(this, 4));
        freeProgressionOption.setOnClickListener(
                new FormClickListener(this, 6));
        ((SwitchCompat) displayProgressionOption.getChildAt(0)).setOnCheckedChangeListener(
                new CheckChangeListener(this, 5));
        displayProgressionOption.setOnClickListener(
                new FormClickListener(this, 8));

        return rootView;
    }

    /**
     * Serialises the whole working copy with the manager's JSON adapter, in the form onCreateView
     * parses back; customImageUid travels separately because the JSON holds only formProgram.
     */
    @Override
    public final void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        outState.putString("currentValues", programManager.programAdapter.toJson(formProgram));
        outState.putString("customImageUid", customImageUid);
    }

    /**
     * Fades the image chooser out with a delayed transition on the root, then lets
     * ViewLayoutHelper reset the layout for this fragment.
     */
    public final void hideImageChooser() {
        TransitionHelper.beginDelayedTransition((ViewGroup) rootView, null);
        imageChooserLayout.setVisibility(View.GONE);
        ViewLayoutHelper.resetLayout(this);
    }

    /**
     * Online, the upload button reappears and the progress bar hides at once; offline, the work is
     * posted to the main thread as a ShowUploadButtonRunnable.
     */
    public final void resetImageUploadState() {
        if(ResourceUtils.isOnline()) {
            customImageButton.setVisibility(View.VISIBLE);
            customImageProgressBar.setVisibility(View.GONE);
        } else {
            App.postToMain(new ShowUploadButtonRunnable(this, 0));
        }
    }

    public final boolean isDrawerEnabled() {
        return false;
    }

    /**
     * An open image chooser consumes back and is only closed. Otherwise the form values are stored
     * and false lets the normal back handling proceed.
     */
    @Override
    public final boolean onBackPressed() {
        if(imageChooserLayout.getVisibility() == View.VISIBLE) {
            hideImageChooser();
            return true;
        }
        // The task holds formProgram itself, not a copy, so it stores whatever the fields contain
        // when it runs on the background thread.
        App.postToBackground(new writeFormValuesToSettingsTask(formProgram));
        return false;
    }

    /**
     * Returns without any change when the manager reports the user is not ready; otherwise it
     * compares the form field by field with originalProgram and copies each differing value
     * across.
     */
    public final void saveForm() {
        if(!CustomProgramManager.isUserReady(fragmentId)) {
            return;
        }
        loadingState.loading = true;

        // programChanged decides at the end whether the program gets a new version and is handed
        // to the manager.
        boolean programChanged = false;
        if(originalProgram.getColor() != formProgram.getColor()) {
            originalProgram.setColor(formProgram.getColor());
            programChanged = true;
        }
        // The comparison calls equals on the form's value, so the form's image and text fields are
        // expected to be non-null here.
        if(!formProgram.getImage().equals(originalProgram.getImage())) {
            originalProgram.setImage(formProgram.getImage());
            programChanged = true;
        }
        if(originalProgram.isCustomImage() != formProgram.isCustomImage()) {
            originalProgram.setIsCustomImage(formProgram.isCustomImage());
            programChanged = true;
        }
        if(!formProgram.getName().equals(originalProgram.getName())) {
            originalProgram.setName(formProgram.getName());
            programChanged = true;
        }
        if(!formProgram.getAltName().equals(originalProgram.getAltName())) {
            originalProgram.setAltName(formProgram.getAltName());
            programChanged = true;
        }
        if(!formProgram.getDescription().equals(originalProgram.getDescription())) {
            originalProgram.setDescription(formProgram.getDescription());
            programChanged = true;
        }
        if(!formProgram.getAltDescription().equals(originalProgram.getAltDescription())) {
            originalProgram.setAltDescription(formProgram.getAltDescription());
            programChanged = true;
        }
        // chaptersChanged sends the user to the program screen instead of simply going back.
        boolean chaptersChanged = false;
        if(originalProgram.isWithChapters() != formProgram.isWithChapters()) {
            originalProgram.setWithChapters(formProgram.isWithChapters());
            programChanged = true;
            chaptersChanged = true;
            // Turning chapters on moves every loose drill into one new chapter named from a string
            // resource, with a UID from generateDrillUid; drills A and B become chapter X holding
            // A and B, and the loose list is emptied. Turning chapters off appends each chapter's
            // drills in chapter order and removes all chapters.
            if(originalProgram.isWithChapters()) {
                CustomProgramChapter chapter = new CustomProgramChapter();
                chapter.setName(getResources().getString(
                        R.string.custom_program_chapter_auto_name));
                chapter.setUID(programManager.generateDrillUid(originalProgram));
                originalProgram.getChapters().add(chapter);
                // Drills are copied into the chapter before the loose list is cleared; clearing
                // first would lose them.
                for(CustomProgramDrill drill : originalProgram.getDrills()) {
                    chapter.getDrills().add(drill);
                }
                originalProgram.getDrills().clear();
            } else {
                for(CustomProgramChapter chapter : originalProgram.getChapters()) {
                    for (CustomProgramDrill drill : chapter.getDrills()) {
                        originalProgram.getDrills().add(drill);
                    }
                }
                originalProgram.getChapters().clear();
            }
        }
        // Set when scoring or stars change; passed to runInBackground together with the program
        // UID.
        boolean needToRemoveScores = false;
        if(originalProgram.isScoringEnabled() != formProgram.isScoringEnabled()) {
            originalProgram.setScoringEnabled(formProgram.isScoringEnabled());
            programChanged = true;
            needToRemoveScores = true;
            // Chapter mode has already been updated above, so the lists visited follow the new
            // layout: each chapter's list with chapters on, otherwise the single loose list.
            List<List<CustomProgramDrill>> drillsAndChapters = new ArrayList<>();
            if (originalProgram.isWithChapters()) {
                for (CustomProgramChapter chapter : originalProgram.getChapters()) {
                    drillsAndChapters.add(chapter.getDrills());
                }
            } else {
                drillsAndChapters.add(originalProgram.getDrills());
            }
            for (List<CustomProgramDrill> list : drillsAndChapters) {
                for (CustomProgramDrill drill : list) {
                    // Update number of questions
                    if (originalProgram.isScoringEnabled()) {
                        drill.getCustomDrill().getConfig().numberOfQuestions =
                                DrillConfig.getDefaultConfig(drill.getCustomDrill().type).numberOfQuestions;
                    } else {
                        drill.getCustomDrill().getConfig().numberOfQuestions = 0;
                    }
                    // After the config edit the drill's stored string is re-serialised from its
                    // custom drill, and its version and scoring version are set.
                    drill.setCustomDrillString(drill.getCustomDrill().serialize());
                    drill.setVersion();
                    drill.setScoringVersion();
                }
            }
            // Scores for this program are dropped from the manager's map only when scoring is
            // turned off.
            if (!originalProgram.isScoringEnabled()) {
                programManager.getScoresMap().remove(originalProgram.getUID());
            }
        }
        if(originalProgram.areLeaderboardsEnabled() != formProgram.areLeaderboardsEnabled()) {
            originalProgram.setLeaderboardsEnabled(formProgram.areLeaderboardsEnabled());
            programChanged = true;
        }
        if(originalProgram.areStarsEnabled() != formProgram.areStarsEnabled()) {
            originalProgram.setStarsEnabled(formProgram.areStarsEnabled());
            programChanged = true;
            needToRemoveScores = true;
            List<List<CustomProgramDrill>> drillsAndChapters = new ArrayList<>();
            if (originalProgram.isWithChapters()) {
                for (CustomProgramChapter chapter : originalProgram.getChapters()) {
                    drillsAndChapters.add(chapter.getDrills());
                }
            } else {
                drillsAndChapters.add(originalProgram.getDrills());
            }
            for (List<CustomProgramDrill> list : drillsAndChapters) {
                for (CustomProgramDrill drill : list) {
                    // Update max wrong answers
                    if (originalProgram.areStarsEnabled()) {
                        // With stars on, each wrong-answer limit is capped below the question
                        // count n: 4 stars at n − 1, 3 at n − 2, 2 at n − 3. With n = 5 and limits
                        // 6, 6, 6 the result is 4, 3, 2. forcedTimeLimit follows whether the form
                        // asks for required stars.
                        DrillConfig config = drill.getCustomDrill().getConfig();
                        config.maxWrongAnswers_4stars = Math.min(
                                config.maxWrongAnswers_4stars,
                                config.numberOfQuestions - 1);
                        config.maxWrongAnswers_3stars = Math.min(
                                config.maxWrongAnswers_3stars,
                                config.numberOfQuestions - 2);
                        config.maxWrongAnswers_2stars = Math.min(
                                config.maxWrongAnswers_2stars,
                                config.numberOfQuestions - 3);
                        // Update time limit
                        config.forcedTimeLimit = formProgram.getRequiredStars() > 0;
                    } else {
                        // With stars off, the wrong-answer limits and forcedTimeLimit are restored
                        // from the drill type's default config.
                        DrillConfig config = drill.getCustomDrill().getConfig();
                        DrillConfig defaultConfig = DrillConfig.getDefaultConfig(drill.getCustomDrill().type);
                        config.maxWrongAnswers_4stars = defaultConfig.maxWrongAnswers_4stars;
                        config.maxWrongAnswers_3stars = defaultConfig.maxWrongAnswers_3stars;
                        config.maxWrongAnswers_2stars = defaultConfig.maxWrongAnswers_2stars;
                        config.forcedTimeLimit = defaultConfig.forcedTimeLimit;
                    }
                    drill.setCustomDrillString(drill.getCustomDrill().serialize());
                    drill.setVersion();
                    drill.setScoringVersion();
                }
            }
            // Any stars toggle, on or off, drops this program's scores from the manager's map.
            programManager.getScoresMap().remove(originalProgram.getUID());
        }
        if(originalProgram.getRequiredStars() != formProgram.getRequiredStars()) {
            originalProgram.setRequiredStars(formProgram.getRequiredStars());
            programChanged = true;
        }
        if(originalProgram.isProgressivelyUnlocked() != formProgram.isProgressivelyUnlocked()) {
            originalProgram.setProgressiveUnlocking(formProgram.isProgressivelyUnlocked());
            programChanged = true;
        }
        if(originalProgram.isProgressionDisplayed() != formProgram.isProgressionDisplayed()) {
            originalProgram.setDisplayProgression(formProgram.isProgressionDisplayed());
            programChanged = true;
        }

        // Dependency rules are applied after copying, mirroring the enabled states in
        // updateOptionEnabledStates: no chapters clears both progression options; no scoring also
        // clears leaderboards, stars and required stars; no stars clears required stars; zero
        // required stars clears both progression options. These adjustments do not set
        // programChanged.
        if(!originalProgram.isWithChapters()) {
            originalProgram.setProgressiveUnlocking(false);
            originalProgram.setDisplayProgression(false);
        }
        if(!originalProgram.isScoringEnabled()) {
            originalProgram.setLeaderboardsEnabled(false);
            originalProgram.setStarsEnabled(false);
            originalProgram.setRequiredStars(0);
            originalProgram.setProgressiveUnlocking(false);
            originalProgram.setDisplayProgression(false);
        }
        if(!originalProgram.areStarsEnabled()) {
            originalProgram.setRequiredStars(0);
            originalProgram.setProgressiveUnlocking(false);
            originalProgram.setDisplayProgression(false);
        }
        if(originalProgram.getRequiredStars() == 0) {
            originalProgram.setProgressiveUnlocking(false);
            originalProgram.setDisplayProgression(false);
        }

        // A changed program is given a new version. If its UID has left the programs map, it is
        // put back and its id appended, before the manager runs the background work and the
        // session is notified.
        if(programChanged) {
            originalProgram.setVersion();
            CustomProgram p = programManager.getPrograms().get(originalProgram.getUID());
            if(p == null) {
                programManager.getPrograms().put(
                        originalProgram.getUID(), originalProgram);
                programManager.getProgramIds().add(originalProgram.getUID());
            }
            // The loading flag is cleared before the background work starts, not after it
            // finishes.
            loadingState.loading = false;
            programManager.runInBackground(originalProgram.getUID(), true, needToRemoveScores);
            loadingState.notifyDataChanged();
        } else {
            loadingState.loading = false;
        }
        // Form values are stored whether or not anything changed, so a later new form starts from
        // them.
        App.postToBackground(new writeFormValuesToSettingsTask(formProgram));
        // A chapter toggle goes to the program screen, whose structure has changed; any other save
        // goes back one step.
        if(chaptersChanged) {
            NavigationManager.getInstance().goToCustomProgram(originalProgram, null, fragmentId);
        } else {
            NavigationManager.getInstance().goBackOne(fragmentId);
        }
    }

    /**
     * Each row is switched only when its current enabled state differs from what formProgram
     * implies, so the setters run only on transitions. Leaderboards and stars need scoring,
     * required stars need stars, and both progression rows need chapters plus a required star
     * count above zero.
     */
    public final void updateOptionEnabledStates() {
        if(formProgram.isScoringEnabled() && !leaderboardsOption.isEnabled()) {
            setLeaderboardsOptionEnabled(true);
        } else if(!formProgram.isScoringEnabled() && leaderboardsOption.isEnabled()) {
            setLeaderboardsOptionEnabled(false);
        }
        if(formProgram.isScoringEnabled() && !starsOption.isEnabled()) {
            setStarsOptionEnabled(true);
        } else if(!formProgram.isScoringEnabled() && starsOption.isEnabled()) {
            setStarsOptionEnabled(false);
        }
        // The required-stars row itself is never disabled by its setter, so its state is read from
        // the slider at child 0.
        if(formProgram.areStarsEnabled() && !requiredStarsOption.getChildAt(0).isEnabled()) {
            setRequiredStarsOptionEnabled(true);
        } else if(!formProgram.areStarsEnabled() && requiredStarsOption.getChildAt(0).isEnabled()) {
            setRequiredStarsOptionEnabled(false);
        }
        if(formProgram.isWithChapters() &&
                formProgram.getRequiredStars() > 0 &&
                !freeProgressionOption.isEnabled()) {
            setFreeProgressionOptionEnabled(true);
        } else if((!formProgram.isWithChapters() ||
                formProgram.getRequiredStars() == 0) &&
                freeProgressionOption.isEnabled()) {
            setFreeProgressionOptionEnabled(false);
        }
        if(formProgram.isWithChapters() &&
                formProgram.getRequiredStars() > 0 &&
                !displayProgressionOption.isEnabled()) {
            setDisplayProgressionOptionEnabled(true);
        } else if((!formProgram.isWithChapters() ||
                formProgram.getRequiredStars() == 0) &&
                displayProgressionOption.isEnabled()) {
            setDisplayProgressionOptionEnabled(false);
        }
    }

    /**
     * Writes the code into formProgram and recolours the form. Codes are 1 red, 2 orange, 3 blue,
     * 4 green and 5 arcade; 0 or any other code gives header colour 0, which is fully transparent,
     * no selected chooser and no visible save button.
     */
    public final void setColor(int colorCode) {
        formProgram.setColor(colorCode);

        int primary;
        switch(colorCode) {
            // Unknown codes fall through to the same branch as 0.
            default:
            case 0: {
                primary = 0;
                break;
            }
            case 1: {
                primary = ResourceUtils.resolveThemeColor(R.attr.BGS_Red, activity);
                break;
            }
            case 2: {
                primary = ResourceUtils.resolveThemeColor(R.attr.BGS_Orange, activity);
                break;
            }
            case 3: {
                primary = ResourceUtils.resolveThemeColor(R.attr.BGS_Blue, activity);
                break;
            }
            case 4: {
                primary = ResourceUtils.resolveThemeColor(R.attr.BGS_Green, activity);
                break;
            }
            case 5: {
                primary = ResourceUtils.resolveThemeColor(R.attr.BGS_ArcadeBlue, activity);
                break;
            }
        }

        headerLayout.setBackgroundColor(primary);

        // Only the chooser matching the code gets a selected drawable, in its dark or light
        // variant depending on the app's mode; the others get the plain drawable.
        redColorChooser.setBackgroundResource(colorCode == 1 ?
                (app.isDarkMode() ? R.drawable.custom_program_color_chooser_red_selected_dark :
                 R.drawable.custom_program_color_chooser_red_selected) :
                R.drawable.custom_program_color_chooser_red);
        orangeColorChooser.setBackgroundResource(colorCode == 2 ?
                (app.isDarkMode() ? R.drawable.custom_program_color_chooser_orange_selected_dark :
                 R.drawable.custom_program_color_chooser_orange_selected) :
                R.drawable.custom_program_color_chooser_orange);
        greenColorChooser.setBackgroundResource(colorCode == 4 ?
                (app.isDarkMode() ? R.drawable.custom_program_color_chooser_green_selected_dark :
                 R.drawable.custom_program_color_chooser_green_selected) :
                R.drawable.custom_program_color_chooser_green);
        blueColorChooser.setBackgroundResource(colorCode == 3 ?
                (app.isDarkMode() ? R.drawable.custom_program_color_chooser_blue_selected_dark :
                 R.drawable.custom_program_color_chooser_blue_selected) :
                R.drawable.custom_program_color_chooser_blue);
        arcadeColorChooser.setBackgroundResource(colorCode == 5 ?
                (app.isDarkMode() ? R.drawable.custom_program_color_chooser_arcade_selected_dark :
                 R.drawable.custom_program_color_chooser_arcade_selected) :
                R.drawable.custom_program_color_chooser_arcade);

        // For codes 1 to 5 exactly one save button is shown, the one matching the header colour;
        // note that green is 4 and blue is 3.
        saveRedButton.setVisibility(colorCode == 1 ? View.VISIBLE : View.GONE);
        saveOrangeButton.setVisibility(colorCode == 2 ? View.VISIBLE : View.GONE);
        saveGreenButton.setVisibility(colorCode == 4 ? View.VISIBLE : View.GONE);
        saveBlueButton.setVisibility(colorCode == 3 ? View.VISIBLE : View.GONE);
        saveArcadeButton.setVisibility(colorCode == 5 ? View.VISIBLE : View.GONE);
    }

    /**
     * Writes the form values to preferences under the keys onCreateView reads in new mode.
     * Booleans become 1 or 0, which that reader tells apart from its -1 default, and a custom
     * image is stored as "level1", matching setIsCustomImage(false) on the reading side.
     */
    public static final class writeFormValuesToSettingsTask implements Runnable {
        public final CustomProgram program;

        public writeFormValuesToSettingsTask(CustomProgram program) {
            this.program = program;
        }

        @Override
        public final void run() {
            App.putInt2("customProgramForm_color", program.getColor());
            // The custom image id is never stored, so a custom image cannot be prefilled.
            App.putString2("customProgramForm_image", program.isCustomImage() ?
                    "level1" : program.getImage());
            App.putInt2("customProgramForm_withChapters", program.isWithChapters() ? 1 : 0);
            App.putInt2("customProgramForm_scoringEnabled", program.isScoringEnabled() ? 1 : 0);
            App.putInt2("customProgramForm_leaderboardsEnabled", program.leaderboards ? 1 : 0);
            App.putInt2("customProgramForm_starsEnabled", program.stars ? 1 : 0);
            App.putInt2("customProgramForm_requiredStars", program.requiredStars);
            App.putInt2("customProgramForm_progressiveUnlocking", program.progressiveUnlocking ? 1 : 0);
            App.putInt2("customProgramForm_displayProgression", program.displayProgression ? 1 : 0);
        }
    }

    /**
     * Leaderboards, stars and both progression setters enable or disable the row and its first
     * three children together.
     */
    public final void setLeaderboardsOptionEnabled(boolean enabled) {
        leaderboardsOption.setEnabled(enabled);
        leaderboardsOption.getChildAt(0).setEnabled(enabled);
        leaderboardsOption.getChildAt(1).setEnabled(enabled);
        leaderboardsOption.getChildAt(2).setEnabled(enabled);
    }

    public final void setStarsOptionEnabled(boolean enabled) {
        starsOption.setEnabled(enabled);
        starsOption.getChildAt(0).setEnabled(enabled);
        starsOption.getChildAt(1).setEnabled(enabled);
        starsOption.getChildAt(2).setEnabled(enabled);
    }

    /**
     * Unlike the other setters, this one leaves the row view itself enabled and changes only its
     * three children.
     */
    public final void setRequiredStarsOptionEnabled(boolean enabled) {
        requiredStarsOption.getChildAt(0).setEnabled(enabled);
        requiredStarsOption.getChildAt(1).setEnabled(enabled);
        requiredStarsOption.getChildAt(2).setEnabled(enabled);
    }

    public final void setFreeProgressionOptionEnabled(boolean enabled) {
        freeProgressionOption.setEnabled(enabled);
        freeProgressionOption.getChildAt(0).setEnabled(enabled);
        freeProgressionOption.getChildAt(1).setEnabled(enabled);
        freeProgressionOption.getChildAt(2).setEnabled(enabled);

    }

    public final void setDisplayProgressionOptionEnabled(boolean enabled) {
        displayProgressionOption.setEnabled(enabled);
        displayProgressionOption.getChildAt(0).setEnabled(enabled);
        displayProgressionOption.getChildAt(1).setEnabled(enabled);
        displayProgressionOption.getChildAt(2).setEnabled(enabled);
    }

    /**
     * Zero shows the disabled text; otherwise the count fills the format string, so 3 required
     * stars produce the enabled text with 3 in it.
     */
    public final void updateRequiredStarsText() {
        ((TextView) requiredStarsOption.getChildAt(2)).setText(formProgram.getRequiredStars() == 0 ?
                getResources().getString(R.string.custom_program_required_stars_disabled) :
                String.format(getResources().getString(R.string.custom_program_required_stars_enabled),
                        formProgram.getRequiredStars()));
    }

    /**
     * Stores the choice in formProgram, then shows it: a custom image is loaded from the local
     * path built from its id, while a built-in name maps to a chooser drawable looked up by name.
     */
    public final void setImage(String image, boolean isCustomImage) {
        formProgram.setImage(image);
        formProgram.setIsCustomImage(isCustomImage);
        if(isCustomImage) {
            // The old drawable is cleared first, so the previous picture does not stay visible
            // while the file loads.
            customImageView.setImageResource(0);
            ImageLoader.loadInto(
                    "file://" + UserSession.getCustomImagePath(image),
                    customImageView
            );
            if(!image.equals(customImageUid)) {
                customImageUid = image;
            }
        } else {
            String resourceName;
            // Built-in names map to drawables prefixed with chooser_; "completerhythmtrainer" maps
            // to chooser_app.
            switch(image) {
                case "achievements": { resourceName = "chooser_achievements"; break; }
                case "arcade": { resourceName = "chooser_arcade"; break; }
                case "level1": { resourceName = "chooser_level1"; break; }
                case "level2": { resourceName = "chooser_level2"; break; }
                case "level3": { resourceName = "chooser_level3"; break; }
                case "level4": { resourceName = "chooser_level4"; break; }
                case "easy": { resourceName = "chooser_easy"; break; }
                case "customdrills": { resourceName = "chooser_customdrills"; break; }
                case "completerhythmtrainer": { resourceName = "chooser_app"; break; }
                // Unknown names give an empty resource name, which is passed to getResourceId as
                // it is.
                default: { resourceName = ""; break; }
            }
            customImageView.setImageResource(AppHelper.getResourceId(resourceName, "drawable"));
        }
    }
}
