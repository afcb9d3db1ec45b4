/*
 * Checks whether the character on the origin tile carries an item of a configured definition in
 * its inventory stacks. Depending on the answer, it schedules one event and applies one tile
 * effect, both optional. loadParams reads the item guid, the two event guids, the two effect guids
 * and the player-only flag. applyDirectional resolves the guid, finds the character, applies the
 * player filter and then searches the stacks by the definition's name.
 */
package com.brararix.core.effect.item;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.item.Item;
import app.util.log.Log2;
import app.util2.ParseUtil;
import app.creature.CharacterType;
import entity.CharacterBase;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * See if a specific item type is held by character. if so effect or event can be run.
 */
public class ItemIsHeldEffect
        extends TileEffectBase<ItemIsHeldEffectIniField>
        implements DirectionalTileEffectDefinition<ItemIsHeldEffectIniField>
{
    private String eventHeld;
    private String eventNotHeld;
    private String effectHeld;
    private String effectNotHeld;
    private String itemRequired;
    private boolean onlyRunForPlayer;

    public ItemIsHeldEffect()
    {
        super(ItemIsHeldEffect.class.getSimpleName(), "645cea7e-46da-40d1-863a-8a3d089f0f0f",
                EffectPerformType.DIRECTIONAL_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params)
    {
        super.loadParams(params);
        this.itemRequired = params.get(ItemIsHeldEffectIniField.ITEM_REQUIRED.getKey());
        this.eventHeld = params.get(ItemIsHeldEffectIniField.EVENT_HELD.getKey());
        this.eventNotHeld = params.get(ItemIsHeldEffectIniField.EVENT_NOT_HELD.getKey());
        this.effectHeld = params.get(ItemIsHeldEffectIniField.EFFECT_HELD.getKey());
        this.effectNotHeld = params.get(ItemIsHeldEffectIniField.EFFECT_NOT_HELD.getKey());
        this.onlyRunForPlayer = ParseUtil.parseBooleanWithFallback(
                params.get(ItemIsHeldEffectIniField.IS_ONLY_RUN_FOR_PLAYER.getKey()),
                ItemIsHeldEffectIniField.IS_ONLY_RUN_FOR_PLAYER.getDefault());
    }

    @Override
    public TileEffectDefinition<ItemIsHeldEffectIniField> copy()
    {
        return new ItemIsHeldEffect();
    }

    @Override
    public void applyDirectional(final GameSession2<?> session,
                                 final Tile origin,
                                 final Tile target,
                                 final long time)
    {
        // A missing guid ends the call with a log entry before the item definitions are consulted.
        if(this.itemRequired == null)
        {
            Log2.errorWith(
                    getName() + " missing item type to check for. Skipping...",
                    this);
            return;
        }

        final Item targetItem = session.getAchievementState().getItemDefinitions().getItem(this.itemRequired);
        if(targetItem == null)
        {
            Log2.errorWith(
                    "No item definition with guid '" + this.itemRequired + "' Skippping event",
                    this);
        }
        else
        {
            // Only a character on the origin tile is checked; an empty tile runs neither branch.
            final CharacterBase char2 = TileEffectBase.findCharacterAt(session, origin, time);
            if(char2 == null)
            {
                return;
            }
            // check only player
            if(this.onlyRunForPlayer &&
                    !CharacterType.PLAYER.getKey().equals(char2.getTypeName()))
            {
                // not a main player - do not run
                return;
            }

            // The guid is resolved to a definition only to take its name, so a stack found by that
            // name counts as held even if its definition has another guid.
            boolean playerHasItem = false;
            // items in the inventory are matched by name
            if(char2.getAnimator().getStacks().findByName(targetItem.getName()) != null)
            {
                playerHasItem = true;
            }

            // When the item is found, event_held and effect_held are chosen; otherwise the _NOT_
            // pair is chosen, even when those are empty.
            final String event = playerHasItem ? eventHeld : eventNotHeld;
            final String effectId = playerHasItem ? effectHeld : effectNotHeld;

            if(event != null && !event.isEmpty())
            {
                // The event is scheduled with the origin and target tiles and the time, before the
                // effect is applied.
                session.getEffectState().scheduleEvent(session, event, origin, target, time);
            }

            if(effectId != null && !effectId.isEmpty())
            {
                TileEffectDefinition
                    definition =
                    session.getEffectState().getTileEffectLibrary().getDefinition(effectId);
                if(definition != null)
                {
                    // The effect is applied at once through the shared helper; a guid the library
                    // does not know was already skipped without logging.
                    TileEffectBase.applyDefinition(session, definition, origin, target, time);
                }
            }
        }
    }
}
