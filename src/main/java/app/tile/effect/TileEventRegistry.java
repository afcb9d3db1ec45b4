/*
 * Builds tile event definitions from a settings batch and maps engine state transitions to event
 * strings. For each node it resolves four lists of effect names through the effect library,
 * skipping unknown names. It wraps the results in a TileEvent that is stored under the node's
 * email field. Mode events pair a StateTransition label with a string value. getEvent and
 * getModeEvent are plain lookups that return null for anything not configured.
 */
package app.tile.effect;

import app.config.proto.SettingsProto;
import app.engine.StateTransition;
import app.util.log.Log2;
import com.brararix.core.effect.TileEffectLibrary;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TileEventRegistry {
    private final Map<StateTransition, String> modeEvents;
    private final Map<String, TileEvent> eventsByName;

    /**
     * All parsing happens here; both kept maps are unmodifiable afterwards, so the registry does
     * not change once built.
     */
    public TileEventRegistry(SettingsProto.Batch batch, TileEffectLibrary effectRegistry) {
        var eventsByKey = new HashMap<String, TileEvent>();
        var eventsByName = new HashMap<String, TileEvent>();

        // Each node's tags, labels, groups and roles name its enter, exit, tick and end effects,
        // respectively.
        int nodeCount = batch.getNodesCount();
        for(int i = 0; i < nodeCount; i++) {
            SettingsProto.Account2 node = batch.getNodes(i);

            // Create all of the enter effects
            List<TileEffectDefinition<?>> enterEffects;
            enterEffects = new ArrayList<>();

            int effectCount1 = node.getTagsCount();
            for(int j = 0; j < effectCount1; j++) {
                String name = node.getTags(j);

                // Names resolve in list order. An unknown name is logged with the node name and
                // skipped, so a list may be shorter than the configured one while the rest keeps
                // its order.
                var effect = effectRegistry.getDefinition(name);
                if(effect == null) {
                    Log2.error("Unknown effect '" + name + "' found in " + node.getName() + ", dropping..");
                    continue;

                }

                enterEffects.add(effect);
            }

            // Create all of the exit effects
            List<TileEffectDefinition<?>> exitEffects;
            exitEffects = new ArrayList<>();

            int effectCount2 = node.getLabelsCount();
            for(int j = 0; j < effectCount2; j++) {
                String name = node.getLabels(j);

                var effect = effectRegistry.getDefinition(name);
                if(effect == null) {
                    Log2.error("Unknown effect '" + name + "' found in " + node.getName() + ", dropping..");
                    continue;

                }

                exitEffects.add(effect);
            }

            // Create all of the tick effects
            List<TileEffectDefinition<?>> tickEffects;
            tickEffects = new ArrayList<>();

            int effectCount3 = node.getGroupsCount();
            for(int j = 0; j < effectCount3; j++) {
                String name = node.getGroups(j);

                var effect = effectRegistry.getDefinition(name);
                if(effect == null) {
                    Log2.error("Unknown effect '" + name + "' found in " + node.getName() + ", dropping..");
                    continue;

                }

                tickEffects.add(effect);
            }

            // Create all of the ending effects
            List<TileEffectDefinition<?>> endEffects;
            endEffects = new ArrayList<>();

            int effectCount4 = node.getRolesCount();
            for(int j = 0; j < effectCount4; j++) {
                String name = node.getRoles(j);

                var effect = effectRegistry.getDefinition(name);
                if(effect == null) {
                    Log2.error("Unknown effect '" + name + "' found in " + node.getName() + ", dropping..");
                    continue;

                }

                endEffects.add(effect);
            }


            // Argument mapping: email is the name, avatar URL is the key, node name is the sub
            // key, createdAt is the turn duration, updatedAt is the duration, and active is the looping
            // flag.
            var definition = new TileEvent(node.getEmail(), node.getAvatarUrl(), node.getName(), node.getCreatedAt(),
                    node.getUpdatedAt(), enterEffects, exitEffects, tickEffects, endEffects, node.getActive());

            // Because TileEvent keeps the sub key, the avatar URL passed as key is dropped, and
            // getKey returns the node name. A repeated email replaces the earlier event in the
            // name map.
            eventsByKey.put(node.getName(), definition);
            eventsByName.put(node.getEmail(), definition);
        }

        var modeEvents = new HashMap<StateTransition, String>();

        int effectCount = batch.getModeEventsCount();
        for(int i = 0; i < effectCount; i++) {
            SettingsProto.Item3 item = batch.getModeEvents(i);

            // A null from fromLabel marks an unknown label, and such an entry is skipped.
            var eventMode = StateTransition.fromLabel(item.getKey());
            if(eventMode == null) {
                Log2.error("Unknown engine mode event '" + item.getKey() + "', dropping...");
                continue;
            }

            // The value is stored as a plain string and not checked against the loaded events; a
            // repeated transition keeps its last value.
            modeEvents.put(eventMode, item.getValue());
        }

        // The lookup by key is built but not kept
        Collections.unmodifiableMap(eventsByKey);
        this.eventsByName = Collections.unmodifiableMap(eventsByName);
        this.modeEvents = Collections.unmodifiableMap(modeEvents);
    }

    /**
     * Returns null for a transition with no configured event.
     */
    public String getModeEvent(StateTransition mode) {
        return modeEvents.get(mode);
    }

    /**
     * Looks up by the event's name, taken from the node's email field, not by its key; returns
     * null when absent.
     */
    public TileEvent getEvent(String id) {
        return eventsByName.get(id);
    }
}
