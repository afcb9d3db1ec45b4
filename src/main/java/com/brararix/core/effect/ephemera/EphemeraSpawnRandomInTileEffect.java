/*
 * Configures and spawns one sprite-based ephemera at a random point inside a tile, optionally
 * sliding it to a second tile. loadParams reads a string map keyed by
 * EphemeraSpawnRandomInTileIniField into fields. applyDirectional later turns those fields, the
 * session clock and the current turn into start, end and turn limits. Both applyDirectional and
 * createEphemera go through createEphemeraEffect, which builds the EphemeraEffect and registers it
 * on the configured layer. The spawning paths read only stored fields, so loadParams has to run
 * first.
 */
package com.brararix.core.effect.ephemera;

import static com.brararix.core.effect.ephemera.EphemeraSpawnRandomInTileIniField.*;

import app.notice.EphemeraCategory;
import game.effect.EphemeraEffect;
import game.effect.MoveEffect;
import app.geometry.Tile;
import app.geometry.WorldPoint;
import app.animation.model.AnimationClip;
import app.render.lighting.WaveMode;
import app.render.color.Color;
import app.light.data.LightSample;
import app.util.log.Log2;
import app.state.GraphicsSettings;
import app.game.session.GameSession2;
import app.trigger.TriggerEvent;
import app.util2.ListCodec;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;
import com.brararix.core.effect.ephemera.base.EphemeraCreatingEffect;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class EphemeraSpawnRandomInTileEffect extends TileEffectBase<EphemeraSpawnRandomInTileIniField>
										  	 implements DirectionalTileEffectDefinition<EphemeraSpawnRandomInTileIniField>,
										  	 			EphemeraCreatingEffect {
	
	private String       ephemeraDefinitionName;
	private EphemeraCategory       ephemeraLayer;
	
	private boolean    isLightSink;
	private boolean    isLightSource;
	private LightSample   sourceLight;
	private LightSample   dynamicLight;
	private WaveMode lightTransition;
	private long   lightTransitionMs;
	
	/**
	 * A negative value disables the time-based lifetime, because applyDirectional only computes
	 * time limits when this is at least 0.
	 */
	private long aliveForTimeMs = -1;
	/**
	 * A negative value disables the turn-based lifetime. If both lifetimes are negative,
	 * applyDirectional refuses to spawn.
	 */
	private long aliveForTurns  = -1;

	/**
	 * Added to the current clock to get the ephemera's start time, before any per-tile delay and
	 * throw time are added.
	 */
	private long    delayBirthMs;
	private long delayPerTileMs;
	private boolean isReversed;
	private boolean isThrowToTile;
	/**
	 * This initial 100 only holds until loadParams runs, which always overwrites it from
	 * THROW_TIME_MS.
	 */
	private long    throwTimeMs  = 100;
	
	private boolean isLoot = true;
	
	private String       triggerEvent;
	private TriggerEvent triggerType;
	private String       perTurnEvent;

	private boolean isAlwaysVisible;
	
	/**
	 * Final lists refilled in place by loadParams, so a reload replaces earlier entries instead of
	 * appending to them.
	 */
	private final List<String> onCreateEffects = new ArrayList<>();
	private final List<String> onDeathEffects  = new ArrayList<>();

	/**
	 * Per-axis bounds handed to Tile.randomWorldPointIn. The defaults of -1 to 1 on each axis are
	 * replaced by loadParams.
	 */
	private float spawnMinX = -1;
	private float spawnMinY = -1;
	private float spawnMaxX =  1;
	private float spawnMaxY =  1;

	private String       deathEphemeraDefinitionName;
	private long   deathEphemeraLifetimeMs;

	public EphemeraSpawnRandomInTileEffect() {
		super(EphemeraSpawnRandomInTileEffect.class.getSimpleName(), "628b76b6-d00d-4ad7-a37a-82dd2ee26ea5", EffectPerformType.DIRECTIONAL_TILE);
	}

	/**
	 * Returns null after logging an error when no definition name is set or its sprite fails to
	 * load. Otherwise the returned effect has already been added to ephemeraLayer, so callers need
	 * not register it again.
	 */
	private EphemeraEffect createEphemeraEffect(GameSession2<?> session, long startTime, long timeLimit, long turnLimit, Tile tile, long depth) {
		if (ephemeraDefinitionName == null) {
			Log2.errorWith("Null ephemera name in effect: " + super.getName(), this);
			return null;
		}
		
		final AnimationClip animation = session.getEphemeraState().getAnimationLibrary().loadSprite(ephemeraDefinitionName);

		if (animation == null) {
			Log2.errorWith("Null animation for ephemera '" + ephemeraDefinitionName + "' in effect: " + super.getName(), this);
			return null;
		}

		// The death animation is only looked up when a death definition name was loaded, and it is
		// passed on as null otherwise.
		final AnimationClip deathAnimation = deathEphemeraDefinitionName != null ? session.getEphemeraState().getAnimationLibrary().loadSprite(deathEphemeraDefinitionName) : null;

		// Draws from the session's game random source, so the spawn position comes from the same
		// generator as other game-world rolls.
		final WorldPoint spawnPoint = tile.randomWorldPointIn(session.getWorldRandom().getGameRandom(), spawnMinX, spawnMinY, spawnMaxX, spawnMaxY);
		final EphemeraEffect ret = EphemeraEffect.createFull(
            super.getGuid(),
            animation,
            spawnPoint,
            depth,
			startTime,
			timeLimit,
			turnLimit,
			isLightSink,
			isLightSource,
			sourceLight,
			dynamicLight,
			lightTransition,
			lightTransitionMs,
			triggerEvent,
			triggerType,
			perTurnEvent,
			isAlwaysVisible,
			onDeathEffects,
			onCreateEffects,
			isLoot,
			deathAnimation,
            deathEphemeraLifetimeMs
        );

		session.getEphemeraState().addToLayer(ephemeraLayer, ret);

		return ret;
	}

	@Override
	public void loadParams(Map<String, String> incomingParams) {
		super.loadParams(incomingParams);

		// Cleared before adding so that calling loadParams twice does not accumulate effects from
		// both configurations.
		this.onCreateEffects.clear();
		this.onCreateEffects.addAll(ListCodec.decode(incomingParams.get(ON_CREATE_EFFECTS.getKey())));
		
		this.onDeathEffects.clear();
		this.onDeathEffects.addAll(ListCodec.decode(incomingParams.get(ON_DEATH_EFFECTS.getKey())));

		// Parsed into locals first, so the conflict check below sees both values before any field
		// changes. When both are non-negative the error is only logged; loading continues and both
		// limits are kept.
		final long aliveForTimeMs = ParseUtil.parseLongWithFallback(incomingParams.get(ALIVE_FOR_TIME_MS.getKey()), ALIVE_FOR_TIME_MS.getDefault());
		final long aliveForTurns = ParseUtil.parseLongWithFallback(incomingParams.get(ALIVE_FOR_TURN.getKey()), ALIVE_FOR_TURN.getDefault());

		if (aliveForTimeMs >= 0 && aliveForTurns >= 0) {
			Log2.errorWith("****************** LOADING EPHEMERA EFFECT WITH BOTH TIME AND TURN LIFETIMES!!!! " + super.getName(), this);
		}

		this.isLightSink = ParseUtil.parseBooleanWithFallback(incomingParams.get(IS_LIGHT_SINK.getKey()), IS_LIGHT_SINK.getDefault());
		this.isLightSource = ParseUtil.parseBooleanWithFallback(incomingParams.get(IS_LIGHT_SOURCE.getKey()), IS_LIGHT_SOURCE.getDefault());

		// Colours, brightness and radii are only read when the ephemera emits light; the else
		// branch nulls them so a reload without light drops earlier samples.
		if (isLightSource) {
			final Color dynamicColor = Color.parse(incomingParams.get(DYNAMIC_LIGHT_SOURCE_COLOR.getKey()));
			final double dynamicBrightness = ParseUtil.parseFloatWithFallback(incomingParams.get(DYNAMIC_BRIGHTNESS.getKey()), DYNAMIC_BRIGHTNESS.getDefault());
			double dynamicDistance = ParseUtil.parseFloatWithFallback(incomingParams.get(DYNAMIC_RADIUS_TILES.getKey()), DYNAMIC_RADIUS_TILES.getDefault());

			// Radius is clamped to 2 at the low end and to GraphicsSettings.getMaxLightRadius()
			// at the high end. For example, 1.5 becomes 2. The enum default of 1 for the dynamic
			// radius is therefore always raised to 2.
			if (dynamicDistance < 2) {
				Log2.warnWith("*** Swapping dynamic light distance < 2 with " + 2, this);
				dynamicDistance = 2;
			} else if (dynamicDistance > GraphicsSettings.getMaxLightRadius()) {
				Log2.warnWith("*** Swapping dynamic distance > max with max", this);
				dynamicDistance = GraphicsSettings.getMaxLightRadius();
			}

			final Color sourceColor = Color.parse(incomingParams.get(SOURCE_LIGHT_SOURCE_COLOR.getKey()));
			final double brightness = ParseUtil.parseFloatWithFallback(incomingParams.get(SOURCE_BRIGHTNESS.getKey()), SOURCE_BRIGHTNESS.getDefault());
		
			double   distance = ParseUtil.parseFloatWithFallback(incomingParams.get(SOURCE_RADIUS_TILES.getKey()), SOURCE_RADIUS_TILES.getDefault());

			// The source radius gets the same clamp as the dynamic one, but its enum default of 3
			// is not raised by the lower bound.
			if (distance < 2) {
				Log2.warnWith("*** Swapping light distance < 2 with " + 2, this);
				distance = 2;
			} else if (distance > GraphicsSettings.getMaxLightRadius()) {
				Log2.warnWith("*** Swapping light distance > max with max", this);
				distance = GraphicsSettings.getMaxLightRadius();
			}


			this.sourceLight = new LightSample(sourceColor, brightness, distance);			
			this.dynamicLight = new LightSample(dynamicColor, dynamicBrightness, dynamicDistance);

			this.lightTransition = WaveMode.fromName(incomingParams.get(LIGHT_TRANSITION.getKey()));
			this.lightTransitionMs = ParseUtil.parseLongWithFallback(incomingParams.get(LIGHT_TRANISITION_MS.getKey()), LIGHT_TRANISITION_MS.getDefault());
		} else {
			this.sourceLight       = null;
			this.dynamicLight      = null;
			this.lightTransition   = null;
			this.lightTransitionMs = 0;
		}

		this.ephemeraDefinitionName = incomingParams.get(EphemeraSpawnRandomInTileIniField.EPHEMERA_DEFINITION_NAME.getKey());
		// Both the layer and the trigger type are resolved from their raw strings by the enum
		// lookups; these fallback defaults from the IniField are not applied here.
		this.ephemeraLayer          = EphemeraCategory.fromDisplayName(incomingParams.get(EPHEMERA_LAYER.getKey()));

		this.aliveForTimeMs         = aliveForTimeMs;
		this.aliveForTurns          = aliveForTurns;

		this.delayBirthMs           = ParseUtil.parseLongWithFallback(incomingParams.get(DELAY_BIRTH_MS.getKey()), DELAY_BIRTH_MS.getDefault());
		this.delayPerTileMs         = ParseUtil.parseLongWithFallback(incomingParams.get(DELAY_PER_TILE_MS.getKey()), DELAY_PER_TILE_MS.getDefault());

		this.isReversed             = ParseUtil.parseBooleanWithFallback(incomingParams.get(IS_REVERSED.getKey()), IS_REVERSED.getDefault());

		this.isThrowToTile          = ParseUtil.parseBooleanWithFallback(incomingParams.get(IS_THROW_TO_TILE.getKey()), IS_THROW_TO_TILE.getDefault());
		this.throwTimeMs            = ParseUtil.parseLongWithFallback(incomingParams.get(EphemeraSpawnRandomInTileIniField.THROW_TIME_MS.getKey()), EphemeraSpawnRandomInTileIniField.THROW_TIME_MS.getDefault());

		this.isLoot                 = ParseUtil.parseBooleanWithFallback(incomingParams.get(IS_LOOT.getKey()), IS_LOOT.getDefault());

		this.perTurnEvent           = incomingParams.get(EphemeraSpawnRandomInTileIniField.PER_TURN_EVENT.getKey());
		this.triggerEvent           = incomingParams.get(EphemeraSpawnRandomInTileIniField.TRIGGER_EVENT.getKey());
		this.triggerType            = TriggerEvent.fromValue(incomingParams.get(EphemeraSpawnRandomInTileIniField.TRIGGER_TYPE.getKey()));

		this.isAlwaysVisible        = ParseUtil.parseBooleanWithFallback(incomingParams.get(IS_ALWAYS_VISIBLE.getKey()), IS_ALWAYS_VISIBLE.getDefault());

		// These four bounds feed randomWorldPointIn in createEphemeraEffect on every spawn.
		this.spawnMinX = ParseUtil.parseFloatWithFallback(incomingParams.get(SPAWN_MIN_X.getKey()), SPAWN_MIN_X.getDefault());
		this.spawnMinY = ParseUtil.parseFloatWithFallback(incomingParams.get(SPAWN_MIN_Y.getKey()), SPAWN_MIN_Y.getDefault());
		this.spawnMaxX = ParseUtil.parseFloatWithFallback(incomingParams.get(SPAWN_MAX_X.getKey()), SPAWN_MAX_X.getDefault());
		this.spawnMaxY = ParseUtil.parseFloatWithFallback(incomingParams.get(SPAWN_MAX_Y.getKey()), SPAWN_MAX_Y.getDefault());

		this.deathEphemeraDefinitionName = incomingParams.get(ON_DEATH_EPHEMERA_DEFINITION.getKey());
		this.deathEphemeraLifetimeMs     = ParseUtil.parseLongWithFallback(incomingParams.get(ON_DEATH_EPHEMERA_LIFETIME_MS.getKey()), ON_DEATH_EPHEMERA_LIFETIME_MS.getDefault());
	}

	@Override
	public TileEffectDefinition<EphemeraSpawnRandomInTileIniField> copy() {
		// The returned instance holds only constructor defaults until loadParams is called on it.
		return new EphemeraSpawnRandomInTileEffect();
	}

	@Override
	public void createEphemera(GameSession2<?> session, long turnLimit, long startTime,
							   long timeLimit, Tile tile, long depth) {
		// The interface passes turnLimit first, so the arguments are reordered to match
		// createEphemeraEffect's start, time limit, turn order.
		this.createEphemeraEffect(session, startTime, timeLimit, turnLimit, tile, depth);
	}

	@Override
	public void applyDirectional(GameSession2<?> session, Tile from, Tile to, long depth) {
		// -1 marks a limit as unset, and createEphemeraEffect passes these values through
		// unchanged.
		long destroyTimeMsMin = -1;
		long destroyTimeMsMax = -1;

		// Example: clock 1000, delayBirthMs 50, delayPerTileMs 10, tiles 3 apart and
		// aliveForTimeMs 500 give a start of 1000 + 50 + 30 = 1080 and an end of 1580.
		if (aliveForTimeMs >= 0) {
			destroyTimeMsMin = session.getEphemeralStore().getTimeMs() + delayBirthMs;
			
			if (delayPerTileMs > 0) {
				destroyTimeMsMin += delayPerTileMs * to.distanceTo(from);
			}

			destroyTimeMsMax = (aliveForTimeMs + destroyTimeMsMin) ;
		}
		
		long destroyTurnsMax = -1;

		if (aliveForTurns >= 0) {
			destroyTurnsMax = session.getEphemeralStore().getTurn() + aliveForTurns;
		}

		// Without a time or turn limit the ephemera would never expire, so the spawn is skipped
		// after logging.
		if (destroyTimeMsMax < 0 && destroyTurnsMax < 0) {
			Log2.errorWith("Attempt to spawn infinite ephemera '" + this.ephemeraDefinitionName + "', skipping", this);
			return;
		}
		
		// Throwing only applies when the two tiles differ; a same-tile call spawns in place even
		// if throwing is enabled.
		final boolean throwToTile = this.isThrowToTile && !from.equals(to);

		if (throwToTile) {
			// The throw delays both the start and the end. With the example above and a 100 ms
			// throw, they become 1180 and 1680.
			destroyTimeMsMin += throwTimeMs;

			if (aliveForTimeMs >= 0) {
				destroyTimeMsMax += throwTimeMs;
			}
		}

		// The ephemera spawns at from, or at to when reversed, and any throw then moves it toward
		// the opposite tile.
		final EphemeraEffect eff = createEphemeraEffect(
				session,
				destroyTimeMsMin, 
				destroyTimeMsMax,
				destroyTurnsMax,
				isReversed ? to : from,
				depth
		);

		// Move the spawned ephemera towards the other tile over the throw time
		if (throwToTile && eff != null) {
			// The target is the opposite tile from the spawn tile chosen above.
			final WorldPoint vectorTo = WorldPoint.fromTile(!isReversed ? to : from);

			// The move runs from the current clock for throwTimeMs, without the birth or per-tile
			// delay, so it finishes when the throw-shifted start time would be reached only if
			// those delays are zero.
			final long ts = session.getEphemeralStore().getTimeMs();
			final MoveEffect move = MoveEffect.createFromVectors(eff.getSource(), vectorTo, eff.getTimer(), depth, ts, ts + throwTimeMs);
			session.getEphemeraState().addToLayer(this.ephemeraLayer, move);

			// Released only after the move has been built and added to the layer.
			vectorTo.release();
		}
	}

}
