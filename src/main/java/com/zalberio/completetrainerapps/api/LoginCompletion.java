package com.zalberio.completetrainerapps.api;

import unnamed.UserSession;

/**
 * End of a session sync, run on the main thread by ActionRunnable kind 2: the progress dialog goes,
 * the waiting callbacks are called once, and the leaderboard screens reload when asked.
 */
public class LoginCompletion {
    public final UserSession session;
    public final boolean refreshLeaderboards;
    public final boolean refreshAggregatedLeaderboard;

    public LoginCompletion(UserSession session, boolean refreshLeaderboards, boolean refreshAggregatedLeaderboard) {
        this.session = session;
        this.refreshLeaderboards = refreshLeaderboards;
        this.refreshAggregatedLeaderboard = refreshAggregatedLeaderboard;
    }
}
