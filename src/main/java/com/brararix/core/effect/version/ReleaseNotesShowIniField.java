/*
 * Config keys for the release notes effect: the standard name entry plus one boolean that picks
 * between the newer-than-stored mode and the last-entry mode.
 */
package com.brararix.core.effect.version;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ReleaseNotesShowIniField implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The default "true" means a missing or unparseable value selects the newer-than-stored mode,
     * which can show nothing.
     */
    IS_ONLY_SHOW_NEW("isOnlyShowIfNew", "true", "config", AttributeType.BOOLEAN);

    private final String key;
    private final String defaultValue;

    ReleaseNotesShowIniField(StandardTileEffectIniField cfgField)
    {
        this(cfgField.getKey(), cfgField.getDefault(), cfgField.getSection(), cfgField.getValueType());
    }

    ReleaseNotesShowIniField(String key, String defaultValue, String category, AttributeType type)
    {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey()
    {
        return key;
    }

    @Override
    public String getDefault()
    {
        return defaultValue;
    }
}
