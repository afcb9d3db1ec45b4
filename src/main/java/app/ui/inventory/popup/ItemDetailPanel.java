/*
 * Holds a graphic that compares one inventory item with the player's equipped gear. The widget is
 * enabled only when the quest state knows the item and a comparison graphic is produced.
 */
package app.ui.inventory.popup;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.item.ItemDatabase;
import app.item.ItemInstance;
import app.ui.menu.SwitchableWidget;

/**
 * Popup panel that shows details for an item in the user's inventory.
 */

public class ItemDetailPanel extends SwitchableWidget
{
    private final GameSession2<?> session;

    public ItemDetailPanel(GameSession2<?> gameSession, Rect r)
    {
        super(r,null);
        session = gameSession;
    }

    public void setItem(ItemInstance current)
    {
        // Null or unknown items clear the widget as well as disabling it.
        if(current == null || !session.getQuestState().isKnownItem(current))
        {
            super.setWidget(null);
            super.setEnabled(false);
            return;
        }
        MenuGraphic  menu = ItemDatabase.compareWithEquipped(session.getNpcState().getCombatCalculator(),
                 session.getItemState().getPlayerEntity(), current);

        if(menu != null)
        {
            super.setWidget(menu);
            super.setEnabled(true);
        }
        else
        {
            // With no graphic the widget is disabled, but the one set earlier is left in place.
            super.setEnabled(false);
        }
    }

    @Override
    public boolean isRemoved()
    {
        return true;
    }
}
