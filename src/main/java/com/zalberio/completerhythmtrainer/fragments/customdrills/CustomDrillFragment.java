/*
 * Base screen for viewing or running one custom drill. The drill comes either from a custom
 * program, found by program UID, an optional chapter UID and a drill UID, or from a quick drill
 * stored under its own UID. loadAndCreateView reads the arguments, resolves the program objects or
 * loads the quick drill, builds drillData and drillConfig and inflates the layout.
 * buildDrillArguments writes the same state back into a Bundle, so the next screen can rebuild it
 * the same way. saveDrillThen compares the edited drill with the stored copy and then saves
 * silently, asks first, or skips before running its continuation, and returnToPrevious picks the
 * screen to go back to.
 */
package com.zalberio.completerhythmtrainer.fragments.customdrills;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.zalberio.completerhythmtrainer.App;
import com.zalberio.completerhythmtrainer.AchievementUtils;
import com.zalberio.completerhythmtrainer.AppUtils;
import com.zalberio.completerhythmtrainer.CustomDrill;
import com.zalberio.completerhythmtrainer.CustomProgram;
import com.zalberio.completerhythmtrainer.CustomProgramChapter;
import com.zalberio.completerhythmtrainer.CustomProgramDrill;
import com.zalberio.completerhythmtrainer.CustomProgramHelper;
import com.zalberio.completerhythmtrainer.DrillConfig;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completerhythmtrainer.SyncManager;
import com.zalberio.completerhythmtrainer.fragments.BaseFragment;
import com.zalberio.completerhythmtrainer.fragments.CustomProgramDrillsFragment;
import com.zalberio.completerhythmtrainer.fragments.CustomTrainingFragment;
import com.zalberio.completerhythmtrainer.fragments.CustomTrainingWizardFragment;
import com.zalberio.completerhythmtrainer.fragments.QuickCustomDrillsFragment;
import com.zalberio.completerhythmtrainer.fragments.ShareCustomProgramFragment;
import dialogs.Dialog;
import dialogs.DialogAction;
import reporting.ErrorReporter;
import utils.ThemeUtils;

public class CustomDrillFragment extends BaseFragment {

	/**
	 * Set only in loadAndCreateView when a non-empty customProgramUID argument is present; it
	 * selects the program branch in each method below.
	 */
	public boolean isCustomProgramDrill;
	/**
	 * customProgramDrillUID is null for a drill not yet added to the program, and
	 * customProgramChapterUID is null when the drill sits directly in the program rather than in a
	 * chapter.
	 */
	public String customProgramUID, customProgramChapterUID, customProgramDrillUID;
	public boolean comingFromCustomTrainingWizard;
	/**
	 * saveState and customProgramHelper are assigned only on the program path, so they stay null
	 * for quick drills; their uses are guarded by isCustomProgramDrill.
	 */
	public SyncManager saveState;
	public CustomProgramHelper customProgramHelper;
	public CustomProgram customProgram;
	public CustomProgramChapter customProgramChapter;
	public CustomProgramDrill customProgramDrill;
	/**
	 * Null for a quick drill that has not been stored yet, in which case saveDrillThen never saves
	 * it.
	 */
	public String quickDrillUID;
	public CustomDrill drillData;
	public DrillConfig drillConfig;

	@Override
	public void validateProgram() {
		if(!isCustomProgramDrill) {
			return;
		}
		// Sync stays suspended during the availability check, and both exits clear the flag again,
		// so the check's result only decides which return is taken.
		saveState.suspended = true;
		if(!customProgramHelper.isDrillAvailable(
			mainActivity,
			customProgramUID, customProgramChapterUID, customProgramDrillUID
		)) {
			saveState.suspended = false;
			return;
		}
		saveState.suspended = false;
	}

	@Override
	public boolean keepsActionBar() {
		return false;
	}

	@Override
	public void onDrillReset() {}

	@Override
	public boolean isTopLevel() {
		return false;
	}

	@Override
	public void onFragmentLeave() {
		// The onNextDrill hook runs on leaving only when proceeding is forced or the navigation
		// lock is free; the hook declared here does nothing.
		if(app.forceProceed || !app.navigationLock.isHeld()) {
			onNextDrill();
		}
	}

	public void onNextDrill() {}

	public void saveDrillThen(boolean ask, final Runnable nextTask) {
		// With ask false the method returns without running nextTask, so the continuation is
		// dropped.
		if(!ask) {
			return;
		}

		if(isCustomProgramDrill) {
			if(customProgramDrillUID == null) {
				// Existing program's new drill
				saveState.suspended = true;
				CustomProgramDrill drill = new CustomProgramDrill();
				drill.setUID(customProgramHelper.generateDrillUIDForProgram(customProgram));
				drill.setCustomDrillString(drillData.toDrillString());
				drill.setVersion();
				drill.setScoringVersion();
				if(customProgramChapter != null) {
					customProgramChapter.getDrills().add(drill);
				} else {
					customProgram.getDrills().add(drill);
				}
				customProgram.setVersion();
				saveState.suspended = false;
				customProgramHelper.saveDataInBackground(
					customProgramUID,
					false, false, false
				);
				saveState.dirty = true;
				nextTask.run();
			} else {
				// Existing program's existing drill
				drillData.prepare();
				// compare returns 0 for no change, which needs no save, and 1 for a change that is
				// saved without asking and keeps the scoring version. Any other value shows a
				// warning first, because saving that change also bumps the scoring version and
				// prunes old scores.
				int diff = CustomDrill.compare(customProgramDrill.getCustomDrill(), drillData);
				if(diff == 0) {
					nextTask.run();
				} else if(diff == 1) {
					saveState.suspended = true;
					customProgramDrill.setCustomDrillString(drillData.toDrillString());
					customProgramDrill.setVersion();
					customProgram.setVersion();
					customProgramHelper.saveDataInBackground(
						customProgramUID,
						false, false, false
					);
					saveState.suspended = false;
					saveState.dirty = true;
					nextTask.run();
				} else {
					AppUtils.showWarningDialog(
						mainActivity,
						R.string.custom_program_drill_save_warning_title,
						R.string.custom_program_drill_save_warning_text,
						R.string.dialog_save,
						R.string.dialog_cancel,
						0,
						new Dialog.ButtonCallback() {
							@Override
							public void onClick(Dialog dialog, DialogAction which) {
								saveState.suspended = true;
								customProgramDrill.setCustomDrillString(drillData.toDrillString());
								customProgramDrill.setVersion();
								customProgramDrill.setScoringVersion();
								// Whether any scores were pruned is passed on as the last flag of
								// saveDataInBackground.
								boolean pruned = customProgramHelper.pruneOutdatedScores(customProgramUID);
								customProgram.setVersion();
								saveState.suspended = false;
								customProgramHelper.saveDataInBackground(
									customProgramUID,
									false, false, pruned
								);
								saveState.dirty = true;

								nextTask.run();
							}
						},
						new Dialog.ButtonCallback() {
							@Override
							public void onClick(Dialog dialog, DialogAction which) {
								// Cancel skips the save but leaves the edits in drillData, unlike
								// the quick drill path, which reloads the stored copy.
								nextTask.run();
							}
						}
					);
				}
			}
		} else {
			if(quickDrillUID == null) {
				nextTask.run();
			} else {
				// diff starts at 1, so if loading or comparing throws, for example when no stored
				// drill exists, the edit is saved without a prompt.
				int diff = 1;
				try {
					drillData.prepare();
					diff = CustomDrill.compare(AchievementUtils.loadDrill(quickDrillUID), drillData);
				} catch(Exception e) {}
				// Case 2 is saved silently when drillData's "score" value is 0 or absent, since no
				// earned score could be lost; otherwise the user is asked.
				if(diff == 0) {
					nextTask.run();
				} else if(diff == 1 || (diff == 2 && drillData.getInt("score", 0) == 0)) {
					// Nothing worth asking about would be lost, save without a prompt
					AchievementUtils.saveDrill(quickDrillUID, drillData);
					AchievementUtils.commitQuickDrills();
					nextTask.run();
				} else {
					AppUtils.showWarningDialog(
						mainActivity,
						R.string.custom_program_drill_save_warning_title,
						R.string.quick_custom_drill_save_warning_text,
						R.string.dialog_save,
						R.string.dialog_cancel,
						0,
						new Dialog.ButtonCallback() {
							@Override
							public void onClick(Dialog dialog, DialogAction which) {
								// The score is removed from drillData before saving, so the saved
								// drill carries no score from before the change.
								drillData.values.remove("score");
								AchievementUtils.saveDrill(quickDrillUID, drillData);
								AchievementUtils.commitQuickDrills();

								nextTask.run();
							}
						},
						new Dialog.ButtonCallback() {
							@Override
							public void onClick(Dialog dialog, DialogAction which) {
								// Cancel replaces drillData with the stored drill, discarding the
								// edits.
								drillData = AchievementUtils.loadDrill(quickDrillUID);
								nextTask.run();
							}
						}
					);
				}
			}
		}
	}

	@Override
	public String getTitle() {
		return S().getString(R.string.title_customdrill);
	}

	@Override
	public boolean allowsSwipe() {
		return false;
	}

	@Override
	public boolean shareProgramFromMenu(MenuItem menuItem) {
		// Sharing is offered only for program drills; quick drills return false.
		if(menuItem.getItemId() == R.id.menu_share && isCustomProgramDrill) {
			Bundle sharePanelArguments = new Bundle();
			sharePanelArguments.putString("customProgramUID", customProgramUID);
			mainActivity.openFragment(ShareCustomProgramFragment.class, sharePanelArguments, null);
			return true;
		}
		return false;
	}

	@Override
	public boolean handleOptionsItemId(int itemId) {
		switch(itemId) {
			// Refresh returns false without delegating; every other item goes to
			// mainActivity.handleMenuItem.
			case R.id.menu_refresh:
				return false;

			default:
				return mainActivity.handleMenuItem(itemId);
		}
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.next:
				onNextDrill();
				break;
		}
	}

	public Bundle buildDrillArguments() {
		Bundle args = new Bundle();
		args.putBoolean("customDrill", true);
		// The drill string travels through App's temporary store under "tempCustomDrill", not in
		// the Bundle; loadAndCreateView reads it back only when the "customDrill" flag is true.
		App.putTemporary("tempCustomDrill", drillData.toDrillString());
		if(isCustomProgramDrill) {
			args.putString("customProgramUID", customProgramUID);
			// Optional UIDs are put only when non-null, and loadAndCreateView reads missing keys
			// as null, so a chapterless or new drill comes back the same way.
			if(customProgramChapterUID != null) {
				args.putString("customProgramChapterUID", customProgramChapterUID);
			}
			if(customProgramDrillUID != null) {
				args.putString("customProgramDrillUID", customProgramDrillUID);
			}
		} else {
			if(quickDrillUID != null) {
				args.putString("customDrillUID", quickDrillUID);
			}
			if(comingFromCustomTrainingWizard) {
				args.putBoolean("comingFromCustomTrainingWizard", true);
			}
		}
		return args;
	}

	public void returnToPrevious() {
		if(isCustomProgramDrill) {
			this.openProgramDrills();
			return;
		}

		// A quick drill goes back to the wizard if it came from there, to the quick drill list if
		// a last quick drill exists, and to the custom training screen otherwise.
		if(comingFromCustomTrainingWizard) {
			mainActivity.openFragment(CustomTrainingWizardFragment.class, null, null);
		} else if(AchievementUtils.getLastQuickDrill() != null) {
			mainActivity.openFragment(QuickCustomDrillsFragment.class, null, null);
		} else {
			mainActivity.openFragment(CustomTrainingFragment.class, null, null);
		}
	}

	public void openProgramDrills() {
		Bundle programDrillsArguments = new Bundle();
		programDrillsArguments.putString("customProgramUID", customProgramUID);
		if(customProgramChapterUID != null) {
			programDrillsArguments.putString("customProgramChapterUID", customProgramChapterUID);
		}
		mainActivity.openFragment(CustomProgramDrillsFragment.class, programDrillsArguments, null);
	}

	public boolean loadAndCreateView(int orientation, ViewGroup container) {
		// When p is null nothing is loaded and drillData stays null, so the check below sends the
		// user back unless this is TypeSelectFragment.
		if(p != null) {
			customProgramUID = p.getString("customProgramUID");
			// An empty program UID is treated like a missing one and leads to the quick drill
			// path.
			if(customProgramUID != null && !customProgramUID.isEmpty()) {
				isCustomProgramDrill = true;
				saveState = app.getSyncManager();
				customProgramHelper = app.getCustomProgramHelper();
				customProgramUID = p.getString("customProgramUID");
				customProgramChapterUID = p.getString("customProgramChapterUID");
				customProgramDrillUID = p.getString("customProgramDrillUID");
				// Suspension is set before the program objects are read and cleared on every exit:
				// the failed check here, the missing-data error path, and after inflation.
				saveState.suspended = true;
				if(!customProgramHelper.isDrillAvailable(
					mainActivity,
					customProgramUID, customProgramChapterUID, customProgramDrillUID
				)) {
					saveState.suspended = false;
					return false;
				}
				// The chapter is resolved first because the drill is then looked up inside that
				// chapter when one was given.
				customProgram = (CustomProgram)customProgramHelper.getPrograms().get(customProgramUID);
				if(customProgramChapterUID != null) {
					customProgramChapter = customProgram.getChapter(customProgramChapterUID);
				}
				if(customProgramDrillUID != null) {
					customProgramDrill = (customProgramChapter != null) ?
						customProgramChapter.getDrill(customProgramDrillUID) :
						customProgram.getDrill(customProgramDrillUID);
				}
			} else {
				quickDrillUID = p.getString("customDrillUID");
				comingFromCustomTrainingWizard = p.getBoolean("comingFromCustomTrainingWizard", false);
			}

			boolean customDrill = p.getBoolean("customDrill", false);
			String tempCustomDrill = null;
			if(customDrill) {
				tempCustomDrill = App.getTemporary("tempCustomDrill", null);
			}
			// drillData comes from the temporary string first, then from a fresh copy of the
			// program drill built from its string, so edits don't alter customProgramDrill until
			// saved, and last from the stored quick drill.
			if(tempCustomDrill != null) {
				drillData = new CustomDrill(tempCustomDrill);
			} else if(isCustomProgramDrill && customProgramDrill != null) {
				drillData = new CustomDrill(customProgramDrill.getCustomDrill().toDrillString());
			} else if(!isCustomProgramDrill && quickDrillUID != null) {
				drillData = AchievementUtils.loadDrill(quickDrillUID);
			}
		}

		// Every subclass except TypeSelectFragment needs drill data to work with
		if(!this.getClass().getSimpleName().equals("TypeSelectFragment") && drillData == null) {
			ErrorReporter.logException(new IllegalStateException("customDrill must be passed to the fragment."));
			// This return skips the release below, so suspension is cleared here.
			if(isCustomProgramDrill) {
				saveState.suspended = false;
			}
			mainActivity.goBack();
			return false;
		}

		if(drillData != null) {
			// drillConfig is built only when drill data exists, so TypeSelectFragment may run with
			// both left null.
			drillConfig = drillData.toConfig();
		}

		// The header uses the program's colour for program drills and the theme's custom-drill
		// colour otherwise.
		rootView = inflateView(
			R.layout.fragment_base, orientation, container,
			isCustomProgramDrill ? CustomProgramHelper.getProgramColor(mainActivity, customProgram) : ThemeUtils.getThemeColor(mainActivity, R.attr.App_ActionBarCustomDrillsColor)
		);

		if(isCustomProgramDrill) {
			saveState.suspended = false;
		}

		// The next button is routed to onClick, which calls onNextDrill.
		ImageButton next = (ImageButton)rootView.findViewById(R.id.next);
		next.setOnClickListener(this);
		return true;
	}

}
