/*
 * Tracks a current color that can be replaced freely and reset to the color the state was
 * constructed with.
 */
package app.render.color;

public class ColorState {
    private final Color original;
    private Color current;

    public ColorState(final Color start) {
        this.original = start;
        this.current = start;
    }

    public Color getCurrent() {
        return current;
    }

    public void restore() {
        current = original;
    }

    public void setCurrent(final Color c) {
        current = c;
    }
}
