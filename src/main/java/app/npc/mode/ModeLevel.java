/*
 * Pairs a MoveMode with an int level; the mode is final, and no shown method changes the level.
 */
package app.npc.mode;

public class ModeLevel {
    private final MoveMode mode;
    private int level;

    public ModeLevel(MoveMode mode, int level) {
        this.mode = mode;
        this.level = level;
    }

    public MoveMode getMode() {
        return mode;
    }

    public int getLevel() {
        return level;
    }
}
