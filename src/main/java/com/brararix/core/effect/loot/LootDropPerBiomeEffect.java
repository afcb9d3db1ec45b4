/*
 * Drops items from a start tile onto or around an end tile in the same way as the plain loot drop,
 * but picks the loot table by how far the start tile lies from a fixed reference point, in rings
 * of equal width. applyDirectional maps that distance to one of seven ring lists, works out the
 * item count, rolls loot and optionally adds the start character's inventory. It then places or
 * throws each item and highlights rare-or-better items placed directly. There is no NPC-based list
 * choice and no account-based extra here.
 */
package com.brararix.core.effect.loot;

import entity.CharacterBase;
import app.content.Descriptor;
import game.effect.RarityHighlightEffect;
import game.ephemera.ThrowItemEphemera;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.item.ItemInstance;
import app.item.Rarity;
import app.util.log.Log2;
import loot.LootList;
import loot.LootTables;
import app.state.GraphicsSettings;
import app.game.session.GameSession2;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;

public class LootDropPerBiomeEffect extends TileEffectBase<LootDropPerBiomeIniField> implements DirectionalTileEffectDefinition<LootDropPerBiomeIniField> {
	/**
	 * Point the start tile's distance is measured from when choosing a ring.
	 */
	private static final GridPoint referenceOffset = GridPoint.of(0L, 0L, -1L);

	private boolean isStartInSource = true;
	private boolean isEndInTarget = true;
	private int howManyMinimum = 1;
	private int howManyMaximum = 1;

	private boolean isDropInventory;
	private boolean isThrowAroundEndTile;
	private long delayBetween;
	private int extraDropPerDepth;
	private float chanceToDropNothing;

	// Overall sound for anything in loot drop
	private String startEventSound;
	// Sound per each individual item
	private String perItemSound;
	private String itemLandEvent;


	/**
	 * One table name per ring, read straight from the config map. Ring 6 also covers every ring
	 * beyond it.
	 */
	private String lootListRing0;
	private String lootListRing1;
	private String lootListRing2;
	private String lootListRing3;
	private String lootListRing4;
	private String lootListRing5;
	private String lootListRing6;

	public LootDropPerBiomeEffect() {
		super(LootDropPerBiomeEffect.class.getSimpleName(), "2bbbf910-746a-4d7a-9a7d-8fb5af167c07", EffectPerformType.DIRECTIONAL_TILE);
	}

	@Override
	public void loadParams(Map<String, String> configMap) {
		super.loadParams(configMap);

		final LootDropPerBiomeIniField howManyMinField = LootDropPerBiomeIniField.HOW_MANY_MINIMUM;
		howManyMinimum = ParseUtil.parseIntWithFallback(configMap.get(howManyMinField.getKey()), howManyMinField.getDefault());
		final LootDropPerBiomeIniField howManyMaxField = LootDropPerBiomeIniField.HOW_MANY_MAXIMUM;
		howManyMaximum = ParseUtil.parseIntWithFallback(configMap.get(howManyMaxField.getKey()), howManyMaxField.getDefault());

		final LootDropPerBiomeIniField isEndInTargetField = LootDropPerBiomeIniField.IS_END_IN_TARGET;
		isEndInTarget = ParseUtil.parseBooleanWithFallback(configMap.get(isEndInTargetField.getKey()), isEndInTargetField.getDefault());
		final LootDropPerBiomeIniField isStartInSourceField = LootDropPerBiomeIniField.IS_START_IN_SOURCE;
		isStartInSource = ParseUtil.parseBooleanWithFallback(configMap.get(isStartInSourceField.getKey()), isStartInSourceField.getDefault());

		final LootDropPerBiomeIniField isThrowAroundEndTileField = LootDropPerBiomeIniField.IS_THROW_AROUND_END_TILE;
		isThrowAroundEndTile = ParseUtil.parseBooleanWithFallback(configMap.get(isThrowAroundEndTileField.getKey()), isThrowAroundEndTileField.getDefault());

		final LootDropPerBiomeIniField delayBetweenField = LootDropPerBiomeIniField.DELAY_BETWEEN;
		// Parsed as an int and stored in a long, then multiplied by the item index to get each
		// throw's start time.
		delayBetween = ParseUtil.parseIntWithFallback(configMap.get(delayBetweenField.getKey()), delayBetweenField.getDefault());

		final LootDropPerBiomeIniField extraDropField = LootDropPerBiomeIniField.EXTRA_DROP_PER_DEPTH;
		extraDropPerDepth = ParseUtil.parseIntWithFallback(configMap.get(extraDropField.getKey()), extraDropField.getDefault());
		final LootDropPerBiomeIniField chanceToDropNothingField = LootDropPerBiomeIniField.CHANCE_TO_DROP_NOTHING;
		chanceToDropNothing = ParseUtil.parseFloatWithFallback(configMap.get(chanceToDropNothingField.getKey()), chanceToDropNothingField.getDefault());

		startEventSound = configMap.get(LootDropPerBiomeIniField.START_EVENT_SOUND.getKey());
		perItemSound = configMap.get(LootDropPerBiomeIniField.PER_ITEM_SOUND.getKey());

		final LootDropPerBiomeIniField isDropInventoryField = LootDropPerBiomeIniField.IS_DROP_INVENTORY;
		isDropInventory = ParseUtil.parseBooleanWithFallback(configMap.get(isDropInventoryField.getKey()), isDropInventoryField.getDefault());

		itemLandEvent = configMap.get(LootDropPerBiomeIniField.ITEM_LAND_EVENT.getKey());

		lootListRing0 = configMap.get(LootDropPerBiomeIniField.LOOT_LIST_RING_0.getKey());
		lootListRing1 = configMap.get(LootDropPerBiomeIniField.LOOT_LIST_RING_1.getKey());
		lootListRing2 = configMap.get(LootDropPerBiomeIniField.LOOT_LIST_RING_2.getKey());
		lootListRing3 = configMap.get(LootDropPerBiomeIniField.LOOT_LIST_RING_3.getKey());
		lootListRing4 = configMap.get(LootDropPerBiomeIniField.LOOT_LIST_RING_4.getKey());
		lootListRing5 = configMap.get(LootDropPerBiomeIniField.LOOT_LIST_RING_5.getKey());
		lootListRing6 = configMap.get(LootDropPerBiomeIniField.LOOT_LIST_RING_6.getKey());
	}

	@Override
	public TileEffectDefinition<LootDropPerBiomeIniField> copy() {
		// A fresh instance starts with the declared field defaults and no ring lists until
		// loadParams is called on it.
		return new LootDropPerBiomeEffect();
	}

	@Override
	public void applyDirectional(GameSession2<?> gameSession, Tile sourceTile, Tile targetTile, long depth) {
		Tile startTile = isStartInSource ? sourceTile : targetTile;
		Tile displayTargetTile = isEndInTarget ? targetTile : sourceTile;

		GridPoint gridPoint = GridPoint.fromPosition(startTile, depth);
		double getDistSq = gridPoint.distanceXY(referenceOffset);
		// The distance is read before the point is recycled, and the point is not used afterwards.
		gridPoint.recycle();

		final String lootListToUse;
		// Truncating the distance divided by the ring width gives the ring index. With a width of
		// 100, a distance of 250 falls in ring 2, and any distance of 600 or more uses the ring 6
		// list.
		final int distanceFromCenterRing = (int) (getDistSq / GraphicsSettings.getRingWidth());
		switch (distanceFromCenterRing) {
			case 0:
				lootListToUse = lootListRing0;
				break;
			case 1:
				lootListToUse = lootListRing1;
				break;
			case 2:
				lootListToUse = lootListRing2;
				break;
			case 3:
				lootListToUse = lootListRing3;
				break;
			case 4:
				lootListToUse = lootListRing4;
				break;
			case 5:
				lootListToUse = lootListRing5;
				break;
			default:
				lootListToUse = lootListRing6;
				break;
		}

		int min = howManyMinimum;
		int max = howManyMaximum;

		// Fetch loot list and make sure things look sane.
		final LootTables lootTables = gameSession.getAchievementState().getLootTables();
		final LootList loadedLootList = lootTables.getList(lootListToUse);
		// Rings do not fall back to one another. A table that fails to load ends the drop unless
		// the inventory can still supply items.
		if (loadedLootList == null && !isDropInventory) {
			Log2.warnWith("*** Missing loot list for " + getDisplayName(), this);
			return;
		}

		// Add extra drop if past last depth.
		if (extraDropPerDepth > 0 && depth < -1L) {
			final int ticksOver = (int)(depth+1L);
			final int extra = extraDropPerDepth * ticksOver * -1;
			min += extra;
			max += extra;
		}

		CharacterBase startCharacter = null;
		// The character is looked up only for an inventory drop. A missing one is logged and the
		// drop goes on.
		if (isDropInventory) {
			startCharacter = findCharacterAt(gameSession, startTile, depth);
			if (startCharacter == null) {
				Log2.errorWith("***** Running loot drop with throw inventory - but no character in tile", this);
			}
		}

		// No drops specified.  Just return and don't bother.
		if (min == 0 && max == 0 && (!isDropInventory || startCharacter == null)) {
			return;
		}

		if (startEventSound != null) {
			final Descriptor soundEvent = gameSession.getPlatformInfo().getRegistry().findEntry(startEventSound);
			if (soundEvent != null) {
				gameSession.getPlatformInfo().playSoundAt(soundEvent, startTile, depth);
			}
		}

		// Handle chance to drop nothing
		if (chanceToDropNothing > 0.0f) {
			final float hit = gameSession.getWorldRandom().getGameRandom().nextFloat();

			if (hit <= chanceToDropNothing) {
				// No loot drops here today.
				Log2.infoWith("Hit do nothing chance. Skipping loot drop: " + getDisplayName(), this);
				return;
			}
		}

		// Get the valid tiles before doing the rolls.
		final List<Tile> validTiles;
		boolean isDropToSameTile;
		if (isThrowAroundEndTile) {
			// Candidate tiles are gathered once. An empty set cancels the drop before any loot is
			// rolled or inventory taken.
			validTiles = collectDirectionalTiles(gameSession, displayTargetTile, depth, true);
			if (validTiles.isEmpty()) {
				Log2.warnWith("Ended up with NO acceptable tiles for " + getDisplayName() + " checking around " + displayTargetTile + " @ " + depth + " - canceling", this);
				return;
			}
			isDropToSameTile = false;
		} else {
			validTiles = Collections.emptyList();
			isDropToSameTile = startTile.equals(displayTargetTile);
		}
		final Random random = gameSession.getWorldRandom().getGameRandom();
		final int validTilesSize = validTiles.size();

		final int push = max - min;

		// The count lies in [min, max]. Min 1 and max 3 give 1, 2 or 3.
		if (push > 0) {
			// No account-based extras follow, so the count stays within the configured range plus
			// any depth extra.
			min += gameSession.getWorldRandom().getGameRandom().nextInt(push + 1);
		}

		// Get loot list and add our drops.
		final List<ItemInstance> loot = (min == 0 || loadedLootList == null) ? new ArrayList<>() : lootTables.rollLoot(gameSession, lootListToUse, min);

		// The inventory is taken off the character and appended after any rolled items. With a
		// zero count or no table, it is the whole drop.
		if (isDropInventory && startCharacter != null) {
			loot.addAll(startCharacter.getAnimator().getStacks().removeAll());
		}

		// Setup per item event sound
		Descriptor perItemSoundDescriptor = perItemSound == null ? null : gameSession.getPlatformInfo().getRegistry().findEntry(perItemSound);
		if (perItemSoundDescriptor != null && delayBetween <= 0L) {
			// Without a delay between items, play the sound once now.
			gameSession.getPlatformInfo().playEffect(perItemSoundDescriptor);
			// Clearing it stops the throws and the in-place sound at the end from playing it a
			// second time.
			perItemSoundDescriptor = null;
		}

		final Map<Tile,Rarity> dropLocationMap = new HashMap<>();
		boolean isDroppedNow = false;
		for (int i=0,isize=loot.size();i< isize;i++) {
			ItemInstance itemInstance = loot.get(i);

			if (isThrowAroundEndTile) {
				// Each item picks a random candidate tile, and an item whose tile is the start
				// tile is placed rather than thrown.
				displayTargetTile = validTiles.get(random.nextInt(validTilesSize));
				isDropToSameTile = startTile.equals(displayTargetTile);
			}

			if (isDropToSameTile) {
				// Drop now - do not slide through the air.
				gameSession.getAchievementState().placeItem(gameSession, itemInstance, displayTargetTile, depth, false);
				final Rarity droppedItemRarity = itemInstance.getDefinition().getRarity();

				// Only items ranked at least RARE are recorded, so a tile holding only
				// lower-ranked items gets no highlight.
				if (droppedItemRarity.getRank() >= Rarity.RARE.getRank()) {
					// Only display the highest rank rarity item received in that location
					Rarity highestRarity = dropLocationMap.get(displayTargetTile);
					if (highestRarity == null || highestRarity.getRank() < droppedItemRarity.getRank()) {
						dropLocationMap.put(displayTargetTile, droppedItemRarity);
					}
				}
				isDroppedNow = true;
			} else {
				// Throws run from tile centre to tile centre, half a tile in on each axis, along a
				// one-point path.
				final WorldPoint start = WorldPoint.of(startTile.getX() * 1.0f + 0.5f, startTile.getY() * 1.0f + 0.5f);
				final WorldPoint end = WorldPoint.of(displayTargetTile.getX() * 1.0f + 0.5f, displayTargetTile.getY() * 1.0f + 0.5f);
				final List<WorldPoint> path = new ArrayList<>();
				path.add(end);

				// The character given to the throw is the one at the start tile.
				CharacterBase targetCharacter = findCharacterAt(gameSession, startTile, depth);

				// Throw i starts i * delayBetween ms from now. With a 100 ms delay, the fourth
				// item (i = 3) leaves 300 ms after the first.
				ThrowItemEphemera ephemera = ThrowItemEphemera.obtainThrow(
					gameSession,
					targetCharacter,
					itemInstance,
					true,
					true,
					start,
					path,
					depth,
					gameSession.getEphemeralStore().getTimeMs() + (i*delayBetween),
					itemLandEvent,
					perItemSoundDescriptor,
					true,
					false
				);
				gameSession.getEphemeraState().addForegroundEphemera(ephemera);
			}
		}

		final CharacterBase player = gameSession.getItemState().getPlayerEntity();
		final Set<Map.Entry<Tile, Rarity>> hitRarities = dropLocationMap.entrySet();
		final int ephemeralBaseTick = gameSession.getEphemeralStore().getTurn();
		for (Map.Entry<Tile,Rarity> rarityEntry : hitRarities) {
			// Skip the highlight on the player's own tile.
			if (player.getCreatedAt() == depth && player.getLocation().equals(rarityEntry.getKey())) {
				continue;
			}

			final Tile highEntryTile = rarityEntry.getKey();
			Rarity highEntryRarity = rarityEntry.getValue();
			// Both highlights last until the current turn plus 20 and show the tile's best
			// recorded rarity.
			final long duration = ephemeralBaseTick + 20;
			RarityHighlightEffect backHighlight = RarityHighlightEffect.create(gameSession, highEntryTile, depth, highEntryRarity, duration, true);
			RarityHighlightEffect frontHighlight = RarityHighlightEffect.create(gameSession, rarityEntry.getKey(), depth, rarityEntry.getValue(), duration, false);
			gameSession.getEphemeraState().addToLayer(RarityHighlightEffect.BACKGROUND_LAYER, backHighlight);
			gameSession.getEphemeraState().addToLayer(RarityHighlightEffect.FOREGROUND_LAYER, frontHighlight);
		}

		// Played once at the start tile when at least one item was placed directly and the sound
		// was not already played up front.
		if (isDroppedNow && perItemSoundDescriptor != null) {
			gameSession.getPlatformInfo().playSoundAt(perItemSoundDescriptor, startTile, depth);
		}

		// Refreshed after every drop that reaches this point, whether its items were placed or
		// thrown.
		gameSession.getChatState().getHighlightMenu().refresh(gameSession, false);
	}
}
