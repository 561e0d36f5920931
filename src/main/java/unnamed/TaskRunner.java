package unnamed;

import com.zalberio.completetrainerapps.App;

import java.util.HashSet;

/**
 * Keeps track of background tasks by id, so that a thread can wait for one to end. A task is
 * either submitted here (it runs on the app's background handler) or started and ended by its
 * caller.
 */
public final class TaskRunner {

    private static TaskRunner instance;

    private final HashSet<Long> runningTasks = new HashSet<>();
    private long nextId = 1;

    public static synchronized TaskRunner getInstance() {
        if (instance == null) {
            instance = new TaskRunner();
        }
        return instance;
    }

    /**
     * Marks a task as started and returns its id.
     */
    public synchronized long startTask() {
        long id = nextId++;
        runningTasks.add(id);
        return id;
    }

    /**
     * Marks the task as ended and wakes those waiting for it.
     */
    public synchronized void endTask(long id) {
        runningTasks.remove(id);
        notifyAll();
    }

    /**
     * Runs the task on the background handler; the name only labels it in the log.
     */
    public long submit(final String name, final Runnable task) {
        final long id = startTask();
        App.postToBackground(new Runnable() {
            @Override
            public void run() {
                try {
                    task.run();
                } catch (RuntimeException e) {
                    ErrorReporter.log(name + " failed: " + e);
                    throw e;
                } finally {
                    endTask(id);
                }
            }
        });
        return id;
    }

    /**
     * Blocks until the task has ended. Must not be called on the thread that runs the task.
     */
    public synchronized void await(long id) {
        while (runningTasks.contains(id)) {
            try {
                wait();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
