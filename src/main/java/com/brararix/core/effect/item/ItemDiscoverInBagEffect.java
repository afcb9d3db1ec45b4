/*
 * Discovers item instances in the player's bag stacks. It picks either the stacks whose definition
 * guid equals a configured guid or, when none is configured, the stacks whose group is a container
 * or key item. loadParams reads the target guid, a cap on how many matching stacks are processed
 * and a failure chance. applyNoTile then walks the bag in stack order and rolls the world random
 * once per match. It hands the top instance of each stack that passes the roll to the quest state,
 * and posts a message when that call reports a discovery.
 */
package com.brararix.core.effect.item;

import app.game.session.GameSession2;
import app.item.Item;
import app.item.ItemInstance;
import app.item.ItemType;
import app.util2.ParseUtil;
import game.item.stack.ItemStack;
import game.item.stack.StackContainer;
import messages.MessageQueue;
import messages.MessageType;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NoTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.Map;

/**
 * This effect will discover items in the character bag that match a specific item definition,
 * or containers and key items when no definition is given.
 */
public class ItemDiscoverInBagEffect
        extends TileEffectBase<ItemDiscoverInBagEffectIniField>
        implements NoTileEffectDefinition<ItemDiscoverInBagEffectIniField>
{
    /**
     * Guid to match. A null value, empty text or the text "null" switches applyNoTile to matching
     * container and key item groups instead.
     */
    private String itemToDiscover;
    private int numberOfItems;
    private float failureChance;

    public ItemDiscoverInBagEffect()
    {
        super(ItemDiscoverInBagEffect.class.getSimpleName(), "4b68e019-c433-4b86-a173-e8c3e22ef475",
                EffectPerformType.NO_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params)
    {
        super.loadParams(params);
        this.itemToDiscover = params.get(ItemDiscoverInBagEffectIniField.ITEM_TO_DISCOVER.getKey());
        this.failureChance = ParseUtil.parseFloatWithFallback(
                params.get(ItemDiscoverInBagEffectIniField.FAILURE_CHANCE.getKey()),
                ItemDiscoverInBagEffectIniField.FAILURE_CHANCE.getDefault());
        this.numberOfItems = ParseUtil.parseIntWithFallback(
                params.get(ItemDiscoverInBagEffectIniField.NUMBER_OF_ITEMS.getKey()),
                ItemDiscoverInBagEffectIniField.NUMBER_OF_ITEMS.getDefault());
    }

    @Override
    public TileEffectDefinition<ItemDiscoverInBagEffectIniField> copy()
    {
        return new ItemDiscoverInBagEffect();
    }

    @Override
    public void applyNoTile(final GameSession2<?> session)
    {
        // A configured count of zero or less means up to 100 matching stacks, so 0 and -3 both
        // become 100.
        int maxItems = numberOfItems;
        if(maxItems <= 0)
        {
            maxItems = 100;
        }

        // inspect the items in player bag
        final StackContainer bagItems =
                session.getItemState().getPlayerEntity().getAnimator().getStacks();

        final int count = bagItems.getStackCount();

        // determine if we are discovering specific item or an item group
        final boolean isItemGuided = !(
                itemToDiscover == null ||
                        itemToDiscover.isEmpty() ||
                        "null".equalsIgnoreCase(itemToDiscover));
        int discoverCount = 0;
        // The cap counts matching stacks, not successful discoveries. With a cap of 2 and five
        // matching stacks, the loop ends after the second match even if both rolls failed.
        for(int i = 0; i < count && discoverCount < maxItems; i++)
        {
            ItemInstance containerItem = null;
            ItemStack stack = bagItems.getStack(i);
            final Item item = stack.getDefinition();

            if(isItemGuided)
            {
                if(item.getGuid().equals(itemToDiscover))
                {
                    // Only the top instance of a matching stack is used, so a stack holding
                    // several copies counts once.
                    containerItem = stack.peek();
                }
            }
            else
            {
                // check group
                final ItemType type = item.getGroup();
                if(type.isContainer() || type.isKeyItem())
                {
                    containerItem = stack.peek();
                }
            }

            if(containerItem != null)
            {
                discoverCount++;
                // A roll at or below failureChance fails. With a chance of 0.25, a roll of 0.2
                // fails and a roll of 0.3 goes on to discovery.
                final boolean isFailure =
                    session.getWorldRandom().getGameRandom().nextFloat() <= failureChance;
                if(!isFailure)
                {
                    // The message is posted only when the quest state reports the item as
                    // discovered by this call.
                    if(session.getQuestState().discoverItem(session, containerItem))
                    {
                        MessageQueue queue = MessageQueue.obtain();
                        queue.post("Discovered", MessageType.NONE);
                        queue.post(containerItem.getDefinition().getFlavorText(), MessageType.NAME);
                        session.getLogState().displayMessage(queue);
                    }
                }
            }
        }
    }
}
