package com.zalberio.completerhythmtrainer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.activities.SettingsActivity;
import com.zalberio.completetrainerapps.fragments.CalibrateFragment;
import com.zalberio.completetrainerapps.fragments.drills.RhythmImitationFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import unnamed.AndroidCalibrationTarget;
import unnamed.AudioLatency;
import unnamed.MidiController;

/**
 * Latency calibration and MIDI input, from the launcher.
 */
@RunWith(Host.Runner.class)
public class CalibrationTest {

	@Test
	public void calibrationMeasuresTheTapOffsetAndOpensTheDrill() {
		CRTActivity activity = Host.launch();
		ArcadeTest.clickCard(activity, activity.getString(R.string.arcade_mode_title));
		Host.run(500);
		// Arcade drill 1 needs a calibration first.
		ArcadeTest.clickCard(activity, null);
		Host.run(500);
		CalibrateFragment calibrate = (CalibrateFragment) activity.currentFragment;
		calibrate.centerButton.performClick();
		assertTrue(Host.until(() -> calibrate.step == 2, 10000));
		// Left and back, the calibration starts over with clicks that play.
		Host.controller.pause().stop();
		Host.controller.restart().resume();
		assertTrue(Host.until(() -> calibrate.step == 6 && calibrate.pendingTick.state == 2, 30000));

		// Twelve taps, each 40 ms after a click is heard; until the twelfth the screen asks for more.
		long latency = AudioLatency.getLatencyNanos(calibrate.metronome);
		for(int tap = 1; tap <= 12; tap++) {
			long sinceHeard = ArcadeTest.now() - calibrate.pendingTick.startTime - latency;
			long time = calibrate.pendingTick.startTime + latency + (sinceHeard / calibrate.beatInterval + 1) * calibrate.beatInterval + 40000000L;
			Host.until(() -> ArcadeTest.now() >= time, 2000);
			ArcadeTest.tap(calibrate.tapInputButton, time);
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

		// The drills compare taps with the scheduled beats: the offset is the latency and the 40 ms.
		long offset = App.getLongPreference("calibration_offset");
		assertTrue("offset " + offset, Math.abs(offset - latency - 40000000L) < 5000000L);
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
					port.send(new byte[] {(byte) 0x90, 64, 100}, 0, 3, ArcadeTest.now());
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

	private static PreferenceFragmentCompat settingsPage(SettingsActivity settings) {
		return (PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.settings_container);
	}
}
