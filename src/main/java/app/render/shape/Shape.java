/*
 * Marker type for shapes; it declares no members, and ShapeMesh implements it.
 */
package app.render.shape;

public interface Shape {
}
