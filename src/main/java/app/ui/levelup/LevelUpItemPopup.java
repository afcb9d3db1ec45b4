/*
 * An item tooltip panel that shows one ItemInstance and titles it with that item's level.
 * setLevelItem stores the item and redraws at once, and updateContent passes whatever item is
 * stored to the parent's update.
 */
package app.ui.levelup;

import app.geometry.Rect;
import app.item.ItemInstance;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.MenuManager;
import app.game.session.GameSession2;
import app.ui.item.tooltip.ItemTooltipPanel;

public class LevelUpItemPopup extends ItemTooltipPanel {
    private ItemInstance levelItem;

    public LevelUpItemPopup(GameSession2<?> game, MenuManager hud, CameraController store,
                            ItemState state, ItemDiscovery discovery,
                            Rect bounds) {
        super(game, hud, store,
                state, discovery, bounds,
                false, false, true,
                10.0f, 12.0f, 8.0f);
    }

    @Override
    protected String getTitle() {
        // An empty title is returned before any item is set.
        if (levelItem == null) {
            return "";
        }
        // For example, an item at level 4 gets the title "Level 4".
        return "Level " + levelItem.getLevel();
    }

    public void setLevelItem(ItemInstance levelItem) {
        this.levelItem = levelItem;
        this.updateContent();
    }

    @Override
    public void updateContent() {
        super.update(this.levelItem);
    }
}
