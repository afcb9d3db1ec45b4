/*
 * Lists the two config keys NpcSetAiFocusEffect recognises, with their default strings. Only the
 * key and default are stored; the section and attribute type passed to the constructor are
 * dropped.
 */
package com.brararix.core.effect.npc;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum NpcSetAiFocusEffectIniField implements ConfigKey {
  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
  AI_FOCUS("ai_focus", "wait", "Config", AttributeType.AI_FOCUS);

  private final String key;
  private final String defaultValue;

  /**
   * Copies key and default from the shared tile effect name field.
   */
  NpcSetAiFocusEffectIniField(StandardTileEffectIniField initMeta) {
    this(initMeta.getKey(), initMeta.getDefault(), initMeta.getSection(), initMeta.getValueType());
  }

  NpcSetAiFocusEffectIniField(String key, String defaultValue, String section, AttributeType attrType) {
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
