/*
 * Builds a single bag slot button for one configured inventory slot. The button receives the
 * session's item, quest and achievement state, plus the bounds for the current orientation. load
 * reads the base settings and then the slot index, falling back to 0. Button activation is routed
 * to this definition's onClick. The button's removed state is set from the click event that is
 * present when createElements runs. All four needs* flags return false.
 */
package com.brararix.core.menu.configured.inventory;

import app.util2.ParseUtil;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.Entity;
import ui.inventory.slot.BagSlotButton;

import com.brararix.core.menu.configured.MenuDefinition;
import com.brararix.core.menu.configured.base.MenuDefinitionBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class InventorySlotMenuDefinition extends MenuDefinitionBase<InventorySlotMenuDefinitionIniField> {


    /**
     * The constructor does not set this field, so it holds Java's default of 0 until load runs.
     */
    private int inventorySlot;

    public InventorySlotMenuDefinition() {
        super(InventorySlotMenuDefinition.class, "Menu that displays contents of a specific inventory slot");
    }

    @Override
    public void load(final Map<String, String> iniConfig) {
        super.load(iniConfig);
        // The fallback here is the literal 0, not INVENTORY_SLOT.getDefault(). Changing the enum
        // default does not change this path.
        inventorySlot = ParseUtil.parseIntOrDefault(iniConfig.get(InventorySlotMenuDefinitionIniField.INVENTORY_SLOT.getKey()), 0);
    }

    @Override
    public List<Entity> createElements(GameSession2<?> gameSession, boolean isPortrait) {
        final Rect bounds = isPortrait ? super.getPortraitBounds(gameSession) : super.getLandscapeBounds(gameSession);
        final String eventGuid = super.getEventOnClick();
        // without a click event the button is treated as click-through
        final boolean shouldRemove = eventGuid == null || eventGuid.isEmpty();
        // The constructed button reads from the session's item, quest and achievement state
        // objects, and it uses the slot fixed at this point.
        final BagSlotButton bagSlotButton = new BagSlotButton(bounds, gameSession.getItemState(), gameSession.getQuestState(), gameSession.getAchievementState(), inventorySlot) {
            @Override
            protected void onActivate(GameSession2<?> g, final float x, final float y) {
                // The qualified this makes the definition's onClick run, not a method of the
                // button.
                InventorySlotMenuDefinition.this.onClick(g);
            }

            @Override
            public boolean isRemoved() {
                // This returns the value captured when the element was created. It is not re-read
                // from the configuration.
                return shouldRemove;
            }
        };
        final List<Entity> elements = new ArrayList<>();
        elements.add(bagSlotButton);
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
    public MenuDefinition<InventorySlotMenuDefinitionIniField> copy() {
        // Returns a new, unloaded instance, so the slot goes back to 0 until load is called on the
        // copy.
        return new InventorySlotMenuDefinition();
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
        // Only delegates to the base class.
        super.onClick(gameSession);
    }
}
