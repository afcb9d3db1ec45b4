package app.vision;

import b.b.a.t.config.ConfigKey;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A type of game event, identified by its key.
 */
public enum EventType implements ConfigKey {

  FOR_MELEE_ATTACK("forMeleeAttack"),
  FOR_SPECIAL_ATTACK("forSpecialAttack"),

  ON_MELEE_HIT("onMeleeHit"),
  ON_MELEE_CRIT("onMeleeCrit"),
  ON_DAMAGE_TAKEN("onDamageTaken"),

  ON_RANGED_HIT("onRangedHit"),
  ON_RANGED_CRIT("onRangedCrit"),

  ON_BEING_HIT("onBeingHit"),
  ON_BEING_CRIT_HIT("onBeingCritHit"),

  ON_ROOST_REACHED("onRoostReached"),
  ON_RALLY_REACHED("onRallyReached"),
  ON_MOVE("onMove"),

  ON_DEATH("onDeath"),
  ON_CRIT_DEATH("onCritDeath"),

  ON_LEVEL_GAIN("onLevelGain");

  /**
   * The values are cached once, because values() builds a new array on every call.
   */
  private static final List<EventType> VALUES =
          Collections.unmodifiableList(Arrays.asList(EventType.values()));
  private static final int VALUE_COUNT = VALUES.size();

  private final String key;

  EventType(String key) {
    this.key = key;
  }

  /**
   * Finds the event type with the given key name.
   *
   * @param key The key identifying the type to get
   * @return The type with the given key, or {@code null} if one doesn't exist
   */
  public static EventType fromKey(String key) {

    // This is a linear, case-sensitive match against the keys. A null key matches nothing and
    // returns null, and if two keys were equal the first declared one would win.
    for (int i = 0; i < VALUE_COUNT; i++) {
      EventType type = VALUES.get(i);
      if (type.getKey().equals(key)) {
        return type;
      }
    }

    return null;
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public String getDefault() {
    // Every event type has an empty string as its default.
    return "";
  }
}
