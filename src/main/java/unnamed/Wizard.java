/*
 * Builds the ordered pages for one or more wizard ids, using either page classes found by name or
 * text pages built from string resources. The factories return null if the wizard's id is already
 * marked displayed and creation is not forced. Otherwise they build a Wizard with a drill number.
 * show marks the ids as displayed and starts WizardActivity with the ids and drill number. Pages
 * are read by 1-based number.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.activities.WizardActivity;

import java.io.Serializable;
import java.util.ArrayList;

public final class Wizard implements Serializable {

  public final ArrayList<String> ids = new ArrayList<>();
  public final ArrayList<WizardPage> pages;
  public final int drillNumber;

  /**
   * For each id, pages are numbered from 1 and tried in turn. If a class named from the
   * camel-cased id and that number exists, it is instantiated; otherwise a string resource named
   * id_number gives a text page. Example: an id with no page classes and strings id_1 and id_2
   * yields two pages and stops at id_3.
   */
  public Wizard(Context context, ArrayList<String> wizardIDList, int drillNumber) {
    ids.addAll(wizardIDList);

    pages = new ArrayList<>();

    this.drillNumber = drillNumber;

    for (String wizardId : ids) {
      int i = 1;

      while (true) {
        String wizardPageClassName = "com.zalberio.completetrainerapps.displayonce.pages." + ValueUtils.toCamelCase(wizardId, '_') + "_" + i;
        Class<?> wizardPageClass;
        try {
          wizardPageClass = Class.forName(wizardPageClassName);
        } catch (ClassNotFoundException e) {
          // No dedicated page class: the page is built from string resources, and the first missing one ends the wizard
          String wizardPageStringName = wizardId + "_" + i;
          int stringResId = AppHelper.getResourceId(wizardPageStringName, "string");

          // A zero resource id means no such string exists, so this id has no more pages and the
          // outer loop moves on to the next id.
          if (stringResId == 0) {
            break;
          }
          WizardPage wizardPage = new WizardPage();
          wizardPage.text = context.getResources().getString(stringResId);
          pages.add(wizardPage);

          int titleResId = AppHelper.getResourceId(wizardPageStringName.concat("_title"), "string");
          if (titleResId > 0) {
            wizardPage.title = context.getResources().getString(titleResId);
          }

          i++;
          continue;
        }

        try {
          // Page classes need a public no-argument constructor; any failure is reported and the
          // page number still advances, so later pages of the same id are still tried.
          WizardPage wizardPage = (WizardPage) wizardPageClass.getConstructor().newInstance();
          pages.add(wizardPage);

          // Staff pages also take their text from the string resource named id_number, as text
          // pages do.
          if (wizardPage instanceof WizardStaffPage) {
            int stringResId = AppHelper.getResourceId(wizardId + "_" + i, "string");

            wizardPage.text = context.getResources().getString(stringResId);
          }
        } catch (Exception e) {
          ErrorReporter.report(e);
        }

        i++;
      }
    }
  }

  /**
   * forDrill builds a wizard only for ids in this list, so a drill with page resources but no
   * entry here gets none.
   */
  public static final String[] wizardIds = {
      "wizard_arcade_drill",
      "wizard_polyrhythms",
      "wizard_drill_1_1_1", "wizard_drill_1_1_4", "wizard_drill_1_1_7",
      "wizard_drill_1_2_1", "wizard_drill_1_2_2", "wizard_drill_1_2_3", "wizard_drill_1_2_5",
      "wizard_drill_1_3_1", "wizard_drill_1_3_7",
      "wizard_drill_1_4_1", "wizard_drill_1_4_4", "wizard_drill_1_4_6",
      "wizard_drill_1_5_1", "wizard_drill_1_5_3", "wizard_drill_1_5_6",
      "wizard_drill_1_6_1",
      "wizard_drill_1_7_1",
      "wizard_drill_1_8_1", "wizard_drill_1_8_7",
      "wizard_drill_1_9_1", "wizard_drill_1_9_4", "wizard_drill_1_9_7",
      "wizard_drill_1_10_2", "wizard_drill_1_10_3",

      "wizard_drill_2_1_1", "wizard_drill_2_1_4", "wizard_drill_2_1_7",
      "wizard_drill_2_3_1", "wizard_drill_2_3_4", "wizard_drill_2_3_6",
      "wizard_drill_2_4_1",
      "wizard_drill_2_5_7",
      "wizard_drill_2_6_1", "wizard_drill_2_6_4", "wizard_drill_2_6_7",
      "wizard_drill_2_7_4",

      "wizard_drill_3_1_1", "wizard_drill_3_1_4", "wizard_drill_3_1_7",
      "wizard_drill_3_2_1", "wizard_drill_3_2_4", "wizard_drill_3_2_7", "wizard_drill_3_2_10",
      "wizard_drill_3_3_1", "wizard_drill_3_3_4", "wizard_drill_3_3_7",
      "wizard_drill_3_4_1", "wizard_drill_3_4_4", "wizard_drill_3_4_7",

      "wizard_drill_4_1_1",
      "wizard_drill_4_2_4", "wizard_drill_4_2_7",
      "wizard_drill_4_3_1",
      "wizard_drill_4_4_1", "wizard_drill_4_4_4",
      "wizard_drill_4_5_1", "wizard_drill_4_5_4", "wizard_drill_4_5_7"
  };

  public static Wizard forDrill(DrillId drillId, Context context, boolean forceCreation) {
    ArrayList<String> wizardIDList = null;

    // Example: chapter 1, level 2, drill 3 gives wizard_drill_1_2_3, which is listed; null is
    // returned when the id is unlisted, or when it is already displayed and creation is not
    // forced.
    String wizardIDToCheck = "wizard_drill_" + drillId.chapter + "_" + drillId.level + "_" + drillId.drill;
    if (ArrayUtils.contains(Wizard.wizardIds, wizardIDToCheck) && (forceCreation || !OverlayHelper.isDisplayed(wizardIDToCheck))) {
      wizardIDList = new ArrayList<>();
      wizardIDList.add(wizardIDToCheck);
    }

    if (wizardIDList == null) {
      return null;
    } else {
      return new Wizard(context, wizardIDList, drillId.number);
    }
  }

  public static Wizard forArcadeDrill(ArcadeKey scores, Context context, boolean forceCreation) {
    // Unlike forDrill, there is no check against wizardIds here. The arcade id is always used.
    if (!forceCreation && OverlayHelper.isDisplayed("wizard_arcade_drill")) {
      return null;
    } else {
      ArrayList<String> wizardIDList = new ArrayList<>(1);
      wizardIDList.add("wizard_arcade_drill");
      return new Wizard(context, wizardIDList, scores.number);
    }
  }

  public static void show(Wizard wizard, Activity context) {
    // Each id is marked displayed before the launch, so later factory calls without forceCreation
    // return null for it.
    for (String wizardID : wizard.ids) {
      OverlayHelper.markDisplayed(wizardID, true, 1, true);
    }

    Intent i = new Intent(context, WizardActivity.class);
    i.putStringArrayListExtra("wizardIDs", new ArrayList<>(new ArrayList<>(wizard.ids)));
    i.putExtra("drillNumber", wizard.drillNumber);
    context.startActivity(i);
    context.overridePendingTransition(R.anim.abc_fade_in, R.anim.abc_fade_out);
  }

  public final int getPageCount() {
    if (pages == null) {
      StringUtils.logError("wizardPages is null in Wizard.getNumberOfPages()");
      return 0;
    }
    return pages.size();
  }

  public final WizardPage getPage(int pageNumber) {
    if (pages == null) {
      StringUtils.logError("wizardPages is null in Wizard.getPage()");
      return null;
    }

    // Page numbers are 1-based: with three pages, 1 to 3 are valid, while 0 or 4 are reported and
    // return null.
    if (pageNumber < 1 || pageNumber > pages.size()) {
      ErrorReporter.report(new IllegalStateException("Wizard.getPage() - invalid pageNumber: " + pageNumber + ", wizardPages.size(): " + pages.size()));
      return null;
    }

    return pages.get(pageNumber - 1);
  }
}
