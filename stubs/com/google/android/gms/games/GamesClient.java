// Stand-in for com.google.android.gms.games.GamesClient (play-services-games), not served to this
// build. Only setViewForPopups, which the game calls once signed in; there are no popups to show.
package com.google.android.gms.games;

import android.view.View;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class GamesClient {
    GamesClient() {
    }

    public Task<Void> setViewForPopups(View gamesContentView) {
        return Tasks.forResult(null);
    }
}
