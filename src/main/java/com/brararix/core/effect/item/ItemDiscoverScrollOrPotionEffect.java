/*
 * Marks one configured item definition as known in the quest state's known items, routing potions
 * to discoverPotion and scrolls to discoverScroll. loadParams reads the guid, and applyNoTile
 * looks it up in the achievement state's item definitions. When the definition is unknown or
 * belongs to any other group, it logs an error and marks nothing.
 */
package com.brararix.core.effect.item;

import app.game.session.GameSession2;
import app.item.Item;
import app.item.ItemType;
import app.util.log.Log2;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * Marks a single potion or scroll item definition as discovered.
 */
public class ItemDiscoverScrollOrPotionEffect
        extends TileEffectBase<ItemDiscoverScrollOrPotionEffectIniField>
        implements NoTileEffectDefinition<ItemDiscoverScrollOrPotionEffectIniField>
{
    private String itemToDiscover;

    public ItemDiscoverScrollOrPotionEffect()
    {
        super(ItemDiscoverScrollOrPotionEffect.class.getSimpleName(), "f6183e5f-6039-498a-bf8f-439c87e971ef",
                EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params)
    {
        super.loadParams(params);
        // No fallback is applied here, so an absent key leaves the guid null for the lookup in
        // applyNoTile.
        this.itemToDiscover = params.get(ItemDiscoverScrollOrPotionEffectIniField.ITEM_TO_DISCOVER.getKey());
    }

    @Override
    public TileEffectDefinition<ItemDiscoverScrollOrPotionEffectIniField> copy()
    {
        return new ItemDiscoverScrollOrPotionEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session)
    {
        final Item item =
            session.getAchievementState().getItemDefinitions().getItem(itemToDiscover);
        // An unknown guid is logged together with the effect name, and nothing is marked.
        if(item == null)
        {
            Log2.errorWith("Attempt to discover unknown item definition. '" + this.itemToDiscover + "', cant run " + getName(),
                    this);
        }
        else if(item.getGroup() == ItemType.POTION)
        {
            session.getQuestState().getKnownItems().discoverPotion(item);
        }
        else if(item.getGroup() == ItemType.SCROLL)
        {
            session.getQuestState().getKnownItems().discoverScroll(item);
        }
        else
        {
            // Any group other than potion or scroll is logged with its group and item name rather
            // than discovered.
            Log2.errorWith(
                    "Attempt to discover non-potion and non-scroll item type: " +
                            item.getGroup() + " " + item.getName() + " in " +
                            getName(),
                    this);
        }
    }
}
