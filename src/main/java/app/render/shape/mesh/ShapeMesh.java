/*
 * Base for meshes that hold a center and a vertex list. The constructor fills the list by calling
 * the subclass's buildVertices, which runs before that subclass's field initializers, and it fails
 * with NullPointerException if the list is null.
 */
package app.render.shape.mesh;

import app.geometry.Vector3F;
import app.render.shape.Shape;

import java.util.List;

public abstract class ShapeMesh implements Shape {

    private final Vector3F center;
    private List<Vector3F> vertices;

    public ShapeMesh(Vector3F center) {
        this.center = center;
        vertices = buildVertices();
        vertices.size();
    }


    protected abstract List<Vector3F> buildVertices();

    public Vector3F getCenter() {
        return center;
    }

    public List<Vector3F> getVertices() {
        return vertices;
    }

}
