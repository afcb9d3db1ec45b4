/*
 * Lists the attribute keys and default strings read by NpcSpawnEffect.loadParams, one entry per
 * setting. Each entry is built from a key, a default, a section and a value type. The effect reads
 * only the key and the default, through getKey and getDefault.
 */
package com.brararix.core.effect.npc;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import com.brararix.core.effect.base.StandardTileEffectIniField;

public enum NpcSpawnEffectIniField implements ConfigKey {
    /**
     * Copies every constructor argument from the matching standard tile effect field.
     */
    TILE_EFFECT_NAME(StandardTileEffectIniField.TILE_EFFECT_NAME),
    //@formatter:off
    SPAWN_NPC("spawn_this_npc", "", "config", AttributeType.CHARACTER_DEFINITION_GUID),
    ITEM_GROUP("equip_with_item_group", "", "config", AttributeType.ITEM_GROUP_GUID),
    /**
     * This default is not consulted by loadParams, which falls back to IDLE_DOWN on its own.
     */
    CHARACTER_STATE("character_state", "idle_down", "config", AttributeType.CHARACTER_STATE_NAME),
    //gives the new npc a default action towards the player's position
    IS_KNOWS_PLAYER_POSITION("is_player_position_known", "false", "config", AttributeType.BOOLEAN),
    
    //makes the npc active when it spawns
    IS_MAKE_ACTIVE("is_make_active", "false", "config", AttributeType.BOOLEAN),
    
    /**
     * Parsed as an integer and passed to createCharacter as the level offset; the default is 0.
     */
    LEVEL_OFFSET("level_offset", "0", "config", AttributeType.INTEGER),
    
    /**
     * Placed in the "options" section, while the other spawn settings sit in "config".
     */
    IS_RUNT("is_runt", "false", "options", AttributeType.BOOLEAN),
    IS_ELITE("is_elite", "false", "config", AttributeType.BOOLEAN),
    IS_MONSTROUS("is_monstrous", "false", "config", AttributeType.BOOLEAN),
    SPECIFIC_ELITE("specific_elite", "", "config", AttributeType.ELITE_DEFINITION_GUID),
    
    IS_IGNORE_DECORATOR_CHECKS("is_ignore_decorator_checks", "false", "config", AttributeType.BOOLEAN),//if true, decorators will not be used to see if placement is valid
    
    ;

    private final String key;
    private final String defaultValue;
    
    private NpcSpawnEffectIniField(StandardTileEffectIniField standardField) {
        this(standardField.getKey(), standardField.getDefault(), standardField.getSection(), standardField.getValueType());
    }
    
    /**
     * Only key and default are stored; section and value type are not kept.
     */
    private NpcSpawnEffectIniField(String key, String defaultValue, String section, AttributeType valueType) {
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
