/*
 * Coordinates a two-sided item popup. The left half holds the equipped-item panel, its compare
 * panel, a label border and a background button. The right half holds the same set for the bag.
 * Only one side is shown at a time, picked by source through showBag or showGear, and hide or a
 * click on either background button closes it. setShown is the one place that adds the background
 * buttons to the menu stage, removes them and toggles the panels, while refresh updates all four
 * panels whether shown or not.
 */
package app.ui.inventory.popup;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.hud.config.MenuGraphic;
import app.item.action.ItemActionPanel;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.ui.menu.BorderStyle;
import app.ui.menu.IconButton;
import app.ui.menu.MenuBorder;

public class ItemPopupManager
{
    private boolean visible;

    /**
     * Null until the first showBag or showGear; setShown treats any value other than BAG as the
     * gear side.
     */
    private Source source = null;

    private final MenuManager stage;

    private final EquippedPanel equippedPanel;
    private final InventoryPanel inventoryPanel;

    private final ItemActionPanel bagCompare;
    private final ItemActionPanel equipCompare;


    private final MenuBorder equippedLabel;
    private final MenuBorder bagLabel;

    private final IconButton equippedBackground;
    private final IconButton bagBackground;

    private enum Source { BAG, GEAR }

    public ItemPopupManager(GameSession2<?> session, app.ui.bag.InventoryPanel o, MenuManager d, CameraController<?> g, PlayerSave p, ItemDiscovery i, ItemState it, Rect r)
    {
        stage = d;

        r = r.scaleAboutCenter(1.0f,1.0f);

        // Slice 0 of 2 becomes the equipped side and slice 1 the bag side. Each half is then split
        // at 0.8 into the areas used for its compare panel and its content panel.
        Rect left = r.sliceX(0,2);
        Rect right = r.sliceX(1,2);

        Rect top_left = left.splitY(0.8f,false);
        Rect bottom_left = left.splitY(0.8f,true);

        Rect top_right = right.splitY(0.8f,false);
        Rect bottom_right = right.splitY(0.8f,true);

        equippedPanel = new EquippedPanel(session, o, d, g, p, i, it, bottom_left);
        inventoryPanel = new InventoryPanel(session, o, d, g, p, i, it, bottom_right);


        bagCompare = new ItemActionPanel(o, d, g, p, top_right, ItemActionPanel.Mode.COMPARE_BAG);
        equipCompare = new ItemActionPanel(o, d, g, p, top_left, ItemActionPanel.Mode.COMPARE_EQUIP);

        Rect mapHomeRect = bottom_left.cellAt(0,0,5,10).scaleWidthToHeightOver(g.getAspectRatio());

        float height = mapHomeRect.getHeight();

        mapHomeRect.anchorMinAt(bottom_left.getMin().getX(), bottom_left.getMax().getY() - height);

        equippedLabel = new MenuBorder(d, g, left, MenuGraphic.POPUP_EQUIPPED_BG, BorderStyle.DEFAULT)
        {
            @Override
            protected boolean canInteract()
            {
                return false;
            }
        };

        bagLabel = new MenuBorder(d, g, right, MenuGraphic.POPUP_BAG_ITEM_BG, BorderStyle.DEFAULT)
        {
            @Override
            protected boolean canInteract()
            {
                return false;
            }
        };

        // Each background button covers its whole half and closes the popup when clicked.
        equippedBackground = new IconButton(left, null, null)
        {
            @Override
            protected void onActivate(GameSession2<?> global, float mX, float mY)
            {
                ItemPopupManager.this.hide();
            }

            @Override
            public boolean isRemoved()
            {
                return false;
            }
        };
        bagBackground = new IconButton(right, null, null)
        {
            @Override
            protected void onActivate(GameSession2<?> global, float mX, float mY)
            {
                ItemPopupManager.this.hide();
            }

            @Override
            public boolean isRemoved()
            {
                return false;
            }
        };
    }

    private void setShown(boolean visible)
    {
        // A repeated call with the same value returns early, so a background button is never added
        // to the stage a second time.
        if(visible == this.visible)
            return;

        this.visible = visible;

        if(visible)
        {
            ItemActionPanel cur;
            if(Source.BAG == source)
            {

                bagBackground.setVisible2(true);
                bagLabel.setVisible(true);
                stage.addMenuFirst(bagBackground);

                inventoryPanel.setVisible(true);
                cur = bagCompare;
            }
            else
            {
                equippedBackground.setVisible2(true);
                equippedLabel.setVisible(true);
                equippedPanel.setVisible(true);
                stage.addMenuFirst(equippedBackground);

                cur = equipCompare;
            }
            cur.setShown(true);
        }
        else
        {
            inventoryPanel.setVisible(false);
            equippedPanel.setVisible(false);

            stage.removeMenu(bagBackground);
            stage.removeMenu(equippedBackground);

            bagLabel.setVisible(false);
            equippedLabel.setVisible(false);

            bagCompare.setShown(false);
            equipCompare.setShown(false);

        }
    }

    private void select(Source choice)
    {
        // Switching sides while shown hides first, because setShown(true) would otherwise return
        // early with visible already true. Example: with the bag shown, showGear hides the bag
        // side, sets GEAR, then shows the gear side.
        if(source == choice && visible)
            return;

        if(visible)
            setShown(false);

        source = choice;
        setShown(true);
    }

    public void hide()
    {
        setShown(false);
    }

    public boolean isBagShowing()
    {
        return visible && Source.BAG == source;
    }

    public boolean isGearShowing()
    {
        return visible && Source.GEAR == source;
    }

    public boolean isShowing()
    {
        return visible;
    }

    public void refresh()
    {
        inventoryPanel.updateContent();
        equippedPanel.updateContent();

        bagCompare.refresh();
        equipCompare.refresh();
    }

    public void showBag()
    {
        select(Source.BAG);
    }

    public void showGear()
    {
        select(Source.GEAR);
    }
}
