package app.grid.distance;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.render.lighting.WaveMode;
import app.grid.distance.bounds.TileBounds;
import app.render.color.Color;
import app.render.color.ColorAccumulator;
import app.light.data.LightSample;
import app.state.GraphicsSettings;
import app.game.session.GameSession2;
import app.biome.MathUtil;
import world.chunk.ChunkData;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link SubChunkLights} loader for lookup of the base light color at any point in the world.
 * Light is spread from stationary decorators and stored per chunk.
 *
 */
public class LightPropagator {
    /**
     * This is only a scratch list for propagateChunk's neighbor pass; clear() walks the map
     * instead.
     */
    private final List<GridPoint> loadedKeys = new ArrayList<>();
    private final Map<GridPoint, SubChunkLights> chunkLights = new HashMap<>();

    // ------------------------------ Internal ------------------------------

    /**
     * Spread the light of the stationary decorators in the chunk at the grid point.
     *
     * @param session
     *            the session to verify data in calculation
     * @param gridPoint
     *            the grid point to start loading decorators from
     */
    private void loadChunk(final GameSession2<?> session, final GridPoint gridPoint) {
        // get chunk info for this tile
        final Tile chunkWorldPos = TileBounds.fromTilePosition(gridPoint);
        final GridPoint chunkTiles = GridPoint.fromPosition(
            chunkWorldPos,
            gridPoint.getZ()
        );
        chunkWorldPos.release();
        final ChunkData chunkData = session.getBiomeDatabase().getChunkCache().getChunk(chunkTiles);
        if (chunkData == null) {
            chunkTiles.recycle();
            return;
        }

        // store all light decorators in the chunk
        final DecoratorStore decorators = session.getDecoratorState().getStore(chunkTiles);
        if (decorators == null) {
            chunkTiles.recycle();
            return;
        }

        // store the light of this chunk, starting from the ambient color
        final SubChunkLights light = SubChunkLights.obtain(gridPoint, session.getCacheState().getLightState().getGlobalColor());
        // The section is stored before light is spread. A recursive getChunkLight call for a tile
        // in this grid point then finds it instead of loading it again.
        this.chunkLights.put(gridPoint.copy(), light);
        final byte[] tileData = chunkData.getData();
        // The double starts build world points for rays, and the long starts build tile positions.
        final double chunkStartX = chunkTiles.getX() * 64F;
        final double chunkStartY = chunkTiles.getY()
            * 64F;
        final long zLevel = chunkTiles.getZ();
        final long startX = chunkTiles.getX() * 64L;
        final long startY = chunkTiles.getY()
            * 64L;
        chunkTiles.recycle();

        final List<Tile> typedList = decorators.getPlainTiles();
        final int chunkTypeCount = typedList.size();

        // get all light sources and index into map
        for (int typeIndex = 0; typeIndex < chunkTypeCount; typeIndex++) {
            // iterate through possibilities including world position
            final Tile position = typedList.get(typeIndex);
            if (!light.containsCoords(position.getX() + startX, position.getY() + startY)) {
                continue;
            }

            // establish tile world center given x,y coordinate
            final double decX = position.getX() * 1F;
            final double decY = position.getY() * 1F;
            final double decXt = decX + .5;
            final double decYt = decY + .5;

            final List<DecoratorDefinition> decoratorList = decorators.decoratorsAt(position);
            if (decoratorList == null) {
                continue;
            }
            final int decoratorCount = decoratorList.size();

            // create ray origins for lighting given source decorators
            for (int decoratorIndex = 0; decoratorIndex < decoratorCount; decoratorIndex++) {
                final DecoratorDefinition decorator = decoratorList.get(decoratorIndex);
                // Only static decorators (WaveMode.NONE) are spread here, the reverse of
                // LightUpdater.
                if (decorator.getLightTransition() != WaveMode.NONE) {
                    continue;
                }
                final LightSample source = decorator.getLightSource();
                if (source == null || source.isTransparent()) {
                    continue;
                }
                final Color light1 = source.getLight();

                // the high bit of the tile data is required as well
                final boolean isWall = decorator.isVisible()
                    && (tileData[MathUtil.chunkKey(position)] & (byte) 0b1000_0000) == (byte) 0b1000_0000;
                final List<WorldPoint> collision = new ArrayList<>();
                if (isWall) {
                    // single ray origin at the tile center
                    collision.add(WorldPoint.of(chunkStartX + decXt, chunkStartY + decYt));
                }
                else {
                    // ray origins at the four tile corners
                    final double collisionStartX = chunkStartX + decX;
                    final double collisionStartY = chunkStartY + decY;
                    collision.add(WorldPoint.of(collisionStartX, collisionStartY));
                    collision.add(WorldPoint.of(collisionStartX + 1, collisionStartY));
                    collision.add(WorldPoint.of(collisionStartX, collisionStartY + 1));
                    collision.add(WorldPoint.of(
                        collisionStartX + 1,
                        collisionStartY + 1
                    ));
                }

                // calculate light spread in a radius around this point
                final double rangeRatio = 1 / source.getRadius();
                // calculate search distance given range and radius
                final double maxDistance = source.getIntensity();
                final double rangeSquared = maxDistance * maxDistance;
                final int searchDistance = (int) maxDistance + 1;

                // search all points in a surrounding radius to determine which will be illuminated
                final int lightSources = collision.size();
                final int offset = -searchDistance;
                for (int x = offset; x <= searchDistance; x++) {
                    for (int y = offset; y <= searchDistance; y++) {
                        // calculate light intensity given range from original
                        final WorldPoint tilePoint = WorldPoint.of(
                            (x + position.getX()) * 1F + chunkStartX,
                            (y + position.getY())
                                * 1F + chunkStartY
                        );
                        WorldPoint point = null;
                        double closest = Double.MAX_VALUE;
                        for (int i = 0; i < lightSources; i++) {
                            // determine which collision point is closest to the tile position
                            final WorldPoint light2 = collision.get(i);
                            final double distance = tilePoint.distanceSquaredTo(light2);
                            if (distance < closest) {
                                closest = distance;
                                point = light2;
                            }
                        }
                        // skip tiles that are beyond max distance
                        if (closest > rangeSquared) {
                            tilePoint.release();
                            continue;
                        }
                        // check for a blocker between the nearest origin and the tile
                        final WorldPoint nearBlock = session.getPurchaseState()
                            .findRouteBetween(null, point, tilePoint, zLevel, maxDistance);
                        // A ray that stops within about a third of a tile of the target still
                        // lights it.
                        if (nearBlock != null
                            && !nearBlock.isWithin(tilePoint, 0.3333333432674408)) {
                            // there is a collision, do not apply light
                            tilePoint.release();
                            continue;
                        }
                        // closest is a squared distance. For example, radius 2 and closest 4 give
                        // 1 / (1 + 0.1 * 0.5 * 4), about 0.833.
                        final float intensity = (float) (1 / (1 + .1 * rangeRatio * closest));
                        final ColorAccumulator light2 = ColorAccumulator.obtain();
                        light2.setFrom(light1);
                        light2.scale(intensity);
                        // Light that has faded to nothing is dropped.
                        if (light2.isTransparent()) {
                            // skip updates that have no effect
                            light2.release();
                            tilePoint.release();
                            continue;
                        }
                        final Tile placement = Tile.of(
                            startX + x + position.getX(),
                            startY + y + position.getY()
                        );
                        // Tiles past this section's edge are blended into the neighboring section,
                        // loading it if needed. Loading it can spread that section's own
                        // decorators too.
                        if (light.containsPoint(placement)) {
                            light.setLight(light2, placement);
                        }
                        else {
                            final SubChunkLights lightNew = this.getChunkLight(session, placement, zLevel);
                            if (lightNew != null) {
                                lightNew.setLight(light2, placement);
                            }
                        }
                        placement.release();
                        light2.release();
                        tilePoint.release();
                    }
                }
                // Ray origins are released after each decorator.
                for (int i = 0; i < collision.size(); i++) {
                    collision.get(i).release();
                }
            }
        }
    }

    /**
     * Ensure the light section at the grid point is loaded.
     *
     * @param session
     *            the session to verify data in calculation
     * @param gridPoint
     *            the grid point to query to ensure loaded
     * @param includeNeighbors
     *            true if neighbors should be loaded as well
     */
    private void propagateChunk(final GameSession2<?> session, final GridPoint gridPoint, final boolean includeNeighbors) {
        // load light at this position in the world
        if (!this.chunkLights.containsKey(gridPoint)) {
            this.loadChunk(session, gridPoint);
        }
        if (!includeNeighbors) {
            return;
        }
        // load neighboring light sections if needed
        gridPoint.addNeighbors(this.loadedKeys);
        final int loadedCount = this.loadedKeys.size();
        for (int i = 0; i < loadedCount; i++) {
            final GridPoint point = this.loadedKeys.get(i);
            if (!this.chunkLights.containsKey(point)) {
                this.loadChunk(session, point);
            }
            point.recycle();
        }
        this.loadedKeys.clear();
    }

    /**
     * Return the light section containing the position, loading it if needed.
     *
     * @param session
     *            the session to verify data in calculation
     * @param position
     *            the world position in real-coordinates, not abstracted to the tile grid
     * @param zLevel
     *            the Z-level of the light
     * @return the light info for the tile position, will be null if it could not be loaded
     */
    private SubChunkLights getChunkLight(final GameSession2<?> session, final Tile position, final long zLevel) {
        final GridPoint gridPoint = GraphicsSettings.chunkOf(position, zLevel);
        this.propagateChunk(session, gridPoint, false);
        final SubChunkLights lightSection = this.chunkLights.get(gridPoint);
        gridPoint.recycle();
        return lightSection == null ? null : lightSection;
    }

    // ------------------------------ Public ------------------------------

    /** Clear all light information as a new load occurs. */
    public void clear() {
        // return all to main queue
        for (Map.Entry<GridPoint, SubChunkLights> entry : this.chunkLights.entrySet()) {
            // Keys are copies owned by this class, so they are recycled along with the released
            // sections.
            entry.getKey().recycle();
            entry.getValue().release();
        }
        this.chunkLights.clear();
    }

    /**
     * Blend the stored light at the given position into the given light.
     *
     * @param session
     *            the session to verify data in calculation
     * @param position
     *            the world position in real-coordinates, not abstracted to the tile grid
     * @param zLevel
     *            the current Z-level of the calling player to show relevant light effects
     * @param light
     *            the light to blend the stored light into
     */
    public void addLight(final GameSession2<?> session, final Tile position, final long zLevel, final ColorAccumulator light) {
        // verify initial section is loaded
        final GridPoint gridPoint = GraphicsSettings.chunkOf(position, zLevel);
        // Neighbors are loaded first because their decorators blend light across the boundary into
        // this section.
        this.propagateChunk(session, gridPoint, true);
        final SubChunkLights lightSection = this.chunkLights.get(gridPoint);
        gridPoint.recycle();
        if (lightSection == null) {
            return;
        }
        // update caller with world light info for initial light point
        final ColorAccumulator lightInfo = lightSection.getLight(position);
        if (lightInfo != null) {
            light.blendColor(lightInfo);
        }
    }
}
