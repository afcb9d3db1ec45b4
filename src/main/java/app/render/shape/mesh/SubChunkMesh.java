/*
 * Builds a 16 by 16 grid of cells spanning -1 to 1 at depth LayerOffsets.zeroOffset(), with each
 * cell drawn as a fan of four triangles around its center. buildVertices, run by the ShapeMesh
 * constructor, keeps a plain two-triangle list per cell. emitTiles writes five positions per cell,
 * and indices supplies the matching triangles. Cells go bottom row first, left to right, so cell
 * (x, y) owns buffer vertices 5 × (16y + x) through that value plus 4.
 */
package app.render.shape.mesh;

import app.geometry.Vector3F;
import app.render.buffer.FloatVertexBuffer;
import app.render.layer.LayerOffsets;

import java.util.ArrayList;
import java.util.List;

public class SubChunkMesh extends ShapeMesh {
    /**
     * Holds the z of every vertex, not a size, and it is still unset while buildVertices runs.
     */
    private final float cellSize = LayerOffsets.zeroOffset();

    public SubChunkMesh() {
        super(Vector3F.of(8f, 8f, 1f));
    }

    public static short[] indices() {
        // Twelve indices per cell, four triangles of three, give 16 × 12 × 16 = 3072 entries.
        int sideLength = sideLength() * 12;
        short[] indices = new short[sideLength * sideLength()];
        short startIndex, currentIndex = 0;

        for (short y = 0; y < sideLength(); y++) {
            for (short x = 0; x < sideLength(); x++) {
                // This is the first of the cell's five emitted vertices; for example, cell (1, 0)
                // starts at 5. The top index is 5 × sideLength² − 1 = 1279, which fits a short
                // only while sideLength is at most 80.
                startIndex = (short) ((sideLength() * y + x) * 5);

                // Relative slots 0 to 4 are top left, bottom left, center, bottom right and top
                // right, so the four triangles sit left, below, right and above the center.
                indices[currentIndex++] = startIndex;
                indices[currentIndex++] = (short) (startIndex + 1);
                indices[currentIndex++] = (short) (startIndex + 2);

                indices[currentIndex++] = (short) (startIndex + 2);
                indices[currentIndex++] = (short) (startIndex + 1);
                indices[currentIndex++] = (short) (startIndex + 3);

                indices[currentIndex++] = (short) (startIndex + 2);
                indices[currentIndex++] = (short) (startIndex + 3);
                indices[currentIndex++] = (short) (startIndex + 4);

                indices[currentIndex++] = startIndex;
                indices[currentIndex++] = (short) (startIndex + 2);
                indices[currentIndex++] = (short) (startIndex + 4);

            }
        }

        return indices;
    }

    /**
     * Changing this resizes both grids and the index array together, within the short limit noted
     * in indices.
     */
    public static int sideLength() {
        return 16;
    }

    @Override
    protected List<Vector3F> buildVertices() {
        List<Vector3F> vertices = new ArrayList<>();
        // read directly: this runs from the super constructor, before the field is assigned
        float cellSize = LayerOffsets.zeroOffset();

        // the mesh spans -1..1 in sideLength() steps
        float sectorLength = 2f / sideLength();

        float starty = -1;
        float endy = 1;
        float endx, startx = -1;

        for (int i = 0; i < sideLength(); i++) {
            endy = starty + sectorLength;
            Vector3F topLeft = Vector3F.of(startx, endy, cellSize);
            Vector3F bottomLeft = Vector3F.of(startx, starty, cellSize);

            for (int q = 0; q < sideLength(); q++) {
                endx = topLeft.getX() + sectorLength;
                Vector3F topRight = Vector3F.of(endx, endy, cellSize);
                Vector3F bottomRight = Vector3F.of(endx, starty, cellSize);

                // Six vertices per cell give 16 × 16 × 6 = 1536 in the list; this order is
                // unrelated to the five-slot layout that indices expects.
                vertices.add(topLeft);
                vertices.add(bottomLeft);
                vertices.add(bottomRight);

                vertices.add(topLeft);
                vertices.add(bottomRight);
                vertices.add(topRight);

                topLeft = topRight;
                bottomLeft = bottomRight;
            }

            starty += sectorLength;
        }

        return vertices;
    }

    /**
     * Writes 15 floats per cell, 3840 in all, in the five-slot order that indices addresses; this
     * reads the cellSize field, which is set by now.
     */
    public void emitTiles(final FloatVertexBuffer<?> buffer) {
        // the mesh spans -1..1 in sideLength() steps
        float sectorLength = 2f / sideLength();

        float starty = -1;
        float endy = 1;
        float endx, startx = -1;
        // Corners move this far outward, so adjacent cells overlap by 0.00025; the center point is
        // not moved.
        float push = 0.000125f;

        for (int i = 0; i < sideLength(); i++) {
            endy = starty + sectorLength;
            Vector3F topLeft = Vector3F.of(startx, endy, cellSize);
            Vector3F bottomLeft = Vector3F.of(startx, starty, cellSize);
            Vector3F bottomRight, topRight;

            for (int q = 0; q < sideLength(); q++) {
                endx = topLeft.getX() + sectorLength;
                topRight = Vector3F.of(endx, endy, cellSize);
                bottomRight = Vector3F.of(endx, starty, cellSize);

                // TOP LEFT ----------
                buffer.putFloat(topLeft.getX() - push);
                buffer.putFloat(topLeft.getY() + push);
                buffer.putFloat(cellSize);

                // BOTTOM LEFT -------
                buffer.putFloat(bottomLeft.getX() - push);
                buffer.putFloat(bottomLeft.getY() - push);
                buffer.putFloat(cellSize);

                // CENTER POINT
                buffer.putFloat((bottomLeft.getX() + bottomRight.getX()) / 2);
                buffer.putFloat((bottomLeft.getY() + topRight.getY()) / 2);
                buffer.putFloat(cellSize);

                // BOTTOM RIGHT ------
                buffer.putFloat(bottomRight.getX() + push);
                buffer.putFloat(bottomRight.getY() - push);
                buffer.putFloat(cellSize);

                // TOP RIGHT ---------
                buffer.putFloat(topRight.getX() + push);
                buffer.putFloat(topRight.getY() + push);
                buffer.putFloat(cellSize);

                topLeft = topRight;
                bottomLeft = bottomRight;
            }

            starty += sectorLength;
        }

    }
}
