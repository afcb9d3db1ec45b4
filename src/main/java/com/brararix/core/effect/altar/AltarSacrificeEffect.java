/*
 * Sacrifices the items lying on a source tile at an altar, described by a transit route looked up
 * by name. applyDirectional matches each item against the route's outbound, inbound and loop
 * trips, adjusts a player counter, posts log messages, marks items for removal and builds reward
 * items with optional enchantments. If any trip matched, it may swap decorators at and above the
 * source through applyAltarEntry. It then removes and adds items on the tile and runs or schedules
 * each matched trip's tile effects. loadParams must set the altar name before applying.
 */
package com.brararix.core.effect.altar;

import app.decorator.DecorationIndex;
import app.decorator.DecoratorDefinition;
import app.decorator.DecoratorStore;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.item.Item;
import app.item.ItemDatabase;
import app.item.ItemDefinition;
import app.item.ItemInstance;
import app.util.log.Log2;
import messages.MessageQueue;
import messages.MessageType;
import app.util.math.CoordinateUtil;
import app.state.EventController;
import app.state.WorldRandom;
import app.game.session.GameSession2;
import app.transit.TransitRoute;
import app.transit.Trip;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * Sacrifice the items on the source tile at an altar, granting the rewards of the matching altar entries and running
 * their tile effects.
 */
public class AltarSacrificeEffect extends TileEffectBase<AltarSacrificeEffectIniField> implements DirectionalTileEffectDefinition<AltarSacrificeEffectIniField>
{
	/**
	 * Altar name used as the key for findRoute; null when the config omits it.
	 */
	private String altarDefinition;
	
	// ------------------------------------
	// static
	// ------------------------------------
	private static void applyAltarEntry(final GameSession2<?> session, final DecorationIndex dIndex, final Tile warp, final long nowMs,
										final String warpDefName, final String stashDefName)
	{
		// Empty or unresolvable names return before any grid point or local tile is obtained, so
		// those paths have nothing to release.
		if (warpDefName == null || warpDefName.isEmpty())
		{
			return;
		}

		final DecoratorDefinition warpDef = dIndex.getByName(warpDefName);
		if (warpDef == null)
		{
			return;
		}

		final GridPoint warpGp = GridPoint.fromPosition(warp, nowMs);
		final Tile localTile = CoordinateUtil.toLocalCoords(warp);
		final DecoratorStore store = session.getDecoratorState().getStore(warpGp);

		// The stash swap and trigger release happen only when a decorator was actually removed
		// from the local tile.
		if (store.removeDecorator(localTile, warpDef))
		{
			if (warpDef.isAmbientContinuous())
			{
				// Ambient continuous decorators are also registered with the platform info, so
				// their source is removed with the decorator and, below, added for a continuous
				// stash.
				session.getPlatformInfo().removeSourceFromObject(warpDef, warp, nowMs);
			}

			// optionally add stash effect
			if (stashDefName != null && !stashDefName.isEmpty())
			{
				final DecoratorDefinition stashDef = dIndex.getByName(stashDefName);
				if (stashDef != null)
				{
					store.addDecorator(localTile, stashDef);
					if (stashDef.isAmbientContinuous())
					{
						session.getPlatformInfo().addSourceToObject(stashDef, warp, nowMs);
					}
				}
			}

			session.getTriggerDispatcher().release(warpGp);
		}
		// The local tile and grid point are released on every path past the lookup, whether or not
		// the removal succeeded.
		localTile.release();
		warpGp.recycle();
	}

	// ------------------------------------
	// constructors
	// ------------------------------------
	public AltarSacrificeEffect()
	{
		super("AltarSacrificeEffect", "9f67a44e-c4fe-49cb-8c3e-8eecb323d4b6",
				EffectPerformType.DIRECTIONAL_TILE);
	}
	
	// ------------------------------------
	// base functions
	// ------------------------------------
	@Override
	public void loadParams(Map<String, String> params)
	{
		super.loadParams(params);
		
		this.altarDefinition = params.get(AltarSacrificeEffectIniField.ALTAR_DEFINITION.getKey());
	}
	
	@Override
	public TileEffectDefinition<AltarSacrificeEffectIniField> copy()
	{
		return new AltarSacrificeEffect();
	}
	
	// ------------------------------------
	// effects
	// ------------------------------------
	@Override
	public void applyDirectional(final GameSession2<?> session, final Tile source, final Tile target, final long depth)
	{
		// resolve altar and item
		final TransitRoute route = session.getGameServices().getTransitData().findRoute(altarDefinition);
		if (route == null)
		{
			Log2.errorWith("**** Missing altar definition for '" + altarDefinition + "', can't run " + getName(), this);
			return;
		}

		// Items at the source tile and depth; a null list and an empty list both end the effect
		// with no changes.
		final List<ItemInstance> itemList = session.getAchievementState().getItems(source, depth);
		if (itemList == null)
		{
			return;
		}

		final int itemCount = itemList.size();
		if (itemCount == 0)
		{
			return;
		}

		final ItemDatabase itemDb = session.getGameServices().getItemDatabase();
		final Set<String> itemsToRemove = new HashSet<>();
		final List<Trip> tripsToFire = new ArrayList<>();
		final List<ItemInstance> newItems = new ArrayList<>();
		// The route code is the name line of each log message; an empty code becomes null, so no
		// messages are posted.
		String notificationUrl = route.getCode();
		if (notificationUrl != null && notificationUrl.equals(""))
		{
			notificationUrl = null;
		}
		
		// check each item for presence in altar
		final WorldRandom rng = session.getWorldRandom();
		final Random random = rng.getGameRandom();
		// Becomes true if any matched trip allows bikes, and gates the decorator swap after the
		// loop.
		boolean bikesAllowed = false;
		for (int i = 0; i < itemCount; i++)
		{
			final ItemInstance item = itemList.get(i);
			// Matching order is outbound, then inbound, then loop, and the first hit decides the
			// message type and counter change. An outbound hit adds 1 to the route location
			// counter, an inbound hit subtracts 1, and a loop hit changes nothing.
			Trip foundRoute = route.findOutbound(item);
			
			final String actionColor;
			final MessageType actionType;
			
			// handle inbounds as resource loss
			if (foundRoute == null)
			{
				foundRoute = route.findInbound(item);
				if (foundRoute != null)
				{
					actionColor = route.getColor();
					actionType = MessageType.RESOURCE_LOSS;
					if (route.getLocation() != null)
					{
						session.getPlayerState().add(route.getLocation(), -1L);
					}
				}
				else
				{
					foundRoute = route.findLoop(item);
					if (foundRoute != null)
					{
						actionColor = route.getUrl();
						actionType = MessageType.NONE;
					}
					else
					{
						// An unmatched item gets no message, stays on the tile and yields no
						// reward.
						actionColor = null;
						actionType = null;
					}
				}
			}
			else
			{
				actionColor = route.getHeadsign();
				actionType = MessageType.RESOURCE_GAIN;
				if (route.getLocation() != null)
				{
					session.getPlayerState().add(route.getLocation(), 1L);
				}
			}
			
			if (foundRoute != null)
			{
				bikesAllowed |= foundRoute.isBikeAllowed();

				// handle name + color
				if (notificationUrl != null && actionColor != null && !actionColor.equals(""))
				{
					final MessageQueue messageQueue = MessageQueue.obtain();
					messageQueue.post(notificationUrl, MessageType.NAME);
					messageQueue.post(actionColor, actionType);
					session.getLogState().appendMessage(messageQueue);
				}
	
				// mark the sacrificed item for removal
				if (foundRoute.isAccessible())
				{
					itemsToRemove.add(item.getInstanceId());
				}
				tripsToFire.add(foundRoute);
	
				final int sequence = foundRoute.getSequence();
				// The sequence count sets how many rewards this item yields. An iteration that
				// cannot resolve an item logs and yields nothing, and a sequence of 0 or less
				// gives none.
				for (int loop = 0; loop < sequence; loop++)
				{
					// attempt to get specific necessary item
					final String specificItemId = foundRoute.getHeadsign();
					Item newItem = null;
					// A non-empty headsign names one exact reward item; otherwise one is picked at
					// random by tag.
					if (specificItemId != null && !specificItemId.isEmpty())
					{
						newItem = itemDb.getItem(specificItemId);
						if (newItem == null)
						{
							Log2.errorWith("*** Bad specific item definition from altar entry: " + foundRoute.getName(), this);
							continue;
						}
					}
					else
					{
						// attempt to randomize item based on tags
						final List<String> exceptions = foundRoute.getExceptionDates();
						final int tagCount = exceptions.size();
	
						if (tagCount > 0)
						{
							// Tags are tried from a random start with wrap-around, e.g. three tags
							// with start 2 try indices 2, 0, 1. The first tag that has any items
							// gives a uniformly random match.
							final int start = random.nextInt(tagCount);
						
							for (int j = 0; j < tagCount; j++)
							{
								final int workingIndex = (start + j) % tagCount;
								final String tag = exceptions.get(workingIndex);
								final List<Item> matches = itemDb.getItemsByTag(tag);
								if (matches != null && !matches.isEmpty())
								{
									final int itemIndex = random.nextInt(matches.size());
									newItem = matches.get(itemIndex);
									break;
								}
							}
						}

						if (newItem == null)
						{
							Log2.errorWith("*** Missing reward item from altar entry: " + foundRoute.getName(), this);
							continue;
						}
					}
	
					// add rewards
					final ItemInstance newItemInstance = itemDb.createItemFromEntity(session, newItem, depth);
					
					// either use a specific enchantment or pick one
					final String specificEnchantment = foundRoute.getDirection();
					// A named enchantment is set only if it exists and carries the reward's item
					// group as a tag. Otherwise the error is logged and no guid is set here.
					if (specificEnchantment != null && !specificEnchantment.equals(""))
					{
						// use hard-override for guid
						final ItemDefinition specificAbility = itemDb.getAbilityByName(specificEnchantment);
						if (specificAbility == null)
						{
							Log2.errorWith("*** Bad specific enchantment guid on altar entry: " + foundRoute.getName(), this);
						}
						else if (!specificAbility.hasTag(newItem.getGroup()))
						{
							Log2.errorWith("*** Bad enchantment - not allowed for item type - on altar entry: " + foundRoute.getName(), this);
						}
						else
						{
							newItemInstance.setDefinitionGuid(specificEnchantment);
						}
					}
					else if (foundRoute.isWheelchair())
					{
						// add ability to the reward
						final ItemDefinition ability = itemDb.pickAbility(rng, newItem.getGroup(), foundRoute.isPickupAllowed(), foundRoute.isDropoffAllowed());
						if (ability == null)
						{
							Log2.errorWith("*** Failed to find enchantment for altar reward on altar entry: " + foundRoute.getName(), this);
						}
						else
						{
							newItemInstance.setDefinitionGuid(ability.getGuid());
						}
					}
	
					newItems.add(newItemInstance);
				}
			}
		}
		
		// don't run next steps with nothing to process
		if (tripsToFire.isEmpty())
		{
			return;
		}
		
		final DecorationIndex dIndex = session.getDecoratorState().getDecorationIndex();
		if (bikesAllowed)
		{
			// applyAltarEntry runs twice: first on the tile above the source, using the text color
			// and border color names as warp and stash decorators, then on the source using back
			// color and description. The lifted tile is released right after its use.
			final Tile warpSource = source.up();
			applyAltarEntry(session, dIndex, warpSource, depth, route.getTextColor(), route.getBorderColor());
			warpSource.release();
			applyAltarEntry(session, dIndex, source, depth, route.getBackColor(), route.getDescription());
		}

		// apply removals and additions
		session.getAchievementState().removeItems(itemsToRemove, source, depth);
		session.getAchievementState().addItems(session, newItems, source, depth, false);
		
		final EventController effectState = session.getEffectState();
		// The player entity's location is the other end for every trip effect.
		final Tile viewCenter = session.getItemState().getPlayerEntity().getLocation();
		
		final int tripCount = tripsToFire.size();
		for (int i = 0; i < tripCount; i++)
		{
			final Trip trip = tripsToFire.get(i);

			final List<String> forwardStops = trip.getForwardStops();
			final int forwardStopCount = forwardStops.size();
			for (int j = 0; j < forwardStopCount; j++)
			{
				// Forward stops run now from the source toward the player location, one-way stops
				// run now in the reverse direction, and backward stops are scheduled rather than
				// run.
				effectState.runTileEffect(session, forwardStops.get(j), source, viewCenter, depth);
			}

			final List<String> onewayStops = trip.getOnewayStops();
			final int onewayStopCount = onewayStops.size();
			for (int j = 0; j < onewayStopCount; j++)
			{
				effectState.runTileEffect(session, onewayStops.get(j), viewCenter, source, depth);
			}

			final List<String> backwardStops = trip.getBackwardStops();
			final int backwardStopCount = backwardStops.size();
			for (int j = 0; j < backwardStopCount; j++)
			{
				effectState.scheduleEvent(session, backwardStops.get(j), source, viewCenter, depth);
			}
		}
	}

}
