/*
 * Declares the game's configuration settings as enum constants, each holding a key string, a
 * default value kept as text, an AttributeType tagging what kind of value that text holds, and a
 * numeric id. The class implements ConfigKey through getKey and getDefault, and adds getValueType
 * and getId for callers that need the type tag or the number. fromId maps a number back to its
 * constant by scanning every constant in turn. All defaults are fixed when the enum class
 * initializes, and several are computed at that moment from Color, GamePlayMode and GameMode
 * constants instead of being written as literals.
 */
package app.config;

import app.render.color.Color;
import app.state.GamePlayMode;
import b.b.a.t.config.ConfigKey;
import b.b.a.t.types.AttributeType;

import static b.b.a.t.types.AttributeType.*;

/**
 * Each constant hands its LogCategory, key, default text, AttributeType and id to the
 * five-argument constructor; the four-argument form fills in STRING as the type. Ordinal and id
 * differ (GAME_TYPE has ordinal 0 but id 1), and ids are neither contiguous nor ascending, so use
 * getId and fromId, not ordinal(), wherever the number must stay stable.
 */
public enum GameSetting implements ConfigKey
{
  /**
   * This default is whatever GameMode.MUCH_TAVERN.getValue() returns while this enum initializes,
   * so changing that constant changes this default too.
   */
  GAME_TYPE(LogCategory.GAME, "game_type", GameMode.MUCH_TAVERN.getValue(), GAME_FLAVOR, 1),
  LAUNCH_GAME_DIRECTLY(LogCategory.EASE_OF_USE, "launch_game_directly", "false", BOOLEAN, 2),
  /**
   * PERCENT defaults are written as decimal fractions such as "0.95" and "0.01", not as whole
   * percentages; new PERCENT and PERCENT_CLAMPED entries should follow the same style.
   */
  BASE_MELEE_HIT_CHANCE(LogCategory.COMBAT, "hit_chance_melee", "0.95", PERCENT, 3),
  IS_RANGED_BLOCKABLE(LogCategory.COMBAT, "is_ranged_blockable", "true", BOOLEAN, 4),
  IS_RANGED_DODGEABLE(LogCategory.COMBAT, "is_ranged_dodgeable", "true", BOOLEAN, 5),
  IS_RANGED_CRITABLE(LogCategory.COMBAT, "is_ranged_critical_hitable", "true", BOOLEAN, 6),
  BASE_RANGED_HIT_CHANCE(LogCategory.COMBAT, "hit_chance_ranged", "0.95", PERCENT, 7),
  MELEE_DAMAGE_PER_STRENGTH(LogCategory.COMBAT, "melee_Damage_Per_Strength", "0.01", PERCENT, 8),
  BLOCK_CHANCE_PER_STRENGTH(LogCategory.COMBAT, "block_chance_Per_Strength", "0.01", PERCENT, 9),
  BLOCK_CHANCE_MAX(LogCategory.COMBAT, "block_chance_max", "0.80", PERCENT, 10),
  BLOCK_DAMAGE_REDUCTION(LogCategory.COMBAT, "block_damage_reduction", "0.25", PERCENT, 11),
  BLOCK_DAMAGE_RESIST_BOOST(LogCategory.COMBAT, "block_resist_multiplier", "2.0", PERCENT, 12),
  MAGIC_DAMAGE_PER_INTELLIGENCE(LogCategory.COMBAT, "magic_Damage_Per_Intelligence", "0.01", PERCENT, 13),
  DODGE_CHANCE_PER_DEXTERITY(LogCategory.COMBAT, "dodge_per_dexterity", "0.01", PERCENT, 14),
  DODGE_CHANCE_MAX(LogCategory.COMBAT, "dodge_chance_max", "0.80", PERCENT, 15),
  CRIT_CHANCE_PER_PERCEPTION(LogCategory.COMBAT, "crit_per_perception", "0.01", PERCENT, 16),
  CRIT_HIT_DAMAGE(LogCategory.COMBAT, "crit_hit_damage", "1", PERCENT, 17),

  IS_DISCOVER_ITEMS(LogCategory.DISCOVER, "is_discover_all_items", "false", BOOLEAN, 18),
  DISCOVER_CHANCE_ITEM(LogCategory.DISCOVER, "discover_chance_item_per_int", "0.01", PERCENT, 19),
  DISCOVER_CHANCE_HIDDEN(LogCategory.DISCOVER, "discover_chance_hidden_per_per", "0.05", PERCENT, 20),
  FIND_CHANCE(LogCategory.DISCOVER, "find_chance_per_per", "0.01", PERCENT, 21),

  IS_PLAYER_IMMORTAL(LogCategory.EASE_OF_USE, "player_immortal", "false", BOOLEAN, 22),
  IS_DISABLE_ESCAPE_TO_CLOSE(LogCategory.EASE_OF_USE, "disable_escape_to_close", "false", BOOLEAN, 23),

  /**
   * Ids jump from 23 to 27 here: 24 and 25 belong to no constant, so fromId returns null for them,
   * while 26 is assigned further down to AMBIENT_SOUND_MIN_INTERVAL and still resolves.
   */
  SOUND_EFFECT_MAX_TILE_DISTANCE(LogCategory.AUDIO, "sound_effect_max_tile_distance", "20", DOUBLE, 27),
  Z_NEAR(LogCategory.GL, "z_near", "2", FLOAT, 28),
  Z_FAR(LogCategory.GL, "z_far", "100", FLOAT, 29),
  FIELD_OF_VIEW_DEGREES(LogCategory.GL, "fov_degrees", "68", FLOAT, 30),

  IS_DEBUG(LogCategory.SYSTEM, "is_debug", "true", BOOLEAN, 31),
  IS_UPDATE_NPC(LogCategory.EASE_OF_USE, "is_update_npcs", "true", BOOLEAN, 32),
  IS_DEBUG_LOG_ON(LogCategory.SYSTEM, "debug_log_timer_on", "true", BOOLEAN, 33),
  IS_VERBOSE_LOADING(LogCategory.SYSTEM, "is_verbose_loading", "false", BOOLEAN, 34),
  DEBUG_LOG_TIME(LogCategory.SYSTEM, "debug_log_time_ms", "50", LONG, 35),
  DEBUG_SHOW_RESOURCE_GAINS(LogCategory.SYSTEM, "debug_show_resource_gains", "false", BOOLEAN, 36),

  ENABLE_DYNAMIC_LIGHTS(LogCategory.LIGHT, "use_dynamic_lights", "true", BOOLEAN, 37),
  IS_SHOW_ALL_MAP(LogCategory.EASE_OF_USE, "show_all_map", "true", BOOLEAN, 38),
  IS_SHOW_ALL_NPCS(LogCategory.EASE_OF_USE, "show_all_npc", "false", BOOLEAN, 39),

  // ABILITIES

  ABILITY_SPRINT_COST(LogCategory.ABILITY, "ability_sprint_cost", "6", INTEGER, 41),
  ABILITY_SPRINT_DURATION(LogCategory.ABILITY, "ability_sprint_duration", "5", INTEGER, 42),

  FULL_SCREEN(LogCategory.GAME, "full_screen", "true", BOOLEAN, 43),
  FLAVOR_TEXT(LogCategory.GAME, "flavor_text", "", STRING_CLEAN_MULTI_LINE_BIG, 44),

  PLAYER_MARKER(LogCategory.GAME, "player_marker", "", ANIMATION_GUID, 45),
  IS_ENABLE_BORDERLESS(LogCategory.GAME, "is_enabled_borderless", "true", BOOLEAN, 46),

  IS_DISABLE_DIRECT_DRAW(LogCategory.GAME, "full_screen_disable_direct_draw", "false", BOOLEAN, 48),

  IS_KYLE_PC(LogCategory.GAME, "is_dana_pc", "false", BOOLEAN, 49),

  WINDOWED_WIDTH(LogCategory.GAME, "windowed_width", "600", INTEGER, 50),
  WINDOWED_HEIGHT(LogCategory.GAME, "windowed_height", "800", INTEGER, 51),

  CAMERA_START_X(LogCategory.CAMERA, "camera_starting_x", "0", DOUBLE, 52),
  CAMERA_START_Y(LogCategory.CAMERA, "camera_starting_y", "0", DOUBLE, 53),
  CAMERA_START_Z(LogCategory.CAMERA, "camera_starting_z", "5", FLOAT, 54),
  /**
   * String.valueOf(-Double.MAX_VALUE) yields "-1.7976931348623157E308" and the max entries the
   * positive value, so by default these four bounds cover every finite double.
   */
  CAMERA_MIN_X(LogCategory.CAMERA, "camera_min_x", String.valueOf(-Double.MAX_VALUE), DOUBLE, 55),
  CAMERA_MAX_X(LogCategory.CAMERA, "camera_max_x", String.valueOf(Double.MAX_VALUE), DOUBLE, 56),
  CAMERA_MIN_Y(LogCategory.CAMERA, "camera_min_y", String.valueOf(-Double.MAX_VALUE), DOUBLE, 57),
  CAMERA_MAX_Y(LogCategory.CAMERA, "camera_max_y", String.valueOf(Double.MAX_VALUE), DOUBLE, 58),

  CAMERA_MAX_CHUNK_FROM_PLAYER(LogCategory.CAMERA, "camera_max_chunk_from_player", "3", DOUBLE, 59),

  IS_ERASE_WORLD_ON_START(LogCategory.EASE_OF_USE, "erase_world_on_start", "false", BOOLEAN, 60),
  INTRO_PLAY_TIME_SECONDS(LogCategory.GAME, "intro_play_seconds", "30", INTEGER, 61),
  CREDITS_SCROLL_SPEED_PX(LogCategory.GAME, "credits_scroll_speed_px", "0.1", FLOAT, 62),
  /**
   * ".01" has no leading zero; it is the same number written elsewhere as "0.01".
   */
  PAN_SPEED_PERCENT(LogCategory.GAME, "pan_speed_percent", ".01", PERCENT, 63),
  ZOOM_SPEED(LogCategory.GAME, "zoom_speed", "0.2", FLOAT, 64),

  /**
   * This LONG-typed default is the word "now" rather than digits, so any change to how LONG
   * defaults are read must still accept it.
   */
  RANDOM_SEED(LogCategory.GAME, "random_seed", "now", LONG, 65),

  PLAYER_BASE_LEVEL_XP(LogCategory.PLAYER, "base_level_xp", "10", LONG, 66),
  PLAYER_EXPONENT_LEVEL_XP(LogCategory.PLAYER, "exponent_level_xp", "1.5", DOUBLE, 67),

  ITEM_BASE_LEVEL_XP(LogCategory.GAME, "base_level_xp_items", "10", LONG, 68),
  ITEM_EXPONENT_LEVEL_XP(LogCategory.GAME, "exponent_level_xp_items", "1.5", DOUBLE, 69),

  NPC_LEVEL_MODIFIER(LogCategory.PLAYER, "npc_level_multiplier", "0.25", PERCENT_CLAMPED, 70),

  PLAYER_START_X(LogCategory.PLAYER, "player_start_chunk_x", "0", LONG, 71),
  PLAYER_START_Y(LogCategory.PLAYER, "player_start_chunk_y", "0", LONG, 72),
  PLAYER_START_Z(LogCategory.PLAYER, "player_start_chunk_z", "0", LONG, 73),
  IS_REAL_TIME_UPDATE(LogCategory.ENGINE, "is_real_time_update", "false", BOOLEAN, 74),
  TIME_MS_PER_TURN(LogCategory.ENGINE, "time_for_turn_ms", "500", LONG, 75),
  IS_GENERATE_TEXTURE(LogCategory.RENDER, "is_generate_texture", "true", BOOLEAN, 76),
  IS_LOAD_PROTO_CONFIG(LogCategory.SYSTEM, "is_load_proto_config", "false", BOOLEAN, 77),
  IS_PRODUCTION_LOGGING(LogCategory.SYSTEM, "is_production_logging", "false", BOOLEAN, 78),
  /**
   * These two light defaults are hex text literals, whereas most other COLOR defaults below are
   * produced by Color constants' toHex().
   */
  GLOBAL_LIGHT(LogCategory.LIGHT, "global_light", "0x04040404", COLOR, 79),
  NOT_VISIBLE_LIGHT(LogCategory.LIGHT, "not_visible_light", "0x01010101", COLOR, 80),
  TARGET_FPS(LogCategory.ENGINE, "target_fps", "60", INTEGER, 81),

  PLAYER_MOVE_TIME_MS(LogCategory.GAME, "player_move_time", "300", LONG, 82),
  NON_PLAYER_MOVE_TIME_MS(LogCategory.GAME, "non_player_move_time", "300", LONG, 83),

  PLAYER_CAMERA_FOLLOW(LogCategory.PLAYER, "camera_follow", "true", BOOLEAN, 84),

  DELAY_TO_SKIP_DRAW_MS(LogCategory.ENGINE, "delay_to_skip_draw_ms", "1000", INTEGER, 85),

  // PRAGMA
  PRAGMA_1(LogCategory.DATABASE, "pragma_1", "none", 86),
  PRAGMA_2(LogCategory.DATABASE, "pragma_2", "none", 87),
  PRAGMA_3(LogCategory.DATABASE, "pragma_3", "none", 88),
  PRAGMA_4(LogCategory.DATABASE, "pragma_4", "none", 89),
  PRAGMA_5(LogCategory.DATABASE, "pragma_5", "none", 90),
  CHUNK_CACHE_SIZE(LogCategory.GAME, "chunk_cache_size", "50", INTEGER, 91),
  BRIGHTNESS_MIN(LogCategory.GL, "bright_min", "0.8", PERCENT_CLAMPED, 92),
  BRIGHTNESS_MAX(LogCategory.GL, "bright_max", "1", PERCENT, 93),
  /**
   * The default comes from Color.TRANSPARENT.toHex() at enum initialization, so this setting's
   * default text follows that method's output format.
   */
  FILL_COLOR(LogCategory.GAME, "fill_color", Color.TRANSPARENT.toHex(), COLOR, 94),
  PLAYER_TUTORIAL_X(LogCategory.PLAYER, "player_tutorial_chunk_x", "0", LONG, 95),
  PLAYER_TUTORIAL_Y(LogCategory.PLAYER, "player_tutorial_chunk_y", "0", LONG, 96),
  PLAYER_TUTORIAL_Z(LogCategory.PLAYER, "player_tutorial_chunk_z", "0", LONG, 97),

  MULTI_UPDATE_AT_LOAD_GENERATION_STAGE_1(LogCategory.SYSTEM, "multi_update_on_load_generation_stage_1", "15", INTEGER, 98),
  MULTI_UPDATE_AT_LOAD_GENERATION_STAGE_2(LogCategory.SYSTEM, "multi_update_on_load_generation_stage_2", "15", INTEGER, 99),
  MULTI_UPDATE_AT_LOAD_GENERATION_STAGE_3(LogCategory.SYSTEM, "multi_update_on_load_generation_stage_3", "5", INTEGER, 100),
  MULTI_UPDATE_AT_LOAD_GENERATION_STAGE_4(LogCategory.SYSTEM, "multi_update_on_load_generation_stage_4", "5", INTEGER, 101),
  /**
   * 5 * 60 * 1000 is 300000 in int arithmetic, well inside int range, so the default text is
   * "300000", five minutes in milliseconds.
   */
  MINIMUM_SAVE_INTERVAL_MS(LogCategory.GAME, "minimum_save_interval_ms", String.valueOf(5 * 60 * 1000), LONG, 102),

  DISCOVER_ITEM_BASE_COST_MANA(LogCategory.DISCOVER_ITEM, "discover_item_base_cost_mana", "5", INTEGER, 103),
  DISCOVER_ITEM_BASE_COST_GOLD(LogCategory.DISCOVER_ITEM, "discover_item_base_cost_gold", "50", INTEGER, 104),
  DISCOVER_ITEM_LEVEL_MULTIPLIER(LogCategory.DISCOVER_ITEM, "discover_item_level_multiplier", "0.01", PERCENT_CLAMPED, 105),
  DISCOVER_ITEM_RARITY_MULTIPLIER(LogCategory.DISCOVER_ITEM, "discover_item_rarity_multiplier", "0.1", PERCENT_CLAMPED, 106),
  DISCOVER_ITEM_IS_ENCHANTED_MULTIPLIER(LogCategory.DISCOVER_ITEM, "discover_item_enchant_multiplier", "0.1", PERCENT_CLAMPED, 107),
  DISCOVER_ITEM_PER_INT_REDUCED_MULTIPLIER(LogCategory.DISCOVER_ITEM, "discover_item_per_int_reduce_multiplier", "0.01", PERCENT_CLAMPED, 108),
  DISCOVER_ITEM_TURN_COST(LogCategory.DISCOVER_ITEM, "discover_item_turn_cost", "3", INTEGER, 109),

  HEALTH_PERCENT_OF_MAX_PER_LEVEL(LogCategory.LEVELING, "health_percent_of_max_per_level", "0.3", PERCENT_CLAMPED, 110),
  MANA_PERCENT_OF_MAX_PER_LEVEL(LogCategory.LEVELING, "mana_percent_of_max_per_level", "0.3", PERCENT_CLAMPED, 111),

  ATTRIBUTE_PER_LEVEL(LogCategory.LEVELING, "attribute_per_level", "1", INTEGER, 112),
  ATTRIBUTE_EVERY_X_LEVEL(LogCategory.LEVELING, "attribute_every_X_levels", "5", INTEGER, 113),

  SEARCH_RANGE_PER_X_PER(LogCategory.GAME, "search_range_increase_per_X_per", "5", INTEGER, 114),
  SEARCH_RANGE_MAX_RADIUS(LogCategory.GAME, "search_range_max_radius", "4", INTEGER, 115),

  MINIMUM_TURN_INTERVAL_MS(LogCategory.ENGINE, "minimum_turn_interval_ms", "500", LONG, 116),
  /**
   * These text colors take their defaults from Color constants at initialization; health gain and
   * hit text both start as Color.RED until configured apart.
   */
  GAIN_XP_TEXT_COLOR(LogCategory.TEXT, "xp_gain_text_color", Color.GREEN.toHex(), COLOR, 117),
  GAIN_HEALTH_TEXT_COLOR(LogCategory.TEXT, "health_gain_text_color", Color.RED.toHex(), COLOR, 118),
  GAIN_MANA_TEXT_COLOR(LogCategory.TEXT, "mana_gain_text_color", Color.BLUE.toHex(), COLOR, 119),
  HIT_TEXT_COLOR(LogCategory.TEXT, "hit_text_color", Color.RED.toHex(), COLOR, 120),
  CRIT_TEXT_COLOR(LogCategory.TEXT, "crit_text_color", Color.YELLOW.toHex(), COLOR, 121),
  BLOCKED_TEXT_COLOR(LogCategory.TEXT, "block_text_color", Color.MAGENTA.toHex(), COLOR, 122),

  MENU_BAR_FONT_SIZE(LogCategory.TEXT, "font_size_menu_bar", "8", FLOAT, 123),
  ON_CHARACTER_FONT_SIZE(LogCategory.TEXT, "font_size_on_character", "40", FLOAT, 124),

  GAIN_OTHER_TEXT_COLOR(LogCategory.TEXT, "other_gain_text_color", Color.WHITE.toHex(), COLOR, 125),
  MENU_BAR_TEXT_LIFETIME_MS(LogCategory.TEXT, "lifetime_menu_bar_text_ms", "1500", LONG, 126),
  MENU_BAR_TEXT_DELAY_MS(LogCategory.TEXT, "delay_menu_bar_text_ms", "130", LONG, 127),
  ON_CHARACTER_TEXT_LIFETIME_MS(LogCategory.TEXT, "lifetime_on_character_text_ms", "600", LONG, 128),
  ON_CHARACTER_TEXT_DELAY_MS(LogCategory.TEXT, "delay_on_character_text_ms", "150", LONG, 129),

  IS_HIDE_HIGHLIGHT_MENUS_ON_NEW_GAME(LogCategory.GAME, "is_hide_highlight_menus_on_new_game", "true", BOOLEAN, 130),
  IS_HIDE_HUD_ON_NEW_GAME(LogCategory.GAME, "is_hide_hud_on_new_game", "false", BOOLEAN, 131),

  INITIAL_FADE_COLOR(LogCategory.LIGHT, "initial_fade_color", Color.TRANSPARENT.toHex(), COLOR, 132),

  /**
   * Carries id 26, filling the gap left near the top, so ids do not rise in declaration order; the
   * min and max intervals both default to "10000".
   */
  AMBIENT_SOUND_MIN_INTERVAL(LogCategory.AUDIO, "ambient_sound_min_interval_ms", "10000", LONG, 26),
  AMBIENT_SOUND_MAX_INTERVAL(LogCategory.AUDIO, "ambient_sound_max_interval_ms", "10000", LONG, 133),

  /**
   * The default is GamePlayMode.NORMAL's label, read when this enum initializes.
   */
  OPEN_GAME_MODE(LogCategory.GAME, "default_open_game_mode", GamePlayMode.NORMAL.getLabel(), GAME_PLAY_MODE, 134),

  DISCOVER_ITEM_POTION_OR_SCROLL_MULTIPLIER(LogCategory.DISCOVER_ITEM, "discover_item_potion_or_scroll_multiplier", "0.5", PERCENT_CLAMPED, 135),

  DEATH_DURATION_PLAYER_MS(LogCategory.GAME, "death_duration_player_ms", "1500", INTEGER, 136),
  DEATH_DURATION_NPC_MS(LogCategory.GAME, "death_duration_npc_ms", "500", INTEGER, 137),

  NPC_WANDER_TILE_RADIUS(LogCategory.GAME, "npc_wander_tile_radius", "6", INTEGER, 138),
  NPC_WANDER_WAIT_MIN(LogCategory.GAME, "npc_wander_wait_min", "1", INTEGER, 139),
  NPC_WANDER_WAIT_MAX(LogCategory.GAME, "npc_wander_wait_max", "5", INTEGER, 140),
  NPC_PATROL_WAIT_MIN(LogCategory.GAME, "npc_patrol_wait_min", "1", INTEGER, 141),
  NPC_PATROL_WAIT_MAX(LogCategory.GAME, "npc_patrol_wait_max", "5", INTEGER, 142),

  MAX_BFS_TILE_RADIUS(LogCategory.SYSTEM, "max_bfs_tile", "32", INTEGER, 143),
  MAX_FLOW_TILE_SEARCH(LogCategory.SYSTEM, "max_flow_tile", "64", INTEGER, 144),
  MAX_NPC_WALK_PATH_SIZE(LogCategory.SYSTEM, "max_npc_walk_path_size", "64", INTEGER, 145),
  MIN_NPC_FLEE_TILE_RADIUS(LogCategory.SYSTEM, "min_npc_flee_tile_radius", "10", INTEGER, 146),
  NPC_FORGET_PLAYER_TILE_DISTANCE(LogCategory.SYSTEM, "npc_forget_player_tile_distance", "32", INTEGER, 147),

  IS_VISIBLE_ONLY_DECORATORS(LogCategory.GAME, "is_visible_only_decorators", "false", BOOLEAN, 148),
  PROJECTILE_TILE_SPEED(LogCategory.GAME, "projectile_tile_speed", "0.1", PERCENT_CLAMPED, 149),
  IS_DISABLE_REAL_MONEY(LogCategory.GAME, "is_disable_real_money", "false", BOOLEAN, 150),

  IS_WEAPON_ARMOR_ALWAYS_KNOWN(LogCategory.GAME, "is_weapon_armor_always_known", "false", BOOLEAN, 151),

  ATTACK_POWER_DROP_KILL_COUNT(LogCategory.GAME, "attack_power_drop_kill_count", "5", INTEGER, 152),
  ATTACK_POWER_DROP_EVENT(LogCategory.GAME, "attack_power_drop_event", "", EVENT_GUID, 153),

  SPRINT_CHARACTER_EFFECT(LogCategory.ABILITY, "sprint_character_effect", "", CHARACTER_EFFECT_GUID, 154),
  SEARCH_CHARACTER_EFFECT(LogCategory.ABILITY, "search_character_effect", "", CHARACTER_EFFECT_GUID, 155),

  ELITE_SCALE_FACTOR(LogCategory.NPC, "elite_scale_factor", "1.5", FLOAT, 156),
  ELITE_LEVEL_BONUS(LogCategory.NPC, "elite_level_offset", "2", INTEGER, 157),
  IS_ONLY_SPAWN_ELITES(LogCategory.NPC, "is_only_spawn_elites", "false", BOOLEAN, 158),
  IS_CLICK_PLAYER_TO_WAIT(LogCategory.GAME, "is_click_player_to_wait", "false", BOOLEAN, 159),
  ABILITY_SEARCH_COST(LogCategory.ABILITY, "ability_search_cost", "6", INTEGER, 160),
  ABILITY_SEARCH_DURATION(LogCategory.ABILITY, "ability_search_duration", "5", INTEGER, 161),

  LOOT_DIRECTOR_FOOD_DRINK_CHANCE(LogCategory.GAME, "loot_director_food_drink_chance", "0.8", PERCENT_CLAMPED, 162),
  LOOT_DIRECTOR_FOOD_DRINK_THRESHOLD(LogCategory.GAME, "loot_director_food_drink_percent_of_max", "0.8", PERCENT_CLAMPED, 163),

  BOSS_TOKEN_DROP_EVENT(LogCategory.GAME, "boss_token_item", "", EVENT_GUID, 164),
  BOSS_TOKEN_DROP_KILL_COUNT_MINIMUM(LogCategory.GAME, "boss_token_drop_kill_count_minimum", "20", INTEGER, 165),
  IS_DISABLE_BOSS_COMPASS(LogCategory.GAME, "is_disable_boss_compass", "false", BOOLEAN, 166),
  BOSS_TOKEN_DROP_KILL_COUNT_MAXIMUM(LogCategory.GAME, "boss_token_drop_kill_count_maximum", "50", INTEGER, 167),
  BOSS_TOKEN_DROP_BASE_CHANCE(LogCategory.GAME, "boss_token_drop_base_CHASE", "0.30", PERCENT_CLAMPED, 168),
  BOSS_TOKEN_DROP_PER_KILL_CHANCE(LogCategory.GAME, "boss_token_drop_per_kill_chance", "0.01", PERCENT_CLAMPED, 169),

  CUSTOMIZATION_DEFAULT_HEAD(LogCategory.GAME, "customization_default_head", "", CUSTOMIZATION_HEAD_DEFINITION, 170),
  CUSTOMIZATION_DEFAULT_BODY(LogCategory.GAME, "customization_default_body", "", CUSTOMIZATION_BODY_DEFINITION, 171),
  CUSTOMIZATION_DEFAULT_HAIR(LogCategory.GAME, "customization_default_hair", "", CUSTOMIZATION_HAIR_DEFINITION, 172),
  CUSTOMIZATION_DEFAULT_SHIRT(LogCategory.GAME, "customization_default_shirt", "", CUSTOMIZATION_SHIRT_DEFINITION, 173),

  MONSTROUS_SCALE_FACTOR(LogCategory.NPC, "monstrous_scale_factor", "2", FLOAT, 174),
  IS_ONLY_SPAWN_MONSTROUS(LogCategory.NPC, "is_only_spawn_monstrous", "false", BOOLEAN, 175),
  MONSTROUS_LEVEL_BONUS(LogCategory.NPC, "monstrous_level_offset", "4", INTEGER, 176),

  /**
   * Id 177 is skipped between MONSTROUS_LEVEL_BONUS (176) and this entry (178), so fromId(177)
   * returns null.
   */
  ELITE_EXTRA_DROP(LogCategory.NPC, "elite_extra_drop", "1", INTEGER, 178),
  MONSTROUS_EXTRA_DROP(LogCategory.NPC, "monstrous_extra_drop", "3", INTEGER, 179),

  IS_ONLY_SPAWN_RUNTS(LogCategory.NPC, "is_only_spawn_runts", "false", BOOLEAN, 180),
  RUNT_SCALE_FACTOR(LogCategory.NPC, "runt_scale_factor", "0.5", FLOAT, 181),

  XP_DROP_EFFECT(LogCategory.GAME, "xp_drop_effect", "", EFFECT_GUID, 182),

  /**
   * The lone semicolon closes the constant list and must come before the fields and constructors;
   * keeping it on its own line lets a new constant be added after the last with just a trailing
   * comma.
   */
  ;

  /**
   * All four fields are final and set only in the five-argument constructor, so a constant's key,
   * default, type and id cannot change after the enum initializes.
   */
  private final String key;
  private final String defaultValue;
  private final AttributeType valueType;
  private final int id;

  /**
   * Every constant passes through here, either directly or via the four-argument constructor.
   * Because getValue is called on category, a null category would throw a NullPointerException and
   * fail initialization of the whole enum, so every constant must name a real LogCategory.
   */
  GameSetting(LogCategory category, final String key, final String theDefault, final AttributeType theValueType, final int id)
  {
    this.id = id;
    this.key = key;
    // the category is only queried, not stored
    category.getValue();
    defaultValue = theDefault;
    valueType = theValueType;
  }

  GameSetting(LogCategory category, final String key, final String theNewValue, final int id)
  {
    this(category, key, theNewValue, STRING, id);
  }

  /**
   * Returns the key string, not name(); for example IS_PLAYER_IMMORTAL yields "player_immortal",
   * and mixed-case keys such as "melee_Damage_Per_Strength" are returned exactly as written.
   */
  @Override
  public String getKey()
  {
    return key;
  }

  /**
   * Returns the raw default text without parsing; turning it into a number, flag or color
   * according to getValueType is left to the caller.
   */
  @Override
  public String getDefault()
  {
    return defaultValue;
  }

  /**
   * The type tag callers use to decide how to interpret the default text.
   */
  public AttributeType getValueType()
  {
    return valueType;
  }

  /**
   * The stable number for this setting; fromId reverses it.
   */
  public int getId()
  {
    return id;
  }

  /**
   * Linear search: values() returns a fresh copy of the constant array on each call, and the loop
   * returns the first constant in declaration order whose id equals the argument. With roughly 150
   * constants each call costs a scan, so cache the result if it is called often.
   */
  public static GameSetting fromId(int id)
  {
    for(GameSetting gs : values())
    {
          if(gs.getId() == id)
          {
              return gs;
          }
    }
    // Reached when no constant uses the id, for example 0, 24 or any number above 182, so callers
    // must check for null.
    return null;
  }
}
