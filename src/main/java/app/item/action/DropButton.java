/*
 * Drops the item selected in an inventory panel, as an icon button whose picture and behaviour
 * follow an enabled flag set from outside. Clicking a stack of more than one opens a dialog asking
 * whether to drop all or one; a single item drops at once. drop takes the item or stack out of the
 * player's stacks and places each removed item at the player's location through the achievement
 * state. It then plays a sound and refreshes the inventory views.
 */
package app.item.action;

import app.geometry.Edge;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.item.ItemInstance;
import app.state.TurnState;
import app.game.session.GameSession2;
import app.texture.source.TextureSource;
import app.ui.bag.InventoryPanel;
import app.ui.menu.IconButton;
import app.ui.menu.PopupDialog;
import app.util.log.Log2;
import app.audio.event.SoundEvent;
import entity.CharacterBase;
import game.item.stack.ItemStack;

import java.util.List;

public class DropButton extends IconButton {

    /**
     * volatile, so writes from setEnabled are visible to any thread that reads the flag.
     */
    private volatile boolean enabled;

    private final MenuGraphic enabledIcon;
    private final MenuGraphic disabledIcon;
    private final InventoryPanel actionPanel;

    public DropButton(InventoryPanel actionPanel, Rect bounds) {
        super(bounds, MenuGraphic.ITEM_ACTION_DROP, null);
        this.enabledIcon = MenuGraphic.ITEM_ACTION_DROP;
        this.disabledIcon = MenuGraphic.ITEM_ACTION_DROP_DISABLED;
        this.actionPanel = actionPanel;

    }

    @Override
    public Edge getEdge(TurnState playState, TextureSource textures) {

        // The icon is chosen from the current flag on each call, not fixed at construction.
        return textures.findByHandle(this.enabled ? enabledIcon : disabledIcon);

    }

    @Override
    protected void onActivate(final GameSession2<?> session, float xx, float yy) {
        if (!enabled) {
            return;
        }
        // Without a selection the click does nothing.
        if (null == actionPanel.getSelectedItem()) {
            return;
        }

        CharacterBase player = session.getItemState().getPlayerEntity();
        if (!player.isInitialized() && !player.isDead()) {
            int index = actionPanel.getSelectedIndex();
            ItemStack itemStack = player.getAnimator().getStacks().getStack(index);

            // For example, a stack of 3 offers "Drop All (3)" and "Drop One", while a stack of 1
            // skips the dialog.
            if (itemStack.size() > 1) {

                Runnable dropAll = new Runnable() {

                    @Override
                    public void run() {
                        // These run later, when a dialog button is chosen, so drop checks the
                        // flag, the selection and the player again.
                        drop(session, false);
                    }

                };
                Runnable dropOne = new Runnable() {

                    @Override
                    public void run() {
                        drop(session, true);
                    }
                };

                PopupDialog dialog = new PopupDialog(session.getChatState(), session.getGlobalStore(), 1.2f, 1,
                        12f, "Drop All (" + itemStack.size() + ")",
                        "Drop One", dropAll, dropOne, "How many do you want to drop?", null, null,
                        MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND,
                        MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND, false, null);
                dialog.setShown(session, true);
            } else {
                drop(session, true);
            }

            return;
        }

        Log2.warnWith("Can't drop item, player is dead", this);

    }

    protected void drop(final GameSession2<?> session, boolean dropOne) {
        if (!enabled) {
            return;
        }
        
        ItemInstance item = actionPanel.getSelectedItem();
        if (null == item) {
            return;
        }

        CharacterBase player = session.getItemState().getPlayerEntity();
        if (!player.isInitialized() && !player.isDead()) {
            List<ItemInstance> stack = null;

            if (dropOne) {
                // Drop one removes the selected instance by its id; if no match is found, nothing
                // is placed and nothing is refreshed.
                boolean found = player.getAnimator().getStacks().removeById(item.getInstanceId()) != null;
                if (!found) {
                    Log2.warnWith("Failed to remove item on drop? Skipping drop...", this);
                    return;
                }
            } else {
                int index = actionPanel.getSelectedIndex();
                // Drop all removes the whole stack at the panel's current selected index.
                stack = player.getAnimator().getStacks().removeStack(index);
            }
            // The single-item path, and a null stack, both drop only the selected
            // item.
            if (stack != null) {
                int stackSize = stack.size();

                for (int i = 0; i < stackSize; i++) {
                    // Each removed item is placed at the player's location together with the
                    // player's creation time.
                    session.getAchievementState().addItem(session, stack.get(i), player.getLocation(), player.getCreatedAt());
                }

            } else {
                session.getAchievementState().addItem(session, item, player.getLocation(), player.getCreatedAt());
            }

            session.getPlatformInfo().playSoundKey(SoundEvent.ITEM_DROP);
            session.getChatState().updateInventorySlotsLabel();

            // After dropping, the highlight menu refreshes, the item panel is hidden and the
            // inventory panel is shown again.
            session.getChatState().getHighlightMenu().refresh(session, false);
            actionPanel.getItemPanel().hide();
            actionPanel.setVisible(true);

        } else {

            Log2.warnWith("Can't drop item, player is dead", this);

        }

    }

    public void setEnabled(boolean b) {
        this.enabled = b;

    }

}
