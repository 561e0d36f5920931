package unnamed;

import com.squareup.moshi.JsonAdapter;
import com.squareup.moshi.Moshi;
import com.zalberio.completerhythmtrainer.CRTActivity;
import com.zalberio.completerhythmtrainer.R;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.API;
import com.zalberio.completetrainerapps.api.ApiClient;
import com.zalberio.completetrainerapps.api.LoginCompletion;
import com.zalberio.completetrainerapps.api.data.APIUser;
import com.zalberio.completetrainerapps.api.data.CustomProgram;
import com.zalberio.completetrainerapps.api.data.CustomProgramDrillScore;
import com.zalberio.completetrainerapps.api.data.CustomProgramScores;
import com.zalberio.completetrainerapps.api.data.CustomProgramSimpleScore;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

/**
 * The signed-in account and the sync of the custom programs with the server.
 * <p>
 * user is kept in the "apiUser" preference. A sync (refresh) runs the server calls on a thread of
 * its own: it reloads the user, uploads the programs edited here and the scores made here, then
 * downloads the programs the user created or joined. The result is applied on the main thread,
 * and the completion (ActionRunnable kind 2 with a LoginCompletion) dismisses the progress dialog
 * and calls the waiting callbacks once. While loading or updating is raised a screen is editing a
 * program: downloaded programs then do not replace the local ones and a new sync is kept pending.
 */
public class UserSession {

    public APIUser user;
    public final API api;

    /**
     * Set while a user is signed in.
     */
    public boolean signedIn;
    /**
     * Set while a sync runs; cancelable says whether its progress dialog may be cancelled.
     */
    public boolean syncPending;
    public boolean cancelable;
    public boolean progressShown;
    public boolean quiet;
    public boolean completed;
    /**
     * Local program changes still to be uploaded.
     */
    public boolean needsSync;
    /**
     * Error of the last sync: 0 on success, -1 when the server could not be reached, else the
     * status the server answered.
     */
    public int lastErrorCode;
    /**
     * Raised by a screen while it edits programs (loading, or updating in the drill screen).
     */
    public boolean loading;
    public boolean updating;

    public ArrayList callbacks = new ArrayList();
    public ArrayList fragmentListeners = new ArrayList();

    public final JsonAdapter<APIUser> userAdapter;
    public final JsonAdapter<CustomProgram> programAdapter;
    public final JsonAdapter<CustomProgramScores> scoresAdapter;

    public UserSession() {
        Moshi moshi = new Moshi.Builder().build();
        userAdapter = moshi.adapter(APIUser.class);
        programAdapter = moshi.adapter(CustomProgram.class);
        scoresAdapter = moshi.adapter(CustomProgramScores.class);
        api = new ApiClient().api;
        String userJson = App.getCachedString("apiUser", null, true);
        if (userJson != null) {
            try {
                user = userAdapter.fromJson(userJson);
            } catch (IOException | RuntimeException e) {
                user = null;
            }
        }
        signedIn = user != null;
    }

    /**
     * Stores the signed-in user (or, with null, forgets it).
     */
    public void setUser(APIUser newUser) {
        user = newUser;
        signedIn = newUser != null;
        if (newUser != null) {
            App.cacheString("apiUser", userAdapter.toJson(newUser), true);
        } else {
            App.removeCachedPreference("apiUser");
        }
    }

    /**
     * Forgets the signed-in user on this device.
     */
    public void reset() {
        setUser(null);
        needsSync = false;
        lastErrorCode = 0;
    }

    public void startLoading() {
        loading = true;
    }

    /**
     * Local program data changed: the change is uploaded by a quiet sync.
     */
    public void save() {
        needsSync = true;
        refresh(0, null);
    }

    public void notifyDataChanged() {
        save();
    }

    /**
     * New scores were stored: they are uploaded by a quiet sync.
     */
    public void syncScores() {
        refresh(0, null);
    }

    public void update(int flags, SessionCallback callback) {
        refresh(flags, callback);
    }

    public void notifyChange(int flags, SessionCallback callback) {
        refresh(flags, callback);
    }

    /**
     * Starts a quiet sync, or joins the one running. flags: 1 asks the leaderboard screens to
     * reload afterwards, 8 the aggregated leaderboard. The callback is called once the sync ends
     * (read lastErrorCode to know how it went); without a user it is called at once.
     */
    public void refresh(int flags, SessionCallback callback) {
        startSync(null, flags, callback);
    }

    /**
     * Like refresh, with the progress dialog shown on the activity.
     */
    public void sync(CRTActivity activity, SessionCallback callback) {
        startSync(activity, 1, callback);
    }

    /**
     * Like sync; onFinished runs when the sync ends, however it ends, before the callback.
     */
    public void sync(CRTActivity activity, final SessionCallback callback, final Runnable onFinished) {
        sync(activity, new SessionCallback() {
            @Override
            public void onSuccess() {
                onFinished.run();
                if (callback != null) {
                    callback.onSuccess();
                }
            }
        });
    }

    /**
     * Calls back when the running sync ends, showing its progress meanwhile; with no sync running
     * the callback is called at once.
     */
    public void waitForSync(CRTActivity activity, SessionCallback callback) {
        if (!syncPending) {
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        if (callback != null) {
            callbacks.add(callback);
        }
        if (activity != null && !progressShown) {
            progressShown = true;
            quiet = false;
            activity.showProgressDialog(true, R.string.syncing_data_please_wait, cancelable,
                    cancelable ? new SyncCallback(0, this) : null);
        }
    }

    /**
     * Gives up waiting for the running sync: its dialog goes and the callbacks are called now. The
     * server calls already sent still complete.
     */
    public void cancelSync() {
        if (!syncPending) {
            return;
        }
        lastErrorCode = -1;
        quiet = true;
        progressShown = false;
        App.postToMain(new ActionRunnable(2, new LoginCompletion(this, false, false)));
    }

    public void startSync(CRTActivity activity, int flags, SessionCallback callback) {
        if (user == null) {
            lastErrorCode = 0;
            if (callback != null) {
                callback.onSuccess();
            }
            return;
        }
        if (callback != null) {
            callbacks.add(callback);
        }
        if (activity != null && !progressShown) {
            progressShown = true;
            quiet = false;
            cancelable = true;
            activity.showProgressDialog(true, R.string.syncing_data_please_wait, true,
                    new SyncCallback(0, this));
        }
        if (syncPending) {
            return;
        }
        syncPending = true;
        completed = false;
        new SyncThread(this, flags).start();
    }

    // Image files

    public static String getAvatarDirectory() {
        String path = App.instance.getFilesDir().getAbsolutePath() + "/avatars/";
        Helpers.createDirectory(path);
        return path;
    }

    public static String getCustomImageDirectory() {
        String path = App.instance.getFilesDir().getAbsolutePath() + "/custom_images/";
        Helpers.createDirectory(path);
        return path;
    }

    /**
     * Local file of a custom program image, by the image's uid.
     */
    public static String getCustomImagePath(String imageUid) {
        return getCustomImageDirectory() + imageUid;
    }

    /**
     * The server part of a sync; see the class comment.
     */
    public static final class SyncThread extends Thread {
        public final UserSession session;
        public final int flags;

        public SyncThread(UserSession session, int flags) {
            super("UserSessionSync");
            this.session = session;
            this.flags = flags;
        }

        @Override
        public void run() {
            final APIUser startUser = session.user;
            if (startUser == null) {
                runOnMain(new Runnable() {
                    @Override
                    public void run() {
                        session.syncPending = false;
                    }
                });
                session.lastErrorCode = 0;
                App.postToMain(new ActionRunnable(2,
                        new LoginCompletion(session, (flags & 1) != 0, (flags & 8) != 0)));
                return;
            }
            final CustomProgramManager manager = App.instance.getAuxState(true);
            // Snapshots are taken on the main thread, where the programs are edited.
            final List<String> toUpload = new ArrayList<>();
            final List<String> toDelete = new ArrayList<>();
            final Map<String, String> scoresToUpload = new HashMap<>();
            final Map<String, Long> resetIds = new HashMap<>();
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    session.needsSync = false;
                    for (Map.Entry<String, CustomProgram> entry : manager.getPrograms().entrySet()) {
                        CustomProgram program = entry.getValue();
                        if (program.isMarkedForDeletion()) {
                            toDelete.add(program.getUID());
                        } else if (program.getCreator() == startUser.getUID()
                                && program.getVersion() > CustomProgramManager.getSyncedVersion(program.getUID())) {
                            toUpload.add(session.programAdapter.toJson(program));
                        }
                        CustomProgramScores scores = manager.getScoresMap().get(program.getUID());
                        if (program.isScoringEnabled() && program.getScoresSyncId() <= 0 && scores != null) {
                            scoresToUpload.put(program.getUID(), session.scoresAdapter.toJson(scores));
                            resetIds.put(program.getUID(), program.getScoresResetId());
                        }
                    }
                }
            });

            int error = 0;
            APIUser newUser = null;
            final List<CustomProgram> savedPrograms = new ArrayList<>();
            final List<String> deletedPrograms = new ArrayList<>();
            final List<String> syncedScores = new ArrayList<>();
            List<CustomProgram> serverPrograms = null;
            final Map<String, Map<String, CustomProgramDrillScore>> serverScores = new HashMap<>();
            try {
                API api = session.api;
                int uid = startUser.getUID();
                String secret = startUser.getSecret();

                API.Envelope<APIUser> userAnswer = body(api.getUser(uid, secret));
                if (userAnswer.status != 0) {
                    throw new ServerError(userAnswer.status);
                }
                newUser = userAnswer.data;

                for (String programUid : toDelete) {
                    API.Envelope<Object> answer = body(api.deleteCustomProgram(programUid, uid, secret));
                    // A program already gone from the server (1301) is deleted all the same.
                    if (answer.status == 0 || answer.status == 1301) {
                        deletedPrograms.add(programUid);
                    }
                }
                for (String programJson : toUpload) {
                    API.Envelope<CustomProgram> answer = body(api.saveCustomProgram(programJson, uid, secret));
                    if (answer.status != 0) {
                        throw new ServerError(answer.status);
                    }
                    savedPrograms.add(answer.data);
                }
                for (Map.Entry<String, String> entry : scoresToUpload.entrySet()) {
                    API.Envelope<Object> answer = body(api.saveCustomProgramScores(entry.getKey(), entry.getValue(),
                            resetIds.get(entry.getKey()), uid, secret));
                    if (answer.status == 0) {
                        syncedScores.add(entry.getKey());
                    }
                }
                API.Envelope<List<CustomProgram>> programsAnswer = body(api.getCustomPrograms(uid, secret));
                if (programsAnswer.status != 0) {
                    throw new ServerError(programsAnswer.status);
                }
                serverPrograms = programsAnswer.data != null ? programsAnswer.data : new ArrayList<CustomProgram>();
                for (CustomProgram program : serverPrograms) {
                    if (program.isScoringEnabled() && !manager.getScoresMap().containsKey(program.getUID())) {
                        API.Envelope<Map<String, CustomProgramDrillScore>> answer =
                                body(api.getCustomProgramUserScores(program.getUID(), uid, uid, secret));
                        if (answer.status == 0 && answer.data != null && !answer.data.isEmpty()) {
                            serverScores.put(program.getUID(), answer.data);
                        }
                    }
                }
            } catch (IOException e) {
                error = -1;
            } catch (ServerError e) {
                error = e.status;
            }

            final int finalError = error;
            final APIUser finalUser = newUser;
            final List<CustomProgram> finalServerPrograms = serverPrograms;
            runOnMain(new Runnable() {
                @Override
                public void run() {
                    session.syncPending = false;
                    // A sign-out during the sync drops its result.
                    if (session.user == null || session.user.getUID() != startUser.getUID()) {
                        return;
                    }
                    if (finalUser != null) {
                        session.setUser(finalUser);
                    }
                    manager.applySync(finalUser, savedPrograms, deletedPrograms, syncedScores,
                            finalServerPrograms, serverScores, session.loading || session.updating);
                    if (session.loading || session.updating) {
                        session.needsSync = true;
                    }
                }
            });
            session.lastErrorCode = finalError;
            App.postToMain(new ActionRunnable(2,
                    new LoginCompletion(session, (flags & 1) != 0, (flags & 8) != 0)));
        }

        static <T> API.Envelope<T> body(Call<API.Envelope<T>> call) throws IOException, ServerError {
            Response<API.Envelope<T>> response = call.execute();
            if (!response.isSuccessful() || response.body() == null) {
                throw new ServerError(response.code());
            }
            return response.body();
        }

        /**
         * Runs the code on the main thread and waits for it.
         */
        private static void runOnMain(final Runnable runnable) {
            final Object lock = new Object();
            final boolean[] done = new boolean[1];
            App.postToMain(new Runnable() {
                @Override
                public void run() {
                    try {
                        runnable.run();
                    } finally {
                        synchronized (lock) {
                            done[0] = true;
                            lock.notifyAll();
                        }
                    }
                }
            });
            synchronized (lock) {
                while (!done[0]) {
                    try {
                        lock.wait();
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                        return;
                    }
                }
            }
        }
    }

    /**
     * Told the leaderboard loaded by ScoresLoader, or the error.
     */
    public interface ScoresCallback {
        void onScoresLoaded(List<CustomProgramSimpleScore> scores);

        void onError(int errorCode);
    }

    /**
     * Told one user's drill scores loaded by UserScoresLoader, or the error.
     */
    public interface DrillScoresCallback {
        void onScoresLoaded(Map<String, CustomProgramDrillScore> scores);

        void onError(int errorCode);
    }

    /**
     * Loads the leaderboard of a program, chapter or drill (run it on a thread of its own); the
     * callback is called on the main thread.
     */
    public static final class ScoresLoader implements Runnable {
        public final String programUid, chapterUid, drillUid;
        public final ScoresCallback callback;

        public ScoresLoader(String programUid, String chapterUid, String drillUid, ScoresCallback callback) {
            this.programUid = programUid;
            this.chapterUid = chapterUid;
            this.drillUid = drillUid;
            this.callback = callback;
        }

        @Override
        public void run() {
            UserSession session = App.instance.getSessionState();
            APIUser user = session.user;
            int error;
            try {
                if (user == null) {
                    throw new ServerError(1001);
                }
                final API.Envelope<List<CustomProgramSimpleScore>> answer = SyncThread.body(session.api
                        .getCustomProgramLeaderboard(programUid, chapterUid, drillUid, user.getUID(), user.getSecret()));
                if (answer.status == 0) {
                    final List<CustomProgramSimpleScore> scores = answer.data != null ? answer.data
                            : new ArrayList<CustomProgramSimpleScore>();
                    App.postToMain(() -> callback.onScoresLoaded(scores));
                    return;
                }
                error = answer.status;
            } catch (IOException e) {
                error = -1;
            } catch (ServerError e) {
                error = e.status;
            }
            final int finalError = error;
            App.postToMain(() -> callback.onError(finalError));
        }
    }

    /**
     * Loads one user's drill scores on a program (run it on a thread of its own); the callback is
     * called on the main thread.
     */
    public static final class UserScoresLoader implements Runnable {
        public final int userUid;
        public final String programUid;
        public final DrillScoresCallback callback;

        public UserScoresLoader(int userUid, String programUid, DrillScoresCallback callback) {
            this.userUid = userUid;
            this.programUid = programUid;
            this.callback = callback;
        }

        @Override
        public void run() {
            UserSession session = App.instance.getSessionState();
            APIUser user = session.user;
            int error;
            try {
                if (user == null) {
                    throw new ServerError(1001);
                }
                final API.Envelope<Map<String, CustomProgramDrillScore>> answer = SyncThread.body(session.api
                        .getCustomProgramUserScores(programUid, userUid, user.getUID(), user.getSecret()));
                if (answer.status == 0) {
                    final Map<String, CustomProgramDrillScore> scores = answer.data != null ? answer.data
                            : new HashMap<String, CustomProgramDrillScore>();
                    App.postToMain(() -> callback.onScoresLoaded(scores));
                    return;
                }
                error = answer.status;
            } catch (IOException e) {
                error = -1;
            } catch (ServerError e) {
                error = e.status;
            }
            final int finalError = error;
            App.postToMain(() -> callback.onError(finalError));
        }
    }

    public static final class ServerError extends Exception {
        public final int status;

        public ServerError(int status) {
            super("Server status " + status);
            this.status = status;
        }
    }
}
