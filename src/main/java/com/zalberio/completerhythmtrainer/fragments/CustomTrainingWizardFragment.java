package com.zalberio.completerhythmtrainer.fragments;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.zalberio.completerhythmtrainer.AchievementUtils;
import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.CustomProgramHelper;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.fragments.customdrills.TypeSelectFragment;

/**
 * Wizard screen of the "custom training" section, presenting the options
 * users have.
 */
public class CustomTrainingWizardFragment extends CustomProgramDialogFragment {

    @Override
    public void onClose() {
        super.onClose();

        // Closing leads to the main screen only when there are neither custom drills nor custom
        // programs; otherwise it goes to the custom training screen.
        if (AchievementUtils.getCustomDrills() == null
                && !CustomProgramHelper.hasAnyPrograms()) {
            activity.switchFragment(MainFragment.class, null,
                    null);
        } else {
            activity.switchFragment(
                    CustomTrainingFragment.class, null,
                    null);
        }
    }

    @Override
    public void setupContent(Bundle savedInstanceState) {
        // Records that the wizard has been shown; it is written every time the content is set up.
        App.putPreference("customTrainingWizardDisplayed", true);

        // Create quick drill
        rootView.findViewById(R.id.create_quick_custom_drill)
                .setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Switch to the custom drill creation process
                Bundle args = new Bundle();
                // Tells the drill creation flow that it was started from this wizard.
                args.putBoolean("comingFromCustomTrainingWizard", true);
                activity.switchFragment(
                        TypeSelectFragment.class, args,
                        null);
            }
        });

        // Create custom program
        rootView.findViewById(R.id.create_custom_program).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Creating a program needs a signed-in user; the flag lets the login screen know
                // which action to continue with.
                if (user.loggedInUser == null) {
                    // Log in first
                    Bundle args = new Bundle();
                    args.putBoolean("createCustomProgram", true);
                    activity.switchFragment(
                            LoginFragment.class, args,
                            null);
                } else {
                    activity.switchFragment(CustomProgramFragment.class,
                            null, null);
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
                if (user.loggedInUser == null) {
                    // Log in first
                    Bundle args = new Bundle();
                    args.putBoolean("joinCustomProgram", true);
                    activity.switchFragment(
                            LoginFragment.class, args,
                            null);
                } else {
                    activity.switchFragment(JoinCustomProgramFragment.class, null,
                            null);
                }
            }
        });

        // The sign-in button and its description are shown only when no user is signed in, and
        // only then does the button get a listener.
        if (user.loggedInUser != null) {
            // We're signed in, no need for the sign in option
            contentContainer.findViewById(R.id.sign_in).setVisibility(
                    View.GONE);
            contentContainer.findViewById(R.id.custom_programs_signin_desc)
                    .setVisibility(View.GONE);
        } else {
            contentContainer.findViewById(R.id.sign_in)
                    .setVisibility(View.VISIBLE);
            contentContainer.findViewById(R.id.custom_programs_signin_desc)
                    .setVisibility(View.VISIBLE);

            // Listen to touch events on the sign in button
            rootView.findViewById(R.id.sign_in)
                    .setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Go to the login fragment and display the login screen
                    Bundle args = new Bundle();
                    args.putBoolean("comingFromSignInButton", true);
                    activity.switchFragment(
                            LoginFragment.class, args,
                            null);
                }
            });
        }
    }

    @Override
    public View createContentView(ViewGroup container) {
        // Inflated without attaching, because the base class inserts the returned view into the
        // container itself.
        return layoutInflater.inflate(R.layout.custom_program_dialog_wizard, container, false);
    }
}
