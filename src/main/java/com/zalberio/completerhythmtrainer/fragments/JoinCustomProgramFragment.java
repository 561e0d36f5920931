package com.zalberio.completerhythmtrainer.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zalberio.completerhythmtrainer.API;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.Constants;
import com.zalberio.completerhythmtrainer.CustomProgram;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.SyncManager;
import com.zalberio.materialedittext.MaterialEditText;

/**
 * Joins a shared custom program from a share code, syncs data, then opens the joined program.
 */
public class JoinCustomProgramFragment extends CustomProgramDialogFragment {

    public String shareUID;
    public boolean syncDataCallMade;

    @Override
    public void onCreateNewProgram() {
        super.onCreateNewProgram();

        activity.showFragment(CustomTrainingWizardFragment.class, null, null);
    }

    @Override
    public void onLeave(){
        programHelper.load(activity);
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // Saved so that after recreation the code field is refilled and, if sync was already
        // requested, the fragment resumes waiting for it.
        if (shareUID != null)
            state.putString("shareUID", shareUID);
        if (syncDataCallMade)
            state.putBoolean("syncDataCallMade", true);
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {
        programHelper.load(activity);

        contentContainer.findViewById(R.id.button_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinProgram();
            }
        });

        if (savedInstanceState != null) {
            shareUID = savedInstanceState.getString("shareUID", null);
            if (shareUID != null) {
                ((MaterialEditText)contentContainer.findViewById(R.id.code)).setText(shareUID);
            }
            syncDataCallMade = savedInstanceState.getBoolean("syncDataCallMade", false);
            // If the sync already ended, the program is opened at once. Otherwise opening waits
            // for the running sync's callback.
            if (syncDataCallMade) {
                if (!user.syncInProgress) {
                    openJoinedProgram();
                } else {
                    user.addSyncCallback(new SyncManager.SyncCallback() {
                        @Override
                        public void onSuccess() {
                            openJoinedProgram();
                        }
                        @Override
                        public void onError(int l) {
                            showError(R.string.error_title, R.string.error_api_general);
                        }
                    });
                }
            }
        } else if (p != null) {
            // With no saved state, a shareUID passed in fills the field and starts the join
            // automatically, posted so the content view exists first.
            shareUID = p.getString("shareUID", null);
            if (shareUID != null) {
                String tag = Constants.TAG;
                // Deferred so the view is ready before joining
                rootView.post(new Runnable() {
                    public void run() {
                        ((MaterialEditText) contentContainer.findViewById(R.id.code)).setText(shareUID);
                        joinProgram();
                    }
                });
            }
        }
    }

    @Override
    public View createContentView(ViewGroup container) {
        return layoutInflater.inflate(
                R.layout.custom_program_dialog_join, container, false);
    }

    public void showError(int title, int message) {
        if (X()) {
            // Once syncData has been requested, the progress display is not hidden here.
            if (!syncDataCallMade) {
                activity.showProgress(false, 0, false);
            }

            AppUtils.showDialog(activity, title, message, 0, true, null);
        }
    }

    public void openJoinedProgram() {
        if (X()) {
            // Maybe the program was downloaded from syncData
            CustomProgram joinedCustomProgram = null;
            // Program UID "0" is skipped. The first program whose share UID matches is taken.
            // shareUID must be set before this runs.
            for (String uid : programHelper.getCustomProgramUIDs()) {
                if (!uid.equals("0") && shareUID.equals(
                        programHelper.getCustomPrograms().get(uid).getShareUID())) {
                    joinedCustomProgram = programHelper.getCustomPrograms().get(uid);
                    break;
                }
            }
            if (joinedCustomProgram != null) {
                Bundle arguments = new Bundle();
                arguments.putString("customProgramUID", joinedCustomProgram.getUID());
                if (joinedCustomProgram.isWithChapters()) {
                    activity.showFragment(
                            CustomProgramChaptersFragment.class, arguments,
                            joinedCustomProgram.getImage()
                    );
                } else {
                    activity.showFragment(
                            CustomProgramDrillsFragment.class, arguments,
                            joinedCustomProgram.getImage()
                    );
                }
            } else {
                // Something went wrong
                activity.navigateBack(false);
            }
        }
    }

    public void joinProgram() {
        shareUID = ((MaterialEditText)contentContainer.findViewById(R.id.code)).getText()
                .toString();
        // An empty code sends no request and shows no progress.
        if (shareUID.length() <= 0)
            return;

        activity.showProgress(true, R.string.joining_custom_program, false);

        user.api.joinCustomProgram(
                shareUID, user.account.getUID(),
                user.account.getSecret(), app.fullVersion ? 1 : 0
        ).e(new ia.a_2<API.Envelope<Object>>() {
            @Override
            public void a(retrofit2.b_2<API.Envelope<Object>> call, Throwable t) {
                showError(R.string.error_title, R.string.error_api_general);
            }

            @Override
            public void b(retrofit2.b_2<API.Envelope<Object>> call, retrofit2.u_2<API.Envelope<Object>> response) {
                // Status 0 and 1301 both count as success and lead to a sync. 1201 shows the
                // not-found message, and any other status shows the general error.
                if (
                        response == null || !response.b() ||
                                response.b == null
                ) {
                    showError(R.string.error_title, R.string.error_api_general);
                } else if (
                        response.b.status != 0 &&
                                response.b.status != 1301
                ) {
                    if (response.b.status == 1201) {
                        showError(R.string.custom_program_not_found_title, R.string.custom_program_not_found);
                    } else {
                        showError(R.string.error_title, R.string.error_api_general);
                    }
                } else {
                    if (response.b.status == 1301) {
                        CustomProgram joinedCustomProgram = null;
                        for (String uid : programHelper.getCustomProgramUIDs()) {
                            if (!uid.equals("0") && shareUID.equals(
                                    programHelper.getCustomPrograms().get(uid).getShareUID())) {
                                joinedCustomProgram = programHelper.getCustomPrograms().get(uid);
                                break;
                            }
                        }
                        if (joinedCustomProgram != null) {
                            // Mark the local copy as outdated
                            joinedCustomProgram.setVersion(
                                    joinedCustomProgram.getVersion() - 1
                            );
                        }
                    }
                    // When this check fails, no sync is started and syncDataCallMade stays false.
                    if (!X()) {
                        return;
                    }
                    // Sync data
                    user.syncData(activity, new SyncManager.SyncCallback() {
                        @Override
                        public void onSuccess() {
                            openJoinedProgram();
                        }

                        @Override
                        public void onError(int l) {
                            showError(R.string.error_title, R.string.error_api_general);
                        }
                    }, false, null, false);
                    // Set after the sync is requested, so saved state records that the program
                    // will arrive through sync.
                    syncDataCallMade = true;
                }
            }
        });
    }

}
