/*
 * Runs one of two configured sets of tile effects and events, chosen by the boolean setting
 * IS_PRODUCTION_LOGGING in the account settings. loadParams decodes four guid lists from the
 * params. applyDirectional reads the setting on each call, runs each listed effect of the chosen
 * set in order through the effect state, then schedules each listed event, passing the same from
 * tile, to tile and depth to all of them.
 */
package com.brararix.core.effect.game;

import app.geometry.Tile;
import app.config.GameSetting;
import app.game.session.GameSession2;
import app.util2.ListCodec;

import com.brararix.core.effect.EffectPerformType;
import com.brararix.core.effect.base.DirectionalTileEffectDefinition;
import com.brararix.core.effect.base.TileEffectBase;
import com.brararix.core.effect.base.TileEffectDefinition;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ReleaseConditionalEffect extends TileEffectBase<ReleaseConditionalIniField> implements
        DirectionalTileEffectDefinition<ReleaseConditionalIniField> {
    /**
     * The four lists are filled only by loadParams, and a fresh copy() starts with all of them
     * empty.
     */
    private final List<String> releaseEffects = new ArrayList<>();
    private final List<String> releaseEvents = new ArrayList<>();
    private final List<String> notReleaseEffects = new ArrayList<>();
    private final List<String> notReleaseEvents = new ArrayList<>();

    public ReleaseConditionalEffect() {
        super(
                ReleaseConditionalEffect.class.getSimpleName(),
                "d07e46fd-15ac-4c87-a8f3-16fcd9b65b3d",
                EffectPerformType.DIRECTIONAL_TILE
        );
    }

    @Override
    public void loadParams(Map<String, String> params) {
        super.loadParams(params);

        // Clearing first makes a repeated loadParams replace the lists rather than add to them, so
        // loading the same params twice still lists each effect once.
        releaseEffects.clear();
        releaseEvents.clear();
        notReleaseEffects.clear();
        notReleaseEvents.clear();

        releaseEffects.addAll(
                ListCodec.decode(params.get(ReleaseConditionalIniField.EFFECTS_IF_RELEASE.getKey()))
        );
        releaseEvents.addAll(
                ListCodec.decode(params.get(ReleaseConditionalIniField.EVENTS_IF_RELEASE.getKey()))
        );
        notReleaseEffects.addAll(
                ListCodec.decode(params.get(ReleaseConditionalIniField.EFFECTS_IF_NOT_RELEASE.getKey()))
        );
        notReleaseEvents.addAll(
                ListCodec.decode(params.get(ReleaseConditionalIniField.EVENTS_IF_NOT_RELEASE.getKey()))
        );
    }

    @Override
    public TileEffectDefinition<ReleaseConditionalIniField> copy() {
        return new ReleaseConditionalEffect();
    }

    @Override
    public void applyDirectional(GameSession2<?> sess, Tile fromTile, Tile toTile, long depth) {
        // Read on each apply rather than cached, so a settings change takes effect on the next
        // call.
        final boolean doRelease =
                sess.getAccountState().getSettings().getBoolean(GameSetting.IS_PRODUCTION_LOGGING);

        // True selects the release lists and false the not-release lists; the two branches never
        // both run.
        if(doRelease) {
            for(int x = 0; x< releaseEffects.size(); x++) {
                sess.getEffectState().runTileEffect(
                        sess,
                        releaseEffects.get(x),
                        fromTile,
                        toTile,
                        depth
                );
            }

            // Events are scheduled only after every effect in the branch has run, so with effects
            // [A, B] and event E, A and B run first and E is scheduled last.
            for(int x = 0; x< releaseEvents.size(); x++) {
                sess.getEffectState().scheduleEvent(
                        sess,
                        releaseEvents.get(x),
                        fromTile,
                        toTile,
                        depth
                );
            }
        } else {
            for(int x = 0; x< this.notReleaseEffects.size(); x++) {
                sess.getEffectState().runTileEffect(
                        sess,
                        notReleaseEffects.get(x),
                        fromTile,
                        toTile,
                        depth
                );
            }

            for(int x = 0; x< notReleaseEvents.size(); x++) {
                sess.getEffectState().scheduleEvent(
                        sess,
                        notReleaseEvents.get(x),
                        fromTile,
                        toTile,
                        depth
                );
            }
        }
    }
}
