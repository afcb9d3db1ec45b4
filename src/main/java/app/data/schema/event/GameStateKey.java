/*
 * Holds fixed string keys for entries of game state, each constant mapping to its stored key text.
 */
package app.data.schema.event;

public enum GameStateKey {
    CURRENT_GAME_MODE("current_game_mode"),
    MENU_POPUP_GUID("menu_popup_effect");

    private final String name;

    GameStateKey(String string) {
        name = string;
    }

    public String getName() {
        return name;
    }

    /**
     * Returning the stored key means string concatenation yields "current_game_mode" and not the
     * constant name.
     */
    @Override
    public String toString() {
        return name;
    }
}
