/*
 * Builds effect definitions from a settings batch, one per batch entry, and serves them by id. For
 * each entry, the constructor turns its items into trigger scripts and its children into
 * effect-type scripts, drops keys it cannot map, and builds an EffectDefinition from the entry's
 * fields. The results are indexed by name and by id, and are also sorted by name and then id.
 */
package app.effects;

import app.animation.model.AnimationLibrary;
import app.config.proto.SettingsProto;
import app.util.log.Log2;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EffectRegistry {
    private final Map<String, EffectDefinition> effectsById;
    private final List<String> sortedNames;
    private final List<EffectDefinition> sortedEffects;


    public EffectRegistry(final SettingsProto.Batch effectsBatch, final AnimationLibrary library) {
        final Map<String, EffectDefinition> byId = new HashMap<>();
        final Map<String, EffectDefinition> byName = new HashMap<>();
        for (int i = 0, max = effectsBatch.getL1ItemCount(); i < max; ++i) {
            final SettingsProto.CacheEntry2 entry = effectsBatch.getL1Item(i);
            final Map<EffectTrigger, String> eventEffects = new HashMap<>();
            for (int j = 0, maxj = entry.getItemCount(); j < maxj; ++j) {
                final SettingsProto.Item3 element = entry.getItem(j);
                // Unknown keys, including ones that differ only in case, are logged with the entry
                // name and skipped, so one bad key does not discard the whole effect.
                final EffectTrigger key = EffectTrigger.fromKey(element.getKey());
                if (key == null) {
                    Log2.errorWith("Found unknown effect event type '" + element.getKey() + "' in " + entry.getName() + ", dropping", this);
                    continue;
                }
                eventEffects.put(key, element.getValue());
            }

            final Map<EffectType, String> typeEffects = new HashMap<>();
            for (int j = 0, maxj = entry.getChildCount(); j < maxj; ++j) {
                final SettingsProto.Item3 element = entry.getChild(j);
                final EffectType key = EffectType.fromKey(element.getKey());
                if (key == null) {
                    Log2.errorWith("Found unknown effect effect type '" + element.getKey() + "' in " + entry.getName() + ", dropping", this);
                    continue;
                }
                typeEffects.put(key, element.getValue());
            }

            // Arguments are positional and must follow the EffectDefinition constructor: id, name,
            // category, group, message, sound, positive, hidden, icon, the two script maps, turns,
            // duration, label, stackable, removable.
            final EffectDefinition def = new EffectDefinition(
                    entry.getTitle(),
                    entry.getName(),
                    entry.getMode(),
                    entry.getTag(),
                    entry.getLabel(),
                    entry.getHint(),
                    entry.getVisible(), // positive
                    entry.getEnabled(), // hidden
                    entry.getPath(),
                    eventEffects,
                    typeEffects,
                    entry.getCount(),
                    entry.getVersion(),
                    entry.getUrl(),
                    entry.getLocked(),
                    entry.getHidden()
            );

            // A later entry with the same name or id replaces the earlier one in that map;
            // sortedEffects is built from byId, so a replaced id appears only once.
            byName.put(def.getName(), def);
            byId.put(def.getId(), def);
        }

        final List<String> finalSortedNames = new ArrayList<>(byName.keySet());
        Collections.sort(finalSortedNames, String.CASE_INSENSITIVE_ORDER);

        final List<EffectDefinition> finalSortedEffects = new ArrayList<>(byId.values());
        Collections.sort(finalSortedEffects, EffectDefinition.BY_NAME_THEN_ID);

        Collections.unmodifiableMap(byName);
        effectsById = Collections.unmodifiableMap(byId);
        sortedEffects = Collections.unmodifiableList(finalSortedEffects);
        sortedNames = Collections.unmodifiableList(finalSortedNames);
    }

    /**
     * Exact, case-sensitive id lookup; returns null when absent.
     */
    public EffectDefinition findEffect(final String id) {
        return effectsById.get(id);
    }
}
