package com.zalberio.completetrainerapps.fragments.customtraining;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import android.view.LayoutInflater;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;

import unnamed.CustomProgramManager;
import unnamed.Destination;
import unnamed.NavigationManager;
import unnamed.ValueUtils;

/**
 * Wizard screen of the "custom training" section, presenting the options
 * users have.
 */
public class CustomTrainingWizardFragment extends CustomProgramDialogFragment {

    /**
     * What to go on with once the user has signed in (the login screen is shown over this one): 1
     * create a program, 2 join a program, 3 the custom training screen; 0 nothing.
     */
    public int pendingAction;

    /**
     * Id of the navigation entry of this screen, which navigation calls pass as their source.
     */
    public String mainActivity;

    public void goBack() {
        // Closing leads to the main screen only when there are neither custom drills nor custom
        // programs; otherwise it goes to the custom training screen.
        if (ValueUtils.getCustomDrillKeys() == null
                && !CustomProgramManager.hasAnyProgram()) {
            NavigationManager.getInstance().goToScreenClearing(Destination.MAIN, null);
        } else {
            NavigationManager.getInstance().goToScreenClearing(Destination.CUSTOM_TRAINING, null);
        }
    }

    public void goForward() {
        NavigationManager.getInstance().goToScreenClearing(Destination.CUSTOM_TRAINING, null);
    }

    @Override
    public void onResume() {
        super.onResume();
        continuePendingAction();
    }

    /**
     * The login screen closes over this one without resuming it; the sync that its sign-in starts
     * notifies this screen when it ends.
     */
    @Override
    public void onNotification(int event) {
        continuePendingAction();
    }

    public void continuePendingAction() {
        // Back from the login screen: the action the user chose goes on once signed in.
        if (pendingAction != 0 && customProgram.user != null) {
            int action = pendingAction;
            pendingAction = 0;
            if (action == 1) {
                NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM, fragmentId, null);
            } else if (action == 2) {
                NavigationManager.getInstance().goToScreen2(Destination.JOIN_CUSTOM_PROGRAM, fragmentId, getArguments());
            } else {
                goForward();
            }
        }
    }

    @Override
    public void onContentCreated(Bundle savedInstanceState) {
        mainActivity = fragmentId;
        // Records that the wizard has been shown; it is written every time the content is set up.
        App.putBoolean("customTrainingWizardDisplayed", true);

        // Create quick drill
        rootView.findViewById(R.id.create_quick_custom_drill)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch to the custom drill creation process
                Bundle args = new Bundle();
                // Tells the drill creation flow that it was started from this wizard.
                args.putBoolean("comingFromCustomTrainingWizard", true);
                NavigationManager.getInstance().goToScreen2(
                        Destination.TYPE_SELECT, fragmentId, args);
            }
        });

        // Create custom program
        rootView.findViewById(R.id.create_custom_program).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a program needs a signed-in user; the flag lets the login screen know
                // which action to continue with.
                if (customProgram.user == null) {
                    // Log in first
                    Bundle args = new Bundle();
                    args.putBoolean("createCustomProgram", true);
                    pendingAction = 1;
                    NavigationManager.getInstance().displayScreenOverlay2(
                            Destination.LOGIN, fragmentId, args);
                } else {
                    NavigationManager.getInstance().goToScreen2(Destination.CUSTOM_PROGRAM,
                            fragmentId, null);
                }
            }
        });

        // Join custom program
        rootView.findViewById(R.id.join_custom_program)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Joining a program also needs a signed-in user, with its own flag for the login
                // screen.
                if (customProgram.user == null) {
                    // Log in first
                    Bundle args = new Bundle();
                    args.putBoolean("joinCustomProgram", true);
                    pendingAction = 2;
                    NavigationManager.getInstance().displayScreenOverlay2(
                            Destination.LOGIN, fragmentId, args);
                } else {
                    NavigationManager.getInstance().goToScreen2(Destination.JOIN_CUSTOM_PROGRAM,
                            fragmentId, getArguments());
                }
            }
        });

        // A join link (CRTActivity) hands its share code on to the join screen, which joins it.
        if (savedInstanceState == null && getArguments() != null && getArguments().getString("shareUID") != null) {
            rootView.post(() -> rootView.findViewById(R.id.join_custom_program).performClick());
        }

        // The sign-in button and its description are shown only when no user is signed in, and
        // only then does the button get a listener.
        if (customProgram.user != null) {
            // We're signed in, no need for the sign in option
            mainContentLayout.findViewById(R.id.sign_in).setVisibility(
                    View.GONE);
            mainContentLayout.findViewById(R.id.custom_programs_signin_desc)
                    .setVisibility(View.GONE);
        } else {
            mainContentLayout.findViewById(R.id.sign_in)
                    .setVisibility(View.VISIBLE);
            mainContentLayout.findViewById(R.id.custom_programs_signin_desc)
                    .setVisibility(View.VISIBLE);

            // Listen to touch events on the sign in button
            rootView.findViewById(R.id.sign_in)
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Go to the login fragment and display the login screen
                    Bundle args = new Bundle();
                    args.putBoolean("comingFromSignInButton", true);
                    pendingAction = 3;
                    NavigationManager.getInstance().displayScreenOverlay2(
                            Destination.LOGIN, fragmentId, args);
                }
            });
        }
    }

    @Override
    public View createOverlayView(ViewGroup container) {
        // Inflated without attaching, because the base class inserts the returned view into the
        // container itself.
        return LayoutInflater.from(container.getContext()).inflate(R.layout.custom_program_dialog_wizard, container, false);
    }
}
