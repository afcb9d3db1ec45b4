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

/**
 * Each service is a volatile field written once per loadConfig call, so other threads see each new
 * reference. Fields are set one by one, though, and a reader during loading can find some set and
 * others still null.
 */
public class GameServicesImpl implements GameServices {

    private volatile LevelTable worldData;
    private volatile WorldRandom bridge;
    private volatile TransitData chunkDecorators;
    private volatile AiManager aiManager;
    private volatile AiManagerLibrary aiLibrary;
    private volatile AnimationLibrary worldGenerator;
    private volatile EntityRegistry itemRegistry;
    private volatile BiomeSource biomeSource;
    private volatile CharacterRegistry sessionManager;
    private volatile EffectRegistry inventoryService;
    private volatile StringList questLog;
    private volatile ItemCatalog dialogService;
    private volatile DecorationIndex decoratorFactory;
    private volatile EphemeraRegistry lightingEngine;
    private volatile TileEventRegistry soundEngine;
    private volatile FontRegistry saveStore;
    private volatile MapRegistry renderPipeline;
    private volatile FilterSet menuController;
    private volatile ItemDatabase cameraController;
    private volatile LootTables eventBus;
    private volatile LevelCatalog npcScheduler;
    private volatile MenuRegistry hudModel;
    private volatile ProjectileRegistry audioMixer;
    private volatile RoomLayout monsterSpawner;
    private volatile TileEffectLibrary tileEffects;
    private volatile TileLibrary weatherSystem;

    private final boolean multiplayer;

    /**
     * Construction builds no services; they stay null until loadConfig.
     */
    public GameServicesImpl(final GameSettings settings, final boolean multiplayer) {
        this.multiplayer = multiplayer;
        Log2.infoWith("Loading config from proto bundle", this);
    }

    @Override
    public ItemCatalog getDialogService() { return this.dialogService; }

    @Override
    public AiManager getAiManager() { return this.aiManager; }

    @Override
    public EntityRegistry getItemRegistry()  { return this.itemRegistry; }

    @Override
    public WorldRandom getBridge() { return this.bridge; }

    @Override
    public DecorationIndex getDecoratorFactory() { return this.decoratorFactory; }

    @Override
    public MenuRegistry getHudModel() { return this.hudModel; }

    @Override
    public FilterSet getMenuController() { return this.menuController; }

    @Override
    public MapRegistry getRenderPipeline() { return this.renderPipeline; }

    @Override
    public ProjectileRegistry getAudioMixer() { return this.audioMixer; }

    @Override
    public AnimationLibrary getWorldGenerator() { return this.worldGenerator; }

    @Override
    public void loadConfig(final ResourceLoader storageProvider, final GameSettings settings) {
        Log2.infoWith("Loading bundled config", this);

        // One config batch feeds every service below.
        final SettingsProto.Batch config = storageProvider.getSettings();

        this.saveStore = new FontRegistry(config);
        this.chunkDecorators = new TransitData(config);

        // AI
        this.aiManager = AiManager.fromConfig(config);
        this.aiLibrary = new AiManagerLibrary(config);

        // Build this before any service that takes worldGenerator: inventoryService,
        // decoratorFactory, sessionManager, lightingEngine and cameraController. Moving it later
        // would hand them null.
        this.worldGenerator = new AnimationLibrary(config, this.multiplayer);

        this.itemRegistry = new EntityRegistry(config);
        // The multiplayer flag that reaches these services is the one passed to the constructor
        // and given to AnimationLibrary above.
        this.inventoryService = new EffectRegistry(config, this.worldGenerator);
        this.questLog = new StringList(config);
        this.dialogService = new ItemCatalog(config);
        this.decoratorFactory = new DecorationIndex(config, this.worldGenerator);

        this.sessionManager = new CharacterRegistry(config, this.worldGenerator, settings);

        this.tileEffects = new TileEffectLibrary(config);
        this.eventBus = new LootTables(config, settings);
        this.lightingEngine = new EphemeraRegistry(config, this.worldGenerator);
        // tileEffects must be assigned first because this registry takes it.
        this.soundEngine = new TileEventRegistry(config, this.tileEffects);
        this.menuController = new FilterSet(config);
        this.cameraController = new ItemDatabase(config, this.worldGenerator);

        this.hudModel = new MenuRegistry(config);

        this.audioMixer = new ProjectileRegistry(config);

        this.weatherSystem = new TileLibrary(config);

        // Levels are copied in config order. A config with zero levels gives an empty list, not an
        // error.
        final List<SpawnEntry> levels = new ArrayList<>();
        final int levelCount = config.getLevelCount();
        for (int i = 0; i < levelCount; i++) {
            final SettingsProto.Record7 level = config.getLevel(i);
            levels.add(new SpawnEntry(level.getName(), level.getCount(), level.getTitle(), level.getSummary(), level.getTagsList()));
        }
        // The pair holds the config's title string first and its name string second.
        this.worldData = new LevelTable(new KeyValuePair(config.getTitleString(), config.getNameString()), levels);

        // Needs decoratorFactory, sessionManager and cameraController already built. This must
        // come before biomeSource, which takes monsterSpawner.
        this.monsterSpawner = new RoomLayout(config, this.decoratorFactory, this.sessionManager, this.cameraController);

        this.biomeSource = new BiomeSource(config, this.weatherSystem, this.monsterSpawner);

        // Needs weatherSystem, decoratorFactory, cameraController and sessionManager already
        // built.
        this.npcScheduler = new LevelCatalog(config, this.weatherSystem, this.decoratorFactory, this.cameraController, this.sessionManager);

        // biomeSource and npcScheduler must exist before this, and bridge below depends on this,
        // so these last steps keep their order.
        this.renderPipeline = new MapRegistry(config, this.biomeSource, this.npcScheduler);

        this.bridge = new WorldRandom(this.renderPipeline, settings);

    }

    @Override
    public TransitData getChunkDecorators() { return this.chunkDecorators; }

    @Override
    public TileEventRegistry getSoundEngine() { return this.soundEngine; }

    @Override
    public AiManagerLibrary getAiLibrary() { return this.aiLibrary; }

    @Override
    public LootTables getEventBus() { return this.eventBus; }

    @Override
    public ItemDatabase getCameraController() { return this.cameraController; }

    @Override
    public EffectRegistry getInventoryService() { return this.inventoryService; }

    @Override
    public LevelTable getWorldData() { return this.worldData; }

    @Override
    public RoomLayout getMonsterSpawner() { return this.monsterSpawner; }

    @Override
    public boolean isMultiplayer() { return false; }

    @Override
    public EphemeraRegistry getLightingEngine() { return this.lightingEngine; }

    @Override
    public LevelCatalog getNpcScheduler() { return this.npcScheduler; }

    @Override
    public TileEffectLibrary getTileEffects() { return this.tileEffects; }

    @Override
    public BiomeSource getBiomeSource() { return this.biomeSource; }

    @Override
    public FontRegistry getSaveStore() { return this.saveStore; }

    @Override
    public TileLibrary getWeatherSystem() { return this.weatherSystem; }

    @Override
    public StringList getQuestLog() { return this.questLog; }

    @Override
    public CharacterRegistry getSessionManager() { return this.sessionManager; }

}
