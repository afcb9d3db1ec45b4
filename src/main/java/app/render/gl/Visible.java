package app.render.gl;

/**
 * Each shader program's isVisible loads it and returns false when loading fails.
 */
public interface Visible<U> {
    boolean isVisible(U context);
}
