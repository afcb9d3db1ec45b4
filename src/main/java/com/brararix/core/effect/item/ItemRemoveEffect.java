/*
 * Removes ground items that match configured criteria from one tile. loadParams reads the
 * switches, an optional definition GUID and a tag list. applyDirectional picks the source or
 * destination tile and scans the items lying there. It collects matches by any-item, by tag, by
 * the source creature's groups or by exact GUID. The collected items are then removed through the
 * achievement state, and stale ephemera on the tile are expired when at least one item was
 * removed.
 */
package com.brararix.core.effect.item;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.item.Item;
import app.item.ItemInstance;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import entity.CharacterBase;
import npc.ScriptedNpc;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Searches the ground tile for the given item or tag and removes it from the level.
 */
public class ItemRemoveEffect extends TileEffectBase<ItemRemoveIniField>
        implements DirectionalTileEffectDefinition<ItemRemoveIniField> {

    /**
     * When true the destination tile is searched; when false the source tile is searched.
     */
    private boolean runInTargetTile;
    /**
     * When false only the first matching item is removed; when true every match is removed.
     */
    private boolean removeAll;
    /** If true, items carrying the groups of the source creature also match */
    private boolean useFindItem;
    /** If true, every item matches regardless of the other criteria. */
    private boolean anyItem;
    private String specificItem;

    /**
     * Decoded from config and cleared on each loadParams, so a reload replaces the tags instead of
     * adding to them.
     */
    private final List<String> itemTags;

    public ItemRemoveEffect() {
        super(ItemRemoveEffect.class.getSimpleName(),
                "66ee2687-f0ae-4401-ba7d-3c9aada2dcb9",
                EffectPerformType.DIRECTIONAL_TILE);
        itemTags = new ArrayList<>();
    }

    @Override
    public void loadParams(Map<String, String> startupParams) {
        super.loadParams(startupParams);

        String rawParam;

        // IS_REMOVE_ALL
        rawParam = startupParams.get(ItemRemoveIniField.IS_REMOVE_ALL.getKey());
        removeAll = ParseUtil.parseBooleanWithFallback(
                rawParam, ItemRemoveIniField.IS_REMOVE_ALL.getDefault());

        // IS_RUN_IN_TARGET
        rawParam = startupParams.get(ItemRemoveIniField.IS_RUN_IN_TARGET.getKey());
        runInTargetTile = ParseUtil.parseBooleanWithFallback(
                rawParam, ItemRemoveIniField.IS_RUN_IN_TARGET.getDefault());

        // IS_USE_FIND_ITEM
        rawParam = startupParams.get(ItemRemoveIniField.IS_USE_FIND_ITEM.getKey());
        useFindItem = ParseUtil.parseBooleanWithFallback(
                rawParam, ItemRemoveIniField.IS_USE_FIND_ITEM.getDefault());

        // IS_ANY_ITEM
        rawParam = startupParams.get(ItemRemoveIniField.IS_ANY_ITEM.getKey());
        anyItem = ParseUtil.parseBooleanWithFallback(
                rawParam, ItemRemoveIniField.IS_ANY_ITEM.getDefault());

        // SPECIFIC_ITEM
        rawParam = startupParams.get(ItemRemoveIniField.SPECIFIC_ITEM.getKey());
        // Stored raw. When the key is absent this stays null, and String.equals with null returns
        // false, so the GUID test then never matches.
        specificItem = rawParam;

        itemTags.clear();
        rawParam = startupParams.get(ItemRemoveIniField.ITEM_TAGS.getKey());
        itemTags.addAll(ListCodec.decode(rawParam));
    }

    @Override
    public TileEffectDefinition<ItemRemoveIniField> copy() {
        return new ItemRemoveEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> c, Tile s, Tile d, long tk) {
        Tile tile;
        int tileGroundSize;
        Item itemDef;
        CharacterBase source;
        List<String> tags;

        if (runInTargetTile) {
            tile = d;
        } else {
            tile = s;
        }

        List<ItemInstance> items = c.getAchievementState().getItems(tile, tk);
        if (items == null) return;
        tileGroundSize = items.size();
        if (tileGroundSize == 0) return;

        ItemInstance item;
        List<ItemInstance> removeTargets;
        tags = null;
        // Groups are fetched only when group matching is on and anyItem does not already match
        // everything, and only a ScriptedNpc source supplies them.
        if (!anyItem && useFindItem) {
            source = findCharacterAt(c, s, tk);
            if (source != null && source instanceof ScriptedNpc) {
                tags = ((ScriptedNpc) source).getGroups();
            }
        }

        boolean hasFilters = !itemTags.isEmpty();
        // isFindItem is true when group matching is skipped, that is when the switch is off or no
        // groups were found; this keeps hasAnyTag from receiving null tags.
        boolean isFindItem = !useFindItem || tags == null || tags.isEmpty();

        removeTargets = new ArrayList<>();
        for (int g = 0; g < tileGroundSize; g++) {
            item = items.get(g);
            itemDef = item.getDefinition();

            // The tests are tried in order. Example: with anyItem false, itemTags empty and
            // specificItem equal to this item's GUID, only the last test passes and the item is
            // collected.
            if (anyItem
                    || (hasFilters && itemDef.hasAnyTag(itemTags))
                    || (!isFindItem && itemDef.hasAnyTag(tags))
                    || (itemDef.getGuid().equals(specificItem))) {
                // Collect the item for removal
                removeTargets.add(item);
                // Without removeAll the loop stops at the first match, so at most one item is
                // removed.
                if (removeAll) continue;

                break;
            }
        }
        // Items are removed only after the scan has finished, never while items is being iterated.
        int removeSize = removeTargets.size();
        for (int i = 0; removeSize > i; i++) {
            c.getAchievementState().removeItem(removeTargets.get(i), tile, tk);
        }
        // Ephemera are refreshed only when the ground actually changed.
        if (removeSize > 0) {
            c.getEphemeraState().expireStaleEphemera(c.getAchievementState(), tile, tk);
        }
    }
}
