/*
 * Produces a chunk floor as a 64 by 64 grid of square cells spanning -1 to 1 on x and y, with
 * every vertex at depth LayerOffsets.zeroOffset(). buildVertices, run once by the ShapeMesh
 * constructor, keeps two triangles per cell in a list. emitTiles writes four corners per cell
 * straight into a vertex buffer. Both walk rows from bottom to top and cells from left to right,
 * so their outputs line up cell by cell.
 */
package app.render.shape.mesh;

import app.geometry.Vector3F;
import app.render.buffer.FloatVertexBuffer;
import app.render.layer.LayerOffsets;

import java.util.ArrayList;
import java.util.List;

public class ChunkFloorMesh extends ShapeMesh {
    /**
     * Despite its name, this holds the z coordinate given to every vertex, and it is still unset
     * while buildVertices runs.
     */
    private final float cellSize = LayerOffsets.zeroOffset();

    public ChunkFloorMesh() {
        super(Vector3F.of(32f, 32f, 1f));
    }

    @Override
    protected List<Vector3F> buildVertices() {
        // read the offset here, as the super constructor calls this before field initializers run
        final float cellSize = LayerOffsets.zeroOffset();
        List<Vector3F> vertices = new ArrayList<>();

        float starty = -1;
        float endy = 1;
        float endx, startx = -1;

        int i;
        // Each step is 0.03125, one sixty-fourth of the width 2, which is exact in binary floating
        // point, so starty reaches exactly 1 after 64 rows.
        for (i = 0; i < 64; i++) {
            endy = starty + 0.03125f;
            Vector3F topLeft = Vector3F.of(startx, endy, cellSize);
            Vector3F bottomLeft = Vector3F.of(startx, starty, cellSize);

            for (int q = 0; q < 64; q++) {
                endx = topLeft.getX() + 0.03125f;
                Vector3F topRight = Vector3F.of(endx, endy, cellSize);
                Vector3F bottomRight = Vector3F.of(endx, starty, cellSize);

                // Two triangles per cell, top-left/bottom-left/bottom-right and then
                // top-left/bottom-right/top-right, give 64 × 64 × 6 = 24576 vertices.
                vertices.add(topLeft);
                vertices.add(bottomLeft);
                vertices.add(bottomRight);
                vertices.add(topLeft);
                vertices.add(bottomRight);
                vertices.add(topRight);

                topLeft = topRight;
                bottomLeft = bottomRight;
            }

            starty += 0.03125f;
        }

        return vertices;
    }

    /**
     * Writes 12 floats per cell: x, y and z for the top left, bottom left, bottom right and top
     * right corners. That makes 49152 floats in all, with no index data.
     */
    public void emitTiles(final FloatVertexBuffer<?> buffer) {
        float starty = -1;
        float endy = 1;
        float endx, startx = -1;

        for (int i = 0; i < 64; i++) {
            endy = starty + 0.03125f;
            Vector3F topLeft = Vector3F.of(startx, endy, cellSize);
            Vector3F bottomLeft = Vector3F.of(startx, starty, cellSize);

            Vector3F previousTopLeft = null, previousBottomLeft = null;

            for (int j = 0; j < 64; j++) {
                // the previous cell's left corners are no longer needed
                if (previousTopLeft != null) {
                    previousTopLeft.recycle();
                }
                if (previousBottomLeft != null) {
                    previousBottomLeft.recycle();
                }

                endx = topLeft.getX() + 0.03125f;
                Vector3F topRight = Vector3F.of(endx, endy, cellSize);
                Vector3F bottomRight = Vector3F.of(endx, starty, cellSize);

                // TOP LEFT ----------
                buffer.putFloat(topLeft.getX() - 3.125e-05f);
                buffer.putFloat(topLeft.getY() + 3.125e-05f);
                buffer.putFloat(cellSize);

                // BOTTOM LEFT -------
                buffer.putFloat(bottomLeft.getX() - 3.125e-05f);
                buffer.putFloat(bottomLeft.getY() - 3.125e-05f);
                buffer.putFloat(cellSize);

                // BOTTOM RIGHT ------
                buffer.putFloat(bottomRight.getX() + 3.125e-05f);
                buffer.putFloat(bottomRight.getY() - 3.125e-05f);
                buffer.putFloat(cellSize);

                // TOP RIGHT ---------
                buffer.putFloat(topRight.getX() + 3.125e-05f);
                buffer.putFloat(topRight.getY() + 3.125e-05f);
                buffer.putFloat(cellSize);

                previousBottomLeft = bottomLeft;
                previousTopLeft = topLeft;
                topLeft = topRight;
                bottomLeft = bottomRight;
            }

            starty += 0.03125f;
        }
    }
}
