package app.grid.distance;

import app.geometry.GridPoint;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.notice.EphemeraCategory;
import app.notice.ephemera.Ephemera;
import app.render.lighting.WaveMode;
import app.grid.distance.bounds.TileBounds;
import app.render.color.ColorAccumulator;
import app.light.data.LightSample;
import app.render.effect.Effect;
import app.render.effect.EffectGroup;
import app.state.GraphicsSettings;
import app.state.WorldRandom;
import app.game.session.GameSession2;
import world.chunk.ChunkData;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * {@link ChunkLightSection} loader for lookup of light effects at any point in the world.
 * Effects are managed per chunk.
 *
 */
public class LightUpdater {
    /**
     * Each neighbor pass has its own scratch list. A pass running inside another, such as addLight
     * calling propagateSky, therefore never clears the list the outer loop is reading.
     */
    private final List<GridPoint> pendingSkyKeys = new ArrayList<>();
    private final List<GridPoint> pendingBlockKeys = new ArrayList<>();
    private final List<GridPoint> pendingColumnKeys = new ArrayList<>();
    private final List<GridPoint> pendingLightKeys = new ArrayList<>();
    /**
     * Map keys are copies owned by this class. loadedKeys holds the same instances so clear() can
     * recycle them.
     */
    private final Map<GridPoint, ChunkLightSection> chunkLights = new HashMap<>();
    private final List<GridPoint> loadedKeys = new ArrayList<>();

    // ------------------------------ Internal ------------------------------

    /**
     * Load the light effects of the decorators and ephemera in the chunk at the grid point.
     *
     * @param session
     *            the session to verify data in calculation
     * @param gridPoint
     *            the grid point to start loading decorators from
     */
    private void loadChunk(final GameSession2<?> session, final GridPoint gridPoint) {
        // get chunk info for this tile
        final Tile chunkWorldPos = TileBounds.fromTilePosition(gridPoint);
        // chunkTiles is recycled on every exit path below.
        final GridPoint chunkTiles = GridPoint.fromPosition(
            chunkWorldPos,
            gridPoint.getZ()
        );
        chunkWorldPos.release();
        final ChunkData chunkData = session.getBiomeDatabase().getChunkCache().getChunk(chunkTiles);
        // With no chunk or no decorators, no section is stored. A later call will try to load this
        // grid point again.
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
        // store info about light effects in tile chunk across this floor section
        final ChunkLightSection light = ChunkLightSection.obtain(gridPoint);
        // The key is a copy because callers recycle gridPoint after the call.
        final GridPoint deepCopy = gridPoint.copy();
        this.chunkLights.put(deepCopy, light);
        this.loadedKeys.add(deepCopy);
        final long zLevel = chunkTiles.getZ();
        // This converts chunk-local tile positions to world tiles at 64 tiles per chunk. For
        // example, chunk x 2 starts at world x 128.
        final long startX = chunkTiles.getX() * 64L;
        final long startY = chunkTiles.getY()
            * 64L;
        chunkTiles.recycle();
        final List<Tile> typedList = decorators.getTypedTiles();
        final int chunkTypeCount = typedList.size();
        // get all light sources and index into map
        for (int typeIndex = 0; typeIndex < chunkTypeCount; typeIndex++) {
            // iterate through possibilities including world position
            final Tile position = typedList.get(typeIndex);
            // Decorators outside this section's bounds are skipped.
            if (!light.containsCoords(position.getX() + startX, position.getY() + startY)) {
                continue;
            }
            final List<DecoratorDefinition> decoratorList = decorators.decoratorsAt(position);
            if (decoratorList == null) {
                continue;
            }
            final int decoratorCount = decoratorList.size();
            if (decoratorCount == 0) {
                continue;
            }
            // initialize effects holder given single tile, stationary light
            final Tile effectPosition = Tile.of(
                position.getX() + startX,
                position.getY() + startY
            );
            final EffectGroup lightEffect = EffectGroup.obtain(effectPosition, zLevel);
            effectPosition.release();
            // add light sources from the list
            for (int decoratorIndex = 0; decoratorIndex < decoratorCount; decoratorIndex++) {
                final DecoratorDefinition decorator = decoratorList.get(decoratorIndex);
                // Only animated decorators are handled here; LightPropagator handles the ones with
                // WaveMode.NONE.
                if (decorator.getLightTransition() == WaveMode.NONE) {
                    continue;
                }
                final LightSample start = decorator.getLightSource();
                final LightSample end = decorator.getLightEnd();
                // A decorator is skipped only when both ends are missing or transparent. One
                // visible end is enough to add the effect.
                if ((start == null || start.isTransparent()) && (end == null || end.isTransparent())) {
                    continue;
                }
                lightEffect.add(
                    Effect.obtain(
                        start,
                        end,
                        decorator.getLightTransition(),
                        decorator.getLightTransitionTimeMs(),
                        decorator.isAnimateAllAtSameTime()
                    )
                );
            }
            // register the effects with the light section
            light.addLight(lightEffect);
        }
        final long playZ = gridPoint.getZ();
        // append all light sources from ephemera list that match the world Z-level
        for (EphemeraCategory category : EphemeraCategory.getDefaults()) {
            List<Ephemera> list = session.getEphemeraState().getLayer(category);
            final int ephemera = list.size();
            // iterate through possibilities including world position
            for (int i = 0; i < ephemera; i++) {
                final Ephemera item = list.get(i);
                // Only ephemera with isLightSource() true and getDuration() equal to the section's Z
                // are used.
                if (!item.isLightSource() || item.getDuration() != playZ) {
                    continue;
                }
                final LightSample start = item.getStartLight();
                final LightSample end = item.getEndLight();
                // Unlike decorators, ephemera need both ends present.
                if (start == null || end == null) {
                    continue;
                }
                final WorldPoint point = item.getTimer();
                final Tile position = Tile.fromWorld(point.getX(), point.getY());
                // The tile is released on every path, whether or not it lies in the section.
                if (light.containsPoint(position)) {
                    final Effect lightInfo = Effect.obtain(
                        start,
                        end,
                        item.getLightTransition(),
                        item.getLightTransitionMs(),
                        true
                    );
                    // check for light effects
                    boolean isInitialLight = false;
                    // An existing group at the tile is reused, so each position maps to one group
                    // in lightByPosition.
                    EffectGroup lightEffect = light.getLight(position);
                    if (lightEffect == null) {
                        lightEffect = EffectGroup.obtain(position, playZ);
                        isInitialLight = true;
                        light.addLight(lightEffect);
                    }
                    lightEffect.add(lightInfo);
                    // existing groups get updated after the addition
                    if (!isInitialLight) {
                        // Groups that already held effects recompute their maximum range after the
                        // addition.
                        lightEffect.updateMaxRange();
                    }
                }
                position.release();
            }
        }
        // The new section is drawn and rendered once so it is current when first applied.
        light.updateLight(session);
        light.refreshLight(session.getWorldRandom(), session.getEphemeralStore().getTimeMs());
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
    private void propagateSky(final GameSession2<?> session, final GridPoint gridPoint, final boolean includeNeighbors) {
        // load light at this position in the world
        if (!this.chunkLights.containsKey(gridPoint)) {
            // This only loads; a section that is already loaded is not refreshed here.
            this.loadChunk(session, gridPoint);
        }
        if (!includeNeighbors) {
            return;
        }
        // load neighboring light sections if needed
        gridPoint.addNeighbors(this.pendingSkyKeys);
        final int pendingCount = this.pendingSkyKeys.size();
        for (int i = 0; i < pendingCount; i++) {
            final GridPoint point = this.pendingSkyKeys.get(i);
            if (!this.chunkLights.containsKey(point)) {
                this.loadChunk(session, point);
            }
            // The neighbor points added to the scratch list are owned by this loop and recycled
            // after use.
            point.recycle();
        }
        this.pendingSkyKeys.clear();
    }

    /**
     * Load the light section at the grid point, or refresh it if it is already loaded.
     *
     * @param session
     *            the session to verify data in calculation
     * @param gridPoint
     *            the grid point to query to ensure loaded
     * @param includeNeighbors
     *            true if neighbors should be updated as well
     */
    private void updateColumns(final GameSession2<?> session, final GridPoint gridPoint, final boolean includeNeighbors) {
        // A freshly loaded section was already rendered in loadChunk. Only sections that were
        // already loaded get refreshLight here.
        final WorldRandom random = session.getWorldRandom();
        final long time = session.getEphemeralStore().getTimeMs();
        // attempt to load related info from both the world and this class
        ChunkLightSection light;
        if (!this.chunkLights.containsKey(gridPoint)) {
            this.loadChunk(session, gridPoint);
            light = this.chunkLights.get(gridPoint);
        }
        else {
            light = this.chunkLights.get(gridPoint);
            if (light != null) {
                light.refreshLight(random, time);
            }
        }
        if (!includeNeighbors) {
            return;
        }
        // check if neighboring light sections need an update
        gridPoint.addNeighbors(this.pendingColumnKeys);
        final int pendingCount = this.pendingColumnKeys.size();
        for (int i = 0; i < pendingCount; i++) {
            final GridPoint point = this.pendingColumnKeys.get(i);
            if (!this.chunkLights.containsKey(point)) {
                this.loadChunk(session, point);
                light = this.chunkLights.get(point);
            }
            else {
                light = this.chunkLights.get(point);
                if (light != null) {
                    light.refreshLight(random, time);
                }
            }
            point.recycle();
        }
        this.pendingColumnKeys.clear();
    }

    /**
     * Load the light section at the grid point, or update it for the session if it is already
     * loaded.
     *
     * @param session
     *            the session to verify data in calculation
     * @param gridPoint
     *            the grid point to query to ensure loaded
     * @param includeNeighbors
     *            true if neighbors should be updated as well
     */
    private void updateBlocks(final GameSession2<?> session, final GridPoint gridPoint, final boolean includeNeighbors) {
        // load related info from both the world and this class
        ChunkLightSection light;
        // Only sections that were already loaded get updateLight here, because loadChunk already
        // drew new ones.
        if (!this.chunkLights.containsKey(gridPoint)) {
            this.loadChunk(session, gridPoint);
            light = this.chunkLights.get(gridPoint);
        }
        else {
            light = this.chunkLights.get(gridPoint);
            if (light != null) {
                light.updateLight(session);
            }
        }
        // check neighbors if needed
        if (!includeNeighbors) {
            return;
        }
        gridPoint.addNeighbors(this.pendingLightKeys);
        final int pendingCount = this.pendingLightKeys.size();
        for (int i = 0; i < pendingCount; i++) {
            final GridPoint point = this.pendingLightKeys.get(i);
            if (!this.chunkLights.containsKey(point)) {
                this.loadChunk(session, point);
                light = this.chunkLights.get(point);
            }
            else {
                light = this.chunkLights.get(point);
                if (light != null) {
                    light.updateLight(session);
                }
            }
            point.recycle();
        }
        this.pendingLightKeys.clear();
    }

    // ------------------------------ Public ------------------------------

    /** Clear all light information as a new load occurs. */
    public void clear() {
        // return all to main queue
        int loadedCount = this.loadedKeys.size();
        for (int i = 0; i < loadedCount; i++) {
            final GridPoint point = this.loadedKeys.get(i);
            // remove() uses the key for lookup, so the key is recycled only afterwards.
            this.chunkLights.remove(point).release();
            point.recycle();
        }
        this.loadedKeys.clear();
    }

    /**
     * Apply the light effects of the section containing the position and of its neighbors to the
     * given light.
     *
     * @param session
     *            the session to verify data in calculation
     * @param position
     *            the world position in real-coordinates, not abstracted to the tile grid
     * @param zLevel
     *            the current Z-level of the calling player to show relevant light effects
     * @param light
     *            the light to apply the effects to
     */
    public void addLight(final GameSession2<?> session, final Tile position, final long zLevel, final ColorAccumulator light) {
        // verify initial section is loaded
        final GridPoint gridPoint = GraphicsSettings.chunkOf(position, zLevel);
        // Only the containing section is loaded here; each neighbor is loaded below as it is
        // visited. If the containing section cannot be loaded, no light is applied at all, not
        // even from neighbors.
        this.propagateSky(session, gridPoint, false);
        final ChunkLightSection lightSection = this.chunkLights.get(gridPoint);
        if (lightSection == null) {
            gridPoint.recycle();
            return;
        }
        // apply effects of the initial section
        lightSection.applyLight(light, position);
        // iterate through neighboring tile sections if light could span them
        gridPoint.addNeighbors(this.pendingBlockKeys);
        final int pendingCount = this.pendingBlockKeys.size();
        for (int i = 0; i < pendingCount; i++) {
            final GridPoint point = this.pendingBlockKeys.get(i);
            this.propagateSky(session, point, false);
            final ChunkLightSection section = this.chunkLights.get(point);
            if (section != null) {
                section.applyLight(light, position);
            }
            point.recycle();
        }
        this.pendingBlockKeys.clear();
        // gridPoint is recycled last because addNeighbors still needed it.
        gridPoint.recycle();
    }

    /**
     * Refresh the light effects of the section at the given position.
     *
     * @param session
     *            the session to verify data in calculation
     * @param position
     *            the world position in real-coordinates, not abstracted to the tile grid
     * @param zLevel
     *            the current Z-level of the calling player to show relevant light effects
     * @param markChunkNeighbors
     *            true if neighbors should be updated as well
     */
    public void updateSkyLight(final GameSession2<?> session, final Tile position, final long zLevel, final boolean markChunkNeighbors) {
        final GridPoint gridPoint = GraphicsSettings.chunkOf(position, zLevel);
        this.updateColumns(session, gridPoint, markChunkNeighbors);
        gridPoint.recycle();
    }

    /**
     * Update the light effects of the section at the given position for the session.
     *
     * @param session
     *            the session to verify data in calculation
     * @param position
     *            the world position in real-coordinates, not abstracted to the tile grid
     * @param zLevel
     *            the current Z-level of the calling player to show relevant light effects
     * @param markChunkNeighbors
     *            true if neighbors should be updated as well
     */
    public void updateBlockLight(final GameSession2<?> session, final Tile position, final long zLevel, final boolean markChunkNeighbors) {
        final GridPoint gridPoint = GraphicsSettings.chunkOf(position, zLevel);
        this.updateBlocks(session, gridPoint, markChunkNeighbors);
        gridPoint.recycle();
    }
}
