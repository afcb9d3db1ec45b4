/*
 * Shows the tooltip for the bag stack selected in the owning bag panel, limited to stacks whose
 * item group the owner's equip-slot filter accepts, with a null filter treated as NONE.
 * updateContent checks the current selection. When that stack is empty or filtered out, it calls
 * selectNextItem, which steps right through the stacks with wrap-around, writes the first match
 * back to the owner's selected index and shows it. When no stack fits, the tooltip and subtitle
 * are cleared.
 */
package app.ui.inventory.popup;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.item.Item;
import app.item.ItemInstance;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.ui.item.tooltip.ItemTooltipPanel;
import app.util.log.Log2;
import game.item.equip.EquipSlot;
import game.item.stack.ItemStack;

public class InventoryPanel extends ItemTooltipPanel
{
    private final app.ui.bag.InventoryPanel owner;
    private final PlayerSave player;

    public InventoryPanel(GameSession2<?> global, app.ui.bag.InventoryPanel o, MenuManager d, CameraController<?> g, PlayerSave p, ItemDiscovery di, ItemState i, Rect r)
    {
        super(global, d, g, i, di, r,true, true, true);
        owner  = o;
        player = p;
    }

    @Override
    protected String getTitle()
    {
        return "Inventory";
    }

    @Override
    public void updateContent()
    {
        var inv  = player.getPlayerEntity().getAnimator().getStacks();
        int size = inv.getStackCount();
        if (size == 0)
        {
            super.update(null);
            super.setSubtitle(null);
            return;
        }

        ItemStack cur = null;
        int idx       = owner.getSelectedIndex();

        // An index of -1 means nothing is selected, so cur stays null and the search below runs.
        if (idx != -1)
        {
            cur = inv.getStack(idx);
        }

        if (cur == null || cur.isEmpty())
        {
            selectNextItem(true);

            // selectNextItem may have moved the owner's selection, so the index is read again.
            idx = owner.getSelectedIndex();
            if(idx != -1)
            {
                cur = inv.getStack(idx);
            }
            if (cur == null || cur.isEmpty())
            {
                super.update(null);
                super.setSubtitle(null);
                return;
            }
        }

        ItemInstance inst    = cur.peek();
        Item def = inst == null ? null : inst.getDefinition();

        if (inst == null || def == null)
        {
            Log2.errorWith("*** would have crashed - clearing labels instead from null item", this);
            super.update(null);
            super.setSubtitle(null);
            return;
        }

        EquipSlot group = owner.getFilter();
        group = group == null ? EquipSlot.NONE : group;

        if(group.accepts(def.getGroup()))
        {
            super.update(inst);
            super.setSubtitle(def.getGroup().getName());
        }
        else
        {
            // The stack is not shown here; selectNextItem moves the selection to the next accepted
            // stack and updates the tooltip itself.
            selectNextItem(true);
        }
    }

    protected void selectNextItem(boolean right)
    {
        EquipSlot group  = owner.getFilter();
        group = group == null ? EquipSlot.NONE : group;

        int idx          = owner.getSelectedIndex();

        var inv          = player.getPlayerEntity().getAnimator().getStacks();
        int size         = inv.getStackCount();
        if(size == 0)
        {
            super.update(null);
            super.setSubtitle(null);
            return;
        }

        ItemStack cur    = null;
        ItemInstance inst;

        boolean retry    = false;

        // A stale index past the end is pulled back to the last stack, and retry lets the walk
        // pass that stack once before stopping.
        if(idx >= size)
        {
            idx       = size - 1;
            retry     = true;
        }

        int lapIndex     = idx;

        if(lapIndex <= 0)
        {
            lapIndex  = 0;
            retry     = true;
        }

        // while set, landing on lapIndex does not end the loop
        boolean hasLap   = retry && size > 1;

        do
        {
            idx = idx + (right ? 1 : -1);
            if(hasLap && idx != lapIndex)
                hasLap = false;


            // Wraps in both directions: stepping left from 0 lands on the last stack, and stepping
            // right from the last lands on 0.
            if(idx < 0)
                idx = size - 1;
            else if(idx >= size)
                idx = 0;

            cur = inv.getStack(idx);
            //*** def found abort loop
            if(group.accepts(cur.getDefinition().getGroup()))
            {
                owner.setSelectedIndex(idx);

                inst = cur.peek();
                super.update(inst);
                super.setSubtitle(inst.getDefinition().getGroup().getName());
                return;
            }
        }
        while(idx != lapIndex ||
                (hasLap && idx == lapIndex));

        // A match returns early, so reaching here means the walk ended on lapIndex; if that stack
        // is not accepted either, the panel is cleared.
        if(!group.accepts(inv.getStack(idx).getDefinition().getGroup()))
        {
            super.update(null);
            super.setSubtitle(null);
        }
    }
}
