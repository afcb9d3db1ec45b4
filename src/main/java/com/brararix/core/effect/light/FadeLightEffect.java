package com.brararix.core.effect.light;

import game.engine.core.events.LightFadeEvent;
import game.engine.core.events.LightFadeStep;
import game.engine.core.graphics.light.color.LightColor;
import game.engine.core.logging.Log;
import app.geometry.Tile;
import game.engine.core.runtime.context.GameContext;
import game.engine.core.util.ListParser;
import game.engine.core.util.ValueParser;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FadeLightEffect extends TileEffectBase<FadeLightEffectIniField> implements DirectionalTileEffectDefinition<FadeLightEffectIniField> {
	private LightColor fadeOutLightColor, fadeInLightColor;

	private boolean skipIfFading = false;
	/**
	 * These values are replaced in loadParams by the parsed durations or the field defaults.
	 */
	private long fadeOutTime = 500, fadeInTime = 500;
	private final List<String> fadeOutEffects = new ArrayList<>(), fadeInEffects = new ArrayList<>();

	public FadeLightEffect()  {
		super(FadeLightEffect.class.getSimpleName(), "5b343a21-d2af-4bfe-89fd-f65031003f8f", EffectPerformType.DIRECTIONAL_TILE);
	}

	@Override
	public void loadParams(Map<String, String> loadingParams) {
		super.loadParams(loadingParams);

		String fadeOutColor = loadingParams.get(FadeLightEffectIniField.FADE_OUT_COLOR.getKey());
		// An empty value counts as missing and falls back to the default color.
		if (fadeOutColor == null || "".equals(fadeOutColor)) {
			fadeOutColor = FadeLightEffectIniField.FADE_OUT_COLOR.getDefault();
		}

		String fadeInColor = loadingParams.get(FadeLightEffectIniField.FADE_IN_COLOR.getKey());
		if (fadeInColor == null || "".equals(fadeInColor)) {
			fadeInColor = FadeLightEffectIniField.FADE_IN_COLOR.getDefault();
		}

		this.fadeOutLightColor = LightColor.parse(fadeOutColor);
		this.fadeInLightColor = LightColor.parse(fadeInColor);

		this.fadeOutTime = ValueParser.parseLong(loadingParams.get(FadeLightEffectIniField.FADE_OUT_TIME.getKey()), FadeLightEffectIniField.FADE_OUT_TIME.getDefault());
		this.fadeInTime = ValueParser.parseLong(loadingParams.get(FadeLightEffectIniField.FADE_IN_TIME.getKey()), FadeLightEffectIniField.FADE_IN_TIME.getDefault());

		// Don't restart effect while it's running
		this.skipIfFading = ValueParser.parseBoolean(loadingParams.get(FadeLightEffectIniField.SKIP_IF_FADE_EXISTS.getKey()), FadeLightEffectIniField.SKIP_IF_FADE_EXISTS.getDefault());

		// Cleared first, so loading params again replaces the lists instead of appending to them.
		this.fadeOutEffects.clear();
		this.fadeInEffects.clear();

		this.fadeOutEffects.addAll(ListParser.parse(loadingParams.get(FadeLightEffectIniField.FADE_OUT_EFFECTS.getKey())));
		this.fadeInEffects.addAll(ListParser.parse(loadingParams.get(FadeLightEffectIniField.FADE_IN_EFFECTS.getKey())));
	}

	@Override
	public TileEffectDefinition<FadeLightEffectIniField> copy() {
		// Returns a new instance with no parameters loaded. Values set by loadParams are not
		// carried over.
		return new FadeLightEffect();
	}

	@Override
	public void applyDirectional(GameContext<?> player, Tile origin, Tile previous, long directionId) {
		// The colors stay null until loadParams has set them. Without both, no fade event starts.
		if (this.fadeOutLightColor == null || this.fadeInLightColor == null) {
			Log.error("*** Missing fade out/in color for " + this.getName() + " - not running effect", this);
			return;
		}

		if (this.skipIfFading && player.getEvents().isFadeRunning()) {
			Log.info("Skipping " + this.getName() + ", fade event already running", this);
			return;
		}

		final LightColor currentMap = player.getLighting().getGlobalLight().getColor();
		// With no global color set, the fade-out starts from LightColor.DEFAULT.
		final LightColor colorMap = (currentMap == null ? LightColor.DEFAULT : currentMap);

		final long runTime = player.getClock().getTime();
		final LightFadeStep fadeOutEffect = new LightFadeStep(this.fadeOutEffects, colorMap, this.fadeOutLightColor, runTime, runTime+this.fadeOutTime);
		// Fade-in starts when fade-out ends, from the fade-out color rather than the live color.
		// For example, at time 1000 with 500 and 500 ms, fade-out runs 1000 to 1500 and fade-in
		// runs 1500 to 2000.
		final LightFadeStep fadeInEffect = new LightFadeStep(this.fadeInEffects, this.fadeOutLightColor, this.fadeInLightColor, runTime+this.fadeOutTime, runTime+this.fadeOutTime+this.fadeInTime);

		player.getEvents().startEvent(new LightFadeEvent(fadeOutEffect, fadeInEffect, origin, previous, directionId), true);
	}
}
