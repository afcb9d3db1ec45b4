/*
 * Configuration keys and string defaults for PatternRandomPathableEffect, read by its loadParams
 * through getKey and getDefault.
 */
package com.brararix.core.effect.pattern;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum PatternRandomPathableIniField implements ConfigKey {

    /**
     * Shares key and default with the standard tile effect name entry.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    TARGET_EFFECT_GUID("target_effect_guid", "", "Config", AttributeType.EFFECT_GUID),
    /**
     * Default size 1 with min 0 gives a spread of 1 in applySingle; loadParams parses the value as
     * an int.
     */
    MAX_TILE_SIZE("explosion_tile_size", "1", "Config", AttributeType.DOUBLE),
    /**
     * Zero or below means no lower bound, and the full max becomes the random spread.
     */
    MIN_TILE_SIZE("min_tile_size", "0", "Config", AttributeType.DOUBLE),
    IS_SOURCE_TO_DEST("is_source_to_dest", "true", "Config", AttributeType.BOOLEAN),
    /**
     * On by default, so a computed minimum distance below 1 is raised by one.
     */
    IS_SKIP_ORIGIN("is_skip_origin", "true", "Config", AttributeType.BOOLEAN),
    IS_PLAYER_ORIGIN("is_use_player_position", "false", "Config", AttributeType.BOOLEAN),
    /**
     * By default the target must be open, while the item and NPC checks stay off.
     */
    IS_REQUIRE_TARGET_OPEN("is_require_target_open", "true", "Config", AttributeType.BOOLEAN),
    IS_REQUIRE_NO_ITEMS_IN_TARGET("is_require_no_items_in_tile_target", "false", "Config", AttributeType.BOOLEAN),
    IS_PATH_BLOCKED_BY_NPCS("is_path_blocked_by_npcs", "false", "Config", AttributeType.BOOLEAN),
    ;

    private final String key;
    private final String defaultValue;

    PatternRandomPathableIniField(StandardTileEffectIniField standardTileEffectIniField) {
        this(standardTileEffectIniField.getKey(), standardTileEffectIniField.getDefault(), standardTileEffectIniField.getSection(), standardTileEffectIniField.getValueType());
    }

    PatternRandomPathableIniField(String key, String defaultValue, String section, AttributeType attributeType) {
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
