/*
 * Runs a dialog for joining a shared custom program by its share code. joinProgram sends the code
 * and the user's credentials to the API, reads the returned status, starts a sync, and then opens
 * the local program whose share UID matches. code and syncDataCallMade survive recreation; a
 * restored dialog with a sync already started either opens the program at once or waits for the
 * pending sync. A code passed in the arguments starts a join automatically. programSettings is
 * reloaded on content creation and on leave, so lookups see the current program list.
 */
package com.zalberio.completetrainerapps.fragments.customtraining;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import android.view.LayoutInflater;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.api.API;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.materialedittext.MaterialEditText;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import unnamed.ActionRunnable;
import unnamed.Constants;
import unnamed.Destination;
import unnamed.NavigationManager;
import unnamed.SessionCallback;
import unnamed.UiDialogs;

public class JoinCustomProgramFragment extends CustomProgramDialogFragment {

    /**
     * The share code being joined.
     */
    public String code;
    /**
     * Becomes true only after the sync call has been issued. While it is true, showError leaves
     * the progress dialog alone.
     */
    public boolean syncDataCallMade;

    public void onCreateNewProgram() {
        NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_TRAINING_WIZARD, fragmentId, null);
    }

    public void onLeave(){
        programSettings.load();
    }

    @Override
    public void onSaveInstanceState(Bundle state) {
        super.onSaveInstanceState(state);

        // These keys are read back in onContentCreated.
        if (code != null)
            state.putString("shareUID", code);
        if (syncDataCallMade)
            state.putBoolean("syncDataCallMade", true);
    }

    @Override
    public void onContentCreated(Bundle savedInstanceState) {
        programSettings.load();

        mainContentLayout.findViewById(R.id.button_join).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                joinProgram();
            }
        });

        if (savedInstanceState != null) {
            code = savedInstanceState.getString("shareUID", null);
            if (code != null) {
                ((MaterialEditText)mainContentLayout.findViewById(R.id.code)).setText(code);
            }
            syncDataCallMade = savedInstanceState.getBoolean("syncDataCallMade", false);
            if (syncDataCallMade) {
                // If the sync has already finished, the program opens right away; otherwise the
                // dialog waits for it. A nonzero lastErrorCode after the wait is treated as a
                // failure.
                if (!customProgram.syncPending) {
                    openJoinedProgram();
                } else {
                    customProgram.waitForSync(activity, new SessionCallback() {
                        @Override
                        public void onSuccess() {
                            if (customProgram.lastErrorCode != 0) {
                                onError(customProgram.lastErrorCode);
                                return;
                            }
                            openJoinedProgram();
                        }
                        public void onError(int l) {
                            showError(R.string.error_title, R.string.error_api_general);
                        }
                    });
                }
            }
        } else if (getArguments() != null) {
            // With no saved state, a code passed in fills the field and starts the join
            // automatically, posted so the content view exists first.
            code = getArguments().getString("shareUID", null);
            if (code != null) {
                String tag = Constants.TAG;
                // Deferred so the view is ready before joining
                rootView.post(new ActionRunnable(26, this));
            }
        }
    }

    @Override
    public View createOverlayView(ViewGroup container) {
        return LayoutInflater.from(container.getContext()).inflate(
                R.layout.custom_program_dialog_join, container, false);
    }

    public void showError(int title, int message) {
        // Does nothing once the fragment is detached.
        if (isAdded()) {
            if (!syncDataCallMade) {
                activity.showProgressDialog(false, 0, false, null);
            }

            UiDialogs.showMessage(activity, title, message);
        }
    }

    public void openJoinedProgram() {
        if (isAdded()) {
            // Maybe the program was downloaded from syncData
            CustomProgram joinedCustomProgram = null;
            // Program UID "0" is skipped. The first program whose share UID matches is taken.
            // code must be set before this runs.
            for (String uid : programSettings.getProgramIds()) {
                if (!uid.equals("0") && code.equals(
                        programSettings.getPrograms().get(uid).getShareUID())) {
                    joinedCustomProgram = programSettings.getPrograms().get(uid);
                    break;
                }
            }
            if (joinedCustomProgram != null) {
                // A match opens that program; with no match, the dialog goes back one screen.
                NavigationManager.getInstance().goToCustomProgram(joinedCustomProgram, null, fragmentId);
            } else {
                // Something went wrong
                NavigationManager.getInstance().goBackOne(fragmentId);
            }
        }
    }

    /**
     * joinProgram, under the name ActionRunnable kind 26 uses after filling the code field.
     */
    public void join() {
        joinProgram();
    }

    public void joinProgram() {
        // The field's text replaces any code held earlier, and an empty field stops the join.
        code = ((MaterialEditText)mainContentLayout.findViewById(R.id.code)).getText()
                .toString();
        if (code.length() <= 0)
            return;

        // Cleared so that errors during this call close the progress dialog opened next.
        syncDataCallMade = false;
        activity.showProgressDialog(true, R.string.joining_custom_program, false, null);

        // The license flag is sent as 1 when the activity tracker reports a valid license,
        // otherwise 0.
        customProgram.api.joinCustomProgram(
                code, customProgram.user.getUID(),
                customProgram.user.getSecret(), app.activityTracker.licenseValid ? 1 : 0
        ).enqueue(new Callback<API.Envelope<Object>>() {
            @Override
            public void onFailure(Call<API.Envelope<Object>> call, Throwable t) {
                showError(R.string.error_title, R.string.error_api_general);
            }

            @Override
            public void onResponse(Call<API.Envelope<Object>> call, Response<API.Envelope<Object>> response) {
                // A missing response, an unsuccessful response or a missing body all produce the
                // generic error.
                if (
                        response == null || !response.isSuccessful() ||
                                response.body() == null
                ) {
                    showError(R.string.error_title, R.string.error_api_general);
                } else if (
                        response.body().status != 0 &&
                                response.body().status != 1301
                ) {
                    // Only statuses 0 and 1301 go on to sync. Status 1201 reports that the program
                    // was not found, and any other status gives the generic error.
                    if (response.body().status == 1201) {
                        showError(R.string.custom_program_not_found_title, R.string.custom_program_not_found);
                    } else {
                        showError(R.string.error_title, R.string.error_api_general);
                    }
                } else {
                    // On 1301, a matching local program's version is lowered by one, for example
                    // from 5 to 4.
                    if (response.body().status == 1301) {
                        CustomProgram joinedCustomProgram = null;
                        for (String uid : programSettings.getProgramIds()) {
                            if (!uid.equals("0") && code.equals(
                                    programSettings.getPrograms().get(uid).getShareUID())) {
                                joinedCustomProgram = programSettings.getPrograms().get(uid);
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
                    // Skips the sync if the fragment detached while the request was in flight.
                    if (!isAdded()) {
                        return;
                    }
                    // Sync data
                    customProgram.sync(activity, new SessionCallback() {
                        @Override
                        public void onSuccess() {
                            if (customProgram.lastErrorCode != 0) {
                                onError(customProgram.lastErrorCode);
                                return;
                            }
                            openJoinedProgram();
                        }

                        public void onError(int l) {
                            showError(R.string.error_title, R.string.error_api_general);
                        }
                    });
                    // Set once the sync has been started, so a recreated dialog resumes through
                    // waitForSync.
                    syncDataCallMade = true;
                }
            }
        });
    }

}
