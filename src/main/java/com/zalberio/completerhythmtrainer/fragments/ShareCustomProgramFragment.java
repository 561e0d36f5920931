package com.zalberio.completerhythmtrainer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.CustomProgram;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.SyncManager;
import com.zalberio.materialedittext.MaterialEditText;
import errors.ErrorReporter;

/**
 * Shows a custom program's share code. If the program has no share UID yet, it synchronizes first.
 */
public class ShareCustomProgramFragment extends CustomProgramDialogFragment {

    public String programUID;

    @Override
    public String getCreatorText() {
        // Assumes programUID is present in the custom program map.
        CustomProgram customProgram =
                (CustomProgram) programHelper.getCustomPrograms().get(programUID);
        String finalName = customProgram.getDisplayName(-1);
        return String.format(S().getString(R.string.share_custom_program_creator), finalName, customProgram.getShareUID());
    }

    @Override
    public void goBack() {
        super.goBack();
        activity.navigateUp();
    }

    @Override
    public void refreshProgram() {
        programHelper.checkProgram(activity, programUID, null, null);
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {
        Bundle args = getArguments();
        // Without arguments the error is reported and the fragment closes, leaving programUID
        // null.
        if (args != null) {
            programUID = args.getString("customProgramUID");
        } else {
            ErrorReporter.report(new IllegalStateException(
                            "ShareCustomProgramFragment called without args"));
            activity.closeFragment(false);
            return;
        }

        // If the program check fails, nothing below is wired up.
        if (!programHelper.checkProgram(activity, programUID, null, null))
            return;

        contentContainer.findViewById(R.id.teacher_license).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        AppUtils.launchPurchase(activity,
                                "com.zalberio.completerhythmtrainer.teacherlicense", 1);
                    }
                });

        final CustomProgram customProgram = (CustomProgram) programHelper.getCustomPrograms().get(programUID);

        // A null or empty share UID triggers a sync. The code is shown only after the sync
        // succeeds and the program still passes the check.
        if (customProgram.getShareUID() != null && !customProgram.getShareUID().isEmpty()) {
            showShareCode();
        } else {
            user.synchronize(activity,
                    new SyncManager.SyncCallback() {
                        @Override
                        public void onSuccess() {
                            // The callback can arrive later, so it does nothing when X() is false.
                            if (!X())
                                return;
                            if (programHelper.checkProgram(activity, programUID, null, null))
                                showShareCode();
                        }

                        @Override
                        public void onFailure(int errorCode) {
                            // Same X() guard as onSuccess before showing the error dialog.
                            if (!X())
                                return;
                            AppUtils.showMessageDialog(activity,
                                    R.string.error_title, R.string.error_api_general,
                                    0, true, null);
                        }
                    }, false, new Runnable() {
                        @Override
                        public void run() {
                            goBack();
                        }
                    }, true);
        }
    }

    @Override
    public View createContentView(ViewGroup container) {
        return inflater.inflate(R.layout.custom_program_dialog_share, container, false);
    }

    /**
     * Re-reads the program from the helper, so a share UID obtained by sync is picked up. The
     * share button is wired only here, so sharing is possible only once a code is shown.
     */
    public final void showShareCode() {
        CustomProgram customProgram =
                (CustomProgram) programHelper.getCustomPrograms().get(programUID);
        MaterialEditText editText = contentContainer.findViewById(R.id.code);
        editText.setText(customProgram.getShareUID());

        // Share button
        contentContainer.findViewById(R.id.button_share).
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        activity.startActivity(
                                Intent.createChooser(
                                        activity.getShareIntent(),
                                        S().getString(R.string.share_chooser)));
                    }
                });
    }
}
