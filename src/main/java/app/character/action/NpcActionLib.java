/*
 * Carries out an NPC's queued ActionTask. performMelee checks the target tile; if the player or a
 * targeted NPC stands there, it turns the attacker to face the tile and schedules the attacker's
 * melee event script. performMove walks the walker along its plan's path one tile per step,
 * placing its drawn center between tiles while a step is in progress. performWait only clears the
 * action. performMelee returns false only when no target is found. performMove returns false when
 * blocked, mid-step, or after dropping a path entry it already stands on; it returns true when
 * movement is disabled or a step completes.
 */
package app.character.action;

import app.vision.EventType;
import app.vision.Vision;
import app.npc.active.PlayerUpdater;
import app.creature.ActionType;
import app.creature.AnimationKey;
import app.creature.CharacterType;
import app.metrics.filter.StatusEffect;
import npc.ScriptedNpc;
import app.game.session.GameSession2;
import app.geometry.Direction;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.util.log.Log2;
import game.item.equip.EquipSlot;
import messages.MessageQueue;
import messages.MessageType;
import world.math.Interpolation;

public class NpcActionLib {

    /**
     * Slots checked, in this order, for the single discovery attempt a melee attack on the player
     * can make.
     */
    private static final EquipSlot[] discoverableSlots = new EquipSlot[]{EquipSlot.CHEST, EquipSlot.HEAD, EquipSlot.FEET, EquipSlot.BAG};

    private NpcActionLib() {
    }

    /**
     * A missing action, plan or path is logged and returns true without touching the NPC. Past
     * those checks the action is reset first, so even a disabled or invisible-target attack uses
     * it up.
     */
    public static boolean performMelee(GameSession2<?> session, ScriptedNpc attacker, ActionTask action) {
        if (null == action) {
            Log2.error("NpcActionLib.performMelee(): Action is null. Can't perform melee for " + attacker);
            return true;
        }

        if (null == action.getPlan()) {
            Log2.error("NpcActionLib.performMelee(): Path plan is null. Can't perform melee for " + attacker);
            return true;
        }
        if (null == action.getPlan().getPath()) {
            Log2.error("NpcActionLib.performMelee(): Path solution is null. Can't perform melee for " + attacker);
            return true;
        }

        attacker.resetAction(session.getEphemeralStore(), null);

        var attackerCalculator = attacker.getStatCalculator();
        if (attackerCalculator.hasMatch(StatusEffect.DISABLE_ATTACK.getStatId())) {
            Log2.info("NpcActionLib.performMelee() - Npc's attacks are disabled");
            return true;
        }

        var targetCell = action.getPosition();
        var defender = session.getItemState().getPlayerEntity();
        // The player is the defender only when on the target tile and at the action's
        // depth.
        boolean defenderCharacter = defender.getLocation().equals(action.getPosition()) && defender.getCreatedAt() == action.getDepth();
        if (defenderCharacter) {
            if (defender.getStatCalculator().hasMatch(StatusEffect.ENABLE_INVISIBLE.getStatId())) {
                Log2.info("Player is invisible, can't attack");
                return true;
            }
        }
        // An NPC on the tile is a target only when blocksTarget accepts its owner name; any other
        // NPC there is ignored.
        ScriptedNpc defenderNPC = session.getNpcState().getNpcAt(targetCell, action.getDepth());
        boolean defenderNPCBlocking = defenderNPC != null && attacker.blocksTarget(defenderNPC.getOwnerName());
        if (defenderNPCBlocking) {
            if (defenderNPC.getStatCalculator().hasMatch(StatusEffect.ENABLE_INVISIBLE.getStatId())) {
                Log2.info("Defender npc is invisible, can't attack");
                return true;
            }
        }

        // With no FOR_MELEE_ATTACK script the attack is only logged, and the method still returns
        // true.
        if (defenderNPCBlocking || defenderCharacter) {
            var definition = session.getNpcState().getCharacterRegistry().getCharacter(attacker.getOwnerName());
            String attackEvent = definition.getEventScript(EventType.FOR_MELEE_ATTACK);
            if (attackEvent != null) {
                if (defenderCharacter) {
                    // Try to discover the first undiscovered item the player is wearing
                    for (int i = 0; i < discoverableSlots.length; i++) {
                        var equip = defender.getAnimator().getEquipment().get(discoverableSlots[i]);
                        if (equip != null) {
                            // Only the first equipped slot holding an unknown item gets a roll;
                            // the break ends the loop whether the roll succeeds or not, and known
                            // items are passed over.
                            if (!session.getQuestState().isKnownItem(equip)) {
                                Log2.info("Attempting discovery of " + equip.getDefinition().getName() + " " + equip.getInstanceId());
                                if (session.getQuestState().rollDiscover(session.getItemState(), session.getWorldRandom())) {
                                    Log2.info("Discovered " + equip.getDefinition().getName() + " " + equip.getInstanceId());
                                    // discoverItem's result decides only whether the Discovered
                                    // message is posted to the log.
                                    boolean announcement = session.getQuestState().discoverItem(session, equip);
                                    if (announcement) {
                                        var messages = MessageQueue.obtain();
                                        messages.post("Discovered", MessageType.NONE);
                                        messages.post((equip.getDefinition().getName()), MessageType.NAME);
                                        session.getLogState().appendMessage(messages);
                                    }
                                }
                                break;
                            }
                        }

                    }
                }

                var npcLocation = attacker.getLocation();
                // dx is tested before dy, so a diagonal target is faced horizontally: a target at
                // (5,3) seen from (4,4) gives dx 1 and RIGHT_X. Positive dy maps to ABOVE_Y, and
                // with both at 0 the facing is left unchanged.
                long dx = targetCell.getX() - npcLocation.getX();
                long dy = targetCell.getY() - npcLocation.getY();

                // Face the target
                var state = attacker.getBehavior();
                if (dx > 0) {
                    attacker.setBehavior(AnimationKey.fromStateAndDirection(state.getState(), Direction.RIGHT_X));
                } else if (dx < 0) {
                    attacker.setBehavior(AnimationKey.fromStateAndDirection(state.getState(), Direction.LEFT_X));
                } else if (dy > 0) {
                    attacker.setBehavior(AnimationKey.fromStateAndDirection(state.getState(), Direction.ABOVE_Y));
                } else if (dy < 0) {
                    attacker.setBehavior(AnimationKey.fromStateAndDirection(state.getState(), Direction.BELOW_Y));
                }

                var effectManager = session.getEffectState();
                // The scheduled event gets the attacker's tile, the target tile and the depth; no
                // hit or damage is computed here.
                effectManager.scheduleEventEx(session, attackEvent, attacker.getLocation(), action.getPosition(), action.getDepth(), true);
            } else {
                Log2.error("*** No melee event set for npc: " + definition.getType() + " " + definition.getId());
            }
        } else {
            Log2.errorWith("Attempt to attack but no character found in tile: " + targetCell + " @ " + action.getDepth(), NpcActionLib.class);
            attacker.resetAction(session.getEphemeralStore(), null);

            // With no target found, the NPC remembers the player's current tile when it can see
            // the player and forgets it otherwise.
            boolean hasLos = Vision.canSeeEntity(session, attacker, defender);
            var uiCoordinator = session.getUpdateCycle().getNpcUpdater();
            if (hasLos) {
                uiCoordinator.rememberPlayerTile(attacker, defender.getLocation());
            } else {
                uiCoordinator.forgetPlayerTile(attacker);
            }
            return false;
        }
        return true;
    }

    /**
     * time is not read; timing comes from the session's ephemeral clock and the walker's last
     * update.
     */
    public static boolean performMove(GameSession2<?> session, ScriptedNpc walker, long time) {
        var statCalculator = walker.getStatCalculator();
        if (statCalculator.hasMatch(StatusEffect.DISABLE_MOVE.getStatId())) {
            // No movement
            return true;
        }

        var action = walker.getActiveAction();
        // Assumes a non-empty path. The head is the next tile, removed only when the walker
        // already stands on it or the step finishes.
        Tile nextStepCell = action.getPlan().getPath().get(0);
        // Walkers whose type name is the player key skip this check.
        if (!walker.getTypeName().equals(CharacterType.PLAYER.getKey())) {
            var defender = session.getItemState().getPlayerEntity();
            // The player blocks the step only when the depths match.
            if (walker.getCreatedAt() == defender.getCreatedAt() && nextStepCell.equals(defender.getLocation())) {
                // Next tile is occupied by the player
                walker.resetAction(session.getEphemeralStore(), null);
                walker.setNextTime(-1);
                return false;
            }
        }
        var npcState = session.getNpcState();
        var globalStore = session.getGlobalStore();
        // Other NPCs are looked up at the global store's depth, not the walker's. Any NPC other
        // than the walker blocks the step, and the speed modifier is set to the next turn number.
        ScriptedNpc npc = npcState.getNpcAt(nextStepCell, globalStore.getDepth());
        if (npc != null && npc != walker) {
            walker.setSpeedModifier(session.getEphemeralStore().getTurn() + 1);
            walker.resetAction(session.getEphemeralStore(), null);
            walker.setNextTime(-1);
            return false;
        }

        var currentLocation = walker.getLocation();
        // A path head equal to the current tile is dropped without moving; if that empties a MOVE
        // path, the action is reset.
        if (nextStepCell.equals(walker.getLocation())) {
            action.getPlan().getPath().remove(0);

            if (action.getAction() == NpcAction.MOVE && action.getPlan().getPath().isEmpty()) {
                Log2.error("Failure in npc lib.move - last cell to move to was where npc already was..");
                walker.resetAction(session.getEphemeralStore(), null);
                walker.setNextTime(-1);
            }
            return false;
        }

        if (!walker.hasDeadline()) {
            walker.setNextTime(session.getEphemeralStore().getTimeMs());
        }
        var walkerPositionCell = WorldPoint.fromTile(walker.getLocation());
        // Target point is the next tile offset by half a tile on each axis.
        final var nextStepCenter = WorldPoint.of(nextStepCell.getX() * 1.0f + 0.5f, nextStepCell.getY() * 1.0f + 0.5f);
        var cellPointDifference = nextStepCenter.minus(walkerPositionCell);

        var cellTileDifference = nextStepCell.minus(currentLocation);
        // A step that changes both x and y is diagonal and uses the diagonal move time.
        var isDiagonal = (cellTileDifference.getX() != 0 && cellTileDifference.getY() != 0);
        // The tile difference is released once read; the point difference is released once on each
        // exit below.
        cellTileDifference.release();

        long duration;
        PlayerUpdater playerUpdate = session.getUpdateCycle().getPlayerUpdater();
        if (isDiagonal) {
            // Diagonal
            duration = playerUpdate.getDiagonalNonPlayerMoveTimeMs();
        } else {
            duration = playerUpdate.getNonPlayerMoveTimeMs();
        }
        long timeElapsed = session.getEphemeralStore().getTimeMs() - walker.getLastUpdate();
        // Interpolation happens only when the current or next tile is visited; when neither is,
        // the step completes at once even if time remains.
        if (timeElapsed < duration && (session.getItemState().isVisited(currentLocation) || session.getItemState().isVisited(nextStepCell))) {
            // Step still in progress: place the walker between the two tiles
            float offset = (float) timeElapsed / duration;

            // Example: duration 200 ms with 50 ms elapsed gives offset 0.25, so a one-tile step
            // right moves the center 0.25 along x.
            double horizontalChange = Interpolation.lerp(offset, 0, cellPointDifference.getX());
            double verticalChange = Interpolation.lerp(offset, 0, cellPointDifference.getY());
            cellPointDifference.release();

            // Horizontal change picks the animation before vertical, so diagonal steps show
            // MOVE_LEFT or MOVE_RIGHT.
            if (horizontalChange > 0) {
                walker.setBehavior(AnimationKey.MOVE_RIGHT);
            } else if (horizontalChange < 0) {
                walker.setBehavior(AnimationKey.MOVE_LEFT);
            } else if (verticalChange > 0) {
                walker.setBehavior(AnimationKey.MOVE_UP);
            } else if (verticalChange < 0) {
                walker.setBehavior(AnimationKey.MOVE_DOWN);
            }

            walker.setCenter(walkerPositionCell.getX() + horizontalChange, walkerPositionCell.getY() + verticalChange);
            return false;
        }
        cellPointDifference.release();
        action.getPlan().getPath().remove(0);
        // Location is set before moveNpc, which receives the old tile.
        walker.setLocation(nextStepCell);
        npcState.moveNpc(walker, currentLocation);

        // IDLE once the path runs out, otherwise MOVE, keeping the current facing.
        ActionType nextActionType = action.getPlan().getPath().isEmpty()
                ? ActionType.IDLE
                : ActionType.MOVE;
        var before = walker.getBehavior();
        var beforeDirection = before.getDirection();
        var after = AnimationKey.fromStateAndDirection(nextActionType, beforeDirection);

        walker.setBehavior(after);

        // Only a MOVE action ends when its path empties; other actions keep their ActionTask with
        // an empty path.
        if (action.getAction() == NpcAction.MOVE && action.getPlan().getPath().isEmpty()) {
            walker.resetAction(session.getEphemeralStore(), null);
            walker.setNextTime(-1);
        } else {
            if (before != after) {
                walker.setNextTime(-1);
            }
            // Overrun time carries over: duration 200 with 260 ms elapsed sets the last update 60
            // ms before now, so the next step starts 60 ms along.
            walker.setLastUpdate(session.getEphemeralStore().getTimeMs() + (duration - timeElapsed));
        }
        return true;
    }

    /**
     * Clears the active action and always reports it handled.
     */
    public static boolean performWait(GameSession2<?> session, ScriptedNpc activeNPC) {
        var ephemeralStore = session.getEphemeralStore();
        activeNPC.resetAction(ephemeralStore, null);
        return true;
    }
}
