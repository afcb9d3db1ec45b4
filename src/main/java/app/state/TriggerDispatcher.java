/*
 * Indexes decoration triggers by tile, chunk by chunk, and fires them when events happen on a
 * tile. load reads a chunk's DecoratorStore through the resolver and merges the enter, item-enter,
 * turn and projectile-impact triggers of each decoration into one list per placement tile. Each
 * run method fetches a tile's list through the inherited get or getMap, keeps triggers whose
 * getEvent matches its event, plays a trigger's sound when the registry finds it, then calls fire.
 * Most run methods then scan the text ephemera and schedule those whose type, duration and tile
 * match. onInit and clear drop every cached chunk.
 */
package app.state;

import app.content.Descriptor;
import app.content.EntityRegistry;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.decorator.PooledDecorationList;
import app.game.session.ChunkCache;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.notice.ephemera.Ephemera;
import app.trigger.TriggerEvent;
import app.trigger.base.Trigger;
import entity.CharacterBase;
import npc.ScriptedNpc;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TriggerDispatcher extends ChunkCache<List<Trigger<?>>> {
    /**
     * Gives load the DecoratorStore for a chunk key; no other method here reads it.
     */
    private final DecorationCache resolver;

    public TriggerDispatcher(DecorationCache resolver) {
        this.resolver = resolver;
    }

    @Override
    public void onInit(GameSession2<?> session) {
        // Empties the per-chunk trigger maps, exactly as clear() does, so no trigger list from
        // before init stays cached.
        super.getPositions().clear();
    }

    /**
     * Fires the ON_TURN_END triggers on playerLoc, then its ON_TURN_START triggers, so on a tile
     * holding both kinds every end trigger runs before any start trigger; no ephemera are checked
     * here.
     */
    public void runTurnTriggers(GameSession2<?> session,
                                CharacterBase character,
                                Tile playerLoc,
                                long startMs) {
        EntityRegistry registry = session.getPlatformInfo().getRegistry();
        // A null result means there is no trigger list for this tile at startMs, and the method
        // then does nothing.
        List<Trigger<?>> currentDecorTriggers = super.get(playerLoc, startMs);

        if (currentDecorTriggers != null) {
            final int trigCount = currentDecorTriggers.size();
            // Set during the first pass when any ON_TURN_START trigger is seen, so the second pass
            // over the list runs only when it has work.
            boolean isTurnStart = false;

            for (int i = 0; i < trigCount; i++) {
                Trigger<?> trigger = currentDecorTriggers.get(i);

                if (trigger.getEvent() == TriggerEvent.ON_TURN_END) {
                    // A trigger with a flag condition fires only when the character's stat
                    // calculator does not match it; with no condition it always fires. For
                    // example, condition X with hasMatch(X) true skips the trigger.
                    if (trigger.getFlagCondition() == null
                            || !character.getStatCalculator().hasMatch(trigger.getFlagCondition())) {

                        // PLAY SOUND EFFECT
                        Descriptor se = registry.findEntry(trigger.getSoundEffect());

                        // A sound id the registry cannot find only skips the sound; the trigger
                        // still fires below.
                        if (se != null) {
                            session.getPlatformInfo().playSoundAt(se, playerLoc, startMs);
                        }

                        // playerLoc is passed as both location arguments and startMs as the time.
                        trigger.fire(session, playerLoc, playerLoc, startMs);
                    }
                }

                else if (trigger.getEvent() == TriggerEvent.ON_TURN_START) {
                    isTurnStart = true;
                }
            }

            if (isTurnStart) {
                // Second pass over the same entries, firing start triggers under the same flag
                // rule as the end triggers.
                for (int i = 0; i < trigCount; i++) {
                    Trigger<?> trigger = currentDecorTriggers.get(i);

                    if (trigger.getEvent() == TriggerEvent.ON_TURN_START) {
                        if (trigger.getFlagCondition() == null
                                || !character.getStatCalculator().hasMatch(trigger.getFlagCondition())) {
                            // PLAY SOUND EFFECT
                            Descriptor se = registry.findEntry(trigger.getSoundEffect());

                            if (se != null) {
                                session.getPlatformInfo().playSoundAt(se, playerLoc, startMs);
                            }

                            trigger.fire(session, playerLoc, playerLoc, startMs);
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onStart(GameSession2<?> session) {

    }

    @Override
    public void onPreSave(GameSession2<?> session) {

    }

    @Override
    public void onSave(GameSession2<?> session) {

    }

    /**
     * Builds the tile-to-triggers map for one chunk and stores it under chunkKey in the inherited
     * positions map. Each decoration contributes its four trigger lists in a fixed order: enter,
     * item-enter, turn, projectile impact. For example, a tile with one definition holding 1 enter
     * trigger and a second holding 2 turn triggers gets the list [enter, turn, turn]; the run
     * methods pick from it later by getEvent.
     */
    @Override
    protected void load(GridPoint chunkKey) {
        Map<Tile, List<Trigger<?>>> byChunk = new HashMap<>();
        DecoratorStore store = resolver.getStore(chunkKey);

        // A null store leaves byChunk empty, and the empty map is still stored below.
        if (store != null) {
            List<PooledDecorationList> items = store.getTiles();
            final int groupCount = items.size();

            for (int i = 0; i < groupCount; i++) {
                PooledDecorationList cvDecorTiles = items.get(i);
                List<DecoratorDefinition> defs = cvDecorTiles.getDecorations();
                List<Trigger<?>> list;

                // Groups with no definition list add nothing and create no entry for their tile.
                if (defs != null) {
                    final int defCount = defs.size();

                    for (int j = 0; j < defCount; j++) {
                        List<Trigger<?>> onEnterTriggers = defs.get(j).getOnEnterTriggers();

                        // Each non-empty list is appended to its tile's list; an entry is created
                        // only on first need, so a tile whose decorations carry no triggers gets
                        // no key at all.
                        if (onEnterTriggers != null && !onEnterTriggers.isEmpty()) {
                            list = byChunk.get(cvDecorTiles.getPlacement());

                            if (list == null) {
                                list = new ArrayList<>();
                                // The key is the copy() of the placement, not the placement object
                                // held by the decoration group; later lookups with getPlacement()
                                // find it through Tile equality.
                                byChunk.put(cvDecorTiles.getPlacement().copy(), list);
                            }

                            list.addAll(onEnterTriggers);
                        }

                        List<Trigger<?>> onItemTriggers = defs.get(j).getOnItemEnterTriggers();

                        if (onItemTriggers != null && !onItemTriggers.isEmpty()) {
                            list = byChunk.get(cvDecorTiles.getPlacement());

                            if (list == null) {
                                list = new ArrayList<>();
                                byChunk.put(cvDecorTiles.getPlacement().copy(), list);
                            }

                            list.addAll(onItemTriggers);
                        }

                        // onEnterTriggers is reused here to hold the turn triggers, and below the
                        // projectile-impact triggers.
                        onEnterTriggers = defs.get(j).getOnTurnTriggers();

                        if (onEnterTriggers != null && !onEnterTriggers.isEmpty()) {
                            list = byChunk.get(cvDecorTiles.getPlacement());

                            if (list == null) {
                                list = new ArrayList<>();
                                byChunk.put(cvDecorTiles.getPlacement().copy(), list);
                            }

                            list.addAll(onEnterTriggers);
                        }

                        onEnterTriggers = defs.get(j).getOnProjectileImpactTriggers();

                        if (onEnterTriggers != null && !onEnterTriggers.isEmpty()) {
                            list = byChunk.get(cvDecorTiles.getPlacement());

                            if (list == null) {
                                list = new ArrayList<>();
                                byChunk.put(cvDecorTiles.getPlacement().copy(), list);
                            }

                            list.addAll(onEnterTriggers);
                        }
                    }
                }
            }
        }

        // Stored even when empty, so a chunk with no triggers still gets an entry.
        super.getPositions().put(chunkKey, byChunk);
    }

    public void clear() {
        super.getPositions().clear();
    }

    /**
     * Fires every ON_ITEM_ENTER trigger on playerLoc, with no flag condition check, then schedules
     * matching ON_ITEM_ENTER ephemera. Triggers fire with playerLoc as both locations at startMs.
     */
    public void runItemEnterTriggers(GameSession2<?> session,
                                     Tile gridLoc,
                                     Tile playerLoc,
                                     long playerArrivedAt,
                                     long startMs) {
        EntityRegistry registry = session.getPlatformInfo().getRegistry();
        List<Trigger<?>> currentDecorTriggers = super.get(playerLoc, startMs);

        if (currentDecorTriggers != null) {
            final int trigCount = currentDecorTriggers.size();

            for (int i = 0; i < trigCount; i++) {
                Trigger<?> trigger = currentDecorTriggers.get(i);

                if (trigger.getEvent() == TriggerEvent.ON_ITEM_ENTER) {
                    // PLAY SOUND EFFECT
                    Descriptor se = registry.findEntry(trigger.getSoundEffect());

                    if (se != null) {
                        session.getPlatformInfo().playSoundAt(se, playerLoc, startMs);
                    }

                    trigger.fire(session, playerLoc, playerLoc, startMs);
                }
            }
        }

        // The ephemera pass runs even when the tile has no trigger list.
        List<Ephemera> ephemeras = session.getEphemeraState().getTextEphemera();

        if (ephemeras != null) {
            int ct = ephemeras.size();

            for (int i = 0; i < ct; i++) {
                Ephemera eph = ephemeras.get(i);

                // An ephemera matches only when three things hold: its getTriggerType equals the event,
                // getDuration equals startMs exactly, and its getTimer world point falls on
                // playerLoc.
                if (eph.getTriggerType() == TriggerEvent.ON_ITEM_ENTER) {
                    if (startMs == eph.getDuration()) {
                        WorldPoint loc = eph.getTimer();
                        // The tile is built only after the type and duration checks pass, so
                        // ephemera failing them create no Tile.
                        Tile tl = Tile.fromWorld(loc.getX(), loc.getY());

                        if (playerLoc.equals(tl)) {
                            session.getEffectState().scheduleEvent(session, eph.getTriggerEventGuid(), playerLoc, playerLoc, startMs);
                        }

                        // Released whether or not the tile matched, once the comparison is done.
                        tl.release();
                    }
                }
            }
        }
    }

    /**
     * Fires exit triggers on playerLoc at startMs, then enter triggers on the character's location
     * at its depth. Matching ephemera for both are scheduled last.
     */
    public void runExitEnterTriggers(GameSession2<?> session, ScriptedNpc character, Tile playerLoc, long startMs) {
        EntityRegistry registry = session.getPlatformInfo().getRegistry();
        List<Trigger<?>> currentDecorTriggers = super.get(playerLoc, startMs);

        if (currentDecorTriggers != null) {
            final int trigCount = currentDecorTriggers.size();

            for (int i = 0; i < trigCount; i++) {
                Trigger<?> trigger = currentDecorTriggers.get(i);

                if (trigger.getEvent() == TriggerEvent.ON_EXIT) {
                    // Exit and enter triggers both use the flag rule against this NPC's stat
                    // calculator.
                    if (trigger.getFlagCondition() == null
                            || !character.getStatCalculator().hasMatch(trigger.getFlagCondition())) {
                        // PLAY SOUND EFFECT
                        Descriptor se = registry.findEntry(trigger.getSoundEffect());

                        if (se != null) {
                            session.getPlatformInfo().playSoundAt(se, playerLoc, startMs);
                        }

                        // Exit triggers get the character's location as the first location and
                        // playerLoc as the second, the same order runMoveTriggers uses for nextLoc
                        // and currentLoc.
                        trigger.fire(session, character.getLocation(), playerLoc, startMs);
                    }
                }
            }
        }

        // The enter lookup uses the character's location with its getCreatedAt value as the time,
        // not startMs; the sound and fire below use the same pair.
        currentDecorTriggers = super.get(character.getLocation(), character.getCreatedAt());

        if (currentDecorTriggers != null) {
            final int trigCount = currentDecorTriggers.size();

            for (int i = 0; i < trigCount; i++) {
                Trigger<?> trigger = currentDecorTriggers.get(i);

                if (trigger.getEvent() == TriggerEvent.ON_ENTER) {
                    if (trigger.getFlagCondition() == null
                            || !character.getStatCalculator().hasMatch(trigger.getFlagCondition())) {
                        // PLAY SOUND EFFECT
                        Descriptor se = registry.findEntry(trigger.getSoundEffect());

                        if (se != null) {
                            session.getPlatformInfo().playSoundAt(se, character.getLocation(), character.getCreatedAt());
                        }

                        trigger.fire(session,
                                character.getLocation(),
                                character.getLocation(),
                                character.getCreatedAt());
                    }
                }
            }
        }

        List<Ephemera> ephemeras = session.getEphemeraState().getTextEphemera();

        if (ephemeras != null) {
            int ct = ephemeras.size();

            for (int i = 0; i < ct; i++) {
                Ephemera eph = ephemeras.get(i);

                // Only exit and enter ephemera build a Tile; others are skipped without one.
                if (eph.getTriggerType() == TriggerEvent.ON_EXIT
                        || eph.getTriggerType() == TriggerEvent.ON_ENTER) {
                    WorldPoint loc = eph.getTimer();
                    Tile tl = Tile.fromWorld(loc.getX(), loc.getY());

                    if (eph.getTriggerType() == TriggerEvent.ON_EXIT) {
                        // An exit ephemera matches on playerLoc at startMs and is scheduled with
                        // playerLoc first and the character's location second.
                        if (playerLoc.equals(tl)
                                && eph.getDuration() == startMs) {
                            session.getEffectState().scheduleEvent(session,
                                    eph.getTriggerEventGuid(),
                                    playerLoc,
                                    character.getLocation(),
                                    startMs);
                        }

                    }

                    else if (eph.getTriggerType() == TriggerEvent.ON_ENTER) {
                        // An enter ephemera matches on the character's location at getCreatedAt,
                        // and its two locations are scheduled in the reverse order of an exit.
                        if (character.getLocation().equals(tl)
                                && eph.getDuration() == character.getCreatedAt()) {
                            session.getEffectState().scheduleEvent(session,
                                    eph.getTriggerEventGuid(),
                                    character.getLocation(),
                                    playerLoc,
                                    character.getCreatedAt());
                        }
                    }

                    // Released once, after whichever branch ran.
                    tl.release();
                }
            }
        }
    }

    /**
     * Triggers move events for objects on the decor layer.
     *
     * @param currentLoc    Current player location.
     * @param nextLoc       Next location for the player.
     */
    public void runMoveTriggers(GameSession2<?> session,
                                Tile currentLoc,
                                Tile nextLoc,
                                long turnStartedAt,
                                long startMs) {
        // The flag rule here is checked against the player entity from item state, not a passed
        // character.
        CharacterBase character = session.getItemState().getPlayerEntity();
        EntityRegistry registry = session.getPlatformInfo().getRegistry();
        // Both chunk keys are computed at turnStartedAt, including the one for nextLoc, while
        // enter triggers and their sounds use startMs.
        GridPoint chunkKey = GridPoint.fromPosition(currentLoc, turnStartedAt);
        // A null map skips the exit triggers, but chunkKey is still recycled below.
        Map<Tile, List<Trigger<?>>> chunk = super.getMap(chunkKey);

        if (chunk != null) {
            // Triggers being moved from
            Tile localKey = app.util.math.CoordinateUtil.toLocalCoords(currentLoc);
            List<Trigger<?>> currentDecorTriggers = chunk.get(localKey);

            if (currentDecorTriggers != null) {
                for (int i = 0, trigCount = currentDecorTriggers.size(); i < trigCount; i++) {
                    Trigger<?> trigger = currentDecorTriggers.get(i);

                    if (TriggerEvent.ON_EXIT == trigger.getEvent()) {
                        if (trigger.getFlagCondition() == null
                                || !character.getStatCalculator().hasMatch(trigger.getFlagCondition())) {
                            // PLAY SOUND EFFECT
                            Descriptor se = registry.findEntry(trigger.getSoundEffect());

                            if (se != null) {
                                session.getPlatformInfo().playSoundAt(se, currentLoc, turnStartedAt);
                            }

                            // Exit triggers fire with nextLoc first and currentLoc second, at
                            // turnStartedAt.
                            trigger.fire(session, nextLoc, currentLoc, turnStartedAt);
                        }
                    }
                }
            }

            // Released only when a chunk map was found, since only then was it created.
            localKey.release();
        }

        // Recycled before the next key is made, whether or not its chunk was found.
        chunkKey.recycle();
        GridPoint nextKey = GridPoint.fromPosition(nextLoc, turnStartedAt);
        Map<Tile, List<Trigger<?>>> nextChunk = super.getMap(nextKey);

        if (nextChunk != null) {
            // Triggers being moved to
            Tile localKey = app.util.math.CoordinateUtil.toLocalCoords(nextLoc);
            List<Trigger<?>> nextDecorTriggers = nextChunk.get(localKey);
            // Released right after the lookup; only the returned list is used afterwards.
            localKey.release();

            if (nextDecorTriggers != null) {
                for (int i = 0, trigCount = nextDecorTriggers.size(); i < trigCount; i++) {
                    Trigger<?> trigger = nextDecorTriggers.get(i);

                    if (TriggerEvent.ON_ENTER == trigger.getEvent()) {
                        if (trigger.getFlagCondition() == null
                                || !character.getStatCalculator().hasMatch(trigger.getFlagCondition())) {
                            // PLAY SOUND EFFECT
                            Descriptor se = registry.findEntry(trigger.getSoundEffect());

                            if (se != null) {
                                // Enter sounds play at nextLoc at startMs, whereas exit sounds
                                // play at currentLoc at turnStartedAt.
                                session.getPlatformInfo().playSoundAt(se, nextLoc, startMs);
                            }

                            // Enter triggers fire with nextLoc as both locations, at startMs.
                            trigger.fire(session, nextLoc, nextLoc, startMs);
                        }
                    }
                }
            }
        }

        nextKey.recycle();
        // The ephemera pass runs even when neither chunk map was found.
        List<Ephemera> ephemeras = session.getEphemeraState().getTextEphemera();

        if (ephemeras != null) {
            int ct = ephemeras.size();

            for (int i = 0; i < ct; i++) {
                Ephemera eph = ephemeras.get(i);

                if (eph.getTriggerType() == TriggerEvent.ON_EXIT
                        || eph.getTriggerType() == TriggerEvent.ON_ENTER) {
                    WorldPoint loc = eph.getTimer();
                    Tile tl = Tile.fromWorld(loc.getX(), loc.getY());

                    if (eph.getTriggerType() == TriggerEvent.ON_EXIT) {
                        // An exit ephemera matches at turnStartedAt on currentLoc, and an enter
                        // one at startMs on nextLoc. For example, with turnStartedAt 1000 and
                        // startMs 1250, an enter ephemera with duration 1000 on nextLoc is not
                        // scheduled.
                        if (eph.getDuration() == turnStartedAt) {
                            if (currentLoc.equals(tl)) {
                                session.getEffectState().scheduleEvent(session,
                                        eph.getTriggerEventGuid(),
                                        currentLoc,
                                        nextLoc,
                                        turnStartedAt);
                            }
                        }
                    }

                    else if (eph.getTriggerType() == TriggerEvent.ON_ENTER) {
                        if (eph.getDuration() == startMs) {
                            if (nextLoc.equals(tl)) {
                                session.getEffectState().scheduleEvent(session,
                                        eph.getTriggerEventGuid(),
                                        nextLoc,
                                        currentLoc,
                                        startMs);
                            }
                        }
                    }

                    tl.release();
                }
            }
        }
    }

    /**
     * Fires every ON_PROJECTILE_IMPACT trigger on playerLoc without a flag check, then schedules
     * ON_PROJECTILE_IMPACT ephemera whose duration equals startMs and whose tile is playerLoc,
     * using the same steps as runItemEnterTriggers.
     */
    public void runProjectileImpactTriggers(GameSession2<?> session,
                                            Tile playerLoc,
                                            long startMs) {
        EntityRegistry registry = session.getPlatformInfo().getRegistry();
        List<Trigger<?>> currentDecorTriggers = super.get(playerLoc, startMs);

        if (currentDecorTriggers != null) {
            final int trigCount = currentDecorTriggers.size();

            for (int i = 0; i < trigCount; i++) {
                Trigger<?> trigger = currentDecorTriggers.get(i);

                if (trigger.getEvent() == TriggerEvent.ON_PROJECTILE_IMPACT) {
                    // PLAY SOUND EFFECT
                    Descriptor se = registry.findEntry(trigger.getSoundEffect());

                    if (se != null) {
                        session.getPlatformInfo().playSoundAt(se, playerLoc, startMs);
                    }

                    trigger.fire(session, playerLoc, playerLoc, startMs);
                }
            }
        }

        List<Ephemera> ephemeras = session.getEphemeraState().getTextEphemera();

        if (ephemeras != null) {
            int ct = ephemeras.size();

            for (int i = 0; i < ct; i++) {
                Ephemera eph = ephemeras.get(i);

                if (eph.getTriggerType() == TriggerEvent.ON_PROJECTILE_IMPACT) {
                    if (startMs == eph.getDuration()) {
                        WorldPoint loc = eph.getTimer();
                        Tile tl = Tile.fromWorld(loc.getX(), loc.getY());

                        if (playerLoc.equals(tl)) {
                            session.getEffectState().scheduleEvent(session, eph.getTriggerEventGuid(), playerLoc, playerLoc, startMs);
                        }

                        tl.release();
                    }
                }
            }
        }
    }
}
