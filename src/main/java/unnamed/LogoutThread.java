package unnamed;

import com.facebook.login.LoginManager;
import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.APIUser;

import java.io.IOException;

/**
 * Signs out: the server forgets the session (a failure there changes nothing), then, on the main
 * thread, this device forgets the user and the user's custom programs.
 */
public final class LogoutThread extends Thread {

    public LogoutThread() {
        super("Logout");
    }

    @Override
    public void run() {
        UserSession session = App.instance.getSessionState();
        APIUser user = session.user;
        if (user != null) {
            try {
                session.api.signOut(user.getUID(), user.getSecret()).execute();
            } catch (IOException | RuntimeException ignored) {
                // Signed out on this device all the same
            }
        }
        App.postToMain(new Runnable() {
            @Override
            public void run() {
                signOutOnDevice();
            }
        });
    }

    /**
     * Forgets the signed-in user and the programs downloaded for it. Runs on the main thread.
     */
    public static void signOutOnDevice() {
        UserSession session = App.instance.getSessionState();
        session.reset();
        App.instance.clearMatchingPreferences("customProgram.+", null);
        CustomProgramManager customProgramManager = App.instance.getAuxState(false);
        if (customProgramManager != null) {
            customProgramManager.load();
        }
        SyncTask syncTask = SyncTask.getInstance();
        syncTask.clearPendingSlots(0xF);
        syncTask.setState(0);
        try {
            LoginManager.getInstance().logOut();
        } catch (RuntimeException ignored) {
            // The Facebook SDK is not initialised when Facebook was never used
        }
    }
}
