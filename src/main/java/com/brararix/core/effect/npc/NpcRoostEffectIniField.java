/*
 * Lists the config keys NpcRoostEffect reads, each with its default string, and reuses the shared
 * tile effect name key.
 */
package com.brararix.core.effect.npc;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum NpcRoostEffectIniField implements ConfigKey {
  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
  EVENT_GUID("event_guid", "", "Config", AttributeType.EVENT_GUID),
  EFFECT_GUID("effect_guid", "", "Config", AttributeType.EFFECT_GUID),
  IS_RUN_ON_EMPTY_ROOST("is_run_on_empty_roost", "false", "Config", AttributeType.BOOLEAN),
  IS_RUN_ON_FULL_ROOST("is_run_on_full_roost", "true", "Config", AttributeType.BOOLEAN),
  /**
   * The key text is is_run_only_on_one_roost, not the constant's name, and config files must use
   * the key text.
   */
  IS_RUN_ON_ONE_ROOST("is_run_only_on_one_roost", "false", "Config", AttributeType.BOOLEAN),
  REQUIRED_FOCUS("req_focus", "wait", "Config", AttributeType.AI_FOCUS);

  private final String key;
  private final String defaultValue;

  NpcRoostEffectIniField(StandardTileEffectIniField initMeta) {
    this(initMeta.getKey(), initMeta.getDefault(), initMeta.getSection(), initMeta.getValueType());
  }

  /**
   * Only the key and default are stored; the section and attribute type are accepted but not kept.
   */
  NpcRoostEffectIniField(String key, String defaultValue, String section, AttributeType attrType) {
    this.key = key;
    this.defaultValue = defaultValue;
  }

  @Override
  public String getKey() {
    return key;
  }

  @Override
  public String getDefault() {
    return defaultValue;
  }
}
