/*
 * Draws one inventory item as a HUD icon, or the element's normal background when no item is set.
 * Both the texture lookup and the placement resolve the instance's definition through the
 * discovery state. Each then takes that item's INVENTORY animation clip and samples it at offset 0
 * of the turn clock. Setting an item hides the background graphic, and clicking the element does
 * nothing.
 */
package app.ui.inventory.popup;

import app.game.session.GameSession2;
import app.geometry.Edge;
import app.geometry.Rect;
import app.geometry.XyTransform;
import app.hud.config.MenuGraphic;
import app.hud.config.element.AbstractHudElement;
import app.item.Item;
import app.item.ItemInstance;
import app.item.ItemLocation;
import app.state.ItemDiscovery;
import app.state.ItemState;
import app.state.TurnState;
import app.text.font.TextRegion;
import app.texture.source.TextureSource;
import app.animation.model.AnimationClip;

public class InventoryItemActor extends AbstractHudElement
{
    private ItemInstance item;

    private final ItemDiscovery discovery;
    private final ItemState state;

    public InventoryItemActor(Rect edge, MenuGraphic h, ItemDiscovery d, ItemState i)

    {
        super(edge, h);

        discovery = d;
        state     = i;
    }

    @Override
    public Edge getEdge(TurnState turnState, TextureSource textures)
    {
        // An empty slot draws no texture; the background from getBackgroundGraphic is drawn
        // instead.
        if(item == null)
        {
            return null;
        }

        Item it = discovery.getRandomizedItem(state.getItemDefinitions(), item.getDefinition());

        AnimationClip clip       = it.getStatType(ItemLocation.INVENTORY);
        // An item without an inventory clip yields no texture rather than failing.
        if(clip == null)
        {
            return null;
        }
        // The clip's name frames give a texture name, which the texture source resolves to the
        // edge that is drawn.
        String fileName          = clip.getNameFrames().itemAtClock(turnState, 0L);
        Edge e                   = textures.findByName(fileName);
        return e;
    }

    @Override
    protected void onActivate(GameSession2<?> global, float mX, float mY)
    {
        // no action on click
    }

    public void setItem(ItemInstance instance)
    {
        item = instance;
    }

    /**
     * With no item, falls back to the background; otherwise returns
     * the first inventory frame of the item.
     */
    @Override
    public XyTransform locate(TurnState turnState)
    {

        if (item == null)
        {
            return super.locate(turnState);
        }

        Item it = discovery.getRandomizedItem(state.getItemDefinitions(), item.getDefinition());

        AnimationClip clip       = it.getStatType(ItemLocation.INVENTORY);
        // As in getEdge, an item with no inventory clip gets no placement.
        if(clip == null)
        {
            return null;
        }

        return clip.getImageFrames().itemAtClock(turnState, 0L);
    }

    @Override
    public MenuGraphic getBackgroundGraphic()
    {
        // Hides the background while an item is set, so the item icon is drawn on its own.
        if(item != null)
        {
            return null;
        }

        return super.getBackgroundGraphic();
    }

    @Override
    public TextRegion getTextRegion()
    {
        return null;
    }


    /**
     * @return true always
     */
    @Override
    public boolean isEnabled()
    {
        return true;
    }
}
