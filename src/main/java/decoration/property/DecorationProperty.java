/*
 * Lists the configuration keys of a decoration, each with the key string stored in configuration
 * and a default value returned through ConfigKey. Defaults are held as text, so booleans appear as
 * "true" or "false" and numbers as their written form. Several defaults are taken from other enums
 * at class load rather than written inline.
 */
package decoration.property;

import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;
import app.decorator.RenderLayer;
import app.render.lighting.WaveMode;

public enum DecorationProperty implements ConfigKey {

    /**
     * Identity and naming entries come first; lookups go by the key string, which for several
     * entries differs from the constant name.
     */
    GUID("guid", "", "Guid", AttributeType.GUID),
    FOLDER_PATH("folderPath", "", "Decoration ID", AttributeType.STRING_UNEDITABLE),
    /**
     * The default render layer is the label of RenderLayer.BELOW_CHARACTER, so changing that label
     * changes this default.
     */
    RENDER_LAYER("renderLayer", RenderLayer.BELOW_CHARACTER.getLabel(), "Animation Guid", AttributeType.DECORATOR_LAYER),
    ANIMATION_GUID("animation_guid", "", "Animation Guid", AttributeType.ANIMATION_GUID),
    ANIMATION_GUID_LIST("animation_guid_list", "", "Animation Guid List", AttributeType.ANIMATION_GUID_LIST),

    DECORATION_NAME("Decoration_Name", "", "Decoration ID", AttributeType.STRING),
    IS_SHOW_MARKER_NOT_DISCOVERED("is_show_marker_not_discovered", "false", "Marker", AttributeType.BOOLEAN),
    MARKER_GRAPHIC_GUID("marker_graphic", "", "Marker", AttributeType.ANIMATION_GUID),

    /**
     * The footprint defaults to one tile by one, with Z index zero.
     */
    WIDTH("width", "1", "Decoration Size", AttributeType.INTEGER),
    HEIGHT("height", "1", "Decoration Size", AttributeType.INTEGER),
    INDEX_Z("Z", "0", "Decoration Size", AttributeType.INTEGER),

    /**
     * Sound is off by default and, once set, is not continuous unless is_ambient_continuous is
     * true.
     */
    AMBIENT_SOUND("ambient_sound", "", "Ambient Sound", AttributeType.SOUND_EFFECT_ALL),
    IS_AMBIENT_CONTINUOUS("is_ambient_continuous", "false", "Ambient Sound", AttributeType.BOOLEAN),

    IS_BURNABLE("is_burnable", "true", "Decoration Type", AttributeType.BOOLEAN),
    /**
     * The stored key is is_dont_catch_on_fire_from_adjacent, not a form of the constant name, and
     * configuration must use that key.
     */
    IS_NO_FIRE_SPREAD("is_dont_catch_on_fire_from_adjacent", "false", "Decoration Type", AttributeType.BOOLEAN),
    ON_BURN_EVENT("on_burn_event", "", "Decoration Type", AttributeType.EVENT_GUID),

    IS_DESTRUCTABLE("is_destructable", "true", "Decoration Type", AttributeType.BOOLEAN),
    ON_DESTROY_EVENT("on_destroy_event", "", "Decoration Type", AttributeType.EVENT_GUID),

    /**
     * The "through" flags default to true, so a decoration blocks walking, sight or projectiles
     * only when the flag is set to false.
     */
    IS_WALKABLE("is_walkable_through", "true", "Decoration Type", AttributeType.BOOLEAN),
    IS_HIDDEN("is_hidden", "false", "Decoration Type", AttributeType.BOOLEAN),
    IS_ALWAYS_DISCOVER("is_always_discover", "false", "Decoration Type", AttributeType.BOOLEAN),
    /**
     * The pathing-avoidance keys are shortened forms: is_avoid, is_avoid_light and is_avoid_npc,
     * each defaulting to false.
     */
    IS_AVOID_PATHING("is_avoid", "false", "Decoration Type", AttributeType.BOOLEAN),
    IS_AVOID_LIGHT_PATHING("is_avoid_light", "false", "Decoration Type", AttributeType.BOOLEAN),
    IS_AVOID_NPC_PATHING("is_avoid_npc", "false", "Decoration Type", AttributeType.BOOLEAN),
    IS_NOT_ALLOW_FLOW("is_not_allow_flow", "false", "Decoration Type", AttributeType.BOOLEAN),
    IS_DOOR_MOUNT("is_door_mount", "false", "Decoration Type", AttributeType.BOOLEAN),
    IS_VISIBLE("is_visible_through", "true", "Decoration Type", AttributeType.BOOLEAN),
    IS_PROJECTILE("is_projectile_through", "true", "Decoration Type", AttributeType.BOOLEAN),
    /**
     * The NPC and player spawn flags all default to false and must be enabled explicitly.
     */
    IS_NPC_ROOST("is_npc_roost", "false", "Npc Magic", AttributeType.BOOLEAN),
    IS_NPC_RALLY("is_npc_rally", "false", "Npc Magic", AttributeType.BOOLEAN),
    IS_NPC_SPAWN("is_npc_spawn", "false", "Npc Magic", AttributeType.BOOLEAN),
    IS_NPC_INTEREST("is_npc_interest", "false", "Npc Magic", AttributeType.BOOLEAN),
    IS_PLAYER_SPAWN("is_player_spawn", "false", "Npc Magic", AttributeType.BOOLEAN),
    IS_ANIMATE_ALL_AT_SAME_TIME("animate_all_together", "false", "Decoration Play", AttributeType.BOOLEAN),

    LIGHT_COLOR_SRC("light_color_src", "0x00000000","Decoration Light Source", AttributeType.COLOR),
    /**
     * Source light brightness and distance both default to 0.
     */
    LIGHT_BRIGHTNESS_SRC("light_brightness_src", "0","Decoration Light Source", AttributeType.DOUBLE),
    LIGHT_DISTANCE_SRC("light_distance_src", "0","Decoration Light Source", AttributeType.LIGHT_RADIUS_TILES),

    /**
     * The light transition defaults to the name of WaveMode.NONE, with a transition time of 0
     * milliseconds.
     */
    LIGHT_TRANSITION("light_transition",WaveMode.NONE.getName(), "Decoration Light Transition", AttributeType.TRANSITION),
    LIGHT_TRANSITION_TIME_MS("light_transition_time_ms", "0", "Decoration Light Transition", AttributeType.LONG),
    LIGHT_COLOR_END("light_color_end", "0x00000000","Decoration Light Transition", AttributeType.COLOR),
    LIGHT_BRIGHTNESS_END("light_brightness_end", "0","Decoration Light Transition", AttributeType.DOUBLE),
    LIGHT_DISTANCE_END("light_distance_end", "0","Decoration Light Transition", AttributeType.LIGHT_RADIUS_TILES),

    MATERIAL_CLASS("material_class","", "Material Class", AttributeType.MATERIAL_CLASS_NAME),
    IS_MATERIAL_CLASS_OVERRIDE_FLOOR("is_material_override_floor","false", "Material Class", AttributeType.BOOLEAN),

    /**
     * The flow alternates take an ordered list of decorators, and the alternate chance defaults to
     * 0 as a clamped percent.
     */
    FLOW_DECORATOR("flow_decorator", "", "Flow", AttributeType.DECORATOR_DEFINITION),
    FLOW_ALTERNATE_DECORATORS("flow_decorator_alternates", "", "Flow", AttributeType.DECORATOR_ORDERED_LIST),
    FLOW_ALTERNATE_CHANCE("flow_alternate_chance", "0", "Flow", AttributeType.PERCENT_CLAMPED),

    /**
     * The minimum and maximum flow distances both default to 0, and flow does not enter the source
     * tile unless is_flow_into_source_tile is true.
     */
    FLOW_MIN_DISTANCE("min_flow_distance", "0", "Flow", AttributeType.INTEGER),
    FLOW_MAX_DISTANCE("max_flow_distance", "0", "Flow", AttributeType.INTEGER),
    IS_FLOW_IN_SOURCE_TILE("is_flow_into_source_tile", "false", "Flow", AttributeType.BOOLEAN),

    /**
     * Tags are stored under the plain key "tags".
     */
    TAGS("tags", "", "config", AttributeType.DECORATOR_TAGS),

    /**
     * The directional render-only-if flags all default to false.
     */
    IS_ONLY_RENDER_IF_VISIBLE("is_only_render_if_visible", "false", "Visiblilty", AttributeType.BOOLEAN),
    IS_ONLY_RENDER_IF_ABOVE("is_only_render_if_above", "false", "Visiblilty", AttributeType.BOOLEAN),
    IS_ONLY_RENDER_IF_BELOW("is_only_render_if_below", "false", "Visiblilty", AttributeType.BOOLEAN),
    IS_ONLY_RENDER_IF_LEFT("is_only_render_if_left", "false", "Visiblilty", AttributeType.BOOLEAN),
    IS_ONLY_RENDER_IF_RIGHT("is_only_render_if_right", "false", "Visiblilty", AttributeType.BOOLEAN),

    IS_TRAP("is_trap","false", "Decoration Type", AttributeType.BOOLEAN),
    IS_NO_SPAWN_ON_TOP("is_no_spawn_on_top","false", "Decoration Type", AttributeType.BOOLEAN),
    IS_SHOW_AS_WALL_ON_OVERVIEW("is_show_as_wall_on_overview","false", "Decoration Type", AttributeType.BOOLEAN),
    /**
     * The spawn weight defaults to "1" and is typed as a double.
     */
    SPAWN_WEIGHT("spawn_weight","1", "Decoration Type", AttributeType.DOUBLE);

    private final String key;
    private final String defaultValue;

    DecorationProperty(String key, String defaultValue, String category, AttributeType attributeType) {
        this.key = key;
        this.defaultValue = defaultValue;
    }

    @Override
    public String getKey() {
        return key;
    }

    @Override
    public String getDefault() {
        // Returns the default in string form; callers convert it according to the entry's type.
        return defaultValue;
    }
}
