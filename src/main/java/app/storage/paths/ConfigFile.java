/*
 * Names each configuration, data, log and text file the program uses, as a relative path string
 * built when the enum loads. Most paths join a Folder constant's path with a file name, so they
 * resolve against whatever base the caller uses. Entries starting with "./" name files directly in
 * that base.
 */
package app.storage.paths;

public enum ConfigFile {
    /**
     * Reading Folder.DATA here makes Folder load first, so its paths are set before any ConfigFile
     * is built; this one becomes "data/account.db".
     */
    ACCOUNT_DB(Folder.DATA.getPath() + "/account.db"),
    /**
     * Folder.AI_MANAGER is itself built on CONFIG, so this becomes
     * "config/ai_manager/trigger_groups.ini".
     */
    AI_MANAGER_TRIGGER_GROUPS(Folder.AI_MANAGER.getPath() + "/trigger_groups.ini"),
    AI_PERSONALITY_IFS(Folder.CONFIG.getPath() + "/ai_personality_ifs.ini"),
    AI_PERSONALITY_RULES(Folder.CONFIG.getPath() + "/ai_personality_rules.csv"),
    AI_PERSONALITY(Folder.CONFIG.getPath() + "/ai_personality.ini"),
    ALTAR_DEFINITION(Folder.CONFIG.getPath() + "/altar_definitions.ini"),
    ALTAR_ENTRIES(Folder.CONFIG.getPath() + "/altar_entries.ini"),

    BOSS_INI(Folder.CONFIG.getPath() + "/boss.ini"),
    /**
     * No folder part, so this file sits directly in the base alongside the log, crash and version
     * files below.
     */
    DRINKS_INI("./drinks.ini"),

    ELITES_INI(Folder.CONFIG.getPath() + "/elite.ini"),
    LICENSE_PREAMBLE("./licenseOpen.txt"),
    LOG_LOG("./log.txt"),

    /**
     * The three animation entries share Folder.ANIMATIONS, giving paths such as
     * "config/animations/general_animations.csv".
     */
    GENERAL_ANIMATIONS(Folder.ANIMATIONS.getPath() + "/general_animations.csv"),
    GENERAL_ANIMATION_TEXTURES(Folder.ANIMATIONS.getPath() + "/general_animation_textures.csv"),
    GENERAL_ANIMATION_PLACEMENTS(Folder.ANIMATIONS.getPath() + "/general_placements.csv"),

    CRASH_LOG("./crash.txt"),
    CONFIG("./config.ini"),
    CREDITS_TXT(Folder.CONFIG.getPath() + "/credits.txt"),
    CUSTOM_SOUND_EFFECT_DEFINITIONS(Folder.CONFIG.getPath() + "/soundEffects.ini"),

    /**
     * Unlike the other entries, this has neither a folder nor a "./" prefix, only a bare file
     * name.
     */
    CONFIG_BUNDLE_PROTO("proto_config.proto"),
    MASS_EDIT_NPC_HEALTH("./MassEditNpcHealth.csv"),
    MASS_EDIT_NPC_MELEE("./MassEditNpcMelee.csv"),
    MASS_EDIT_NPC_RANGED("./MassEditNpcRanged.csv"),
    MASS_EDIT_NPC_MAGIC("./MassEditNpcMagic.csv"),
    MASS_EDIT_ITEM("./MassEditItem.ini"),
    ALBUM_DEFINITIONS(Folder.CONFIG.getPath() + "/albums.csv"),
    BIOME_ORDER(Folder.CONFIG.getPath() + "/biome_order.csv"),
    CHARACTER_NAMES(Folder.CONFIG.getPath() + "/names.csv"),
    COSMETIC_DEFINITIONS(Folder.CONFIG.getPath() + "/cosmetics.ini"),
    CUSTOMIZATION_DEFINITIONS(Folder.CONFIG.getPath() + "/customizations.ini"),
    EPHEMERA_DEFINED(Folder.CONFIG.getPath() + "/ephemera_defined.ini"),
    EPHEMERA_CUSTOM_INI(Folder.CONFIG.getPath() + "/ephemera_custom.ini"),
    ENCHANTMENTS(Folder.CONFIG.getPath() + "/enchantments.ini"),
    ENGINE_EVENTS(Folder.CONFIG.getPath() + "/engine_events.ini"),
    EVENTS(Folder.CONFIG.getPath() + "/events.ini"),
    FILL_TILE_SETS(Folder.CONFIG.getPath() + "/fill_tile_sets.ini"),
    FONTS_DEFINTED(Folder.CONFIG.getPath() + "/fonts_defined.ini"),
    GENERATION_CHUNK_CONFIG(Folder.CONFIG.getPath() + "/generationChunk.ini"),
    LOOT_INI(Folder.CONFIG.getPath() + "/loot.ini"),
    NAMED_IFS(Folder.CONFIG.getPath() + "/named_ifs.ini"),
    /**
     * Shares the base name of NAMED_IFS but ends in .csv rather than .ini, so the two constants
     * name different files.
     */
    NAMED_IF_THENS(Folder.CONFIG.getPath() + "/named_ifs.csv"),
    NPC_ACTIVITIES(Folder.CONFIG.getPath() + "/npc_activities.ini"),
    NPC_ACTIVITY_GROUP(Folder.CONFIG.getPath() + "/npc_activity_group.csv"),
    NPC_GROUP(Folder.CONFIG.getPath() + "/npc_group.ini"),
    NPC_GROUP_ENTRY(Folder.CONFIG.getPath() + "/npc_group_entry.ini"),
    TILE_EFFECTS(Folder.CONFIG.getPath() + "/tile_effects.ini"),

    ITEM_GROUP(Folder.CONFIG.getPath() + "/item_groups.csv"),
    MENUS(Folder.CONFIG.getPath() + "/menus.ini"),
    MENU_ANIMATIONS(Folder.CONFIG.getPath() + "/menuAnimations.ini"),
    MENU_HARDCODED_PLACEMENTS(Folder.CONFIG.getPath() + "/hardcoded_menus.ini"),

    MUSIC_DEFINITIONS(Folder.CONFIG.getPath() + "/music.ini"),
    MUSIC_RULES(Folder.CONFIG.getPath() + "/musicRules.csv"),
    MUSIC_RULE_IFS(Folder.CONFIG.getPath() + "/music_rule_ifs.ini"),

    RELEASE_NOTES_INI(Folder.CONFIG.getPath() + "/releaseNotes.ini"),
    PROJECTILE_DEFINITIONS(Folder.CONFIG.getPath() + "/projectile_definitions.ini"),

    SOUNDS_DEFINED(Folder.CONFIG.getPath() + "/defined_sounds.ini"),

    TILE_DEFINITIONS(Folder.CONFIG.getPath() + "/tile_definitions.csv"),
    TILE_SETS(Folder.CONFIG.getPath() + "/tile_sets.csv"),
    TILE_PATTERNS(Folder.CONFIG.getPath() + "/tile_patterns.csv"),

    VERSION("./version.txt"),
    /**
     * The lone semicolon ends the list, so a new constant can be added above with a trailing comma
     * without touching other lines.
     */
    ;

    /**
     * Every constant passes its path string through this constructor.
     */
    ConfigFile(final String path) {
    }

}
