/*
 * Builds a single slot-count overlay for one configured inventory slot and places it in the
 * portrait or landscape bounds that the base class supplies. The constructor first sets the slot
 * index from the INVENTORY_SLOT default. load then overwrites it with the configured value, so the
 * index is valid even before load runs. When the overlay is activated, it calls back into this
 * definition's onClick. Its removed state is fixed when createElements runs, based on the click
 * event at that moment. All four needs* flags return false.
 */
package com.brararix.core.menu.configured.inventory;

import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import app.item.slot.SlotCountOverlay;
import app.text.font.TextRegion;

import com.brararix.core.menu.configured.MenuDefinition;
import com.brararix.core.menu.configured.base.MenuDefinitionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InventorySlotItemCountMenuDefinition extends MenuDefinitionBase<InventorySlotItemCountMenuDefinitionIniField> {

    /**
     * Slot index handed to each overlay, parsed from the INVENTORY_SLOT default of "0" in the
     * constructor. For example, parseIntOrDefault("0", 0) gives 0.
     */
    private int inventorySlot;

    public InventorySlotItemCountMenuDefinition() {
        super(InventorySlotItemCountMenuDefinition.class, "Menu that displays count for a specific inventory slot");
        inventorySlot = ParseUtil.parseIntOrDefault(InventorySlotItemCountMenuDefinitionIniField.INVENTORY_SLOT.getDefault(), 0);
    }

    @Override
    public void load(final Map<String, String> iniConfig) {
        super.load(iniConfig);
        // Map.get returns null for a missing key, and the field's default string is passed as the
        // fallback here.
        inventorySlot = ParseUtil.parseIntWithFallback(iniConfig.get(InventorySlotItemCountMenuDefinitionIniField.INVENTORY_SLOT.getKey()),
                                                       InventorySlotItemCountMenuDefinitionIniField.INVENTORY_SLOT.getDefault());
    }

    @Override
    public List<Entity> createElements(GameSession2<?> gameSession, boolean isPortrait) {
        // Orientation is chosen on each call, so the caller must build elements again after a
        // rotation.
        final Rect bounds = isPortrait ? super.getPortraitBounds(gameSession) : super.getLandscapeBounds(gameSession);
        final String eventGuid = super.getEventOnClick();
        // without a click event the overlay is treated as click-through
        final boolean shouldRemove = eventGuid == null || eventGuid.isEmpty();
        final SlotCountOverlay slotCountOverlay = new SlotCountOverlay(gameSession.getItemState(), bounds, null, TextRegion.MENU, inventorySlot) {
            @Override
            protected void onActivate(GameSession2<?> g, final float x, final float y) {
                // The qualified this is needed inside the anonymous class to reach the
                // definition's own onClick rather than a member of the overlay.
                InventorySlotItemCountMenuDefinition.this.onClick(g);
            }

            @Override
            public boolean isRemoved() {
                return shouldRemove;
            }
        };
        final List<Entity> elements = new ArrayList<>();
        elements.add(slotCountOverlay);
        return elements;
    }

    @Override
    public boolean needsModeEntered() {
        return false;
    }

    @Override
    public boolean needsLateUpdate() {
        return false;
    }

    @Override
    public MenuDefinition<InventorySlotItemCountMenuDefinitionIniField> copy() {
        // Returns a new instance built by the constructor, so none of the loaded settings or the
        // slot index carry over. The copy's slot is the "0" default until load is called on it.
        return new InventorySlotItemCountMenuDefinition();
    }

    @Override
    public boolean needsUpdate() {
        return false;
    }

    @Override
    public boolean needsRefresh() {
        return false;
    }

    @Override
    protected void onClick(GameSession2<?> gameSession) {
        // This override only delegates to the base class.
        super.onClick(gameSession);
    }
}
