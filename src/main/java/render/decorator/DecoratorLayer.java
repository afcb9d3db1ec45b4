/*
 * Draws decorations for the tiles in view: each decoration is a textured, tinted quad placed on a
 * chunk cell and animated from a per-cell clock offset. upload must succeed once before render; it
 * fills the shared index buffer and builds the vertex array holding tile positions, while render
 * refills a small colour/UV staging buffer for every decoration it draws. render walks the chunks
 * covering the view rectangle, skips undiscovered cells and, if the setting is on, cells the
 * player has not visited, and lights visited cells per corner. Pooled tiles, grid points and
 * colour accumulators are released on every path.
 */
package render.decorator;

import app.animation.model.AnimationClip;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.decorator.PooledDecorationList;
import app.decorator.RenderLayer;
import app.game.session.GameSession2;
import app.geometry.Direction;
import app.geometry.Edge;
import app.geometry.GridPoint;
import app.geometry.Texel;
import app.geometry.Tile;
import app.geometry.Vector3F;
import app.geometry.XyTransform;
import app.config.GameSetting;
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
import app.render.tiles.TileLayer;
import app.state.DecorationCache;
import app.state.GraphicsSettings;
import app.state.TurnState;
import app.texture.source.TextureGroup;
import app.texture.source.TextureSource;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util.math.MatrixUtil;
import world.BlockChunk;
import world.chunk.DiscoveryMask;
import world.chunk.cache.ChunkCache;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * One instance serves a single RenderLayer; decorations whose definition names another layer are
 * skipped in render.
 */
public class DecoratorLayer<U>  implements TileLayer<U> {
	
	/**
	 * Index list of the single-tile mesh, written once into indexBuffer by upload and drawn as a
	 * triangle fan.
	 */
	private final short indices[] = SingleTileMesh.indices();

	private final String label;
	private final DecorationCache mapSource;
	private final RenderLayer layerId;
	private final long seed;
	/**
	 * Decoration and frame names already reported as missing, so each missing name is logged at
	 * most once per layer instance.
	 */
	private final Set<String> missingKeys;
	private final TextureProgram<U> program;
	private final RenderApi<U> device;
	/**
	 * Holds six floats for each of five vertices: four colour floats, then two texture
	 * coordinates, which matches the 24-byte stride and 16-byte UV offset used in render.
	 */
	private final FloatVertexBuffer<U> vertexStaging;
	/**
	 * One-slot array because generateVertexArrays writes the new id into an array; slot 0 is the
	 * only one used.
	 */
	private final int vertexArray[];
	private final ShortIndexBuffer<U> indexBuffer;
	private final SingleTileMesh tileSource;
	/**
	 * The mesh centre is reused as a scale vector, so each axis of a decoration is scaled by the
	 * centre's component times the frame's own scale.
	 */
	private final Vector3F scaleFactor;
	private final boolean visibleOnly;
	/**
	 * Reusable matrices: transform holds the model matrix of the current decoration and
	 * tempTransform receives it combined with view and projection.
	 */
	private final MatrixOps<U> transform, tempTransform;

	public DecoratorLayer(DecorationCache mapSource,
						  TurnState turnState,
						  GraphicsSettings graphicsManager,
						  ShapeRegistry shapeRegistry,
						  TextureProgram<U> program,
						  RenderApi<U> device,
						  RenderLayer layerId) {
		
		this.label = "Decorator Layer - "+layerId.getLabel();
		this.mapSource = mapSource;
		this.layerId = layerId;
		// Base offset for every animation clock, fixed at construction from the turn time.
		this.seed = turnState.getTimeMs()+6336;
		this.missingKeys = new HashSet<>();
		this.program = program;
		this.device = device;
		
		this.vertexStaging = new FloatVertexBuffer<>(device, 30);

		this.vertexArray = new int[1];
		
		this.indexBuffer = new ShortIndexBuffer<>(device, indices.length);

		// The registry is expected to return a SingleTileMesh for SINGLE_TILE; any other type
		// fails this cast.
		this.tileSource = (SingleTileMesh) shapeRegistry.shapeFor(TileShape.SINGLE_TILE);
		this.scaleFactor = tileSource.getCenter();
		// Read once, so changing the setting later has no effect on an existing layer.
		this.visibleOnly = graphicsManager.getSettings().getBoolean(GameSetting.IS_VISIBLE_ONLY_DECORATORS);

		this.transform = device.acquireMatrixOps();
		this.tempTransform = device.acquireMatrixOps();
	}

	@Override
	public void render(GameSession2<U> session, U context) {
		
		if( session.getGlobalStore().isFarView() ) {
			return;
		}
		
		Tile playerTile = Tile.fromWorld(session.getGlobalStore().getViewLeft(), session.getGlobalStore().getViewBottom());
		Tile renderTile = Tile.fromWorld(session.getGlobalStore().getViewRight(), session.getGlobalStore().getViewTop());

		Tile playerChunk = CoordinateUtil.toChunkCoords(playerTile);
		Tile renderChunk = CoordinateUtil.toChunkCoords(renderTile);

		Tile playerLocal = CoordinateUtil.toLocalCoords(playerTile);
		Tile renderLocal = CoordinateUtil.toLocalCoords(renderTile);

		session.getProgramBase().setProgram(context, program);
		session.getProgramBase().setState(context, TextureGroup.DECORATORS);
		MatrixOps<?> viewMatrix = session.getGlobalStore().getViewMatrix();
		MatrixOps<?> projection = session.getGlobalStore().getProjectionMatrix();
		// Premultiplied-style blending (one, one minus source alpha), so partly transparent
		// decoration pixels mix over the tiles below.
		session.getProgramBase().setBlend(context, true, device.getBlendFactorOne(), device.getBlendFactorOneMinusSrcAlpha());
		TextureSource textures = session.getProgramBase().getState(TextureGroup.DECORATORS);
		long turnTime = session.getGlobalStore().getDepth();
		// Visited tiles decide three things: full lighting, the visibleOnly cull, and the
		// direction checks.
		Set<Tile> characterTiles = session.getItemState().getVisited();
		VertexAttribute<U> srcColorAttr = program.getSrcColorAttribute();
		VertexAttribute<U> vertexTextureCoordAttr = program.getVertexTextureCoordAttribute();
		program.getTextureUniform().setInt(context, 0);;
		program.getDiffuseUniform().setFloat(context, session.getAccountState().getBrightness());

		// Five pooled accumulators are reused for every cell and released at the end of render.
		ColorAccumulator interpolateTintCenter = ColorAccumulator.obtain();
		ColorAccumulator interpolateTintTL = ColorAccumulator.obtain();
		ColorAccumulator interpolateTintTR = ColorAccumulator.obtain();
		ColorAccumulator interpolateTintBL = ColorAccumulator.obtain();
		ColorAccumulator interpolateTintBR = ColorAccumulator.obtain();

		ChunkCache chunkManager = session.getBiomeDatabase().getChunkCache();
		DiscoveryMask discoveredMap;
		
		TurnState turnState = session.getEphemeralStore();

		// Chunk rows are inclusive of the top-right chunk. Only the first row clips from the local
		// bottom edge and only the last row clips at the local top edge; rows in between use 0 to
		// 64.
		for(long cy=playerChunk.getY(); cy<renderChunk.getY()+1; cy++) {
			final float pcy = (float)cy*(float)64 + 0f;
			final int endY, startY;
			if( playerChunk.getY() == cy ) {
				startY = (int)playerLocal.getY();
			} else {
				startY = 0;
			}
			if( renderChunk.getY() == cy ) {
				endY = (int)renderLocal.getY();
			} else {
				endY = 64;
			}

			// Same clipping for columns. A view lying inside one chunk takes both bounds from that
			// chunk's local coordinates.
			for(long c=playerChunk.getX(); c<renderChunk.getX()+1; c++) {
				final float pcx = (float)c*(float)64 + 0f;
				final int endX, startX;
				if( playerChunk.getX() == c ) {
					startX = (int)playerLocal.getX();
					endX = renderChunk.getX() == c ? (int)renderLocal.getX() : 64;
				} else {
					if( renderChunk.getX() == c ) {
						endX = (int)renderLocal.getX();
					} else {
						endX = 64;
					}
					startX = 0;
				}

				// The grid point carries the depth along with the chunk position and is recycled
				// on each path once it is no longer needed.
				GridPoint deco = GridPoint.of(c, cy, turnTime);
				DecoratorStore renderMap = lookupMap(deco);
				if( renderMap == null ) {
					deco.recycle();
					continue;
				}
				// Chunks with a decoration store but no discovery mask are logged as errors and
				// skipped.
				discoveredMap = session.getPrefsState().getState(deco);
				if( discoveredMap == null ) {
					Log2.errorWith("Null discovered map for "+deco, this);
					deco.recycle();
					continue;
				}
				
				BlockChunk chunkSafe = chunkManager.getChunk(deco);
				deco.recycle();

				
				// Holds the world position of the current cell and is released before it is
				// replaced and again after the chunk's cells, so at most one is held at a time.
				Tile worldTile = null;
				
				Color tintColor = session.getCacheState().getLightState().getGlobalColor();

				List<PooledDecorationList> allCells = renderMap.getTiles();
				int allSize = allCells.size();
				
				for(int ai=0; ai<allSize; ai++) {
					PooledDecorationList layer = allCells.get(ai);
					Tile local = layer.getPlacement();
					List<DecoratorDefinition> allItems = layer.getDecorations();
					if( allItems == null ) {
						continue;
					}
					// Bounds are inclusive on both ends, so a cell equal to endX or endY is still
					// drawn.
					if( local.getX() < startX || local.getX() > endX ||
						local.getY() < startY || local.getY() > endY ) {
						continue;
					}
					if( !discoveredMap.isDiscovered((int)local.getX(), (int)local.getY()) ) {
						continue;
					}

					float ldy = (float)local.getY()*1f+0.5f;
					float ldx = (float)local.getX()*1f+0.5f;

					if( worldTile != null ) {
						worldTile.release();
					}
					// Converts local to world tiles with 64 tiles per chunk; for example local (5,
					// 2) in chunk (1, 0) becomes world tile (69, 2).
					worldTile = Tile.of((long)local.getX() + (long)c*(long)64,
							(long)local.getY() + (long)64*cy);
					// A visited cell gets per-corner lighting. A corner takes summed light from
					// both light sources only when the three tiles touching that corner are also
					// visited; otherwise it falls back to the global tint.
					boolean isVisible = characterTiles.contains(worldTile);
					if( isVisible ) {
						Tile tileUp = worldTile.up();
						Tile tileDown = worldTile.down();
						Tile tileLeft = worldTile.left();
						Tile tileRight = worldTile.right();
						Tile tileUpLeft = worldTile.upLeft();
						Tile tileUpRight = worldTile.upRight();
						Tile tileDownLeft = worldTile.downLeft();
						Tile tileDownRight = worldTile.downRight();

						boolean isT = session.getItemState().isVisited(tileUp);
						boolean isB = session.getItemState().isVisited(tileDown);
						boolean isL = session.getItemState().isVisited(tileLeft);
						boolean isR = session.getItemState().isVisited(tileRight);
						boolean isTL = session.getItemState().isVisited(tileUpLeft);
						boolean isTR = session.getItemState().isVisited(tileUpRight);
						boolean isBL = session.getItemState().isVisited(tileDownLeft);
						boolean isBR = session.getItemState().isVisited(tileDownRight);

						// The top-left corner samples light at the tile above, the bottom-right at
						// the tile to the right, the bottom-left at the cell itself and the
						// top-right at the tile up and to the right.
						if (isT && isL && isTL) {
							interpolateTintTL.clear();
							session.getCacheState().getLightPropagator().addLight(session, tileUp, turnTime, interpolateTintTL);
							session.getCacheState().getLightUpdater().addLight(session, tileUp, turnTime, interpolateTintTL);
						} else {
							interpolateTintTL.setFrom(tintColor);
						}

						// bottom right
						if (isB && isR && isBR) {
							interpolateTintBR.clear();
							session.getCacheState().getLightPropagator().addLight(session, tileRight, turnTime,  interpolateTintBR);
							session.getCacheState().getLightUpdater().addLight(session, tileRight, turnTime,  interpolateTintBR);
						} else {
							interpolateTintBR.setFrom(tintColor);
						}

						// bottom left
						if (isB && isL && isBL) {
							interpolateTintBL.clear();
							session.getCacheState().getLightPropagator().addLight(session, worldTile, turnTime, interpolateTintBL);
							session.getCacheState().getLightUpdater().addLight(session, worldTile, turnTime,  interpolateTintBL);
						} else {
							interpolateTintBL.setFrom(tintColor);
						}

						// top right
						if (isT && isR && isTR) {
							interpolateTintTR.clear();
							session.getCacheState().getLightPropagator().addLight(session, tileUpRight, turnTime,  interpolateTintTR);
							session.getCacheState().getLightUpdater().addLight(session, tileUpRight, turnTime,  interpolateTintTR);
						} else {
							interpolateTintTR.setFrom(tintColor);
						}

						// The centre vertex takes the mean of the four corners; red values of 1,
						// 1, 0 and 0 give 0.5.
						interpolateTintCenter
								.setRgba((interpolateTintBL.red()+interpolateTintBR.red()+interpolateTintTL.red()+interpolateTintTR.red())/4f,
										(interpolateTintBL.green()+interpolateTintBR.green()+interpolateTintTL.green()+interpolateTintTR.green())/4f,
										(interpolateTintBL.blue()+interpolateTintBR.blue()+interpolateTintTL.blue()+interpolateTintTR.blue())/4f,
										(interpolateTintBL.alpha()+interpolateTintBR.alpha()+interpolateTintTL.alpha()+interpolateTintTR.alpha())/4f);
						
						tileLeft.release();
						tileRight.release();
						tileUp.release();
						tileDown.release();
						tileUpLeft.release();
						tileUpRight.release();
						tileDownLeft.release();
						tileDownRight.release();
					} else {
						// With visibleOnly set, unvisited cells are dropped before any decoration
						// is looked at; otherwise all five vertices take the flat global tint.
						if( visibleOnly ) {
							continue;
						}
						interpolateTintTL.setFrom(tintColor);
						interpolateTintTR.setFrom(tintColor);
						interpolateTintBL.setFrom(tintColor);
						interpolateTintBR.setFrom(tintColor);
						interpolateTintCenter.setFrom(tintColor);
					}

					// only cells whose chunk value has no bits above the low 7 need the side checks
					boolean observed = false;
					if( chunkSafe != null ) {
						int v = chunkSafe.get((int)local.getX(), (int)local.getY());
						// The mask keeps only bits above the low seven, so values 0 to 127 pass
						// and 128 or more fail.
						if( (v&(~127))==0 ) {
							observed = true;
						}
					}

					for(int ii=0, ss=allItems.size(); ii<ss; ii++) {
						DecoratorDefinition item = allItems.get(ii);
						if( layerId != item.getRenderLayer() ) {
							continue;
						}
						if( !isVisible && item.isOnlyRenderIfVisible() ) {
							continue;
						}
						// && binds tighter than ||, so a decoration is kept if the cell is not
						// observed, or the item does not ask for side checks, or every direction
						// the item asks for passes checkDirection.
						if( !observed || !item.isOnlyRenderIfAny() ||
								(!item.isOnlyRenderIfAbove() || DecorationCache.checkDirection(Direction.ABOVE_Y, characterTiles, chunkManager, chunkSafe, worldTile, c, cy, turnTime)) &&
								(!item.isOnlyRenderIfBelow() || DecorationCache.checkDirection(Direction.BELOW_Y, characterTiles, chunkManager, chunkSafe, worldTile, c, cy, turnTime)) &&
								(!item.isOnlyRenderIfLeft() || DecorationCache.checkDirection(Direction.LEFT_X, characterTiles, chunkManager, chunkSafe, worldTile, c, cy, turnTime)) &&
								(!item.isOnlyRenderIfRight() || DecorationCache.checkDirection(Direction.RIGHT_X, characterTiles, chunkManager, chunkSafe, worldTile, c, cy, turnTime))
							) {
							// side checks passed
						} else {
							continue;
						}
						AnimationClip animSeq = null;
						
						List<AnimationClip> allAnim = item.getAnimationVariants();
						int animCount = allAnim.size();
						if( animCount > 0 ) {
							// Picks a variant from the cell position so neighbouring cells differ;
							// at cell (5, 2) with 4 variants, (15 + 14) % 4 = 1.
							int animIndex = ((int)local.getX()*3 + (int)local.getY()*7) % animCount;
							animSeq = allAnim.get(animIndex);
						}
						
						// The single clip is the fallback when there are no variants.
						if( animSeq == null ) {
							animSeq = item.getAnimationClip();
						}
						
						if( animSeq == null ) {
							if( !missingKeys.contains(item.getDecorationName()) ) {
								missingKeys.add(item.getDecorationName());
								Log2.errorWith("Null animation for "+item.getDecorationName(), this);
							}
							continue;
						}
						
						long seedOffset = seed;
						if( !item.isAnimateAllAtSameTime() ) {
							// Staggers animations per cell unless the item asks to animate in
							// sync; cell (5, 2) adds 33 * 5 + 33 * 2 = 231 to the seed.
							seedOffset += (local.getX()*33)+(local.getY()*33);
						}
						
						// The frame name and the image transform further down use the same clock
						// and offset, so they stay on the same frame.
						String animName = animSeq.getNameFrames().itemAtClock(turnState, seedOffset);
						Edge ref = textures.findByName(animName);
						if( ref == null ) {
							if( !missingKeys.contains(animName) ) {
								missingKeys.add(animName);
								Log2.errorWith("Missing "+animName+" decorator graphic", this);
							}
							continue;
						}

						// Vertices are written in fan order top-left, bottom-left, centre,
						// bottom-right, top-right. The corners use the U and V of the region's
						// start and end texels, and the centre uses its middle texel.
						vertexStaging.rewind();
						Texel texelA = ref.getStart();
						Texel texelB = ref.getEnd();
						Texel texelC = ref.getMid();

						// top-left
						interpolateTintTL.copyTo(vertexStaging);
						vertexStaging.putFloat(texelA.getU());
						vertexStaging.putFloat(texelB.getV());

						// bottom-left
						interpolateTintBL.copyTo(vertexStaging);
						vertexStaging.putFloat(texelA.getU());
						vertexStaging.putFloat(texelA.getV());

						// center
						interpolateTintCenter.copyTo(vertexStaging);
						vertexStaging.putFloat(texelC.getU());
						vertexStaging.putFloat(texelC.getV());

						// bottom-right
						interpolateTintBR.copyTo(vertexStaging);
						vertexStaging.putFloat(texelB.getU());
						vertexStaging.putFloat(texelA.getV());

						// top-right
						interpolateTintTR.copyTo(vertexStaging);
						vertexStaging.putFloat(texelB.getU());
						vertexStaging.putFloat(texelB.getV());

						// The model matrix moves to the chunk origin at the small layer depth,
						// then to the cell centre (+0.5), then by the frame's offset. It rotates
						// only when the frame's rotation is nonzero, then scales.
						transform.reset();
						XyTransform seqData = animSeq.getImageFrames().itemAtClock(turnState, seedOffset);
						transform.translate(pcx, pcy, LayerOffsets.layerOffsetSmall());
						transform.translate(ldx, ldy, 0f);
						transform.translate(seqData.getTranslateX(), seqData.getTranslateY(), 0f);
						if( seqData.getRotation() != 0f ) {
							transform.rotate(seqData.getCachedRotation(), 0f, 0f, 1f);
						}
						transform.scale(scaleFactor.getX()*seqData.getScaleX(),
								scaleFactor.getY()*seqData.getScaleY(),
								scaleFactor.getZ());
						MatrixUtil.applyMatrices(device, tempTransform, transform, viewMatrix, projection);
						program.getMatrixUniform().setFloats(context, tempTransform.getMatrix());
						// vertexArray[0] is only filled in upload, so render relies on upload having
						// returned true first. Until then it is 0.
						device.bindVertexArray(context, vertexArray[0]);
						vertexStaging.upload(context);

						// Colour reads four floats at offset 0 and UV two floats at offset 16,
						// both with a 24-byte stride, matching the staging layout.
						srcColorAttr.enable(context);
						device.setAttributePointer(context, srcColorAttr, 24, 0L);
						vertexTextureCoordAttr.enable(context);
						device.setAttributePointer(context, vertexTextureCoordAttr, 24, 16L);

						indexBuffer.upload(context);

						// Bindings and attributes are reset after each draw so the next
						// decoration, or the next layer, starts from unbound state.
						device.drawElements(context, PrimitiveType.TRIANGLE_FAN, indexBuffer.getCount());
						device.unbindArrayBuffer(context);
						device.unbindElementArrayBuffer(context);
						device.bindVertexArray(context, 0);
						srcColorAttr.disable(context);
						vertexTextureCoordAttr.disable(context);
					}
				}
				
				if( worldTile != null ) {
					worldTile.release();
				}
			}
		}

		// Releases every pooled object obtained at the top of render; the per-cell neighbour tiles
		// and grid points were already released inside the loops.
		interpolateTintTL.release();
		interpolateTintBL.release();
		interpolateTintTR.release();
		interpolateTintBR.release();
		interpolateTintCenter.release();
		playerTile.release();
		renderTile.release();
		playerChunk.release();
		renderChunk.release();
		playerLocal.release();
		renderLocal.release();
	}

	@Override
	public boolean upload(GameSession2<U> session, U context) {

		if( !vertexStaging.initialize(context) ) {
			return false;
		}
		if( !indexBuffer.initialize(context) ) {
			return false;
		}
		indexBuffer.rewind();
		indexBuffer.putIndices(indices);

		FloatVertexBuffer<U> vertexBuffer = new FloatVertexBuffer<>(device, 15);

		vertexBuffer.initialize(context);
		vertexBuffer.rewind();
		tileSource.emitTile(vertexBuffer);

		// The id written here is the one render binds before every draw.
		device.generateVertexArrays(context, 1, vertexArray, 0);
		device.bindVertexArray(context, vertexArray[0]);
		vertexBuffer.upload(context);
		program.getPositionAttribute().enable(context);
		program.getPositionAttribute().bind(context);
		device.unbindArrayBuffer(context);
		device.bindVertexArray(context, 0);

		return true;
	}

	@Override
	public String getName() {
		return label;
	}
	
	/**
	 * render treats a null store as a chunk without decorations and skips it.
	 */
	protected DecoratorStore lookupMap(GridPoint chunk) {
		return mapSource.getStore(chunk);
	}
}
