package app.callback;

import app.game.session.GameSession2;

/**
 * Called once per update cycle with the session and the milliseconds elapsed since the last one.
 */
public interface TriggerListener
{
	void update(GameSession2<?> session, long elapsedMs);
}
