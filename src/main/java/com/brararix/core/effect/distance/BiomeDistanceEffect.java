/*
 * Defines a tile effect that measures how far an origin point lies from the grid origin and fires
 * the effect and event lists configured for that distance ring. loadParams reads four flags and
 * fourteen ring lists from a string map, replacing any earlier load. applyDirectional then picks
 * the origin (player, target tile or source tile), may skip non-negative depths, rounds the
 * distance to a ring from zero to six, and runs that ring's effects before scheduling its events.
 * Both steps share the per-instance flags and lists, so loadParams must run before
 * applyDirectional to act on configured values.
 */
package com.brararix.core.effect.distance;

import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util2.ListCodec;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class BiomeDistanceEffect extends TileEffectBase<BiomeDistanceEffectIniField> implements DirectionalTileEffectDefinition<BiomeDistanceEffectIniField> {
    /**
     * Fixed reference point for every distance measurement; rings are counted outward from this
     * point.
     */
    private static final GridPoint ZERO_POINT = GridPoint.of(0L, 0L, 0L);
    /**
     * These initial values hold only until loadParams runs, which overwrites all four flags from
     * the params or the IniField defaults.
     */
    private boolean usePlayerForDistance = true;
    private boolean useTargetForDistance = false;
    private boolean onlyRunAtNegativeDepths = true;
    private boolean runReversed = false;
    /**
     * Fourteen lists, an effect list and an event list for each of rings zero to six; they are
     * final and refilled in place on every load.
     */
    private final List<String> ringZeroEffects = new ArrayList<>();
    private final List<String> ringZeroEvents = new ArrayList<>();
    private final List<String> ringOneEffects = new ArrayList<>();
    private final List<String> ringOneEvents = new ArrayList<>();
    private final List<String> ringTwoEffects = new ArrayList<>();
    private final List<String> ringTwoEvents = new ArrayList<>();
    private final List<String> ringThreeEffects = new ArrayList<>();
    private final List<String> ringThreeEvents = new ArrayList<>();
    private final List<String> ringFourEffects = new ArrayList<>();
    private final List<String> ringFourEvents = new ArrayList<>();
    private final List<String> ringFiveEffects = new ArrayList<>();
    private final List<String> ringFiveEvents = new ArrayList<>();
    private final List<String> ringSixEffects = new ArrayList<>();
    private final List<String> ringSixEvents = new ArrayList<>();

    public BiomeDistanceEffect() {
        // The second argument is a fixed identifier string that is passed unchanged to the base
        // class.
        super(BiomeDistanceEffect.class.getSimpleName(), "e63eac10-4359-40e5-af41-5eb2adea63ad", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        // The base class handles the shared fields first; only this effect's own keys are read
        // below.
        super.loadParams(params);

        final BiomeDistanceEffectIniField onlyRunAtNegativeDepthsField = BiomeDistanceEffectIniField.IS_ONLY_RUN_AT_NEGATIVE_DEPTHS;
        // An absent or unparseable value falls back to the field's default string, which for this
        // flag is "true".
        final boolean onlyRunAtNegativeDepthsStr = ParseUtil.parseBooleanWithFallback(params.get(onlyRunAtNegativeDepthsField.getKey()), onlyRunAtNegativeDepthsField.getDefault());
        onlyRunAtNegativeDepths = onlyRunAtNegativeDepthsStr;

        final BiomeDistanceEffectIniField usePlayerField = BiomeDistanceEffectIniField.IS_USE_PLAYER;
        final boolean usePlayerForDistanceStr = ParseUtil.parseBooleanWithFallback(params.get(usePlayerField.getKey()), usePlayerField.getDefault());
        usePlayerForDistance = usePlayerForDistanceStr;

        final BiomeDistanceEffectIniField useTargetField = BiomeDistanceEffectIniField.IS_USE_TARGET;
        final boolean useTargetForDistanceStr = ParseUtil.parseBooleanWithFallback(params.get(useTargetField.getKey()), useTargetField.getDefault());
        useTargetForDistance = useTargetForDistanceStr;

        final BiomeDistanceEffectIniField isReversedField = BiomeDistanceEffectIniField.IS_RUN_REVERSED;
        final boolean runReversedStr = ParseUtil.parseBooleanWithFallback(params.get(isReversedField.getKey()), isReversedField.getDefault());
        runReversed = runReversedStr;

        // Clearing before adding makes a second loadParams call replace the lists rather than
        // append to them.
        ringZeroEffects.clear();
        ringZeroEvents.clear();
        ringOneEffects.clear();
        ringOneEvents.clear();
        ringTwoEffects.clear();
        ringTwoEvents.clear();
        ringThreeEffects.clear();
        ringThreeEvents.clear();
        ringFourEffects.clear();
        ringFourEvents.clear();
        ringFiveEffects.clear();
        ringFiveEvents.clear();
        ringSixEffects.clear();
        ringSixEvents.clear();

        // Each list is decoded from the raw param, with no IniField default substituted here.
        ringZeroEffects.addAll(ListCodec.decode(params.get(BiomeDistanceEffectIniField.RING_ZERO_EFFECTS.getKey())));
        ringZeroEvents.addAll(ListCodec.decode(params.get(BiomeDistanceEffectIniField.RING_ZERO_EVENTS.getKey())));
        ringOneEffects.addAll(ListCodec.decode(params.get(BiomeDistanceEffectIniField.RING_ONE_EFFECTS.getKey())));
        ringOneEvents.addAll(ListCodec.decode(params.get(BiomeDistanceEffectIniField.RING_ONE_EVENTS.getKey())));
        ringTwoEffects.addAll(ListCodec.decode(params.get(BiomeDistanceEffectIniField.RING_TWO_EFFECTS.getKey())));
        ringTwoEvents.addAll(ListCodec.decode(params.get(BiomeDistanceEffectIniField.RING_TWO_EVENTS.getKey())));
        ringThreeEffects.addAll(ListCodec.decode(params.get(BiomeDistanceEffectIniField.RING_THREE_EFFECTS.getKey())));
        ringThreeEvents.addAll(ListCodec.decode(params.get(BiomeDistanceEffectIniField.RING_THREE_EVENTS.getKey())));
        ringFourEffects.addAll(ListCodec.decode(params.get(BiomeDistanceEffectIniField.RING_FOUR_EFFECTS.getKey())));
        ringFourEvents.addAll(ListCodec.decode(params.get(BiomeDistanceEffectIniField.RING_FOUR_EVENTS.getKey())));
        ringFiveEffects.addAll(ListCodec.decode(params.get(BiomeDistanceEffectIniField.RING_FIVE_EFFECTS.getKey())));
        ringFiveEvents.addAll(ListCodec.decode(params.get(BiomeDistanceEffectIniField.RING_FIVE_EVENTS.getKey())));
        ringSixEffects.addAll(ListCodec.decode(params.get(BiomeDistanceEffectIniField.RING_SIX_EFFECTS.getKey())));
        ringSixEvents.addAll(ListCodec.decode(params.get(BiomeDistanceEffectIniField.RING_SIX_EVENTS.getKey())));
    }

    @Override
    public TileEffectDefinition<BiomeDistanceEffectIniField> copy() {
        return new BiomeDistanceEffect();
    }

    @Override
    public void applyDirectional(final GameSession2<?> session, final Tile from, final Tile to, final long depth) {
        final Tile originDistanceTile;
        final long originDistanceDepth;

        // The player takes priority over the target, and the source tile is used only when both
        // flags are false.
        if (usePlayerForDistance) {
            originDistanceTile = session.getItemState().getPlayerEntity().getLocation();
            // In player mode the depth used for the skip check and the point is the player
            // entity's getCreatedAt value, not the depth argument.
            originDistanceDepth = session.getItemState().getPlayerEntity().getCreatedAt();
        }
        else if (useTargetForDistance) {
            originDistanceTile = to;
            originDistanceDepth = depth;
        }
        else {
            originDistanceTile = from;
            originDistanceDepth = depth;
        }

        // With the flag on, only a strictly negative origin depth gets past this check, so a depth
        // of 0 returns early.
        if (onlyRunAtNegativeDepths && originDistanceDepth >= 0L) {
            return;
        }

        final GridPoint p1 = GridPoint.fromPosition(originDistanceTile, originDistanceDepth);
        final double distance = p1.distance(ZERO_POINT);
        // The point is handed back with recycle as soon as the distance is read; nothing after
        // this line uses p1.
        p1.recycle();

        final List<String> effects;
        final List<String> events;

        // The ring is the rounded distance from the origin; everything past ring five falls into ring six.
        final long distanceFloorVal = Math.round(distance);
        // Example: a distance of 2.4 rounds to 2 and selects ring two, 2.5 rounds to 3 and selects
        // ring three, and 5.5 rounds to 6 and lands in the default branch with ring six.
        switch ((int) distanceFloorVal) {
            case 0 -> {
                effects = ringZeroEffects;
                events = ringZeroEvents;
            }
            case 1 -> {
                effects = ringOneEffects;
                events = ringOneEvents;
            }
            case 2 -> {
                effects = ringTwoEffects;
                events = ringTwoEvents;
            }
            case 3 -> {
                effects = ringThreeEffects;
                events = ringThreeEvents;
            }
            case 4 -> {
                effects = ringFourEffects;
                events = ringFourEvents;
            }
            case 5-> {
                effects = ringFiveEffects;
                events = ringFiveEvents;
            }
            default -> {
                effects = ringSixEffects;
                events = ringSixEvents;
            }
        }

        final Tile eventTrigger1;
        final Tile eventTrigger2;
        // The reversed flag only swaps which tile is passed first to the effects and events; ring
        // selection above is unaffected.
        if (runReversed) {
            eventTrigger1 = to;
            eventTrigger2 = from;
        }
        else {
            eventTrigger1 = from;
            eventTrigger2 = to;
        }

        // Every effect in the ring runs, in list order, before any event is scheduled, and each
        // gets the original depth argument even when the player supplied the origin depth.
        for (int i = 0, len = effects.size(); i < len; i += 1) {
            session.getEffectState().runTileEffect(session, effects.get(i), eventTrigger1, eventTrigger2, depth);
        }
        for (int i = 0, len = events.size(); i < len; i += 1) {
            session.getEffectState().scheduleEvent(session, events.get(i), eventTrigger1, eventTrigger2, depth);
        }
    }
}
