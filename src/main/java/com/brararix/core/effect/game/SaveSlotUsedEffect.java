/*
 * Checks whether the session's database state contains the configured save slot, then runs one
 * tile effect and schedules one event chosen for that outcome. loadParams stores the slot and four
 * identifier strings. applyNoTile picks the used or not-used pair, takes a position from the
 * active action if there is one, and gives that position to both the effect and the event. If no
 * slot was resolved, it only logs a warning.
 */
package com.brararix.core.effect.game;

import app.storage.paths.SaveSlot;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Checks if the user has a saved game in the passed slot, and triggers the configured
 * effect and event accordingly.
 */
public class SaveSlotUsedEffect
        extends TileEffectBase<SaveSlotUsedEffectIniField>
        implements NoTileEffectDefinition<SaveSlotUsedEffectIniField>
{
    /**
     * Null when the label did not resolve; applyNoTile checks this before anything else.
     */
    private SaveSlot savedGameSlot;
    /**
     * These four identifiers are the raw parameter strings. A null or empty value means that
     * outcome does nothing of that kind.
     */
    private String   eventUsed;
    private String   eventNotUsed;
    private String   effectUsed;
    private String   effectNotUsed;


    public SaveSlotUsedEffect()
    {
        super(SaveSlotUsedEffect.class.getSimpleName(),
              "a99d3da2-1ba9-472a-8909-856e3366efd5",
              EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params)
    {
        super.loadParams(params);
        savedGameSlot = SaveSlot.fromLabel(params.get(SaveSlotUsedEffectIniField.SAVED_GAME_SLOT.getKey()));
        eventUsed = params.get(SaveSlotUsedEffectIniField.EVENT_USED.getKey());
        effectUsed = params.get(SaveSlotUsedEffectIniField.EFFECT_USED.getKey());
        eventNotUsed = params.get(SaveSlotUsedEffectIniField.EVENT_NOT_USED.getKey());
        effectNotUsed = params.get(SaveSlotUsedEffectIniField.EFFECT_NOT_USED.getKey());
    }

    @Override
    public TileEffectDefinition<SaveSlotUsedEffectIniField> copy()
    {
        return new SaveSlotUsedEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session)
    {
        if (savedGameSlot == null)
        {
            Log2.warnWith("Null save game slot in " + getName() + ". Not checking for usage.", this);
            return;
        }
        final String effectList;
        final String eventName;
        // The slot counts as used when the database state contains it as an item. Otherwise the
        // NOT_used pair is chosen.
        if (session.getDatabaseState().containsItem(savedGameSlot))
        {
            effectList = effectUsed;
            eventName = eventUsed;
        }
        else
        {
            effectList = effectNotUsed;
            eventName = eventNotUsed;
        }
        final Tile tile;
        final long directionBitmask;
        // With no active action, the effect runs at Tile.ORIGIN with a zero bitmask. Otherwise the
        // action's position gives the tile and its depth gives the bitmask.
        if (session.getItemState().getActiveAction() == null)
        {
            tile = Tile.ORIGIN;
            directionBitmask = 0L;
        }
        else
        {
            tile = session.getItemState().getActiveAction().getPosition();
            directionBitmask = session.getItemState().getActiveAction().getDepth();
        }
        if (effectList != null && !effectList.isEmpty())
        {
            // The identifier is looked up in the session's tile effect library. If the lookup
            // returns null, nothing runs and nothing is logged.
            TileEffectDefinition<?> eff = session.getEffectState().getTileEffectLibrary().getDefinition(effectList);
            if (eff != null)
            {
                // The same tile is passed as both start and end, so the resolved effect sees a
                // single point.
                applyDefinition(session, eff, tile, tile, directionBitmask);
            }
        }
        if (eventName != null && !eventName.isEmpty())
        {
            // The event is scheduled after the effect has run, with the same tile as start and end
            // and the same bitmask.
            session.getEffectState().scheduleEvent(session,
                                               eventName,
                                               tile,
                                               tile,
                                               directionBitmask);
        }
    }
}
