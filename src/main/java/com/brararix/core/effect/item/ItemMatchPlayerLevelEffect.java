/*
 * Sets every equipped item of a character to that character's summed LEVEL stat. The effect works
 * on a single tile. applySingle finds the character standing there at the given tick, reads its
 * level once, then walks each equipment slot and writes that value to the item in it. Nothing
 * happens when no character is on the tile.
 */
package com.brararix.core.effect.item;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.item.ItemInstance;
import app.metrics.entry.CharacterStat;
import entity.CharacterBase;
import game.item.equip.EquipSlot;
import game.item.equip.EquippedGear;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

public class ItemMatchPlayerLevelEffect  extends TileEffectBase<NameOnlyTileEffectIniField>
        implements SingleTileEffectDefinition<NameOnlyTileEffectIniField> {

    public ItemMatchPlayerLevelEffect() {
        super(ItemMatchPlayerLevelEffect.class.getSimpleName(),
                "7846606e-2c1d-4e6b-a871-ea3ddebca0f8",
                EffectPerformType.SINGLE_TILE);
    }

    @Override
    public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
        return new ItemMatchPlayerLevelEffect();
    }

    @Override
    public void applySingle(GameSession2<?> context, Tile target, long currentTick) {
        CharacterBase resolvedTarget;
        resolvedTarget = findCharacterAt(context, target, currentTick);
        if (resolvedTarget == null) return;

        // The level is read once before the loop so every slot receives the same value.
        long playerLevel = resolvedTarget.getStatCalculator().sumCount(CharacterStat.LEVEL.getKey());

        EquippedGear eq = resolvedTarget.getAnimator().getEquipment();
        EquipSlot[] slotValues;
        slotValues = EquipSlot.values();
        for (EquipSlot slot : slotValues) {
            final ItemInstance item;
            item = eq.get(slot);
            // Empty slots are skipped; every slot kind is updated, consumables included.
            if (item == null) continue;

            item.setLevel(playerLevel);
        }
    }
}
