/*
 * Builds a read-only catalogue of tile effect definitions from a settings batch. The constructor
 * walks every tile effect pair, parses its metadata into a string map, finds the effect kind by
 * its type guid, loads the map into a definition and indexes it by the pair's first and second
 * strings. Entries with an unknown guid are logged and skipped. Names and definitions are then
 * sorted into separate lists, and getDefinition serves lookups by the pair's second string.
 */
package com.brararix.core.effect;

import app.util.log.Log2;
import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;

import com.brararix.core.effect.base.StandardTileEffectIniField;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TileEffectLibrary
{
    private static final String KEY_SEPARATOR = ".";

    /**
     * Orders by simple type name ignoring case, then by definition name case-sensitively, so two
     * effects of one type named "b" and "a" sort as "a", "b".
     */
    private static final Comparator<TileEffectDefinition<?>> DEFINITION_ORDER = new Comparator<TileEffectDefinition<?>>()
    {
        @Override
        public int compare(TileEffectDefinition<?> first, TileEffectDefinition<?> second)
        {
            int typeCompare = first.getSimpleName().compareToIgnoreCase(second.getSimpleName());
            if (typeCompare == 0)
            {
                return first.getName().compareTo(second.getName());
            }

            return typeCompare;
        }
    };

    private final Map<String, TileEffectDefinition<?>> definitionsByKey;
    private final List<String> sortedNames;
    private final List<TileEffectDefinition<?>> sortedDefinitions;

    public TileEffectLibrary(SettingsProto.Batch batch)
    {
        Map<String, TileEffectDefinition<?>> definitions = new HashMap<>();
        Map<String, TileEffectDefinition<?>> definitionsByKey = new HashMap<>();
        final int size = batch.getTileEffectCount();
        for (int index = 0; index < size; ++index)
        {
            final SettingsProto.Pair2 pair = batch.getTileEffect(index);
            final Map<String, String> map = AnimationParser.toStringMap(pair.getMeta());
            final String key = map.get(StandardTileEffectIniField.TYPE_GUID.getKey());
            // Gives null for a guid with no known effect kind, which the next check skips.
            final StandardTileEffectDefinition effectDef = StandardTileEffectDefinition.findByKey(key);

            if (effectDef == null)
            {
                Log2.error("Unknown tile effect type with type guid '" + key + "' found. Skipping...");
                continue;
            }

            final TileEffectDefinition<?> def = effectDef.getTileEffect();
            // The definition takes its parameters from the same map that supplied the guid.
            def.loadParams(map);
            // A repeated first or second string overwrites the earlier entry, so each map keeps
            // one definition per distinct string.
            definitions.put(pair.getFirst(), def);
            definitionsByKey.put(pair.getSecond(), def);
        }

        final List<String> names = new ArrayList<>(definitions.keySet());
        final List<TileEffectDefinition<?>> sortedDefinitions = new ArrayList<>(definitions.values());
        // The two lists use different orders, so an index into one does not line up with the same
        // index in the other.
        Collections.sort(names, String.CASE_INSENSITIVE_ORDER);
        Collections.sort(sortedDefinitions, DEFINITION_ORDER);

        // The read-only view of the name map is not kept.
        Collections.unmodifiableMap(definitions);
        // The wrapped maps and lists are local to this constructor, so these views keep the stored
        // contents fixed after construction.
        this.definitionsByKey = Collections.unmodifiableMap(definitionsByKey);
        this.sortedNames = Collections.unmodifiableList(names);
        this.sortedDefinitions = Collections.unmodifiableList(sortedDefinitions);
    }

    public static String getKeySeparator()
    {
        return KEY_SEPARATOR;
    }

    /**
     * Looks up by the pair's second string, not the sorted names, and returns null for a key that
     * was never loaded.
     */
    public TileEffectDefinition<?> getDefinition(String key)
    {
        return this.definitionsByKey.get(key);
    }
}
