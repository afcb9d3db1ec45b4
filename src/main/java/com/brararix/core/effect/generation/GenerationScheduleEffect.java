/*
 * Schedules world generation at a point offset from the tile the effect is applied to. loadParams
 * parses three long deltas. applySingle builds a GridPoint from the tile and depth, offsets it by
 * those deltas, and asks the world's ticket tracker to schedule generation if the depth is in
 * range. It then recycles both points.
 */
package com.brararix.core.effect.generation;

import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.player.PlayerMoveToRandomSpawnEffectIniField;

import java.util.Map;

/**
 * Schedules generation of the chunk at a configured offset from the tile.
 */
public class GenerationScheduleEffect
        extends TileEffectBase<GenerationScheduleEffectIniField>
        implements SingleTileEffectDefinition<GenerationScheduleEffectIniField>
{
    private long deltaX;
    private long deltaY;
    private long deltaZ;

    public GenerationScheduleEffect()
    {
        super(GenerationScheduleEffect.class.getSimpleName(),
                "0df85345-15cc-41e2-9451-63196fe32e84",
                EffectPerformType.SINGLE_TILE);
    }


    @Override
    public void loadParams(final Map<String, String> params)
    {
        super.loadParams(params);
        // 0L is the fallback passed to the parser for each delta. With all three deltas at zero,
        // the offset point is built with no shift from the tile's own point.
        deltaX = ParseUtil.parseLongOrDefault(params.get(PlayerMoveToRandomSpawnEffectIniField.DELTA_X.getKey()), 0L);
        deltaY = ParseUtil.parseLongOrDefault(params.get(PlayerMoveToRandomSpawnEffectIniField.DELTA_Y.getKey()), 0L);
        deltaZ = ParseUtil.parseLongOrDefault(params.get(PlayerMoveToRandomSpawnEffectIniField.DELTA_Z.getKey()), 0L);
    }

    @Override
    public TileEffectDefinition<GenerationScheduleEffectIniField> copy()
    {
        return new GenerationScheduleEffect();
    }

    @Override
    public void applySingle(final GameSession2<?> session, final Tile tile, final long depth)
    {
        // The starting point combines the tile with the depth argument, so the same tile at a
        // different depth gives a different point.
        final GridPoint currentPos = GridPoint.fromPosition(tile, depth);
        GridPoint delta = currentPos.offsetBy(deltaX, deltaY, deltaZ);
        session.getWorldState().getTicketTracker().scheduleGenerationIfDepthInRange(delta);
        // Both points are recycled only after scheduleGenerationIfDepthInRange has received delta,
        // which was built from currentPos. Both therefore stay live until the tracker call
        // returns.
        delta.recycle();
        currentPos.recycle();
    }
}
