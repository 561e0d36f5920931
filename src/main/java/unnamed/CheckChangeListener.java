/*
 * Each switch of the form gets its own listener, fixed to one kind. On a change, the listener
 * writes the new value into the fragment's formProgram. It then sets the status text of that
 * option's row, the TextView at child index 2. Last, it asks the fragment to recompute which
 * options are enabled, so every step reads the program as just updated.
 */
package unnamed;

import android.widget.CompoundButton;
import android.widget.TextView;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramFragment;

/**
 * Switches of the custom program form: the choice goes into the form program, the option's status
 * text follows, and the options that depend on it are enabled or disabled.
 * <p>
 * kind: 0 chapters, 1 scoring, 2 leaderboards, 3 stars, 4 free progression (the inverse of
 * progressive unlocking), other display progression.
 */
public final class CheckChangeListener implements CompoundButton.OnCheckedChangeListener {
    /**
     * Gives the form program and the option rows. Each row used here must have a TextView at child
     * index 2, or the cast throws ClassCastException.
     */
    public final CustomProgramFragment fragment;
    /**
     * Set once at construction, it picks the branch taken on every change.
     */
    public final int kind;

    public CheckChangeListener(CustomProgramFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean isChecked) {
        switch (kind) {
            case 0:
                fragment.formProgram.setWithChapters(isChecked);
                ((TextView) fragment.chaptersOption.getChildAt(2)).setText(isChecked ?
                        R.string.custom_program_with_chapters_enabled :
                        R.string.custom_program_with_chapters_disabled);
                break;
            case 1:
                fragment.formProgram.setScoringEnabled(isChecked);
                ((TextView) fragment.scoringOption.getChildAt(2)).setText(isChecked ?
                        R.string.custom_program_scoring_enabled :
                        R.string.custom_program_scoring_disabled);
                break;
            case 2:
                // The text follows areLeaderboardsEnabled rather than isChecked, so it can read
                // disabled while the switch is on when the getter also weighs scoring.
                fragment.formProgram.setLeaderboardsEnabled(isChecked);
                ((TextView) fragment.leaderboardsOption.getChildAt(2)).setText(fragment.formProgram.areLeaderboardsEnabled() ?
                        R.string.custom_program_leaderboards_enabled :
                        R.string.custom_program_leaderboards_disabled);
                break;
            case 3:
                fragment.formProgram.setStarsEnabled(isChecked);
                ((TextView) fragment.starsOption.getChildAt(2)).setText(fragment.formProgram.areStarsEnabled() ?
                        R.string.custom_program_stars_enabled :
                        R.string.custom_program_stars_disabled);
                break;
            case 4:
                // The switch means free progression, so the stored flag is inverted. For example,
                // checked true calls setProgressiveUnlocking(false), isProgressivelyUnlocked()
                // returns false, and the free progression enabled text is shown.
                fragment.formProgram.setProgressiveUnlocking(!isChecked);
                ((TextView) fragment.freeProgressionOption.getChildAt(2)).setText(fragment.formProgram.isProgressivelyUnlocked() ?
                        R.string.custom_program_free_progression_disabled :
                        R.string.custom_program_free_progression_enabled);
                break;
            // Any kind other than 0 to 4, negative ones included, lands here.
            default:
                fragment.formProgram.setDisplayProgression(isChecked);
                ((TextView) fragment.displayProgressionOption.getChildAt(2)).setText(isChecked ?
                        R.string.custom_program_display_progression_enabled :
                        R.string.custom_program_display_progression_disabled);
                break;
        }
        // The status texts of leaderboards and stars depend on scoring too.
        if (kind == 1) {
            ((TextView) fragment.leaderboardsOption.getChildAt(2)).setText(fragment.formProgram.areLeaderboardsEnabled() ?
                    R.string.custom_program_leaderboards_enabled :
                    R.string.custom_program_leaderboards_disabled);
            ((TextView) fragment.starsOption.getChildAt(2)).setText(fragment.formProgram.areStarsEnabled() ?
                    R.string.custom_program_stars_enabled :
                    R.string.custom_program_stars_disabled);
        }
        // This runs for every kind, after the new value is stored, so the dependent options are
        // enabled or disabled from the current form program.
        fragment.updateOptionEnabledStates();
    }
}
