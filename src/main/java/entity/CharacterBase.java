/*
 * Holds one character's tile position, timing fields, active effects, stats and inventory, and
 * reacts to game events on its behalf. runEvents first lets equipped gear apply the modifiers for
 * an event, then runs or schedules the matching code from each active effect. addEffect checks a
 * stat label, fires birth effects and then either merges a new effect into an existing one by id
 * or appends it. finishAction ends the current action and either chains a move to the next path
 * tile or returns the character to idle. The effect list, the stat aggregator and the timing
 * fields are shared by these methods.
 */
package entity;

import app.vision.EventType;
import app.character.action.ActionTask;
import app.character.action.NpcAction;
import app.creature.ActionType;
import app.creature.AnimationKey;
import app.creature.CharacterType;
import app.effects.ActiveEffect;
import app.effects.EffectDefinition;
import app.effects.EffectTrigger;
import app.effects.EffectType;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.aggregate.MetricAggregator;
import app.metrics.aggregate.MetricIndex;
import app.stat.base.StatId;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.metrics.filter.SimpleStatId;
import app.metrics.filter.StatusEffect;
import app.geometry.Tile;
import app.item.TriggerType;
import game.item.equip.EquippedGear;
import game.item.equip.Inventory;
import app.path.plan.PossiblePlan;
import app.state.EventController;
import app.state.TurnState;
import app.game.session.GameSession2;
import app.util.log.Log2;
import messages.MessageQueue;
import messages.MessageType;

import java.util.ArrayList;
import java.util.List;

/**
 * Position is stored twice: as a tile and as a double center point; setLocation keeps the two in
 * step, while setCenter changes only the center.
 */
public class CharacterBase {
    private double centerX;
    private double centerY;

    private ActionTask activeAction;
    private long lastUpdate;
    private long nextTime;
    private long stepTime;
    private long recoveryTime;
    private double spentTurns = 0.0;

    private final String uniqueId;
    private final String typeName;
    private final String ownerName;
    private Tile location;
    private long depth;
    private final boolean player;
    /**
     * Active effects in the order they were added; addEffect appends at the end and runEvents
     * walks this list by index.
     */
    private final List<ActiveEffect> events;
    private final GameDataRegistry stats;
    private AnimationKey behavior;
    private final Inventory inventory;
    /**
     * Status-effect index that statCalculator reads together with the base stats.
     */
    private final MetricIndex statusEffects;
    private final MetricAggregator statCalculator;

    private long deathEndTime;
    private boolean dying;


    public boolean isPlayer() {
        return player;
    }

    /**
     * Each handled case works in the same way: equipment modifiers run first with the TriggerType
     * that matches the event, then each active effect may supply a tile-effect key (run at once)
     * and an event key (scheduled); a null key means that effect does not react. The loop bound is
     * read before the switch, so effects appended while the loop runs are not visited in this
     * call.
     */
    public void runEvents(GameSession2<?> sess, EventType type, Tile atLoc, Tile toLoc, long time) {
        // Equipment comes from the inventory, whose gear reacts before any active effect.
        EquippedGear equipped = getAnimator().getEquipment();
        EventController state = sess.getEffectState();
        EffectDefinition def;
        // The size is taken once, so an effect added by a triggered effect during the loop waits
        // until the next event.
        int sz = this.events.size();
        switch (type) {
            case ON_DAMAGE_TAKEN:
                equipped.applyModifiers(
                        sess,
                        TriggerType.ON_DAMAGE_TAKEN,
                        atLoc,
                        toLoc,
                        time
                );
                for (int i = 0; i < sz; i++) {
                    def = this.events.get(i).getDefinition();
                    String k = def.getTypeEffect(EffectType.ON_DAMAGE_TAKEN);
                    if (k != null) {
                        state.runTileEffect(sess, k, atLoc, toLoc, time);
                    }
                    k = def.getEventEffect(EffectTrigger.ON_DAMAGE_TAKEN);
                    if (k != null) {
                        state.scheduleEvent(sess, k, atLoc, toLoc, time);
                    }
                }
                break;
            case ON_BEING_CRIT_HIT:
                equipped.applyModifiers(
                        sess,
                        TriggerType.BEING_CRIT_HIT,
                        atLoc,
                        toLoc,
                        time
                );
                for (int i = 0; i < sz; i++) {
                    def = this.events.get(i).getDefinition();
                    String k = def.getTypeEffect(EffectType.ON_BEING_CRIT);
                    if (k != null) {
                        state.runTileEffect(sess, k, atLoc, toLoc, time);
                    }
                    k = def.getEventEffect(EffectTrigger.ON_BEING_CRIT);
                    if (k != null) {
                        state.scheduleEvent(sess, k, atLoc, toLoc, time);
                    }
                }
                break;
            case ON_BEING_HIT:
                equipped.applyModifiers(
                        sess,
                        TriggerType.BEING_HIT,
                        atLoc,
                        toLoc,
                        time
                );
                for (int i = 0; i < sz; i++) {
                    def = this.events.get(i).getDefinition();
                    String k = def.getTypeEffect(EffectType.ON_BEING_HIT);
                    if (k != null) {
                        state.runTileEffect(sess, k, atLoc, toLoc, time);
                    }
                    k = def.getEventEffect(EffectTrigger.ON_BEING_HIT);
                    if (k != null) {
                        state.scheduleEvent(sess, k, atLoc, toLoc, time);
                    }
                }
                break;
            case ON_MELEE_HIT:
                equipped.applyModifiers(
                        sess,
                        TriggerType.ON_MELEE_STRIKE,
                        atLoc,
                        toLoc,
                        time
                );
                for (int i = 0; i < sz; i++) {
                    def = this.events.get(i).getDefinition();
                    String k = def.getTypeEffect(EffectType.ON_MELEE_HIT);
                    if (k != null) {
                        state.runTileEffect(sess, k, atLoc, toLoc, time);
                    }
                    k = def.getEventEffect(EffectTrigger.ON_MELEE_HIT);
                    if (k != null) {
                        state.scheduleEvent(sess, k, atLoc, toLoc, time);
                    }
                }
                break;
            case ON_MELEE_CRIT:
                equipped.applyModifiers(
                        sess,
                        TriggerType.ON_CRIT_MELEE_STRIKE,
                        atLoc,
                        toLoc,
                        time
                );
                for (int i = 0; i < sz; i++) {
                    def = this.events.get(i).getDefinition();
                    String k = def.getTypeEffect(EffectType.ON_MELEE_CRIT);
                    if (k != null) {
                        state.runTileEffect(sess, k, atLoc, toLoc, time);
                    }
                    k = def.getEventEffect(EffectTrigger.ON_MELEE_CRIT);
                    if (k != null) {
                        state.scheduleEvent(sess, k, atLoc, toLoc, time);
                    }
                }
                break;
            case ON_RANGED_CRIT:
                equipped.applyModifiers(
                        sess,
                        TriggerType.ON_CRIT_RANGED_STRIKE,
                        atLoc,
                        toLoc,
                        time
                );
                for (int i = 0; i < sz; i++) {
                    def = this.events.get(i).getDefinition();
                    String k = def.getTypeEffect(EffectType.ON_RANGED_CRIT);
                    if (k != null) {
                        state.runTileEffect(sess, k, atLoc, toLoc, time);
                    }
                    k = def.getEventEffect(EffectTrigger.ON_RANGED_CRIT);
                    if (k != null) {
                        state.scheduleEvent(sess, k, atLoc, toLoc, time);
                    }
                }
                break;
            case ON_RANGED_HIT:
                equipped.applyModifiers(
                        sess,
                        TriggerType.ON_RANGED_STRIKE,
                        atLoc,
                        toLoc,
                        time
                );
                for (int i = 0; i < sz; i++) {
                    def = this.events.get(i).getDefinition();
                    String k = def.getTypeEffect(EffectType.ON_RANGED_HIT);
                    if (k != null) {
                        state.runTileEffect(sess, k, atLoc, toLoc, time);
                    }
                    k = def.getEventEffect(EffectTrigger.ON_RANGED_HIT);
                    if (k != null) {
                        state.scheduleEvent(sess, k, atLoc, toLoc, time);
                    }
                }
                break;
            case ON_MOVE:
                equipped.applyModifiers(
                        sess,
                        TriggerType.ON_MOVE,
                        atLoc,
                        toLoc,
                        time
                );
                for (int i = 0; i < sz; i++) {
                    def = this.events.get(i).getDefinition();
                    String k = def.getTypeEffect(EffectType.ON_MOVE);
                    if (k != null) {
                        state.runTileEffect(sess, k, atLoc, toLoc, time);
                    }
                    k = def.getEventEffect(EffectTrigger.ON_MOVE);
                    if (k != null) {
                        state.scheduleEvent(sess, k, atLoc, toLoc, time);
                    }
                }
                break;
            // Special attacks only reach equipment; active effects are not consulted for this
            // event.
            case FOR_SPECIAL_ATTACK:
                equipped.applyModifiers(
                        sess,
                        TriggerType.ON_SPECIAL_ATTACK_USAGE,
                        atLoc,
                        toLoc,
                        time
                );
                break;
            // These event types are accepted but have no effect here.
            case FOR_MELEE_ATTACK:
                break;
            case ON_CRIT_DEATH:
                break;
            case ON_LEVEL_GAIN:
                break;
            case ON_RALLY_REACHED:
                break;
            case ON_ROOST_REACHED:
                break;
            // Death reaches active effects only; equipment modifiers are not applied for this
            // event.
            case ON_DEATH:
                for (int i = 0; i < sz; i++) {
                    def = this.events.get(i).getDefinition();
                    String k = def.getTypeEffect(EffectType.ON_DEATH);
                    if (k != null) {
                        state.runTileEffect(sess, k, atLoc, toLoc, time);
                    }
                    k = def.getEventEffect(EffectTrigger.ON_DEATH);
                    if (k != null) {
                        state.scheduleEvent(sess, k, atLoc, toLoc, time);
                    }
                }
                break;
            // Any event type without a case is logged as an error with its key rather than thrown.
            default:
                Log2.errorWith(
                        "**** Havent handled " + type.getKey() + " in CharacterBase.runEvents()",
                        this);
        }
    }

    /**
     * startLoc must be non-null because recomputeCenter reads it before the constructor returns.
     * The player flag is fixed here by comparing typeName with the player type key.
     */
    public CharacterBase(String uniqueId, String  typeName, String ownerName, Tile startLoc, long depth, AnimationKey direction, GameDataRegistry stats) {
        this.uniqueId = uniqueId;
        this.typeName = typeName;
        this.ownerName = ownerName;
        this.location = startLoc;
        this.depth = depth;
        this.player = CharacterType.PLAYER.getKey().equals(typeName);
        this.events = new ArrayList<>();
        this.stats = stats;
        this.behavior = direction;

        // The slot count comes from the INVENTORY_SLOTS stat and is truncated by the int cast, so
        // a value of 12.7 gives 12 slots.
        final RangedValue itemSlotData = stats.getTarget(CharacterStat.INVENTORY_SLOTS);
        this.inventory = new Inventory(this, (int)itemSlotData.getValue());
        this.statusEffects = new MetricIndex();
        // The aggregator is built on the same registry and index that this class keeps, so status
        // effects added to the index show up in its results.
        this.statCalculator = new MetricAggregator(stats, statusEffects);
        // A value of -1 marks that no death end time has been set.
        this.deathEndTime = -1L;
        this.dying = false;
        this.recomputeCenter();
    }

    /**
     * Places the center in the middle of the tile: tile (3, 4) gives (3.5, 4.5).
     */
    private void recomputeCenter() {
        this.centerX = ((location.getX() * 1.0f) + 0.5f);
        this.centerY = ((location.getY() * 1.0f) + 0.5f);
    }

    /**
     * Replaces the task and stamps lastUpdate with the current turn time, so a null task also
     * marks when the character went idle.
     */
    public void resetAction(TurnState state, ActionTask task) {
        this.activeAction = task;
        this.setLastUpdate(state.getTimeMs());
    }

    /**
     * With keepTime true the old lastUpdate is kept, which lets a chained step continue from the
     * previous step's timing.
     */
    public void resetActionConditional(TurnState state, ActionTask task, boolean keepTime) {
        this.activeAction = task;
        if (!keepTime) {
            this.setLastUpdate(state.getTimeMs());
        }
    }

    /* setters */
    public void setDeathEndTime(long tm) {
        this.deathEndTime = tm;
    }
    public void setCreatedAt(long depth) {
        this.depth = depth;
    }
    public void setInitialized(boolean dying) {
        this.dying = dying;
    }
    public void setLastUpdate(long lastUpdate) {
        this.lastUpdate = lastUpdate;
    }
    public void setNextTime(long nextTime) {
        this.nextTime = nextTime;
    }
    public void setStepTime(long stepTime) {
        this.stepTime = stepTime;
    }
    public void setSpeedModifier(double spentTurns) {
        this.spentTurns = spentTurns;
    }
    public void setRecoveryTime(long recoveryTime) {
        this.recoveryTime = recoveryTime;
    }
    public void setBehavior(AnimationKey direction) {
        this.behavior = direction;
    }
    /**
     * Also resets the center to the tile middle, which drops any offset set earlier through
     * setCenter.
     */
    public void setLocation(Tile location) {
        this.location = location;
        recomputeCenter();
    }
    /**
     * Changes only the drawn center; location is untouched until the next setLocation.
     */
    public void setCenter(double x, double y) {
        this.centerX = x;
        this.centerY = y;
    }

    /**
     * The order is: label check, then birth effects, then merge or add. A label match exits before
     * anything runs. Birth effects fire even when the effect only merges into an existing entry,
     * and they use this character's location for both tiles and its depth as the last argument.
     */
    public void addEffect(GameSession2<?> sess, ActiveEffect effect) {
        // If already present, extend its remaining turns or time instead of adding it again
        EffectDefinition def = effect.getDefinition();
        // Get associated stat + get currently active for this id
        String keyName = def.getLabel();
        // An effect without a label skips the duplicate check and always goes on to birth effects.
        if (keyName != null) {
            final StatusEffect eff = StatusEffect.fromKey(keyName);
            // A label that is not a known status effect is looked up as a plain stat id in the
            // default category.
            final SimpleStatId retrieve = eff == null ?
                    new SimpleStatId(keyName, StatId.defaultCategory()) :
                    eff.getStatId();
            // Skip when a matching stat is already active
            if (getStatCalculator().hasMatch(retrieve)) {
                return;
            }
        }
        String code = def.getTypeEffect(EffectType.ON_BIRTH);
        if (code != null) {
            EventController state = sess.getEffectState();
            state.runTileEffect(sess, code, this.location, this.location, depth);
        }
        String eventId = def.getEventEffect(EffectTrigger.ON_BIRTH);
        if (eventId != null) {
            EventController state = sess.getEffectState();
            state.scheduleEvent(sess, eventId, this.location, this.location, depth);
        }
        ActiveEffect match;
        boolean found = false;
        int sz = this.events.size();
        // Matches by definition id. On a match the longer remaining duration wins: an existing 3
        // turns and a new 5 gives 5, while an existing 5 and a new 3 stays at 5. The new effect
        // object itself is dropped.
        for (int i = 0; i < sz; i++) {
            match = this.events.get(i);
            EffectDefinition defExist = match.getDefinition();
            if (defExist.getId().equals(def.getId())) {
                found = true;
                // The definition of the existing entry decides whether turns or time are compared.
                if (defExist.hasTurns()) {
                    match.setTurnsLeft(Math.max(match.getTurnsLeft(), effect.getTurnsLeft()));
                }
                else {
                    match.setTimeLeft(Math.max(match.getTimeLeft(), effect.getTimeLeft()));
                }
                break;
            }
        }
        if (!found) {
            this.events.add(effect);
            // A notice is posted only for a new entry that is positive, not stackable and not yet
            // processed, so merges and negative effects stay silent.
            if (def.isPositive()) {
                // Onscreen message if not stackable & not yet processed
                if (!def.isStackable()) {
                    if (!effect.isProcessed()) {
                        MessageQueue profQueue = MessageQueue.obtain();
                        // The name line comes from the character registered under ownerName, not
                        // from this character, and it is queued before the effect's message so
                        // they appear in that order.
                        profQueue.post(sess.getNpcState().getCharacterRegistry().getCharacter(this.ownerName).getDisplayName(), MessageType.NAME);
                        profQueue.post(def.getMessage(), MessageType.NONE);
                        sess.getLogState().appendMessage(profQueue);
                    }
                }
            }
        }
    }

    /**
     * Same as finishAction(sess, false), so a pending path is allowed to continue.
     */
    public void finishAction(GameSession2<?> sess) {
        finishAction(sess, false);
    }

    /*
      If the current plan still has a path and forceClose is not set, keep moving to the next tile
      without resetting lastUpdate; otherwise clear the action and go idle.
     */
    public void finishAction(GameSession2<?> sess, boolean forceClose) {
        // Clearing nextTime makes hasDeadline false and sends getEffectiveTime back to lastUpdate.
        this.nextTime = -1;
        // Only a character with life above zero can chain a move or go idle; this is the inverse
        // of isDead, so a life of exactly 0 takes the else branch.
        if (this.getStats().getTarget(CharacterStat.LIFE).getValue() > 0) {
            final ActionTask activeTask = this.getActiveAction();
            if (activeTask != null && !forceClose) {
                PossiblePlan plan = activeTask.getPlan();
                // All four checks are needed before path element 0 is read: a plan that is
                // incomplete, has no path or has an empty path falls through to idle.
                if (plan != null && plan.isComplete() && plan.hasPath() && !plan.getPath().isEmpty()) {
                    // Continue moving toward the next tile of the current path
                    Tile nextTile = plan.getPath().get(0);
                    // keepTime is true so lastUpdate keeps its old value while the next step
                    // starts. The new task and its move handler are given its depth.
                    resetActionConditional(sess.getEphemeralStore(), new ActionTask(NpcAction.MOVE, sess.getPurchaseState().findRouteForTile(
                            sess, this, this.getLocation(), nextTile, this.depth
                    ), nextTile, this.depth), true);
                    return;
                }
            }
            resetAction(sess.getEphemeralStore(), null);
            // Keeps the facing direction but switches the animation state to idle.
            this.setBehavior(AnimationKey.fromStateAndDirection(ActionType.IDLE, this.getBehavior().getDirection()));
            // Setting the same tile again snaps the center back to the tile middle after any
            // offset left by movement.
            this.setLocation(this.getLocation());
        }
        else {
            // A dead character only loses its task; behavior and center are left as they were.
            resetAction(sess.getEphemeralStore(), null);
        }
    }

    /* getters */
    public ActionTask getActiveAction() {
        return activeAction;
    }
    public GameDataRegistry getStats() {
        return stats;
    }
    public long getDeathEndTime() {
        return deathEndTime;
    }
    public String getOwnerName() {
        return ownerName;
    }
    public String getTypeName() {
        return typeName;
    }
    public long getCreatedAt() {
        return depth;
    }
    public MetricAggregator getStatCalculator() {
        return statCalculator;
    }
    /**
     * This returns the live list, so changes made by callers are seen by runEvents and addEffect.
     */
    public List<ActiveEffect> getEffects() {
        return events;
    }
    public String getUniqueId() {
        return uniqueId;
    }
    /**
     * Returns the inventory; runEvents takes the equipped gear from here.
     */
    public Inventory getAnimator() {
        return inventory;
    }
    public long getLastUpdate() {
        return lastUpdate;
    }
    /**
     * A positive nextTime wins; zero or -1 (set by finishAction) falls back to lastUpdate, so a
     * pending time of 0 is treated as unset.
     */
    public long getEffectiveTime() {
        return this.nextTime > 0 ? this.nextTime : this.lastUpdate;
    }
    public long getStepTime() {
        return stepTime;
    }
    public double getSpeedModifier() {
        return spentTurns;
    }
    public long getRecoveryTime() {
        return recoveryTime;
    }
    public MetricIndex getStatusEffects() {
        return statusEffects;
    }
    public AnimationKey getBehavior() {
        return behavior;
    }
    public Tile getLocation() {
        return location;
    }
    public double getCenterX() {
        return centerX;
    }
    public double getCenterY() {
        return centerY;
    }
    /**
     * Reads the current LIFE value on each call, so a life of 0 already counts as dead.
     */
    public boolean isDead() {
        return getStats().getTarget(CharacterStat.LIFE).getValue() <= 0;
    }
    public boolean isInitialized() {
        return dying;
    }
    /**
     * Uses the same positive test as getEffectiveTime, so the two always agree on whether nextTime
     * applies.
     */
    public boolean hasDeadline() {
        return this.nextTime > 0;
    }
}
