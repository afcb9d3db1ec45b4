package app.ui.inventory.popup;

import app.item.Item;
import app.item.ItemInstance;
import app.geometry.Rect;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.ui.item.tooltip.ItemNameTooltip;

/**
 * Shows the name of the item displayed in the inventory popup.
 * */
public class ItemInfo extends ItemNameTooltip
{
    private ItemInstance item;

    public ItemInfo(Rect r, ItemDiscovery discovery, ItemState state)
    {
        super(r,discovery, state);
    }

    @Override
    protected Item getItem()
    {
        // With no item set the name tooltip gets a null definition as well.
        return item == null ? null : item.getDefinition();
    }

    @Override
    protected ItemInstance getItemStack()
    {
        return item;
    }

    /**
     * Passing null disables the tooltip through isEnabled.
     */
    public void setItem(ItemInstance inst)
    {
        item = inst;
    }

    /**
     * @return false if there is no item defined,
     * true otherwise
     */
    @Override
    public boolean isEnabled()
    {
        return item != null;
    }
}
