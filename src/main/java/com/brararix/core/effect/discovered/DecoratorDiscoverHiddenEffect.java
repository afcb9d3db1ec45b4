/*
 * Looks up the decorations at a tile and depth, and handles each one flagged hidden by firing its
 * on-discover triggers. A trigger's sound plays when the registry resolves its sound name. Once
 * any hidden decorator has been handled, the generic decorator-discovered sound key plays unless a
 * trigger sound already played. The discovered-decorator animation is then added as a white
 * ephemera on the tile. The effect has no parameters of its own and does its work in applySingle
 * for one tile.
 */
package com.brararix.core.effect.discovered;

import app.content.Descriptor;
import app.content.EntityRegistry;
import app.audio.event.SoundEvent;
import app.game.session.GameSession2;
import app.geometry.Tile;
import app.util.log.Log2;
import app.notice.EphemeraType;
import app.animation.model.AnimationClip;
import app.render.color.Color;
import app.trigger.base.Trigger;
import app.decorator.DecoratorDefinition;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.NameOnlyTileEffectIniField;
import com.brararix.core.effect.base.SingleTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;

/**
 * Reveals the hidden decorators on the tile and fires their on-discover triggers,
 * playing each trigger's sound if one is registered. When at least one hidden
 * decorator was found, the generic discovered sound is played if no trigger sound
 * was played, and the discovered animation is shown on the tile.
 */
public class DecoratorDiscoverHiddenEffect extends TileEffectBase<NameOnlyTileEffectIniField> implements SingleTileEffectDefinition<NameOnlyTileEffectIniField>{

	/**
	 * Holds the trigger list of the hidden decorator being processed. It is reassigned for each
	 * hidden decorator and reset to null after a non-empty list has fired.
	 */
	private List<Trigger<?>> pendingEffects;

	public DecoratorDiscoverHiddenEffect() {
		super(DecoratorDiscoverHiddenEffect.class.getSimpleName(),
			"07aa4e6e-4d06-4f73-8870-137bb6c0fbc4", EffectPerformType.SINGLE_TILE);
	}

	@Override
	public TileEffectDefinition<NameOnlyTileEffectIniField> copy() {
		// Returns a fresh instance, since the effect keeps no configured state.
		return new DecoratorDiscoverHiddenEffect();
	}

	@Override
	public void applySingle(final GameSession2<?> gs, final Tile tile, final long depth) {
		// One flag records whether any hidden decorator was seen, the other whether any trigger
		// sound played; after the loop they decide the fallback sound and the animation.
		boolean hasRunDiscoverEffect = false;
		boolean hasPlayedSound = false;
		final List<DecoratorDefinition> decorators = gs.getDecoratorState().getDecorations(tile, depth);
		if (!(decorators == null || decorators.isEmpty())) {
			final EntityRegistry reg = gs.getPlatformInfo().getRegistry();
			// Iterate over a copy of the decorator list.
			final List<DecoratorDefinition> copyDecorators = new ArrayList<>(decorators);
			// The count is read from the live list, but indexing uses the snapshot, which has the
			// same size when copied. Triggers fired below therefore cannot shift the walk.
			final int decoratorCount = decorators.size();
			for (int i=0; i < decoratorCount; i++) {
				final DecoratorDefinition def = copyDecorators.get(i);
				// Visible decorators are skipped entirely: no triggers fire, and they do not count
				// toward the discovery sound or animation.
				if (def.isHidden()) {
					pendingEffects = def.getOnDiscoverTriggers();
					if (!(pendingEffects == null || pendingEffects.isEmpty())) {
						final int effectCount = pendingEffects.size();
						for (int j=0; j < effectCount; j++) {
							final Trigger<?> effect = pendingEffects.get(j);
							final String we = effect.getSoundEffect();
							final Descriptor e = reg.findEntry(we);
							// A trigger whose sound name is not found still fires, only silently.
							// Each trigger with a found sound plays its own, so two such triggers
							// give two sounds.
							if (e != null) {
								gs.getPlatformInfo().playSoundAt(e, tile, depth);
								hasPlayedSound = true;
							}
							effect.fire(gs, tile, tile, depth);
						}
						pendingEffects = null;
					}
					// A hidden decorator was discovered.
					hasRunDiscoverEffect = true;
				}
			}
			if (hasRunDiscoverEffect) {
				// Fallback sound only. For example, one hidden decorator with two triggers,
				// neither sound registered, plays this key once.
				if (!hasPlayedSound) {
					gs.getPlatformInfo().playSoundKey(SoundEvent.DECORATOR_DISCOVERED);
				}
				final AnimationClip ani = gs.getEphemeraState().getAnimationLibrary().loadSpriteForType(
						EphemeraType.DISCOVERED_DECORATOR);
				// A missing animation is only logged; the sounds and triggers above have already
				// run.
				if (ani == null) {
					Log2.warnWith("No animation found for ephemera: " + EphemeraType.DISCOVERED_DECORATOR.getKey(), this);
					return;
				}
				gs.getEphemeraState().addAnimationEphemera(ani, tile, tile, depth, Color.WHITE);
			}
		}
	}
}
