package com.zalberio.completerhythmtrainer;

import android.content.Intent;
import android.media.AudioTrack;
import android.provider.Settings;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.runners.model.FrameworkMethod;
import org.junit.runners.model.InitializationError;
import org.robolectric.DefaultTestLifecycle;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.TestLifecycle;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.internal.bytecode.InstrumentationConfiguration;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;

import stubs.billing.StoreBillingClient;
import stubs.server.ApiServerStandIn;
import unnamed.NavigationManager;

/**
 * The host's part of running the program under Robolectric as on a device, shared by the start
 * runner and the tests that drive jobs from the launcher:
 * <ul>
 * <li>{@link Runner}: starts the server stand-in on loopback and points the app's base URLs at it
 * before any App exists (App.onCreate builds the API client), and sets java.vm.name to "Dalvik" so
 * that Retrofit hands its answers to the main thread as on a device. The sandbox shares the
 * stand-in's classes, so tests see the running stand-in.</li>
 * <li>{@link Lifecycle}: before each test, the device's android_id, frames paced (Choreographer
 * paused, one frame every 16 ms of the clock), and no navigation state or purchase left over from
 * an earlier test.</li>
 * <li>{@link PacedAudioTrack}: an AudioTrack whose writes block for as long as their samples last,
 * as a device's buffer does, and which reports no playback timestamp.</li>
 * <li>{@link #launch()}, {@link #run(long)} and {@link #until(BooleanSupplier, long)}: the launcher's
 * start, and the clock advanced with real time while the main looper runs.</li>
 * </ul>
 * One clock: robolectric.properties instruments the app's packages, so that its System.nanoTime()
 * and currentTimeMillis() follow Robolectric's clock.
 */
public final class Host {

	public static final String ANDROID_ID = "5a1b2c3d4e5f6071";
	private static final long FRAME_MILLIS = 16;

	private Host() {
	}

	public static class Runner extends RobolectricTestRunner {

		static {
			try {
				String baseUrl = ApiServerStandIn.start();
				System.setProperty("crt.api.baseUrl", baseUrl);
				System.setProperty("crt.signin.baseUrl", baseUrl);
			} catch(java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty("java.vm.name", "Dalvik");
		}

		public Runner(Class<?> testClass) throws InitializationError {
			super(testClass);
		}

		@Override
		protected InstrumentationConfiguration createClassLoaderConfig(FrameworkMethod method) {
			// Robolectric tells sandboxes apart by the classes they do not acquire, not by the
			// packages: naming the stand-in's class keeps a plain runner's sandbox (which loads a
			// copy of its own, never started) from being reused here.
			return new InstrumentationConfiguration.Builder(super.createClassLoaderConfig(method))
					.doNotAcquirePackage("stubs.server")
					.doNotAcquireClass(ApiServerStandIn.class.getName())
					.build();
		}

		@Override
		protected Class<? extends TestLifecycle> getTestLifecycleClass() {
			return Lifecycle.class;
		}

		@Override
		protected Class<?>[] getExtraShadows(FrameworkMethod method) {
			return new Class<?>[] {PacedAudioTrack.class};
		}
	}

	public static class Lifecycle extends DefaultTestLifecycle {

		@Override
		public void beforeTest(Method method) {
			super.beforeTest(method);
			Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
					Settings.Secure.ANDROID_ID, ANDROID_ID);
			ShadowChoreographer.setPaused(true);
			ShadowChoreographer.setFrameDelay(Duration.ofMillis(FRAME_MILLIS));
			NavigationManager.instance = null;
			StoreBillingClient.clearPurchases();
		}
	}

	@Implements(AudioTrack.class)
	public static class PacedAudioTrack extends ShadowAudioTrack {

		@RealObject
		AudioTrack track;

		@Implementation
		protected int native_write_short(short[] audioData, int offsetInShorts, int sizeInShorts, int format, boolean isBlocking) {
			int rate = track.getSampleRate() > 0 ? track.getSampleRate() : 48000;
			long nanos = sizeInShorts / Math.max(1, track.getChannelCount()) * 1000000000L / rate;
			try {
				Thread.sleep(nanos / 1000000L, (int) (nanos % 1000000L));
			} catch(InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return sizeInShorts;
		}

		/**
		 * The host has no output device to report a playback position, so no timestamp, as a
		 * device answers before its output runs (the unshadowed native answered success with
		 * zeros, which gave the engine a latency of whatever audio had been written).
		 */
		@Implementation
		protected int native_get_timestamp(long[] longArray) {
			return AudioTrack.ERROR_INVALID_OPERATION;
		}
	}

	/** The controller of the activity that launch() started last. */
	public static ActivityController<CRTActivity> controller;

	/** Starts CRTActivity as the launcher does and lets its first frames run. */
	public static CRTActivity launch() {
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		controller = Robolectric.buildActivity(CRTActivity.class, launcher).setup();
		CRTActivity activity = controller.get();
		run(5 * FRAME_MILLIS);
		return activity;
	}

	/** Lets millis of real time pass, the clock and the main looper (with its frames) following it. */
	public static void run(long millis) {
		until(() -> false, millis);
	}

	/**
	 * Runs as {@link #run(long)} until the condition holds (checked after each frame) or millis
	 * have passed; answers whether it holds.
	 */
	public static boolean until(BooleanSupplier condition, long millis) {
		// Real time: System.nanoTime() follows Robolectric's clock in these instrumented packages.
		long start = realMillis();
		long advanced = 0;
		while(true) {
			ShadowLooper.idleMainLooper();
			if(condition.getAsBoolean()) {
				return true;
			}
			if(advanced >= millis) {
				return false;
			}
			long real = realMillis() - start;
			if(real < advanced + FRAME_MILLIS) {
				try {
					Thread.sleep(advanced + FRAME_MILLIS - real);
				} catch(InterruptedException e) {
					Thread.currentThread().interrupt();
					return false;
				}
			}
			ShadowLooper.idleMainLooper(FRAME_MILLIS, TimeUnit.MILLISECONDS);
			advanced += FRAME_MILLIS;
		}
	}

	private static long realMillis() {
		return java.time.Instant.now().toEpochMilli();
	}
}
