/*
 * Moves at most one item lying on a tile into the bag of the character standing there.
 * applyDirectional chooses the source or target tile, then tries the tile's items in circular
 * order from a random start, skipping any that fail the tag filter, until the bag accepts one. The
 * accepted item is then removed from the tile, a scripted NPC is set active, and a "name verb
 * item" line may be posted to the log. loadParams sets the tile choice, the verb and the tags that
 * applyDirectional reads.
 */
package com.brararix.core.effect.character.item;

import app.creature.CharacterDefinition;
import entity.CharacterBase;
import npc.ScriptedNpc;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.item.ItemInstance;
import game.item.stack.StackContainer;
import app.util.log.Log2;
import messages.MessageQueue;
import messages.MessageType;
import app.util2.ListCodec;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Lets a character pick up one item lying on its tile
 */
public class CharacterPickupItemEffect extends TileEffectBase<CharacterPickupItemEffectIniField> implements DirectionalTileEffectDefinition<CharacterPickupItemEffectIniField>
{
	/**
	 * True picks up on the source tile, false on the target tile.
	 */
	private boolean runInSource = true;

	/**
	 * An empty list means every item passes the tag check. loadParams clears and refills it each
	 * time, so repeated loads don't pile up tags.
	 */
	private final List<String> itemTags = new ArrayList<>();

	/**
	 * Starts at the enum default. loadParams replaces it with the param value, or with an empty
	 * string when the key is absent, and an empty verb turns logging off.
	 */
	private String logVerb = CharacterPickupItemEffectIniField.LOG_VERB.getDefault();

	/**
	 * Default constructor
	 */
	public CharacterPickupItemEffect()
	{
		super(CharacterPickupItemEffect.class.getSimpleName(), "6c5023c6-1a68-4a0a-8ac8-2472f75eb309", EffectPerformType.DIRECTIONAL_TILE);
	}

	@Override
	public void loadParams(Map<String, String> params)
	{
		super.loadParams(params);

		CharacterPickupItemEffectIniField field;

		field = CharacterPickupItemEffectIniField.IS_RUN_IN_SOURCE;
		this.runInSource = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());

		this.logVerb = params.get(CharacterPickupItemEffectIniField.LOG_VERB.getKey());
		this.logVerb = logVerb != null ? logVerb : "";

		// Item tags
		itemTags.clear();
		itemTags.addAll(ListCodec.decode(params.get(CharacterPickupItemEffectIniField.ITEM_TAGS.getKey())));
	}

	@Override
	public TileEffectDefinition<CharacterPickupItemEffectIniField> copy()
	{
		// Returns a new instance that has the default verb and no tags until loadParams runs.
		return new CharacterPickupItemEffect();
	}

	@Override
	public void applyDirectional(GameSession2<?> session, Tile source, Tile target, long time)
	{
		Tile pickupTile = runInSource ? source : target;
		CharacterBase character = findCharacterAt(session, pickupTile, time);
		if(character == null)
		{
			Log2.warnWith("No character in " + pickupTile + " @ " + time + ". Can't pickup item", this);
			return;
		}

		// Items lying on the tile
		final List<ItemInstance> itemsAtTile = session.getAchievementState().getItems(pickupTile, time);
		// A null or empty list means nothing to pick up, and it also keeps nextInt below from
		// receiving 0.
		if(itemsAtTile == null || itemsAtTile.isEmpty())
		{
			return;
		}

		// Try each one, starting at a random index, until one fits in the bag
		final int grandTotal = itemsAtTile.size();
		// The start index lies in 0..grandTotal-1, because the check above guarantees at least one
		// item.
		final int randomStart = session.getWorldRandom().getGameRandom().nextInt(grandTotal);

		final boolean checkTags = !itemTags.isEmpty();
		boolean showLogMessages = !logVerb.isEmpty();

		// Look up the character's display name for the log message
		String charName = null;
		if(showLogMessages)
		{
			CharacterDefinition charDef = session.getNpcState().getCharacterRegistry().getCharacter(character.getOwnerName());
			if(charDef != null)
			{
				charName = charDef.getDisplayName();
			} else
			{
				Log2.warnWith("*** Unknown character definition for guid " + character.getOwnerName() + " with name " + character.getTypeName() + ". Skipping pickup logging", this);
				// Without a display name the log line is dropped, but the pickup itself still
				// happens.
				showLogMessages = false;
			}
		}

		final StackContainer charBagProxy = character.getAnimator().getStacks();
		for(int i = 0; i < grandTotal; i++)
		{
			// Example: with 4 items and randomStart 2, the loop visits indices 2, 3, 0, 1, so each
			// item is tried once.
			final int targetIndex = (i + randomStart) % grandTotal;
			final ItemInstance checkItem = itemsAtTile.get(targetIndex);

			// Check if this has the matching tag
			if(!checkTags || checkItem.getDefinition().hasAnyTag(itemTags))
			{
				// Try to add it to the bag
				final boolean giveSuccess = charBagProxy.add(checkItem);
				// If the bag rejects the item, it stays on the tile and the next index is tried.
				if(giveSuccess)
				{
					// Is the character a scripted npc?
					if(character instanceof ScriptedNpc)
					{
						ScriptedNpc castedNpc = (ScriptedNpc) character;
						castedNpc.setActive(true);
					}

					// Remove it
					final boolean removeSuccess = session.getAchievementState().removeItem(checkItem, pickupTile, time);
					if(!removeSuccess)
					{
						Log2.errorWith("**** Failed to remove item after adding to bag. Item duplication bug?", this);
					}

					// Display the message if we have a log verb
					// Character name, verb, item name
					if(showLogMessages)
					{
						final boolean isQuestItem = session.getQuestState().isKnownItem(checkItem);
						final String itemName = isQuestItem ? checkItem.getDefinition().getName() : checkItem.getDefinition().getName();
						final MessageQueue message = MessageQueue.obtain();
						message.post(charName, MessageType.NAME);
						message.post(logVerb, MessageType.NONE);
						message.post(itemName, MessageType.NAME);
						session.getLogState().appendMessage(message);
					}
					// Stops after the first success, so each call moves at most one item. If no
					// item fits, nothing changes.
					break;
				}
			}
		}
	}
}
