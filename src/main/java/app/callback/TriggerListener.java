package app.callback;

import app.game.session.GameSession2;

/**
 * Called with the session and the uid of the trigger that went off.
 */
public interface TriggerListener
{
	void update(GameSession2<?> session, long triggerUid);
}
