/*
 * Drops items from a start tile onto or around an end tile when a directional effect fires, either
 * placing them at once or throwing them through the air. loadParams fills the count range, tile
 * choices, loot list names, timing, chance and sound settings from the config map.
 * applyDirectional picks a loot list based on the character at the start tile, works out the item
 * count, rolls the loot, adds the character's inventory when asked, and sends each item to its
 * tile. It highlights the best rarity placed directly on each tile and refreshes the highlight
 * menu last.
 */
package com.brararix.core.effect.loot;

import entity.CharacterBase;
import npc.ScriptedNpc;
import app.content.Descriptor;
import game.effect.RarityHighlightEffect;
import game.ephemera.ThrowItemEphemera;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.item.ItemInstance;
import app.item.Rarity;
import app.util.log.Log2;
import loot.LootList;
import loot.LootTables;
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

public class LootDropEffect extends TileEffectBase<LootDropIniField> implements DirectionalTileEffectDefinition<LootDropIniField> {
	/**
	 * These choose whether the drop starts at the source or target tile and whether it lands at
	 * the target or source. Both default to going from source to target.
	 */
	private boolean isStartInSource = true;
	private boolean isEndInTarget = true;
	private int howManyMinimum = 1;
	private int howManyMaximum = 1;

	private boolean isDropInventory;
	/**
	 * Names of loot tables. Each one is the fallback for the other when null or empty; which one
	 * is tried first depends on whether the start character is an elite or monstrous NPC.
	 */
	private String lootList;
	private String lootListElite;
	private boolean isThrowAroundEndTile;
	/**
	 * Milliseconds added per item index to each throw's start time. At zero or below, the per-item
	 * sound is played once up front instead.
	 */
	private long delayBetween;
	private int extraDropPerDepth;
	private float chanceToDropNothing;

	// Overall sound for anything in loot drop
	private String startEventSound;
	// Sound per each individual item
	private String perItemSound;
	private String itemLandEvent;

	public LootDropEffect() {
		super(LootDropEffect.class.getSimpleName(), "86e2d11e-22b2-4597-b197-7395698a606f", EffectPerformType.DIRECTIONAL_TILE);
	}

	@Override
	public void loadParams(Map<String, String> configMap) {
		super.loadParams(configMap);

		final LootDropIniField howManyMinField = LootDropIniField.HOW_MANY_MINIMUM;
		howManyMinimum = ParseUtil.parseIntWithFallback(configMap.get(howManyMinField.getKey()), howManyMinField.getDefault());
		final LootDropIniField howManyMaxField = LootDropIniField.HOW_MANY_MAXIMUM;
		howManyMaximum = ParseUtil.parseIntWithFallback(configMap.get(howManyMaxField.getKey()), howManyMaxField.getDefault());

		final LootDropIniField isEndInTargetField = LootDropIniField.IS_END_IN_TARGET;
		isEndInTarget = ParseUtil.parseBooleanWithFallback(configMap.get(isEndInTargetField.getKey()), isEndInTargetField.getDefault());
		final LootDropIniField isStartInSourceField = LootDropIniField.IS_START_IN_SOURCE;
		isStartInSource = ParseUtil.parseBooleanWithFallback(configMap.get(isStartInSourceField.getKey()), isStartInSourceField.getDefault());

		lootList = configMap.get(LootDropIniField.LOOT_LIST.getKey());
		lootListElite = configMap.get(LootDropIniField.LOOT_LIST_ELITE.getKey());

		final LootDropIniField isThrowAroundEndTileField = LootDropIniField.IS_THROW_AROUND_END_TILE;
		isThrowAroundEndTile = ParseUtil.parseBooleanWithFallback(configMap.get(isThrowAroundEndTileField.getKey()), isThrowAroundEndTileField.getDefault());

		final LootDropIniField delayBetweenField = LootDropIniField.DELAY_BETWEEN;
		delayBetween = ParseUtil.parseIntWithFallback(configMap.get(delayBetweenField.getKey()), delayBetweenField.getDefault());

		final LootDropIniField extraDropField = LootDropIniField.EXTRA_DROP_PER_DEPTH;
		extraDropPerDepth = ParseUtil.parseIntWithFallback(configMap.get(extraDropField.getKey()), extraDropField.getDefault());
		final LootDropIniField chanceToDropNothingField = LootDropIniField.CHANCE_TO_DROP_NOTHING;
		chanceToDropNothing = ParseUtil.parseFloatWithFallback(configMap.get(chanceToDropNothingField.getKey()), chanceToDropNothingField.getDefault());

		startEventSound = configMap.get(LootDropIniField.START_EVENT_SOUND.getKey());
		perItemSound = configMap.get(LootDropIniField.PER_ITEM_SOUND.getKey());

		final LootDropIniField isDropInventoryField = LootDropIniField.IS_DROP_INVENTORY;
		isDropInventory = ParseUtil.parseBooleanWithFallback(configMap.get(isDropInventoryField.getKey()), isDropInventoryField.getDefault());

		itemLandEvent = configMap.get(LootDropIniField.ITEM_LAND_EVENT.getKey());
	}

	@Override
	public TileEffectDefinition<LootDropIniField> copy() {
		// Returns a fresh instance holding the field defaults declared above. Its settings come
		// from a later loadParams call on it.
		return new LootDropEffect();
	}

	@Override
	public void applyDirectional(GameSession2<?> gameSession, Tile sourceTile, Tile targetTile, long depth) {
		Tile startTile = isStartInSource ? sourceTile : targetTile;
		Tile displayTargetTile = isEndInTarget ? targetTile : sourceTile;

		CharacterBase startCharacter = findCharacterAt(gameSession, startTile, depth);
		// A missing character with inventory drop on is only logged. The effect still goes on with
		// the rolled loot alone.
		if (isDropInventory && startCharacter == null) {
			Log2.errorWith("***** Running loot drop with throw inventory - but no character in tile", this);
		}
		final ScriptedNpc startScriptedNpc;
		if (startCharacter instanceof ScriptedNpc) {
			startScriptedNpc = (ScriptedNpc)startCharacter;
		} else {
			startScriptedNpc = null;
		}

		final String lootListToUse;
		final boolean isLastLevelBoss;
		final boolean isNpc;

		// An NPC that can move or continue prefers the elite list and falls back to the regular
		// one. isMonstrous alone marks it for the boss bonus.
		if (startScriptedNpc != null && (startScriptedNpc.isElite() || startScriptedNpc.isMonstrous())) {
			// The boss extra is tested before the elite one further down, so a monstrous NPC gets
			// only the monstrous extra, never both.
			isLastLevelBoss = startScriptedNpc.isMonstrous();
			isNpc = true;
			if (lootListElite != null && !lootListElite.isEmpty()) {
				lootListToUse = lootListElite;
			} else {
				lootListToUse = lootList;
			}
		} else {
			// Anything other than an elite or monstrous NPC, including no character at all,
			// prefers the regular list and falls back to the elite one.
			if (lootList != null && !lootList.isEmpty()) {
				lootListToUse = lootList;
			} else {
				lootListToUse = lootListElite;
			}
			isLastLevelBoss = false;
			isNpc = false;
		}

		int min = howManyMinimum;
		int max = howManyMaximum;

		// Fetch loot list and make sure things look sane.
		final LootTables lootTables = gameSession.getAchievementState().getLootTables();
		final LootList loadedLootList = lootTables.getList(lootListToUse);
		// A table that fails to load is tolerated only when the inventory drop can still supply
		// items.
		if (loadedLootList == null && !isDropInventory) {
			Log2.warnWith("*** Missing loot list for " + getDisplayName(), this);
			return;
		}

		// Add extra drop if past last depth.
		if (extraDropPerDepth > 0 && depth < -1L) {
			final int ticksOver = (int)(depth + 1L);
			final int extra = extraDropPerDepth * ticksOver * -1;
			min += extra;
			max += extra;
		}

		// No drops specified.  Just return and don't bother.
		if (min == 0 && max == 0 && (!isDropInventory || startCharacter == null)) {
			return;
		}

		// The start sound plays before the drop-nothing roll, so it is heard even when that roll
		// then cancels the drop.
		if (startEventSound != null) {
			final Descriptor soundEvent = gameSession.getPlatformInfo().getRegistry().findEntry(startEventSound);
			if (soundEvent != null) {
				gameSession.getPlatformInfo().playSoundAt(soundEvent, startTile, depth);
			}
		}

		// Handle chance to drop nothing
		if (!isNpc && chanceToDropNothing > 0.0f) {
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
		// Candidate tiles around the end tile are gathered once up front. An empty set cancels the
		// whole drop before any loot is rolled or inventory removed.
		if (isThrowAroundEndTile) {
			validTiles = collectDirectionalTiles(gameSession, displayTargetTile, depth, true);
			if (validTiles.isEmpty()) {
				Log2.warnWith("Ended up with NO acceptable tiles for " + getDisplayName() + " checking around " + displayTargetTile + " @ " + depth + " - canceling", this);
				return;
			}
			isDropToSameTile = false;
		} else {
			validTiles = Collections.emptyList();
			// Without scattering, every item shares one destination, so whether items are placed
			// directly or thrown is decided once here.
			isDropToSameTile = startTile.equals(displayTargetTile);
		}
		final Random random = gameSession.getWorldRandom().getGameRandom();
		final int validTilesSize = validTiles.size();

		final int push = max - min;

		// nextInt(push + 1) yields 0..push, so the count lies in [min, max]. For example, min 1
		// and max 3 give 1, 2 or 3. When max is not above min, the count stays at min.
		if (push > 0) {
			min += gameSession.getWorldRandom().getGameRandom().nextInt(push + 1);
		}
		final int numToDrop;
		// The account's extra is added after the random roll, so it raises the count on top of the
		// range. With min 1, max 3 and an elite extra of 2, the count is 3 to 5.
		if (isLastLevelBoss) {
			numToDrop = gameSession.getAccountState().getMonstrousExtraDrop();
			min += numToDrop;
		} else if (isNpc) {
			numToDrop = gameSession.getAccountState().getEliteExtraDrop();
			min += numToDrop;
		}

		// Get loot list and add our drops.
		final List<ItemInstance> loot = (min == 0 || loadedLootList == null) ? new ArrayList<>() : lootTables.rollLoot(gameSession, lootListToUse, min);

		// The rolled list starts empty when the count is zero or no table loaded. In that case the
		// character's stacks, taken off the character and appended here after any rolled items,
		// make up the whole drop.
		if (isDropInventory && startCharacter != null) {
			loot.addAll(startCharacter.getAnimator().getStacks().removeAll());
		}
		// Setup per item event sound
		Descriptor perItemSoundDescriptor = perItemSound == null ? null : gameSession.getPlatformInfo().getRegistry().findEntry(perItemSound);
		if (perItemSoundDescriptor != null && delayBetween <= 0L) {
			// Without a delay between items, play the sound once now.
			gameSession.getPlatformInfo().playEffect(perItemSoundDescriptor);
			// Clearing the descriptor keeps the throws and the in-place sound below from playing
			// it a second time.
			perItemSoundDescriptor = null;
		}

		boolean isDroppedNow = false;
		// Maps each destination tile to the highest-ranked rarity among items placed there
		// directly. Thrown items are not recorded.
		final Map<Tile,Rarity> dropLocationMap = new HashMap<>();
		for (int i=0,isize=loot.size();i< isize;i++) {
			ItemInstance itemInstance = loot.get(i);

			if (isThrowAroundEndTile) {
				// Each item picks its own random candidate tile, and an item whose tile is the
				// start tile is placed instead of thrown.
				displayTargetTile = validTiles.get(random.nextInt(validTilesSize));
				isDropToSameTile = startTile.equals(displayTargetTile);
			}

			if (isDropToSameTile) {
				// Drop now - do not slide through the air.
				gameSession.getAchievementState().placeItem(gameSession, itemInstance, displayTargetTile, depth, false);
				final Rarity droppedItemRarity = itemInstance.getDefinition().getRarity();

				Rarity highestRarity = dropLocationMap.get(displayTargetTile);
				// Keeps the higher rank, so a lower-ranked item placed after a higher one leaves
				// the entry unchanged.
				if (highestRarity == null || highestRarity.getRank() < droppedItemRarity.getRank()) {
					dropLocationMap.put(displayTargetTile, droppedItemRarity);
				}

				isDroppedNow = true;
			} else {
				// Start and end are tile centres, half a tile in on x and y. The path holds only
				// the end point.
				final WorldPoint start = WorldPoint.of(startTile.getX() * 1.0f + 0.5f, startTile.getY() * 1.0f + 0.5f);
				final WorldPoint end = WorldPoint.of(displayTargetTile.getX() * 1.0f + 0.5f, displayTargetTile.getY() * 1.0f + 0.5f);
				final List<WorldPoint> path = new ArrayList<>();
				path.add(end);

				// The character passed to the throw is looked up at the start tile, not at the
				// destination.
				CharacterBase targetCharacter = findCharacterAt(gameSession, startTile, depth);

				// Each throw starts i * delayBetween ms after now. With a 200 ms delay, the third
				// item (i = 2) leaves 400 ms after the first.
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

		// Items placed directly play the per-item sound once at the start tile, but only if it was
		// not already played up front.
		if (isDroppedNow && perItemSoundDescriptor != null) {
			gameSession.getPlatformInfo().playSoundAt(perItemSoundDescriptor, startTile, depth);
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
			// Each kept tile gets a background and a foreground highlight, both showing the
			// recorded rarity and lasting until the current turn plus 20.
			final long duration = ephemeralBaseTick + 20;
			RarityHighlightEffect backHighlight = RarityHighlightEffect.create(gameSession, highEntryTile, depth, highEntryRarity, duration, true);
			RarityHighlightEffect frontHighlight = RarityHighlightEffect.create(gameSession, rarityEntry.getKey(), depth, rarityEntry.getValue(), duration, false);
			gameSession.getEphemeraState().addToLayer(RarityHighlightEffect.BACKGROUND_LAYER, backHighlight);
			gameSession.getEphemeraState().addToLayer(RarityHighlightEffect.FOREGROUND_LAYER, frontHighlight);
		}

		// Runs after every drop that got this far, including ones where every item was thrown.
		gameSession.getChatState().getHighlightMenu().refresh(gameSession, false);
	}
}
