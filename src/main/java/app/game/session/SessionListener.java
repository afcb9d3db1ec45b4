package app.game.session;

/**
 * Hooks each manager gets from the GameSession2 load, save and shutdown passes.
 */
public interface SessionListener {

  void onInit(GameSession2<?> session);

  void onStart(GameSession2<?> session);

  // called before the listeners are saved
  void onPreSave(GameSession2<?> session);

  // saves the listener's state
  void onSave(GameSession2<?> session);

}
