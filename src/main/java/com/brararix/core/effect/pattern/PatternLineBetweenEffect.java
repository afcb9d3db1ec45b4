/*
 * Runs a configured list of tile effects and schedules a list of events on each tile along a
 * traced line between two tiles. loadParams fills the name lists and flags from string parameters.
 * applyDirectional picks the line's start and end, and can cap the line's length by the host
 * character's ranged attack stat or by a configured distance. It then asks the session's locator
 * to walk the line while a RecordingCondition collects the visited tiles. That recorder is an
 * instance field cleared at the start of each apply, so its visited list only holds the current
 * call's line.
 */
package com.brararix.core.effect.pattern;

import app.pathing.condition.CombinedCondition;
import app.pathing.condition.PathCondition;
import app.pathing.condition.RecordingCondition;
import app.util.log.Log2;
import app.game.session.GameSession2;
import app.metrics.entry.CharacterStat;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class PatternLineBetweenEffect extends TileEffectBase<PatternLineBetweenIniField> implements DirectionalTileEffectDefinition<PatternLineBetweenIniField> {

    /**
     * Names decoded with ListCodec; on every chosen tile they run in list order, all effects
     * before any events.
     */
    private final List<String> effectNames = new ArrayList<>();
    private final List<String> eventNames = new ArrayList<>();
    private boolean isReversedPath;
    /**
     * Swaps which end each effect receives as source and which as destination, without changing
     * the walked line.
     */
    private boolean isReversedExecution;
    private boolean runAtStart;
    /**
     * Starts true, matching the is_run_at_end_tile default, so the last tile is included unless
     * configuration turns it off.
     */
    private boolean runAtEnd = true;

    private boolean isPathLikeCharacter;
    private boolean isPathLikeProjectile;
    private boolean isUseCharacterRangeDistance;
    private boolean isUseConfigDistance;
    /**
     * Only read when isUseConfigDistance is on and isUseCharacterRangeDistance is off; it must be
     * positive or the effect is skipped.
     */
    private double maxTileDistance;

    private final RecordingCondition recording = new RecordingCondition();

    public PatternLineBetweenEffect() {
        super(PatternLineBetweenEffect.class.getSimpleName(), "4ad3b623-e250-46ad-a27a-63fe907d092c", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);
        // Each list is cleared before decoding, so a second loadParams replaces earlier names
        // rather than appending to them.
        this.effectNames.clear();
        this.effectNames.addAll(ListCodec.decode(params.get(PatternLineBetweenIniField.EFFECT_LIST.getKey())));
        this.eventNames.clear();
        this.eventNames.addAll(ListCodec.decode(params.get(PatternLineBetweenIniField.EVENT_LIST.getKey())));

        this.isReversedPath = ParseUtil.parseBooleanWithFallback(params.get(PatternLineBetweenIniField.IS_REVERSED_PATH.getKey()), PatternLineBetweenIniField.IS_REVERSED_PATH.getDefault());
        this.isReversedExecution = ParseUtil.parseBooleanWithFallback(params.get(PatternLineBetweenIniField.IS_REVERSED_EXECUTION.getKey()), PatternLineBetweenIniField.IS_REVERSED_EXECUTION.getDefault());
        this.runAtStart = ParseUtil.parseBooleanWithFallback(params.get(PatternLineBetweenIniField.IS_RUN_AT_START.getKey()), PatternLineBetweenIniField.IS_RUN_AT_START.getDefault());
        this.runAtEnd = ParseUtil.parseBooleanWithFallback(params.get(PatternLineBetweenIniField.IS_RUN_AT_END.getKey()), PatternLineBetweenIniField.IS_RUN_AT_END.getDefault());

        this.isPathLikeCharacter = ParseUtil.parseBooleanWithFallback(params.get(PatternLineBetweenIniField.IS_PATH_LIKE_CHARACTER.getKey()), PatternLineBetweenIniField.IS_PATH_LIKE_CHARACTER.getDefault());
        this.isPathLikeProjectile = ParseUtil.parseBooleanWithFallback(params.get(PatternLineBetweenIniField.IS_PATH_LIKE_PROJECTILE.getKey()), PatternLineBetweenIniField.IS_PATH_LIKE_PROJECTILE.getDefault());
        this.isUseCharacterRangeDistance = ParseUtil.parseBooleanWithFallback(params.get(PatternLineBetweenIniField.IS_USE_CHARACTER_RANGE_DISTANCE.getKey()), PatternLineBetweenIniField.IS_USE_CHARACTER_RANGE_DISTANCE.getDefault());
        this.isUseConfigDistance = ParseUtil.parseBooleanWithFallback(params.get(PatternLineBetweenIniField.IS_USE_CONFIG_DISTANCE.getKey()), PatternLineBetweenIniField.IS_USE_CONFIG_DISTANCE.getDefault());
        this.maxTileDistance = ParseUtil.parseDoubleWithFallback(params.get(PatternLineBetweenIniField.MAX_TILE_DISTANCE.getKey()), PatternLineBetweenIniField.MAX_TILE_DISTANCE.getDefault());
    }

    @Override
    public TileEffectDefinition<PatternLineBetweenIniField> copy() {
        // Returns a fresh instance with empty lists and field defaults; its parameters must be
        // loaded again through loadParams.
        return new PatternLineBetweenEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> session2, Tile source, Tile dest, long depth) {
        // With isReversedPath off the line runs from source to dest; with it on, dest becomes the
        // start (reverseSource) and source the end. The start is also where the host character is
        // looked up and what each effect gets as its source.
        Tile reverseTarget = source;
        Tile reverseSource = dest;
        if(!isReversedPath) {
            reverseTarget = dest;
            reverseSource = source;
        }

        // Stays -1.0 when neither distance option is set and is passed as is to walkLine. The
        // character range stat takes precedence over the configured distance when both flags are
        // on.
        double distance = -1.0;
        CharacterBase characterBase = TileEffectBase.findCharacterAt(session2, reverseSource, depth);
        if(isUseCharacterRangeDistance) {
            if(characterBase == null) {
                Log2.warnWith("Found no host character in " + reverseSource + " @ " + depth + ", can't find distance to use for " + getName() + ". Skipping effect", this);
                return;
            }

            long rangedAttackDistance = characterBase.getStatCalculator().sumCountFor(CharacterStat.RANGED_ATTACK_DISTANCE);
            if(rangedAttackDistance <= 0) {
                Log2.logInfo("Found non-positive range attack distance on " + characterBase.getTypeName() + " at " + reverseSource + " @ " + depth + ", Skipping " + getName());
                return;
            }
            // Example: a stat sum of 4 gives a distance of 4.0.
            distance = rangedAttackDistance * 1.0F;
        }
        else if(this.isUseConfigDistance) {
            if(this.maxTileDistance <= 0) {
                Log2.logInfo("Configured with non-positive max distance, Skipping " + getName());
                return;
            }
            distance = this.maxTileDistance * 1;
        }

        // Resets the shared recorder so tiles from a previous call don't leak into this line.
        recording.clear();

        PathCondition pathCondition = recording;
        // Character path cost wins over projectile distance cost when both flags are on; with
        // neither, only the recorder sees each step.
        if(isPathLikeCharacter) {
            pathCondition = new CombinedCondition(recording, session2.getPurchaseState().getPathCost());
        }
        else if(isPathLikeProjectile) {
            pathCondition = new CombinedCondition(recording, session2.getPurchaseState().getDistanceCost());
        }

        WorldPoint startPoint = WorldPoint.fromTile(reverseSource);
        WorldPoint endPoint = WorldPoint.fromTile(reverseTarget);
        WorldPoint dataResult = session2.getPurchaseState().getLocator().walkLine(characterBase, pathCondition, startPoint, endPoint, depth, distance);
        // Both points are released right after walkLine, their only use.
        startPoint.release();
        endPoint.release();

        List<Tile> tiles = recording.getVisited();
        int totalTileCount = tiles.size();

        // Make sure the line ends on the tile the trace stopped at
        Tile resultTile = Tile.fromWorld(dataResult.getX(), dataResult.getY());
        // Example: visited [A, B, C] with the trace stopped at C keeps three tiles; stopped at D
        // it becomes [A, B, C, D]. An empty visited list gets the stop tile as its single entry.
        if(totalTileCount == 0 || !tiles.get(totalTileCount - 1).equals(resultTile)) {
            tiles.add(resultTile);
            totalTileCount++;
        }

        int effectCount = this.effectNames.size();
        int eventCount = this.eventNames.size();
        for(int i = 0; i < totalTileCount; i++) {
            Tile tile = tiles.get(i);
            // The start check comes first, so on a one-tile line with runAtStart off that tile is
            // skipped even when runAtEnd is on.
            if(!runAtStart && i == 0) {
                continue;
            }
            if(!runAtEnd && i == totalTileCount - 1) {
                continue;
            }

            Tile effectSource = reverseSource;
            Tile effectDest = tile;
            // Reversed execution makes each line tile the source and the line's start the
            // destination.
            if(this.isReversedExecution) {
                effectSource = tile;
                effectDest = reverseSource;
            }

            for(int ii = 0; ii < effectCount; ii++) {
                session2.getEffectState().runTileEffect(session2, effectNames.get(ii), effectSource, effectDest, depth);
            }

            // Events are scheduled rather than run at once, and follow all effects for the same
            // tile with the same ends and depth.
            for(int ii = 0; ii < eventCount; ii++) {
                String eventName = eventNames.get(ii);
                session2.getEffectState().scheduleEvent(session2, eventName, effectSource, effectDest, depth);
            }
        }
    }

}
