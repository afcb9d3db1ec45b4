/*
 * Shows, in the shared item tooltip layout, the item the player has equipped in the slot picked by
 * the owning bag panel's filter, with that slot's label as the subtitle.
 */
package app.ui.inventory.popup;

import app.game.session.GameSession2;
import app.geometry.Rect;
import app.state.CameraController;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.MenuManager;
import app.state.PlayerSave;
import app.ui.bag.InventoryPanel;
import app.ui.item.tooltip.ItemTooltipPanel;
import game.item.equip.EquipSlot;

public class EquippedPanel extends ItemTooltipPanel
{
    private final PlayerSave player;

    private final InventoryPanel owner;

    public EquippedPanel(GameSession2<?> global, InventoryPanel o, MenuManager d, CameraController<?> g, PlayerSave p, ItemDiscovery di, ItemState i, Rect r)
    {
        super(global, d, g, i, di, r,true, true, false);
        player = p;
        owner  = o;
    }

    private void updateLabel()
    {
        EquipSlot group  = owner.getFilter();
        // A null filter is labelled as the NONE slot, so the subtitle lookup always has a slot to
        // read from.
        group = group == null ? EquipSlot.NONE : group;

        super.setSubtitle(group.getLabel());
    }

    @Override
    protected String getTitle()
    {
        return "Equipped";
    }

    @Override
    public void updateContent()
    {
        var body = player.getPlayerEntity().getAnimator();

        // Reads live player equipment on every call, keyed by the owner's filter as it stands,
        // then sets the subtitle from that same filter.
        super.update(body.getEquipment().get(owner.getFilter()));

        updateLabel();
    }
}
