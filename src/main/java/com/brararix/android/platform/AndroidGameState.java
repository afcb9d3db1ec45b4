/*
 * Builds the Android game session. It hands the base session a games services delegate, a GLES
 * driver and game services, and supplies Android sound, database and renderer objects through
 * factory overrides. It then loads the sound pool and the account database and applies settings.
 * When the settings ask to erase the world on start, the database of every save slot is deleted
 * during construction.
 */
package com.brararix.android.platform;

import android.os.Environment;
import android.os.StatFs;

import app.audio.player.AmbientSoundController;
import app.config.GameSettings;
import app.util.log.Log2;
import app.services.GameServicesImpl;
import app.state.ModeState;
import app.state.SceneStore;
import app.game.session.GameSession2;
import app.storage.paths.SaveSlot;

import com.brararix.android.GameActivity;
import com.brararix.android.analytics.AnalyticsTracker;
import com.brararix.android.config.ConfigLoader;
import com.brararix.android.render.gl.GlesDriver;

import java.sql.SQLException;

import javax.microedition.khronos.opengles.GL10;

/**
 * Holds all the game's memory references
 */
public class AndroidGameState extends GameSession2<GL10> {
	private final GameActivity activity;
	private final AnalyticsTracker accounts;
	private final PlatformServices platform;
	
	public AndroidGameState(GameActivity activity, ModeState modeState, ConfigLoader loader, GameSettings options) {
		super(modeState, new GamesServicesDelegate(activity), loader, new GlesDriver(), new GameServicesImpl(options, true), options);

		// The delegate was built before this object existed, so it only gets its back reference
		// right after this line; its game state is null until then.
		this.activity = activity;
		((GamesServicesDelegate) getLeaderboardManager()).setGameState(this);

		accounts = new AnalyticsTracker(activity);
		platform = new PlatformServices(activity);

		getPlatformInfo().loadSoundPool();
		
		try {
			getDatabaseState().loadAccount();
		} catch (SQLException e) {
			// A failed account load is logged and the mode state is marked dirty instead of
			// aborting construction.
			Log2.errorWithCause("Failed to setup account db", AndroidGameState.this, e);
			getModeState().markDirty();
		}

		getPlatformInfo().applySettings(this);

		if (options.isEraseWorldOnStart()) {
			Log2.infoWith("Dropping all world databases in AndroidGameState constructor", this);

			// Each slot's database is removed by name through DatabaseStore.deleteSlot.
			for (SaveSlot saveSlot : SaveSlot.values()) {
				Log2.infoWith("Deleting db in slot: " + saveSlot, this);
                super.getDatabaseState().deleteSlot(saveSlot);
			}
		}
	}

	@Override
	protected AmbientSoundController createPlatformInfo(GameSettings settings) {
		return new AndroidSoundManager(this, settings);
	}

	@Override
	protected SceneStore createDatabaseState(GameSettings settings) {
		return new DatabaseStore(this, settings);
	}

	@Override
	protected AndroidRenderer createProgramBase(GameSettings settings) {
		return new AndroidRenderer(this, settings);
	}

	@Override
	public AnalyticsTracker getEventHandler() {
		return accounts;
	}

	@Override
	public AndroidSoundManager getPlatformInfo() {
		return (AndroidSoundManager) super.getPlatformInfo();
	}

	@Override
	public PlatformServices createSessionScope() {
		// Returns the PlatformServices built in the constructor, the same instance on every call.
		return platform;
	}

	public GameActivity getActivity() {
		return activity;
	}

	@Override
	public long getSessionTimeMs() {
		// Reads the free bytes of the data partition afresh on each call and returns that count.
		final StatFs stat = new StatFs(Environment.getDataDirectory().getPath());

		return stat.getAvailableBytes();
	}
}
