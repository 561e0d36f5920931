package unnamed;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * Runs the app's named data tasks one after the other on a background thread. execute runs a
 * task there; post runs a task on the main thread once the tasks queued before it have run. The
 * timers count the operations in progress and log how long each took.
 */
public final class EventBus {

	private static final String TAG = "EventBus";

	private static EventBus instance;

	public final ExecutorService queue = Executors.newSingleThreadExecutor(new ThreadFactory() {
		@Override
		public Thread newThread(Runnable runnable) {
			Thread thread = new Thread(runnable, "EventBus");
			thread.setDaemon(true);
			return thread;
		}
	});
	public final Handler mainHandler = new Handler(Looper.getMainLooper());

	/** When each named task was queued, until finish is called for it. */
	public final HashMap<String, Long> startTimes = new HashMap<String, Long>();
	/** Operations between a begin/startTiming/startTimer and its end. */
	public int activeOperations;

	public static synchronized EventBus getInstance() {
		if(instance == null) {
			instance = new EventBus();
		}
		return instance;
	}

	/** Queues the task on the background thread. */
	public void execute(final String name, final Runnable task) {
		synchronized(startTimes) {
			startTimes.put(name, SystemClock.elapsedRealtime());
		}
		queue.execute(new Runnable() {
			@Override
			public void run() {
				try {
					task.run();
				} catch(RuntimeException e) {
					Log.e(TAG, name + " failed", e);
					throw e;
				}
			}
		});
	}

	/** Runs the task on the main thread after the tasks already queued. */
	public void post(final String name, final Runnable task) {
		queue.execute(new Runnable() {
			@Override
			public void run() {
				mainHandler.post(task);
			}
		});
	}

	/** Marks the named task as done and logs how long it took since it was queued. */
	public void finish(String name) {
		Long start;
		synchronized(startTimes) {
			start = startTimes.remove(name);
		}
		if(start != null) {
			Log.d(TAG, name + " finished in " + (SystemClock.elapsedRealtime() - start) + " ms");
		}
	}

	/** True while a queued task has not finished or a timed operation has not ended. */
	public boolean isBusy() {
		synchronized(startTimes) {
			return activeOperations > 0 || !startTimes.isEmpty();
		}
	}

	/** Starts a timed operation; the returned time goes to end. */
	public long begin() {
		synchronized(startTimes) {
			activeOperations++;
		}
		return SystemClock.elapsedRealtime();
	}

	/** Ends the operation started at start and logs its duration. */
	public void end(long start) {
		synchronized(startTimes) {
			activeOperations--;
		}
		Log.d(TAG, "Operation took " + (SystemClock.elapsedRealtime() - start) + " ms");
	}

	public long startTiming() {
		return begin();
	}

	public void stopTiming(long start) {
		end(start);
	}

	public long startTimer() {
		return begin();
	}

	public void stopTimer(long start) {
		end(start);
	}
}
