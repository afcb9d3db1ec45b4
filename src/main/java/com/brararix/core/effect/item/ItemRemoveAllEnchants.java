/*
 * Strips enchantments from a character's bag stacks, equipped items, or both, deciding per
 * enchantment which kind to strip. loadParams reads four boolean switches, all falling back to
 * false. applySingle finds the character on the tile, resolves each item's definition GUID through
 * the session's item definitions, and clears the GUID when the matching switch allows it. The bag
 * pass and the equipment pass use the same decision rule and run in that order when both are
 * enabled.
 */
package com.brararix.core.effect.item;

import app.game.session.GameSession2;
import app.geometry.Tile;
import app.item.ItemDatabase;
import app.item.ItemDefinition;
import app.item.ItemInstance;
import app.util.log.Log2;
import app.util2.ParseUtil;
import entity.CharacterBase;
import game.item.equip.EquipSlot;
import game.item.equip.EquippedGear;
import game.item.stack.ItemStack;
import game.item.stack.StackContainer;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

public class ItemRemoveAllEnchants extends TileEffectBase<ItemRemoveAllEnchantsIniField>
        implements SingleTileEffectDefinition<ItemRemoveAllEnchantsIniField> {

    /**
     * These fields are set only by loadParams; until it runs they are false and applySingle does
     * nothing.
     */
    private boolean removeFromAllBag;
    private boolean removeFromAllEquipped;
    private boolean removeCurses;
    private boolean removeNonCurses;

    public ItemRemoveAllEnchants() {
        super(ItemRemoveAllEnchants.class.getSimpleName(),
                "f4e0e9ae-b8bb-4a98-9b2a-9a9d672c897b",
                EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(Map<String, String> startupParams) {
        super.loadParams(startupParams);

        String rawParam;

        // REMOVE_CURSES
        rawParam = startupParams.get(ItemRemoveAllEnchantsIniField.REMOVE_CURSES.getKey());
        // The fallback is the literal false passed here, not the enum's declared default, which is
        // also "false".
        removeCurses = ParseUtil.parseBooleanOrDefault(rawParam, false);

        // REMOVE_FROM_ALL_EQUIPPED
        rawParam = startupParams.get(ItemRemoveAllEnchantsIniField.REMOVE_FROM_ALL_EQUIPPED.getKey());
        removeFromAllEquipped = ParseUtil.parseBooleanOrDefault(rawParam, false);

        // REMOVE_FROM_ALL_BAG
        rawParam = startupParams.get(ItemRemoveAllEnchantsIniField.REMOVE_FROM_ALL_BAG.getKey());
        removeFromAllBag = ParseUtil.parseBooleanOrDefault(rawParam, false);

        // REMOVE_NON_CURSES
        rawParam = startupParams.get(ItemRemoveAllEnchantsIniField.REMOVE_NON_CURSES.getKey());
        removeNonCurses = ParseUtil.parseBooleanOrDefault(rawParam, false);
    }

    @Override
    public TileEffectDefinition<ItemRemoveAllEnchantsIniField> copy() {
        // Returns a fresh instance whose switches stay false until loadParams runs on it.
        return new ItemRemoveAllEnchants();
    }

    @Override
    public void applySingle(GameSession2<?> c, Tile t, long tk) {
        CharacterBase actor;
        ItemDatabase items;
        boolean shouldRemove;
        ItemDefinition ability;
        ItemInstance item;
        String abilityGuid;

        actor = findCharacterAt(c, t, tk);
        if (actor == null) return;
        // With both enchantment kinds disabled no item could change, so both scans are skipped.
        if (!removeCurses && !removeNonCurses) return;

        items = c.getAchievementState().getItemDefinitions();

        if (removeFromAllBag) {
            StackContainer invStacks;
            ItemStack stack;
            invStacks = actor.getAnimator().getStacks();
            for (int i = 0; i < invStacks.getStackCount(); i++) {
                stack = invStacks.getStack(i);
                if (stack == null) continue;
                // Only the item returned by peek is examined for each stack.
                item = stack.peek();
                if (item == null) continue;

                abilityGuid = item.getDefinitionGuid();
                if (abilityGuid == null) continue;
                // A GUID the definitions cannot resolve is logged, and the item is left untouched.
                ability = items.getAbilityByName(abilityGuid);
                if (ability == null) {
                    Log2.warnWith("Found unknown enchantment on item '" + abilityGuid + "'", this);
                    continue;
                }
                // When the definition reports isStackable, removeCurses decides; otherwise
                // removeNonCurses decides. Example: with removeCurses true and removeNonCurses
                // false, only items whose definition is stackable are cleared.
                shouldRemove = ability.isStackable() ? removeCurses : removeNonCurses;
                if (shouldRemove) {
                    // Setting the GUID to null removes it from the item, and the item itself stays
                    // in its stack.
                    item.setDefinitionGuid(null);
                }
            }
        }
        if (removeFromAllEquipped) {
            EquippedGear eq;
            EquipSlot[] slotValues;
            eq = actor.getAnimator().getEquipment();
            slotValues = EquipSlot.values();
            for (EquipSlot slot : slotValues) {
                // The consumable slot is never scanned, so items there keep their GUID.
                if (EquipSlot.CONSUMABLE == slot) continue;

                item = eq.get(slot);
                if (item == null) continue;

                abilityGuid = item.getDefinitionGuid();
                if (abilityGuid == null) continue;
                ability = items.getAbilityByName(abilityGuid);
                if (ability == null) {
                    Log2.warnWith("Found unknown enchantment on item '" + abilityGuid + "'", this);
                    continue;
                }
                shouldRemove = ability.isStackable() ? removeCurses : removeNonCurses;
                if (shouldRemove) {
                    item.setDefinitionGuid(null);
                }
            }
        }
    }
}
