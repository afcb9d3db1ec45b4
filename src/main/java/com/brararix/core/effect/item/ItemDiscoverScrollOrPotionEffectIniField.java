/*
 * Declares the configuration keys read by the scroll or potion discovery effect. They are the
 * shared effect name, copied from the standard field, and the guid of the item definition to mark
 * as known, whose default text is empty.
 */
package com.brararix.core.effect.item;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ItemDiscoverScrollOrPotionEffectIniField
        implements ConfigKey
{
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    /**
     * The value read under this key is the guid that applyNoTile looks up in the item definitions.
     */
    ITEM_TO_DISCOVER("item_to_discover", "", "config", AttributeType.ITEM_DEFINITION_GUID);

    private final String key;
    private final String defaultValue;

    private ItemDiscoverScrollOrPotionEffectIniField(final StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    private ItemDiscoverScrollOrPotionEffectIniField(final String key,
                                            final String value,
                                            final String categoryId,
                                            final AttributeType valueType)
    {
        this.key = key;
        this.defaultValue = value;
    }

    @Override
    public String getKey()
    {
        return this.key;
    }

    @Override
    public String getDefault()
    {
        return this.defaultValue;
    }
}
