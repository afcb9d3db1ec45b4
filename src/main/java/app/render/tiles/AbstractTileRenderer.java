/*
 * Draws stacked per-tile items over the visible part of a chunked grid, one textured five-vertex
 * triangle fan per item, with the four corner colours taken from lighting and visibility.
 * Subclasses supply the per-chunk map of tile to item list, the clip for each item and an optional
 * base clip drawn under every tile. upload must succeed first: it fills the index buffer and
 * builds the vertex array holding tile positions, and render then streams colour and texture
 * coordinates into that vertex array for each draw. Pooled colours, tiles and grid points obtained
 * during render are handed back before it returns.
 */
package app.render.tiles;

import app.animation.model.AnimationClip;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.GridPoint;
import app.geometry.Texel;
import app.geometry.Tile;
import app.geometry.Vector3F;
import app.geometry.XyTransform;
import app.render.buffer.FloatVertexBuffer;
import app.render.buffer.PrimitiveType;
import app.render.buffer.ShortIndexBuffer;
import app.render.color.Color;
import app.render.color.ColorAccumulator;
import app.render.gl.MatrixOps;
import app.render.gl.RenderApi;
import app.render.gl.VertexAttribute;
import app.render.layer.LayerOffsets;
import app.render.shader.TextureProgram;
import app.render.shape.ShapeRegistry;
import app.render.shape.mesh.SingleTileMesh;
import app.render.shape.mesh.TileShape;
import app.rotation.WeightedRotation;
import app.state.TurnState;
import app.texture.source.TextureGroup;
import app.texture.source.TextureSource;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util.math.MatrixUtil;
import world.chunk.DiscoveryMask;

import java.util.List;
import java.util.Map;
import java.util.Set;

public abstract class AbstractTileRenderer<T, U> implements TileLayer<U> {

  /**
   * Index order for one tile fan, copied into indexBuffer by upload; its count sizes every draw.
   */
  private final short[] indices = SingleTileMesh.indices();
  private final String name;
  /**
   * Cap on items drawn per tile; zero or less draws the whole list.
   */
  private final int maxItemsPerBatch;
  private final TextureProgram<U> program;
  private final RenderApi<U> gl;
  /**
   * Holds 30 floats: five vertices of four colour and two texture floats each, rewritten before
   * every draw.
   */
  private final FloatVertexBuffer<U> vertexBuffer;
  /**
   * One-slot out array for generateVertexArrays; slot 0 stays 0 until upload fills it.
   */
  private final int[] vertexArray;
  private final ShortIndexBuffer<U> indexBuffer;
  private final TextureGroup textureSource;
  private final SingleTileMesh singleTile;
  /**
   * Centre of the single-tile mesh, used in render as the base scale that each frame's scale
   * multiplies.
   */
  private final Vector3F tileTransform;
  /**
   * When set, tiles outside the visited set are skipped instead of drawn in the not-visible
   * colour.
   */
  private final boolean skipHidden;
  /**
   * When set, the chosen items are drawn last-to-first.
   */
  private final boolean reverseOrder;
  /**
   * Scratch matrices reused by every draw; viewMatrix receives the combined result sent to the
   * shader.
   */
  private final MatrixOps<U> modelMatrix;
  private final MatrixOps<U> viewMatrix;

  /**
   * Clip for one item at its chunk-local tile; returning null skips that item.
   */
  protected abstract AnimationClip getItemClip(T item, int localX, int localY);

  /**
   * Items per chunk-local tile for one chunk; returning null skips the chunk.
   */
  protected abstract Map<Tile, List<T>> getTileMap(GridPoint gridPoint);

  /**
   * Optional clip drawn beneath each tile's items; null turns that pass off.
   */
  protected abstract AnimationClip getBaseClip();

  public AbstractTileRenderer(String name, ShapeRegistry registry, TextureProgram<U> program,
      RenderApi<U> gl, boolean skipHidden, boolean reverse, TextureGroup textureSource,
      int maxItemsPerBatch) {
    this.name = name;
    this.maxItemsPerBatch = maxItemsPerBatch;
    this.program = program;
    this.gl = gl;
    this.vertexBuffer = new FloatVertexBuffer<U>(gl, 30);
    this.vertexArray = new int[1];
    this.indexBuffer = new ShortIndexBuffer<U>(gl, indices.length);
    this.textureSource = textureSource;
    this.singleTile = (SingleTileMesh) registry.shapeFor(TileShape.SINGLE_TILE);
    this.tileTransform = singleTile.getCenter();
    this.skipHidden = skipHidden;
    this.reverseOrder = reverse;
    this.modelMatrix = gl.acquireMatrixOps();
    this.viewMatrix = gl.acquireMatrixOps();
  }

  /**
   * Walks the chunks covering the view bounds and, inside each, the tiles within those bounds that
   * hold items and are discovered, computing four corner colours per tile and issuing one draw for
   * the base clip and one per item. Assumes upload has returned true.
   */
  @Override
  public void render(GameSession2<U> session, U gl) {
    // The far view draws nothing and obtains nothing from the pools.
    if (session.getGlobalStore().isFarView()) return;
    // Bounds become tiles, then each is split into chunk index and position inside the chunk; all
    // six tiles are released at the end.
    Tile minParam = Tile.fromWorld(session.getGlobalStore().getViewLeft(),
        (session.getGlobalStore().getViewBottom()));
    Tile maxParam = Tile.fromWorld(session.getGlobalStore().getViewRight(),
        (session.getGlobalStore().getViewTop()));
    Tile minChunk = CoordinateUtil.toChunkCoords(minParam);
    Tile maxChunk = CoordinateUtil.toChunkCoords(maxParam);
    Tile minChunkPosition = CoordinateUtil.toLocalCoords(minParam);
    Tile maxChunkPosition = CoordinateUtil.toLocalCoords(maxParam);
    // Program and texture state are set before any uniform is written, since the uniforms belong
    // to this program.
    session.getProgramBase().setProgram(gl, program);
    session.getProgramBase().setState(gl, textureSource);
    MatrixOps<?> view = session.getGlobalStore().getViewMatrix();
    MatrixOps<?> projection = session.getGlobalStore().getProjectionMatrix();
    // Blending uses one and one-minus-source-alpha, the premultiplied-alpha form.
    session.getProgramBase().setBlend(gl, true, this.gl.getBlendFactorOne(), this.gl.getBlendFactorOneMinusSrcAlpha());
    TextureSource textureFinder = session.getProgramBase().getState(textureSource);
    // Depth level shared by every grid point and light lookup in this pass.
    long accum = session.getGlobalStore().getDepth();
    Set<Tile> worlds = session.getItemState().getVisited();
    AnimationClip noWorldRender = getBaseClip();
    XyTransform loadingFrame;
    Edge noWorld;
    // The base clip always uses clock offset 0, so every tile shows the same frame of it.
    if (noWorldRender != null) {
      noWorld = textureFinder.findByName(
          noWorldRender.getNameFrames().itemAtClock(session.getEphemeralStore(), 0));
      loadingFrame = noWorldRender.getImageFrames().itemAtClock(session.getEphemeralStore(), 0);
    } else {
      noWorld = null;
      loadingFrame = null;
    }

    final VertexAttribute<U> sourceColor = program.getSrcColorAttribute();
    final VertexAttribute<U> sourceTexCoords = program.getVertexTextureCoordAttribute();
    program.getTextureUniform().setInt(gl, 0);
    program.getDiffuseUniform().setFloat(gl, session.getAccountState().getBrightness());
    // Five pooled accumulators reused for every tile and released after the loops.
    var centerColor = ColorAccumulator.obtain();
    var topLeft = ColorAccumulator.obtain();
    var topRight = ColorAccumulator.obtain();
    var botLeft = ColorAccumulator.obtain();
    var botRight = ColorAccumulator.obtain();
    TurnState turnState = session.getEphemeralStore();
    // Chunk range is inclusive at both ends. Only the first row starts at the minimum local Y and
    // only the last ends at the maximum; rows between use the whole 0 to 64 span.
    for (long yP = minChunk.getY(); yP < maxChunk.getY() + 1; yP++) {
      // World origin of the chunk row; chunks are 64 tiles on a side, so row 3 starts at 192.
      float occupantScaleParentY = yP * 64f + 0f;
      int tileYImmutable;
      if (minChunk.getY() == yP) {
        tileYImmutable = (int) minChunkPosition.getY();
      } else {
        tileYImmutable = 0;
      }
      int tileYEndImmutable;
      if (maxChunk.getY() == yP) {
        tileYEndImmutable = (int) maxChunkPosition.getY();
      } else {
        tileYEndImmutable = 64;
      }
      for (long xP = minChunk.getX(); xP < maxChunk.getX() + 1; xP++) {
        float occupantScaleParentX = xP * 64f + 0f;
        int tileXImmutable;
        int localEndXImmutable;
        // The first column starts at the view's local X and runs to 64; later columns start at 0
        // and end at the view's local X in the last column, else at 64.
        if (minChunk.getX() == xP) {
          tileXImmutable = (int) minChunkPosition.getX();
          localEndXImmutable = 64;
        } else {
          localEndXImmutable = maxChunk.getX() == xP ? (int) maxChunkPosition.getX() : 64;
          tileXImmutable = 0;
        }
        // Pooled grid point; each path out of this iteration recycles it.
        GridPoint chunk = GridPoint.of(xP, yP, accum);
        Map<Tile, List<T>> tileMap = getTileMap(chunk);
        if (tileMap == null) {
          chunk.recycle();
          continue;
        }
        // A chunk with items but no discovery mask is logged and skipped.
        DiscoveryMask discoveredMask = session.getPrefsState().getState(chunk);
        if (discoveredMask == null) {
          Log2.errorWith("Null discovered map for " + chunk, this);
          chunk.recycle();
          continue;
        }
        // Colour used for tiles outside the visited set and for any corner not shared by three
        // visited tiles.
        final Color baseLight = session.getCacheState().getLightState().getNotVisibleColor();
        for (Map.Entry<Tile, List<T>> occupantEntry : tileMap.entrySet()) {
          List<T> occupantList = occupantEntry.getValue();
          if (occupantList == null) {
            continue;
          }
          int occupantSize = occupantList.size();
          if (occupantSize == 0) {
            continue;
          }
          Tile tile = occupantEntry.getKey();

          // Bounds are inclusive at both ends.
          if (tile.getX() < tileXImmutable || tile.getX() > localEndXImmutable
              || (tile.getY() < tileYImmutable || tile.getY() > tileYEndImmutable)) {
            continue;
          }

          // Undiscovered tiles draw nothing at all, not even the base clip.
          if (!discoveredMask.isDiscovered((int) tile.getX(), (int) tile.getY())) {
            continue;
          }
          // Per-tile seed for the animation clocks, (x + y) * 33 on local coordinates; tile (2, 3)
          // gives 165, and tiles on the same anti-diagonal share a seed.
          long propSeed = tile.getX() * 33 + tile.getY() * 33;
          // Absolute tile in the visited set's coordinates: local (5, 7) in chunk (2, 1) becomes
          // (133, 71).
          Tile tileAbsolute = Tile.of(tile.getX() + xP * 64, tile.getY() + 64 * yP);

          // Centre of the tile cell, half a unit in from its lower-left corner.
          float tileYCenter = (tile.getY() * 1f) + 0.5f;
          float tileXCenter = (tile.getX() * 1f) + 0.5f;

          // Not visited: skipped when skipHidden is set, otherwise all five colours become the
          // not-visible colour.
          if (!worlds.contains(tileAbsolute)) {
            if (this.skipHidden) {
              tileAbsolute.release();
              continue;
            }
            centerColor.setFrom(baseLight);
            topLeft.setFrom(baseLight);
            topRight.setFrom(baseLight);
            botLeft.setFrom(baseLight);
            botRight.setFrom(baseLight);
          } else {
            // Eight pooled neighbours used only for the visibility tests; they are released once
            // the colours are set.
            Tile up = tileAbsolute.up();
            Tile down = tileAbsolute.down();
            Tile left = tileAbsolute.left();
            Tile right = tileAbsolute.right();
            Tile upLeft = tileAbsolute.upLeft();
            Tile upRight = tileAbsolute.upRight();
            Tile downLeft = tileAbsolute.downLeft();
            Tile downRight = tileAbsolute.downRight();

            boolean upVisible = session.getItemState().isVisited(up);
            boolean downVisible = session.getItemState().isVisited(down);
            boolean leftVisible = session.getItemState().isVisited(left);
            boolean rightVisible = session.getItemState().isVisited(right);
            boolean upLeftVisible = session.getItemState().isVisited(upLeft);
            boolean upRightVisible = session.getItemState().isVisited(upRight);
            boolean downLeftVisible = session.getItemState().isVisited(downLeft);
            boolean downRightVisible = session.getItemState().isVisited(downRight);

            // a corner is lit only when all three tiles sharing it are visible
            if (upVisible && leftVisible && upLeftVisible) {
              // Cleared first because the propagator and the updater both add into it. Each corner
              // samples light at one tile: top-left at up, top-right at up-right, bottom-right at
              // right and bottom-left at the tile itself.
              topLeft.clear();
              session.getCacheState().getLightPropagator().addLight(session, up, accum, topLeft);
              session.getCacheState().getLightUpdater().addLight(session, up, accum, topLeft);
            } else {
              topLeft.setFrom(baseLight);
            }
            if (downVisible && rightVisible && downRightVisible) {
              Tile downRightUniversePoint = tile.downRight();
              botRight.clear();
              session.getCacheState().getLightPropagator().addLight(session, right, accum, botRight);
              session.getCacheState().getLightUpdater().addLight(session, right, accum, botRight);
              downRightUniversePoint.release();
            } else {
              botRight.setFrom(baseLight);
            }
            if (downVisible && leftVisible && downLeftVisible) {
              botLeft.clear();
              session.getCacheState().getLightPropagator().addLight( session, tileAbsolute, accum, botLeft);
              session.getCacheState().getLightUpdater().addLight(session, tileAbsolute, accum, botLeft);
            } else {
              botLeft.setFrom(baseLight);
            }
            if (upVisible && rightVisible && upRightVisible) {
              topRight.clear();
              session.getCacheState().getLightPropagator().addLight(session, upRight, accum, topRight);
              session.getCacheState().getLightUpdater().addLight(session, upRight, accum, topRight);
            } else {
              topRight.setFrom(baseLight);
            }
            // Centre colour is the plain mean of the four corners; red corners of 1, 1, 0 and 0
            // give 0.5.
            centerColor.setRgba(
                (botLeft.red() + botRight.red() + topLeft.red() + topRight.red()) / 4f,
                (botLeft.green() + botRight.green() + topLeft.green() + topRight.green()) / 4f,
                (botLeft.blue() + botRight.blue() + topLeft.blue() + topRight.blue()) / 4f,
                (botLeft.alpha() + botRight.alpha() + topLeft.alpha() + topRight.alpha()) / 4f
            );
            left.release();
            right.release();
            up.release();
            down.release();
            upLeft.release();
            upRight.release();
            downLeft.release();
            downRight.release();
          }
          // tileAbsolute is not used after this, so it goes back to the pool on both branches.
          tileAbsolute.release();
          // Base clip pass, drawn before the items so they layer on top.
          if (noWorld != null && loadingFrame != null) {
            vertexBuffer.rewind();
            Texel start = noWorld.getStart();
            Texel end = noWorld.getEnd();
            Texel mid = noWorld.getMid();
            // five fan vertices, each color (4) + uv (2)
            vertexBuffer.putFloat(topLeft.red());
            vertexBuffer.putFloat(topLeft.green());
            vertexBuffer.putFloat(topLeft.blue());
            vertexBuffer.putFloat(topLeft.alpha());

            // Texture corners: top-left gets (start.u, end.v), bottom-left (start.u, start.v),
            // centre the mid texel, bottom-right (end.u, start.v) and top-right (end.u, end.v).
            // Entry i pairs with position i from the buffer built in upload, so this order has to
            // match the order emitTile writes.
            vertexBuffer.putFloat(start.getU());
            vertexBuffer.putFloat(end.getV());
            vertexBuffer.putFloat(botLeft.red());
            vertexBuffer.putFloat(botLeft.green());
            vertexBuffer.putFloat(botLeft.blue());
            vertexBuffer.putFloat(botLeft.alpha());

            vertexBuffer.putFloat(start.getU());
            vertexBuffer.putFloat(start.getV());
            vertexBuffer.putFloat(centerColor.red());
            vertexBuffer.putFloat(centerColor.green());
            vertexBuffer.putFloat(centerColor.blue());
            vertexBuffer.putFloat(centerColor.alpha());
            vertexBuffer.putFloat(mid.getU());
            vertexBuffer.putFloat(mid.getV());

            vertexBuffer.putFloat(botRight.red());
            vertexBuffer.putFloat(botRight.green());
            vertexBuffer.putFloat(botRight.blue());
            vertexBuffer.putFloat(botRight.alpha());
            vertexBuffer.putFloat(end.getU());
            vertexBuffer.putFloat(start.getV());

            vertexBuffer.putFloat(topRight.red());
            vertexBuffer.putFloat(topRight.green());
            vertexBuffer.putFloat(topRight.blue());
            vertexBuffer.putFloat(topRight.alpha());
            vertexBuffer.putFloat(end.getU());
            vertexBuffer.putFloat(end.getV());

            // Model transform is built in order: chunk origin with the layer's small depth offset,
            // tile centre, frame offset, then scale by the mesh centre times the frame scale, and
            // a z rotation only for a nonzero frame rotation.
            modelMatrix.reset();
            modelMatrix.translate(occupantScaleParentX, occupantScaleParentY, LayerOffsets.layerOffsetSmall());
            modelMatrix.translate(tileXCenter, tileYCenter, 0);
            modelMatrix.translate(loadingFrame.getTranslateX(), loadingFrame.getTranslateY(), 0);
            modelMatrix.scale(
                tileTransform.getX() * loadingFrame.getScaleX(),
                tileTransform.getY() * loadingFrame.getScaleY(),
                tileTransform.getZ()
            );
            if (loadingFrame.getRotation() != 0) {
              modelMatrix.rotate(loadingFrame.getCachedRotation(), 0, 0, 1);
            }
            // Combines model, view and projection; the result is read back from viewMatrix into
            // the matrix uniform.
            MatrixUtil.applyMatrices(this.gl, viewMatrix, modelMatrix, view, projection);
            program.getMatrixUniform().setFloats(gl, viewMatrix.getMatrix());

            // Binding the vertex array brings in the position attribute recorded in upload; colour
            // and texture attributes are added with a 24-byte stride (six floats), texture
            // coordinates starting at byte 16 after four colour floats.
            this.gl.bindVertexArray(gl, vertexArray[0]);
            vertexBuffer.upload(gl);
            sourceColor.enable(gl);
            this.gl.setAttributePointer(gl, sourceColor, 24, 0L);
            sourceTexCoords.enable(gl);
            this.gl.setAttributePointer(gl, sourceTexCoords, 24, 16L);
            indexBuffer.upload(gl);
            this.gl.drawElements(gl, PrimitiveType.TRIANGLE_FAN, indexBuffer.getCount());
            // Each draw unbinds and disables what it set, so the next draw starts from the same
            // state.
            this.gl.unbindArrayBuffer(gl);
            this.gl.unbindElementArrayBuffer(gl);
            this.gl.bindVertexArray(gl, 0);
            sourceColor.disable(gl);
            sourceTexCoords.disable(gl);
          }
          // A cap of zero or less, or one at least the list size, draws the whole list.
          int i_copy = this.maxItemsPerBatch;
          if (i_copy <= 0 || i_copy >= occupantSize) {
            i_copy = occupantSize;
          }
          for (int n = 0; n < i_copy; n++) {
            int idx1 = n;
            int idx2 = occupantSize - idx1 - 1;
            occupantList.get(idx1);
            // Both orders take the last i_copy items: with 5 items and a cap of 2 this reads index
            // 3 then 4, or 4 then 3 when reversed.
            T task = occupantList.get(reverseOrder ? idx2 : occupantSize - i_copy + idx1);
            // A null item, a null clip or an unknown texture name skips that slot without drawing
            // another item in its place.
            if (task == null) {
              continue; // Skip null tasks
            }
            AnimationClip staticOccupant = getItemClip(task, (int) tile.getX(), (int) tile.getY());
            if (staticOccupant == null) {
              continue;
            }
            WeightedRotation imageRotations = staticOccupant.getNameFrames();
            // Clock offset for this item: seed plus 200 per slot, so slot 1 on tile (2, 3) uses
            // 365; the same offset picks both the texture name and the pose.
            long occupantIndex = propSeed + (n * 200l);
            Edge loading = textureFinder.findByName(
                (String) imageRotations.itemAtClock(
                    turnState, occupantIndex));
            if (loading == null) {
              continue;
            }
            // Same vertex layout and corner colours as the base pass, with this item's texture
            // region.
            vertexBuffer.rewind();
            Texel start = loading.getStart();
            Texel end = loading.getEnd();
            Texel mid = loading.getMid();
            vertexBuffer.putFloat(topLeft.red());
            vertexBuffer.putFloat(topLeft.green());
            vertexBuffer.putFloat(topLeft.blue());
            vertexBuffer.putFloat(topLeft.alpha());
            vertexBuffer.putFloat(start.getU());
            vertexBuffer.putFloat(end.getV());
            vertexBuffer.putFloat(botLeft.red());
            vertexBuffer.putFloat(botLeft.green());
            vertexBuffer.putFloat(botLeft.blue());
            vertexBuffer.putFloat(botLeft.alpha());
            vertexBuffer.putFloat(start.getU());
            vertexBuffer.putFloat(start.getV());
            vertexBuffer.putFloat(centerColor.red());
            vertexBuffer.putFloat(centerColor.green());
            vertexBuffer.putFloat(centerColor.blue());
            vertexBuffer.putFloat(centerColor.alpha());
            vertexBuffer.putFloat(mid.getU());
            vertexBuffer.putFloat(mid.getV());
            vertexBuffer.putFloat(botRight.red());
            vertexBuffer.putFloat(botRight.green());
            vertexBuffer.putFloat(botRight.blue());
            vertexBuffer.putFloat(botRight.alpha());
            vertexBuffer.putFloat(end.getU());
            vertexBuffer.putFloat(start.getV());
            vertexBuffer.putFloat(topRight.red());
            vertexBuffer.putFloat(topRight.green());
            vertexBuffer.putFloat(topRight.blue());
            vertexBuffer.putFloat(topRight.alpha());
            vertexBuffer.putFloat(end.getU());
            vertexBuffer.putFloat(end.getV());

            modelMatrix.reset();
            modelMatrix.translate(occupantScaleParentX, occupantScaleParentY, LayerOffsets.layerOffsetSmall());
            modelMatrix.translate(tileXCenter, tileYCenter, 0);
            // Pose comes from the item's image frames at the same clock offset as its texture
            // name.
            final var imagePose = staticOccupant.getImageFrames().itemAtClock(turnState,
                occupantIndex);
            modelMatrix.translate(imagePose.getTranslateX(), imagePose.getTranslateY(), 0);
            modelMatrix.scale(tileTransform.getX() * imagePose.getScaleX(),
                tileTransform.getY() * imagePose.getScaleY(), tileTransform.getZ());
            if (imagePose.getRotation() != 0) {
              modelMatrix.rotate(imagePose.getCachedRotation(), 0, 0, 1);
            }
            MatrixUtil.applyMatrices(this.gl, viewMatrix, modelMatrix, view, projection);
            program.getMatrixUniform().setFloats(gl, viewMatrix.getMatrix());

            // Same draw sequence as the base pass.
            this.gl.bindVertexArray(gl, vertexArray[0]);
            vertexBuffer.upload(gl);
            sourceColor.enable(gl);
            this.gl.setAttributePointer(gl, sourceColor, 24, 0);
            sourceTexCoords.enable(gl);
            this.gl.setAttributePointer(gl, sourceTexCoords, 24, 16);
            indexBuffer.upload(gl);
            this.gl.drawElements(gl, PrimitiveType.TRIANGLE_FAN, indexBuffer.getCount());
            this.gl.unbindArrayBuffer(gl);
            this.gl.unbindElementArrayBuffer(gl);
            this.gl.bindVertexArray(gl, 0);
            sourceColor.disable(gl);
            sourceTexCoords.disable(gl);

          }
        }

        // Recycled once all of this chunk's tiles are drawn.
        chunk.recycle();
      }
    }
    // Pooled objects obtained above go back to their pools.
    centerColor.release();
    topLeft.release();
    botLeft.release();
    topRight.release();
    botRight.release();
    minParam.release();
    maxParam.release();
    minChunk.release();
    maxChunk.release();
    minChunkPosition.release();
    maxChunkPosition.release();
  }

  /**
   * Returns false if either buffer fails to initialize, leaving the vertex array ungenerated.
   * Otherwise fills the indices, writes the single-tile positions into a fresh 15-float buffer,
   * and records that buffer as the position attribute inside a new vertex array, which render
   * binds for every draw.
   */
  @Override
  public boolean upload(
      GameSession2<U> session, U gl) {
    if (!vertexBuffer.initialize(gl)) return false;
    if (!indexBuffer.initialize(gl)) return false;
    indexBuffer.rewind();
    indexBuffer.putIndices(this.indices);

    // Separate buffer for positions, which stay the same for every tile; only colours and texture
    // coordinates change per draw.
    FloatVertexBuffer<U> vertexBuffer2 = new FloatVertexBuffer<>(this.gl, 15);
    vertexBuffer2.initialize(gl);
    vertexBuffer2.rewind();
    singleTile.emitTile(vertexBuffer2);
    this.gl.generateVertexArrays(gl, 1, vertexArray, 0);
    this.gl.bindVertexArray(gl, vertexArray[0]);
    vertexBuffer2.upload(gl);
    program.getPositionAttribute().enable(gl);
    program.getPositionAttribute().bind(gl);
    this.gl.unbindArrayBuffer(gl);
    this.gl.bindVertexArray(gl, 0);
    return true;
  }

  @Override
  public String getName() {
    return name;
  }
}
