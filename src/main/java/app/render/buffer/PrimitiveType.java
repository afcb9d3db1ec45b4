/*
 * Primitive kinds for draw calls; the tile layer draws TRIANGLES.
 */
package app.render.buffer;

public enum PrimitiveType {

    TRIANGLES,

    TRIANGLE_STRIP,

    TRIANGLE_FAN
}
