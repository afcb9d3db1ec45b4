/*
 * Draws the world's background tiles for mid-range views in batches. Each 64-tile chunk in view is
 * split into square sub-chunks of SubChunkMesh.sideLength() tiles per side, and each sub-chunk is
 * one draw. upload must run first: it fills the shared index buffer, stores the sub-chunk mesh
 * data and enables the attributes in a vertex array whose id lands in vertexArray. render clamps
 * the view, walks the chunks it covers and passes each loaded chunk, with its local bounds, to
 * renderSubChunk. renderSubChunk writes five vertices for every cell of each overlapping
 * sub-chunk, whether lit, blocked or transparent, then sets the matrix and draws triangles.
 */
package app.render.background;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.GridPoint;
import app.geometry.Texel;
import app.geometry.Tile;
import app.geometry.Vector3F;
import app.render.buffer.FloatVertexBuffer;
import app.render.buffer.PrimitiveType;
import app.render.buffer.ShortIndexBuffer;
import app.render.color.Color;
import app.render.color.ColorAccumulator;
import app.render.gl.MatrixOps;
import app.render.gl.RenderApi;
import app.render.gl.Uniform;
import app.render.gl.VertexAttribute;
import app.render.layer.LayerOffsets;
import app.render.shader.TextureProgram;
import app.render.shape.ShapeRegistry;
import app.render.shape.mesh.SubChunkMesh;
import app.render.shape.mesh.TileShape;
import app.render.tiles.TileLayer;
import app.texture.source.TextureGroup;
import app.texture.source.TextureSource;
import app.tileset.TileLibrary;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util.math.MatrixUtil;
import app.world.config.GeneratorSetting;
import app.world.config.MapRegistry;
import world.BlockChunk;
import world.chunk.DiscoveryMask;

public class BackgroundSubChunkTileLayer<U> implements TileLayer<U> {

    private final RenderApi<U> renderContext;
    /**
     * Holds one sub-chunk's vertex floats. Every cell adds five vertices of six floats each,
     * whether it is drawn or left transparent.
     */
    private final FloatVertexBuffer<U> quadBuffer;
    private final short[] tileIndices;
    private final ShortIndexBuffer<U> indexBuffer;
    private final TextureProgram<U> program;
    private final SubChunkMesh tessellator;
    private final MatrixOps<U> modelMatrix;
    private final MatrixOps<U> mvpMatrix;
    private final Vector3F transform;
    private final long minX;
    private final long minY;
    private final long maxX;
    private final long maxY;
    /**
     * Integer division gives sub-chunks per chunk side. A side length of 16 gives 4 by 4
     * sub-chunks per chunk, and tiles past COUNT * SIZE in a row are never visited.
     */
    private final static int SUB_CHUNK_COUNT = 64 / SubChunkMesh.sideLength();
    private final static int SUB_CHUNK_SIZE = SubChunkMesh.sideLength();
    /**
     * Sub-chunk width in world units, and half of it, used to place the centre of each sub-chunk.
     */
    private final static float SUB_CHUNK_TILE_SIZE = SUB_CHUNK_SIZE * 1f;
    private final static float TILE_HALF_SIZE = SUB_CHUNK_TILE_SIZE / 2f;

    private final int[] vertexArray = new int[1];
    /**
     * Texture edge with start and end both at (0,0). It is given to cells that are out of range,
     * empty, undiscovered or missing a texture, so they still fill their vertex slots.
     */
    private final Edge zeroBounds = new Edge(Texel.of(0, 0), Texel.of(0, 0));

    public BackgroundSubChunkTileLayer(ShapeRegistry shapes, MapRegistry config, TextureProgram<U> program, RenderApi<U> renderContext) {
        this.program = program;
        this.renderContext = renderContext;
        this.quadBuffer = new FloatVertexBuffer<>(renderContext, SubChunkMesh.sideLength() * SubChunkMesh.sideLength() * 5 * 7);
        tileIndices = SubChunkMesh.indices();
        indexBuffer = new ShortIndexBuffer<>(renderContext, tileIndices.length);
        tessellator = (SubChunkMesh) shapes.shapeFor(TileShape.SUB_CHUNK_TILES);
        modelMatrix = renderContext.acquireMatrixOps();
        mvpMatrix = renderContext.acquireMatrixOps();

        this.transform = tessellator.getCenter();
        // Inclusive tile bounds of the generated area, 64 tiles per chunk, with the max bounds
        // pointing at the last tile of the last chunk. They are used by render only when depth is
        // below 0.
        this.minX = config.getLong(GeneratorSetting.MIN_GENERATION_CHUNK_X) * 64L;
        this.minY = config.getLong(GeneratorSetting.MIN_GENERATION_CHUNK_Y) * 64L;
        this.maxX = config.getLong(GeneratorSetting.MAX_GENERATION_CHUNK_X) * 64L + 64L - 1L;
        this.maxY = config.getLong(GeneratorSetting.MAX_GENERATION_CHUNK_Y) * 64L + 64L - 1L;
    }

    /**
     * Writes and draws every sub-chunk of one chunk that overlaps the inclusive local range from
     * minLocalX to maxLocalX and from minLocalY to maxLocalY. tx and ty are the chunk centre in
     * world units. render puts the view matrix in the parameter named projection and the
     * projection matrix in the one named view.
     */
    private void renderSubChunk(GameSession2<U> session, BlockChunk data, U target, float tx, float ty, GridPoint key, MatrixOps<?> projection, MatrixOps<?> view, int minLocalX, int minLocalY, int maxLocalX, int maxLocalY) {
        final TileLibrary tiles = session.getBiomeSelector().getTileLibrary();
        final TextureSource textures = session.getProgramBase().getState(TextureGroup.TILES);
        // transparentColor, the light state's default colour, fills cells that should show
        // nothing. blockedColor marks discovered but unvisited tiles.
        final Color transparentColor = session.getCacheState().getLightState().getDefaultColor();
        final Color blockedColor = session.getCacheState().getLightState().getNotVisibleColor();
        Tile tile;
        byte tileCode;
        // May be null. In that case no tile of this chunk counts as discovered, and every cell in
        // range is written transparent.
        final DiscoveryMask masks = session.getPrefsState().getState(key);
        // World tile of the chunk's local (0,0). Key x 2 gives rootX 128.
        final long rootX = key.getX() * 64L;
        final long rootY = 64L * key.getY();
        final long layer = key.getZ();
        // Pooled once per chunk and released at the end. Every cell overwrites all five before
        // writing them out.
        final ColorAccumulator upColor = ColorAccumulator.obtain();
        final ColorAccumulator selfColor = ColorAccumulator.obtain();
        final ColorAccumulator upRightColor = ColorAccumulator.obtain();
        final ColorAccumulator rightColor = ColorAccumulator.obtain();
        final ColorAccumulator average = ColorAccumulator.obtain();
        app.tileset.TileDefinition tileDef;
        Edge bounds;
        // Tile codes stored row by row, 64 per row, and read as actualTiles[lx + ly * 64].
        final byte[] actualTiles = data.getData();

        final VertexAttribute<U> srcColorAttr = program.getSrcColorAttribute();
        final VertexAttribute<U> texCoordAttr = program.getVertexTextureCoordAttribute();
        final Uniform<U> matrixUniform = program.getMatrixUniform();

        int ly;
        int lx;
        int startX;
        int startY;
        int shadowY;
        boolean isDiscovered;
        for (int cx = 0; cx < SUB_CHUNK_COUNT; cx++) {
            startX = cx * SUB_CHUNK_SIZE;
            //skip sub chunks with no bounds
            if (startX > maxLocalX || (startX + SUB_CHUNK_SIZE) < minLocalX) {
                continue;
            }

            for (int cy = 0; cy < SUB_CHUNK_COUNT; cy++) {
                startY = cy * SUB_CHUNK_SIZE;
                //skip sub chunk with no bounds
                if (startY > maxLocalY || (startY + SUB_CHUNK_SIZE) < minLocalY) {
                    continue;
                }

                // Every cell of a kept sub-chunk writes five vertices, so each draw always sends a
                // full sub-chunk grid. Cells outside the range are written transparent rather than
                // left out.
                for (int y = 0; y < SUB_CHUNK_SIZE; y++) {
                    ly = startY + y;
                    // Offset of local row ly in actualTiles.
                    shadowY = ly * 64;
                    boolean rowOutOfBounds = ly < minLocalY || ly > maxLocalY;

                    for (int x = 0; x < SUB_CHUNK_SIZE; x++) {
                        lx = startX + x;
                        //skip out-of-bounds and null tiles
                        if (rowOutOfBounds || lx < minLocalX || lx > maxLocalX) {
                            upColor.setFrom(transparentColor);
                            upRightColor.setFrom(transparentColor);
                            selfColor.setFrom(transparentColor);
                            rightColor.setFrom(transparentColor);
                            average.setFrom(transparentColor);
                            bounds = zeroBounds;
                        } else if ((tileCode = actualTiles[lx + shadowY]) != 0) {
                            //skip tiles in the world that should be hidden
                            isDiscovered = masks != null && masks.isDiscovered(lx, ly);
                            if (isDiscovered) {
                                // Pooled world tile for the visit checks, released once colours
                                // and texture are settled.
                                tile = Tile.of(rootX + lx, rootY + ly);

                                // An unvisited tile is written wholly in blockedColor, with no
                                // neighbour lookups.
                                if (!session.getItemState().isVisited(tile)) {
                                    upColor.setFrom(blockedColor);
                                    selfColor.setFrom(blockedColor);
                                    upRightColor.setFrom(blockedColor);
                                    rightColor.setFrom(blockedColor);
                                    average.setFrom(blockedColor);
                                } else {
                                    final Tile up = tile.up();
                                    final Tile down = tile.down();
                                    final Tile left = tile.left();
                                    final Tile right = tile.right();
                                    final Tile ul = tile.upLeft();
                                    final Tile ur = tile.upRight();
                                    final Tile dl = tile.downLeft();
                                    final Tile dr = tile.downRight();
                                    // Each corner takes its light from one tile: up, up-right,
                                    // this tile, or right. It is lit only when the two edge
                                    // neighbours and the diagonal on that side are all visited;
                                    // otherwise it gets blockedColor.
                                    final boolean isUpVisible = session.getItemState().isVisited(up);
                                    final boolean isDownVisible = session.getItemState().isVisited(down);
                                    final boolean isLeftVisible = session.getItemState().isVisited(left);
                                    final boolean isRightVisible = session.getItemState().isVisited(right);
                                    final boolean isULVisible = session.getItemState().isVisited(ul);
                                    final boolean isURVisible = session.getItemState().isVisited(ur);
                                    final boolean isDLVisible = session.getItemState().isVisited(dl);
                                    final boolean isDRVisible = session.getItemState().isVisited(dr);

                                    //upLeft
                                    if (isUpVisible && isLeftVisible && isULVisible) {
                                        // Cleared first because the propagator and the updater
                                        // both add into the accumulator, so the corner holds their
                                        // sum.
                                        upColor.clear();
                                        session.getCacheState().getLightPropagator().addLight(session, up, layer, upColor);
                                        session.getCacheState().getLightUpdater().addLight(session, up, layer, upColor);
                                    } else {
                                        upColor.setFrom(blockedColor);
                                    }

                                    //upRight
                                    if (isUpVisible && isRightVisible && isURVisible) {
                                        upRightColor.clear();
                                        session.getCacheState().getLightPropagator().addLight(session, ur, layer, upRightColor);
                                        session.getCacheState().getLightUpdater().addLight(session, ur, layer, upRightColor);
                                    } else {
                                        upRightColor.setFrom(blockedColor);
                                    }

                                    //downLeft
                                    if (isDownVisible && isLeftVisible && isDLVisible) {
                                        selfColor.clear();
                                        session.getCacheState().getLightPropagator().addLight(session, tile, layer, selfColor);
                                        session.getCacheState().getLightUpdater().addLight(session, tile, layer, selfColor);
                                    } else {
                                        selfColor.setFrom(blockedColor);
                                    }

                                    //downRight
                                    if (isDownVisible && isRightVisible && isDRVisible) {
                                        rightColor.clear();
                                        session.getCacheState().getLightPropagator().addLight(session, right, layer, rightColor);
                                        session.getCacheState().getLightUpdater().addLight(session, right, layer, rightColor);
                                    } else {
                                        rightColor.setFrom(blockedColor);
                                    }

                                    // Centre colour is the per-channel mean of the four corners.
                                    // For example, alpha values 1, 1, 1 and 0 give 0.75.
                                    average.setRgba(
                                            (selfColor.red() + rightColor.red() + upColor.red() + upRightColor.red()) / 4f,
                                            (selfColor.green() + rightColor.green() + upColor.green() + upRightColor.green()) / 4f,
                                            (selfColor.blue() + rightColor.blue() + upColor.blue() + upRightColor.blue()) / 4f,
                                            (selfColor.alpha() + rightColor.alpha() + upColor.alpha() + upRightColor.alpha()) / 4f
                                    );

                                    up.release();
                                    down.release();
                                    left.release();
                                    right.release();
                                    ul.release();
                                    ur.release();
                                    dl.release();
                                    dr.release();
                                }

                                tile.release();
                                tileDef = tiles.getTileByCode(tileCode);

                                if (tileDef == null) {
                                    // A missing definition or texture edge is logged and drawn
                                    // with zeroBounds rather than skipped, so the cell keeps its
                                    // five vertices.
                                    Log2.errorWith("No tile definition for " + tileCode, this);
                                    bounds = zeroBounds;
                                } else {
                                    bounds = textures.findByResource(tileDef);
                                    if (bounds == null) {
                                        Log2.errorWith("No bounds for " + tileDef.getDescription(), this);
                                        bounds = zeroBounds;
                                    }
                                }

                            } else {
                                upColor.setFrom(transparentColor);
                                upRightColor.setFrom(transparentColor);
                                selfColor.setFrom(transparentColor);
                                rightColor.setFrom(transparentColor);
                                average.setFrom(transparentColor);
                                bounds = zeroBounds;
                            }

                        } else {
                            upColor.setFrom(transparentColor);
                            upRightColor.setFrom(transparentColor);
                            selfColor.setFrom(transparentColor);
                            rightColor.setFrom(transparentColor);
                            average.setFrom(transparentColor);
                            bounds = zeroBounds;
                        }

                        // Per-cell vertex order is up, self, average, right, up-right. uv is taken
                        // from start, end and mid as in the single-tile layer, and colours are
                        // written channel by channel.
                        final Texel start = bounds.getStart();
                        final Texel end = bounds.getEnd();
                        final Texel mid = bounds.getMid();

                        //[rgba][uv]
                        quadBuffer.putFloat(upColor.red());
                        quadBuffer.putFloat(upColor.green());
                        quadBuffer.putFloat(upColor.blue());
                        quadBuffer.putFloat(upColor.alpha());
                        quadBuffer.putFloat(start.getU());
                        quadBuffer.putFloat(end.getV());

                        quadBuffer.putFloat(selfColor.red());
                        quadBuffer.putFloat(selfColor.green());
                        quadBuffer.putFloat(selfColor.blue());
                        quadBuffer.putFloat(selfColor.alpha());
                        quadBuffer.putFloat(start.getU());
                        quadBuffer.putFloat(start.getV());

                        quadBuffer.putFloat(average.red());
                        quadBuffer.putFloat(average.green());
                        quadBuffer.putFloat(average.blue());
                        quadBuffer.putFloat(average.alpha());
                        quadBuffer.putFloat(mid.getU());
                        quadBuffer.putFloat(mid.getV());

                        quadBuffer.putFloat(rightColor.red());
                        quadBuffer.putFloat(rightColor.green());
                        quadBuffer.putFloat(rightColor.blue());
                        quadBuffer.putFloat(rightColor.alpha());
                        quadBuffer.putFloat(end.getU());
                        quadBuffer.putFloat(start.getV());

                        quadBuffer.putFloat(upRightColor.red());
                        quadBuffer.putFloat(upRightColor.green());
                        quadBuffer.putFloat(upRightColor.blue());
                        quadBuffer.putFloat(upRightColor.alpha());
                        quadBuffer.putFloat(end.getU());
                        quadBuffer.putFloat(end.getV());

                    }
                }

                // Centre of the sub-chunk is offset from the chunk centre by (cx - COUNT/2) * SIZE
                // + SIZE/2. With side 16 and COUNT 4, cx 0 gives (0 - 2) * 16 + 8 = -24, which is
                // 8 tiles into the chunk because tx is 32 tiles in.
                modelMatrix.reset();
                modelMatrix.translate(tx + ((cx - (SUB_CHUNK_COUNT / 2.f)) * SUB_CHUNK_TILE_SIZE + TILE_HALF_SIZE),
                        ty + ((cy - (SUB_CHUNK_COUNT / 2.f)) * SUB_CHUNK_TILE_SIZE + TILE_HALF_SIZE),
                        LayerOffsets.zeroOffset());
                modelMatrix.scale(transform.getX(), transform.getY(), transform.getZ());
                // Because the two matrices arrive swapped from render and are passed on swapped
                // again, applyMatrices receives view before projection, as in the single-tile
                // layer.
                MatrixUtil.applyMatrices(renderContext, mvpMatrix, modelMatrix, projection, view);
                matrixUniform.setFloats(target, mvpMatrix.getMatrix());
                quadBuffer.upload(target);

                // Same 24-byte stride as the single-tile layer: colour at byte 0 and texture
                // coordinates at byte 16. upload already enabled these attributes inside the
                // vertex array.
                renderContext.setAttributePointer(target, srcColorAttr, 24, 0L);
                renderContext.setAttributePointer(target, texCoordAttr, 24, 16L);
                indexBuffer.upload(target);
                // One triangle draw per kept sub-chunk, after the index buffer is uploaded again.
                renderContext.drawElements(target, PrimitiveType.TRIANGLES, indexBuffer.getCount());
            }
        }
        average.release();
        upColor.release();
        selfColor.release();
        upRightColor.release();
        rightColor.release();
    }

    /**
     * Returns without drawing when there is no world or the view is not mid-range.
     */
    @Override
    public void render(GameSession2<U> session, U target) {
        if (session.getBiomeDatabase().getChunkCache() == null) {
            Log2.error("WORLD IS NULL");
            return;
        }
        if (!session.getGlobalStore().isMidRange()) {
            return;
        }
        // Both corner tiles are pooled. Each clamp below releases the tile it replaces, and the
        // final ones are released after the walk.
        Tile minTile = Tile.fromWorld(session.getGlobalStore().getViewLeft(), session.getGlobalStore().getViewBottom());
        Tile maxTile = Tile.fromWorld(session.getGlobalStore().getViewRight(), session.getGlobalStore().getViewTop());
        // The view is clamped to the generated area only below depth 0.
        if (session.getGlobalStore().getDepth() < 0) {
            if (minTile.getX() < minX) {
                Tile temp = Tile.of(minX, minTile.getY());
                minTile.release();
                minTile = temp;
            }
            if (minTile.getY() < minY) {
                Tile temp = Tile.of(minTile.getX(), minY);
                minTile.release();
                minTile = temp;
            }
            if (maxTile.getX() > maxX) {
                Tile temp = Tile.of(maxX, maxTile.getY());
                maxTile.release();
                maxTile = temp;
            }
            if (maxTile.getY() > maxY) {
                Tile temp = Tile.of(maxTile.getX(), maxY);
                maxTile.release();
                maxTile = temp;
            }
        }

        // Chunk and local forms of the two corners give the range of chunks to walk and where the
        // first and last chunks start and stop. All four are released at the end.
        final Tile minChunk = CoordinateUtil.toChunkCoords(minTile);
        final Tile maxChunk = CoordinateUtil.toChunkCoords(maxTile);
        final Tile minLocal = CoordinateUtil.toLocalCoords(minTile);
        final Tile maxLocal = CoordinateUtil.toLocalCoords(maxTile);
        session.getProgramBase().setProgram(target, program);
        session.getProgramBase().setState(target, TextureGroup.TILES);
        session.getProgramBase().setBlend(target, false, renderContext.getBlendFactorOne(), renderContext.getBlendFactorOne());
        final MatrixOps<?> view = session.getGlobalStore().getViewMatrix();
        final MatrixOps<?> projection = session.getGlobalStore().getProjectionMatrix();
        program.getTextureUniform().setInt(target, 0);
        program.getDiffuseUniform().setFloat(target, session.getAccountState().getBrightness());
        renderContext.bindVertexArray(target, vertexArray[0]);

        final long layer = session.getGlobalStore().getDepth();
        long cy = minChunk.getY();
        long cx = minChunk.getX();
        // Exclusive upper limits, so the chunk holding the max corner is still walked.
        final long maxCy = maxChunk.getY() + 1;
        final long maxCx = maxChunk.getX() + 1;
        BlockChunk data;
        int minLocalX;
        int minLocalY;
        int maxLocalX;
        int maxLocalY;
        GridPoint key;
        float tx, ty;
        renderContext.bindVertexArray(target, vertexArray[0]);
        for (; cy < maxCy; cy++) {
            // Chunk centre in world units: chunk row 2 is centred at 32 + 128 = 160.
            ty = 32f + cy * 64f;
            // Only the first row uses the view's local start and only the last row uses its local
            // end. Other rows use 0 to 64, and since the bounds are inclusive, 64 lets every row
            // through. A one-chunk-high view uses both corners' locals.
            minLocalY = cy == minChunk.getY() ? (int) minLocal.getY() : 0;
            maxLocalY = cy == maxChunk.getY() ? (int) maxLocal.getY() : 64;
            for (long x = cx; x < maxCx; x++) {
                // Columns follow the same rule, with x == cx true only in the first column.
                minLocalX = x == cx ? (int) minLocal.getX() : 0;
                maxLocalX = x == maxChunk.getX() ? (int) maxLocal.getX() : 64;
                tx = 32f + x * 64f;
                // A new key per chunk, recycled at the end of each pass whether or not the chunk
                // is loaded.
                key = GridPoint.of(x, cy, layer);
                data = session.getBiomeDatabase().getChunkCache().getChunk(key);

                if (data != null) {
                    // View and projection go into the parameters named projection and view
                    // respectively.
                    this.renderSubChunk(session, data, target, tx, ty, key, view, projection,
                            minLocalX, minLocalY, maxLocalX, maxLocalY);
                } else if (key.getX() == 0 && key.getY() == 0 && key.getZ() == 0) {
                    Log2.error("DRAW CHUNK IS NULL " + key);
                }

                key.recycle();
            }
        }
        minTile.release();
        maxTile.release();
        minLocal.release();
        maxLocal.release();
        minChunk.release();
        maxChunk.release();
        renderContext.bindVertexArray(target, vertexArray[0]);
    }

    @Override
    public boolean upload(GameSession2<U> session, U target) {
        // If either buffer fails to initialize, upload returns false before any vertex array is
        // created.
        if (!quadBuffer.initialize(target)) {
            return false;
        }
        if (!indexBuffer.initialize(target)) {
            return false;
        }
        indexBuffer.rewind();
        indexBuffer.putIndices(tileIndices);
        // Float count for one sub-chunk's mesh data: side × side tiles, five vertices each, three
        // floats per vertex.
        final int size = SubChunkMesh.sideLength() * SubChunkMesh.sideLength() * 5 * 3;

        FloatVertexBuffer tileBuffer = new FloatVertexBuffer<>(renderContext, size);
        tileBuffer.initialize(target);
        tileBuffer.rewind();
        tessellator.emitTiles(tileBuffer);

        // render passes vertexArray[0] to bindVertexArray, so it relies on what this call leaves in
        // vertexArray.
        renderContext.generateVertexArrays(target, 1, vertexArray, 0);
        renderContext.bindVertexArray(target, vertexArray[0]);

        tileBuffer.upload(target);

        // Colour, texture and position attributes are all enabled while the vertex array is bound.
        // render therefore only sets the colour and texture pointers.
        program.getSrcColorAttribute().enable(target);
        program.getVertexTextureCoordAttribute().enable(target);
        program.getPositionAttribute().enable(target);
        program.getPositionAttribute().bind(target);

        renderContext.unbindArrayBuffer(target);
        // Leaves the target with vertex array 0 bound once upload finishes.
        renderContext.bindVertexArray(target, 0);
        return true;
    }

    @Override
    public String getName() {
        return "Background Sub Chunk Tile Layer";
    }
}
