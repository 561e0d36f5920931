package com.zalberio.completerhythmtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.activities.SettingsActivity;
import com.zalberio.completetrainerapps.fragments.CalibrateFragment;
import com.zalberio.completetrainerapps.fragments.FlexibleSpaceFragment;
import com.zalberio.completetrainerapps.fragments.LeaderboardFragment;
import com.zalberio.completetrainerapps.fragments.LeaderboardsFragment;
import com.zalberio.completetrainerapps.fragments.drills.RhythmImitationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubs.server.ApiServerStandIn;
import unnamed.AndroidCalibrationTarget;
import unnamed.AudioLatency;
import unnamed.DrillProgress;
import unnamed.EventBus;
import unnamed.MidiController;
import unnamed.ResultSaver;

/**
 * Arcade, leaderboards, achievements, calibration and MIDI input, from the launcher.
 */
@RunWith(Host.Runner.class)
public class ArcadeTest {

	@Test
	public void calibrationMeasuresTheTapOffsetAndOpensTheDrill() {
		CRTActivity activity = Host.launch();
		clickCard(activity.findViewById(R.id.list_of_cards), activity.getString(R.string.arcade_mode_title));
		Host.run(500);
		// Arcade drill 1 needs a calibration first.
		clickCard(activity.findViewById(R.id.list_of_cards), null);
		Host.run(500);
		CalibrateFragment calibrate = (CalibrateFragment) activity.currentFragment;
		calibrate.centerButton.performClick();
		assertTrue(Host.until(() -> calibrate.step == 6, 20000));

		// Twelve taps, each 40 ms after a click is heard; until the twelfth the screen asks for more.
		long latency = AudioLatency.getLatencyNanos(calibrate.metronome);
		for(int tap = 1; tap <= 12; tap++) {
			long sinceHeard = AudioLatency.nowNanos() - calibrate.pendingTick.startTime - latency;
			long time = calibrate.pendingTick.startTime + latency + (sinceHeard / calibrate.beatInterval + 1) * calibrate.beatInterval + 40000000L;
			Host.until(() -> AudioLatency.nowNanos() >= time, 2000);
			tap(calibrate.tapInputButton, time);
			Host.run(16);
			if(tap == 5) {
				assertEquals(String.format(calibrate.tapXMoreTimesFormat, 7), calibrate.tapMessageText.getText().toString());
				assertEquals(View.GONE, calibrate.rightButton.getVisibility());
			}
		}
		assertTrue(Host.until(() -> calibrate.rightButton.getVisibility() == View.VISIBLE, 2000));
		assertEquals(activity.getString(R.string.calibrate_button_finish), calibrate.rightButton.getText().toString());
		calibrate.rightButton.performClick();
		Host.run(500);

		long offset = App.getLongPreference("calibration_offset");
		assertTrue("offset " + offset, Math.abs(offset - 40000000L) < 5000000L);
		assertTrue(App.getBoolean("has_already_calibrated_once", false));
		// Calibrated, the drill it was opened for starts.
		assertTrue(activity.currentFragment instanceof RhythmImitationFragment);
	}

	@Test
	public void midiNotesReachTheScreenAsTapsOnTheMainThread() throws Exception {
		// The device has the platform's MIDI, and the user allowed Bluetooth connections.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setSystemFeature(PackageManager.FEATURE_MIDI, true);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		ActivityController<CRTActivity> controller = Robolectric.buildActivity(CRTActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup();
		CRTActivity activity = controller.get();
		Host.run(100);
		assertNull(App.instance.audioEngine);

		// MIDI input is turned on in the settings; back in the app, it listens to MIDI devices.
		shadowOf(activity).clickMenuItem(R.id.menu_settings);
		controller.pause().stop();
		ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class,
				shadowOf(activity).getNextStartedActivity()).setup();
		Host.run(200);
		settingsPage(settings.get()).findPreference(String.valueOf(R.xml.pref_general)).performClick();
		Host.run(200);
		TwoStatePreference midi = settingsPage(settings.get()).findPreference("midi_enabled");
		midi.performClick();
		settings.pause();
		controller.restart().resume();
		settings.stop().destroy();
		Host.run(100);
		AndroidCalibrationTarget input = (AndroidCalibrationTarget) App.instance.audioEngine;

		App.putBoolean("has_already_calibrated_once", true);
		shadowOf(activity).clickMenuItem(R.id.menu_calibrate);
		Host.run(500);
		CalibrateFragment calibrate = (CalibrateFragment) activity.currentFragment;
		calibrate.rightButton.performClick();
		assertTrue(Host.until(() -> calibrate.step == 6, 1000));

		// Two notes from the device's port: each is handed to the main thread, then counted.
		MidiController.TapReceiver port = new MidiController.TapReceiver(input.tracker);
		for(int note = 0; note < 2; note++) {
			Thread midiThread = new Thread(() -> {
				try {
					port.send(new byte[] {(byte) 0x90, 64, 100}, 0, 3, AudioLatency.nowNanos());
				} catch(java.io.IOException e) {
					throw new IllegalStateException(e);
				}
			});
			midiThread.start();
			midiThread.join();
			assertEquals(note, calibrate.tapTimes == null ? 0 : calibrate.tapTimes.size());
			Host.run(300);
		}
		assertEquals(2, calibrate.tapTimes.size());
		assertEquals(String.format(calibrate.tapXMoreTimesFormat, 10), calibrate.tapMessageText.getText().toString());
	}

	@Test
	public void aSignedInPlayersArcadeScoreAppearsOnTheLeaderboard() {
		CRTActivity activity = Host.launch();
		signIn(activity, "arcade.player@example.com");

		// An arcade result as the drill screen stores it: 3 questions at 100 points.
		DrillProgress result = new DrillProgress();
		result.numberOfQuestions = 3;
		result.score = 300;
		ResultSaver saver = new ResultSaver(0);
		saver.drillNumber = 1;
		saver.stats = result;
		EventBus.getInstance().post("ArcadeDrill.storeStats", saver);
		Host.run(200);

		clickCard(activity.findViewById(R.id.list_of_cards), activity.getString(R.string.leaderboards_title));
		Host.run(1000);
		LeaderboardsFragment leaderboards = (LeaderboardsFragment) activity.currentFragment;
		assertShown(leaderboards, activity.getString(R.string.leaderboards_title));
		TextView drillScore = activity.findViewById(R.id.drill1_score);
		assertEquals("300", drillScore.getText().toString());

		drillScore.performClick();
		assertTrue(Host.until(() -> overlay(activity) != null && !overlay(activity).loading && overlay(activity).loadedScores != null, 3000));
		LeaderboardFragment board = overlay(activity);
		ViewGroup rows = board.scoresLayout;
		assertEquals(2, rows.getChildCount());
		// The header row, then the player's score, which the board received when it was opened.
		assertEquals("300", ((TextView) rows.getChildAt(1).findViewById(R.id.score)).getText().toString());
	}

	private static PreferenceFragmentCompat settingsPage(SettingsActivity settings) {
		return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
	}

	private static LeaderboardFragment overlay(CRTActivity activity) {
		for(Object fragment : activity.overlayFragments) {
			if(fragment instanceof LeaderboardFragment) {
				return (LeaderboardFragment) fragment;
			}
		}
		return null;
	}

	/** Signs in with a code sent by e-mail, from "My account". */
	private static void signIn(CRTActivity activity, String email) {
		shadowOf(activity).clickMenuItem(R.id.menu_my_account);
		Host.run(1000);
		((TextView) activity.findViewById(R.id.sign_in_email)).setText(email);
		activity.findViewById(R.id.sign_in_email_button).performClick();
		Host.run(1000);
		((TextView) activity.findViewById(R.id.sign_in_email_code)).setText(ApiServerStandIn.getInstance().lastEmailCode.get(email));
		activity.findViewById(R.id.sign_in).performClick();
		assertTrue(Host.until(() -> App.instance.getSessionState().user != null, 3000));
		Host.run(1000);
		activity.getOnBackPressedDispatcher().onBackPressed();
		Host.run(1000);
	}

	/** Clicks the card with this title, or the first card with a null title. */
	private static void clickCard(LinearLayout cards, String title) {
		for(int i = 0; i < cards.getChildCount(); i++) {
			TextView cardTitle = cards.getChildAt(i).findViewById(R.id.card_title);
			if(title == null || (cardTitle != null && title.equals(cardTitle.getText().toString()))) {
				cards.getChildAt(i).performClick();
				return;
			}
		}
		throw new AssertionError("No card " + title);
	}

	/** The screen's header shows its whole title and its content is visible. */
	private static void assertShown(FlexibleSpaceFragment screen, String title) {
		assertEquals(title, screen.title.getText().toString());
		assertTrue(screen.title.getX() >= 0);
		assertEquals(View.VISIBLE, screen.contentView.getVisibility());
		assertEquals(1f, screen.contentView.getAlpha(), 0f);
	}

	private static void tap(View pad, long nanos) {
		long eventTime = SystemClock.uptimeMillis() - (AudioLatency.nowNanos() - nanos) / 1000000L;
		MotionEvent down = MotionEvent.obtain(eventTime, eventTime, MotionEvent.ACTION_DOWN, 10, 10, 0);
		pad.dispatchTouchEvent(down);
		down.recycle();
	}
}
