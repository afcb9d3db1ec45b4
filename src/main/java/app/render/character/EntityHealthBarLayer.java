/*
 * Draws a small health bar above each visible scripted NPC, as two textured quads: a background
 * strip and a fill strip whose width follows the NPC's health ratio. render walks the NPC chunks
 * that overlap the current view, filters out NPCs that should get no bar, and calls drawEntity for
 * each one that remains. drawEntity uses applyTransform to build each quad's matrix and reuses one
 * vertex buffer, index buffer and vertex array for every draw. upload must succeed before render,
 * because it creates the vertex array and writes the quad positions and indices that every draw
 * reuses.
 */
package app.render.character;

import app.render.shader.TextureProgram;
import app.render.shape.mesh.SingleTileMesh;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.geometry.XyTransform;
import app.geometry.GridPoint;
import app.geometry.Vector3F;
import app.geometry.Edge;
import app.render.gl.RenderApi;
import app.render.buffer.TexturedVertexBuffer;
import app.render.buffer.ShortIndexBuffer;
import app.render.buffer.PrimitiveType;
import app.render.color.Color;
import app.render.gl.MatrixOps;
import app.render.gl.VertexAttribute;
import app.render.gl.Uniform;
import app.render.tiles.TileLayer;
import app.render.shape.ShapeRegistry;
import app.render.shape.mesh.TileShape;
import app.render.layer.LayerOffsets;
import app.texture.source.TextureSource;
import app.texture.source.TextureGroup;
import npc.ScriptedNpc;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.entry.CharacterStat;
import app.creature.CharacterDefinition;
import app.character.action.ActionTask;
import app.path.plan.PossiblePlan;
import app.metrics.filter.StatusEffect;
import app.util.math.MatrixUtil;
import app.util.math.CoordinateUtil;
import app.hud.config.MenuGraphic;
import world.npc.NpcChunk;
import world.npc.NpcChunkEntry;

import java.util.List;
import java.util.Set;

public class EntityHealthBarLayer<U> implements TileLayer<U> {

    /**
     * These indices are written into indexBuffer once in upload and reused for every quad drawn.
     */
    private final short[] indices = SingleTileMesh.indices();
    /**
     * Half-transparent white, applied to every vertex of both the background and the fill quad.
     */
    private final Color tint = Color.of(1.0F, 1.0F, 1.0F, 0.5F);
    /**
     * One-element array passed to generateVertexArrays in upload; its value is then handed to
     * bindVertexArray in drawEntity.
     */
    private final int[] vertexArray = new int[1];
    private final TextureProgram<U> textureProgram;
    private final RenderApi<U> device;
    /**
     * Vertex positions are written only once, by tileAtlas.drawTile in upload; each draw rewrites
     * only the colours and texture coordinates.
     */
    private final TexturedVertexBuffer<U> quadBatch;
    private final ShortIndexBuffer<U> indexBuffer;
    private final String name;
    private final SingleTileMesh tileAtlas;
    /**
     * The single-tile shape's centre, used as the base scale in applyTransform.
     */
    private final Vector3F tileOffset;
    /**
     * baseTransform is rebuilt for each quad, and tileTransform receives the combined matrix that
     * goes to the shader. Both are acquired once and overwritten by every draw.
     */
    private final MatrixOps<U> baseTransform;
    private final MatrixOps<U> tileTransform;

    public EntityHealthBarLayer(ShapeRegistry shapes, TextureProgram<U> textureProgram, RenderApi<U> device) {
        this.textureProgram = textureProgram;
        this.device = device;
        quadBatch = new TexturedVertexBuffer<>(device, 5, 1, 3);
        indexBuffer = new ShortIndexBuffer<>(device, indices.length);
        name = EntityHealthBarLayer.class.getSimpleName();
        // The cast needs the registry to return a SingleTileMesh for SINGLE_TILE; anything else
        // throws ClassCastException during construction.
        tileAtlas = (SingleTileMesh) shapes.shapeFor(TileShape.SINGLE_TILE);
        tileOffset = tileAtlas.getCenter();
        baseTransform = device.acquireMatrixOps();
        tileTransform = device.acquireMatrixOps();
    }

    /**
     * Builds the model matrix in baseTransform: the world position at the top layer depth, then
     * the optional per-quad offset, the tile-centre scale, the optional per-quad scale, and
     * finally the rotation. With a null transform, only the position and the tile-centre scale are
     * applied.
     */
    private void applyTransform(float x, float y, XyTransform transform) {
        // Discards the matrix left over from the previous quad.
        baseTransform.reset();
        baseTransform.translate(x, y, LayerOffsets.layerOffsetMax());

        if (transform != null) {
            baseTransform.translate(transform.getTranslateX(), transform.getTranslateY(), 0.0F);
        }

        baseTransform.scale(tileOffset.getX(), tileOffset.getY(), tileOffset.getZ());

        if (transform != null) {
            baseTransform.scale(transform.getScaleX(), transform.getScaleY(), 1.0F);
        }

        if (transform != null) {
            baseTransform.rotate(transform.getCachedRotation(), 0.0F, 0.0F, 1.0F);
        }
    }

    /**
     * The bounds are inclusive on all four sides, so a point lying exactly on an edge counts as
     * inside.
     */
    private static boolean withinBounds(double x, double y, double minX, double minY, double maxX, double maxY) {

        if (x < minX) {
            return false;
        }

        if (x > maxX) {
            return false;
        }

        if (y < minY) {
            return false;
        }

        if (y > maxY) {
            return false;
        }
        return true;
    }

    /**
     * Draws the background quad, then the fill quad over it. Both use the same buffers, the same
     * tint and the same attribute setup; only the texture region and the transform differ between
     * the two passes.
     */
    private void drawEntity(U target, GameSession2<U> session, TextureSource textureSource, ScriptedNpc npc, CharacterDefinition definition, 
        float x, float y, MatrixOps<?> cameraMatrix, MatrixOps<?> projectionMatrix, long time) {
        MetricAggregator metrics = npc.getStatCalculator();
        CharacterStat life = CharacterStat.LIFE;
        // Both values come from the same LIFE key: sumLong gives the maximum and sumCount gives
        // the current amount.
        long maxHealth = metrics.sumLong(life.getKey());
        long health = npc.getStatCalculator().sumCount(life.getKey());

        // The bar is skipped when either value is zero or negative, which also keeps the division
        // below from ever using a zero maximum.
        if ((health <= 0) || (maxHealth <= 0)) {
            return;
        }

        float maxHealthF = (float) maxHealth;
        float ratio = health / maxHealthF;

        // Only the upper end needs clamping, because the check above already rules out a ratio of
        // zero or less.
        if (ratio > 1.0F) {
            ratio = 1.0F;
        }

        long hitTime = npc.getStepTime();
        long elapsed = time - hitTime;
        float draw = 1.0F;

        // Shortly after a hit the bar pulses in height and eases from the previous health value
        if (elapsed < 100L) {
            // animate runs from 0 to 1 over 100 time units: elapsed 25 gives draw 1.1875, and
            // elapsed 75 gives 1.1875.
            float animate = (float) elapsed / 100.0F;

            if (animate < 0.5F) {
                draw = animate * 0.75F + 1.0F;
            } else {
                draw = 1.375F + (0.5F - animate) * 0.75F;
            }

            // The bar starts at recoveryTime / max and moves linearly to the real ratio. For
            // example, with health 50, max 100, recovery 80 and elapsed 50, animate is 0.5 and
            // ratio = (0.5 - 0.8) * 0.5 + 0.8 = 0.65.
            long lag = npc.getRecoveryTime();
            float lagRatio = lag / maxHealthF;
            ratio = (ratio - lagRatio) * animate + lagRatio;
        }

        // The background is a 0.8 by 0.1 strip, offset by -0.45 on y and not rotated.
        XyTransform bgTransform = XyTransform.of(0.0F, -0.45F, 0.8F, 0.1F, 0.0F);
        float fillWidth = ratio * 0.8F;
        // The x offset moves by half of the width the fill lacks. At a full width of 0.8 it is 0,
        // matching the background; at width 0.4 it is 0.6 * -0.5 + 0.1 = -0.2.
        XyTransform fillTransform = XyTransform.of((1.0F - fillWidth) * -0.5F + 0.099999994F, -0.45F,
            fillWidth, draw * 0.1F, 0.0F
        );
        Edge bgRegion = textureSource.findByHandle(MenuGraphic.NPC_HEALTH_BAR_BG);
        Edge fillRegion = null;

        // The first matching case wins, so a boss definition always gets the boss bar
        // whatever the NPC's own flags are.
        if (definition.isBoss()) {
            fillRegion = textureSource.findByHandle(MenuGraphic.BOSS_HEALTH_BAR);
        } else if (npc.isMonstrous()) {
            fillRegion = textureSource.findByHandle(MenuGraphic.MONSTROUS_HEALTH_BAR);
        } else if (definition.isElite() || npc.isElite()) {
            fillRegion = textureSource.findByHandle(MenuGraphic.ELITE_HEALTH_BAR);
        } else {
            fillRegion = textureSource.findByHandle(MenuGraphic.HEALTH_BAR);
        }

        VertexAttribute<U> positionAttr = textureProgram.getPositionAttribute();
        VertexAttribute<U> srcColorAttr = textureProgram.getSrcColorAttribute();
        VertexAttribute<U> texCoordAttr = textureProgram.getVertexTextureCoordAttribute();
        Uniform<U> textureUniform = textureProgram.getTextureUniform();
        Uniform<U> matrixUniform = textureProgram.getMatrixUniform();
        // The sampler reads texture unit 0, and the diffuse uniform takes the account's brightness
        // value.
        textureUniform.setInt(target, 0);
        textureProgram.getDiffuseUniform().setFloat(target, session.getAccountState().getBrightness());
        device.bindVertexArray(target, vertexArray[0]);
        // Five tint entries, matching the 5 given as the first size argument of quadBatch in the
        // constructor.
        quadBatch.resetColorCount();
        quadBatch.addColor(tint);
        quadBatch.addColor(tint);
        quadBatch.addColor(tint);
        quadBatch.addColor(tint);
        quadBatch.addColor(tint);
        quadBatch.resetTextureCount(0);
        quadBatch.addQuadTexCoordsWithMid(0, bgRegion);
        applyTransform(x, y, bgTransform);
        // The transform is released once applyTransform has read it, and it is not used again.
        bgTransform.release();
        // Combines the model matrix with the two matrices passed in; the result lands in
        // tileTransform, which feeds the matrix uniform.
        MatrixUtil.applyMatrices(device, tileTransform, baseTransform, projectionMatrix, cameraMatrix);
        matrixUniform.setFloats(target, tileTransform.getMatrix());
        quadBatch.upload(target);
        positionAttr.enable(target);
        device.setAttributePointer(target, positionAttr, quadBatch.getStride(), 0L);
        srcColorAttr.enable(target);
        device.setAttributePointer(target, srcColorAttr, quadBatch.getStride(), quadBatch.getOffsetBytes());
        texCoordAttr.enable(target);
        device.setAttributePointer(target, texCoordAttr, quadBatch.getStride(), quadBatch.getTextureOffset(0));
        // The indices are uploaded again before each draw call, even though they do not change.
        indexBuffer.upload(target);
        device.drawElements(target, PrimitiveType.TRIANGLE_FAN, indexBuffer.getCount());
        // The second pass keeps the colours already set and changes only the texture region and
        // the transform.
        quadBatch.resetTextureCount(0);
        quadBatch.addQuadTexCoordsWithMid(0, fillRegion);
        applyTransform(x, y, fillTransform);
        fillTransform.release();
        MatrixUtil.applyMatrices(device, tileTransform, baseTransform, projectionMatrix, cameraMatrix);
        matrixUniform.setFloats(target, tileTransform.getMatrix());
        quadBatch.upload(target);
        positionAttr.enable(target);
        device.setAttributePointer(target, positionAttr, quadBatch.getStride(), 0L);
        srcColorAttr.enable(target);
        device.setAttributePointer(target, srcColorAttr, quadBatch.getStride(), quadBatch.getOffsetBytes());
        texCoordAttr.enable(target);
        device.setAttributePointer(target, texCoordAttr, quadBatch.getStride(), quadBatch.getTextureOffset(0));
        indexBuffer.upload(target);
        device.drawElements(target, PrimitiveType.TRIANGLE_FAN, indexBuffer.getCount());
        // Unbinds the buffers and disables the attributes so that the next layer starts from an
        // unbound state.
        device.unbindArrayBuffer(target);
        device.unbindElementArrayBuffer(target);
        positionAttr.disable(target);
        srcColorAttr.disable(target);
        texCoordAttr.disable(target);
        // Puts back 0, undoing the bindVertexArray call made at the start of this method.
        device.bindVertexArray(target, 0);
    }

    /**
     * Draws nothing unless the account brightness flag is set, the far view is off, and the HUD
     * and highlights are shown. Otherwise it sets up the texture program and blending, then visits
     * every chunk from the minimum to the maximum chunk of the view.
     */
    @Override
    public void render(GameSession2<U> session, U target) {

        // Nothing is drawn while health bars are off, in the far view, or while the HUD or its
        // highlights are hidden.
        if (!session.getAccountState().isAutoBrightness()) {
            return;
        }

        if (session.getGlobalStore().isFarView()) {
            return;
        }

        if (session.getChatState().isHideHud() || session.getChatState().isHideHighlight()) {
            return;
        }

        // The view corners are turned into tiles, then split into chunk coordinates and local
        // coordinates within a chunk.
        Tile minTile = Tile.fromWorld(session.getGlobalStore().getViewLeft(), session.getGlobalStore().getViewBottom());
        Tile maxTile = Tile.fromWorld(session.getGlobalStore().getViewRight(), session.getGlobalStore().getViewTop());
        session.getProgramBase().setProgram(target, textureProgram);
        session.getProgramBase().setState(target, TextureGroup.MENUS_AND_TEXT);
        TextureProgram<U> program = textureProgram;
        program.getTextureUniform().setInt(target, 0);
        // Blending uses ONE and ONE_MINUS_SRC_ALPHA for the source and destination factors.
        session.getProgramBase().setBlend(target, true, device.getBlendFactorOne(), device.getBlendFactorOneMinusSrcAlpha());
        MatrixOps<?> projection = session.getGlobalStore().getProjectionMatrix();
        MatrixOps<?> viewMatrix = session.getGlobalStore().getViewMatrix();
        // The depth value becomes the third component of every chunk key.
        long tick = session.getGlobalStore().getDepth();
        // A margin of one unit on each side keeps NPCs whose centre lies just outside the view.
        double minX = session.getGlobalStore().getViewLeft() - 1.0;
        double maxX = session.getGlobalStore().getViewRight() + 1.0;
        double minY = session.getGlobalStore().getViewBottom() - 1.0;
        double maxY = session.getGlobalStore().getViewTop() + 1.0;
        TextureSource textureSource = session.getProgramBase().getState(TextureGroup.MENUS_AND_TEXT);
        Set<Tile> blocked = session.getItemState().getVisited();
        Tile minChunk = CoordinateUtil.toChunkCoords(minTile);
        Tile maxChunk = CoordinateUtil.toChunkCoords(maxTile);
        Tile minLocal = CoordinateUtil.toLocalCoords(minTile);
        Tile maxLocal = CoordinateUtil.toLocalCoords(maxTile);
        long time = session.getEphemeralStore().getTimeMs();

        // The bound is maxChunk + 1, so the last chunk is included.
        for (long y = minChunk.getY(); y < maxChunk.getY() + 1; y++) {
            int initLocalY = 0;

            if (minChunk.getY() == y) {
                initLocalY = (int) minLocal.getY();
            }

            // Inner chunks cover local rows 0 to 64; the comparisons below are inclusive.
            int endLocalY = 64;

            if (maxChunk.getY() == y) {
                endLocalY = (int) maxLocal.getY();
            }

            for (long x = minChunk.getX(); x < maxChunk.getX() + 1; x++) {
                int initLocalX = 0;
                int endLocalX = 64;

                // Local x limits are narrowed only on the first or last chunk column.
                if (minChunk.getX() == x) {
                    initLocalX = (int) minLocal.getX();
                } else if (maxChunk.getX() == x) {
                    endLocalX = (int) maxLocal.getX();
                }

                // The key is recycled on both paths: when no chunk loads and after the chunk's
                // entries have been processed.
                GridPoint key = GridPoint.of(x, y, tick);
                NpcChunk chunk = session.getNpcState().getOrLoadEntry(key);

                if (chunk == null) {
                    key.recycle();
                    continue;
                }

                List<NpcChunkEntry> entries = chunk.getEntries();

                for (int i = 0, l = entries.size(); i < l; i++) {
                    NpcChunkEntry entry = entries.get(i);
                    Tile tile = entry.getTile();
                    ScriptedNpc npc = entry.getNpc();

                    if (npc == null) {
                        continue;
                    }

                    if (tile.getX() < initLocalX) {
                        continue;
                    }

                    if (tile.getX() > endLocalX) {
                        continue;
                    }

                    if (tile.getY() < initLocalY) {
                        continue;
                    }

                    if (tile.getY() > endLocalY) {
                        continue;
                    }

                    // An NPC whose location is not in the visited set is skipped, unless its
                    // active plan has a non-empty path whose first tile is in that set.
                    if (!blocked.contains(npc.getLocation())) {
                        ActionTask task = npc.getActiveAction();
                        boolean notify = false;

                        if (task != null) {
                            PossiblePlan plan = task.getPlan();

                            if (plan != null) {
                                List<Tile> path = plan.getPath();

                                if (path != null) {
                                    if (!path.isEmpty() && blocked.contains(path.get(0))) {
                                        notify = true;
                                    }
                                }
                            }

                        }

                        if (notify == false) {
                            continue;
                        }

                    }

                    double worldX = npc.getCenterX();
                    double worldY = npc.getCenterY();

                    if (!withinBounds(worldX, worldY, minX, minY, maxX, maxY)) {
                        continue;
                    }

                    // NPCs with the invisibility status get no bar.
                    if (npc.getStatCalculator().hasMatch(StatusEffect.ENABLE_INVISIBLE.getStatId())) {
                        continue;
                    }

                    // The definition is looked up by the NPC's owner name; NPCs without one are
                    // skipped.
                    CharacterDefinition definition = session.getNpcState().getCharacterRegistry().getCharacter(npc.getOwnerName());

                    if (definition == null) {
                        continue;
                    }

                    drawEntity(target, session, textureSource, npc, definition, (float) worldX, (float) worldY, projection, viewMatrix, time);
                }

                key.recycle();
            }

        }

        // These six tiles were created in this method and are released once the loops finish.
        minTile.release();
        maxTile.release();
        minChunk.release();
        maxChunk.release();
        minLocal.release();
        maxLocal.release();
    }

    /**
     * Returns false, without creating the vertex array, if either buffer fails to initialise.
     */
    @Override
    public boolean upload(GameSession2<U> session, U target) {

        if (!quadBatch.initialize(target)) {
            return false;
        }

        if (!indexBuffer.initialize(target)) {
            return false;
        }

        device.generateVertexArrays(target, 1, vertexArray, 0);
        // Writes the tile's vertex positions into quadBatch once; drawEntity never rewrites them.
        tileAtlas.drawTile(quadBatch);
        indexBuffer.rewind();
        // The buffer is rewound first so that the indices are written from the start.
        indexBuffer.putIndices(indices);
        return true;
    }

    @Override
    public String getName() {
        return name;
    }
}
