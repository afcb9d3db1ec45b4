/*
 * Fires a list of tile effects and schedules a list of events on the tiles inside a circular
 * sector around the source, facing the target. loadParams reads the flags, a double radius and a
 * float angle, and decodes the two name lists. applyDirectional rejects a radius or angle that is
 * not positive and works out the sector's left and right bounds in degrees. It asks Vision for the
 * sector tiles under a condition chosen by the check flags and can drop the source itself. For
 * every tile it then runs each effect and schedules each event, with the direction set by
 * isSourceToDest.
 */
package com.brararix.core.effect.pattern;

import app.pathing.condition.AcceptAllCondition;
import app.pathing.condition.CombinedCondition;
import app.util2.ParseUtil;
import app.util2.ListCodec;
import app.util.math.CoordinateUtil;
import app.query.filter.CompoundOperator;
import app.game.session.GameSession2;
import app.geometry.Polar;
import app.geometry.Tile;
import app.geometry.WorldPoint;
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

public class PatternConeRayCastEffect extends TileEffectBase<PatternConeRayCastIniField> implements DirectionalTileEffectDefinition<PatternConeRayCastIniField> {
    private boolean isSourceToDest;
    private double patternLength;
    /**
     * Full width of the sector in degrees, split evenly on both sides of the direction to the
     * target.
     */
    private float angle;
    private boolean isUseVisibleChecks;
    private boolean isUseDestructibleChecks;
    private boolean isRunInOrigin;

    /**
     * Cleared and refilled on each loadParams call, so reloading replaces the names; the decoded
     * order is the order of the calls on each tile.
     */
    private final List<String> effectList = new ArrayList<>();
    private final List<String> eventList = new ArrayList<>();

    public PatternConeRayCastEffect()
    {
        super(PatternConeRayCastEffect.class.getSimpleName(), "0f3f5ce3-cf03-4fca-aded-4a33a8169429", EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(Map<String, String> paramMap)
    {
        super.loadParams(paramMap);
        this.isSourceToDest = ParseUtil.parseBooleanWithFallback(paramMap.get(PatternConeRayCastIniField.IS_SOURCE_TO_DEST.getKey()), PatternConeRayCastIniField.IS_SOURCE_TO_DEST.getDefault());
        this.patternLength = ParseUtil.parseDoubleWithFallback(paramMap.get(PatternConeRayCastIniField.PATTERN_LENGTH.getKey()), PatternConeRayCastIniField.PATTERN_LENGTH.getDefault());
        this.angle = ParseUtil.parseFloatWithFallback(paramMap.get(PatternConeRayCastIniField.ANGLE.getKey()), PatternConeRayCastIniField.ANGLE.getDefault());
        this.isUseVisibleChecks = ParseUtil.parseBooleanWithFallback(paramMap.get(PatternConeRayCastIniField.IS_USE_VISIBLE_CHECKS.getKey()), PatternConeRayCastIniField.IS_USE_VISIBLE_CHECKS.getDefault());
        this.isUseDestructibleChecks = ParseUtil.parseBooleanWithFallback(paramMap.get(PatternConeRayCastIniField.IS_USE_DESTRUCTIBLE_CHECKS.getKey()), PatternConeRayCastIniField.IS_USE_DESTRUCTIBLE_CHECKS.getDefault());
        this.isRunInOrigin = ParseUtil.parseBooleanWithFallback(paramMap.get(PatternConeRayCastIniField.IS_RUN_IN_ORIGIN.getKey()), PatternConeRayCastIniField.IS_RUN_IN_ORIGIN.getDefault());

        effectList.clear();
        eventList.clear();
        effectList.addAll(ListCodec.decode(paramMap.get(PatternConeRayCastIniField.EFFECT_LIST.getKey())));
        eventList.addAll(ListCodec.decode(paramMap.get(PatternConeRayCastIniField.EVENT_LIST.getKey())));
    }

    @Override
    public TileEffectDefinition<PatternConeRayCastIniField> copy()
    {
        return new PatternConeRayCastEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> gameSession, Tile source, Tile target, long authoredTimestamp) {

        if (patternLength <= 0) {
            Log2.warnWith("**** Non-positive pattern length for " + getDisplayName(), this);
            return;
        }

        // A zero or negative angle logs a warning and does nothing, in the same way as a
        // non-positive radius.
        if (angle <= 0) {
            Log2.warnWith("**** Non-positive angle for " + getDisplayName(), this);
            return;
        }

        // These defaults give a full circle and are kept when angle is 360 or more, in which case
        // the target tile plays no part.
        float leftDegree = 0.0f;
        float rightDegree = 360.0f;

        if (angle < 360f) {
            WorldPoint s = WorldPoint.fromTile(source);
            WorldPoint t = WorldPoint.fromTile(target);
            WorldPoint diff = t.minus(s);
            Polar polar = Polar.fromWorld(diff);
            // The bounds are theta ∓ angle/2, each wrapped: theta 170 with angle 45 gives
            // wrapDegrees(147.5) and wrapDegrees(192.5), so the right bound may wrap past the left
            // one.
            float fAngle = angle / 2;
            float theta = CoordinateUtil.toDegrees((float) polar.getAngle());
            leftDegree = CoordinateUtil.wrapDegrees(theta - fAngle);
            rightDegree = CoordinateUtil.wrapDegrees(theta + fAngle);

            // Released once theta and the bounds, all primitives, have been computed from them.
            s.release();
            t.release();
            diff.release();
            polar.release();
        }

        // tiles within the sector that pass the selected visibility / destructible checks
        Set<Tile> tiles = Vision.sectorTiles(isUseDestructibleChecks && isUseVisibleChecks
                        ? new CombinedCondition(gameSession.getPurchaseState().getStationaryCost(),
                                gameSession.getPurchaseState().getDistanceCost(),
                                CompoundOperator.OR)
                        : isUseVisibleChecks ? gameSession.getPurchaseState().getStationaryCost()
                        : isUseDestructibleChecks ? gameSession.getPurchaseState().getDistanceCost()
                        : AcceptAllCondition.INSTANCE,
                null, source, authoredTimestamp, patternLength * 1.0, leftDegree, rightDegree);

        // The condition above comes from the flags: both set joins the stationary and distance
        // costs with OR, one set uses only its cost, and neither accepts every tile. Unless
        // isRunInOrigin is set, the source tile is then removed from the sector.
        if (!isRunInOrigin) {
            tiles.remove(source);
        }

        List<Tile> r = new ArrayList<>(tiles);
        final int len = r.size();

        final int effectListLen = effectList.size();
        final int eventListLen = eventList.size();
        // The number of calls is tiles × (effects + events); on each tile all effects run before
        // any event is scheduled, in list order.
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
                // Reversed direction: the sector tile is the origin and the source the
                // destination.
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
