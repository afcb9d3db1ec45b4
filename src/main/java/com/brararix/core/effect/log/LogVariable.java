/*
 * Placeholders that LogWithVariablesEffect substitutes into log text. Each maps a prefix word such
 * as %cs or %ct to a resolver and to the MessageType used to post the resolved text. The static
 * block indexes every constant by prefix once, at class load, and fromPrefix looks words up in
 * that read-only map. Each resolver returns a character's display name, or null when no character
 * or definition is found, which makes the caller drop the whole message.
 */
package com.brararix.core.effect.log;

import app.creature.CharacterDefinition;
import app.game.session.GameSession2;
import app.geometry.Tile;
import entity.CharacterBase;
import messages.MessageType;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public enum LogVariable {

    // A variable is only recognised as its own space-separated word in the log text

    CHARACTER_SOURCE("%cs", MessageType.NAME) {
        @Override
        public String resolve(GameSession2<?> gs, Tile source, Tile target, long originCreatedAt) {

            CharacterBase source_unit = gs.getItemState().getPlayerEntity();

            if(source_unit.getCreatedAt() != originCreatedAt || !source_unit.getLocation().equals(source))
            {
                source_unit = gs.getNpcState().getNpcAt(source, originCreatedAt);
            }

            if(source_unit == null)
                return null;

            final CharacterDefinition definition = gs.getNpcState().getCharacterRegistry().getCharacter(source_unit.getOwnerName());

            if(definition == null)
                return null;

            return definition.getDisplayName();
        }
    },

    CHARACTER_TARGET("%ct", MessageType.NAME) {
        @Override
        public String resolve(GameSession2<?> gs, Tile source, Tile target, long originCreatedAt) {
            CharacterBase target_unit = gs.getItemState().getPlayerEntity();

            // If the player isn't the target
            if(target_unit.getCreatedAt() != originCreatedAt || !target_unit.getLocation().equals(target))
            {
                target_unit = gs.getNpcState().getNpcAt(target, originCreatedAt);
            }

            if(target_unit == null)
                return null;

            final CharacterDefinition definition = gs.getNpcState().getCharacterRegistry().getCharacter(target_unit.getOwnerName());

            if(definition == null)
                return null;

            return definition.getDisplayName();

        }
    },


    ;


    private static final List<LogVariable> variables;

    private static final Map<String, LogVariable> variablesByPrefix;

    private final String prefix;
    private final MessageType type;

    LogVariable(String logText, MessageType type)
    {
        this.prefix = logText;
        this.type = type;
    }

    public String getPrefix() {
        return this.prefix;
    }

    public MessageType getType() {
        return type;
    }

    public abstract String resolve(GameSession2<?> gs, Tile source, Tile target, long originCreatedAt);

    /**
     * Returns null for a null word or for any word that is not an exact prefix, and the caller
     * treats such a word as plain text.
     */
    public static LogVariable fromPrefix(String prefix)
    {
        if (prefix == null)
        {
            return null;
        }

        return variablesByPrefix.get(prefix);
    }

    static {

        Map<String, LogVariable> variablesPrefixMap = new HashMap<>();
        List<LogVariable> variableList = new ArrayList<>();

        // If two constants shared a prefix, the later one would replace the earlier one in the
        // map.
        for(LogVariable v : values())
        {
            variableList.add(v);
            variablesPrefixMap.put(v.getPrefix(), v);
        }

        variables = Collections.unmodifiableList(variableList);
        variablesByPrefix = Collections.unmodifiableMap(variablesPrefixMap);

    }

}
