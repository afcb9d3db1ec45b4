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

  private final CharacterFlagLoader characterFlags;
  private final KeyValueStore characterKeyValues;
  private final ConcreteResourceStore concreteResources;
  private final DynamicResourceStore dynamicResources;

  /**
   * Constructs a new memory store.
   */
  public MemoryStore(CharacterFlagLoader characterFlags, KeyValueStore characterKeyValues,
          ConcreteResourceStore concreteResources, DynamicResourceStore dynamicResources) {

    this.characterFlags = characterFlags;
    this.characterKeyValues = characterKeyValues;
    this.concreteResources = concreteResources;
    this.dynamicResources = dynamicResources;
  }

  /**
   * Runs the cleanup of all four stores.
   */
  public void cleanupAll() {
    characterFlags.runCleanup();
    characterKeyValues.cleanup();
    concreteResources.cleanup();
    dynamicResources.cleanup();
  }

  /**
   * Gathers all data from the memory stores into a new registry.
   *
   * @param characterId The ID of the player whose data is being retrieved
   * @return A new data registry with all data for the player, or {@code null} if all four
   * stores are empty.
   */
  public GameDataRegistry gather(String characterId) {
    // found turns true only if some store returns at least one entry, so a character with no data
    // gets null rather than an empty registry.
    boolean found = false;
    GameDataRegistry registry = new GameDataRegistry();

    // Each store is read with the same character ID, and entries from all four are merged into the
    // one registry.
    List<SimpleStatId> flags = characterFlags.get(characterId);
    if (!flags.isEmpty()) {
      registry.addEffects(flags);
      found = true;
    }

    List<PersonalStat> keyValues = characterKeyValues.get(characterId);
    for (int i = 0; i < keyValues.size(); i++) {
      registry.putState(keyValues.get(i));
      found = true;
    }

    List<RangedValue> concreteValues = concreteResources.get(characterId);
    for (int i = 0; i < concreteValues.size(); i++) {
      registry.putTarget(concreteValues.get(i));
      found = true;
    }

    List<ScaledStat> dynamicValues = dynamicResources.get(characterId);
    for (int i = 0; i < dynamicValues.size(); i++) {
      registry.putControl(dynamicValues.get(i));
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
    // The pairing must mirror gather: effects go to flags, states to key values, targets to
    // concrete resources and controls to dynamic resources, or a round trip would mix up the lists.
    characterFlags.replace(characterId, registry.getEffects());
    characterKeyValues.replace(characterId, registry.getStates());
    concreteResources.replace(characterId, registry.getTargets());
    dynamicResources.replace(characterId, registry.getControls());
  }
}
