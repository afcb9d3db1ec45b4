package app.generate.base;

import app.config.GameSettings;
import app.creature.CharacterDefinition;
import app.creature.CharacterRegistry;
import app.decorator.DecoratorDefinition;
import app.decorator.DecorationIndex;
import decoration.spec.DecorationSpec;
import app.effects.EffectDefinition;
import app.effects.EffectRegistry;
import app.geometry.Placement;
import app.geometry.Tile;
import app.item.ItemGroup;
import app.level.decorator.resolve.DecoratorChooser;
import app.map.gen.MapGen;
import app.map.gen.MapTile;
import app.pathing.search.PathService;
import app.state.WorldRandom;
import app.tileset.TileLibrary;
import app.tileset.TileSet;
import app.util.log.Log2;
import app.util2.Deck;
import app.util2.DoubleCounter;
import app.util2.LimitCounter;
import app.util2.StringTagList;
import app.world.config.GeneratorSetting;
import app.world.config.MapRegistry;
import world.dungeon.RoomDefinition;
import world.npc.NpcGroup;
import world.npc.NpcSpawnInfo;

import com.brararix.core.map.decorator.restriction.DecoratorRestriction;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

/**
 * Decorates one room's contour tiles: it replaces walls with floor, adds wall and floor
 * decorators, then spawns NPCs.
 */
public class DecoratorPlacer {
	private final TileLibrary tileSets;
	private final DecorationIndex decorators;
	private final CharacterRegistry npcs;
	private final EffectRegistry effects;
	private final PathService tileFinder;
	private final boolean spawnNpcs;

	public DecoratorPlacer(TileLibrary tileSets, DecorationIndex decorators, MapRegistry settings, CharacterRegistry npcs, EffectRegistry effects, GameSettings gameSettings) {
		this.tileSets = tileSets;
		this.decorators = decorators;
		this.npcs = npcs;
		this.effects = effects;
		this.tileFinder = new PathService(gameSettings);
		// Read once, at construction, and checked on every placeNpcs call.
		this.spawnNpcs = settings.getBoolean(GeneratorSetting.IS_SPAWN_NPC);
	}
	
	/**
	 * Add wall and floor decorators
	 */
	private void placeDecorators(WorldRandom worldRandom, MapGen mapGen, Deck<Tile> tiles, RoomDefinition room, long seed) {
		List<DecoratorChooser> floorDoors = room.getFloorDecorators();
		List<DecoratorChooser> wallDoors = room.getCeilingDecorators();
		List<DecoratorChooser> floorSpawns = room.getWallDecorators();
		List<DecoratorChooser> wallSpawns = room.getDoorDecorators();
		
		// No spawns, then nothing to do
		if (floorDoors.isEmpty() && floorSpawns.isEmpty() && wallDoors.isEmpty() && wallSpawns.isEmpty()) return;
		
		Random random = worldRandom.getMapRandom();
		
		int numTiles = tiles.size();
		
		int minFloorDecor = room.getMinWidth();
		int maxFloorDecor = room.getMaxWidth();
		
		// Adjust max to limit due to commonness
		double commonness = room.getCommonness();
		if (commonness > 0) {
			// Caps both bounds by tile count. With 30 tiles and 4 tiles per decorator, maxFloors
			// is 7, so min 10 and max 12 both become 7. With fewer tiles than commonness, both
			// become 0.
			int maxFloors = (int) ((double)numTiles / commonness);
			if (minFloorDecor > maxFloors) minFloorDecor = maxFloors;
			if (maxFloorDecor > maxFloors) maxFloorDecor = maxFloors;
		}
		
		// Adjust max to limit the amount due to rarity
		int minWallDecor = room.getMinHeight();
		int maxWallDecor = room.getMaxHeight();
		double rarity = room.getRarity();
		if (rarity > 0) {
			int maxWalls = (int) ((double)numTiles / rarity);
			if (minWallDecor > maxWalls) minWallDecor = maxWalls;
			if (maxWallDecor > maxWalls) maxWallDecor = maxWalls;
		}

		int numFloorDecor = minFloorDecor;
		if (minFloorDecor != maxFloorDecor) {
			// Inclusive range: min 2 and max 5 give 2 to 5. This requires max >= min, otherwise
			// nextInt throws IllegalArgumentException.
			numFloorDecor += random.nextInt((maxFloorDecor - minFloorDecor)+1);
		}
		
		int numWallDecor = minWallDecor;
		if (minWallDecor != maxWallDecor) {
			numWallDecor += random.nextInt((maxWallDecor - minWallDecor)+1);
		}
		
		// Return early if no spawns
		if (numWallDecor == 0 && numFloorDecor == 0) return;
		
		List<DecoratorChooser> wallDoorsCopy = new ArrayList<>(wallDoors);
		
		int numWallAdded = 0;
		
		// Place door decorators
		int tries = 0;
		while (numWallAdded < numWallDecor && !wallDoorsCopy.isEmpty()) {
			if (tries > 20) {
				Log2.warnWith("Aborting wall decorator placement. Failed too many times. Added " + numWallAdded + " of " + numWallDecor, this);
				break;
			}
			// Door choosers are taken in list order, spawn choosers at random. Either way, a
			// chooser is used at most once, even when placement fails.
			DecoratorChooser chooser = wallDoorsCopy.remove(0);
			// Draw a decorator from the chooser
			DecoratorDefinition def = chooser.resolve(decorators, worldRandom.getMapRandom());
			// Reset so each chooser searches the whole contour again.
			tiles.reset(); // Reset iterator
			
			boolean success = false;
			if (def != null) {
				success = placeDecorator(random, mapGen, tiles, def, seed, true);
			}
			
			if (success) {
				// The budget is counted in placement weight, not in decorators. A weight-3
				// decorator uses 3 of the budget and can push the total past numWallDecor.
				numWallAdded += def.getSpawnWeight();
			} else {
				tries++;
			}
		}
		
		List<DecoratorChooser> wallSpawnsCopy = new ArrayList<>(wallSpawns);
		
		// Determines number of decorators to spawn. We give walls and floors each their own budgets
		// meaning they can take precedence over each other based on settings.
		
		// Place wall spawn decorators
		while (numWallAdded < numWallDecor && !wallSpawnsCopy.isEmpty()) {
			if (tries > 20) {
				Log2.warnWith("Aborting wall decorator placement. Failed too many times. Added " + numWallAdded + " of " + numWallDecor, this);
				break;
			}
			DecoratorChooser chooser = wallSpawnsCopy.remove(random.nextInt(wallSpawnsCopy.size())); // Removal when we are done, so we don't repeat it
			// Draw a decorator from the chooser
			DecoratorDefinition def = chooser.resolve(decorators, worldRandom.getMapRandom());
			tiles.reset(); // Reset iterator
			
			boolean success = false;
			if (def != null) {
				success = placeDecorator(random, mapGen, tiles, def, seed, true);
			}
			
			if (success) {
				numWallAdded += def.getSpawnWeight();
			} else {
				tries++;
			}
		}
		
		List<DecoratorChooser> floorDoorsCopy = new ArrayList<>(floorDoors);
		int numFloorAdded = 0;
		
		// Place door decorators
		tries = 0;
		while (numFloorAdded < numFloorDecor && !floorDoorsCopy.isEmpty()) {
			if (tries > 20) {
				Log2.warnWith("Aborting floor decorator placement. Failed too many times. Added " + numFloorAdded + " of " + numFloorDecor, this);
				break;
			}
			DecoratorChooser chooser = floorDoorsCopy.remove(0);
			// Draw a decorator from the chooser
			DecoratorDefinition def = chooser.resolve(decorators, random);
			tiles.reset(); // Reset iterator
			
			boolean success = false;
			if (def != null) {
				success = placeDecorator(random, mapGen, tiles, def, seed, false);
			}
			
			if (success) {
				numFloorAdded+= def.getSpawnWeight();
			} else {
				tries++;
			}
		}
		
		List<DecoratorChooser> floorSpawnsCopy = new ArrayList<>(floorSpawns);

		// Determines number of decorators to spawn. We give walls and floors each their own budgets
		// meaning they can take precedence over each other based on settings.
		// Place floor spawn decorators
		while (numFloorAdded < numFloorDecor && !floorSpawnsCopy.isEmpty()) {
			if (tries > 20) {
				Log2.warnWith("Aborting floor decorator placement. Failed too many times. Added " + numFloorAdded + " of " + numFloorDecor, this);
				break;
			}
			DecoratorChooser chooser = floorSpawnsCopy.remove(random.nextInt(floorSpawnsCopy.size()));  // Removal when we are done, so we don't repeat it
			// Draw a decorator from the chooser
			DecoratorDefinition def = chooser.resolve(decorators, random);
			tiles.reset(); // Reset iterator
			
			boolean success = false;
			if (def != null) {
				success = placeDecorator(random, mapGen, tiles, def, seed, false);
			}
			
			if (success) {
				numFloorAdded+= def.getSpawnWeight();
			} else {
				tries++;
			}
		}
	}
	
	/**
	 * Spawn NPCs for the room
	 */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	private void placeNpcs(WorldRandom worldRandom, MapGen mapGen, Deck<Tile> tiles, RoomDefinition room, long seed) {
		if (!spawnNpcs) return;
		
		List<NpcGroup> npcGroups = room.getNpcGroups();
		if (npcGroups.isEmpty()) return; // Early exit

		Random random = worldRandom.getMapRandom();
		
		// Choose npc chooser group
		int numGroups = npcGroups.size();
		// With a single group, no value is drawn from random, so the random sequence is left
		// unchanged.
		int selGroup = numGroups == 1 ? 0 : random.nextInt(numGroups);
		NpcGroup npcChooser = npcGroups.get(selGroup);
        List<NpcSpawnInfo> npcGroupFixed = npcChooser.getNpcs();
        List<NpcSpawnInfo> extras = npcChooser.getExtraNpcs();
        if (npcGroupFixed.isEmpty() && extras.isEmpty()) return; // No NPCs to spawn

		int minNpcs = room.getMinDepth();
		int maxNpcs = room.getMaxDepth();
		
		int numTiles = tiles.size();
		// Adjust max to limit due to commonness
		double commonness = room.getDensity();
		if (commonness > 0) {
			int maxFloors = (int) ((double)numTiles / commonness);
			if (minNpcs > maxFloors) minNpcs = maxFloors;
			if (maxNpcs > maxFloors) maxNpcs = maxFloors;
		}

		int numNpcs = minNpcs;
		if (minNpcs != maxNpcs) {
			numNpcs += random.nextInt((maxNpcs - minNpcs)+1);
		}
		
		if (numNpcs == 0) return; // Early exit
		
		// Amount and failures are shared by the fixed and extra lists, so numNpcs is one budget
		// for both, and 21 failures in total end all NPC placement.
		DoubleCounter sourceAmount = new DoubleCounter();
		
		// Copy so item groups taken by one NPC are not handed out again
		List<ItemGroup> availableItemGroups = new ArrayList<>(room.getItemGroups());
		
		// Spawn limits shared by both lists of this group
		LimitCounter maxCounter = new LimitCounter(npcChooser.getMaxCount(), npcChooser.getMinCount(), npcChooser.getRadius());
		
		// Handle spawning npcs for our fixed group and our extras group, we copy the lists because they will be modified
		if (!npcGroupFixed.isEmpty()) {
			List<NpcSpawnInfo> copy = new ArrayList<>(npcGroupFixed);
			// The last argument only chooses random removal over in-order removal. The volumetric
			// roll below depends on each entry's hasVolumetricChances, not on this flag.
			placeNpcGroup(worldRandom, mapGen, room, copy, availableItemGroups, sourceAmount, maxCounter, tiles, numNpcs, seed, false);
		}
		
		if (!extras.isEmpty()) {
			List<NpcSpawnInfo> copy = new ArrayList<>(extras);
			placeNpcGroup(worldRandom, mapGen, room, copy, availableItemGroups, sourceAmount, maxCounter, tiles, numNpcs, seed, true);
		}
	}
	
	/**
	 * Place npcs from a NpcGroup on the map.
	 */
	private void placeNpcGroup(WorldRandom worldRandom, MapGen mapGen, RoomDefinition room, List<NpcSpawnInfo> toSpawn, List<ItemGroup> availableItemGroups, DoubleCounter sourceAmount, LimitCounter maxCounter, Deck<Tile> tiles, int numNpcs, long seed, boolean doVolumetricChance) {
		Random r = worldRandom.getMapRandom();
		Map<Tile, MapTile> features = mapGen.getTiles();
		// Amount grows by spawn weight, so one heavy NPC can fill or pass the budget.
		while (sourceAmount.getTotal() < numNpcs && !toSpawn.isEmpty()) {
			if (sourceAmount.getCount() > 20) {
				Log2.errorWith("Aborting npc placement. Failed too many times. Added " + sourceAmount.getTotal() + " of " + numNpcs, this);
				break;
			}
			// Source NpcSpawnInfo for this iteration
			NpcSpawnInfo npcSpawnInfo = doVolumetricChance ? toSpawn.remove(r.nextInt(toSpawn.size())) : toSpawn.remove(0);  // Removal when we are done, so we don't repeat it

			// Get character definition to spawn. 
			StringTagList tags = npcSpawnInfo.getIcon();
			CharacterDefinition npc = null;
	        if (tags.hasTag()) {
	            npc = npcs.getCharacter(tags.getTag());
	            if (npc == null) {
	                Log2.errorWith("No NPC found for guid in NpcGroupEntry: " + npcSpawnInfo.getName(), this);
	            }
	        } else {
	            npc = npcs.pickCharacterForGroups(r, tags.getItems());
	            if (npc == null) {
	                Log2.errorWith("No NPC found for tags in NpcGroupEntry: " + npcSpawnInfo.getName(), this);
	            }
	        } 
	        
	        // A missing definition is not counted as a failure. The entry is already removed, so
	        // the loop still ends when the list empties.
	        if (npc == null) {
	        	continue;
	        }
					
			List<String> effectGuids = npcSpawnInfo.getTags();
    		boolean hasEffects = !effectGuids.isEmpty();
		
			// Find a spot
			tiles.reset(); // Reset iterator
			Tile chosenSpot = null;
			// A spot needs no feature, no blocking decorator, and must pass every restriction of
			// the NPC.
			while (chosenSpot == null && !tiles.isEmpty()) {
				Tile spot = tiles.draw(r);
				if (spot == null) {
					Log2.errorWith("Ran out of tiles in npc placement!", this);
					break;
				}
				// If spot is taken, skip
				if (features.get(spot) != null || isOccupied(mapGen, spot, seed)) continue;
				
				// Determine if the npc can be placed here
	            boolean successTests = true;
	            List<DecoratorRestriction<?>> tests = npc.getRestrictions();
	            int numTests = tests.size();
	            for (int m = 0; m < numTests; m++) {
	                if (!tests.get(m).allowsAt(r, mapGen, spot, seed)) {
	                	successTests = false;
	                	break;
	                }
	            }
	            if (!successTests) continue; // Don't loop through all the other restrictions, we failed
	            
				// Passed all restrictions - OR NO restrictions
				chosenSpot = spot;
			}
			
			// No spot found
			if (chosenSpot == null) { 
				// Failed attempt
				sourceAmount.increment();
				// Counts a failure. The entry has already been removed from the list, so it is not
				// retried.
				continue; // out of quantity loop
			}
			
			// Selected metadata
			long npcTs = room.randomSeed(r); // Generate timestamp/seed
			
			//=================================
			// Volumetric roll
			//================================= 
			
	        boolean forceWander = false;
	        boolean forceSpawn = false;
	        boolean forceJoin = false;
			// Thresholds are cumulative. With group 0.1, child 0.2 and template 0.3, a roll under
			// 0.1 means group spawn, under 0.3 child, under 0.6 template, and anything else none.
			// If the limit for the rolled band is used up, no flag is set and the roll does not
			// fall through to the next band.
			if (npcSpawnInfo.hasOffset()) {
				// Roll bias based on volumetric
				float roll = r.nextFloat();
				
				float groupSpawnChance = npcSpawnInfo.getOffsetX();  
				if (roll < groupSpawnChance) {
					// We can use it
					if (maxCounter.hasTurnsLeft()) {
						maxCounter.countMove();
						// Force spawn at full size
						forceSpawn = true;
					}
				} else {
					// Chances are cumulative
					float childChance = groupSpawnChance + npcSpawnInfo.getOffsetY();
					if (roll < childChance) {
						// We can use it
						if (maxCounter.hasMovesLeft()) {
							maxCounter.countAttack();
							forceWander = true;
						}
					} else {
						float templateChance = childChance + npcSpawnInfo.getOffsetZ();
						if (roll < templateChance) {
							// We can use it
							if (maxCounter.hasAttacksLeft()) {
								maxCounter.countTurn();
								forceJoin = true;
							}
						}
					}
				}
			}	        

			// Item group
			String itemGroupGuid = null;
			
			if (npc.isAggressive()) {
				// CharacterDefinition accepts an item group
				int numItemGroups = availableItemGroups.size();
				if (numItemGroups > 0) {
					// Grab an item group
					int selItemGroup = r.nextInt(numItemGroups);
		            // Removed from the shared pool, so each item group goes to at most one NPC
		            // across both lists.
		            ItemGroup itemGroup = availableItemGroups.remove(selItemGroup);// remove from pool
		            if (itemGroup != null) {
		            	itemGroupGuid = itemGroup.getGroupId();
		            }
				}
			}
			
			// Create character effect list to apply. May be null for no effects
			List<EffectDefinition> effectDefs = null;
			
			if (hasEffects) {
				float effectChance = npcSpawnInfo.getWeight();
				// One roll decides all effects. Unknown guids are dropped, so the list can be
				// empty but still non-null.
				if (r.nextFloat() < effectChance) {
					// Create list for effects
					effectDefs = new ArrayList<>();
					
					int numFx = effectGuids.size();
		            for (int k = 0; k < numFx; k++) {
		                EffectDefinition def = effects.findEffect(effectGuids.get(k));
		                if (def == null) {
		                    Log2.errorWith("*** Failed to lookup CharacterEffect for guid '" + effectGuids.get(k) + "', can't spawn npc with it", this);
		                    continue;
		                }
		                
		                effectDefs.add(def);
		            }
				}
			}
			
			// Npc selected and on the board, add them
			Tile mapLoc = chosenSpot.copy();
			MapTile mapTile = MapTile.obtain(npc, npcTs, itemGroupGuid, null, null, forceSpawn, forceWander, forceJoin, null, effectDefs);
			features.put(mapLoc, mapTile);

            // Add amount to our source total running count
            sourceAmount.add(npc.getWeight());
		}
	}	
	
	/**
	 * Checks if a tile is occupied by an active decorator, defaulting to false if no decorators.
	 */
	private static boolean isOccupied(MapGen mapGen, Tile tile, long seed) {
		List<DecoratorDefinition> spots = mapGen.getCandidates(tile);
		// Only blocking decorators make a tile occupied. An empty list loops zero times and
		// returns false.
		if (spots == null) return false;  // null or empty list both mean there are no decorators at that tile loc
		int size = spots.size();
		// Empty means there are no decorators so it's a valid spot
		for (int x = 0; x < size; x++) {
			DecoratorDefinition decorator = spots.get(x);
			if (decorator.isNoSpawnOnTop()) return true;
		}
		return false;
	}
	
	/**
	 * Replace wall tiles per room configuration
	 */
	private void replaceWallTiles(WorldRandom worldRandom, MapGen mapGen, Deck<Tile> tiles, TileSet tileSet, RoomDefinition room, long seed) {
		if (tileSet == null) {
			Log2.errorWith("*** no tile set - can't replace wall tiles with decorators", this);
			return;
		}
		
		float wallReplacePct = room.getWeight();
		if (wallReplacePct <= 0) return; // Can't place
		
		List<DecoratorDefinition> wallDecorators = room.getDecoWalls();
		if (wallDecorators.isEmpty()) return;
		
		boolean forceDecorator = room.isFixed();
		List<String> skipTags = room.getTags();
		boolean shouldSkip = !skipTags.isEmpty();
				
		tiles.reset(); // Reset iterator
		
		int tries = 0;
		Random random = worldRandom.getMapRandom();
		// Stops after 20 failures or an exhausted deck, and returns on the first failed chance
		// roll. With a replace chance of 0.5, three passing rolls in a row happen only 0.125 of
		// the time.
		while (tries < 20 && !tiles.isEmpty()) {
			Tile wallTile = tiles.draw(random);
			if (wallTile == null) {
				Log2.errorWith("Ran out of wall tiles in wall decorator placement!", this);
				break;
			}
			boolean forceSkip = false;
						
			List<DecoratorDefinition> decos = mapGen.getCandidates(wallTile);
			
			// If already has decorator, only replace it when it carries a skip tag
			if (decos != null) {
				if (shouldSkip) {
					int sizeDecos = decos.size();
					for (int m = 0; m < sizeDecos; m++) {
						DecoratorDefinition decoratorDefinition = decos.get(m);
						if (decoratorDefinition.hasAnyTag(skipTags)) {
							forceSkip = true;
							break;
						}						
					}
				}
				if (!forceSkip) {
					continue; // Don't replace since it's not a spawn deco
				}
			}
			
			
			if (!forceSkip && mapGen.isSpecial(wallTile.getX(), wallTile.getY()))  {
				continue; // Not a wallTile
			}
							
			// Chance to replace
			float chance = random.nextFloat();
			if (chance <= wallReplacePct) {
				String newFloorGuid = tileSet.pickFloor(random);
				if (newFloorGuid == null) {
					 Log2.errorWith("**** Failed to get floor for wall replacement from TileSet: " + tileSet.getName(), this);
					 tries++;
					 continue;
				}
				app.tileset.TileDefinition newFloorTile = tileSets.getTileByName(newFloorGuid);
				if (newFloorTile == null) {
					Log2.errorWith("*** No tile definition for guid '" + newFloorGuid + "'. Failing wall replacement!", this);
					tries++;
					continue;
				}

				// Select a wall decorator per test
				DecoratorDefinition selected = null;
				
				int size = wallDecorators.size();
				// Position in the list to start testing from
				int startPos = forceDecorator ? 0 : random.nextInt(size);
				// Test each wall decorator for a match
				for (int m = 0; m < size; m++) {
					int currentPos = (startPos + m) % size;
					DecoratorDefinition wallDeco = wallDecorators.get(currentPos);
					
					// Determine if the decorator can be placed here
	                boolean success = true;
	                List<DecoratorRestriction<?>> tests = wallDeco.getRestrictions();
	                int numTests = tests.size();
	                for (int k = 0; k < numTests; k++) {
	                    if (!tests.get(k).allowsAt(random, mapGen, wallTile, seed)) {
	                    	success = false;
	                    	break;
	                    }
	                }
	                if (!success) continue; // Don't loop through all the other restrictions, we failed
	                				
					// Passed, use it
					selected = wallDeco;
					break;
				}
				
				if (selected == null) {
					// Nothing could replace this tile
					tries++;
					continue;
				}
				
				// Remove prior decorators carrying skip tags, they are replaced
				if (shouldSkip && decos != null) {
					int sizeDecos = decos.size();
					for (int m = 0; m < sizeDecos; m++) {
						DecoratorDefinition decoratorDefinition = decos.get(m);
						if (decoratorDefinition.hasAnyTag(skipTags)) {
							// The index steps back after removal so the element shifted into slot
							// m is not skipped.
							decos.remove(m);
							sizeDecos--;
							m--;
						}						
					}						
				}
				
				// The decorator is added first, then the tile becomes floor using the chosen
				// tile's id.
				mapGen.addCandidate(selected, wallTile);
				mapGen.setTileAt(wallTile, newFloorTile.getCode());
			} else {
				// Failed the roll, stop replacing
				return;
			}
		}		
	}
	
	/**
	 * @return true if the decorator was placed, else false
	 */
	private boolean placeDecorator(Random random, MapGen mapGen, Deck<Tile> tiles, DecoratorDefinition decoDef, long seed, boolean wallsOnly) {
		// Loop until a tile is found - or bail if out
		Tile spot = null;
		while (spot == null && !tiles.isEmpty()) {
			Tile mapLoc = tiles.draw(random);
			if (mapLoc == null) {
				Log2.warnWith("Ran out of tiles in decorator placement!", this);
				break;
			}

			// Don't match restrictions
			if ((!mapGen.isSpecial(mapLoc.getX(), mapLoc.getY())) != wallsOnly)  continue;
			// Invalid spot
			if (isOccupied(mapGen, mapLoc, seed)) continue; 
			
			boolean success = true;
			List<DecoratorRestriction<?>> tests = decoDef.getRestrictions();
			int numTests = tests.size();
			for (int m = 0; m < numTests; m++) {
				if (!tests.get(m).allowsAt(random, mapGen, mapLoc, seed)) {
					success = false;
					break;
				}
			}
			if (!success) continue; // Don't loop through all the other restrictions, we failed
			
			// Passed, use it
			spot = mapLoc;
		}
		
		if (spot == null) {
			return false; // Didn't place
		}
		
		mapGen.addCandidate(decoDef, spot);
		
		// Add any additional companion decorators, these don't need checks because we just added their parent. If they conflict
		// we skip them, because we don't know their checks
		List<DecorationSpec> specs = decoDef.getAttributes();
		int numSpecs = specs.size();
		for (int m = 0; m < numSpecs; m++) {
			DecorationSpec spec = specs.get(m);
			
			// Check chance
			if (spec.getWeight() < 1f) {
				float chance = random.nextFloat();
				if (chance > spec.getWeight()) continue; // Too low of chance, so bail on this child
			}
			
			DecoratorDefinition companionDef = null;
			
			Placement companionPlacement = spec.getType();
			String companionGuid = spec.getCategory();
			
			// Guid supercedes tags
			if (companionGuid == null) {
				List<String> tags = spec.getTags();
				if (!tags.isEmpty()) companionDef = decorators.pickRandom(random, tags);
			} else {
				companionDef = decorators.getByName(companionGuid);
			}
			
			if (companionDef == null) {
				Log2.errorWith("**** Attempt to add unknown companion decorator '" + companionGuid + "' or tags with no results in companion " + spec.getName() + " from decorator " + decoDef.getGuid(), this);
				continue;
			}
			
			// Grab map loc of parent
			long companionX = spot.getX() + companionPlacement.getOffsetX();
			long companionY = spot.getY() + companionPlacement.getOffsetY();
			int companionZ = companionPlacement.getOffsetZ();			
						
			// Z lvl is not supported, log an error if it's not 0ed out
			if (companionZ != 0) {
				Log2.errorWith("*** Failing to place companion decorator from - " + decoDef.getGuid() + " - Adding in room to room hallway, can't place on different Z level" , this);
				continue;				
			} else {
				// Obtained tiles are released after use on every path of this branch.
				Tile nextLoc = Tile.of(companionX, companionY);
				// Place
				if (isOccupied(mapGen, nextLoc, seed)) {
					Log2.errorWith("Tried to add companion but found no spawn tile. " + decoDef.getGuid() + " tried to add " + companionDef.getGuid() + " " + companionPlacement.getLabel() + " from source", this);
				} else {
					mapGen.addCandidate(companionDef, nextLoc);
				}
				// Return to recycling queue
				nextLoc.release();			
			}
		}

		// Alternates
		int numAlts = 0;
		float alternatDecoratorChance = decoDef.getFlowAlternateChance();
		DecoratorDefinition alternateDef = null;
		String alternateGuid = decoDef.getFlowDecorator();
		
		if (alternateGuid != null) {
			alternateDef = decorators.getByName(alternateGuid);
			if (alternateDef == null) {
				// If the single alternate is unknown, the list roll always passes (nextFloat is
				// below 1), so selAlt comes from the list.
				alternatDecoratorChance = 1f; // Always use the alternate list if the single alternate is unknown
			}
		}

		List<DecoratorDefinition> alternateDefs = null;
		List<String> alternateGuids = decoDef.getFlowAlternateDecorators();
		
		if (!alternateGuids.isEmpty()) {
			alternateDefs = new ArrayList<>();
			for (int m = 0; m < alternateGuids.size(); m++) {
				DecoratorDefinition altDef = decorators.getByName(alternateGuids.get(m));
				if (altDef != null) alternateDefs.add(altDef);
			}
			numAlts = alternateDefs.size();
			if (numAlts == 0) {
				Log2.error("No alternates found for " + decoDef.getGuid() + " forcing 0 chance");
				// With no resolvable list entries, numAlts stays 0, and the block below runs only
				// if the single alternate exists.
				alternatDecoratorChance = 0;
			}
		}		
		
		if (alternateDef != null || numAlts > 0) {
			// Pick a distance from spot to add an alternate too. Includes the original spot
			int spotCount = decoDef.getFlowMinDistance();
			int minDistanace = spotCount;
			int maxDistance = decoDef.getFlowMaxDistance();
			
			if (minDistanace != maxDistance) {
				spotCount += random.nextInt((maxDistance - minDistanace)+1);
			}
			
			// Early out if they roll less than 1 spot
			if (spotCount > 0) {
				// The path service is shared, so it is pointed at the current map before each
				// search.
				tileFinder.setTileMap(mapGen);

				List <Tile> alternateSpots = tileFinder.findPath(spot, seed, (float)(spotCount*1.0));
				int numOpen = alternateSpots.size();
				// When alternates may not sit on the origin, the origin tile is skipped once.
				boolean firstSpot = !decoDef.isFlowInSourceTile();
				for (int m = 0; m < numOpen; m++) {
					Tile nextLoc = alternateSpots.get(m);
					
					// Invalid spot
					if (isOccupied(mapGen, nextLoc, seed)) {
						nextLoc.release();
						continue;
					}
					// This check happens before the alternate roll, so the original spot
					// keeps the primary decorator once
					if (firstSpot && nextLoc.equals(spot)) {
						nextLoc.release();
						firstSpot = false;
						continue;
					}
					
					// Defaults to the single alternate, which a list pick replaces when the roll
					// is at or below the chance.
					DecoratorDefinition selAlt = alternateDef;
					if (alternateDefs != null) {
						float chance = random.nextFloat();
						if (chance <= alternatDecoratorChance) {
							selAlt = alternateDefs.get(random.nextInt(numAlts)); 
						}
					}
					
					boolean success = true;
					List<DecoratorRestriction<?>> tests = selAlt.getRestrictions();
					int numTests = tests.size();
					for (int m2 = 0; m2 < numTests; m2++) {
						if (!tests.get(m2).allowsAt(random, mapGen, nextLoc, seed)) {
							success = false;
							break;
						}
					}
					if (!success) {
						nextLoc.release();
						continue; // Don't loop through all the other restrictions, we failed
					}
					
					mapGen.addCandidate(selAlt, nextLoc);
					nextLoc.release();
				}
			}
		}
		
		// Returns true once the primary decorator is placed, whatever happened with companions and
		// alternates.
		return true;
	}
	

	/**
	* Replace wall tiles, add decorators and spawn NPCs
	*/ 
	public void decorate(WorldRandom worldRandom, MapGen mapGen, List<Tile> contour, TileSet tileSet, RoomDefinition room, long seed) {
		// One deck is shared by all three phases, and each phase resets it before drawing. Walls
		// are replaced first, so decorator and NPC placement see the new floor tiles and any wall
		// decorators already added.
		Deck<Tile> tiles = new Deck<>(contour);
		replaceWallTiles(worldRandom, mapGen, tiles, tileSet, room, seed);
		placeDecorators(worldRandom, mapGen, tiles, room, seed);
		placeNpcs(worldRandom, mapGen, tiles, room, seed);
	}
}
