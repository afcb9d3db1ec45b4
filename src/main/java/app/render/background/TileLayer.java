/*
 * Draws the far-view overview map as one coloured quad per tile, with one draw call per 64 by 64
 * chunk. upload must run first: it fills the shared index buffer, builds one vertex array from the
 * chunk mesh positions and enables the colour and position attributes. Each frame, render turns
 * the visible world rectangle into a range of chunks, clamping it to the generation bounds at
 * negative depth, and calls drawChunk for each cached chunk in that range. drawChunk picks each
 * tile's colour from chunk data, decorators and discovery masks, writes four RGBA vertices per
 * tile into floatBatch, and draws them with a per-chunk model matrix.
 */
package app.render.background;

import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.game.session.GameSession2;
import app.geometry.Direction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.geometry.Vector3F;
import app.render.buffer.FloatVertexBuffer;
import app.render.buffer.PrimitiveType;
import app.render.buffer.ShortIndexBuffer;
import app.render.color.Color;
import app.render.color.ColorAccumulator;
import app.render.gl.MatrixOps;
import app.render.gl.RenderApi;
import app.render.gl.VertexAttribute;
import app.render.layer.LayerOffsets;
import app.render.shader.ColorProgram;
import app.render.shape.ShapeRegistry;
import app.render.shape.mesh.ChunkFloorMesh;
import app.render.shape.mesh.TileShape;
import app.texture.source.TextureGroup;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util.math.MatrixUtil;
import app.world.config.GeneratorSetting;
import app.world.config.MapRegistry;
import world.BlockChunk;
import world.chunk.DiscoveryMask;

import java.util.List;

/**
 * U is the render context handle that is passed through to every RenderApi, buffer and program
 * call.
 */
public class TileLayer<U> implements app.render.tiles.TileLayer<U> {
    private static final Color shadowColor = Color.of(0.05f, 0.1f, 0.1529f, 1F);
    private static final Color waterColor = Color.of(0.145f, 0.2235f, 0.2627f, 1F);
    private static final Color highlightColor = Color.of(1F, 0.988f, 0F, 1f);
    private static final Color landColor = Color.of(0.145f, 0.2235f, 0.1627f, 1F);
    /**
     * waterEdgeColor aliases waterColor and selectedLandColor aliases landColor, so the selected
     * mask changes only the colour of plain land, from shadowColor to selectedColor.
     */
    private static final Color waterEdgeColor = waterColor;
    private static final Color selectedColor= Color.of(0.45f, 0.1f, 0.4529f, 1F);
    private static final Color selectedLandColor = landColor;

    /**
     * Holds indices for 4096 quads at six per quad, 24576 in all; the largest vertex index is
     * 4095*4+3 = 16383, which fits in a short.
     */
    private static final short[] quadIndices = new short[64 * 64 * 6];
    static {
        // two triangles per tile quad of a 64x64 chunk
        int index = 0;
        for (int y = 0; y < 64; y++) {
            for (int x = 0; x < 64; x++) {
                // Each tile owns four consecutive vertices; for example, tile x=1, y=0 uses
                // vertices 4..7 and the triangles (4,5,6) and (4,6,7).
                int quadIndex = (y * 64 + x) * 4;
                quadIndices[index++] = (short) quadIndex;
                quadIndices[index++] = (short) (quadIndex + 1);
                quadIndices[index++] = (short) (quadIndex + 2);
                quadIndices[index++] = (short) quadIndex;
                quadIndices[index++] = (short) (quadIndex + 2);
                quadIndices[index++] = (short) (quadIndex + 3);
            }
        }
    }

    /**
     * Out array for generateVertexArrays in upload; entry 0 is the vertex array id that render
     * binds.
     */
    private final int[] vertexArray = new int[1];
    private final ColorProgram<U> renderer;
    private final RenderApi<U> target;
    /**
     * Per-tile colours, rewritten for every chunk drawn.
     */
    private final FloatVertexBuffer<U> floatBatch;
    /**
     * Shared quad indices, filled once in upload and re-uploaded before each chunk draw.
     */
    private final ShortIndexBuffer<U> indexBatch;
    private final ChunkFloorMesh chunkTileSource;
    private final MatrixOps<U> modelMatrix;
    private final MatrixOps<U> mvpMatrix;
    /**
     * Centre of the chunk mesh; drawChunk scales the model matrix by its components.
     */
    private final Vector3F origin;
    /**
     * Inclusive tile bounds of the generation area; render applies them only when depth is
     * negative.
     */
    private final long minX;
    private final long minY;
    private final long maxX;
    private final long maxY;

    public TileLayer(ShapeRegistry shapes, MapRegistry config, ColorProgram<U> renderer, RenderApi<U> target) {
        this.renderer = renderer;
        this.target = target;
        // 64*64*4*4 = 65536 floats, exactly the 16 floats (four RGBA vertices) that drawChunk
        // writes for each tile.
        this.floatBatch = new FloatVertexBuffer<>(target, 64 * 64 * 4 * 4);
        this.indexBatch = new ShortIndexBuffer<>(target, quadIndices.length);
        // The cast throws ClassCastException if the registry returns another shape type for
        // FULL_CHUNK_TILES.
        this.chunkTileSource = (ChunkFloorMesh) shapes.shapeFor(TileShape.FULL_CHUNK_TILES);
        this.modelMatrix = target.acquireMatrixOps();
        // Kept as two matrices: modelMatrix is rebuilt for each chunk, and mvpMatrix receives the
        // combined product.
        this.mvpMatrix = target.acquireMatrixOps();
        origin = chunkTileSource.getCenter();
        this.minX = config.getLong(GeneratorSetting.MIN_GENERATION_CHUNK_X) * 64L;
        this.minY = config.getLong(GeneratorSetting.MIN_GENERATION_CHUNK_Y) * 64L;
        // Chunk bounds become tile bounds, with 63 added on the max side to reach the chunk's last
        // tile; for example, chunk bounds -2..3 give tiles -128..255.
        this.maxX = config.getLong(GeneratorSetting.MAX_GENERATION_CHUNK_X) * 64L + 63L;
        this.maxY = config.getLong(GeneratorSetting.MAX_GENERATION_CHUNK_Y) * 64L + 63L;
    }

    /**
     * Colours all 4096 tiles of one chunk and draws them. x and y are the chunk centre in world
     * units. startU..endU and startV..endV form the inclusive local range to colour; tiles outside
     * it get the light state's default colour. render passes 64 as the end for chunks that are not
     * at the finish edge, which covers every tile.
     */
    private void drawChunk(
            GameSession2<U> session,
            BlockChunk chunk,
            U u,
            float x,
            float y,
            GridPoint chunkPos,
            MatrixOps<?> proj,
            MatrixOps<?> view,
            int startU,
            int startV,
            int endU,
            int endV
    ) {
        // Restarts at float 0; each call writes all 65536 floats, so nothing from the previous
        // chunk survives.
        floatBatch.rewind();
        Color bgColor = session.getCacheState().getLightState().getDefaultColor();
        // discMask decides whether a tile is discovered; selectedMask, from the legacy state, only
        // picks among colours for discovered tiles.
        DiscoveryMask discMask = session.getPrefsState().getState(chunkPos);
        DiscoveryMask selectedMask = session.getPrefsState().getLegacyState(chunkPos);
        DecoratorStore decoStore = session.getDecoratorState().getStore(chunkPos);
        // One colour per quad corner, obtained here and released after the loop and before
        // drawing; all four always receive the same colour.
        ColorAccumulator c0 = ColorAccumulator.obtain();
        ColorAccumulator c1 = ColorAccumulator.obtain();
        ColorAccumulator c2 = ColorAccumulator.obtain();
        ColorAccumulator c3 = ColorAccumulator.obtain();
        // Raw tile bytes, indexed x + y*64 as rowOffset shows.
        byte[] data = chunk.getData();
        VertexAttribute<U> cAttr = renderer.getSrcColorAttribute();

        for (int yi = 0; yi < 64; yi++) {
            int rowOffset = yi * 64;
            boolean outsideBounds = yi < startV || yi > endV;

            for (int xi = 0; xi < 64; xi++) {
                // Tiles outside the visible range are still drawn, in the background colour,
                // because the index buffer always covers the whole chunk.
                if (outsideBounds || xi < startU || xi > endU) {
                    c0.setFrom(bgColor);
                    c2.setFrom(bgColor);
                    c1.setFrom(bgColor);
                    c3.setFrom(bgColor);
                } else {
                    // After the byte is widened, masking with ~0x7F keeps only the sign bits, so a
                    // byte of 0..127 counts as water and a negative byte as land; decorators below
                    // can also turn land into water.
                    boolean water = (data[xi + rowOffset] & ~0x7F) == 0;
                    boolean flagA = false;
                    if (!water && decoStore != null) {
                        Tile t = Tile.of(xi, yi);
                        List<DecoratorDefinition> list = decoStore.decoratorsAt(t);
                        t.release();
                        if (list != null) {
                            int len = list.size();
                            for (int idx = 0; idx < len; idx++) {
                                DecoratorDefinition d = list.get(idx);
                                // A decorator shown as a wall on the overview, or one that is
                                // hidden and not walkable, makes the tile count as water and ends
                                // the scan.
                                if (d.isShowAsWallOnOverview() || (!d.isWalkable() && d.isHidden())) {
                                    water = true;
                                    break;
                                }
                                // flagA marks land that has a visible decorator avoided by pathing
                                // or light pathing; a wall decorator later in the list still makes
                                // the tile water.
                                if (!d.isHidden() && (d.isAvoidLightPathing() || d.isAvoidPathing())) {
                                    flagA = true;
                                }
                            }
                        }
                    }

                    // Example: discovered land with flagA false that is set in selectedMask gets
                    // selectedColor, and otherwise shadowColor; water and flagA land get one
                    // colour either way, because of the aliases.
                    if (discMask != null && discMask.isDiscovered(xi, yi)) {
                        Color m = water ? (selectedMask.isDiscovered(xi, yi) ? waterEdgeColor : waterColor)
                                : (flagA ? (selectedMask.isDiscovered(xi, yi) ? selectedLandColor : landColor)
                                : (selectedMask.isDiscovered(xi, yi) ? selectedColor : shadowColor));
                        c0.setFrom(m);
                        c2.setFrom(m);
                        c1.setFrom(m);
                        c3.setFrom(m);
                    } else {
                        boolean highlight = false;
                        if (!water && discMask != null) {
                            // an undiscovered tile is highlighted by the last discovered, wall-free land neighbour
                            // checked in a column; a neighbour with a wall in the same column clears it again
                            for (int nx = -1; nx <= 1 && !highlight; nx++) {
                                for (int ny = -1; ny <= 1; ny++) {
                                    if (nx == 0 && ny == 0) continue;
                                    int tx = xi + nx;
                                    int ty = yi + ny;
                                    // A neighbour past the chunk edge is looked up in the adjacent
                                    // chunk with its coordinate wrapped; for example, xi=0 and
                                    // nx=-1 give dx=-1 and tx=63 in the chunk on the left.
                                    if (tx < 0 || tx >= 64 || ty < 0 || ty >= 64) {
                                        int dx = 0;
                                        int dy = 0;
                                        if (tx < 0) {
                                            dx = -1;
                                            tx += 64;
                                        } else if (tx >= 64) {
                                            dx = 1;
                                            tx -= 64;
                                        }
                                        if (ty < 0) {
                                            dy = -1;
                                            ty += 64;
                                        } else if (ty >= 64) {
                                            dy = 1;
                                            ty -= 64;
                                        }
                                        // To count, the neighbouring chunk must be discovered at
                                        // the wrapped tile, cached, and land there.
                                        GridPoint adj = chunkPos.offset(Direction.fromOffset(dx, dy, 0));
                                        DiscoveryMask adjDisc = session.getPrefsState().getState(adj);
                                        if (adjDisc != null && adjDisc.isDiscovered(tx, ty)) {
                                            BlockChunk adjChunk = session.getBiomeDatabase().getChunkCache().getChunk(adj);
                                            if (adjChunk != null && (adjChunk.get(tx, ty) & ~0x7F) != 0) {
                                                DecoratorStore adjStore = session.getDecoratorState().getStore(adj);
                                                boolean blocked = true;
                                                // As in the in-chunk case, a neighbour chunk with
                                                // no decorator store always highlights, as does a null
                                                // decorator list.
                                                if (adjStore != null) {
                                                    Tile t = Tile.of(tx, ty);
                                                    List<DecoratorDefinition> list = adjStore.decoratorsAt(t);
                                                    t.release();
                                                    if (list == null) {
                                                        blocked = true;
                                                    } else {
                                                        boolean allowed = true;
                                                        int count = list.size();
                                                        for (int in = 0; in < count; in++) {
                                                            DecoratorDefinition d = list.get(in);
                                                            if (d.isShowAsWallOnOverview() || (!d.isWalkable() && d.isHidden())) {
                                                                allowed = false;
                                                                break;
                                                            }
                                                        }
                                                        // blocked ends up true when no wall-like decorator
                                                        // is found and false otherwise; true means this
                                                        // neighbour highlights the tile.
                                                        blocked = allowed;
                                                    }
                                                }
                                                if (blocked) {
                                                    highlight = true;
                                                    adj.recycle();
                                                    break;
                                                }
                                            }
                                        }
                                        adj.recycle();
                                    } else if (discMask.isDiscovered(tx, ty) && (chunk.get(tx, ty) & ~0x7F) != 0) {
                                        boolean blocked = true;
                                        if (decoStore != null) {
                                            Tile t = Tile.of(tx, ty);
                                            List<DecoratorDefinition> list = decoStore.decoratorsAt(t);
                                            t.release();
                                            if (list != null) {
                                                int count = list.size();
                                                for (int in = 0; in < count; in++) {
                                                    DecoratorDefinition d = list.get(in);
                                                    if (d.isShowAsWallOnOverview() || (!d.isWalkable() && d.isHidden())) {
                                                        blocked = false;
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                        highlight = blocked;
                                    }
                                }
                            }
                        }
                        // Undiscovered tiles are TRANSPARENT unless a discovered land neighbour
                        // highlighted them.
                        Color hl = highlight ? highlightColor : Color.TRANSPARENT;
                        c0.setFrom(hl);
                        c2.setFrom(hl);
                        c1.setFrom(hl);
                        c3.setFrom(hl);
                    }
                }

                // Writes four RGBA vertices per tile in the order c0, c1, c3, c2, filling the four
                // consecutive vertex slots that the quad indices expect.
                floatBatch.putFloat(c0.red());
                floatBatch.putFloat(c0.green());
                floatBatch.putFloat(c0.blue());
                floatBatch.putFloat(c0.alpha());
                floatBatch.putFloat(c1.red());
                floatBatch.putFloat(c1.green());
                floatBatch.putFloat(c1.blue());
                floatBatch.putFloat(c1.alpha());
                floatBatch.putFloat(c3.red());
                floatBatch.putFloat(c3.green());
                floatBatch.putFloat(c3.blue());
                floatBatch.putFloat(c3.alpha());
                floatBatch.putFloat(c2.red());
                floatBatch.putFloat(c2.green());
                floatBatch.putFloat(c2.blue());
                floatBatch.putFloat(c2.alpha());
            }
        }

        c0.release();
        c1.release();
        c2.release();
        c3.release();
        // The model matrix translates to the chunk centre at a zero z offset and then scales by
        // the mesh centre components; MatrixUtil combines it with the two camera matrices into
        // mvpMatrix.
        modelMatrix.reset();
        float dx = x;
        float dy = y;
        modelMatrix.translate(dx, dy, LayerOffsets.zeroOffset());
        modelMatrix.scale(origin.getX(), origin.getY(), origin.getZ());
        MatrixUtil.applyMatrices(target, mvpMatrix, modelMatrix, proj, view);
        renderer.getMatrixUniform().setFloats(u, mvpMatrix.getMatrix());
        // Colour data is uploaded and bound for each chunk, while positions stay in the vertex
        // array that render bound.
        floatBatch.upload(u);
        target.bindAttribute(u, cAttr);
        indexBatch.upload(u);
        // getCount() is the full 24576 indices, so every chunk draws all 4096 quads.
        target.drawElements(u, PrimitiveType.TRIANGLES, indexBatch.getCount());
    }

    @Override
    public void render(GameSession2<U> session, U u) {
        // A missing world is logged; a view that is not far skips the frame silently.
        if (session.getBiomeDatabase().getChunkCache() == null) {
            Log2.error("WORLD IS NULL");
            return;
        }
        if (!session.getGlobalStore().isFarView()) {
            return;
        }

        // start is the bottom-left tile and finish the top-right tile of the view rectangle.
        Tile start = Tile.fromWorld(session.getGlobalStore().getViewLeft(), session.getGlobalStore().getViewBottom());
        Tile finish = Tile.fromWorld(session.getGlobalStore().getViewRight(), session.getGlobalStore().getViewTop());

        // Only negative depths clamp the view to the generation bounds; for example, with minX
        // -128, a view starting at tile -200 starts at -128 instead. Each replaced Tile is
        // released before it is reassigned.
        if (session.getGlobalStore().getDepth() < 0) {
            if (start.getX() < minX) {
                Tile t = Tile.of(minX, start.getY());
                start.release();
                start = t;
            }
            if (start.getY() < minY) {
                Tile t = Tile.of(start.getX(), minY);
                start.release();
                start = t;
            }
            if (finish.getX() > maxX) {
                Tile t = Tile.of(maxX, finish.getY());
                finish.release();
                finish = t;
            }
            if (finish.getY() > maxY) {
                Tile t = Tile.of(finish.getX(), maxY);
                finish.release();
                finish = t;
            }
        }

        // The local parts of both corners trim only the first and last chunk row and column of the
        // range.
        Tile startChunk = CoordinateUtil.toChunkCoords(start);
        Tile finishChunk = CoordinateUtil.toChunkCoords(finish);

        Tile startLocal = CoordinateUtil.toLocalCoords(start);
        Tile finishLocal = CoordinateUtil.toLocalCoords(finish);

        // Program, tile texture group and blend state are set once, for all chunks of the frame.
        session.getProgramBase().setProgram(u, renderer);
        session.getProgramBase().setState(u, TextureGroup.TILES);
        session.getProgramBase().setBlend(u, false, target.getBlendFactorOne(), target.getBlendFactorOne());

        MatrixOps<?> view = session.getGlobalStore().getViewMatrix();
        MatrixOps<?> projection = session.getGlobalStore().getProjectionMatrix();
        long z = session.getGlobalStore().getDepth();

        // vertexArray is the array upload passes to generateVertexArrays; this call takes its first
        // entry, and the call after drawing passes 0 again.
        target.bindVertexArray(u, vertexArray[0]);

        // endY and endX are one past the finish chunk, so the finish chunk is included; baseY = 32
        // + chunkY*64 is the chunk centre, so chunk 2 centres at 160.
        for (long chunkY = startChunk.getY(), endY = finishChunk.getY() + 1L, endX = finishChunk.getX() + 1L; chunkY < endY; chunkY++) {
            float baseY = 32f + chunkY * 64f;
            int beginY = chunkY == startChunk.getY() ? (int) startLocal.getY() : 0;
            // Only the finish row is trimmed to finishLocal; 64 elsewhere lets drawChunk colour
            // every row.
            int lastY = chunkY == finishChunk.getY() ? (int) finishLocal.getY() : 64;
            for (long chunkX = startChunk.getX(); chunkX < endX; chunkX++) {
                int beginX = chunkX == startChunk.getX() ? (int) startLocal.getX() : 0;
                int lastX = chunkX == finishChunk.getX() ? (int) finishLocal.getX() : 64;
                float baseX = 32f + chunkX * 64f;
                // Chunk position at the view depth, recycled after each iteration whether or not
                // the chunk is cached.
                GridPoint pos = GridPoint.of(chunkX, chunkY, z);
                BlockChunk chunk = session.getBiomeDatabase().getChunkCache().getChunk(pos);
                // Uncached chunks are skipped; only a missing chunk at 0,0,0 is logged.
                if (chunk != null) {
                    drawChunk(session, chunk, u, baseX, baseY, pos, view, projection, beginX, beginY, lastX, lastY);
                } else if (pos.getX() == 0 && pos.getY() == 0 && pos.getZ() == 0) {
                    Log2.error("DRAW CHUNK IS NULL " + pos);
                }
                pos.recycle();
            }
        }

        // The six Tiles created this frame are released here, and the vertex array is unbound
        // last.
        start.release();
        finish.release();
        startLocal.release();
        finishLocal.release();
        startChunk.release();
        finishChunk.release();
        target.bindVertexArray(u, 0);
    }

    @Override
    public boolean upload(GameSession2<U> session, U u) {
        // Returns false before building anything if either buffer fails to initialize; render
        // needs a successful upload first, because it binds vertexArray[0].
        if (!floatBatch.initialize(u)) {
            return false;
        }
        if (!indexBatch.initialize(u)) {
            return false;
        }
        // Indices are written only here; drawChunk re-uploads the same contents for each chunk.
        indexBatch.rewind();
        indexBatch.putIndices(quadIndices);
        // Positions take 3 floats for each of 4 vertices per tile, 49152 floats; the chunk mesh
        // emits them into this local buffer, which is then uploaded once.
        FloatVertexBuffer<U> vertices = new FloatVertexBuffer<>(target, 64 * 64 * 3 * 4);
        vertices.initialize(u);
        vertices.rewind();
        chunkTileSource.emitTiles(vertices);
        target.generateVertexArrays(u, 1, vertexArray, 0);
        // The position upload and attribute setup happen while the new vertex array is bound; the
        // colour attribute is enabled here but bound again for each chunk in drawChunk.
        target.bindVertexArray(u, vertexArray[0]);
        vertices.upload(u);
        renderer.getSrcColorAttribute().enable(u);
        renderer.getPositionAttribute().enable(u);
        renderer.getPositionAttribute().bind(u);
        target.unbindArrayBuffer(u);
        target.bindVertexArray(u, 0);
        return true;
    }

    @Override
    public String getName() {
        return "High LOD Chunk Tile Layer";
    }
}
