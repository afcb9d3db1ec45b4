/*
 * Shows a discover action for whichever item was last passed to setItem, which must run before
 * clicks matter. setItem records whether the quest state already knows the item and whether the
 * player's mana or gold covers its cost, then picks the enabled or disabled icon. A click on an
 * unknown, affordable item opens the DiscoverPopup for that item, and the popup does the paying.
 */
package app.item.action;

import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.item.ItemInstance;
import app.metrics.entry.CharacterStat;
import app.state.CameraController;
import app.state.MenuManager;
import app.game.session.GameSession2;
import app.ui.item.tooltip.ItemTooltipPanel;
import app.ui.menu.IconButton;
import app.util.log.Log2;
import entity.CharacterBase;

public class DiscoverButton extends IconButton {

    private final DiscoverPopup popup;
    private ItemInstance item;
    private boolean discoverable;
    private boolean affordable;
    private MenuGraphic icon2;

    public DiscoverButton(CameraController<?> camera,
            MenuManager menuContainer, ItemTooltipPanel itemUpdater, Rect bounds) {
        // No graphic is passed here; getBackgroundGraphic returns icon2 instead, which stays null
        // until setItem sees an unknown item.
        super(bounds, null, null);

        // The popup gets its own fixed bounds, from -0.8 to 0.8 in x and -0.5 to 0.5 in y, rather
        // than the button's bounds.
        Rect other = Rect.of(-.8f, -.5f, .8f, .5f);

        this.popup = new DiscoverPopup(camera, menuContainer, itemUpdater, other);

    }

    @Override
    protected void onActivate(GameSession2<?> session, float xx, float yy) {
        if (discoverable && item != null && affordable) {

            CharacterBase player = session.getItemState().getPlayerEntity();
            // The popup opens only when both player checks pass; any other state falls through to
            // the warning.
            if (!player.isInitialized() && !player.isDead()) {

                popup.showItem(session, item);
                return;

            }

            Log2.warnWith("Can't discover, player is dead", this);

        }

    }

    @Override
    public MenuGraphic getBackgroundGraphic() {

        return icon2;
    }

    public void setItem(GameSession2<?> session, ItemInstance other) {
        this.item = other;
        if (other == null) {
            discoverable = false;

        } else {
            // When the item is already known, cost, affordability and icon are not recomputed.
            discoverable = !session.getQuestState().isKnownItem(other);
            if (discoverable) {
                CharacterBase player = session.getItemState().getPlayerEntity();
                long gold_cost = session.getQuestState().getGoldCost(this.item, player);
                long mana_cost = session.getQuestState().getManaCost(this.item, player);
                // Either resource is enough. For example, 5 mana against a mana cost of 10 but 30
                // gold against a gold cost of 20 still counts as affordable.
                if (player.getStatCalculator().sumCountFor(CharacterStat.MANA) >= mana_cost
                        || player.getStatCalculator().sumCountFor(CharacterStat.GOLD) >= gold_cost) {
                    this.affordable = true;
                } else {
                    affordable = false;
                }

                this.icon2 = affordable ? MenuGraphic.ITEM_ACTION_DISCOVER_ENABLED
                        : MenuGraphic.ITEM_ACTION_DISCOVER_DISABLED;
            }
        }
    }

    @Override
    public boolean isRemoved() {
        // The button stays only while both flags hold, but it is enabled on discoverable alone.
        return !discoverable || !affordable;
    }

    @Override
    public boolean isEnabled() {

        return discoverable;
    }

}
