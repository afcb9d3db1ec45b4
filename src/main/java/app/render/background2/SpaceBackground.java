/*
 * Draws a layer of drifting background sprites, one textured quad for each started timed entry of
 * the session's background layer, using the stars texture program. upload must run first: it
 * initializes the vertex and index buffers, writes the single tile's geometry into starBatch and
 * creates the vertex array that render binds. On frames where the layer asks for a refresh, render
 * sets the program, texture, brightness and blending once. Then, for each started entry, it picks
 * the current animation frame, builds a model matrix from the entry's progress and the frame's
 * transform, and draws the quad as a triangle fan. The same buffers and both matrices are reused
 * for every entry.
 */
package app.render.background2;

import app.animation.model.AnimationClip;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Vector3F;
import app.geometry.XyTransform;
import app.notice.EphemeraRegistry;
import app.render.buffer.PrimitiveType;
import app.render.buffer.ShortIndexBuffer;
import app.render.buffer.TexturedVertexBuffer;
import app.render.color.Color;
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
import app.stats.TimedEntry;
import app.texture.source.TextureGroup;
import app.texture.source.TextureSource;
import app.util.math.MatrixUtil;

import java.util.List;

public class SpaceBackground<U> implements TileLayer<U> {

    /**
     * Index order for the single tile, copied into indexBuffer before each draw; its length also
     * sizes indexBuffer in the constructor.
     */
    private final short[] triangleIndices = SingleTileMesh.indices();

    /**
     * One-element array so it can be passed with offset 0 to generateVertexArrays in upload. Render
     * hands element 0 to bindVertexArray.
     */
    private final int[] vertexArray = new int[1];
    private final TextureProgram<U> stars;
    private final RenderApi<U> target;
    private final SingleTileMesh tiles;
    private final TexturedVertexBuffer<U> starBatch;
    private final ShortIndexBuffer<U> indexBuffer;
    private final MatrixOps<U> modelMatrix;
    private final MatrixOps<U> mvpMatrix;
    /**
     * Base sprite size, computed in the constructor. Frame scale and the entry's startValue are
     * multiplied onto it.
     */
    private final Vector3F scale;

    public SpaceBackground(ShapeRegistry shapes, TextureProgram<U> stars, RenderApi<U> target) {
        this.stars = stars;
        this.target = target;
        this.tiles = (SingleTileMesh) shapes.shapeFor(TileShape.SINGLE_TILE);
        this.starBatch = new TexturedVertexBuffer<U>(target, 5, 1, 3);
        this.indexBuffer = new ShortIndexBuffer<U>(target, triangleIndices.length);
        // modelMatrix is rebuilt for each entry, while mvpMatrix only receives the combined
        // product written by applyMatrices.
        this.modelMatrix = target.acquireMatrixOps();
        this.mvpMatrix = target.acquireMatrixOps();
        // Half of the tile mesh's center vector, e.g. a center of (1, 1, 0) gives a base scale of
        // (0.5, 0.5, 0).
        this.scale = tiles.getCenter().scale(0.5f, 0.5f, 0.5f);
    }

    @Override
    public void render(GameSession2<U> session, U ctx) {
        // Skips the whole pass when the background layer reports that no refresh is needed, so no
        // program, texture or blend state is set either.
        if (!session.getBackgroundLayer().needsRefresh(session)) {
            return;
        }
        List<TimedEntry> entries = session.getBackgroundLayer().getEntries();
        int size = entries.size();
        if (size == 0) {
            // nothing to do
            return;
        }

        session.getProgramBase().setProgram(ctx, stars);


        session.getProgramBase().setState(ctx, TextureGroup.EPHEMERA);

        stars.getTextureUniform().setInt(ctx, 0);
        stars.getDiffuseUniform().setFloat(ctx, session.getAccountState().getBrightness());

        // Source factor one with one-minus-source-alpha is the blend setup for colours already
        // multiplied by their alpha.
        session.getProgramBase().setBlend(ctx, true, target.getBlendFactorOne(), target.getBlendFactorOneMinusSrcAlpha());
        MatrixOps<?> projection = session.getGlobalStore().getProjectionMatrix();
        MatrixOps<?> view = session.getGlobalStore().getViewMatrix();
        // Binds the vertex array created in upload; before upload has run, vertexArray[0] still
        // holds its initial 0.
        target.bindVertexArray(ctx, vertexArray[0]);

        VertexAttribute<U> position = stars.getPositionAttribute();
        VertexAttribute<U> color = stars.getSrcColorAttribute();
        VertexAttribute<U> texture = stars.getVertexTextureCoordAttribute();
        Uniform<U> matrixProjectionUniform = stars.getMatrixUniform();

        long now = session.getEphemeralStore().getTimeMillis();

        TextureSource ephemeraTextures = session.getProgramBase().getState(TextureGroup.EPHEMERA);
        EphemeraRegistry ephemera = session.getEphemeraState().getAnimationLibrary();
        // The view is widened by 3 on each side so sprites enter and leave beyond the visible
        // edges, e.g. viewLeft 0 and viewRight 10 give left -3, right 13 and distance 16.
        double left = session.getGlobalStore().getViewLeft() - 3;
        double right = session.getGlobalStore().getViewRight() + 3;
        double distance = right - left;

        for (int i = 0; i < size; i++) {
            TimedEntry e = entries.get(i);
            long age = now - e.getStartTime();
            // Entries whose start time is still in the future are skipped; entries older than
            // their duration are not, and their x keeps moving past left.
            if (age < 0) {
                continue;
            }
            // Both the frame name and the frame transform are looked up from now and the entry's
            // start, so they come from the same point of the clip; a missing clip or a name with
            // no texture region skips the entry.
            AnimationClip clip = ephemera.loadSpriteForType(e.getSource());
            if (clip != null) {
                String name = clip.getNameFrames().itemAt(now, e.getStartTime());
                final Edge region = ephemeraTextures.findByName(name);
                // With duration 1000 and age 250 the factor is 0.75, so x = -3 + 0.75 * 16 = 9 in
                // the example window; age 0 gives right and age 1000 gives left.
                if (region != null) {
                    // moves from the right edge to the left edge over the entry's duration
                    double x = left + ((1.0f * (e.getDuration() - age)) / e.getDuration()) * distance;
                    // endValue sets the height: 0 keeps the sprite at camera Y, and 1 puts it one
                    // half-height away.
                    double y = session.getGlobalStore().getCameraY() + session.getGlobalStore().getHalfHeight() * e.getEndValue();
                    XyTransform xyt = clip.getImageFrames().itemAt(now, e.getStartTime());

                    // Only the colour and texture counts are reset, so the positions drawTile
                    // wrote in upload stay in the batch and are reused for every quad.
                    starBatch.resetColorCount();
                    starBatch.resetTextureCount(0);

                    Color unitColor = Color.WHITE;
                    float cr = unitColor.red();
                    float cg = unitColor.green();
                    float cb = unitColor.blue();
                    float ca = unitColor.alpha();
                    starBatch.addRepeated(5, cr, cg, cb, ca);
                    starBatch.addQuadTexCoordsWithMid(0, region);

                    modelMatrix.reset();
                    modelMatrix.translate((float) (x + xyt.getTranslateX()), (float) (y + xyt.getTranslateY()), LayerOffsets.zeroOffset());
                    // Scale multiplies the half-tile base, the frame scale and the entry's
                    // startValue, so startValue 2 doubles the sprite in x and y while z keeps only
                    // the base scale.
                    modelMatrix.scale(scale.getX() * xyt.getScaleX() * e.getStartValue(),
                            scale.getY() * xyt.getScaleY() * e.getStartValue(),
                            scale.getZ());
                    if (xyt.getCachedRotation() != 0) {
                        modelMatrix.rotate(xyt.getCachedRotation(), 0f, 0f, 1f);
                    }

                    // The combined result lands in mvpMatrix, which is what the shader's matrix
                    // uniform receives next.
                    MatrixUtil.applyMatrices(target, mvpMatrix, modelMatrix, view, projection);

                    matrixProjectionUniform.setFloats(ctx, mvpMatrix.getMatrix());

                    // The batch is uploaded per entry because its colour and texture data were
                    // rewritten above.
                    starBatch.upload(ctx);

                    // All three attribute pointers share the batch stride: position starts at
                    // offset 0, and colour and texture coordinates start at the offsets the batch
                    // reports.
                    position.enable(ctx);
                    target.setAttributePointer(ctx, position, starBatch.getStride(), 0L);

                    color.enable(ctx);
                    target.setAttributePointer(ctx, color, starBatch.getStride(), starBatch.getOffsetBytes());

                    texture.enable(ctx);
                    target.setAttributePointer(ctx, texture, starBatch.getStride(), starBatch.getTextureOffset(0));

                    // The index buffer is rewound and refilled with the same indices for each
                    // entry, then its count is drawn as a triangle fan.
                    indexBuffer.rewind();
                    indexBuffer.putIndices(triangleIndices);
                    indexBuffer.upload(ctx);

                    target.drawElements(ctx, PrimitiveType.TRIANGLE_FAN, indexBuffer.getCount());
                }
            }
        }
    }

    @Override
    public boolean upload(GameSession2<U> session, U ctx) {
        // A failed initialize returns false at once, so drawTile and vertex-array creation only
        // happen after both buffers are ready.
        if (!starBatch.initialize(ctx)) {
            return false;
        }
        if (!indexBuffer.initialize(ctx)) {
            return false;
        }
        this.tiles.drawTile(starBatch);
        // The generated name goes into vertexArray[0], the slot render binds.
        target.generateVertexArrays(ctx, 1, vertexArray, 0);
        return true;
    }

    @Override
    public String getName() {
        return "Simple Space Bg";
    }
}
