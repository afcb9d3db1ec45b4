/*
 * Holds one instance of each game data service. loadConfig builds them all in a fixed dependency
 * order from a single settings batch fetched from the resource loader. The constructor keeps only
 * the multiplayer flag, so every service getter returns null until loadConfig runs. Later services
 * take earlier ones as constructor arguments: the animation library feeds several registries, and
 * room layout, biome source and level catalog feed the map registry, which feeds world random.
 */
package app.services;

import app.animation.model.AnimationLibrary;
import app.avatar.ItemCatalog;
import app.biome.gen.BiomeSource;
import app.config.GameSettings;
import app.config.proto.SettingsProto;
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
import app.util.log.Log2;
import app.world.config.MapRegistry;
import app.world.points.KeyValuePair;
import app.world.points.LevelTable;
import app.world.points.SpawnEntry;
import world.dungeon.RoomLayout;
import game.projectile.config.ProjectileRegistry;
import loot.LootTables;

import com.brararix.core.ai.AiManagerLibrary;
import com.brararix.core.ai.manager.AiManager;
import com.brararix.core.effect.TileEffectLibrary;

import java.util.ArrayList;
import java.util.List;

public class GameServicesImpl implements GameServices {

    /**
     * Each field is volatile on its own. A reader on another thread during loadConfig can
     * therefore see some services already built and later ones still null, or left from an earlier
     * load.
     */
    private volatile LevelTable levelTable;
    private volatile WorldRandom worldRandom;
    private volatile TransitData transitData;
    private volatile AiManager aiManager;
    private volatile AiManagerLibrary aiManagerLibrary;
    private volatile AnimationLibrary animationLibrary;
    private volatile EntityRegistry entityRegistry;
    private volatile BiomeSource biomeSource;
    private volatile CharacterRegistry characterRegistry;
    private volatile EffectRegistry effectRegistry;
    private volatile StringList stringList;
    private volatile ItemCatalog itemCatalog;
    private volatile DecorationIndex decorationIndex;
    private volatile EphemeraRegistry ephemeraRegistry;
    private volatile TileEventRegistry tileEventRegistry;
    private volatile FontRegistry fontRegistry;
    private volatile MapRegistry mapRegistry;
    private volatile FilterSet filterSet;
    private volatile ItemDatabase itemDatabase;
    private volatile LootTables lootTables;
    private volatile LevelCatalog levelCatalog;
    private volatile MenuRegistry menuRegistry;
    private volatile ProjectileRegistry projectileRegistry;
    private volatile RoomLayout roomLayout;
    private volatile TileEffectLibrary tileEffects;
    private volatile TileLibrary tileLibrary;

    /**
     * Read only when loadConfig builds the animation library.
     */
    private final boolean multiplayer;

    /**
     * settings is not stored; loadConfig receives settings again as its own argument.
     */
    public GameServicesImpl(final GameSettings settings, final boolean multiplayer) {
        this.multiplayer = multiplayer;
        Log2.infoWith("Loading config from proto bundle", this);
    }

    @Override
    public ItemCatalog getItemCatalog() { return this.itemCatalog; }

    @Override
    public AiManager getAiManager() { return this.aiManager; }

    @Override
    public EntityRegistry getEntityRegistry()  { return this.entityRegistry; }

    @Override
    public WorldRandom getWorldRandom() { return this.worldRandom; }

    @Override
    public DecorationIndex getDecorationIndex() { return this.decorationIndex; }

    @Override
    public MenuRegistry getMenuRegistry() { return this.menuRegistry; }

    @Override
    public FilterSet getFilterSet() { return this.filterSet; }

    @Override
    public MapRegistry getMapRegistry() { return this.mapRegistry; }

    @Override
    public ProjectileRegistry getProjectileRegistry() { return this.projectileRegistry; }

    @Override
    public AnimationLibrary getAnimationLibrary() { return this.animationLibrary; }

    @Override
    public void loadConfig(final ResourceLoader storageProvider, final GameSettings settings) {
        Log2.infoWith("Loading bundled config", this);

        // One batch feeds every constructor below, so all services are built from the same
        // settings data.
        final SettingsProto.Batch config = storageProvider.getSettings();

        // Fonts, transit data and the AI pair take only the batch, so their position does not
        // change any other service's arguments.
        this.fontRegistry = new FontRegistry(config);
        this.transitData = new TransitData(config);

        // AI
        this.aiManager = AiManager.fromConfig(config);
        this.aiManagerLibrary = new AiManagerLibrary(config);

        // Build this before any service that takes animationLibrary: effectRegistry,
        // decorationIndex, characterRegistry, ephemeraRegistry and itemDatabase. Moving it later
        // would hand them null.
        this.animationLibrary = new AnimationLibrary(config, this.multiplayer);

        // entityRegistry, stringList and itemCatalog also take only the batch.
        this.entityRegistry = new EntityRegistry(config);
        this.effectRegistry = new EffectRegistry(config, this.animationLibrary);
        this.stringList = new StringList(config);
        this.itemCatalog = new ItemCatalog(config);
        this.decorationIndex = new DecorationIndex(config, this.animationLibrary);

        this.characterRegistry = new CharacterRegistry(config, this.animationLibrary, settings);

        // tileEffects must be assigned before tileEventRegistry, which receives it a few lines
        // below.
        this.tileEffects = new TileEffectLibrary(config);
        // lootTables and characterRegistry are the only services here that also take settings
        // besides worldRandom.
        this.lootTables = new LootTables(config, settings);
        this.ephemeraRegistry = new EphemeraRegistry(config, this.animationLibrary);
        this.tileEventRegistry = new TileEventRegistry(config, this.tileEffects);
        this.filterSet = new FilterSet(config);
        this.itemDatabase = new ItemDatabase(config, this.animationLibrary);

        // Menu, projectile and tile libraries take only the batch; tileLibrary must exist before
        // biomeSource and levelCatalog further down.
        this.menuRegistry = new MenuRegistry(config);

        this.projectileRegistry = new ProjectileRegistry(config);

        this.tileLibrary = new TileLibrary(config);

        // Each level record is copied, in batch order, into a SpawnEntry with name, count, title,
        // summary and tags; a batch with no levels gives an empty list.
        final List<SpawnEntry> levels = new ArrayList<>();
        final int levelCount = config.getLevelCount();
        for (int i = 0; i < levelCount; i++) {
            final SettingsProto.Record7 level = config.getLevel(i);
            levels.add(new SpawnEntry(level.getName(), level.getCount(), level.getTitle(), level.getSummary(), level.getTagsList()));
        }
        // The table pairs the batch's title and name strings with the collected level list.
        this.levelTable = new LevelTable(new KeyValuePair(config.getTitleString(), config.getNameString()), levels);

        // Needs decorationIndex, characterRegistry and itemDatabase already built. This must
        // come before biomeSource, which takes roomLayout.
        this.roomLayout = new RoomLayout(config, this.decorationIndex, this.characterRegistry, this.itemDatabase);

        this.biomeSource = new BiomeSource(config, this.tileLibrary, this.roomLayout);

        // Needs tileLibrary, decorationIndex, itemDatabase and characterRegistry already
        // built.
        this.levelCatalog = new LevelCatalog(config, this.tileLibrary, this.decorationIndex, this.itemDatabase, this.characterRegistry);

        // biomeSource and levelCatalog must exist before this, and worldRandom below depends on this,
        // so these last steps keep their order.
        this.mapRegistry = new MapRegistry(config, this.biomeSource, this.levelCatalog);

        // WorldRandom takes the finished map registry and the settings, so it has to be the final
        // step.
        this.worldRandom = new WorldRandom(this.mapRegistry, settings);

    }

    @Override
    public TransitData getTransitData() { return this.transitData; }

    @Override
    public TileEventRegistry getTileEventRegistry() { return this.tileEventRegistry; }

    @Override
    public AiManagerLibrary getAiManagerLibrary() { return this.aiManagerLibrary; }

    @Override
    public LootTables getLootTables() { return this.lootTables; }

    @Override
    public ItemDatabase getItemDatabase() { return this.itemDatabase; }

    @Override
    public EffectRegistry getEffectRegistry() { return this.effectRegistry; }

    @Override
    public LevelTable getLevelTable() { return this.levelTable; }

    @Override
    public RoomLayout getRoomLayout() { return this.roomLayout; }

    @Override
    public boolean isMultiplayer() { return false; }

    @Override
    public EphemeraRegistry getEphemeraRegistry() { return this.ephemeraRegistry; }

    @Override
    public LevelCatalog getLevelCatalog() { return this.levelCatalog; }

    @Override
    public TileEffectLibrary getTileEffects() { return this.tileEffects; }

    @Override
    public BiomeSource getBiomeSource() { return this.biomeSource; }

    @Override
    public FontRegistry getFontRegistry() { return this.fontRegistry; }

    @Override
    public TileLibrary getTileLibrary() { return this.tileLibrary; }

    @Override
    public StringList getStringList() { return this.stringList; }

    @Override
    public CharacterRegistry getCharacterRegistry() { return this.characterRegistry; }

}
