package unnamed;

import android.view.View;
import android.view.ViewGroup;

import androidx.appcompat.widget.SwitchCompat;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomProgramFragment;

/**
 * Clicks of the custom program form.
 * <p>
 * kind:
 *   0 — the upload button of the image chooser: picks an image to upload
 *   1 — close icon and cancel button: closes the image chooser if open, else leaves the form
 *       (its values are kept as the next form's defaults)
 *   2, 3, 4, 5, 6, 8 — a row of the chapters, scoring, leaderboards, stars, free progression or
 *       display progression option: toggles its switch
 *   7, 9, 10, 11, 12 — red, orange, green, blue and arcade colour
 *   13 — the program image: opens the image chooser
 *   14 to 21 — a built-in image of the chooser (level 1, app, level 2 to 4, custom drills,
 *       achievements, arcade)
 *   other — the chooser's custom image: the image uploaded in this form, or a new one
 */
public final class FormClickListener implements View.OnClickListener {
    public final CustomProgramFragment fragment;
    public final int kind;

    public FormClickListener(CustomProgramFragment fragment, int kind) {
        this.fragment = fragment;
        this.kind = kind;
    }

    private void toggle(ViewGroup option) {
        SwitchCompat optionSwitch = (SwitchCompat) option.getChildAt(0);
        if (optionSwitch.isEnabled()) {
            optionSwitch.toggle();
        }
    }

    private void chooseImage(String image) {
        fragment.setImage(image, false);
        fragment.hideImageChooser();
    }

    @Override
    public void onClick(View view) {
        switch (kind) {
            case 0:
                fragment.imagePickerLauncher.launch("image/*");
                break;
            case 1:
                if (fragment.imageChooserLayout.getVisibility() == View.VISIBLE) {
                    fragment.hideImageChooser();
                } else {
                    App.postToBackground(new CustomProgramFragment.writeFormValuesToSettingsTask(fragment.formProgram));
                    NavigationManager.getInstance().goBackOne(fragment.fragmentId);
                }
                break;
            case 2: toggle(fragment.chaptersOption); break;
            case 3: toggle(fragment.scoringOption); break;
            case 4: toggle(fragment.leaderboardsOption); break;
            case 5: toggle(fragment.starsOption); break;
            case 6: toggle(fragment.freeProgressionOption); break;
            case 8: toggle(fragment.displayProgressionOption); break;
            case 7: fragment.setColor(1); break;
            case 9: fragment.setColor(2); break;
            case 10: fragment.setColor(4); break;
            case 11: fragment.setColor(3); break;
            case 12: fragment.setColor(5); break;
            case 13:
                TransitionHelper.beginDelayedTransition((ViewGroup) fragment.rootView, null);
                fragment.imageChooserLayout.setVisibility(View.VISIBLE);
                break;
            case 14: chooseImage("level1"); break;
            case 15: chooseImage("completerhythmtrainer"); break;
            case 16: chooseImage("level2"); break;
            case 17: chooseImage("level3"); break;
            case 18: chooseImage("level4"); break;
            case 19: chooseImage("customdrills"); break;
            case 20: chooseImage("achievements"); break;
            case 21: chooseImage("arcade"); break;
            default:
                if (fragment.customImageUid != null && !fragment.customImageUid.isEmpty()) {
                    fragment.setImage(fragment.customImageUid, true);
                    fragment.hideImageChooser();
                } else {
                    fragment.imagePickerLauncher.launch("image/*");
                }
                break;
        }
    }
}
