/*
 * Drives the app from its launcher through the custom drill screens, with Robolectric's native
 * graphics so that the wheel's icons and the time-signature pictures are really drawn. Each test
 * sets the activity field with Host.launch() before any helper runs, since every helper reads
 * views through it. A purchase added with StoreBillingClient, or a drill stored with savedDrill(),
 * comes before the launch so that the launched app sees it. Moves are clicks followed by Host.run
 * waits, and top() reads where the navigation stack stands after each one. The form is filled by
 * fillTheForm, whose steps go type, time signatures, rhythm elements per signature, fixed
 * questions, then options.
 */
package com.zalberio.completerhythmtrainer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zalberio.completetrainerapps.drill.DrillConfig;
import com.zalberio.completetrainerapps.fragments.customdrills.OptionsFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.RhythmElementsFragment;
import com.zalberio.completetrainerapps.fragments.customdrills.TimeSignaturesFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.CustomTrainingFragment;
import com.zalberio.completetrainerapps.fragments.customtraining.QuickCustomDrillsFragment;
import com.zalberio.completetrainerapps.fragments.drills.RhythmDictationsFragment;
import com.zalberio.completetrainerapps.widget.RhythmInputWheel;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.NoteValue;
import com.zalberio.musictheory.TimeSignature;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import stubs.billing.StoreBillingClient;
import unnamed.AppDialog;
import unnamed.CustomDrill;
import unnamed.Destination;
import unnamed.DialogWrapper;
import unnamed.DrillId;
import unnamed.MessageDigestHelper;
import unnamed.NavigationEntry;
import unnamed.NavigationManager;
import unnamed.ValueUtils;

/**
 * Custom drills from the launcher: the form (type, time signatures, rhythm elements, fixed
 * questions, options) and the lock, a bought drill played and saved, the quick custom drills list,
 * editing a saved drill, and the custom-training hub. Notes are entered with the input wheel's
 * buttons. Native graphics, as on a device: the wheel's icons need measured text.
 */
@RunWith(Host.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CustomDrillsTest {

	/** The wheel's quarter-note and eighth-note buttons (RhythmInputWheel.getNoteCode). */

	private CRTActivity activity;

	@Test
	public void aDrillIsMadeThroughTheFormAndStaysLockedWithoutAPurchase() {
		activity = Host.launch();
		OptionsFragment options = fillTheForm();

		// The options page is drawn over its card, not under it.
		ViewGroup content = (ViewGroup) options.contentView;
		// Child 1 must sit at an elevation no lower than child 0, or the options would be drawn
		// under the card.
		assertTrue(content.getChildAt(1).getZ() >= content.getChildAt(0).getZ());

		// Clearing the shadow's dialogs means the dialog read below can only be one opened by this
		// click, not a warning left from the form.
		ShadowDialog.reset();
		activity.findViewById(R.id.next).performClick();
		Host.run(500);
		DialogWrapper lock = (DialogWrapper) ShadowDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.dialog_locked_custom_drills),
				((TextView) lock.builder.customView.findViewById(R.id.dialog_buy_text)).getText().toString());
		// The lock dialog leaves the stack on the options step: nothing is opened behind it.
		assertSame(Destination.OPTIONS, top());

		// The drill holds what the form was given.
		CustomDrill drill = options.customDrill;
		DrillConfig config = drill.getDrillConfig();
		// Type 22 comes from the type spinner's entry at position 2; the two counts of 2 per
		// signature match the two addElement calls made for each of them.
		assertEquals(22, drill.type);
		assertEquals("My drill", drill.getCustomName());
		assertEquals(2, config.timeSignatures.size());
		assertEquals(2, config.getRhythmElements(TimeSignature.FOUR_FOUR).size());
		assertEquals(2, config.getRhythmElements(TimeSignature.FIVE_EIGHT_3_2).size());
		assertEquals(1, config.questions.size());
		// Seek bar progress 2 gave five questions, and progress 60 gave tempo 90, since tempo is
		// the progress plus 30.
		assertEquals(5, config.numberOfQuestions);
		assertEquals(90, config.tempo);
	}

	@Test
	public void aBoughtDrillIsPlayedAnsweredTwiceAndSaved() {
		// The purchase is in place before launch, so the same form now leads to the drill instead
		// of the lock.
		StoreBillingClient.addPurchase("full_app_unlock_crt", "inapp");
		activity = Host.launch();
		fillTheForm();
		next();
		assertSame(Destination.RHYTHM_DICTATIONS, top());
		RhythmDictationsFragment drill = (RhythmDictationsFragment) activity.currentFragment;

		// The fixed question comes first, then one the drill makes; each is written as heard.
		for(int question = 1; question <= 2; question++) {
			drill.nextButton.performClick();
			// Status 20 is waited for before the question staff is read, as the staff is what the
			// answer is copied from.
			assertTrue(Host.until(() -> drill.status == 20, 10000));
			if(question == 1) {
				// The first question is the fixed one: a 4/4 bar at tempo 90 with the four
				// quarters clicked in fillTheForm.
				assertEquals("[[4/4, 90.0, [1/4, 1/4, 1/4, 1/4]]]", drill.questionStaff.bars.toString());
			}
			for(Object bar : drill.questionStaff.bars) {
				for(Object item : ((Bar) bar).getElements()) {
					// Each note's value is turned into the id of the wheel button that writes it,
					// so the answer always matches the question.
					int code = RhythmInputWheel.getNoteCode(((NoteValue) item).getValue());
					drill.rhythmInputWheel.findViewById(code).performClick();
				}
			}
			Host.run(500);
			drill.validateButton.performClick();
			Host.run(1000);
			// The correct count is cumulative, so after question n it must equal n when every
			// answer is right.
			assertEquals(question, drill.drillStats.numberOfCorrectQuestions);
		}

		// Saved, it joins the quick drills, which stand below it with the hub.
		shadowOf(activity).clickMenuItem(R.id.menu_save);
		// Saving is polled for up to two seconds, because the keys only appear once the drill is
		// stored.
		assertTrue(Host.until(() -> ValueUtils.getCustomDrillKeys() != null, 2000));
		assertEquals("My drill", ValueUtils.loadCustomDrill(ValueUtils.getCustomDrillKeys()[0]).getCustomName());
		Host.run(300);
		List<Destination> stack = new ArrayList<>();
		for(NavigationEntry entry : NavigationManager.getInstance().navStack.entries) {
			stack.add(entry.destination);
		}
		// The drill stays on top, with the hub and the quick drills list inserted below it in that
		// order.
		assertEquals(Arrays.asList(Destination.MAIN, Destination.CUSTOM_TRAINING, Destination.QUICK_CUSTOM_DRILLS,
				Destination.RHYTHM_DICTATIONS), stack);
	}

	@Test
	public void theOddMeterButtonsShowTheirGrouping() {
		activity = Host.launch();
		clickCard(R.string.custom_training_title);
		activity.findViewById(R.id.create_quick_custom_drill).performClick();
		Host.run(300);
		next();
		TimeSignaturesFragment signatures = (TimeSignaturesFragment) activity.currentFragment;
		// sameAs compares pixels, so each pair of groupings, such as 3+2 and 2+3, must draw
		// differently.
		assertFalse(picture(signatures, TimeSignature.FIVE_EIGHT_3_2).sameAs(picture(signatures, TimeSignature.FIVE_EIGHT_2_3)));
		assertFalse(picture(signatures, TimeSignature.SEVEN_EIGHT_2_2_3).sameAs(picture(signatures, TimeSignature.SEVEN_EIGHT_3_2_2)));
		assertFalse(picture(signatures, TimeSignature.EIGHT_EIGHT_3_3_2).sameAs(picture(signatures, TimeSignature.EIGHT_EIGHT_2_3_3)));
	}

	@Test
	public void aSavedDrillIsEditedTwiceFromTheListAndKeptInPlace() {
		// The drill is stored before launch, so the hub shows the quick drills entry as its first
		// child.
		String key = savedDrill();
		activity = Host.launch();
		clickCard(R.string.custom_training_title);
		((CustomTrainingFragment) activity.currentFragment).currentColumn.getChildAt(0).performClick();
		Host.run(500);
		// Two passes check that a drill already edited once is still replaced in place, not
		// copied, by a second edit.
		for(int tempo : new int[] {130, 140}) {
			list().cardEditor.getCardView(0).findViewById(R.id.card_edit).performClick();
			Host.run(500);
			assertSame(Destination.TIME_SIGNATURES, top());
			// From the time signatures step, these three presses reach the options, as the cast
			// below requires.
			next();
			next();
			next();
			OptionsFragment options = (OptionsFragment) activity.currentFragment;
			// Progress is tempo minus 30: 130 sets progress 100, 140 sets 110.
			options.tempoSeekBar.setProgress(tempo - 30);
			options.nameOptionsSpinner.setSelection(1);
			Host.run(100);
			options.nameField.setText("Renamed");
			next();

			// The change is stored in place and the list is back, still with one drill.
			assertTrue(Host.until(() -> top() == Destination.QUICK_CUSTOM_DRILLS, 2000));
			// ValueUtils is reset before the stored drill is loaded again by its key.
			ValueUtils.reset();
			CustomDrill stored = ValueUtils.loadCustomDrill(key);
			assertEquals(tempo, stored.getDrillConfig().tempo);
			assertEquals("Renamed", stored.getCustomName());
			// A single key after each edit shows the change replaced the drill rather than adding
			// one.
			assertEquals(1, ValueUtils.getCustomDrillKeys().length);
		}
	}

	@Test
	public void theQuickDrillsListCopiesMovesDeletesWithUndoAndOpens() {
		String first = savedDrill();
		StoreBillingClient.addPurchase("full_app_unlock_crt", "inapp");
		activity = Host.launch();
		clickCard(R.string.custom_training_title);
		((CustomTrainingFragment) activity.currentFragment).currentColumn.getChildAt(0).performClick();
		Host.run(500);
		QuickCustomDrillsFragment list = list();

		// Every action of the card's bar is within the card, and paste is offered once something is
		// copied.
		View moveDown = action(list, 0, R.id.card_move_down);
		assertTrue(moveDown.getRight() <= ((View) moveDown.getParent()).getWidth());
		assertEquals(View.GONE, action(list, 0, R.id.card_paste).getVisibility());
		// Copying only reveals the paste action; pasting on card 0 then adds a second stored
		// drill.
		action(list, 0, R.id.card_copy).performClick();
		Host.run(100);
		assertEquals(View.VISIBLE, action(list, 0, R.id.card_paste).getVisibility());
		action(list, 0, R.id.card_paste).performClick();
		Host.run(500);
		String[] keys = ValueUtils.getCustomDrillKeys();
		assertEquals(2, keys.length);
		// The original keeps its place first, so the pasted copy goes after it.
		assertEquals(first, keys[0]);
		assertEquals(2, list.cardEditor.getCardCount());

		action(list, 0, R.id.card_move_down).performClick();
		Host.run(500);
		// Moving card 0 down swaps the two keys.
		assertArrayEquals(new String[] {keys[1], first}, ValueUtils.getCustomDrillKeys());

		// Card 1 is the original now; deleting it leaves the copy, and the snackbar's undo puts it
		// back in its old last place.
		action(list, 1, R.id.card_delete).performClick();
		Host.run(1000);
		assertArrayEquals(new String[] {keys[1]}, ValueUtils.getCustomDrillKeys());
		activity.findViewById(com.google.android.material.R.id.snackbar_action).performClick();
		Host.run(500);
		assertArrayEquals(new String[] {keys[1], first}, ValueUtils.getCustomDrillKeys());
		assertEquals(2, list.cardEditor.getCardCount());

		// With the purchase in place, a tap on a card opens the drill itself.
		list.cardEditor.getCardView(1).performClick();
		Host.run(500);
		assertSame(Destination.RHYTHM_DICTATIONS, top());
	}

	@Test
	public void theHubOpensTheQuickDrillsAndTheWizardAndTogglesEditMode() {
		savedDrill();
		activity = Host.launch();
		clickCard(R.string.custom_training_title);
		assertSame(Destination.CUSTOM_TRAINING, top());
		CustomTrainingFragment hub = (CustomTrainingFragment) activity.currentFragment;
		assertEquals(activity.getString(R.string.custom_training_title), activity.getSupportActionBar().getTitle().toString());
		// One child: the quick drills entry that the stored drill makes.
		assertEquals(1, hub.currentColumn.getChildCount());
		// Without a second program nothing can be reordered, and without a user nothing synced.
		assertFalse(hub.isMenuItemEnabled(R.id.menu_edit));
		assertFalse(hub.isMenuItemEnabled(R.id.menu_refresh));

		View quickDrills = hub.currentColumn.getChildAt(0);
		// Each long press flips edit mode, so two presses end where they began.
		quickDrills.performLongClick();
		Host.run(300);
		assertTrue(hub.isInEditMode);
		quickDrills.performLongClick();
		Host.run(300);
		assertFalse(hub.isInEditMode);

		quickDrills.performClick();
		Host.run(500);
		assertSame(Destination.QUICK_CUSTOM_DRILLS, top());
		// goBackOne takes the id of the fragment being left.
		NavigationManager.getInstance().goBackOne(activity.currentFragment.fragmentId);
		Host.run(500);
		assertSame(Destination.CUSTOM_TRAINING, top());

		activity.findViewById(R.id.bottomFloatingActionButton).performClick();
		Host.run(500);
		assertSame(Destination.CUSTOM_TRAINING_WIZARD, top());
	}

	/**
	 * From the home screen through the wizard to the options of a new dictation drill: 4/4 and 5/8
	 * (3+2), two rhythm elements each, one fixed question, a name, five questions and tempo 90.
	 * The warnings on the way keep the user on the step.
	 */
	private OptionsFragment fillTheForm() {
		// With no stored drill, the custom training card opens the wizard, whereas with one it
		// opens the hub, as the hub test shows.
		clickCard(R.string.custom_training_title);
		assertSame(Destination.CUSTOM_TRAINING_WIZARD, top());
		activity.findViewById(R.id.create_quick_custom_drill).performClick();
		Host.run(300);
		((Spinner) activity.findViewById(R.id.type)).setSelection(2);
		next();

		TimeSignaturesFragment signatures = (TimeSignaturesFragment) activity.currentFragment;
		// Next with no signature chosen shows a warning dialog and stays on the step; it is
		// dismissed before choosing.
		next();
		assertSame(Destination.TIME_SIGNATURES, top());
		ShadowDialog.getLatestDialog().dismiss();
		signatures.timeSignatureButtons.get(TimeSignature.FOUR_FOUR).performClick();
		signatures.timeSignatureButtons.get(TimeSignature.FIVE_EIGHT_3_2).performClick();
		next();

		// Four quarter clicks make one element for 4/4; the next press then warns and stays, so a
		// second element of eight eighths is added.
		addElement(ProgramsTest.QUARTER, 4);
		next();
		assertSame(Destination.RHYTHM_ELEMENTS, top());
		ShadowDialog.getLatestDialog().dismiss();
		addElement(ProgramsTest.EIGHTH, 8);
		next();
		// The second signature's elements come on a fresh page, which is read from the current
		// fragment.
		assertEquals(TimeSignature.FIVE_EIGHT_3_2, ((RhythmElementsFragment) activity.currentFragment).timeSignature);
		// The 5/8 page also takes two elements: five eighths, and two quarters.
		addElement(ProgramsTest.EIGHTH, 5);
		addElement(ProgramsTest.QUARTER, 2);
		next();

		assertSame(Destination.FIXED_QUESTIONS, top());
		activity.findViewById(R.id.floating_action_button).performClick();
		Host.run(300);
		((AppDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 0, 0);
		Host.run(300);
		View quarter = activity.findViewById(R.id.rhythm_input_wheel).findViewById(ProgramsTest.QUARTER);
		// Four quarters: the bar the drill test expects as its first question.
		for(int i = 0; i < 4; i++) {
			quarter.performClick();
		}
		activity.findViewById(R.id.validate).performClick();
		Host.run(300);
		next();

		OptionsFragment options = (OptionsFragment) activity.currentFragment;
		// Name entry 1 is chosen before the field is filled, with a wait between the two.
		options.nameOptionsSpinner.setSelection(1);
		Host.run(100);
		options.nameField.setText("My drill");
		options.numberOfQuestionsSeekBar.setProgress(2);
		options.tempoSeekBar.setProgress(60);
		Host.run(100);
		return options;
	}

	/** Writes a new rhythm element with the wheel button code, clicked times times. */
	private void addElement(int code, int times) {
		RhythmElementsFragment elements = (RhythmElementsFragment) activity.currentFragment;
		// The count is taken first, so each call is checked to add exactly one element.
		int count = elements.rhythmElements.size();
		ProgramsTest.addElement(activity, code, times);
		assertEquals(count + 1, elements.rhythmElements.size());
		// The layout holds contentStartIndex leading views then one view per element, e.g. 2
		// leading views and 1 element give 3 children.
		assertEquals(count + elements.contentStartIndex + 1, elements.contentLayout.getChildCount());
	}

	/** A stored quick custom drill: a built-in rhythm dictation (type 22) with its own config. */
	private static String savedDrill() {
		// Type and config both come from built-in drill 4, 1, 3, so the stored drill is a copy of
		// that one.
		DrillId builtIn = new DrillId(4, 1, 3);
		CustomDrill drill = new CustomDrill(builtIn.getType());
		drill.config = MessageDigestHelper.toConfig(builtIn);
		return ValueUtils.addCustomDrill(drill);
	}

	private QuickCustomDrillsFragment list() {
		assertSame(Destination.QUICK_CUSTOM_DRILLS, top());
		return (QuickCustomDrillsFragment) activity.currentFragment;
	}

	private static View action(QuickCustomDrillsFragment list, int card, int id) {
		return list.cardEditor.getCardView(card).findViewById(id);
	}

	private static Bitmap picture(TimeSignaturesFragment signatures, TimeSignature timeSignature) {
		ImageButton button = signatures.timeSignatureButtons.get(timeSignature);
		// The button's drawable is a bitmap, whose pixels the grouping test compares.
		return ((BitmapDrawable) button.getDrawable()).getBitmap();
	}

	private void clickCard(int titleId) {
		LinearLayout cards = activity.findViewById(R.id.list_of_cards);
		for(int i = 0; i < cards.getChildCount(); i++) {
			TextView title = cards.getChildAt(i).findViewById(R.id.card_title);
			// Children without a title view are skipped, and a missing card fails the test.
			if(title != null && title.getText().toString().equals(activity.getString(titleId))) {
				cards.getChildAt(i).performClick();
				Host.run(500);
				return;
			}
		}
		throw new AssertionError("no card " + activity.getString(titleId));
	}

	private void next() {
		activity.findViewById(R.id.next).performClick();
		// Each step gets 500 ms to open its screen before the next is read.
		Host.run(500);
	}

	private static Destination top() {
		// The top of the navigation stack, peeked and left in place.
		return NavigationManager.getInstance().navStack.peek().destination;
	}
}
