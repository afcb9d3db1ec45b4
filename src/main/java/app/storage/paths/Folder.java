/*
 * Holds the relative directory paths the program reads and writes, as strings joined with "/" and
 * no trailing slash. Nested folders are built by adding to an earlier constant's path.
 */
package app.storage.paths;

public enum Folder {
    AUDIO("audio"),
    CONFIG("config"),
    DATA("data"),
    GRAPHICS("graphics"),
    TEXTURE("texture"),
    TEMP("temp"),

    /**
     * Java creates enum constants in declaration order, so a nested path may only name a constant
     * declared above it; this one becomes "config/ai_manager".
     */
    AI_MANAGER(CONFIG.getPath() + "/ai_manager"),
    /**
     * Two levels deep: "config/ai_manager/startup".
     */
    AI_MANAGER_NEW_GAME(AI_MANAGER.getPath() + "/startup"),
    AI_MANAGER_CONTINUE_GAME(AI_MANAGER.getPath() + "/continue"),
    AI_MANAGER_RUNTIME(AI_MANAGER.getPath() + "/runtime"),
    ANIMATIONS(CONFIG.getPath() + "/animations"),
    GENERAL_ANIMATION_GRAPHICS(GRAPHICS.getPath() + "/animations"),

    CUSTOM_SOUND(AUDIO.getPath() + "/custom"),
    SOUND(AUDIO.getPath() + "/effect"),
    MAP_DESIGNS(CONFIG.getPath() + "/map_designs"),
    MUSIC(AUDIO.getPath() + "/music"),
    MUSIC_ALBUM(CONFIG.getPath() + "/audio"),

    BIOME(CONFIG.getPath() + "/biome"),
    DECORATOR_CONFIG(CONFIG.getPath() + "/decorator"),
    CHARACTER_CONFIG(CONFIG.getPath() + "/character"),
    CHARACTER_EFFECT_CONFIG(CONFIG.getPath() + "/character_effect"),
    ITEM_CONFIG(CONFIG.getPath() + "/items"),
    EPHEMERA_CONFIG(CONFIG.getPath() + "/ephemera"),

    FONTS_CONFIG(CONFIG.getPath() + "/fonts"),
    FONTS_GRAPHICS(GRAPHICS.getPath() + "/fonts"),

    BEAM_GRAPHICS(GRAPHICS.getPath() + "/beam"),
    MENU_GRAPHICS(GRAPHICS.getPath() + "/menu"),
    TILES(GRAPHICS.getPath() + "/tiles"),

    ;

    private final String path;

    Folder(final String value) {
        path = value;
    }

    public String getPath() {
        return path;
    }

}
