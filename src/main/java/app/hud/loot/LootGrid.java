/*
 * Fills a fixed row of slots with the items returned for the player's tile; each slot is built
 * from a highlight marker, a clickable frame and two small badges. updateLoot must run first. It
 * rebuilds the entry list from the achievement state, asks the player updater to handle bags and
 * loot, and adds or removes the slot widgets in the menu manager. refreshSlots then maps a page of
 * entries onto the slots, starting after the sibling grid's slots when not reversed, and clears
 * every slot it does not fill. Known entries get icon and comparison badges; unknown ones get at
 * most a generic marker.
 */
package app.hud.loot;

import app.animation.model.AnimationClip;
import app.character.action.CombatCalculator;
import app.game.session.GameSession2;
import app.geometry.Rect;
import app.geometry.Tile;
import app.hud.config.MenuGraphic;
import app.hud.layout.HudLayout;
import app.item.Item;
import app.item.ItemDatabase;
import app.item.ItemDefinition;
import app.item.ItemInstance;
import app.item.ItemLocation;
import app.item.ItemType;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.MenuManager;
import app.ui.menu.BorderStyle;
import app.ui.menu.MenuBorder;
import app.ui.menu.SwitchableWidget;
import entity.CharacterBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class LootGrid {
    /**
     * Every per-slot list below holds exactly SLOT_COUNT widgets, and index i of each list belongs
     * to the same slot.
     */
    private static final int SLOT_COUNT = HudLayout.getSlotCount();
    /**
     * True while the slot widgets are registered with the menu manager, so they are added once per
     * change from empty to non-empty rather than on every update.
     */
    private boolean lootShown = false;
    private int lootCount = 0;
    private final PagedArrowController owner;
    private final boolean reversed;
    private final MenuManager panel;
    private final ItemState renderer;
    private final ItemDiscovery renderState;
    /**
     * Holds the non-LOOT entries from the last updateLoot, in reverse of the source list order;
     * refreshSlots pages through it.
     */
    private final List<ItemInstance> lootEntries;
    private final List<InventoryArrowMarker> slotHighlights;
    private final List<MenuBorder> slotFrames;
    private final List<SwitchableWidget> iconBadges;
    private final List<SwitchableWidget> tierBadges;

    public LootGrid(PagedArrowController owner, MenuManager panel, CameraController<?> view, ItemState iconStyles, ItemDiscovery player,
                    ArrowAnimationSet geometry, Rect leftSlot, Rect rightSlot, boolean reversed) {
        super();
        this.owner = owner;
        this.reversed = reversed;
        this.panel = panel;
        this.renderer = iconStyles;
        this.renderState = player;
        this.lootEntries = new ArrayList<>();

        float widthLerp = view.getAspectRatio();

        List<InventoryArrowMarker> slotHighlights = new ArrayList<>();
        List<MenuBorder> slotFrames = new ArrayList<>();
        List<SwitchableWidget> iconBadges = new ArrayList<>();
        List<SwitchableWidget> tierBadges = new ArrayList<>();

        for (int i = 0; i < SLOT_COUNT; i++) {
            Rect slotRect = geometry.getFrame(i);
            // The highlight uses the central 75 percent of the slot, while the frame covers the
            // whole slot.
            Rect smallerRect = slotRect.scaleAboutCenter(0.75F, 0.75F);
            InventoryArrowMarker slot = new InventoryArrowMarker(panel, smallerRect, leftSlot, rightSlot, false);
            slotHighlights.add(slot);

            MenuBorder frame = new MenuBorder(panel, view, slotRect, null, BorderStyle.SLOT) {
                @Override
                protected void onDragged(GameSession2<?> state, float worldMouseX, float worldMouseY) {
                    // Dragging on the frame runs the same action as activating this slot's marker.
                    slot.onActivate(state, worldMouseX, worldMouseY);
                }

                @Override
                protected boolean canInteract() {
                    return !isEnabled();
                }

                @Override
                protected boolean isEnabled() {
                    return super.isEnabled() && !panel.isHideHud() && !panel.isHideHighlight();
                }
            };
            slotFrames.add(frame);

            // Badges sit in an 80 percent copy of the slot, corrected for the view's aspect ratio
            // and split into a 3x3 grid. The tier badge takes cell (0,0) and the icon badge takes
            // cell (0,2).
            Rect iconBadgeSlot = slotRect.scaleAboutCenter(0.8F, 0.8F).scaleWidthToHeightOverAndRelease(widthLerp);
            Rect subElementCellAndRelease = iconBadgeSlot.cellAt(0, 0, 3, 3);
            Rect iconBadgeSlot1 = iconBadgeSlot.cellAt(0, 2, 3, 3);
            // Released only after both cells have been taken from it, since they are computed from
            // this rect.
            iconBadgeSlot.release();
            iconBadges.add(new SwitchableWidget(iconBadgeSlot1, null) {
                @Override
                public boolean isRemoved() {
                    return true;
                }

                @Override
                public boolean isEnabled() {
                    return super.isEnabled() && !panel.isHideHud() && !panel.isHideHighlight();
                }
            });
            tierBadges.add(new SwitchableWidget(subElementCellAndRelease, null) {
                @Override
                public boolean isRemoved() {
                    return true;
                }

                @Override
                public boolean isEnabled() {
                    return super.isEnabled() && !panel.isHideHud() && !panel.isHideHighlight();
                }
            });
        }

        // Wrapped read-only so the slot count cannot change after construction.
        this.slotHighlights = Collections.unmodifiableList(slotHighlights);
        this.slotFrames = Collections.unmodifiableList(slotFrames);
        this.iconBadges = Collections.unmodifiableList(iconBadges);
        this.tierBadges = Collections.unmodifiableList(tierBadges);
    }

    public int getLootCount() {
        return lootCount;
    }

    public void updateLoot(GameSession2<?> state) {
        Tile currentLocation = state.getItemState().getPlayerEntity().getLocation();
        long timestamp = state.getItemState().getPlayerEntity().getCreatedAt();
        List<ItemInstance> loot = state.getAchievementState().getItems(currentLocation, timestamp);

        lootEntries.clear();
        // Both flags start false; hasLoot is assigned inside the hasBag initializer.
        boolean hasLoot, hasBag = hasLoot = false;
        // Walking backwards reverses the order: a source list of A, B, C yields entries C, B, A.
        // LOOT-group items are never listed; they only set hasLoot.
        for (int i = loot.size() - 1; i >= 0; i--) {
            ItemInstance instance = loot.get(i);
            ItemType slot = instance.getDefinition().getGroup();
            if (ItemType.LOOT != slot) {
                lootEntries.add(instance);
                if (ItemType.BAG == slot) {
                    hasBag = true;
                }
            } else {
                hasLoot = true;
            }
        }
        lootCount = lootEntries.size();

        int slots = slotHighlights.size();
        // The player updater is asked to act only when a bag or loot item is present on the tile.
        if (hasBag) {
            state.getUpdateCycle().getPlayerUpdater().checkBagUpgrade(state);
        }
        if (hasLoot) {
            state.getUpdateCycle().getPlayerUpdater().collectLoot(state);
        }
        // Removal runs on every update while the tile is empty. Adding runs only on the first
        // update that finds entries, guarded by lootShown.
        if (lootEntries.isEmpty()) {
            lootShown = false;
            panel.removeMenus(slotHighlights);
            for (int i = 0, size = slotFrames.size(); i < size; i++) {
                MenuBorder slotFrame = slotFrames.get(i);
                slotFrame.setVisible(false);
            }
            panel.removeMenus(tierBadges);
            panel.removeMenus(iconBadges);
        } else if (!lootShown) {
            lootShown = true;
            for (int i = 0, size = slotHighlights.size(); i < size; i++) {
                InventoryArrowMarker highlight = slotHighlights.get(i);
                highlight.setVisible2(true);
                slotFrames.get(i).setVisible(true);
            }
            panel.addMenus(slotHighlights);
            panel.addMenus(tierBadges);
            panel.addMenus(iconBadges);
        }
    }

    public void refreshSlots(GameSession2<?> state) {
        CharacterBase player = state.getItemState().getPlayerEntity();
        CombatCalculator statuses = state.getNpcState().getCombatCalculator();
        int upIndex;
        int startIndex;
        if (!reversed) {
            // the leading slots are left empty, the list continues after the other grid's entries
            startIndex = owner.getNextCount();
            // Also bounded by SLOT_COUNT, so a sibling count above the slot count clears every
            // slot and fills none.
            for (int i = 0; i < startIndex && i < SLOT_COUNT; i++) {
                slotHighlights.get(i).setItem(renderer, renderState, null);
                slotFrames.get(i).setEnabled(false);
                iconBadges.get(i).setEnabled(false);
                tierBadges.get(i).setEnabled(false);
            }
            // This is the page offset minus the sibling's count, clamped at 0. An offset of 5 with
            // a count of 3 starts at entry 2, and an offset of 2 starts at entry 0.
            upIndex = owner.getPageOffset() > owner.getDownCount() ? owner.getPageOffset() - owner.getDownCount() : 0;
        } else {
            upIndex = owner.getPageOffset();
            startIndex = 0;
        }
        // Stops when either the entries or the slots run out. Both indices advance together on
        // every pass, including after continue.
        for (int i = lootEntries.size(); upIndex < i && startIndex < SLOT_COUNT; startIndex++, upIndex++) {
            ItemInstance loot = lootEntries.get(upIndex);
            Item item = loot.getDefinition();
            ItemType slotName = item.getGroup();
            String abilityName = loot.getDefinitionGuid();
            ItemDefinition ability;
            // A null or empty GUID skips the lookup, leaving the entry without an ability
            // definition.
            if (abilityName == null || abilityName.isEmpty()) {
                ability = null;
            } else {
                ability = renderer.getItemDefinitions().getAbilityByName(abilityName);
            }

            InventoryArrowMarker slotHighlight = slotHighlights.get(startIndex);
            slotHighlight.setItem(renderer, renderState, loot);
            MenuBorder slotFrame = slotFrames.get(startIndex);
            slotFrame.setEnabled(true);

            // Known items get their real icon and a comparison badge; unknown ones get at most a
            // generic marker.
            boolean shown = renderState.isKnownItem(loot);
            slotFrame.getCloseHandle().setWidget(MenuGraphic.ITEM_HIGHLIGHT_BG);

            SwitchableWidget iconBadge = iconBadges.get(startIndex);
            SwitchableWidget tierBadge = tierBadges.get(startIndex);
            if (shown) {
                AnimationClip iconStyle;
                if (ability != null) {
                    iconStyle = ability.getIcon();
                    iconBadge.setIcon(iconStyle);
                    iconBadge.setEnabled(true);
                } else {
                    // Without an ability definition, the icon comes from the item's
                    // DISCOVERED_INVENTORY stat type; if that is missing, the icon badge is
                    // hidden.
                    iconStyle = item.getStatType(ItemLocation.DISCOVERED_INVENTORY);
                    if (iconStyle == null) {
                        iconBadge.setEnabled(false);
                    } else {
                        iconBadge.setIcon(iconStyle);
                        iconBadge.setEnabled(true);
                    }
                }
                // compareWithEquipped may return null, and then the tier badge is hidden below.
                MenuGraphic compare = ItemDatabase.compareWithEquipped(statuses, player, loot);
                if (compare != null) {
                    tierBadge.setWidget(compare);
                    tierBadge.setEnabled(true);
                    // Skips the line that hides the tier badge, so the badge stays enabled.
                    continue;
                }
            } else if (ability != null) {
                iconBadge.setWidget(MenuGraphic.UNKNOWN_ITEM_ALSO_ENCHANTED);
                iconBadge.setEnabled(true);
            } else if (ItemType.POTION == slotName || ItemType.SCROLL == slotName) {
                iconBadge.setWidget(MenuGraphic.UNKNOWN_ITEM);
                iconBadge.setEnabled(true);
            } else {
                iconBadge.setEnabled(false);
            }
            tierBadge.setEnabled(false);
        }
        // Slots past the last entry are emptied so nothing from an earlier page stays visible.
        for (; startIndex < SLOT_COUNT; startIndex++) {
            slotHighlights.get(startIndex).setItem(renderer, renderState, null);
            slotFrames.get(startIndex).setEnabled(false);
            iconBadges.get(startIndex).setEnabled(false);
            tierBadges.get(startIndex).setEnabled(false);
        }
    }
}
