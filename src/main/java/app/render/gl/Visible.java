package app.render.gl;

/**
 * Each shader program's initialize loads it and returns false when loading fails.
 */
public interface Visible<U> {
    boolean initialize(U context);
}
