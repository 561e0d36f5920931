/*
 * Keeps the user's custom training programs and their per-drill scores in memory, loading them
 * from app preferences as JSON when constructed and writing back one program, one score set or the
 * UID list on request. Loading adds the placeholder UID "0". That placeholder has no stored
 * program and is skipped when loading, saving in bulk and filtering active programs. Score totals,
 * chapter progress and unlock checks read the in-memory scores table. Drill availability checks
 * send the user back to the chapter or drill list fragment when something is missing. Static
 * helpers turn a program's color and image codes into theme values, drawables and launcher
 * shortcuts, and a server round trip lists a program's users so selected ones can be removed.
 */
package com.zalberio.completerhythmtrainer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.zalberio.completerhythmtrainer.fragments.CustomProgramChaptersFragment;
import com.zalberio.completerhythmtrainer.fragments.CustomProgramDrillsFragment;
import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;

import dialogs.Dialog;
import network.ApiCallback;
import reporting.ErrorReporter;
import theme.ThemeUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class CustomProgramHelper {

  /**
   * Ordered program UIDs, stored as a JSON array under "customPrograms"; after loading it holds
   * "0" as well as the real programs.
   */
  public List<String> programUIDs;
  /**
   * Program per UID, holding only UIDs whose stored JSON parsed to a non-null program.
   */
  public Hashtable<String, CustomProgram> programs;
  /**
   * Score set per program UID; getOrCreateScores can add entries that have not been saved yet.
   */
  public Hashtable<String, CustomProgramScores> scores;
  /**
   * Reference to copied content, kept only while validateClipBoard can still resolve what it
   * points to, otherwise set to null.
   */
  public CustomProgramClipBoard clipBoard;

  public boolean dirty;

  /**
   * The three Moshi adapters are built once in the constructor and reused by every load and save
   * method.
   */
  public JsonAdapter<CustomProgram> programAdapter;
  public JsonAdapter<CustomProgramScores> scoresAdapter;
  public JsonAdapter<List<String>> programUIDsAdapter;

  public CustomProgramHelper() {
    dirty = false;

    Moshi.Builder builder = new Moshi.Builder();
    Moshi moshi = builder.build();
    programAdapter = moshi.adapter(CustomProgram.class);
    scoresAdapter = moshi.adapter(CustomProgramScores.class);
    // A class literal cannot express List<String>, so the parameterized type is built explicitly
    // for the UID list adapter.
    programUIDsAdapter = moshi.adapter(Types.newParameterizedType(
      List.class, String.class
    ));

    // Runs last because it needs the adapters; it reads synchronously and rethrows any parse
    // failure as a RuntimeException, so construction fails on corrupt data.
    loadPrograms();
  }

  /**
   * Trims the ends and turns runs of spaces into one, e.g. "  a   b " becomes "a b"; tabs and
   * other whitespace inside are left as they are.
   */
  public static String collapseSpaces(String s) {
    return s.trim().replaceAll(" +", " ");
  }

  /**
   * Works on the raw stored JSON without parsing or loading anything; the default "[]" and a list
   * holding only "0" give false, while a list with any other UID such as "k2" gives true.
   */
  public static boolean hasAnyPrograms() {
    // Any UID other than "0" contains a letter or a non-zero digit
    return App.getPreference(
      "customPrograms", "[]", true
    ).matches(".*[a-zA-Z1-9].*");
  }

  /**
   * Color code 1 gives red, 2 orange, 3 blue, 5 arcade blue and 4 green; any other code is
   * reported and falls back to green.
   */
  public static int getProgramColor(Activity activity, CustomProgram program) {
    switch (program.getColor()) {
      case 1:
        return ThemeUtils.getColor(activity, R.attr.BGS_Red);
      case 2:
        return ThemeUtils.getColor(activity, R.attr.BGS_Orange);
      case 3:
        return ThemeUtils.getColor(activity, R.attr.BGS_Blue);
      case 5:
        return ThemeUtils.getColor(activity, R.attr.BGS_ArcadeBlue);
      case 4:
      default:
        // Code 4 shares the default branch, so this check reports only unknown codes and not the
        // valid green one.
        if (program.getColor() != 4) {
          ErrorReporter.report(new RuntimeException(
            "Invalid custom program color: " + program.getColor()
          ));
        }
        return ThemeUtils.getColor(activity, R.attr.BGS_Green);
    }
  }

  /**
   * Same code mapping and fallback as getProgramColor, resolved to the secondary theme colors.
   */
  public static int getProgramSecondaryColor(Activity activity, CustomProgram program) {
    switch (program.getColor()) {
      case 1:
        return ThemeUtils.getColor(activity, R.attr.BGS_Secondary_Red);
      case 2:
        return ThemeUtils.getColor(activity, R.attr.BGS_Secondary_Orange);
      case 3:
        return ThemeUtils.getColor(activity, R.attr.BGS_Secondary_Blue);
      case 5:
        return ThemeUtils.getColor(activity, R.attr.BGS_Secondary_ArcadeBlue);
      case 4:
      default:
        if (program.getColor() != 4) {
          ErrorReporter.report(new RuntimeException(
            "Invalid custom program color: " + program.getColor()
          ));
        }
        return ThemeUtils.getColor(activity, R.attr.BGS_Secondary_Green);
    }
  }

  /**
   * Same code mapping as getProgramColor, but returns the drawable resource id that the theme
   * attribute points to rather than a color.
   */
  public static int getWheelButtonBackground(Activity activity, CustomProgram program) {
    switch (program.getColor()) {
      case 1:
        return ThemeUtils.getResourceId(activity, R.attr.App_WheelButtonBackgroundDrawable_Red);
      case 2:
        return ThemeUtils.getResourceId(activity, R.attr.App_WheelButtonBackgroundDrawable_Orange);
      case 3:
        return ThemeUtils.getResourceId(activity, R.attr.App_WheelButtonBackgroundDrawable_Blue);
      case 5:
        return ThemeUtils.getResourceId(activity, R.attr.App_WheelButtonBackgroundDrawable_ArcadeBlue);
      case 4:
      default:
        if (program.getColor() != 4) {
          ErrorReporter.report(new RuntimeException(
            "Invalid custom program color: " + program.getColor()
          ));
        }
        return ThemeUtils.getResourceId(activity, R.attr.App_WheelButtonBackgroundDrawable_Green);
    }
  }

  /**
   * Each of the eight known image names maps to itself; anything else is reported and replaced
   * with "completerhythmtrainer", so callers only ever receive one of the eight known keys.
   */
  public static String getImageKey(CustomProgram program) {
    switch (program.getImage()) {
      case "level1":
        return "level1";
      case "level2":
        return "level2";
      case "level3":
        return "level3";
      case "level4":
        return "level4";
      case "arcade":
        return "arcade";
      case "achievements":
        return "achievements";
      case "customdrills":
        return "customdrills";
      case "completerhythmtrainer":
        return "completerhythmtrainer";
      default:
        ErrorReporter.report(new RuntimeException(
          "Invalid custom program image: " + program.getImage()
        ));
        return "completerhythmtrainer";
    }
  }

  /**
   * Maps the same image names to shortcut drawables; "customdrills" uses the custom training icon,
   * and "completerhythmtrainer" uses the continue icon, which is also the fallback for unknown
   * names.
   */
  public static int getShortcutIcon(CustomProgram program) {
    switch (program.getImage()) {
      case "level1":
        return R.drawable.ic_shortcut_level1;
      case "level2":
        return R.drawable.ic_shortcut_level2;
      case "level3":
        return R.drawable.ic_shortcut_level3;
      case "level4":
        return R.drawable.ic_shortcut_level4;
      case "arcade":
        return R.drawable.ic_shortcut_arcade;
      case "achievements":
        return R.drawable.ic_shortcut_achievements;
      case "customdrills":
        return R.drawable.ic_shortcut_custom_training;
      case "completerhythmtrainer":
        return R.drawable.ic_shortcut_continue;
      default:
        ErrorReporter.report(new RuntimeException(
          "Invalid custom program image: " + program.getImage()
        ));
        return R.drawable.ic_shortcut_continue;
    }
  }

  /**
   * Refreshes the label and icon of an existing shortcut with the same "custom_program_<UID>" id
   * that createPinnedShortcut uses. The API 25 check is needed because the platform
   * ShortcutManager exists only from that level. The intent's data URI carries the program UID to
   * CRTActivity, and the label needs a signed-in user on the sync manager.
   */
  public static void updateShortcut(CustomProgram program, SyncManager syncManager, Context ctx) {
    if (Build.VERSION.SDK_INT >= 25 && ShortcutManagerCompat.isRequestPinShortcutSupported(ctx)) {
      ShortcutInfo shortcutInfo = new ShortcutInfo.Builder(
        ctx, "custom_program_" + program.getUID()
      ).setIcon(
        Icon.createWithResource(ctx, CustomProgramHelper.getShortcutIcon(program))
      ).setShortLabel(
        program.getDisplayName(syncManager.user.getUID())
      ).setLongLabel(
        program.getDisplayName(syncManager.user.getUID())
      ).setIntent(
        new Intent(
          Intent.ACTION_VIEW,
          Uri.parse("shortcut_custom_program_" + program.getUID()),
          ctx, CRTActivity.class
        )
      ).build();
      List<ShortcutInfo> shortcuts = new ArrayList<>();
      shortcuts.add(shortcutInfo);
      // updateShortcuts only changes shortcuts whose ids already exist, so a program that was
      // never pinned is left without a shortcut.
      ctx.getSystemService(ShortcutManager.class).updateShortcuts(shortcuts);
    }
  }

  /**
   * Asks the launcher to pin a shortcut, using the compat classes so no API level check is needed;
   * the null callback means the app gets no notice when the user accepts.
   */
  public static void createPinnedShortcut(CustomProgram program, SyncManager syncManager, Context ctx) {
    if (ShortcutManagerCompat.isRequestPinShortcutSupported(ctx)) {
      IconCompat secondaryIconCompat = IconCompat.createWithResource(
        ctx, CustomProgramHelper.getShortcutIcon(program)
      );
      ShortcutInfoCompat shortcutInfoCompat = new ShortcutInfoCompat.Builder(
        ctx, "custom_program_" + program.getUID()
      ).setIcon(
        secondaryIconCompat
      ).setShortLabel(
        program.getDisplayName(syncManager.user.getUID())
      ).setLongLabel(
        program.getDisplayName(syncManager.user.getUID())
      ).setIntent(
        new Intent(
          Intent.ACTION_VIEW,
          Uri.parse("shortcut_custom_program_" + program.getUID()),
          ctx, CRTActivity.class
        )
      ).build();
      ShortcutManagerCompat.requestPinShortcut(ctx, shortcutInfoCompat, null);
    }
  }

  /**
   * Sums the drill scores of one chapter; an empty chapter or unplayed drills contribute 0.
   */
  public int getChapterScore(String programUID, CustomProgramChapter chapter) {
    int score = 0;
    for (CustomProgramDrill drill: chapter.getDrills()) {
      score += getDrillScore(programUID, drill.getUID());
    }
    return score;
  }

  /**
   * Returns 0 when either the program or the drill has no score entry, so unplayed drills add
   * nothing to the totals.
   */
  public int getDrillScore(String programUID, String drillUID) {
    CustomProgramScores scoresForProgram = getAllScores().get(programUID);
    if (scoresForProgram == null) {
      return 0;
    }
    CustomProgramDrillScore scoreForDrill = scoresForProgram.getScore(drillUID);
    if (scoreForDrill == null) {
      return 0;
    }
    return scoreForDrill.getScore();
  }

  /**
   * Same lookup as getDrillScore, returning the star count instead.
   */
  public int getDrillStars(String programUID, String drillUID) {
    CustomProgramScores scoresForProgram = getAllScores().get(programUID);
    if (scoresForProgram == null) {
      return 0;
    }
    CustomProgramDrillScore scoreForDrill = scoresForProgram.getScore(drillUID);
    if (scoreForDrill == null) {
      return 0;
    }
    return scoreForDrill.getStars();
  }

  /**
   * Reads chapters only when the program uses them, otherwise its top-level drills; e.g. chapters
   * whose drill scores are 10 and 20, plus 5, give 35.
   */
  public int getProgramScore(CustomProgram program) {
    int score = 0;
    if (program.isWithChapters()) {
      for (CustomProgramChapter chapter: program.getChapters()) {
        score += getChapterScore(program.getUID(), chapter);
      }
    }
    else {
      for (CustomProgramDrill drill: program.getDrills()) {
        score += getDrillScore(program.getUID(), drill.getUID());
      }
    }
    return score;
  }

  /*
  * Returns the list of program UIDs. If the list doesn't exist yet or is
  * empty, it is created with the default entry "0".
  */
  public List<String> getProgramUIDs() {
    if (programUIDs == null) {
      programUIDs = new ArrayList<>();
    }
    if (programUIDs.size() == 0) {
      programUIDs.add("0");
    }
    // This is the live field, not a copy, so edits by callers change what savePrograms later
    // writes.
    return programUIDs;
  }

  /**
   * Filters a copy so the stored list keeps every UID; "0" is skipped before the lookup because it
   * never has an entry in programs.
   */
  public List<String> getActiveProgramUIDs() {
    List<String> activeUIDs = new ArrayList<>(getProgramUIDs());
    Iterator<String> it = activeUIDs.iterator();
    while (it.hasNext()) {
      String programUID = it.next();
      if (!programUID.equals("0") && getPrograms().get(programUID).isMarkedForDeletion()) {
        it.remove();
      }
    }
    return activeUIDs;
  }

  public Hashtable<String, CustomProgram> getPrograms() {
    if (programs == null) {
      programs = new Hashtable<>();
    }
    return programs;
  }

  /**
   * The new empty score set is put into the table, so a later saveScores writes it under this UID.
   */
  public CustomProgramScores getOrCreateScores(String programUID) {
    CustomProgramScores scoresForProgram = getAllScores().get(programUID);
    if (scoresForProgram == null) {
      scoresForProgram = new CustomProgramScores();
      getAllScores().put(programUID, scoresForProgram);
    }
    return scoresForProgram;
  }

  public Hashtable<String, CustomProgramScores> getAllScores() {
    if (scores == null) {
      scores = new Hashtable<>();
    }
    return scores;
  }

  /**
   * Returning false has already navigated back from the current screen, so callers only need to
   * stop.
   */
  public boolean isLoggedIn(MainActivity activity) {
    // these check if this user is logged in
    SyncManager syncManager = App.instance.getSyncManager();
    if (syncManager != null && syncManager.user != null) {
      return true;
    }
    else {
      activity.goBack(false);
      return false;
    }
  }

  public boolean isDrillAvailable(MainActivity activity, String programUID, String chapterUID, String drillUID) {
    return checkDrillAvailable(activity, programUID, chapterUID, drillUID, 0, true);
  }

  /**
   * Checks the program, then the chapter, then the drill. On each failure it shows a toast only
   * when willDisplayMessage is set, opens the nearest list that is still valid and returns false.
   * A minimumVersion of 0 skips the scoring-version check, as isDrillAvailable does, and a null or
   * empty chapter or drill UID skips that level.
   */
  public boolean checkDrillAvailable(
    MainActivity activity, String programUID, String chapterUID, String drillUID,
    long minimumVersion, boolean willDisplayMessage
  ) {
    if (!isLoggedIn(activity)) {
      return false;
    }
    Bundle bundle;

    CustomProgram program = getPrograms().get(programUID);
    if (program == null || program.isMarkedForDeletion()) {
      if (willDisplayMessage) {
        AppUtils.showToast(R.string.custom_program_unavailable);
      }
      activity.goBack(false);
      return false;
    }

    CustomProgramChapter chapter = null;

    if (chapterUID != null && !chapterUID.isEmpty()) {
      // A chapter UID given for a program without chapters cannot resolve, so the user lands on
      // the program's drill list.
      if (!program.isWithChapters()) {
        if (willDisplayMessage) {
          AppUtils.showToast(R.string.custom_program_chapter_unavailable);
        }
        bundle = new Bundle();
        bundle.putString("customProgramUID", programUID);
        activity.openFragment(
          CustomProgramDrillsFragment.class,
          bundle, null
        );
        return false;
      }
      chapter = program.getChapter(chapterUID);
      // The chapter is gone, so the user is sent to the program's chapter list.
      if (chapter == null) {
        if (willDisplayMessage) {
          AppUtils.showToast(R.string.custom_program_chapter_unavailable);
        }
        bundle = new Bundle();
        bundle.putString("customProgramUID", programUID);
        activity.openFragment(
          CustomProgramChaptersFragment.class,
          bundle, null
        );
        return false;
      }
    }

    if (drillUID != null && !drillUID.isEmpty()) {
      CustomProgramDrill drill;
      // A drill is looked up inside the resolved chapter if there is one, otherwise among the
      // program's top-level drills.
      if (chapter != null) {
        drill = chapter.getDrill(drillUID);
      }
      else {
        drill = program.getDrill(drillUID);
      }
      if (drill == null) {
        if (willDisplayMessage) {
          AppUtils.showToast(R.string.custom_program_drill_unavailable);
        }
        bundle = new Bundle();
        bundle.putString("customProgramUID", programUID);
        // Destination is the chapter's drill list when a chapter resolved, the chapter list when
        // the program has chapters but none was given, and the program's drill list otherwise.
        if (program.isWithChapters()) {
          if (chapter != null) {
            bundle.putString("customProgramChapterUID", chapterUID);
            activity.openFragment(
              CustomProgramDrillsFragment.class,
              bundle, null
            );
          }
          else {
            activity.openFragment(
              CustomProgramChaptersFragment.class,
              bundle, null
            );
          }
        }
        else {
          activity.openFragment(
            CustomProgramDrillsFragment.class,
            bundle, null
          );
        }
        return false;
      }
      else if (
        minimumVersion > 0 && drill.getScoringVersion() != minimumVersion
      ) {
        if (willDisplayMessage) {
          AppUtils.showToast(R.string.custom_program_drill_updated);
        }
        bundle = new Bundle();
        bundle.putString("customProgramUID", programUID);
        if (program.isWithChapters()) {
          if (chapter != null) {
            bundle.putString("customProgramChapterUID", chapterUID);
            activity.openFragment(
              CustomProgramDrillsFragment.class,
              bundle, null
            );
          }
          else {
            activity.openFragment(
              CustomProgramChaptersFragment.class,
              bundle, null
            );
          }
        }
        else {
          activity.openFragment(
            CustomProgramDrillsFragment.class,
            bundle, null
          );
        }
        return false;
      }
    }

    return true;
  }

  /**
   * Drops scores whose drill no longer exists or whose drill now has a higher scoring version than
   * the one stored with the score. It returns true if anything was removed, so the caller knows to
   * save, because nothing is written here. E.g. a drill at version 2 with a score at version 1
   * loses the score, while a score at version 2 is kept.
   */
  public boolean pruneOutdatedScores(String programUID) {
    CustomProgram program = programs.get(programUID);
    CustomProgramScores scoresForProgram = scores.get(programUID);
    if (scoresForProgram == null) {
      return false;
    }
    // Maps each current drill UID to its scoring version, across all chapters or the top-level
    // drills.
    Hashtable<String, Long> latestVersions = new Hashtable<>();
    if (program.isWithChapters()) {
      for (CustomProgramChapter chapter: program.getChapters()) {
        for (CustomProgramDrill drill: chapter.getDrills()) {
          latestVersions.put(drill.getUID(), drill.getScoringVersion());
        }
      }
    }
    else {
      for (CustomProgramDrill drill: program.getDrills()) {
        latestVersions.put(drill.getUID(), drill.getScoringVersion());
      }
    }

    boolean scoresDeleted = false;
    // Removing through the iterator avoids a ConcurrentModificationException while the score map
    // is walked.
    Iterator it = scoresForProgram.getScores().entrySet().iterator();
    while (it.hasNext()) {
      Map.Entry pair = (Map.Entry) it.next();
      Long latest = latestVersions.get(pair.getKey());
      if (
        latest == null ||
        latest > ((CustomProgramDrillScore)pair.getValue()).getScoringVersion()
      ) {
        it.remove();
        scoresDeleted = true;
      }
    }

    return scoresDeleted;
  }

  /**
   * Runnable behind saveDataInBackground. As an inner class it reads the helper's current list and
   * table when it runs and calls the helper's save methods.
   */
  public class writeDataTask implements Runnable {
    public String programUID;
    public boolean allPrograms, saveProgramList, saveScoresToo;

    public writeDataTask(
      String programUID, boolean allPrograms,
      boolean saveProgramList, boolean saveScoresToo
    ) {
      this.programUID = programUID;
      this.allPrograms = allPrograms;
      this.saveProgramList = saveProgramList;
      this.saveScoresToo = saveScoresToo;
    }

    @Override
    public void run() {
      // allPrograms false with a null UID saves no program, leaving only the optional list save.
      if (!allPrograms && programUID != null) {
        saveProgram(programUID, saveScoresToo);
      }
      else if (allPrograms) {
        // This loop variable shadows the field and walks a copy of the helper's programUIDs list.
        for (String programUID: new ArrayList<>(programUIDs)) {
          // Skips the placeholder and any UID that has no loaded program.
          if (!programUID.equals("0") && programs.containsKey(programUID)) {
            saveProgram(programUID, saveScoresToo);
          }
        }
      }
      // The UID list is written after the programs it names.
      if (saveProgramList) {
        savePrograms();
      }
    }
  }

  /**
   * Draws UIDs until one is used neither in the program nor in the given drill list, which covers
   * drills not yet added to the program; it loops for as long as generateUID keeps returning taken
   * values.
   */
  public String generateDrillUID(CustomProgram program, List<CustomProgramDrill> drills) {
    while (true) {
      String uid = AppUtils.getInstance().generateUID();
      if (containsDrill(program, uid)) {
        continue;
      }
      boolean taken = false;
      for (CustomProgramDrill drill: drills) {
        if (drill.getUID().equals(uid)) {
          taken = true;
          break;
        }
      }
      if (!taken) {
        return uid;
      }
    }
  }

  /**
   * Checks only the drills already in the program, across every chapter when it has chapters.
   */
  public String generateDrillUIDForProgram(CustomProgram program) {
    String uid;
    do {
      uid = AppUtils.getInstance().generateUID();
    } while (containsDrill(program, uid));
    return uid;
  }

  /**
   * Re-keys the drill's score entry under the new UID so the score stays with the drill;
   * scoresForProgram may be null, in which case only the drill changes.
   */
  public final void regenerateDrillUID(
    CustomProgram program, CustomProgramScores scoresForProgram,
    CustomProgramDrill drill
  ) {
    String oldUID = drill.getUID();
    String newUID = generateDrillUIDForProgram(program);
    if (scoresForProgram != null && scoresForProgram.getScores().containsKey(oldUID)) {
      CustomProgramDrillScore score = scoresForProgram.getScores().get(oldUID);
      scoresForProgram.getScores().remove(oldUID);
      scoresForProgram.setScore(newUID, score);
    }
    drill.setUID(newUID);
  }

  /**
   * The first drill with a given UID keeps it and later ones get fresh UIDs, across all chapters;
   * e.g. drills A, B, A leave the third with a new UID.
   */
  public final void fixDuplicateDrillUIDs(
    CustomProgram program, CustomProgramScores scoresForProgram
  ) {
    List<String> encounteredUIDs = new ArrayList<>();
    boolean saveProgram = false;
    if (program.isWithChapters()) {
      for (CustomProgramChapter chapter: program.getChapters()) {
        for (CustomProgramDrill drill: chapter.getDrills()) {
          if (encounteredUIDs.contains(drill.getUID())) {
            saveProgram = true;
            regenerateDrillUID(program, scoresForProgram, drill);
          }
          // Added after any regeneration, so the new UID is also counted against later drills.
          encounteredUIDs.add(drill.getUID());
        }
      }
    }
    else {
      for (CustomProgramDrill drill: program.getDrills()) {
        if (encounteredUIDs.contains(drill.getUID())) {
          saveProgram = true;
          regenerateDrillUID(program, scoresForProgram, drill);
        }
        encounteredUIDs.add(drill.getUID());
      }
    }
    // Bumps the version and writes the program and its scores at once, but only when a duplicate
    // was actually changed.
    if (saveProgram) {
      program.setVersion();
      saveProgram(program.getUID(), true);
    }
  }

  /**
   * Reads the UID list, then each program and its scores under "customProgram_<UID>" and
   * "customProgram_<UID>_scores", with "{}" as the default when a key is missing. Both tables are
   * replaced, so any unsaved in-memory state is discarded.
   */
  public void loadPrograms() {
    try {
      programUIDs = programUIDsAdapter.fromJson(
        App.getPreference(
          "customPrograms",
          "[]", true
        )
      );
      if (!programUIDs.contains("0")) {
        programUIDs.add("0");
      }
      programs = new Hashtable<>();
      scores = new Hashtable<>();
      for (String programUID: programUIDs) {
        if (programUID.equals("0")) {
          continue;
        }
        CustomProgram program = programAdapter.fromJson(
          App.getPreference(
            "customProgram_" + programUID,
            "{}", true
          )
        );
        // A program that parses to null is left out, but its scores are still loaded.
        if (program != null) {
          programs.put(programUID, program);
        }
        CustomProgramScores scoresForProgram = scoresAdapter.fromJson(
          App.getPreference(
            "customProgram_" + programUID + "_scores",
            "{}", true
          )
        );
        if (scoresForProgram != null) {
          scores.put(programUID, scoresForProgram);
        }
        // Runs after the scores were put into the table, so a re-keyed score changes the same
        // object that is later saved.
        if (program != null) {
          fixDuplicateDrillUIDs(program, scoresForProgram);
        }
      }
    }
    catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Writes synchronously; use saveDataInBackground to keep this off the calling thread.
   */
  public void saveProgram(String programUID, boolean saveScoresToo) {
    App.setPreference(
      "customProgram_" + programUID,
      programAdapter.toJson(programs.get(programUID)), true
    );
    if (saveScoresToo) {
      saveScores(programUID);
    }
  }

  public void saveScores(String programUID) {
    App.setPreference(
      "customProgram_" + programUID + "_scores",
      scoresAdapter.toJson(scores.get(programUID)), true
    );
  }

  /**
   * The list is stored separately from the programs, so adding or deleting a program also needs
   * this call.
   */
  public void savePrograms() {
    App.setPreference(
      "customPrograms",
      programUIDsAdapter.toJson(programUIDs), true
    );
  }

  /**
   * Returns at once; the task reads the helper's state when it runs, not when this is called.
   */
  public void saveDataInBackground(
    String programUID, boolean allPrograms,
    boolean saveProgramList, boolean saveScoresToo
  ) {
    App.runInBackground(
      new writeDataTask(
        programUID, allPrograms, saveProgramList, saveScoresToo
      )
    );
  }

  /**
   * Clears the scores in place and saves them immediately. The reset id timestamp and the sync id
   * of -1 are set on the program only in memory until the program itself is saved.
   */
  public void resetScores(String programUID) {
    CustomProgram program = getPrograms().get(programUID);
    if (program == null) {
      return;
    }
    CustomProgramScores scoresForProgram = getOrCreateScores(programUID);
    scoresForProgram.getScores().clear();
    saveScores(programUID);
    program.setScoresResetId(
      System.currentTimeMillis()
    );
    program.setScoresSyncId(
      -1L
    );
  }

  /**
   * An unknown UID gives index -1 and is skipped. The list is saved before both preference keys
   * are removed.
   */
  public void deleteProgram(String programUID) {
    int index = getProgramUIDs().indexOf(programUID);
    if (index >= 0) {
      getProgramUIDs().remove(index);
    }
    getPrograms().remove(programUID);
    getAllScores().remove(programUID);
    savePrograms();
    App.removePreference(
      "customProgram_" + programUID
    );
    App.removePreference(
      "customProgram_" + programUID + "_scores"
    );
  }

  /**
   * Checks every chapter when the program uses chapters, otherwise only the top-level drills.
   */
  public boolean containsDrill(CustomProgram program, String drillUID) {
    if (program.isWithChapters()) {
      for (CustomProgramChapter loopChapter: program.getChapters()) {
        if (loopChapter.getDrill(drillUID) != null) {
          return true;
        }
      }
    }
    else {
      if (program.getDrill(drillUID) != null) {
        return true;
      }
    }
    return false;
  }

  /**
   * Removes the "score" parameter, then sets the question count: scoring on with a questions
   * parameter of 0 or absent gets the drill's default count, and scoring off with questions set
   * gets 0. The result is serialized back into the drill, which stores the custom drill as a
   * string.
   */
  public final void applyScoringSettings(CustomProgram program, CustomProgramDrill drill) {
    CustomDrill customDrill = drill.getCustomDrill();
    customDrill.parameters.remove("score");

    if (program.isScoringEnabled() && customDrill.getIntParameter("questions", 0) <= 0) {
      customDrill.getDrillConfig().numberOfQuestions = DrillConfig.getDefaultConfig(
        customDrill.drillId
      ).numberOfQuestions;
    }
    else if (!program.isScoringEnabled() && customDrill.getIntParameter("questions", 0) > 0) {
      customDrill.getDrillConfig().numberOfQuestions = 0;
    }

    // Caps each threshold so a star level always allows fewer wrong answers than there are
    // questions; e.g. with 10 questions and every cap at 12, the 4, 3 and 2 star limits become 9,
    // 8 and 7.
    if (program.areStarsEnabled()) {
      DrillConfig config = customDrill.getDrillConfig();
      config.maxWrongAnswers_4stars = Math.min(
        config.maxWrongAnswers_4stars, config.numberOfQuestions - 1
      );
      config.maxWrongAnswers_3stars = Math.min(
        config.maxWrongAnswers_3stars, config.numberOfQuestions - 2
      );
      config.maxWrongAnswers_2stars = Math.min(
        config.maxWrongAnswers_2stars, config.numberOfQuestions - 3
      );
    }
    else {
      // Without stars, the thresholds and the forced time limit go back to the drill's defaults.
      DrillConfig config = customDrill.getDrillConfig();
      DrillConfig defaultConfig = DrillConfig.getDefaultConfig(customDrill.drillId);
      config.maxWrongAnswers_4stars = defaultConfig.maxWrongAnswers_4stars;
      config.maxWrongAnswers_3stars = defaultConfig.maxWrongAnswers_3stars;
      config.maxWrongAnswers_2stars = defaultConfig.maxWrongAnswers_2stars;
      config.forcedTimeLimit = defaultConfig.forcedTimeLimit;
    }

    drill.setCustomDrillString(
      customDrill.toDrillString()
    );
  }

  /**
   * Resolves the clipboard's program, then chapter, then drill, and clears the clipboard as soon
   * as any of them no longer exists. A null UID skips that level.
   */
  public void validateClipBoard() {
    if (clipBoard == null) {
      return;
    }
    CustomProgram program = null;
    if (clipBoard.programUID != null) {
      program = getPrograms().get(clipBoard.programUID);
      if (program == null || program.isMarkedForDeletion()) {
        clipBoard = null;
        return;
      }
    }
    CustomProgramChapter chapter = null;
    if (clipBoard.chapterUID != null) {
      if (!program.isWithChapters()) {
        clipBoard = null;
        return;
      }
      chapter = program.getChapter(clipBoard.chapterUID);
      if (chapter == null) {
        clipBoard = null;
        return;
      }
    }
    if (clipBoard.drillUID != null) {
      CustomProgramDrill drill;
      if (chapter != null) {
        drill = chapter.getDrill(clipBoard.drillUID);
      }
      else {
        drill = program.getDrill(clipBoard.drillUID);
      }
      if (drill == null) {
        clipBoard = null;
        return;
      }
    }
    if (clipBoard.content != null) {
      // Content that parses to null or empty also clears the clipboard.
      String achievements = AchievementUtils.parse(clipBoard.content);
      if (achievements == null || achievements.isEmpty()) {
        clipBoard = null;
      }
    }
  }

  /**
   * Returns -1 when stars or progression are off, and 0 for an empty chapter or a program without
   * scores. Otherwise it gives the integer percentage of drills meeting the required stars, e.g. 2
   * of 3 gives 66.
   */
  public int getChapterProgress(CustomProgram program, CustomProgramChapter chapter) {
    if (!program.areStarsEnabled() || !program.isProgressionEnabled()) {
      return -1;
    }
    if (chapter.getDrills().size() == 0) {
      return 0;
    }
    CustomProgramScores scoresForProgram = scores.get(program.getUID());
    if (scoresForProgram == null) {
      return 0;
    }
    int completed = 0;
    for (CustomProgramDrill drill: chapter.getDrills()) {
      CustomProgramDrillScore scoreForDrill = scoresForProgram.getScore(drill.getUID());
      if (scoreForDrill != null && scoreForDrill.getStars() >= program.getRequiredStars()) {
        completed++;
      }
    }
    return completed * 100 / chapter.getDrills().size();
  }

  /**
   * Chapters unlock in order: a chapter is open when every chapter before it is at 100, and all
   * chapters are open when progressive unlocking, progression or stars are off.
   */
  public boolean isChapterUnlocked(CustomProgram program, CustomProgramChapter chapterToCheck) {
    if (!program.isProgressivelyUnlocked()) {
      return true;
    }
    if (!program.isProgressionEnabled() || !program.areStarsEnabled()) {
      return true;
    }
    for (CustomProgramChapter chapter: program.getChapters()) {
      // Compared by identity, so the argument must be the same object held in the program's
      // chapter list.
      if (chapter == chapterToCheck) {
        return true;
      }
      // A chapter at -1 also blocks, but -1 cannot occur here because of the checks above.
      if (getChapterProgress(program, chapter) < 100) {
        return false;
      }
    }
    return true;
  }

  /**
   * Notified once the server confirms that users were removed.
   */
  public interface removeCustomProgramUsersListener {
    void onUsersRemoved();
  }

  /**
   * Shows progress and fetches the program's users. On success it opens a multi-choice dialog
   * whose selection goes to removeUsers, and that response callback notifies the listener. The
   * callbacks look up the current main activity rather than keeping this one, since it may be gone
   * by the time the reply arrives.
   */
  public void showRemoveUserDialog(
    final String programUID, MainActivity activity,
    final removeCustomProgramUsersListener listener
  ) {
    activity.showProgress(true, R.string.getting_user_list, false);
    SyncManager syncManager = App.instance.getSyncManager();
    syncManager.api.getCustomProgramUsers(
      programUID, syncManager.user.getUID(), syncManager.user.getSecret()
    ).enqueue(
      new ApiCallback<API.Envelope<List<CustomProgramSimpleUser>>>() {
        @Override
        public void onFailure(
          Call<API.Envelope<List<CustomProgramSimpleUser>>> call, Throwable t
        ) {
          // No main activity means there is no screen to update, so the failure is dropped.
          MainActivity activity = App.instance.mainActivity;
          if (activity == null) {
            return;
          }
          activity.showProgress(false, 0, false);
          AppUtils.showDialog(
            activity, R.string.error_title, R.string.error_api_general,
            0, true, null
          );
        }

        @Override
        public void onResponse(
          Call<API.Envelope<List<CustomProgramSimpleUser>>> call,
          Response<API.Envelope<List<CustomProgramSimpleUser>>> response
        ) {
          MainActivity activity = App.instance.mainActivity;
          if (activity == null) {
            return;
          }
          activity.showProgress(false, 0, false);
          // A failed HTTP call, a missing body or a non-zero envelope status is treated as the
          // same general error.
          if (
            response == null ||
            !response.isSuccessful() ||
            response.body() == null ||
            response.body().status != 0
          ) {
            AppUtils.showDialog(
              activity, R.string.error_title, R.string.error_api_general,
              0, true, null
            );
            return;
          }
          // An empty user list shows a message instead of opening an empty dialog.
          if (response.body().data == null || response.body().data.size() == 0) {
            AppUtils.showDialog(
              activity, R.string.error_title, R.string.no_user_found,
              0, true, null
            );
            return;
          }
          removeUsersDialog(
            programUID, response.body().data, listener
          );
        }
      }
    );
  }

  private void removeUsersDialog(
      String programUID, List<CustomProgramSimpleUser> users, removeCustomProgramUsersListener listener
  ) {
    MainActivity activity = App.instance.mainActivity;
    if (activity == null) {
      return;
    }
    // Names are kept in the same order as users, so the selected indices map back to the right
    // user objects.
    List<String> userNames = new ArrayList<>();
    for (CustomProgramSimpleUser user: users) {
      userNames.add(user.userName);
    }
    Dialog.DialogBuilder dialogBuilder = new Dialog.DialogBuilder(activity);
    dialogBuilder.title(R.string.menu_remove_user);
    dialogBuilder.content(R.string.remove_user_select);
    dialogBuilder.positiveText(R.string.dialog_remove);
    dialogBuilder.negativeText(R.string.dialog_cancel);
    dialogBuilder.items(userNames);
    // No preselection and no single-choice callback, so the dialog acts only as a multi-choice
    // list.
    dialogBuilder.selectedIndices = null;
    dialogBuilder.listCallback = null;
    dialogBuilder.multiChoiceCallback = new RemoveUsersSelectionCallback(
        this, users, programUID, listener
    );
    Dialog dialog = new Dialog(dialogBuilder);
    dialog.show();
  }

  /**
   * Called with the UIDs picked in the dialog; the progress text is singular for one user and
   * plural otherwise.
   */
  void removeUsers(
      String programUID, List<String> userUIDs, removeCustomProgramUsersListener listener
  ) {
    MainActivity activity = App.instance.mainActivity;
    if (activity == null) {
      return;
    }
    if (userUIDs.size() == 1) {
      activity.showProgress(true, R.string.removing_user, false);
    }
    else {
      activity.showProgress(true, R.string.removing_users, false);
    }
    SyncManager syncManager = App.instance.getSyncManager();
    syncManager.api.removeCustomProgramUsers(
      userUIDs, programUID, syncManager.user.getUID(), syncManager.user.getSecret()
    ).enqueue(
      new RemoveUsersResponseCallback(this, userUIDs, listener)
    );
  }
}
