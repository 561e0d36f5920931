package unnamed;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.Window;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.RhythmElement;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;
import java.util.ArrayList;
import java.util.Arrays;

import kotlin.UninitializedPropertyAccessException;

public abstract class UiDialogs {
  /**
   * Builds the preset configuration for one drill, addressed by the chapter, level and drill
   * numbers of drillId. Every chapter except 4 gets null. For chapter 4 the method starts from the
   * default config of the drill's type and overwrites fields per level and drill. A level or drill
   * number without a case falls through a default branch and gets that default config back
   * unchanged, not null. So null only ever means "not chapter 4".
   */
  public static DrillConfig getPresetConfig(DrillId drillId) {
    // We start from the default drill config of this drill type
    DrillConfig drillConfig = DrillConfig.getDefaultConfig(drillId.getType());

    // Then we set the config. parameters according to the drill id
    int chapter = drillId.getChapter();
    int level = drillId.level;
    int drill = drillId.drill;
    // Only chapter 4 has preset configs here
    if (chapter != 4) {
      // This is the only null return, and it happens before any field of the config is set.
      return null;
    }
    // Each case that builds questions reassigns these locals. Every question starts from a freshly
    // constructed Bar, so no Bar object is passed to addQuestion twice.
    TimeSignature timeSignature;
    Bar bar;
    Bar secondBar;
    // Every case follows the same rules. Bars per question satisfy min ≤ aimed ≤ max, and
    // minNumberOfNotes ≤ maxNumberOfNotes. Each case adds exactly one time signature and registers
    // all of its rhythm elements under that signature. pointsPerAnswer is set exactly where
    // numberOfQuestions is set, and the product is always 4800: 6 × 800, 8 × 600, 4 × 1200 or 10 ×
    // 480. A case that adds fixed questions either sets numberOfQuestions to their count or adds
    // eight and leaves numberOfQuestions at the default config's value.
    switch (level) {
      case 1:
        switch (drill) {
          // This drill has fixed questions. Six are added below, matching numberOfQuestions = 6.
          // Drills 2 and 3 repeat these rhythm element lists as separate calls, so an edit here
          // does not reach them.
          case 1:
            drillConfig.tempo = 66;
            drillConfig.numberOfQuestions = 6;
            drillConfig.pointsPerAnswer = 800;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 3;
            drillConfig.maxNumberOfNotes = 8;
            drillConfig.swingEighths = true;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Each fixed bar adds up to exactly one 4/4 bar. Here a quarter, four eighths and a
            // quarter give 1 + 2 + 1 = 4 quarters.
            BarItemsHelper.addFourItems(bar,
                NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.QUARTER_NOTE);
            // The triplet takes the next three eighths as one beat: these two plus the first
            // eighth of the call below. Total 1 + 1 + 0.5 + 0.5 + 1 = 4 quarters. Without that
            // grouping the same notes would sum to 4.5.
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Dotted quarter 1.5 + three eighths 1.5 + quarter 1 = 4 quarters.
            BarItemsHelper.addFourItems(bar,
                NoteValue.DOTTED_QUARTER_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE, NoteValue.DOTTED_QUARTER_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            break;
          case 2:
            // This drill uses the same element lists as drill 1 but has no fixed questions.
            // aimedNumberOfBarsPerQuestion, numberOfQuestions and pointsPerAnswer keep their
            // default values.
            drillConfig.tempo = 66;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 3;
            drillConfig.maxNumberOfNotes = 8;
            drillConfig.swingEighths = true;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            break;
          case 3:
            drillConfig.tempo = 66;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 3;
            drillConfig.maxNumberOfNotes = 8;
            drillConfig.swingEighths = true;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            // Rests and the tie enter this drill with 0 as the last argument. In drills 1 and 2
            // they are not registered at all.
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 0);
            break;
          case 4:
            // Six fixed questions follow, matching numberOfQuestions = 6. Ties and rests are
            // mandatory elements here, whereas drill 3 only registered them with 0.
            drillConfig.tempo = 66;
            drillConfig.numberOfQuestions = 6;
            drillConfig.pointsPerAnswer = 800;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            drillConfig.swingEighths = true;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            // Each mandatory pair fills whole beats. An eighth rest + eighth is 1 quarter, and a
            // dotted quarter rest + eighth is 2 quarters.
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 3);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTie(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tie.TIE
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Rests count toward the bar like notes: 1 + 0.5 + 0.5 + 0.5 (rest) + 0.5 + 1 = 4
            // quarters.
            BarItemsHelper.addFourItems(bar,
                NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            // The tie joins the eighth before it to the first note of the triplet that follows.
            // Total 0.5 + 0.5 + triplet 1 + quarter 1 + triplet 1 = 4 quarters.
            bar.add(Tie.TIE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTie(bar,
                NoteValue.DOTTED_QUARTER_REST,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE,
                Tie.TIE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTie(bar,
                NoteValue.EIGHTH_REST,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE,
                Tie.TIE
            );
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            bar.add(NoteValue.EIGHTH_REST);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tie.TIE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            BarPatternHelper.addPatternWithTie(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tie.TIE
            );
            BarPatternHelper.addPatternTieAt(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE,
                Tie.TIE,
                NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            break;
          case 5:
            drillConfig.tempo = 66;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            drillConfig.swingEighths = true;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 3);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            break;
          case 6:
            drillConfig.tempo = 66;
            // Only drills without fixed questions set timeLimit and bonusPoints, and they always
            // set both. Their product is 2,400,000 in every such case: 32000 × 75, 40000 × 60 or
            // 60000 × 40.
            drillConfig.timeLimit = 32000;
            drillConfig.bonusPoints = 75;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            drillConfig.swingEighths = true;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 3);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 0);
            break;
          default:
            break;
        }
        break;
      case 2:
        switch (drill) {
          case 1:
            // Eight fixed questions follow, and numberOfQuestions keeps the default config's
            // value. swingEighths is not set from this level on.
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 10;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            // Each mandatory triplet spans three triplet eighths, which is one beat. Quarter +
            // eighth counts as 2 + 1. The three-item forms place one eighth rest in each of the
            // three positions.
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Two plain eighths (1), a triplet of three eighths (1), a triplet of quarter + eighth
            // (1), then a quarter (1) = 4 quarters.
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            // Sixteenth, eighth, sixteenth, eighth = 1.5, a plain eighth 0.5, a triplet of eighth
            // + quarter 1, and a quarter rest 1 = 4 quarters.
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.QUARTER_REST);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.DOTTED_EIGHTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_REST);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_REST);
            // The first of these eighths completes the triplet opened above with eighth + eighth
            // rest. The other two are plain, giving 1 + 1 + 1 + 0.5 + 0.5 = 4 quarters.
            BarItemsHelper.addThreeItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_REST, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_REST);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.QUARTER_REST, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.EIGHTH_REST,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            break;
          case 2:
            // Same element lists as drill 1, with no fixed questions and
            // aimedNumberOfBarsPerQuestion left at its default.
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 10;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            break;
          case 3:
            drillConfig.tempo = 60;
            // This is the timed variant. maxNumberOfNotes is 9 here, one lower than in drills 1
            // and 2, and the tie is added with 0.
            drillConfig.timeLimit = 40000;
            drillConfig.bonusPoints = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 0);
            break;
          case 4:
            // Eight fixed questions follow. Quarter-note triplets become the mandatory elements,
            // and the eighth-note triplets of drills 1–3 remain only as one regular element.
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            // A quarter-note triplet spans two beats: three quarters, or half + quarter in either
            // order, each worth three triplet quarters.
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.HALF_NOTE, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Two eighth triplets are joined by a tie across the beat, followed by a quarter
            // triplet: 1 + 1 + 2 = 4 quarters.
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tie.TIE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE,
                Tuplet.QUARTER_NOTE_TRIPLET
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.QUARTER_NOTE_TRIPLET
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE,
                Tuplet.QUARTER_NOTE_TRIPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Dotted eighth + sixteenth = 1. The quarter triplet then takes this quarter plus two
            // from the call below, worth 2. The last two eighths add 1, for a total of 4 quarters.
            bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(Tuplet.QUARTER_NOTE_TRIPLET);
            bar.add(NoteValue.QUARTER_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.QUARTER_NOTE_TRIPLET
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.QUARTER_NOTE, NoteValue.HALF_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(Tuplet.QUARTER_NOTE_TRIPLET);
            bar.add(NoteValue.HALF_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE,
                Tuplet.QUARTER_NOTE_TRIPLET
            );
            bar.add(Tuplet.QUARTER_NOTE_TRIPLET);
            bar.add(NoteValue.HALF_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Two quarter triplets sit back to back, quarter + half and then three quarters: 2 + 2
            // = 4 quarters.
            bar.add(Tuplet.QUARTER_NOTE_TRIPLET);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.HALF_NOTE);
            bar.add(Tuplet.QUARTER_NOTE_TRIPLET);
            BarItemsHelper.addThreeItems(bar,
                NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            break;
          case 5:
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.HALF_NOTE, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            break;
          case 6:
            drillConfig.tempo = 60;
            drillConfig.timeLimit = 32000;
            drillConfig.bonusPoints = 75;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.HALF_NOTE, NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 0);
            break;
          case 7:
            // The tempo drops to 54 for the sixteenth-note tuplets. Eight fixed questions follow,
            // and numberOfQuestions keeps its default.
            drillConfig.tempo = 54;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 10;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            // A sixteenth triplet spans half a beat, and a sextuplet of six sixteenths spans one
            // beat.
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 5);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            // This triplet takes the next sixteenth and the first two sixteenths of the call
            // below, worth half a beat. Total 1 + 0.5 + 0.5 + 0.5 + 0.5 + 1 = 4 quarters.
            bar.add(Tuplet.SIXTEENTH_NOTE_TRIPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.DOTTED_EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.QUARTER_NOTE,
                Tuplet.SIXTEENTH_NOTE_TRIPLET
            );
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_TRIPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.DOTTED_EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.QUARTER_NOTE,
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.QUARTER_NOTE
            );
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_TRIPLET
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.EIGHTH_REST);
            // After the eighth rest (0.5), the triplet takes the next three sixteenths (0.5). Then
            // come the remaining sixteenth and quarter (1.25), dotted eighth + sixteenth (1), and
            // two eighths (1), giving 0.5 + 0.5 + 1.25 + 1 + 1 = 4.25. So the helper call below
            // contributes its first item to the triplet, and the bar closes at 4 quarters.
            bar.add(Tuplet.SIXTEENTH_NOTE_TRIPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.QUARTER_NOTE,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_TRIPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_REST,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_TRIPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.DOTTED_EIGHTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_TRIPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.HALF_NOTE);
            drillConfig.addQuestion(bar);
            break;
          case 8:
            drillConfig.tempo = 54;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 10;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 5);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            break;
          case 9:
            // This is the timed variant of drills 7 and 8. The tie is added with 0, and
            // maxNumberOfNotes is one lower than in those drills.
            drillConfig.tempo = 54;
            drillConfig.timeLimit = 32000;
            drillConfig.bonusPoints = 75;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 5);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 6);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 0);
            break;
          default:
            break;
        }
        break;
      case 3:
        switch (drill) {
          case 1:
            // A 4/8 bar holds four eighths. Eight fixed questions follow, and numberOfQuestions
            // keeps its default.
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 10;
            timeSignature = TimeSignature.FOUR_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE
            ), 8);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_SIXTEENTH_NOTE
            ), 2);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Counted in eighths: 1 + 1 + 0.5 + 0.5 + four thirty-seconds 1 = 4 eighths.
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_EIGHTH_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Dotted eighth 1.5 + sixteenth 0.5 + dotted sixteenth 0.75 + thirty-second 0.25 +
            // sixteenth 0.5 + two thirty-seconds 0.5 = 4 eighths.
            BarItemsHelper.addFourItems(bar,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.DOTTED_SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_SIXTEENTH_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_EIGHTH_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            break;
          case 2:
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 10;
            timeSignature = TimeSignature.FOUR_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE
            ), 8);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_SIXTEENTH_NOTE
            ), 2);
            break;
          case 3:
            drillConfig.tempo = 60;
            // Timed variant. Rests and the tie are added with 0, as in drill 3 of level 1.
            drillConfig.timeLimit = 32000;
            drillConfig.bonusPoints = 75;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE
            ), 8);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 0);
            break;
          case 4:
            // Switches to 2/4 at tempo 42 for the second half of this level, with eight fixed
            // questions and numberOfQuestions at its default.
            drillConfig.tempo = 42;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.TWO_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            // Each mandatory pair lasts one eighth: thirty-second + dotted sixteenth = 0.125 +
            // 0.375 quarters, in either order.
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 4);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_SIXTEENTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Dotted eighth 0.75 + sixteenth 0.25 + sixteenth 0.25 + thirty-second 0.125, then
            // thirty-second 0.125 + eighth 0.5 = 2 quarters.
            BarItemsHelper.addFourItems(bar,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            bar.add(NoteValue.THIRTY_SECOND_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            bar.add(NoteValue.THIRTY_SECOND_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.DOTTED_SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Eighth 0.5 + dotted sixteenth 0.375 + thirty-second 0.125 + dotted sixteenth 0.375 +
            // thirty-second 0.125 + eighth 0.5 = 2 quarters.
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.DOTTED_SIXTEENTH_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_SIXTEENTH_NOTE
            );
            bar.add(NoteValue.THIRTY_SECOND_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            bar.add(NoteValue.THIRTY_SECOND_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_SIXTEENTH_NOTE,
                NoteValue.DOTTED_SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            break;
          case 5:
            drillConfig.tempo = 42;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.TWO_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 4);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_SIXTEENTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            break;
          case 6:
            drillConfig.tempo = 42;
            drillConfig.timeLimit = 40000;
            drillConfig.bonusPoints = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 5;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.TWO_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 4);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOTTED_SIXTEENTH_NOTE
            ), 1);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 0);
            break;
          default:
            break;
        }
        break;
      case 4:
        switch (drill) {
          case 1:
            // Six fixed questions follow, matching numberOfQuestions = 6. minNumberOfNotes is 2
            // because one fixed bar has only two notes.
            drillConfig.tempo = 60;
            drillConfig.numberOfQuestions = 6;
            drillConfig.pointsPerAnswer = 800;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 2;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            // Double-dotted quarter + sixteenth = 1.75 + 0.25 = 2 quarters. Double-dotted half +
            // eighth = 3.5 + 0.5 = 4, a whole 4/4 bar.
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 3);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_HALF_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 2);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternTieMiddle(bar,
                NoteValue.QUARTER_NOTE, Tie.TIE,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.DOUBLE_DOTTED_QUARTER_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.DOUBLE_DOTTED_QUARTER_NOTE
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.DOTTED_EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // The tie carries the half note into the dotted quarter: 2 + 1.5 + 0.5 = 4 quarters.
            bar.add(NoteValue.HALF_NOTE);
            bar.add(Tie.TIE);
            bar.add(NoteValue.DOTTED_QUARTER_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // This is the two-note bar that minNumberOfNotes = 2 allows: 3.5 + 0.5 = 4 quarters.
            bar.add(NoteValue.DOUBLE_DOTTED_HALF_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTie(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tie.TIE
            );
            BarPatternHelper.addPatternTieAt(bar,
                NoteValue.DOUBLE_DOTTED_QUARTER_NOTE,
                NoteValue.SIXTEENTH_NOTE,
                Tie.TIE,
                NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            break;
          case 2:
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 2;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 3);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_HALF_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 2);
            break;
          case 3:
            drillConfig.tempo = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 2;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 3);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_HALF_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 2);
            // Rests are added with 0 on top of the drill 1 and 2 lists, and no time limit is set.
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 0);
            break;
          case 4:
            // Switches to 2/4 at tempo 42. Six fixed questions follow, matching numberOfQuestions
            // = 6.
            drillConfig.tempo = 42;
            drillConfig.numberOfQuestions = 6;
            drillConfig.pointsPerAnswer = 800;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 4;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.TWO_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            // Double-dotted eighth + thirty-second = 0.875 + 0.125 = one beat.
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 4);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // The eighth (0.5) is tied into a dotted sixteenth (0.375). Then come a thirty-second
            // 0.125, a double-dotted eighth 0.875 and a thirty-second 0.125, for 2 quarters.
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tie.TIE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.DOTTED_SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Two mandatory pairs of one beat each fill the 2/4 bar on their own.
            BarItemsHelper.addFourItems(bar,
                NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE
            );
            bar.add(NoteValue.THIRTY_SECOND_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            );
            drillConfig.addQuestion(bar);
            break;
          case 5:
            drillConfig.tempo = 42;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 4;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.TWO_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 4);
            break;
          case 6:
            drillConfig.tempo = 42;
            drillConfig.timeLimit = 32000;
            drillConfig.bonusPoints = 75;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 4;
            drillConfig.maxNumberOfNotes = 9;
            timeSignature = TimeSignature.TWO_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOUBLE_DOTTED_EIGHTH_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.THIRTY_SECOND_NOTE, NoteValue.THIRTY_SECOND_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_REST
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 0);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tie.TIE
            ), 0);
            break;
          default:
            break;
        }
        break;
      case 5:
        switch (drill) {
          case 1:
            // A 12/8 bar holds twelve eighths. Six fixed questions follow, matching
            // numberOfQuestions = 6.
            drillConfig.tempo = 52;
            drillConfig.numberOfQuestions = 6;
            drillConfig.pointsPerAnswer = 800;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 8;
            drillConfig.maxNumberOfNotes = 13;
            timeSignature = TimeSignature.TWELVE_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 8);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            // The quadruplet's four sixteenths (this one, the next, and the first two of the call
            // below) span three eighths. Total 6 + 3 + 3 = 12 eighths.
            bar.add(Tuplet.SIXTEENTH_NOTE_QUADRUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.DOTTED_QUARTER_NOTE);
            // The duplet's two eighths span three eighths. With the quadruplet also worth three,
            // the bar is 3 + 3 + 3 + 3 = 12 eighths.
            bar.add(Tuplet.EIGHTH_NOTE_DUPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET
            );
            // This sixteenth is the fourth note of the quadruplet opened by the three sixteenths
            // above.
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_DUPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.DOTTED_QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.DOTTED_QUARTER_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            );
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            break;
          case 2:
            drillConfig.tempo = 52;
            // 8 questions × 600 points = 4800, the same total as the six-question drills.
            drillConfig.numberOfQuestions = 8;
            drillConfig.pointsPerAnswer = 600;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 8;
            drillConfig.maxNumberOfNotes = 13;
            timeSignature = TimeSignature.TWELVE_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 8);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            break;
          case 3:
            drillConfig.tempo = 52;
            drillConfig.timeLimit = 40000;
            drillConfig.bonusPoints = 60;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 8;
            drillConfig.maxNumberOfNotes = 12;
            timeSignature = TimeSignature.TWELVE_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_QUADRUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 8);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            break;
          case 4:
            // Back to 4/4 at tempo 54 for quintuplets. Six fixed questions follow, matching
            // numberOfQuestions = 6.
            drillConfig.tempo = 54;
            drillConfig.numberOfQuestions = 6;
            drillConfig.pointsPerAnswer = 800;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 6;
            drillConfig.maxNumberOfNotes = 14;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            // A quintuplet fits five sixteenths into one beat.
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.QUARTER_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.EIGHTH_NOTE_TRIPLET);
            bar.add(NoteValue.EIGHTH_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            // Five sixteenths follow this marker, this one plus the four below, and fill one beat.
            // Total 1 + 1 + 0.5 + 0.5 + 1 = 4 quarters.
            bar.add(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            // Dotted eighth + sixteenth 1, the quintuplet 1, then eighth, eighth, quarter 2 = 4
            // quarters.
            bar.add(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.DOTTED_EIGHTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            drillConfig.addQuestion(bar);
            break;
          case 5:
            drillConfig.tempo = 54;
            // 8 × 600 = 4800 again, with no fixed questions.
            drillConfig.numberOfQuestions = 8;
            drillConfig.pointsPerAnswer = 600;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 6;
            drillConfig.maxNumberOfNotes = 14;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            break;
          case 6:
            drillConfig.tempo = 54;
            drillConfig.timeLimit = 32000;
            drillConfig.bonusPoints = 75;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 6;
            drillConfig.maxNumberOfNotes = 13;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            break;
          case 7:
            // 4 questions × 1200 points = 4800. Exactly four fixed questions follow, at tempo 48
            // for septuplets.
            drillConfig.tempo = 48;
            drillConfig.numberOfQuestions = 4;
            drillConfig.pointsPerAnswer = 1200;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 6;
            drillConfig.maxNumberOfNotes = 14;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            // A septuplet fits seven sixteenths into one beat.
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            // Fixed questions
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarPatternHelper.addPatternWithTuplet(bar,
                NoteValue.QUARTER_NOTE,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.QUARTER_NOTE);
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            bar.add(NoteValue.QUARTER_NOTE);
            // Seven sixteenths follow this marker: two here, four below, and one more after. Total
            // quarter 1 + triplet 1 + quarter 1 + septuplet 1 = 4 quarters.
            bar.add(Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addFourItems(bar,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.DOTTED_EIGHTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            drillConfig.addQuestion(bar);
            break;
          case 8:
            drillConfig.tempo = 48;
            // 8 × 600 = 4800, with no fixed questions.
            drillConfig.numberOfQuestions = 8;
            drillConfig.pointsPerAnswer = 600;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 6;
            drillConfig.maxNumberOfNotes = 14;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            break;
          case 9:
            drillConfig.tempo = 48;
            drillConfig.timeLimit = 32000;
            drillConfig.bonusPoints = 75;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 1;
            drillConfig.aimedNumberOfBarsPerQuestion = 1;
            drillConfig.minNumberOfNotes = 6;
            drillConfig.maxNumberOfNotes = 13;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addMandatoryRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.HALF_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.DOTTED_EIGHTH_NOTE
            ), 2);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE
            ), 4);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 2);
            break;
          default:
            break;
        }
        break;
      case 6:
        switch (drill) {
          case 1:
            // 10 questions × 480 points = 4800, matching the ten fixed questions below. A 2/4 bar
            // holds two quarters.
            drillConfig.tempo = 42;
            drillConfig.numberOfQuestions = 10;
            drillConfig.pointsPerAnswer = 480;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            // A maximum of 2 bars matches the two-bar fixed questions below.
            drillConfig.maxNumberOfBarsPerQuestion = 2;
            drillConfig.minNumberOfNotes = 7;
            drillConfig.maxNumberOfNotes = 13;
            timeSignature = TimeSignature.TWO_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_REST
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.QUARTER_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            drillConfig.addRhythmElement(timeSignature, new RhythmElement(
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            ), 1);
            // Fixed questions; the same five questions are added twice, some of them spanning two bars
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            // The continuation bar is constructed with false, whereas a question's opening bar
            // gets true. Bar one is 1 + 0.5 + 0.5 = 2 quarters, and bar two is a triplet 1 + four
            // sixteenths 1 = 2.
            secondBar = new Bar(timeSignature, drillConfig.tempo, false);
            BarItemsHelper.addItemsWithTuplet(secondBar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            BarItemsHelper.addFourItems(secondBar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar, secondBar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            // The quintuplet took three sixteenths plus these two, worth one beat. The sextuplet
            // takes this sixteenth, the four below and one more, worth one beat, for 2 quarters in
            // all.
            bar.add(Tuplet.SIXTEENTH_NOTE_SEXTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // Septuplet of 3 + 4 sixteenths 1, then sextuplet of 3 + 3 sixteenths 1 = 2 quarters.
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            // The quintuplet takes these three and the first two below, worth 1 beat. The
            // remaining four sixteenths add 1, for 2 quarters.
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            secondBar = new Bar(timeSignature, drillConfig.tempo, false);
            secondBar.add(NoteValue.QUARTER_NOTE);
            // Quarter + quarter rest = 2 quarters, closing the second bar.
            secondBar.add(NoteValue.QUARTER_REST);
            drillConfig.addQuestion(bar, secondBar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            bar.add(NoteValue.QUARTER_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            secondBar = new Bar(timeSignature, drillConfig.tempo, false);
            BarItemsHelper.addItemsWithTuplet(secondBar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            BarItemsHelper.addFourItems(secondBar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar, secondBar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(Tuplet.SIXTEENTH_NOTE_SEXTUPLET);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_7_4_SEPTUPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_SEXTUPLET
            );
            BarItemsHelper.addThreeItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET
            );
            BarItemsHelper.addFourItems(bar,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
                NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
            );
            bar.add(NoteValue.SIXTEENTH_NOTE);
            bar.add(NoteValue.SIXTEENTH_NOTE);
            drillConfig.addQuestion(bar);
            bar = new Bar(timeSignature, drillConfig.tempo, true);
            BarItemsHelper.addItemsWithTuplet(bar,
                NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE,
                Tuplet.EIGHTH_NOTE_TRIPLET
            );
            bar.add(NoteValue.EIGHTH_NOTE);
            bar.add(NoteValue.EIGHTH_NOTE);
            secondBar = new Bar(timeSignature, drillConfig.tempo, false);
            secondBar.add(NoteValue.QUARTER_NOTE);
            secondBar.add(NoteValue.QUARTER_REST);
            drillConfig.addQuestion(bar, secondBar);
            break;
          case 2:
            // This drill has no mandatory elements. The full 4/4 element set comes from the shared
            // helper, and aimedNumberOfBarsPerQuestion keeps its default.
            drillConfig.tempo = 54;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 2;
            drillConfig.minNumberOfNotes = 8;
            drillConfig.maxNumberOfNotes = 13;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            addAllFourFourRhythmElements(drillConfig, timeSignature);
            break;
          case 3:
            drillConfig.tempo = 54;
            // 60000 × 40 = 2,400,000, the same product as the other timed drills.
            drillConfig.timeLimit = 60000;
            drillConfig.bonusPoints = 40;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            // The aimed value of 2 lies inside the 1–3 range, and this is the only case where max
            // exceeds 2.
            drillConfig.maxNumberOfBarsPerQuestion = 3;
            drillConfig.aimedNumberOfBarsPerQuestion = 2;
            drillConfig.minNumberOfNotes = 8;
            drillConfig.maxNumberOfNotes = 12;
            timeSignature = TimeSignature.FOUR_FOUR;
            drillConfig.addTimeSignature(timeSignature);
            addAllFourFourRhythmElements(drillConfig, timeSignature);
            break;
          case 4:
            drillConfig.tempo = 42;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 2;
            drillConfig.minNumberOfNotes = 7;
            drillConfig.maxNumberOfNotes = 13;
            // 6/8 at tempo 42 uses the shared 6/8 element set, with no mandatory elements.
            timeSignature = TimeSignature.SIX_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            addAllSixEightRhythmElements(drillConfig, timeSignature);
            break;
          case 5:
            drillConfig.tempo = 42;
            drillConfig.timeLimit = 60000;
            drillConfig.bonusPoints = 40;
            drillConfig.minNumberOfBarsPerQuestion = 1;
            drillConfig.maxNumberOfBarsPerQuestion = 2;
            // Aimed equals max here, 2 bars.
            drillConfig.aimedNumberOfBarsPerQuestion = 2;
            drillConfig.minNumberOfNotes = 7;
            drillConfig.maxNumberOfNotes = 12;
            timeSignature = TimeSignature.SIX_EIGHT;
            drillConfig.addTimeSignature(timeSignature);
            addAllSixEightRhythmElements(drillConfig, timeSignature);
            break;
          default:
            break;
        }
        break;
      default:
        break;
    }
    return drillConfig;
  }

  // Rhythm elements shared by drills 2 and 3 of level 6
  private static void addAllFourFourRhythmElements(DrillConfig drillConfig, TimeSignature timeSignature) {
    // These elements are sized for 4/4, and the helper is only called with FOUR_FOUR. The whole
    // note, the whole rest and double-dotted half + eighth (3.5 + 0.5) each fill exactly 4
    // quarters. No element is mandatory, and the tie's 16 is the largest value passed.
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.WHOLE_NOTE
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.WHOLE_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.HALF_NOTE
    ), 4);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.HALF_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_HALF_NOTE
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_HALF_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.QUARTER_NOTE
    ), 8);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.QUARTER_REST
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_QUARTER_NOTE
    ), 4);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_QUARTER_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.EIGHTH_NOTE
    ), 12);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.EIGHTH_REST
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_EIGHTH_NOTE
    ), 6);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_EIGHTH_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.SIXTEENTH_NOTE
    ), 12);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.SIXTEENTH_REST
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
    ), 3);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.EIGHTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.QUARTER_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.QUARTER_REST, NoteValue.EIGHTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.QUARTER_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_TRIPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE, NoteValue.QUARTER_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.HALF_NOTE, NoteValue.QUARTER_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.QUARTER_NOTE_TRIPLET, NoteValue.QUARTER_NOTE, NoteValue.HALF_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.SIXTEENTH_NOTE_TRIPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.SIXTEENTH_NOTE_SEXTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOUBLE_DOTTED_QUARTER_NOTE, NoteValue.SIXTEENTH_NOTE
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOUBLE_DOTTED_HALF_NOTE, NoteValue.EIGHTH_NOTE
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.SIXTEENTH_NOTE_5_4_QUINTUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
    ), 4);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tie.TIE
    ), 16);
  }

  // Rhythm elements shared by drills 4 and 5 of level 6
  private static void addAllSixEightRhythmElements(DrillConfig drillConfig, TimeSignature timeSignature) {
    // These elements are sized for 6/8, and the helper is only called with SIX_EIGHT. The dotted
    // half and dotted half rest fill the six-eighth bar exactly. The duplet spans three eighths,
    // as worked out in the 12/8 fixed bars.
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_HALF_NOTE
    ), 2);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_HALF_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.QUARTER_NOTE
    ), 4);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.QUARTER_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_QUARTER_NOTE
    ), 4);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_QUARTER_REST
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.EIGHTH_NOTE
    ), 8);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_EIGHTH_NOTE
    ), 4);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.SIXTEENTH_NOTE
    ), 6);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.EIGHTH_REST, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.DOTTED_EIGHTH_REST, NoteValue.SIXTEENTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        NoteValue.SIXTEENTH_REST, NoteValue.SIXTEENTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_NOTE, NoteValue.EIGHTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.EIGHTH_NOTE_DUPLET, NoteValue.EIGHTH_REST, NoteValue.EIGHTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tuplet.SIXTEENTH_NOTE_QUADRUPLET, NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE,
        NoteValue.SIXTEENTH_NOTE, NoteValue.SIXTEENTH_NOTE
    ), 1);
    drillConfig.addRhythmElement(timeSignature, new RhythmElement(
        Tie.TIE
    ), 6);
  }

  // Obtains the view model that holds the saved state handles of the given owner
  public static final SavedStateHandlesViewModel getSavedStateHandlesViewModel(ViewModelStoreOwner owner) {
    // The factory built below holds a single initializer, for SavedStateHandlesViewModel. The get
    // call at the end requests that same class.
    ArrayList initializers = new ArrayList();
    LifecycleAccess.INSTANCE.getClass();
    Object obj = DefaultSavedStateKeys.DEFAULT_KEY;
    initializers.add(new ViewModelInitializer(SavedStateHandlesViewModel.class));
    // The list becomes an array and is then copied with Arrays.copyOf, so the factory receives its
    // own array rather than the one produced from the list.
    ViewModelInitializer[] initializerArray = (ViewModelInitializer[]) initializers.toArray(new ViewModelInitializer[0]);
    ViewModelInitializer[] initializerCopy = Arrays.copyOf(initializerArray, initializerArray.length);
    ViewModelInitializers factory = new ViewModelInitializers(11, initializerCopy);
    // A null owner fails here with a NullPointerException, before any view model work starts.
    ViewModelStore store = owner.getViewModelStore();
    // Owners that do not expose their own default creation extras get the empty extras instead.
    CreationExtras defaultCreationExtras = owner instanceof CreationExtrasOwner
        ? ((CreationExtrasOwner) owner).getDefaultViewModelCreationExtras()
        : EmptyCreationExtras.EMPTY;

    // The key is a fixed string, identical on every call and for every owner. Lookups for
    // different owners differ only through the store each owner supplies.
    return (SavedStateHandlesViewModel) new RequestBuilder(
        store, factory, defaultCreationExtras
    ).get(SavedStateHandlesViewModel.class, "androidx.lifecycle.internal.SavedStateHandlesVM");
  }

  public static boolean isLargeFontScale(Context context) {
    // The threshold is inclusive: a font scale of exactly 1.3 counts as large, and 1.15 does not.
    // The value is read from the context's current configuration on every call.
    return context.getResources().getConfiguration().fontScale >= 1.3f;
  }

  /**
   * Drops from the trace every frame up to and including the last one whose class name equals
   * className, so the trace begins at the frame just after it. Example: frames [UiDialogs,
   * UiDialogs, Caller, Main] with className "unnamed.UiDialogs" become [Caller, Main]. If no frame
   * matches, index stays -1 and copyOfRange(0, len) keeps the whole trace. An empty trace stays
   * empty. className must be non-null whenever the trace has frames, because equals is called on
   * it.
   */
  public static void trimStackTrace(RuntimeException e, String className) {
    StackTraceElement[] fullStackTrace = e.getStackTrace();
    // Find the index of the last element of the
    // stack trace that belongs to the specified className
    int index = -1;
    int len = fullStackTrace.length;
    // The loop does not stop at the first match. The last matching index wins, so frames of
    // className that appear again deeper in the trace are removed too, along with every frame of
    // other classes above them.
    for (int i = 0; i < len; i++) {
      if (className.equals(fullStackTrace[i].getClassName())) {
        // Only an exact class-name match counts. Frames of nested or anonymous classes carry a
        // different name (Outer$Inner), so they are not treated as part of className.
        index = i;
      }
    }
    // Update the stack trace to remove that element
    // and all the elements above it
    e.setStackTrace(Arrays.copyOfRange(fullStackTrace, index + 1, len));
  }

  /**
   * There are two paths by platform level. From API 30 (VERSION_CODES.R) on, the helper handles
   * the window. Older levels edit the decor view's system UI visibility value directly.
   */
  public static void setLightStatusBar(Window window, boolean lightStatusBar) {
    int sdkVer = Build.VERSION.SDK_INT;
    if (sdkVer >= Build.VERSION_CODES.R) {
      WindowInsetsHelper.setLightStatusBar(window, lightStatusBar);
    } else {
      View decorView = window.getDecorView();
      int flags = decorView.getSystemUiVisibility();
      if (lightStatusBar) {
        // Only the 0x700 bits change. They are cleared when a light status bar is requested and
        // set otherwise. Every other bit of the current visibility value is kept as read.
        flags = flags & (~0x700);
      } else {
        flags = flags | 0x700;
      }
      decorView.setSystemUiVisibility(flags);
    }
  }

  /**
   * This method always throws and never returns normally, so a call to it ends the caller's path.
   * For name "adapter" the message reads "lateinit property adapter has not been initialized".
   */
  public static void throwUninitialized(String name) {
    UninitializedPropertyAccessException e = new UninitializedPropertyAccessException(
        "lateinit property " + name + " has not been initialized"
    );
    // Passing this class's own name removes the frames inside UiDialogs, so the reported trace
    // begins at the code that called throwUninitialized.
    UiDialogs.trimStackTrace(e, UiDialogs.class.getName());
    throw e;
  }

  // Decodes a ZigZag-encoded value
  public static int decodeZigZag(int n) {
    // This is the inverse of ZigZag encoding, which maps 0, -1, 1, -2, 2 to 0, 1, 2, 3, 4. So 3
    // decodes to -2 and 4 decodes to 2. The unsigned shift stops the top bit from being copied
    // down. -(n & 1) is either 0 or all ones, so odd inputs get every bit flipped. At the edges,
    // 0xFFFFFFFE decodes to Integer.MAX_VALUE and 0xFFFFFFFF decodes to Integer.MIN_VALUE, so
    // every int has exactly one decoded value.
    return (n >>> 1) ^ -(n & 1);
  }

  // Decodes a ZigZag-encoded value
  public static long decodeZigZag(long n) {
    // This is the same mapping for 64-bit values, and the 1L mask keeps the sign term a long. For
    // example, 5 decodes to -3, and 0xFFFFFFFFFFFFFFFFL decodes to Long.MIN_VALUE.
    return (n >>> 1) ^ -(1L & n);
  }
}
