/*
 * Draws the world's background tiles one quad per tile, for views flagged as near. upload must run
 * first. It fills the shared index buffer, stores the single-tile mesh data in a vertex array and
 * records that array's id in vertexArray. render then walks every tile between the view's corners
 * and looks up its chunk, tile code, definition and texture edge. It works out four corner colours
 * plus their average and writes five colour-and-texture vertices into quadBuffer. Each tile then
 * gets its own model-view-projection matrix, buffer upload and triangle-fan draw.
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
import app.render.shape.mesh.SingleTileMesh;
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

public class BackgroundSingleTileLayer<U> implements TileLayer<U> {
    private final TextureProgram<U> program;
    private final RenderApi<U> renderContext;
    private final FloatVertexBuffer<U> quadBuffer;
    private final ShortIndexBuffer<U> indexBuffer;
    /**
     * Cast from the registry's SINGLE_TILE shape. upload asks it for the fixed per-tile vertex
     * data, and the constructor takes transform from its getCenter.
     */
    private final SingleTileMesh tessellator;
    /**
     * Index order for one tile, written into indexBuffer by upload. Its length also sizes
     * indexBuffer.
     */
    private final short[] tileIndices;

    /**
     * Acquired once and reused for every tile. modelMatrix is rebuilt per tile, and mvpMatrix
     * receives its product with the view and projection matrices.
     */
    private final MatrixOps<U> modelMatrix;
    private final MatrixOps<U> mvpMatrix;

    private final Vector3F transform;
    /**
     * Inclusive tile bounds of the generated area. render clamps the view to them only when depth
     * is below 0.
     */
    private final long minX;
    private final long minY;
    private final long maxX;
    private final long maxY;
    /**
     * One-element array because generateVertexArrays writes ids into an array. It holds 0 until
     * upload has run.
     */
    private final int[] vertexArray;

    public BackgroundSingleTileLayer(ShapeRegistry shapes, MapRegistry config, TextureProgram<U> program, RenderApi<U> renderContext) {
        tileIndices = SingleTileMesh.indices();
        this.program = program;
        this.renderContext = renderContext;
        // 30 floats: five vertices of four colour floats and two texture floats each, rewritten
        // for every tile in render.
        this.quadBuffer = new FloatVertexBuffer<>(renderContext, 30);
        this.indexBuffer = new ShortIndexBuffer<>(renderContext, tileIndices.length);
        tessellator = (SingleTileMesh) shapes.shapeFor(TileShape.SINGLE_TILE);
        modelMatrix = renderContext.acquireMatrixOps();
        mvpMatrix = renderContext.acquireMatrixOps();

        transform = tessellator.getCenter();
        // A chunk spans 64 tiles, so the min bounds are the first tile of the first chunk and the
        // max bounds add 63 to reach the last tile of the last chunk. For chunk limits -2 and 1,
        // minX is -128 and maxX is 64 + 63 = 127.
        this.minX = config.getLong(GeneratorSetting.MIN_GENERATION_CHUNK_X) * 64L;
        this.minY = config.getLong(GeneratorSetting.MIN_GENERATION_CHUNK_Y) * 64L;
        this.maxX = config.getLong(GeneratorSetting.MAX_GENERATION_CHUNK_X) * 64L + 64L - 1L;
        this.maxY = config.getLong(GeneratorSetting.MAX_GENERATION_CHUNK_Y) * 64L + 64L - 1L;
        vertexArray = new int[1];
    }

    /**
     * Returns without drawing when there is no world or the view is not near. Pooled
     * tiles, keys and accumulators are released on every path, both inside the loop and after it.
     */
    @Override
    public void render(GameSession2<U> session, U target) {
        if (session.getBiomeDatabase().getChunkCache() == null) {
            Log2.errorWith("WORLD IS NULL", this);
            return;
        }
        if (!session.getGlobalStore().isNearView()) {
            return;
        }
        // Both corner tiles are pooled and are released after the loop. Each clamp below releases
        // the tile it replaces before swapping in the new one.
        Tile minTile = Tile.fromWorld(session.getGlobalStore().getViewLeft(), session.getGlobalStore().getViewBottom());
        Tile maxTile = Tile.fromWorld(session.getGlobalStore().getViewRight(), session.getGlobalStore().getViewTop());
        // The view is clamped to the generated area only below depth 0. At depth 0 or above, the
        // whole view range is walked.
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
        // Program, tile texture state and blend settings are set once for the whole pass, before
        // any per-tile draw.
        session.getProgramBase().setProgram(target, program);
        session.getProgramBase().setState(target, TextureGroup.TILES);
        session.getProgramBase().setBlend(target, false, renderContext.getBlendFactorOne(), renderContext.getBlendFactorOne());

        final TileLibrary tiles = session.getBiomeSelector().getTileLibrary();
        final TextureSource textures = session.getProgramBase().getState(TextureGroup.TILES);

        final VertexAttribute<U> srcColorAttr = program.getSrcColorAttribute();
        final VertexAttribute<U> texCoordAttr = program.getVertexTextureCoordAttribute();
        final Uniform<U> textureUniform = program.getTextureUniform();
        final Uniform<U> matrixUniform = program.getMatrixUniform();
        final Uniform<U> alphaUniform = program.getDiffuseUniform();
        final Color blockedColor = session.getCacheState().getLightState().getNotVisibleColor();

        final MatrixOps<?> view = session.getGlobalStore().getViewMatrix();
        final MatrixOps<?> projection = session.getGlobalStore().getProjectionMatrix();

        // Texture unit 0 for the sampler and the account brightness as the diffuse value stay
        // fixed for every tile.
        textureUniform.setInt(target, 0);
        alphaUniform.setFloat(target, session.getAccountState().getBrightness());

        // Five pooled accumulators are shared by all tiles and released only after the loop. Every
        // drawn tile must therefore overwrite all five before they are copied to quadBuffer.
        final ColorAccumulator average = ColorAccumulator.obtain();
        final ColorAccumulator upColor = ColorAccumulator.obtain();
        final ColorAccumulator selfColor = ColorAccumulator.obtain();
        final ColorAccumulator upRightColor = ColorAccumulator.obtain();
        final ColorAccumulator rightColor = ColorAccumulator.obtain();
        
        final long layer = session.getGlobalStore().getDepth();
        final float offset = LayerOffsets.zeroOffset();

        // Binds the array prepared by upload. Before upload runs, vertexArray[0] is still 0.
        renderContext.bindVertexArray(target, vertexArray[0]);
        GridPoint key;
        Tile tile, localTile;
        app.tileset.TileDefinition tileDef;
        Edge edge;
        byte tileCode;
        // currentKey and currentChunk cache the last chunk lookup across tiles. The previous key
        // is recycled when a different one arrives, and the last one is recycled after the loop.
        GridPoint currentKey = null;
        BlockChunk currentChunk = null;
        for (long y = minTile.getY(); y <= maxTile.getY(); y++) {
            // Tiles are drawn at their centres, half a unit in: tile 5 is placed at 5.5.
            final float ty = y * 1f + 0.5f;
            for (long x = minTile.getX(); x <= maxTile.getX(); x++) {
                final float tx = x * 1f + 0.5f;
                tile = Tile.of(x, y);
                // Chunk-local coordinates index the chunk data and the flag check.
                localTile = CoordinateUtil.toLocalCoords(tile);
                int lx = (int) localTile.getX();
                int ly = (int) localTile.getY();
                key = GridPoint.fromPosition(tile, layer);
                // This compares references, so the cached chunk is reused only when fromPosition
                // returns the same object as on the previous tile.
                if (key != currentKey) {
                    if (currentKey != null) {
                        currentKey.recycle();
                    }
                    currentChunk = session.getBiomeDatabase().getChunkCache().getChunk(key);
                    currentKey = key;
                }
                // Tiles in an unloaded chunk or without their flag set are skipped. Every skip
                // path releases both pooled tiles before continuing.
                if (currentChunk == null ||
                        !session.getPrefsState().isFlagSet(currentKey, lx, ly)) {
                    tile.release();
                    localTile.release();
                    continue;
                }
                tileCode = currentChunk.get(lx, ly);

                // Code 0 marks an empty cell, which draws nothing.
                if (tileCode == 0) {
                    tile.release();
                    localTile.release();
                    continue;
                }

                tileDef = tiles.getTileByCode(tileCode);

                if (tileDef == null) {
                    tile.release();
                    localTile.release();
                    continue;
                }

                edge = textures.findByResource(tileDef);

                if (edge == null) {
                    tile.release();
                    localTile.release();
                    continue;
                }

                // An unvisited tile is drawn wholly in the not-visible colour, so no neighbour
                // lookups are made for it.
                if (!session.getItemState().isVisited(tile)) {
                    average.setFrom(blockedColor);
                    selfColor.setFrom(blockedColor);
                    upRightColor.setFrom(blockedColor);
                    rightColor.setFrom(blockedColor);
                    upColor.setFrom(blockedColor);
                }
                else {
                    // Eight pooled neighbours are created here, and all of them are released once
                    // the average is taken.
                    final Tile up = tile.up();
                    final Tile down = tile.down();
                    final Tile left = tile.left();
                    final Tile right = tile.right();
                    final Tile ul = tile.upLeft();
                    final Tile ur = tile.upRight();
                    final Tile dl = tile.downLeft();
                    final Tile dr = tile.downRight();
                    // Each corner takes its light from one tile: up, up-right, this tile, or
                    // right. A corner is lit only when the two edge neighbours and the diagonal on
                    // that side are all visited; otherwise it gets blockedColor.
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
                        // Cleared first because the propagator and the updater each add into the
                        // accumulator, so the corner ends up with the sum of both.
                        upColor.clear();
                        session.getCacheState().getLightPropagator().addLight(session, up, layer, upColor);
                        session.getCacheState().getLightUpdater().addLight(session, up, layer, upColor);
                    }
                    else {
                        upColor.setFrom(blockedColor);
                    }

                    //upRight
                    if (isUpVisible && isRightVisible && isURVisible) {
                        upRightColor.clear();
                        session.getCacheState().getLightPropagator().addLight(session, ur, layer, upRightColor);
                        session.getCacheState().getLightUpdater().addLight(session, ur, layer, upRightColor);
                    }
                    else {
                        upRightColor.setFrom(blockedColor);
                    }

                    //downLeft
                    if (isDownVisible && isLeftVisible && isDLVisible) {
                        selfColor.clear();
                        session.getCacheState().getLightPropagator().addLight(session, tile, layer, selfColor);
                        session.getCacheState().getLightUpdater().addLight(session, tile, layer, selfColor);
                    }
                    else {
                        selfColor.setFrom(blockedColor);
                    }

                    //downRight
                    if (isDownVisible && isRightVisible && isDRVisible) {
                        rightColor.clear();
                        session.getCacheState().getLightPropagator().addLight(session, right, layer, rightColor);
                        session.getCacheState().getLightUpdater().addLight(session, right, layer, rightColor);
                    }
                    else {
                        rightColor.setFrom(blockedColor);
                    }

                    // The centre vertex colour is the per-channel mean of the four corners. For
                    // example, red values 1, 1, 0 and 0 give 0.5.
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

                // Released after the last use of the tiles. The vertex writes below need only edge
                // and the accumulators.
                tile.release();
                localTile.release();

                final Texel start = edge.getStart();
                final Texel end = edge.getEnd();
                final Texel mid = edge.getMid();

                // Five vertices in a fixed order, each four colour floats then u and v. They are:
                // up (start.u, end.v), self (start.u, start.v), average (mid), right (end.u,
                // start.v), and up-right (end.u, end.v).
                upColor.copyTo(quadBuffer);
                quadBuffer.putFloat(start.getU());
                quadBuffer.putFloat(end.getV());

                selfColor.copyTo(quadBuffer);
                quadBuffer.putFloat(start.getU());
                quadBuffer.putFloat(start.getV());

                average.copyTo(quadBuffer);
                quadBuffer.putFloat(mid.getU());
                quadBuffer.putFloat(mid.getV());

                rightColor.copyTo(quadBuffer);
                quadBuffer.putFloat(end.getU());
                quadBuffer.putFloat(start.getV());

                upRightColor.copyTo(quadBuffer);
                quadBuffer.putFloat(end.getU());
                quadBuffer.putFloat(end.getV());
                    // The model matrix moves to the tile centre and then scales by transform. The
                    // combined matrix in mvpMatrix must reach the uniform before the draw call below.
                    modelMatrix.reset();
                    modelMatrix.translate(tx, ty, offset);
                    modelMatrix.scale(transform.getX(), transform.getY(), transform.getZ());
                    MatrixUtil.applyMatrices(renderContext, mvpMatrix, modelMatrix, view, projection);
                    matrixUniform.setFloats(target, mvpMatrix.getMatrix());
                // Sends this tile's vertex floats before the attribute pointers are set against
                // the buffer.
                quadBuffer.upload(target);

                // A stride of 24 bytes is six floats per vertex. Colour starts at byte 0, and
                // texture coordinates start at byte 16, after the four colour floats.
                srcColorAttr.enable(target);
                renderContext.setAttributePointer(target, srcColorAttr, 24, 0L);
                texCoordAttr.enable(target);
                renderContext.setAttributePointer(target, texCoordAttr, 24, 16L);
                // The index buffer is uploaded again before every tile's fan draw.
                indexBuffer.upload(target);
                renderContext.drawElements(target, PrimitiveType.TRIANGLE_FAN, indexBuffer.getCount());
            }
        }
        // Corner tiles, the five accumulators and the last cached key go back to their pools once
        // every tile has been drawn.
        minTile.release();
        maxTile.release();

        average.release();
        upColor.release();
        selfColor.release();
        upRightColor.release();
        rightColor.release();
        if (currentKey != null) {
            currentKey.recycle();
        }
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
        // Rewound so the index data is written from the start of the buffer.
        indexBuffer.rewind();
        indexBuffer.putIndices(tileIndices);

        // Temporary buffer of 5 * 3 floats, filled by the tessellator with the tile's vertex data
        // that feeds the position attribute.
        FloatVertexBuffer tileBuffer = new FloatVertexBuffer<>(renderContext, 5 * 3);
        tileBuffer.initialize(target);
        tileBuffer.rewind();
        tessellator.emitTile(tileBuffer);

        // render passes vertexArray[0] to bindVertexArray, so it relies on the value this call leaves in
        // vertexArray. The final bindVertexArray(0) leaves the target on 0 after upload.
        renderContext.generateVertexArrays(target, 1, vertexArray, 0);
        renderContext.bindVertexArray(target, vertexArray[0]);
        tileBuffer.upload(target);
        // The position attribute is enabled and bound while the vertex array and tileBuffer are
        // current, so the array keeps this state for render. Colour and texture attributes are
        // enabled in render instead, before each draw.
        program.getPositionAttribute().enable(target);
        program.getPositionAttribute().bind(target);
        renderContext.unbindArrayBuffer(target);
        renderContext.bindVertexArray(target, 0);
        return true;
    }

    @Override
    public String getName() {
        return "Background Single Tile Layer";
    }
}
