/*
 * Lists the config keys NpcSheepStopEffect reads, with their default strings; each constant keeps
 * only its key and default.
 */
package com.brararix.core.effect.npc;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum NpcSheepStopIniField implements ConfigKey {
  TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
  /**
   * Defaults to true, so the source tile of the directional pair is searched.
   */
  IS_SOURCE("is_source", "true", "config", AttributeType.BOOLEAN),
  /**
   * Guid compared with the NPC's owner name to pick which sheep is turned back.
   */
  SHEEP("sheep_npc", "", "config", AttributeType.CHARACTER_DEFINITION_GUID);

  private final String key;
  private final String defaultValue;

  NpcSheepStopIniField(StandardTileEffectIniField initMeta) {
    this(initMeta.getKey(), initMeta.getDefault(), initMeta.getSection(), initMeta.getValueType());
  }

  NpcSheepStopIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
