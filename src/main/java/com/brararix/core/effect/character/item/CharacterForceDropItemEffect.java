package com.brararix.core.effect.character.item;

import app.content.Descriptor;
import app.audio.event.SoundEvent;
import entity.CharacterBase;
import app.notice.EphemeraType;
import game.ephemera.ThrowItemEphemera;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.item.ItemInstance;
import game.item.stack.StackContainer;
import app.util.log.Log2;
import app.render.color.Color;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Forces a character to drop random items from their bag onto the surrounding tiles
 */
public class CharacterForceDropItemEffect extends TileEffectBase<CharacterForceDropItemEffectIniField> implements DirectionalTileEffectDefinition<CharacterForceDropItemEffectIniField>
{
	private int itemCount;
	private String logText;
	private boolean removeFromSource = true;

	/**
	 * Default constructor
	 */
	public CharacterForceDropItemEffect()
	{
		super(CharacterForceDropItemEffect.class.getSimpleName(), "d706705d-c061-45e6-b58d-1fab47148405", EffectPerformType.DIRECTIONAL_TILE);
	}

	@Override
	public void loadParams(Map<String, String> params)
	{
		super.loadParams(params);

		CharacterForceDropItemEffectIniField field = CharacterForceDropItemEffectIniField.NUMBER_OF_ITEMS;
		this.itemCount = ParseUtil.parseIntWithFallback(params.get(field.getKey()), field.getDefault());

		this.logText = params.get(CharacterForceDropItemEffectIniField.LOG_TEXT.getKey());
		this.logText = logText != null ? logText : "";

		field = CharacterForceDropItemEffectIniField.IS_REMOVE_FROM_SOURCE;
		this.removeFromSource = ParseUtil.parseBooleanWithFallback(params.get(field.getKey()), field.getDefault());
	}

	@Override
	public TileEffectDefinition<CharacterForceDropItemEffectIniField> copy()
	{
		return new CharacterForceDropItemEffect();
	}

	@Override
	public void applyDirectional(GameSession2<?> session, Tile source, Tile target, long time)
	{
		// A count of zero or less would never enter the drop loop, so warn and stop before any
		// lookups.
		if(itemCount <= 0)
		{
			Log2.warnWith("**** " + getName() + " configured to drop " + itemCount + " items... That does nothing", this);
			return;
		}

		// When is_remove_from_source is false the roles swap: items are taken from the character
		// on the target tile and scattered around that tile. The other tile only supplies the
		// second name in the log.
		Tile sourceTile = removeFromSource ? source : target;
		Tile targetTile = removeFromSource ? target : source;
		CharacterBase sourceCharacter = findCharacterAt(session, sourceTile, time);
		if(sourceCharacter == null)
		{
			Log2.infoWith("No character in " + sourceTile + ", can't force drop item", this);
			return;
		}

		// Character on the other tile, only used for the log message
		CharacterBase targetCharacter = findCharacterAt(session, targetTile, time);
		// Checked before the loop so that no item leaves the bag when there is nowhere to drop it.
		List<Tile> viableTiles = collectDirectionalTiles(session, sourceTile, time, false);
		if(viableTiles.isEmpty())
		{
			Log2.errorWith("No viable tiles to throw to from " + sourceTile + " @ " + time + ", aborting " + getName(), this);
			return;
		}
		// An empty log_text, which is the default, turns off the per-item log messages.
		final boolean doLogItemTransfer = !logText.isEmpty();

		// Loop over scanning for random item until we have picked up the correct number of items
		//  Or we run out of items to pick up
		StackContainer sourceBagProxy = sourceCharacter.getAnimator().getStacks();
		List<ItemInstance> droppedItems = new ArrayList<>();
		// Each pass removes at most one item. The loop also stops early once the bag reports no
		// slots.
		while(droppedItems.size() < itemCount)
		{
			final int sourceBagCount = sourceBagProxy.getStackCount();

			// Nothing left to pickup
			if(sourceBagCount <= 0)
			{
				break;
			}

			// Pick a random slot and peek at the item in it
			int randomIndex = session.getWorldRandom().getGameRandom().nextInt(sourceBagCount);
			ItemInstance itemForTransfer = sourceBagProxy.getStack(randomIndex).peek();
			if(itemForTransfer == null)
			{
				Log2.errorWith("**** Peeked null item in " + getName(), this);
				break;
			}

			// We got the item ref, now remove it from the bag by its id
			ItemInstance foundItem = sourceBagProxy.removeById(itemForTransfer.getInstanceId());
			if(foundItem == null)
			{
				Log2.errorWith("**** Faile to remove item by guid in " + getName(), this);
				break;
			}

			// Log the item transfer
			if(doLogItemTransfer)
			{
				TileEffectBase.sendLogMessage(session, logText, sourceCharacter, targetCharacter, itemForTransfer);
			}

			droppedItems.add(itemForTransfer);
		}

		// Nothing was removed, so there is no sound, flair or inventory refresh.
		if(droppedItems.isEmpty())
		{
			return;
		}

		// Play a sound
		if(sourceCharacter.isPlayer())
		{
			session.getPlatformInfo().playSoundKey(SoundEvent.ITEM_STOLEN);
		} else
		{
			Descriptor itemUseSound = session.getPlatformInfo().getRegistry().findByType(SoundEvent.ITEM_STOLEN);
			if(itemUseSound != null)
			{
				session.getPlatformInfo().playSoundAt(itemUseSound, sourceTile, time);
			}
		}

		// Output visual flair to the screen
		session.getEphemeraState().spawnEphemeraAt(EphemeraType.ITEM_STOLEN, sourceTile, time, Color.WHITE);

		// Toss the items around the viable tile matrix
		Random rand = session.getWorldRandom().getGameRandom();
		int viableTileCount = viableTiles.size();
		int droppedItemCount = droppedItems.size();

		// Drop each item on a random viable tile
		for(int i = 0; i < droppedItemCount; i++)
		{
			ItemInstance itemForTransfer = droppedItems.get(i);

			// Each item picks its tile independently, so several items can land on the same tile.
			Tile targetDropTile = viableTiles.get(rand.nextInt(viableTileCount));
			// The candidates may include the source tile itself. Items that land there are placed
			// directly instead of thrown.
			if(sourceTile.equals(targetDropTile))
			{
				// Place the item directly on the source tile
				session.getAchievementState().addItem(session, itemForTransfer, targetDropTile, time);
			}
			else
			{
				// Throw it from the center of the source tile to the center of the target tile
				WorldPoint start = WorldPoint.of(sourceTile.getX() * 1.0F + 0.5F, sourceTile.getY() * 1.0F + 0.5F);
				// The 0.5 offsets aim at tile centres. For example, tile (3, 7) becomes the point
				// (3.5, 7.5).
				WorldPoint end = WorldPoint.of(targetDropTile.getX() * 1.0F + 0.5F, targetDropTile.getY() * 1.0F + 0.5F);
				List<WorldPoint> additionalPoints = new ArrayList<>();
				additionalPoints.add(end);

				ThrowItemEphemera throwEphemera = ThrowItemEphemera.createThrow(session, sourceCharacter, itemForTransfer, true, start, additionalPoints, time, session.getEphemeralStore().getTimeMs(), null, false);
				session.getEphemeraState().addForegroundEphemera(throwEphemera);
			}
		}

		// Refresh the inventory display
		session.getChatState().getInventoryGrid().refreshSlots();
		session.getChatState().updateInventorySlotsLabel();
	}
}
