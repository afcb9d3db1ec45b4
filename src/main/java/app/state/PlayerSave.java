/*
 * Holds the player character together with the visited-tile set and the death effect and event
 * name lists, and moves that state between the scene store and the entity. The constructor builds
 * a placeholder player from the configured spawn tile and registry stats. onInit then overwrites
 * behavior, position, depth, turn, stats, status effects, resource targets, effects, inventory and
 * death lists from the store, falling back to spawn values or default stats where entries are
 * missing. onSave writes the same fields back under the same keys, so the two methods must change
 * together. Visited tiles are only set and read here, not stored.
 */
package app.state;

import app.character.action.ActionTask;
import app.config.GameSetting;
import app.config.GameSettings;
import app.creature.AnimationKey;
import app.creature.CharacterType;
import app.db.schema.entity.PlayerField;
import app.effects.ActiveEffect;
import app.game.session.GameSession2;
import app.game.session.SessionListener;
import app.geometry.Tile;
import app.memory.MemoryHeader;
import app.metrics.aggregate.GameDataRegistry;
import app.metrics.aggregate.MetricIndex;
import app.metrics.entry.CharacterStat;
import app.metrics.entry.RangedValue;
import app.util.log.Log2;
import app.util2.KeyValue;
import app.util2.ListCodec;
import app.util2.ParseUtil;
import entity.CharacterBase;
import game.item.equip.Inventory;
import game.item.stack.ItemStack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

public class PlayerSave implements SessionListener {
    /**
     * Starts true, and onInit sets it true again; apart from that, only setActive changes it.
     */
    private boolean active = true;

    private final SceneStore database;

    /**
     * Spawn position in world units; it is only used when the store has no saved coordinate.
     */
    private final long spawnX, spawnY, spawnZ;
    private final CharacterBase playerEntity;
    private final Set<Tile> visited;
    private final List<String> deathEffects, deathEvents;

    public PlayerSave(SceneStore database, NpcCache npCache, GameSettings settings) {
        this.database = database;

        long spawnTileX = ParseUtil.parseLongWithFallback(
                settings.getString(GameSetting.PLAYER_START_X), GameSetting.PLAYER_START_X.getDefault());
        long spawnTileY = ParseUtil.parseLongWithFallback(
                settings.getString(GameSetting.PLAYER_START_Y), GameSetting.PLAYER_START_Y.getDefault());

        spawnZ = ParseUtil.parseLongWithFallback(
                settings.getString(GameSetting.PLAYER_START_Z), GameSetting.PLAYER_START_Z.getDefault());

        // Converts a tile index to the centre of its 64-unit span, so tile 3 gives 3 * 64 + 32 =
        // 224.
        spawnX = spawnTileX * 64 + 32;
        spawnY = spawnTileY * 64 + 32;

        Tile.of(spawnX, spawnY);

        // Stats are copied from the NPC cache registry under the player type key, so the entity
        // does not share the registry's instance.
        GameDataRegistry stats0 = npCache.getCharacterRegistry()
                .copyStats(CharacterType.PLAYER.getKey());

        // Placed at (0, 0) with depth 0; onInit sets the real location and depth.
        playerEntity = new CharacterBase(
                CharacterType.PLAYER.getValue(),
                CharacterType.PLAYER.getKey(),
                CharacterType.PLAYER.getValue(), Tile.of(0, 0),
                0L, AnimationKey.IDLE_RIGHT, stats0);
        visited = new HashSet<>();

        deathEffects = new ArrayList<>();
        deathEvents = new ArrayList<>();
    }

    @Override
    public void onInit(GameSession2<?> session) {
        Log2.infoWith("Loading " + PlayerSave.class.getSimpleName() + " from database", this);

        active = true;

        KeyValue<String> stageState = database.getStringValues().get(PlayerField.PLAYER_STATE_NAME.getColumnName());
        // A missing entry or an unknown key both end up as IDLE_RIGHT.
        AnimationKey state = stageState == null ? null : AnimationKey.fromKey(stageState.getValue());

        if (state == null) {
            state = AnimationKey.IDLE_RIGHT;
        }

        playerEntity.setBehavior(state);

        KeyValue<Long> storedX = database.getIntValues().get(PlayerField.PLAYER_WORLD_X.getColumnName());
        // Each axis falls back on its own, so a save holding only X still takes spawnY.
        long x = storedX == null ? spawnX : storedX.getValue();
        KeyValue<Long> storedY = database.getIntValues().get(PlayerField.PLAYER_WORLD_Y.getColumnName());
        long y = storedY == null ? spawnY : storedY.getValue();
        playerEntity.setLocation(Tile.of(x, y));
        // The global store gets the same position as floats, so it matches the entity.
        session.getGlobalStore().setPositionXY(x * 1f, y * 1f);
        KeyValue<Long> storedZ = database.getIntValues().get(PlayerField.PLAYER_WORLD_Z.getColumnName());
        long z = storedZ == null ? spawnZ : storedZ.getValue();
        // Z is kept in the entity's depth, and onSave writes it back from getCreatedAt.
        playerEntity.setCreatedAt(z);
        session.getGlobalStore().setDepth(z);

        // The last handled turn is kept in the spentTurns, and defaults to 0 when it is not
        // stored.
        KeyValue<Double> t = database.getRealValues().get(PlayerField.PLAYER_LAST_HANDLED_TURN.getColumnName());
        double lastTurn = t == null ? 0 : t.getValue();
        // onSave writes this value back from getSpeedModifier.
        playerEntity.setSpeedModifier(lastTurn);

        // Runs after the location and depth have been applied to the entity and the global store.
        session.getUpdateCycle().getPlayerUpdater().refreshView();

        // A null result means no stats were saved for this id, so the else branch installs
        // defaults and leaves status effects and the alive flag untouched.
        GameDataRegistry stats0 = database.getMemoryStore().gather(playerEntity.getUniqueId());
        if (stats0 != null) {
            playerEntity.getStats().restoreFrom(stats0);

            // Cleared before reloading, so status effects from an earlier session are not carried
            // over.
            playerEntity.getStatusEffects().clear();

            List<MemoryHeader> statusEffectHeaders = database.getStatLinks().get(playerEntity.getUniqueId());
            if (statusEffectHeaders != null) {
                // Each header's id names a stored registry, and its label becomes the
                // status-effect key, mirroring how onSave stores them.
                for (int i = 0, m = statusEffectHeaders.size(); i < m; i++) {
                    MemoryHeader statusEffectHeader = statusEffectHeaders.get(i);
                    GameDataRegistry stats1 = database.getMemoryStore().gather(statusEffectHeader.getId());
                    playerEntity.getStatusEffects().putLongEntry(statusEffectHeader.getLabel(), stats1);
                }
            }

            // A stored life value of zero or below marks the player dead; this check runs only
            // when saved stats exist.
            if (playerEntity.getStats().getTarget(CharacterStat.LIFE).getValue() <= 0) {
                session.getUpdateCycle().getPlayerUpdater().setAlive(false);
            }
        } else {
            GameDataRegistry defaultStats
                    = session.getNpcState().getCharacterRegistry().copyStats(CharacterType.PLAYER.getKey());
            playerEntity.getStats().restoreFrom(defaultStats);
        }

        // Applied after the stats are restored, so these stored targets replace the restored
        // values; onSave stores gold and extra game life here.
        List<RangedValue> itemTargets = database.getRemoteResources().get(playerEntity.getUniqueId());
        if (itemTargets != null) {
            for (int i = 0, m = itemTargets.size(); i < m; i++) {
                playerEntity.getStats().putTarget(itemTargets.get(i));
            }
        }

        List<ActiveEffect> events = playerEntity.getEffects();

        // Each current effect is reset before the list is emptied and refilled from the store.
        for (int i = 0, m = events.size(); i < m; i++) {
            events.get(i).reset();
        }

        events.clear();

        List<ActiveEffect> mappedEvents = database.getCharacterEffects().get(playerEntity.getUniqueId());
        if (mappedEvents != null) events.addAll(mappedEvents);

        // inventory

        Inventory inventory = database.getInventory().get(playerEntity.getUniqueId());

        playerEntity.getAnimator().getEquipment().replaceAll(inventory.getEquipment());

        // Stacks are rebuilt item by item; an item that cannot be added is logged and skipped, and
        // loading continues.
        playerEntity.getAnimator().getStacks().clear();
        for (int i = 0; i < inventory.getStacks().getStackCount(); i++) {
            ItemStack equippedStack = inventory.getStacks().getStack(i);
            for (int j = 0; j < equippedStack.size(); j++) {
                if (!playerEntity.getAnimator().getStacks().add(equippedStack.get(j))) {
                    Log2.errorWith("**** Failed to add item to player inventory on load!", this);
                }
            }
        }

        KeyValue<String> storedDeathEffects
                = database.getStringValues().get(PlayerField.PLAYER_ALT_DEATH_EFFECTS.getColumnName());
        KeyValue<String> storedDeathEvents
                = database.getStringValues().get(PlayerField.PLAYER_ALT_DEATH_EVENTS.getColumnName());

        // Cleared even when nothing is stored, so a missing entry leaves both lists empty.
        deathEffects.clear();
        deathEvents.clear();

        // Decoded with the same ListCodec that onSave uses to encode these lists.
        if (storedDeathEffects != null) deathEffects.addAll(ListCodec.decode(storedDeathEffects.getValue()));
        if (storedDeathEvents != null) deathEvents.addAll(ListCodec.decode(storedDeathEvents.getValue()));

        Log2.infoWith("Loading player from db at starting location to " + playerEntity.getLocation() + " @ " + playerEntity.getCreatedAt(), this);
    }

    @Override
    public void onStart(GameSession2<?> session) {

    }

    @Override
    public void onPreSave(GameSession2<?> session) {

    }

    public void clearDeathLists() {
        deathEffects.clear();
        deathEvents.clear();
    }

    /**
     * Returns the live list, so changes made through it are written by the next onSave.
     */
    public List<String> getDeathEffects() {
        return deathEffects;
    }

    public List<String> getDeathEvents() {
        return deathEvents;
    }

    public CharacterBase getPlayerEntity() {
        return playerEntity;
    }

    public ActionTask getActiveAction() {
        return playerEntity.getActiveAction();
    }

    @Override
    public void onSave(GameSession2<?> session) {
        Log2.infoWith("Saving " + PlayerSave.class.getSimpleName() + " to database", this);

        database.getStringValues().replace(PlayerField.PLAYER_STATE_NAME.getColumnName(),
                new KeyValue<>(PlayerField.PLAYER_STATE_NAME.getColumnName(), playerEntity.getBehavior().getKey()));

        // Stored under the player's unique id, which onInit reads back through gather.
        database.getMemoryStore().store(playerEntity.getUniqueId(), playerEntity.getStats());

        MetricIndex playerStatusEffects = playerEntity.getStatusEffects();

        List<MemoryHeader> statusEffectHeaders = new ArrayList<>();

        List<String> effectKeys = playerStatusEffects.getLongKeys();
        for (int i = 0, m = effectKeys.size(); i < m; i++) {
            String typeName = effectKeys.get(i);
            GameDataRegistry statusEffect = playerStatusEffects.getLongEntry(typeName);
            // Each status effect gets a fresh random id on every save, and the header list is
            // replaced as a whole, so onInit follows only the latest ids.
            String uniqueId = UUID.randomUUID().toString();
            database.getMemoryStore().store(uniqueId, statusEffect);
            statusEffectHeaders.add(new MemoryHeader(uniqueId, playerEntity, typeName));
        }
        database.getStatLinks().replace(playerEntity.getUniqueId(), statusEffectHeaders);

        // Only the gold and extra game life targets are stored; onInit reapplies whatever list it
        // finds.
        List<RangedValue> items = new ArrayList<>();
        items.add(playerEntity.getStats().getTarget(CharacterStat.GOLD));
        items.add(playerEntity.getStats().getTarget(CharacterStat.EXTRA_GAME_LIFE));
        database.getRemoteResources().replace(playerEntity.getUniqueId(), items);

        database.getRealValues().replace(PlayerField.PLAYER_LAST_HANDLED_TURN.getColumnName(),
                new KeyValue<>(PlayerField.PLAYER_LAST_HANDLED_TURN.getColumnName(), playerEntity.getSpeedModifier()));

        database.getIntValues().replace(PlayerField.PLAYER_WORLD_X.getColumnName(),
                new KeyValue<>(PlayerField.PLAYER_WORLD_X.getColumnName(), playerEntity.getLocation().getX()));
        database.getIntValues().replace(PlayerField.PLAYER_WORLD_Y.getColumnName(),
                new KeyValue<>(PlayerField.PLAYER_WORLD_Y.getColumnName(), playerEntity.getLocation().getY()));
        // Depth is read from getCreatedAt, matching where onInit places it.
        database.getIntValues().replace(PlayerField.PLAYER_WORLD_Z.getColumnName(),
                new KeyValue<>(PlayerField.PLAYER_WORLD_Z.getColumnName(), playerEntity.getCreatedAt()));

        Log2.infoWith("Save player location: " + playerEntity.getLocation() + " " + playerEntity.getCreatedAt(), this);

        // The live effects list is passed to the store as it is.
        database.getCharacterEffects().replace(playerEntity.getUniqueId(), playerEntity.getEffects());

        database.getInventory().replace(playerEntity.getUniqueId(), playerEntity.getAnimator());

        database.getStringValues().replace(PlayerField.PLAYER_ALT_DEATH_EFFECTS.getColumnName(),
                new KeyValue<>(PlayerField.PLAYER_ALT_DEATH_EFFECTS.getColumnName(), ListCodec.encode(deathEffects)));
        database.getStringValues().replace(PlayerField.PLAYER_ALT_DEATH_EVENTS.getColumnName(),
                new KeyValue<>(PlayerField.PLAYER_ALT_DEATH_EVENTS.getColumnName(), ListCodec.encode(deathEvents)));
    }

    /**
     * Returns the live set; isVisited and setVisited operate on the same instance.
     */
    public Set<Tile> getVisited() {
        return visited;
    }

    public boolean hasDeathEntries() {
        return !deathEffects.isEmpty() || !deathEvents.isEmpty();
    }

    public boolean isActive() {
        return active;
    }

    public boolean isVisited(Tile pos) {
        return visited.contains(pos);
    }

    /**
     * Copies the contents into this object's own lists, so later changes to the argument lists do
     * not affect it.
     */
    public void setDeathLists(List<String> deathEffects, List<String> deathEvents) {
        this.deathEffects.clear();
        this.deathEvents.clear();
        this.deathEffects.addAll(deathEffects);
        this.deathEvents.addAll(deathEvents);
    }

    public void resetAction(TurnState state, ActionTask action) {
        playerEntity.resetAction(state, action);
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    /**
     * Clears and refills the owned set instead of keeping the caller's set.
     */
    public void setVisited(Set<Tile> visited) {
        this.visited.clear();
        this.visited.addAll(visited);
    }
}
