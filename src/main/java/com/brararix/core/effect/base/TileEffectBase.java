package com.brararix.core.effect.base;

import app.creature.CharacterDefinition;
import entity.CharacterBase;
import b.b.a.t.config.ConfigKey;
import app.geometry.GridPoint;
import app.geometry.Placement;
import app.geometry.Tile;
import app.item.ItemInstance;
import app.util.log.Log2;
import messages.MessageQueue;
import messages.MessageType;
import app.util.math.CoordinateUtil;
import app.game.session.GameSession2;
import app.hud.config.MenuGraphic;
import app.ui.menu.PopupDialog;
import app.decorator.DecoratorDefinition;
import world.BlockChunk;
import app.tileset.ByteFlags;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.TileEffectLibrary;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;

/**
 * The base class for a library tile effect.
 */
public abstract class TileEffectBase <T extends ConfigKey>
	implements TileEffectDefinition<T>
{
	/** The positions to check when collecting tiles for a directional tile effect. */
	private static final List<Placement> tileOffsets;
	/**
	 * Nine placements: the origin followed by its eight neighbours. This order is the order of the
	 * tiles returned by collectDirectionalTiles.
	 */
	static
	{
		final List<Placement> placements = new ArrayList<>();
		placements.add(Placement.ORIGIN);
		placements.add(Placement.LEFT_X);
		placements.add(Placement.RIGHT_X);
		placements.add(Placement.ABOVE_Y);
		placements.add(Placement.BELOW_Y);
		placements.add(Placement.ABOVE_LEFT_XY);
		placements.add(Placement.ABOVE_RIGHT_XY);
		placements.add(Placement.BELOW_LEFT_XY);
		placements.add(Placement.BELOW_RIGHT_XY);
		
		// Unmodifiable, because the list is shared by every effect.
		tileOffsets = Collections.unmodifiableList(placements);
	}
	
	private final String simpleName; // Taken from the class name at run-time
	private final String typeGuid;
	private final EffectPerformType performType;
	
	private String name;
	private String guid;
	
	public TileEffectBase(
		final String simpleName,
		final String typeGuid,
		final EffectPerformType performType)
	{
		this.simpleName = simpleName;
		this.typeGuid = typeGuid;
		this.performType = performType;
	}
	
	/**
	 * Posts a message with its keywords replaced. A null message posts nothing. If a character
	 * definition is unknown, an error is logged and that keyword is left in the text.
	 */
	protected static void sendLogMessage(
		final GameSession2<?> session,
		String baseMessage,
		final CharacterBase source,
		final CharacterBase target,
		final ItemInstance itemInstance)
	{
		if (baseMessage == null)
		{
			return;
		}
		
		if (source != null)
		{
			final CharacterDefinition sourceDef =
				session
					.getNpcState()
					.getCharacterRegistry()
					.getCharacter(source.getOwnerName());
			
			if (sourceDef == null)
			{
				Log2.error("Unknown character definition for guid '" + source.getOwnerName() + "'");
			}
			else
			{
				baseMessage =
					baseMessage.replaceAll(
						LogKeyword.SOURCE_CHARACTER.getKeyword(),
						Matcher.quoteReplacement(sourceDef.getDisplayName()));
			}
		}
		
		if (target != null)
		{
			final CharacterDefinition targetDef =
				session
					.getNpcState()
					.getCharacterRegistry()
					.getCharacter(target.getOwnerName());
			
			if (targetDef == null)
			{
				Log2.error("Unknown character definition for guid '" + target.getOwnerName() + "'");
			}
			else
			{
				baseMessage =
					baseMessage.replaceAll(
						LogKeyword.TARGET_CHARACTER.getKeyword(),
						Matcher.quoteReplacement(targetDef.getDisplayName()));
			}
		}
		
		if (itemInstance != null)
		{
			// Uses the identified name only once the quest state reports the item as identified.
			final String identifiedName =
				session
					.getQuestState()
					.isKnownItem(itemInstance)
					? itemInstance
						.getDefinition()
						.getName()
					: itemInstance
						.getDefinition()
						.getDescription();
			
			baseMessage =
				baseMessage.replaceAll(
					LogKeyword.ITEM_NAME.getKeyword(),
					Matcher.quoteReplacement(identifiedName));
		}
		
		final MessageQueue queue = MessageQueue.obtain();
		// The queue is posted with MessageType.NONE and handed to the profile state.
		queue.post(baseMessage, MessageType.NONE);
		session
			.getLogState()
			.appendMessage(queue);
	}
	
	/**
	 * Returns a list of tiles surrounding the specified location to which this directional effect can be placed.
	 * 
	 * @return the list of valid tiles. The caller is responsible for releasing the tiles to the tile pool.
	 */
	protected static List<Tile> collectDirectionalTiles(
		final GameSession2<?> session,
		final Tile origin,
		final long depth,
		final boolean includeCenterTile)
	{
		// The caller owns every tile in this list. Rejected tiles are released here, so none leak.
		final List<Tile> valid = new ArrayList<>();
		
		for (int i = 0, n = tileOffsets.size(); i < n; ++i)
		{
			final Placement current = tileOffsets.get(i);
			
			// Skipping ORIGIN gives at most eight tiles instead of nine.
			if (!includeCenterTile
					&& Placement.ORIGIN == current)
			{
				continue;
			}
			
			final Tile offset = current.offset(origin);
			
			if (canPlaceAt(session, offset, depth))
			{
				valid.add(offset);
			}
			else
			{
				offset.release();
			}
		}
		
		return valid;
	}
	
	/**
	 * Returns the character at the specified tile, or null if there is no character at that tile. The player
	 * character is checked first.
	 * 
	 * @param session
	 *            The GameSession object for the current application session.
	 * @param target
	 *            The tile position at which the character should be located.
	 * @param depth
	 *            The depth the character has to be on.
	 * @return The character at the specified tile, or null.
	 */
	protected static CharacterBase findCharacterAt(
		final GameSession2<?> session,
		final Tile target,
		final long depth)
	{
		// The player is checked before any NPC, so the player wins when both match the tile. The
		// player only matches if it is on that depth (its getCreatedAt).
		final CharacterBase avatar = session.getItemState().getPlayerEntity();
		if (avatar.getCreatedAt() == depth
				&& avatar
					.getLocation()
					.equals(target))
		{
			return avatar;
		}
		
		final CharacterBase npc =
			session
				.getNpcState()
				.getNpcAt(target, depth);
		
		return npc;
	}
	
	/**
	 * A tile qualifies only if its chunk is loaded, the high flag bit is set, and no decorator at
	 * the tile rejects it.
	 */
	protected static boolean canPlaceAt(
		final GameSession2<?> session,
		final Tile target,
		final long depth)
	{
		final GridPoint point = GridPoint.fromPosition(target, depth);
		final BlockChunk chunk =
			session
				.getBiomeDatabase()
				.getChunkCache()
				.getChunk(point);
		// The point is only needed for the chunk lookup, so it is recycled before any early
		// return.
		point.recycle();
		
		// A missing chunk is treated as not placeable.
		if (chunk == null)
		{
			return false;
		}
		
		final Tile localPos = CoordinateUtil.toLocalCoords(target);
		final byte tileFlags =
			chunk.get(
				(int) localPos.getX(),
				(int) localPos.getY());
		// The local tile is released once the flags are read, because it is not used again.
		localPos.release();
		
		// Make sure the tile is walkable
		if (!ByteFlags.hasHighBit(tileFlags))
		{
			return false;
		}
		
		// Make sure this tile doesn't have a wall in it
		final List<DecoratorDefinition> decorators =
			session
				.getDecoratorState()
				.getDecorations(target, depth);
		
		// Null means there are no decorators at the tile.
		if (decorators != null)
		{
			for (int i = 0,
				n = decorators.size(); i < n; ++i)
			{
				final DecoratorDefinition current = decorators.get(i);
				if (!current.isWalkable()
						|| !current.isProjectile())
				{
					return false;
				}
			}
		}
		
		return true;
	}
	
	/**
	 * Applies the specified effect to the specified tiles.
	 * 
	 * @param session
	 *            The GameSession object for the current application session.
	 * @param definition
	 *            The effect definition to apply; nothing happens if it is null.
	 * @param origin
	 *            The geometric origin of the skill.
	 * @param target
	 *            The target tile for the skill.
	 * @param depth
	 *            The depth of the tiles.
	 */
	protected static void applyDefinition(
		final GameSession2<?> session,
		final TileEffectDefinition<?> definition,
		final Tile origin,
		final Tile target,
		final long depth)
	{
		if (definition == null)
		{
			return;
		}
		
		// Only the GUID is passed on, so the effect state resolves the definition from it.
		session
			.getEffectState()
			.runTileEffect(
				session,
				definition.getGuid(),
				origin,
				target,
				depth);
	}
	
	@Override
	public void loadParams(final Map<String, String> attribMap)
	{
		// The name stays null if the key is absent. getDisplayName and toString need it to be set.
		name = attribMap.get(StandardTileEffectIniField.TILE_EFFECT_NAME.getKey());
		
		guid = attribMap.get(StandardTileEffectIniField.TILE_EFFECT_GUID.getKey());
		if (guid == null
				|| guid.isEmpty())
		{
			// Generate a GUID if necessary
			guid = UUID.randomUUID().toString();
		}
	}
	
	/**
	 * Returns the performType.
	 *
	 * @return The performType.
	 */
	@Override
	public EffectPerformType getPerformType()
	{
		return performType;
	}
	
	@Override
	public boolean equals(final Object other)
	{
		if (other == null)
		{
			return false;
		}
		
		if (!(other instanceof TileEffectBase<?>))
		{
			return false;
		}
		
		// Equality and hashCode rely only on the GUID. Both need loadParams to have run first,
		// because that is what makes the GUID non-null.
		return getGuid().equals(((TileEffectBase<?>) other).getGuid());
	}
	
	/**
	 * Returns the typeGuid.
	 *
	 * @return The typeGuid.
	 */
	@Override
	public String getTypeGuid()
	{
		return typeGuid;
	}
	
	@Override
	public int hashCode()
	{
		return getGuid().hashCode();
	}
	
	/**
	 * Returns the guid.
	 *
	 * @return The guid.
	 */
	@Override
	public String getGuid()
	{
		return guid;
	}
	
	/**
	 * Returns the name.
	 *
	 * @return The name.
	 */
	@Override
	public String getName()
	{
		return name;
	}
	
	/**
	 * Returns the name of the specific class that represents the implemented effect.
	 * 
	 * @return The simple name of the specific class that represents the implemented effect.
	 */
	@Override
	public String getSimpleName()
	{
		return simpleName;
	}
	
	/**
	 * Returns the displayable effect name, i.e. the part of the name after the library key separator.
	 * 
	 * @return The displayable effect name.
	 */
	public String getDisplayName()
	{
		// The name is cut after the first separator. For example, if the separator is at index 3,
		// the name is returned from index 4 on. A name without a separator is returned whole.
		final int endIndex = name.indexOf(TileEffectLibrary.getKeySeparator());
		if (endIndex > -1)
		{
			return name.substring(endIndex + 1);
		}
		
		return name;
	}
	
	/**
	 * Shows a generic popup with the given title and message.
	 */
	protected void showPopup(
		final GameSession2<?> session,
		final String title,
		final String message)
	{
		final PopupDialog dialog =
			new PopupDialog(
				session.getChatState(),
				session.getGlobalStore(),
				1f,
				1f,
				18f,
				message,
				null,
				title,
				null,
				null,
				MenuGraphic.GENERIC_POPUP_MENU_BACKGROUND,
				MenuGraphic.GENERIC_POPUP_MENU_BUTTON_BACKGROUND,
				false);
		
		dialog.setShown(session, true);
	}
	
	/**
	 * Returns the displayName.
	 *
	 * @return The displayName.
	 */
	@Override
	public String toString()
	{
		return getDisplayName();
	}
}
