/*
 * Declares the lookup methods for the game's data registries, libraries and world random source.
 * It also declares loadConfig, which builds those services from a resource loader and the game
 * settings; callers reach every service through this one provider.
 */
package app.services;

import app.animation.model.AnimationLibrary;
import app.avatar.ItemCatalog;
import app.biome.gen.BiomeSource;
import app.config.GameSettings;
import app.content.EntityRegistry;
import app.creature.CharacterRegistry;
import app.data.StringList;
import app.decorator.DecorationIndex;
import app.effects.EffectRegistry;
import app.hud.config.MenuRegistry;
import app.item.ItemDatabase;
import app.level.map.LevelCatalog;
import app.notice.EphemeraRegistry;
import app.query.filter.FilterSet;
import app.state.WorldRandom;
import app.storage.paths.ResourceLoader;
import app.text.font.FontRegistry;
import app.tile.effect.TileEventRegistry;
import app.tileset.TileLibrary;
import app.transit.TransitData;
import app.world.config.MapRegistry;
import app.world.points.LevelTable;
import world.dungeon.RoomLayout;
import game.projectile.config.ProjectileRegistry;
import loot.LootTables;

import com.brararix.core.ai.AiManagerLibrary;
import com.brararix.core.ai.manager.AiManager;
import com.brararix.core.effect.TileEffectLibrary;

//Provider for lookup of all associated game data services
public interface GameServices {

    /**
     * In GameServicesImpl each getter returns its stored field as is, with no lazy building, so it
     * keeps returning the same object until loadConfig runs again.
     */
    ItemCatalog getItemCatalog();
    AiManager getAiManager();
    EntityRegistry getEntityRegistry();
    WorldRandom getWorldRandom();
    DecorationIndex getDecorationIndex();
    MenuRegistry getMenuRegistry();
    FilterSet getFilterSet();
    MapRegistry getMapRegistry();
    ProjectileRegistry getProjectileRegistry();
    AnimationLibrary getAnimationLibrary();
    /**
     * In GameServicesImpl every service getter returns null until this has run, so it must come
     * before any lookup.
     */
    void loadConfig(ResourceLoader storageProvider, GameSettings settings);
    TransitData getTransitData();
    TileEventRegistry getTileEventRegistry();
    AiManagerLibrary getAiManagerLibrary();
    LootTables getLootTables();
    ItemDatabase getItemDatabase();
    EffectRegistry getEffectRegistry();
    LevelTable getLevelTable();
    RoomLayout getRoomLayout();
    boolean isMultiplayer();
    EphemeraRegistry getEphemeraRegistry();
    LevelCatalog getLevelCatalog();
    TileEffectLibrary getTileEffects();
    BiomeSource getBiomeSource();
    FontRegistry getFontRegistry();
    TileLibrary getTileLibrary();
    StringList getStringList();
    CharacterRegistry getCharacterRegistry();

}
