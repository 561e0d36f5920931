package com.zalberio.completerhythmtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceFragmentCompat;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.activities.SettingsActivity;
import com.zalberio.completetrainerapps.activities.WizardActivity;
import com.zalberio.completetrainerapps.fragments.DrillResultsFragment;
import com.zalberio.completetrainerapps.fragments.DrillsFragment;
import com.zalberio.completetrainerapps.fragments.drills.DrillFragment;
import com.zalberio.completetrainerapps.fragments.drills.RhythmDictationsFragment;
import com.zalberio.completetrainerapps.fragments.drills.RhythmImitationFragment;
import com.zalberio.completetrainerapps.fragments.drills.RhythmReadingFragment;
import com.zalberio.completetrainerapps.widget.RhythmInputWheel;
import com.zalberio.musictheory.Bar;
import com.zalberio.musictheory.MusicItem;
import com.zalberio.musictheory.NoteValue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import stubs.billing.StoreBillingClient;
import unnamed.AppDialog;
import unnamed.DrillId;
import unnamed.NavigationManager;

/**
 * Classic drills as a user plays them from the launcher: classic mode, then a finger on a level,
 * a chapter and a drill card; taps on the drill's own pads and clicks on its buttons, with the
 * clock running.
 */
@RunWith(Host.Runner.class)
public class ClassicDrillsTest {

	/** How late this user's taps come, as an earlier calibration stored it. */
	private static final long CALIBRATION = 30000000L;

	private CRTActivity activity;

	@Test
	public void imitationAttemptIsWrongWithALateTapThenRight() {
		RhythmImitationFragment f = openDrill(1, 1, 1);
		f.nextButton.performClick();
		skipTutorial();
		f.nextButton.performClick();
		assertTrue(Host.until(() -> f.questionStartTime > 0, 10000));

		tapImitation(f, 2);
		assertTrue(Host.until(() -> !f.isAwaitingAnswer, 10000));
		assertEquals(1, f.failedAttemptsCount);
		assertEquals(0, f.drillStats.numberOfCorrectQuestions);

		// The rhythm goes on; the user taps its next repetition in time.
		assertTrue(Host.until(() -> f.previousQuestionEnd > now(), 10000));
		tapImitation(f, -1);
		assertTrue(Host.until(() -> f.status == 40, 10000));
		assertEquals(1, f.drillStats.numberOfCorrectQuestions);
		assertEquals(activity.getString(R.string.drill_button_next), f.nextButton.getText().toString());
	}

	@Test
	public void readingBarsAreScoredRightThenWrong() {
		RhythmReadingFragment f = openDrill(1, 1, 2);
		startReading(f);
		for(int bar = 1; bar <= 2; bar++) {
			List<Long> notes = new ArrayList<>(f.getVoice1Taps(bar));
			for(int k = 0; k < notes.size(); k++) {
				// The second bar misses its second note.
				if(bar == 1 || k != 1) {
					tap(f.tapButton1, notes.get(k));
				}
			}
		}
		assertTrue(Host.until(() -> f.drillStats.numberOfQuestions == 2, 10000));
		assertEquals(1, f.drillStats.numberOfCorrectQuestions);
		assertTrue(f.drillStats.averageResponseTime <= 20);
	}

	@Test
	public void theBarBeingPlayedIsInTheTopSlotAndTheNextOneBelow() {
		RhythmReadingFragment f = openDrill(1, 1, 2);
		startReading(f);
		for(int bar = 1; bar <= 7; bar++) {
			int playing = bar;
			assertTrue(Host.until(() -> f.currentBar == playing, 20000));
			Host.run(600);
			assertShownAt(staffOf(f, bar), f.staffView1.getTop());
			assertShownAt(staffOf(f, bar + 1), f.staffView2.getTop());
		}
	}

	@Test
	public void dictationAnswersRightThenWrong() {
		RhythmDictationsFragment f = openDrill(1, 1, 3);
		answerDictation(f, true);
		assertEquals(View.VISIBLE, f.correctAnswerFeedback.getVisibility());
		answerDictation(f, false);
		assertEquals(View.VISIBLE, f.wrongAnswerFeedback.getVisibility());
		assertEquals(2, f.drillStats.numberOfQuestions);
		assertEquals(1, f.drillStats.numberOfCorrectQuestions);
	}

	@Test
	public void twoVoiceReadingAndDictationTakeBothVoices() {
		StoreBillingClient.addPurchase("full_app_unlock_crt", "inapp");
		RhythmReadingFragment reading = openDrill(1, 11, 1);
		startReading(reading);
		List<long[]> taps = new ArrayList<>();
		for(long t : (List<Long>) reading.getVoice1Taps(1)) {
			taps.add(new long[] {t, 1});
		}
		for(long t : (List<Long>) reading.getVoice2Taps(1)) {
			taps.add(new long[] {t, 2});
		}
		taps.sort((x, y) -> Long.compare(x[0], y[0]));
		for(long[] t : taps) {
			tap(t[1] == 1 ? reading.tapButton1 : reading.tapButton2, t[0]);
		}
		assertTrue(Host.until(() -> reading.drillStats.numberOfQuestions == 1, 10000));
		assertEquals(1, reading.drillStats.numberOfCorrectQuestions);

		NavigationManager.getInstance().goBackOne(reading.fragmentId);
		Host.run(500);
		touchCard(8);
		// Without a wired headset the drill asks first.
		((AppDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		Host.run(500);
		RhythmDictationsFragment dictation = (RhythmDictationsFragment) activity.currentFragment;
		answerDictation(dictation, true);
		assertEquals(1, dictation.drillStats.numberOfCorrectQuestions);
	}

	@Test
	public void theTwoVoicePadsSettingPlacesTheTopVoicesPadAndKey() {
		StoreBillingClient.addPurchase("full_app_unlock_crt", "inapp");
		// Never chosen, the setting is its default entry: the top voice on the left.
		RhythmReadingFragment reading = openDrill(1, 11, 1);
		assertPads(reading, true);

		// "Top voice on the right", chosen in the general settings.
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		Host.run(200);
		PreferenceFragmentCompat page = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
		page.findPreference(String.valueOf(R.xml.pref_general)).performClick();
		Host.run(200);
		page = (PreferenceFragmentCompat) settings.get().getSupportFragmentManager().findFragmentById(R.id.settings_container);
		page.findPreference("two_voice_layout").performClick();
		Host.run(200);
		((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
		Host.run(200);
		settings.pause().stop().destroy();

		NavigationManager.getInstance().goBackOne(reading.fragmentId);
		Host.run(500);
		touchCard(0);
		assertPads((RhythmReadingFragment) activity.currentFragment, false);
	}

	@Test
	public void aFinishedDrillShowsItsResultsStoresItsStarsAndUnlocksTheNextChapter() {
		// The other drills of chapter 1.1 were passed earlier.
		for(int drill = 1; drill <= 8; drill++) {
			App.cacheInt(DrillId.toDrillNumber(1, 1, drill) + "_stars", 3);
		}
		RhythmDictationsFragment f = openDrill(1, 1, 9);
		for(int question = 1; question <= 8; question++) {
			answerDictation(f, question != 4);
		}
		f.nextButton.performClick();
		assertTrue(Host.until(() -> activity.currentFragment instanceof DrillResultsFragment, 5000));
		DrillResultsFragment results = (DrillResultsFragment) activity.currentFragment;
		assertEquals(4, results.stars);
		// The earned stars pop in one after another.
		Host.run(1500);
		assertEquals(View.VISIBLE, results.summaryLayout.findViewById(R.id.star4).getVisibility());
		assertEquals(View.INVISIBLE, results.summaryLayout.findViewById(R.id.star5).getVisibility());
		assertEquals("7/8", ((TextView) results.summaryLayout.findViewById(R.id.correct_answers)).getText().toString());
		// The points count up to the drill's total.
		assertTrue(results.score > 0);
		assertTrue(Host.until(() -> String.valueOf(results.totalScore).equals(results.totalScoreView.getText().toString()), 5000));
		assertEquals(Integer.valueOf(4), App.getCachedInt("10109_stars", 0));
		assertTrue(App.getCachedInt("achievement_every_journey_has_a_beginning", 0) > 0);
		assertTrue(DrillId.isUnlocked(1, 2));

		// A tap on "More details" opens the details, which lead on as the summary does.
		assertTrue(Host.until(() -> results.resultsShown, 10000));
		ProgramsTest.readHelpers(activity);
		touch(results.summaryLayout.findViewById(R.id.drill_results_more_details));
		assertEquals(View.VISIBLE, results.detailsContainer.getVisibility());

		// Next: the last drill of the chapter leads to the next chapter's drills.
		results.detailsContainer.findViewById(R.id.next).performClick();
		Host.run(1000);
		assertEquals(2, ((DrillsFragment) activity.currentFragment).chapter);
		// Back to the chapters (a helper shown over the list takes the first press), and on chapter
		// 1.1 the drill's card shows its stars.
		if(activity.helperSession != null) {
			activity.onBackPressed();
		}
		activity.onBackPressed();
		Host.run(500);
		touchCard(0);
		assertEquals(1, ((DrillsFragment) activity.currentFragment).chapter);
		View card = cards().get(8);
		assertEquals(R.drawable.ic_star_1, shadowOf(((android.widget.ImageView) card.findViewById(R.id.card_star4)).getDrawable()).getCreatedFromResId());
		assertEquals(R.drawable.ic_star_0, shadowOf(((android.widget.ImageView) card.findViewById(R.id.card_star5)).getDrawable()).getCreatedFromResId());
	}

	@Test
	public void restartStartsTheDrillAfresh() {
		RhythmDictationsFragment f = openDrill(1, 1, 3);
		answerDictation(f, true);
		int screens = NavigationManager.getInstance().navStack.entries.size();
		shadowOf(activity).clickMenuItem(R.id.menu_restart);
		Host.run(500);
		RhythmDictationsFragment restarted = (RhythmDictationsFragment) activity.currentFragment;
		assertNotSame(f, restarted);
		assertEquals(0, restarted.drillStats.numberOfQuestions);
		assertEquals(0, restarted.status);
		assertEquals(screens, NavigationManager.getInstance().navStack.entries.size());
	}

	@Test
	public void aChangedTempoIsKeptAndPlayed() {
		RhythmDictationsFragment f = openDrill(1, 1, 3);
		shadowOf(activity).clickMenuItem(R.id.menu_change_tempo);
		Host.run(300);
		AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
		((SeekBar) dialog.findViewById(R.id.tempo)).setProgress(120 - 30);
		dialog.positiveButton.performClick();
		Host.run(300);
		assertEquals(Integer.valueOf(120), App.getInt("overriddenTempo_10103", -1));
		// Recreated (as on a rotation), the drill keeps the chosen tempo.
		Bundle saved = new Bundle();
		Host.controller.pause().saveInstanceState(saved).stop().destroy();
		activity = Robolectric.buildActivity(CRTActivity.class, activity.getIntent()).setup(saved).get();
		Host.run(500);
		RhythmDictationsFragment recreated = (RhythmDictationsFragment) activity.currentFragment;
		recreated.nextButton.performClick();
		assertTrue(Host.until(() -> recreated.status == 20, 5000));
		assertEquals(120f, ((Bar) recreated.questionStaff.bars.get(0)).getTempo(), 0.01f);
	}

	// The launcher, then the classic mode, level, chapter and drill cards.
	private <T extends DrillFragment> T openDrill(int level, int chapter, int drill) {
		App.putLong("calibration_offset", CALIBRATION);
		activity = Host.launch();
		clickCard(activity.getString(R.string.classic_mode_title));
		touchCard(level - 1);
		touchCard(chapter - 1);
		touchCard(drill - 1);
		return (T) activity.currentFragment;
	}

	private List<View> cards() {
		List<View> cards = new ArrayList<>();
		collectCards(activity.currentFragment.getView(), cards);
		return cards;
	}

	private static void collectCards(View view, List<View> cards) {
		if(view.hasOnClickListeners() && view.findViewById(R.id.card_title) != null) {
			cards.add(view);
		} else if(view instanceof ViewGroup) {
			for(int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectCards(((ViewGroup) view).getChildAt(i), cards);
			}
		}
	}

	// A finger on a level, chapter or drill card.
	private void touchCard(int index) {
		touch(cards().get(index));
		Host.run(100);
	}

	private void clickCard(String title) {
		for(View card : cards()) {
			if(title.equals(((TextView) card.findViewById(R.id.card_title)).getText().toString())) {
				card.performClick();
				Host.run(300);
				return;
			}
		}
		throw new AssertionError("no card " + title);
	}

	// A tutorial the drill opened is skipped with its own button.
	private void skipTutorial() {
		Intent started = shadowOf(activity).getNextStartedActivity();
		if(started != null) {
			assertEquals(WizardActivity.class.getName(), started.getComponent().getClassName());
			WizardActivity wizard = Robolectric.buildActivity(WizardActivity.class, started).setup().get();
			Host.run(200);
			wizard.findViewById(R.id.skip).performClick();
			Host.run(200);
		}
	}

	// The staves are revealed, the tutorial (if any) is skipped, and the count-in plays.
	private void startReading(RhythmReadingFragment f) {
		assertTrue(Host.until(() -> f.status >= 18 || f.currentlyDisplayingWizard, 15000));
		skipTutorial();
		assertTrue(Host.until(() -> f.status >= 18, 15000));
	}

	// The top voice's pad and key are on the left (space) or the right (enter); the other voice has
	// the other side's pad and key.
	private void assertPads(RhythmReadingFragment f, boolean topLeft) {
		startReading(f);
		assertEquals(topLeft, f.tapButton1.getX() < f.tapButton2.getX());
		long t = SystemClock.uptimeMillis();
		(topLeft ? f.tapButton1 : f.tapButton2).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		// Keys as the activity receives them where no view takes them (in touch mode, after a touch).
		activity.onKeyDown(KeyEvent.KEYCODE_SPACE, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_SPACE, 0));
		activity.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(t, t, KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER, 0));
		assertEquals(topLeft ? 2 : 1, f.tapTimes.size());
		assertEquals(topLeft ? 1 : 2, f.secondVoiceTapTimes.size());
	}

	// Bars 1, 2, 3 are drawn on staves 1, 2, 3, bar 4 on staff 1 again.
	private static View staffOf(RhythmReadingFragment f, int bar) {
		return new View[] {f.staffView3, f.staffView1, f.staffView2}[bar % 3];
	}

	private static void assertShownAt(View staff, int top) {
		assertEquals(top, staff.getY(), 0.5f);
		assertEquals(1f, staff.getAlpha(), 0.01f);
		assertEquals(View.VISIBLE, staff.getVisibility());
	}

	// A finger on the middle of the view, as the window receives it.
	private void touch(View view) {
		view.requestRectangleOnScreen(new android.graphics.Rect(0, 0, view.getWidth(), view.getHeight()), true);
		Host.run(100);
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f;
		float y = at[1] + view.getHeight() / 2f;
		long t = SystemClock.uptimeMillis();
		View window = activity.getWindow().getDecorView();
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		window.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
		Host.run(200);
	}

	private static long now() {
		return SystemClock.uptimeMillis() * 1000000L;
	}

	// A finger on the view when the clock reaches the time (this user's calibration later).
	private static void tap(View view, long expected) {
		long at = expected + CALIBRATION;
		Host.until(() -> now() >= at - 8000000L, 20000);
		long t = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 10, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 10, 10, 0));
	}

	// Taps the rhythm heard in the coming repetition; the note at lateNote comes 300 ms late.
	private static void tapImitation(RhythmImitationFragment f, int lateNote) {
		long start = f.previousQuestionEnd - f.questionDuration;
		List<Long> notes = new ArrayList<>(f.expectedNoteTimes);
		for(int k = 0; k < notes.size(); k++) {
			tap(f.tapInput, start + notes.get(k) + (k == lateNote ? 300000000L : 0));
		}
	}

	// Starts a question and writes what was heard on the input wheel (a quarter for the first
	// note's value, or the reverse, when wrong), a voice after the other, then validates.
	private void answerDictation(RhythmDictationsFragment f, boolean right) {
		f.nextButton.performClick();
		assertTrue(Host.until(() -> f.status == 20, 5000));
		int voices = f.questionStaff.grandStaff ? 2 : 1;
		boolean first = true;
		for(int voice = 0; voice < voices; voice++) {
			if(voice == 1) {
				// A touch on the lower staff moves the input there.
				long t = SystemClock.uptimeMillis();
				f.staffView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, f.userStaff.originY, 0));
			}
			for(int bar = voice; bar < f.questionStaff.bars.size(); bar += voices) {
				for(MusicItem item : ((Bar) f.questionStaff.bars.get(bar)).getElements()) {
					int value = ((NoteValue) item).getValue();
					if(!right && first) {
						value = value == 4 ? 8 : 4;
					}
					first = false;
					activity.findViewById(RhythmInputWheel.getNoteCode(value)).performClick();
				}
			}
		}
		// The drill takes no second action within 500 ms of the last one.
		Host.run(520);
		f.validateButton.performClick();
		Host.run(520);
		assertEquals(40, f.status);
	}
}
