/*
 * Manages Google Play Games sign-in for the game and mirrors the result into the delegate's
 * logged-in state and a stored login flag. The delegate's leaderboards-ready flag is used as a
 * busy marker: it is set to true before an interactive sign-in, a sign-out or a silent sign-in
 * request, and cleared when the silent or sign-out task completes. While it is set, startSignIn,
 * signOut and silentSignIn return early. setAccount is the single place that records the account,
 * toggles logged-in state, refreshes the account buttons and stores IS_LOGIN_ACCEPTED.
 * silentSignIn honours that stored flag, so a user who signed out is not signed back in silently.
 */
package com.brararix.android.signin;

import android.content.Intent;

import app.store.StringKeyedStore;
import app.store.key.FlagKey;
import app.game.session.GameSession2;
import app.util.log.Log2;
import app.util2.KeyValue;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.brararix.android.GameActivity;
import com.brararix.android.platform.GamesServicesDelegate;

public class GoogleSignInManager {

    private final GameActivity activity;

    /**
     * Volatile, so an account stored from a completion callback is visible to any thread calling
     * getAccount.
     */
    private volatile GoogleSignInAccount account;

    private final GoogleSignInOptions signInOptions = GoogleSignInOptions.DEFAULT_GAMES_SIGN_IN;

    private final GamesServicesDelegate session;

    public GoogleSignInManager(final GameActivity activity, final GamesServicesDelegate session) {
        this.activity = activity;
        this.session = session;
    }

    public static boolean isAvailable(final GameActivity activity) {
        // Zero is the success code of isGooglePlayServicesAvailable, so any other status counts as
        // unavailable.
        return GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == 0;
    }

    private void attemptSilentSignIn() {

        // Reuse the last signed-in account if it already grants the requested scopes.
        final GoogleSignInAccount account = com.google.android.gms.auth.api.signin.GoogleSignIn.getLastSignedInAccount(activity);
        // Having the account alone is not enough; it must already grant the games scopes, or a
        // silent request is made instead.
        if (com.google.android.gms.auth.api.signin.GoogleSignIn.hasPermissions(account, signInOptions.getScopeArray())) {

            // Already signed in.
            setAccount(account);
        } else {

            // Not yet signed in, perform silent sign in.
            session.setLeaderboardsReady(true);
            com.google.android.gms.auth.api.signin.GoogleSignInClient client = com.google.android.gms
                    .auth
                    .api
                    .signin
                    .GoogleSignIn.getClient(activity, signInOptions);

            // The listener is tied to the activity, so it is not delivered once the activity
            // stops.
            client.silentSignIn().addOnCompleteListener(activity, new OnCompleteListener<GoogleSignInAccount>() {
                @Override
                public void onComplete(Task<GoogleSignInAccount> task) {
                    // Cleared first, on success and failure alike, so a failed attempt does not
                    // block later sign-in requests.
                    session.setLeaderboardsReady(false);
                    if (task.isSuccessful()) {

                        // Game signed in. Get the account.
                        GoogleSignInAccount account = task.getResult();
                        setAccount(account);

                    } else {

                        // Failed to login. Update stored login state.
                        final GameSession2 gameState = session.getGameState();
                        final StringKeyedStore<KeyValue<Long>> flags = gameState.getDatabaseState().getRemoteIntValues();

                        // Determine if this is the first time the game failed to login.
                        final FlagKey attemptKey = FlagKey.IS_ATTEMPTED_FIRST_LOGIN;
                        final KeyValue<Long> attemptFlag = flags.get(attemptKey.getKey());
                        // An absent flag, or one holding any value other than 1, counts as a first
                        // failure: the flag is set to 1 and the game is saved. Once it holds 1,
                        // later failures write and save nothing.
                        boolean shouldSaveFlow = attemptFlag == null || attemptFlag.getValue() != 1;
                        if (shouldSaveFlow) {

                            flags.replace(attemptKey.getKey(), new KeyValue<>(attemptKey.getKey(), 1L));
                            gameState.saveGame();
                        }
                    }
                }
            });
        }
    }

    public GoogleSignInAccount getAccount() {
        return account;
    }

    public void startSignIn() {

        // Ignored while another sign-in or sign-out request is in progress.
        if (session.isLeaderboardsReady())
            return;

        session.setLeaderboardsReady(true);

        com.google.android.gms.auth.api.signin.GoogleSignInClient client = com.google.android.gms
                .auth
                .api
                .signin
                .GoogleSignIn.getClient(activity, signInOptions);

        Intent intent = client.getSignInIntent();
        // The chosen account comes back through the activity's result callback with this request
        // code, not through this class.
        activity.startActivityForResult(intent, GameActivity.getActivityResultCode());
    }

    public void signOut() {

        // A sign-out requested while another request is in progress is dropped, not queued.
        if (session.isLeaderboardsReady())
            return;

        final com.google.android.gms.auth.api.signin.GoogleSignInClient client = com.google.android.gms
                .auth
                .api
                .signin
                .GoogleSignIn.getClient(activity, signInOptions);

        session.setLeaderboardsReady(true);
        client.signOut()
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {
                        session.setLeaderboardsReady(false);
                        // The account is cleared whether or not the sign-out task succeeded.
                        setAccount(null);
                    }
                });
    }

    public void silentSignIn() {

        // Three guards: services disabled on the device, already logged in or a request in flight,
        // and a stored login flag of 0.
        if (!session.isEnabled()) {
            Log2.infoWith("Skip silent login - not available on device", this);
            return;
        }

        if (session.isLoggedIn() || session.isLeaderboardsReady()) {
            Log2.infoWith("Skip silent login - already logged in / logging in", this);
            return;
        }

        final GameSession2 gameState = session.getGameState();
        final StringKeyedStore<KeyValue<Long>> flags = gameState.getDatabaseState().getRemoteIntValues();
        final KeyValue<Long> loginFlag = flags.get(FlagKey.IS_LOGIN_ACCEPTED.getKey());
        // Zero is what setAccount(null) stores, so after a sign-out only an interactive sign-in,
        // which writes 1, turns silent sign-in back on. An absent flag still allows the attempt.
        if (loginFlag != null && loginFlag.getValue() == 0)
            return;

        attemptSilentSignIn();

    }

    public void setAccount(final GoogleSignInAccount account) {
        this.account = account;

        if (account == null) {
            // Play games is now logged out
            session.setLoggedIn(false);
        } else {
            session.setLoggedIn(true);

            // Play games is now logged in.
            Games.getGamesClient(activity, account).setViewForPopups(activity.getSurfaceView());
        }

        final GameSession2 gameState = session.getGameState();
        // The account buttons are refreshed on both sign-in and sign-out so their labels follow
        // the new state.
        gameState.getChatState().getAccountButtons().refreshLabels();

        final StringKeyedStore<KeyValue<Long>> flags = gameState.getDatabaseState().getRemoteIntValues();

        // Save whether login was accepted.
        final FlagKey loginKey = FlagKey.IS_LOGIN_ACCEPTED;
        // Stores 1 for a signed-in account and 0 for a sign-out. silentSignIn reads this value
        // back.
        flags.replace(loginKey.getKey(), new KeyValue<>(loginKey.getKey(), account == null ? 0L : 1L));

    }
}
