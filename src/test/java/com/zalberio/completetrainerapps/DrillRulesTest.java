/*
 * Checks two rules of the drill layer. First, every bar of every generated question uses only the
 * rhythm elements that the config gives its time signature, and adds up exactly to that signature.
 * Second, cached settings, stored bars and stored drill configs read back equal after a round trip
 * through the app's JSON adapters and Base64Codec.
 */
package com.zalberio.completetrainerapps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.squareup.moshi.JsonAdapter;
import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.completetrainerapps.drill.DrillRhythmElement;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.Fraction;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.Tie;
import com.zalberio.musictheory.TimeSignature;
import com.zalberio.musictheory.Tuplet;

import java.util.HashSet;
import java.util.Set;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import unnamed.AppHelper;
import unnamed.Base64Codec;
import unnamed.BarTimeline;
import unnamed.DrillId;
import unnamed.MessageDigestHelper;
import unnamed.Toaster;

/** The rules the drills rest on: question generation, and the stored data reading back. */
@RunWith(RobolectricTestRunner.class)
public class DrillRulesTest {

	@Test
	public void generatedQuestionsFillEachBarOfItsTimeSignatureWithTheConfigsElements() {
		// The first chapter-4 drill whose questions are all generated.
		DrillId drillId = null;
		DrillConfig config = null;
		// The loop stops at the first drill whose config has a null or empty questions list. The
		// null check on config only forces the first pass.
		for(int drill = 1; config == null || (config.questions != null && !config.questions.isEmpty()); drill++) {
			drillId = new DrillId(4, 1, drill);
			config = MessageDigestHelper.getDrillConfig(drillId);
		}
		// Question numbers run from 1 to numberOfQuestions inclusive.
		for(int question = 1; question <= config.numberOfQuestions; question++) {
			// Each question gets a fresh BarTimeline, so the generated bars of one question do not
			// carry over to the next.
			BarTimeline staff = Toaster.generateStaff(drillId.getType(), config, question, new BarTimeline(false), null, false, 0);
			assertNotNull(staff);
			assertFalse(staff.bars.isEmpty());
			for(Object item : staff.bars) {
				Bar bar = (Bar) item;
				// Allowed items come from the bar's own time signature and are compared by
				// toString, so a bar in 6/8 is checked against the 6/8 elements only.
				Set<String> allowed = new HashSet<>();
				for(DrillRhythmElement element : config.getRhythmElements(bar.getTimeSignature())) {
					for(MusicItem musicItem : element.rhythmElement.getElements()) {
						allowed.add(musicItem.toString());
					}
				}
				Fraction filled = new Fraction(0, 1);
				Tuplet tuplet = null;
				int tupletNotes = 0;
				for(MusicItem musicItem : bar.getElements()) {
					// Ties take no time and are not rhythm elements, so they are neither checked
					// nor counted.
					if(musicItem instanceof Tie) {
						continue;
					}
					assertTrue(musicItem + " is not an element of the config", allowed.contains(musicItem.toString()));
					// Notes inside a tuplet are not added one by one. When the count reaches
					// getFirstNumber, the tuplet's real total is added once; an eighth triplet
					// adds 1/4 after its third eighth.
					if(musicItem instanceof Tuplet) {
						tuplet = (Tuplet) musicItem;
						tupletNotes = 0;
					} else if(tuplet == null) {
						filled.add(((NoteValue) musicItem).getFraction());
					} else if(++tupletNotes == tuplet.getFirstNumber()) {
						tuplet.addRealTotalTupletFraction(filled);
						tuplet = null;
					}
				}
				TimeSignature timeSignature = bar.getTimeSignature();
				// The sum must equal the signature exactly; a bar short or over by any fraction
				// fails.
				assertTrue(bar + " does not fill " + timeSignature, filled.isEqualTo(timeSignature));
			}
		}
	}

	@Test
	public void storedSettingsBarsAndDrillConfigsReadBackWhatWasWritten() throws Exception {
		// The string is written and read with the same true flag.
		App.cacheString("lastCustomProgramDrill", "program-1/drill-2", true);
		App.cacheInt("lastDrill", 40104);
		assertEquals("program-1/drill-2", App.getCachedString("lastCustomProgramDrill", null, true));
		// The default 0 is returned only when the key is absent.
		assertEquals(Integer.valueOf(40104), App.getCachedInt("lastDrill", 0));

		// Quarter plus eighth is 3/8, and the dotted-quarter rest adds 3/8 more, so the bar holds
		// exactly 6/8 with a tie between.
		Bar bar = new Bar(TimeSignature.SIX_EIGHT, 80, true);
		bar.add(NoteValue.QUARTER_NOTE);
		bar.add(NoteValue.EIGHTH_NOTE);
		bar.add(Tie.TIE);
		bar.add(NoteValue.get(new Fraction(3, 8), NoteValue.REST));
		AppHelper helper = AppHelper.getInstance();
		helper.initialize();
		// Encodes the bar's JSON with Base64Codec, the form that parseBar reads back.
		String storedBar = Base64Codec.encode(((JsonAdapter<Bar>) helper.barAdapter).toJson(bar).getBytes());
		assertEquals(bar, helper.parseBar(storedBar));

		DrillConfig config = MessageDigestHelper.getDrillConfig(new DrillId(4, 1, 4));
		// drillConfigAdapter is used only after this call, just as barAdapter is used only after
		// initialize.
		helper.ensureDrillConfigParser();
		String storedConfig = Base64Codec.encode(((JsonAdapter<DrillConfig>) helper.drillConfigAdapter).toJson(config).getBytes());
		DrillConfig read = helper.parseDrillConfig(storedConfig);
		// The config is compared field by field: question count, time signatures and the 4/4
		// rhythm elements.
		assertEquals(config.numberOfQuestions, read.numberOfQuestions);
		assertEquals(config.timeSignatures, read.timeSignatures);
		assertEquals(config.getRhythmElements(TimeSignature.FOUR_FOUR), read.getRhythmElements(TimeSignature.FOUR_FOUR));
	}
}
