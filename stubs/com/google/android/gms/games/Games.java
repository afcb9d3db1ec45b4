// Stand-in for com.google.android.gms.games.Games (play-services-games), which no registry serves to
// this build. Only the two entry points the game calls. It signs nobody in: callers pass an account
// the real sign-in library gave them.
package com.google.android.gms.games;

import android.app.Activity;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;

public final class Games {
    private Games() {
    }

    public static GamesClient getGamesClient(Activity activity, GoogleSignInAccount signInAccount) {
        return new GamesClient();
    }

    public static LeaderboardsClient getLeaderboardsClient(Activity activity, GoogleSignInAccount signInAccount) {
        return new LeaderboardsClient();
    }
}
