/*
 * Draws textured single-tile quads for one ephemera category: the active action's walk path for
 * the DECORATOR category, the aim-mode target tiles for the ITEM category, and then the category's
 * own ephemera list. upload must succeed first. It initializes the vertex and index buffers, has
 * the single-tile mesh write its positions into the vertex buffer once, and creates the vertex
 * array that render binds. For each quad, render rewrites only colors and texture coordinates and
 * rebuilds a model matrix. It combines that matrix with the view and projection into a second
 * matrix, re-uploads both buffers and issues one triangle-fan draw.
 */
package app.render.highlight;

import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import app.character.action.ActionTask;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Tile;
import app.geometry.Vector3F;
import app.geometry.WorldPoint;
import app.geometry.XyTransform;
import app.notice.EphemeraCategory;
import app.notice.EphemeraType;
import app.notice.ephemera.Ephemera;
import app.path.plan.PossiblePlan;
import app.render.buffer.PrimitiveType;
import app.render.buffer.ShortIndexBuffer;
import app.render.buffer.TexturedVertexBuffer;
import app.render.color.Color;
import app.render.gl.MatrixOps;
import app.render.gl.RenderApi;
import app.render.gl.Uniform;
import app.render.gl.VertexAttribute;
import app.render.lighting.Palette;
import app.render.shader.TextureProgram;
import app.render.shape.ShapeRegistry;
import app.render.shape.mesh.SingleTileMesh;
import app.render.shape.mesh.TileShape;
import app.render.tiles.TileLayer;
import app.state.AttackType;
import app.state.DecorationCache;
import app.state.GamePlayMode;
import app.state.NpcCache;
import app.state.TurnState;
import app.texture.source.TextureGroup;
import app.texture.source.TextureSource;
import app.util.log.Log2;
import app.util.math.MatrixUtil;

import java.util.List;

/**
 * U is the resource handle passed through to every render-target, buffer and uniform call. One
 * instance serves only the category given at construction, and kind.getWeight() gives the z of all
 * its quads.
 */
public class HighlightRenderer<U> implements TileLayer<U> {

   /**
    * Index order for one tile quad. It is copied into meshBuffer before every draw, and meshBuffer
    * is sized to its length in the constructor.
    */
   private final short[] triangleIndices = SingleTileMesh.indices();
   /**
    * One-slot output array for generateVertexArrays in upload; slot 0 holds the vertex array that
    * render binds.
    */
   private final int[] vertexArray = new int[1];

   /**
    * Vertex color for every path and attack-range quad. Ephemera use their own color or tile
    * shading instead.
    */
   private static final Color fullColor = Color.WHITE;

   private final TextureProgram<U> program;
   private final RenderApi<U> renderTarget;

   private final EphemeraCategory kind;
   /**
    * Supplies the quad positions written into batch by upload and the vector stored in
    * cameraScale.
    */
   private final SingleTileMesh pipeline;
   /**
    * Per-quad vertex data. Positions are written once by upload, while colors and texture
    * coordinates are rewritten before each draw.
    */
   private final TexturedVertexBuffer<U> batch;
   private final ShortIndexBuffer<U> meshBuffer;
   private final String description;

   /**
    * Model matrix, reset and rebuilt for each quad.
    */
   private final MatrixOps<U> transform;
   /**
    * Receives the model matrix combined with view and projection; its matrix is what the shader's
    * matrix uniform receives.
    */
   private final MatrixOps<U> tempTransform;

   /**
    * Taken from pipeline.getCenter(). Its components are multiplied into each quad's x, y and z
    * scale.
    */
   private final Vector3F cameraScale;

   public HighlightRenderer(
         final ShapeRegistry shapes,
         final TextureProgram<U> program,
         final EphemeraCategory kind,
         final RenderApi<U> renderTarget
   ) {
      this.program = program;
      this.renderTarget = renderTarget;
      this.kind = kind;

      // Get shape and build buffers.
      pipeline = (SingleTileMesh) shapes.shapeFor(TileShape.SINGLE_TILE);
      batch = new TexturedVertexBuffer<>(renderTarget, 5, 1, 3);
      meshBuffer = new ShortIndexBuffer<>(renderTarget, triangleIndices.length);

      // For example "HighlightRenderer " followed by the category's display name; getName returns
      // it unchanged.
      description = HighlightRenderer.class.getSimpleName() + " " + kind.getDisplayName();

      // Both matrices are acquired once here and reused for every quad of every render call.
      transform = renderTarget.acquireMatrixOps();
      tempTransform = renderTarget.acquireMatrixOps();

      cameraScale = pipeline.getCenter();
   }

   /**
    * Draws in a fixed order: path quads, then attack-range quads, then the category's ephemera,
    * all at the same z from kind.getWeight().
    */
   @Override
   public void render(final GameSession2<U> gameState, final U resources) {
      final List<Ephemera> ephemera = gameState.getEphemeraState().getLayer(kind);
      // These stay null unless the ITEM category is in aim mode; the trap type is set only for
      // thrown attacks.
      EphemeraType rangedAttackEphemeraType = null;
      EphemeraType rangedAttackNpcEphemeraType = null;
      EphemeraType rangedAttackTrapEphemeraType = null;
      // This is set only for the ITEM kind, in AIM mode, while the view is not far. Only
      // then is the attack range drawn.
      boolean isRangedAttackVisible = false;
      // Stays null for every category but DECORATOR, and also when there is no active action or
      // the action has no plan.
      List<Tile> path = null;

      if (EphemeraCategory.DECORATOR == kind) {
         // Get path to current task, if any.
         final ActionTask task = gameState.getItemState().getActiveAction();

         if (task != null) {
            final PossiblePlan plan = task.getPlan();

            if (plan != null) {
               path = plan.getPath();
            }
         }
      } else if (EphemeraCategory.ITEM == kind) {
         // Get attack range, if any.
         if (
               GamePlayMode.AIM == gameState.getEffectState().getMode() &&
                     !gameState.getGlobalStore().isFarView()
         ) {
            isRangedAttackVisible = true;
            final AttackType attackType = gameState.getEffectState().getGameState();

            // A null attack type gets the same highlight types as the gold ranged weapon.
            if (attackType == null || AttackType.RANGED_WEAPON_GOLD == attackType) {
               rangedAttackEphemeraType = EphemeraType.RANGED_ATTACK_RANGE_HIGHLIGHT;
               rangedAttackNpcEphemeraType = EphemeraType.RANGED_ATTACK_NPC_RANGE_HIGHLIGHT;
            } else if (AttackType.RANGED_WEAPON_MANA == attackType) {
               rangedAttackEphemeraType = EphemeraType.WAND_ATTACK_RANGE_HIGHLIGHT;
               rangedAttackNpcEphemeraType = EphemeraType.WAND_ATTACK_NPC_RANGE_HIGHLIGHT;
            } else if (AttackType.SPECIAL_ATTACK == attackType) {
               rangedAttackEphemeraType = EphemeraType.SPECIAL_ATTACK_RANGE_HIGHLIGHT;
               rangedAttackNpcEphemeraType = EphemeraType.SPECIAL_ATTACK_NPC_RANGE_HIGHLIGHT;
            } else if (AttackType.THROWN == attackType) {
               rangedAttackEphemeraType = EphemeraType.THROW_ITEM_RANGE_HIGHLIGHT;
               rangedAttackNpcEphemeraType = EphemeraType.THROW_ITEM_NPC_RANGE_HIGHLIGHT;
               rangedAttackTrapEphemeraType = EphemeraType.THROW_ITEM_TRAP_RANGE_HIGHLIGHT;
            }
            else {
               // Any other attack type logs an error each time render meets it and falls back to
               // the plain ranged highlight types.
               Log2.errorWith("*** Unsupported aim submode '" + attackType +
                     "' defaulting to ranged attack highlight", this);
               rangedAttackEphemeraType = EphemeraType.RANGED_ATTACK_RANGE_HIGHLIGHT;
               rangedAttackNpcEphemeraType = EphemeraType.RANGED_ATTACK_NPC_RANGE_HIGHLIGHT;
            }
         }
      }

      // Returns before any shader state is touched. For example, a DECORATOR layer with no active
      // action and an empty ephemera list draws nothing.
      if (
            ephemera.isEmpty() &&
                  !isRangedAttackVisible &&
                  (path == null || path.isEmpty())
      ) {
         return;
      }

      // Configure shader.
      gameState.getProgramBase().setProgram(resources, program);
      gameState.getProgramBase().setState(resources, TextureGroup.EPHEMERA);
      program.getTextureUniform().setInt(resources, 0);
      program.getDiffuseUniform().setFloat(resources, gameState.getAccountState().getBrightness());
      // Source factor one, destination factor one minus source alpha: the incoming color is added
      // over what is behind it, and the background is scaled down by the source alpha.
      gameState.getProgramBase().setBlend(resources, true, renderTarget.getBlendFactorOne(), renderTarget.getBlendFactorOneMinusSrcAlpha());

      // Fetched once and reused for every quad in this call.
      final MatrixOps<?> projection = gameState.getGlobalStore().getProjectionMatrix();
      final MatrixOps<?> view = gameState.getGlobalStore().getViewMatrix();
      // now and timer both hold getDepth(). now is passed to the NPC, trap and shading lookups,
      // and timer is compared with each ephemera's getDuration().
      final long now = gameState.getGlobalStore().getDepth();

      // vertexArray[0] is only handed to renderTarget in upload, with a count of 1 and offset 0.
      // Until upload has run, this reads the array's initial 0.
      renderTarget.bindVertexArray(resources, vertexArray[0]);

      // Attribute and uniform handles are looked up once per call and re-pointed before each
      // quad's draw.
      final VertexAttribute<U> position = program.getPositionAttribute();
      final VertexAttribute<U> vertexColor = program.getSrcColorAttribute();
      final VertexAttribute<U> textureCoordinate = program.getVertexTextureCoordAttribute();
      final Uniform<U> transformMatrix = program.getMatrixUniform();
      final long timer = gameState.getGlobalStore().getDepth();
      final TurnState classStates = gameState.getEphemeralStore();
      final TextureSource textureSource = gameState.getProgramBase().getState(TextureGroup.EPHEMERA);
      final AnimationLibrary curAnim = gameState.getGameServices().getAnimationLibrary();

      if (path != null && !path.isEmpty()) {
         // Every path tile uses the same walk-path sprite, with its texture resolved once from the
         // name frame at the current clock. If the clip or texture is missing, no path is drawn.
         AnimationClip resp = gameState.getEphemeraState().getAnimationLibrary().loadSpriteForType(EphemeraType.PLAYER_WALK_PATH);
         if (resp != null) {
            final Edge ter1 = curAnim.getTexture(TextureGroup.EPHEMERA, resp.getNameFrames()
                  .itemAtClock(classStates, 0));
            if (ter1 != null) {
               // At most 201 path tiles are drawn.
               for (int idx = 0, size = path.size(); idx < size && idx <= 200; idx++) {
                  // loc is released on both ways out of this iteration: at the break below, and
                  // after its coordinates are read for the translation.
                  final WorldPoint loc = WorldPoint.fromTile(path.get(idx));

                  // Create vertex.
                  batch.resetColorCount();
                  // Only the color and texture counts are reset for each quad. Position data,
                  // written once by pipeline.drawTile in upload, is not rewritten here.
                  batch.resetTextureCount(0);

                  // The frame transform does not depend on idx, so it is the same for every tile.
                  // If it is null, the whole path is abandoned, not just this tile.
                  XyTransform trans = resp.getImageFrames().itemAtClock(classStates, 0);
                  if (trans == null) {
                     loc.release();
                     break;
                  }

                  // Five white entries, the same count of repeated colors used for every quad in
                  // this layer.
                  batch.addRepeated(5, fullColor.red(), fullColor.green(), fullColor.blue(), fullColor.alpha());

                  batch.addQuadTexCoordsWithMid(0, ter1);

                  // Update transform matrix.
                  transform.reset();
                  // Position is the tile's world point plus the frame offset; unlike the attack
                  // range below, no 0.5 is added.
                  transform.translate(
                        (float) (loc.getX() + trans.getTranslateX()),
                        (float) (loc.getY() + trans.getTranslateY()),
                        kind.getWeight()
                  );
                  loc.release();

                  // Rotation is skipped only when the cached angle is exactly 0.
                  if (trans.getCachedRotation() != 0) {
                     transform.rotate(trans.getCachedRotation(), 0, 0, 1);
                  }

                  transform.scale(
                        cameraScale.getX() * trans.getScaleX(),
                        cameraScale.getY() * trans.getScaleY(),
                        cameraScale.getZ()
                  );

                  // Apply matrices.
                  MatrixUtil.applyMatrices(renderTarget, tempTransform, transform, view, projection);
                  // applyMatrices is handed tempTransform, transform, view and projection, and the
                  // matrix sent to the shader is read back from tempTransform.
                  transformMatrix.setFloats(resources, tempTransform.getMatrix());

                  // Attach attributes and draw geometry.
                  batch.upload(resources);

                  // All three attributes share the batch stride. Position starts at offset 0,
                  // color at getOffsetBytes() and texture coordinates at getTextureOffset(0).
                  position.enable(resources);
                  renderTarget.setAttributePointer(resources, position, batch.getStride(), 0);

                  vertexColor.enable(resources);
                  renderTarget.setAttributePointer(resources, vertexColor, batch.getStride(), batch.getOffsetBytes());

                  textureCoordinate.enable(resources);
                  renderTarget.setAttributePointer(resources,
                        textureCoordinate,
                        batch.getStride(),
                        batch.getTextureOffset(0)
                  );

                  // The index buffer is rewound, refilled with the same indices and re-uploaded
                  // before every draw.
                  meshBuffer.rewind();
                  meshBuffer.putIndices(triangleIndices);
                  meshBuffer.upload(resources);
                  renderTarget.drawElements(resources, PrimitiveType.TRIANGLE_FAN, meshBuffer.getCount());
               }
            }
         }
      }

      // Draw attack range, if visible.
      if (isRangedAttackVisible) {
         // Clips are looked up by the types chosen above; the trap clip is looked up only when a
         // trap type was set.
         final AnimationClip rangedAttack = gameState.getEphemeraState().getAnimationLibrary()
               .loadSpriteForType(rangedAttackEphemeraType);
         final AnimationClip rangedAttackNpc = gameState.getEphemeraState().getAnimationLibrary()
               .loadSpriteForType(rangedAttackNpcEphemeraType);
         final AnimationClip rangedAttackTrap = (null != rangedAttackTrapEphemeraType) ?
               gameState.getEphemeraState().getAnimationLibrary().loadSpriteForType(rangedAttackTrapEphemeraType) : null;

         // At least the default or the NPC clip must load; if neither does, no range is drawn.
         if (rangedAttack != null || rangedAttackNpc != null) {
            Edge terrain = null;
            Edge terrainNpc = null;
            Edge terrainTrap = null;
            // These XyTransform locals shadow the transform field, which is why the loop below
            // writes this.transform.
            XyTransform transform = null;
            XyTransform transformNpc = null;
            XyTransform transformTrap = null;
            // Each flag becomes true only when its clip, texture and frame transform were all
            // resolved.
            boolean isTerrain = false;
            boolean isTerrainNpc = false;
            boolean isTerrainTrap = false;

            if (rangedAttack != null) {
               terrain = curAnim.getTexture(
                     TextureGroup.EPHEMERA,
                     rangedAttack.getNameFrames().itemAtClock(classStates, 0)
               );

               if (terrain != null) {
                  transform = rangedAttack.getImageFrames().itemAtClock(
                        gameState.getEphemeralStore(),
                        0
                  );

                  if (transform != null) {
                     isTerrain = true;
                  }
               }
            }

            if (rangedAttackNpc != null) {
               terrainNpc = curAnim.getTexture(
                     TextureGroup.EPHEMERA,
                     rangedAttackNpc.getNameFrames().itemAtClock(classStates, 0)
               );

               if (terrainNpc != null) {
                  transformNpc = rangedAttackNpc.getImageFrames().itemAtClock(
                        gameState.getEphemeralStore(),
                        0
                  );

                  if (transformNpc != null) {
                     isTerrainNpc = true;
                  }
               }
            }

            if (rangedAttackTrap != null) {
               terrainTrap = curAnim.getTexture(
                     TextureGroup.EPHEMERA,
                     rangedAttackTrap.getNameFrames().itemAtClock(classStates, 0)
               );

               if (terrainTrap != null) {
                  transformTrap = rangedAttackTrap.getImageFrames().itemAtClock(
                        gameState.getEphemeralStore(),
                        0
                  );

                  if (transformTrap != null) {
                     isTerrainTrap = true;
                  }
               }
            }

            // The target tiles are read only when the default or NPC variant resolved; the trap
            // variant alone is not enough.
            if (isTerrain || isTerrainNpc) {
               final List<Tile> attackRange = gameState.getEffectState().getTargetTiles();

               if (!attackRange.isEmpty()) {
                  final NpcCache npcClassState = gameState.getNpcState();
                  final DecorationCache envClassState = gameState.getDecoratorState();
                  final int size = attackRange.size();

                  for (int idx = 0; idx < size; idx++) {
                     final Tile tile = attackRange.get(idx);

                     // Select appropriate attack range texture based on tile state.
                     Edge r = terrain;
                     XyTransform xf = transform;

                     // The trap texture is considered only on tiles where an NPC is found; a tile
                     // with a trap and no NPC keeps the default texture.
                     if (npcClassState.getNpcAt(tile, now) == null) {
                        // No NPC, use default texture.
                     } else if (isTerrainTrap && envClassState.hasTrap(tile, now)) {
                        // Hit trap, use trap texture.
                        r = terrainTrap;
                        xf = transformTrap;
                     } else {
                        // NPC on the tile, use NPC texture.
                        r = terrainNpc;
                        xf = transformNpc;
                     }

                     // Skips tiles whose chosen variant did not resolve, for example an NPC tile
                     // when only the default clip loaded.
                     if (r == null || xf == null) {
                        continue;
                     }

                     // Create vertex.
                     batch.resetColorCount();
                     batch.resetTextureCount(0);

                     batch.addRepeated(5, fullColor.red(), fullColor.green(), fullColor.blue(), fullColor.alpha());
                     batch.addQuadTexCoordsWithMid(0, r);

                     // Update transform matrix.
                     this.transform.reset();
                     // Example: tile (3, 4) with a zero frame offset is centered at (3.5, 4.5).
                     this.transform.translate(
                           (tile.getX() *
                                 1.0f +
                                 xf.getTranslateX()) +
                                 // Align to the center of the tile.
                                 0.5f,
                           (tile.getY() *
                                 1.0f +
                                 xf.getTranslateY()) +
                                 // Align to the center of the tile.
                                 0.5f,
                           kind.getWeight()
                     );
                     // In this block scale is applied before rotation.
                     this.transform.scale(
                           cameraScale.getX() * xf.getScaleX(),
                           cameraScale.getY() * xf.getScaleY(),
                           cameraScale.getZ()
                     );
                     if (xf.getCachedRotation() != 0) {
                        this.transform.rotate(xf.getCachedRotation(), 0, 0, 1);
                     }

                     // Apply matrices.
                     MatrixUtil.applyMatrices(renderTarget,
                           tempTransform,
                           this.transform,
                           view,
                           projection
                     );
                     transformMatrix.setFloats(resources, tempTransform.getMatrix());

                     // Attach attributes and draw geometry.
                     batch.upload(resources);

                     position.enable(resources);
                     renderTarget.setAttributePointer(resources, position, batch.getStride(), 0);

                     vertexColor.enable(resources);
                     renderTarget.setAttributePointer(resources, vertexColor, batch.getStride(), batch.getOffsetBytes());

                     textureCoordinate.enable(resources);
                     renderTarget.setAttributePointer(resources,
                           textureCoordinate,
                           batch.getStride(),
                           batch.getTextureOffset(0)
                     );

                     meshBuffer.rewind();
                     meshBuffer.putIndices(triangleIndices);
                     meshBuffer.upload(resources);
                     renderTarget.drawElements(resources, PrimitiveType.TRIANGLE_FAN, meshBuffer.getCount());
                  }
               }
            }
         }
      }

      // Ephemera are drawn in list order, each as its own quad.
      for (int i = 0, size = ephemera.size(); i < size; i++) {
         final Ephemera e = ephemera.get(i);

         // Only ephemera whose getDuration() equals timer are drawn this call.
         if (e.getDuration() != timer) {
            continue;
         }

         if (!(e.isVisibleAt(classStates))) {
            // Ephemera doesn't live at the current cycle.
            continue;
         }

         // Resolve texture - if we don't have one, nothing much to do...
         final Edge ter = e.render(classStates, textureSource);

         if (ter == null) {
            Log2.errorWith("*** No texture found for " + e + ", skipping render",
                  this);
            continue;
         }

         // See if we have a world location to render at...
         final WorldPoint loc = e.getTimer();

         // getTimer() supplies the world location the quad is placed at; each missing input below
         // is logged and skips only this ephemera.
         if (loc == null) {
            Log2.errorWith("Found null world location for " + e + ", skipping render.", this);
            continue;
         }

         final XyTransform xEph = e.getRenderBounds(classStates);

         if (xEph == null) {
            Log2.errorWith("Null transform found for ephemera " + e + ", skipping render",
                  this);
            continue;
         }

         // The tile is released on the skip path, and otherwise only after Palette.shade, which
         // takes it as an argument.
         final Tile tile = Tile.fromWorld(loc.getX(), loc.getY());
         // Skip ephemera on tiles that are not visible, unless they are always shown.
         if (!e.isAlwaysVisible() && !gameState.getItemState().isVisited(tile)) {
            tile.release();
            continue;
         }

         batch.resetColorCount();
         batch.resetTextureCount(0);

         // Light-sink ephemera are shaded from their tile, others use their own color.
         final Color ephemeraColor = e.getColor();
         // Light-sink ephemera take their vertex colors from Palette.shade for this tile and time.
         // Their own color is not applied.
         if (e.isLightSink()) {
            Palette.shade(batch,
                  gameState,
                  tile,
                  now
            );
         } else {
            batch.addRepeated(5,
                  ephemeraColor.red(),
                  ephemeraColor.green(),
                  ephemeraColor.blue(),
                  ephemeraColor.alpha()
            );
         }

         // Released here, after the color step has used it and before any drawing.
         tile.release();

         // Create vertex.
         batch.addQuadTexCoordsWithMid(0, ter);

         // Create transformation matrix.
         transform.reset();
         // Ephemera are placed at their world location plus the frame offset, without the
         // half-tile shift used for range tiles.
         transform.translate(
               (float) (loc.getX() + xEph.getTranslateX()),
               (float) (loc.getY() + xEph.getTranslateY()),
               kind.getWeight()
         );
         transform.scale(
               cameraScale.getX() * xEph.getScaleX(),
               cameraScale.getY() * xEph.getScaleY(),
               cameraScale.getZ()
         );
         if (xEph.getCachedRotation() != 0) {
            transform.rotate(xEph.getCachedRotation(), 0, 0, 1);
         }

         // Apply matrices.
         MatrixUtil.applyMatrices(renderTarget, tempTransform, transform, view, projection);
         transformMatrix.setFloats(resources, tempTransform.getMatrix());

         // Attach attributes and draw geometry.
         batch.upload(resources);

         position.enable(resources);
         renderTarget.setAttributePointer(resources, position, batch.getStride(), 0);

         vertexColor.enable(resources);
         renderTarget.setAttributePointer(resources, vertexColor, batch.getStride(), batch.getOffsetBytes());

         textureCoordinate.enable(resources);
         renderTarget.setAttributePointer(resources,
               textureCoordinate,
               batch.getStride(),
               batch.getTextureOffset(0)
         );

         meshBuffer.rewind();
         meshBuffer.putIndices(triangleIndices);
         meshBuffer.upload(resources);
         renderTarget.drawElements(resources, PrimitiveType.TRIANGLE_FAN, meshBuffer.getCount());
      }
   }

   /**
    * Returns false as soon as either buffer fails to initialize; drawTile and generateVertexArrays
    * are then not reached.
    */
   @Override
   public boolean upload(final GameSession2<U> gameState, final U resources) {
      // Make sure we have glBuffers set up.
      if (!batch.initialize(resources)) {
         return false;
      }
      if (!meshBuffer.initialize(resources)) {
         return false;
      }

      // Positions are written into batch only here; render's per-quad color and texture resets
      // leave them in place.
      pipeline.drawTile(batch);

      // Stores the new vertex array in vertexArray[0], which render binds on every call.
      renderTarget.generateVertexArrays(resources, 1, vertexArray, 0);

      return true;
   }

   @Override
   public String getName() {
      return description;
   }
}
