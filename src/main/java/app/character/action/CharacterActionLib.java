/*
 * Provides static action helpers that move characters turn by turn. Scripted Npcs use them to find
 * targets, characters receive item groups through them, and the player's move, melee, ranged,
 * interact and pass actions run through them. The perception methods scan the session's active Npc
 * list first and then the player entity, and they keep a target only when Vision reports that the
 * Npc can see it and the optional filter matches. The player actions read and write the player
 * entity held by the session's item state. Melee and interact first hand any remaining path to
 * moveAlongPath, and melee, completed steps and passing add their turn cost to the speed modifier.
 */
package app.character.action;

import app.audio.event.SoundEvent;
import app.content.Descriptor;
import app.content.EntityRegistry;
import app.creature.ActionType;
import app.creature.AnimationKey;
import app.creature.CharacterType;
import app.decorator.DecoratorDefinition;
import app.game.session.GameSession2;
import app.geometry.Direction;
import app.geometry.GridPoint;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.item.Item;
import app.item.ItemDatabase;
import app.item.ItemGroup;
import app.item.ItemInstance;
import app.item.ItemType;
import app.metrics.entry.CombatStat;
import app.metrics.filter.StatusEffect;
import app.notice.EphemeraType;
import app.npc.mode.MoveMode;
import app.query.filter.expr.Filter;
import app.render.color.Color;
import app.render.lighting.Palette;
import app.state.GamePlayMode;
import app.state.PlayerSave;
import app.state.WorldRandom;
import app.tile.effect.TileEvent;
import app.trigger.base.Trigger;
import app.util.log.Log2;
import app.util.math.CoordinateUtil;
import app.vision.EventType;
import app.vision.Vision;
import entity.CharacterBase;
import game.item.equip.EquipSlot;
import game.item.equip.EquippedGear;
import messages.MessageQueue;
import messages.MessageType;
import npc.ScriptedNpc;
import world.BlockChunk;
import world.material.Material;
import world.math.Interpolation;

import java.util.ArrayList;
import java.util.List;

/**
 * Holds only static methods and keeps no state of its own, so every call works entirely on the
 * session and arguments it is given.
 */
public class CharacterActionLib {
  /**
   * The private constructor blocks instantiation because all members are static.
   */
  private CharacterActionLib() {
  }

  /**
   * Returns true if any other visible hostile Npc, or the visible player when the player counts as hostile,
   * matches the filter (a null filter matches everything).
   */
  public static boolean hasAdjacentHostile(GameSession2<?> gameSession2, ScriptedNpc npc, Filter<?> filter) {
    // blocksTarget is the hostility test here, so an Npc with no blocked targets can never see
    // anything as hostile and the scan is skipped.
    if (npc.hasNoBlockedTargets()) {
      return false;
    }

    List<ScriptedNpc> npcs = gameSession2.getNpcState().getActiveNpcs();
    for (int i = 0, len = npcs.size(); i < len; i++) {
      ScriptedNpc other = npcs.get(i);
      // The reference check and the unique-id check both stop the Npc from counting itself. No
      // distance is checked, so a match anywhere in Vision range returns true.
      if (npc != other && npc.blocksTarget(other.getOwnerName()) && !npc.getUniqueId().equals(other.getUniqueId())) {
        // Only perceive targets that the Npc can see.
        if (Vision.canSeeEntity(gameSession2, npc, other)) {

          if (filter == null || filter.matches(gameSession2, other.getLocation(), other.getCreatedAt())) {
            return true;
          }
        }
      }
    }

    if (npc.blocksTarget(CharacterType.PLAYER.getValue())) {
      CharacterBase player = gameSession2.getItemState().getPlayerEntity();
      // The player is considered only when its getCreatedAt value equals the Npc's, the same kind
      // of value isFriendlyAt compares against its depth argument.
      if (player.getCreatedAt() == npc.getCreatedAt()) {
        if (Vision.canSeeEntity(gameSession2, npc, player)) {
          if (filter == null || filter.matches(gameSession2, player.getLocation(), player.getCreatedAt())) {
            return true;
          }
        }
      }
    }

    return false;
  }

  public static List<ItemInstance> distributeItemGroup(PlayerSave playerSave, WorldRandom worldSaveReadOnly, ItemDatabase itemDatabase, CharacterBase character, ItemGroup group) {
    final String name = group.getName();
    // An Npc is marked active before it receives items, even when every entry in the group is
    // later skipped.
    if (character instanceof ScriptedNpc) {
      ScriptedNpc npc = (ScriptedNpc) character;
      npc.setActive(true);
    }

    // Entries in the bag list go into the bag. Unknown definitions and failed adds are logged
    // and skipped, and nothing from this loop is returned.
    List<String> bagItemGuids = group.getBagItemGuids();
    for (int i = 0, len = bagItemGuids.size(); i < len; i++) {
      String itemDefinitionGuid = bagItemGuids.get(i);
      Item itemDefinition = itemDatabase.getItem(itemDefinitionGuid);
      boolean success;
      if (itemDefinition == null) {
        Log2.logInfo("Item group '" + name + "' contains unknown bag item def '" + itemDefinitionGuid + "'. Skipping.");
        continue;
      } else {
        ItemInstance itemInstance = itemDatabase.createItem(playerSave, worldSaveReadOnly, itemDefinition, character.getCreatedAt());

        // The add result decides only whether a failure gets logged; a failed item is not put
        // anywhere else.
        success = character.getAnimator().getStacks().add(itemInstance);
      }

      if (!success) {
        Log2.logInfo("Failed to add " + itemDefinitionGuid + " to bag of " + character.getTypeName());
      }
    }

    List<ItemInstance> newEquippedList = new ArrayList<>();
    List<String> items = group.getGearItemGuids();
    for (int i = 0, len = items.size(); i < len; i++) {
      String itemDefinitionGuid = items.get(i);
      Item itemDefinition = itemDatabase.getItem(itemDefinitionGuid);
      ItemInstance itemInstance = null;
      if (itemDefinition == null) {
        Log2.logInfo("Item group '" + name + "' contains unknown gear item def '" + itemDefinitionGuid+ "'. Skipping.");
        continue;
      }

      // Gear is tested on the item's group before any instance is created, so a non-gear
      // definition in the gear list costs nothing but a log line.
      if (itemDefinition.getGroup().isGear()) {
        itemInstance = itemDatabase.createItem(playerSave, worldSaveReadOnly, itemDefinition, character.getCreatedAt());

        // equip as appropriate
        EquippedGear gear = null;
        EquipSlot slot = null;
        // Every handled case uses the character's own equipment and picks only the slot; the slot
        // is what differs per item group.
        switch (itemDefinition.getGroup()) {
          case BAG:
            gear = character.getAnimator().getEquipment();
            slot = EquipSlot.BAG;
            break;
          case EQUIPMENT_CHEST:
            gear = character.getAnimator().getEquipment();
            slot = EquipSlot.CHEST;
            break;
          case EQUIPMENT_FEET:
            gear = character.getAnimator().getEquipment();
            slot = EquipSlot.FEET;
            break;
          case EQUIPMENT_HEAD:
            gear = character.getAnimator().getEquipment();
            slot = EquipSlot.HEAD;
            break;
          case MELEE_ONE_HAND:
            gear = character.getAnimator().getEquipment();
            slot = EquipSlot.RIGHT_HAND;
            // The first one-handed weapon goes to the right hand and any later one goes to the
            // left. For example, a group with two swords fills RIGHT_HAND and then LEFT_HAND, and
            // a third sword targets LEFT_HAND again.
            if (gear.get(slot) == null) {
              gear = character.getAnimator().getEquipment();
              slot = EquipSlot.RIGHT_HAND;
            } else {
              gear = character.getAnimator().getEquipment();
              slot = EquipSlot.LEFT_HAND;
            }
            break;
          // Two-handed weapons always target RIGHT_HAND. No slot is cleared here, so whatever the
          // equip call does about the other hand decides the outcome.
          case MELEE_TWO_HAND:
            gear = character.getAnimator().getEquipment();
            slot = EquipSlot.RIGHT_HAND;
            break;
          case RANGED_WEAPON:
            gear = character.getAnimator().getEquipment();
            slot = EquipSlot.RANGED;
            break;
          default:
            Log2.error("Unhandled item type for equip from item group " + itemDefinition.getGroup());
            // Inside a switch within a for loop, continue skips to the next gear entry, so nothing
            // is equipped for an unhandled group.
            continue;

        }

        // collect whatever equipping returns
        newEquippedList.addAll(gear.equip(slot, itemInstance));
      } else {
        Log2.logInfo("Attempt to equip non gear item: '" + itemDefinitionGuid + "' from item group " + name + ". Skipping.");
        continue;
      }
    }

    return newEquippedList;
  }

  /**
   * Gives the items of a group to the character: bag items go into its bag, gear gets equipped.
   */
  public static List<ItemInstance> distributeItemGroupToActor(GameSession2<?> gameSession2, CharacterBase character, ItemGroup group) {
    // The item database comes from the achievement state's item definitions, and the item state
    // serves as the PlayerSave. The returned list holds only what the gear equips produced, not
    // the bag items.
    List<ItemInstance> dropped = distributeItemGroup(gameSession2.getItemState(), gameSession2.getWorldRandom(), gameSession2.getAchievementState().getItemDefinitions(), character, group);
    return dropped;
  }

  /**
   * Turns the actor to face the destination tile, keeping its current action state.
   */
  public static void faceTowards(CharacterBase actor, Tile destination) {
    Tile location = actor.getLocation();
    long dx = destination.getX() - location.getX();
    long dy = destination.getY() - location.getY();

    AnimationKey behavior = actor.getBehavior();
    ActionType state;
    Direction direction;
    // The x difference wins over y, so diagonal targets face sideways. For example, dx = 2 and dy
    // = -5 gives RIGHT_X. A positive dy maps to ABOVE_Y.
    if (dx > 0) {
      state = behavior.getState();
      direction = Direction.RIGHT_X;
    } else if (dx < 0) {
      state = behavior.getState();
      direction = Direction.LEFT_X;
    } else if (dy > 0) {
      state = behavior.getState();
      direction = Direction.ABOVE_Y;
    } else if (dy < 0) {
      state = behavior.getState();
      direction = Direction.BELOW_Y;
    } else {
      // same tile, nothing to face
      return;
    }

    // Only the direction changes; the state read from the current behavior is kept, so a moving
    // actor stays in its move state.
    actor.setBehavior(AnimationKey.fromStateAndDirection(state, direction));
  }

  /**
   * Returns a copy of the tile of the nearest visible friendly (Npc or player) that matches the filter,
   * or null if there is none.
   */
  public static Tile findNearestFriendlyTile(GameSession2<?> gameSession2, ScriptedNpc npc, Filter<?> filter) {
    // allowsTarget is the friendliness test, so an Npc with no allowed targets has no friends and
    // returns null at once.
    if (npc.hasNoAllowedTargets()) {
      return null;
    }

    Tile result = null;
    double distanceSquared = Double.MAX_VALUE;
    List<ScriptedNpc> npcs = gameSession2.getNpcState().getActiveNpcs();
    // Distance is compared before visibility, so Vision and the filter run only for Npcs nearer
    // than the current best.
    for (int i = 0; i < npcs.size(); i++) {
      ScriptedNpc other = npcs.get(i);
      if (npc.allowsTarget(other.getOwnerName()) && !npc.getUniqueId().equals(other.getUniqueId())) {
        double d = other.getLocation().distanceSquaredTo(npc.getLocation());
        if (d < distanceSquared) {
          // Only perceive targets that the Npc can see.
          if (Vision.canSeeEntity(gameSession2, npc, other)) {
            if (filter == null || filter.matches(gameSession2, other.getLocation(), other.getCreatedAt())) {
              distanceSquared = d;
              // Each accepted tile is a fresh copy, and the one it replaces is released. This
              // leaves the returned tile as the only copy still held.
              if (result != null) {
                result.release();
              }
              result = other.getLocation().copy();
            }
          }
        }
      }
    }

    if (npc.allowsTarget(CharacterType.PLAYER.getValue())) {
      CharacterBase player = gameSession2.getItemState().getPlayerEntity();
      if (player.getCreatedAt() == npc.getCreatedAt()) {
        double d = gameSession2.getItemState().getPlayerEntity().getLocation().distanceSquaredTo(npc.getLocation());
        // The player replaces an Npc result only when strictly nearer, so on a tie the Npc's tile
        // is kept. distanceSquared is not updated here because no candidate follows.
        if (d < distanceSquared) {
          // Only perceive the player if the Npc can see it.
          if (Vision.canSeeEntity(gameSession2, npc, player)) {
            if (filter == null || filter.matches(gameSession2, player.getLocation(), player.getCreatedAt())) {
              if (result != null) {
                result.release();
              }
              result = player.getLocation().copy();
            }
          }
        }
      }
    }

    return result;
  }

  public static Tile findNearestHostileTile(GameSession2<?> gameSession2, ScriptedNpc npc) {
    // Passing a null filter means every visible hostile qualifies.
    return findNearestHostileTileMatching(gameSession2, npc, null);
  }

  /**
   * Returns a copy of the tile of the nearest visible hostile (Npc or player) that matches the filter,
   * or null if there is none.
   */
  public static Tile findNearestHostileTileMatching(GameSession2<?> gameSession2, ScriptedNpc npc, Filter<?> filter) {
    // Unlike hasAdjacentHostile, a missing hostile list is logged as an error here before
    // returning null.
    if (npc.hasNoBlockedTargets()) {
      Log2.error("***" + npc.getTypeName() + " has no hostiles defined. Can't find hostile tile.");
      return null;
    }

    Tile result = null;
    double distanceSquared = Double.MAX_VALUE;
    List<ScriptedNpc> npcs = gameSession2.getNpcState().getActiveNpcs();
    for (int i = 0, len = npcs.size(); i < len; i++) {
      ScriptedNpc other = npcs.get(i);
      if (npc != other && npc.blocksTarget(other.getOwnerName()) && !npc.getUniqueId().equals(other.getUniqueId())) {
        double d = other.getLocation().distanceSquaredTo(npc.getLocation());
        // Same nearest-first scan as findNearestFriendlyTile, with blocksTarget in place of
        // allowsTarget.
        if (d < distanceSquared) {
          // Only perceive targets that the Npc can see.
          if (Vision.canSeeEntity(gameSession2, npc, other)) {

            if (filter == null || filter.matches(gameSession2, other.getLocation(), other.getCreatedAt())) {
              distanceSquared = d;
              if (result != null) {
                result.release();
              }
              result = other.getLocation().copy();
            }
          }
        }
      }
    }

    if (npc.blocksTarget(CharacterType.PLAYER.getValue())) {
      CharacterBase player = gameSession2.getItemState().getPlayerEntity();
      if (player.getCreatedAt() == npc.getCreatedAt()) {
        double d = gameSession2.getItemState().getPlayerEntity().getLocation().distanceSquaredTo(npc.getLocation());
        if (d < distanceSquared) {
          // Only perceive the player if the Npc can see it.
          if (Vision.canSeeEntity(gameSession2, npc, player)) {
            if (filter == null || filter.matches(gameSession2, player.getLocation(), player.getCreatedAt())) {
              if (result != null) {
                result.release();
              }
              result = player.getLocation().copy();
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Pulls the camera so the character stays inside a window of 20 percent of the view size around
   * it on each axis. For example, with a view width of 800 the tolerance is 160; a character at x
   * = 1000 with the camera at 700 gives minX = 840, so the camera pans to 840.
   */
  private static void updateCameraFollow(GameSession2<?> gameSession2, CharacterBase character) {
    final double camX = gameSession2.getGlobalStore().getCameraX();
    final double camY = gameSession2.getGlobalStore().getCameraY();
    final double percentX = 0.2;
    final double percentY = 0.2;
    double tolX = percentX * gameSession2.getGlobalStore().getViewWidth();
    double tolY = percentY * gameSession2.getGlobalStore().getViewHeight();


    final double charX = character.getCenterX();
    final double charY = character.getCenterY();

    boolean move = false;
    double camX2 = camX;
    double camY2 = camY;

    // keep the camera within a percent of the view around the character
    double minX = charX - tolX;
    double maxX = charX + tolX;
    double minY = charY - tolY;
    double maxY = charY + tolY;
    // Each axis is clamped separately, and a pan starts only if at least one axis is outside its
    // window, so the camera is left alone while the character moves inside it.
    if (camX < minX) {
      camX2 = minX;
      move = true;
    } else if (camX > maxX) {
      camX2 = maxX;
      move = true;
    }
    if (camY < minY) {
      camY2 = minY;
      move = true;
    } else if (camY > maxY) {
      camY2 = maxY;
      move = true;
    }
    if (move) {
      gameSession2.getGlobalStore().startPan(gameSession2.getEphemeralStore(),camX2, camY2, 100);
    }
  }

  /**
   * The player is checked before any Npc on the tile. If the player stands there, is friendly and
   * is not visible, the method returns false without looking at an Npc on the same tile.
   */
  public static boolean isFriendlyAt(GameSession2<?> gameSession2, ScriptedNpc npc, Tile tile, long depth) {
    if (npc.hasNoAllowedTargets()) {
      return false;
    }

    CharacterBase player = gameSession2.getItemState().getPlayerEntity();
    if (player.getCreatedAt() == depth) {
      if (player.getLocation().equals(tile) && npc.allowsTarget(player.getOwnerName())) {
        // Only perceive targets that the Npc can see.
        if (!Vision.canSeeEntity(gameSession2, npc, player)) {
          return false;
        }

        return true;
      }
    }

    // getNpcAt is asked for the tile at the given depth. The unique-id check keeps the Npc from
    // counting itself as a friend.
    CharacterBase enemy = gameSession2.getNpcState().getNpcAt(tile, depth);
    if (enemy != null) {
      if (npc.allowsTarget(enemy.getOwnerName()) && !npc.getUniqueId().equals(enemy.getUniqueId())) {
        // Only perceive targets that the Npc can see.
        if (!Vision.canSeeEntity(gameSession2, npc, enemy)) {
          return false;
        }
        return true;
      }
    }

    return false;
  }

  /**
   * Mirrors isFriendlyAt with blocksTarget as the test, including the early false when a matching
   * player is not visible.
   */
  public static boolean isHostileAt(GameSession2<?> gameSession2, ScriptedNpc npc, Tile tile, long depth) {
    if (npc.hasNoBlockedTargets()) {
      return false;
    }

    CharacterBase player = gameSession2.getItemState().getPlayerEntity();
    if (player.getCreatedAt() == depth) {
      if (player.getLocation().equals(tile) && npc.blocksTarget(player.getOwnerName())) {
        // Only perceive targets that the Npc can see.
        if (!Vision.canSeeEntity(gameSession2, npc, player)) {
          return false;
        }

        return true;
      }
    }

    CharacterBase enemy = gameSession2.getNpcState().getNpcAt(tile, depth);
    if (enemy != null) {
      if (npc.blocksTarget(enemy.getOwnerName()) && !npc.getUniqueId().equals(enemy.getUniqueId())) {
        // Only perceive targets that the Npc can see.
        if(!Vision.canSeeEntity(gameSession2, npc, enemy)) {
          return false;
        }
        return true;
      }
    }

    return false;
  }

  /**
   * Resolves the player's melee against the Npc on the task's tile. While path steps remain it
   * returns moveAlongPath's result, so the attack happens only after the player arrives.
   */
  public static boolean performMelee2(GameSession2<?> gameSession2, ActionTask taskParam, long time) {
    final ActionTask task = taskParam;
    if (!task.getPlan().getPath().isEmpty()) {
      return moveAlongPath(gameSession2, task, time);
    }

    CharacterBase character = gameSession2.getItemState().getPlayerEntity();

    // The action is finished before the target check, so even the no-target false return leaves
    // the player with no current action.
    character.finishAction(gameSession2);

    CharacterBase npc = gameSession2.getNpcState().getNpcAt(task.getPosition(), gameSession2.getGlobalStore().getDepth());
    if (npc == null) {
      // the target is no longer on the tile
      Log2.warnWith("Npc moved.. can't attack - nulling action and retrying turn.", CharacterActionLib.class);
      return false;
    }

    // Stays 1 when attacks are disabled, so a disabled attack still costs one unit on top of the
    // current modifier.
    double speedDelta = 1;
    double cost;
    if (character.getStatCalculator().hasMatch(StatusEffect.DISABLE_ATTACK.getStatId())) {
      Log2.info("Player's attacks are disabled. Returning from performMelee()");

      cost = character.getSpeedModifier();
    } else {
      // The melee event script comes from the character definition registered under the player's
      // owner name. An empty or null script means no attack event and no discovery roll, but the
      // turn cost is still charged.
      String event = gameSession2.getNpcState().getCharacterRegistry().getCharacter(character.getOwnerName()).getEventScript(EventType.FOR_MELEE_ATTACK);

      ItemInstance left = character.getAnimator().getEquipment().get(EquipSlot.LEFT_HAND);
      ItemInstance right = character.getAnimator().getEquipment().get(EquipSlot.RIGHT_HAND);

      if (event == null || event.isEmpty()) {
        Log2.logInfo("*** No melee attack event found for " + character.getTypeName() + ", skipping attack..");
      } else {
        // Discovery is tried only when a melee event exists. The message appears only when
        // discoverItem reports true.
        if (left != null && !gameSession2.getQuestState().isKnownItem(left)) {
          Log2.info("Attempting to discover " +left.getDefinition().getName() + " " + left.getInstanceId());
          boolean discovery = gameSession2.getQuestState().rollDiscover(gameSession2.getItemState(), gameSession2.getWorldRandom());
          if (discovery) {
            Log2.info("Discovered " +left.getDefinition().getName() + " " + left.getInstanceId());
            boolean oneTimeDiscovery = gameSession2.getQuestState().discoverItem(gameSession2, left);
            if (oneTimeDiscovery) {
              gameSession2.getEphemeraState().spawnEphemeraAt(EphemeraType.DISCOVERED_ITEM, character.getLocation().up(), character.getCreatedAt(), Color.WHITE);
              MessageQueue msg = MessageQueue.obtain();
              msg.post("Discovered", MessageType.NONE);
              msg.post(left.getDefinition().getFlavorText(), MessageType.NAME);
              gameSession2.getLogState().appendMessage(msg);
            }
          }
        }

        if (right != null && !gameSession2.getQuestState().isKnownItem(right)) {
          Log2.info("Attempting to discover " +right.getDefinition().getName() + " " + right.getInstanceId());
          boolean discovery = gameSession2.getQuestState().rollDiscover(gameSession2.getItemState(), gameSession2.getWorldRandom());
          if (discovery) {
            Log2.info("Discovered " +right.getDefinition().getName() + " " + right.getInstanceId());
            boolean oneTimeDiscovery =gameSession2.getQuestState().discoverItem(gameSession2, right);
            if (oneTimeDiscovery) {
              gameSession2.getEphemeraState().spawnEphemeraAt(EphemeraType.DISCOVERED_ITEM, gameSession2.getItemState().getPlayerEntity().getLocation().up(), gameSession2.getItemState().getPlayerEntity().getCreatedAt(), Color.WHITE);
              MessageQueue msg = MessageQueue.obtain();
              msg.post("Discovered", MessageType.NONE);
              msg.post(right.getDefinition().getFlavorText(), MessageType.NAME);
              gameSession2.getLogState().appendMessage(msg);
            }
          }
        }

        Tile enemyTile = npc.getLocation();
        Tile playerTile = character.getLocation();
        // The player turns toward the target before the event is scheduled, from the player's tile
        // to the enemy's tile.
        faceTowards(character, enemyTile);
        gameSession2.getEffectState().scheduleEventEx(gameSession2, event, playerTile, enemyTile, character.getCreatedAt(), true);
      }

      cost = character.getSpeedModifier();
      // The base melee cost is read through windowDoubleByKey with the world random, so it is
      // drawn through the same random source as the discovery rolls.
      double baseMelee = character.getStatCalculator().windowDoubleByKey(gameSession2.getWorldRandom(), CombatStat.MELEE_ATTACK_TURN_COST);

      if (left == null || right == null) {
        // not dual wielding: base cost only
      } else {
        // dual wielding one-handed weapons lowers the cost by the smaller weapon modifier
        if (left.getDefinition().getGroup() == ItemType.MELEE_TWO_HAND || right.getDefinition().getGroup() == ItemType.MELEE_TWO_HAND) {
          // a two-handed weapon gets no reduction
        } else {
          double leftModifier = left.getModifiers().windowDoubleByKey(gameSession2.getWorldRandom(), CombatStat.MELEE_ATTACK_TURN_COST);
          double rightModifier = right.getModifiers().windowDoubleByKey(gameSession2.getWorldRandom(), CombatStat.MELEE_ATTACK_TURN_COST);

          // The smaller of the two weapon modifiers is subtracted. For example, base 3 with
          // modifiers 1 and 2 gives 3 - 1 = 2.
          double deltaMod = Math.min(leftModifier, rightModifier);

          double reducedMelee = baseMelee - deltaMod;

          // If the reduction reaches zero or below, a positive base becomes 1. For example, base 3
          // with modifiers 3 and 4 gives 0, which is forced to 1. A base that was already zero or
          // below stays 0 here.
          if (reducedMelee <= 0) {
            // clamp based on the original cost
            if (baseMelee > 0) {
              baseMelee = 1;
              Log2.logInfo("CharacterActionLib - Ended up with melee cost < 1 but original > 0, forcing to 1");
            } else {
              baseMelee = 0;
              Log2.logInfo("CharacterActionLib - Ended up with melee cost < 1 but original <= 0, forcing to 0");
            }
          } else {
            baseMelee = reducedMelee;
          }
        }
      }

      // The melee turn cost is never below 1. The spentTurns value then grows by the current
      // modifier plus this cost.
      if (baseMelee <= 0) {
          baseMelee = 1;
      }

      speedDelta =  baseMelee;
    }

    // The new modifier is the old modifier plus the melee cost. For example, 2.0 plus a reduced
    // cost of 2 gives 4.0, and with attacks disabled 2.0 becomes 3.0.
    character.setSpeedModifier(cost + speedDelta);


    return true;
  }

  // Returns true once a step onto the next tile completes or the turn is spent; false while still between tiles or when blocked.
  public static boolean moveAlongPath(GameSession2<?> gameSession2, ActionTask task, long time) {
    // Steps the player toward path.get(0). Each call either finishes that step or places the
    // player part way along it based on elapsed time, so it is meant to be called repeatedly until
    // it returns true.
    List<Tile> path = task.getPlan().getPath();
    if (path == null || path.isEmpty()) {
      // An empty or null path finishes the action and reports true, so callers treat it like a
      // completed turn and do not retry.
      Log2.errorWith("*** ATTEMPT TO MOVE WITH AN EMPTY PATH. CANCELING CURRENT ACTION", CharacterActionLib.class);
      gameSession2.getItemState().getPlayerEntity().finishAction(gameSession2);
      return true;
    }
    Tile nextTile = path.get(0);

    // An Npc on the next tile stops the whole action. The PATH_BLOCKED marker shows on that tile,
    // and finishAction runs with its extra true argument.
    CharacterBase enemy = gameSession2.getNpcState().getNpcAt(nextTile, gameSession2.getGlobalStore().getDepth());
    if (enemy != null) {
      gameSession2.getEphemeraState().spawnEphemeraAt(EphemeraType.PATH_BLOCKED, nextTile, enemy.getCreatedAt(), Color.WHITE);
      gameSession2.getItemState().getPlayerEntity().finishAction(gameSession2, true);
      return false;
    }
    CharacterBase character = gameSession2.getItemState().getPlayerEntity();

    if (character.getStatCalculator().hasMatch(StatusEffect.DISABLE_MOVE.getStatId())) {
      Log2.info("Player's move is disabled");
      // spend a turn without moving
      character.setSpeedModifier(character.getSpeedModifier() + 1);
      return true;
    }

    // A path may start with the tile the player already stands on. That entry is dropped without
    // cost, and the next call moves toward the following tile.
    if (nextTile.equals(character.getLocation())) {
      task.getPlan().getPath().remove(0);// already standing on this tile, drop it from the path

      // A plain MOVE whose only entry was the current tile ends with an ACTION_CANCELLED marker.
      if (task.getAction() == NpcAction.MOVE && task.getPlan().getPath().isEmpty()) {
        gameSession2.getEphemeraState().spawnEphemeraAt(EphemeraType.ACTION_CANCELLED, nextTile, character.getCreatedAt(), Color.WHITE);
        gameSession2.getItemState().getPlayerEntity().finishAction(gameSession2);
      }
      return false;
    }

    boolean setTime = true;

    // A character that already has a deadline keeps it, and only a character without one gets its
    // next time set to now.
    if (character.hasDeadline()) {
      setTime = false;
    }

    if (setTime) {
      character.setNextTime(gameSession2.getEphemeralStore().getTimeMs());
    }

    final float HALF_TILE = 0.5f;
    // The destination is the centre of the next tile, half a tile in from its integer coordinates
    // on both axes.
    WorldPoint destPoint = WorldPoint.of(nextTile.getX() * 1f + HALF_TILE, nextTile.getY() * 1f + HALF_TILE);

    WorldPoint originPoint = WorldPoint.fromTile(character.getLocation());

    WorldPoint delta = destPoint.minus(originPoint);


    long stepTime ;
    // The straight move time is used when either component of delta is zero, and the diagonal move
    // time otherwise.
    if (delta.getX() == 0 || delta.getY() == 0) {
      stepTime = gameSession2.getUpdateCycle().getPlayerUpdater().getPlayerMoveTimeMs();
    } else {
      stepTime = gameSession2.getUpdateCycle().getPlayerUpdater().getDiagonalPlayerMoveTimeMs();
    }
    // Elapsed time runs from the character's last update, which the end of a completed step moves
    // forward to carry over any overshoot.
    long elapsed = gameSession2.getEphemeralStore().getTimeMs() - character.getLastUpdate();

    if (elapsed >= stepTime) {
      // The pooled points are released before returning on this branch, because the code below it
      // is skipped.
      originPoint.release();
      destPoint.release();
      delta.release();

      task.getPlan().getPath().remove(0); // this step is complete

      // The footstep sound is chosen from the tile being entered, before the location is set to
      // it.
      updateFootstepSound(gameSession2, nextTile, character.getCreatedAt());
      character.setLocation(nextTile);
      if (gameSession2.getUpdateCycle().getPlayerUpdater().isRetargetEnabled()) {
        updateCameraFollow(gameSession2, character);
      }

      double cost = character.getSpeedModifier();
      double baseLocomotion = character.getStatCalculator().windowDoubleByKey(gameSession2.getWorldRandom(), CombatStat.MOVE_TURN_COST);

      if (gameSession2.getRewardState().isActive(MoveMode.SPRINT)) {
        // sprinting halves the move cost
        cost = cost + baseLocomotion  / 2.0;
        gameSession2.getEphemeraState().spawnEphemeraAt(EphemeraType.PLAYER_SPRINT, nextTile, character.getCreatedAt(), Color.WHITE);
      } else {
        // Outside a sprint, a base cost of at least 1 first drops any fraction from the running
        // modifier. For example, 2.5 with base 1 becomes 2 + 1 = 3. With a sprint, 2.5 with base 1
        // becomes 2.5 + 0.5 = 3.0.
        if (baseLocomotion >= 1) {
          cost = (int) cost;
        }
        cost = cost + baseLocomotion;
      }
      character.setSpeedModifier(cost);

      ActionType action;
      // The player goes back to idle when this was the last step and otherwise keeps the move
      // state, facing whatever direction it already had.
      if (task.getPlan().getPath().isEmpty()) {
        action = ActionType.IDLE;
      } else {
        action = ActionType.MOVE;
      }
      AnimationKey prevBehavior = character.getBehavior();
      AnimationKey nextBehavior = AnimationKey.fromStateAndDirection(action, prevBehavior.getDirection());

      character.setBehavior(nextBehavior);
      if (task.getAction() == NpcAction.MOVE && task.getPlan().getPath().isEmpty()) {

        character.finishAction(gameSession2);
      } else {
        // When the behavior changed, the next time is reset to -1.
        if (prevBehavior != nextBehavior) {
          character.setNextTime(-1);
        }

        // carry the time left over from this step into the next one
        long newLastUpdate = gameSession2.getEphemeralStore().getTimeMs() + (stepTime - elapsed);
        character.setLastUpdate(newLastUpdate);
      }
      return true;
    }

    // still between tiles: place the character part way along the step
    double deltaX = delta.getX();
    // The step fraction is elapsed over stepTime. For example, elapsed 50 of 200 gives 0.25, so a
    // one-tile move right shifts the centre 0.25 from the origin and shows MOVE_RIGHT.
    double percentAlong = (float) elapsed / stepTime;
    double alongX = Interpolation.lerp(percentAlong, 0.0, deltaX);
    double alongY = Interpolation.lerp(percentAlong, 0.0, delta.getY());

    // When both offsets are zero, at the very start of a step, the current behavior is kept. The x
    // direction wins over y, the same as in faceTowards.
    if (alongX != 0 || alongY != 0) {
      if (alongX > 0) {
        character.setBehavior(AnimationKey.MOVE_RIGHT);
      } else if (alongX < 0) {
        character.setBehavior(AnimationKey.MOVE_LEFT);
      } else if (alongY > 0) {
        character.setBehavior(AnimationKey.MOVE_UP);
      } else if (alongY < 0) {
        character.setBehavior(AnimationKey.MOVE_DOWN);
      }
    }

    character.setCenter(originPoint.getX() + alongX, originPoint.getY() + alongY);

    if (gameSession2.getUpdateCycle().getPlayerUpdater().isRetargetEnabled()) {
      updateCameraFollow(gameSession2, character);
    }

    originPoint.release();
    destPoint.release();
    delta.release();

    return false;
  }

  public static boolean performRangedAttack(GameSession2<?> gameSession2, ActionTask task) {

    // The action is finished and the mode is reset to NORMAL whether or not an event is pending,
    // so a ranged attack always uses up the aim state and returns true.
    gameSession2.getItemState().getPlayerEntity().finishAction(gameSession2);
    ItemInstance selectedAmmo = gameSession2.getEffectState().getSelectedItem();
    // to discover... you need to use it.

    TileEvent event = gameSession2.getEffectState().getPendingEvent();
    if (event != null) {
      if (selectedAmmo != null) {
        ItemInstance right = gameSession2.getItemState().getPlayerEntity().getAnimator().getEquipment().get(EquipSlot.RANGED);
        // Discovery is tried only when the selected ammo is the very instance in the RANGED slot,
        // compared by reference, not by definition.
        if (right != null && (right == selectedAmmo)) {
          if (!gameSession2.getQuestState().isKnownItem(selectedAmmo)) {
            Log2.info("Attempting to discover " +selectedAmmo.getDefinition().getName() + " " + selectedAmmo.getInstanceId());
            boolean discovery = gameSession2.getQuestState().rollDiscover(gameSession2.getItemState(), gameSession2.getWorldRandom());
            if (discovery) {
              Log2.info("Discovered " +selectedAmmo.getDefinition().getName() + " " + selectedAmmo.getInstanceId());
              boolean successDiscov =gameSession2.getQuestState().discoverItem(gameSession2, selectedAmmo);
              if (successDiscov) {
                gameSession2.getEphemeraState().spawnEphemeraAt(EphemeraType.DISCOVERED_ITEM, gameSession2.getItemState().getPlayerEntity().getLocation().up(), gameSession2.getItemState().getPlayerEntity().getCreatedAt(), Palette.white());
                MessageQueue msg = MessageQueue.obtain();
                msg.post("Discovered", MessageType.NONE);
                msg.post(selectedAmmo.getDefinition().getFlavorText(), MessageType.NAME);
                gameSession2.getLogState().appendMessage(msg);
              }

            }
          }
        }
      }
      // The event's name is scheduled from the player's tile to the task's target tile at the
      // task's depth. No turn cost is added in this method.
      gameSession2.getEffectState().scheduleEventEx(gameSession2, event.getName(), gameSession2.getItemState().getPlayerEntity().getLocation(), task.getPosition(), task.getDepth(), false);

    }

    Log2.infoWith("Setting game play to normal from aim click handler in PlayerUpdater", CharacterActionLib.class);
    gameSession2.getEffectState().setMode(GamePlayMode.NORMAL);

    return true;
  }

  public static boolean passTurn(GameSession2<?> gameSession2) {
    // simulate turn cost.
    CharacterBase character = gameSession2.getItemState().getPlayerEntity();
    // Passing costs exactly one unit of spentTurns before the player ticks.
    character.setSpeedModifier(character.getSpeedModifier() + 1);
    // Passing always ends the current action and reports the turn as done.
    gameSession2.getItemState().getPlayerEntity().finishAction(gameSession2);
    return true;
  }

  /**
   * Fires the use triggers of every decoration on the target tile, after walking any remaining
   * path first. It adds no turn cost and always finishes the action.
   */
  public static boolean performInteract(GameSession2<?> gameSession2, ActionTask task, long time) {
    if (!task.getPlan().getPath().isEmpty()) {
      return moveAlongPath(gameSession2, task, time);
    }
    EntityRegistry registry = gameSession2.getPlatformInfo().getRegistry();

    Tile tile = task.getPosition();
    CharacterBase c = gameSession2.getItemState().getPlayerEntity();
    faceTowards(c, tile);

    List<DecoratorDefinition> decorators = gameSession2.getDecoratorState().getDecorations(tile, task.getDepth());
    if (decorators != null) {
      Tile playerLocation = gameSession2.getItemState().getPlayerEntity().getLocation();
      int slen = decorators.size();
      // The loop runs over a copy of the decorations, so changes that firing triggers make to the
      // returned list do not reach this loop. The count comes from the list before it is copied.
      decorators = new ArrayList<>(decorators);
      for (int i = 0; i < slen; i++) {
        DecoratorDefinition speciation = decorators.get(i);
        // any triggers fire.
        List<Trigger<?>> triggers = speciation.getOnUseTriggers();
        for (int j = 0, len = triggers.size(); j < len; j++) {
          Trigger<?> trigger = triggers.get(j);
          // A trigger with a flag condition the player already matches is skipped, while triggers
          // with no condition always fire.
          if (trigger.getFlagCondition() != null && c.getStatCalculator().hasMatch(trigger.getFlagCondition())){
            continue;// skip triggers whose flag condition the player already matches
          }

          // A sound plays only when the trigger's sound effect resolves to a registry entry. It
          // plays at the target tile, before the trigger fires.
          final Descriptor descriptor = registry.findEntry(trigger.getSoundEffect());
          if (descriptor != null) {
            gameSession2.getPlatformInfo().playSoundAt(descriptor, tile, task.getDepth());
          }

          trigger.fire(gameSession2, playerLocation, tile, task.getDepth());
        }

      }
    }
    gameSession2.getItemState().getPlayerEntity().finishAction(gameSession2);
    return true;
  }

  /**
   * Picks the footstep sound for entering a tile. A decoration that overrides the floor decides
   * the material; otherwise the terrain tile does, and HARD_STONE is the fallback.
   */
  public static void updateFootstepSound(GameSession2<?> gameSession2, Tile tile, long depth) {
    List<DecoratorDefinition> decorators = gameSession2.getDecoratorState().getDecorations(tile, depth);
    app.tileset.TileDefinition terrainTile = null;
    Material material = null;
    if (decorators != null) {
      // Decorations are scanned from the end of the list, so the last one that overrides the floor
      // wins.
      for (int i = decorators.size() - 1; i >= 0; i--) {
        DecoratorDefinition decorator = decorators.get(i);
        if (decorator.isMaterialClassOverrideFloor()) {
          material = decorator.getMaterialClass();
          break;
        }
      }
    }
    if (material == null) {
      GridPoint chunkPos = GridPoint.fromPosition(tile, depth);
      BlockChunk chunk = gameSession2.getBiomeDatabase().getChunkCache().getChunk(chunkPos);
      // The grid point is recycled right after the chunk lookup because only the chunk is needed
      // afterwards.
      chunkPos.recycle();
      if (chunk != null) {
        Tile localChunkLocation = CoordinateUtil.toLocalCoords(tile);
        // The chunk stores one byte code per local cell. The tile library turns that code into a
        // tile definition, whose category is the material.
        byte b = chunk.get((int) localChunkLocation.getX(), (int) localChunkLocation.getY());
        terrainTile = gameSession2.getBiomeSelector().getTileLibrary().getTileByCode(b);
        if (terrainTile != null) {
          material = terrainTile.getCategory();
        }
        localChunkLocation.release();
      }
    }
    material = material != null ? material : Material.HARD_STONE;

    // footstep sound by material ordinal
    switch (material.ordinal()) {
      case 1:
        gameSession2.getPlatformInfo().playSoundKey(SoundEvent.WALKING_OUTDOOR);
        break;
      case 2:
        gameSession2.getPlatformInfo().playSoundKey(SoundEvent.WALKING_WATER);
        break;
      case 3:
        gameSession2.getPlatformInfo().playSoundKey(SoundEvent.WALKING_METAL);
        break;
      case 4:
        gameSession2.getPlatformInfo().playSoundKey(SoundEvent.WALKING_WOOD);
        break;
      default:
        gameSession2.getPlatformInfo().playSoundKey(SoundEvent.WALKING);
    }
  }
}
