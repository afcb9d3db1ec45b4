package app.audio.player;

import app.audio.event.SoundEvent;
import app.config.GameSetting;
import app.config.GameSettings;
import app.content.Descriptor;
import app.content.EntityRegistry;
import app.content.ItemInfo;
import app.creature.CharacterDefinition;
import app.creature.CharacterRegistry;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.engine.GameState;
import entity.CharacterBase;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Point3D;
import app.geometry.Tile;
import app.render.layer.LayerOffsets;
import app.services.GameServices;
import app.state.GameDebugger;
import app.storage.paths.ResourceLoader;
import app.store.StringKeyedStore;
import app.store.key.FlagKey;
import app.util.log.Log2;
import app.util2.KeyValue;
import world.npc.NpcChunkEntry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Manages a set of sounds that can be played continuously (attached to fixed
 * tiles in the world) and be given a new opportunity to play after a period of
 * time every random interval.
 *
 * @param <T> The type of sound value managed by this controller
 */
public abstract class AbstractAmbientSoundController<T> implements AmbientSoundController {
    /**
     * The current master volume for sound effects, in the range {@code [0..1]}.
     */
    private volatile float volume = 1;

    /**
     * Multiplier that enters every continuous-sound volume computed here, as scale × descriptor
     * weight × attenuation. The volume field above is stored and returned but not used in those
     * products.
     */
    private volatile float scale = 1;

    /**
     * The time at which sound effects were last updated.
     */
    private long lastTime = 0;

    /**
     * The time after which sound effects may play again.
     */
    private long nextTime = 0;

    /** True if sound effects are enabled. */
    private volatile boolean enabled = true;

    /** True if sound effects are playing. */
    private volatile boolean active = true;

    /** If true, ambient sound is silenced. */
    private volatile boolean silenced = false;

    /** The active game world in which this controller is active. */
    private final GameSession2<?> world;

    /** The entity registry used by this controller. */
    private final EntityRegistry registry;

    /** The set of active sound tiles. */
    private final List<Tile> tiles;

    /**
     * The sounds stored at each tile.
     */
    private final Map<Tile, List<PooledValue<T>>> soundsByTile;

    /**
     * The maximum distance at which point continuous ambient sounds are still
     * heard, used as the squared distance.
     */
    private final double maxDistanceSq;

    /**
     * The minimum interval at which sound effects are played.
     */
    private final long minInterval;

    /**
     * The maximum interval at which sound effects are played.
     */
    private final long maxInterval;

    /**
     * Creates a new controller using the provided parameters.
     *
     * @param world The game world
     * @param settings The game settings to consult
     * @param platform The platform providing audio services
     */
    public AbstractAmbientSoundController(GameSession2<?> world, GameServices platform, GameSettings settings) {
        this.world = world;
        this.registry = platform.getEntityRegistry();

        // Kept sorted by Tile.ORDER because add, remove and move locate tiles with binarySearch.
        // Each stored tile appears once, and each one has a non-empty list in soundsByTile.
        this.tiles = new ArrayList<>();
        this.soundsByTile = new HashMap<>();

        enabled = true;
        active = true;

        double range = settings.getDouble(GameSetting.SOUND_EFFECT_MAX_TILE_DISTANCE);
        // Kept squared so distance checks can compare squared distances directly. For example, a
        // range of 10 tiles gives 100.
        this.maxDistanceSq = (range * range);

        final long audio_min = settings.getLong(GameSetting.AMBIENT_SOUND_MIN_INTERVAL);
        final long audio_max = settings.getLong(GameSetting.AMBIENT_SOUND_MAX_INTERVAL);

        // A reversed min/max pair in the settings is swapped here. The two values must still
        // differ, because randomInterval passes their difference to nextInt, which needs a
        // positive bound.
        this.minInterval = Math.min(audio_min, audio_max);
        this.maxInterval = Math.max(audio_min, audio_max);
    }

    /**
     * Gets a randomly selected interval.
     *
     * @param r The randomized number generator to use
     *
     * @return The selected interval
     */
    private final long randomInterval(Random r) {
        // The result lies in [minInterval, maxInterval), with the upper end excluded. For example,
        // 5000 and 20000 can yield 5000 up to 19999.
        return (minInterval + r.nextInt((int)(maxInterval - minInterval)));
    }

    @Override
    public void onInit(GameSession2<?> world) {
        // Set the time for first use during a session - this prevents instant sound effects
        // immediately after loading a session
        lastTime = world.getEphemeralStore().getTimeMs();
        // The first play after loading waits the full maximum interval rather than a random one.
        nextTime = lastTime + maxInterval;

        // Get the option that controls whether music is allowed at all
        boolean muted = false;

        if(world.getDatabaseState().isInTransaction()) {
            KeyValue<Long> kv = (KeyValue<Long>) world.getDatabaseState().getRemoteIntValues().get(FlagKey.IS_MUSIC_SILENCED.getKey());

            if(kv != null) {
                // Only a stored value of exactly 1 silences. onSave writes 1 or 0. A missing flag,
                // or a database outside a transaction, leaves sound unsilenced.
                muted = (kv.getValue() == 1);
            }
        }

        this.silenced = muted;

        // Remove all continuous sounds
        clearSounds();
    }

    /**
     * Load the ambient sound for the given item.
     *
     * @param info The entity for which we're loading sounds
     * @param loader The resource loader to use to read files
     */
    protected abstract void loadSound(ItemInfo info, ResourceLoader loader);

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Frees the resources used by the given sound.
     */
    protected abstract void disposeSound(T wrapper);

    /**
     * Reset the internal timer, setting the time we last updated and delaying
     * the next update until a semi-random time in the future.
     *
     * @param t The absolute time in msec at which we were last updated
     */
    protected void resetTimer(long t) {
        this.lastTime = t;

        // Choose a time in the future in which to play sounds again
        this.nextTime = t + randomInterval(world.getWorldRandom().getGameRandom());
    }

    /**
     * Set the master scale (volume multiplier) for sound effects.
     *
     * @param s The volume multiplier in the range {@code [0..1]}
     */
    public void setScale(float s) {
        // Stored as given. Keeping it within the documented range is up to the caller.
        scale = s;
    }

    @Override
    public void playSoundKey(SoundEvent sound) {
        Descriptor actual = registry.findByType(sound);

        // An event with no registered descriptor is logged and dropped.
        if(actual == null) {
            Log2.errorWith("*** No sound effect set for '" + sound + "'", this);
            return;
        }

        playEffect(actual);
    }

    @Override
    public boolean isActive() {
        return active;
    }

    @Override
    public void onStart(GameSession2<?> world) { /* Not required */ }

    /**
     * Sets the master volume to the given level (range {@code [0.0..1.0]}).
     *
     * @param v The new volume level (range {@code [0.0..1.0]})
     */
    public void setVolume(float v) {
        volume = v;
    }

    /**
     * Apply the given volume to the provided value.
     *
     * @param sound The sound to apply to
     * @param volume The volume to assign
     */
    protected abstract void applyVolume(T sound, float volume);

    /**
     * Stop the provided sound from playing.
     *
     * @param sound The sound to stop
     */
    protected abstract void stopSound(T sound);

    /**
     * Recalculate the volumes of continuous ambient sounds.
     */
    public void updateAmbientSounds() {
        // Skip if sound is disabled
        if(!isEnabled()) {
            return;
        }

        // The count is read once. Nothing in this loop may add or remove tiles.
        final int count = tiles.size();

        // There are no fixed sound tiles
        if(count == 0) {
            return;
        }

        // Get the current player position
        final Tile ploc = Tile.fromWorld(world.getItemState().getPlayerEntity().getLocation().getX(), world.getItemState().getPlayerEntity().getLocation().getY());

        for(int i = 0; i < count; i++) {
            // Beyond range the attenuation is -1, and it is clamped to 0 below. The sound keeps
            // playing silently; dropping it is left to refreshNearby.
            float strength = computeAttenuation(tiles.get(i), ploc);

            // Silence if too far
            if(strength < 0) {
                strength = 0;
            }

            final Tile loc = tiles.get(i);
            // Relies on every stored tile having a list. A missing list would throw here.
            final List<PooledValue<T>> sounds = soundsByTile.get(loc);
            final int scount = sounds.size();

            for(int j = 0; j < scount; j++) {
                final PooledValue<T> sound = sounds.get(j);

                // For example, scale 0.5 × weight 0.8 × strength 0.75 gives 0.3.
                applyVolume(sound.getValue(), getScale() * sound.getSoundSet().getWeight() * strength);
            }
        }

        // ploc must not be used after this release.
        ploc.release();
    }

    @Override
    public void onPreSave(GameSession2<?> world) { /* Not required */ }

    @Override
    public void setEnabled(boolean state) {
        this.enabled = state;
    }

    @Override
    public void addSourceToObject(DecoratorDefinition v, Tile loc, long depth) {
        // Only decorators flagged as continuous that name a sound are handled. An unknown sound
        // name is ignored without logging.
        if((v != null) && v.isAmbientContinuous() && (v.getAmbientSound() != null)) {

            final Descriptor d = registry.findEntry(v.getAmbientSound());

            if(d == null) {
                return;
            }

            addSound(d, loc, depth);
        }
    }

    @Override
    public void setActive(boolean state) {
        this.active = state;
    }

    @Override
    public void removeSourceFromObject(DecoratorDefinition v, Tile loc, long depth) {
        if((v != null) && v.isAmbientContinuous() && (v.getAmbientSound() != null)) {
            final Descriptor d = registry.findEntry(v.getAmbientSound());

            if(d == null) {
                return;
            }

            removeSound(d, loc, depth);
        }
    }

    @Override
    public void refreshNearby(Tile loc, long depth) {
        // Get the label to track the update against
        final String label = world.getGameDebugger().startTimer();

        // Skip playing when the game is not in the game play state
        final boolean skip = GameState.GAME_PLAY != world.getModeState().getMode();

        // Remove tiles that are too far away, or all of them when skipping
        for(int i = 0; i < tiles.size(); i++) {
            Tile current = tiles.get(i);
            // This is the flat tile distance. computeAttenuation also adds a height term, so a
            // tile kept here can still attenuate to silence.
            final double dsq = current.distanceSquaredTo(loc);

            // The game screen is in control of the world OR this tile is too far away
            if(skip || (dsq > maxDistanceSq)) {
                List<PooledValue<T>> v = soundsByTile.remove(current);

                // Values can be null
                if(v != null) {
                    final int scount = v.size();

                    // Remove and release all sources here
                    for(int j = 0; j < scount; j++) {
                        PooledValue<T> s = v.get(j);
                        // Order matters: stop, then dispose, then recycle. s must not be touched
                        // after recycle.
                        stopSound(s.getValue());
                        disposeSound(s.getValue());

                        // Release the entry
                        s.recycle();
                    }

                    // Remove current tile from cache and release it
                    tiles.remove(i).release();

                    // Decrement the index after removing an item
                    i--;
                }
            }
        }

        // If the controller is disabled, or we're not playing, do nothing
        if(skip || !isEnabled()) {
            return;
        }

        // The player's page plus its neighbours. The neighbour list is added to and later
        // recycled.
        GridPoint ppos = GridPoint.fromPosition(loc, depth);
        List<GridPoint> sets = ppos.neighbors();
        sets.add(ppos);

        final int scount = sets.size();

        // Iterate over our neighboring pages
        for(int i = 0; i < scount; i++) {
            final GridPoint p = sets.get(i);

            // Get the decorator store for this location
            DecoratorStore s = world.getDecoratorState().getStore(p);

            // If it's non-null, check contents
            if(s != null) {
                List<Tile> plains = s.getPlainTiles();

                // This set might be null if there are no decorated tiles in the set
                if(plains != null) {
                    // Page coordinates times 64 give the page's world tile origin, and decorator
                    // tiles are page-local. For example, page (2,3) with local tile (5,7) maps to
                    // world tile (133,199).
                    final long projx = (p.getX() * 64L);
                    final long projy = (p.getY() * 64L);

                    final int pcount = plains.size();

                    // Iterate them
                    for(int j = 0; j < pcount; j++) {
                        // Get the current tile
                        Tile t = plains.get(j);

                        // Project onto world
                        Tile pt = Tile.of(projx + t.getX(), projy + t.getY());

                        // Exit now if too far away
                        if(pt.distanceSquaredTo(loc) > maxDistanceSq) {
                            pt.release();
                            continue;
                        }

                        // Retrieve all decorations at this location
                        List<DecoratorDefinition> decs = s.decoratorsAt(t);

                        // pt is released on every path out of this iteration.
                        if(decs == null || decs.isEmpty()) {
                            pt.release();
                            continue;
                        }

                        final int dcount = decs.size();

                        for(int k = 0; k < dcount; k++) {
                            DecoratorDefinition dec = decs.get(k);

                            if(!dec.isAmbientContinuous()) {
                                continue;
                            }

                            final String sound = dec.getAmbientSound();

                            if(sound == null || sound.isEmpty()) {
                                continue;
                            }

                            final Descriptor d = world.getPlatformInfo().getRegistry().findEntry(sound);

                            // Skip unknown sounds
                            if(d == null) {
                                continue;
                            }

                            // If we don't have this particular sound, add it
                            if(!hasSound(pt, d)) {
                                // addSound stores a copy for a new tile, so releasing pt
                                // afterwards does not affect what is stored.
                                addSound(d, pt, depth);
                            }
                        }

                        // Release this
                        pt.release();
                    }
                }
            }
        }

        // Process nearby entities. Start by grabbing the character registry
        CharacterRegistry registry = world.getNpcState().getCharacterRegistry();

        // Now, iterate again
        for(int i = 0; i < scount; i++) {
            final GridPoint p = sets.get(i);

            // Get the entities set, validate results
            List<NpcChunkEntry> ents = world.getNpcState().getEntryNpcs(p);

            if(ents == null) {
                continue;
            }

            int ecount = ents.size();

            // Process results in the list
            for(int j = 0; j < ecount; j++) {
                // Validate this agent
                CharacterBase agent = ents.get(j).getNpc();

                // Don't process entities from other depths
                if(agent.getCreatedAt() != depth) {
                    continue;
                }

                // Check if the owner name is present in the mapping
                CharacterDefinition spec = registry.getCharacter(agent.getOwnerName());

                // Characters without a definition, or not collidable, contribute no sound.
                if(spec == null || !spec.isCollidable()) {
                    continue;
                }

                // Check if this entity is too far away
                if(agent.getLocation().distanceSquaredTo(loc) > maxDistanceSq) {
                    continue;
                }

                // Get the description - it'll be the ambient sound, if present
                final String sound = spec.getDescription();

                // Skip missing sounds
                if(sound == null || sound.isEmpty()) {
                    continue;
                }

                // If the registry can't find the info, it's also bad
                final Descriptor d = world.getPlatformInfo().getRegistry().findEntry(sound);

                if(d == null) {
                    continue;
                }

                // If we don't have the sound already, add it
                if(!hasSound(agent.getLocation(), d)) {
                    // The sound is stored at the agent's location at this moment. Later agent
                    // movement needs moveSound to follow it.
                    addSound(d, agent.getLocation(), depth);
                }
            }
        }

        // Recycle the set of grid points created
        for(int i = 0; i < scount; i++) {
            // This also recycles ppos, which was added to sets. No grid point may be used after
            // this.
            sets.get(i).recycle();
        }

        // Track this update
        world.getGameDebugger().stopTimer(label, this, "audio state - update on player move");
    }

    @Override
    public EntityRegistry getRegistry() {
        return registry;
    }

    /**
     * Constructs a new sound with the provided data.
     *
     * @param d The descriptor to use
     * @param weight The initial volume of the sound
     *
     * @return The constructed sound wrapper
     */
    protected abstract T createSound(Descriptor d, float weight);

    /**
     * Frees all resources used by this controller.
     */
    protected abstract void releaseSounds();

    /**
     * Get the volume with which we should play sound at the given tile. Checks to see
     * if the tile is too far away, and returns a negative value if it is.
     *
     * @param loc The target location
     * @return The volume level in the range {@code [0.0..1.0]}, or negative
     * when the tile is too far away
     */
    protected float getTileVolume(Tile loc) {
        // Sanity check
        if(loc == null) {
            // A null location is played at full strength.
            return 1;
        }

        // Get the current player position
        final Tile ploc = Tile.fromWorld(world.getItemState().getPlayerEntity().getLocation().getX(), world.getItemState().getPlayerEntity().getLocation().getY());

        // May be negative beyond range. Callers clamp the value.
        float strength = computeAttenuation(loc, ploc);

        ploc.release();

        return strength;
    }

    @Override
    public void onPlayerTileChanged(final Tile previousTile, final long previousDepth, final Tile currentTile, final long currentDepth) {
        // Stored tiles carry no depth, so every sound is dropped on a depth change before
        // refreshing at the new depth.
        if(previousDepth != currentDepth) {
            clearSounds();
        }

        refreshNearby(currentTile, currentDepth);
    }

    @Override
    public void setSilenced(boolean state) {
        this.silenced = state;
    }

    @Override
    public void removeSound(Descriptor sound, Tile loc, long depth) {
        // Skip if changing dimensions
        if(world.getItemState().getPlayerEntity().getCreatedAt() != depth) {
            Log2.infoWith("Ignoring remove continuous ambient - different depth than current", this);
            return;
        }

        // Sanity check input
        if(sound == null || loc == null) {
            Log2.warnWith("Ignoring attempt to remove null sound or null tile", this);
            return;
        }

        // Make sure we actually have something at the specified location
        final int index = Collections.binarySearch(tiles, loc, Tile.ORDER);

        // Invalid sound/location combination, log an error
        if(index < 0) {
            Log2.warnWith("Attempt to remove sound from tile that isn't stored: "
                    + loc + " @ " + depth, this);
            return;
        }

        final Tile t = tiles.get(index);
        final List<PooledValue<T>> sounds = soundsByTile.get(t);

        // This is an error more severe than the tile lookup - bad stored state
        if(sounds == null) {
            Log2.errorWith("*** Bad removeContinuousAmbient - tiles don't match stored content", this);
            return;
        }

        // With the location, we need to hunt down the sound in the set
        final int count = sounds.size();
        int sindex = -1;

        for(int i = 0; i < count; i++) {
            // Matches by descriptor id and stops at the first hit. Duplicates on one tile are
            // removed one per call.
            if(sounds.get(i).getSoundSet().getId().equals(sound.getId())) {
                sindex = i;
                break;
            }
        }

        // Couldn't find the target sound effect...
        if(sindex < 0) {
            Log2.errorWith("*** Bad removeContinuousAmbient - target sound not found in " + t, this);
            return;
        }

        final PooledValue<T> rem = sounds.remove(sindex);

        // Remove the tile once it has no sounds left
        if(sounds.isEmpty()) {
            soundsByTile.remove(t);

            // Remove the tile itself, and release it
            tiles.remove(index);
            t.release();
        }

        // Now, stop the sound effect from playing
        stopSound(rem.getValue());

        // Dispose of the sound itself
        disposeSound(rem.getValue());

        // rem must not be used after recycle.
        rem.recycle();
    }

    /**
     * Attenuation is linear in squared 3D distance: 1 - dsq/maxDistanceSq. For example, with
     * maxDistanceSq 100 and dsq 25 the result is 0.75. Beyond range the result is -1. Because of
     * the height term, even the player's own tile can fall below 1.
     */
    protected float computeAttenuation(Tile loc, Tile ploc) {
        // Place the source at the default layer offset and the player at a
        // fraction of its height.
        final Point3D actual = Point3D.of(loc.getX(), loc.getY(), LayerOffsets.zeroOffset());
        // The listener sits at 0.3 of the stored height. For example, a height of 10 puts it at 3.
        final Point3D pvec = Point3D.of(ploc.getX(), ploc.getY(), (world.getGlobalStore().getCameraZ() * 0.3f));
        final double dsq = actual.distanceSquared(pvec);

        // Release locations
        actual.recycle();
        pvec.recycle();

        // Compute attenuation of weight using a quadratic decay function
        if(dsq > maxDistanceSq) {
            return -1;
        }

        // Value in the range {@code [0..1]}
        float factor = (float)(1 - (dsq / maxDistanceSq));
        return factor;
    }

    /**
     * Gets the sound effect scale value for this controller.
     *
     * @return The scaling factor applied to sound effects
     */
    public float getScale() {
        return scale;
    }

    @Override
    public void clearSounds() {
        final int size = tiles.size();

        // Nothing is loaded
        if(size == 0) {
            return;
        }

        // Stop all tiles
        for(int i = 0; i < size; i++) {
            Tile tk = tiles.get(i);
            List<PooledValue<T>> sets = soundsByTile.get(tk);

            final int scount = sets.size();

            for(int j = 0; j < scount; j++) {
                PooledValue<T> s = sets.get(j);
                stopSound(s.getValue());

                // Don't dispose, that comes next
                s.recycle();
            }

            tiles.get(i).release();
        }

        // Dispose of all sounds
        releaseSounds();

        // Clear the maps
        soundsByTile.clear();
        tiles.clear();
    }

    @Override
    public void onSave(GameSession2<?> world) {
        if(world.getDatabaseState().isInTransaction()) {
            StringKeyedStore store = world.getDatabaseState().getRemoteIntValues();

            FlagKey k = FlagKey.IS_MUSIC_SILENCED;
            // Stored as 1 or 0, which onInit reads back. Nothing is written while the database is
            // not in a transaction.
            store.replace(k.getKey(), new KeyValue<>(k.getKey(), silenced ? 1L : 0L));
        }
    }

    protected GameSession2<?> getWorld() {
        return world;
    }

    @Override
    public void addSound(Descriptor sound, Tile loc, long depth) {
        // Skip if changing dimensions
        if(world.getItemState().getPlayerEntity().getCreatedAt() != depth) {
            Log2.infoWith("Ignoring add continuous ambient - different depth than current", this);
            return;
        }

        // Sanity check our input
        if(sound == null || loc == null) {
            Log2.warnWith("Ignoring attempt to remove add sound or null tile", this);
            return;
        }

        // Create the proper volume for this sound and its initial state
        float actualv = getTileVolume(loc);

        if(actualv < 0) {
            actualv = 0;
        }

        T s = createSound(sound, getScale() * sound.getWeight() * actualv);

        // May be null, bail
        if(s == null) {
            return;
        }

        // See if the target tile already has content
        int index = Collections.binarySearch(tiles, loc, Tile.ORDER);

        Tile storage;

        // The tile already exists, fetch it
        if(index >= 0) {
            storage = tiles.get(index);
        } else {
            // Move the index back to where it would have gone
            index += 1;
            // Stores a copy, so the caller keeps ownership of loc and may release it.
            storage = loc.copy();

            // Add it back with an adjusted index
            tiles.add(index * -1, storage);
        }

        // Looked up with loc, which finds the list under the stored tile through Tile equality.
        List<PooledValue<T>> sounds = soundsByTile.get(loc);

        // Null if this is the first sound added
        if(sounds == null) {
            sounds = new ArrayList<>();
            soundsByTile.put(storage, sounds);
        }

        // Add the new sound to the set of content
        sounds.add(PooledValue.obtain(s, sound));
    }

    public float getVolume() { return volume; }

    public boolean isSilenced() {
        return silenced;
    }

    @Override
    public void moveSound(Descriptor sound, Tile from, Tile to, long fromDepth, long toDepth) {
        // Skip if changing dimensions
        if(world.getItemState().getPlayerEntity().getCreatedAt() != fromDepth) {
            Log2.infoWith("Ignoring move continuous ambient - different depth than current", this);
            return;
        }

        // Sanity check input
        if(sound == null || from == null || to == null) {
            Log2.warnWith("Ignoring attempt to move null sound or null tile", this);
            return;
        }

        // Make sure we actually have something at the specified location
        int index = Collections.binarySearch(tiles, from, Tile.ORDER);

        // Invalid sound/location combination, log an error
        if(index < 0) {
            // A sound not found at the source is added at the target instead.
            Log2.warnWith("Attempt to move sound from tile that isn't stored: "
                    + from + " @ " + fromDepth + ". Treating move as add", this);
            addSound(sound, to, toDepth);
            return;
        }

        List<PooledValue<T>> sounds = soundsByTile.get(from);

        // Intermediate failure
        if(sounds == null) {
            Log2.errorWith("No sounds found in source tile for moveContinuousAmbient: " + from + ", treating as add", this);
            addSound(sound, to, toDepth);
            return;
        }

        // With the location, we need to hunt down the sound in the set
        final int count = sounds.size();
        int sindex = -1;

        for(int i = 0; i < count; i++) {
            if(sounds.get(i).getSoundSet().getId().equals(sound.getId())) {
                sindex = i;
                break;
            }
        }

        // Couldn't find the target sound effect...
        if(sindex < 0) {
            Log2.errorWith("Sound not found in source tile for moveContinuousAmbient: " + from + ", treating as add", this);
            addSound(sound, to, toDepth);
            return;
        }

        // Remove the target sound from this tile, the proper tile if we've got it now
        final PooledValue<T> rem = sounds.remove(sindex);

        if(sounds.isEmpty()) {
            // index still refers to the source tile, because nothing has been inserted since the
            // search.
            Tile removed = tiles.remove(index);
            soundsByTile.remove(removed);
            removed.release();
        }

        // Find a pre-existing mapping
        index = Collections.binarySearch(tiles, to, Tile.ORDER);

        if(index >= 0) {
            sounds = soundsByTile.get(to);
        } else {
            // Get the proper index to store the tile at
            index += 1;

            // Add a copy of the provided tile
            Tile copy = to.copy();

            // Same insertion-point conversion as in addSound. The copy leaves the caller owning
            // the to tile.
            tiles.add(index * -1, copy);

            sounds = new ArrayList<>();
            soundsByTile.put(copy, sounds);
        }

        // Add the sound to the list
        sounds.add(rem);

        // Adjust the volume for this new location
        float actualv = getTileVolume(to);

        if(actualv < 0) {
            actualv = 0;
        }

        // Compute the new volume for the target tile
        float newv = getScale() * rem.getSoundSet().getWeight() * actualv;
        applyVolume(rem.getValue(), newv);
    }

    /**
     * Check if the specified tile has the given sound in its sound set.
     *
     * @param loc The target location
     * @param desc The sound to check for
     *
     * @return {@code true} if the tile has the sound
     */
    public boolean hasSound(Tile loc, Descriptor desc) {
        List<PooledValue<T>> v = soundsByTile.get(loc);

        // No sounds at all
        if(v == null) {
            return false;
        }

        final int count = v.size();

        // Just check IDs
        for(int i = 0; i < count; i++) {
            PooledValue<T> s = v.get(i);

            // Compares descriptor ids only.
            if(s.getSoundSet().getId().equals(desc.getId())) {
                return true;
            }
        }

        return false;
    }

    /** Returns true if the provided time is past the interval period. */
    protected boolean isDue(long t) {
        // Strictly greater, so a time equal to nextTime is not yet due.
        return (t > nextTime);
    }

    protected void loadAmbient(ResourceLoader loader, GameDebugger debugger) {
        // Get the complete set of entries
        final List<Descriptor> tmap = registry.getSortedEntries();

        // Get the label to track the loading against
        final String label = debugger.startTimer();

        // Load sound effects
        for(Descriptor t : tmap) {
            // Every sorted descriptor is loaded before the per-item ambient sounds.
            loadSoundEffect(t, loader);
        }

        // Iterate through ambient loaders
        for(String s : registry.getItemTitles()) {
            // This ambient creator is keyed using an item key. Grab it
            final ItemInfo item = registry.findItemByTitle(s);

            // Load it
            loadSound(item, loader);
        }

        // Track the loading
        debugger.stopTimer(label, this, "Audio loading");
    }

    /**
     * Loads a sound effect from the provided information.
     *
     * @param info The descriptor with which the sound effect is registered
     * @param loader The resource loader to use to read resources
     */
    protected abstract void loadSoundEffect(Descriptor info, ResourceLoader loader);
}
