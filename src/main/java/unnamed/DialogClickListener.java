package unnamed;

import androidx.fragment.app.FragmentTransaction;
import androidx.preference.Preference;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.activities.SettingsActivity;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.completetrainerapps.fragments.StaffEditFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.OptionsFragment;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MixedMeterHelper;
import com.zalberio.musictheory.TimeSignature;

import android.view.ViewGroup;

/**
 * Dialog and settings clicks, by kind:
 * 3, a settings header (its key is the page's XML resource id written in decimal): opens that page;
 * 16, the custom drill options' "reset to default values" confirmation: the options of the drill
 * type's default configuration replace the current ones and the form is built again;
 * 17, the time signature chosen for the lone blank first bar of an edited staff: the first bar
 * (of each voice) gets it, after a choice of mixed-meter helper when it follows another meter.
 */
public final class DialogClickListener implements ClickableCallback, SelectionListener, Preference.OnPreferenceClickListener {

	public final int kind;
	public final Object target;

	public DialogClickListener(int kind, Object target) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public boolean onPreferenceClick(Preference preference) {
		SettingsActivity activity = (SettingsActivity) target;
		int xml = Integer.parseInt(preference.getKey());
		FragmentTransaction transaction = activity.getSupportFragmentManager().beginTransaction();
		if(activity.findViewById(R.id.preference_content_container) != null) {
			// Two panes: the page replaces the content pane
			transaction.replace(R.id.preference_content_container, new PreferencePageFragment(xml));
		} else {
			// One pane: the page replaces the headers, and back returns to them
			transaction.replace(R.id.settings_container, new PreferencePageFragment(xml));
			transaction.addToBackStack(null);
		}
		transaction.commit();
		return true;
	}

	@Override
	public void onClick(AppDialog dialog) {
		OptionsFragment fragment = (OptionsFragment) target;
		DrillConfig defaults = DrillConfig.getDefaultConfig(fragment.customDrill.type);
		DrillConfig config = fragment.drillConfig;
		// The time signatures and rhythm elements chosen on the earlier pages stay.
		config.rules = defaults.rules;
		config.allowRestsAtTheEndOfBeats = defaults.allowRestsAtTheEndOfBeats;
		config.tempo = defaults.tempo;
		config.maxTempo = defaults.maxTempo;
		config.swingEighths = defaults.swingEighths;
		config.falloutNote = defaults.falloutNote;
		config.mixedMetersType = defaults.mixedMetersType;
		config.inputWheelType = defaults.inputWheelType;
		config.minNumberOfBarsPerQuestion = defaults.minNumberOfBarsPerQuestion;
		config.maxNumberOfBarsPerQuestion = defaults.maxNumberOfBarsPerQuestion;
		config.aimedNumberOfBarsPerQuestion = defaults.aimedNumberOfBarsPerQuestion;
		config.minNumberOfBarsPerTimeSignature = defaults.minNumberOfBarsPerTimeSignature;
		config.maxNumberOfBarsPerTimeSignature = defaults.maxNumberOfBarsPerTimeSignature;
		config.minNumberOfNotes = defaults.minNumberOfNotes;
		config.maxNumberOfNotes = defaults.maxNumberOfNotes;
		config.numberOfQuestions = defaults.numberOfQuestions;
		config.maxWrongAnswers_4stars = defaults.maxWrongAnswers_4stars;
		config.maxWrongAnswers_3stars = defaults.maxWrongAnswers_3stars;
		config.maxWrongAnswers_2stars = defaults.maxWrongAnswers_2stars;
		config.pointsPerAnswer = defaults.pointsPerAnswer;
		config.timeLimit = defaults.timeLimit;
		config.forcedTimeLimit = defaults.forcedTimeLimit;
		config.bonusPoints = defaults.bonusPoints;
		// The form reads drillConfig again, not the last saved drill.
		fragment.hasSavedState = false;
		if(fragment.contentView != null && fragment.contentView.getParent() != null) {
			((ViewGroup) fragment.contentView.getParent()).removeView(fragment.contentView);
		}
		fragment.onCreateContent();
	}

	@Override
	public void onSelected(int index) {
		final StaffEditFragment fragment = (StaffEditFragment) target;
		// A choice arriving after the screen stopped being usable changes nothing.
		if(!fragment.isReady()) {
			return;
		}
		final TimeSignature timeSignature = StaffEditFragment.timeSignatures[index];
		// Only a staff after the first follows another meter.
		if(fragment.staffIndex > 0 && StaffEditFragment.isMeterChangeNeeded(fragment.previousBar, timeSignature)) {
			final MixedMeterHelper equalBeatHelper = MixedMeterHelper.getEqualBeatHelper(
					fragment.previousBar.getTimeSignature(), timeSignature);
			final MixedMeterHelper equalNoteDurationHelper = MixedMeterHelper.getEqualNoteDurationHelper(
					fragment.previousBar.getTimeSignature(), timeSignature);
			AlertDialogBuilder builder = new AlertDialogBuilder(fragment.activity);
			builder.setTitle(R.string.custom_drill_select_mixed_meter_helper_dialog);
			builder.listItems();
			builder.setSingleChoice(-1, new SelectionListener() {
				@Override
				public void onSelected(int helperIndex) {
					if(!fragment.isReady()) {
						return;
					}
					// Entry 1 is equal note durations, entry 2 equal beats, any other none.
					MixedMeterHelper helper = null;
					if(helperIndex == 1) {
						helper = equalNoteDurationHelper;
					} else if(helperIndex == 2) {
						helper = equalBeatHelper;
					}
					setFirstBars(fragment, timeSignature, helper);
				}
			});
			builder.show();
		} else {
			setFirstBars(fragment, timeSignature, null);
		}
	}

	/**
	 * Gives the first bar of each voice the time signature and helper, cleared and filled with
	 * blanks, then redraws the staff and puts the cursor back on the first bar. The bar keeps its
	 * content when it already has that time signature.
	 */
	public static void setFirstBars(StaffEditFragment fragment, TimeSignature timeSignature, MixedMeterHelper helper) {
		BarTimeline staff = fragment.staff;
		if(timeSignature.equals(staff.getBar(0, 0).getTimeSignature())) {
			return;
		}
		int voices = fragment.twoVoices ? 2 : 1;
		for(int voice = 0; voice < voices; voice++) {
			Bar firstBar = staff.getBar(voice, 0);
			firstBar.clear();
			firstBar.setTimeSignature(timeSignature);
			firstBar.setMixedMeterHelper(helper);
			firstBar.clearAndFillWithBlanks();
			firstBar.setDisplayTimeSignature(true);
		}
		staff.rebuildCaches();
		if(fragment.staffRenderer != null) {
			fragment.staffRenderer.renderToView(staff, fragment.staffView);
		}
		fragment.inputController.resetCursor();
		fragment.inputController.updateCursorView();
	}
}
