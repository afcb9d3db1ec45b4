/*
 * Removes every destructable decorator from one tile and fires their destroy events. The tile's
 * chunk store is found through a grid point, and the decorators at the chunk-local tile are split
 * into destroyed and kept ones. Only the kept ones are written back, or the tile entry is removed
 * when none remain. Each collected event is then scheduled with the tile as both source and
 * target.
 */
package com.brararix.core.effect.decorator;

import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.math.CoordinateUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DecoratorDestroyEffect extends TileEffectBase<DecoratorDestroyEffectIniField>
                                    implements SingleTileEffectDefinition<DecoratorDestroyEffectIniField> {

    public DecoratorDestroyEffect() {
        super(DecoratorDestroyEffect.class.getSimpleName(),
                "e12d075b-347d-4829-9516-7d83451cf99a",
                EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> paramMap) {
        super.loadParams(paramMap);
    }

    @Override
    public TileEffectDefinition<DecoratorDestroyEffectIniField> copy() {
        return new DecoratorDestroyEffect();
    }

    @Override
    public void applySingle(GameSession2<?> session, Tile targetTile, long startMillis) {
        // The grid point comes from the world tile and start time; every return below recycles it.
        final GridPoint pt = GridPoint.fromPosition(targetTile, startMillis);
        final DecoratorStore chunk = session.getDecoratorState().getStore(pt);
        // With no store for the chunk there is nothing to destroy, so only the grid point is
        // recycled.
        if (chunk == null) {
            pt.recycle();
            return;
        }

        // Stored decorators are keyed by chunk-local tiles, so the world tile is converted before
        // lookup.
        final Tile localTargetTile = CoordinateUtil.toLocalCoords(targetTile);
        final List<DecoratorDefinition> decorators = chunk.decoratorsAt(localTargetTile);
        // A null list means the tile has no decorator entry; both the local tile and the grid
        // point are released before returning.
        if (decorators == null) {
            localTargetTile.release();
            pt.recycle();
            return;
        }

        final List<String> destroyEvents = new ArrayList<>();
        final List<DecoratorDefinition> toStore = new ArrayList<>();

        boolean anyDestroyedUp = false;

        final int decoratorCount = decorators.size();
        for (int i = 0; i < decoratorCount; i++) {
            final DecoratorDefinition decorator = decorators.get(i);
            // Destructable decorators are removed and contribute their destroy event when it is
            // non-empty; ambient continuous ones also have their source removed from the platform
            // info at the world tile.
            if (decorator.isDestructable()) {
                if (decorator.getOnDestroyEvent() != null && !decorator.getOnDestroyEvent().isEmpty()) {
                    destroyEvents.add(decorator.getOnDestroyEvent());
                }
                if (decorator.isAmbientContinuous()) {
                    session.getPlatformInfo().removeSourceFromObject(decorator, targetTile, startMillis);
                }
                anyDestroyedUp = true;
            } else {
                toStore.add(decorator);
            }
        }

        // Example: decorators A (destructable) and B (not) leave toStore holding only B, so
        // setDecorators replaces the tile's list with one entry; with only A present the tile
        // entry is removed.
        if (anyDestroyedUp) {
            if (toStore.isEmpty()) {
                chunk.removeTile(localTargetTile);
            } else {
                chunk.setDecorators(localTargetTile, toStore);
            }
            session.getDecoratorState().getChunkList().add(pt);
            session.getTriggerDispatcher().release(pt);

            // Events are scheduled only after the chunk store has been rewritten.
            final int eventCount = destroyEvents.size();
            for (int i = 0; i < eventCount; i++) {
                final String destroyEvent = destroyEvents.get(i);
                session.getEffectState().scheduleEvent(session, destroyEvent, targetTile, targetTile, startMillis);
            }
        }
        localTargetTile.release();
        pt.recycle();
    }
}
