/*
 * Enumerates the configuration keys of an ability, pairing each constant with a lookup key and a
 * default value held as text. Code that reads ability settings goes through the ConfigKey
 * interface: getKey names the entry to look up, and getDefault supplies the fallback text.
 */
package ability.config;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

public enum AbilityConfigKey implements ConfigKey
    {
        DEFINITION_GUID("guid", "", "config", AttributeType.GUID),
        DEFINITION_NAME("name", "", "config", AttributeType.STRING),
        EVENT_GUID("event_guid", "", "config", AttributeType.EVENT_GUID),
        WARM_UP_TURNS("warm_up_turns", "0", "turns", AttributeType.LONG),
        COOL_DOWN_TURNS("cool_down_turns", "0", "turns", AttributeType.LONG),
        /**
         * The stored key strings do not always match the constant names: this one is "if_then" and
         * IS_CONTINUE_RUNNING is "is_continue_others". Lookups go by the string, not the constant
         * name.
         */
        IF_THEN_TARGET("if_then", "", "control", AttributeType.NAMED_IF_THEN),
        IF_THEN_HOST("if_then_HOST", "", "control", AttributeType.NAMED_IF_THEN),
        CHARGES("charges", "0", "control", AttributeType.LONG),
        TURN_COST("turn_cost", "0", "config", AttributeType.DOUBLE),
        
        MIN_DISTANCE("min_tile_distance", "0", "control", AttributeType.DOUBLE),
        MAX_DISTANCE("max_tile_distance", "0", "control", AttributeType.DOUBLE),
        /**
         * Both distance bounds default to "0". This flag is separate from them and defaults to
         * "false".
         */
        IS_DERIVE_DISTANCE_FROM_WEAPON("is_max_distance_from_weapon", "false", "control", AttributeType.BOOLEAN),
        IS_TARGET_FRIENDLY("is_target_friendly", "false", "control", AttributeType.BOOLEAN),
        /**
         * By default an ability may target hostiles and itself but not friendlies.
         */
        IS_TARGET_HOSTILE("is_target_hostile", "true", "control", AttributeType.BOOLEAN),
        IS_TARGET_SELF("is_target_self", "true", "control", AttributeType.BOOLEAN),
        IS_CONTINUE_RUNNING("is_continue_others", "false", "control", AttributeType.BOOLEAN);
        
        /**
         * Returned by getKey and used as the lookup string for this entry.
         */
        private final String key;
        private final String defaultValue;
        AbilityConfigKey(String key, String defaultValue, String group, AttributeType attributeType)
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
