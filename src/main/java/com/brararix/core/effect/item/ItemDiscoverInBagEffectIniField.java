/*
 * Lists the configuration keys the bag discovery effect reads. Each entry keeps its key string and
 * the default text that loadParams passes to the parse helpers as the fallback.
 */
package com.brararix.core.effect.item;

import b.b.a.t.types.AttributeType;
import b.b.a.t.config.ConfigKey;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum ItemDiscoverInBagEffectIniField
        implements ConfigKey
{
    /**
     * Takes its key and default from the shared standard field, so the common effect name is read
     * under the same key as in other effects.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    ITEM_TO_DISCOVER("items_of_this_type", "", "config", AttributeType.ITEM_DEFINITION_GUID),
    /**
     * The default of 1 processes one matching stack; the effect turns values of zero or less into
     * 100.
     */
    NUMBER_OF_ITEMS("number_of_items_to_discover", "1", "config", AttributeType.INTEGER),
    /**
     * The default of "0" is parsed as a float and compared against the per-match random roll.
     */
    FAILURE_CHANCE("chance_of_failure", "0", "config", AttributeType.PERCENT);

    private final String key;
    private final String defaultValue;

    private ItemDiscoverInBagEffectIniField(final StandardTileEffectIniField field) {
        this(field.getKey(), field.getDefault(), field.getSection(), field.getValueType());
    }

    private ItemDiscoverInBagEffectIniField(final String key,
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
