/*
 * Manages a bar of item action buttons for an inventory panel, adding them to and removing them
 * from a menu manager. The constructor lays out four square slots in a centred bar over a backdrop
 * and builds every button. Read, drink, eat and use share the second slot, and transfer and
 * compare share a slot shifted by half a width. setShown flips the shown flag and calls refresh,
 * which first removes and hides every button. When shown, refresh then adds either only the
 * compare button in COMPARE_EQUIP mode, or the drop, throw and take buttons plus one use-type
 * button chosen by the selected item's group.
 */
package app.item.action;

import app.hud.config.MenuGraphic;
import app.item.Item;
import app.item.ItemInstance;
import app.item.ItemType;
import app.item.TriggerType;
import app.state.CameraController;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.ui.bag.InventoryPanel;
import app.ui.menu.BorderStyle;
import app.ui.menu.MenuBorder;
import app.geometry.Rect;
import game.item.equip.EquipSlot;

public class ItemActionPanel {

    private final InventoryPanel owner;
    private final MenuManager container;
    private final PlayerSave session;
    private final MenuBorder background;
    private final UseAction readButton;
    private final UseAction drinkButton;
    private final UseAction eatButton;
    private final UseAction useButton;
    private final ThrowAction throwButton;
    private final DropButton dropButton;
    private final EquipAction takeButton;
    private final EquipAction transferButton;
    private final EquipAction compareButton;
    /**
     * Fixed at construction; it decides which branch refresh takes.
     */
    private final Mode mode;
    /**
     * Changed only through setShown, which skips refresh when the value is unchanged.
     */
    private boolean shown = false;

    public enum Mode {
        COMPARE_EQUIP, COMPARE_BAG
    }

    public ItemActionPanel(InventoryPanel owner, MenuManager container, CameraController<?> camera, PlayerSave session,
            Rect bounds, Mode mode) {

        this.owner = owner;
        this.mode = mode;
        this.container = container;
        this.session = session;

        float aspect = camera.getAspectRatio();
        // The bar starts as the first quarter of the bounds, is made square for the aspect ratio,
        // then is widened four times so it holds four square slots.
        Rect actionBar = bounds.sliceX(0, 4);
        actionBar = actionBar.scaleWidthToHeightOverAndRelease(aspect);
        actionBar = actionBar.scaleAboutCenterAndRelease(4, 1);

        // Center the bar horizontally on the bounds, keeping its minimum y.
        float newMinX = bounds.getCenterX() - actionBar.getWidth() / 2f;
        actionBar = actionBar.anchorMinAtAndRelease(newMinX, actionBar.getMin().getY());

        Rect take1 = actionBar.sliceX(0, 4);
        Rect take2 = actionBar.sliceX(1, 4);
        Rect drop1 = actionBar.sliceX(2, 4);
        Rect drop2 = actionBar.sliceX(3, 4);
        // The second slot shifted right by half a slot width, so it straddles slots two and three.
        Rect take2off = actionBar.sliceX(1, 4).translate(take1.getWidth() / 2f, 0);

        // Backdrop covers the centered bar, grown by 10%.
        Rect backdropBounds = Rect.of(actionBar.getMin().getX(), actionBar.getMin().getY(), actionBar.getMax().getX(), actionBar.getMax().getY());
        backdropBounds = backdropBounds.scaleAboutCenterAndRelease(1.10f, 1.10f);
        background = new MenuBorder(container, camera, backdropBounds, MenuGraphic.ITEM_ACTION_BAR_BACKGROUND, BorderStyle.DEFAULT) {
            // Not clickable by itself.
            @Override
            protected boolean canInteract() {
                return false;
            }

        };
        // Read, drink, eat and use share one slot, and refresh adds at most one of them to the
        // manager.
        this.readButton = new UseAction(MenuGraphic.ITEM_ACTION_READ, MenuGraphic.ITEM_ACTION_READ_DISABLED, owner,
                take2);

        this.drinkButton = new UseAction(MenuGraphic.ITEM_ACTION_DRINK, MenuGraphic.ITEM_ACTION_DRINK_DISABLED, owner,
                take2);

        this.eatButton = new UseAction(MenuGraphic.ITEM_ACTION_EAT, MenuGraphic.ITEM_ACTION_EAT_DISABLED, owner, take2);

        this.useButton = new UseAction(MenuGraphic.ITEM_ACTION_USE, MenuGraphic.ITEM_ACTION_USE_DISABLED, owner, take2);

        this.throwButton = new ThrowAction(owner, drop1);

        this.dropButton = new DropButton(owner, drop2);

        this.takeButton = new EquipAction(owner, true, take1);

        this.transferButton = new EquipAction(owner, true, take2off);
        this.compareButton = new EquipAction(owner, false, take2off);

    }

    private void hideButtons() {
        // Every button is removed each time, so nothing from an earlier selection stays in the
        // manager.
        container.removeMenu(drinkButton);
        container.removeMenu(eatButton);
        container.removeMenu(readButton);
        container.removeMenu(useButton);
        container.removeMenu(throwButton);
        container.removeMenu(dropButton);
        container.removeMenu(takeButton);
        container.removeMenu(transferButton);
        container.removeMenu(compareButton);

        this.background.setVisible(false);
        this.useButton.setVisible2(false);

        this.eatButton.setVisible2(false);

        this.drinkButton.setVisible2(false);

        this.readButton.setVisible2(false);

        this.throwButton.setVisible2(false);

        this.dropButton.setVisible2(false);

        this.takeButton.setVisible2(false);

        this.transferButton.setVisible2(false);

        this.compareButton.setVisible2(false);

    }

    public void refresh() {
        // Hiding comes first, so a panel that isn't shown leaves no buttons behind.
        hideButtons();

        if (!shown) {
            return;
        }

        background.setVisible(true);

        if (Mode.COMPARE_EQUIP == mode) {
            compareButton.setVisible2(true);
            // Compare is marked equipped only when the filter names a slot other than BAG or null
            // and the player has something equipped in it.
            EquipSlot slot = owner.getFilter();

            if (slot != null && EquipSlot.BAG != slot) {
                if (session.getPlayerEntity().getAnimator().getEquipment().get(slot) != null) {
                    compareButton.setEquipped(true);
                } else {
                    compareButton.setEquipped(false);
                }
            } else {
                compareButton.setEquipped(false);
            }

            // Equip mode shows only the compare button and skips everything below.
            container.addMenuFirst(compareButton);
            return;
        }

        useButton.setVisible2(true);
        eatButton.setVisible2(true);
        drinkButton.setVisible2(true);
        readButton.setVisible2(true);

        // All four use-type buttons start disabled; the switch below enables at most one of them.
        useButton.setEnabled(false);
        eatButton.setEnabled(false);
        drinkButton.setEnabled(false);
        readButton.setEnabled(false);
        dropButton.setVisible2(true);
        container.addMenuFirst(dropButton);
        throwButton.setVisible2(true);
        container.addMenuFirst(throwButton);

        ItemInstance instance = owner.getSelectedItem();
        EquipSlot filter = owner.getFilter();

        Item item = null;
        ItemType itemType;
        // A selection counts only when the filter accepts its group. Otherwise the item stays
        // null, the type falls back to LOOT, and throw and drop are disabled.
        if (instance != null && filter != null && filter.accepts(instance.getDefinition().getGroup())) {
            item = instance.getDefinition();
            itemType = item.getGroup();
            throwButton.setEnabled(true);
            dropButton.setEnabled(true);

        } else {
            itemType = ItemType.LOOT;
            throwButton.setEnabled(false);
            dropButton.setEnabled(false);

        }
        // A null filter counts as not BAG here, so take is shown. With BAG it stays hidden but is
        // still added below, marked unequipped.
        if (EquipSlot.BAG != filter) {
            takeButton.setVisible2(true);
            takeButton.setEquipped(itemType.isEquippable());
        } else {
            takeButton.setEquipped(false);
        }

        container.addMenuFirst(takeButton);

        // For example, FOOD enables and adds the eat button. MISC adds the use button, enabled
        // only when the item has a non-empty USE trigger script. LOOT and any other group add a
        // disabled use button.
        switch (itemType) {
            case DRINK:
            case POTION:
                drinkButton.setEnabled(true);
                container.addMenuFirst(drinkButton);
                break;
            case FOOD:
                eatButton.setEnabled(true);
                container.addMenuFirst(eatButton);
                break;
            case SCROLL:
                readButton.setEnabled(true);
                container.addMenuFirst(readButton);
                break;
            case MISC:
                if (item != null) {
                    String script = item.getTriggerScript(TriggerType.USE);
                    if (script != null && !script.isEmpty()) {
                        useButton.setEnabled(true);
                    }
                }
                container.addMenuFirst(useButton);
                break;
            default:
                container.addMenuFirst(useButton);
                break;

        }

    }

    /**
     * Repeated calls with the same value do nothing.
     */
    public void setShown(boolean shown) {
        if (this.shown == shown) {
            return;
        }
        this.shown = shown;
        refresh();
    }

}
