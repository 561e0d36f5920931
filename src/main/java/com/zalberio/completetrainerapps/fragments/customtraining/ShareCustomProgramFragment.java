/*
 * Shows the share code of one custom program, chosen by the "customProgramUID" argument, and wires
 * buttons for sharing it and buying a teacher license. onContentCreated reports an error and goes
 * back when there are no arguments, and stops early if the availability check fails. A program
 * that already has a share UID shows it at once. Otherwise the inherited customProgram is synced
 * and the code is shown from its callback. showShareCode and getShareText each read the program
 * again from programSettings by UID rather than keeping a reference.
 */
package com.zalberio.completetrainerapps.fragments.customtraining;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import android.view.LayoutInflater;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.materialedittext.MaterialEditText;

import unnamed.ErrorReporter;
import unnamed.NavigationManager;
import unnamed.SessionCallback;
import unnamed.UiDialogs;

public class ShareCustomProgramFragment extends CustomProgramDialogFragment {

    public String programUID;

    /**
     * Fills the creator share string with the program's display name and share UID, in that order.
     */
    @Override
    public String getShareText() {
        CustomProgram customProgram =
                (CustomProgram) programSettings.getPrograms().get(programUID);
        String finalName = customProgram.getDisplayName(-1);
        return String.format(getResources().getString(R.string.share_custom_program_creator), finalName, customProgram.getShareUID());
    }

    public void goBack() {
        NavigationManager.getInstance().goBackOne(fragmentId);
    }

    /**
     * Runs the availability check again for the current UID, with no callbacks.
     */
    public void refreshProgram() {
        programSettings.isDrillAvailable(fragmentId, programUID, null, null);
    }

    @Override
    public void onContentCreated(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments there is no UID, so the error is reported and the fragment navigates
        // back before any view is wired.
        if (args != null) {
            programUID = args.getString("customProgramUID");
        } else {
            ErrorReporter.report(new IllegalStateException(
                            "ShareCustomProgramFragment called without args"));
            NavigationManager.getInstance().goBackOne(fragmentId);
            return;
        }

        // Nothing is wired when the program is not available for this fragment.
        if (!programSettings.isDrillAvailable(fragmentId, programUID, null, null))
            return;

        mainContentLayout.findViewById(R.id.teacher_license).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        App.instance.activityTracker.purchase(activity,
                                "com.zalberio.completerhythmtrainer.teacherlicense");
                    }
                });

        final CustomProgram customProgram = (CustomProgram) programSettings.getPrograms().get(programUID);

        // A null or empty share UID means the program has no code yet.
        if (customProgram.getShareUID() != null && !customProgram.getShareUID().isEmpty()) {
            showShareCode();
        } else {
            // The share code is given by the server when the program is uploaded.
            this.customProgram.sync(activity,
                    new SessionCallback() {
                        @Override
                        public void onSuccess() {
                            // A nonzero lastErrorCode after the sync is handled as a failure even
                            // though onSuccess was called.
                            if (ShareCustomProgramFragment.this.customProgram.lastErrorCode != 0) {
                                onFailure(ShareCustomProgramFragment.this.customProgram.lastErrorCode);
                                return;
                            }
                            // The callback can arrive later, so it does nothing once detached.
                            if (!isAdded())
                                return;
                            // Availability is checked again at callback time rather than relying
                            // on the earlier check.
                            if (programSettings.isDrillAvailable(fragmentId, programUID, null, null))
                                showShareCode();
                        }

                        public void onFailure(int errorCode) {
                            // Same guard as onSuccess before showing the error dialog.
                            if (!isAdded())
                                return;
                            UiDialogs.showMessage(activity,
                                    R.string.error_title, R.string.error_api_general);
                        }
                    });
        }
    }

    @Override
    public View createOverlayView(ViewGroup container) {
        return LayoutInflater.from(container.getContext()).inflate(R.layout.custom_program_dialog_share, container, false);
    }

    /**
     * Reads the program again by UID, puts its share UID in the code field, then wires the share
     * button to a system chooser around the activity's share intent.
     */
    public final void showShareCode() {
        CustomProgram customProgram =
                (CustomProgram) programSettings.getPrograms().get(programUID);
        MaterialEditText editText = mainContentLayout.findViewById(R.id.code);
        editText.setText(customProgram.getShareUID());

        // Share button
        mainContentLayout.findViewById(R.id.button_share).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(
                                Intent.createChooser(
                                        activity.createShareIntent(),
                                        getResources().getString(R.string.share_chooser)));
                    }
                });
    }
}
