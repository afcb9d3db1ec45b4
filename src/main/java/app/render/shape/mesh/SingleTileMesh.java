/*
 * Describes one tile as a square from -1.001 to 1.001 at depth 0, stored as two triangles. It
 * writes the tile as five positions: top left, bottom left, the origin, bottom right and top
 * right.
 */
package app.render.shape.mesh;

import app.geometry.Vector3F;
import app.render.buffer.FloatVertexBuffer;
import app.render.buffer.VertexSink;

import java.util.ArrayList;
import java.util.List;

public class SingleTileMesh extends ShapeMesh {

    public SingleTileMesh() {
        super(Vector3F.of(0.5f, 0.5f, 1f));
    }

    /**
     * These indices address that five-position order (0 top left, 1 bottom left, 2 origin, 3
     * bottom right, 4 top right), not the six stored vertices.
     */
    public static short[] indices() {
        return new short[]{
                2, 1, 3,
                4, 0, 1
        };
    }

    @Override
    protected List<Vector3F> buildVertices() {
        List<Vector3F> vertices = new ArrayList<>();

        Vector3F topLeft = Vector3F.of(-1.001f, 1.001f, 0);
        Vector3F bottomLeft = Vector3F.of(-1.001f, -1.001f, 0);
        Vector3F bottomRight = Vector3F.of(1.001f, -1.001f, 0);
        Vector3F topRight = Vector3F.of(1.001f, 1.001f, 0);

        vertices.add(topLeft);
        vertices.add(bottomLeft);
        vertices.add(bottomRight);

        vertices.add(topLeft);
        vertices.add(bottomRight);
        vertices.add(topRight);

        return vertices;
    }

    public void emitTile(FloatVertexBuffer<?> buffer) {
        // Stored entries 0, 1, 2 and 5 are the top left, bottom left, bottom right and top right
        // corners; entries 3 and 4 repeat corners.
        List<Vector3F> vertices = super.getVertices();

        buffer.putVector(vertices.get(0));
        buffer.putVector(vertices.get(1));
        buffer.putFloat(0);
        buffer.putFloat(0);
        buffer.putFloat(0);

        buffer.putVector(vertices.get(2));
        buffer.putVector(vertices.get(5));
    }

    public void drawTile(VertexSink<?> sink) {
        List<Vector3F> vertices = super.getVertices();

        sink.reset();

        Vector3F t = vertices.get(0);
        sink.addVertex(t.getX(), t.getY(), t.getZ());

        t = vertices.get(1);
        sink.addVertex(t.getX(), t.getY(), t.getZ());
        // The origin takes the bottom left's z, which is 0 here, matching the zeros that emitTile
        // writes.
        sink.addVertex(0, 0, t.getZ());

        t = vertices.get(2);
        sink.addVertex(t.getX(), t.getY(), t.getZ());

        t = vertices.get(5);
        sink.addVertex(t.getX(), t.getY(), t.getZ());
    }
}
