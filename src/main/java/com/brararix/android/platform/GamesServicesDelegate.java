/*
 * Connects the base leaderboard manager to Google Play Games leaderboards through a sign-in
 * manager. Every leaderboard call reads the current signed-in account and, when there is none,
 * logs and returns without doing anything. Leaderboard screens arrive as intents delivered
 * asynchronously and are started with the activity's auxiliary request code. Sign-in results
 * passed to onSignInResult update the stored account, and purchases only log an error.
 */
package com.brararix.android.platform;

import android.app.AlertDialog;
import android.content.Intent;

import app.util.log.Log2;
import statistics.PlayerStat;
import app.game.session.GameSession2;
import app.game.session.LeaderboardManager;
import app.store2.Product;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnSuccessListener;
import com.brararix.android.GameActivity;
import com.brararix.android.signin.GoogleSignInManager;

public class GamesServicesDelegate extends LeaderboardManager {
	private final GoogleSignInManager signIn;
	/**
	 * It is volatile so a reference set on one thread is seen on others. It is null until
	 * AndroidGameState calls setGameState after its own super constructor returns.
	 */
	private volatile AndroidGameState gameState = null;
	private final GameActivity activity;
	
	// ************************************************************
	// * BUILDERS
	// ************************************************************
	public GamesServicesDelegate(GameActivity activity) {
		// The base class is told up front whether sign-in is available on this device.
		super(GoogleSignInManager.isAvailable(activity));
		this.activity = activity;
		this.signIn = new GoogleSignInManager(activity, this);
	}


	// ************************************************************
	// * LIFECYCLE
	// ************************************************************
	@Override
	public void onInit(GameSession2<?> state) {
		super.onInit(state);
	}

	@Override
	protected void dispatchAction(GameSession2<?> state, Product product) {
		// Purchases never go through: the product is ignored and only an error is logged.
		Log2.error("*** Attempt real purchase disabled");
	}

	@Override
	protected void displayAllBoards() {
		final GoogleSignInAccount account = signIn.getAccount();
		if (null == account) {
			Log2.errorWith("Can't show all leader board... signed in google account is null", GamesServicesDelegate.this);
			return; // no one signed in
		}

		Log2.infoWith("Displaying all leader boards", GamesServicesDelegate.this);
		// The intent arrives later through the success listener, and a failed request starts
		// nothing.
		Games.getLeaderboardsClient(activity, account).getAllLeaderboardsIntent().addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				startIntentForResult(intent);
			}
		});
	}

	@Override
	protected void displayBoard(final PlayerStat stat) {
		final GoogleSignInAccount account = signIn.getAccount();
		if (null == account) {
			Log2.errorWith("Can't show leader board... signed in google account is null", GamesServicesDelegate.this);
			return; // no one logged in
		}

		Log2.infoWith("Displaying single leader board " + stat.getLabel(), GamesServicesDelegate.this);
		Games.getLeaderboardsClient(activity, account).getLeaderboardIntent(stat.getKey()).addOnSuccessListener(new OnSuccessListener<Intent>() {
			@Override
			public void onSuccess(Intent intent) {
				startIntentForResult(intent);
			}
		});
	}

	@Override
	public void onLogin(GameSession2<?> state) {
		signIn.startSignIn();
	}

	@Override
	public void onLogout(GameSession2<?> state) {
		signIn.signOut();
	}

	/**
	 * Nothing happens here before a save, and onStart is likewise empty.
	 */
	@Override
	public void onPreSave(GameSession2<?> state) {
		
	}

	@Override
	protected void submitScore(PlayerStat stat, long adjustedScore) {
		final GoogleSignInAccount account = signIn.getAccount();
		if (null == account) {
			Log2.errorWith("Can't submit leader board... signed in google account is null", GamesServicesDelegate.this);
			return; // no one logged in
		}

		Log2.infoWith("Submitting leader board score: " + stat.getLabel() + " == " + adjustedScore, GamesServicesDelegate.this);
		// The score is submitted with no listener, so success or failure is not observed here.
		Games.getLeaderboardsClient(activity, account).submitScore(stat.getKey(), adjustedScore);
	}

	public AndroidGameState getGameState() {
		return gameState;
	}

	@Override
	public void onSave(GameSession2<?> state) {
		super.onSave(state);
	}

	@Override
	public void onStart(GameSession2<?> state) {
		
	}


	public void onSignInResult(int resultCode, Intent data) {
		// Leaderboards are marked not ready before the result is read, and this method never sets
		// them ready again.
		setLeaderboardsReady(false);
		GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
		if (result.isSuccess()) {
			signIn.setAccount(result.getSignInAccount());
		} else {
			// A failed result clears any stored account, so later leaderboard calls log and
			// return.
			signIn.setAccount(null);

			// no error dialog for status codes 12501 and 16
			if (12501 != result.getStatus().getStatusCode() && 16 != result.getStatus().getStatusCode()) {
				String message = result.getStatus().getStatusMessage();

				if (null == message || message.isEmpty()) {
					message = "Unable to Login";
				}

				Log2.errorWith("Failed login with message '" + message + "' status: " + result.getStatus() + " has resolution: " + result.getStatus().hasResolution(), GamesServicesDelegate.this);

				new AlertDialog.Builder(activity)
						.setMessage(message)
						.setNeutralButton("Ok", null)
						.show();
			}
		}
	}

	public void startSignIn() {
		// Unlike onLogin, which calls startSignIn on the manager, this entry point asks for a
		// silent sign-in.
		signIn.silentSignIn();
	}

	protected void startIntentForResult(Intent intent) {
		activity.startActivityForResult(intent, GameActivity.getAuxRequestCode());
	}


	public void setGameState(AndroidGameState androidGameState) {
		this.gameState = androidGameState;
	}
}
