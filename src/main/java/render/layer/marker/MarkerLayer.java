/*
 * Draws marker sprites over the far view: the player's marker named by the PLAYER_MARKER setting,
 * and decoration marker graphics, limited to the visible tile rectangle. upload must run first; it
 * writes the fan indices, creates the vertex array and stores the single-tile positions in it.
 * render walks each visible chunk and, for each marker to show, rewrites a five-vertex color and
 * UV buffer, rebuilds a model matrix, combines it with view and projection and draws a triangle
 * fan. The two MatrixOps fields and five pooled color accumulators are reused for every marker,
 * and all pooled tiles and points are released before render returns.
 */
package render.layer.marker;

import app.animation.model.AnimationClip;
import app.animation.model.AnimationLibrary;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.decorator.PooledDecorationList;
import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.GridPoint;
import app.geometry.Texel;
import app.geometry.Tile;
import app.geometry.Vector3F;
import app.geometry.XyTransform;
import app.config.GameSetting;
import app.config.GameSettings;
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
import app.state.TurnState;
import app.texture.source.TextureGroup;
import app.texture.source.TextureSource;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.util.math.MatrixUtil;
import world.chunk.DiscoveryMask;

import java.util.List;

public class MarkerLayer<U> implements TileLayer<U> {
	/**
	 * Opaque white is the only vertex color used; all five accumulators are set from it before
	 * each marker is written.
	 */
	private static final Color WHITE = Color.of(1f, 1f, 1f, 1f);
	private final short[] indexData = SingleTileMesh.indices();
	private final DecorationCache map;
	/**
	 * Animation clip name for the player's marker, or null when the setting is absent or empty;
	 * null turns the player marker off.
	 */
	private final String playerMarker;
	private final TextureProgram<U> program;
	private final RenderApi<U> renderDevice;
	private final FloatVertexBuffer<U> vertexBuffer;
	/**
	 * One vertex array name, filled by upload and bound by render for each marker draw.
	 */
	private final int[] vertexArray;
	private final ShortIndexBuffer<U> indexBuffer;
	private final SingleTileMesh singleTileModel;
	/**
	 * Centre of the single-tile mesh, used as the scale base: x and y are multiplied by 10 and the
	 * frame's scale, and z is used as is.
	 */
	private final Vector3F tileSize;
	/**
	 * transform is rebuilt from reset for each marker, and markerTransform receives it combined
	 * with view and projection; both are reused across all draws.
	 */
	private final MatrixOps<U> transform;
	private final MatrixOps<U> markerTransform;

	public MarkerLayer(final DecorationCache map, final TurnState turnState,
		final ShapeRegistry shapeRegistry, final TextureProgram<U> program,
		final RenderApi<U> renderDevice, final GameSettings settings) {
		super();
		this.map = map;
		String marker = settings.getString(GameSetting.PLAYER_MARKER);

		if (marker != null) {
			// An empty string counts the same as an absent setting.
			marker = "".equals(marker) ? null : marker;
		}

		this.playerMarker = marker;
		this.program = program;
		this.renderDevice = renderDevice;

		// 30 floats: five vertices of RGBA color plus UV, six floats each.
		this.vertexBuffer = new FloatVertexBuffer<>(renderDevice, 30);
		this.vertexArray = new int[1];
		this.indexBuffer = new ShortIndexBuffer<>(renderDevice, indexData.length);
		this.singleTileModel = (SingleTileMesh) shapeRegistry.shapeFor(TileShape.SINGLE_TILE);
		this.tileSize = singleTileModel.getCenter();
		this.transform = renderDevice.acquireMatrixOps();
		this.markerTransform = renderDevice.acquireMatrixOps();
	}

	@Override
	public void render(final GameSession2<U> session, final U renderStateHandle) {
		// Nothing is drawn outside the far view.
		if (!session.getGlobalStore().isFarView()) {
			return;
		}

		// These are the bottom-left and top-right view corners as tiles, each split into chunk and
		// local coordinates; all six tiles are released at the end of render.
		final Tile playerTile = Tile.fromWorld(session.getGlobalStore().getViewLeft(),
			session.getGlobalStore().getViewBottom());
		final Tile targetTile = Tile.fromWorld(session.getGlobalStore().getViewRight(),
			session.getGlobalStore().getViewTop());

		final Tile playerChunk = CoordinateUtil.toChunkCoords(playerTile);
		final Tile targetChunk = CoordinateUtil.toChunkCoords(targetTile);

		final Tile playerLocal = CoordinateUtil.toLocalCoords(playerTile);
		final Tile targetLocal = CoordinateUtil.toLocalCoords(targetTile);

		session.getProgramBase().setProgram(renderStateHandle, this.program);
		// Markers sample the MENUS_AND_TEXT texture set, and marker texture names are looked up in
		// that same set below.
		session.getProgramBase().setState(renderStateHandle, TextureGroup.MENUS_AND_TEXT);
		final MatrixOps<?> view = session.getGlobalStore().getViewMatrix();
		final MatrixOps<?> projection = session.getGlobalStore().getProjectionMatrix();

		session.getProgramBase().setBlend(renderStateHandle, true, renderDevice.getBlendFactorOne(),
			renderDevice.getBlendFactorOneMinusSrcAlpha());

		final TextureSource textureSource = session.getProgramBase().getState(TextureGroup.MENUS_AND_TEXT);
		final long zLevel = session.getGlobalStore().getDepth();
		final VertexAttribute<U> srcColor = this.program.getSrcColorAttribute();
		final VertexAttribute<U> texCoord = this.program.getVertexTextureCoordAttribute();

		// The sampler reads texture unit 0, and the diffuse value is the account's brightness.
		program.getTextureUniform().setInt(renderStateHandle, 0);

		program.getDiffuseUniform().setFloat(renderStateHandle, session.getAccountState().getBrightness());

		// Five pooled accumulators, one per fan vertex, shared by every marker in this call and
		// released after the loops.
		final ColorAccumulator colorA = ColorAccumulator.obtain();
		final ColorAccumulator colorB = ColorAccumulator.obtain();
		final ColorAccumulator colorC = ColorAccumulator.obtain();
		final ColorAccumulator colorD = ColorAccumulator.obtain();
		final ColorAccumulator colorE = ColorAccumulator.obtain();
		final AnimationLibrary animations = session.getGameServices().getAnimationLibrary();

		final TurnState turnState = session.getEphemeralStore();
		final Tile cameraCenter = session.getItemState().getPlayerEntity().getLocation();
		// cameraPoint is compared with the loop's chunk x and y to find the chunk that holds the
		// player.
		final GridPoint cameraPoint = GridPoint.fromPosition(cameraCenter,
			session.getItemState().getPlayerEntity().getCreatedAt());

		// walk every chunk between the two corners, limited to their local tile ranges
		for (long y = playerChunk.getY(); y < targetChunk.getY() + 1; ++y) {

			// Chunks are 64 tiles across, so chunk y 2 starts at world y 128.
			final float worldY = y * 64.0f + 0.0f;

			// Only the first and last chunk rows are clipped; for example, player chunk y 2 at
			// local y 10 and target chunk y 3 at local y 5 give rows 10 to 64 in chunk 2 and 0 to
			// 5 in chunk 3, and the checks below treat both ends as inclusive.
			final int startY
				= playerChunk.getY() == y ? (int) playerLocal.getY() : 0;

			final int endY
				= targetChunk.getY() == y ? (int) targetLocal.getY()
					: 64;

			for (long x = playerChunk.getX(); x < targetChunk.getX() + 1; ++x) {

				final float worldX = x * 64.0f + 0.0f;

				final int startX;
				final int endX;
				// In the player's chunk column x starts at the player's local x, and in other
				// columns at 0. It runs to the target's local x in the target's column, or to 64
				// elsewhere.
				if (playerChunk.getX() == x) {
					startX = (int) playerLocal.getX();
					endX = targetChunk.getX() == x ? (int) targetLocal.getX() : 64;
				} else {
					endX = targetChunk.getX() == x ? (int) targetLocal.getX() : 64;
					startX = 0;
				}

				// The player marker is drawn only in the chunk that holds the player, and only
				// when its local tile falls inside this chunk's clipped range.
				if (playerMarker != null
					&& cameraPoint.getX() == x
					&& cameraPoint.getY() == y) {
					final Tile localTile = CoordinateUtil.toLocalCoords(cameraCenter);
					if (localTile.getX() >= startX && localTile.getX() <= endX) {
						if (localTile.getY() >= startY && localTile.getY() <= endY) {
							final float markerY = (localTile.getY() * 1.0f) + 0.5f;
							final float markerX = (localTile.getX() * 1.0f) + 0.5f;

							// Every branch releases this tile once its coordinates are taken,
							// since it was obtained from a conversion that must be returned.
							localTile.release();

							final Color white = WHITE;
							colorA.setFrom(white);
							colorB.setFrom(white);
							colorC.setFrom(white);
							colorD.setFrom(white);
							colorE.setFrom(white);

							final AnimationClip markerAnimation = animations.getClip(playerMarker);

							if (markerAnimation == null) {
								continue;
							}

							// Frame 0 of the clip's name track at the turn clock picks the texture
							// region; a name missing from the texture set skips the draw.
							final String markerTextureName = markerAnimation.getNameFrames().itemAtClock(turnState, 0);

							final Edge edge = textureSource.findByName(markerTextureName);
							if (edge == null) {
								continue;
							}

							vertexBuffer.rewind();

							// Five UVs: the region's four corners from start and end plus its
							// middle, which must line up with the five positions emitTile wrote in
							// upload.
							final Texel startTexel = edge.getStart();
							final Texel endTexel = edge.getEnd();
							final Texel midTexel = edge.getMid();

							vertexBuffer.putFloat(colorB.red());
							vertexBuffer.putFloat(colorB.green());
							vertexBuffer.putFloat(colorB.blue());
							vertexBuffer.putFloat(colorB.alpha());
							vertexBuffer.putFloat(startTexel.getU());
							vertexBuffer.putFloat(endTexel.getV());

							vertexBuffer.putFloat(colorD.red());
							vertexBuffer.putFloat(colorD.green());
							vertexBuffer.putFloat(colorD.blue());
							vertexBuffer.putFloat(colorD.alpha());
							vertexBuffer.putFloat(startTexel.getU());
							vertexBuffer.putFloat(startTexel.getV());

							vertexBuffer.putFloat(colorA.red());
							vertexBuffer.putFloat(colorA.green());
							vertexBuffer.putFloat(colorA.blue());
							vertexBuffer.putFloat(colorA.alpha());
							vertexBuffer.putFloat(midTexel.getU());
							vertexBuffer.putFloat(midTexel.getV());

							vertexBuffer.putFloat(colorE.red());
							vertexBuffer.putFloat(colorE.green());
							vertexBuffer.putFloat(colorE.blue());
							vertexBuffer.putFloat(colorE.alpha());
							vertexBuffer.putFloat(endTexel.getU());
							vertexBuffer.putFloat(startTexel.getV());

							vertexBuffer.putFloat(colorC.red());
							vertexBuffer.putFloat(colorC.green());
							vertexBuffer.putFloat(colorC.blue());
							vertexBuffer.putFloat(colorC.alpha());
							vertexBuffer.putFloat(endTexel.getU());
							vertexBuffer.putFloat(endTexel.getV());

							// Model matrix: chunk origin at layerOffsetSmall depth, then the tile
							// centre (+0.5), then the frame's offset, scale and optional z
							// rotation; for example, local tile (3, 7) in chunk (1, 0) centres the
							// marker at world (67.5, 7.5).
							transform.reset();
							transform.translate(worldX, worldY, LayerOffsets.layerOffsetSmall());
							transform.translate(markerX, markerY, 0.0f);

							final XyTransform frame = markerAnimation.getImageFrames()
								.itemAtClock(turnState, 0);

							transform.translate(frame.getTranslateX(), frame.getTranslateY(), 0);

							transform.scale(tileSize.getX()
							* 10 * frame.getScaleX(), tileSize.getY()
							* 10 * frame.getScaleY(), tileSize.getZ());

							if (frame.getRotation() != 0.0f) {
								transform.rotate(frame.getCachedRotation(), 0.0f, 0.0f, 1.0f);
							}

							// Combines transform with view and projection into markerTransform,
							// whose array becomes the matrix uniform.
							MatrixUtil.applyMatrices(renderDevice, markerTransform, transform, view, projection);

							program.getMatrixUniform().setFloats(renderStateHandle,
								markerTransform.getMatrix());

							// Binding the vertex array first lets the color and UV pointers join
							// the position attribute stored by upload.
							renderDevice.bindVertexArray(renderStateHandle, vertexArray[0]);

							vertexBuffer.upload(renderStateHandle);

							// A 24-byte stride is six 4-byte floats, and UV starts after the four
							// color floats, at byte 16.
							final int stride = 24;
							srcColor.enable(renderStateHandle);
							renderDevice.setAttributePointer(renderStateHandle, srcColor,
								stride, 0);

							texCoord.enable(renderStateHandle);
							renderDevice.setAttributePointer(renderStateHandle, texCoord,
								stride, 16);

							indexBuffer.upload(renderStateHandle);
							renderDevice.drawElements(renderStateHandle, PrimitiveType.TRIANGLE_FAN, indexBuffer.getCount());

							// Unbinding buffers and the array and disabling both attributes after
							// each draw leaves no marker state for the next draw or for later
							// layers.
							renderDevice.unbindArrayBuffer(renderStateHandle);

							renderDevice.unbindElementArrayBuffer(renderStateHandle);

							renderDevice.bindVertexArray(renderStateHandle, 0);

							srcColor.disable(renderStateHandle);
							texCoord.disable(renderStateHandle);
						} else {

							localTile.release();
						}
					} else {

						localTile.release();
					}
				}

				// Pooled point for this chunk at the view depth; it is recycled on every path,
				// including both skips below.
				final GridPoint point = GridPoint.of(x, y, zLevel);
				final DecoratorStore store = this.decorationsAt(point);

				if (store == null) {
					point.recycle();
					continue;
				}

				// A chunk with decorations but no discovery mask is logged and skipped.
				final DiscoveryMask discMap = session.getPrefsState().getState(point);

				if (discMap == null) {
					Log2.errorWith("Null discovered map for " + point, this);
					point.recycle();
					continue;
				}

				final List<PooledDecorationList> byTile = store.getTiles();
				for (int i = 0; i < byTile.size(); ++i) {
					final PooledDecorationList tile = byTile.get(i);
					final Tile localTile = tile.getPlacement();
					final List<DecoratorDefinition> decorations = tile.getDecorations();

					if (decorations == null) {
						continue;
					}

					// Same inclusive local range test as for the player marker.
					if (localTile.getX() >= startX && localTile.getX() <= endX) {
						if (localTile.getY() >= startY && localTile.getY() <= endY) {
							final boolean discovered = discMap.isDiscovered((int) localTile.getX(),
								(int) localTile.getY());

							// Tile centre shared by every decoration on this tile.
							final float markerY = (localTile.getY() * 1.0f) + 0.5f;
							final float markerX = (localTile.getX() * 1.0f) + 0.5f;

							final Color white = WHITE;
							colorB.setFrom(white);
							colorC.setFrom(white);
							colorD.setFrom(white);
							colorE.setFrom(white);
							colorA.setFrom(white);

							for (int j = 0; j < decorations.size(); ++j) {
								final DecoratorDefinition def = decorations.get(j);

								final String markerGuid = def.getMarkerGraphicGuid();

								// A decoration needs a marker graphic, and on an undiscovered tile
								// it is drawn only when its definition allows showing the marker
								// there.
								if (markerGuid == null || (!discovered && !def.isShowMarkerNotDiscovered())) {
									continue;
								}

								final AnimationClip markerAnimation = animations.getClip(markerGuid);
								if (markerAnimation == null) {
									continue;
								}

								final String markerTextureName = markerAnimation.getNameFrames().itemAtClock(turnState, 0);

								final Edge edge = textureSource.findByName(markerTextureName);
								if (edge == null) {
									continue;
								}

								vertexBuffer.rewind();

								final Texel startTexel = edge.getStart();
								final Texel endTexel = edge.getEnd();
								final Texel midTexel = edge.getMid();

								vertexBuffer.putFloat(colorB.red());
								vertexBuffer.putFloat(colorB.green());
								vertexBuffer.putFloat(colorB.blue());
								vertexBuffer.putFloat(colorB.alpha());
								vertexBuffer.putFloat(startTexel.getU());
								vertexBuffer.putFloat(endTexel.getV());

								vertexBuffer.putFloat(colorD.red());
								vertexBuffer.putFloat(colorD.green());
								vertexBuffer.putFloat(colorD.blue());
								vertexBuffer.putFloat(colorD.alpha());
								vertexBuffer.putFloat(startTexel.getU());
								vertexBuffer.putFloat(startTexel.getV());

								vertexBuffer.putFloat(colorA.red());
								vertexBuffer.putFloat(colorA.green());
								vertexBuffer.putFloat(colorA.blue());
								vertexBuffer.putFloat(colorA.alpha());
								vertexBuffer.putFloat(midTexel.getU());
								vertexBuffer.putFloat(midTexel.getV());

								vertexBuffer.putFloat(colorE.red());
								vertexBuffer.putFloat(colorE.green());
								vertexBuffer.putFloat(colorE.blue());
								vertexBuffer.putFloat(colorE.alpha());
								vertexBuffer.putFloat(endTexel.getU());
								vertexBuffer.putFloat(startTexel.getV());

								vertexBuffer.putFloat(colorC.red());
								vertexBuffer.putFloat(colorC.green());
								vertexBuffer.putFloat(colorC.blue());
								vertexBuffer.putFloat(colorC.alpha());
								vertexBuffer.putFloat(endTexel.getU());
								vertexBuffer.putFloat(endTexel.getV());

								// Same matrix steps as for the player marker; the frame is read
								// before the translations, but its offset, scale and rotation are
								// applied after them.
								transform.reset();

								final XyTransform frame = markerAnimation.getImageFrames()
									.itemAtClock(turnState, 0);

								transform.translate(worldX, worldY, LayerOffsets.layerOffsetSmall());
								transform.translate(markerX, markerY, 0.0f);

								transform.translate(frame.getTranslateX(), frame.getTranslateY(), 0);

								transform.scale(tileSize.getX()
								* 10 * frame.getScaleX(), tileSize.getY()
								* 10 * frame.getScaleY(), tileSize.getZ());

								if (frame.getRotation() != 0.0f) {
									transform.rotate(frame.getCachedRotation(), 0.0f, 0.0f, 1.0f);
								}

								MatrixUtil.applyMatrices(renderDevice, markerTransform, transform, view, projection);

								program.getMatrixUniform().setFloats(renderStateHandle,
									markerTransform.getMatrix());

								renderDevice.bindVertexArray(renderStateHandle, vertexArray[0]);

								vertexBuffer.upload(renderStateHandle);

								final int stride = 24;
								srcColor.enable(renderStateHandle);
								renderDevice.setAttributePointer(renderStateHandle, srcColor,
									stride, 0);

								texCoord.enable(renderStateHandle);
								renderDevice.setAttributePointer(renderStateHandle, texCoord,
									stride, 16);

								indexBuffer.upload(renderStateHandle);

								renderDevice.drawElements(renderStateHandle, PrimitiveType.TRIANGLE_FAN, indexBuffer.getCount());

								renderDevice.unbindArrayBuffer(renderStateHandle);

								renderDevice.unbindElementArrayBuffer(renderStateHandle);

								renderDevice.bindVertexArray(renderStateHandle, 0);

								srcColor.disable(renderStateHandle);
								texCoord.disable(renderStateHandle);
							}
						}
					}
				}

				point.recycle();
			}
		}

		// Returns the pooled objects taken at the start of render; loop-local tiles and points
		// were already returned inside the loops.
		cameraPoint.recycle();
		colorB.release();
		colorD.release();
		colorC.release();
		colorE.release();
		colorA.release();
		playerTile.release();
		targetTile.release();
		playerChunk.release();
		targetChunk.release();
		playerLocal.release();
		targetLocal.release();
	}

	@Override
	public boolean upload(final GameSession2<U> session, final U renderStateHandle) {
		// Stops at the first buffer that fails to initialize, and in that case no vertex array is
		// generated.
		if (!vertexBuffer.initialize(renderStateHandle)) {
			return false;
		}

		if (!indexBuffer.initialize(renderStateHandle)) {
			return false;
		}

		indexBuffer.rewind();
		// Fan indices from SingleTileMesh are written once here and uploaded again for each marker
		// in render.
		indexBuffer.putIndices(indexData);

		// 15 floats: the x, y, z of one tile's five vertices from emitTile; no field keeps this
		// buffer, and its data is reached through the vertex array.
		final FloatVertexBuffer<U> positions
			= new FloatVertexBuffer<>(renderDevice, 15);

		positions.initialize(renderStateHandle);
		positions.rewind();
		singleTileModel.emitTile(positions);

		renderDevice.generateVertexArrays(renderStateHandle, 1, this.vertexArray, 0);

		renderDevice.bindVertexArray(renderStateHandle, this.vertexArray[0]);

		positions.upload(renderStateHandle);

		// Only position is set up here, while color and UV pointers are set for each draw in
		// render.
		this.program.getPositionAttribute().enable(renderStateHandle);
		this.program.getPositionAttribute().bind(renderStateHandle);

		renderDevice.unbindArrayBuffer(renderStateHandle);

		renderDevice.bindVertexArray(renderStateHandle, 0);

		return true;
	}

	@Override
	public String getName() {
		return "Marker Layer";
	}

	/**
	 * Decoration store for a chunk point; render skips the chunk when this is null.
	 */
	protected DecoratorStore decorationsAt(final GridPoint point) {
		return map.getStore(point);
	}
}
