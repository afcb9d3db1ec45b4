/*
 * Callback that receives the game session, the event kind and a message.
 */
package app.event;

import app.game.session.GameSession2;

public interface EventHandler {

	public void handle(GameSession2<?> session, GameEvent event, String message);
}
