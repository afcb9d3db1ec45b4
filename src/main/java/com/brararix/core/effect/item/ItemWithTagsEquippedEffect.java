/*
 * Checks whether the character on the source tile has an equipped item carrying the configured
 * tags, then runs an event and a tile effect chosen by the result. loadParams reads the tag list,
 * held and not-held event GUIDs, held and not-held effect names, and two switches.
 * applyDirectional scans the equipment slots in EquipSlot order and stops at the first matching
 * item. It then schedules the chosen event and applies the chosen effect from the session's
 * tile-effect library, using the same source, destination and tick.
 */
package com.brararix.core.effect.item;

import app.creature.CharacterType;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.item.Item;
import app.item.ItemInstance;
import app.util.log.Log2;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import entity.CharacterBase;
import game.item.equip.EquipSlot;
import game.item.equip.EquippedGear;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ItemWithTagsEquippedEffect extends TileEffectBase<ItemWithTagsEquippedEffectIniField>
        implements DirectionalTileEffectDefinition<ItemWithTagsEquippedEffectIniField> {

    private String eventHeld;
    private String eventNotHeld;
    private String effectHeld;
    private String effectNotHeld;
    private boolean requireOnlyOne;
    private boolean onlyRunForPlayer;

    /**
     * Cleared at the start of loadParams, so a reload replaces the list instead of appending to
     * it.
     */
    private final List<String> itemTagsRequired;

    public ItemWithTagsEquippedEffect() {
        super(ItemWithTagsEquippedEffect.class.getSimpleName(),
                "dd4c5fd5-de0b-4fec-8fde-9cf54154491d",
                EffectPerformType.DIRECTIONAL_TILE);
        itemTagsRequired = new ArrayList<>();
    }

    @Override
    public void loadParams(Map<String, String> startupParams) {
        super.loadParams(startupParams);

        String rawParam;

        itemTagsRequired.clear();
        // ITEM_TAGS_REQUIRED
        rawParam = startupParams.get(ItemWithTagsEquippedEffectIniField.ITEM_TAGS_REQUIRED.getKey());
        itemTagsRequired.addAll(ListCodec.decode(rawParam));

        // EVENT_HELD
        rawParam = startupParams.get(ItemWithTagsEquippedEffectIniField.EVENT_HELD.getKey());
        eventHeld = rawParam;

        // EVENT_NOT_HELD
        rawParam = startupParams.get(ItemWithTagsEquippedEffectIniField.EVENT_NOT_HELD.getKey());
        eventNotHeld = rawParam;

        // EFFECT_HELD
        rawParam = startupParams.get(ItemWithTagsEquippedEffectIniField.EFFECT_HELD.getKey());
        effectHeld = rawParam;

        // EFFECT_NOT_HELD
        rawParam = startupParams.get(ItemWithTagsEquippedEffectIniField.EFFECT_NOT_HELD.getKey());
        effectNotHeld = rawParam;

        // IS_ONLY_RUN_FOR_PLAYER
        rawParam = startupParams.get(ItemWithTagsEquippedEffectIniField.IS_ONLY_RUN_FOR_PLAYER.getKey());
        onlyRunForPlayer = ParseUtil.parseBooleanWithFallback(rawParam,
                ItemWithTagsEquippedEffectIniField.IS_ONLY_RUN_FOR_PLAYER.getDefault());

        // IS_REQUIRE_ONLY_ONE
        rawParam = startupParams.get(ItemWithTagsEquippedEffectIniField.IS_REQUIRE_ONLY_ONE.getKey());
        requireOnlyOne = ParseUtil.parseBooleanWithFallback(rawParam,
                ItemWithTagsEquippedEffectIniField.IS_REQUIRE_ONLY_ONE.getDefault());
    }

    @Override
    public TileEffectDefinition<ItemWithTagsEquippedEffectIniField> copy() {
        // Returns a fresh instance; its tag list stays empty until loadParams runs, so applying it
        // before that only logs an error.
        return new ItemWithTagsEquippedEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> c, Tile s, Tile d, long tk) {
        CharacterBase source;
        EquippedGear eq;
        EquipSlot[] slotValues;
        Item itemDef;
        ItemInstance item;
        String runEvent;
        String runCompositeEffect;
        boolean hasRequiredTags;
        TileEffectDefinition tileEffect;

        // An empty tag list is logged as an error, and nothing runs, not even the not-held branch.
        if (itemTagsRequired.isEmpty()) {
            Log2.errorWith(getDisplayName() + " missing item tags to check for. Skipping...",
                    this);
            return;
        }
        source = TileEffectBase.findCharacterAt(c, s, tk);
        if (source == null) return;
        // With onlyRunForPlayer set, a source whose type name differs from the PLAYER key is
        // ignored.
        if (onlyRunForPlayer && !CharacterType.PLAYER.getKey().equals(source.getTypeName()))
            return;

        eq = source.getAnimator().getEquipment();
        slotValues = EquipSlot.values();
        boolean foundItem = false;

        for (EquipSlot slot : slotValues) {
            item = eq.get(slot);
            if (item == null) continue;

            itemDef = item.getDefinition();
            hasRequiredTags = false;
            // With requireOnlyOne a single matching tag suffices, otherwise every tag must match
            for (int t = 0; t < itemTagsRequired.size(); t++) {
                if (itemDef.hasTag(itemTagsRequired.get(t))) {
                    hasRequiredTags = true;
                    if (requireOnlyOne) break;
                } else {
                    hasRequiredTags = false;
                    if (!requireOnlyOne) break;
                }
            }
            // Example with tags [a, b] and an item tagged only b. With requireOnlyOne, a sets
            // false and the loop continues, then b sets true and breaks, so the item matches.
            // Without it, a sets false and breaks, so the item does not match.
            if (hasRequiredTags) {
                foundItem = true;
                // The first matching slot ends the scan, and later slots are not checked.
                break;
            }
        }
        if (foundItem) {
            runEvent = eventHeld;
            runCompositeEffect = effectHeld;
        } else {
            runEvent = eventNotHeld;
            runCompositeEffect = effectNotHeld;
        }
        // A null or empty event or effect string skips that step, so a branch may run an event, an
        // effect, both or neither; the event is always scheduled before the effect is applied.
        if (runEvent != null && !runEvent.isEmpty()) {
            c.getEffectState().scheduleEvent(c, runEvent, s, d, tk);
        }
        if (runCompositeEffect != null && !runCompositeEffect.isEmpty()) {
            tileEffect = c.getEffectState().getTileEffectLibrary().getDefinition(runCompositeEffect);
            // An effect name missing from the library is skipped without logging.
            if (tileEffect != null) {
                TileEffectBase.applyDefinition(c, tileEffect, s, d, tk);
            }
        }
    }
}
