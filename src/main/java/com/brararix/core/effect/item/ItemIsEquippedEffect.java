/*
 * Checks whether the character on the origin tile wears an item of a configured definition.
 * Depending on the answer, it schedules one event and applies one tile effect, each optional. It
 * reads the same keys as the held check through ItemIsHeldEffectIniField. applyDirectional
 * resolves the guid to a definition, finds the character and can limit the check to the player
 * type. It then scans every equip slot that accepts the definition's group and compares the
 * equipped instance's definition guid with the configured one.
 */
package com.brararix.core.effect.item;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.item.Item;
import app.item.ItemType;
import app.util.log.Log2;
import app.util2.ParseUtil;
import app.creature.CharacterType;
import entity.CharacterBase;
import game.item.equip.EquipSlot;
import game.item.equip.EquippedGear;
import app.item.ItemInstance;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * See if a specific item type is equipped by character. if so effect or event can be run.
 */
public class ItemIsEquippedEffect
        extends TileEffectBase<ItemIsHeldEffectIniField>
        implements DirectionalTileEffectDefinition<ItemIsHeldEffectIniField>
{
    private String eventHeld;
    private String eventNotHeld;
    private String effectHeld;
    private String effectNotHeld;
    private String itemRequired;
    /**
     * Parsed with a fallback to the key's default of false, so by default characters of any type
     * are checked.
     */
    private boolean onlyRunForPlayer;

    public ItemIsEquippedEffect()
    {
        super(ItemIsEquippedEffect.class.getSimpleName(), "34b59701-5158-42cb-97c2-8caea9ad964c",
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
        return new ItemIsEquippedEffect();
    }

    @Override
    public void applyDirectional(final GameSession2<?> session,
                                 final Tile origin,
                                 final Tile target,
                                 final long time)
    {
        // Without a configured guid nothing can be matched, so the effect logs and returns before
        // any lookup.
        if(this.itemRequired == null)
        {
            Log2.errorWith(
                    getName() + " missing item type to check for. Skipping...",
                    this);
            return;
        }

        // The definition is used for its group, which decides which slots are checked.
        Item targetItem =
                session.getAchievementState().getItemDefinitions().getItem(this.itemRequired);
        if(targetItem == null)
        {
            Log2.errorWith(
                    "No item definition with guid '" + this.itemRequired + "' Skippping event",
                    this);
        }
        else
        {
            // The character is taken from the origin tile, not the target. With no character there
            // nothing runs, not even the not-held branch.
            CharacterBase char2 = TileEffectBase.findCharacterAt(session, origin, time);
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

            boolean isEquipped = false;
            EquippedGear gear = char2.getAnimator().getEquipment();

            // check all equip slot to see if item if present
            final ItemType type = targetItem.getGroup();
            EquipSlot[] slots = EquipSlot.values();
            for(EquipSlot slot : slots)
            {
                // Only slots whose accepts returns true for the group are read, and the first
                // match ends the scan.
                if(slot.accepts(type))
                {
                    ItemInstance equipped = gear.get(slot);
                    // Matching is by definition guid, so any instance of the configured definition
                    // counts as equipped.
                    if(equipped != null && equipped.getDefinition().getGuid().equals(this.itemRequired))
                    {
                        isEquipped = true;
                        break;
                    }
                }
            }

            String event = isEquipped ? eventHeld : eventNotHeld;
            String effectId = isEquipped ? effectHeld : effectNotHeld;

            // Empty or absent event and effect guids are skipped, so either follow-up may be left
            // unconfigured.
            if(event != null && !event.isEmpty())
            {
                session.getEffectState().scheduleEvent(session, event, origin, target, time);
            }

            if(effectId != null && !effectId.isEmpty())
            {
                TileEffectDefinition
                        definition =
                        session.getEffectState().getTileEffectLibrary().getDefinition(effectId);
                // An effect guid the tile effect library does not return a definition for is
                // skipped without a log entry.
                if(definition != null)
                {
                    TileEffectBase.applyDefinition(session, definition, origin, target, time);
                }
            }
        }
    }
}
