/*
 * Indexes loot lists from a settings batch by id and rolls item drops from them. rollLoot scans a
 * resolved list by running weight totals, may swap one food or drink pick for the other kind when
 * the player's life or mana is low, creates item instances through the session's item database,
 * and removes non-unique picks from a working copy so repeated drops in one call differ. The food
 * and drink chance and threshold are read from settings once in the constructor.
 */
package loot;

import app.config.GameSetting;
import app.config.GameSettings;
import entity.CharacterBase;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.game.session.GameSession2;
import app.item.Item;
import app.item.ItemDatabase;
import app.item.ItemDefinition;
import app.item.ItemInstance;
import app.item.ItemType;
import game.item.equip.EquipSlot;
import app.util.log.Log2;
import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class LootTables {
	// Service and cached data
	private final float foodDrinkChance;
	/**
	 * Fraction of a life or mana sum at or below which that resource counts as low in rollLoot.
	 */
	private final float foodDrinkThreshold;
	
	/**
	 * Unmodifiable; when two records share an id, the later one replaces the earlier.
	 */
	private final Map<String, LootList> listsById;
	private final List<LootList> sortedLists;
	
	public LootTables(SettingsProto.Batch batch, GameSettings settings) {		
		Map<String, LootList> listById = new HashMap<String, LootList>();
		Map<String, LootList> listByName = new HashMap<String, LootList>();
		
		final int s = batch.getLootTableCount();
		for (int i = 0; i < s; i++) {
			final SettingsProto.Record4 entity = batch.getLootTable(i);
			// Each record's detail is parsed into a LootGroup, and the LootList constructor
			// resolves it immediately.
			LootGroup list = AnimationParser.toLevel(entity.getDetail());
			LootList resolved = new LootList(entity.getFirst(), entity.getSecond(), list, entity.getThird());
			
			listById.put(resolved.getId(), resolved);
			listByName.put(resolved.getName(), resolved);
		}
		
		List<LootList> asList = new ArrayList<LootList>(listById.values());
		// sortedLists holds the same lists ordered by name, ignoring case.
		Collections.sort(asList, LootList.NAME_ORDER);

		this.foodDrinkChance = settings.getFloat(GameSetting.LOOT_DIRECTOR_FOOD_DRINK_CHANCE);
		this.foodDrinkThreshold = settings.getFloat(GameSetting.LOOT_DIRECTOR_FOOD_DRINK_THRESHOLD);
		this.listsById = Collections.unmodifiableMap(listById);
		Collections.unmodifiableMap(listByName);
		this.sortedLists = Collections.unmodifiableList(asList);
	}
	
	/**
	 * Returns the guid of the first option whose running total reaches roll, or null when roll
	 * exceeds the sum. With weights 0.2, 0.5, 0.3 and roll 0.6 the totals run 0.2 then 0.7, so the
	 * second option wins.
	 */
	private static String pickWeightedGuid(List<LootEntry> options, float roll) {
		float weightRunning = 0f;
		for (int i = 0, s = options.size(); i < s; i++) {
			LootEntry option = options.get(i);
			
			float weight = option.getWeight();
			weightRunning += weight;
			
			if (roll > weightRunning) {
				continue;
			}
			
			return option.getGuid();
		}
		
		return null;
	}
		
	public List<ItemInstance> rollLoot(GameSession2<?> session, String listId, int count) {
		// A non-positive count returns an empty list without touching the session.
		if (count <= 0) {
			return Collections.emptyList();
		}
		
		LootList source = listsById.get(listId);
		// Unknown ids log a warning and yield an empty list.
		if (source == null) {
			Log2.warnWith("Request for LootList that doesn't exist: " + listId, this);
			return Collections.emptyList();
		}

		//
		// Resolve the loot list 
		//
		
		ResolvedLoot result = source.getResolved();
		List<LootEntry> working = result.getItems();
		List<LootEntry> foodOptions = result.getFood();
		List<LootEntry> drinkOptions = result.getDrinks();
		
		// We'll do some in-place mangling of the working set so get a clean copy in case multiple drops are queued.
		float pool = 1f;
		// The resolved lists are unmodifiable and shared by every call, so the removals below need
		// a private copy; with count 1 nothing is removed and the shared list is read directly.
		// pool tracks the weight left in working, starting at 1.
		if (count != 1) {
			working = new ArrayList<LootEntry>(working);
		}
		
		//
		// Services & cached data
		//
		
		// Item creator, plus the player whose depth levels the created items
		ItemDatabase itemDb = session.getAchievementState().getItemDefinitions();
		CharacterBase attacker = session.getItemState().getPlayerEntity();
		long depth = attacker.getCreatedAt();
		
		// If the list has both food and drink, low life or mana may force a swap to the needed kind.
		boolean forceFood = false;
		boolean forceDrink = false;
		
		// Forcing is considered only when both food and drink options exist, and then only if a
		// game-random draw falls at or below foodDrinkChance.
		if (!foodOptions.isEmpty() && !drinkOptions.isEmpty()) {
			// And is it likely enough?
			if (foodDrinkChance > 0f && session.getWorldRandom().getGameRandom().nextFloat() <= foodDrinkChance) {
				// Check life next...
				MetricAggregator metrics = attacker.getStatCalculator();
				// The limit is the life sum scaled by the threshold, e.g. 200 × 0.25 = 50; health
				// is low when sumCountFor LIFE is at most 50, and that check wins over mana.
				long lifeLimit = (long)((float)metrics.sumLong(CharacterStat.LIFE.getKey()) * foodDrinkThreshold);
				boolean healthLow = metrics.sumCountFor(CharacterStat.LIFE) <= lifeLimit;
				
				if (healthLow) {
					forceFood = true;
					forceDrink = false;
				} else {
					// And then check mana...
					long manaLimit = (long)((float)metrics.sumLong(CharacterStat.MANA.getKey()) * foodDrinkThreshold);
					boolean manaLow = metrics.sumCountFor(CharacterStat.MANA) <= manaLimit;
					
					if (manaLow) {
						forceFood = false;
						forceDrink = true;
					}
				}
			}
		}
		boolean forcing = (forceFood || forceDrink);
		
		//
		// Roll each item to drop, possibly swapping food and drink.
		//
		
		List<ItemInstance> dropCandidates = new ArrayList<ItemInstance>();
		for (int i = 0; i < count; i++) {
			float overallScale = session.getWorldRandom().getGameRandom().nextFloat(); 
		
			int listLength = working.size();
			// An empty working set or an exhausted pool ends all remaining drops, not just this
			// one.
			if (listLength == 0 || pool == 0f) {
				Log2.info("Ran out of options in " + source.getName() + " when dropping: " + count);
				break;
			}
			
			// Select a single item from loot list.
			float roll = overallScale * pool; 
			float weightRunning = 0f;
			for (int ii = 0; ii < listLength; ii++) {
				LootEntry option = working.get(ii);
				
				float weight = option.getWeight();
				weightRunning += weight;
				
				// If roll exceeds every running total, no entry matches and this drop yields
				// nothing.
				if (roll > weightRunning) {
					continue;
				}
				
				Item template = itemDb.getItem(option.getGuid());
				// The next entry's running total already includes the skipped weight, so the roll
				// lands on it instead.
				if (template == null) {
					Log2.warnWith("Found bad item definition guid in loot list " + source.getName() + " for guid '" + option.getGuid() + "', skipping", this);
					continue;
				}
				
				// Only one of forceFood and forceDrink is ever set, and it is cleared after the
				// first matching pick whether or not the swap succeeded, so at most one swap
				// happens per call.
				if (forcing) {
					if (forceDrink && ItemType.FOOD == template.getGroup()) {
						String swapTo = pickWeightedGuid(drinkOptions, session.getWorldRandom().getGameRandom().nextFloat());
						
						if (swapTo == null) {
							Log2.warnWith("Ran out of items when trying to swap food to drink in loot list " + source.getName() +  ", skipping swap", this);
						} else {
							Item replaced = itemDb.getItem(swapTo);
							if (replaced != null) {
								Log2.info("*** Swapping food (" + template.getName() + " to drink (" + replaced.getName() + "), this");
								template = replaced;
							} else {
								Log2.warnWith("Found bad drink guid in loot list " + source.getName() +  " when trying to swap for guid '" + swapTo + "', skipping the swap", this);
							}
						}
						
						// Swap at most once
						forceDrink = false;
					} else if (forceFood && ItemType.DRINK == template.getGroup()) {
						String swapTo = pickWeightedGuid(foodOptions, session.getWorldRandom().getGameRandom().nextFloat());
						
						if (swapTo == null) {
							Log2.warnWith("Ran out of items when trying to swap drink to food in loot list " + source.getName() +  ", skipping swap", this);
						} else {
							Item replaced = itemDb.getItem(swapTo);
							if (replaced != null) {
								Log2.info("*** Swapping drink (" + template.getName() + " to food (" + replaced.getName() + "), this");
								template = replaced;
							} else {
								Log2.warnWith("Found bad food guid in loot list " + source.getName() +  " when trying to swap for guid '" + swapTo + "', skipping the swap", this);
							}
						}
						
						// Swap at most once
						forceFood = false;
					}
					
					forcing = (forceDrink || forceFood);
				}
				
				// Create actual item object
				ItemInstance model = itemDb.createItemFromEntity(session, template, depth);
				
				// Maybe give this some bonus stats
				float chance = option.getChance();
				// When a draw hits the entry's chance, a random ability of the template's group,
				// if one exists, sets the instance's definition guid.
				if (chance > 0f && session.getWorldRandom().getGameRandom().nextFloat() <= chance) {
					ItemDefinition ability = itemDb.randomAbilityOfType(session.getWorldRandom(), template.getGroup());
					
					if (ability != null) {
						model.setDefinitionGuid(ability.getGuid());
					}
				}
				
				// Drop a bag only if it has more inventory slots than the equipped one.
				boolean skipBag = false;
				// Equal slot counts also skip the bag; with no bag equipped it always drops.
				if (ItemType.BAG == template.getGroup()) {
					ItemInstance equipped = attacker.getAnimator().getEquipment().get(EquipSlot.BAG);
					if (equipped != null) {
						GameDataRegistry equippedStats = equipped.getDefinition().getStats();
						RangedValue equippedSlots = equippedStats.getTarget(CharacterStat.INVENTORY_SLOTS);
						
						RangedValue rolledSlots = template.getStats().getTarget(CharacterStat.INVENTORY_SLOTS);
						if (equippedSlots.getValue() >= rolledSlots.getValue()) {
							Log2.errorWith("*** (testing) not dropping bag. smaller than existing", this);
							skipBag = true;
						}
					}
				}
				
				// Queue the item
				if (!skipBag) {
					// A skipped bag still counts as a pick, so the removal below still applies to
					// it.
					dropCandidates.add(model);
				}

				// With more than one drop, remove non-unique picks from the working set and shrink the roll range.
				if (count > 1 && !option.isUnique()) {
					// Unique entries stay in working and can drop again. Removing an entry of
					// weight 0.3 from pool 1 leaves 0.7, and the next roll is scaled into that
					// range.
					pool -= option.getWeight();
					working.remove(ii);
				}
											
				break;
			}
		}
		
		// May hold fewer than count items because of misses, skipped bags or an exhausted list.
		return dropCandidates;
	}
	
	public LootList getList(String id) {
		return listsById.get(id);
	}
}
