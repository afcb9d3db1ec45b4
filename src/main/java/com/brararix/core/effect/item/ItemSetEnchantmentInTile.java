/*
 * Writes an enchantment GUID onto ground items in one tile whose group appears among that
 * enchantment's tags. loadParams reads the GUID and a switch that chooses between all matches and
 * only the first. applySingle fetches the tile's items, resolves the GUID to a definition, then
 * assigns it to the first eligible item, or to every eligible item when runOnAll is set. No item
 * changes when the tile is empty or the GUID is missing or unknown.
 */
package com.brararix.core.effect.item;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.item.ItemDefinition;
import app.item.ItemInstance;
import app.util.log.Log2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.List;
import java.util.Map;

public class ItemSetEnchantmentInTile extends TileEffectBase<ItemSetEnchantmentInTileIniField>
        implements SingleTileEffectDefinition<ItemSetEnchantmentInTileIniField> {

    private boolean runOnAll;
    /**
     * This is the raw config value; it is null when the key is absent, which makes applySingle log
     * a warning and stop.
     */
    private String enchantToSet;

    public ItemSetEnchantmentInTile() {
        super(ItemSetEnchantmentInTile.class.getSimpleName(),
                "c17e40fb-cc0d-4a29-a961-349503064844",
                EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> startupParams) {
        super.loadParams(startupParams);

        String rawParam;

        // ENCHANT_TO_SET
        rawParam = startupParams.get(ItemSetEnchantmentInTileIniField.ENCHANT_TO_SET.getKey());
        enchantToSet = rawParam;

        // IS_RUN_ON_ALL
        rawParam = startupParams.get(ItemSetEnchantmentInTileIniField.IS_RUN_ON_ALL.getKey());
        runOnAll = ParseUtil.parseBooleanOrDefault(rawParam, false);
    }

    @Override
    public TileEffectDefinition<ItemSetEnchantmentInTileIniField> copy() {
        return new ItemSetEnchantmentInTile();
    }

    @Override
    public void applySingle(GameSession2<?> context, Tile target, long currentTick) {
        List<ItemInstance> tileItems = context.getAchievementState().getItems(target, currentTick);
        // This check comes before the enchantment lookup, so an empty tile returns without a
        // lookup or a warning.
        if (tileItems == null || tileItems.isEmpty())
            return;

        ItemDefinition enchant = null;
        if (enchantToSet != null) {
            enchant = context.getAchievementState().getItemDefinitions().getAbilityByName(enchantToSet);
        }
        if (enchant == null) {
            Log2.warnWith("**** No enchantment to set for guid '"
                    + enchantToSet + "' in " + getDisplayName(), this);
            return;
        }

        for (int i = 0; i < tileItems.size(); i++) {
            ItemInstance item = tileItems.get(i);
            // An item is eligible only when the enchantment definition carries the item's group as
            // a tag.
            if (!enchant.hasTag(item.getDefinition().getGroup())) continue;

            item.setDefinitionGuid(enchantToSet);
            if (runOnAll) continue;

            // Without runOnAll only the first eligible item is changed.
            break;
        }
    }
}
