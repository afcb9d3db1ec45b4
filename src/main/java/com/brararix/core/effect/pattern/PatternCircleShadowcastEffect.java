/*
 * Fires a list of tile effects and schedules a list of events on every tile that can be reached
 * from the source within a radius. loadParams reads the flags and a double radius, and decodes the
 * two name lists. applyDirectional picks a pass condition from the two check flags and asks Vision
 * for the reachable tiles around the source. It can drop the source tile itself. For every tile it
 * then runs each listed effect and schedules each listed event, with the tile as destination or as
 * origin depending on isSourceToDest.
 */
package com.brararix.core.effect.pattern;

import app.pathing.condition.AcceptAllCondition;
import app.pathing.condition.CombinedCondition;
import app.util2.ParseUtil;
import app.util2.ListCodec;
import app.query.filter.CompoundOperator;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.vision.Vision;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PatternCircleShadowcastEffect extends TileEffectBase<PatternCircleShadowcastIniField> implements DirectionalTileEffectDefinition<PatternCircleShadowcastIniField> {
    /**
     * True sends each call from the source to the area tile; false reverses it so the area tile is
     * the origin and the source is the destination.
     */
    private boolean isSourceToDest;
    private double patternLength;
    private boolean isUseVisibleChecks;
    private boolean isUseDestructibleChecks;
    private boolean isRunInOrigin;

    /**
     * Both lists are cleared and refilled on each loadParams call, so reloading replaces the names
     * rather than appending to them; the decoded order is the order of the calls on each tile.
     */
    private final List<String> effectList = new ArrayList<>();
    private final List<String> eventList = new ArrayList<>();

    public PatternCircleShadowcastEffect()
    {
        super(PatternCircleShadowcastEffect.class.getSimpleName(), "560e9252-c760-4c6b-ba84-e6e561d48c41", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> paramMap)
    {
        super.loadParams(paramMap);
        this.isSourceToDest = ParseUtil.parseBooleanWithFallback(paramMap.get(PatternCircleShadowcastIniField.IS_SOURCE_TO_DEST.getKey()), PatternCircleShadowcastIniField.IS_SOURCE_TO_DEST.getDefault());
        this.patternLength = ParseUtil.parseDoubleWithFallback(paramMap.get(PatternCircleShadowcastIniField.PATTERN_LENGTH.getKey()), PatternCircleShadowcastIniField.PATTERN_LENGTH.getDefault());
        this.isUseVisibleChecks = ParseUtil.parseBooleanWithFallback(paramMap.get(PatternCircleShadowcastIniField.IS_USE_VISIBLE_CHECKS.getKey()), PatternCircleShadowcastIniField.IS_USE_VISIBLE_CHECKS.getDefault());
        this.isUseDestructibleChecks = ParseUtil.parseBooleanWithFallback(paramMap.get(PatternCircleShadowcastIniField.IS_USE_DESTRUCTIBLE_CHECKS.getKey()), PatternCircleShadowcastIniField.IS_USE_DESTRUCTIBLE_CHECKS.getDefault());
        this.isRunInOrigin = ParseUtil.parseBooleanWithFallback(paramMap.get(PatternCircleShadowcastIniField.IS_RUN_IN_ORIGIN.getKey()), PatternCircleShadowcastIniField.IS_RUN_IN_ORIGIN.getDefault());

        effectList.clear();
        eventList.clear();
        effectList.addAll(ListCodec.decode(paramMap.get(PatternCircleShadowcastIniField.EFFECT_LIST.getKey())));
        eventList.addAll(ListCodec.decode(paramMap.get(PatternCircleShadowcastIniField.EVENT_LIST.getKey())));
    }

    @Override
    public TileEffectDefinition<PatternCircleShadowcastIniField> copy()
    {
        return new PatternCircleShadowcastEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> gameSession, Tile source, Tile target, long authoredTimestamp) {

        // A zero or negative radius logs a warning and does nothing; the configured default of "3"
        // avoids this when the key is absent.
        if (patternLength <= 0) {
            Log2.warnWith("**** Non-positive pattern length for " + getDisplayName(), this);
            return;
        }

        // tiles within the radius that pass the selected visibility / destructible checks
        Set<Tile> tiles = Vision.reachableTiles(isUseDestructibleChecks && isUseVisibleChecks
                        ? new CombinedCondition(gameSession.getPurchaseState().getStationaryCost(),
                                gameSession.getPurchaseState().getDistanceCost(),
                                CompoundOperator.OR)
                        : isUseVisibleChecks ? gameSession.getPurchaseState().getStationaryCost()
                        : isUseDestructibleChecks ? gameSession.getPurchaseState().getDistanceCost()
                        : AcceptAllCondition.INSTANCE,
                null, source, authoredTimestamp, patternLength * 1.0);
        // The condition above comes from the flags: both set joins the stationary and distance
        // costs with OR, one set uses only its cost, and neither accepts every tile. Unless
        // isRunInOrigin is set, the source is then removed from the set so that the area excludes
        // the caster's own tile.
        if (!isRunInOrigin) {
            tiles.remove(source);
        }

        // The set is copied into a list for indexed access; the visiting order is whatever the
        // set's iterator gives.
        List<Tile> r = new ArrayList<>(tiles);
        final int len = r.size();

        final int effectListLen = effectList.size();
        final int eventListLen = eventList.size();
        // The number of calls is tiles × (effects + events), e.g. 12 tiles with 2 effects and 1
        // event make 36 calls. On each tile all effects run before any event is scheduled.
        for (int i = 0; i < len; i++) {
            final Tile t = r.get(i);
            if (isSourceToDest) {
                for (int z = 0; z < effectListLen; z++) {
                    gameSession.getEffectState().runTileEffect(gameSession, effectList.get(z), source, t.copy(), authoredTimestamp);
                }
                for (int z = 0; z < eventListLen; z++) {
                    gameSession.getEffectState().scheduleEvent(gameSession, eventList.get(z), source, t.copy(), authoredTimestamp);
                }
            }
            else {
                // Reversed direction: each area tile becomes the origin and the shared source the
                // destination, so the calls converge on the source.
                for (int z = 0; z < effectListLen; z++) {
                    gameSession.getEffectState().runTileEffect(gameSession, effectList.get(z), t.copy(), source, authoredTimestamp);
                }
                for (int z = 0; z < eventListLen; z++) {
                    gameSession.getEffectState().scheduleEvent(gameSession, eventList.get(z), t.copy(), source, authoredTimestamp);
                }
            }
        }
    }
}
