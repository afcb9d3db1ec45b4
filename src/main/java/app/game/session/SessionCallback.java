/*
 * Declares enter, update and exit callbacks; AbstractSessionCallback leaves all three abstract.
 */
package app.game.session;

public interface SessionCallback {
    void onEnter();
    void onUpdate(int x, long sys);
    void onExit();
}
