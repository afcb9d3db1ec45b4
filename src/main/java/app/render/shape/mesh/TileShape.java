/*
 * Pairs each floor mesh with a lookup name and holds one shared instance per constant. These are
 * created when the enum is first initialized, which is when the chunk floor's 24576 vertices get
 * built; toString returns the name.
 */
package app.render.shape.mesh;

import app.render.shape.Shape;

public enum TileShape {

    FULL_CHUNK_TILES("chunk_floor", new ChunkFloorMesh()),
    SUB_CHUNK_TILES("sub_chunk_floor", new SubChunkMesh()),
    SINGLE_TILE("single_tile", new SingleTileMesh()),

    ;

    private final String name;
    private final Shape shape;

    TileShape(final String name, final Shape shape) {
        this.name = name;
        this.shape = shape;

    }

    public Shape getShape() {
        return shape;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
