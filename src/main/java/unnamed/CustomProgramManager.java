/*
 * Keeps the user's custom training programs, their drill scores and the ordered list of program
 * ids in memory, and mirrors them to the app's cached string preferences as JSON via Moshi
 * adapters. The constructor calls load, which fills the shared lists and maps; most other methods
 * read or change those maps and then write them back through persistProgram, saveProgramList or a
 * background runnable. Helpers turn stored scores into chapter percentages and unlock state, check
 * that a program, chapter or drill a screen refers to still exists, and keep drill uids unique.
 * applySync merges a server sync into local state, and other methods build launcher shortcuts and
 * the remove-users dialog flow.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Icon;
import android.net.Uri;
import android.os.Build;
import android.widget.ImageView;

import androidx.core.content.pm.ShortcutInfoCompat;
import androidx.core.content.pm.ShortcutManagerCompat;
import androidx.core.graphics.drawable.IconCompat;

import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.API;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.completetrainerapps.api.data.CustomProgramSimpleUser;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.api.data.CustomProgramChapter;
import com.zalberio.completetrainerapps.api.data.CustomProgramDrill;
import com.zalberio.completetrainerapps.api.data.CustomProgramDrillScore;
import com.zalberio.completetrainerapps.api.data.CustomProgramScores;
import com.zalberio.completetrainerapps.drill.DrillConfig;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.squareup.moshi.Types;
import com.squareup.moshi.internal.Util;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public final class CustomProgramManager {
  /**
   * Ordered program ids as stored under "customPrograms"; the entry "0" is kept in it by load and
   * getProgramIds and is never looked up as a program.
   */
  public List<String> programIds = null;
  /**
   * Programs keyed by uid; filled by load and applySync, and read through getPrograms, which
   * creates it when null.
   */
  public Hashtable<String, CustomProgram> programs = null;
  /**
   * Scores keyed by program uid, parallel to programs but not always holding an entry for every
   * program.
   */
  public Hashtable<String, CustomProgramScores> scoresByProgram = null;
  public boolean initialized = false;
  /**
   * Program, chapter, drill and extra the screens point at; validateSelection sets it to null when
   * any part no longer resolves.
   */
  public CustomProgramSelection selection = null;
  /**
   * Set while the custom training screen is in edit mode, so that it reopens in edit mode.
   */
  public boolean dirty = false;
  /**
   * The adapters are built once in the constructor and shared by load, persistProgram and
   * saveProgramList.
   */
  public final JsonAdapter<CustomProgram> programAdapter;
  public final JsonAdapter<CustomProgramScores> scoresAdapter;
  public final JsonAdapter<List<String>> stringListAdapter;

  public CustomProgramManager() {
    Moshi converterFactory = new Moshi.Builder().build();
    programAdapter = converterFactory.adapter(CustomProgram.class);
    scoresAdapter = converterFactory.adapter(CustomProgramScores.class);
    stringListAdapter = converterFactory.adapter(Types.newParameterizedType(List.class, String.class), Util.NO_ANNOTATIONS, null);
    // load uses the three adapters, so it must run after they are assigned.
    load();
  }

  /**
   * With a loaded manager, counts the visible ids; without one it reads the cached id list
   * directly so the manager need not be built.
   */
  public static boolean hasAnyProgram() {
    APIUser user = App.instance.getSessionState().user;
    CustomProgramManager customProgramManager =
        App.instance.getAuxState(false);

    if (customProgramManager == null) {
      // Only a student with home customization enabled can have programs hidden, so only then is
      // the list parsed and checked id by id.
      if (user != null && user.isAStudent() && App.instance.appInfo.homeCustomizationEnabled) {
        JsonAdapter<List<String>> customProgramIdsJsonAdapter = new Moshi.Builder().build()
            .adapter(Types.newParameterizedType(List.class, String.class), Util.NO_ANNOTATIONS, null);
        List programIds = null;
        try {
          programIds = (List) customProgramIdsJsonAdapter.fromJson(App.getCachedString("customPrograms", "[]", true));
          if (programIds == null || programIds.isEmpty()) {
            return false;
          }
          String[] homeCustomizationArray = user.getHomeCustomizationArray();
          // The first id other than "0" that the home customization does not hide is enough to
          // answer true.
          for (String programId : (List<String>) programIds) {
            if (
              !"0".equals(programId) && !isInHomeCustomization(programId, user, homeCustomizationArray)
            ) {
              return true;
            }
          }
          return false;
        } catch (IOException e) {
          // Falls back to the plain pattern check below
        }
      }
      // Pattern check on the raw JSON: any letter or digit 1 to 9 means some id besides "0". For
      // example a stored list holding only "0" has no such character and gives false, while one
      // holding "a0" gives true.
      return App.getCachedString("customPrograms", "[]", true).matches(".*[a-zA-Z1-9].*");
    } else {
      // The "0" entry counts as one visible item, so two or more means at least one other program
      // is shown.
      return customProgramManager.getVisiblePrograms(user).size() >= 2;
    }
  }

  /**
   * Passing a null customization makes the method fetch the user's array itself, which is what
   * callers without a cached array rely on.
   */
  public static boolean isInHomeCustomization(String programId, APIUser user, String[] customization) {
    if (customization == null) {
      customization = user.getHomeCustomizationArray();
    }

    // Customization entries for programs have the form "cp:" plus the id, so id "ab1" is matched
    // only by the exact entry "cp:ab1".
    String key = StringUtils.concat("cp:", programId);
    for (String sub : customization) {
      if (key.equals(sub)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns ids, not program objects, in the order of getProgramIds; an id with no loaded program
   * is still listed because only a found program marked for deletion is skipped.
   */
  public ArrayList getVisiblePrograms(APIUser user) {
    ArrayList newProgramList = new ArrayList();
    List programIds = getProgramIds();

    String[] homeCustomizationArray = null;
    if (
      user == null ||
      !user.isAStudent() ||
      !App.instance.appInfo.homeCustomizationEnabled
    ) {
      // Don't use customization if the home customization feature is disabled,
      // the user is not a student or if there is no user at all
      homeCustomizationArray = null;
    } else {
      // Use the user's home customization
      homeCustomizationArray = user.getHomeCustomizationArray();
    }

    for (String programId : (List<String>) programIds) {
      // The "0" entry is always kept and is never filtered by customization.
      if ("0".equals(programId)) {
        newProgramList.add(programId);
        continue;
      }
      CustomProgram customProgram = (CustomProgram) getPrograms().get(programId);
      if (customProgram != null && customProgram.isMarkedForDeletion()) {
        continue;
      }
      if (homeCustomizationArray != null && isInHomeCustomization(programId, user, homeCustomizationArray)) {
        continue;
      }
      newProgramList.add(programId);
    }
    return newProgramList;
  }

  /**
   * Checks the selection from the outside in, program, then chapter, then drill, because each
   * lookup needs the object resolved by the step before.
   */
  public void validateSelection() {
    if (selection == null) return;

    CustomProgram program = null;
    if (selection.programUid != null) {
      program = (CustomProgram) getPrograms().get(selection.programUid);
      if (program == null || program.isMarkedForDeletion()) {
        selection = null;
        return;
      }
    }

    CustomProgramChapter chapter = null;
    if (selection.chapterUid != null) {
      if (!program.isWithChapters()) {
        selection = null;
        return;
      }

      chapter = program.getChapter(selection.chapterUid);
      if (chapter == null) {
        selection = null;
        return;
      }
    }

    // Without a chapter the drill is looked up in the program's flat drill list.
    if (selection.drillUid != null) {
      CustomProgramDrill drill = null;
      if (chapter != null) {
        drill = chapter.getDrill(selection.drillUid);
      } else {
        drill = program.getDrill(selection.drillUid);
      }

      if (drill == null) {
        selection = null;
        return;
      }

    }

    if (selection.extra != null) {
      // An extra that is blank after trimming counts as no extra, so the whole selection is
      // dropped.
      String extra = ValueUtils.trimToNull(selection.extra);
      if (extra == null || extra.isEmpty()) {
        selection = null;
      }
    }
  }

  public static String getLastDrillUid() {
    // Returns "" when nothing has been cached yet.
    return App.getCachedString("lastCustomProgramDrill", "", false);
  }

  // Other names of the members above, used by the drill and results screens.

  public static String getLastCustomProgramDrill() {
    return getLastDrillUid();
  }

  public Hashtable<String, CustomProgram> getCustomPrograms() {
    return getPrograms();
  }

  public Hashtable<String, CustomProgramScores> getAllScores() {
    return getScoresMap();
  }

  public CustomProgramScores getProgramScores(String programUid) {
    return getOrCreateScores(programUid);
  }

  /**
   * Forwards its two flags unchanged as the second and third arguments of runInBackground.
   */
  public void saveScores(String programUid, boolean saveProgramList, boolean saveScores) {
    runInBackground(programUid, saveProgramList, saveScores);
  }

  public int getChapterCompletion(CustomProgram program, CustomProgramChapter chapter) {
    return getChapterProgressPercent(program, chapter);
  }

  public boolean ensureLoaded(String source, String programUid, String chapterUid, String drillUid, long scoringVersion) {
    return isDrillAvailable(source, programUid, chapterUid, drillUid, scoringVersion);
  }

  public static int getActionBarColor(Activity activity, CustomProgram program) {
    return getProgramBackgroundColor(activity, program);
  }

  public static int getSecondaryColor(Activity activity, CustomProgram program) {
    return getProgramColorAttr(activity, program);
  }

  /**
   * Passing scoring version 0 disables the version check in the full overload.
   */
  public boolean isDrillAvailable(String source, String programUid, String chapterUid, String drillUid) {
    return isDrillAvailable(source, programUid, chapterUid, drillUid, 0);
  }

  /**
   * Returns true only when every given part resolves; on each failure it shows a message and
   * navigates away, so callers only need to stop on false.
   */
  public boolean isDrillAvailable(String source, String programUid, String chapterUid, String drillUid, long scoringVersion) {
    if (!isUserReady(source)) return false;

    CustomProgram program = (CustomProgram) getPrograms().get(programUid);
    if (program == null || program.isMarkedForDeletion()) {
      Toaster.showMessage(R.string.custom_program_unavailable);
      NavigationManager.getInstance().resetToCustomTraining(source, false);
      return false;
    }

    CustomProgramChapter chapter = null;
    // A null or empty chapter uid means the drill is expected in the program's flat list.
    if (chapterUid != null && !chapterUid.isEmpty()) {
      if (!program.isWithChapters()) {
        Toaster.showMessage(R.string.custom_program_chapter_unavailable);
        NavigationManager.getInstance().goToCustomProgram(program, null, source);
        return false;
      }

      chapter = program.getChapter(chapterUid);
      if (chapter == null) {
        Toaster.showMessage(R.string.custom_program_chapter_unavailable);
        NavigationManager.getInstance().goToCustomProgram(program, null, source);
        return false;
      }
    }

    if (drillUid != null && !drillUid.isEmpty()) {
      CustomProgramDrill drill = null;
      if (chapter != null) {
        drill = chapter.getDrill(drillUid);
      } else {
        drill = program.getDrill(drillUid);
      }

      if (drill == null) {
        Toaster.showMessage(R.string.custom_program_drill_unavailable);
        // Returns the user to the program page, opened at the chapter only when the program uses
        // chapters.
        NavigationManager.getInstance().goToCustomProgram(program, program.isWithChapters() ? chapter : null, source);
        return false;
      }

      // A positive scoring version from the caller must match the drill's; for example a caller
      // holding version 2 for a drill now at version 3 is sent back with the updated message.
      if (scoringVersion > 0 && drill.getScoringVersion() != scoringVersion) {
        Toaster.showMessage(R.string.custom_program_drill_updated);
        NavigationManager.getInstance().goToCustomProgram(program, program.isWithChapters() ? chapter : null, source);
        return false;
      }
    }

    return true;
  }

  /**
   * Without a session or a signed-in user the screen is reset to custom training and false is
   * returned.
   */
  public static boolean isUserReady(String source) {
    UserSession sessionState = App.instance.getSessionState();

    if (sessionState == null || sessionState.user == null) {
      NavigationManager.getInstance().resetToCustomTraining(source, false);
      return false;
    }

    return true;
  }

  /**
   * Uses the drill number directly as the list index of the next drill, which works with a
   * one-based number: a current drill at index 1 with number 2 yields the drill at index 2.
   */
  public static CustomProgramDrill getNextDrill(CustomProgram program, CustomProgramChapter chapter, String currentDrillUid) {
    if (program.isWithChapters()) {
      int drillNumber = chapter.getDrillNumber(currentDrillUid);
      if (drillNumber < chapter.getDrills().size()) {
        return (CustomProgramDrill) chapter.getDrills().get(drillNumber);
      } else {
        // After a chapter's last drill, the chapter number indexes the next chapter in the same
        // way; its first drill is returned, or null when that chapter is empty.
        int chapterNumber = program.getChapterNumber(chapter.getUID());
        if (chapterNumber < program.getChapters().size()) {
          CustomProgramChapter nextChapter = (CustomProgramChapter) program.getChapters().get(chapterNumber);
          if (!nextChapter.getDrills().isEmpty()) {
            return (CustomProgramDrill) nextChapter.getDrills().get(0);
          }
        }
      }
    } else {
      // Returns null after the last drill of a flat program, and also after the last drill of the
      // last chapter.
      int drillNumber = program.getDrillNumber(currentDrillUid);
      if (drillNumber < program.getDrills().size()) {
        return (CustomProgramDrill) program.getDrills().get(drillNumber);
      }
    }

    return null;
  }

  /**
   * Drops each stored score whose drill no longer exists or whose scoring version is older than
   * the drill's, and reports whether anything was removed so the caller knows to save the scores.
   */
  public boolean removeOutdatedScores(String programUid) {
    boolean changed = false;

    CustomProgram program = (CustomProgram) programs.get(programUid);
    CustomProgramScores currentScores = (CustomProgramScores) scoresByProgram.get(programUid);
    if (currentScores == null) return false;

    // Maps every drill uid in the program to its current scoring version, across all chapters when
    // chapters are used.
    Hashtable versions = new Hashtable();
    if (program.isWithChapters()) {
      for (CustomProgramChapter chapter : (ArrayList<CustomProgramChapter>) program.getChapters()) {
        ArrayList drills = chapter.getDrills();
        for (CustomProgramDrill drill : (ArrayList<CustomProgramDrill>) drills) {
          versions.put(drill.getUID(), drill.getScoringVersion());
        }
      }
    } else {
      ArrayList drills = program.getDrills();
      for (CustomProgramDrill drill : (ArrayList<CustomProgramDrill>) drills) {
        versions.put(drill.getUID(), drill.getScoringVersion());
      }
    }

    Iterator<Map.Entry<String, CustomProgramDrillScore>> iterator = currentScores.getScores().entrySet().iterator();
    // Removing through the iterator is what allows deleting entries from the map while walking it.
    while (iterator.hasNext()) {
      Map.Entry<String, CustomProgramDrillScore> entry = iterator.next();
      Long goodVersion = (Long) versions.get(entry.getKey());
      // For example a drill at version 4 with a score stored at version 3 loses the score, while a
      // score at version 4 or later is kept.
      if (goodVersion == null || goodVersion > entry.getValue().getScoringVersion()) {
        iterator.remove();
        changed = true;
      }
    }

    return changed;
  }

  /**
   * Draws base-36 ids until one is not used by any drill of the program.
   */
  public static String generateDrillUid(CustomProgram customProgram) {
    String uid;
    do {
      uid = AppHelper.getInstance().generateBase36Id();
    } while (containsDrill(customProgram, uid));
    return uid;
  }

  /**
   * Like generateDrillUid but also rejects ids used by drills in newDrills, which are not yet part
   * of the program.
   */
  public static String generateUniqueDrillUid(CustomProgram customProgram, ArrayList<CustomProgramDrill> newDrills) {
    while (true) {
      String uid = AppHelper.getInstance().generateBase36Id();

      if (containsDrill(customProgram, uid)) {
        continue;
      }

      boolean found = false;
      for (CustomProgramDrill newDrill: newDrills) {
        if (newDrill.getUID().equals(uid)) {
          found = true;
          break;
        }
      }
      if (!found) {
        return uid;
      }
    }
  }

  /**
   * Searches every chapter when the program uses chapters, otherwise only the flat drill list.
   */
  public static boolean containsDrill(CustomProgram customProgram, String uid) {
    if (customProgram.isWithChapters()) {
      for (CustomProgramChapter chapter : (ArrayList<CustomProgramChapter>) customProgram.getChapters()) {
        if (chapter.getDrill(uid) != null) return true;
      }
    } else {
      return customProgram.getDrill(uid) != null;
    }

    return false;
  }

  /**
   * The new uid is generated before the drill is renamed, and the drill's score is moved to the
   * new uid so its progress stays with it.
   */
  public static void reassignDrillUid(CustomProgram customProgram, CustomProgramScores scores, CustomProgramDrill drill) {
    String oldUid = drill.getUID();
    String newUUid = generateDrillUid(customProgram);

    if (scores != null && scores.getScores().containsKey(oldUid)) {
      CustomProgramDrillScore drillScores = (CustomProgramDrillScore) scores.getScores().get(oldUid);
      scores.getScores().remove(oldUid);
      scores.setScore(newUUid, drillScores);
    }

    drill.setUID(newUUid);
  }

  /**
   * The first drill with a given uid keeps it and each later duplicate gets a fresh one, across
   * chapters too: drills A, B, A become A, B and a new id.
   */
  public void repairDuplicateUids(CustomProgram customProgram, CustomProgramScores scores) {
    ArrayList<String> uids = new ArrayList<>();
    boolean hasChanges = false;

    if (customProgram.isWithChapters()) {
      for (CustomProgramChapter chapter : (ArrayList<CustomProgramChapter>) customProgram.getChapters()) {
        for (CustomProgramDrill newDrill : (ArrayList<CustomProgramDrill>) chapter.getDrills()) {
          if (uids.contains(newDrill.getUID())) {
            reassignDrillUid(customProgram, scores, newDrill);
            hasChanges = true;
          }
          // The uid is recorded after any reassignment, so the fresh id also takes part in later
          // duplicate checks.
          uids.add(newDrill.getUID());
        }
      }
    } else {
      for (CustomProgramDrill newDrill: (ArrayList<CustomProgramDrill>) customProgram.getDrills()) {
        if (uids.contains(newDrill.getUID())) {
          reassignDrillUid(customProgram, scores, newDrill);
          hasChanges = true;
        }
        uids.add(newDrill.getUID());
      }
    }

    // A repaired program gets a new version and is stored together with its scores, since
    // reassignment may have moved score entries.
    if (hasChanges) {
      customProgram.setVersion();
      persistProgram(customProgram.getUID(), true);
    }
  }

  /**
   * Chapters are all open unless progressive unlocking, progression and stars are all enabled.
   */
  public boolean isChapterUnlocked(CustomProgram program, CustomProgramChapter chapter) {
    if (
      !program.isProgressivelyUnlocked() || !program.isProgressionEnabled() || !program.areStarsEnabled()
    ) {
      return true;
    }

    // Walks chapters in order; a chapter is unlocked when every earlier chapter is at 100 percent.
    // With chapters 1 at 100 and 2 at 80, chapter 2 is unlocked and chapter 3 is not.
    for (CustomProgramChapter unlockedChapter: (ArrayList<CustomProgramChapter>) program.getChapters()) {
      if (unlockedChapter.getUID().equals(chapter.getUID())) return true;
      if (getChapterProgressPercent(program, unlockedChapter) < 100) return false;
    }

    return true;
  }

  /**
   * Returns -1 when stars or progression are off, meaning no percentage applies; a chapter without
   * drills or a program without scores gives 0.
   */
  public int getChapterStarPercent(CustomProgram program, CustomProgramChapter chapter) {
    if (!program.areStarsEnabled() || !program.isProgressionEnabled()) {
      return -1;
    }
    if (chapter.getDrills().isEmpty()) return 0;

    CustomProgramScores scores = (CustomProgramScores) scoresByProgram.get(program.getUID());
    if (scores == null) return 0;

    int totalStars = 0;
    for (CustomProgramDrill drill : (ArrayList<CustomProgramDrill>) chapter.getDrills()) {
      CustomProgramDrillScore scoring = scores.getScore(drill.getUID());
      if (scoring != null && scoring.getStars() >= 5) {
        totalStars++;
      }
    }

    // Integer division rounds down: 2 of 3 drills at five stars or more gives 66.
    return totalStars * 100 / chapter.getDrills().size();
  }

  public int getChapterProgressPercent(CustomProgram program, CustomProgramChapter chapter) {
    if (!program.areStarsEnabled() || !program.isProgressionEnabled()) {
      return -1;
    }
    if (chapter.getDrills().isEmpty()) return 0;

    CustomProgramScores scores = (CustomProgramScores) scoresByProgram.get(program.getUID());
    if (scores == null) return 0;

    int totalPassed = 0;
    for (CustomProgramDrill drill : (ArrayList<CustomProgramDrill>) chapter.getDrills()) {
      CustomProgramDrillScore scoring = scores.getScore(drill.getUID());
      // A drill counts as passed when its stars reach the program's required stars; with 3
      // required and 3 of 4 drills passing the result is 75.
      if (scoring != null && scoring.getStars() >= program.getRequiredStars()) {
        totalPassed++;
      }
    }

    return totalPassed * 100 / chapter.getDrills().size();
  }

  /**
   * Needs a signed-in session user; the progress dialog stays up until FetchCallback handles the
   * reply.
   */
  public void fetchProgram(String programId, final CRTActivity activity, ProgramCallback programCallback) {
    final UserSession session = App.instance.getSessionState();
    activity.showProgressDialog(true, R.string.getting_user_list, false, null);

    session.api.requestProgram(
      programId, session.user.getUID(), session.user.getSecret()
    ).enqueue(new FetchCallback(this, programId, programCallback));
  }

  /**
   * Returns the live list, never empty, so callers can add and remove ids directly; an empty list
   * gets the "0" entry.
   */
  public List<String> getProgramIds() {
    if (programIds == null) {
      programIds = new ArrayList();
    }
    if (programIds.isEmpty()) {
      programIds.add("0");
    }
    return programIds;
  }

  public Hashtable<String, CustomProgram> getPrograms() {
    if (programs == null) {
      programs = new Hashtable();
    }
    return programs;
  }

  /**
   * Inserts a new empty scores object when none exists, so later changes to it are held in the
   * shared map.
   */
  public CustomProgramScores getOrCreateScores(String programUid) {
    CustomProgramScores scores = (CustomProgramScores) getScoresMap().get(programUid);
    if (scores == null) {
      scores = new CustomProgramScores();
      getScoresMap().put(programUid, scores);
    }
    return scores;
  }

  public Hashtable<String, CustomProgramScores> getScoresMap() {
    if (scoresByProgram == null) {
      scoresByProgram = new Hashtable();
    }
    return scoresByProgram;
  }

  /**
   * Sums stored drill scores over all chapters or over the flat drill list; drills without a score
   * add 0.
   */
  public int getProgramScore(CustomProgram program) {
    int programScore = 0;
    if (program.isWithChapters()) {
      for (CustomProgramChapter chapter : (ArrayList<CustomProgramChapter>) program.getChapters()) {
        programScore += getChapterScore(chapter, program.getUID());
      }
    } else {
      ArrayList drills = program.getDrills();
      for (CustomProgramDrill drill : (ArrayList<CustomProgramDrill>) drills) {
        programScore += getDrillScore(program.getUID(), drill.getUID());
      }
    }

    return programScore;
  }

  public int getChapterScore(CustomProgramChapter chapter, String programUid) {
    int chapterScore = 0;

    ArrayList drills = chapter.getDrills();
    for (CustomProgramDrill drill : (ArrayList<CustomProgramDrill>) drills) {
      chapterScore += getDrillScore(programUid, drill.getUID());
    }

    return chapterScore;
  }

  public int getDrillScore(String programUid, String drillUid) {
    CustomProgramScores scores = (CustomProgramScores) getScoresMap().get(programUid);
    if (scores == null) return 0;

    CustomProgramDrillScore drillScore = scores.getScore(drillUid);
    if (drillScore == null) return 0;

    return drillScore.getScore();
  }

  /**
   * Stars of the drill's stored score; 0 without a score.
   */
  public int getDrillStars(String programUid, String drillUid) {
    CustomProgramScores scores = getScoresMap().get(programUid);
    if (scores == null) return 0;

    CustomProgramDrillScore drillScore = scores.getScore(drillUid);
    if (drillScore == null) return 0;

    return drillScore.getStars();
  }

  /**
   * Reads the title cached by updateDrillStrings; null when it was never cached.
   */
  public static String getDrillTitle(String programUid, String drillUid) {
    return App.getCachedString("customProgram_" + programUid + "_" + drillUid + "_title", null, false);
  }

  public static String getDrillDescription(String programUid, String drillUid) {
    return App.getCachedString("customProgram_" + programUid + "_" + drillUid + "_desc", null, false);
  }

  /**
   * Caches the drill's display title and description under keys built from program uid and drill
   * uid, read back by getDrillTitle and getDrillDescription.
   */
  public static void updateDrillStrings(String programUid, CustomProgramDrill programDrill, Activity activity) {
    CustomDrill customDrill = programDrill.getCustomDrill();
    String name;
    // Name setting 2 with a custom name set uses that name; any other case, including the default
    // 1, uses the drill type's name.
    if (
      customDrill.getProperty("name", 1) == 2 &&
      customDrill.getCustomName() != null
    ) {
      name = customDrill.getCustomName();
    } else {
      name = customDrill.getTypeName();
    }
    App.cacheString(
      "customProgram_" + programUid + "_" + programDrill.getUID() + "_title",
      name,
      false
    );
    String description = null;
    int descriptionSetting = customDrill.getProperty("description", 0);
    // Description setting 1 gives the plain description, 2 the custom text, and any other value,
    // including the default 0, an HTML description with a font tag colored from the current theme.
    if (descriptionSetting == 1) {
      description = customDrill.getDescription(activity);
    } else if (descriptionSetting == 2) {
      description = customDrill.getCustomDescription();
    } else {
      description = customDrill.getHtmlDescription(
        activity,
        "<font color=\"" +
        ResourceUtils.colorToHex(
          ResourceUtils.resolveColorAttr(R.attr.App_CardCustomDrillFieldValue, activity)
        ) +
        "\">"
      );
    }
    App.cacheString(
      "customProgram_" + programUid + "_" + programDrill.getUID() + "_desc",
      description,
      false
    );
  }

  /**
   * Fits a drill's configuration to the program's scoring and star settings and writes the changed
   * drill back into the program drill's string.
   */
  public static void applyProgramSettings(CustomProgram program, CustomProgramDrill programDrill) {
    CustomDrill customDrill = programDrill.getCustomDrill();
    customDrill.properties.remove("score");
    // With scoring on, a drill with no positive question count gets its type's default count; with
    // scoring off, a positive count is set to 0.
    if (program.isScoringEnabled() && customDrill.getProperty("questions", 0) <= 0) {
      customDrill.getConfig().numberOfQuestions = DrillConfig.getDefaultConfig(customDrill.type).numberOfQuestions;
    } else if (!program.isScoringEnabled() && customDrill.getProperty("questions", 0) > 0) {
      customDrill.getConfig().numberOfQuestions = 0;
    }
    if (program.areStarsEnabled()) {
      // Keep the allowed wrong answers per star level below the number of questions
      DrillConfig config = customDrill.getConfig();
      // Each lower star level must allow fewer wrong answers than the level above: with 10
      // questions the caps are 9, 8 and 7, so a 4-star limit of 12 becomes 9.
      config.maxWrongAnswers_4stars = Math.min(config.maxWrongAnswers_4stars, config.numberOfQuestions - 1);
      config.maxWrongAnswers_3stars = Math.min(config.maxWrongAnswers_3stars, config.numberOfQuestions - 2);
      config.maxWrongAnswers_2stars = Math.min(config.maxWrongAnswers_2stars, config.numberOfQuestions - 3);
    } else {
      // Without stars, the wrong-answer limits and forced time limit are reset to the type's
      // defaults.
      DrillConfig config = customDrill.getConfig();
      DrillConfig defaultConfig = DrillConfig.getDefaultConfig(customDrill.type);
      config.maxWrongAnswers_4stars = defaultConfig.maxWrongAnswers_4stars;
      config.maxWrongAnswers_3stars = defaultConfig.maxWrongAnswers_3stars;
      config.maxWrongAnswers_2stars = defaultConfig.maxWrongAnswers_2stars;
      config.forcedTimeLimit = defaultConfig.forcedTimeLimit;
    }
    // Serializing is what makes the changes above part of the stored program drill.
    programDrill.setCustomDrillString(customDrill.serialize());
  }

  public static void removeDrillStrings(String programUid, String drillUid) {
    App.removeCachedPreference("customProgram_" + programUid + "_" + drillUid + "_title");
    App.removeCachedPreference("customProgram_" + programUid + "_" + drillUid + "_desc");
  }

  /**
   * Removes the cached title and description of every drill, across chapters when the program uses
   * them.
   */
  public static void removeProgramStrings(CustomProgram program) {
    if (program.isWithChapters()) {
      for (CustomProgramChapter chapter : (ArrayList<CustomProgramChapter>) program.getChapters()) {
        for (CustomProgramDrill drill : (ArrayList<CustomProgramDrill>) chapter.getDrills()) {
          removeDrillStrings(program.getUID(), drill.getUID());
        }
      }
    } else {
      for (CustomProgramDrill drill : (ArrayList<CustomProgramDrill>) program.getDrills()) {
        removeDrillStrings(program.getUID(), drill.getUID());
      }
    }
  }

  /**
   * Maps color codes 1 to 5 to secondary theme colors; any other code is reported and falls back
   * to red.
   */
  public static int getProgramColorAttr(Activity activity, CustomProgram program) {
    switch (program.getColor()) {
      case 1:
        return ResourceUtils.resolveColorAttr(R.attr.BGS_Secondary_Red, activity);
      case 2:
        return ResourceUtils.resolveColorAttr(R.attr.BGS_Secondary_Orange, activity);
      case 3:
        return ResourceUtils.resolveColorAttr(R.attr.BGS_Secondary_Blue, activity);
      case 4:
        return ResourceUtils.resolveColorAttr(R.attr.BGS_Secondary_Green, activity);
      case 5:
        return ResourceUtils.resolveColorAttr(R.attr.BGS_Secondary_ArcadeBlue, activity);
    }

    ErrorReporter.report(
      new RuntimeException(
        "Invalid custom program color: " +
        program.getColor()
      )
    );

    return ResourceUtils.resolveColorAttr(R.attr.BGS_Secondary_Red, activity);
  }

  /**
   * Same code mapping as getProgramColorAttr but for the main background color.
   */
  public static int getProgramBackgroundColor(Activity activity, CustomProgram program) {
    switch (program.getColor()) {
      case 1: return ResourceUtils.resolveColorAttr(R.attr.BGS_Red, activity);
      case 2: return ResourceUtils.resolveColorAttr(R.attr.BGS_Orange, activity);
      case 3: return ResourceUtils.resolveColorAttr(R.attr.BGS_Blue, activity);
      case 4: return ResourceUtils.resolveColorAttr(R.attr.BGS_Green, activity);
      case 5: return ResourceUtils.resolveColorAttr(R.attr.BGS_ArcadeBlue, activity);
    }

    ErrorReporter.report(
      new RuntimeException(
        "Invalid custom program color: " +
        program.getColor()
      )
    );

    return ResourceUtils.resolveColorAttr(R.attr.BGS_Red, activity);
  }

  /**
   * Same code mapping, resolving wheel button background drawables.
   */
  public static int getWheelButtonBackground(Activity activity, CustomProgram program) {
    switch (program.getColor()) {
      case 1: return ResourceUtils.resolveDrawableAttr(R.attr.App_WheelButtonBackgroundDrawable_Red, activity);
      case 2: return ResourceUtils.resolveDrawableAttr(R.attr.App_WheelButtonBackgroundDrawable_Orange, activity);
      case 3: return ResourceUtils.resolveDrawableAttr(R.attr.App_WheelButtonBackgroundDrawable_Blue, activity);
      case 4: return ResourceUtils.resolveDrawableAttr(R.attr.App_WheelButtonBackgroundDrawable_Green, activity);
      case 5: return ResourceUtils.resolveDrawableAttr(R.attr.App_WheelButtonBackgroundDrawable_ArcadeBlue, activity);
    }

    ErrorReporter.report(
      new RuntimeException(
        "Invalid custom program color: " +
        program.getColor()
      )
    );

    return ResourceUtils.resolveDrawableAttr(R.attr.App_WheelButtonBackgroundDrawable_Red, activity);
  }

  /**
   * Returns the image name only when it is one of the built-in names; anything else is reported
   * and replaced by "level1".
   */
  public static String validateImage(CustomProgram program) {
    switch (program.getImage()) {
      case "completerhythmtrainer": return "completerhythmtrainer";
      case "level1": return "level1";
      case "level2": return "level2";
      case "level3": return "level3";
      case "level4": return "level4";
      case "easy": return "easy";
      case "arcade": return "arcade";
      case "achievements": return "achievements";
      case "customdrills": return "customdrills";
    }

    ErrorReporter.report(
      new RuntimeException(
        "Invalid custom program image: " +
        program.getImage()
      )
    );

    return "level1";
  }

  public static void setProgramImage(CustomProgram program, ImageView imageView, CRTActivity activity) {
    // Custom images are drawn over the program's background color and loaded from the user's image
    // path only if the file exists.
    if (program.isCustomImage()) {
      imageView.setBackgroundColor(CustomProgramManager.getProgramBackgroundColor(activity, program));

      String filePath = UserSession.getCustomImagePath(program.getImage());
      File imageFile = new File(filePath);
      if (imageFile.exists()) {
        ImageLoader.loadInto("file://" + UserSession.getCustomImagePath(program.getImage()), imageView);
      }
    } else {
      String resource = null;
      // Built-in image names map to drawable names that can differ, for example "easy" to
      // "easy_mode"; unknown names are reported and shown as "level1".
      switch (program.getImage()) {
        case "completerhythmtrainer": resource = "classic_mode"; break;
        case "level1": resource = "level1"; break;
        case "level2": resource = "level2"; break;
        case "level3": resource = "level3"; break;
        case "level4": resource = "level4"; break;
        case "easy": resource = "easy_mode"; break;
        case "arcade": resource = "arcade_mode"; break;
        case "achievements": resource = "achievements"; break;
        case "customdrills": resource = "custom_drills"; break;
        default:
          ErrorReporter.report(
            new RuntimeException(
                "Invalid custom program image: " +
                    program.getImage()
            )
          );
          resource = "level1"; break;
      }

      imageView.setImageResource(AppHelper.getResourceId(resource, "drawable"));
    }
  }

  /**
   * Asks the launcher to pin a shortcut to the program; does nothing when pinning is not
   * supported. Needs a signed-in user for the label.
   */
  public static void addLauncherShortcut(CustomProgram customProgram, UserSession sessionState, Context context) {
    if (!ShortcutManagerCompat.isRequestPinShortcutSupported(context)) return;

    IconCompat iconCompat = null;
    int iconRes = 0;
    // A readable custom image becomes the icon; a missing file, a decoding error or a built-in
    // image falls back to the shortcut icon resource.
    if (customProgram.isCustomImage()) {
      String filePath = UserSession.getCustomImagePath(customProgram.getImage());
      File imageFile = new File(filePath);
      if (imageFile.exists()) {
        String imagePath = UserSession.getCustomImagePath(customProgram.getImage());
        try {
          Bitmap bitmap = ResourceUtils.toMutableBitmap(BitmapFactory.decodeFile(imagePath));
          iconCompat = IconCompat.createWithBitmap(bitmap);
        } catch (Exception e) {
          iconRes = getShortcutIconRes(customProgram);
          iconCompat = IconCompat.createWithResource(context, iconRes);
        }
      } else {
        iconRes = getShortcutIconRes(customProgram);
        iconCompat = IconCompat.createWithResource(context, iconRes);
      }
    } else {
      iconRes = getShortcutIconRes(customProgram);
      iconCompat = IconCompat.createWithResource(context, iconRes);
    }

    // The shortcut id and intent data both carry the program uid, and the intent targets
    // CRTActivity, which receives the data uri.
    ShortcutInfoCompat shortcutInfoCompat =
      new ShortcutInfoCompat.Builder(
        context, "custom_program_" + customProgram.getUID())
        .setShortLabel(customProgram.getDisplayName(sessionState.user.getUID())
      )
      .setIntent(
        new Intent(
          Intent.ACTION_VIEW,
          Uri.parse("shortcut_custom_program_" + customProgram.getUID()),
          context,
          CRTActivity.class
        )
      ).setIcon(iconCompat)
      .setLongLabel(customProgram.getDisplayName(sessionState.user.getUID()))
      .build();

    ShortcutManagerCompat.requestPinShortcut(context, shortcutInfoCompat, null);
  }

  /**
   * ShortcutManager needs API level 25 (N_MR1), so older devices return here; the pin-support
   * check is also applied.
   */
  public static void createDynamicShortcut(CustomProgram customProgram, UserSession sessionState, Context context) {
    if (
      Build.VERSION.SDK_INT < Build.VERSION_CODES.N_MR1 ||
      !ShortcutManagerCompat.isRequestPinShortcutSupported(context)
    ) {
      return;
    }

    List<ShortcutInfo> shortcutInfo = new ArrayList<>();
    ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, "custom_program_" + customProgram.getUID());
    // Dynamic shortcuts always use the resource icon, even for custom images.
    builder.setIcon(Icon.createWithResource(context, getShortcutIconRes(customProgram)));
    builder.setShortLabel(customProgram.getDisplayName(sessionState.user.getUID()));
    builder.setIntent(
      new Intent(
        Intent.ACTION_VIEW,
        Uri.parse("shortcut_custom_program_" + customProgram.getUID()),
        context,
        CRTActivity.class
      )
    );
    builder.setLongLabel(customProgram.getDisplayName(sessionState.user.getUID()));
    shortcutInfo.add(builder.build());
    context.getSystemService(ShortcutManager.class).addDynamicShortcuts(
      shortcutInfo);
  }

  /**
   * "completerhythmtrainer" and "easy" share one icon; custom or unknown image names get the level
   * 1 icon.
   */
  public static int getShortcutIconRes(CustomProgram customProgram) {
    String icon;
    switch (customProgram.getImage()) {
      case "completerhythmtrainer":
      case "easy": icon = "ic_shortcut_continue"; break;
      case "achievements": icon = "ic_shortcut_achievements"; break;
      case "arcade": icon = "ic_shortcut_arcade"; break;
      case "level1": icon = "ic_shortcut_level1"; break;
      case "level2": icon = "ic_shortcut_level2"; break;
      case "level3": icon = "ic_shortcut_level3"; break;
      case "level4": icon = "ic_shortcut_level4"; break;
      case "customdrills": icon = "ic_shortcut_custom_training"; break;
      default: icon = "ic_shortcut_level1"; break;
    }

    return AppHelper.getResourceId(icon, "drawable");
  }

  /**
   * Removes the program from the id list, cached drill strings, both maps and the stored
   * preferences, then saves the list.
   */
  public void deleteProgram(String programUid) {
    int indexOf = getProgramIds().indexOf(programUid);
    if (indexOf >= 0) {
      getProgramIds().remove(indexOf);
    }

    // Drill strings are removed while the program is still in the map, because removing them needs
    // its drills.
    CustomProgram program = (CustomProgram) getPrograms().get(programUid);
    if (program != null) {
      CustomProgramManager.removeProgramStrings(program);
    }

    getPrograms().remove(programUid);
    getScoresMap().remove(programUid);

    saveProgramList();

    App.removeCachedPreference("customProgram_" + programUid);
    App.removeCachedPreference("customProgram_" + programUid + "_scores");
  }

  /**
   * Clears stored scores, records the reset time, sets the scores sync id to -1 and saves the
   * scores in the background; unknown programs are ignored.
   */
  public void resetScores(String programUid) {
    CustomProgram program = (CustomProgram) getPrograms().get(programUid);
    if (program == null) return;

    CustomProgramScores scores = getOrCreateScores(programUid);
    scores.getScores().clear();

    program.setScoresResetId(System.currentTimeMillis());
    program.setScoresSyncId(-1);
    runInBackground(program.getUID(), false, true);
  }

  /**
   * Rebuilds all in-memory state from the cache: the id list with "0" guaranteed, then the program
   * and scores of each other id, read with "{}" as default.
   */
  public void load() {
    try {
      programIds = (List) stringListAdapter.fromJson(
        App.getCachedString("customPrograms", "[]", true)
      );
      if (programIds == null) programIds = new ArrayList();
      if (!programIds.contains("0")) programIds.add("0");

      programs = new Hashtable();
      scoresByProgram = new Hashtable();

      for (String programUid : (List<String>) programIds) {
        if (!programUid.equals("0")) {
          CustomProgram program = (CustomProgram) programAdapter.fromJson(
            App.getCachedString("customProgram_" + programUid, "{}", true)
          );
          if (program != null) {
            programs.put(programUid, program);
          }
          CustomProgramScores scores = (CustomProgramScores) scoresAdapter.fromJson(
            App.getCachedString("customProgram_" + programUid + "_scores", "{}", true)
          );
          if (scores != null) {
            scoresByProgram.put(programUid, scores);
          }
          // Duplicate repair may store the program again, so it runs after the scores for that id
          // are in the map.
          if (program != null) {
            repairDuplicateUids(program, scores);
          }
        }
      }
    } catch (Exception e) {
      throw new RuntimeException(e);
    }
  }

  /**
   * Stores off the main thread: the program programUid (with its scores when saveScores), every
   * program when allPrograms, and the list of program uids when saveProgramList.
   */
  public void saveDataInBackground(final String programUid, final boolean allPrograms,
      final boolean saveProgramList, final boolean saveScores) {
    // When allPrograms is set, programUid is ignored.
    App.postToBackground(new Runnable() {
      @Override
      public void run() {
        if (allPrograms) {
          // Iterates a copy of the keys so the map can change while the saves run.
          for (String uid : new ArrayList<>(getPrograms().keySet())) {
            persistProgram(uid, saveScores);
          }
        } else if (programUid != null) {
          persistProgram(programUid, saveScores);
        }
        if (saveProgramList) {
          saveProgramList();
        }
      }
    });
  }

  /**
   * Only passes the three arguments to ProgramRunnable and queues it on the background thread.
   */
  public void runInBackground(String programUid, boolean resetScore, boolean resetAll) {
    ProgramRunnable programRunnable =
        new ProgramRunnable(this, programUid, resetScore, resetAll);

    App.postToBackground(programRunnable);
  }

  /**
   * Writes the program JSON, optionally its scores, and then refreshes the cached drill strings;
   * unknown uids are ignored.
   */
  public void persistProgram(String programUid, boolean includeScores) {
    CustomProgram program = (CustomProgram) getPrograms().get(programUid);
    if (program == null) return;

    App.cacheString(StringUtils.concat("customProgram_", programUid), programAdapter.toJson(program), true);

    if (includeScores) {
      App.cacheString(
          StringUtils.joinKeys("customProgram_", programUid, "_scores"),
          scoresAdapter.toJson((CustomProgramScores) this.scoresByProgram.get(programUid)),
          true
      );
    }

    App app = App.instance;
    int appVersion = app.appInfo.versionCode;
    CRTActivity activity = app.currentActivity;
    // Drill strings need an activity for theme colors, so without a current activity only the JSON
    // is stored.
    if (activity == null) {
      return;
    }

    if (program.isWithChapters()) {
      for (CustomProgramChapter chapter : (ArrayList<CustomProgramChapter>) program.getChapters()) {
        for (CustomProgramDrill drill : (ArrayList<CustomProgramDrill>) chapter.getDrills()) {
          updateDrillStrings(program.getUID(), drill, activity);
        }
      }
    } else {
      for (CustomProgramDrill drill : (ArrayList<CustomProgramDrill>) program.getDrills()) {
        updateDrillStrings(program.getUID(), drill, activity);
      }
    }
  }

  /**
   * Version of the program last stored on the server (or downloaded from it), 0 if never.
   */
  public static long getSyncedVersion(String programUid) {
    // 0 is also what applySync uses to recognize an own program never uploaded.
    return App.getCachedLong("customProgram_" + programUid + "_syncedVersion", 0L);
  }

  public static void setSyncedVersion(String programUid, long version) {
    App.cacheLong("customProgram_" + programUid + "_syncedVersion", version);
  }

  /**
   * Applies the result of a session sync (see UserSession): programs deleted or saved on the
   * server, scores uploaded, and, when the download succeeded (serverPrograms not null), the
   * programs the user created or joined. While a screen is editing, downloaded programs neither
   * replace nor remove local ones.
   */
  public void applySync(APIUser user, List<CustomProgram> savedPrograms, List<String> deletedPrograms,
      List<String> syncedScores, List<CustomProgram> serverPrograms,
      Map<String, Map<String, CustomProgramDrillScore>> serverScores, boolean editing) {
    // Server deletions are applied first, together with their synced version entries.
    for (String programUid : deletedPrograms) {
      deleteProgram(programUid);
      App.removeCachedPreference("customProgram_" + programUid + "_syncedVersion");
    }
    // Uploaded programs take the server's share uid and record the uploaded version as synced.
    for (CustomProgram saved : savedPrograms) {
      CustomProgram local = getPrograms().get(saved.getUID());
      if (local != null) {
        local.setShareUID(saved.getShareUID());
        setSyncedVersion(saved.getUID(), saved.getVersion());
        persistProgram(saved.getUID(), false);
      }
    }
    // The upload time becomes the scores sync id of each program whose scores were sent.
    for (String programUid : syncedScores) {
      CustomProgram local = getPrograms().get(programUid);
      if (local != null) {
        local.setScoresSyncId(System.currentTimeMillis());
        persistProgram(programUid, false);
      }
    }
    // A null list means the download failed, so only the upload results above are kept.
    if (serverPrograms == null) {
      return;
    }
    ArrayList<String> serverUids = new ArrayList<>();
    for (CustomProgram serverProgram : serverPrograms) {
      String programUid = serverProgram.getUID();
      serverUids.add(programUid);
      CustomProgram local = getPrograms().get(programUid);
      // New programs get their server scores merged in, then scores newer versions made stale are
      // dropped and the program is stored with scores when it has any.
      if (local == null) {
        if (editing) {
          continue;
        }
        getPrograms().put(programUid, serverProgram);
        if (!getProgramIds().contains(programUid)) {
          getProgramIds().add(programUid);
        }
        Map<String, CustomProgramDrillScore> scores = serverScores.get(programUid);
        if (scores != null) {
          CustomProgramScores programScores = getOrCreateScores(programUid);
          programScores.getScores().putAll(scores);
        }
        setSyncedVersion(programUid, serverProgram.getVersion());
        removeOutdatedScores(programUid);
        persistProgram(programUid, getScoresMap().get(programUid) != null);
      } else if (serverProgram.getVersion() > local.getVersion() && !editing) {
        // Keeps the local score state of the program
        serverProgram.setScoresSyncId(local.getScoresSyncId());
        getPrograms().put(programUid, serverProgram);
        setSyncedVersion(programUid, serverProgram.getVersion());
        boolean scoresChanged = removeOutdatedScores(programUid);
        persistProgram(programUid, scoresChanged);
      } else if (local.getShareUID() == null && serverProgram.getShareUID() != null) {
        local.setShareUID(serverProgram.getShareUID());
        persistProgram(programUid, false);
      }
    }
    if (!editing) {
      // Programs the server no longer lists for the user: deleted by their creator, or the user
      // was removed from them. Own programs never stored on the server stay, to be uploaded.
      for (String programUid : new ArrayList<>(getPrograms().keySet())) {
        CustomProgram local = getPrograms().get(programUid);
        // Own programs with synced version 0 are kept even when the server does not list them.
        boolean neverUploaded = local.getCreator() == user.getUID() && getSyncedVersion(programUid) == 0;
        if (!serverUids.contains(programUid) && !neverUploaded) {
          deleteProgram(programUid);
          App.removeCachedPreference("customProgram_" + programUid + "_syncedVersion");
        }
      }
    }
    // The list is saved at the end because the steps above may add or remove ids.
    saveProgramList();
  }

  /**
   * Called when removing users from a program completes.
   */
  public interface removeCustomProgramUsersListener {
    void onUsersRemoved();
  }

  /**
   * Shows progress, fetches the program's users, then offers a multi-choice removal dialog. The
   * callbacks use the current activity; if there is none the reply is dropped.
   */
  public void showRemoveUserDialog(
    final String programUID, CRTActivity activity,
    final removeCustomProgramUsersListener listener
  ) {
    activity.showProgressDialog(true, R.string.getting_user_list, false, null);
    UserSession syncManager = App.instance.getSessionState();
    syncManager.api.getCustomProgramUsers(
      programUID, syncManager.user.getUID(), syncManager.user.getSecret()
    ).enqueue(
      new Callback<API.Envelope<List<CustomProgramSimpleUser>>>() {
        @Override
        public void onFailure(
          Call<API.Envelope<List<CustomProgramSimpleUser>>> call, Throwable t
        ) {
          // The activity is looked up again at reply time because the one that started the request
          // may be gone.
          CRTActivity activity = App.instance.currentActivity;
          if (activity == null) {
            return;
          }
          activity.showProgressDialog(false, 0, false, null);
          UiDialogs.showMessage(activity, R.string.error_title, R.string.error_api_general);
        }

        @Override
        public void onResponse(
          Call<API.Envelope<List<CustomProgramSimpleUser>>> call,
          Response<API.Envelope<List<CustomProgramSimpleUser>>> response
        ) {
          CRTActivity activity = App.instance.currentActivity;
          if (activity == null) {
            return;
          }
          activity.showProgressDialog(false, 0, false, null);
          // A failed HTTP reply, missing body or non-zero status are all shown as the same general
          // error.
          if (
            response == null ||
            !response.isSuccessful() ||
            response.body() == null ||
            response.body().status != 0
          ) {
            UiDialogs.showMessage(activity, R.string.error_title, R.string.error_api_general);
            return;
          }
          // An empty user list shows its own message instead of an empty dialog.
          if (response.body().data == null || response.body().data.size() == 0) {
            UiDialogs.showMessage(activity, R.string.error_title, R.string.no_user_found);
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
    CRTActivity activity = App.instance.currentActivity;
    if (activity == null) {
      return;
    }
    // Names are listed in the order of users, so selection indices map back to the same users in
    // RemoveUsersSelectionCallback.
    List<String> userNames = new ArrayList<>();
    for (CustomProgramSimpleUser user: users) {
      userNames.add(user.userName);
    }
    AlertDialogBuilder dialogBuilder = new AlertDialogBuilder(activity);
    dialogBuilder.title(R.string.menu_remove_user);
    dialogBuilder.content(R.string.remove_user_select);
    dialogBuilder.positiveText(R.string.dialog_remove);
    dialogBuilder.negativeText(R.string.dialog_cancel);
    dialogBuilder.setItems(userNames);
    dialogBuilder.multiChoiceCallback = new RemoveUsersSelectionCallback(
        this, users, programUID, listener
    );
    dialogBuilder.show();
  }

  void removeUsers(
      String programUID, List<String> userUIDs, removeCustomProgramUsersListener listener
  ) {
    CRTActivity activity = App.instance.currentActivity;
    if (activity == null) {
      return;
    }
    // The progress text is singular for one user and plural otherwise.
    if (userUIDs.size() == 1) {
      activity.showProgressDialog(true, R.string.removing_user, false, null);
    }
    else {
      activity.showProgressDialog(true, R.string.removing_users, false, null);
    }
    UserSession syncManager = App.instance.getSessionState();
    syncManager.api.removeCustomProgramUsers(
      userUIDs, programUID, syncManager.user.getUID(), syncManager.user.getSecret()
    ).enqueue(
      new RemoveUsersResponseCallback(this, userUIDs, listener)
    );
  }

  public void saveProgramList() {
    // Writes under "customPrograms", the key load and hasAnyProgram read.
    App.cacheString("customPrograms", stringListAdapter.toJson(programIds), true);
  }

}
