/*
 * Exercises notation editing as a user reaches it from the home cards. openCard launches and
 * clicks a card, tap presses input-wheel buttons, and each editor's validate button returns to the
 * fragment that opened it, where the resulting bars are checked through their string forms. The
 * playback tests start playing, then compare the staff cursors and the queued metronome clicks
 * against the clock with assertCursorFollows. writeThreeFourAt120 builds the shared starting
 * point, a 3/4 staff at tempo progress 90, and setTempo moves the tempo bar the way a drag does.
 * Every step advances the clock through Host, so timing follows Robolectric's clock.
 */
package com.zalberio.completerhythmtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import com.zalberio.completetrainerapps.fragments.FreePracticeFragment;
import com.zalberio.completetrainerapps.fragments.PolyrhythmEditFragment;
import com.zalberio.completetrainerapps.fragments.PolyrhythmsFragment;
import com.zalberio.completetrainerapps.fragments.StaffEditFragment;
import com.zalberio.completetrainerapps.widget.StaffView;
import com.zalberio.musictheory.Bar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import unnamed.AppDialog;
import unnamed.AudioSession;
import unnamed.BarTimeline;
import unnamed.PlaybackEvent;
import unnamed.StaffLine;

/**
 * Notation editing from the home cards: the polyrhythm bar editor, free practice with its staff
 * editor, and saving, loading and deleting free-practice configurations. Notes are entered with
 * the input wheel's buttons (556 quarter, 557 eighth). Native graphics, as on a device: the
 * wheel's icons need measured text.
 */
@RunWith(Host.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotationEditingTest {


	@Test
	public void polyrhythmEditRefusesAnOverFullBarAndBothEditedVoicesPlay() {
		CRTActivity activity = openCard(R.string.polyrhythms_title);
		PolyrhythmsFragment polyrhythms = (PolyrhythmsFragment) activity.currentFragment;

		// Clicking the second voice's staff opens its bar editor.
		polyrhythms.secondStaffView.performClick();
		Host.run(1000);
		PolyrhythmEditFragment editor = (PolyrhythmEditFragment) activity.currentFragment;
		// 1/8 + 1/8 + 1/4 + 1/4 = 3/4, which fills the 3/4 bar exactly.
		tap(editor.inputWheel, ProgramsTest.EIGHTH, ProgramsTest.EIGHTH, ProgramsTest.QUARTER, ProgramsTest.QUARTER);
		// The 3/4 bar is full: one more quarter is refused and the bar stays 3/4 long.
		tap(editor.inputWheel, ProgramsTest.QUARTER);
		assertEquals(activity.getString(R.string.drill_cant_add_element), snackbarText(activity));
		// The bar's string form lists the time signature, the tempo (66.0) and the elements.
		assertEquals("[3/4, 66.0, [1/8, 1/8, 1/4, 1/4]]", editor.staff.getBar(0, 0).toString());
		editor.validateButton.performClick();
		Host.run(1000);

		polyrhythms = (PolyrhythmsFragment) activity.currentFragment;
		// The first voice gets a single eighth, and the assertions below show the bar it ends up
		// with.
		polyrhythms.firstStaffView.performClick();
		Host.run(1000);
		editor = (PolyrhythmEditFragment) activity.currentFragment;
		tap(editor.inputWheel, ProgramsTest.EIGHTH);
		editor.validateButton.performClick();
		Host.run(1000);

		polyrhythms = (PolyrhythmsFragment) activity.currentFragment;
		// Both voices are edited by now, and display mode 2 is expected.
		assertEquals(2, polyrhythms.displayMode);
		assertEquals("[1/8, 1/8B, 1/4, 1/4, 1/4]", polyrhythms.sequence1.getBar(0, 0).getElements().toString());
		assertEquals("[1/8, 1/8, 1/4, 1/4]", polyrhythms.sequence2.getBar(0, 0).getElements().toString());
		polyrhythms.playButton.performClick();
		// 1500 ms gives playback time to start. Stopping then takes a 300 ms advance before
		// playing is false.
		Host.run(1500);
		assertTrue(polyrhythms.playing);
		polyrhythms.playButton.performClick();
		Host.run(300);
		assertFalse(polyrhythms.playing);
	}

	@Test
	public void theStaffCursorsAndClicksFollowAPlayingPolyrhythm() {
		CRTActivity activity = openCard(R.string.polyrhythms_title);
		PolyrhythmsFragment polyrhythms = (PolyrhythmsFragment) activity.currentFragment;
		polyrhythms.playButton.performClick();
		// Waits up to 3000 ms for the first voice's cursor to become active before any timing is
		// checked.
		assertTrue(Host.until(() -> polyrhythms.firstStaffView.cursor.active, 3000));
		AudioSession session = polyrhythms.audioTrack;
		// cycleDuration is in nanoseconds, and cycle / 1000000 turns it into the millis that
		// assertCursorFollows watches, so each voice is checked over one cycle.
		long cycle = polyrhythms.cycleDuration;
		// Two cycles: the first voice's cursor, then the second's, each over every beat.
		assertCursorFollows(polyrhythms.firstStaffView, session.startTime, polyrhythms.sequence1.getBar(0, 0).getBeatDuration(1),
				polyrhythms.firstNumber, cycle, cycle / 1000000L);
		// The second voice's beat is the duration of beat 1 of its bar, which the click times
		// below use too.
		long beat = polyrhythms.sequence2.getBar(0, 0).getBeatDuration(1);
		assertCursorFollows(polyrhythms.secondStaffView, session.startTime, beat, polyrhythms.secondNumber, cycle, cycle / 1000000L);
		// A click on each beat of the second voice, cycle after cycle (three queued by now).
		ArrayList<Long> clicks = new ArrayList<>();
		// Only events from the metronome's sources count as clicks, and their start times are in
		// frames.
		for(Object event : session.getTrack(0).events) {
			if(polyrhythms.audioPlayer.metronomeSources.contains(((PlaybackEvent) event).source)) {
				clicks.add(((PlaybackEvent) event).startTime);
			}
		}
		for(int i = 0; i < 3 * polyrhythms.secondNumber; i++) {
			// Click i must fall i beats after the session start in frames. For example, i = 2
			// gives toFrames(2 × beat). The count covers three cycles of the second voice.
			assertEquals(session.toFrames(i * beat), (long) clicks.get(i));
		}
		polyrhythms.playButton.performClick();
		Host.run(300);
	}

	@Test
	public void freePracticePlaysARhythmWrittenInAChosenTimeSignatureOverTwoStaffs() {
		CRTActivity activity = openCard(R.string.free_practice_title);
		// 3/4 at 120, then a second staff.
		FreePracticeFragment practice = writeThreeFourAt120(activity);
		// Added after the first staff is written, so the new staff can take over its time
		// signature.
		practice.addStaffButton.performClick();
		Host.run(500);

		assertEquals(2, practice.configuration.staffs.size());
		Bar first = ((BarTimeline) practice.configuration.staffs.get(0)).getBar(0, 0);
		Bar added = ((BarTimeline) practice.configuration.staffs.get(1)).getBar(0, 0);
		assertEquals("[3/4, 120.0, [1/4, 1/8, 1/8, 1/4B]]", first.toString());
		assertEquals("3/4", added.getTimeSignature().toString());
		practice.playButton.performClick();
		Host.run(1500);
		assertTrue(practice.playing);
		// Two bars of 3/4 at 120 loop every three seconds; each staff's cursor lights its beats.
		assertEquals(3e9, practice.loopDuration, 1e6);
		// Beats count from the end of the count-off, not from the session start.
		long firstBeat = practice.playbackSession.startTime + practice.countOffDuration;
		assertCursorFollows(practice.staffViews.get(0), firstBeat, 500000000L, 3, practice.loopDuration, 3000);
		// The second staff's bar begins one 3/4 bar later: 3 × 500 ms = 1.5 s.
		assertCursorFollows(practice.staffViews.get(1), firstBeat + 1500000000L, 500000000L, 3, practice.loopDuration, 3000);
		practice.playButton.performClick();
		Host.run(300);
		assertFalse(practice.playing);
	}

	@Test
	public void staffEditOpensTheNextBarPastAFullOneAndErasesBackToOneBar() {
		CRTActivity activity = openCard(R.string.free_practice_title);
		((FreePracticeFragment) activity.currentFragment).staffViews.get(0).performClick();
		Host.run(1000);
		StaffEditFragment editor = (StaffEditFragment) activity.currentFragment;

		// Four quarters fill the 4/4 bar, so the eighth opens bar 2 and the count becomes 2.
		tap(editor.inputWheel, ProgramsTest.QUARTER, ProgramsTest.QUARTER, ProgramsTest.QUARTER, ProgramsTest.QUARTER, ProgramsTest.EIGHTH);
		assertEquals(2, editor.staff.getBarCount());
		assertEquals("[4/4, 66.0, [1/4, 1/4, 1/4, 1/4]]", editor.staff.getBar(0, 0).toString());
		// Bar 2 sums to 1/8 + 1/8B + 3 × 1/4B = 1, a full 4/4 bar.
		assertEquals("[1/8, 1/8B, 1/4B, 1/4B, 1/4B]", editor.staff.getBar(0, 1).getElements().toString());

		// The eighth goes, then the blank bar it leaves.
		editor.correctButton.performClick();
		editor.correctButton.performClick();
		Host.run(300);
		// The first correct removes the eighth, and the second removes the blank bar it left, so
		// only one bar remains.
		assertEquals(1, editor.staff.getBarCount());
		editor.validateButton.performClick();
		Host.run(1000);

		FreePracticeFragment practice = (FreePracticeFragment) activity.currentFragment;
		BarTimeline staff = (BarTimeline) practice.configuration.staffs.get(0);
		assertEquals(1, staff.getBarCount());
		assertEquals("[1/4, 1/4, 1/4, 1/4]", staff.getBar(0, 0).getElements().toString());
	}

	@Test
	public void aSavedConfigurationLoadsBackAndDeletingItSaysSo() {
		CRTActivity activity = openCard(R.string.free_practice_title);
		FreePracticeFragment practice = writeThreeFourAt120(activity);
		shadowOf(activity).clickMenuItem(R.id.menu_free_practice_save_configuration);
		AppDialog dialog = (AppDialog) ShadowDialog.getLatestDialog();
		// The save is asynchronous, so the test polls until the uid list in preferences is
		// non-empty.
		dialog.inputText.setText("Groove");
		dialog.positiveButton.performClick();
		SharedPreferences preferences = activity.getSharedPreferences(activity.getPackageName() + "_preferences", 0);
		// The uid list is read with an empty default, so an empty string counts as nothing saved
		// yet.
		assertTrue(Host.until(() -> !preferences.getString("saved_free_practice_uids", "").isEmpty(), 3000));
		// Timestamp uids: the cloud-sync slot takes the keys free_practice_<digits>_*.
		assertTrue(preferences.getString("saved_free_practice_uids", "").matches("[0-9]+"));

		// Changed after the save: a second staff at 60; loading puts back the saved one.
		setTempo(practice, 30);
		practice.addStaffButton.performClick();
		Host.run(500);
		shadowOf(activity).clickMenuItem(R.id.menu_free_practice_load_configuration);
		((AppDialog) ShadowDialog.getLatestDialog()).positiveButton.performClick();
		// A final copy is needed for the lambda, because practice is reassigned below.
		FreePracticeFragment shown = practice;
		assertTrue(Host.until(() -> activity.currentFragment != shown, 3000));
		Host.run(1000);
		practice = (FreePracticeFragment) activity.currentFragment;
		assertEquals(120, practice.configuration.tempo);
		// Progress 90 maps back to tempo 120, the same values writeThreeFourAt120 set.
		assertEquals(90, practice.tempoSeekBar.getProgress());
		assertEquals(1, practice.configuration.staffs.size());
		assertEquals("[3/4, 120.0, [1/4, 1/8, 1/8, 1/4B]]", ((BarTimeline) practice.configuration.staffs.get(0)).getBar(0, 0).toString());

		shadowOf(activity).clickMenuItem(R.id.menu_free_practice_delete_configurations);
		dialog = (AppDialog) ShadowDialog.getLatestDialog();
		// Checks the first saved entry before confirming the delete.
		dialog.listView.setItemChecked(0, true);
		dialog.positiveButton.performClick();
		String deleted = activity.getString(R.string.free_practice_configurations_deleted_message);
		assertTrue(Host.until(() -> deleted.equals(snackbarText(activity)), 3000));
		// The default is null here, so "" shows that the key remains but is empty.
		assertEquals("", preferences.getString("saved_free_practice_uids", null));
	}

	/**
	 * For millis, draws the staff's cursor at frames well inside a beat and checks that it lights
	 * the beat sounding then: beats of beatNanos from start on, repeated every loopNanos. Every beat
	 * is seen lit.
	 */
	private static void assertCursorFollows(StaffView staff, long start, long beatNanos, int beats, long loopNanos, long millis) {
		// The 8×8 bitmap is only a drawing target, and the check reads the cursor's rect, not
		// pixels.
		Canvas canvas = new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888));
		Set<Integer> lit = new HashSet<>();
		Host.until(() -> {
			long elapsed = ArcadeTest.now() - start;
			// Example with a loop of 3e9 and a beat of 5e8: elapsed 3.7e9 gives floorMod 7e8, so
			// beat 1 with phase 2e8, which is inside the window.
			long beat = Math.floorMod(elapsed, loopNanos) / beatNanos;
			long phase = Math.floorMod(elapsed, loopNanos) % beatNanos;
			// Skipping the first 150 ms and last 20 ms of each beat keeps frames near a beat
			// boundary out of the check.
			if(elapsed >= 0 && beat < beats && phase > 150000000L && phase < beatNanos - 20000000L) {
				// The rect is cleared first, so the assertion reads only what this onDraw set.
				staff.cursor.rect.setEmpty();
				staff.cursor.onDraw(canvas);
				StaffLine sounding = (StaffLine) staff.cursor.beats.get((int) beat);
				assertEquals(new RectF(sounding.left, sounding.top, sounding.right, sounding.bottom), staff.cursor.rect);
				lit.add((int) beat);
			}
			// Returning false runs until for the full millis, so every frame in the span is
			// sampled.
			return false;
		}, millis);
		// Each of the beats must have been seen lit at least once.
		assertEquals(beats, lit.size());
	}

	/**
	 * Writes quarter, eighth, eighth in the first staff, in 3/4 (erasing from the lone blank bar
	 * asks for its time signature), and sets the tempo to 120.
	 */
	private static FreePracticeFragment writeThreeFourAt120(CRTActivity activity) {
		((FreePracticeFragment) activity.currentFragment).staffViews.get(0).performClick();
		Host.run(1000);
		StaffEditFragment editor = (StaffEditFragment) activity.currentFragment;
		// A correct on the lone blank bar opens the time-signature list. Item 1 yields the 3/4
		// that the callers assert.
		editor.correctButton.performClick();
		Host.run(300);
		((AppDialog) ShadowDialog.getLatestDialog()).listView.performItemClick(null, 1, 0);
		tap(editor.inputWheel, ProgramsTest.QUARTER, ProgramsTest.EIGHTH, ProgramsTest.EIGHTH);
		editor.validateButton.performClick();
		Host.run(1000);
		FreePracticeFragment practice = (FreePracticeFragment) activity.currentFragment;
		// Progress 90 is checked as tempo 120 after loading in the save test.
		setTempo(practice, 90);
		return practice;
	}

	private static void setTempo(FreePracticeFragment practice, int progress) {
		SeekBar tempo = practice.tempoSeekBar;
		// The listener's start and stop calls wrap setProgress, as a user's drag would.
		SeekBar.OnSeekBarChangeListener tempoListener = shadowOf(tempo).getOnSeekBarChangeListener();
		tempoListener.onStartTrackingTouch(tempo);
		tempo.setProgress(progress);
		tempoListener.onStopTrackingTouch(tempo);
	}

	private static CRTActivity openCard(int title) {
		CRTActivity activity = Host.launch();
		LinearLayout cards = activity.findViewById(R.id.list_of_cards);
		for(int i = 0; i < cards.getChildCount(); i++) {
			TextView cardTitle = cards.getChildAt(i).findViewById(R.id.card_title);
			// contentEquals compares the String with the view's CharSequence, and every matching
			// card is clicked.
			if(cardTitle != null && activity.getString(title).contentEquals(cardTitle.getText())) {
				cards.getChildAt(i).performClick();
			}
		}
		// Gives the card's screen 1000 ms to open before the caller reads currentFragment.
		Host.run(1000);
		return activity;
	}

	private static void tap(View wheel, int... buttons) {
		for(int button : buttons) {
			wheel.findViewById(button).performClick();
			// 100 ms after each button lets the editor take one note before the next.
			Host.run(100);
		}
	}

	private static String snackbarText(CRTActivity activity) {
		// The Material snackbar text id. Null is returned when no snackbar is showing.
		TextView text = activity.getWindow().getDecorView().findViewById(com.google.android.material.R.id.snackbar_text);
		return text != null ? text.getText().toString() : null;
	}
}
