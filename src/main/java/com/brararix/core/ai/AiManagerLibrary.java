/*
 * Turns each triggered-group entry of a settings batch into an AiTriggeredGroup and indexes the
 * results by GUID. For each group the constructor flattens the proto into a string-keyed map.
 * Plain fields become strings and the three trigger lists are packed with ListCodec. Each timer
 * that is present adds its flag key set to "true" plus its own fields from AnimationParser.
 * AiTriggeredGroup then parses that map using the same ini-field keys, and the finished index is
 * read-only afterwards.
 */
package com.brararix.core.ai;

import app.config.proto.AnimationParser;
import app.config.proto.SettingsProto;
import app.util2.ListCodec;

import com.brararix.core.ai.manager.AiTriggeredGroup;
import com.brararix.core.ai.manager.io.AiTriggeredGroupIniField;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class AiManagerLibrary {
    /**
     * Unmodifiable after construction; when two groups share a GUID, only the later one in batch
     * order is kept.
     */
    private final Map<String, AiTriggeredGroup> groupsByGuid;

    public AiManagerLibrary(SettingsProto.Batch config) {
        Map<String, AiTriggeredGroup> groups = new HashMap<>();

        int numGroups = config.getTriggeredGroupsCount();
        for (int i = 0; i < numGroups; i++) {
            SettingsProto.Profile4 group = config.getTriggeredGroups(i);

            // A fresh map per group, so timer keys from one group never carry into the next.
            Map<String, String> map = new HashMap<>();

            map.put(AiTriggeredGroupIniField.NAME.getKey(), group.getName());
            map.put(AiTriggeredGroupIniField.GUID.getKey(), group.getGuid());
            map.put(AiTriggeredGroupIniField.LIFE_MS.getKey(), String.valueOf(group.getLifeMs()));
            map.put(AiTriggeredGroupIniField.LIFE_TURNS.getKey(), String.valueOf(group.getLifeTurns()));
            map.put(AiTriggeredGroupIniField.ON_BIRTH.getKey(), ListCodec.encode(group.getOnBirthList()));
            map.put(AiTriggeredGroupIniField.ON_DEATH.getKey(), ListCodec.encode(group.getOnDeathList()));
            map.put(AiTriggeredGroupIniField.ON_TIMER.getKey(), ListCodec.encode(group.getOnTimerList()));

            // Timers are merged in this fixed order, so if two present timers yield the same key,
            // putAll keeps the later one's value. An absent timer leaves its flag key out entirely
            // rather than setting it to "false".
            if (group.hasChanceTimer()) {
                map.put(AiTriggeredGroupIniField.IS_CHANCE_TIMER.getKey(), String.valueOf(true));
                map.putAll(AnimationParser.toStringMap(group.getChanceTimer()));
            }

            if (group.hasDepthTimer()) {
                map.put(AiTriggeredGroupIniField.IS_DEPTH_TIMER.getKey(), String.valueOf(true));
                map.putAll(AnimationParser.toStringMap(group.getDepthTimer()));
            }

            if (group.hasNpcLimitTimer()) {
                map.put(AiTriggeredGroupIniField.IS_NPC_LIMIT_TIMER.getKey(), String.valueOf(true));
                map.putAll(AnimationParser.toStringMap(group.getNpcLimitTimer()));
            }

            if (group.hasNpcRoostTimer()) {
                map.put(AiTriggeredGroupIniField.IS_NPC_ROOST_TIMER.getKey(), String.valueOf(true));
                map.putAll(AnimationParser.toStringMap(group.getNpcRoostTimer()));
            }

            if (group.hasResourceTimer()) {
                map.put(AiTriggeredGroupIniField.IS_RESOURCE_TIMER.getKey(), String.valueOf(true));
                map.putAll(AnimationParser.toStringMap(group.getResourceTimer()));
            }

            if (group.hasTimeTimer()) {
                map.put(AiTriggeredGroupIniField.IS_TIME_TIMER.getKey(), String.valueOf(true));
                map.putAll(AnimationParser.toStringMap(group.getTimeTimer()));
            }

            if (group.hasTurnTimer()) {
                map.put(AiTriggeredGroupIniField.IS_TURN_TIMER.getKey(), String.valueOf(true));
                map.putAll(AnimationParser.toStringMap(group.getTurnTimer()));
            }

            AiTriggeredGroup parsedGroup = new AiTriggeredGroup(map);
            // Keyed by the GUID as parsed back out of the map, not read from the proto directly.
            groups.put(parsedGroup.getGuid(), parsedGroup);
        }

        groupsByGuid = Collections.unmodifiableMap(groups);
    }

    /**
     * Returns null for a GUID with no group; queueTriggerGroup in AiState logs and skips that
     * case.
     */
    public AiTriggeredGroup getGroup(String guid) {
        return groupsByGuid.get(guid);
    }
}
