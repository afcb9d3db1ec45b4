/*
 * Runs a two-step light fade, first from the current light override to a fade-out color, then from
 * that color to a fade-in color. loadParams reads the colors, durations, skip flag and two effect
 * lists from the key map and fills blanks with the field defaults. applyDirectional builds two
 * timed EffectGroups and hands them to the session's effect state as one EffectLink. loadParams
 * must run before applyDirectional, because the colors are null until then and the method will not
 * run without them.
 */
package com.brararix.core.effect.light;

import app.tile.effect.EffectLink;
import app.tile.effect.EffectGroup;
import app.render.color.Color;
import app.util.log.Log2;
import app.geometry.Tile;
import app.game.session.GameSession2;
import app.util2.ListCodec;
import app.util2.ParseUtil;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FadeLightEffect extends TileEffectBase<FadeLightEffectIniField> implements DirectionalTileEffectDefinition<FadeLightEffectIniField> {
	/**
	 * Both colors stay null until loadParams parses them.
	 */
	private Color fadeOutLightColor, fadeInLightColor;

	private boolean skipIfFading = false;
	/**
	 * Durations are in milliseconds; loadParams replaces these initial 500 values.
	 */
	private long fadeOutTime = 500, fadeInTime = 500;
	/**
	 * The lists are final and reused: loadParams clears them before adding decoded entries, so
	 * loading twice does not pile up effects.
	 */
	private final List<String> fadeOutEffects = new ArrayList<>(), fadeInEffects = new ArrayList<>();

	public FadeLightEffect()  {
		super(FadeLightEffect.class.getSimpleName(), "5b343a21-d2af-4bfe-89fd-f65031003f8f", EffectPerformType.DIRECTIONAL_TILE);
	}

	@Override
	public void loadParams(Map<String, String> loadingParams) {
		super.loadParams(loadingParams);

		String fadeOutColor = loadingParams.get(FadeLightEffectIniField.FADE_OUT_COLOR.getKey());
		// A missing value and an empty value both fall back to the field default, for example
		// "0x000000ff" for the fade-out color.
		if (fadeOutColor == null || "".equals(fadeOutColor)) {
			fadeOutColor = FadeLightEffectIniField.FADE_OUT_COLOR.getDefault();
		}

		String fadeInColor = loadingParams.get(FadeLightEffectIniField.FADE_IN_COLOR.getKey());
		if (fadeInColor == null || "".equals(fadeInColor)) {
			fadeInColor = FadeLightEffectIniField.FADE_IN_COLOR.getDefault();
		}

		this.fadeOutLightColor = Color.parse(fadeOutColor);
		this.fadeInLightColor = Color.parse(fadeInColor);

		// The field's default string, "500" for both durations, is passed as the fallback for the
		// long parse.
		this.fadeOutTime = ParseUtil.parseLongWithFallback(loadingParams.get(FadeLightEffectIniField.FADE_OUT_TIME.getKey()), FadeLightEffectIniField.FADE_OUT_TIME.getDefault());
		this.fadeInTime = ParseUtil.parseLongWithFallback(loadingParams.get(FadeLightEffectIniField.FADE_IN_TIME.getKey()), FadeLightEffectIniField.FADE_IN_TIME.getDefault());

		// Don't restart effect while it's running
		this.skipIfFading = ParseUtil.parseBooleanWithFallback(loadingParams.get(FadeLightEffectIniField.SKIP_IF_FADE_EXISTS.getKey()), FadeLightEffectIniField.SKIP_IF_FADE_EXISTS.getDefault());

		this.fadeOutEffects.clear();
		this.fadeInEffects.clear();

		this.fadeOutEffects.addAll(ListCodec.decode(loadingParams.get(FadeLightEffectIniField.FADE_OUT_EFFECTS.getKey())));
		this.fadeInEffects.addAll(ListCodec.decode(loadingParams.get(FadeLightEffectIniField.FADE_IN_EFFECTS.getKey())));
	}

	@Override
	public TileEffectDefinition<FadeLightEffectIniField> copy() {
		return new FadeLightEffect();
	}

	@Override
	public void applyDirectional(GameSession2<?> player, Tile origin, Tile previous, long depth) {
		// Guards against a call made before loadParams has set both colors; an error is logged and
		// no fade starts.
		if (this.fadeOutLightColor == null || this.fadeInLightColor == null) {
			Log2.errorWith("*** Missing fade out/in color for " + this.getName() + " - not running effect", this);
			return;
		}

		// When the flag is set and a fade is already active, an info message is logged and no new
		// fade starts.
		if (this.skipIfFading && player.getEffectState().isFadeActive()) {
			Log2.infoWith("Skipping " + this.getName() + ", fade event already running", this);
			return;
		}

		final Color currentMap = player.getCacheState().getLightState().getOverride();
		// With no global color set, the fade-out starts from Color.TRANSPARENT.
		final Color colorMap = (currentMap == null ? Color.TRANSPARENT : currentMap);

		// The two windows run back to back. With runTime 1000 and both durations 500, fade-out
		// runs from 1000 to 1500 and fade-in from 1500 to 2000, and fade-in starts from the
		// fade-out color.
		final long runTime = player.getEphemeralStore().getTimeMs();
		final EffectGroup fadeOutEffect = new EffectGroup(this.fadeOutEffects, colorMap, this.fadeOutLightColor, runTime, runTime+this.fadeOutTime);
		final EffectGroup fadeInEffect = new EffectGroup(this.fadeInEffects, this.fadeOutLightColor, this.fadeInLightColor, runTime+this.fadeOutTime, runTime+this.fadeOutTime+this.fadeInTime);

		// One EffectLink carries both groups along with the origin, the previous tile and the
		// depth into startFade.
		player.getEffectState().startFade(new EffectLink(fadeOutEffect, fadeInEffect, origin, previous, depth), true);
	}
}
