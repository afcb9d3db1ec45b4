package com.brararix.android.platform;

import app.config.GameSettings;
import app.game.session.GameSession;
import app.storage.paths.SaveSlot;

import com.brararix.android.database.GameDatabaseHelper;
import com.brararix.android.sqlite.SqliteConnection;

/**
 * Holds persistence related information and manages the per-slot databases.
 */
public class DatabaseStore extends GameSession {
	private final AndroidGameState gameState;

	public DatabaseStore(AndroidGameState gameState, GameSettings settings) {
		// Two separate connections are handed to the parent, both built from the same game state.
		super(new SqliteConnection(gameState), new SqliteConnection(gameState), settings);
		this.gameState = gameState;
	}

	@Override
	public void deleteSlot(SaveSlot slot) {
		// Slot databases are named per slot by GameDatabaseHelper in the application context.
		// containsItem checks a path under the same name.
		gameState.getActivity().getApplicationContext().deleteDatabase(GameDatabaseHelper.databaseName(slot));
	}

    @Override
    public boolean containsItem(SaveSlot slot) {
        return gameState.getActivity().getApplicationContext()
                .getDatabasePath(GameDatabaseHelper.databaseName(slot)).exists();
    }
}
