/*
 * Checks whether a named decorator type appears anywhere in the chunk containing a tile, then
 * applies the configured found or not-found effect and schedules the matching event. loadParams
 * stores the raw parameter strings. applySingle resolves the decorator by name through the
 * decoration index and asks the chunk store whether it holds that type. It logs a warning and
 * returns at each missing piece.
 */
package com.brararix.core.effect.decorator;

import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.game.session.GameSession2;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class DecoratorExistsInChunkEffect extends TileEffectBase<DecoratorExistsInChunkEffectIniField>
                                          implements SingleTileEffectDefinition<DecoratorExistsInChunkEffectIniField> {

    /**
     * Raw parameter strings, null when the key was absent; empty values are kept as read.
     */
    private String decoratorToFind;
    private String effectIfFound;
    private String eventIfFound;
    private String effectIfNotFound;
    private String eventIfNotFound;

    public DecoratorExistsInChunkEffect() {
        super(DecoratorExistsInChunkEffect.class.getSimpleName(),
                "4551f7e9-cc87-4010-84bb-a05d26a55006",
                EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> paramMap) {
        super.loadParams(paramMap);

        this.decoratorToFind = paramMap.get(DecoratorExistsInChunkEffectIniField.DECORATOR_TO_FIND.getKey());
        this.effectIfFound = paramMap.get(DecoratorExistsInChunkEffectIniField.EFFECT_IF_FOUND.getKey());
        this.eventIfFound = paramMap.get(DecoratorExistsInChunkEffectIniField.EVENT_IF_FOUND.getKey());
        this.effectIfNotFound = paramMap.get(DecoratorExistsInChunkEffectIniField.EFFECT_IF_NOT_FOUND.getKey());
        this.eventIfNotFound = paramMap.get(DecoratorExistsInChunkEffectIniField.EVENT_IF_NOT_FOUND.getKey());
    }

    @Override
    public TileEffectDefinition<DecoratorExistsInChunkEffectIniField> copy() {
        return new DecoratorExistsInChunkEffect();
    }

    @Override
    public void applySingle(GameSession2<?> session, Tile targetTile, long startMillis) {
        // An unset name is logged and the effect does nothing, not even the not-found branch.
        if (decoratorToFind == null || decoratorToFind.isEmpty()) {
            Log2.warnWith("No decorator found in '" + getName() + "', skipping effect.", this);
            return;
        }

        // The local variable shadows the field: the field holds the configured name, the local the
        // resolved definition.
        final DecoratorDefinition decoratorToFind = session.getDecoratorState()
            .getDecorationIndex().getByName(this.decoratorToFind);
        // An unknown name also skips both branches after a warning.
        if (decoratorToFind == null) {
            Log2.warnWith("No decorator found for guid '" + this.decoratorToFind + "' in "
                    + getName() + ", skipping..", this);
            return;
        }

        // The grid point is recycled on the null-store path and right after the query, so none of
        // the outcome branches hold it.
        final GridPoint gridPoint = GridPoint.fromPosition(targetTile, startMillis);
        final DecoratorStore decoratorMap = session.getDecoratorState().getStore(gridPoint);
        if (decoratorMap == null) {
            Log2.warnWith("Null decorator map at " + gridPoint + ", can't fire effect "
                    + getName(), this);
            gridPoint.recycle();
            return;
        }
        // The query covers the whole chunk store by the definition's guid, not just the target
        // tile. Example: the decorator sitting elsewhere in the same chunk still selects the found
        // branch.
        final boolean foundIt = decoratorMap.hasType(decoratorToFind.getGuid());
        gridPoint.recycle();

        if (foundIt) {
            // Here the effect is applied before the event is scheduled, the reverse of the order
            // used by the exists-check effect.
            if (this.effectIfFound != null && !this.effectIfFound.isEmpty()) {
                final TileEffectDefinition<?> effect = session.getEffectState()
                    .getTileEffectLibrary().getDefinition(this.effectIfFound);
                // An effect guid missing from the library is skipped silently.
                if (effect != null) {
                    TileEffectBase.applyDefinition(session, effect, targetTile, targetTile, startMillis);
                }
            }
            if (this.eventIfFound != null && !this.eventIfFound.isEmpty()) {
                session.getEffectState()
                    .scheduleEvent(session, this.eventIfFound, targetTile, targetTile, startMillis);
            }
        } else {
            // The not-found branch mirrors the found one with the other pair of guids.
            if (this.effectIfNotFound != null && !this.effectIfNotFound.isEmpty()) {
                final TileEffectDefinition<?> effect = session.getEffectState()
                    .getTileEffectLibrary().getDefinition(this.effectIfNotFound);
                if (effect != null) {
                    TileEffectBase.applyDefinition(session, effect, targetTile, targetTile, startMillis);
                }
            }
            if (this.eventIfNotFound != null && !this.eventIfNotFound.isEmpty()) {
                session.getEffectState()
                    .scheduleEvent(session, this.eventIfNotFound, targetTile, targetTile, startMillis);
            }
        }
    }
}
