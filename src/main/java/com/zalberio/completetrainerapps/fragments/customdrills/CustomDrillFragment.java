/*
 * Base screen for editing one custom drill, either a standalone drill named by customDrillUid or a
 * drill inside a custom program and optional chapter. createDrillView reads the arguments,
 * resolves the program objects through the program store, builds customDrill and inflates the
 * layout. createArguments does the reverse: it stores the current drill in a temporary preference
 * and returns the ids needed to rebuild this state. saveCustomDrillIfNeeded compares the edited
 * drill with its stored version. Depending on the result, it saves silently, asks the user, or
 * writes nothing, then passes control to the given runnable, either directly or from a dialog or
 * EventBus task.
 */
package com.zalberio.completetrainerapps.fragments.customdrills;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.squareup.moshi.JsonAdapter;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.api.data.CustomProgramChapter;
import com.zalberio.completetrainerapps.api.data.CustomProgramDrill;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.completetrainerapps.fragments.BaseFragment;

import unnamed.ActionRunnable;
import unnamed.AppHelper;
import unnamed.Base64Codec;
import unnamed.CustomDrill;
import unnamed.CustomProgramManager;
import unnamed.Destination;
import unnamed.EventBus;
import unnamed.NavigationManager;
import unnamed.ResourceUtils;
import unnamed.ShortcutConstants;
import unnamed.StringUtils;
import unnamed.UiDialogs;
import unnamed.UserSession;
import unnamed.ValueUtils;

public class CustomDrillFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Set only in program mode. Its loading flag is raised around program store work and lowered
     * again afterwards, including on early returns.
     */
    public UserSession progressTracker;
    public CustomProgramManager programStore;
    /**
     * The first three ids locate a drill inside a program, and chapterUid or drillUid may be null.
     * customDrillUid names a standalone saved drill and is only read outside a program.
     */
    public String customProgramUid, chapterUid, drillUid, customDrillUid;
    /**
     * True only when the arguments carry a non-empty customProgramUID; every method below branches
     * on it.
     */
    public boolean inProgram;
    public CustomProgram customProgram;
    public CustomProgramChapter customProgramChapter;
    public CustomProgramDrill customProgramDrill;
    /**
     * The working copy being edited. When saving, it is compared with the stored version.
     */
    public CustomDrill customDrill;
    public DrillConfig drillConfig;

    /**
     * The drill itself travels through the tempCustomDrill preference, not the bundle; the
     * bundle's customDrill flag tells createDrillView to read it back. customDrill must be
     * non-null here, since serialize is called on it.
     */
    public final Bundle createArguments() {
        Bundle arguments = new Bundle();
        arguments.putBoolean("customDrill", true);
        App.putString("tempCustomDrill", customDrill.serialize());
        // Program ids are written in program mode; customDrillUID is written only outside a
        // program.
        if(inProgram) {
            arguments.putString("customProgramUID", customProgramUid);
            if(chapterUid != null) {
                arguments.putString("customProgramChapterUID", chapterUid);
            }
            if(drillUid != null) {
                arguments.putString("customProgramDrillUID", drillUid);
            }
        } else if(customDrillUid != null) {
            arguments.putString("customDrillUID", customDrillUid);
        }
        return arguments;
    }

    /**
     * Returns false when the program drill is unavailable, or when no drill could be built outside
     * the shortcut case. Returns true once rootView is inflated and the next button is wired to
     * onClick.
     */
    public final boolean createDrillView(ViewGroup drillContainer, int layoutId) {
        if(getArguments() != null) {
            customProgramUid = getArguments().getString("customProgramUID");
            if(customProgramUid != null && !customProgramUid.isEmpty()) {
                inProgram = true;
                progressTracker = app.getSessionState();
                programStore = app.getAuxState(true);
                customProgramUid = getArguments().getString("customProgramUID");
                chapterUid = getArguments().getString("customProgramChapterUID");
                drillUid = getArguments().getString("customProgramDrillUID");
                // loading stays raised while the store checks availability, and it is reset before
                // the early return so a failed check does not leave it set.
                progressTracker.loading = true;
                if(!programStore.isDrillAvailable(fragmentId, customProgramUid, chapterUid, drillUid, 0L)) {
                    progressTracker.loading = false;
                    return false;
                }
                customProgram = (CustomProgram)programStore.getCustomPrograms().get(customProgramUid);
                if(chapterUid != null) {
                    customProgramChapter = customProgram.getChapter(chapterUid);
                }
                if(drillUid != null) {
                    // A drill uid is looked up in its chapter when one is given, otherwise at
                    // program level. For example, with chapterUid null and drillUid "d1",
                    // customProgram.getDrill("d1") is used.
                    customProgramDrill = customProgramChapter != null ?
                            customProgramChapter.getDrill(drillUid) : customProgram.getDrill(drillUid);
                }
            } else {
                customDrillUid = getArguments().getString("customDrillUID");
            }
            // Sources are tried in order. First comes the preference copy, read only when the
            // customDrill flag is set. Next is a separate copy of the program drill, made by
            // serialising and parsing it, so edits leave the stored drill object untouched for
            // comparison when saving. Last is the standalone drill loaded by uid.
            String tempCustomDrill = null;
            if(getArguments().getBoolean("customDrill", false)) {
                tempCustomDrill = App.getStringPreference("tempCustomDrill", null);
            }
            if(tempCustomDrill != null) {
                customDrill = new CustomDrill(tempCustomDrill);
            } else if(inProgram && customProgramDrill != null) {
                customDrill = new CustomDrill(customProgramDrill.getCustomDrill().serialize());
            } else if(!inProgram && customDrillUid != null) {
                customDrill = ValueUtils.loadCustomDrill(customDrillUid);
            }
        }
        // A missing drill is tolerated only on the class named by the active shortcut. Otherwise
        // the error is reported, loading is reset in program mode, and navigation goes back one
        // screen.
        if(customDrill == null && !TextUtils.equals(getClass().getName(), ShortcutConstants.activeShortcut.className)) {
            StringUtils.reportError("customDrill must be passed to the fragment.");
            if(inProgram) {
                progressTracker.loading = false;
            }
            NavigationManager.getInstance().goBackOne(fragmentId);
            return false;
        }
        // drillConfig stays null when customDrill is null, which can only happen on the shortcut
        // path above.
        if(customDrill != null) {
            drillConfig = customDrill.getDrillConfig();
        }

        // Program drills take the program's background colour, and standalone drills take the
        // theme's custom-drill action bar colour.
        rootView = inflateLayout(R.layout.fragment_base, layoutId, drillContainer, inProgram ?
                CustomProgramManager.getProgramBackgroundColor(activity, customProgram) :
                ResourceUtils.getAttrColor(R.attr.App_ActionBarCustomDrillsColor, activity));

        if(inProgram) {
            progressTracker.loading = false;
        }

        ImageButton nextButton = (ImageButton)rootView.findViewById(R.id.next);
        nextButton.setOnClickListener(this);
        return true;
    }

    public final void onViewCreatedHook() {
    }

    public final boolean isMenuEnabled() {
        return false;
    }

    @Override
    public final void onNotification(int what) {
        // Codes 0 and 7 re-run the program availability check, and its result is not used here.
        // Any other code, or standalone mode, does nothing.
        if(inProgram && (what == 0 || what == 7)) {
            progressTracker.loading = true;
            programStore.isDrillAvailable(fragmentId, customProgramUid, chapterUid, drillUid);
            progressTracker.loading = false;
        }
    }

    public void onNextPressed() {
    }

    /**
     * Shows getTitle() in the action bar, after an edition overlay opened or closed.
     */
    public final void updateTitle() {
        if (activity != null && activity.getSupportActionBar() != null) {
            activity.getSupportActionBar().setTitle(getTitle());
        }
    }

    public void onDrillStarted() {
    }

    /**
     * Handles four cases: an existing program drill, a new program drill with no drillUid, a saved
     * standalone drill, and a standalone drill with no uid.
     */
    public final void saveCustomDrillIfNeeded(final Runnable runnable) {
        if(inProgram) {
            if(drillUid != null) {
                // The current config is written into the drillConfig property as Base64-encoded
                // JSON, so compareDrills and serialize see it.
                if(customDrill.config != null) {
                    AppHelper.getInstance().ensureDrillConfigParser();
                    String drillConfigJsonString = ((JsonAdapter<DrillConfig>)AppHelper.getInstance().drillConfigAdapter).toJson(customDrill.config);
                    customDrill.properties.put("drillConfig",
                            Base64Codec.encode(drillConfigJsonString.getBytes()));
                }
                // A result of 0 runs the callback at once, 1 saves without asking, and any other
                // value shows a save/reset dialog first.
                final int differences = CustomDrill.compareDrills(customProgramDrill.getCustomDrill(), customDrill);
                if(differences == 0) {
                    runnable.run();
                } else if(differences == 1) {
                    progressTracker.loading = true;
                    // Saving replaces the program drill's stored string, sets the drill and
                    // program versions, hands the program to runInBackground and saves the
                    // session, with loading raised throughout.
                    customProgramDrill.setCustomDrillString(customDrill.serialize());
                    customProgramDrill.setVersion();
                    customProgram.setVersion();
                    programStore.runInBackground(customProgramUid, false, false);
                    progressTracker.save();
                    progressTracker.loading = false;
                    runnable.run();
                } else {
                    UiDialogs.showOkCancelDialog(activity,
                            R.string.custom_program_drill_save_warning_title,
                            R.string.custom_program_drill_save_warning_text,
                            R.string.dialog_save, R.string.dialog_reset, new Runnable() {
                                @Override
                                public void run() {
                                    progressTracker.loading = true;
                                    customProgramDrill.setCustomDrillString(customDrill.serialize());
                                    customProgramDrill.setVersion();
                                    customProgram.setVersion();
                                    programStore.runInBackground(customProgramUid, false, false);
                                    progressTracker.save();
                                    progressTracker.loading = false;
                                    runnable.run();
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    // Reset writes nothing: the stored program drill keeps its old
                                    // content and the flow simply continues.
                                    runnable.run();
                                }
                            });
                }
            } else {
                // A null drillUid means a new drill. It gets a fresh uid from the store and its
                // versions set, then it is appended to the chapter when there is one, otherwise to
                // the program's top-level drills.
                progressTracker.loading = true;
                CustomProgramDrill newCustomProgramDrill = new CustomProgramDrill();
                newCustomProgramDrill.setUID(programStore.generateDrillUid(customProgram));
                newCustomProgramDrill.setCustomDrillString(customDrill.serialize());
                newCustomProgramDrill.setVersion();
                newCustomProgramDrill.setScoringVersion();
                if(customProgramChapter != null) {
                    customProgramChapter.getDrills().add(newCustomProgramDrill);
                } else {
                    customProgram.getDrills().add(newCustomProgramDrill);
                }
                customProgram.setVersion();
                progressTracker.loading = false;
                programStore.runInBackground(customProgramUid, false, false);
                progressTracker.save();
                runnable.run();
            }
        } else {
            if(customDrillUid != null) {
                // Starting at 1 sends any exception thrown while encoding, loading or comparing
                // into the final branch, which saves without a dialog.
                int errorCheckResult = 1;
                try {
                    if(customDrill.config != null) {
                        AppHelper.getInstance().ensureDrillConfigParser();
                        String drillConfigJsonString = ((JsonAdapter<DrillConfig>)AppHelper.getInstance().drillConfigAdapter).toJson(customDrill.config);
                        customDrill.properties.put("drillConfig",
                                Base64Codec.encode(drillConfigJsonString.getBytes()));
                    }
                    CustomDrill oldDrill = ValueUtils.loadCustomDrill(customDrillUid);
                    errorCheckResult = CustomDrill.compareDrills(oldDrill, customDrill);
                } catch(Exception e) {
                    // keep the default result
                }
                if(errorCheckResult == 0) {
                    runnable.run();
                } else if(errorCheckResult != 1 &&
                        (errorCheckResult != 2 || customDrill.getProperty("score", 0).intValue() != 0)) {
                    // The snapshot is taken now, so Save writes the drill as it was when the
                    // dialog opened.
                    final CustomDrill newCustomDrill = new CustomDrill(this.customDrill.serialize());
                    UiDialogs.showOkCancelDialog(activity,
                            R.string.custom_program_drill_save_warning_title,
                            R.string.quick_custom_drill_save_warning_text,
                            R.string.dialog_save,
                            R.string.dialog_reset, new Runnable() {
                                @Override
                                public void run() {
                                    // The write runs as an EventBus task under this key. It
                                    // reloads the stored drill, copies the snapshot's settings
                                    // into it, sets versions and writes the file. finish is called
                                    // with the same key only when writeFile returns true, but
                                    // runnable runs either way.
                                    EventBus.getInstance().execute("CustomDrillFragment.saveCustomDrillIfNeeded",
                                            new Runnable() {
                                                @Override
                                                public void run() {
                                                    CustomDrill oldCustomDrill = ValueUtils.loadCustomDrill(customDrillUid);
                                                    CustomDrill.copyDrillSettings(newCustomDrill, oldCustomDrill);
                                                    oldCustomDrill.setVersion();
                                                    // Only this confirmed save sets the scoring version;
                                                    // the silent save below does not.
                                                    oldCustomDrill.setScoringVersion();
                                                    if(oldCustomDrill.writeFile(activity, customDrillUid)) {
                                                        EventBus.getInstance().finish("CustomDrillFragment.saveCustomDrillIfNeeded");
                                                    }
                                                    runnable.run();
                                                }
                                            });
                                }
                            }, new Runnable() {
                                @Override
                                public void run() {
                                    runnable.run();
                                }
                            });
                } else {
                    // Silent save, reached for result 1, result 2 with score 0, or after an
                    // exception. It follows the same steps as the dialog's Save, except for
                    // setScoringVersion.
                    final CustomDrill newCustomDrill = new CustomDrill(this.customDrill.serialize());
                    EventBus.getInstance().execute("CustomDrillFragment.saveCustomDrillIfNeeded",
                            new Runnable() {
                                @Override
                                public void run() {
                                    CustomDrill oldCustomDrill = ValueUtils.loadCustomDrill(customDrillUid);
                                    CustomDrill.copyDrillSettings(newCustomDrill, oldCustomDrill);
                                    oldCustomDrill.setVersion();
                                    if(oldCustomDrill.writeFile(activity, customDrillUid)) {
                                        EventBus.getInstance().finish("CustomDrillFragment.saveCustomDrillIfNeeded");
                                    }
                                    runnable.run();
                                }
                            });
                }
            } else {
                // Without a customDrillUid there is no stored file to compare against, so the
                // callback runs at once.
                runnable.run();
            }
        }
    }

    @Override
    public final void onClick(View v) {
        switch(v.getId()) {
            case R.id.next:
                onNextPressed();
                break;
        }
    }

    public boolean isMenuItemVisible(int menuItemId) {
        // Refresh is always hidden on these screens; other items follow the activity.
        if(menuItemId == R.id.menu_refresh) {
            return false;
        } else {
            return activity.isMenuItemVisible(menuItemId);
        }
    }

    @Override
    public String getTitle() {
        return getResources().getString(R.string.title_customdrill);
    }

    @Override
    public boolean onBackPressed() {
        // Back is consumed at once, and the real handling is posted as action 17 for this fragment
        // through App.postToMain.
        App.postToMain(new ActionRunnable(17, this));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Share is handled only in program mode, where it opens the share screen for the whole
        // program. Standalone drills fall through and return false.
        switch(item.getItemId()) {
            case R.id.menu_share:
                if(inProgram) {
                    Bundle arguments = new Bundle();
                    arguments.putString("customProgramUID", customProgramUid);
                    NavigationManager.getInstance().goToScreen2(Destination.SHARE_CUSTOM_PROGRAM, fragmentId, arguments);
                    return true;
                }
                break;
        }
        return false;
    }
}
