package app.memory;

import app.metrics.aggregate.GameDataRegistry;
import app.metrics.entry.RangedValue;
import app.metrics.entry.ScaledStat;
import app.metrics.filter.SimpleStatId;
import app.persist.tables.CharacterFlagLoader;
import app.persist.tables.ConcreteResourceStore;
import app.persist.tables.DynamicResourceStore;
import app.persist.tables.KeyValueStore;
import app.stat.personal.PersonalStat;

import java.util.List;

/**
 * An object for collecting and releasing pools of data for use before long-term serialization.
 */
public class MemoryStore {

  private final CharacterFlagLoader spellStore;
  private final KeyValueStore itemStore;
  private final ConcreteResourceStore buffStore;
  private final DynamicResourceStore triggerStore;

  /**
   * Constructs a new memory store.
   */
  public MemoryStore(CharacterFlagLoader spellStore, KeyValueStore itemStore,
          ConcreteResourceStore buffStore, DynamicResourceStore triggerStore) {

    this.spellStore = spellStore;
    this.itemStore = itemStore;
    this.buffStore = buffStore;
    this.triggerStore = triggerStore;
  }

  /**
   * Runs the cleanup of all four stores.
   */
  public void flushAll() {
    spellStore.runCleanup();
    itemStore.cleanup();
    buffStore.cleanup();
    triggerStore.cleanup();
  }

  /**
   * Gathers all data from the memory stores into a new registry.
   *
   * @param characterId The ID of the player whose data is being retrieved
   * @return A new data registry with all data for the player, or {@code null} if all spell,
   * effect, condition, and event stores are empty.
   */
  public GameDataRegistry gather(String characterId) {
    // found turns true only if some store returns at least one entry, so a character with no data
    // gets null rather than an empty registry.
    boolean found = false;
    GameDataRegistry registry = new GameDataRegistry();

    // Each store is read with the same character ID, and entries from all four are merged into the
    // one registry.
    List<SimpleStatId> spells = spellStore.get(characterId);
    if (!spells.isEmpty()) {
      registry.addEffects(spells);
      found = true;
    }

    List<PersonalStat> effects = itemStore.get(characterId);
    for (int i = 0; i < effects.size(); i++) {
      registry.putState(effects.get(i));
      found = true;
    }

    List<RangedValue> conditions = buffStore.get(characterId);
    for (int i = 0; i < conditions.size(); i++) {
      registry.putTarget(conditions.get(i));
      found = true;
    }

    List<ScaledStat> events = triggerStore.get(characterId);
    for (int i = 0; i < events.size(); i++) {
      registry.putControl(events.get(i));
      found = true;
    }

    return found ? registry : null;
  }

  /**
   * Pushes data from a registry into the stores.
   *
   * @param characterId The ID of the player to store data for
   * @param registry The registry to retrieve data from
   */
  public void store(String characterId, GameDataRegistry registry) {
    // The pairing must mirror gather: effects go to spells, states to items, targets to buffs and
    // controls to triggers, or a round trip would mix up the lists.
    spellStore.replace(characterId, registry.getEffects());
    itemStore.replace(characterId, registry.getStates());
    buffStore.replace(characterId, registry.getTargets());
    triggerStore.replace(characterId, registry.getControls());
  }
}
