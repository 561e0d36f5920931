package com.zalberio.completetrainerapps.api;

import com.zalberio.completetrainerapps.App;
import com.zalberio.completetrainerapps.api.data.APIUser;

import java.io.IOException;

import retrofit2.Response;

import unnamed.LeaderboardsCallback;
import unnamed.UserSession;

/**
 * Turns the signed-in user's leaderboards on or off on the server. Runs on its own thread; the
 * callback is called on the main thread. Without a signed-in user nothing has to be sent and the
 * change succeeds at once.
 */
public class SetLeaderboardsTask implements Runnable {

    public final boolean enabled;
    public final LeaderboardsCallback callback;

    public SetLeaderboardsTask(boolean enabled, LeaderboardsCallback callback) {
        this.enabled = enabled;
        this.callback = callback;
    }

    @Override
    public void run() {
        UserSession session = App.instance.getSessionState();
        APIUser user = session.user;
        boolean success;
        if (user == null) {
            success = true;
        } else {
            try {
                Response<API.Envelope<Object>> response = session.api
                        .setLeaderboards(user.getUID(), user.getSecret(), enabled ? 1 : 0).execute();
                success = response.isSuccessful() && response.body() != null && response.body().status == 0;
            } catch (IOException e) {
                success = false;
            }
        }
        final boolean succeeded = success;
        App.postToMain(new Runnable() {
            @Override
            public void run() {
                if (succeeded) {
                    callback.onSuccess();
                } else {
                    callback.onError();
                }
            }
        });
    }
}
