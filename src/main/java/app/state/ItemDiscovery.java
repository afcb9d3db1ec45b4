/*
 * Holds the player's item-identification state for a session: which items are known, a shuffled
 * mapping between unique item graphics, the kill counters behind power and boss-token drops, and
 * the tunables for discovery costs and chances. onInit loads the known items, the new-game flag,
 * both counters and the graphics map from the scene store, and builds the map itself when none was
 * saved. onSave writes the same values back, so they survive a reload. Between those calls the
 * roll methods change the counters, and discoverItem grows the known set. The release-notes
 * version lives in the remote values and is loaded only on request.
 */
package app.state;

import app.config.GameSetting;
import app.config.GameSettings;
import app.world.points.SpawnEntry;
import entity.CharacterBase;
import app.metrics.entry.CharacterStat;
import app.creature.CharacterType;
import app.item.Item;
import app.item.ItemDatabase;
import app.item.ItemInstance;
import app.item.ItemType;
import game.item.discovery.KnownItems;
import app.util.log.Log2;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.store.key.FlagKey;
import app.util2.Deck;
import app.util2.KeyValue;
import app.util2.ParseUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ItemDiscovery implements SessionListener {
	
	/**
	 * Highest spawn-entry level recorded for release notes; 0 until loadReleaseNotesVersion finds
	 * a stored value, and raised only through updateReleaseNotesVersion.
	 */
	private int releaseNotesVersion;
	private final SceneStore engine;
	private final boolean weaponArmorAlwaysKnown;
	/**
	 * Built with the weapon-and-armor-always-known flag; onInit copies saved contents into this
	 * same object instead of replacing it.
	 */
	private final KnownItems knownItems;
	/**
	 * Both flags, like tutorial, change only through their setters and are not written by onSave.
	 */
	private boolean newGame, graphicsRandomized;
	private boolean tutorial;
	
	private final float discoverChanceItem;
	private final float discoverChanceHidden;
	private final boolean discoverItems;
	private final long discoverItemBaseCostGold;
	private final long discoverItemBaseCostMana;
	private final float potionOrScrollMultiplier;
	private final float itemLevelMultiplier;
	private final float itemRarityMultiplier;
	private final float itemEnchantedMultiplier;
	private final float intReducedMultiplier;
	private final int turnCost;
	private final float healthPercentPerLevel;
	private final float manaPercentPerLevel;
	private final int attributePerLevel;
	private final int attributeEveryXLevel;
	/**
	 * After randomizeGraphics, maps each unique item's guid to the guid of a unique item in the
	 * same group; non-unique items have no entry.
	 */
	private final Map<String, String> randomizedGraphics;
	/**
	 * Kills counted since the last power drop and since the last boss token; restored in onInit, 0
	 * when nothing is stored, and written back in onSave.
	 */
	private long npcKillsSincePowerDrop, npcKillsSinceBossToken;
	private final int attackPowerDropKillCount;
	private final int bossTokenDropMinKills;
	private final int bossTokenDropMaxKills;
	private final float bossTokenDropBaseChance;
	private final float bossTokenDropPerKillChance;
	
	/**
	 * Reads every tunable once. Each value is parsed from the setting's string, with that
	 * setting's default passed as the fallback.
	 */
	public ItemDiscovery(SceneStore engine, GameSettings gameSettings) {
		this.engine = engine;
		this.weaponArmorAlwaysKnown = gameSettings.getBoolean(GameSetting.IS_WEAPON_ARMOR_ALWAYS_KNOWN);
		this.knownItems = new KnownItems(weaponArmorAlwaysKnown);
		
		GameSetting setting4 = GameSetting.DISCOVER_CHANCE_ITEM;
		this.discoverChanceItem = ParseUtil.parseFloatWithFallback(gameSettings.getString(setting4), setting4.getDefault());
		
		GameSetting setting5 = GameSetting.DISCOVER_CHANCE_HIDDEN;
		this.discoverChanceHidden = ParseUtil.parseFloatWithFallback(gameSettings.getString(setting5), setting5.getDefault());
			
		GameSetting setting6 = GameSetting.IS_DISCOVER_ITEMS;
		this.discoverItems = ParseUtil.parseBooleanWithFallback(gameSettings.getString(setting6), setting6.getDefault());
			
		GameSetting setting7 = GameSetting.DISCOVER_ITEM_BASE_COST_GOLD;
		this.discoverItemBaseCostGold = ParseUtil.parseLongWithFallback(gameSettings.getString(setting7), setting7.getDefault());
			
		GameSetting setting8 = GameSetting.DISCOVER_ITEM_BASE_COST_MANA;
		this.discoverItemBaseCostMana = ParseUtil.parseLongWithFallback(gameSettings.getString(setting8), setting8.getDefault());
		
		GameSetting setting9 = GameSetting.DISCOVER_ITEM_POTION_OR_SCROLL_MULTIPLIER;
		this.potionOrScrollMultiplier = ParseUtil.parseFloatWithFallback(gameSettings.getString(setting9), setting9.getDefault());
			
		GameSetting setting10 = GameSetting.DISCOVER_ITEM_LEVEL_MULTIPLIER;
		this.itemLevelMultiplier = ParseUtil.parseFloatWithFallback(gameSettings.getString(setting10), setting10.getDefault());
			
		GameSetting setting11 = GameSetting.DISCOVER_ITEM_RARITY_MULTIPLIER;
		this.itemRarityMultiplier = ParseUtil.parseFloatWithFallback(gameSettings.getString(setting11), setting11.getDefault());
		
		GameSetting setting12 = GameSetting.DISCOVER_ITEM_IS_ENCHANTED_MULTIPLIER;
		this.itemEnchantedMultiplier = ParseUtil.parseFloatWithFallback(gameSettings.getString(setting12), setting12.getDefault());
			
		GameSetting setting13 = GameSetting.DISCOVER_ITEM_PER_INT_REDUCED_MULTIPLIER;
		this.intReducedMultiplier = ParseUtil.parseFloatWithFallback(gameSettings.getString(setting13), setting13.getDefault());
			
		GameSetting setting14 = GameSetting.DISCOVER_ITEM_TURN_COST;
		this.turnCost = ParseUtil.parseIntWithFallback(gameSettings.getString(setting14), setting14.getDefault());
			
		GameSetting setting15 = GameSetting.HEALTH_PERCENT_OF_MAX_PER_LEVEL;
		this.healthPercentPerLevel = ParseUtil.parseFloatWithFallback(gameSettings.getString(setting15), setting15.getDefault());
		
		GameSetting setting16 = GameSetting.MANA_PERCENT_OF_MAX_PER_LEVEL;
		this.manaPercentPerLevel = ParseUtil.parseFloatWithFallback(gameSettings.getString(setting16), setting16.getDefault());
			
		GameSetting setting17 = GameSetting.ATTRIBUTE_PER_LEVEL;
		this.attributePerLevel = ParseUtil.parseIntWithFallback(gameSettings.getString(setting17), setting17.getDefault());
			
		GameSetting setting18 = GameSetting.ATTRIBUTE_EVERY_X_LEVEL;
		this.attributeEveryXLevel = ParseUtil.parseIntWithFallback(gameSettings.getString(setting18), setting18.getDefault());
		
		GameSetting setting19 = GameSetting.ATTACK_POWER_DROP_KILL_COUNT;
		this.attackPowerDropKillCount = ParseUtil.parseIntWithFallback(gameSettings.getString(setting19), setting19.getDefault());
		
		GameSetting setting20 = GameSetting.BOSS_TOKEN_DROP_KILL_COUNT_MINIMUM;
		this.bossTokenDropMinKills = ParseUtil.parseIntWithFallback(gameSettings.getString(setting20), setting20.getDefault());
		
		GameSetting setting21 = GameSetting.BOSS_TOKEN_DROP_KILL_COUNT_MAXIMUM;
		this.bossTokenDropMaxKills = ParseUtil.parseIntWithFallback(gameSettings.getString(setting21), setting21.getDefault());
		
		GameSetting setting22 = GameSetting.BOSS_TOKEN_DROP_BASE_CHANCE;
		this.bossTokenDropBaseChance = ParseUtil.parseFloatWithFallback(gameSettings.getString(setting22), setting22.getDefault());
		
		GameSetting setting23 = GameSetting.BOSS_TOKEN_DROP_PER_KILL_CHANCE;
		this.bossTokenDropPerKillChance = ParseUtil.parseFloatWithFallback(gameSettings.getString(setting23), setting23.getDefault());
		
		this.randomizedGraphics = new HashMap<>();
	}
	
	/**
	 * Adds to a base cost per item level, enchantment, rarity and potion or scroll type, then
	 * takes off for intelligence, truncating to long after each step. With base 100, level 2,
	 * level multiplier 0.5, rarity rank 1 at 0.25 and a potion at 1.0, the cost runs 200, 225,
	 * 325.
	 */
	private long calculateCost(ItemInstance item, long baseCost, CharacterBase player) {
		float base = baseCost;
		long cost;
		
		{ // raised by item level
			cost = (long) (item.getLevel() * this.itemLevelMultiplier * base + base);
		}
		{ // raised for enchanted items
			// A non-null definition guid is what marks the item as enchanted here.
			if (item.getDefinitionGuid() != null) {
				cost = (long) (cost + this.itemEnchantedMultiplier * base);
			}
		}
		{ // raised by item rarity
			cost = (long) (cost + item.getDefinition().getRarity().getRank() * this.itemRarityMultiplier * base);
		}
		{ // raised for potions and scrolls
			ItemType itemType = item.getDefinition().getGroup();
			if (ItemType.POTION == itemType || ItemType.SCROLL == itemType) {
				cost = (long) (cost + base * this.potionOrScrollMultiplier);
			}
		}
		
		if (player != null) { // reduced by player intelligence
			// Intelligence 10 with a multiplier of 0.02 on base 100 takes 20 off, so the 325 above
			// becomes 305.
			cost = (long) (cost - baseCost * player.getStatCalculator().sumCountFor(CharacterStat.INTELLIGENCE) * this.intReducedMultiplier);
		}
		
		return cost;
	}
	
	@Override
	public void onInit(GameSession2<?> session) {
		Log2.infoWith("Loading " + ItemDiscovery.class.getSimpleName() + " from database", this);
		
		// knownItems is final and may already be handed out through getKnownItems, so the saved
		// state is copied into it rather than replacing it.
		KnownItems obj = engine.getKnownItems().get(CharacterType.PLAYER.getValue());
		this.knownItems.copyFrom(obj);
		
		// A missing flag counts as a new game, as does a stored 1; any other stored value does
		// not.
		KeyValue<Long> newGameData = engine.getIntValues().get(FlagKey.IS_NEW_GAME.getKey());
		this.newGame = newGameData == null || newGameData.getValue().longValue() == 1L;

		KeyValue<Long> powerDropData = engine.getIntValues().get(FlagKey.NPC_KILLS_SINCE_POWER_DROP.getKey());
		if (powerDropData == null) {
			this.npcKillsSincePowerDrop = 0L;
		} else {
			this.npcKillsSincePowerDrop = powerDropData.getValue().longValue();
		}
		
		KeyValue<Long> bossTokenDropData = engine.getIntValues().get(FlagKey.NPC_KILLS_SINCE_BOSS_TOKEN_DROP.getKey());
		if (bossTokenDropData == null) {
			this.npcKillsSinceBossToken = 0L;
		} else {
			this.npcKillsSinceBossToken = bossTokenDropData.getValue().longValue();
		}
		
		// A null or empty saved map means no shuffle was stored yet, so one is built from the
		// session's world random and item definitions; otherwise the saved pairs replace the
		// current map.
		Map<String, String> graphicsRandomized = engine.getItemGraphics().get();
		if (graphicsRandomized == null || graphicsRandomized.isEmpty()) {
			Log2.infoWith("Found no item randomizations - randomizing now", this);
			
			WorldRandom worldRandom = session.getWorldRandom();
			ItemDatabase itemData = session.getAchievementState().getItemDefinitions();
			
			this.randomizeGraphics(worldRandom, itemData);
		} else {
			Log2.infoWith("Loaded randomized graphics from db", this);
			this.randomizedGraphics.clear();
			this.randomizedGraphics.putAll(graphicsRandomized);
		}
	}
	
	public String getRandomizedGraphic(String in) {
		return this.randomizedGraphics.get(in);
	}
	
	/**
	 * Meant to be called once per NPC kill, and it counts the kill before testing. Below the
	 * minimum it never drops, at or above the maximum it always does, and in between the chance is
	 * base + (kills − min) × per-kill. With min 5, max 10, base 0.1 and per-kill 0.05, the 7th
	 * kill has a 0.1 + 2 × 0.05 = 0.2 chance. A drop resets the counter to 0. The engine parameter
	 * is the session and shadows the scene-store field of the same name.
	 */
	public boolean rollBossToken(GameSession2<?> engine) {
		this.npcKillsSinceBossToken++;
		
		if (this.npcKillsSinceBossToken >= this.bossTokenDropMinKills) {
			if (this.npcKillsSinceBossToken >= this.bossTokenDropMaxKills) {
				this.npcKillsSinceBossToken = 0L;
				return true;
			} else {
				long foregoneDropsTokens = this.npcKillsSinceBossToken - this.bossTokenDropMinKills;
				float tokenChance = this.bossTokenDropBaseChance + (float)foregoneDropsTokens * this.bossTokenDropPerKillChance;
				
				float randomValue = engine.getWorldRandom().getGameRandom().nextFloat();
				if (randomValue <= tokenChance) {
					this.npcKillsSinceBossToken = 0L;
					return true;
				}
			}
		}
		
		return false;
	}
	
	/**
	 * Involves no randomness: with a count of 3 the 3rd, 6th, 9th call returns true and resets; a
	 * count of 0 or 1 makes every call return true.
	 */
	public boolean rollPowerDrop() {
		this.npcKillsSincePowerDrop++;
		
		if (this.npcKillsSincePowerDrop >= this.attackPowerDropKillCount) {
			this.npcKillsSincePowerDrop = 0L;
			return true;
		}
		
		return false;
	}
	
	public boolean isKnownItem(ItemInstance item) {
		if (item == null) {
			return false;
		}
		
		return this.knownItems.isItemKnown(item);
	}

	@Override
	public void onStart(GameSession2<?> session) {
		
	}

	public boolean getNewGame() {
		return this.newGame;
	}
	
	public boolean getGraphicsRandomized() {
		return this.graphicsRandomized;
	}
	
	/**
	 * Complete when the discover-items setting is on: every discover roll then succeeds, whatever
	 * the player's intelligence.
	 */
	public boolean isComplete() {
		return this.discoverItems;
	}

	public boolean getWeaponArmorAlwaysKnown() {
		return this.weaponArmorAlwaysKnown;
	}
	
	/**
	 * Groups the guids of unique items by item group. For each group it draws one guid from each
	 * of two decks built from the same guid list until the first deck is empty, and pairs them.
	 * The draws come from the game random, the same source the roll methods use.
	 */
	public void randomizeGraphics(WorldRandom worldRandom, ItemDatabase itemData) {
		Log2.infoWith("Randomizing item definition graphics", this);
		
		// Clearing first keeps pairs from an earlier shuffle from surviving into this one.
		this.randomizedGraphics.clear();
		
		Map<ItemType, List<String>> allUniqueItemGraphics = new HashMap<>();
		List<Item> items = itemData.getItems();
		for (int a = 0; a < items.size(); a++) {
			Item item = items.get(a);
			if (item.isUnique()) {
				// A group's list is created the first time one of its unique items is seen.
				List<String> matchingGuids = allUniqueItemGraphics.get(item.getGroup());
				if (matchingGuids == null) {
					matchingGuids = new ArrayList<>();
					allUniqueItemGraphics.put(item.getGroup(), matchingGuids);
				}
				matchingGuids.add(item.getGuid());
			}
		}
		
		for (List<String> guidList : allUniqueItemGraphics.values()) {
			Deck<String> deckA = new Deck<>(guidList);
			Deck<String> deckB = new Deck<>(guidList);
			
			while (!deckA.isEmpty()) {
				String guidTemplate = deckA.draw(worldRandom.getGameRandom());
				String guidNew = deckB.draw(worldRandom.getGameRandom());
				
				this.randomizedGraphics.put(guidTemplate, guidNew);
			}
		}
	}

	@Override
	public void onPreSave(GameSession2<?> session) {
		
	}
	
	/**
	 * Reads the remote values, not the int values that onInit and onSave use; a missing key or
	 * null value gives 0.
	 */
	public void loadReleaseNotesVersion() {
		KeyValue<Long> timestampVersion = engine.getRemoteIntValues().get(FlagKey.RELEASE_NOTES_SHOWN.getKey());
		
		if (timestampVersion != null && timestampVersion.getValue() != null) {
			this.releaseNotesVersion = timestampVersion.getValue().intValue();
		} else {
			this.releaseNotesVersion = 0;
		}
	}

	/**
	 * The store's graphics are cleared before the current map is put, and the new-game flag is
	 * stored as 1 or 0.
	 */
	@Override
	public void onSave(GameSession2<?> session) {
		Log2.infoWith("Saving " + ItemDiscovery.class.getSimpleName() + " to database", this);
		
		// The store gets this same KnownItems object; onInit later copies out of the store's
		// object into this one.
		this.engine.getKnownItems().replace(CharacterType.PLAYER.getValue(), this.knownItems);
		this.engine.getIntValues().replace(FlagKey.IS_NEW_GAME.getKey(), new KeyValue<>(FlagKey.IS_NEW_GAME.getKey(), this.newGame == true ? 1L : 0L));
		this.engine.getIntValues().replace(FlagKey.NPC_KILLS_SINCE_POWER_DROP.getKey(), new KeyValue<>(FlagKey.NPC_KILLS_SINCE_POWER_DROP.getKey(), this.npcKillsSincePowerDrop));
		this.engine.getIntValues().replace(FlagKey.NPC_KILLS_SINCE_BOSS_TOKEN_DROP.getKey(), new KeyValue<>(FlagKey.NPC_KILLS_SINCE_BOSS_TOKEN_DROP.getKey(), this.npcKillsSinceBossToken));
		this.engine.getItemGraphics().clear();
		this.engine.getItemGraphics().put(this.randomizedGraphics);
	}
	
	/**
	 * Returns true and refreshes the highlight menu only when knownItems.discover returns true;
	 * otherwise nothing else happens.
	 */
	public boolean discoverItem(GameSession2<?> engine, ItemInstance item) {
		if (this.knownItems.discover(item) == true) {
			engine.getChatState().getHighlightMenu().refresh(engine, false);
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * With a version of 3, an entry at level 5 sets it to 5 and writes it to the remote values as
	 * a long; the key is removed first and then put again.
	 */
	public void updateReleaseNotesVersion(SpawnEntry spawnEntry) {
		if (spawnEntry.getLevel() <= this.releaseNotesVersion) { // setting to same or lower level not changed
			return;
		}
		
		this.releaseNotesVersion = spawnEntry.getLevel();
		
		this.engine.getRemoteIntValues().remove(FlagKey.RELEASE_NOTES_SHOWN.getKey());
		this.engine.getRemoteIntValues().put(FlagKey.RELEASE_NOTES_SHOWN.getKey(), new KeyValue<>(FlagKey.RELEASE_NOTES_SHOWN.getKey(), (long) this.releaseNotesVersion));
	}
	
	public void setNewGame(boolean val) {
		this.newGame = val;
	}

	public boolean isTutorial() {
		return this.tutorial;
	}

	public void setTutorialEnabled(boolean val) {
		this.tutorial = val;
	}

	public void setGraphicsRandomized(boolean val) {
		this.graphicsRandomized = val;
	}

	/**
	 * Outside the always-discover setting, the chance is the intelligence sum ×
	 * discoverChanceItem. Above 1 the roll always succeeds, and at 0 or below it always fails;
	 * neither case draws a random number. With intelligence 12 and 0.05 the chance is 0.6, which
	 * succeeds when the drawn float is at most 0.6.
	 */
	public boolean rollDiscover(PlayerSave playerSave, WorldRandom worldRandom) {
		if (this.discoverItems == true) { // 100% discovery chance when this setting is on
			return true;
		} else {
			float discoverChanceVal = (float)((double)playerSave.getPlayerEntity().getStatCalculator().sumCountFor(CharacterStat.INTELLIGENCE) * (double)this.discoverChanceItem);

			if (discoverChanceVal > 1F) {
				return true;
			} else if (discoverChanceVal <= 0F) {
				return false;
			} else {
				float test = worldRandom.getGameRandom().nextFloat();
				return test <= discoverChanceVal;
			}
		}
	}
	
	public int getAttributeEveryXLevel() {
		return this.attributeEveryXLevel;
	}

	public int getAttributePerLevel() {
		return this.attributePerLevel;
	}
	
	/**
	 * Returns the given item itself when it has no mapping or the mapped guid is not in the item
	 * database.
	 */
	public Item getRandomizedItem(ItemDatabase itemData, Item item) {
		String randomizedGraphic = this.getRandomizedGraphic(item.getGuid());
		
		if (randomizedGraphic == null) {
			return item;
		}
		
		Item randomizedItem = itemData.getItem(randomizedGraphic);
		
		if (randomizedItem == null) {
			return item;
		}
		
		return randomizedItem;
	}

	public long getGoldCost(ItemInstance item, CharacterBase player) {
		return calculateCost(item, this.discoverItemBaseCostGold, player);
	}

	public long getManaCost(ItemInstance item, CharacterBase player) {
		return calculateCost(item, this.discoverItemBaseCostMana, player);
	}

	public int getTurnCost() {
		return this.turnCost;
	}

	public float getDiscoverChanceHidden() {
		return this.discoverChanceHidden;
	}

	public float getHealthPercentPerLevel() {
		return this.healthPercentPerLevel;
	}
	
	public int getReleaseNotesVersion() {
		return this.releaseNotesVersion;
	}

	public float getManaPercentPerLevel() {
		return this.manaPercentPerLevel;
	}

	public KnownItems getKnownItems() {
		return this.knownItems;
	}
}
