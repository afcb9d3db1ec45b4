/*
 * Attaches an animated ephemera to the character standing on a target tile. loadParams parses
 * every setting once from a string map, clamping light radii and building the two light samples
 * only when the ephemera is a light source. applySingle loads the animation named by ephemeraName
 * and, unless duplicates are allowed, refuses a second copy on the same character. It then derives
 * start and end times and an end turn from the session clock and adds a new CharacterEphemera to
 * the configured layer. createCharacterEphemera is a second path where the caller supplies the
 * timing and the expected character id; both paths pass this effect's guid into the created
 * ephemera.
 */
package com.brararix.core.effect.ephemera;

import entity.CharacterBase;
import app.state.GraphicsSettings;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.notice.EphemeraCategory;
import app.notice.ephemera.Ephemera;
import app.notice.impl.CharacterEphemera;
import app.animation.model.AnimationClip;
import app.render.lighting.WaveMode;
import app.render.color.Color;
import app.light.data.LightSample;
import app.trigger.TriggerEvent;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.ephemera.base.CharacterEphemeraCreatingEffect;

import java.util.List;
import java.util.Map;

public class EphemeraSpawnCharacterEffect extends TileEffectBase<EphemeraSpawnCharacterEffectIniField>
                                          implements SingleTileEffectDefinition<EphemeraSpawnCharacterEffectIniField>,
                                                     CharacterEphemeraCreatingEffect {


    /**
     * Used as the key passed to loadSprite; when null, neither spawn path creates anything.
     */
    private String          ephemeraName;
    /**
     * The same layer is used for adding ephemera and for the duplicate scan, and the kill effect
     * reads it through getEphemeraLayer.
     */
    private EphemeraCategory ephemeraLayer;
    private boolean         isLightSink;
    private boolean         isLightSource;
    /**
     * Both samples are built only when isLightSource is true and are null otherwise.
     */
    private LightSample     sourceLight;
    private LightSample     dynamicLight;
    private WaveMode        lightTransition;
    private long            lightTransitionMs;
    /**
     * A negative value means no limit of that kind; -1 holds until loadParams stores the parsed
     * value or its default.
     */
    private long            aliveForTimeMs = -1;
    private long            aliveForTurns  = -1;
    private String          perTurnEvent;
    private String          triggerEvent;
    private TriggerEvent    triggerType;
    private boolean         isAllowDuplicates;
    private boolean         isAlwaysVisible;
    private boolean         isForever;

    public EphemeraSpawnCharacterEffect() {
        super(EphemeraSpawnCharacterEffect.class.getSimpleName(), "50852773-9775-4dce-aa57-0c06575073c5", EffectPerformType.SINGLE_TILE);
    }

    @Override
    public void loadParams(final Map<String, String> params) {
        super.loadParams(params);

        // Values go into locals first, with each enum field's default string passed as the
        // fallback, for example -1 for both lifetime settings.
        final long aliveTime             = ParseUtil.parseLongWithFallback(params.get(EphemeraSpawnCharacterEffectIniField.ALIVE_FOR_TIME_MS.getKey()), EphemeraSpawnCharacterEffectIniField.ALIVE_FOR_TIME_MS.getDefault());
        final long aliveTurns            = ParseUtil.parseLongWithFallback(params.get(EphemeraSpawnCharacterEffectIniField.ALIVE_FOR_TURNS.getKey()),   EphemeraSpawnCharacterEffectIniField.ALIVE_FOR_TURNS.getDefault());
        final boolean allowDuplicates    = ParseUtil.parseBooleanWithFallback(params.get(EphemeraSpawnCharacterEffectIniField.IS_ALLOW_DUPLICATES.getKey()), EphemeraSpawnCharacterEffectIniField.IS_ALLOW_DUPLICATES.getDefault());
        final boolean alwaysIsVisible    = ParseUtil.parseBooleanWithFallback(params.get(EphemeraSpawnCharacterEffectIniField.IS_ALWAYS_VISIBLE.getKey()), EphemeraSpawnCharacterEffectIniField.IS_ALWAYS_VISIBLE.getDefault());
        final boolean isForever          = ParseUtil.parseBooleanWithFallback(params.get(EphemeraSpawnCharacterEffectIniField.IS_FOREVER.getKey()), EphemeraSpawnCharacterEffectIniField.IS_FOREVER.getDefault());

        this.isLightSink = ParseUtil.parseBooleanWithFallback(params.get(EphemeraSpawnCharacterEffectIniField.IS_LIGHT_SINK.getKey()), EphemeraSpawnCharacterEffectIniField.IS_LIGHT_SINK.getDefault());
        this.isLightSource = ParseUtil.parseBooleanWithFallback(params.get(EphemeraSpawnCharacterEffectIniField.IS_LIGHT_SOURCE.getKey()), EphemeraSpawnCharacterEffectIniField.IS_LIGHT_SOURCE.getDefault());
        long lightTransitionMs = 0;

        if (this.isLightSource) {

            final Color dynamicColor  = Color.parse(params.get(EphemeraSpawnCharacterEffectIniField.DYNAMIC_LIGHT_SOURCE_COLOR.getKey()));
            final double dynamicBright = ParseUtil.parseFloatWithFallback(params.get(EphemeraSpawnCharacterEffectIniField.DYNAMIC_BRIGHTNESS.getKey()), EphemeraSpawnCharacterEffectIniField.DYNAMIC_BRIGHTNESS.getDefault());
            double dynamicTiles = ParseUtil.parseFloatWithFallback(params.get(EphemeraSpawnCharacterEffectIniField.DYNAMIC_RADIUS_TILES.getKey()), EphemeraSpawnCharacterEffectIniField.DYNAMIC_RADIUS_TILES.getDefault());

            // Enforce dynamic light >= 2
            if (dynamicTiles < 2) {
                Log2.warnWith("**** Swapping dynamic light distance < 2 with 2 in ephemera: " + ephemeraName, this);
                dynamicTiles = 2;
            }

            // Enforce dynamic light <= maxlight
            else if (dynamicTiles > GraphicsSettings.getMaxLightRadius()) {
                Log2.warnWith("***** Swapping dynamic light distance > max with max in ephemera: " + ephemeraName, this);
                dynamicTiles = GraphicsSettings.getMaxLightRadius();
            }

            final Color sourceColor  = Color.parse(params.get(EphemeraSpawnCharacterEffectIniField.SOURCE_LIGHT_SOURCE_COLOR.getKey()));
            final double sourceBright = ParseUtil.parseFloatWithFallback(params.get(EphemeraSpawnCharacterEffectIniField.SOURCE_BRIGHTNESS.getKey()), EphemeraSpawnCharacterEffectIniField.SOURCE_BRIGHTNESS.getDefault());
            double sourceTiles  = ParseUtil.parseFloatWithFallback(params.get(EphemeraSpawnCharacterEffectIniField.SOURCE_RADIUS_TILES.getKey()), EphemeraSpawnCharacterEffectIniField.SOURCE_RADIUS_TILES.getDefault());

            // Enforce source light >= 2
            if (sourceTiles < 2) {
                Log2.warnWith("**** Swapping source light distance < 2 with 2 in ephemera: " + ephemeraName, this);
                sourceTiles = 2;
            }

            // Enforce source light <= maxlight
            else if (sourceTiles > GraphicsSettings.getMaxLightRadius()) {
                Log2.warnWith("***** Swapping source light distance > max with max in ephemera: " + ephemeraName, this);
                sourceTiles = GraphicsSettings.getMaxLightRadius();
            }

            // Build the light samples
            this.sourceLight  = new LightSample(sourceColor, sourceBright, sourceTiles);
            this.dynamicLight = new LightSample(dynamicColor, dynamicBright, dynamicTiles);

            this.lightTransition = WaveMode.fromName(params.get(EphemeraSpawnCharacterEffectIniField.LIGHT_TRANSITION.getKey()));
            lightTransitionMs = ParseUtil.parseLongWithFallback(params.get(EphemeraSpawnCharacterEffectIniField.LIGHT_TRANISITION_MS.getKey()), EphemeraSpawnCharacterEffectIniField.LIGHT_TRANISITION_MS.getDefault());
        }
        else {
            // Clearing these stops values from an earlier loadParams call carrying over once the
            // light source flag is off.
            this.sourceLight = null;
            this.dynamicLight = null;
            this.lightTransition = null;
            lightTransitionMs = 0;
        }

        // Stays 0 for an ephemera that is not a light source.
        this.lightTransitionMs = lightTransitionMs;

        // Load in the ephemera name
        this.ephemeraName = params.get(EphemeraSpawnCharacterEffectIniField.EPHEMERA_DEFINITION_NAME.getKey());

        // Load in the ephemera layer
        this.ephemeraLayer = EphemeraCategory.fromDisplayName(params.get(EphemeraSpawnCharacterEffectIniField.EPHEMERA_LAYER.getKey()));

        this.aliveForTimeMs = aliveTime;
        this.aliveForTurns  = aliveTurns;
        this.perTurnEvent   = params.get(EphemeraSpawnCharacterEffectIniField.PER_TURN_EVENT.getKey());
        this.triggerEvent   = params.get(EphemeraSpawnCharacterEffectIniField.TRIGGER_EVENT.getKey());
        // The trigger type is stored with the trigger event and both are passed into every
        // ephemera created here.
        this.triggerType    = TriggerEvent.fromValue(params.get(EphemeraSpawnCharacterEffectIniField.TRIGGER_TYPE.getKey()));
        this.isAllowDuplicates = allowDuplicates;
        this.isAlwaysVisible = alwaysIsVisible;
        this.isForever = isForever;
    }

    @Override
    public TileEffectDefinition<EphemeraSpawnCharacterEffectIniField> copy() {
        // Returns a fresh instance with nothing loaded, so loadParams has to run on it before it
        // can spawn anything.
        return new EphemeraSpawnCharacterEffect();
    }

    @Override
    public void applySingle(final GameSession2<?> game, final Tile target, final long depth) {

        // Find the character at this location
        final CharacterBase char1 = findCharacterAt(game, target, depth);
        // An empty tile returns quietly before any configuration check, so only configuration
        // problems are logged.
        if (char1 == null) {
            return;
        }

        if (ephemeraName == null) {
            Log2.errorWith("Null ephemera guid in effect: " + super.getName(), this);
            return;
        }

        // Any animation by name?
        final AnimationClip ani = game.getEphemeraState().getAnimationLibrary().loadSprite(ephemeraName);
        if (ani == null) {
            Log2.errorWith("Null animation for ephemera '" + ephemeraName + "' in effect: " + super.getName(), this);
            return;
        }

        // Does this effect allow duplicates?
        if (!isAllowDuplicates) {

            // No - does the character already hold this ephemera?
            final List<Ephemera> ephs = game.getEphemeraState().getLayer(getEphemeraLayer());
            // A CharacterEphemera whose label equals this effect's guid blocks the spawn when its
            // host is this character or when it has no host, so a hostless match counts as a match
            // for every character.
            for (int i = 0; i < ephs.size(); i++) {
                final Ephemera each = ephs.get(i);

                // Not looking for tile ephemera at this spot
                if (!(each instanceof CharacterEphemera)) {
                    continue;
                }

                // Host checking
                final CharacterEphemera charEph = (CharacterEphemera) each;
                final CharacterBase host = charEph.getHost();
                if (host != null) {
                    if (!host.getUniqueId().equals(char1.getUniqueId())) {
                        continue;
                    }
                }

                // If the GUID matches then we have no right to duplicate it on this char.
                if (this.getGuid().equals(charEph.getLabel())) {
                    return;
                }
            }
        }

        // With alive_for_time_ms 5000 at session time 12000, start is 12000 and end is 17000,
        // while a negative setting makes both -1; the end turn adds aliveForTurns to the current
        // turn, so turn 8 plus 3 gives 11.
        final long startTime = aliveForTimeMs < 0 ? -1 : game.getEphemeralStore().getTimeMs();
        final long endTime = aliveForTimeMs < 0 ? -1 : startTime + aliveForTimeMs;
        final long endTurn = aliveForTurns < 0 ?  -1 : game.getEphemeralStore().getTurn() + aliveForTurns;

        // At least one limit has to be set; with both settings negative, which is the default,
        // nothing is spawned and an error is logged.
        if (endTime < 0 && endTurn < 0) {
            Log2.errorWith("Attempt to spawn infinite ephemera '" + ephemeraName + "', skipping", this);
            return;
        }

        // Construct the ephemera clip
        final CharacterEphemera clip = CharacterEphemera.create(ani,
                                                                char1,
                                                                startTime,
                                                                endTime,
                                                                endTurn,
                                                                isLightSink,
                                                                isLightSource,
                                                                sourceLight,
                                                                dynamicLight,
                                                                lightTransition,
                                                                lightTransitionMs,
                                                                triggerEvent,
                                                                triggerType,
                                                                perTurnEvent,
                                                                super.getGuid(),
                                                                this.isAlwaysVisible,
                                                                this.isForever);

        // The clip is added to ephemeraLayer, the layer getEphemeraLayer reports, so the duplicate
        // scan and the kill effect search where it was placed.
        game.getEphemeraState().addToLayer(ephemeraLayer, clip);
    }

    /**
     * Unlike applySingle, this path takes its start, end and turn values from the caller and skips
     * both the duplicate check and the finite-lifetime check.
     */
    @Override
    public void createCharacterEphemera(final GameSession2<?> game,
                                 final long expiresOnTurn,
                                 final long startOnTime,
                                 final long expiresOnTime,
                                 final String id,
                                 final Tile target,
                                 final long depth) {

        // The name and animation are checked before the tile, so configuration errors are reported
        // even when no character is present.
        if (ephemeraName == null) {
            Log2.errorWith("*** Null ephemera name in effect: " + super.getName(), this);
            return;
        }

        // Found animation to draw?
        final AnimationClip ani = game.getEphemeraState().getAnimationLibrary().loadSprite(ephemeraName);
        if (ani == null) {
            Log2.errorWith("*** Null animation for ephemera '" + ephemeraName + "' in effect: " + super.getName(), this);
            return;
        }

        // Find the character at this location
        final CharacterBase char1 = findCharacterAt(game, target, depth);
        if (char1 == null) {
            Log2.warnWith("No character found at " + target + " " + depth + ", can't spawn and attach ephemera for " + getName(), this);
            return;
        }

        // Compare guids - since we're attempting to update a character we should be
        // certain that we aren't cross-adding effects
        if (!char1.getUniqueId().equals(id)) {
            // If a different character now stands on the tile, its unique id will not match the
            // given id, and nothing is attached to it.
            Log2.warnWith("No character found at " + target + " " + depth + ", but guids don't match " + id + " vs " + char1.getUniqueId() + " can't spawn and attach " + getName(), this);
            return;
        }

        // Construct the ephemera clip
        final CharacterEphemera clip = CharacterEphemera.create(ani,
                char1,
                startOnTime,
                expiresOnTime,
                expiresOnTurn,
                isLightSink,
                isLightSource,
                sourceLight,
                dynamicLight,
                lightTransition,
                lightTransitionMs,
                triggerEvent,
                triggerType,
                perTurnEvent,
                super.getGuid(),
                this.isAlwaysVisible,
                this.isForever);

        // Added to the same configured layer as in applySingle.
        game.getEphemeraState().addToLayer(ephemeraLayer, clip);
    }

    // Return the layer this ephemera effect is on
    public EphemeraCategory getEphemeraLayer() {
        // EphemeraKillCharacterEphemeraEffect calls this to find which layer to scan for this
        // effect's ephemera.
        return ephemeraLayer;
    }
}
