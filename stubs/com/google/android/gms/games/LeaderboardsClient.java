// Stand-in for com.google.android.gms.games.LeaderboardsClient (play-services-games), not served to
// this build. Only the three calls the game makes: the two leaderboard screens come back as intents
// for the games app, and a submitted score is only written to the log, since there is no server.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class LeaderboardsClient {
    LeaderboardsClient() {
    }

    public Task<Intent> getAllLeaderboardsIntent() {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARDS"));
    }

    public Task<Intent> getLeaderboardIntent(String leaderboardId) {
        return Tasks.forResult(new Intent("com.google.android.gms.games.VIEW_LEADERBOARD_SCORES")
                .putExtra("com.google.android.gms.games.LEADERBOARD_ID", leaderboardId));
    }

    public void submitScore(String leaderboardId, long score) {
        Log.i("LeaderboardsClient", "submitScore " + leaderboardId + " " + score);
    }
}
